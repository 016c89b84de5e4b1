/*
 * Loads font.bin both as a BitmapFont and as a FontLayout and runs the same checks on each through
 * the Text, Paint and Range interfaces. Every drawing goes into a fresh black 120 by 120 mutable
 * image. Results are compared either as whole pixel arrays against a reference drawn line by line,
 * or as the bounding box of non-black pixels. Both classes must therefore draw exactly the pixels
 * that their own single-line drawing produces.
 */
package z.playw.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.io.ResourceLoader;
import z.playw.planet51racer.MidTest;
import z1.playw.a.a.FontLayout;

/**
 * BitmapFont and FontLayout over the game's font.bin, drawn into mutable images.
 */
public class FontTest
{
    /**
     * Each image is SIZE square, so pixel index i lies at x = i % SIZE, y = i / SIZE.
     */
    private static final int SIZE = 120;
    private static final int ANCHORS = Graphics.TOP | Graphics.LEFT;
    /**
     * At the width used below this wraps to "ab cd", "ef" and "gh": the space and the newline are
     * the break points.
     */
    private static final String TEXT = "ab cd ef\ngh";
    private static BitmapFont font;
    private static FontLayout layout;

    /**
     * Returns the width of the drawn text, which the checks use as the advance width.
     */
    private interface Text
    {
        int draw(Graphics g, String text, int x, int y, int anchor);
    }

    private interface Paint
    {
        void paint(Graphics g);
    }

    /**
     * Each entry of lines is {first index, last index, width}, and count lines are drawn from
     * startLine.
     */
    private interface Range
    {
        void draw(Graphics g, char[] text, short[][] lines, int startLine, int count);
    }

    @BeforeClass
    public static void load() throws Exception
    {
        // The game is started before any image or resource is touched, as ResourceLoaderTest also
        // does.
        MidTest.startGame();
        byte[] data = ResourceLoader.getInstance().loadBytes("font.bin");
        font = BitmapFont.load(data);
        layout = FontLayout.load(data, null, false, 0);
    }

    /**
     * A black background makes every pixel with a nonzero RGB part of the ink.
     */
    private static Image blank()
    {
        Image image = Image.createImage(SIZE, SIZE);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, SIZE, SIZE);
        return image;
    }

    private static int[] pixels(Image image)
    {
        int[] pixels = new int[SIZE * SIZE];
        image.getRGB(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        return pixels;
    }

    private static int[] drawn(Paint paint)
    {
        Image image = blank();
        paint.paint(image.getGraphics());
        return pixels(image);
    }

    /**
     * @return {left, top, right, bottom} of what is drawn
     */
    private static int[] ink(Paint paint)
    {
        int[] pixels = drawn(paint);
        // Starts inverted so the first ink pixel sets all four edges; if nothing is drawn, the box
        // stays {SIZE, SIZE, -1, -1}.
        int[] box = {SIZE, SIZE, -1, -1};
        for (int i = 0; i < pixels.length; i++)
        {
            // Masks off alpha so that only colour counts.
            if ((pixels[i] & 0xFFFFFF) != 0)
            {
                box[0] = Math.min(box[0], i % SIZE);
                box[1] = Math.min(box[1], i / SIZE);
                box[2] = Math.max(box[2], i % SIZE);
                box[3] = Math.max(box[3], i / SIZE);
            }
        }
        return box;
    }

    private static int measure(Text text, String str)
    {
        // Only the returned width matters here; the throwaway image is discarded.
        return text.draw(blank().getGraphics(), str, 0, 0, Graphics.RIGHT);
    }

    /**
     * @return the pixels of lines drawn one by one, lineStep apart from y = 2
     */
    private static int[] lines(Text text, String[] lines, int x, int anchor, int lineStep)
    {
        return drawn(g ->
        {
            for (int i = 0; i < lines.length; i++)
            {
                // Line i is drawn at y = 2 + i * lineStep, matching the y of 2 passed to the
                // wrapped and range calls.
                text.draw(g, lines[i], x, 2 + i * lineStep, Graphics.TOP | anchor);
            }
        });
    }

    private static void checkAnchors(Text text, int spacing, int glyphHeight)
    {
        int[] anchors = {Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT};
        for (int i = 0; i < anchors.length; i++)
        {
            int[] width = new int[1];
            int anchor = anchors[i];
            int[] box = ink(g -> width[0] = text.draw(g, "Race!", 60, 10, Graphics.TOP | anchor));
            // For a width of 40, LEFT, HCENTER and RIGHT give left edges of 60, 40 and 20.
            int left = 60 - i * width[0] / 2;
            assertEquals(left, box[0]);
            // Anchored LEFT, the ink stops spacing pixels short of left + width; for the other two
            // anchors it reaches left + width - 1.
            assertEquals(left + width[0] - (i == 0 ? spacing : 0) - 1, box[2]);
            // The glyph height passed in bounds the ink vertically below y = 10.
            assertTrue(box[1] >= 10 && box[3] < 10 + glyphHeight);
        }
    }

    /**
     * TEXT wrapped at width: its line triples, the whole block, and the range from line 1.
     */
    private static void checkWrapping(Text text, short[][] wrapped, Paint block, Range range, int lineStep)
    {
        String[] lines = {"ab cd", "ef", "gh"};
        // The indices are inclusive: in "ab cd ef\ngh", "ab cd" spans 0 to 4, "ef" spans 6 to 7
        // and "gh" spans 9 to 10, so the space at 5 and the newline at 8 are dropped.
        int[][] triples = {{0, 4}, {6, 7}, {9, 10}};
        assertEquals(lines.length, wrapped.length);
        for (int i = 0; i < lines.length; i++)
        {
            assertEquals(triples[i][0], wrapped[i][0]);
            assertEquals(triples[i][1], wrapped[i][1]);
            // The third entry must equal the width that drawing the line alone reports.
            assertEquals(measure(text, lines[i]), wrapped[i][2]);
        }
        assertArrayEquals(lines(text, lines, 5, Graphics.LEFT, lineStep), drawn(block));
        char[] chars = TEXT.toCharArray();
        // With x 0 and width SIZE, the range is centred at SIZE / 2.
        assertArrayEquals(lines(text, new String[] {"ef"}, SIZE / 2, Graphics.HCENTER, lineStep),
                          drawn(g -> range.draw(g, chars, wrapped, 1, 1)));
        assertArrayEquals(lines(text, new String[] {"ef", "gh"}, SIZE / 2, Graphics.HCENTER, lineStep),
                          drawn(g -> range.draw(g, chars, wrapped, 1, 5)));
    }

    @Test
    public void drawStringPlacesTextByAnchor()
    {
        checkAnchors(font::drawString, font.spacing, font.baseline);
        checkAnchors(layout::drawText, layout.letterSpacing, layout.baseline);
    }

    @Test
    public void textWrapsAtSpacesAndNewlines()
    {
        // The 3 spare pixels let "ab cd" fit but not "ab cd ef", which forces the first break.
        int width = measure(font::drawString, "ab cd") + 3;
        checkWrapping(font::drawString, font.wrapLines(TEXT.toCharArray(), width),
                      g -> font.drawWrapped(g, TEXT, 5, 2, width, SIZE, ANCHORS),
                      (g, text, lines, start, count) -> font.drawLineRange(g, text, lines, 0, 2, SIZE, 0, start, count),
                      font.descent + font.baseline);
        checkWrapping(layout::drawText, layout.wrapLines(TEXT.toCharArray(), width),
                      g -> layout.drawWrapped(g, TEXT, 5, 2, width, SIZE, ANCHORS),
                      (g, text, lines, start, count) -> layout.drawLines(g, text, lines, 0, 2, SIZE, SIZE, start, count),
                      layout.descent + layout.baseline);
    }

    @Test
    public void wrappedTextDrawsOnlyTheRowsThatFitTheBox()
    {
        int width = measure(font::drawString, "ab cd") + 3;
        // a box one glyph high takes one row; three glyphs high, only two, as each row after the first takes the descent above it too
        String[][] fitting = {{"ab cd"}, {"ab cd", "ef"}};
        for (int i = 0; i < fitting.length; i++)
        {
            int height = (2 * fitting[i].length - 1) * font.baseline;
            assertArrayEquals(lines(font::drawString, fitting[i], 5, Graphics.LEFT, font.descent + font.baseline),
                              drawn(g -> font.drawWrapped(g, TEXT, 5, 2, width, height, ANCHORS)));
            assertArrayEquals(lines(layout::drawText, fitting[i], 5, Graphics.LEFT, layout.descent + layout.baseline),
                              drawn(g -> layout.drawWrapped(g, TEXT, 5, 2, width, height, ANCHORS)));
        }
    }

    @Test
    public void wordWiderThanTheBoxScrollsAcrossIt()
    {
        String word = "VROOOOOOOM";
        int lineWidth = measure(font::drawString, word);
        int[] box = ink(g -> font.drawWrapped(g, word, 30, 2, 60, 20, ANCHORS));
        // the line starts between scrollMargin (10) inside the box's left edge and as far inside its right one
        assertTrue(box[0] >= 30 + 60 - lineWidth - 10 && box[0] <= 30 + 10);
        // The whole word is drawn, not clipped to the 60-pixel box.
        assertEquals(lineWidth - 1, box[2] - box[0]);
    }

    @Test
    public void setModeDrawsTheSecondColour()
    {
        // The expected ink colour for modes 0 and 1.
        int[] colours = {0xFFFFFF, 0xFF8000};
        for (int mode = 0; mode < colours.length; mode++)
        {
            layout.setMode(mode);
            int[] pixels = drawn(g -> layout.drawText(g, "Race!", 10, 10, ANCHORS));
            int count = 0;
            for (int i = 0; i < pixels.length; i++)
            {
                if ((pixels[i] & 0xFFFFFF) != 0)
                {
                    assertEquals(colours[mode], pixels[i] & 0xFFFFFF);
                    count++;
                }
            }
            // Requires more than 20 lit pixels, so an empty drawing cannot pass.
            assertTrue(count > 20);
        }
        // The layout is static and shared with the other tests, whose order is not fixed, so the
        // mode is put back.
        layout.setMode(0);
    }
}
