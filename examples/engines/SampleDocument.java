/*
 * Draws each list of lines onto its own grayscale letter-size page and writes all pages as one
 * multi-page TIFF through an Image I/O write sequence, storing each page's pixel size in its
 * metadata so the resolution goes with the image.
 */
package engines;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes a (multi-page) TIFF of letter-size pages holding the given text lines, at the given resolution.
 */
public final class SampleDocument {

    private SampleDocument() {
    }

    public static File write(File file, int dpi, List<List<String>> pages) throws IOException {
        // next() throws NoSuchElementException when no TIFF writer is installed; the JDK includes
        // one from Java 9 on.
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        // the image stream writes over the file in place, so an older, longer file is removed first
        java.nio.file.Files.deleteIfExists(file.toPath());
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            w.setOutput(out);
            // prepareWriteSequence must come before writeToSequence, and endWriteSequence
            // completes the file; null keeps the default stream metadata.
            w.prepareWriteSequence(null);
            for (List<String> lines : pages) {
                // At 150 dpi this is 1275 by 1650 pixels; 8.5 times dpi is cut to an int.
                BufferedImage img = new BufferedImage((int) (8.5 * dpi), 11 * dpi, BufferedImage.TYPE_BYTE_GRAY);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                g.setColor(Color.BLACK);
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, dpi / 6)); // 12 pt
                for (int i = 0; i < lines.size(); i++)
                    g.drawString(lines.get(i), dpi, dpi + i * dpi / 3);
                g.dispose();
                IIOMetadata md = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), w.getDefaultWriteParam());
                IIOMetadataNode dim = new IIOMetadataNode("Dimension");
                for (String n : new String[]{"HorizontalPixelSize", "VerticalPixelSize"}) {
                    IIOMetadataNode px = new IIOMetadataNode(n);
                    // The standard metadata format gives pixel size in millimetres: 25.4 / 150 is
                    // about 0.169.
                    px.setAttribute("value", Double.toString(25.4 / dpi));
                    dim.appendChild(px);
                }
                IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
                root.appendChild(dim);
                // mergeTree adds these nodes to the writer's default metadata instead of replacing
                // it.
                md.mergeTree("javax_imageio_1.0", root);
                w.writeToSequence(new IIOImage(img, null, md), null);
            }
            w.endWriteSequence();
        } finally {
            w.dispose();
        }
        return file;
    }
}
