/*
 * Shows a modal Swing picker over a Box folder tree and returns the chosen item with its tree
 * path. browseForObjectId builds the tree from a fixed root item with id "0", loads the chain of
 * folders down to a preselected item, then adds listeners that fetch a folder's contents the first
 * time it is expanded. The remote calls go through the shared BoxConnector, which getFolderItem
 * switches to the given BoxUser first. Lookup failures are shown to the user and turned into null
 * results, and callers fall back to the root. The static muteWillExpand flag stops expansion
 * fetches while saved expanded paths are being restored after a model reload.
 */
package daltetec.util.box;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

import scanclient.util.Holder;
import scanclient.util.Pair;

import daltetec.gui.WaitDialog;
import daltetec.gui.utils.ErrorHandler;

public class BoxFileBrowser {

	private BoxUser boxUser = null;
	private Component parentComponent = null;
	private BoxConnector boxCon = null;

	public BoxFileBrowser(Component parentComponent, BoxConnector boxCon, BoxUser boxUser) {
		this.parentComponent = parentComponent;
		this.boxUser = boxUser;
		this.boxCon = boxCon;
	}

	/**
	 * Shows a dialog with a tree of Box folders (and files) to pick an item from.
	 * 
	 * @param foldersOnly	whether only folders are shown and selectable
	 * @param preselectItemID	id of the Box item to preselect
	 * @param preselectedPath	path of the preselected item
	 * @return	Pair of selected Box object and its path as a TreePath object.
	 */
	public Pair<FolderItem, TreePath> browseForObjectId(Boolean foldersOnly, String preselectItemID, String preselectedPath) {

		BigInteger itemId = null;
		// A null, empty or non-numeric id ends up as zero, because the parse below throws and the
		// catch resets it; zero stands for the root.
		if (preselectItemID == null || preselectItemID.isEmpty()) {
			itemId = new BigInteger("0");
		}

		try {
			itemId = new BigInteger(preselectItemID);
		} catch (Exception e) {
			itemId = new BigInteger("0");
		}

		// Use a root node
		Map<String, Object> propMap = new HashMap<String, Object>(5);
		propMap.put("type", "folder");
		propMap.put("id", "0");
		propMap.put("name", "Box Files");
		propMap.put("etag", null);
		propMap.put("file_version", null);
		// The root item is built locally with id "0" and is never fetched; the path walk below
		// skips it by that id.
		FolderItem biRoot = new FolderItem(propMap);
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(biRoot);
		// Passing true makes the tree ask each node whether it allows children, so folders whose
		// contents are not fetched yet still show an expand handle.
		final JTree tree = new JTree(rootNode, true);
		tree.setShowsRootHandles(true);
		tree.setScrollsOnExpand(false);
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		List<JButton> buttons = new ArrayList<JButton>();
		final JButton btnSelect = new JButton("Select");
		JButton btnCancel = new JButton("Cancel");
		btnSelect.setEnabled(false);
		tree.expandPath(new TreePath(rootNode.getPath()));

		BigInteger folderId = itemId;
		final Holder<BigInteger> folderIdHolder;

		if (preselectedPath != null && !preselectedPath.isEmpty()) {
			String[] path = preselectedPath.split("/");
		}

		// In file mode a nonzero id names a file, so the tree opens at its parent folder and the
		// file itself is selected later among that folder's children.
		if (!foldersOnly && !itemId.equals(BigInteger.ZERO)) {
			// The preselected object is a file, so we need to get its parent
			FolderItem folderItem = getFolderItem(itemId);
			if (folderItem == null) {
				Logger.getLogger(ReleaseToBoxSetupPanel.class).error(
						"folderItem is null. Falling back to default selection");
				folderId = new BigInteger("0");
			} else if (folderItem.getType() == FolderItem.Type.File) {
				folderId = new BigInteger((String) folderItem.getParent()
						.get("id"));
			} else {
				Logger.getLogger(ReleaseToBoxSetupPanel.class).error(
						"File/Folder with id= " + folderItem.getId()
								+ " does not have a parent of type Folder and this is not supported. Falling back to default selection");
				folderId = new BigInteger("0");
			}
		}

		// Values used inside the anonymous runnable must be effectively final, so the mutable
		// folder id and the walk state are kept in holders.
		folderIdHolder = new Holder<BigInteger>(folderId);

		final Holder<List<FolderItem>> pathItemsHolder = new Holder<List<FolderItem>>();
		final Holder<DefaultMutableTreeNode> pathNodeHolder = new Holder<DefaultMutableTreeNode>(
				rootNode);
		DefaultMutableTreeNode nodeFound = rootNode;
		final DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		try {
			// The loading is handed to WaitDialog.displayEDT along with a message; any exception
			// that reaches here is reported and the whole method returns null.
			WaitDialog.displayEDT(new WaitDialog.Runnable() {
				@Override
				public void run(WaitDialog waitDialog) {
					waitDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));

					// Fetch the path items from the root down to the folder,
					// falling back to the root alone
					pathItemsHolder.value = getBoxPathOf(folderIdHolder.value);
					// If no path can be fetched, the walk runs over the root alone, so only the
					// root's children are loaded.
					if (pathItemsHolder.value == null) {
						pathItemsHolder.value = new ArrayList<FolderItem>();
						pathItemsHolder.value.add((FolderItem) rootNode
								.getUserObject());
					}
					// The root's children are loaded before the walk, because each path item is
					// matched among the children of the current node.
					populateChildrenItems(pathNodeHolder.value, foldersOnly);
					// Reload the tree to show the newly added nodes
					model.reload((DefaultMutableTreeNode) tree.getModel()
							.getRoot());

					// Walk down the tree along the path items, populating
					// the children of each matched node.
					Iterator<FolderItem> pathItemsIterator = pathItemsHolder.value
							.iterator();
					// Each path item moves the current node one level down. For example, path
					// [root 0, A 12, B 34] matches A under the root and loads A's children, then
					// matches B under A; B's own children are loaded only in file mode.
					while (pathItemsIterator.hasNext()) {
						FolderItem pathItem = pathItemsIterator.next();
						if (pathItem.getId().equals("0")) {
							continue;
						}

						// Locate the next path node under the current path node
						@SuppressWarnings({ "unchecked", "rawtypes" })
						Enumeration<DefaultMutableTreeNode> childrenNodes = (Enumeration<DefaultMutableTreeNode>) (Enumeration) pathNodeHolder.value
								.children();
						while (childrenNodes.hasMoreElements()) {
							DefaultMutableTreeNode childNode = childrenNodes
									.nextElement();
							FolderItem fi = (FolderItem) childNode
									.getUserObject();
							Logger.getLogger(ReleaseToBoxSetupPanel.class)
									.debug("Checking path item name="
											+ fi.getName()
											+ " with id="
											+ fi.getId()
											+ " against pathItem id="
											+ pathItem.getName()
											+ " id="
											+ pathItem.getId());
							
							if (fi.getId().equals(pathItem.getId())) {
								Logger.getLogger(ReleaseToBoxSetupPanel.class)
										.debug("Matched path item: "
												+ fi.getName()
												+ ". populating its children...");
								// In folders-only mode the last path item is the folder to select,
								// so its contents are not fetched.
								if (foldersOnly
										&& !pathItemsIterator.hasNext()) {
									// No need for populating and exposing
									// children of selected node when dealing
									// with folders only.
									pathNodeHolder.value = childNode;
									break;
								}
								populateChildrenItems(childNode, foldersOnly);
								// Reload the tree to show the newly added nodes
								model.reload((DefaultMutableTreeNode) tree
										.getModel().getRoot());
								pathNodeHolder.value = childNode;
								break;

							}
						}

					}

					waitDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}, parentComponent,
					"Connecting and Fetching data from Box. please wait...");
		} catch (Exception ex) {
			ErrorHandler.handleError(parentComponent,
					"Failed to fetch data from Box", ex);
			return null;
		} finally {
			parentComponent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		// Folders-only mode selects the folder reached by the walk; file mode looks among that
		// folder's children for the preselected file id and enables Select only on a match.
		if (foldersOnly) {
			tree.setSelectionPath(new TreePath(
					pathNodeHolder.value.getPath()));
			btnSelect.setEnabled(true);
		} else {
			// Select the preselected item (itemId, not folderId) among the
			// children of the located folder node
			DefaultMutableTreeNode n = null;
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Enumeration<DefaultMutableTreeNode> childrenNodes = (Enumeration<DefaultMutableTreeNode>) (Enumeration) pathNodeHolder.value
					.children();
			while (childrenNodes.hasMoreElements()) {
				n = childrenNodes.nextElement();
				FolderItem fi = (FolderItem) n.getUserObject();
				if (fi.getId().equals(itemId.toString())) {
					tree.setSelectionPath(new TreePath(n.getPath()));
					btnSelect.setEnabled(true);
				}
			}
		}

		parentComponent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) e
						.getPath().getLastPathComponent();
				if (selNode == null || selNode.getUserObject() == null) {
					btnSelect.setEnabled(false);
					return;
				}

				FolderItem fi = (FolderItem) selNode.getUserObject();
				Logger.getLogger(ReleaseToBoxSetupPanel.class).debug(
						"Selected Tree item: " + e.getPath()
								+ " Box Object ID = " + fi.getId() + " type = "
								+ fi.getType() + " type = " + fi.getType());
				btnSelect.setEnabled(true);

			}
		});

		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			@Override
			public void treeWillExpand(TreeExpansionEvent e)
					throws ExpandVetoException {
				// Set by expandPathsOf while it restores paths after a reload, so re-expanding
				// already loaded folders does not fetch them again.
				if (muteWillExpand) { // Don't re-populate the children nodes
										// due to re-populating the model
					return;
				}

				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) e
						.getPath().getLastPathComponent();
				FolderItem fi = (FolderItem) selNode.getUserObject();
				if (fi == null) {
					return;
				}

				Logger.getLogger(ReleaseToBoxSetupPanel.class).debug(
						"Expanding Tree item: " + e.getPath());
				Logger.getLogger(ReleaseToBoxSetupPanel.class).debug(
						"Box Object ID = " + fi.getId() + " name = "
								+ fi.getName() + " type = " + fi.getType());

				if (fi.getType() != FolderItem.Type.Folder) {
					return;
				}

				// Contents are fetched only while a folder node has no children, so a folder that
				// is empty in Box is fetched again each time it is expanded.
				if (selNode.getChildCount() == 0) {
					// We have an expand operation on a folder with no children
					// populated yet. Do it now.

					final Holder<DefaultMutableTreeNode> selNodeHolder = new Holder<DefaultMutableTreeNode>(
							selNode);
					tree.getParent().setCursor(
							new Cursor(Cursor.WAIT_CURSOR));
					try {
						WaitDialog.displayEDT(new WaitDialog.Runnable() {
							@Override
							public void run(WaitDialog waitDialog) {
								waitDialog.setCursor(new Cursor(
										Cursor.WAIT_CURSOR));
								selNodeHolder.value = populateChildrenItems(
										selNodeHolder.value, foldersOnly);

								// Reload the model while keeping the expanded paths
								DefaultTreeModel model = (DefaultTreeModel) tree
										.getModel();
								// Reloading from the root collapses the tree, so the expanded
								// paths are saved before the reload and re-expanded after it.
								List<TreePath> expandedTPaths = getExpandedPathsOf(tree);
								model.reload((DefaultMutableTreeNode) tree
										.getModel().getRoot());
								expandPathsOf(tree, expandedTPaths);

								// Select the expanded node
								TreePath tp = new TreePath(selNode.getPath());
								tree.setSelectionPath(tp);

								waitDialog.setCursor(new Cursor(
										Cursor.DEFAULT_CURSOR));
							}
						}, parentComponent,
								"Connecting and Fetching data from Box. please wait...");
					} catch (Exception ex) {
						ErrorHandler.handleError(tree,
								"Failed to fetch data from Box", ex);
						return;
					} finally {
						tree.getParent()
								.setCursor(
										new Cursor(Cursor.DEFAULT_CURSOR));
					}
				}

			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent e)
					throws ExpandVetoException {
				DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) e
						.getPath().getLastPathComponent();
				if (selNode.getUserObject() == null) {
					return;
				}
				Logger.getLogger(ReleaseToBoxSetupPanel.class).debug(
						"Collapsing Tree item: " + e.getPath());
			}
		});

		JScrollPane treeView = new JScrollPane(tree);

		// scrollPathToVisible needs the tree inside a scroll pane, so it runs after treeView is
		// created.
		if (tree.getSelectionPath() != null) {
			TreePath tp = tree.getSelectionPath();
			Logger.getLogger(ReleaseToBoxSetupPanel.class).debug(
					"Scrolling to Tree path: " + tp);
			tree.scrollPathToVisible(tp);
		}

		buttons.add(btnSelect);
		buttons.add(btnCancel);
		final Holder<JButton> btnPressedF = new Holder<JButton>(null);
		// Records which button was pressed and hides the option dialog's window, which makes
		// showOptionDialog return; closing the window by other means leaves the holder null.
		ActionListener lsnr = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnPressedF.set((JButton) e.getSource());
				SwingUtilities.getWindowAncestor(
						(JButton) e.getSource()).setVisible(false);
			}
		};
		btnSelect.addActionListener(lsnr);
		btnCancel.addActionListener(lsnr);

		JOptionPane
				.showOptionDialog(
						parentComponent,
						new Object[] {
								new JLabel("Select an existing "
										+ (foldersOnly ? "folder" : "file")
										+ " from Box"), treeView },
						"Select " + (foldersOnly ? "Folder" : "File"),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.PLAIN_MESSAGE, null,
						buttons.toArray(new JButton[buttons.size()]),
						btnCancel);
		JButton btnPressed = btnPressedF.get();

		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();
		Pair<FolderItem, TreePath> selectedFi = null;
		// An item is returned only when Select was pressed with a node selected; otherwise the
		// item is null, but the path of any selected node is still returned.
		if (btnPressed != null
				&& btnPressed != btnCancel
				&& selNode != null) {
			selectedFi = new Pair<FolderItem, TreePath>((FolderItem) selNode
					.getUserObject(), new TreePath(selNode.getPath()));
		} else {
			selectedFi = new Pair<FolderItem, TreePath>(null,
					selNode != null ? new TreePath(selNode.getPath()) : null);
		}

		return selectedFi;

	}

	/**
	 * 
	 * Returns a List of Expanded paths of the passed tree or null if the tree
	 * is not expanded at all.
	 */
	private static List<TreePath> getExpandedPathsOf(JTree tree) {
		// getExpandedDescendants returns null when the root is not expanded, and that null is
		// passed on so expandPathsOf does nothing.
		List<TreePath> paths = new ArrayList<TreePath>();
		DefaultTreeModel model = ((DefaultTreeModel) tree.getModel());
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model
				.getRoot();
		Enumeration<TreePath> expandEnum = tree
				.getExpandedDescendants(new TreePath(rootNode.getPath()));
		if (expandEnum == null) {
			return null;
		}
		while (expandEnum.hasMoreElements()) {
			paths.add(expandEnum.nextElement());
		}
		return paths;
	}

	/**
	 * Static, so the flag is shared by every browser instance and not only this tree.
	 */
	private static boolean muteWillExpand = false;

	private static void expandPathsOf(JTree tree, List<TreePath> expPaths) {
		if (expPaths == null) {
			return;
		}
		// expandPath fires will-expand events synchronously, so the flag must be set before the
		// loop and cleared after it.
		muteWillExpand = true;

		for (TreePath tp : expPaths) {
			tree.expandPath(tp);
		}
		muteWillExpand = false;
	}

	/**
	 * Fetches one item by id for the preselection. It needs both a connector and a user, and
	 * returns null when either is missing or the lookup fails.
	 */
	public FolderItem getFolderItem(BigInteger fileID) {

		if (boxCon == null) {
			return null;
		}
		if (boxUser == null) {

			JOptionPane.showMessageDialog(parentComponent,
					"Please select or create an App user");
			return null;

		}
		// The user is set on the shared connector before each lookup, so the call runs as that
		// user.
		boxCon.setUser(boxUser);

		FolderItem fileItem;
		try {
			// A missing item is shown as a warning, while any other failure goes to the error
			// handler; both give null.
			fileItem = boxCon.getFolderItem(fileID.toString());
		} catch (FileNotFoundException ex) {
			/*
			 * This exception will occur when file with given ID does not exist
			 */
			JOptionPane.showMessageDialog(parentComponent, "File with ID"
					+ " " + fileID.toString() + " " + "does not exist in Box.",
					null, JOptionPane.WARNING_MESSAGE);

			return null;

		} catch (Exception ex) {

			ErrorHandler.handleError(parentComponent,
					"Failed to fetch data from Box for File with ID"
							+ " "
							+ fileID.toString(), ex);

			return null;
		}
		if (fileItem == null) {
			return null;
		}
		return fileItem;
	}

	/**
	 * 
	 * Fetches the items of the given folder node and adds them as child nodes,
	 * skipping files when only folders are wanted. Returns null on failure.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private DefaultMutableTreeNode populateChildrenItems(
			DefaultMutableTreeNode node, Boolean foldersOnly) {

		// Returns the node unchanged when it has no item and null when the fetch fails; the path
		// walk ignores the return value and uses the node it passed in.
		final Holder<ArrayList<FolderItem>> items = new Holder<ArrayList<FolderItem>>(null);
		FolderItem fi = (FolderItem) node.getUserObject();

		if (fi == null) {
			Logger.getLogger(ReleaseToBoxSetupPanel.class).error(
					"Null .item property of " + fi);
			return node;
		}
		// Files in the folder are returned along with the folders
		try {
			items.value = (ArrayList) boxCon.getFolderItems(fi.getId());
		} catch (Exception ex) {
			ErrorHandler.handleError(parentComponent,
					"Error while fetching folder items for folder item: "
							+ fi.getId(), ex);
			return null;
		}

		List<FolderItem> folders = new ArrayList<FolderItem>(items.value.size());
		for (FolderItem item : items.value) {
			if (foldersOnly && item.getType() != FolderItem.Type.Folder) {
				continue;
			}
			folders.add(item);
		}
		// File nodes are marked as not allowing children, so the tree draws them as leaves with no
		// expand handle, while folders always allow children.
		for (int i = 0; i < folders.size(); i++) {
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(
					folders.get(i));
			if (folders.get(i).getType() == FolderItem.Type.File) {
				n.setAllowsChildren(false);
			}
			node.add(n);
		}
		return node;
	}

	/**
	 * 
	 * Returns the path items under Box leading to the given object, or null
	 * if the path could not be fetched or is empty.
	 */
	private List<FolderItem> getBoxPathOf(BigInteger objectID) {

		// Fetches the ordered items from the root down to the given id. A missing folder is shown
		// as a warning, other failures go to the error handler, and both return null.
		List<FolderItem> pathItems;

		try {
			pathItems = boxCon.getPathItemsOf(objectID.toString());

		} catch (FileNotFoundException ex) {

			/*
			 * This exception will occur when folder with given ID does not exist
			 */

			JOptionPane.showMessageDialog(parentComponent,
					"Folder with ID"
							+ " "
							+ objectID.toString()
							+ " "
							+ "does not exist in Box.", null,
					JOptionPane.WARNING_MESSAGE);
			return null;

		} catch (Exception ex) {

			ErrorHandler.handleError(parentComponent,
					"Failed to fetch data from Box for Folder with ID"
							+ " "
							+ objectID.toString(), ex);

			return null;
		}
		// An empty path is turned into null, so the caller has only one fallback case to handle.
		if (pathItems == null || pathItems.size() == 0) {
			return null;
		}
		return pathItems;
	}
}
