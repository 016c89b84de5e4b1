/*
 * Builds a bitmap font from a byte array and draws text with it. load reads five header bytes, a
 * glyph count and (char, glyph id) pairs, hands the remaining bytes to GlyphSet, then sorts the
 * pairs so findGlyph can binary search them. drawText draws one line. wrapLines splits text into
 * {first, last, width} records, which drawWrapped and drawLines position and render through
 * drawLine and drawChar. Every width comes from charAdvance or drawChar: a space uses spaceWidth,
 * and a character with no glyph counts as zero width.
 */
package z1.playw.a.a;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import z.playw.font.GlyphSet;

public final class FontLayout {
	/**
	 * Text is drawn with y on the baseline. One line pitch is baseline + descent.
	 */
	public int baseline;
	public int descent;
	public int letterSpacing;
	private int spaceWidth;
	/**
	 * glyphIds and glyphChars are parallel arrays, so sortRange must swap both together.
	 */
	private short[] glyphIds;
	private char[] glyphChars;
	private GlyphSet glyphs;

	public static FontLayout load(byte[] data, int[] gridDims, boolean transparent,
			int frameCount) {
		FontLayout font = new FontLayout();
		// Counts the bytes consumed so GlyphSet starts right after the glyph table: 5 header
		// bytes, 4 count bytes and 4 bytes per glyph, so 3 glyphs give offset 21.
		int offset = 0;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			DataInputStream dIn = new DataInputStream(in);
			// The first header byte is read and discarded.
			dIn.readByte();
			offset++;

			font.baseline = dIn.readByte();
			offset++;
			font.descent = dIn.readByte();
			offset++;
			font.letterSpacing = dIn.readByte();
			offset++;
			font.spaceWidth = dIn.readByte();
			offset++;
			int glyphCount = dIn.readInt();
			offset += 4;
			font.glyphChars = new char[glyphCount];
			font.glyphIds = new short[glyphCount];
			for (int idx = 0; idx < glyphCount; idx++) {
				font.glyphChars[idx] = dIn.readChar();
				offset += 2;
				font.glyphIds[idx] = dIn.readShort();
				offset += 2;
			}
			font.glyphs = new GlyphSet(data, offset);
			// With a glyph count of zero, the pivot read at index 0 throws after glyphs is set,
			// and the catch below absorbs it.
			font.sortRange(0, font.glyphChars.length - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return font;
	}

	// Sorts glyphs by character so findGlyph can binary search them.
	private void sortRange(int start, int end) {
		int left = start;
		int right = end;
		char pivot = glyphChars[(start + end) / 2];
		while (true) {
			while (glyphChars[left] < pivot && left < end) {
				left++;
			}
			while (pivot < glyphChars[right] && right > start) {
				right--;
			}
			if (left <= right) {
				char tmpChar = glyphChars[left];
				short tmpId = glyphIds[left];
				glyphChars[left] = glyphChars[right];
				glyphIds[left] = glyphIds[right];
				glyphChars[right] = tmpChar;
				glyphIds[right] = tmpId;
				left++;
				right--;
			}
			if (left > right) {
				break;
			}
		}

		if (start < right) {
			sortRange(start, right);
		}
		if (left < end) {
			sortRange(left, end);
		}
	}

	public final void setMode(int mode) {
		glyphs.setMode(mode);
	}

	public final short[][] drawWrapped(Graphics g, String text, int x, int y,
			int width, int height, int anchor) {
		return drawWrapped(g, text.toCharArray(), x, y, width, height, anchor);
	}

	public final short[][] drawWrapped(Graphics g, char[] text, int x, int y,
			int width, int height, int anchor) {
		short[][] linesInfo = wrapLines(text, width);
		// The last line needs no descent below it. For example, baseline 10, descent 2 and height
		// 34 give 36 / 12 = 3 lines.
		int visibleLines = (height + descent) / (descent + baseline);
		if (linesInfo.length < visibleLines) {
			visibleLines = linesInfo.length;
		}
		// A single line occupies only its baseline height. Three lines with those metrics occupy
		// 36.
		int totalHeight = visibleLines == 1 ? visibleLines * baseline : visibleLines
				* (descent + baseline);
		int ly;
		if ((anchor & Graphics.BOTTOM) != 0) {
			ly = y - totalHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			ly = y + baseline + ((height - totalHeight) >> 1);
		} else {
			ly = y + baseline;
		}
		// x is moved to the anchor point, and drawLine then subtracts all or half of each line's
		// width.
		if ((anchor & Graphics.RIGHT) != 0) {
			x += width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x += width / 2;
		}
		for (int line = 0; line < visibleLines; line++) {
			// Zero-width lines, such as those from consecutive newlines, are not drawn but still
			// take up a line pitch.
			if (linesInfo[line][2] != 0) {
				drawLine(g, text, x, ly, anchor, linesInfo[line]);
			}
			ly += descent + baseline;
		}
		return linesInfo;
	}

	public final int drawText(Graphics g, String text, int x, int y, int anchor) {
		return drawText(g, text.toCharArray(), x, y, anchor);
	}

	/**
	 * y is first turned into a baseline position. Only RIGHT and HCENTER measure the text;
	 * otherwise width is built up while drawing. Glyphs of widths 5 and 6 with spacing 1 return 13
	 * when left-aligned, but 12 when measured.
	 */
	public final int drawText(Graphics g, char[] text, int x, int y, int anchor) {
		if ((anchor & Graphics.TOP) != 0) {
			y += baseline;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= descent;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y += baseline / 2;
		}
		int width = 0;
		if ((anchor & Graphics.RIGHT) != 0) {
			width = measureText(text);
			x -= width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			width = measureText(text);
			x -= width / 2;
		}
		if (width == 0) {
			for (int i = 0; i < text.length; i++) {
				width += drawChar(g, text[i], x + width, y) + letterSpacing;
			}
		} else {
			for (int i = 0; i < text.length; i++) {
				x += drawChar(g, text[i], x, y) + letterSpacing;
			}
		}
		return width;
	}

	/**
	 * Lines are always centred in width, starting at line startLine. The count is clipped to the
	 * lines available, which supports scrolling the result of wrapLines.
	 */
	public final void drawLines(Graphics g, char[] text, short[][] linesInfo, int x, int y,
			int width, int height, int startLine, int nlines) {
		int endLine = startLine + nlines;
		if (endLine > linesInfo.length) {
			endLine = linesInfo.length;
		}
		int ly = y + baseline;
		x += width / 2;
		for (int i = startLine; i < endLine; i++) {
			if (linesInfo[i][2] != 0) {
				drawLine(g, text, x, ly, Graphics.HCENTER, linesInfo[i]);
			}
			ly += descent + baseline;
		}
	}

	private void drawLine(Graphics g, char[] chars, int x, int y, int anchor, short[] lineInfo) {
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= lineInfo[2];
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= lineInfo[2] / 2;
		}
		// The range is inclusive of the last index, lineInfo[1].
		for (int i = lineInfo[0]; i < lineInfo[1] + 1; i++) {
			x += drawChar(g, chars[i], x, y) + letterSpacing;
		}
	}

	private int drawChar(Graphics g, char ch, int x, int y) {
		// A space advances by spaceWidth without drawing anything.
		if (ch == ' ') {
			return spaceWidth;
		}
		int idx = findGlyph(ch, 0, glyphChars.length - 1);
		if (idx == -1)
			return 0;
		glyphs.drawGlyph(g, glyphIds[idx], x, y, Sprite.TRANS_NONE);
		return glyphs.getGlyphWidth(glyphIds[idx]);
	}

	// Each returned line is {first char index, last char index, pixel width}.
	public final short[][] wrapLines(char[] text, int maxWidth) {
		// The inner loop consumes one word; the outer i++ then skips the single space or newline
		// after it. A word goes on the current line only if the line is empty or the total stays
		// below maxWidth, so an overlong word is never split. With char width 4, spacing 1, space
		// 3 and maxWidth 20, "ab cd" gives {0,1,9} and {3,4,9}.
		Vector lines = new Vector();
		short[] line = new short[3];
		line[0] = 0;
		line[1] = 0;
		line[2] = 0;
		for (int i = 0; i < text.length; i++) {
			int wordWidth = 0;
			for (; i < text.length && text[i] != '\n' && text[i] != ' '; i++) {
				wordWidth += charAdvance(text[i]) + letterSpacing;
			}
			if (line[2] == 0) {
				line[1] = (short) (i - 1);
				line[2] += wordWidth;
			} else if (line[2] + spaceWidth + letterSpacing + wordWidth < maxWidth) {
				line[1] = (short) (i - 1);
				line[2] += spaceWidth + letterSpacing + wordWidth;
			} else {
				lines.addElement(line);
				line = new short[3];
				// The new line starts two past the previous line's end, which skips the space
				// separator.
				line[0] = (short) (((short[]) lines.elementAt(lines.size() - 1))[1] + 2);
				line[1] = (short) (i - 1);
				line[2] = (short) wordWidth;
			}
			if (i < text.length && text[i] == '\n') {
				lines.addElement(line);
				line = new short[3];
				line[0] = (short) (i + 1);
				line[1] = (short) (i + 1);
				line[2] = 0;
			}
		}
		// These clamps cover empty text and a trailing newline. Empty text yields the single line
		// {0,0,0}.
		if (line[0] > text.length - 1) {
			line[0] = (short) (text.length - 1);
		}
		if (line[1] > text.length - 1) {
			line[1] = (short) (text.length - 1);
		}
		if (line[0] < 0) {
			line[0] = 0;
		}
		if (line[1] < 0) {
			line[1] = 0;
		}
		lines.addElement(line);
		short[][] result = new short[lines.size()][];
		for (int idx = 0; idx < lines.size(); idx++) {
			short[] lineInfo = (short[]) lines.elementAt(idx);
			result[idx] = new short[3];
			result[idx][0] = lineInfo[0];
			result[idx][1] = lineInfo[1];
			// Each character added letterSpacing after itself, so one trailing spacing is removed
			// to match measureText.
			result[idx][2] = (short) (lineInfo[2] >= letterSpacing ? lineInfo[2] - letterSpacing
					: 0);
		}
		return result;
	}

	private int measureText(char[] text) {
		if (text.length < 1) {
			return 0;
		}
		// The result is the sum of the advances plus letterSpacing between characters, which is
		// one fewer spacing than there are characters.
		int stringWidth = charAdvance(text[0]);
		for (int idx = 1; idx < text.length; idx++) {
			stringWidth += charAdvance(text[idx]) + letterSpacing;
		}
		return stringWidth;
	}

	private int charAdvance(char ch) {
		if (ch == ' ') {
			return spaceWidth;
		}
		int glyphIndex = findGlyph(ch, 0, glyphChars.length - 1);
		if (glyphIndex < 0) {
			return 0;
		}
		return glyphs.getGlyphWidth(glyphIds[glyphIndex]);
	}

	/**
	 * This binary search is valid only after sortRange has run. It returns -1 when ch has no
	 * glyph.
	 */
	private int findGlyph(char ch, int lo, int hi) {
		if (hi < lo) {
			return -1;
		}
		int mid = (lo + hi) / 2;
		if (glyphChars[mid] == ch) {
			return mid;
		}
		if (ch < glyphChars[mid]) {
			return findGlyph(ch, lo, mid - 1);
		}
		return findGlyph(ch, mid + 1, hi);
	}
}
