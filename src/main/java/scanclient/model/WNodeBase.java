/*
 * Keeps a parent link and a lazily created child list for each node and offers the
 * DefaultMutableTreeNode operations over them. Structural changes go through insert and
 * remove(int), which update both the child list and the child's parent field together; the
 * navigation methods trust the parent field, and the enumerations copy the nodes into a list
 * first, so changing the tree while enumerating does not affect them.
 */
package scanclient.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree structure of the batch model (job, batch, folder, document, page). It follows the contract
 * of javax.swing.tree.DefaultMutableTreeNode (so the tree can be shown in a JTree), but keeps the
 * children in a plain raw list and has no custom serialization, so the nodes persist as ordinary
 * fields (XStream, Java serialization). Adding a node that already has a parent moves it.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WNodeBase implements MutableTreeNode, Serializable {
	private static final long serialVersionUID = 1L;

	// Set through setParent, which insert and remove(int) call; isNodeChild and getIndex read it,
	// so a node whose parent field disagrees with the child list is not found.
	protected WNodeBase parent;
	// Null until the first insert; every reader checks for null and treats it as no children.
	protected List children;

	public WNodeBase() {
	}

	// ------------------------------------------------------------------ MutableTreeNode

	@Override
	public void insert(MutableTreeNode newChild, int childIndex) {
		if (newChild == null)
			throw new IllegalArgumentException("new child is null");
		if (!(newChild instanceof WNodeBase))
			throw new IllegalArgumentException("new child is not a WNodeBase");
		// isNodeAncestor counts this node itself, so inserting a node into itself also throws, and
		// no cycle can form.
		if (isNodeAncestor((WNodeBase) newChild))
			throw new IllegalArgumentException("new child is an ancestor");
		// Detaching first keeps the node in one child list; if the old parent is this node, the
		// list shrinks by one before the add, so childIndex refers to the list without the node.
		MutableTreeNode oldParent = (MutableTreeNode) newChild.getParent();
		if (oldParent != null)
			oldParent.remove(newChild);
		newChild.setParent(this);
		if (children == null)
			children = new Vector();
		// childIndex must lie in 0..size of the list, else List.add throws
		// IndexOutOfBoundsException.
		children.add(childIndex, newChild);
	}

	@Override
	public void remove(int childIndex) {
		// Fetching the child first makes a bad index or a node without children throw before
		// anything changes.
		MutableTreeNode child = (MutableTreeNode) getChildAt(childIndex);
		children.remove(childIndex);
		child.setParent(null);
	}

	@Override
	public void remove(MutableTreeNode aChild) {
		if (aChild == null)
			throw new IllegalArgumentException("argument is null");
		// Membership is judged by the child's parent field, not by searching the list.
		if (!isNodeChild(aChild))
			throw new IllegalArgumentException("argument is not a child");
		remove(getIndex(aChild));
	}

	@Override
	public void setUserObject(Object object) {
		// nodes carry their own data; there is no separate user object
	}

	@Override
	public void removeFromParent() {
		MutableTreeNode p = (MutableTreeNode) getParent();
		if (p != null)
			p.remove(this);
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
		// A parent that is not a WNodeBase fails the cast with ClassCastException; null detaches
		// the node.
		parent = (WNodeBase) newParent;
	}

	public void add(MutableTreeNode newChild) {
		// When the node is already a child here, insert removes it first, so the end of the
		// shortened list is count - 1: with three children, re-adding child 0 inserts at 2 into a
		// list of two, moving it last. A null child reaches insert, which throws.
		if (newChild != null && newChild.getParent() == this)
			insert(newChild, getChildCount() - 1);
		else
			insert(newChild, getChildCount());
	}

	public void removeAllChildren() {
		// Removing from the back keeps the indices of the children still to remove valid.
		for (int i = getChildCount() - 1; i >= 0; i--)
			remove(i);
	}

	// ------------------------------------------------------------------ TreeNode

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public TreeNode getChildAt(int index) {
		if (children == null)
			throw new ArrayIndexOutOfBoundsException("node has no children");
		return (TreeNode) children.get(index);
	}

	@Override
	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	@Override
	public int getIndex(TreeNode aChild) {
		if (aChild == null)
			throw new IllegalArgumentException("argument is null");
		if (!isNodeChild(aChild))
			return -1;
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) == aChild)
				return i;
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		if (children == null)
			return Collections.emptyEnumeration();
		// Returns a snapshot, so children added or removed during the enumeration are not seen.
		return Collections.enumeration(new ArrayList<TreeNode>(children));
	}

	// ------------------------------------------------------------------ navigation

	public boolean isNodeChild(TreeNode aNode) {
		return aNode != null && getChildCount() != 0 && aNode.getParent() == this;
	}

	public boolean isNodeAncestor(TreeNode anotherNode) {
		if (anotherNode == null)
			return false;
		TreeNode ancestor = this;
		do {
			// The loop starts at this node, so a node counts as its own ancestor.
			if (ancestor == anotherNode)
				return true;
		} while ((ancestor = ancestor.getParent()) != null);
		return false;
	}

	public boolean isNodeDescendant(WNodeBase anotherNode) {
		return anotherNode != null && anotherNode.isNodeAncestor(this);
	}

	public TreeNode getRoot() {
		TreeNode ancestor = this;
		TreeNode previous;
		do {
			previous = ancestor;
			ancestor = ancestor.getParent();
		} while (ancestor != null);
		return previous;
	}

	public boolean isRoot() {
		return getParent() == null;
	}

	public int getLevel() {
		int levels = 0;
		TreeNode ancestor = this;
		// The root has level 0; each parent link above this node adds one.
		while ((ancestor = ancestor.getParent()) != null)
			levels++;
		return levels;
	}

	public TreeNode[] getPath() {
		LinkedList<TreeNode> path = new LinkedList<>();
		// addFirst builds the path root first, ending with this node.
		for (TreeNode n = this; n != null; n = n.getParent())
			path.addFirst(n);
		return path.toArray(new TreeNode[0]);
	}

	public TreeNode getFirstChild() {
		if (getChildCount() == 0)
			throw new NoSuchElementException("node has no children");
		return getChildAt(0);
	}

	public TreeNode getLastChild() {
		if (getChildCount() == 0)
			throw new NoSuchElementException("node has no children");
		return getChildAt(getChildCount() - 1);
	}

	public TreeNode getChildAfter(TreeNode aChild) {
		int index = getIndex(aChild);
		if (index == -1)
			throw new IllegalArgumentException("node is not a child");
		// Null for the last child; a node that is not a child throws.
		return index < getChildCount() - 1 ? getChildAt(index + 1) : null;
	}

	public TreeNode getChildBefore(TreeNode aChild) {
		int index = getIndex(aChild);
		if (index == -1)
			throw new IllegalArgumentException("argument is not a child");
		return index > 0 ? getChildAt(index - 1) : null;
	}

	public TreeNode getNextSibling() {
		WNodeBase myParent = parent;
		return myParent == null ? null : myParent.getChildAfter(this);
	}

	public TreeNode getPreviousSibling() {
		WNodeBase myParent = parent;
		return myParent == null ? null : myParent.getChildBefore(this);
	}

	// ------------------------------------------------------------------ enumerations

	public Enumeration<TreeNode> breadthFirstEnumeration() {
		// Builds the whole level-order list up front from a FIFO queue; the children of each node
		// are queued in list order.
		List<TreeNode> result = new ArrayList<>();
		LinkedList<TreeNode> queue = new LinkedList<>();
		queue.add(this);
		while (!queue.isEmpty()) {
			TreeNode n = queue.removeFirst();
			result.add(n);
			for (int i = 0; i < n.getChildCount(); i++)
				queue.add(n.getChildAt(i));
		}
		return Collections.enumeration(result);
	}

	public Enumeration<TreeNode> preorderEnumeration() {
		List<TreeNode> result = new ArrayList<>();
		preorder(this, result);
		return Collections.enumeration(result);
	}

	public Enumeration<TreeNode> postorderEnumeration() {
		List<TreeNode> result = new ArrayList<>();
		postorder(this, result);
		return Collections.enumeration(result);
	}

	public Enumeration<TreeNode> depthFirstEnumeration() {
		// Depth-first here means postorder: children before their parent, this node last.
		return postorderEnumeration();
	}

	private static void preorder(TreeNode n, List<TreeNode> result) {
		result.add(n);
		for (int i = 0; i < n.getChildCount(); i++)
			preorder(n.getChildAt(i), result);
	}

	private static void postorder(TreeNode n, List<TreeNode> result) {
		for (int i = 0; i < n.getChildCount(); i++)
			postorder(n.getChildAt(i), result);
		result.add(n);
	}
}
