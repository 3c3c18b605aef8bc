/*
 * Presents a TableField as a table of rows and columns, where each column is an IField and a row
 * index selects the same value position in every column. Column fields are built once and cached,
 * then used by every row operation. Writes and row changes need the WNode given at construction
 * and pass the context's modify check before any column is touched. An optional delegate hears
 * about each added or deleted row after all columns have changed.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.ITable;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.TableField;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class TCTable extends TCObject<TableField> implements ITable {

    private WNode wnode;
	private TableField pTable;
	private ArrayList<IField> fields;
	
	// Optional listener; when null, row changes are made without notification.
	public TCTableRuntimeDelegate delegate;
	
	public TCTable(WNode wnode, TableField pTable, TCContext ctx) {
		super(ctx);
        this.wnode = wnode;
		this.pTable = pTable;
	}
	
	@Override
	public TableField getWrappedObject() {
		return pTable;
	}

	@Override
	public String getName() {
		return pTable.getName();
	}

	@Override
	public int getColumnCount() {
		return pTable.getColumns().size();
	}

	@Override
	public List<IField> getColumns() {
		// Built on first call and never rebuilt, so later changes to the table's column list are
		// not picked up.
		if(fields == null) {
			fields = new ArrayList<IField>();
			for(Field field : pTable.getColumns()) {
				IField f;
                // With a node, each column is the node's own field of the same name; without one,
                // a fresh field is made from the column definition.
                if (wnode != null) {
                    f = ctx.getTCNode(wnode).getField(field.getName());
                } else {
                    f = ctx.newTCField(wnode, field);
                }
				fields.add(f);
			}
		}
		return fields;		
	}
	
	@Override
	public int getRowCount() {
		// a column can have fewer values than others, so the size is determined
		// as that of the longest column
		int s = -1;
		for(IField f : getColumns()) {
			final int colCount = f.getValueCount();
			if(colCount > s) s = colCount;
		}
		return s;
	}
	
	@Override
	public String getValueAt(int row, int column) {
		if(column < 0 || column >= getColumnCount())
			throw new IllegalArgumentException(
					String.format("Invalid column %d. Table %s has %d columns",
							column, getName(), getColumnCount()));
		
		// Row bounds use the longest column, so a row can pass this check for a shorter column.
		if(row < 0 || row >= getRowCount())
			throw new IllegalArgumentException(
					String.format("Invalid row %d. Table %s has %d rows",
							row, getName(), getRowCount()));
		
		IField field = getColumns().get(column);
		return field.getValueAt(row);
	}

	@Override
	public void setValueAt(int row, int column, String value) {
		checkInWNodeContext();
		if(column < 0 || column >= getColumnCount())
			throw new IllegalArgumentException(
					String.format("Invalid column %d. Table %s has %d columns",
							column, getName(), getColumnCount()));
		
		if(row < 0 || row >= getRowCount())
			throw new IllegalArgumentException(
					String.format("Invalid row %d. Table %s has %d rows",
							row, getName(), getRowCount()));
		
		IField field = getColumns().get(column);
		field.setValueAt(row, value);
	}

	@Override
	public void addRow() {
        checkInWNodeContext();
        // The read-only check runs before any column is changed, so a refused add leaves every
        // column untouched.
        ctx.modifyCheck(this.wnode, "Cannot add row to table, object is read-only");
		// Appends by inserting at index getRowCount; with columns of 2 and 4 values, every column
		// gets a new slot at index 4.
		final int newRow = getRowCount();
		// Each column must be a TCField, since the insert is not part of IField.
		for(IField f : getColumns()) {
			((TCField)f).insertAt(newRow);
		}
		if(delegate != null) delegate.rowAdded(this, newRow);
	}

	@Override
	public void insertRow(int row) {
        checkInWNodeContext();
        ctx.modifyCheck(this.wnode, "Cannot insert row to table, object is read-only");
		// row equal to getRowCount is allowed and appends at the end.
		if(row < 0 || row > getRowCount())
			throw new IllegalArgumentException(
					String.format("Invalid row %d. Table %s has %d rows",
							row, getName(), getRowCount()));
		
		for(IField f : getColumns()) {
			((TCField)f).insertAt(row);
		}
		if(delegate != null) delegate.rowAdded(this, row);
	}

	@Override
	public void deleteRow(int row) {
        checkInWNodeContext();
        ctx.modifyCheck(this.wnode, "Cannot remove row from table, object is read-only");
		// The row index is passed to each column's deleteAt without a range check here.
		for(IField f : getColumns())
			((TCField)f).deleteAt(row);
		if(delegate != null) delegate.rowDeleted(this, row);
	}

    private void checkInWNodeContext() {
        if (null == wnode) {
            throw new RuntimeException("field not in node context");
        }
    }
}
