/*
 * Checks CFont by painting into images on a headless emulator device and reading the pixels back
 * with the TestFonts helpers row and bounds. Each test loads a fresh font from bytes built by
 * lattice or bitmap, or takes one with its sheet already set via bitmapFont. Expected rows are
 * traced from the glyph tables in TestFonts: a lattice run's start is row times glyph width plus
 * column, so L's run at 28 in a 4-wide cell is its bottom row.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.TestFonts.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests of CFont, painting into MicroEmulator images: lattice glyphs I (2 wide), L (4)
 * and T (5), bitmap glyphs a (4, blue), b (6, black) and c (2, yellow), all 8 high.
 */
public class CFontTest
{
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	@BeforeClass
	public static void device()
	{
		// Image.createImage needs a device installed in DeviceFactory first; setUpDevice does that
		// work only on its first call.
		setUpDevice();
	}

	/**
	 * Paints on a fresh 40 by 40 image and returns the painted box as left, top, right, bottom, or
	 * null when nothing was painted.
	 */
	private static int[] drawn(CFont font, String str, int x, int y, int anchor)
	{
		Image img = Image.createImage(40, 40);
		font.draw(img.getGraphics(), str, x, y, anchor);
		return bounds(img);
	}

	@Test
	public void latticeFontLoadsAndDrawsInItsColour() throws Exception
	{
		Image one = Image.createImage(16, 10), two = Image.createImage(16, 10);
		load(lattice(false)).draw(one.getGraphics(), "ILT", 1, 1);
		load(lattice(true)).draw(two.getGraphics(), "ILT", 1, 1);
		assertEquals(".#.#...#####....", row(one, 1, 0, 16));
		assertEquals(".#.#.....#......", row(one, 5, 0, 16));
		assertEquals(".#.####..#......", row(one, 8, 0, 16));
		for (int y = 0; y < 10; y++)
			assertEquals(row(one, y, 0, 16), row(two, y, 0, 16));

		CFont font = load(lattice(false));
		font.setColor(0x0000ff);
		Image img = Image.createImage(16, 10);
		font.draw(img.getGraphics(), "L", 0, 0);
		assertEquals("BBBB", row(img, 7, 0, 4));

		// a broken stream leaves the font unloaded: it draws nothing
		byte[] data = lattice(false);
		// Dropping the last three bytes leaves the glyph runs incomplete.
		byte[] cut = new byte[data.length - 3];
		System.arraycopy(data, 0, cut, 0, cut.length);
		assertNull(drawn(load(cut), "ILT", 0, 0, TOP_LEFT));
	}

	@Test
	public void unknownCharacterDrawsRedBoxWithGreenInside() throws Exception
	{
		Image img = Image.createImage(20, 30);
		Graphics g = img.getGraphics();
		load(lattice(false)).draw(g, "I?", 0, 0);
		assertEquals("#..RRRRRRRR.", row(img, 1, 0, 12));
		assertEquals("#..RGGGGGGR.", row(img, 2, 0, 12));

		CFont font = bitmapFont(BITMAP_XYW);
		img = Image.createImage(20, 30);
		g = img.getGraphics();
		font.draw(g, "a?b", 0, 0);
		// a takes columns 0 to 3, the box for '?' is 5 to 12, and b starts at 14, ten columns
		// after the '?' began at 4.
		assertEquals("BBBB.RGGGGGGR.######", row(img, 2, 0, 20));
		font.drawVerticalString(g, "a?", 0, 10, TOP_LEFT, 0);
		// a fills rows 10 to 17, so '?' begins at 18 and its green row is 20, two below, as in the
		// horizontal case.
		assertEquals(".RGGGGGGR.", row(img, 20, 0, 10));
	}

	@Test
	public void bitmapFontDrawsGlyphRectanglesOfItsSheet() throws Exception
	{
		CFont font = load(bitmap(false, BITMAP_XYW));
		Image img = Image.createImage(20, 10);
		Graphics g = img.getGraphics();
		font.draw(g, "abc", 1, 1);
		assertNull(bounds(img));

		font.setImage(sheet(BITMAP_XYW));
		// The expected clip after drawing checks that draw puts back the clip it was given.
		g.setClip(0, 1, 19, 9);
		font.draw(g, "cab", 1, 1);
		// c at x 1 to 2, a at 3 to 6, b at 7 to 12: widths 2, 4 and 6.
		assertEquals(".YYBBBB######.......", row(img, 4, 0, 20));
		assertArrayEquals(new int[] { 0, 1, 19, 9 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
		// a narrower caller clip still holds
		img = Image.createImage(20, 10);
		g = img.getGraphics();
		g.setClip(0, 0, 5, 10);
		font.draw(g, "cab", 1, 1);
		assertEquals(".YYBB...............", row(img, 4, 0, 20));

		// short fields, at places a byte can't hold
		int[] far = { 200, 130, 4, 204, 130, 6, 210, 130, 2 };
		font = load(bitmap(true, far));
		font.setImage(sheet(far));
		img = Image.createImage(20, 10);
		font.draw(img.getGraphics(), "cab", 1, 1);
		assertEquals(".YYBBBB######.......", row(img, 4, 0, 20));

		font = load(lattice(false));
		font.setImage(sheet(BITMAP_XYW));
		// setImage leaves a lattice font's image null.
		assertNull(font.getImage());
	}

	@Test
	public void anchoredDrawingShiftsByWidthAndHeight() throws Exception
	{
		CFont font = load(lattice(false));
		assertArrayEquals(new int[] { 20, 20, 30, 27 }, drawn(font, "ILT", 20, 20, TOP_LEFT));
		// 11 wide and 8 high, so the centre anchor moves by 11 / 2 = 5 and 8 / 2 = 4, and
		// right-bottom by 11 and 8.
		assertArrayEquals(new int[] { 15, 16, 25, 23 }, drawn(font, "ILT", 20, 20, Graphics.HCENTER | Graphics.VCENTER));
		assertArrayEquals(new int[] { 9, 12, 19, 19 }, drawn(font, "ILT", 20, 20, Graphics.RIGHT | Graphics.BOTTOM));
	}

	@Test
	public void measuringFollowsSpacings() throws Exception
	{
		CFont font = load(lattice(false));
		assertEquals(11, font.stringWidth("ILT"));
		// 2 for I, 5 for the space, 5 for T.
		assertEquals(12, font.stringWidth("I T"));
		assertEquals(21, font.stringHeight("I T", 0));
		assertEquals(24, font.stringHeight("I T", 1));
		font.setCharSpacing(1);
		font.setWordSpacing(3);
		font.setLineSpacing(2);
		// Character spacing follows each glyph, the last included: 2 + 4 + 5 + 3 = 14.
		assertEquals(14, font.stringWidth("ILT"));
		// The space now counts the word spacing of 3 and gets no character spacing: 2 + 1 + 3 + 5
		// + 1 = 12.
		assertEquals(12, font.stringWidth("I T"));
		assertEquals(7, font.stringWidth("?\n"));
		assertEquals(25, font.stringHeight("I T", 0));
		assertEquals(0, font.stringHeight(null, 0));
		assertEquals(12, bitmapFont(BITMAP_XYW).stringWidth("abc"));
	}

	@Test
	public void borderOutlinesRunsOnceEnabled() throws Exception
	{
		CFont font = load(lattice(false));
		try
		{
			font.setBorder(0x00ff00);
			// The border has not been enabled yet, so this setBorder leaves the width at 2 + 4.
			assertEquals(6, font.stringWidth("IL"));
			font.setBorderEnabled(true);
			font.setBorder(0x00ff00);
			// Each glyph grows by one column on each side: (2 + 2) + (4 + 2) = 10.
			assertEquals(10, font.stringWidth("IL"));
			assertEquals(10, font.stringHeight("I", 0));
			Image img = Image.createImage(20, 20);
			font.draw(img.getGraphics(), "IL", 5, 5);
			// I's run sits at x 5 with green at 4 and 6, and L's run starts four columns later at
			// 9.
			assertEquals(".G#G.G#G..", row(img, 6, 3, 13));
			assertEquals(".G#G.G####", row(img, 12, 3, 13));
		} finally
		{
			font.setBorderEnabled(false);
		}
	}

	@Test
	public void scaleWorksFromTheOriginalLattice() throws Exception
	{
		CFont font = load(lattice(false));
		font.scale(512);
		// 512 doubles: L's 4 columns become 8 and the 8-row cell becomes 16.
		assertEquals(8, font.stringWidth("L"));
		assertEquals(16, font.getHeight());
		Image img = Image.createImage(20, 20);
		font.draw(img.getGraphics(), "L", 0, 0);
		assertArrayEquals(new int[] { 0, 0, 7, 15 }, bounds(img));
		assertEquals("##......", row(img, 5, 0, 8));
		assertEquals("########", row(img, 14, 0, 8));

		font.scale(256);
		// Scaling to 256 after 512 gives back the original 4 columns, so the factors do not
		// compound.
		assertEquals(4, font.stringWidth("L"));
		assertArrayEquals(new int[] { 0, 0, 3, 7 }, drawn(font, "L", 0, 0, TOP_LEFT));

		CFont bitmap = bitmapFont(BITMAP_XYW);
		bitmap.scale(512);
		// Scaling leaves a bitmap font's widths and height unchanged.
		assertEquals(12, bitmap.stringWidth("abc"));
		assertEquals(8, bitmap.getHeight());
	}

	@Test
	public void splitStringBreaksByWidthHeightAndNewline() throws Exception
	{
		CFont font = load(lattice(false));
		// Widths 2, 4, 5, 4, 5 against 10: IL is 6 and adding T makes 11, TL is 9 and adding T
		// makes 14.
		assertArrayEquals(new String[] { "IL", "TL", "T" }, font.splitString("ILTLT", 10, false, false));
		assertArrayEquals(new String[] { "IL", "T" }, font.splitString("ILT", 20, false, true));
		// With the third argument true the newline breaks the line and stays at the end of the
		// first part.
		assertArrayEquals(new String[] { "IL\n", "T" }, font.splitString("IL\nT", 100, true, false));
		assertArrayEquals(new String[] { "IL\nT" }, font.splitString("IL\nT", 100, false, false));
		font.setNewlineChar('|');
		assertArrayEquals(new String[] { "I|", "L" }, font.splitString("I|L", 100, true, false));
		// Line count 2, boundaries 0, 2 and 3 (lines "I|" and "L"), then the newline character
		// used.
		assertArrayEquals(new short[] { 2, 0, 2, 3, '|' }, font.wrapString("I|L", 100, true, false));
		assertNull(font.splitString(null, 10, true, false));
		assertNull(font.wrapString("", 10, true, false));
	}

	@Test
	public void drawWrappedStringStacksLines() throws Exception
	{
		CFont font = load(lattice(false));
		font.setLineSpacing(2);
		String[] lines = { "IL", "T" };
		Image img = Image.createImage(40, 40);
		font.drawWrappedString(img.getGraphics(), lines, 0, 0);
		assertArrayEquals(new int[] { 0, 0, 5, 17 }, bounds(img));
		assertEquals("#####.", row(img, 10, 0, 6));

		img = Image.createImage(40, 40);
		font.drawWrappedString(img.getGraphics(), lines, 20, 20, Graphics.HCENTER | Graphics.BOTTOM);
		// Bottom at 20 minus 18 rows gives top 2; each line is centred on its own, so T (5 wide)
		// starts at 18 and IL (6 wide) at 17.
		assertArrayEquals(new int[] { 17, 2, 22, 19 }, bounds(img));
		assertEquals(".#####", row(img, 12, 17, 23));
	}

	@Test
	public void drawWrappedStringFromIndexSkipsNewlines() throws Exception
	{
		CFont font = load(lattice(false));
		font.setNewlineChar('|');
		short[] index = font.wrapString("IL||TI|", 100, true, false);
		// Four lines bounded by 0, 3, 4, 7, 7: "IL|", "|", "TI|" and an empty last line.
		assertArrayEquals(new short[] { 4, 0, 3, 4, 7, 7, '|' }, index);
		font.setNewlineChar('\n');
		Image img = Image.createImage(40, 40);
		font.drawWrappedString(img.getGraphics(), "IL||TI|", index, 1, 4, 0, 0, TOP_LEFT, 0);
		assertArrayEquals(new int[] { 0, 0, 5, 23 }, bounds(img));
		// The lines are stacked 8 rows apart, the "|" line paints nothing in rows 8 to 15, and
		// TI's top row is row 16; no '|' shows as an unknown-character box even though the newline
		// character is back to '\n'.
		assertEquals("........", row(img, 12, 0, 8));
		assertEquals("######..", row(img, 16, 0, 8));
		assertEquals('\n', font.getNewlineChar());
	}

	@Test
	public void verticalStringAlignsEachGlyph() throws Exception
	{
		CFont font = load(lattice(false));
		assertEquals(18, font.stringHeight("IL", 1));
		Image img = Image.createImage(40, 40);
		font.drawVerticalString(img.getGraphics(), "IL", 10, 0, Graphics.HCENTER | Graphics.TOP, 1);
		// I (2 wide) is centred at 9, L (4 wide) at 8 to 11, and L starts at row 9 after 8 rows
		// plus spacing 1.
		assertArrayEquals(new int[] { 8, 0, 11, 16 }, bounds(img));
		img = Image.createImage(40, 40);
		font.drawVerticalString(img.getGraphics(), "I", 0, 20, Graphics.LEFT | Graphics.BOTTOM, 0);
		assertArrayEquals(new int[] { 0, 12, 0, 19 }, bounds(img));

		font = bitmapFont(BITMAP_XYW);
		img = Image.createImage(40, 40);
		font.drawVerticalString(img.getGraphics(), "acb", 6, 0, Graphics.HCENTER | Graphics.TOP, 1);
		assertEquals("....BBBB..", row(img, 0, 0, 10));
		assertEquals(".....YY...", row(img, 9, 0, 10));
		assertEquals("...######.", row(img, 18, 0, 10));
		img = Image.createImage(40, 40);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, 6, 40);
		font.drawVerticalString(g, "a", 6, 0, Graphics.HCENTER | Graphics.TOP, 1);
		// a would cover 4 to 7 but the clip ends at column 6.
		assertEquals("....BB....", row(img, 0, 0, 10));
		img = Image.createImage(40, 40);
		font.drawVerticalString(img.getGraphics(), "ca", 12, 10, Graphics.RIGHT | Graphics.VCENTER, 0);
		// Total height 16 centred on 10 puts the top at 2; each glyph is right-aligned to 12, c at
		// 10 to 11 and a at 8 to 11.
		assertEquals("....YY", row(img, 2, 6, 12));
		assertEquals("..BBBB", row(img, 10, 6, 12));
	}

	@Test
	public void createFontPacksScaledRecolouredGlyphs() throws Exception
	{
		CFont font = bitmapFont(BITMAP_XYW);
		// Blue turns red and 512 doubles each glyph: a is 8 wide, c is 4, rows are 16 high.
		CFont big = font.createFont("ca", 0x0000ff, 0xff0000, 100, 512);
		Image sheet = big.getImage();
		assertEquals(12, sheet.getWidth());
		assertEquals(16, sheet.getHeight());
		// The sheet holds a before c, though the string listed c first.
		assertEquals("RRRRRRRRYYYY", row(sheet, 15, 0, 12));
		Image img = Image.createImage(20, 20);
		big.draw(img.getGraphics(), "ca", 0, 0);
		assertEquals("YYYYRRRRRRRR..", row(img, 15, 0, 14));

		// b wraps to a second row wider than the first
		CFont wrapped = font.createFont("ab", 0, 0, 8, 256);
		sheet = wrapped.getImage();
		assertEquals(6, sheet.getWidth());
		assertEquals(16, sheet.getHeight());
		assertEquals("BBBB..", row(sheet, 0, 0, 6));
		assertEquals("######", row(sheet, 8, 0, 6));
		img = Image.createImage(20, 20);
		wrapped.draw(img.getGraphics(), "ba", 0, 0);
		assertEquals("######BBBB.", row(img, 7, 0, 11));
	}

	@Test
	public void characterTableSortsAndFinds() throws Exception
	{
		// true sorts and keeps duplicates; false leaves the order as given.
		assertArrayEquals(new char[] { 'a', 'b', 'b', 'c' }, CFont.calcCharacters("cbab", true));
		assertArrayEquals(new char[] { 'c', 'b', 'a', 'b' }, CFont.calcCharacters("cbab", false));
		CFont font = load(lattice(false));
		assertEquals(0, font.findCharIndex('I'));
		assertEquals(1, font.findCharIndex('L'));
		assertEquals(2, font.findCharIndex('T'));
		// A lies before the first entry, J between entries and Z after the last; each gives -1.
		assertEquals(-1, font.findCharIndex('A'));
		assertEquals(-1, font.findCharIndex('J'));
		assertEquals(-1, font.findCharIndex('Z'));
	}
}
