/*
 * Registers JIDE renderers, editors, groupers and converters once, when the class is loaded, and
 * adds helpers for grouped and sorted JIDE tables. Besides the defaults, it adds converters for
 * group rows, elapsed-time dates and integers without digit grouping, and a day-style grouper for
 * dates. Several helpers walk the chain of wrapper table models. getGroupTableModel finds the
 * grouping layer that hasGroupColumns and getDisplayRowCount rely on, and the selection helpers
 * map view rows to rows of the innermost model. StyledGroupTableModel gives group rows a bold
 * tinted style and other rows alternating stripes, both derived from the configured base color.
 */
package daltetec.gui.utils;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.IntegerConverter;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultGroupRow;
import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.grid.TreeTableUtils;
import com.jidesoft.grouper.DefaultObjectGrouper;
import com.jidesoft.grouper.GrouperContext;
import com.jidesoft.grouper.ObjectGrouperManager;
import com.jidesoft.list.CheckBoxListSelectionModelWithWrapper;
import com.jidesoft.list.FilterableCheckBoxList;
import com.jidesoft.list.ListModelWrapperUtils;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSplitPaneDivider;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import scanclient.util.ColorUtils;
import scanclient.util.GUtil;

import daltetec.gui.GuiConfig;

/**
 * Classe de suport per JideGrids sobre table, grouptable i treetable,
 * doncs, JideSortableTable, amb agrupacions
 * 
 */
public class JideGridsUtils {

	// ConverterContext to format Integer values without grouping, like ids, positions, counts and so on.
	public static final ConverterContext IDConvCtx = new ConverterContext("IDConvCtx");

	/**
	 * The body is empty: calling it forces class loading, so the static block's registrations are
	 * in place before any table looks up a renderer, converter or grouper.
	 */
	public static void init() {
		// make sure this class is initialized
	}

	static {

		// The defaults are installed first so the registrations below can read and extend them;
		// the default Date converter fetched below only exists after initDefaultConverter.
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();

		ObjectGrouperManager.initDefaultGrouper();

		ObjectConverterManager.initDefaultConverter();

		ObjectConverterManager.registerConverter(DefaultGroupRow.class, new GroupRowCountItemsConverter());

		// The default Date converter is kept aside and registered again after the three
		// elapsed-time contexts, so plain Date cells resolve to that same converter while each
		// elapsed-time context gets its own TimeElapsedConverter instance.
		ObjectConverter dateConverter = ObjectConverterManager.getConverter(Date.class);
		ObjectConverterManager.registerConverter(Date.class, new TimeElapsedConverter(),
					TimeElapsedConverter.TimeElapsed1FIELD_CONTEXT);
		ObjectConverterManager.registerConverter(Date.class, new TimeElapsedConverter(),
					TimeElapsedConverter.TimeElapsed2FIELDS_CONTEXT);
		ObjectConverterManager.registerConverter(Date.class, new TimeElapsedConverter(),
					TimeElapsedConverter.TimeElapsed3FIELDS_CONTEXT);
		ObjectConverterManager.registerConverter(Date.class, dateConverter);

		// Only columns that ask for MyDateGrouper.CONTEXT group dates this way; other Date columns
		// keep the default grouper.
		ObjectGrouperManager.registerGrouper(Date.class, new MyDateGrouper(), MyDateGrouper.CONTEXT);


		// Uses the default locale with grouping switched off, so 1234567 shows as "1234567" rather
		// than "1,234,567" in an English locale; the one instance is shared by every call of the
		// converter below.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);

		IntegerConverter ic = new IntegerConverter() {
			protected NumberFormat getNumberFormat() {
				return nf;
			}
		};

		// Registered only under IDConvCtx, so Integer columns without that context keep the
		// default converter.
		ObjectConverterManager.registerConverter(Integer.class, ic, IDConvCtx);
	}

	/**
	 * Depth-first: each group row is added (unless leafOnly) before its descendants, so results
	 * follow display order; non-group rows are added without looking for children. Example: groups
	 * A(x,y) and B(z) give A,x,y,B,z, or x,y,z with leafOnly.
	 */
	private static void _getChildrenRecursively(TableModel model, Row parent, boolean leafOnly, List<Row> rv) {
		List<Row> rows = TreeTableUtils.getChildren(model, parent);
		for (Row row : rows) {
			if (row instanceof DefaultGroupRow) {
				if (!leafOnly) {
					rv.add(row);
				}
				_getChildrenRecursively(model, row, leafOnly, rv);
			}
			else {
				rv.add(row);
			}
		}
	}

	public static List<Row> getChildrenRecursively(TableModel model, Row parent, boolean leafOnly) {
		// A new list each call; parent itself is never included.
		List<Row> rows = new ArrayList<Row>();
		_getChildrenRecursively(model, parent, leafOnly, rows);
		return rows;
	}


	/**
	 * Header popup installer whose popup can also be built on demand for a given column, with menu
	 * items following the table's orientation.
	 */
	public static class TableHeaderPopupMenuInstallerEx extends TableHeaderPopupMenuInstaller {

		private final JTable table;

		public TableHeaderPopupMenuInstallerEx(JTable table) {
			super(table);
			this.table = table;
		}

		/**
		 * Builds a fresh popup on every call with the same customization as a header click, so
		 * callers can show or extend the menu for any column.
		 */
		public JPopupMenu getPopupMenu(int clickingColumn) {
			JPopupMenu popup = createPopupMenu();
			customizeMenuItems(table.getTableHeader(), popup, clickingColumn);
			return popup;
		}

		/**
		 * To be overriden
		 */
		@Override
		protected void customizeMenuItems(JTableHeader header, JPopupMenu popup, int clickingColumn) {
			super.customizeMenuItems(header, popup, clickingColumn);
			// Applied after super has added its items so all of them follow the table's
			// left-to-right or right-to-left orientation.
			popup.applyComponentOrientation(table.getComponentOrientation());
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void refreshTable(SortableTable table) {

		// Selection is saved first because a data-changed event resets the JTable selection; it is
		// restored afterwards.
		int[] row = TableUtils.saveSelection(table);

		try {
			// TableModel declares no fireTableDataChanged, so it is looked up by name as a public
			// method on the model's runtime class; if that fails the stack trace is printed and
			// the selection is still restored.
			Class c = table.getModel().getClass();
			c.getMethod("fireTableDataChanged").invoke(table.getModel());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		TableUtils.loadSelection(table, row);
	}

	public static int getSelectedRow(JTable table) {
		int row = table.getSelectedRow();
		// The view row is mapped through every wrapper model, so the result indexes the innermost
		// model, not the view.
		return TableModelWrapperUtils.getActualRowAt(table.getModel(), row);
	}

	public static int[] getSelectedRows(JTable table) {
		return TableModelWrapperUtils.getActualRowsAt(table.getModel(), table.getSelectedRows(), true);
	}

	public static class MyDateGrouper extends DefaultObjectGrouper {

		public static final GrouperContext CONTEXT = new GrouperContext("MyDateGrouper");

		public MyDateGrouper() {
		}

		public Class<?> getType() {
			return Date.class;
		}

		/**
		 * Dates are replaced by GUtil.truncDate's result so dates with equal truncated values
		 * share a group; non-Date values, null included, pass through unchanged.
		 */
		public Object getValue(Object value) {
			if (value instanceof Date) {
				return GUtil.truncDate((Date)value);
			}
			else {
				return value;
			}
		}
	}

	/**
	 * The two CellStyle instances are shared and changed on every lookup, so a returned style is
	 * only valid until the next getCellStyleAt call.
	 */
	public static class StyledGroupTableModel extends DefaultGroupTableModel implements StyleModel {

		protected final Color BACKGROUND1 = new Color(245, 249, 252);
		protected final Color BACKGROUND1_GROUP = new Color(224, 237, 245);
		protected final Color BACKGROUND2 = new Color(255, 255, 255);

		CellStyle style = new CellStyle();
		CellStyle styleGroup = new CellStyle();
		private TableModel outerModel = null;

		public StyledGroupTableModel(TableModel tableModel) {
			super(tableModel);

			styleGroup.setBackground(BACKGROUND1_GROUP);
			styleGroup.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
			styleGroup.setFontStyle(Font.BOLD);

			style.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * To be set on column wrapper tables inside rows (on cell grids)
		 */
		public void setOuterModel(TableModel outerModel) {
			// When set, the stripe parity is taken from the row's position in the outer model
			// instead of in this one.
			this.outerModel = outerModel;
		}

		public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
			Color baseColor = GuiConfig.getBaseColor();
			CellStyle cs = style;
			// With grouping active, group rows get styleGroup, tinted from the base color at luma
			// 220, and other rows the striped style; without grouping every row is striped.
			if (hasGroupColumns()) {
				Row row = getRowAt(rowIndex);
				boolean topLevel = false;
				if (row instanceof DefaultGroupRow) {
					topLevel = true;
				}
				styleGroup.setBackground(ColorUtils.setLuma(baseColor, 220));
				cs = topLevel ?  styleGroup : style;
			}
			if (cs == style) {
				if (outerModel != null) {
					// Get outer row, if any:
					rowIndex = TableModelWrapperUtils.getActualRowAt(this, rowIndex);
					rowIndex = TableModelWrapperUtils.getRowAt(outerModel, rowIndex);
				}
				// Even rows get the base color at luma 235 and odd rows white, so rows 0,2,4 are
				// tinted and 1,3 white; with groups present, group rows count toward the parity.
				cs.setBackground(rowIndex % 2 == 0 ? ColorUtils.setLuma(baseColor, 235) : Color.white);
			}

			return cs;
		}

		public boolean isCellStyleOn() {
			// Returning true makes JIDE ask getCellStyleAt for every cell.
			return true;
		}
	}

	/**
	 * Walks the wrapper chain from outside in and returns the first DefaultGroupTableModel, or
	 * null for a null model or when the chain ends.
	 */
	public static DefaultGroupTableModel getGroupTableModel(TableModel model) {
		for (;;) {
			if (model == null) {
				return null;
			}
			else if (model instanceof DefaultGroupTableModel) {
				return (DefaultGroupTableModel)model;
			}
			TableModel inner = TableModelWrapperUtils.getNextInnerTableModel(model);
			// The innermost model is reached when asking for the next inner model returns the same
			// model.
			if (model == inner) {
				return null;
			}
			model = inner;
		}
	}

	public static boolean hasGroupColumns(TableModel model) {
		DefaultGroupTableModel m = getGroupTableModel(model);
		if (m == null) {
			return false;
		}
		return m.hasGroupColumns();
	}
	
	/**
	 * The row count of a grouped table includes the group rows. We want a real count, to get
	 * the number of lines really displayed, leaving the group rows out.
	 */
	public static int getDisplayRowCount(JTable table) {
		DefaultGroupTableModel groupTableModel = JideGridsUtils.getGroupTableModel(table.getModel());
		TableModel tableModel = table.getModel();
		if (groupTableModel == null || !groupTableModel.hasGroupColumns()) {
			// Without a grouping layer, or with no group columns, every row is a data row.
			return tableModel.getRowCount();
		}
		int count = 0;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			// Rows are read through the table's outer model so indices match the view. Example:
			// two groups with 3 and 4 rows give a row count of 9 and a result of 7.
			Row row = TreeTableUtils.getRow(tableModel, i);
			if (!(row instanceof DefaultGroupRow)) {
				count += 1;
			}
		}
		return count;
	}

	public static JideSplitPaneDivider createDottedLineSplitPaneDivider(JideSplitPane splitPane) {
		// Paints only a grip over the whole divider, without calling super, with its two sizes
		// scaled by SwingUtils.adjustForScreenResolution.
		JideSplitPaneDivider splitPaneDivider = new JideSplitPaneDivider(splitPane) {
			@Override
			public void paintComponent(Graphics g) {
				Rectangle rect = new Rectangle(getSize());
				int h = SwingUtils.adjustForScreenResolution(2);
				JideSwingUtilities.drawGrip(g, rect, SwingUtils.adjustForScreenResolution(20), h);
			}
		};
		return splitPaneDivider;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Object[] getAllSelectedValues(FilterableCheckBoxList list, QuickListFilterField filterField) {
		// Reads the original selection model behind the filtering wrapper, so checked items hidden
		// by the current filter are included; the list's selection model must be a
		// CheckBoxListSelectionModelWithWrapper.
		ListSelectionModel selectionModel = ((CheckBoxListSelectionModelWithWrapper)list.getCheckBoxListSelectionModel()).getOriginalSelectionModel();
		int selCount = selectionModel.getSelectedItemsCount();
		Object[] selected = new Object[selCount];
		ListModel ffListModel = filterField.getListModel();
		// Indices are resolved against the unfiltered list model beneath the filter field's model;
		// the array is filled in selected-index order.
		ListModel listModel = ListModelWrapperUtils.getActualListModel(ffListModel);
		int i = 0;
		for (int idx : selectionModel.getSelectedIndices()) {
			selected[i++] = listModel.getElementAt(idx);
		}
		return selected;
	}
}
