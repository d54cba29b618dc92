/*
 * Test helper: sets up a headless MicroEmulator device once, writes lattice and bitmap fonts in
 * the layout of CFont's header comment and reads painted pixels back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class TestFonts
{
	// Lattice glyphs I, L, T, 8 high: (start, len | 0x80 when vertical) pairs
	public static final int[] LATTICE_WIDTHS = { 2, 4, 5 };
	public static final int[][] LATTICE_RUNS = { { 0, 0x88 }, { 0, 0x88, 28, 4 }, { 0, 5, 2, 0x88 } };
	// Bitmap glyphs a, b, c: x, y, width on the sheet, each filled with its colour
	public static final int[] BITMAP_XYW = { 0, 0, 4, 4, 0, 6, 10, 0, 2 };
	public static final int[] BITMAP_COLORS = { 0x0000ff, 0x000000, 0xffff00 };

	private static boolean s_device;

	public static void setUpDevice()
	{
		if (s_device)
			return;
		System.setProperty("java.awt.headless", "true");
		final NoUiDisplayComponent component = new NoUiDisplayComponent();
		final J2SEInputMethod input = new J2SEInputMethod();
		final J2SEFontManager fonts = new J2SEFontManager();
		final J2SEDeviceDisplay[] display = new J2SEDeviceDisplay[1];
		EmulatorContext context = new EmulatorContext()
		{
			public DisplayComponent getDisplayComponent()
			{
				return component;
			}

			public InputMethod getDeviceInputMethod()
			{
				return input;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return display[0];
			}

			public FontManager getDeviceFontManager()
			{
				return fonts;
			}

			public InputStream getResourceAsStream(String name)
			{
				return TestFonts.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				return false;
			}
		};
		display[0] = new J2SEDeviceDisplay(context);
		J2SEDevice device = new J2SEDevice();
		device.init(context);
		DeviceFactory.setDevice(device);
		s_device = true;
	}

	/** Lattice font I, L, T in black, runs packed in one or two bytes. */
	public static byte[] lattice(boolean packed) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = header(bytes, CFont.MODE_LATTICE, "ILT", 5);
		out.writeInt(0x000000);
		for (int i = 0; i < 3; i++)
			out.writeByte(LATTICE_WIDTHS[i]);
		out.writeBoolean(packed);
		for (int i = 0; i < 3; i++)
		{
			int[] runs = LATTICE_RUNS[i];
			if (packed)
				out.writeShort(runs.length / 2);
			else
				out.writeByte(runs.length / 2);
			for (int j = 0; j < runs.length; j += 2)
			{
				if (packed)
					out.writeShort(runs[j]);
				else
					out.writeByte(runs[j]);
				out.writeByte(runs[j + 1]);
			}
		}
		return bytes.toByteArray();
	}

	/** Bitmap font a, b, c at the given x, y, width, in byte or short fields. */
	public static byte[] bitmap(boolean shortFields, int[] xyw) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = header(bytes, CFont.MODE_BITMAP, "abc", 6);
		out.writeByte(shortFields ? 7 : 0);
		for (int i = 0; i < xyw.length; i++)
		{
			if (i % 3 == 0)
				out.writeShort(0);
			if (shortFields)
				out.writeShort(xyw[i]);
			else
				out.writeByte(xyw[i]);
		}
		return bytes.toByteArray();
	}

	private static DataOutputStream header(ByteArrayOutputStream bytes, int mode, String chars, int maxWidth) throws IOException
	{
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(mode);
		out.writeShort(chars.length());
		out.writeChars(chars);
		out.writeShort(maxWidth);
		out.writeShort(8);
		return out;
	}

	public static CFont load(byte[] data)
	{
		CFont font = new CFont();
		font.load(new ByteArrayInputStream(data));
		return font;
	}

	/** Loaded bitmap font a, b, c with its sheet set. */
	public static CFont bitmapFont(int[] xyw) throws IOException
	{
		CFont font = load(bitmap(false, xyw));
		font.setImage(sheet(xyw));
		return font;
	}

	/** Transparent sheet with each glyph's rectangle filled with its colour. */
	public static Image sheet(int[] xyw)
	{
		int w = 0, h = 0;
		for (int i = 0; i < xyw.length; i += 3)
		{
			w = Math.max(w, xyw[i] + xyw[i + 2]);
			h = Math.max(h, xyw[i + 1] + 8);
		}
		int[] rgb = new int[w * h];
		for (int i = 0; i < xyw.length; i += 3)
			for (int y = 0; y < 8; y++)
				for (int x = 0; x < xyw[i + 2]; x++)
					rgb[(xyw[i + 1] + y) * w + xyw[i] + x] = 0xff000000 | BITMAP_COLORS[i / 3];
		return Image.createRGBImage(rgb, w, h, true);
	}

	/** One row of img as letters: . white or clear, # black, R red, G green, B blue, Y yellow, ? other. */
	public static String row(Image img, int y, int x0, int x1)
	{
		int[] rgb = new int[x1 - x0];
		img.getRGB(rgb, 0, rgb.length, x0, y, rgb.length, 1);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < rgb.length; i++)
		{
			int c = rgb[i] >>> 24 == 0 ? 0xffffff : rgb[i] & 0xffffff;
			s.append(c == 0xffffff ? '.' : c == 0 ? '#' : c == 0xff0000 ? 'R' : c == 0x00ff00 ? 'G'
					: c == 0x0000ff ? 'B' : c == 0xffff00 ? 'Y' : '?');
		}
		return s.toString();
	}

	/** Left, top, right, bottom of all that is not white; null when nothing is painted. */
	public static int[] bounds(Image img)
	{
		int w = img.getWidth(), h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		int[] b = null;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if ((rgb[y * w + x] & 0xffffff) != 0xffffff)
				{
					if (b == null)
						b = new int[] { x, y, x, y };
					b[0] = Math.min(b[0], x);
					b[2] = Math.max(b[2], x);
					b[3] = y;
				}
		return b;
	}
}
