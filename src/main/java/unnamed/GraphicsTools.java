/*
 * Image helpers for CFont.createFont: each reads pixels with getRGB and returns a new immutable
 * image made by Image.createRGBImage with alpha kept.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class GraphicsTools
{

	/**
	 * The width by height rectangle of src whose top-left is (x, y); any part of it outside src
	 * stays transparent.
	 */
	public static Image createSubImage(Image src, int x, int y, int width, int height)
	{
		int[] rgb = new int[width * height];
		// The part of the rectangle that lies inside src
		int x0 = Math.max(x, 0), y0 = Math.max(y, 0);
		int x1 = Math.min(x + width, src.getWidth()), y1 = Math.min(y + height, src.getHeight());
		if (x0 < x1 && y0 < y1)
			src.getRGB(rgb, (y0 - y) * width + (x0 - x), width, x0, y0, x1 - x0, y1 - y0);
		return Image.createRGBImage(rgb, width, height, true);
	}

	/**
	 * src resized to exactly width by height, taking the nearest pixel.
	 */
	public static Image scaleImage(Image src, int width, int height)
	{
		int sw = src.getWidth(), sh = src.getHeight();
		int[] in = new int[sw * sh];
		src.getRGB(in, 0, sw, 0, 0, sw, sh);
		int[] rgb = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				rgb[y * width + x] = in[(y * sh / height) * sw + x * sw / width];
		return Image.createRGBImage(rgb, width, height, true);
	}

	/**
	 * Every pixel whose RGB equals fromColor's RGB takes toColor's RGB; its alpha is kept.
	 */
	public static Image changeColor(Image src, int fromColor, int toColor)
	{
		int w = src.getWidth(), h = src.getHeight();
		int[] rgb = new int[w * h];
		src.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xffffff) == (fromColor & 0xffffff))
				rgb[i] = (rgb[i] & 0xff000000) | (toColor & 0xffffff);
		return Image.createRGBImage(rgb, w, h, true);
	}
}
