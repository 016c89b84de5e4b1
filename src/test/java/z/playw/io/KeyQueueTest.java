/*
 * Runs one event script against both KeyQueue and KeyBuffer through method references, so both
 * must yield the same characters and kinds. Each class is also constructed with a string made only
 * of '^'.
 */
package z.playw.io;

import static org.junit.Assert.assertEquals;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import org.junit.Test;

import z1.playw.a.b.KeyBuffer;

public class KeyQueueTest
{
    private static final String GROUPS = " ^.,?!^abc^def^ghi^jkl^mno^pqrs^tuv^wxyz";
    private static final String KEYS = "0123456789*#";

    /**
     * Six rounds of a press and a release of every keypad key and one unmapped key,
     * each round read back, so that 144 events pass through the 60-slot ring.
     */
    private static void check(IntConsumer press, IntConsumer release, IntSupplier next, IntSupplier kind,
                              Runnable discard)
    {
        // An empty queue answers '\b'.
        assertEquals('\b', next.getAsInt());
        for (int round = 0; round < 6; round++)
        {
            for (int i = 0; i < KEYS.length(); i++)
            {
                press.accept(KEYS.charAt(i));
                release.accept(KEYS.charAt(i));
                // Key code 1000 is pressed but never read back: each round expects only the 24
                // events of the keypad keys.
                press.accept(1000);
            }
            for (int i = 0; i < KEYS.length() * 2; i++)
            {
                // Even i is a key's press (kind 0) and odd i its release (kind 1), and both give
                // that key's character.
                assertEquals(KEYS.charAt(i / 2), next.getAsInt());
                assertEquals(i % 2, kind.getAsInt());
            }
            assertEquals('\b', next.getAsInt());
        }
        press.accept('5');
        release.accept('5');
        // Discarding drops the pending press and release of '5'.
        discard.run();
        assertEquals('\b', next.getAsInt());
    }

    @Test
    public void keyQueueTurnsKeysIntoCharacters()
    {
        final KeyQueue queue = new KeyQueue(GROUPS);
        check(queue::onKeyPressed, queue::onKeyReleased, queue::next, () -> queue.lastKind, queue::reset);
        // Passes as long as construction does not throw.
        new KeyQueue("^^^^^^^^^");
    }

    @Test
    public void keyBufferTurnsKeysIntoCharacters()
    {
        final KeyBuffer buffer = new KeyBuffer(GROUPS);
        check(buffer::keyPressed, buffer::keyReleased, buffer::readKey, () -> buffer.lastType, buffer::discardPending);
        new KeyBuffer("^^^^^^^^^");
    }
}
