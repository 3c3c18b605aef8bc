/*
 * Nodes of an editable OCR tree that also serves as a Swing tree model. insert and remove keep
 * each unit's parent link in step with its parent's children list, and the children list is
 * created only when a first child is added. Text attributes resolve upward: the effective getters
 * walk from a unit through its parents, while determineTextAttrs lifts values shared by all
 * children onto the parent. Parent links are what getPage, the effective getters and
 * removeIfNoChildrenRecursively follow, so a tree built through setChildren needs
 * fixChildrenParentLinks first. clone makes a deep, detached copy.
 */
package daltetec.model.ocr;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import com.miriria.tc.model.object.NuanceOcrConfig;

/**
 * Base of the OCR tree (page, zone, paragraph, line, word, char). Boxes and baselines are relative
 * to the page (0..1); text attributes left null are inherited from the parent units.
 */
public abstract class OcrUnit implements MutableTreeNode, Cloneable {

	/** the chars that end a line in the text model */
	public static final List<Character> LINE_SEPARATOR_CHARS = Collections.singletonList('\n');

	public enum FontType { Serif, SansSerif, Monospaced, Unknown }

	public enum TextDirection { LeftToRight, RightToLeft, TopToBottom }

	/** text offsets [from, to) of a unit in the string of its tree, see OcrUtils.augmentWithRanges */
	public static class CharacterRange {
		/**
		 * -1 means no offset has been assigned yet.
		 */
		public int from = -1;
		public int to = -1;
	}

	protected Rectangle2D.Double bBox;
	protected Double baseLine;
	protected Float pointSize;
	/**
	 * A primitive value, so confidence is never inherited from the parent units.
	 */
	protected double confidence;
	protected Integer language;
	protected FontType fontType;
	protected Boolean italic, bold, underline, strikethrough, smallcaps;
	protected TextDirection direction;
	/**
	 * Null until a first child is inserted; most methods treat null as empty, but getChildAt and
	 * remove(int) index the list directly.
	 */
	protected List<OcrUnit> children;

	protected OcrUnit parent;
	/**
	 * Transient, so neither userObject nor range is serialized; flatClone also resets range.
	 */
	protected transient Object userObject;
	transient CharacterRange range;

	/**
	 * insert accepts a child only if it is an instance of one of these classes; an empty array
	 * makes getAllowsChildren false, and any insert then throws.
	 */
	protected abstract Class[] getAllowedChildrenTypes();

	public String getAsString() {
		return getAsString(false);
	}

	public String getAsString(boolean documentLevel) {
		// Builds the text depth first: each child's own text followed by that child's separator.
		// With this base implementation a unit without children gives "".
		StringBuilder sb = new StringBuilder();
		if (children != null)
			for (OcrUnit u : children)
				sb.append(u.getAsString(documentLevel)).append(u.getAsStringSeparator());
		return sb.toString();
	}

	public String getAsStringSeparator() {
		return "";
	}

	public void addStringSeparators() {
		if (children != null)
			for (OcrUnit u : new ArrayList<>(children))
				u.addStringSeparators();
	}

	/** appends the line separator chars to the last line of this unit */
	public void appendLineSeparatorToModel() {
		List<OcrLine> lines = getLines();
		if (lines.isEmpty())
			return;
		OcrLine l = lines.get(lines.size() - 1);
		// The last leaf of the last line; if the line has no children this is the line itself, and
		// its box is used instead.
		OcrUnit last = (OcrUnit) l.getLastLeaf();
		Rectangle2D.Double lb = last == l ? l.getbBox() : last.getbBox();
		for (Character c : LINE_SEPARATOR_CHARS) {
			OcrChar ch = new OcrChar(c);
			if (lb != null)
				ch.setbBox(new Rectangle2D.Double(lb.getMaxX(), lb.y, 0, lb.height));
			ch.setConfidence(1d);
			// Copies the last unit's own baseline and point size, not its inherited ones, so
			// either may be null.
			ch.setBaseLine(last.getBaseLine());
			ch.setPointSize(last.getPointSize());
			// The separator goes into the line itself, not into its last word.
			l.add(ch);
		}
	}

	/** a word followed by another word in a line gets a trailing space char, unless it has one */
	public void addMissingSpaces() {
		for (OcrLine l : getLines()) {
			for (int i = 0; i < l.getChildCount() - 1; i++) {
				OcrUnit u = (OcrUnit) l.getChildAt(i);
				OcrUnit next = (OcrUnit) l.getChildAt(i + 1);
				// Only pairs of adjacent word children are handled; dynamic words are skipped
				// because their chars are not stored as children.
				if (!(u instanceof OcrWord) || !(next instanceof OcrWord) || ((OcrWord) u).isDynamicChildren())
					continue;
				Character c = ((OcrWord) u).lastCh();
				// A word with no last char, or one that already ends in whitespace, gets no space.
				if (c == null || Character.isWhitespace(c))
					continue;
				OcrUnit lastCh = (OcrUnit) u.getChildAt(u.getChildCount() - 1);
				OcrChar sp = new OcrChar(' ');
				Rectangle2D.Double b = u.getbBox(), nb = next.getbBox();
				if (b != null && nb != null)
					sp.setbBox(new Rectangle2D.Double(b.getMaxX(), b.y, Math.max(0, nb.x - b.getMaxX()), b.height));
				sp.setConfidence(1d);
				sp.setBaseLine(lastCh.getBaseLine());
				sp.setPointSize(lastCh.getPointSize());
				sp.setFontType(lastCh.getFontType());
				sp.setLanguage(lastCh.getLanguage());
				// Adding to the word leaves the line's child count unchanged, so the loop bound
				// stays correct.
				u.add(sp);
			}
		}
	}

	/** gives a parent unit each text attribute all of its children share (children first) */
	public void determineTextAttrs() {
		if (children == null || children.isEmpty())
			return;
		for (OcrUnit u : children)
			u.determineTextAttrs();
		// Only null attributes are filled; a value already set on the parent is never overwritten.
		if (pointSize == null) pointSize = common(u -> u.pointSize);
		if (language == null) language = common(u -> u.language);
		if (fontType == null) fontType = common(u -> u.fontType);
		if (bold == null) bold = common(u -> u.bold);
		if (italic == null) italic = common(u -> u.italic);
		if (underline == null) underline = common(u -> u.underline);
		if (strikethrough == null) strikethrough = common(u -> u.strikethrough);
		if (smallcaps == null) smallcaps = common(u -> u.smallcaps);
		if (direction == null) direction = common(u -> u.direction);
	}

	private <T> T common(Function<OcrUnit, T> f) {
		// Requires at least one child, which determineTextAttrs checks. Any null, or any value
		// that differs from the first, gives null: bold values true, true, false give null.
		T v = f.apply(children.get(0));
		for (OcrUnit u : children)
			if (v == null || !v.equals(f.apply(u)))
				return null;
		return v;
	}

	// ---------------------------------------------------------------- geometry and style

	public Rectangle2D.Double getbBox() {
		return bBox;
	}

	public void setbBox(Rectangle2D r) {
		// Stores a copy, so later changes to the caller's rectangle do not move this unit.
		bBox = r == null ? null : new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public void setbBoxPx(double pageW, double pageH, double x, double y, double w, double h) {
		// Divides by the page size in pixels: x 300 on a page 1200 px wide becomes 0.25. A page
		// size of 0 gives infinite or NaN values.
		setbBox(convPx2Rel(pageW, pageH, x, y, w, h));
	}

	/** the box in pixels of the page, null without box or page */
	public Rectangle2D getbBoxAbs() {
		OcrPage p = getPage();
		if (bBox == null || p == null)
			return null;
		// Scales the relative box back up by the page's pixel width and height.
		return new Rectangle2D.Double(bBox.x * p.width, bBox.y * p.height, bBox.width * p.width, bBox.height * p.height);
	}

	/** the union of the children's boxes; a unit without boxed children gives its own box */
	public Rectangle2D.Double getEnclosingBox() {
		Rectangle2D.Double r = null;
		if (children != null)
			for (OcrUnit u : children) {
				if (u.bBox == null)
					continue;
				if (r == null)
					r = new Rectangle2D.Double(u.bBox.x, u.bBox.y, u.bBox.width, u.bBox.height);
				else
					Rectangle2D.union(r, u.bBox, r);
			}
		return r == null ? bBox : r;
	}

	public static Point2D convPx2Rel(double pageW, double pageH, double x, double y) {
		return new Point2D.Double(x / pageW, y / pageH);
	}

	public static Rectangle2D convPx2Rel(double pageW, double pageH, double x, double y, double w, double h) {
		return new Rectangle2D.Double(x / pageW, y / pageH, w / pageW, h / pageH);
	}

	public Double getBaseLine() {
		return baseLine;
	}

	public void setBaseLine(Double baseLine) {
		this.baseLine = baseLine;
	}

	public void setBaseLine(double pxBaseLine, int pageHeightPx) {
		// Floating-point division: a baseline at 600 px on a page 2400 px high becomes 0.25.
		this.baseLine = pxBaseLine / pageHeightPx;
	}

	/** the (effective) baseline in pixels of the page */
	public Double getBaseLinePt() {
		Float bl = getEffectiveBaseLine();
		OcrPage p = getPage();
		// Uses the inherited baseline, so a word without its own baseline gets its line's baseline
		// in pixels.
		return bl == null || p == null ? null : (double) bl * p.height;
	}

	public Float getPointSize() {
		return pointSize;
	}

	public void setPointSize(Float pointSize) {
		this.pointSize = pointSize;
	}

	public double getConfidence() {
		return confidence;
	}

	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}

	public Integer getLanguage() {
		return language;
	}

	public void setLanguage(Integer language) {
		this.language = language;
	}

	public FontType getFontType() {
		return fontType;
	}

	public void setFontType(FontType fontType) {
		this.fontType = fontType;
	}

	public Boolean getBold() {
		return bold;
	}

	public void setBold(Boolean bold) {
		this.bold = bold;
	}

	public Boolean getItalic() {
		return italic;
	}

	public void setItalic(Boolean italic) {
		this.italic = italic;
	}

	public Boolean getSmallcaps() {
		return smallcaps;
	}

	public void setSmallcaps(Boolean smallcaps) {
		this.smallcaps = smallcaps;
	}

	public Boolean getStrikethrough() {
		return strikethrough;
	}

	public void setStrikethrough(Boolean strikethrough) {
		this.strikethrough = strikethrough;
	}

	public Boolean getUnderline() {
		return underline;
	}

	public void setUnderline(Boolean underline) {
		this.underline = underline;
	}

	private <T> T effective(Function<OcrUnit, T> f) {
		// Starts at this unit and returns the first non-null value found on the way to the root.
		for (OcrUnit u = this; u != null; u = u.parent) {
			T v = f.apply(u);
			if (v != null)
				return v;
		}
		return null;
	}

	public Float getEffectivePointSize() {
		return effective(u -> u.pointSize);
	}

	public FontType getEffectiveFontType() {
		FontType ft = effective(u -> u.fontType);
		return ft == null ? FontType.Unknown : ft;
	}

	public int getEffectiveLanguage() {
		Integer l = effective(u -> u.language);
		// With no language anywhere on the path, the id of LANG_ENG is returned.
		return l == null ? NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId() : l;
	}

	public Float getEffectiveBaseLine() {
		Double bl = effective(u -> u.baseLine);
		return bl == null ? null : bl.floatValue();
	}

	// ---------------------------------------------------------------- tree

	public List<? extends OcrUnit> getChildren() {
		return children;
	}

	@SuppressWarnings("unchecked")
	public void setChildren(List<? extends OcrUnit> children) {
		// Keeps the caller's list itself, without copying it, and sets no parent links on the
		// units in it.
		this.children = (List<OcrUnit>) children;
	}

	public void add(OcrUnit child) {
		insert(child, getChildCount());
	}

	@Override
	public void insert(MutableTreeNode child, int index) {
		boolean allowed = false;
		for (Class c : getAllowedChildrenTypes())
			allowed |= c.isInstance(child);
		if (!allowed)
			throw new IllegalArgumentException(child.getClass().getSimpleName() + " is no allowed child of " + getClass().getSimpleName());
		OcrUnit u = (OcrUnit) child;
		// re-adding to the same parent moves the unit
		if (u.parent == this && children.indexOf(u) < index)
			index--;
		// Removing the unit from its old parent first keeps it in exactly one children list.
		u.removeFromParent();
		if (children == null)
			children = new ArrayList<>();
		children.add(index, u);
		u.parent = this;
	}

	@Override
	public void remove(int index) {
		// Throws if this unit has no children list.
		OcrUnit u = children.remove(index);
		u.parent = null;
	}

	@Override
	public void remove(MutableTreeNode node) {
		int idx = getIndex(node);
		if (idx < 0)
			throw new IllegalArgumentException("argument is not a child");
		remove(idx);
	}

	public void removeAllChildren() {
		if (children == null)
			return;
		// Clears the parent links first, so the removed units no longer point back to this unit.
		for (OcrUnit u : children)
			u.parent = null;
		children.clear();
	}

	@Override
	public void removeFromParent() {
		if (parent != null)
			parent.remove(this);
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
		// Sets only the link; the new parent's children list is not changed.
		parent = (OcrUnit) newParent;
	}

	@Override
	public void setUserObject(Object object) {
		userObject = object;
	}

	public Object getUserObject() {
		return userObject;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		if (children == null)
			return -1;
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) == node)
				return i;
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return getAllowedChildrenTypes().length > 0;
	}

	@Override
	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		// Returns an empty enumeration instead of failing when the unit has no children.
		return Collections.enumeration(children == null ? Collections.<OcrUnit>emptyList() : children);
	}

	public TreeNode getNextSibling() {
		if (parent == null)
			return null;
		int i = parent.getIndex(this);
		// Null for the last child and for a unit without a parent.
		return i + 1 < parent.getChildCount() ? parent.getChildAt(i + 1) : null;
	}

	public TreeNode getPreviousSibling() {
		if (parent == null)
			return null;
		int i = parent.getIndex(this);
		return i > 0 ? parent.getChildAt(i - 1) : null;
	}

	public TreeNode getChildAfter(TreeNode child) {
		int i = getIndex(child);
		if (i < 0)
			throw new IllegalArgumentException("node is not a child");
		return i + 1 < getChildCount() ? getChildAt(i + 1) : null;
	}

	public TreeNode getChildBefore(TreeNode child) {
		int i = getIndex(child);
		if (i < 0)
			throw new IllegalArgumentException("argument is not a child");
		return i > 0 ? getChildAt(i - 1) : null;
	}

	public TreeNode[] getPath() {
		List<TreeNode> l = new ArrayList<>();
		for (OcrUnit u = this; u != null; u = u.parent)
			l.add(0, u);
		return l.toArray(new TreeNode[0]);
	}

	private void collect(List<OcrUnit> l, boolean pre) {
		// pre adds a unit before its children (preorder); false adds it after them (postorder).
		if (pre) l.add(this);
		if (children != null)
			for (OcrUnit u : children)
				u.collect(l, pre);
		if (!pre) l.add(this);
	}

	public Enumeration<TreeNode> preorderEnumeration() {
		List<OcrUnit> l = new ArrayList<>();
		collect(l, true);
		// The enumeration is a snapshot, so later changes to the tree do not affect it.
		return Collections.enumeration(new ArrayList<TreeNode>(l));
	}

	public Enumeration<TreeNode> postorderEnumeration() {
		List<OcrUnit> l = new ArrayList<>();
		collect(l, false);
		return Collections.enumeration(new ArrayList<TreeNode>(l));
	}

	public TreeNode getLastLeaf() {
		OcrUnit u = this;
		// Follows the last child down; a unit without children returns itself.
		while (u.getChildCount() > 0)
			u = u.children.get(u.children.size() - 1);
		return u;
	}

	@SuppressWarnings("unchecked")
	public <T extends OcrUnit> T getParentOfClass(Class<T> c) {
		// Starts at the parent, which is why getPage and getLine test this unit first.
		for (OcrUnit u = parent; u != null; u = u.parent)
			if (c.isInstance(u))
				return (T) u;
		return null;
	}

	public OcrPage getPage() {
		return this instanceof OcrPage ? (OcrPage) this : getParentOfClass(OcrPage.class);
	}

	public OcrLine getLine() {
		return this instanceof OcrLine ? (OcrLine) this : getParentOfClass(OcrLine.class);
	}

	@SuppressWarnings("unchecked")
	private <T extends OcrUnit> List<T> descendants(Class<T> c) {
		List<OcrUnit> l = new ArrayList<>();
		collect(l, true);
		// Drops this unit, which is first in preorder, so only its descendants count, in document
		// order; a line's getLines is therefore empty, and firstLine checks the unit itself first.
		l.remove(0);
		List<T> res = new ArrayList<>();
		for (OcrUnit u : l)
			if (c.isInstance(u))
				res.add((T) u);
		return res;
	}

	public List<OcrChar> getChars() {
		return descendants(OcrChar.class);
	}

	public List<OcrWord> getWords() {
		return descendants(OcrWord.class);
	}

	public List<OcrLine> getLines() {
		return descendants(OcrLine.class);
	}

	public List<OcrParagraph> getParagraphs() {
		return descendants(OcrParagraph.class);
	}

	public List<OcrZone> getZones() {
		return descendants(OcrZone.class);
	}

	public boolean hasLines() {
		return !getLines().isEmpty();
	}

	public OcrChar firstChar() {
		if (this instanceof OcrChar)
			return (OcrChar) this;
		List<OcrChar> l = getChars();
		return l.isEmpty() ? null : l.get(0);
	}

	public OcrChar lastChar() {
		if (this instanceof OcrChar)
			return (OcrChar) this;
		List<OcrChar> l = getChars();
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	public OcrLine firstLine() {
		if (this instanceof OcrLine)
			return (OcrLine) this;
		List<OcrLine> l = getLines();
		return l.isEmpty() ? null : l.get(0);
	}

	/** removes this unit when it has no children, then its parent when that became empty */
	public void removeIfNoChildrenRecursively() {
		// Chars, blocks, pages, dynamic words and units that still have children are never removed
		// here.
		if (this instanceof OcrChar || this instanceof OcrBlock || this instanceof OcrPage
				|| (this instanceof OcrWord && ((OcrWord) this).isDynamicChildren()) || getChildCount() > 0)
			return;
		OcrUnit p = parent;
		removeFromParent();
		// Emptying a word this way can remove its line and further ancestors, stopping at a block
		// or page.
		if (p != null)
			p.removeIfNoChildrenRecursively();
	}

	/** sets the parent links of the whole subtree (after deserialization) */
	public void fixChildrenParentLinks() {
		if (children == null)
			return;
		for (OcrUnit u : children) {
			// Sets the link on each level before recursing, so the whole subtree gets consistent
			// parents.
			u.parent = this;
			u.fixChildrenParentLinks();
		}
	}

	/** dynamic words are stored without children: give them an empty list */
	public void fixOcrWordsDynamicChildren() {
		// getWords covers only descendants, so a dynamic word calling this on itself is left as it
		// is.
		for (OcrWord w : getWords())
			if (w.isDynamicChildren() && w.children == null)
				w.children = new ArrayList<>();
	}

	/** a deep copy of this subtree, detached from the parent */
	@Override
	public OcrUnit clone() {
		OcrUnit c = flatClone();
		if (children != null)
			for (OcrUnit u : children) {
				OcrUnit uc = u.clone();
				uc.parent = c;
				// flatClone gives a non-null empty list exactly when this unit has children, so
				// the add is always possible here.
				c.children.add(uc);
			}
		return c;
	}

	/** a copy of this unit without children, detached from the parent */
	public OcrUnit flatClone() {
		try {
			// Shallow at first: immutable attribute values and userObject are shared, the mutable
			// box is copied, and range is cleared because its offsets refer to the original tree's
			// text.
			OcrUnit c = (OcrUnit) super.clone();
			c.parent = null;
			c.range = null;
			c.children = children == null ? null : new ArrayList<>();
			if (bBox != null)
				c.bBox = (Rectangle2D.Double) bBox.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while OcrUnit implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + Objects.toString(bBox) + "}";
	}
}
