/*
 * Parses a binary font description into a per-character glyph table, then measures and draws text
 * with it through a GlyphSet. parse reads the header and the table of character-to-glyph pairs,
 * sorts the pairs by character so findGlyph can binary-search them, and passes the remaining bytes
 * to GlyphSet. drawString draws a single line. wrapLines splits text into {start, end, width}
 * records, which drawLinesAligned, drawLineRange and drawLine then draw from the same char array.
 * Lines wider than the box are scrolled back and forth by drawLinesAligned according to the system
 * clock, so the scroll position only changes when the text is drawn again.
 */
package z.playw.font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font read from a binary resource, with word wrapping and
 * horizontal scrolling of lines wider than the available width.
 */

public final class BitmapFont
{
    /**
     * Added to a top-anchored y to reach the y passed to the glyphs; the line pitch is baseline +
     * descent.
     */
    public int baseline;
    public int descent;
    /**
     * Extra pixels added after each glyph's width when advancing to the next character.
     */
    public int spacing;
    private GlyphSet glyphs;
    /**
     * Advance used for ' ', which is never looked up in the glyph table.
     */
    private int spaceWidth;
    /**
     * Parallel to glyphChars: glyphChars[i] is drawn with glyph glyphIndices[i].
     */
    private short[] glyphIndices;
    private char[] glyphChars;
    /**
     * Recomputed for each scrolling line in drawLinesAligned as the length of one sweep in
     * milliseconds.
     */
    private int scrollPeriod;
    /**
     * Pixel gap kept at each side of the box while a line scrolls.
     */
    private int scrollMargin;

    public static BitmapFont load(byte[] data)
    {
        return parse(data);
    }

    public BitmapFont()
    {
        scrollPeriod = 0;
        scrollMargin = 10;
    }

    private static BitmapFont parse(byte[] data)
    {
        BitmapFont font = new BitmapFont();
        int bytesRead = 0;

        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // The first header byte is read and discarded.
            dis.readByte();
            bytesRead++;
            // Header metrics are signed single bytes.
            font.baseline = dis.readByte();
            bytesRead++;
            font.descent = dis.readByte();
            bytesRead++;
            font.spacing = dis.readByte();
            bytesRead++;
            font.spaceWidth = dis.readByte();
            bytesRead++;
            // Number of table entries; each is a 2-byte char followed by a 2-byte glyph index, so
            // bytesRead ends at 9 + 4 × count.
            int glyphCount = dis.readInt();
            bytesRead += 4;

            font.glyphChars = new char[glyphCount];
            font.glyphIndices = new short[glyphCount];
            for (int i = 0; i < glyphCount; i++)
            {
                font.glyphChars[i] = dis.readChar();
                bytesRead += 2;
                font.glyphIndices[i] = dis.readShort();
                bytesRead += 2;
            }

            // Glyph data starts right after the header
            font.glyphs = new GlyphSet(data, bytesRead);
            // The sort moves each char together with its index, because findGlyph needs the
            // characters in ascending order.
            font.quickSort(0, font.glyphChars.length - 1);
        }
        catch (Exception e)
        {
            // On any exception the partly filled font is still returned.
            e.printStackTrace();
        }
        return font;
    }

    /**
     * Quicksort of glyphChars over [low, high] that swaps glyphIndices in step, so each character
     * keeps its own glyph index.
     */
    private void quickSort(int low, int high)
    {
        int i = low;
        int j = high;
        char pivot = this.glyphChars[(low + high) / 2];
        do
        {
            while (this.glyphChars[i] < pivot && i < high)
            {
                i++;
            }
            while (pivot < this.glyphChars[j] && j > low)
            {
                j--;
            }
            if (i <= j)
            {
                char tempChar = this.glyphChars[i];
                short tempIdx = this.glyphIndices[i];
                this.glyphChars[i] = this.glyphChars[j];
                this.glyphIndices[i] = this.glyphIndices[j];
                this.glyphChars[j] = tempChar;
                this.glyphIndices[j] = tempIdx;
                i++;
                j--;
            }
        } while (i <= j);

        if (low < j)
        {
            quickSort(low, j);
        }
        if (i < high)
        {
            quickSort(i, high);
        }
    }

    public final int drawString(Graphics g, String str, int x, int y, int anchor)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 0)
        {
            return 0;
        }

        // Moves y to the baseline; if none of TOP, BOTTOM or VCENTER is set, y is taken to be the
        // baseline already.
        if ((anchor & Graphics.TOP) != 0)
        {
            y += baseline;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= descent;
        }
        else if ((anchor & Graphics.VCENTER) != 0)
        {
            y += baseline / 2;
        }

        int totalWidth = 0;
        // Only RIGHT and HCENTER measure first; measure counts spacing between glyphs but not
        // after the last one, so three 5-pixel glyphs with spacing 1 measure 17.
        if ((anchor & Graphics.RIGHT) != 0)
        {
            totalWidth = measure(chars);
            x -= totalWidth;
        }
        else if ((anchor & Graphics.HCENTER) != 0)
        {
            totalWidth = measure(chars);
            x -= totalWidth / 2;
        }

        int currentX;
        // This branch handles left anchoring and also a right or centred string that measured 0;
        // it returns the summed advances, which include spacing after the last glyph (18 in the
        // example above).
        if (totalWidth == 0)
        {
            currentX = 0;
            for (int i = 0; i < chars.length; i++)
            {
                currentX += drawChar(g, chars[i], x + currentX, y) + spacing;
            }
            totalWidth = currentX;
        }
        else
        {
            currentX = x;
            for (int i = 0; i < chars.length; i++)
            {
                currentX += drawChar(g, chars[i], currentX, y) + spacing;
            }
        }
        return totalWidth;
    }

    public final short[][] drawWrapped(Graphics g, String str, int x, int y, int width, int height, int anchor)
    {
        return layoutAndDraw(g, str.toCharArray(), x, y, width, height, anchor);
    }

    /**
     * Wraps to width and then draws; the returned records can be passed to drawLinesAligned or
     * drawLineRange to redraw without wrapping again.
     */
    public final short[][] layoutAndDraw(Graphics g, char[] chars, int x, int y, int width, int height, int anchor)
    {
        short[][] lines = wrapLines(chars, width);
        drawLinesAligned(g, chars, x, y, width, height, anchor, lines);
        return lines;
    }

    public final short[][] drawLinesAligned(Graphics g, char[] chars, int x, int y, int width, int height, int anchor,
                                            short[][] lines)
    {
        // Rows that fit: with baseline 10, descent 3 and height 36, (36 + 3) / 13 = 3; adding
        // descent lets the last row leave out its descent.
        int rowsToDraw = (height + descent) / (descent + baseline);
        int blockX = x;

        if (lines.length < rowsToDraw)
        {
            rowsToDraw = lines.length;
        }

        int blockHeight;
        // A single row counts only baseline, so it is centred on glyph height without descent.
        if (rowsToDraw == 1)
        {
            blockHeight = rowsToDraw * baseline;
        }
        else
        {
            blockHeight = rowsToDraw * (descent + baseline);
        }

        if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= blockHeight;
        }
        else if ((anchor & Graphics.VCENTER) != 0)
        {
            // (height - blockHeight) >> 1 halves the leftover space, rounding down.
            y += baseline + (height - blockHeight >> 1);
        }
        else
        {
            y += baseline;
        }

        // x moves to the right edge or the centre; drawLine then subtracts the full or half line
        // width.
        if ((anchor & Graphics.RIGHT) != 0)
        {
            x += width;
        }
        else if ((anchor & Graphics.HCENTER) != 0)
        {
            x += width / 2;
        }

        for (int line = 0; line < rowsToDraw; line++)
        {
            // A width of 0 marks an empty line, such as a blank line between two '\n'; it is not
            // drawn but still takes up a row.
            if (lines[line][2] != 0)
            {
                if (lines[line][2] > width)
                {
                    // Scroll horizontal
                    scrollPeriod = (lines[line][2] - width + (scrollMargin << 1)) * 100;
                    long timeWithinPeriod = System.currentTimeMillis() % scrollPeriod;
                    long timeWithinDoublePeriod = System.currentTimeMillis() % (2 * scrollPeriod);

                    // The offset rises from 0 to the period in the first half of a double period
                    // and falls back in the second, so the text moves back and forth.
                    long scrollOffset = timeWithinPeriod;
                    if(timeWithinDoublePeriod > scrollPeriod)
                        scrollOffset = scrollPeriod - timeWithinPeriod;

                    // The multiplier is negative, so in the example x moves from blockX + 10 to
                    // blockX - 60 and back; it starts from blockX, so the horizontal anchor is
                    // ignored.
                    int scrollX = (int)(blockX + scrollMargin +
                        (width - lines[line][2] - (scrollMargin << 1)) * scrollOffset /
                        scrollPeriod);
                    drawLine(g, chars, scrollX, y, Graphics.LEFT, lines[line]);
                }
                else
                {
                    drawLine(g, chars, x, y, anchor, lines[line]);
                }
            }
            y += descent + baseline;
        }
        return lines;
    }

    /**
     * Draws at most maxLines records starting at startLine, top-aligned and centred in width, with
     * the end clamped to lines.length; these lines are not scrolled.
     */
    public final void drawLineRange(Graphics g, char[] chars, short[][] lines, int x, int y, int width,
                                    int anchor, int startLine, int maxLines)
    {
        int endLine;
        if ((endLine = startLine + maxLines) > lines.length)
        {
            endLine = lines.length;
        }
        y += baseline;
        x += width / 2;
        for (int line = startLine; line < endLine; line++)
        {
            if (lines[line][2] != 0)
            {
                drawLine(g, chars, x, y, Graphics.HCENTER, lines[line]);
            }
            y += descent + baseline;
        }
    }

    /**
     * Applies the horizontal anchor using the line's stored width, then draws its characters from
     * left to right.
     */
    private void drawLine(Graphics g, char[] chars, int startX, int y, int anchor, short[] line)
    {
        if (chars.length == 0)
        {
            return;
        }

        int x = startX;
        if ((anchor & Graphics.RIGHT) != 0)
        {
            x -= line[2];
        }
        else if ((anchor & Graphics.HCENTER) != 0)
        {
            x -= line[2] / 2;
        }

        // line[1] is inclusive, so the loop runs up to line[1] + 1.
        for (int i = line[0]; i < line[1] + 1; i++)
        {
            x += drawChar(g, chars[i], x, y) + spacing;
        }
    }

    /**
     * Returns the advance without spacing; a space or an unknown character draws nothing, and an
     * unknown character advances 0.
     */
    private int drawChar(Graphics g, char ch, int x, int y)
    {
        if (ch == ' ')
        {
            return spaceWidth;
        }
        int glyph;
        if ((glyph = findGlyph(ch, 0, glyphChars.length - 1)) == -1)
        {
            return 0;
        }
        glyphs.drawGlyph(g, glyphIndices[glyph], x, y, Sprite.TRANS_NONE);
        return glyphs.getGlyphWidth(glyphIndices[glyph]);
    }

    /**
     * Greedy word wrap producing {first index, last index inclusive, pixel width} records. Words
     * end at ' ' or '\n', and a word's width counts spacing after every char. Trace with 4-pixel
     * glyphs, spacing 1, spaceWidth 3 and "ab cd": "ab" gives [0,1,10]; "cd" adds 3 + 1 + 10,
     * giving [0,4,24] when 24 < width, otherwise a new line [3,4,10]. Trailing spacing is then
     * removed, giving 23, or 9 and 9.
     */
    public final short[][] wrapLines(char[] chars, int width)
    {
        Vector lineVec = new Vector();
        short[] lineInfo = new short[3];
        lineInfo[0] = 0;
        lineInfo[1] = 0;
        lineInfo[2] = 0;
        int wordLen = 0;
        int charIdx = 0;
        while (charIdx < chars.length)
        {
            wordLen = 0;
            while (charIdx < chars.length && chars[charIdx] != '\n'
                   && chars[charIdx] != ' ')
            {
                wordLen += charWidth(chars[charIdx]) + spacing;
                charIdx++;
            }

            // The first word on a line is accepted even when it is wider than width;
            // drawLinesAligned scrolls such lines.
            if (lineInfo[2] == 0)
            {
                lineInfo[1] = (short)(charIdx - 1);
                lineInfo[2] += wordLen;
            }
            else
            // >1 word, space added
            {
                // Strict < wraps a line that would exactly fill width.
                if (lineInfo[2] + spaceWidth + spacing + wordLen < width)
                {
                    lineInfo[1] = (short)(charIdx - 1);
                    lineInfo[2] += spaceWidth + spacing + wordLen;
                }
                else
                // new line
                {
                    lineVec.addElement(lineInfo);
                    lineInfo = new short[3];
                    // The new line starts two past the previous line's end, skipping one
                    // separating space.
                    lineInfo[0] = (short)(((short[])lineVec.elementAt(lineVec.size() - 1))[1] + 2);
                    lineInfo[1] = (short)(charIdx - 1);
                    lineInfo[2] = (short)wordLen;
                }
            }
            // '\n' closes the current line; the next line starts after it with width 0.
            if (charIdx < chars.length && chars[charIdx] == '\n')
            {
                lineVec.addElement(lineInfo);
                lineInfo = new short[3];
                lineInfo[0] = (short)(charIdx + 1);
                lineInfo[1] = (short)(charIdx + 1);
                lineInfo[2] = 0;
            }
            // Steps past the ' ' or '\n' that stopped the inner loop.
            charIdx++;
        }
        // Clamps the last record to valid indexes, for example after a trailing '\n'; empty input
        // gives [0,0,0].
        if (lineInfo[0] > chars.length - 1)
        {
            lineInfo[0] = (short)(chars.length - 1);
        }
        if (lineInfo[1] > chars.length - 1)
        {
            lineInfo[1] = (short)(chars.length - 1);
        }
        if (lineInfo[0] < 0)
        {
            lineInfo[0] = 0;
        }
        if (lineInfo[1] < 0)
        {
            lineInfo[1] = 0;
        }
        lineVec.addElement(lineInfo);
        short[][] lines = new short[lineVec.size()][];
        for (int i = 0; i < lineVec.size(); i++)
        {
            short[] src = (short[])lineVec.elementAt(i);
            lines[i] = new short[3];
            lines[i][0] = src[0];
            lines[i][1] = src[1];
            // Removes the spacing counted after the line's last char; widths below spacing become
            // 0.
            lines[i][2] = src[2] >= spacing ? (short)(src[2] - spacing) : (short)0;
        }
        return lines;
    }

    /**
     * Sum of n glyph widths plus (n - 1) spacings; 0 for an empty array.
     */
    private int measure(char[] chars)
    {
        if (chars.length < 1)
        {
            return 0;
        }
        int totalWidth = charWidth(chars[0]);
        for (int i = 1; i < chars.length; i++)
        {
            totalWidth += charWidth(chars[i]) + spacing;
        }
        return totalWidth;
    }

    private int charWidth(char ch)
    {
        if (ch == ' ')
        {
            return spaceWidth;
        }
        int glyph;
        if ((glyph = findGlyph(ch, 0, glyphChars.length - 1)) < 0)
        {
            return 0;
        }
        return glyphs.getGlyphWidth(glyphIndices[glyph]);
    }

    /**
     * Recursive binary search over the sorted glyphChars[start..end]; returns -1 when the
     * character is absent or the table is empty.
     */
    private int findGlyph(char ch, int start, int end)
    {
        if (end < start)
        {
            return -1;
        }
        int center = (start + end) / 2;
        if (glyphChars[center] == ch)
        {
            return center;
        }
        if (ch < glyphChars[center])
        {
            return findGlyph(ch, start, center - 1);
        }
        return findGlyph(ch, center + 1, end);
    }
}
