/*
 * Makes the game's data packs (src/main/assets/0, 1, 2, 3, 4, 5, 7, 8, 9, 12) from data.txt and the
 * machine's DejaVu fonts. Run from the project root:
 *   java -Djava.awt.headless=true data/MakeData.java data/data.txt src/main/assets
 * Formats: the pack container of GLLib's header; sprites as SpriteMap.loadData reads them; the
 * template trees as ChunkNode.buildTree reads them; sounds as 8-bit mono WAV tones.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MakeData {

	/** Little-endian byte writer. */
	static class Out extends ByteArrayOutputStream {
		Out b(int v) { write(v & 0xFF); return this; }
		Out s(int v) { return b(v).b(v >> 8); }
		Out i(int v) { return s(v).s(v >> 16); }
		Out a(byte[] d) { write(d, 0, d.length); return this; }
	}

	// ---- pack entries (GLLib's container) ----

	static byte[] raw(byte[] d) { return new Out().b(0).a(d).toByteArray(); }
	/** Entries 0 to the highest number given, in number order; a number not given (or none at all) is empty. */
	static void addEntries(List<byte[]> e, TreeMap<Integer, byte[]> entries) {
		for (int k = 0; k <= (entries.isEmpty() ? 0 : entries.lastKey()); k++) e.add(raw(entries.getOrDefault(k, new byte[0])));
	}

	static byte[] ints(int[] a) {
		Out o = new Out().b(1).i(a.length);
		for (int v : a) o.i(v);
		return o.toByteArray();
	}

	static byte[] table(List<int[]> rows) {
		Out o = new Out().b(2).i(rows.size());
		for (int[] r : rows) { o.i(r.length); for (int v : r) o.i(v); }
		return o.toByteArray();
	}

	static byte[] pack(List<byte[]> entries) {
		Out o = new Out().i(entries.size());
		int off = 0;
		o.i(0);
		for (byte[] e : entries) { off += e.length; o.i(off); }
		for (byte[] e : entries) o.a(e);
		return o.toByteArray();
	}

	// ---- sounds ----

	/** A WAV tone (8 kHz, 8-bit mono) of freq Hz for ms milliseconds, or silence for freq 0. */
	static byte[] wav(int freq, int ms) {
		int n = 8000 * ms / 1000;
		Out o = new Out();
		o.a("RIFF".getBytes()).i(36 + n).a("WAVEfmt ".getBytes()).i(16).s(1).s(1).i(8000).i(8000).s(1).s(8);
		o.a("data".getBytes()).i(n);
		for (int k = 0; k < n; k++) {
			double env = Math.min(1, Math.min(k, n - k) / 80.0);
			o.b(128 + (int) (freq == 0 ? 0 : 40 * env * Math.sin(2 * Math.PI * freq * k / 8000)));
		}
		return o.toByteArray();
	}

	// ---- sprites (SpriteMap.loadData) ----

	static final int FLAGS = 0x10 | 0x80 | 0x400 | 0x40000 | 0x100000 | 0x1000000;

	static class Spr {
		/** Modules: {kind, w, h, color}; kind 0 image, 1 filled rectangle, 2 empty marker. */
		List<int[]> mods = new ArrayList<>();
		List<byte[]> pix = new ArrayList<>();
		/** Frames: parts {module, x, y, flags}. */
		List<int[][]> frames = new ArrayList<>();
		/** Anims: frames {frame, time, dx, dy}. */
		List<int[][]> anims = new ArrayList<>();
		/** Palettes of 4 ARGB colours for the 2-bit images. */
		List<int[]> pals = new ArrayList<>();

		int mod(int kind, int w, int h, int color, byte[] pixels) {
			mods.add(new int[] { kind, w, h, color });
			pix.add(pixels == null ? new byte[0] : pixels);
			return mods.size() - 1;
		}

		int frame(int[]... parts) { frames.add(parts); return frames.size() - 1; }

		byte[] build() {
			if (pals.isEmpty()) pals.add(new int[] { 0, 0xFFFFFFFF, 0xFF000000, 0xFF808080 });
			Out o = new Out().s(0).i(FLAGS).s(mods.size());
			for (int[] m : mods) {
				o.b(m[0] == 0 ? 0 : m[0] == 1 ? 0xFE : 0xFD);
				if (m[0] == 1) o.i(m[3]);
				o.s(m[1]).s(m[2]);
			}
			int parts = 0;
			for (int[][] f : frames) parts += f.length;
			o.s(parts);
			for (int[][] f : frames) for (int[] p : f) o.s(p[0]).s(p[1]).s(p[2]).b(p.length > 3 ? p[3] : 0);
			o.s(frames.size());
			int start = 0;
			for (int[][] f : frames) { o.b(f.length).s(start); start += f.length; }
			for (int[][] f : frames) {
				int l = 0, t = 0, r = 0, b = 0;
				boolean first = true;
				for (int[] p : f) {
					int[] m = mods.get(p[0]);
					if (m[1] == 0 && m[2] == 0) continue;
					if (first || p[1] < l) l = p[1];
					if (first || p[2] < t) t = p[2];
					if (first || p[1] + m[1] > r) r = p[1] + m[1];
					if (first || p[2] + m[2] > b) b = p[2] + m[2];
					first = false;
				}
				o.s(l).s(t).s(r - l).s(b - t);
			}
			int af = 0;
			for (int[][] a : anims) af += a.length;
			o.s(af);
			for (int[][] a : anims) for (int[] f : a) o.b(f[0]).b(f[1]).s(f[2]).s(f[3]).b((f[0] >> 8 & 3) << 6);
			o.s(anims.size());
			start = 0;
			for (int[][] a : anims) { o.b(a.length).s(start); start += a.length; }
			o.s(0x8888).b(pals.size()).b(4);
			for (int[] p : pals) for (int c : p) o.i(c);
			o.s(1024);
			for (byte[] p : pix) o.i(p.length).a(p);
			return o.toByteArray();
		}
	}

	/** 2-bit pixels, four a byte, leftmost in the top bits, as SpriteMap reads pixel format 1024. */
	static byte[] pack2(int[] px) {
		byte[] d = new byte[(px.length + 3) / 4];
		for (int k = 0; k < px.length; k++) d[k >> 2] |= px[k] << (6 - 2 * (k & 3));
		return d;
	}

	/** Text drawn with font f: index 1 the letters, 2 a one-pixel outline; {w, h, pixels...}. */
	static int[] render(Font f, String text) {
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.createGraphics().getFontMetrics(f);
		int w = Math.max(1, fm.stringWidth(text)) + 2, h = fm.getAscent() + fm.getDescent() + 2;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(f);
		g.setColor(Color.WHITE);
		g.drawString(text, 1, 1 + fm.getAscent());
		int[] out = new int[w * h + 2];
		out[0] = w;
		out[1] = h;
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
			if ((img.getRGB(x, y) >>> 24) >= 128) { out[2 + y * w + x] = 1; continue; }
			for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
				int xx = x + dx, yy = y + dy;
				if (xx >= 0 && yy >= 0 && xx < w && yy < h && (img.getRGB(xx, yy) >>> 24) >= 128) out[2 + y * w + x] = 2;
			}
		}
		return out;
	}

	static int[] pixels(int[] r) {
		int[] p = new int[r.length - 2];
		System.arraycopy(r, 2, p, 0, p.length);
		return p;
	}

	static final int[] TEXT_COLOURS = { 0xFFFFFFFF, 0xFF202020, 0xFFFFE040, 0xFF60E060, 0xFFFF5050, 0xFF60C0FF,
			0xFFFFA030, 0xFFB0B0B0 };

	/** A font sprite: frame 0 the line metrics, frame 1 the unknown-char box, then one frame a char. */
	static byte[][] font(Font f) {
		Spr s = new Spr();
		for (int c : TEXT_COLOURS) s.pals.add(new int[] { 0, c, c == 0xFF202020 ? 0xFFF0F0F0 : 0xFF101010, 0 });
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.createGraphics().getFontMetrics(f);
		int line = fm.getAscent() + fm.getDescent();
		int marker = s.mod(2, 0, 0, 0, null);
		s.frame(new int[] { marker, 0, 0 }, new int[] { marker, 0, line }, new int[] { marker, 0, line + 2 });
		int[] q = render(f, "?");
		s.frame(new int[] { marker, fm.charWidth('?'), 0 }, new int[] { s.mod(0, q[0], q[1], 0, pack2(pixels(q))), -1, -1 });
		TreeMap<Integer, List<int[]>> buckets = new TreeMap<>();
		int n = 61;
		for (int c = 32; c < 256; c++) {
			if (c >= 127 && c < 160) continue;
			int glyph;
			if (c == 32 || c == 160) {
				glyph = s.frame(new int[] { marker, fm.charWidth(' '), 0 });
			} else {
				int[] r = render(f, String.valueOf((char) c));
				glyph = s.frame(new int[] { marker, fm.charWidth((char) c), 0 }, new int[] { s.mod(0, r[0], r[1], 0, pack2(pixels(r))), -1, -1 });
			}
			buckets.computeIfAbsent(c % n, k -> new ArrayList<>()).add(new int[] { c, glyph });
		}
		List<Integer> map = new ArrayList<>();
		map.add(n);
		for (int b = 0; b < n; b++) {
			List<int[]> l = buckets.get(b);
			map.add(l == null ? 0 : l.get(0)[0]);
			map.add(l == null ? 1 : l.get(0)[1]);
		}
		for (int b = 0; b < n; b++) {
			List<int[]> l = buckets.get(b);
			if (l == null || l.size() < 2) continue;
			map.add(b);
			map.add(l.size() - 1);
			for (int[] p : l.subList(1, l.size())) { map.add(p[0]); map.add(p[1]); }
		}
		int[] m = new int[map.size()];
		for (int k = 0; k < m.length; k++) m[k] = map.get(k);
		return new byte[][] { raw(s.build()), ints(m) };
	}

	// ---- data.txt ----

	static Font word;

	/** A frame of a placeholder sprite: a filled rectangle, with the word on it when one is given. */
	static void rectFrame(Spr s, int w, int h, int color, String text) {
		int rect = s.mod(1, w, h, 0xFF000000 | color, null);
		if (text == null) { s.frame(new int[] { rect, 0, 0 }); return; }
		int[] r = render(word, text);
		int m = s.mod(0, r[0], r[1], 0, pack2(pixels(r)));
		s.frame(new int[] { rect, 0, 0 }, new int[] { m, (w - r[0]) / 2, (h - r[1]) / 2 });
	}

	static int num(String v) {
		return v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v);
	}

	public static void main(String[] args) throws Exception {
		String fonts = "/usr/share/fonts/truetype/dejavu/";
		Font sans = Font.createFont(Font.TRUETYPE_FONT, new File(fonts + "DejaVuSans.ttf"));
		Font bold = Font.createFont(Font.TRUETYPE_FONT, new File(fonts + "DejaVuSans-Bold.ttf"));
		word = bold.deriveFont(16f);
		File dir = new File(args[1]);
		dir.mkdirs();

		Map<Integer, Spr> sprites = new TreeMap<>();
		Map<String, Map<Integer, List<int[]>>> tables = new LinkedHashMap<>();
		Map<Integer, List<int[]>> layers = new TreeMap<>();
		TreeMap<Integer, byte[]> raws = new TreeMap<>();
		Map<String, TreeMap<Integer, byte[]>> maps = new TreeMap<>();
		int[] map = null;
		Spr spr = null;
		List<int[]> rows = null;
		for (String line : Files.readAllLines(new File(args[0]).toPath())) {
			int hash = line.indexOf(" #");
			if (line.startsWith("#")) continue;
			if (hash >= 0) line = line.substring(0, hash);
			String[] t = line.trim().split("\\s+");
			if (t[0].isEmpty()) continue;
			switch (t[0]) {
			case "sprite": // sprite ID: the frames and anims that follow
				sprites.put(num(t[1]), spr = new Spr());
				break;
			case "frame": { // frame W H COLOUR [WORD...]: a filled rectangle with the word on it
				String text = t.length > 4 ? line.trim().split("\\s+", 5)[4].replace('_', ' ') : null;
				rectFrame(spr, num(t[1]), num(t[2]), num(t[3]), text);
				break;
			}
			case "frames": // frames N W H COLOUR: N plain rectangles, each a little darker
				for (int k = 0; k < num(t[1]); k++) {
					int c = num(t[4]);
					int d = (k % 4) * 24;
					c = Math.max(0, (c >> 16 & 255) - d) << 16 | Math.max(0, (c >> 8 & 255) - d) << 8 | Math.max(0, (c & 255) - d);
					rectFrame(spr, num(t[2]), num(t[3]), c, null);
				}
				break;
			case "anim": { // anim F F ...: an anim showing these frames in turn
				int[][] a = new int[t.length - 1][];
				for (int k = 1; k < t.length; k++) a[k - 1] = new int[] { num(t[k]), 4, 0, 0 };
				spr.anims.add(a);
				break;
			}
			case "markers": // markers N: the sprite's first N modules are anchor markers (before its frames)
				for (int k = 0; k < num(t[1]); k++) spr.mod(2, 0, 0, 0, null);
				break;
			case "mark": // mark K X Y...: anchor points of kind K (marker module K) in the last frame
			case "shift": { // shift X Y: moves the last frame's parts
				int[][] f = spr.frames.remove(spr.frames.size() - 1);
				List<int[]> parts = new ArrayList<>(java.util.Arrays.asList(f));
				if (t[0].equals("shift")) for (int[] q : parts) { q[1] += num(t[1]); q[2] += num(t[2]); }
				else for (int k = 2; k + 1 < t.length; k += 2) parts.add(new int[] { num(t[1]), num(t[k]), num(t[k + 1]) });
				spr.frames.add(parts.toArray(new int[0][]));
				break;
			}
			case "anims": // anims N: N anims, anim k showing frame k (or the last frame)
				for (int k = 0; k < num(t[1]); k++) spr.anims.add(new int[][] { { Math.min(k, spr.frames.size() - 1), 4, 0, 0 } });
				break;
			case "table": // table PACK ENTRY: the rows that follow are an int[][]
				rows = new ArrayList<>();
				tables.computeIfAbsent(t[1], k -> new TreeMap<>()).put(num(t[2]), rows);
				break;
			case "ints": { // ints PACK ENTRY v...: an int[]
				int[] a = new int[t.length - 3];
				for (int k = 3; k < t.length; k++) a[k - 3] = num(t[k]);
				List<int[]> one = new ArrayList<>();
				one.add(a);
				one.add(null);
				tables.computeIfAbsent(t[1], k -> new TreeMap<>()).put(num(t[2]), one);
				break;
			}
			case "row": {
				int[] r = new int[t.length - 1];
				for (int k = 1; k < t.length; k++) r[k - 1] = num(t[k]);
				rows.add(r);
				break;
			}
			case "layer": // layer N: the cells that follow
				layers.put(num(t[1]), rows = new ArrayList<>());
				break;
			case "cell": { // cell TYPE ID X Y ANCHOR field6...: one cell of the layer
				int[] r = new int[t.length - 1];
				for (int k = 1; k < t.length; k++) r[k - 1] = num(t[k]);
				rows.add(r);
				break;
			}
			case "spr": // spr X Y SPRITE FRAME VISIBLE: a sprite cell (type 1), frame drawn as is
			case "txt": // txt X Y W H FONT PALETTE HALIGN VALIGN MODE ON: a text cell (type 2)
			case "box": // box X Y W H A R G B: a filled rectangle (type 4)
			case "grad": // grad X Y W H ON DIR A R G B A R G B: a gradient (type 5)
			case "btn": // btn X Y W H SPRITE FRAME PRESSED-FRAME VISIBLE CODE FONT: a button (type 6)
			case "clip": { // clip X Y W H: the clip of the cells after it (type 7); any of them may end with K=V, field K set to V
				List<String> plain = new ArrayList<>(), set2 = new ArrayList<>();
				for (int k = 1; k < t.length; k++) (t[k].contains("=") ? set2 : plain).add(t[k]);
				int[] v = new int[plain.size()];
				for (int k = 0; k < v.length; k++) v[k] = num(plain.get(k));
				int[] c = new int[25];
				c[0] = java.util.Arrays.asList("- spr txt - box grad btn clip".split(" ")).indexOf(t[0]);
				c[2] = v[0];
				c[3] = v[1];
				// field k of the cell (5 and up) is c[k - 1]
				java.util.function.BiConsumer<Integer, Integer> set = (k, val) -> c[k - 1] = val;
				switch (t[0]) {
				case "spr": set.accept(6, v[2]); set.accept(7, v[3]); set.accept(8, -1); set.accept(11, v[4]); break;
				case "txt": for (int k = 0; k < 4; k++) set.accept(6 + k, v[2 + k]); set.accept(10, v[6]); set.accept(11, v[7]); set.accept(12, -1); set.accept(13, v[8]); set.accept(19, v[9]); break;
				case "box": for (int k = 0; k < 6; k++) set.accept(6 + k, v[2 + k]); break;
				case "grad": for (int k = 0; k < 12; k++) set.accept(6 + k, v[2 + k]); break;
				case "btn":
					set.accept(6, v[4]); set.accept(7, v[5]); set.accept(9, v[6]); set.accept(11, v[7]); set.accept(12, v[8]);
					set.accept(13, -1); set.accept(15, v[9]); set.accept(16, v[2] / 2); set.accept(17, v[3] / 2); set.accept(19, -1);
					break;
				default: set.accept(6, v[2]); set.accept(7, v[3]);
				}
				for (String kv : set2) set.accept(num(kv.split("=")[0]), num(kv.split("=")[1]));
				rows.add(c);
				break;
			}
			case "bytes": { // bytes PACK-9-ENTRY b...: raw bytes
				Out o = new Out();
				for (int k = 2; k < t.length; k++) o.b(num(t[k]));
				raws.put(num(t[1]), o.toByteArray());
				break;
			}
			case "map": // map PACK SIZE-ENTRY TILES-ENTRY FLIPS-ENTRY COLUMNS: a tile map, its rows follow
				map = new int[] { num(t[2]), num(t[3]), num(t[4]), num(t[5]), 0, num(t[1]) };
				maps.computeIfAbsent(t[1], k -> new TreeMap<>()).put(map[1], new byte[0]);
				break;
			case "tiles": { // tiles v...: the map's next row, the values repeated across it: size, tiles and flips
				TreeMap<Integer, byte[]> m = maps.get("" + map[5]);
				Out o = new Out().a(m.get(map[1]));
				for (int k = 0; k < map[3]; k++) o.s(num(t[1 + k % (t.length - 1)]));
				m.put(map[1], o.toByteArray());
				m.put(map[0], new Out().s(map[3]).s(++map[4]).toByteArray());
				m.put(map[2], new byte[map[3] * map[4]]);
				break;
			}
			default:
				throw new IllegalArgumentException(line);
			}
		}

		// /5: sprites by id
		int last = Math.max(sprites.isEmpty() ? -1 : ((TreeMap<Integer, Spr>) sprites).lastKey(), 320);
		List<byte[]> e = new ArrayList<>();
		for (int id = 0; id <= last; id++) {
			Spr s = sprites.get(id);
			if (s == null) {
				// a sprite that data.txt leaves out: 64 squares of one colour a sprite, then 48 anims
				s = new Spr();
				int c = Color.HSBtoRGB(id * 0.137f % 1, 0.5f, 0.8f) & 0xFFFFFF;
				for (int k = 0; k < (id == 0 ? 256 : 64); k++) rectFrame(s, 48, 48, k % 2 == 0 ? c : c >> 1 & 0x7F7F7F, null);
				for (int k = 0; k < 48; k++) s.anims.add(new int[][] { { k, 4, 0, 0 } });
			}
			if (s.anims.isEmpty()) s.anims.add(new int[][] { { 0, 4, 0, 0 } });
			e.add(raw(s.build()));
		}
		write(dir, "5", pack(e));

		// /2: fonts: small (0, map 1), big (2, 3), mid (4, 5), bold (6, 7)
		e = new ArrayList<>();
		for (Font f : new Font[] { sans.deriveFont(18f), bold.deriveFont(26f), sans.deriveFont(22f), bold.deriveFont(30f) }) {
			byte[][] fe = font(f);
			e.add(fe[0]);
			e.add(fe[1]);
		}
		write(dir, "2", pack(e));

		// /3: 70 sound entries (WAV tones); /0: a chunk stream with no chunks
		e = new ArrayList<>();
		for (int k = 0; k < 70; k++) {
			byte[] w = wav(k < 60 ? 440 + 40 * (k % 20) : 220 + 30 * (k - 60), k < 60 ? 120 : 400);
			e.add(new Out().b(3).a(w).toByteArray());
		}
		write(dir, "3", pack(e));
		write(dir, "0", new Out().i(0).toByteArray());

		// tables of packs 1, 7 and others
		for (Map.Entry<String, Map<Integer, List<int[]>>> p : tables.entrySet()) {
			int n = ((TreeMap<Integer, List<int[]>>) p.getValue()).lastKey() + 1;
			e = new ArrayList<>();
			for (int k = 0; k < n; k++) {
				List<int[]> r = p.getValue().get(k);
				e.add(r == null ? table(new ArrayList<>()) : r.size() == 2 && r.get(1) == null ? ints(r.get(0)) : table(r));
			}
			write(dir, p.getKey(), pack(e));
		}

		// /8: the 88 layers, each cell as shorts: type, id, x, y, count, then count fields
		e = new ArrayList<>();
		for (int k = 0; k < 88; k++) {
			Out o = new Out();
			for (int[] c : layers.getOrDefault(k, new ArrayList<>())) {
				o.s(c[0]).s(c[1]).s(c[2]).s(c[3]).s(c.length - 4);
				for (int j = 4; j < c.length; j++) o.s(c[j]);
			}
			e.add(raw(o.toByteArray()));
		}
		write(dir, "8", pack(e));

		// /12: the two template trees (ChunkNode.buildTree): 48 animations alike (the characters' animation ids, up to
		// 37 in the code: the care room's 6 and 7, ...), each one layer, a kind-3 node a part, one point that places
		// the part and binds it: the character's body (slot 0: sprite 120), the part that carries the sling's throw item
		// (slot 14: sprite 243), at its front, and one at its top right that binds the slots a toy on the pet follows (10
		// and 11: sprite 257, blank). The walk's start (5, moveTo's) arms its loop (4) and stop (3).
		e = new ArrayList<>();
		for (int k = 0; k < 2; k++) {
			Out o = new Out().b(48);
			for (int a = 0; a < 48; a++) {
				o.s(0).b(3).s(0);
				for (int[] p : new int[][] { { 0, 0, 0 }, { 14, 40, -80 } }) {
					boolean walk = a == 5 && p[0] == 0;
					o.b(3).b(0).s(0).s(1).s(0).b(walk ? 3 : 2).b(41).s(p[1]).s(p[2]).b(105).b(p[0]);
					if (walk) o.b(106).s(4).s(3);
				}
				o.b(3).b(0).s(0).s(1).s(0).b(3).b(41).s(60).s(-120).b(105).b(10).b(105).b(11);
			}
			e.add(raw(o.toByteArray()));
		}
		write(dir, "12", pack(e));

		// /4: the tile maps, entry by entry
		for (Map.Entry<String, TreeMap<Integer, byte[]>> p : maps.entrySet()) {
			e = new ArrayList<>();
			addEntries(e, p.getValue());
			write(dir, p.getKey(), pack(e));
		}

		// /9: quest records
		e = new ArrayList<>();
		addEntries(e, raws);
		write(dir, "9", pack(e));
	}

	static void write(File dir, String name, byte[] d) throws Exception {
		Files.write(new File(dir, name).toPath(), d);
		System.out.println(name + ": " + d.length + " bytes");
	}
}
