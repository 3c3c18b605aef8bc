/*
 * Pairs a filterable batch-info field with an ascending or descending direction, and provides
 * twelve preset pairs covering six fields. getOrderSqlClause turns a list of these into an SQL
 * ordering clause. It first drops later entries that repeat a field, using isSameField, and then
 * maps each field to a column name through the caller's map. valueOf and instanceName convert
 * between instances and names such as "PRIORITY_DESC", so an ordering can be stored as text and
 * rebuilt.
 */
package daltetec.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import scanclient.model.index.Field;
import scanclient.util.StringUtils;

public class BatchInfoSortableField<T> implements Serializable, Cloneable
{
    

	/**
	 * The field being sorted on; the public constructor rejects null, so instances built through
	 * it always carry one.
	 */
	protected BatchInfoFilterableField<T> biField = null;
	/**
	 * The public constructor only accepts ASCENDING or DESCENDING here, which isAscending relies
	 * on.
	 */
	protected Field.SortingType sortOrder = Field.SortingType.ASCENDING;
	

	/**
	 * Presets for six fields in both directions. valueOf and instanceName recognise these by name,
	 * and equals matches new instances against them by field and direction.
	 */
	public static BatchInfoSortableField<String> BATCH_NAME_ASC = new BatchInfoSortableField<String>(BatchInfoFilterableField.BATCH_NAME, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<String> BATCH_NAME_DESC = new BatchInfoSortableField<String>(BatchInfoFilterableField.BATCH_NAME, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<String> JOB_NAME_ASC = new BatchInfoSortableField<String>(BatchInfoFilterableField.JOB_NAME, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<String> JOB_NAME_DESC = new BatchInfoSortableField<String>(BatchInfoFilterableField.JOB_NAME, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<String> CREATOR_USERNAME_ASC = new BatchInfoSortableField<String>(BatchInfoFilterableField.CREATOR_USERNAME, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<String> CREATOR_USERNAME_DESC = new BatchInfoSortableField<String>(BatchInfoFilterableField.CREATOR_USERNAME, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<Date> CREATION_DATE_ASC = new BatchInfoSortableField<Date>(BatchInfoFilterableField.CREATION_DATE, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<Date> CREATION_DATE_DESC = new BatchInfoSortableField<Date>(BatchInfoFilterableField.CREATION_DATE, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<Integer> PRIORITY_ASC = new BatchInfoSortableField<Integer>(BatchInfoFilterableField.PRIORITY, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<Integer> PRIORITY_DESC = new BatchInfoSortableField<Integer>(BatchInfoFilterableField.PRIORITY, Field.SortingType.DESCENDING);
	public static BatchInfoSortableField<String> STEP_NAME_ASC = new BatchInfoSortableField<String>(BatchInfoFilterableField.STEP_NAME, Field.SortingType.ASCENDING);
	public static BatchInfoSortableField<String> STEP_NAME_DESC = new BatchInfoSortableField<String>(BatchInfoFilterableField.STEP_NAME, Field.SortingType.DESCENDING);
	
	
	private BatchInfoSortableField()
    {
        // do nothing
    }

	
	/**
	 * The parameter is a raw BatchInfoFilterableField, so T is not checked against the field's
	 * type. A null field, a null order or any SortingType other than the two directions throws
	 * RuntimeException before any state is set.
	 */
	public BatchInfoSortableField(BatchInfoFilterableField biField, Field.SortingType sortOrder)
    {
		if (biField == null)
			throw new RuntimeException("BatchInfoSortableField cannot take null BatchInfoFilterableField");

		if (sortOrder == Field.SortingType.ASCENDING || sortOrder == Field.SortingType.DESCENDING) {
			this.biField = biField;
			this.sortOrder = sortOrder;
		}
		else
			throw new RuntimeException("Unsupported sorting order: "+sortOrder);
    }
	
	
	public BatchInfoFilterableField getFilterableField()
	{
		return biField;
	}
	
	
	private void setFilterableField(BatchInfoFilterableField<T> biField)
	{
		this.biField = biField;
	}
	
	
	private Field.SortingType getSortOrder()
	{
		return sortOrder;
	}
	
	
	private void setSortOrder(Field.SortingType sortOrder)
	{
		this.sortOrder = sortOrder;
	}
	
	
	/**
	 * Any order other than ASCENDING counts as descending; the constructor keeps the value to the
	 * two supported directions.
	 */
	public boolean isAscending()
	{
		if (sortOrder == Field.SortingType.ASCENDING)
			return true;
		else
			return false;
	}
	
	
	public String toString()
	{
		return String.format("%s - %s", biField.toString(), sortOrder.toString());
	}
	
	
	/**
	 * The hash uses only the sort order, so instances with the same direction share a hash code
	 * whatever their field. This stays consistent with equals, which also requires equal orders.
	 */
	public int hashCode() {
        int hash = 7;
        hash = 41 * hash + ((sortOrder != null) ? sortOrder.hashCode() : 0);
        return hash;
    }

	
	public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        // Field equality is delegated to BatchInfoFilterableField.equals; the sort order is then
        // compared by reference.
        if (!biField.equals(((BatchInfoSortableField) obj).getFilterableField()))
        	return false;
        
        BatchInfoSortableField other = (BatchInfoSortableField) obj;
        if (this.sortOrder != other.sortOrder)
            return false;

        return true;
    }
	
	
    public BatchInfoSortableField clone()
    {
        BatchInfoSortableField newField = null;
        try
        {
            // Object.clone copies fields shallowly, so the clone shares the same
            // BatchInfoFilterableField instance; the exception cannot arise because the class
            // implements Cloneable.
            newField = (BatchInfoSortableField) super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new RuntimeException(ex);
        }
        return newField;
    }
    
    
    /**
     * Performs the same checks as equals but ignores the sort order, so PRIORITY_ASC and
     * PRIORITY_DESC count as the same field.
     */
    public boolean isSameField(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        if (!biField.equals(((BatchInfoSortableField) obj).getFilterableField()))
        	return false;
        
        return true;
    }
	
	
	// Caution: deletes items from the list, keeping the first entry for each field
	public static void removeNonUniqueFields(List<BatchInfoSortableField> list) {
		
		for (int i=0; i<list.size(); i++) {
			BatchInfoSortableField field = list.get(i);
			// j only advances when nothing was removed, since remove(j) shifts the next element
			// into position j. For [BATCH_NAME asc, PRIORITY desc, BATCH_NAME desc] the third
			// entry is dropped and the first two remain. The list must be modifiable.
			for (int j=i+1; j<list.size(); ) {
				BatchInfoSortableField fld = list.get(j);
				if (field.isSameField(fld))
					list.remove(j);
				else
					j++;
			}
		}
	}
	
	
	// Returns something like "order by COUNT asc". If there are no fields, the empty string is returned.
	public static String getOrderSqlClause(List<BatchInfoSortableField> sortablefields, Map<BatchInfoFilterableField, String> colnames) {
		
		if (sortablefields == null || sortablefields.isEmpty())
			return "";

		// Changes the caller's list in place: a field repeated later with another direction is
		// dropped before any SQL is built, so the first occurrence wins.
		removeNonUniqueFields(sortablefields);		
		
		List<String> fields = new ArrayList<String>();
		for (BatchInfoSortableField fld : sortablefields) {
			String colname = colnames.get(fld.getFilterableField());
			// Fields with no column in the map are skipped; if none map, the empty string below is
			// returned rather than a bare "order by".
			if (colname != null)
				fields.add(String.format("%s %s", colname, fld.isAscending() ? "asc" : "desc"));
		}

		if (fields.isEmpty())
			return "";

		return "order by " + StringUtils.listToString(", ", fields);
	}
	
	
	public static void printList(List<BatchInfoSortableField> list) {
		
		for (BatchInfoSortableField fld: list) {
			System.out.println(fld);
		}
	}
	
	
	public static BatchInfoSortableField valueOf(String str) {
		
		if (str == null)
			return null;
		
		if (str.equals("BATCH_NAME_ASC"))
			return BATCH_NAME_ASC;
		
		if (str.equals("BATCH_NAME_DESC"))
			return BATCH_NAME_DESC;
		
		if (str.equals("JOB_NAME_ASC"))
			return JOB_NAME_ASC;
		
		if (str.equals("JOB_NAME_DESC"))
			return JOB_NAME_DESC;
		
		if (str.equals("CREATOR_USERNAME_ASC"))
			return CREATOR_USERNAME_ASC;
		
		if (str.equals("CREATOR_USERNAME_DESC"))
			return CREATOR_USERNAME_DESC;
		
		if (str.equals("CREATION_DATE_ASC"))
			return CREATION_DATE_ASC;
		
		if (str.equals("CREATION_DATE_DESC"))
			return CREATION_DATE_DESC;
		
		if (str.equals("PRIORITY_ASC"))
			return PRIORITY_ASC;
		
		if (str.equals("PRIORITY_DESC"))
			return PRIORITY_DESC;
		
		if (str.equals("STEP_NAME_ASC"))
			return STEP_NAME_ASC;
		
		if (str.equals("STEP_NAME_DESC"))
			return STEP_NAME_DESC;
		
		// "*_ASC" or "*_DESC"
		int pos = str.lastIndexOf("_");
		// Splits at the last underscore, so "PAGE_COUNT_DESC" gives field name "PAGE_COUNT" and
		// order "DESC". A string with no underscore makes pos -1, and substring then throws
		// StringIndexOutOfBoundsException.
		String filterableFieldName = str.substring(0, pos);
		String orderString = str.substring(pos+1);

		BatchInfoFilterableField fld = new BatchInfoFilterableField(filterableFieldName);
		// Only an exact "ASC" gives ascending; any other suffix, such as "asc", yields DESCENDING.
		Field.SortingType sortOrder = orderString.equals("ASC") ? Field.SortingType.ASCENDING : Field.SortingType.DESCENDING;

		return new BatchInfoSortableField(fld, sortOrder);
	}
	
	
	public static String instanceName(BatchInfoSortableField fld) {
		
		if (fld == null)
			return null;
		
		// Matching uses equals, so a newly built instance equal to a preset still gets the
		// preset's name.
		if (fld.equals(BATCH_NAME_ASC))
			return "BATCH_NAME_ASC";
		
		if (fld.equals(BATCH_NAME_DESC))
			return "BATCH_NAME_DESC";
		
		if (fld.equals(JOB_NAME_ASC))
			return "JOB_NAME_ASC";
		
		if (fld.equals(JOB_NAME_DESC))
			return "JOB_NAME_DESC";
		
		if (fld.equals(CREATOR_USERNAME_ASC))
			return "CREATOR_USERNAME_ASC";
		
		if (fld.equals(CREATOR_USERNAME_DESC))
			return "CREATOR_USERNAME_DESC";
		
		if (fld.equals(CREATION_DATE_ASC))
			return "CREATION_DATE_ASC";
		
		if (fld.equals(CREATION_DATE_DESC))
			return "CREATION_DATE_DESC";
		
		if (fld.equals(PRIORITY_ASC))
			return "PRIORITY_ASC";
		
		if (fld.equals(PRIORITY_DESC))
			return "PRIORITY_DESC";
		
		if (fld.equals(STEP_NAME_ASC))
			return "STEP_NAME_ASC";
		
		if (fld.equals(STEP_NAME_DESC))
			return "STEP_NAME_DESC";		
		
		// The fallback builds the name_ASC or name_DESC form that valueOf splits at the last
		// underscore.
		return fld.biField.fieldName + "_" + (fld.sortOrder == Field.SortingType.ASCENDING ? "ASC" : "DESC");
	}
}
