import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Sprite, animation and bitmap-font data of one resource chunk. Layout parsed by load (little-endian,
// u8 unsigned, s8 signed):
//   u16 M, M x {u8 w, u8 h, u8 c[, mask]}       modules: size and colour index; c bit 0x80: a 1-bit mask of
//                                               ceil(w*h/8) bytes follows (rows, MSB first, 0 transparent)
//   u16 F, F x {u8 n}                           frames: placement count
//   sum(n) x {u8 m, s8 dx, s8 dy, u8 fl}        placements in frame order (fl bit0 flip X, bit1 flip Y)
//   u16 A, A x {u8 L, L x u16 frame}            animations: one frame id per tick
//   u8 C, u8 K, C x K x {u8 r, u8 g, u8 b}      palettes
// A module is a w x h block (or mask) of palette colour c & 0x7F; c >= K or colour 0xFF00FF is transparent.
// A clear mask pixel beside a set one takes palette colour 0: the one-pixel edge that lets text read on any ground.
// Font table (fontTable): u8 lineAdvance, s8 gap, 256 x u8 glyph module (0xFF none).
public class Level
{
	/**
	 * Indexed by flip bits: 1 mirrors X, 2 mirrors Y (MIRROR_ROT180), 3 does both (ROT180).
	 */
	static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };
	/**
	 * This is static, so every Level shares one font table. While it is null, glyphs are code -
	 * 32, the gap is 1 and the line advance is 8.
	 */
	public static byte[] fontTable;
	// 4 bytes per placement: module id, dx, dy, flags.
	public byte[] moduleData;
	// First placement of each frame; entry F is the placement total.
	public short[] frameModuleStart;
	// Width and height of each module.
	public short[] moduleSizes;
	public int[][] palette;
	// Number of palettes.
	public int paletteCount;
	// Module images per palette, built on demand.
	public Image[][] images;
	// Pixel blocks given by setImageData; the blank art draws nothing from them.
	public Hashtable imageData;
	// Pixel buffer for building module images.
	public int[] pixelBuffer;
	private byte[] colours;
	private byte[][] masks;
	private short[][] animations;
	private int currentPalette;
	private int cellHeight;

	private static int u16(byte[] d, int off)
	{
		return (d[off] & 0xFF) | (d[off + 1] & 0xFF) << 8;
	}

	public void load(byte[] d, int off)
	{
		int n = u16(d, off);
		off += 2;
		moduleSizes = new short[n * 2];
		colours = new byte[n];
		masks = new byte[n][];
		for (int m = 0; m < n; m++, off += 3)
		{
			moduleSizes[m * 2] = (short)(d[off] & 0xFF);
			moduleSizes[m * 2 + 1] = (short)(d[off + 1] & 0xFF);
			colours[m] = d[off + 2];
			// Tallest module so far; text uses it as the height of one line. It is never reset, so
			// loading twice into one Level keeps the larger value.
			cellHeight = Math.max(cellHeight, d[off + 1] & 0xFF);
			// A masked module's bytes follow its 3 header bytes, so off must move past them before
			// the next module.
			if (colours[m] < 0)
			{
				masks[m] = new byte[(moduleSizes[m * 2] * moduleSizes[m * 2 + 1] + 7) / 8];
				System.arraycopy(d, off + 3, masks[m], 0, masks[m].length);
				off += masks[m].length;
			}
		}
		n = u16(d, off);
		off += 2;
		frameModuleStart = new short[n + 1];
		for (int f = 0; f < n; f++)
		{
			// Running sum: counts 2 and 3 give starts 0, 2, 5. Frame f's placements run from start
			// f up to start f + 1.
			frameModuleStart[f + 1] = (short)(frameModuleStart[f] + (d[off++] & 0xFF));
		}
		moduleData = new byte[frameModuleStart[n] * 4];
		System.arraycopy(d, off, moduleData, 0, moduleData.length);
		off += moduleData.length;
		animations = new short[u16(d, off)][];
		off += 2;
		for (int a = 0; a < animations.length; a++)
		{
			animations[a] = new short[d[off++] & 0xFF];
			for (int i = 0; i < animations[a].length; i++, off += 2)
			{
				animations[a][i] = (short)u16(d, off);
			}
		}
		paletteCount = d[off] & 0xFF;
		palette = new int[paletteCount][d[off + 1] & 0xFF];
		off += 2;
		for (int p = 0; p < paletteCount; p++)
		{
			for (int k = 0; k < palette[p].length; k++, off += 3)
			{
				palette[p][k] = (d[off] & 0xFF) << 16 | (d[off + 1] & 0xFF) << 8 | (d[off + 2] & 0xFF);
			}
		}
	}

	// Builds the images of modules first..last (-1: to the end) in palette p; built ones are kept.
	// The 4th argument (always -1) has no use in this format.
	public void buildImage(int p, int first, int last, int unused)
	{
		if (images == null)
		{
			images = new Image[paletteCount][];
		}
		if (images[p] == null)
		{
			images[p] = new Image[colours.length];
		}
		if (last < 0 || last >= colours.length)
		{
			last = colours.length - 1;
		}
		for (int m = first; m <= last; m++)
		{
			int w = moduleSizes[m * 2];
			int h = moduleSizes[m * 2 + 1];
			// Zero-area modules are never built; their image stays null, and getImage returns null
			// for them.
			if (images[p][m] == null && w * h > 0)
			{
				// A colour index beyond the palette, or an entry of 0xFF00FF, makes the module
				// fully transparent. Other colours get full alpha.
				int c = colours[m] & 0x7F;
				c = c < palette[p].length && palette[p][c] != 0xFF00FF ? 0xFF000000 | palette[p][c] : 0;
				// The buffer only grows and is shared by all modules.
				if (pixelBuffer == null || pixelBuffer.length < w * h)
				{
					pixelBuffer = new int[w * h];
				}
				// A clear mask pixel with a set neighbour to its left, right, above or below takes
				// palette colour 0 at full alpha. Other clear pixels stay transparent. Unmasked
				// modules are solid.
				int edge = 0xFF000000 | palette[p][0];
				for (int i = 0; i < w * h; i++)
				{
					int x = i % w;
					int y = i / w;
					pixelBuffer[i] = masks[m] == null || isSet(m, x, y) ? c
							: isSet(m, x - 1, y) || isSet(m, x + 1, y) || isSet(m, x, y - 1) || isSet(m, x, y + 1) ? edge : 0;
				}
				images[p][m] = Image.createRGBImage(pixelBuffer, w, h, true);
			}
		}
	}

	// Whether pixel (x,y) of module m's mask is set; false outside the module.
	private boolean isSet(int m, int x, int y)
	{
		int w = moduleSizes[m * 2];
		int i = y * w + x;
		// The bounds tests come first, so i is never used outside the mask. Bit i is read MSB
		// first within byte i / 8.
		return x >= 0 && x < w && y >= 0 && y < moduleSizes[m * 2 + 1] && (masks[m][i >> 3] << (i & 7) & 0x80) != 0;
	}

	public void setPalette(int p)
	{
		currentPalette = p;
	}

	public void setOverlay(int k)
	{
		// Overlay set k would swap in the art of setImageData block k; the blank art has none, so nothing changes.
	}

	public void setImageData(int i, byte[] b)
	{
		if (imageData == null)
		{
			imageData = new Hashtable();
		}
		imageData.put(new Integer(i), b);
	}

	public int getFrameCount(int anim)
	{
		return animations[anim].length;
	}

	public int getFrameIndex(int anim, int i)
	{
		return animations[anim][i];
	}

	public int getModuleCount(int frame)
	{
		return frameModuleStart[frame + 1] - frameModuleStart[frame];
	}

	// Size of the frame's box along axis a (0 x, 1 y).
	private int extent(int frame, int a)
	{
		// The box spans the lowest offset to the farthest far edge. A module at dx -4, 8 wide, and
		// one at dx 2, 6 wide, give -4..8, so 12. A frame with no placements gives 0.
		int lo = Integer.MAX_VALUE;
		int hi = Integer.MIN_VALUE;
		for (int j = frameModuleStart[frame]; j < frameModuleStart[frame + 1]; j++)
		{
			lo = Math.min(lo, moduleData[j * 4 + 1 + a]);
			hi = Math.max(hi, moduleData[j * 4 + 1 + a] + moduleSizes[(moduleData[j * 4] & 0xFF) * 2 + a]);
		}
		return hi > lo ? hi - lo : 0;
	}

	public int getFrameWidth(int frame)
	{
		return extent(frame, 0);
	}

	public int frameHeight(int frame)
	{
		return extent(frame, 1);
	}

	// Module image in the current palette; null for an empty module.
	public Image getImage(int module)
	{
		if (images == null || images[currentPalette] == null || images[currentPalette][module] == null)
		{
			buildImage(currentPalette, module, module, -1);
		}
		return images[currentPalette][module];
	}

	private void drawImage(Graphics g, int module, int flip, int x, int y)
	{
		Image img = getImage(module);
		if (img != null)
		{
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[flip & 3], x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Draws all placements of the frame around origin (x,y); flags bit0 mirrors X, bit1 mirrors Y.
	// hx, hy have no use in this format.
	public void drawFrame(Graphics g, int frame, int x, int y, int flags, int hx, int hy)
	{
		for (int i = 0; i < getModuleCount(frame); i++)
		{
			drawModule(g, frame, i, x, y, flags, hx, hy);
		}
	}

	public void drawFrame(Graphics g, int frame, int x, int y, int flags)
	{
		drawFrame(g, frame, x, y, flags, 0, 0);
	}

	public void drawAnimFrame(Graphics g, int anim, int i, int x, int y, int flags, int hx, int hy)
	{
		drawFrame(g, getFrameIndex(anim, i), x, y, flags, hx, hy);
	}

	// Draws placement i of the frame; a mirrored placement lands at x - dx - w (y - dy - h).
	// Flag bits above bit1 (0x20 from the callers) have no use in this format.
	public void drawModule(Graphics g, int frame, int i, int x, int y, int flags, int hx, int hy)
	{
		int p = (frameModuleStart[frame] + i) * 4;
		int m = moduleData[p] & 0xFF;
		int dx = moduleData[p + 1];
		int dy = moduleData[p + 2];
		// Frame flags are XORed into the placement's own, so mirroring the frame also flips each
		// image. With x 100, dx 3 and w 10, a mirrored placement covers 87..97, the mirror of
		// 103..113.
		drawImage(g, m, moduleData[p + 3] ^ flags, (flags & 1) != 0 ? x - dx - moduleSizes[m * 2] : x + dx, (flags & 2) != 0 ? y - dy - moduleSizes[m * 2 + 1] : y + dy);
	}

	// Tile preview: module id at (x,y); m 1 mirrors X, 2 mirrors Y. A negative id is an empty tile.
	public void drawTile(Graphics g, int id, int x, int y, int flip)
	{
		if (id >= 0)
		{
			drawImage(g, id, flip, x, y);
		}
	}

	private int glyph(char c)
	{
		// With a font table, characters at 256 or above have no glyph. A module past the module
		// count also counts as no glyph.
		int m = fontTable == null ? c - 32 : c < 256 ? fontTable[2 + c] & 0xFF : 255;
		return m < 0 || m == 255 || m >= colours.length ? -1 : m;
	}

	private int gap()
	{
		// fontTable[1] is a signed byte, so a negative gap draws glyphs closer together.
		return fontTable == null ? 1 : fontTable[1];
	}

	// Glyph width plus gap; a character without glyph takes the space's width.
	private int advance(char c)
	{
		int m = glyph(c);
		if (m < 0)
		{
			m = glyph(' ');
		}
		return (m < 0 ? 0 : moduleSizes[m * 2]) + gap();
	}

	private int lineWidth(String s, int from, int to)
	{
		int w = 0;
		for (int i = from; i < to; i++)
		{
			w += advance(s.charAt(i));
		}
		// n characters add n gaps, and the last is taken back: glyphs 5 and 4 wide with gap 1 give
		// 10.
		return to > from ? w - gap() : 0;
	}

	// Lays out the lines of s anchored at (x,y) and draws them unless g is null; returns (height<<16)|width.
	private int text(Graphics g, String s, int x, int y, int anchor)
	{
		int lineAdvance = fontTable == null ? 8 : fontTable[0];
		// Height is one cell plus a line advance per '\n'. VCENTER and BOTTOM lift the block by
		// half of it or all of it; each line is placed by its own width.
		int h = cellHeight;
		int w = 0;
		int from = 0;
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '\n')
			{
				h += lineAdvance;
			}
		}
		y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
		for (int to = 0; to <= s.length(); to++)
		{
			if (to == s.length() || s.charAt(to) == '\n')
			{
				int lw = lineWidth(s, from, to);
				w = Math.max(w, lw);
				int cx = x - ((anchor & Graphics.HCENTER) != 0 ? lw / 2 : (anchor & Graphics.RIGHT) != 0 ? lw : 0);
				for (; g != null && from < to; cx += advance(s.charAt(from++)))
				{
					int m = glyph(s.charAt(from));
					if (m >= 0)
					{
						drawImage(g, m, 0, cx, y);
					}
				}
				from = to + 1;
				y += lineAdvance;
			}
		}
		// Width must stay under 65536 for the packed result to hold.
		return h << 16 | w;
	}

	// Draws s ('\n' breaks lines) in the current style; returns the widest line's width.
	public int drawString(Graphics g, String s, int x, int y, int anchor)
	{
		return text(g, s, x, y, anchor) & 0xFFFF;
	}

	// Wraps s to width w and draws it (only measures when draw is false); returns (height<<16)|width.
	// The box height h does not limit the text.
	public int drawWrapped(Graphics g, String s, int x, int y, int w, int h, int anchor, boolean draw)
	{
		return text(draw ? g : null, wrapText(s, w), x, y, anchor);
	}

	// Breaks s into lines of at most maxW pixels, at the last space where there is one.
	public String wrapText(String s, int maxW)
	{
		StringBuffer b = new StringBuffer(s);
		int start = 0;
		int space = -1;
		for (int i = 0; i < b.length(); i++)
		{
			if (b.charAt(i) == '\n')
			{
				start = i + 1;
				space = -1;
			}
			else
			{
				if (b.charAt(i) == ' ')
				{
					space = i;
				}
				// i > start keeps at least one character on each line, so a glyph wider than maxW
				// cannot loop forever.
				if (i > start && lineWidth(b.toString(), start, i + 1) > maxW)
				{
					if (space > start)
					{
						// A break at the space turns it into '\n', and i-- makes the loop revisit
						// that position, which resets start. With no space, '\n' goes in before
						// character i, which moves to the next line. A space at the start of the
						// line is never used.
						b.setCharAt(i = space, '\n');
					}
					else
					{
						b.insert(i, '\n');
					}
					i--;
				}
			}
		}
		return b.toString();
	}

	public String truncate(String s, int maxW)
	{
		int n = s.length();
		// Drops characters from the end with no ellipsis; returns "" if even one character is too
		// wide.
		while (n > 0 && lineWidth(s, 0, n) > maxW)
		{
			n--;
		}
		return s.substring(0, n);
	}
}
