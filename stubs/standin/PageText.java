/*
 * Stand-in part (replaces the text recognition of the ABBYY and Hyperscience cloud services):
 * finds the text lines of a page image with their pixel boxes. The text comes from Debian's
 * tesseract (TSV output) or, when the stand-in was given the page's lines, from those lines laid
 * onto the ink bands found in the image.
 */
package standin;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads each image of a file with the first matching ImageIO reader, taking the resolution from
 * the standard metadata's pixel size in millimetres (25.4 divided by it, rounded) or keeping 300.
 * Lines come from the given text when present, else from tesseract on PATH, else an IOException.
 * Tesseract reads a temporary PNG and emits TSV. Word rows with text are grouped by block,
 * paragraph and line number in output order, and the file is deleted afterwards. A pixel counts as
 * ink when its mean RGB is below 128. Each word's width is split evenly over its characters, at
 * least one pixel each, and a line's box is the union of its word boxes.
 */
public final class PageText {

    /** a recognised word: text, pixel box, box per char, confidence 0..100 (-1 unknown) */
    public static class Word {
        public String text;
        public Rectangle box;
        public List<Rectangle> chars = new ArrayList<>();
        public float conf = -1;
    }

    /** a recognised line of words */
    public static class Line {
        public List<Word> words = new ArrayList<>();
        public Rectangle box;

        public String text() {
            StringBuilder sb = new StringBuilder();
            for (Word w : words)
                sb.append(sb.length() > 0 ? " " : "").append(w.text);
            return sb.toString();
        }
    }

    /** one page of a submitted file */
    public static class Page {
        public BufferedImage image;
        public double dpiX = 300, dpiY = 300;
        public List<Line> lines;
    }

    private PageText() {
    }

    /** the pages of an image file (multi-page TIFF included), with their resolution */
    public static List<Page> readPages(byte[] file) throws IOException {
        List<Page> pages = new ArrayList<>();
        try (ImageInputStream iis = ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(file))) {
            java.util.Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
            if (!it.hasNext())
                throw new IOException("Unsupported file format");
            ImageReader r = it.next();
            r.setInput(iis);
            int n = r.getNumImages(true);
            for (int i = 0; i < n; i++) {
                IIOImage img = r.readAll(i, null);
                Page p = new Page();
                p.image = (BufferedImage) img.getRenderedImage();
                double[] dpi = dpi(img.getMetadata());
                if (dpi != null) {
                    p.dpiX = dpi[0];
                    p.dpiY = dpi[1];
                }
                pages.add(p);
            }
            r.dispose();
        }
        return pages;
    }

    private static double[] dpi(IIOMetadata md) {
        if (md == null || !md.isStandardMetadataFormatSupported())
            return null;
        IIOMetadataNode root = (IIOMetadataNode) md.getAsTree("javax_imageio_1.0");
        IIOMetadataNode h = first(root, "HorizontalPixelSize"), v = first(root, "VerticalPixelSize");
        if (h == null || v == null)
            return null;
        double mmH = Double.parseDouble(h.getAttribute("value")), mmV = Double.parseDouble(v.getAttribute("value"));
        if (mmH <= 0 || mmV <= 0)
            return null;
        return new double[]{Math.round(25.4 / mmH), Math.round(25.4 / mmV)};
    }

    private static IIOMetadataNode first(IIOMetadataNode root, String name) {
        org.w3c.dom.NodeList l = root.getElementsByTagName(name);
        return l.getLength() == 0 ? null : (IIOMetadataNode) l.item(0);
    }

    public static boolean tesseractAvailable() {
        for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator))
            if (new File(d, "tesseract").canExecute())
                return true;
        return false;
    }

    /**
     * Recognises the lines of a page: the given lines placed onto the image's ink bands, else tesseract.
     */
    public static List<Line> recognise(BufferedImage img, List<String> givenLines) throws IOException {
        if (givenLines != null)
            return layout(img, givenLines);
        if (!tesseractAvailable())
            throw new IOException("no text source: neither configured lines nor tesseract");
        return tesseract(img);
    }

    // ---------------------------------------------------------------- tesseract

    static List<Line> tesseract(BufferedImage img) throws IOException {
        File f = File.createTempFile("standin-page", ".png");
        try {
            ImageIO.write(img, "png", f);
            Process p = new ProcessBuilder("tesseract", f.getAbsolutePath(), "stdout", "tsv").redirectErrorStream(false).start();
            Map<String, Line> lines = new LinkedHashMap<>();
            try (InputStream in = p.getInputStream();
                 BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                br.readLine(); // header
                for (String s; (s = br.readLine()) != null; ) {
                    String[] c = s.split("\t", -1);
                    if (c.length < 12 || !"5".equals(c[0]) || c[11].trim().isEmpty())
                        continue;
                    Word w = new Word();
                    w.text = c[11].trim();
                    w.box = new Rectangle(Integer.parseInt(c[6]), Integer.parseInt(c[7]), Integer.parseInt(c[8]), Integer.parseInt(c[9]));
                    w.conf = Float.parseFloat(c[10]);
                    splitChars(w);
                    lines.computeIfAbsent(c[2] + "/" + c[3] + "/" + c[4], k -> new Line()).words.add(w);
                }
            }
            p.waitFor();
            List<Line> res = new ArrayList<>(lines.values());
            res.forEach(PageText::lineBox);
            return res;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(f.toPath());
        }
    }

    // ---------------------------------------------------------------- given lines onto ink bands

    private static boolean ink(BufferedImage img, int x, int y) {
        int rgb = img.getRGB(x, y);
        int g = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
        return g < 128;
    }

    /**
     * The n-th given line goes onto the n-th band of rows holding ink; its words onto the ink runs of
     * the band (split at gaps wider than a third of the band height), or evenly by length when the
     * run count differs from the word count. Lines without a band are left out.
     */
    static List<Line> layout(BufferedImage img, List<String> given) {
        int w = img.getWidth(), h = img.getHeight();
        List<int[]> bands = new ArrayList<>();
        int start = -1;
        for (int y = 0; y <= h; y++) {
            boolean any = false;
            for (int x = 0; y < h && x < w && !any; x++)
                any = ink(img, x, y);
            if (any && start < 0)
                start = y;
            else if (!any && start >= 0) {
                bands.add(new int[]{start, y});
                start = -1;
            }
        }
        List<Line> res = new ArrayList<>();
        for (int i = 0; i < Math.min(bands.size(), given.size()); i++) {
            String text = given.get(i).trim();
            if (text.isEmpty())
                continue;
            int y0 = bands.get(i)[0], y1 = bands.get(i)[1], bh = y1 - y0;
            // ink runs along x
            List<int[]> runs = new ArrayList<>();
            int rs = -1, last = -1;
            for (int x = 0; x < w; x++) {
                boolean any = false;
                for (int y = y0; y < y1 && !any; y++)
                    any = ink(img, x, y);
                if (any) {
                    if (rs < 0)
                        rs = x;
                    else if (x - last > Math.max(2, bh / 3)) {
                        runs.add(new int[]{rs, last + 1});
                        rs = x;
                    }
                    last = x;
                }
            }
            if (rs >= 0)
                runs.add(new int[]{rs, last + 1});
            String[] words = text.split("\\s+");
            Line l = new Line();
            if (runs.size() == words.length) {
                for (int k = 0; k < words.length; k++)
                    l.words.add(word(words[k], new Rectangle(runs.get(k)[0], y0, runs.get(k)[1] - runs.get(k)[0], bh)));
            } else {
                int x0 = runs.get(0)[0], x1 = runs.get(runs.size() - 1)[1];
                double perChar = (x1 - x0) / (double) text.length();
                int pos = 0;
                for (String s : words) {
                    pos = text.indexOf(s, pos);
                    l.words.add(word(s, new Rectangle((int) Math.round(x0 + pos * perChar), y0,
                            (int) Math.max(1, Math.round(s.length() * perChar)), bh)));
                    pos += s.length();
                }
            }
            lineBox(l);
            res.add(l);
        }
        return res;
    }

    private static Word word(String text, Rectangle box) {
        Word w = new Word();
        w.text = text;
        w.box = box;
        splitChars(w);
        return w;
    }

    private static void splitChars(Word w) {
        int n = w.text.length();
        for (int k = 0; k < n; k++) {
            int x0 = w.box.x + (int) Math.round(k * w.box.width / (double) n);
            int x1 = w.box.x + (int) Math.round((k + 1) * w.box.width / (double) n);
            w.chars.add(new Rectangle(x0, w.box.y, Math.max(1, x1 - x0), w.box.height));
        }
    }

    private static void lineBox(Line l) {
        Rectangle r = null;
        for (Word w : l.words)
            r = r == null ? new Rectangle(w.box) : r.union(w.box);
        l.box = r;
    }
}
