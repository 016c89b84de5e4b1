/*
 * Turns key presses and releases into characters that a consumer polls for. onKeyPressed and
 * onKeyReleased map a key code to a character, using keyToDigit for '0'-'9', '*' and '#' and
 * Mid.getKeyChar for other keys. They append the character with its event kind to a 60-slot ring
 * buffer. next removes the oldest entry and exposes its kind through lastKind. All public entry
 * points are synchronized on the queue, so the event callbacks and the polling side share readPos,
 * writePos and hasPending under one lock.
 */
package z.playw.io;

import javax.microedition.lcdui.Canvas;

import z.playw.planet51racer.Mid;
import z.playw.planet51racer.StringUtil;

/**
 * Ring buffer of characters produced by key presses and releases,
 * each stored with its event kind (0 = press, 1 = release).
 */

public final class KeyQueue
{
    /**
     * Read and write indexes into keys and kinds; both wrap to 0 at the array length.
     */
    private short readPos;
    private short writePos;
    private byte[] kinds;
    private char[] keys;
    /**
     * Needed because readPos == writePos alone does not show whether entries are waiting.
     */
    public boolean hasPending;
    private char[][] keyTable;
    /**
     * -1, the value keyToDigit returns for keys outside the keypad.
     */
    private int emptyValue;
    /**
     * Kind of the entry last returned by next: 0 for press, 1 for release.
     */
    public byte lastKind;
    private char lastKey;
    public StringBuffer buffer;
    private boolean closed;
    private int tickCount;
    private int tickOffset;
    private boolean pressEnabled;
    private boolean releaseEnabled;

    /**
     * Create queue
     * @param content ten '^'-separated character groups
     */
    public KeyQueue(String content)
    {
        emptyValue = -1;
        pressEnabled = true;
        releaseEnabled = true;
        hasPending = false;
        closed = false;
        tickCount = 0;
        tickOffset = 0;
        loadTable(content);
    }

    /**
     * Splits the content into the character table and clears the queue.
     * @param content ten '^'-separated character groups
     */
    private void loadTable(String content)
    {
        // strs[0] to strs[9] are read, so content must split into at least ten groups.
        char[][] table = new char[10][];
        String[] strs = StringUtil.split(content, '^');
        for (int i = 0; i < table.length; i++)
        {
            String str = strs[i];
            table[i] = new char[str.length()];
            if (str != null)
            {
                for (int j = 0; j < str.length(); j++)
                {
                    table[i][j] = str.charAt(j);
                }
            }
            else
            {
                table[i] = new char[0];
            }
        }
        // Capacity of the ring for both keys and kinds.
        int size = 60;
        keyTable = table;
        writePos = readPos = 0;
        kinds = new byte[size];
        keys = new char[size];
        hasPending = false;
        closed = false;
        tickOffset = 0;
        buffer = null;
    }

    /**
     * Reset
     */
    public final synchronized void reset()
    {
        // Discards unread entries by moving readPos up to writePos.
        readPos = writePos;
        hasPending = false;
    }

    /**
     * Takes the next queued character and stores its event kind in lastKind.
     * @return the character, or '\b' if the queue is empty
     */
    public final synchronized char next()
    {
        if (!hasPending)
        {
            return '\b';
        }
        lastKind = kinds[readPos];
        lastKey = keys[readPos];
        readPos++;
        if (readPos == keys.length)
        {
            readPos = 0;
        }
        // The queue is empty once reading has caught up with writing.
        hasPending = readPos != writePos;
        return lastKey;
    }

    public final synchronized void onKeyPressed(int keyCode)
    {
        if (!pressEnabled)
        {
            return;
        }
        int keyVal;
        // Keypad keys are queued as their printed character, for example KEY_STAR as '*'.
        if ((keyVal = keyToDigit(keyCode)) != emptyValue)
        {
            enqueue((byte)0, "0123456789*#".charAt(keyVal));
            return;
        }
        char ch;
        // For other keys, a '\b' result is not queued; '\b' is also what next returns when the
        // queue is empty.
        if ((ch = Mid.getKeyChar(keyCode)) != '\b')
        {
            enqueue((byte)0, ch);
        }
    }

    public final synchronized void onKeyReleased(int keyCode)
    {
        if (!releaseEnabled)
        {
            return;
        }
        int keyVal;
        if ((keyVal = keyToDigit(keyCode)) != emptyValue)
        {
            enqueue((byte)1, "0123456789*#".charAt(keyVal));
            return;
        }
        char ch;
        if ((ch = Mid.getKeyChar(keyCode)) != '\b')
        {
            enqueue((byte)1, ch);
        }
    }

    /**
     * Maps the keypad codes '0'-'9', '*' and '#' to their index in "0123456789*#".
     * @param keyCode key code
     * @return index, or -1 for any other key
     */
    private static int keyToDigit(int keyCode)
    {
        switch (keyCode)
        {
        case Canvas.KEY_NUM0:
            return 0;
        case Canvas.KEY_NUM1:
            return 1;
        case Canvas.KEY_NUM2:
            return 2;
        case Canvas.KEY_NUM3:
            return 3;
        case Canvas.KEY_NUM4:
            return 4;
        case Canvas.KEY_NUM5:
            return 5;
        case Canvas.KEY_NUM6:
            return 6;
        case Canvas.KEY_NUM7:
            return 7;
        case Canvas.KEY_NUM8:
            return 8;
        case Canvas.KEY_NUM9:
            return 9;
        case Canvas.KEY_STAR:
            return 10;
        case Canvas.KEY_POUND:
            return 11;
        default:
            return -1;
        }
    }

    /**
     * Called only from the synchronized key handlers. Writes at writePos, wraps at the end of the
     * array and marks entries as pending.
     */
    private void enqueue(byte keyEvent, char keyChar)
    {
        kinds[writePos] = keyEvent;
        keys[writePos] = keyChar;
        writePos++;
        if (writePos == keys.length)
        {
            writePos = 0;
        }
        hasPending = true;
    }
}
