/*
 * Tests the Level sprite and font code without running the game. Each test builds a Level from a
 * hand-made byte array through level(). The tests then check frame and module counts and boxes,
 * pixels painted into a MIDP Image across palette switches and mirroring, and text drawing,
 * wrapping and truncation. Pixels are read back with rgb(), which needs the headless device that
 * emulator() sets up first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest
{
	/**
	 * Anchor for the drawString and drawWrapped calls that place text by its top-left corner.
	 */
	static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	/**
	 * Image.createImage and getRGB need MicroEmulator's device, so it is set up once before any
	 * test; later init calls do nothing.
	 */
	@BeforeClass
	public static void emulator() throws Exception
	{
		Emu.init();
	}

	/**
	 * Narrows each int to a byte so tables can list values up to 255; 255 is stored as the byte
	 * -1, with the same bit pattern.
	 */
	static byte[] bytes(int... v)
	{
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
		{
			b[i] = (byte)v[i];
		}
		return b;
	}

	/**
	 * Reads one pixel and drops the alpha byte, so expected colours are written as 0xRRGGBB;
	 * opaque red 0xFFFF0000 gives 0xFF0000.
	 */
	static int rgb(Image im, int x, int y)
	{
		int[] p = new int[1];
		im.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}

	/**
	 * Every test builds its Level here, with its data starting at offset 0 of the array.
	 */
	static Level level(byte[] data)
	{
		Level l = new Level();
		l.load(data, 0);
		return l;
	}

	// modules 0: 4x3 colour 0, 1: 2x2 colour 1; frame 0 = m0 at (1,2) + m1 at (-3,0), frame 1 empty;
	// animations [0,1,0] and [1]; palettes {red, 0xFF00FF} and {green, blue}.
	static final byte[] SPRITE = bytes(2, 0, 4, 3, 0, 2, 2, 1, 2, 0, 2, 0, 0, 1, 2, 0, 1, -3, 0, 0,
			2, 0, 3, 0, 0, 1, 0, 0, 0, 1, 1, 0, 2, 2, 255, 0, 0, 255, 0, 255, 0, 255, 0, 0, 0, 255);

	@Test
	public void spriteCountsAndBoxes()
	{
		Level l = level(SPRITE);
		assertEquals(2, l.paletteCount);
		assertEquals(3, l.getFrameCount(0));
		assertEquals(1, l.getFrameCount(1));
		assertEquals(1, l.getFrameIndex(0, 1));
		assertEquals(2, l.getModuleCount(0));
		assertEquals(0, l.getModuleCount(1));
		assertEquals(8, l.getFrameWidth(0));
		assertEquals(5, l.frameHeight(0));
		assertEquals(0, l.getFrameWidth(1));
		// Reads four entries per module placement, so index (first module of frame 0 + 1) * 4 + 1
		// is the second placement's x offset.
		assertEquals(-3, l.moduleData[(l.frameModuleStart[0] + 1) * 4 + 1]);
		assertEquals(4, l.moduleSizes[0]);
		assertEquals(0xFF0000, l.palette[0][0]);
	}

	@Test
	public void drawFramePaintsPaletteAndMirrors()
	{
		Level l = level(SPRITE);
		Image im = Image.createImage(32, 32);
		Graphics g = im.getGraphics();
		// At (10,10), module 0's offset (1,2) puts its 4x3 block on x 11..14, y 12..14, so x 15
		// and y 11 stay white.
		l.drawFrame(g, 0, 10, 10, 0);
		assertEquals(0xFF0000, rgb(im, 11, 12));
		assertEquals(0xFF0000, rgb(im, 14, 14));
		assertEquals(0xFFFFFF, rgb(im, 15, 12));
		assertEquals(0xFFFFFF, rgb(im, 11, 11));
		assertEquals(0xFFFFFF, rgb(im, 7, 10)); // colour 0xFF00FF is transparent
		assertNull(l.images[1]);
		l.setPalette(1);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 32, 32);
		// Mirrored in x, module 0 lands at 10 - 1 - 4 = 5, covering x 5..8; module 1 lands at 10 +
		// 3 - 2 = 11, covering x 11..12.
		l.drawFrame(g, 0, 10, 10, 1, 0, 0);
		assertNotNull(l.images[1]);
		assertEquals(0x00FF00, rgb(im, 5, 12));
		assertEquals(0x00FF00, rgb(im, 8, 14));
		assertEquals(0xFFFFFF, rgb(im, 9, 12));
		assertEquals(0xFFFFFF, rgb(im, 4, 12));
		assertEquals(0x0000FF, rgb(im, 11, 10));
		assertEquals(0x0000FF, rgb(im, 12, 11));
		assertEquals(0xFFFFFF, rgb(im, 13, 10));
		l.drawAnimFrame(g, 1, 0, 0, 0, 0, 0, 0); // empty frame 1 draws nothing
		// Module 1 is 2 high, so y 20 - 0 - 2 = 18 paints rows 18..19 and row 20 stays white.
		l.drawModule(g, 0, 1, 20, 20, 2 | 0x20, 0, 0); // mirrored Y: y - dy - h
		assertEquals(0x0000FF, rgb(im, 17, 18));
		assertEquals(0xFFFFFF, rgb(im, 17, 20));
		Image first = l.getImage(0);
		// Building palette 1's image leaves palette 0's cached image alone: getImage(0) returns
		// the same object.
		l.buildImage(1, 0, -1, -1);
		assertEquals(first, l.getImage(0));
		assertEquals(4, first.getWidth());
	}

	@Test
	public void textLayout()
	{
		byte[] font = new byte[258];
		java.util.Arrays.fill(font, (byte)255);
		font[0] = 8;
		font[1] = 1;
		font[2 + ' '] = 0;
		font[2 + 'A'] = 1;
		font[2 + 'B'] = 2;
		byte[] saved = Level.fontTable;
		Level.fontTable = font;
		try
		{
			// glyphs: space 3x10 transparent, A 5x10, B 2x8 masked (top-left pixel off); one palette {red, green}
			Level l = level(bytes(3, 0, 3, 10, 2, 5, 10, 1, 2, 8, 0x81, 0x7F, 0xFF, 0, 0, 0, 0, 1, 2, 255, 0, 0, 0, 255, 0));
			Image im = Image.createImage(48, 48);
			Graphics g = im.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 48, 48);
			assertEquals(15, l.drawString(g, "A?A", 0, 40, TOP_LEFT));
			// The result, 8, is the wider line's width, so centring on x 20 starts AB at x 16,
			// where (16,10) is green.
			assertEquals(8, l.drawString(g, "AB\nA", 20, 10, Graphics.HCENTER | Graphics.TOP));
			assertEquals(0x00FF00, rgb(im, 16, 10));
			assertEquals(0, rgb(im, 21, 10));
			assertEquals(0xFF0000, rgb(im, 22, 10)); // masked off, beside a set pixel: the edge colour
			assertEquals(0x00FF00, rgb(im, 23, 10));
			assertEquals(0x00FF00, rgb(im, 23, 17));
			assertEquals(0, rgb(im, 23, 18));
			assertEquals(0, rgb(im, 17, 22));
			assertEquals(0x00FF00, rgb(im, 18, 22));
			assertEquals(0x00FF00, rgb(im, 22, 27));
			assertEquals(0, rgb(im, 23, 22));
			assertEquals(0, rgb(im, 18, 28));
			l.drawString(g, "A", 47, 47, Graphics.RIGHT | Graphics.BOTTOM);
			assertEquals(0x00FF00, rgb(im, 42, 37));
			assertEquals(0x00FF00, rgb(im, 46, 46));
			assertEquals(0, rgb(im, 41, 40));
			assertEquals(0, rgb(im, 42, 36));
			assertEquals("A\nA\nA", l.wrapText("A A A", 12));
			// A word with no space is split inside itself once it passes 12 pixels, and truncate
			// keeps only what fits.
			assertEquals("AA\nAA", l.wrapText("AAAA", 12));
			assertEquals("AA", l.truncate("AAAA", 12));
			// Height is packed in the high 16 bits and width in the low 16: here 26 high and 5
			// wide.
			assertEquals(26 << 16 | 5, l.drawWrapped(g, "A A A", 0, 0, 12, 50, TOP_LEFT, false));
			assertEquals(0, rgb(im, 0, 0));
			// A null Graphics only measures, and an empty string still reports one line's height,
			// 10 << 16.
			assertEquals(18 << 16 | 15, l.drawWrapped(null, "A A A", 0, 0, 16, 50, TOP_LEFT, false));
			assertEquals(10 << 16, l.drawWrapped(null, "", 0, 0, 16, 50, TOP_LEFT, false));
			l.setPalette(0);
			l.drawWrapped(g, "A A", 6, 24, 6, 50, Graphics.HCENTER | Graphics.VCENTER, true);
			assertEquals(0x00FF00, rgb(im, 4, 15));
			assertEquals(0, rgb(im, 4, 14));
			assertEquals(0x00FF00, rgb(im, 4, 32));
			assertEquals(0, rgb(im, 4, 33));
			assertEquals(0, rgb(im, 9, 20));
		}
		finally
		{
			// fontTable is static and shared by every Level, so the saved table is put back even
			// when an assertion fails.
			Level.fontTable = saved;
		}
	}
}
