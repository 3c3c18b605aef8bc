/*
 * Shows a BufferedImage or OpenCV Mat in a scrollable Swing window, with rectangles, polygons and
 * point markers drawn over it and optional text labels. The static display methods build a viewer
 * and check the optional title predicate. Only if it passes do they set the title, image and size
 * and show the window. A Mat becomes a BufferedImage by encoding it to an in-memory TIFF and
 * reading that back with ImageIO. Overlay shapes collect in the inner panel's list and are all
 * redrawn on every paint, in image coordinates, so they scale with the image when fit is on. The
 * static defaultFit is read in the constructor, so setFit affects only viewers created after the
 * call.
 */
package daltetec.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;

import scanclient.util.ImageUtils;

/**
 * Opens a window to display an image
 */
public class ImageViewer extends JFrame {
	
	/**
	 * Holds the image and the overlay list; every add method feeds this panel.
	 */
	ImagePanel imgPnl;

	/**
	 * Seeds both the checkbox and the panel's fit flag at construction; changing it later leaves
	 * existing viewers alone.
	 */
	public static boolean defaultFit = false;
	
	/**
	 * When set, a title for which it returns false suppresses showing, though a viewer object is
	 * still built and returned.
	 */
	static Predicate<String> titleVetoer;

	/**
	 * One overlay entry: a shape in image pixel coordinates, a stroke width in pixels, and an
	 * optional label drawn at the top-left of the shape's bounds.
	 */
	private static class ShapeInfo {
		public ShapeInfo(Shape shape2, Color b, int stroke2, String lbl) {
			shape = shape2; color = b; stroke = stroke2; this.lbl = lbl;
		}
		Shape shape;
		Color color;
		int stroke;
		String lbl;
	}

	public ImageViewer() {
		JPanel pnl = new JPanel();
		pnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		imgPnl = new ImagePanel();
		JScrollPane sp = new JScrollPane(imgPnl);
		sp.setBorder(null);
		sp.getViewport().setBorder(null);
		JCheckBox chkFit = new JCheckBox("Fit");
		chkFit.setSelected(defaultFit);
		// The panel's own field defaults to true, so it must be overwritten here to match the
		// checkbox.
		imgPnl.fit = defaultFit;

		chkFit.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				imgPnl.fit = chkFit.isSelected();
				imgPnl.repaint();
				// Revalidating makes the scroll pane ask again for the panel's preferred size,
				// which becomes the full image size when fit is turned off.
				sp.revalidate();								
			}
		});
		
		pnl.setLayout(new BorderLayout());
		pnl.add(sp, BorderLayout.CENTER);
		pnl.add(chkFit, BorderLayout.NORTH);
		this.getContentPane().add(pnl);
		// Closing any viewer window ends the whole JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public static void setVetoer(Predicate<String> titleVetoer) {
		ImageViewer.titleVetoer = titleVetoer;		
	}
	
	public static void setFit(boolean fit) {
		defaultFit = fit;
	}

	/**
	 * A vetoed title returns a viewer that is never shown, so callers can still chain add calls
	 * without a null check.
	 */
	public static ImageViewer display(BufferedImage bi, String title) {
		ImageViewer imageViewer = new ImageViewer();
		if (!willDisplay(title)) return imageViewer;
		imageViewer.setTitle(title);
		if (bi != null) imageViewer.setImage(bi);
		imageViewer.setSize(1200, 1700);
		imageViewer.setVisible(true);
		return imageViewer;
	}

	private static boolean willDisplay(String title) {
		if (titleVetoer != null && !titleVetoer.test(title)) return false;
		return true;
	}
	
	public static ImageViewer display(Mat mat) {
		// A null Mat gives a viewer with no image under a fixed title.
		return display(mat != null ? toBufferedImage(mat):null, "VIEWER");
	}
	public static ImageViewer display(Mat mat, String title) {
		// Checking the veto first skips the TIFF round-trip for a Mat that will not be shown; the
		// inner display call then returns early before using the null image.
		if (willDisplay(title)) return display(toBufferedImage(mat), title);
		return display((BufferedImage)null, title);
	}

	public ImageViewer hideme() {
		setVisible(false);
		return this;
	}
	
	public void setFitImage(boolean fit) {
		imgPnl.fit = fit;
		imgPnl.repaint();
	}
	
	/**
	 * Corners go clockwise from the top-left, e.g. Rect(10,20,5,5) gives (10,20), (15,20),
	 * (15,25), (10,25).
	 */
	Polygon toPolygon(Rect r) {
		Polygon p = new Polygon();
		p.addPoint(r.x, r.y);
		p.addPoint(r.x+r.width, r.y);
		p.addPoint(r.x+r.width, r.y+r.height);
		p.addPoint(r.x, r.y+r.height);
		return p;
	}
	
	public ImageViewer addRect(Rect r, Color c, int stroke, String lbl) {
		imgPnl.addShape(new ShapeInfo(toPolygon(r), c, stroke, lbl));
		return this;
	}
	
	/**
	 * Labels number the rectangles from 1 in list order.
	 */
	public ImageViewer addRects(List<Rect> rects, Color c, int stroke, boolean label) {
		int i=0;
		for (Rect rect : rects) {
			imgPnl.addShape(new ShapeInfo(toPolygon(rect), c, stroke, 
					label ? Integer.toString(++i):null));
		}
		// addShape does not repaint, so the new shapes appear only after this call.
		this.repaint();
		return this;
	}
	
	public ImageViewer addRects(MatOfRect matRects, Color c, int strokeWidth, boolean label) {
		return addRects(matRects.toList(), c, strokeWidth, label);
	}

	public ImageViewer addPoints(MatOfPoint2f points, Color c, int dia, int ringdia,
			boolean label) {
		int i=0;
		for (Point point : points.toArray()) {
			addPoint(point, c, dia, ringdia, label ? Integer.toString(++i):null);
		}
		this.repaint();
		return this;
	}

	public ImageViewer addPoints(MatOfPoint points, Color c, int dia, int ringdia,
			boolean label) {
		int i=0;
		for (Point point : points.toArray()) {
			addPoint(point, c, dia, ringdia, label ? Integer.toString(++i):null);
		}
		this.repaint();
		return this;
	}

	/**
	 * Two circles are centred on pt: a dot of diameter dia and a ring of diameter ringdia, both
	 * stroked at width dia, so the small one looks filled. Only the ring carries the label. The
	 * radius uses integer division, so dia 5 gives r 2 and the dot spans pt.x-2 to pt.x+3.
	 */
	public ImageViewer addPoint(Point pt, Color c, int dia, int ringdia, String lbl) {
		int r = dia/2;
		imgPnl.addShape(new ShapeInfo(new Ellipse2D.Double(pt.x-r, pt.y-r, dia, dia), c, dia, null));
		r = ringdia/2;
		imgPnl.addShape(new ShapeInfo(new Ellipse2D.Double(pt.x-r, pt.y-r, ringdia, ringdia), c, dia, lbl));
		return this;
	}
	
	/**
	 * Coordinates are cast to int, so 3.7 becomes 3.
	 */
	Polygon toPolygon(MatOfPoint mop) {
		Polygon p = new Polygon();
		for (Point point : mop.toList()) {
			p.addPoint((int) point.x, (int) point.y);
		}
		return p;
	}
	
	public ImageViewer addPolys(List<MatOfPoint> polys, Color c, int strokeWidth, boolean label) {
		int i=0;
		for (MatOfPoint mop : polys) {
			imgPnl.addShape(new ShapeInfo(toPolygon(mop), c, strokeWidth, 
					label ? Integer.toString(++i):null));
		}
		return this;
	}
	
	/**
	 * A size of zero or less makes paintLabel draw nothing.
	 */
	public ImageViewer withFontSize(int size) {
		imgPnl.fontSize = size;
		return this;
	}

	public void setImage(BufferedImage bi) {
		imgPnl.setImage(bi);
	}

	public void setImage(Mat mat) {
		setImage(toBufferedImage(mat));
	}

	/**
	 * Each channel table maps every value to itself except at c1's component. Channels are
	 * remapped independently: with c1 (255,0,0) and c2 (0,255,0), red 255 becomes 0 and green 0
	 * becomes 255. So white (255,255,255) turns into (0,255,255), even though it is not c1. The
	 * method does nothing while the window is hidden.
	 */
	public ImageViewer replaceColor(Color c1, Color c2) {
		if (!isVisible()) return this;
		BufferedImage src = imgPnl.bi;
		short red[] = new short[256];
		short green[] = new short[256];
		short blue[] = new short[256];
		for (int i=0; i<256; i++) {
			red[i] = green[i] = blue[i] = (short) i;
		}
		int r = c1.getRed(), g = c1.getGreen(), b = c1.getBlue();
		red[r] = (short) c2.getRed();
		green[g] = (short) c2.getGreen();
		blue[b] = (short) c2.getBlue();
	    BufferedImageOp bufImgOp = new LookupOp(new ShortLookupTable(0, 
	            new short[][] {red, green, blue}), null);

	    // Passing a null destination makes the filter build a new image; overlay shapes are kept,
	    // since they live apart from the pixels.
	    imgPnl.setImage(bufImgOp.filter(src, null));
		imgPnl.repaint();
		return this;
	}

	/**
	 * The Mat is drawn at half opacity straight into the panel's image at (x,y), with a 2-pixel
	 * black border. This changes the stored pixels, unlike shapes, which are redrawn each paint.
	 */
	public ImageViewer overlay(Mat mat, int x, int y) {
		if (!isVisible()) return this;
		if (mat.empty()) return this;
		BufferedImage bi = toBufferedImage(mat);
		Graphics2D g2 = imgPnl.bi.createGraphics();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
		g2.drawImage(bi, x, y, null);
		g2.setPaint (Color.black);
		g2.setStroke(new BasicStroke(2));
		g2.drawRect(x, y, bi.getWidth(), bi.getHeight());
		imgPnl.repaint();
		return this;
	}

	/**
	 * Any encode or read failure is rethrown unchecked as a RuntimeException wrapping the cause.
	 */
	public static BufferedImage toBufferedImage(Mat mat) {
		MatOfByte buffer = new MatOfByte();
		Imgcodecs.imencode(".tif", mat, buffer);
		InputStream istr = new ByteArrayInputStream(buffer.toArray());
		BufferedImage bi = null;
		try {
			bi = ImageUtils.toCompatibleImage(ImageIO.read(istr));
			istr.close();
		} catch (Exception e) {
			throw new RuntimeException(e);			
		}
		return bi;
	}

	@Override
	public void repaint() {
		imgPnl.repaint();
		super.repaint();
	}

	class ImagePanel extends JPanel {
		BufferedImage bi;
		List<ShapeInfo> shapes = new ArrayList<>();
		double ratio;
		boolean fit = true;
		int fontSize = 26;
		
		ImagePanel() {
			setBorder(null);
		}

		void setImage(BufferedImage bi) {
			this.bi = bi;
		}
		
		void addShape(ShapeInfo shapeInfo) {
			shapes.add(shapeInfo);	
		}
	
		void addShapes(List<ShapeInfo> shapes) {
			this.shapes.addAll(shapes);
		}

		@Override
		public Dimension getPreferredSize() {
			// With fit off, the panel asks for the image's full size so the scroll pane can
			// scroll. Without an image it keeps the default size.
			if (!fit && bi != null) {
				return new Dimension(bi.getWidth(), bi.getHeight());
			}
			return super.getPreferredSize();
		}

		/**
		 * The text baseline sits on the top edge of the shape's bounds, so the label appears just
		 * above the shape. It is drawn in white over a 40%-opaque box filled in the shape's
		 * colour.
		 */
		protected void paintLabel(Graphics2D g2, String lbl, Color bk, Rectangle b) {
			if (fontSize > 0) {
				g2.setFont(new Font (Font.DIALOG, Font.PLAIN, fontSize));
				FontMetrics fm = g2.getFontMetrics();
				Rectangle2D r2d = fm.getStringBounds(lbl, g2);
				int rw = (int) r2d.getWidth();
				int rh = (int) r2d.getHeight();
				g2.setColor(bk);
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, .4f));
				g2.fillRect(b.x, b.y-rh, rw, rh);
				g2.setColor(Color.white);
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1f));
				g2.drawString(lbl, b.x, b.y);
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (bi == null) return;
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform at0 = g2.getTransform();
			double ratio = 1;
			// Fit scales both axes by the smaller ratio so the whole image shows. For example, a
			// 800x850 panel with a 1200x1700 image gives ratios 0.667 and 0.5, so the scale is
			// 0.5. Shapes, strokes and labels are drawn after scaling, so they stay aligned with
			// the pixels.
			if (fit) {
				Dimension d = getSize();
				double ratiox = (double)d.width / bi.getWidth();
				double ratioy = (double)d.height / bi.getHeight();
				ratio = Math.min(ratiox, ratioy);
				g2.scale(ratio, ratio);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
						RenderingHints.VALUE_ANTIALIAS_OFF);
				g2.setRenderingHint(RenderingHints.KEY_DITHERING, 
						RenderingHints.VALUE_DITHER_DISABLE);
			}
			g2.drawImage(bi, 0, 0, null);
			for (ShapeInfo shape : shapes) {
				g2.setPaint (shape.color);
				g2.setStroke(new BasicStroke (shape.stroke));
				g2.draw(shape.shape);
				if (shape.lbl != null && !shape.lbl.isEmpty()) {
					paintLabel(g2, shape.lbl, shape.color, shape.shape.getBounds());
				}
			}
			// Restores the transform saved before scaling, so later painting of this component is
			// not scaled.
			g2.setTransform(at0);
		}
		
	}

}
