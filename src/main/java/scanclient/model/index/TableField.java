/*
 * Models a table field of an index class as an ordered list of column Field objects, plus display
 * text and row limits. The column methods keep each column's table back-reference in step with the
 * list that holds it, and addColumn first detaches a column from whatever table had it. clone and
 * backup rebuild the column list, optionally swapping columns for mapped copies that are
 * re-pointed at the new table. assertAllReferences checks that the parent and the columns are the
 * very objects held by that index class.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import scanclient.model.AbstractUuidEntity;

/**
 * TABLE FIELD OF AN INDEX CLASS, MADE OF COLUMN FIELDS
 */
public class TableField extends AbstractUuidEntity
	{
	/**
	 * Matches one or more word characters: letters, digits or underscore.
	 */
	public static final String NAME_REGEX = "[\\w]+";

	protected String name = "";
	protected String displayLabel = "";
	protected String displayTip = "";
	protected int minRows = 0;
	protected int maxRows = 0;

	protected List<Field> columns = new ArrayList<>();
	protected IndexClass indexClass = null;

	@Override
	public TableField clone()
		{
		return clone(null);
		}

	/**
	 * Columns found in fmap are replaced by their copies, and those copies are re-pointed at the
	 * clone. Unmapped columns, or all columns when fmap is null, are shared and keep their
	 * back-reference to this table. A fresh list is built, so adding or removing columns on the
	 * clone leaves this one alone.
	 */
	public TableField clone(Map<Field, Field> fmap)
		{
		TableField tfc = (TableField) super.clone();
		tfc.columns = new ArrayList<>(this.columns.size());

		for (Field f : this.columns)
			{
			Field fc = null;

			if (fmap != null)
				fc = fmap.get(f);

			if (fc != null)
				{
				tfc.columns.add(fc);
				fc.setTable(tfc);
				}
			else
				tfc.columns.add(f);
			}

		return tfc;
		}

	@Override
	public TableField backup()
		{
		return backup(null);
		}

	TableField backup(Map<Field, Field> fmap)
		{
		var b = (TableField) super.backup();

		b.columns = new ArrayList<>(this.columns.size());

		for (Field f : this.columns)
			{
			Field fc = null;

			if (fmap != null)
				fc = fmap.get(f);

			if (fc != null)
				{
				b.columns.add(fc);
				fc.setTable(b);
				}
			else
				b.columns.add(f);
			}

		return b;
		}

	/**
	 * Checks fields in order: name, label and tip with null-aware equality, then the row limits,
	 * then the columns pairwise by identity or equals, and last the index class. The first
	 * mismatch returns false.
	 */
	public boolean equalsWithTableField(TableField tf)
		{
		final RuntimeException exx;

		if (tf == null)
			return false;

		if (this.name == null)
			{
			if (tf.name != null)
				return false;
			}
		else if (!this.name.equals(tf.name))
			return false;

		if (this.displayLabel == null)
			{
			if (tf.displayLabel != null)
				return false;
			}
		else if (!this.displayLabel.equals(tf.displayLabel))
			return false;

		if (this.displayTip == null)
			{
			if (tf.displayTip != null)
				return false;
			}
		else if (!this.displayTip.equals(tf.displayTip))
			return false;

		if (this.minRows != tf.minRows)
			return false;

		if (this.maxRows != tf.maxRows)
			return false;

		{ // COMPARING THE COLUMNS

			try
				{
				if (this.columns != tf.columns)
					{
					if ((this.columns == null) || (tf.columns == null))
						return false;

					if (this.columns.size() != tf.columns.size())
						return false;

					for (int icol = 0; icol < this.columns.size(); ++icol)
						{
						final var field = this.columns.get(icol);
						final var fieldTf = tf.columns.get(icol);

						if (field != fieldTf)
							if ((field == null)
									|| !field.equals(fieldTf))
								return false;

						} // for (icol < columns.size())
					} // (==)

				} // try
			catch (RuntimeException ex)
				{
				throw ex;
				}

		} // COMPARING THE COLUMNS

		try
			{
			if (this.indexClass == tf.indexClass)
				return true;
			if (this.indexClass == null)
				return false;
			return this.indexClass.equals(tf.indexClass);
			}
		catch (RuntimeException ex)
			{
			exx = ex;
			}
		throw exx;
		}

	public String getName()
		{
		return this.name;
		}

	public void setName(String name)
		{
		this.name = name;
		}

	public String getDisplayLabel()
		{
		return this.displayLabel;
		}

	public void setDisplayLabel(String dispLabel)
		{
		this.displayLabel = dispLabel;
		}

	public String getDisplayTip()
		{
		return this.displayTip;
		}

	public void setDisplayTip(String dispTip)
		{
		this.displayTip = dispTip;
		}

	public int getMinRows()
		{
		return minRows;
		}

	public void setMinRows(int minRows)
		{
		this.minRows = minRows;
		}

	public int getMaxRows()
		{
		return maxRows;
		}

	public void setMaxRows(int maxRows)
		{
		this.maxRows = maxRows;
		}

	public IndexClass getIndexClass()
		{
		return indexClass;
		}

	public void setIndexClass(IndexClass indexClass)
		{
		this.indexClass = indexClass;
		}

	public List<Field> getColumns()
		{
		return columns;
		}

	/**
	 * The given list is kept as is, not copied, so later changes to it change this table; a null
	 * list fails in the loop.
	 */
	public void setColumns(List<Field> columns)
		{
		this.columns = columns;

		for (Field u : columns)
			u.setTable(this);
		}

	// SINGLE COLUMN ADDED TO THE END
	public void addColumn(Field column)
		{
		// Removing first keeps the index valid. With columns [a, b, c], addColumn(a) removes a,
		// then inserts at size 2, giving [b, c, a]. A size of 3, taken before the removal in the
		// next method, would be out of range.
		if (column.getTable() == this)
			columns.remove(column);

		addColumn(columns.size(), column);
		}

	// SINGLE COLUMN ADDED WITH INSERT
	public void addColumn(int index, Field column)
		{
		// Detaching from the previous owner, including this table, means the index counts
		// positions after the column is taken out.
		if (column.getTable() != null)
			column.getTable().columns.remove(column);

		column.setTable(this);

		if (!columns.contains(column))
			columns.add(index, column);
		}

	public void removeColumn(Field column)
		{
		column.setTable(null);
		columns.remove(column);
		}

	public void clearColumns()
		{
		for (Field v : columns)
			v.setTable(null);

		columns.clear();
		}

	@Override
	public String toString()
		{
		// A null or blank label falls back to the name: a label of "  " trims to "" and getName()
		// is returned.
		String dispLabel = getDisplayLabel();

		if (dispLabel != null)
			dispLabel = dispLabel.trim();

		if (dispLabel == null || dispLabel.equals(""))
			dispLabel = getName();

		return dispLabel;
		}

	public boolean isFirstField(Field f)
		{
		// Expects at least one column; on an empty list, get(0) throws.
		return (columns.get(0) == f);
		}

	void assertAllReferences(final IndexClass ic)
		{
		if (this.indexClass != ic)
			throw new RuntimeException(String.format("TableField %s in %s %s has a reference to an IndexClass that is not its parent", this.getName(), ic.getClass().getSimpleName(), ic.toString()));

		// Each column is looked up by equals in the index class's field list and must be that same
		// object, not just an equal one.
		for (final Field f : this.columns)
			{
			final int idx = ic.getFields().indexOf(f);
			final Field nf = ic.getFields().get(idx);

			if (f != nf)
				throw new RuntimeException(String.format("Column Field %s in TableFied=ld %s is not the same object with the Field in %s %s", f.getName(), this.getName(), ic.getClass().getSimpleName(), ic.toString()));
			}
		}

	}
