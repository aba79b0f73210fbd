import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Build-time generator (runs on the build JVM, not on the phone): turns the plain-text sources in
 * src/main/data into the packs the game reads. Usage: java Packs.java DATA_DIR OUTPUT_DIR
 * Pack layout (SplashCanvas.openResource): u16 LE N, N x u32 LE absolute offsets, then chunk
 * i = bytes off[i]..off[i+1]; N = chunks + 1. Sprite chunks use Level.load's layout.
 */
public class Packs
{
	/**
	 * Set once in main before any source is read; every path below resolves against these.
	 */
	static Path data;
	static Path out;
	static Map<String, Sprite> sprites = new LinkedHashMap<>();
	static final byte[] EMPTY = new byte[0];

	public static void main(String[] args) throws Exception
	{
		data = Paths.get(args[0]);
		out = Paths.get(args[1]);
		Files.createDirectories(out);
		// Every sprite file is read before any pack is written, since the packs look sprites up by
		// name. A name defined twice keeps the one read last, and listFiles gives no fixed order.
		for (File f : data.resolve("sprites").toFile().listFiles())
		{
			readSprites(f.toPath());
		}
		// chunk numbers are the readers' (GameState paintLoading, SplashCanvas.drawState, loadCatalog ...)
		// /d1: 0..14 sprites, 15 the font's character table (Level.fontTable)
		pack("d1", s("logo"), s("loading"), s("loadcaption"), s("title"), s("splash3"), s("splash2"), s("menubg"),
				s("menudeco"), s("portraits"), s("softpanels"), s("courtnames"), s("arrows"), s("referee"), s("picks"),
				s("font"), sprites.get("font").fontTable());
		// /d2 0..11: match sprites
		pack("d2", s("possession"), s("shadows"), s("effect"), s("firebars"), s("sideline"), s("sparks"), s("ball"),
				s("scoreplates"), s("icons"), s("meter"), s("hoop"), s("pointer"));
		// /d3: 0 player sheet, 1..15 image data of slots 0..14
		List<byte[]> d3 = new ArrayList<>();
		d3.add(s("players"));
		// Chunk 0 is the sheet, so slot i's data lands in chunk i + 1; each of these chunks is the
		// single byte i.
		for (int i = 0; i < 15; i++)
		{
			d3.add(new byte[] { (byte)i }); // image data of slot i: blank art carries no pixels
		}
		pack("d3", d3.toArray(new byte[0][]));
		// /dts: 0..3 shared floor (tiles, ids, flags, header), then 4 chunks per court 0..2
		List<String[]> maps = blocks(lines("courts.txt"));
		List<byte[]> dts = new ArrayList<>();
		// Each name adds four chunks in this order: its tile sprite, then map's ids, flags and
		// header. That puts court k at chunks 4 + 4k .. 7 + 4k, e.g. court1 at 8..11.
		for (String court : new String[] { "floor", "court0", "court1", "court2" })
		{
			dts.add(s(court + "tiles"));
			for (byte[] c : map(find(maps, court), court + "tiles"))
			{
				dts.add(c);
			}
		}
		pack("dts", dts.toArray(new byte[0][]));
		// /dxml: 0..21 string tables 0..10 (data, offsets), 22..37 players, 38..41 zone sets,
		// 42 ladder, 43..46 tuning, 47 intro band heights, 48 intro band colours
		List<byte[]> xml = new ArrayList<>();
		// Table t takes chunks 2t and 2t + 1, so the players start at chunk 22.
		for (int t = 0; t <= 10; t++)
		{
			xml.add(table(t));
			xml.add(EMPTY); // no offset table: setStringTable finds the 0 terminators itself
		}
		List<String> players = lines("players.txt");
		// Rows must be in id order from 0; a row out of place stops the build. The chunk numbers
		// after the players hold only with 16 rows (22..37).
		for (int p = 0; p < players.size(); p++)
		{
			int[] c = nums(players.get(p));
			if (c[0] != p)
			{
				throw new IllegalArgumentException("players: row " + p + " holds id " + c[0]);
			}
			xml.add(player(c));
		}
		List<String[]> zones = blocks(lines("zones.txt"));
		// "courts" is written twice, so the last two zone chunks carry the same bytes.
		for (String name : new String[] { "formation", "tipoff", "courts", "courts" })
		{
			xml.add(zones(zones, name));
		}
		xml.add(ladder());
		xml.addAll(tuning());
		List<String[]> intro = blocks(lines("intro.txt"));
		xml.add(bytes(find(intro, "heights")));
		xml.add(bytes(find(intro, "colours")));
		pack("dxml", xml.toArray(new byte[0][]));
		// /dsnd 0..17: sounds
		List<byte[]> snd = new ArrayList<>();
		for (String line : lines("sounds.txt"))
		{
			snd.add(midi(nums(line)));
		}
		pack("dsnd", snd.toArray(new byte[0][]));
		// /dads: 0, 1 string table 11, 2 catalog arrows, 3..6 catalog pages
		pack("dads", table(11), EMPTY, s("catalogarrows"), s("page0"), s("page1"), s("page2"), s("page3"));
		catalogPng();
	}

	// ---- text sources: '#' starts a comment line, blank lines are skipped ----

	static List<String> lines(String name) throws Exception
	{
		// Lines are kept untrimmed. A byte outside ASCII makes readAllLines throw rather than
		// decode.
		List<String> r = new ArrayList<>();
		for (String l : Files.readAllLines(data.resolve(name), StandardCharsets.US_ASCII))
		{
			if (!l.trim().isEmpty() && !l.trim().startsWith("#"))
			{
				r.add(l);
			}
		}
		return r;
	}

	static int[] nums(String line)
	{
		// Text after '#' is dropped. Values are not range-checked: callers write them with
		// ByteArrayOutputStream.write, which keeps the low 8 bits, so -3 becomes 0xFD and 300
		// becomes 44.
		String[] t = line.split("#")[0].trim().split("\\s+");
		int[] r = new int[t.length];
		for (int i = 0; i < t.length; i++)
		{
			r[i] = Integer.parseInt(t[i]);
		}
		return r;
	}

	// Splits lines into blocks headed by "name:"; each block is {name, header line, line, line, ...}.
	static List<String[]> blocks(List<String> lines)
	{
		List<List<String>> r = new ArrayList<>();
		for (String l : lines)
		{
			if (l.trim().endsWith(":"))
			{
				r.add(new ArrayList<>());
				r.get(r.size() - 1).add(l.trim().substring(0, l.trim().length() - 1));
			}
			// The header line is added again after the bare name, so data lines start at index 2
			// (bytes, map). A line before the first header has no block and throws.
			r.get(r.size() - 1).add(l.trim());
		}
		List<String[]> b = new ArrayList<>();
		for (List<String> x : r)
		{
			b.add(x.toArray(new String[0]));
		}
		return b;
	}

	static String[] find(List<String[]> blocks, String name)
	{
		// The first block with the name wins; later ones of that name are ignored.
		for (String[] b : blocks)
		{
			if (b[0].equals(name))
			{
				return b;
			}
		}
		throw new IllegalArgumentException("no block " + name);
	}

	// All numbers of a block's lines (after its header) as bytes.
	static byte[] bytes(String[] block)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 2; i < block.length; i++)
		{
			for (int v : nums(block[i]))
			{
				b.write(v);
			}
		}
		return b.toByteArray();
	}

	// ---- string tables (GameState.setStringTable): "index text" per line, strings ended by 0 ----

	static byte[] table(int t) throws Exception
	{
		Map<Integer, String> m = new LinkedHashMap<>();
		int max = -1;
		for (String l : lines(String.format("text/t%02d.txt", t)))
		{
			// A line with only an index gives an empty string. Quotes around the text are
			// stripped, which keeps leading and trailing spaces; "\n" becomes a line break.
			int sp = l.indexOf(' ');
			int i = Integer.parseInt(sp < 0 ? l : l.substring(0, sp));
			String s = sp < 0 ? "" : l.substring(sp + 1);
			if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
			{
				s = s.substring(1, s.length() - 1);
			}
			if (m.put(i, s.replace("\\n", "\n")) != null)
			{
				throw new IllegalArgumentException("t" + t + ": index " + i + " twice");
			}
			max = Math.max(max, i);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Indexes without a line are written as empty strings, so each string stays at its index:
		// "0 A" and "2 B" give 'A',0,0,'B',0. No lines at all give an empty chunk.
		for (int i = 0; i <= max; i++)
		{
			b.write(m.getOrDefault(i, "").getBytes(StandardCharsets.US_ASCII));
			b.write(0);
		}
		return b.toByteArray();
	}

	// ---- player record (SpriteFactory.loadActor), 30 bytes, 16-bit fields big-endian ----
	// columns: id slot name info line ht wt r0..r5 halfW halfD reach bodyH hops value53 value54 head

	static byte[] player(int[] row)
	{
		// Only the caller checks column 0 (id). The 20 remaining columns map to the offsets in at,
		// so a row needs at least 21 numbers; extra ones are ignored.
		int[] c = java.util.Arrays.copyOfRange(row, 1, row.length);
		// Bytes 0, 2, 23 and 28 are never written and stay 0. A wide field at k puts the high byte
		// at k and the low byte at k + 1: 300 gives 0x01, 0x2C.
		int[] at = { 1, 3, 5, 7, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 26, 29 };
		boolean[] wide = { false, true, true, true, false, true, false, false, false, false, false, false, false,
				false, false, false, false, true, true, false };
		byte[] r = new byte[30];
		for (int i = 0; i < at.length; i++)
		{
			if (wide[i])
			{
				r[at[i]] = (byte)(c[i] >> 8);
			}
			r[at[i] + (wide[i] ? 1 : 0)] = (byte)c[i];
		}
		return r;
	}

	// ---- zone set (GameState.parseZones): u8 G, G x {u8 id, u8 count, count x {u8, s8, u8, u8}} ----

	static byte[] zones(List<String[]> blocks, String name)
	{
		String[] b = find(blocks, name);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		List<int[]> rects = new ArrayList<>();
		List<Integer> groupStarts = new ArrayList<>();
		// Index 1 is the "name:" line, skipped below. A "group ID" row opens a group; the rows
		// after it, up to the next group row, are its rectangles, written as the low bytes of
		// their numbers, so a negative s8 goes out as two's complement.
		for (int i = 1; i < b.length; i++)
		{
			if (b[i].startsWith("group"))
			{
				groupStarts.add(rects.size());
				rects.add(new int[] { Integer.parseInt(b[i].split("\\s+")[1]) });
			}
			else if (!b[i].endsWith(":"))
			{
				rects.add(nums(b[i]));
			}
		}
		o.write(groupStarts.size());
		for (int g = 0; g < groupStarts.size(); g++)
		{
			int from = groupStarts.get(g);
			int to = g + 1 < groupStarts.size() ? groupStarts.get(g + 1) : rects.size();
			o.write(rects.get(from)[0]);
			// The rectangle count excludes the group row itself and must stay under 256 to fit its
			// byte.
			o.write(to - from - 1);
			for (int i = from + 1; i < to; i++)
			{
				for (int v : rects.get(i))
				{
					o.write(v);
				}
			}
		}
		return o.toByteArray();
	}

	// ---- challenge ladder (GameState.loadLadder): s8 K, K x 9 bytes ----

	static byte[] ladder() throws Exception
	{
		List<String> l = lines("ladder.txt");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// K is the row count. Each row's numbers go out as they are; the 9-byte width is not
		// checked here.
		o.write(l.size());
		for (String row : l)
		{
			for (int v : nums(row))
			{
				o.write(v);
			}
		}
		return o.toByteArray();
	}

	// ---- four tuning tables of 102 bytes: one line per index, one column per table ----

	static List<byte[]> tuning() throws Exception
	{
		List<byte[]> r = new ArrayList<>();
		for (int t = 0; t < 4; t++)
		{
			r.add(new byte[102]);
		}
		// Rows must run 0..101 in order, each "index v0 v1 v2 v3": "5 10 20 30 40" sets byte 5 of
		// the four tables to 10, 20, 30 and 40.
		int expect = 0;
		for (String l : lines("tuning.txt"))
		{
			int[] n = nums(l);
			if (n[0] != expect++)
			{
				throw new IllegalArgumentException("tuning: index " + n[0] + " out of order");
			}
			for (int t = 0; t < 4; t++)
			{
				r.get(t)[n[0]] = (byte)n[1 + t];
			}
		}
		if (expect != 102)
		{
			throw new IllegalArgumentException("tuning: " + expect + " rows, 102 needed");
		}
		return r;
	}

	// ---- court maps (LevelManager.loadCourt/drawCourtPreview): ids, flags, header {u8 w, u8 h, u8 n, n x u16 LE} ----
	// One character per tile: '0'..'9' then 'a'..'z' index the image set's modules. Flags are all 0.

	static byte[][] map(String[] b, String tiles)
	{
		String name = b[0];
		// These are the rows after the name and header. Every row must match the first row's
		// length, and w, h and n each go out as one byte, so each must stay under 256.
		int h = b.length - 2;
		int w = b[2].length();
		int n = sprites.get(tiles).modules.size();
		byte[] ids = new byte[w * h];
		for (int y = 0; y < h; y++)
		{
			if (b[2 + y].length() != w)
			{
				throw new IllegalArgumentException(name + ": row " + y + " is not " + w + " wide");
			}
			for (int x = 0; x < w; x++)
			{
				// Base 36 digit: '0'..'9' give 0..9 and 'a' gives 10; Character.digit also takes
				// upper case. The id must be below the tile sprite's module count.
				int id = Character.digit(b[2 + y].charAt(x), 36);
				if (id < 0 || id >= n)
				{
					throw new IllegalArgumentException(name + ": no tile " + b[2 + y].charAt(x));
				}
				ids[y * w + x] = (byte)id;
			}
		}
		byte[] head = new byte[3 + 2 * n];
		head[0] = (byte)w;
		head[1] = (byte)h;
		head[2] = (byte)n;
		// The id list is the identity: entry i holds i as u16 LE.
		for (int i = 0; i < n; i++)
		{
			head[3 + 2 * i] = (byte)i;
			head[4 + 2 * i] = (byte)(i >> 8);
		}
		return new byte[][] { ids, new byte[w * h], head };
	}

	// ---- sounds: "tempo program note ticks note ticks ..." -> Standard MIDI file, format 0 ----

	static byte[] midi(int[] n)
	{
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// Beats per minute to microseconds per beat: 120 gives 500000 (0x07A120). A tempo of 0
		// throws.
		int us = 60000000 / n[0];
		t.writeBytes(new byte[] { 0, (byte)0xFF, 0x51, 3, (byte)(us >> 16), (byte)(us >> 8), (byte)us });
		// Program change on channel 0, at delta time 0.
		t.writeBytes(new byte[] { 0, (byte)0xC0, (byte)n[1] });
		int rest = 0;
		// Pairs run from index 2, and an odd trailing number is ignored. A silence adds its ticks
		// to the next note's delta; a trailing silence goes to the end-of-track event, so the
		// track keeps its length.
		for (int i = 2; i + 1 < n.length; i += 2)
		{
			if (n[i] == 0)
			{
				rest += n[i + 1]; // note 0 = silence
				continue;
			}
			vlq(t, rest);
			// Note on at velocity 100, then note off after the note's ticks.
			t.writeBytes(new byte[] { (byte)0x90, (byte)n[i], 100 });
			vlq(t, n[i + 1]);
			t.writeBytes(new byte[] { (byte)0x80, (byte)n[i], 0 });
			rest = 0;
		}
		vlq(t, rest);
		t.writeBytes(new byte[] { (byte)0xFF, 0x2F, 0 });
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.writeBytes("MThd".getBytes(StandardCharsets.US_ASCII));
		f.writeBytes(new byte[] { 0, 0, 0, 6, 0, 0, 0, 1, 0, 96 }); // format 0, 1 track, 96 ticks per beat
		f.writeBytes("MTrk".getBytes(StandardCharsets.US_ASCII));
		int len = t.size();
		f.writeBytes(new byte[] { (byte)(len >> 24), (byte)(len >> 16), (byte)(len >> 8), (byte)len });
		f.writeBytes(t.toByteArray());
		return f.toByteArray();
	}

	/**
	 * MIDI variable-length quantity: 7 bits per byte, with the high bit set on all but the last.
	 * 200 gives 0x81 0x48; values under 128 give one byte.
	 */
	static void vlq(ByteArrayOutputStream o, int v)
	{
		if (v >= 128)
		{
			vlq7(o, v >> 7);
		}
		o.write(v & 127);
	}

	static void vlq7(ByteArrayOutputStream o, int v)
	{
		if (v >= 128)
		{
			vlq7(o, v >> 7);
		}
		o.write(128 | v & 127);
	}

	// ---- /catalog.png: "width height RRGGBB" then "x y w h RRGGBB" rectangles ----

	static void catalogPng() throws Exception
	{
		List<String> l = lines("catalog.txt");
		String[] size = l.get(0).trim().split("\\s+");
		// The first line fills the whole image with its colour. The rectangles after it paint in
		// file order, later over earlier. A rectangle outside the image throws.
		BufferedImage img = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < l.size(); i++)
		{
			String[] t = l.get(i).trim().split("\\s+");
			int x = i == 0 ? 0 : Integer.parseInt(t[0]);
			int y = i == 0 ? 0 : Integer.parseInt(t[1]);
			int w = i == 0 ? img.getWidth() : Integer.parseInt(t[2]);
			int h = i == 0 ? img.getHeight() : Integer.parseInt(t[3]);
			int c = Integer.parseInt(t[i == 0 ? 2 : 4], 16);
			for (int yy = y; yy < y + h; yy++)
			{
				for (int xx = x; xx < x + w; xx++)
				{
					img.setRGB(xx, yy, c);
				}
			}
		}
		ImageIO.write(img, "png", out.resolve("catalog.png").toFile());
	}

	// ---- pack container ----

	static void pack(String name, byte[]... chunks) throws Exception
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The table has one more offset than chunks: entry i is where chunk i starts and the last
		// entry is the end. For chunks of 3 and 5 bytes, n = 3, the data starts at 2 + 12 = 14 and
		// the offsets are 14, 17, 22.
		int n = chunks.length + 1;
		// write keeps only the low byte, so these two calls store n as u16 LE.
		o.write(n);
		o.write(n >> 8);
		int off = 2 + 4 * n;
		for (int i = 0; i < n; i++)
		{
			for (int s = 0; s < 32; s += 8)
			{
				o.write(off >> s);
			}
			off += i < chunks.length ? chunks[i].length : 0;
		}
		for (byte[] c : chunks)
		{
			o.write(c);
		}
		Files.write(out.resolve(name), o.toByteArray());
	}

	static byte[] s(String name)
	{
		Sprite sp = sprites.get(name);
		if (sp == null)
		{
			throw new IllegalArgumentException("no sprite " + name);
		}
		return sp.bytes();
	}

	// ---- sprites (Level.load layout) ----
	// sprite NAME                     starts a sprite
	// pal C C C ...                   one palette; C = RRGGBB, or - for FF00FF (transparent, not copied)
	// mod [*N] W H C                  module(s); C = colour index, or - (127: transparent)
	// glyph H C W W W ...             one module per width W (font glyphs)
	// bits H C                        masked glyphs: the next H lines hold one row of each glyph, X = colour C,
	//                                 . = transparent, - = the glyph ended above (width = its first row's length)
	// frame [*N] M DX DY [FL] ; ...   frame(s): placements separated by ';'
	// tileframes                      frame k = module k at 0,0 for every module so far
	// anim [*N] F F*R ...             animation(s): one frame id per tick, F*R repeats F R times
	// fonttable FIRST ADVANCE GAP     this sprite is the font; modules map to codes FIRST, FIRST+1, ...

	static class Sprite
	{
		List<int[]> modules = new ArrayList<>();
		List<int[][]> frames = new ArrayList<>();
		List<int[]> anims = new ArrayList<>();
		List<int[]> pals = new ArrayList<>();
		int[] font;

		/**
		 * Field order must match Level.load exactly; it reads with no markers between sections.
		 */
		byte[] bytes()
		{
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			u16(o, modules.size());
			for (int[] m : modules)
			{
				for (int v : m)
				{
					o.write(v); // w, h, c (and the mask bytes of a masked module)
				}
			}
			u16(o, frames.size());
			for (int[][] f : frames)
			{
				o.write(f.length);
			}
			for (int[][] f : frames)
			{
				for (int[] p : f)
				{
					// Module ids go out as one byte, so only the first 256 modules can be placed.
					// A placement without flags gets 0.
					if (p[0] >= modules.size() || p[0] > 255)
					{
						throw new IllegalArgumentException("placement of missing module " + p[0]);
					}
					o.writeBytes(new byte[] { (byte)p[0], (byte)p[1], (byte)p[2], (byte)(p.length > 3 ? p[3] : 0) });
				}
			}
			u16(o, anims.size());
			// The tick count goes out as one byte, so an animation keeps its length only under 256
			// ticks.
			for (int[] a : anims)
			{
				o.write(a.length);
				for (int f : a)
				{
					if (f >= frames.size())
					{
						throw new IllegalArgumentException("animation uses missing frame " + f);
					}
					u16(o, f);
				}
			}
			o.write(pals.size());
			// K comes from the first palette, and Level.load reads K colours of every palette, so
			// all palettes need the first one's length. A sprite with no palette throws here.
			o.write(pals.get(0).length);
			for (int[] p : pals)
			{
				for (int c : p)
				{
					o.writeBytes(new byte[] { (byte)(c >> 16), (byte)(c >> 8), (byte)c });
				}
			}
			return o.toByteArray();
		}

		// Level.fontTable: u8 lineAdvance, s8 gap, 256 x u8 glyph module (0xFF none).
		byte[] fontTable()
		{
			byte[] t = new byte[258];
			// This needs a fonttable line in the sprite. Code c maps to module c - FIRST if that
			// module exists: with FIRST 32, ' ' is module 0 and 'A' is module 33. Other codes get
			// 0xFF.
			t[0] = (byte)font[1];
			t[1] = (byte)font[2];
			for (int c = 0; c < 256; c++)
			{
				int m = c - font[0];
				t[2 + c] = (byte)(m >= 0 && m < modules.size() ? m : 0xFF);
			}
			return t;
		}
	}

	static void u16(ByteArrayOutputStream o, int v)
	{
		o.write(v);
		o.write(v >> 8);
	}

	static void readSprites(Path file) throws Exception
	{
		Sprite sp = null;
		int[] bits = null; // {H, C} of the "bits" block being read
		List<String[]> rows = new ArrayList<>();
		for (String l : Files.readAllLines(file, StandardCharsets.US_ASCII))
		{
			// t[0] is the keyword and t[1] the rest of the line. A blank or comment-only line is
			// skipped, also inside a bits block.
			String[] t = l.split("#")[0].trim().split("\\s+", 2);
			if (t[0].isEmpty())
			{
				continue;
			}
			if (bits != null)
			{
				// Each line is one glyph row, split on whitespace into one column per glyph; the
				// first row's column count sets how many glyphs are made.
				rows.add(l.trim().split("\\s+"));
				if (rows.size() == bits[0])
				{
					for (int i = 0; i < rows.get(0).length; i++)
					{
						sp.modules.add(mask(rows, i, bits[1]));
					}
					bits = null;
					rows.clear();
				}
				continue;
			}
			String rest = t.length > 1 ? t[1] : "";
			int times = 1;
			// "*N" repeats the whole command N times: "mod *3 4 4 1" adds three 4x4 modules of
			// colour 1.
			if (rest.startsWith("*"))
			{
				String[] r = rest.split("\\s+", 2);
				times = Integer.parseInt(r[0].substring(1));
				rest = r.length > 1 ? r[1] : "";
			}
			String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
			for (int k = 0; k < times; k++)
			{
				switch (t[0])
				{
				case "sprite":
					sp = new Sprite();
					// A second sprite with the same name replaces the first. Every other command
					// needs a sprite line before it.
					sprites.put(rest, sp);
					break;
				case "pal":
					int[] p = new int[a.length];
					for (int i = 0; i < a.length; i++)
					{
						p[i] = a[i].equals("-") ? 0xFF00FF : Integer.parseInt(a[i], 16);
					}
					sp.pals.add(p);
					break;
				case "mod":
					sp.modules.add(new int[] { Integer.parseInt(a[0]), Integer.parseInt(a[1]), colour(a[2]) });
					break;
				case "glyph":
					for (int i = 2; i < a.length; i++)
					{
						sp.modules.add(new int[] { Integer.parseInt(a[i]), Integer.parseInt(a[0]), colour(a[1]) });
					}
					break;
				case "bits":
					bits = new int[] { Integer.parseInt(a[0]), colour(a[1]) };
					break;
				case "frame":
					String[] ps = rest.split(";");
					int[][] f = new int[ps.length][];
					for (int i = 0; i < ps.length; i++)
					{
						f[i] = nums(ps[i]);
					}
					sp.frames.add(f);
					break;
				case "tileframes":
					// Adds frame k = {module k at 0,0} for each module beyond the existing frames:
					// with 2 frames and 5 modules it adds frames 2, 3 and 4.
					while (sp.frames.size() < sp.modules.size())
					{
						sp.frames.add(new int[][] { { sp.frames.size(), 0, 0 } });
					}
					break;
				case "anim":
					List<Integer> fr = new ArrayList<>();
					for (String x : a)
					{
						// "3 4*2" gives ticks 3, 4, 4.
						String[] xr = x.split("\\*");
						for (int r = 0; r < (xr.length > 1 ? Integer.parseInt(xr[1]) : 1); r++)
						{
							fr.add(Integer.parseInt(xr[0]));
						}
					}
					sp.anims.add(fr.stream().mapToInt(Integer::intValue).toArray());
					break;
				case "fonttable":
					sp.font = new int[] { Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]) };
					break;
				default:
					throw new IllegalArgumentException(file + ": unknown line " + l);
				}
			}
		}
	}

	static int colour(String c)
	{
		return c.equals("-") ? 127 : Integer.parseInt(c);
	}

	// Module of glyph i of a "bits" block, padded for its edge: {w + 2, h + 1, c | 0x80, mask bytes (rows, MSB first)}.
	static int[] mask(List<String[]> rows, int i, int c)
	{
		// Width comes from the glyph's first row; height counts rows until "-". A glyph 3 wide and
		// 5 tall becomes a 5 x 6 module of 30 bits, which takes 4 mask bytes.
		int w = rows.get(0)[i].length();
		int h = 0;
		while (h < rows.size() && !rows.get(h)[i].equals("-"))
		{
			h++;
		}
		// one clear column on each side and a clear row below leave room for the edge (Level.buildImage)
		int[] m = new int[3 + ((w + 2) * (h + 1) + 7) / 8];
		m[0] = w + 2;
		m[1] = h + 1;
		// Bit 0x80 tells Level.load that a mask follows; colour "-" (127) gives 0xFF.
		m[2] = c | 0x80;
		for (int y = 0; y < h; y++)
		{
			if (rows.get(y)[i].length() != w)
			{
				throw new IllegalArgumentException("bits: glyph " + i + ", row " + y + " is not " + w + " wide");
			}
			for (int x = 0; x < w; x++)
			{
				// The bit index skips the clear left column (+1) and strides w + 2 per row. Bits
				// run MSB first, as Level.isSet reads them.
				int b = y * (w + 2) + x + 1;
				m[3 + b / 8] |= rows.get(y)[i].charAt(x) == 'X' ? 0x80 >> b % 8 : 0;
			}
		}
		return m;
	}
}
