/*
 * Shows one canvas that echoes key presses: startApp creates the Screen and its polling thread
 * only the first time, and shows it on every call. Key events go into a KeyQueue on the UI thread,
 * and the Screen's own thread drains that queue every 100 ms. Characters from presses are appended
 * to a buffer that paint draws at the bottom right. The static screen field links the lifecycle
 * methods and getKeyChar, which maps the shown canvas's game actions to keypad digits.
 */
package z.playw.planet51racer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import z.playw.font.BitmapFont;
import z.playw.io.KeyQueue;
import z.playw.io.ResourceLoader;

/**
 * The game's MIDlet: one screen with the title, a paragraph and the keys pressed so far.
 */
public final class Mid extends MIDlet
{
    /**
     * Static so that getKeyChar can reach the canvas; it is null before the first startApp and
     * after destroyApp.
     */
    private static Screen screen;

    protected void startApp()
    {
        // Resuming after pauseApp calls startApp again, and this guard keeps that from building a
        // second canvas or thread.
        if (screen == null)
        {
            screen = new Screen();
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        // The run loop stops after its current pass, and the field is volatile so that thread sees
        // the change.
        screen.running = false;
        screen = null;
    }

    /**
     * @param keyCode key code
     * @return the keypad digit of the key's game action on the shown screen, or '\b'
     */
    public static char getKeyChar(int keyCode)
    {
        // With no canvas there are no game actions to ask about.
        if (screen == null)
        {
            return '\b';
        }
        // A key whose game action is LEFT yields '4', which is why MidTest expects "1#4" after
        // pressing 1, pound and the LEFT key.
        switch (screen.getGameAction(keyCode))
        {
        case Canvas.UP:
            return '2';
        case Canvas.LEFT:
            return '4';
        case Canvas.FIRE:
            return '5';
        case Canvas.RIGHT:
            return '6';
        case Canvas.DOWN:
            return '8';
        default:
            return '\b';
        }
    }

    private static final class Screen extends Canvas implements Runnable
    {
        /**
         * Field initialisers run inside the Screen constructor in startApp, so font.bin is loaded
         * then.
         */
        private BitmapFont font = BitmapFont.load(ResourceLoader.getInstance().loadBytes("font.bin"));
        private KeyQueue keys = new KeyQueue(" ^.,?!^abc^def^ghi^jkl^mno^pqrs^tuv^wxyz");
        private StringBuffer pressed = new StringBuffer();
        private volatile boolean running = true;

        protected void keyPressed(int keyCode)
        {
            keys.onKeyPressed(keyCode);
        }

        protected void keyReleased(int keyCode)
        {
            keys.onKeyReleased(keyCode);
        }

        public void run()
        {
            while (running)
            {
                // next returns '\b' once the queue is empty, so this drains every pending event in
                // one pass.
                for (char ch = keys.next(); ch != '\b'; ch = keys.next())
                {
                    // KeyQueueTest shows presses read back with kind 0 and releases with kind 1,
                    // so each press and release pair appends one character.
                    if (keys.lastKind == 0)
                    {
                        pressed.append(ch);
                    }
                }
                // Repaints on every pass, even if nothing new arrived.
                repaint();
                try
                {
                    // The 100 ms sleep sets how quickly presses appear; MidTest polls for up to 30
                    // such intervals.
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }
            }
        }

        protected void paint(Graphics g)
        {
            int width = getWidth();
            int height = getHeight();
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            font.drawString(g, "PLANET 51 RACER", width / 2, 6, Graphics.TOP | Graphics.HCENTER);
            font.drawWrapped(g, "Race your hover car across Planet 51.\nHear the engine go "
                             + "VROOOOOOOOOOOOOOOOOOOOOOOOM! Keys you press show below.",
                             10, 30, width - 20, height - 60, Graphics.TOP | Graphics.LEFT);
            // MidTest draws its expected text at these same coordinates and anchors.
            font.drawString(g, pressed.toString(), width - 6, height - 6, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
