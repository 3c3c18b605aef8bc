package daltetec.filter;

import java.util.Map;
import java.util.TimeZone;

import scanclient.comm.BatchInfo;

/**
 * A class used to express a condition about a Batch Info field 
 */
public class BatchInfoCondition
		implements Condition.ICondition, Cloneable
{
	/** The batch Info field. */
	private BatchInfoFilterableField batchInfoField = null;
	/** The condition. */
	private Condition.ICondition condition = null;
	
	/**
	 * Instantiates a new empty BatchInfoCondition.
	 */
	@SuppressWarnings("unused")
	private BatchInfoCondition() {}

	/**
	 * Instantiates a new BatchInfoCondition.
	 *
	 * @param batchInfoField the batch Info field
	 * @param condition the condition
	 */
	public BatchInfoCondition(BatchInfoFilterableField batchInfoField, Condition.ICondition condition)
	{
		// isTrue hands the wrapped condition a single field value, never a BatchInfo, so a
		// LogicalCondition cannot be nested here. Combining conditions is done by
		// BatchInfoFilter's operator instead.
		if(condition instanceof Condition.LogicalCondition)
			throw new RuntimeException("LogicalCondition cannot be used with BatchInfoCondition");
		this.batchInfoField = batchInfoField;
		this.condition = condition;
	}
	
	/*
	 * the object given as parameter is in fact a 'BatchInfo'
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean isTrue(Object info)
	{
		// A null or non-BatchInfo argument throws rather than evaluating to false.
		if(!(info instanceof BatchInfo))
			throw new RuntimeException("Expecting BatchInfo but got " + (info!=null?info.getClass().getName():"null"));
		// The value is null when the field cannot be read, so the wrapped condition must accept
		// null.
		Object value = batchInfoField.getValue((BatchInfo)info);
		return condition.isTrue(value);
	}

	/**
	 * Gets the batch Info field.
	 *
	 * @return the batch Info field
	 */
	public BatchInfoFilterableField getBatchInfoField() {
		return batchInfoField;
	}
	
	/**
	 * Sets the batch Info field.
	 *
	 * @param field the new batch Info field
	 */
	@SuppressWarnings("unused")
	private void setBatchInfoField(BatchInfoFilterableField field)
	{
		batchInfoField = field;
	}

	/**
	 * Gets the condition part.
	 *
	 * @return the condition
	 */
	public Condition.ICondition getCondition() {
		return condition;
	}
	
	/**
	 * Sets the condition part.
	 *
	 * @param condition the new condition
	 */
	@SuppressWarnings("unused")
	private void setCondition(Condition.ICondition condition) {
		this.condition = condition;
	}

	@Override
	public Condition.ECondition getECondition() {
		return condition.getECondition();
	}

	@Override
	public String getTranslatedString() {
		return String.format("%s %s", (batchInfoField!=null?batchInfoField.getFieldDisplayName():null), (condition!=null?condition.getTranslatedString():null));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getTranslatedString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public BatchInfoCondition clone()
	{
		try {
			BatchInfoCondition clone = (BatchInfoCondition)super.clone();
			// Only AbstractCondition instances are copied. Any other condition, and the field,
			// stay shared between original and clone.
			if(condition instanceof Condition.AbstractCondition<?>)
				clone.condition = ((Condition.AbstractCondition<?>)condition).clone();
			return clone;
		} catch(CloneNotSupportedException cne)
		{
			throw new RuntimeException(cne);
		}
	}

	
	/**
	 * Gets the SQL clause to use in the where part of the query
	 *
	 * @param fieldColumns the SQL column where to find the data of each field
	 * @param parameters the map in which the parameters are added
	 * @param evaluator the evaluator in case of need to substitute parameters
	 * @param zone the time zone used to decode date and/or times
	 * @return the SQL clause, null if cannot be evaluated
	 */
	public String getSqlClause(Map<BatchInfoFilterableField, String> fieldColumns, Map<String, Object> parameters, Condition.IParameterEvaluator evaluator, TimeZone zone)
	{
		// Null tells BatchInfoFilter to write "1=1" and leave this condition to the in-memory
		// pass.
		if(!(condition instanceof Condition.ISqlCondition))
			return null;
		// The zone is set on the condition object itself and stays there for later calls. A null
		// zone leaves the one set before in place.
		if(condition instanceof Condition.TimeZoneDependedCondition)
		{
			if(zone != null)
				((Condition.TimeZoneDependedCondition)condition).setZone(zone);
		}
		// The column is null when the field has no entry in the map.
		String column = fieldColumns.get(batchInfoField);
		return ((Condition.ISqlCondition)condition).getSqlClause(column, parameters, evaluator);
	}	
}
