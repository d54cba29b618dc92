/*
 * Example: writes a small lattice font (H, I, L, T) in CFont's layout, loads it and paints a plain
 * line, an anchored line and a wrapped paragraph on a Canvas.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.CFont;

public class ExampleMIDlet extends MIDlet
{
	private static final String CHARS = "HILT";
	private static final int[] WIDTHS = { 6, 3, 5, 6 };
	// per glyph (start, length | 0x80 when vertical) in a cell 8 high
	private static final int[][] RUNS = { { 0, 0x87, 4, 0x87, 18, 5 }, { 0, 0x87 }, { 0, 0x87, 30, 4 }, { 0, 5, 2, 0x87 } };

	private final CFont m_font = new CFont();

	protected void startApp()
	{
		m_font.load(new ByteArrayInputStream(fontBytes()));
		m_font.setCharSpacing(1);
		Display.getDisplay(this).setCurrent(new Canvas()
		{
			protected void paint(Graphics g)
			{
				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), getHeight());
				m_font.draw(g, "HI HILL", 4, 4);
				m_font.draw(g, "TILL IT LIT", getWidth() / 2, 24, Graphics.HCENTER | Graphics.TOP);
				String[] lines = m_font.splitString("HI HILL TILL IT LIT HILL HILT TILL HILL", 80, true, false);
				m_font.drawWrappedString(g, lines, 4, 44);
			}
		});
	}

	private static byte[] fontBytes()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeByte(CFont.MODE_LATTICE);
			out.writeShort(CHARS.length());
			out.writeChars(CHARS);
			out.writeShort(6); // max width
			out.writeShort(8); // cell height
			out.writeInt(0x000000); // colour
			for (int i = 0; i < WIDTHS.length; i++)
				out.writeByte(WIDTHS[i]);
			out.writeBoolean(false); // one-byte packed
			for (int i = 0; i < RUNS.length; i++)
			{
				out.writeByte(RUNS[i].length / 2);
				for (int j = 0; j < RUNS[i].length; j++)
					out.writeByte(RUNS[i][j]);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bytes.toByteArray();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
