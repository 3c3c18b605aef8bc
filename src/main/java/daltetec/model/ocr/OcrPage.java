/*
 * Holds the root of an OCR tree: page size, resolution, transform, reject char and source image
 * hash, above zones and blocks. It tidies the tree by pruning empty units, filling or recomputing
 * boxes from children, aligning vertical extents and deriving word confidences. Redact, crop and
 * keep all work the same way: collect the chars whose box centre falls inside or outside a shape,
 * detach them, then clean up and recompute boxes with determineBoxes(true). Crop and keep act on a
 * clone, while redact may act in place. Pages are written and read as JSON through the
 * Genson-based serializer, and reading repairs parent links.
 */
package daltetec.model.ocr;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.tree.TreeNode;

import daltetec.extract.GensonOcrSerializer;
import com.diffplug.common.base.Errors;
import daltetec.util.G2DHelper;
import daltetec.util.G2DUtils;
import daltetec.util.resource.MutedFlushOutputStream;

public class OcrPage extends OcrUnit {

	/**
	 * Returned by getAllowedChildrenTypes, so only zones and blocks may be direct children of a
	 * page.
	 */
	private static final Class[] ALLOWED_CHILDREN_TYPES = new Class[]{OcrZone.class, OcrBlock.class};

	@Deprecated protected int				width;
	@Deprecated protected int				height;
	@Deprecated protected double			dpiX;
	@Deprecated protected double			dpiY;
	@Deprecated protected AffineTransform	transformation;
	protected char		rejectChar;
	private String 		sourceImgHash;

	@Deprecated
	public int getWidth() {
		return width;
	}

	@Deprecated
	public void setWidth(int width) {
		this.width = width;
	}

	@Deprecated
	public int getHeight() {
		return height;
	}

	@Deprecated
	public void setHeight(int height) {
		this.height = height;
	}

	@Deprecated
	public double getDpiX() {
		return dpiX;
	}

	@Deprecated
	public void setDpiX(double dpiX) {
		this.dpiX = dpiX;
	}

	@Deprecated
	public double getDpiY() {
		return dpiY;
	}

	@Deprecated
	public void setDpiY(double dpiY) {
		this.dpiY = dpiY;
	}

	@Deprecated
	public AffineTransform getTransformation() {
		// Hands out a copy so callers cannot mutate the stored transform, but the setter keeps the
		// reference it is given.
		return transformation == null ? null : new AffineTransform(transformation);
	}

	@Deprecated
	public void setTransformation(AffineTransform transformation) {
		this.transformation = transformation;
	}

	public char getRejectChar() {
		return rejectChar;
	}

	public void setRejectChar(char rejectChar) {
		this.rejectChar = rejectChar;
	}

	public String getSourceImgHash() {
		return sourceImgHash;
	}
	public OcrPage setSourceImgHash(String sourceImgHash) {
		this.sourceImgHash = sourceImgHash;
		return this;
	}

	/**
	 * Runs level by level from words up to zones, in that order.
	 */
	public void prune() {
		getWords().forEach(OcrUnit::removeIfNoChildrenRecursively);
		getLines().forEach(OcrUnit::removeIfNoChildrenRecursively);
		getParagraphs().forEach(OcrUnit::removeIfNoChildrenRecursively);
		getZones().forEach(OcrUnit::removeIfNoChildrenRecursively);
	}

	public void convertWordsToDynamic() {
		convertWordsToDynamic(false);
	}

	public void convertWordsToDynamic(boolean forceTrim) {
		getWords().forEach(w -> w.mergeWord(forceTrim));
	}

	/**
	 * Postorder visits children before their parent, so each enclosing box is built from children
	 * already updated in this pass; with force false only units lacking a box get one.
	 */
	public void determineBoxes(boolean force) {
		for (Enumeration e = postorderEnumeration(); e.hasMoreElements();) {
			OcrUnit ou = (OcrUnit) e.nextElement();
			if (force) {
				// chars keep their own boxes, the page has none to enclose
				if (ou instanceof OcrChar || ou instanceof OcrPage)
					continue;

				ou.setbBox(ou.getEnclosingBox());
			} else if (ou.getbBox() == null) {
				ou.setbBox(ou.getEnclosingBox());
			}
		}
	}

	/**
	 * Each word's top is moved up to the line's top and its height raised to at least the line's,
	 * then its chars get the same treatment against the word. For example, line y=10 h=20 and word
	 * y=12 h=15 give word y=10 h=20. Chars that sit directly under a line are aligned to the line.
	 */
	public void adjustBBoxes() {
		for (OcrLine ol : getLines()) {
			Rectangle2D.Double lineBBox = ol.getbBox();

			for (OcrWord ow : ol.getWords()) {
				Rectangle2D.Double wordBBox = ow.getbBox();
				wordBBox.y 		= Math.min(wordBBox.y, lineBBox.y);
				wordBBox.height = Math.max(wordBBox.height, lineBBox.height);

				for (OcrChar oc : ow.getChars()) {
					Rectangle2D.Double box = oc.getbBox();

					box.y 		= Math.min(box.y, wordBBox.y);
					box.height	= Math.max(box.height, wordBBox.height);
				}
				ow.setbBox(wordBBox);
			}

			for (OcrChar oc : ol.getChars()) {
				Rectangle2D.Double box = oc.getbBox();

				box.y 		= Math.min(box.y, lineBBox.y);
				box.height	= Math.max(box.height, lineBBox.height);

				oc.setbBox(box);
			}
		}
	}

	/**
	 * A word's confidence becomes the lowest confidence among its chars, starting from 1, so a
	 * word with no chars gets 1. Words with dynamic children keep theirs.
	 */
	public void adjustConfidences() {
		for (OcrLine ol : getLines())
			for (OcrWord ow : ol.getWords()) {
				if (ow.isDynamicChildren())
					continue;

				double min = 1.;
				for (OcrChar oc : ow.getChars())
					min = Math.min(min, oc.getConfidence());

				ow.setConfidence(min);
			}
	}

	/**
	 * An empty area returns this untouched. The copy is returned only when clone is true and at
	 * least one char was removed; otherwise this is returned, which with clone false has been
	 * changed in place.
	 */
	public OcrPage redact(Area redactAreaAbs, AffineTransform translator, boolean clone) {
		if (redactAreaAbs.isEmpty())
			return this;

		OcrPage p = clone ? (OcrPage) clone() : this;
		return p.applyRedactions(redactAreaAbs, translator) && clone ? p : this;
	}

	@Deprecated
	public OcrPage crop(Rectangle2D relCrop) {
		OcrPage p = (OcrPage) clone();
		p.applyCrop(relCrop);

		return p;
	}
	/**
	 * The relative box is turned into pixels on a helper sized to this page and the skew angle,
	 * its centre is moved with translatePoint, and a rectangle of the same pixel size is rebuilt
	 * around that centre and made relative again. The translator maps that rectangle onto the unit
	 * square, and the new page size is the rounded pixel width and height.
	 */
	public OcrPage crop(Rectangle2D relBBox, double rotationAngle) {
		double skewAngle = G2DUtils.getSkew(rotationAngle);
		G2DHelper g2d = new G2DHelper(width, height, skewAngle);

		Rectangle2D absRect = g2d.getAbs(	relBBox);
		Rectangle2D relAll =  g2d.getRel(
				G2DUtils.rectFromCenterAndSize(
							g2d.translatePoint(
									g2d.getAbs(
										new Point2D.Double(
												relBBox.getCenterX(),
												relBBox.getCenterY()
										))), absRect.getWidth(), absRect.getHeight()));

		AffineTransform ot = G2DUtils.getTranslator(
				relAll, new Rectangle2D.Double(0, 0, 1, 1));

		return crop(relAll,
				ot,
				(int) Math.round(absRect.getWidth()),
				(int) Math.round(absRect.getHeight()));
	}
	/**
	 * Works on a clone, so this page is left unchanged.
	 */
	public OcrPage crop(Shape s, AffineTransform t, int newWidth, int newHeight) {
		OcrPage p = (OcrPage) clone();
		p.applyCrop(s, t, newWidth, newHeight);

		return p;
	}

	/**
	 * Text is taken from a clone that keeps only chars centred inside relSubRect.
	 */
	public String getAsString(Rectangle2D relSubRect, boolean otherCleanup) {
		OcrPage target = (OcrPage) clone();
		target.keep(relSubRect);

		return target.getAsString(otherCleanup);
	}


	@Deprecated
	public Rectangle2D convRectPxToRel(Rectangle r) {
		return  new Rectangle2D.Double(
				(double) r.x / width,
				(double) r.y / height,
				(double) r.width / width,
				(double) r.height / height);
	}

	/**
	 * Chars are collected first and removed afterwards, so the tree is not changed while it is
	 * being enumerated. Each char centre is mapped by translator into the coordinates of the
	 * redaction area before the test. The result tells whether anything was removed.
	 */
	private boolean applyRedactions(Area redactAreaAbs, AffineTransform translator) {
		List<OcrChar> removed = new ArrayList<>();

		for (Enumeration oue = postorderEnumeration(); oue.hasMoreElements();) {
			OcrUnit ou = (OcrUnit) oue.nextElement();

			if (!(ou instanceof OcrChar))
				continue;

			OcrChar oc = (OcrChar) ou;

			Point2D.Double centerCh = new Point2D.Double(
					oc.bBox.getCenterX(), oc.bBox.getCenterY());

			translator.transform(centerCh, centerCh);
			if (redactAreaAbs.contains(centerCh)) {
				removed.add(oc);
			}

		}

		if (removed.size() > 0) {
			for (OcrChar removedChar : removed) {
				OcrUnit parent = (OcrUnit) removedChar.getParent();

				TreeNode ouAfter 	= parent.getChildAfter(removedChar);
				TreeNode ouBefore 	= parent.getChildBefore(removedChar);

				// A char with siblings on both sides inside a word splits that word before it is
				// removed, so the text on either side does not run together.
				if (parent instanceof OcrWord && ouBefore != null && ouAfter != null) {
					((OcrWord) parent).splitAfter(removedChar);
				}
				parent.remove(removedChar);

				parent.removeIfNoChildrenRecursively();
			}
			determineBoxes(true);
			return true;
		}

		return false;
	}

	private void applyCrop(Rectangle2D relCrop) {
		keep(relCrop);
		adjustToCrop(relCrop);
	}
	/**
	 * Unlike redaction, the shape is tested against raw box centres with no transform, so it must
	 * use the same coordinates as the char boxes. Every word is unmerged before the test.
	 */
	private void keep(Shape cropAreaRel) {
		getWords().forEach(OcrWord::unmergeWord);

		List<OcrChar> removed = new ArrayList<>();

		for (Enumeration oue = postorderEnumeration(); oue.hasMoreElements();) {
			OcrUnit ou = (OcrUnit) oue.nextElement();

			if (!(ou instanceof OcrChar))
				continue;

			OcrChar oc = (OcrChar) ou;

			Point2D.Double centerCh = new Point2D.Double(
					oc.bBox.getCenterX(), oc.bBox.getCenterY());

			if (!cropAreaRel.contains(centerCh))
				removed.add(oc);
		}

		if (!removed.isEmpty()) {
			for (OcrChar removedChar : removed) {
				OcrUnit parent = (OcrUnit) removedChar.getParent();

				TreeNode ouAfter 	= parent.getChildAfter(removedChar);
				TreeNode ouBefore 	= parent.getChildBefore(removedChar);

				if (parent instanceof OcrWord && ouBefore != null && ouAfter != null) {
					((OcrWord) parent).splitAfter(removedChar);
				}
				parent.remove(removedChar);
			}

			// Empty parents are cleared in one prune pass after all removals, not per char.
			prune();
		}
	}
	private void applyCrop(Shape cropAreaAbs, AffineTransform translator, int newWidth, int newHeight) {
		keep(cropAreaAbs);
		adjustToCrop(translator, newWidth, newHeight);
	}

	@Deprecated
	private void adjustToCrop(Rectangle2D rel) {
		int newWidth	= (int) (width  * rel.getWidth());
		int newHeight 	= (int) (height * rel.getHeight());

		double minX = rel.getMinX();
		double minY = rel.getMinY();

		Rectangle2D.Double newBBox;
		for (Enumeration oue = postorderEnumeration(); oue.hasMoreElements();) {
			OcrUnit ou = (OcrUnit) oue.nextElement();

			if (ou instanceof OcrChar) {
				OcrChar char0 = (OcrChar) ou;
				Rectangle2D.Double oldBBox = char0.getbBox();

				double newX = 		(oldBBox.x 	- minX) / rel.getWidth();
				double newY = 		(oldBBox.y 	- minY) / rel.getHeight();
				double newWidth2 = 	oldBBox.width 	/ rel.getWidth();
				double newHeight2 = oldBBox.height 	/ rel.getHeight();

				newBBox = new Rectangle2D.Double(newX, newY, newWidth2, newHeight2);

				char0.setbBox(newBBox);
			}

			if (ou.baseLine != null)
				ou.baseLine = (ou.baseLine - minY) / rel.getHeight();

		}

		width 	= newWidth;
		height 	= newHeight;

		determineBoxes(true);
	}
	/**
	 * Char boxes become the axis-aligned bounds of their transformed shape, so a rotation enlarges
	 * them. Baselines are mapped as the point (box x, baseline). The page size is taken from the
	 * caller.
	 */
	private void adjustToCrop(AffineTransform translator, int newWidth, int newHeight) {
		Rectangle2D newBBox;
		for (Enumeration oue = postorderEnumeration(); oue.hasMoreElements();) {
			OcrUnit ou = (OcrUnit) oue.nextElement();

			if (ou instanceof OcrChar) {
				OcrChar char0 = (OcrChar) ou;
				Rectangle2D.Double oldBBox = char0.getbBox();

				newBBox = translator.createTransformedShape(oldBBox)
						.getBounds2D();

				char0.setbBox(newBBox);
			}

			if (ou.baseLine != null) {
				Rectangle2D.Double box = ou.getbBox();

				ou.baseLine = translator.transform(
						new Point2D.Double(box.getX(), ou.baseLine), null)
						.getY();
			}

		}

		width 	= newWidth;
		height 	= newHeight;

		determineBoxes(true);
	}



	/**
	 * Builds a page holding one zone of rebuilt lines. The children of non-empty lines are
	 * gathered and space chars are dropped; any non-word child is treated as a char. Items are
	 * sorted by vertical centre and cut into rows, and each row is sorted by x and added as clones
	 * into a flat clone of its first item's line.
	 */
	public OcrPage toReadingOrder() {
		OcrPage p = (OcrPage) flatClone();
		OcrZone z = new OcrZone();
		p.add(z);

		Consumer<List<OcrUnit>> lineAdder = row -> {
			if (!row.isEmpty()) {
				OcrLine cl = (OcrLine) row.get(0)
						.getParentOfClass(OcrLine.class)
						.flatClone();

				for (OcrUnit ou : row)
					cl.add(ou.clone());

				z.add(cl);
			}
		};

		List<OcrUnit> filtered = getLines().stream()
				.filter(ol -> ol.getChildCount() > 0)
				.flatMap(ol -> ol.getChildren().stream())
				.filter(ou -> ou instanceof OcrWord || ((OcrChar) ou).ch != ' ')
				.collect(Collectors.toList());

		// Taking the sign before the int cast keeps small gaps: a 0.3 difference gives 1, whereas
		// casting the raw difference would give 0 and make the items tie.
		filtered.sort((ol1, ol2) -> (int) (long) Math.signum(
				(ol1.bBox.y + ol1.bBox.height / 2.) - (ol2.bBox.y + ol2.bBox.height / 2.)));

		List<OcrUnit> row = new ArrayList<>();

		int sz = filtered.size();
		for (int i = 0; i < sz; i++) {
			OcrUnit prev = filtered.get(i);
			// On the last item next is the item itself, which normally counts as the same row, so
			// the final row is flushed after the loop.
			OcrUnit next = filtered.get(i < sz - 1 ? (i + 1) : (sz - 1));

			row.add(prev);

			// The next item joins the row if its top lies at or above prev's vertical centre. With
			// prev y=100 h=20 the limit is 110, so y=108 joins and y=112 starts a new row.
			boolean isNextOneOnTheSameRow = next.bBox.y <= (prev.bBox.y + prev.bBox.height / 2.);
			if (!isNextOneOnTheSameRow) {

				if (!row.isEmpty()) {
					row.sort((ol1, ol2) -> (int) (long) Math.signum(ol1.bBox.x - ol2.bBox.x));
					lineAdder.accept(row);
				}

				row = new ArrayList<>();
			}

		}

		if (!row.isEmpty()) {
			row.sort((ol1, ol2) -> (int) (long) Math.signum(ol1.bBox.x - ol2.bBox.x));
			lineAdder.accept(row);
		}

		// If no items survived the filter, the empty zone is dropped so the page has no children.
		if (z.getChildCount() == 0)
			z.removeFromParent();

		p.determineBoxes(true);

		return p;
	}



	@Override
	protected Class[] getAllowedChildrenTypes() {
		return ALLOWED_CHILDREN_TYPES;
	}


	/**
	 * forceFlush runs in finally, so buffered output is pushed even when serialization throws.
	 * Errors.rethrow turns a checked failure of that flush into an unchecked one.
	 */
	public void serialize(OutputStream os) {
		MutedFlushOutputStream mos = new MutedFlushOutputStream(os);

		try {
			GensonOcrSerializer.getSer().serialize(this, mos);
		} finally {
			Errors.rethrow().run(mos::forceFlush); // explicitly, last chance
		}
	}
	public void serializeMinimal(OutputStream os) {
		MutedFlushOutputStream mos = new MutedFlushOutputStream(os);

		try {
			GensonOcrSerializer.getSerMinimal().serialize(this, mos);
		} finally {
			Errors.rethrow().run(mos::forceFlush); // explicitly, last chance
		}
	}

	@Deprecated
	public static OcrPage deserialize(InputStream is) {
		return deserialize(is, true);
	}
	/**
	 * Deserialized data lacks usable parent links and dynamic word children, so both are repaired
	 * before the page is used; string separators are added only on request.
	 */
	public static OcrPage deserialize(InputStream is, boolean separators) {
		OcrPage p = GensonOcrSerializer.getDeser().deserialize(is, OcrPage.class);

		p.fixChildrenParentLinks();
		p.fixOcrWordsDynamicChildren();
		if (separators)
			p.addStringSeparators();

		return p;
	}

}
