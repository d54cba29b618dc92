/*
 * Loads a text-drawing font from a binary stream in one of two forms: glyph rectangles cut from
 * one shared image (bitmap), or per-glyph lists of horizontal and vertical pixel runs filled with
 * a solid colour (lattice). It then measures, wraps and paints strings with that font on a MIDP
 * Graphics. load fills the sorted character table and per-glyph data, and every measuring and
 * drawing path maps a char to its glyph through the binary search in findCharIndex. A bitmap font
 * paints nothing until setImage supplies the glyph sheet, and scale rewrites lattice data in place
 * from a backup kept on its first call. splitString and wrapString break text into lines that the
 * drawWrappedString overloads lay out, while createFont packs chosen bitmap glyphs into a new font
 * with its own image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CFont
/*
	Format:
	  mode        0:bitmap 	1:lattice	wide1
	  nlen        wide2
	  char[nlen]  wide2		sorted
	  maxwidth    wide2
	  cellheight  wide2

	  mode bitmap
	  	flag			wide1
	  	posdata[3*nlen], per char:
	  		wide2 (overwritten by x)
			if( flag &FLAG_CHARX_SHORT ) 1word else 1byte		;sqx
			if( flag &FLAG_CHARY_SHORT ) 1word else 1byte		;sqy
			if( flag &FLAG_CHARWIDTH_SHORT ) 1word else 1byte	;width
	  mode lattice
	  	color			wide4
	  	posdata[nlen]	wide1	char width
	  	packflag bool 	wide1
	  	data[nlen] data[i]=
	  	      	{datanum wide(packflag?2:1)   stdata[2*datanum]}
	  	      		stdata[2*i  ]=sq	wide(packflag?2:1)	x=sq%width, y=sq/width
	  	      		stdata[2*i+1]=len&0x7f | vertical flag 0x80	wide1
*/
{

	/**
	 * Static, so switching borders affects every font instance at once; setBorder ignores its
	 * colour unless this is already true.
	 */
	public static boolean BORDER_ENABLED = false;
	
	
	public static final int MODE_BITMAP = 0;
	public static final int MODE_LATTICE = 1;

	public static final int POSFIELD_X = 0;
	public static final int POSFIELD_Y = 1;
	public static final int POSFIELD_WIDTH = 2;
	public static final int POSFIELD_NUM = 3;


	public static final int FLAG_CHARX_SHORT = 1;
	public static final int FLAG_CHARY_SHORT = 2;
	public static final int FLAG_CHARWIDTH_SHORT = 4;

	// data fields
	protected int m_nChars;
	/**
	 * Must stay sorted ascending, because findCharIndex does a binary search over it.
	 */
	protected char[] m_chars;

	// bitmap mode: x, y, width per char; lattice mode: width per char
	protected short[] m_posData;
	protected Image m_image;



	// lattice mode data
	protected int m_mode;
	/**
	 * For lattice fonts, one array per character of (start, run) pairs: start is y*width+x inside
	 * that glyph's cell, and run holds the length in its low seven bits plus 0x80 when the run is
	 * vertical.
	 */
	protected short[][] m_lattice; //长度=m_nChars
	protected int m_color;
	// common data
	protected int m_height;
	protected int m_maxCharWidth;
	protected int m_lineSpacing;
	protected int m_charSpacing;
	/**
	 * Advance used for a space; an unknown character gets a placeholder box twice this wide.
	 */
	protected int m_wordSpacing = 5;

	protected char m_newlineChar = '\n';	//for warpstr
	/**
	 * Set only when load or createFont completes; both draw methods return without painting while
	 * it is false.
	 */
	protected boolean m_loaded;

	/**
	 * Reads the layout described at the class header, in that order; on any exception the trace is
	 * printed and m_loaded stays false, so the font then draws nothing.
	 */
	public void load(InputStream is ) {

		try
		{
			DataInputStream dis = new DataInputStream(is);

			m_mode = dis.readUnsignedByte();
			m_nChars = dis.readShort();
			m_chars = new char[m_nChars];
			for (int i = 0; i < m_nChars; i++)
				m_chars[i] = dis.readChar();

			m_maxCharWidth = dis.readShort();
			m_height = dis.readShort();
			if (m_mode == MODE_BITMAP)
			{
				byte flag = dis.readByte();
				m_posData = new short[POSFIELD_NUM * m_nChars];
				for (int i = 0; i < m_posData.length; i += POSFIELD_NUM)
				{
					// This first two-byte value is read only to move past it in the stream; the x
					// field at the same index replaces it on the next statement.
					m_posData[i] = dis.readShort();
					if ((flag & FLAG_CHARX_SHORT) != 0)
						m_posData[i + POSFIELD_X] = dis.readShort();
					else
						m_posData[i + POSFIELD_X] = dis.readByte();

					if ((flag & FLAG_CHARY_SHORT) != 0)
						m_posData[i + POSFIELD_Y] = dis.readShort();
					else
						m_posData[i + POSFIELD_Y] = dis.readByte();

					if ((flag & FLAG_CHARWIDTH_SHORT) != 0)
						m_posData[i + POSFIELD_WIDTH] = dis.readShort();
					else
						m_posData[i + POSFIELD_WIDTH] = dis.readByte();
				}
			} else if (m_mode == MODE_LATTICE)
			{
				m_color = dis.readInt();
				m_posData = new short[m_nChars];
				for (int i = 0; i < m_nChars; i++)
					m_posData[i] = (short) dis.readUnsignedByte();

				m_lattice = new short[m_nChars][];
				boolean issize = dis.readBoolean();
				int n;

				for (int i = 0; i < m_nChars; i++)
				{
					if (issize)
						n = dis.readShort();else
						n = dis.readUnsignedByte();
					// Doubles the run count to size the array at two shorts per run, then halves
					// it back so the loop runs once per run; 3 runs give a 6-element array.
					n <<= 1;
					m_lattice[i] = new short[n];
					n >>= 1;
					for (int j = 0; j < n; j++)
					{

						if (issize)
						{
							m_lattice[i][j + j] = dis.readShort();

						} else
						{
							m_lattice[i][j + j] = (short) (dis.readUnsignedByte() & 0x00ff); //sq
						}
						// Low seven bits are the run length and bit 0x80 marks a vertical run;
						// draw and scale both rely on this split.
						m_lattice[i][j + j + 1] = (short) (dis.readUnsignedByte() & 255); //len | vertical flag
					}
				}
			}

			 m_loaded = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void setBorderEnabled(boolean b)
	{
		BORDER_ENABLED = b;
	}
	public void setImage(Image img)
	{
		if (m_mode == MODE_BITMAP)
			m_image = img;
	}


	/**
	 * Returns the index into m_chars, or -1 when c lies outside the first-to-last range or is
	 * absent. The range test ends the lookup early, and the loop halves [i1, i2) until the
	 * midpoint stops moving.
	 */
	public int findCharIndex(char c)
	{
		if (m_chars[0] <= c && c <= m_chars[m_nChars - 1])
		{

			//binary search over the sorted chars
			int i1 = 0, i2 = m_nChars, i3;

			while (true)
			{

				i3 = i1 + (i2 - i1) / 2;

				char ci = m_chars[i3];
				if (ci == c)
					return i3;
				else if (i1 == i2 || i3 == i1 || i3 == i2)
					return -1;
				else if (c > ci)
					i1 = i3;else
					i2 = i3;
			}
		} else
			return -1;
	}
	/**
	 * -1 means no border; any other value turns on the outline pass in lattice drawing and adds 2
	 * pixels to each glyph's advance and height.
	 */
	private int m_borderColor = -1;
	public void setBorder(int color)
	{
		if (!BORDER_ENABLED)
			return;
		m_borderColor = color;
	}
	protected short[] m_posDataBackup;
	protected short[][] m_latticeBackup;
	protected int m_heightBackup, m_charWidthBackup;
	/**
	 * Stroke thickness of lattice runs, set by scale to the integer part of the factor and never
	 * below 1.
	 */
	private int m_paintWidth = 1;

	/**
	 * p is fixed point with 256 meaning original size; bitmap fonts are left untouched. Results
	 * always come from the backup taken on the first call, so calls don't compound: scale(512)
	 * followed by scale(256) restores the original.
	 */
	public void scale(int p)
	{
		//only lattice mode is scaled; the unscaled data is backed up once
		if (m_mode == MODE_LATTICE)
		{
			if (m_posDataBackup == null)
			{
				int n = m_posData.length;
				m_posDataBackup = new short[n];

				System.arraycopy(m_posData, 0, m_posDataBackup, 0, n);

				n = m_lattice.length;
				m_latticeBackup = new short[n][];
				for (int i = 0; i < n; i++)
				{
					m_latticeBackup[i] = new short[m_lattice[i].length];
					System.arraycopy(m_lattice[i], 0, m_latticeBackup[i], 0, m_lattice[i].length);
				}

				m_heightBackup = m_height;
				m_charWidthBackup = m_maxCharWidth;
			}

			//do scale

			short oldWidth;
			int len;
			short sq;
			short[] _latticeBackup, _lattice;

			for (int i = 0; i < m_nChars; i++)
			{
				oldWidth = m_posDataBackup[i];
				// Character cell width scaled: 12 at p 384 becomes 18.
				m_posData[i] = (short) (m_posDataBackup[i] * p >> 8 );

				_latticeBackup = m_latticeBackup[i];
				_lattice = m_lattice[i];

				for (int j = 0, _n = _lattice.length; j < _n; j += 2)
				{
					sq = _latticeBackup[j];
					// Decodes the start with the original width, scales x and y separately
					// and re-encodes them with the new width. For example, sq 25 at width 12 is x
					// 1, y 2; at p 512 that becomes x 2, y 4, and with new width 24 the start is
					// 2+4*24=98.
					_lattice[j] = (short) ((((sq % oldWidth) * p) >> 8) +
								((((sq / oldWidth) * p) >> 8) * m_posData[i]));

					len = (_latticeBackup[j + 1] & 0x7f);
					len = (len * p) >> 8;

					// Keeps the vertical flag of the current value and replaces only the 7-bit
					// length with the scaled original length.
					_lattice[j + 1] &= 0x80;
					_lattice[j + 1] |= (len & 0x7f);
				}
			}

			m_paintWidth = p >> 8;
			if (m_paintWidth == 0)
				m_paintWidth = 1;
			m_height = (m_heightBackup * p) >> 8;

			m_maxCharWidth = m_charWidthBackup * p >> 8;
		}
	}

	public void draw(Graphics g, String str, int x, int y)
	{
		// Nothing is painted before a successful load, or for a bitmap font with no image set.
		if ((m_mode == MODE_BITMAP && m_image == null) || !m_loaded)
			return;
		if (str == null)
			return;
		int ix, iy, iwidth, iheight;

		ix = iy = iwidth = iheight = 0;
		// The caller's clip is saved because each bitmap glyph narrows the clip to its own cell;
		// it is put back as soon as that glyph is drawn.
		if (m_mode == MODE_BITMAP)
		{
			ix = g.getClipX();
			iy = g.getClipY();
			iwidth = g.getClipWidth();
			iheight = g.getClipHeight();
		}

		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);

			if (c == '\n' || c == '\r')
				continue;
			if (c == ' ')
			{
				x += m_wordSpacing;
			} else
			{
				// An unknown character is drawn as a red box with a green inner box and advances
				// by twice the word spacing.
				int index = findCharIndex(c);
				if (index == -1)
				{
					// not found
					g.setColor(0xff0000);
					g.fillRect(x + 1, y + 1, m_wordSpacing * 2 - 2, m_height - 2);
					g.setColor(0x00ff00);
					g.fillRect(x + 2, y + 2, m_wordSpacing * 2 - 4, m_height - 4);
					x += m_wordSpacing * 2 + m_charSpacing;
				} else if (m_mode == MODE_BITMAP)
				{
					short sqx = m_posData[index * POSFIELD_NUM + POSFIELD_X];
					short sqy = m_posData[index * POSFIELD_NUM + POSFIELD_Y];
					short width = m_posData[index * POSFIELD_NUM + POSFIELD_WIDTH];

					// Clipping the caller's clip to the glyph cell and offsetting the whole sheet by
					// (sqx, sqy) makes only that glyph's rectangle appear at x, y; the caller's clip
					// is then put back for what follows.
					g.clipRect(x, y, width, m_height);
					g.drawImage(m_image, x - sqx, y - sqy, Graphics.TOP | Graphics.LEFT);
					g.setClip(ix, iy, iwidth, iheight);
					x += width + m_charSpacing;
				} else if (m_mode == MODE_LATTICE)
				{
					g.setColor(m_color);
					int sqln = m_lattice[index].length;
					int xi, yi, w, vertical;
					short sq;
					int ww = m_posData[index];
					// Border pass runs first, drawing each run grown by one pixel on every side in
					// the border colour, so the main pass paints over its centre.
					if (BORDER_ENABLED && m_borderColor != -1)
					{
						for (int j = 0; j < sqln; j += 2)
						{
							sq = m_lattice[index][j];
							xi = sq % ww;
							yi = sq / ww;
							sq = m_lattice[index][j + 1];
							w = (sq & 0x7f);
							vertical = ((sq >> 7) & 1) != 0 ? 1 : 0;
							g.setColor(m_borderColor);
							if (vertical != 0)
							{
								g.fillRect(x + xi - 1, y + yi - 1, m_paintWidth + 2, w + 2);
							} else
							{
								g.fillRect(x + xi - 1, y + yi - 1, w + 2, m_paintWidth + 2);
							}

							g.setColor(m_color);
						}
					}
					// Vertical runs are m_paintWidth wide and len tall; horizontal runs are len
					// wide and m_paintWidth tall.
					for (int j = 0; j < sqln; j += 2)
					{
						sq = m_lattice[index][j];
						xi = sq % ww;
						yi = sq / ww;
						sq = m_lattice[index][j + 1];
						w = (sq & 0x7f);
						vertical = ((sq >> 7) & 1) != 0 ? 1 : 0;
						if (vertical != 0)
						{
							g.fillRect(x + xi, y + yi, m_paintWidth, w);
						} else
						{
							g.fillRect(x + xi, y + yi, w, m_paintWidth);
						}
					}
					// The 2 extra pixels account for the border and match what stringWidth and
					// stringHeight add.
					x += ww + m_charSpacing + (m_borderColor == -1 ? 0 : 2);
				}
			}
		}
	}

	public void draw(Graphics g, String str, int x, int y, int anchor)
	{
		if ((m_mode == MODE_BITMAP && m_image == null) || !m_loaded)
			return;

		if (str == null)
			return;

		// Anchor flags only shift the start point. With HCENTER, a width of 50 draws from x-25,
		// and the plain draw then works from the top-left.
		int w = stringWidth(str);
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= w >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0)
		{

			x -= w;
		}

		if ((anchor & Graphics.VCENTER) != 0)
		{

			y -= m_height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= m_height;
		}

		draw(g, str, x, y);

	}

	/**
	 * Sums the same advances draw uses, so that anchored and wrapped text lines up. Carriage
	 * returns and newlines add nothing, while other unknown characters count as the placeholder
	 * box.
	 */
	public int stringWidth(String str)
	{
		int w = 0;
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (c == '\r')
				continue;
			if (c == ' ')
				w += m_wordSpacing;
			else
			{
				int index = findCharIndex(c);
				//unknown char; a newline adds no width
				if (index == -1)
				{
					if (c != '\r' && c != '\n')
						w += m_wordSpacing * 2 + m_charSpacing;
				}
				else
				{
					if (m_mode == MODE_BITMAP)
					{
						w += m_posData[index * POSFIELD_NUM + POSFIELD_WIDTH] + m_charSpacing;
					}
					else
					{
						w += m_posData[index] + m_charSpacing + (m_borderColor == -1 ? 0 : 2);
					}
				}
			}
		}
		return w;
	}

	public Image getImage()
	{
		return m_image;
	}

	public short[] wrapString(String text, int width, boolean newLineEnabled, boolean vectical)
	{
		// Encodes the lines from splitString as offsets: element 0 is the line count n, elements
		// 1..n are line starts, n+1 is the total length and n+2 the current newline char. Lines
		// "ab\n" and "cd" give {2, 0, 3, 5, '\n'}. Returns null for null or empty text, and
		// offsets are held as shorts.
		short[] ret;
		String[] ss = splitString(text, width, newLineEnabled, vectical);
		if (ss != null)
		{
			ret = new short[ss.length + 3];
			ret[0] = (short) ss.length;
			short len = 0;
			int i;

			for (i = 0; i < ss.length; i++)
			{
				ret[i + 1] = len;
				len += ss[i].length();
			}

			ret[ret.length - 2] = len;
			ret[ret.length - 1] = (short) m_newlineChar;
		} else
			ret = null;

		return ret;
	}

	public String[] splitString(String text, int width, boolean newLineEnabled, boolean vectical)
	{
		if (text == null || text.length() == 0)
			return null;

		// Grows a window [a, b) one character at a time and measures it, by height when vectical;
		// once it exceeds width, the window minus its last character becomes a line and the next
		// line starts at that character. With 8-pixel glyphs, no char spacing and width 20, "abcd"
		// yields "ab" and "cd". A single character wider than width still forms a line of its own.
		Vector v = new Vector();
		int a, b; //index
		a = 0;
		b = 1;

		while (b <= text.length())
		{
			// An enabled newline char ends its line and stays at that line's end.
			if (newLineEnabled && text.charAt(b - 1) == m_newlineChar)
			{
				v.addElement(text.substring(a, b));
				a = b;
				b++;
				continue;
			}
			String ss = text.substring(a, b);
			if (ss.length() > 1 && (vectical ? stringHeight(ss, 0) : stringWidth(ss)) > width)
			{
				v.addElement(ss .substring(0, ss.length() -1 ));
				b--;
				a = b;
			}
			b++;
		}
		// The remainder is always added, so non-empty text never yields null.
		v.addElement(text.substring(a, text.length()));

		if (v.size() > 0)
		{
			String[] ret = new String[v.size()];
			v.copyInto(ret);
			return ret;
		} else
			return null;
	}

	public void drawWrappedString(Graphics g, String[] str, int x, int y)
	{
		// Lines are drawn top-left, each one height plus line spacing below the last.
		for (int i = 0; i < str.length; i++)
		{
			draw(g, str[i], x, y);
			y += m_height + m_lineSpacing;
		}
	}

	public void drawWrappedString(Graphics g, String[] str, int x, int y, int anchor)
	{
		//vertical anchor
		int h = str.length * (m_height + m_lineSpacing) - m_lineSpacing;
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= (h >> 1);
			anchor &= ~Graphics.VCENTER;
			anchor |= Graphics.TOP;
		} else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= h;
			anchor &= ~Graphics.BOTTOM;
			anchor |= Graphics.TOP;
		}

		for (int i = 0; i < str.length; i++)
		{
			draw(g, str[i], x, y, anchor);
			y += m_height + m_lineSpacing;
		}
	}

	public void drawWrappedString(Graphics g, String str, short[] index, int base, int linen, int x, int y, int anchor, int height)
	{
		//set newline
		char oldnl = m_newlineChar;
		m_newlineChar = (char) index[index[0] + 2];

		int h = linen * (m_height + m_lineSpacing) - m_lineSpacing;
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= (h >> 1);
			anchor &= ~Graphics.VCENTER;
			anchor |= Graphics.TOP;
		} else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= h;
			anchor &= ~Graphics.BOTTOM;
			anchor |= Graphics.TOP;
		}

		for (int i = 0; i < linen; i++)
		{
			String s = str.substring(index[base + i], index[base + i + 1]);
			while (s.length() > 0 && s.charAt(0) == m_newlineChar)
				s = s.substring(1);
			for (int ai = s.length() ; ai > 0 && s.charAt(ai - 1) == m_newlineChar; ai = s.length())
				s = s.substring(0, ai - 1);

			draw(g, s, x, y, anchor);
			y += m_height + m_lineSpacing;
		}

		//restore newline
		m_newlineChar = oldnl;
	}

	//get
	public int getLineSpacing()
	{
		return m_lineSpacing;
	}

	//set
	public void setLineSpacing(int p)
	{
		m_lineSpacing = p;
	}
	//set
	public void setCharSpacing(int p)
	{
		m_charSpacing = p;
	}

	//get
	public int getHeight()
	{
		return m_height;
	}

	public void drawVerticalString(Graphics g, String str, int x, int y, int anchor, int aLineSpacing)
	{
		// Stacks characters top to bottom at one x, each advancing y by glyph height (or word
		// spacing for a space) plus both spacings. The vertical anchor applies once to the whole
		// column measured by stringHeight; the horizontal anchor applies per glyph.
		int h = stringHeight(str, aLineSpacing);
		if ((anchor & Graphics.VCENTER) != 0)
		{
			anchor &= ~Graphics.VCENTER;
			anchor |= Graphics.TOP;
			y -= h >> 1;
		}

		if ((anchor & Graphics.BOTTOM) != 0)
		{
			anchor &= ~Graphics.BOTTOM;
			anchor |= Graphics.TOP;
			y -= h;
		}

		int ix, iy, iwidth, iheight;

		ix = iy = iwidth = iheight = 0;
		if (m_mode == MODE_BITMAP)
		{
			ix = g.getClipX();
			iy = g.getClipY();
			iwidth = g.getClipWidth();
			iheight = g.getClipHeight();
		}

		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);

			if (c == '\n' || c == '\r')
				continue;
			if (c == ' ')
			{
				y += m_wordSpacing + m_lineSpacing + aLineSpacing;
			} else
			{
				int ax = x;
				int index = findCharIndex(c);
				if (index == -1)
				{
					if ((anchor & Graphics.HCENTER) != 0)
					{
						ax -= (m_wordSpacing * 2) >> 1;
					} else if ((anchor & Graphics.RIGHT) != 0)
					{
						ax -= m_wordSpacing * 2;
					}

					// not found
					g.setColor(0xff0000);
					g.fillRect(ax + 1, y + 1, m_wordSpacing * 2 - 2, m_height - 2);
					g.setColor(0x00ff00);
					g.fillRect(ax + 2, y + 2, m_wordSpacing * 2 - 4, m_height - 4);
					y += m_height + m_lineSpacing + aLineSpacing;

				} else if (m_mode == MODE_BITMAP)
				{
					short sqx = m_posData[index * POSFIELD_NUM + POSFIELD_X];
					short sqy = m_posData[index * POSFIELD_NUM + POSFIELD_Y];
					short width = m_posData[index * POSFIELD_NUM + POSFIELD_WIDTH];

					// horizontal alignment uses the glyph's own width
					if ((anchor & Graphics.HCENTER) != 0)
					{
						ax -= width >> 1;
					} else if ((anchor & Graphics.RIGHT) != 0)
					{
						ax -= width;
					}

					g.clipRect(ax, y, width, m_height);
					g.drawImage(m_image, ax - sqx, y - sqy, Graphics.TOP | Graphics.LEFT);
					g.setClip(ix, iy, iwidth, iheight);
					y += m_height + m_lineSpacing + aLineSpacing;

				} else if (m_mode == MODE_LATTICE)
				{
					if ((anchor & Graphics.HCENTER) != 0)
					{
						ax -= m_posData[index] >> 1;

					} else if ((anchor & Graphics.RIGHT) != 0)
					{
						ax -= m_posData[index];
					}
					g.setColor(m_color);
					int sqln = m_lattice[index].length;
					int xi, yi, w, vertical;
					short sq;
					int ww = m_posData[index];
					if (BORDER_ENABLED && m_borderColor != -1)
					{
						for (int j = 0; j < sqln; j += 2)
						{
							sq = m_lattice[index][j];
							xi = sq % ww;
							yi = sq / ww;
							sq = m_lattice[index][j + 1];
							w = (sq & 0x7f);
							vertical = ((sq >> 7) & 1) != 0 ? 1 : 0;
							g.setColor(m_borderColor);
							if (vertical != 0)
							{
								g.fillRect(ax + xi - 1, y + yi - 1, m_paintWidth + 2, w + 2);
							} else
							{
								g.fillRect(ax + xi - 1, y + yi - 1, w + 2, m_paintWidth + 2);
							}
							g.setColor(m_color);
						}
					}
					for (int j = 0; j < sqln; j += 2)
					{
						sq = m_lattice[index][j];
						xi = sq % ww;
						yi = sq / ww;
						sq = m_lattice[index][j + 1];
						w = (sq & 0x7f);
						vertical = ((sq >> 7) & 1) != 0 ? 1 : 0;
						if (vertical != 0)
						{
							g.fillRect(ax + xi, y + yi, m_paintWidth, w);
						} else
						{
							g.fillRect(ax + xi, y + yi, w, m_paintWidth);
						}
					}

					// Advance matches stringHeight for the same character, so an anchored column
					// lines up.
					y += m_height + m_lineSpacing + aLineSpacing + (m_borderColor == -1 ? 0 : 2);
				}
			}
		}
	}

	public int stringHeight(String str, int aLineSpacing)
	{
		// "a b" with height 12, word spacing 5, line spacing 2, aLineSpacing 0 and no border gives
		// 14+7+14=35. Null gives 0.
		if (str != null)
		{
			int h = 0;
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);

				if (c == '\n' || c == '\r')
					continue;

				h += (c == ' ' ? m_wordSpacing : m_height) + m_lineSpacing + aLineSpacing + (m_borderColor == -1 || m_mode == MODE_BITMAP ? 0 : 2);
			}
			return h;
		}
		return 0; }

	public int getCharSpacing()
	{
		return m_charSpacing;
	}

	public void setWordSpacing(int n)
	{
		m_wordSpacing = n;
	}

	public int getWordSpacing()
	{
		return m_wordSpacing;
	}

	public void setNewlineChar(char ch)
	{
		m_newlineChar = ch;
	}

	public char getNewlineChar()
	{
		return m_newlineChar;
	}

	/**
	 * Builds a new bitmap font from the glyphs of this font.
	 * @param string characters to include; null keeps all characters
	 * @param fromColor color to replace
	 * @param toColor replacement color
	 * @param maxWidth maximum row width of the new glyph image
	 * @param scale scale factor, 256 = 1.0
	 * @return the new font
	 */
	public CFont createFont(String string, int fromColor, int toColor, int maxWidth, int scale)
	{
		// Reads glyph rectangles in bitmap layout together with m_image, so this font must be a
		// loaded bitmap font with its image set. Characters missing here are skipped, and their
		// entries in the new font stay zero.
		CFont ret = new CFont();

		// if new chars null equal to old,else will be reordered
		char[] newChars = null;

		if (string == null)
		{
			newChars = new char[m_nChars];
			System.arraycopy(m_chars, 0, newChars, 0, m_nChars);
		} else
			newChars = calcCharacters(string, true/*reorder*/);

		ret.m_nChars = newChars.length;
		ret.m_chars = newChars;
		ret.m_posData = new short[ret.m_nChars * POSFIELD_NUM];

		ret.m_lineSpacing = m_lineSpacing;
		ret.m_charSpacing = m_charSpacing;
		ret.m_wordSpacing = m_wordSpacing;
		ret.m_newlineChar = m_newlineChar;

		ret.m_loaded = true;

		int w = 0, h = 0, maxW = 0, referancex = 0, referancey = 0, n;
		//get size
		ret.m_height = m_height * scale >> 8;
		// The first pass sizes the sheet: scaled widths are summed per row, a row wraps once it
		// passes maxWidth, maxW records the widest row and h counts rows beyond the first.
		// Negative source positions are remembered in referancex and referancey.
		for (int i = 0; i < newChars.length; i++)
		{
			n = findCharIndex(newChars[i]);

			if (n == -1)
				continue;

			if (m_posData[n * POSFIELD_NUM + POSFIELD_X] < 0)
				referancex = m_posData[n * POSFIELD_NUM + POSFIELD_X];
			if (m_posData[n * POSFIELD_NUM + POSFIELD_Y] < 0)
				referancey = m_posData[n * POSFIELD_NUM + POSFIELD_Y];

			n = (m_posData[n * POSFIELD_NUM + POSFIELD_WIDTH] * scale) >> 8;
			w += n;
			if (w > maxWidth)
			{
				h += ret.m_height;
				w = n;
			}
			if (maxW < w)
				maxW = w;
		}

		//make image data
		int[] rgb = new int[maxW * (h + ret.m_height - referancey)];

		w = 0;
		// The second pass starts rows at -referancey, which pushes them down by any negative y
		// offset found while sizing.
		h = -referancey;
		int d = 0;

		for (int i = 0; i < newChars.length; i++)
		{
			n = findCharIndex(newChars[i]);
			if (n == -1)
				continue;

			System.out.println("" + m_posData[n * POSFIELD_NUM + POSFIELD_X] + "," + m_posData[n * POSFIELD_NUM + POSFIELD_Y] + "," + m_posData[n * POSFIELD_NUM + POSFIELD_WIDTH] + "," + m_height);

			Image img = GraphicsTools.createSubImage(m_image, m_posData[n * POSFIELD_NUM + POSFIELD_X], m_posData[n * POSFIELD_NUM + POSFIELD_Y]
					, m_posData[n * POSFIELD_NUM + POSFIELD_WIDTH], m_height);

			if (scale != 256)
			{
				img = GraphicsTools.scaleImage(img, scale * m_posData[n * POSFIELD_NUM + POSFIELD_WIDTH] >> 8, scale * m_height >> 8);
			}
			if (fromColor != toColor)
			{
				img = GraphicsTools.changeColor(img, fromColor, toColor);
			}

			// The processed glyph image's own width becomes the cell width in the new sheet.
			d = img.getWidth();

			if (w + d > maxW)
			{
				h += ret.m_height;
				w = 0;
			}

			// Entries are indexed by position in newChars, which is also the new font's sorted
			// order.
			ret.m_posData[i * POSFIELD_NUM + POSFIELD_X] = (short) w;
			ret.m_posData[i * POSFIELD_NUM + POSFIELD_Y] = (short) h;
			ret.m_posData[i * POSFIELD_NUM + POSFIELD_WIDTH] = (short) d;

			int[] buffer = new int[d * ret.m_height];
			img.getRGB(buffer, 0, d, 0, 0, d, ret.m_height);
			for (int x = 0; x < d; x++)
			{
				for (int y = 0; y < ret.m_height; y++)
				{
					// Copies column by column from the glyph buffer into the sheet buffer, whose
					// rows are maxW wide.
					rgb[maxW * (h + y) + (w + x)] = buffer[y * d + x];
				}
			}

			w += d;
		}

		// Pixels are built with alpha kept, and setImage accepts them because the new font's mode
		// field is still zero, the bitmap value.
		ret.setImage(Image.createRGBImage(rgb, maxW, h + ret.m_height, true));

		return ret;
	}

	public final static char[] calcCharacters(String str, boolean reorder)
	{
		// Copies the characters and, when reorder is set, sorts them ascending with an exchange
		// sort. Duplicates are kept, and an empty string gives an empty array.
		StringBuffer strb = new StringBuffer();

		for (int i = 0; i < str.length(); i++)
		{
			strb.append(str.charAt(i));
		}

		int len = strb.length();
		char[] ret = new char[len];
		strb.getChars(0, len, ret, 0);
		//sort
		if (reorder)
			for (int i = 0; i < ret.length; i++)
				for (int j = i + 1; j < ret.length; j++)
					if (ret[j] < ret[i])
					{
						char temp = ret[i];
						ret[i] = ret[j];
						ret[j] = temp;
					}

		return ret;
	}

	
	

	public void setColor(int color) {
        // Colour for lattice runs; bitmap glyphs take their colours from the image.
        m_color = color;
    }

    public int getMaxCharWidth() {
        return m_maxCharWidth;
    }

}
