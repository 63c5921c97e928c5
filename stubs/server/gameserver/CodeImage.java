package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Draws an image code (digits) into a PNG with a small built-in 5x7 bitmap font and a PNG encoder
 * of its own, so it needs neither AWT nor any installed font.
 */
final class CodeImage {

    /** 5x7 glyphs for 0-9, one row per string, '#' is ink. */
    private static final String[][] GLYPHS = {
            {" ### ", "#   #", "#  ##", "# # #", "##  #", "#   #", " ### "},
            {"  #  ", " ##  ", "  #  ", "  #  ", "  #  ", "  #  ", " ### "},
            {" ### ", "#   #", "    #", "   # ", "  #  ", " #   ", "#####"},
            {"#####", "   # ", "  #  ", "   # ", "    #", "#   #", " ### "},
            {"   # ", "  ## ", " # # ", "#  # ", "#####", "   # ", "   # "},
            {"#####", "#    ", "#### ", "    #", "    #", "#   #", " ### "},
            {"  ## ", " #   ", "#    ", "#### ", "#   #", "#   #", " ### "},
            {"#####", "    #", "   # ", "  #  ", " #   ", " #   ", " #   "},
            {" ### ", "#   #", "#   #", " ### ", "#   #", "#   #", " ### "},
            {" ### ", "#   #", "#   #", " ####", "    #", "   # ", " ##  "},
    };

    private CodeImage() {
    }

    /**
     * @param code   the digits to draw
     * @param width  image width in pixels
     * @param height image height in pixels
     * @param size   wanted glyph height in pixels (clamped to the image)
     */
    static byte[] png(String code, int width, int height, int size, Random random) {
        int[] rgb = new int[width * height];
        // light background with a gentle vertical gradient
        for (int y = 0; y < height; y++) {
            int shade = 235 + (y * 15) / Math.max(1, height);
            int c = (shade << 16) | ((shade - 5) << 8) | (shade - 20);
            for (int x = 0; x < width; x++) rgb[y * width + x] = c;
        }
        // noise dots
        for (int i = 0; i < width * height / 40; i++) {
            int x = random.nextInt(width), y = random.nextInt(height);
            rgb[y * width + x] = randomColor(random, 120, 200);
        }
        int n = Math.max(1, code.length());
        int glyphH = Math.max(7, Math.min(size, height * 8 / 10));
        int scale = Math.max(1, glyphH / 7);
        int cell = width / n;
        while (scale > 1 && 5 * scale > cell * 9 / 10) scale--;
        int glyphW = 5 * scale;
        int realH = 7 * scale;
        for (int i = 0; i < code.length(); i++) {
            char ch = code.charAt(i);
            if (ch < '0' || ch > '9') continue;
            String[] g = GLYPHS[ch - '0'];
            int color = randomColor(random, 10, 110);
            int x0 = i * cell + Math.max(0, (cell - glyphW) / 2);
            int slack = Math.max(0, height - realH);
            int y0 = slack / 2 + (slack > 4 ? random.nextInt(slack / 2 + 1) - slack / 4 : 0);
            for (int gy = 0; gy < 7; gy++) {
                for (int gx = 0; gx < 5; gx++) {
                    if (g[gy].charAt(gx) != '#') continue;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            plot(rgb, width, height, x0 + gx * scale + dx, y0 + gy * scale + dy, color);
                        }
                    }
                }
            }
        }
        // two interference lines
        for (int l = 0; l < 2; l++) {
            int color = randomColor(random, 60, 160);
            int ya = random.nextInt(height), yb = random.nextInt(height);
            for (int x = 0; x < width; x++) {
                int y = ya + (yb - ya) * x / Math.max(1, width - 1);
                plot(rgb, width, height, x, y, color);
            }
        }
        return encode(rgb, width, height);
    }

    private static int randomColor(Random r, int lo, int hi) {
        int span = hi - lo;
        return ((lo + r.nextInt(span)) << 16) | ((lo + r.nextInt(span)) << 8) | (lo + r.nextInt(span));
    }

    private static void plot(int[] rgb, int w, int h, int x, int y, int c) {
        if (x >= 0 && y >= 0 && x < w && y < h) rgb[y * w + x] = c;
    }

    /** Encodes 8-bit RGB pixels as a PNG (colour type 2, no interlace, filter 0 on every row). */
    static byte[] encode(int[] rgb, int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream(height * (1 + width * 3));
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    int c = rgb[y * width + x];
                    raw.write((c >> 16) & 0xff);
                    raw.write((c >> 8) & 0xff);
                    raw.write(c & 0xff);
                }
            }
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                int k = deflater.deflate(buf);
                z.write(buf, 0, k);
            }
            deflater.end();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, width);
            int32(ihdr, height);
            ihdr.write(8);  // bit depth
            ihdr.write(2);  // colour type: RGB
            ihdr.write(0);  // compression
            ihdr.write(0);  // filter
            ihdr.write(0);  // interlace
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        int32(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
