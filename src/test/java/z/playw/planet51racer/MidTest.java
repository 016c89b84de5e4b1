/*
 * startGame, shared with the other test classes, launches the MIDlet in a headless host once per
 * JVM and waits for its screen. The test sends key events and renders the expected bottom strip
 * with the same font and placement as the screen's paint. It then repaints the screen into an
 * image until the two strips match.
 */
package z.playw.planet51racer;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import z.playw.font.BitmapFont;
import z.playw.io.ResourceLoader;

public class MidTest
{
    /**
     * Starts the game in MicroEmulator's headless host, in this JVM, once, and waits for its screen.
     */
    public static void startGame() throws InterruptedException
    {
        // Several test classes call this, and the check keeps the MIDlet from being started twice.
        if (MIDletBridge.getCurrentMIDlet() == null)
        {
            Headless.main(new String[] {"--usesystemclassloader", "z.playw.planet51racer.Mid"});
        }
        // Polls up to 100 times at 50 ms, about 5 seconds, then returns without failing if no
        // screen appeared.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null; i++)
        {
            Thread.sleep(50);
        }
    }

    private static int[] bottomLine(Image image)
    {
        int width = image.getWidth();
        // The strip is the bottom 30 rows, read starting at y = height - 30.
        int[] pixels = new int[width * 30];
        image.getRGB(pixels, 0, width, 0, image.getHeight() - 30, width, 30);
        return pixels;
    }

    private static int[] screenLine(DisplayAccess display, Canvas screen)
    {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        // Paints the current displayable into an offscreen image.
        display.paint(image.getGraphics());
        return bottomLine(image);
    }

    @Test
    public void keyPressesReachTheScreensLine() throws Exception
    {
        startGame();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Canvas screen = (Canvas)display.getCurrent();
        // Expected to add '1', '#' and '4' (from the LEFT key); key code 1000 adds nothing, which
        // gives "1#4".
        int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_POUND, screen.getKeyCode(Canvas.LEFT), 1000};
        for (int i = 0; i < keys.length; i++)
        {
            display.keyPressed(keys[i]);
            display.keyReleased(keys[i]);
        }
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        BitmapFont font = BitmapFont.load(ResourceLoader.getInstance().loadBytes("font.bin"));
        font.drawString(g, "1#4", image.getWidth() - 6, image.getHeight() - 6, Graphics.BOTTOM | Graphics.RIGHT);
        int[] expected = bottomLine(image);
        // The screen's thread picks up keys only every 100 ms, so the comparison is retried for up
        // to 3 seconds before the final assertion reports any difference.
        for (int i = 0; i < 30 && !Arrays.equals(expected, screenLine(display, screen)); i++)
        {
            Thread.sleep(100);
        }
        assertArrayEquals(expected, screenLine(display, screen));
    }
}
