/*
 * Names a field of BatchInfo that filters can test, and reads that field's value from a BatchInfo
 * by reflection on its public fields. Static instances cover the standard fields. valueOf and
 * instanceName convert between constant names and instances, and any other name becomes a new
 * instance, so custom fields take the same path. Equality and hashing depend on the field name
 * alone, which lets instances act as map keys, as in the column map that
 * BatchInfoFilter.getSqlClause passes down. Display names come from two static hooks shared by
 * every instance.
 */
package daltetec.filter;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.Function;

import scanclient.comm.BatchInfo;
import scanclient.util.translate.Translator;

public class BatchInfoFilterableField <T>
		implements FilterableField<BatchInfo, T>, Serializable, Cloneable
{
	/**
	 * Each string is the name of a public BatchInfo field read by getValue. The type argument
	 * states the value type callers expect, but nothing checks it at runtime.
	 */
	public static BatchInfoFilterableField<String> BATCH_NAME = new BatchInfoFilterableField<String>("batchName");
	public static BatchInfoFilterableField<String> NODE_DESCRIPTION = new BatchInfoFilterableField<String>("description");
	public static BatchInfoFilterableField<String> BATCH_STATUS = new BatchInfoFilterableField<String>("status");
	public static BatchInfoFilterableField<String> JOB_NAME = new BatchInfoFilterableField<String>("jobName");
	public static BatchInfoFilterableField<String> NODE_TYPE = new BatchInfoFilterableField<String>("nodeType");
	public static BatchInfoFilterableField<String> CREATOR_USERNAME = new BatchInfoFilterableField<String>("createUserUsername");
	public static BatchInfoFilterableField<Date> CREATION_DATE = new BatchInfoFilterableField<Date>("created");	
	public static BatchInfoFilterableField<Integer> PRIORITY = new BatchInfoFilterableField<Integer>("priority");
	public static BatchInfoFilterableField<String> STEP_NAME = new BatchInfoFilterableField<String>("currentStepName");
	public static BatchInfoFilterableField<String> ACTIVITY = new BatchInfoFilterableField<String>("activity");
	public static BatchInfoFilterableField<String> STEP_STATE = new BatchInfoFilterableField<String>("stepState");
	
	/**
	 * Static and shared by every instance; toString uses it only when customFieldDisplayProvider
	 * is unset or returns null.
	 */
	public static Translator translator = null;
	
	protected String fieldName;
	
	private BatchInfoFilterableField() {}
	
	public BatchInfoFilterableField(String fieldName)
	{
		super();
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
	
	@SuppressWarnings("unused")
	private void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldDisplayName() {
		return toString();
	}
	
	/**
	 * Consulted first by toString; a null result falls through to the translator and then to the
	 * raw field name.
	 */
	public static Function<BatchInfoFilterableField, String> customFieldDisplayProvider;
	
	@SuppressWarnings("unchecked")
	@Override
	public T getValue(BatchInfo batchInfo)
	{
		try {
			// getField finds only public fields, inherited ones included. A missing or
			// inaccessible field gives null instead of an exception.
			Field field = batchInfo.getClass().getField(fieldName);
			Object value = field.get(batchInfo);
			// Unchecked cast: because of erasure, a value of another type is not caught here and
			// fails only where the caller uses it as T.
			return (T)value;
		}
		catch (NoSuchFieldException e) 
		{
			return null;
		} 
		catch (IllegalAccessException e) 
		{
			return null;
		} 
		catch (SecurityException e) 
		{
			return null;
		}
		
	}
	
	public String toString()
	{
		// The catch blocks here and below rethrow the same SecurityException, so they behave as if
		// they were not there.
		if(customFieldDisplayProvider != null) try{
			String sField = customFieldDisplayProvider.apply(this);
			if(sField != null)
				return sField;
		}catch(SecurityException se) 
		{
			throw se;
		}
		if(translator != null)
		{
			try {
				String sField = translator.getTransMsg(fieldName, "BatchInfoFilterableField");
				// Compared by identity, so only the NOT_FOUND object itself counts as a missing
				// translation, and the code then falls back to fieldName.
				if(sField != Translator.NOT_FOUND)
					return sField;
			} catch(SecurityException se)
			{
				throw se;
			}
			return fieldName; 
		}
		return fieldName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		try {
			// Uses only fieldName, in line with equals; a null name gives 89 * 7 = 623.
			hash = 89 * hash + (fieldName != null ? fieldName.hashCode() : 0);
		}catch(SecurityException se) 
		{
			throw se;
		}
		return hash;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		try {
			if (this == obj) {
				return true;
			}
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if (obj == null) {
				return false;
			}
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			// Requires the exact same class, and the type argument plays no part: new
			// BatchInfoFilterableField<String>("priority") equals PRIORITY.
			if (getClass() != obj.getClass()) {
				return false;
			}
		}catch(SecurityException se) 
		{
			throw se;
		}
		final BatchInfoFilterableField other = (BatchInfoFilterableField) obj;
		try {
			if (this.fieldName == null) {
				if (other.fieldName != null) {
					return false;
				}
			} else if (!this.fieldName.equals(other.fieldName)) {
				return false;
			}
		}catch(SecurityException se) 
		{
			throw se;
		}
		return true;
	}
	
	public static BatchInfoFilterableField valueOf(String name)
	{
		try {
			// Null gives null, and each constant's name gives the shared instance, so
			// valueOf("PRIORITY") returns PRIORITY.
			if(name == null)
				return null;
			if(name.equals("BATCH_NAME"))
				return BATCH_NAME;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("NODE_DESCRIPTION"))
				return NODE_DESCRIPTION;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("BATCH_STATUS"))
				return BATCH_STATUS;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("JOB_NAME"))
				return JOB_NAME;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("NODE_TYPE"))
				return NODE_TYPE;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("CREATOR_USERNAME"))
				return CREATOR_USERNAME;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("CREATION_DATE"))
				return CREATION_DATE;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("PRIORITY"))
				return PRIORITY;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("STEP_NAME"))
				return STEP_NAME;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("ACTIVITY"))
				return ACTIVITY;
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(name.equals("STEP_STATE"))
				return STEP_STATE;
		}catch(SecurityException se) 
		{
			throw se;
		}
		// Any other name becomes a new instance with that text as its field name, so
		// valueOf("myField") reads BatchInfo's public field myField.
		return new BatchInfoFilterableField(name);
	}
	
	public static String instanceName(BatchInfoFilterableField field)
	{
		// Inverse of valueOf, matched by equals, so any instance whose field name is "batchName"
		// yields "BATCH_NAME". If a custom field's name equals a constant name, such as
		// "PRIORITY", passing the result back through valueOf gives the PRIORITY constant, whose
		// field name is "priority".
		try {
			if(field == null)
				return null;
			if(field.equals(BATCH_NAME))
				return "BATCH_NAME";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(NODE_DESCRIPTION))
				return "NODE_DESCRIPTION";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(BATCH_STATUS))
				return "BATCH_STATUS";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(JOB_NAME))
				return "JOB_NAME";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(NODE_TYPE))
				return "NODE_TYPE";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(CREATOR_USERNAME))
				return "CREATOR_USERNAME";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(CREATION_DATE))
				return "CREATION_DATE";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(PRIORITY))
				return "PRIORITY";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(STEP_NAME))
				return "STEP_NAME";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(ACTIVITY))
				return "ACTIVITY";
		}catch(SecurityException se) 
		{
			throw se;
		}
		try {
			if(field.equals(STEP_STATE))
				return "STEP_STATE";
		}catch(SecurityException se) 
		{
			throw se;
		}
		// Fields that match no constant return their own field name, which valueOf turns back into
		// an equal instance.
		return field.fieldName;
	}
	
}
