package z.playw.font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyph sheet of a bitmap font. From the given offset the data holds
 * a short count, then count times {short x, short y, byte width, byte height},
 * the rectangle of glyph id i in the sheet; the rest is the sheet as a PNG.
 * The sheet holds one row of glyphs per mode: mode m draws each rectangle
 * m times its height lower.
 */
public final class GlyphSet
{
    private short[] glyphX;
    private short[] glyphY;
    private byte[] glyphWidth;
    private byte[] glyphHeight;
    private Image sheet;
    private int mode;

    public GlyphSet(byte[] data, int offset) throws IOException
    {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
        int count = dis.readShort();
        glyphX = new short[count];
        glyphY = new short[count];
        glyphWidth = new byte[count];
        glyphHeight = new byte[count];
        for (int i = 0; i < count; i++)
        {
            glyphX[i] = dis.readShort();
            glyphY[i] = dis.readShort();
            // Widths and heights are read as signed bytes, so only values 0..127 come back
            // unchanged.
            glyphWidth[i] = dis.readByte();
            glyphHeight[i] = dis.readByte();
        }
        // The header is a 2-byte count plus 6 bytes per glyph (2+2+1+1), so 10 glyphs read from
        // offset 4 put the PNG at 4 + 2 + 60 = 66.
        int pos = offset + 2 + count * 6;
        sheet = Image.createImage(data, pos, data.length - pos);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Draws a glyph with its bottom-left corner at (x, y).
     */
    public void drawGlyph(Graphics g, int glyph, int x, int y, int transform)
    {
        int height = glyphHeight[glyph];
        // Mode m reads m glyph heights below the stored rectangle: mode 2 with height 12 starts 24
        // pixels lower.
        g.drawRegion(sheet, glyphX[glyph], glyphY[glyph] + mode * height, glyphWidth[glyph], height, transform,
                     x, y, Graphics.LEFT | Graphics.BOTTOM);
    }

    public int getGlyphWidth(int glyph)
    {
        return glyphWidth[glyph];
    }
}
