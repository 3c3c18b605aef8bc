/*
 * Decides which batches pass a saved filter by combining the conditions in filters under one
 * logical operator. The conditions are either evaluated in memory against each BatchInfo or turned
 * into an SQL where clause. getSqlClause and isBatchAllowed with sqlOnly set work as a pair: the
 * clause pushes down each condition that has an SQL form and writes 1=1 for the rest, and the
 * in-memory pass then checks what the query could not. With a null operator, isBatchAllowed looks
 * only at the first condition. Sort fields, name, type and user id are stored alongside the
 * conditions.
 */
package daltetec.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import scanclient.comm.BatchInfo;
import scanclient.model.AbstractVersionedEntity;
import scanclient.util.StringUtils;

public class BatchInfoFilter
		extends AbstractVersionedEntity
{
	
	public static enum Type
	{
		GLOBAL,
		USER_GET_NEXT_INDEX_TASK,
		USER_SELECT_SCAN_TASK,
		USER_SELECT_INDEX_TASK,
		BATCH_MANAGER;
	}
	
	/**
	 * Expected to hold BatchInfoCondition objects; the constructors check this, and isBatchAllowed
	 * and getSqlClause cast each element to that class.
	 */
	protected List<Condition.ICondition> filters = new ArrayList<Condition.ICondition>();
	/**
	 * Null means a single condition, and isBatchAllowed then evaluates only the first entry of
	 * filters.
	 */
	protected LogicalOperator operator = null;
	protected List<BatchInfoSortableField> sortFields = null;
	protected String name = null;
	protected Type type;
	/**
	 * Transient, so Java serialization skips it and a deserialized filter reads 0 until setUserId
	 * is called.
	 */
	protected transient long userId = 0;
	
	public BatchInfoFilter()
	{}
	
	public BatchInfoFilter(BatchInfoCondition condition)
	{
		operator = null;
		filters.add(condition);
	}
	
	public BatchInfoFilter(LogicalOperator operator, Condition.ICondition... conditions)
	{
		this.operator = operator;
		for(Condition.ICondition condition: conditions)
		{
			if(condition instanceof BatchInfoCondition)
				filters.add(condition);
			else
				throw new RuntimeException("Incompatible ICondition class " + condition.getClass().getName());
		}
	}
	
	@Override
	public BatchInfoFilter backup()
	{
		BatchInfoFilter filter = (BatchInfoFilter) super.backup();
		// New lists, so adding to or clearing the copy's lists leaves this filter's lists
		// unchanged; the condition and sort field objects inside them are still shared.
		filter.filters = (this.filters==null?null:new ArrayList<Condition.ICondition>(this.filters));
		filter.sortFields = (this.sortFields==null?null:new ArrayList<BatchInfoSortableField>(sortFields));
		return filter;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public BatchInfoFilter clone()
	{
		BatchInfoFilter clone = (BatchInfoFilter)super.clone();
		// Same list copying as in backup, with the same sharing of the elements.
		clone.filters = (this.filters==null?null:new ArrayList<Condition.ICondition>(filters));
		clone.sortFields = (this.sortFields==null?null:new ArrayList<BatchInfoSortableField>(sortFields));
		return clone;
	}
	
	public boolean isBatchAllowed(BatchInfo info, boolean sqlOnly)
	{
		if(operator == null)
		{
			if(filters.isEmpty())
				return true;
			BatchInfoCondition condition = (BatchInfoCondition)filters.get(0);
			// With sqlOnly set, the query is taken to have applied any condition that has an SQL
			// form already, so only a condition without one is evaluated here.
			if(sqlOnly && (condition.getCondition() instanceof Condition.ISqlCondition))
				return true;
			return condition.isTrue(info);
		}
		else
		{
			if(sqlOnly)
			{
				// only the conditions not already handled by SQL are evaluated here
				List<Condition.ICondition> sqlFilters = new ArrayList<Condition.ICondition>();
				for(Condition.ICondition condition: filters)
				{
					// sqlFilters collects the conditions that are not ISqlCondition, which are the
					// ones the query could not apply.
					if(!(((BatchInfoCondition)condition).getCondition() instanceof Condition.ISqlCondition))
						sqlFilters.add(condition);
				}
				// True when the query covered every condition. Otherwise, under OR a non-SQL
				// condition became 1=1 in getSqlClause, which makes the whole clause true, so
				// every condition has to be checked again in memory.
				if(sqlFilters.isEmpty())
					return true;
				// Only AND can skip the SQL conditions; other operators need every condition.
				if(operator != LogicalOperator.AND)
					return new Condition.LogicalCondition(filters, operator).isTrue(info);
				// Under AND, the query already enforced every SQL condition, so only the remaining
				// ones need checking.
				return new Condition.LogicalCondition(sqlFilters, operator).isTrue(info);
			}
			else
				return new Condition.LogicalCondition(filters, operator).isTrue(info);
		}
	}
	
	@SuppressWarnings("unused")
	private List<Condition.ICondition> getConditionsList()
	{
		return filters;
	}

	@SuppressWarnings("unused")
	private void setConditionsList(List<Condition.ICondition> conditions)
	{
		this.filters = conditions;
	}

	public List<Condition.ICondition> getFilters() {
		// Read-only view; change the conditions through addFilter and clearFilters.
		return Collections.unmodifiableList(filters);
	}
	
	public void clearFilters()
	{
		filters.clear();
	}
	
	public void addFilter(Condition.ICondition filter) {
		this.filters.add(filter);
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public void setOperator(LogicalOperator operator) {
		this.operator = operator;
	}

	@SuppressWarnings("unused")
	private List<BatchInfoSortableField> getSortFieldsList()
	{
		return sortFields;
	}
	
	@SuppressWarnings("unused")
	private void setSortFieldsList(List<BatchInfoSortableField> fields)
	{
		this.sortFields = fields;
	}

	public List<BatchInfoSortableField> getSortFields()
	{
		// Never null: the result is an empty list when no sort field was ever added.
		return (sortFields!=null)?Collections.unmodifiableList(sortFields):Collections.<BatchInfoSortableField>emptyList();
	}
	
	public void clearSortFields()
	{
		if(sortFields != null)
			sortFields.clear();
	}
	
	public void addSortField(BatchInfoSortableField field)
	{
		// The list is created lazily, so a filter without sort fields keeps null, which backup and
		// clone preserve.
		if(sortFields == null)
			sortFields = new ArrayList<BatchInfoSortableField>();
		sortFields.add(field);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public Type getFilterType() {
		return type;
	}

	public void setFilterType(Type type) {
		this.type = type;
	}
	
	public List<BatchInfo> filterBatches(List<BatchInfo> batches, boolean sqlOnly)
	{
		List<BatchInfo> filteredBatches = new ArrayList<BatchInfo>();
		for(BatchInfo batch: batches)
		{
			// Keeps the input order and leaves the given list untouched.
			if(isBatchAllowed(batch, sqlOnly))
				filteredBatches.add(batch);
		}
		return filteredBatches;
	}

	public String getSqlClause(Map<BatchInfoFilterableField, String> fieldColumns, Map<String, Object> parameters, Condition.IParameterEvaluator evaluator, String sTimeZone)
	{
		// Decoded once, so every condition is given the same zone.
		TimeZone zone = decodeTimeZoneId(sTimeZone);
		List<String> words = new ArrayList<String>();
		for(Condition.ICondition icondition: filters)
		{
			BatchInfoCondition condition = (BatchInfoCondition)icondition;
			String clause = condition.getSqlClause(fieldColumns, parameters, evaluator, zone);
			// A condition without an SQL form becomes 1=1 so that it does not narrow the query;
			// isBatchAllowed with sqlOnly checks it afterwards. For example, AND over an SQL
			// condition c and a non-SQL condition gives (c AND 1=1).
			if(clause != null)
				words.add(clause);
			else
				words.add("1=1");
		}
		// With no conditions the result is the empty string rather than empty parentheses.
		if(words.isEmpty())
			return "";
		// NOT negates the first condition, as isBatchAllowed does; OR and a null operator join
		// with OR.
		if(operator==LogicalOperator.NOT)
			return "1=1".equals(words.get(0)) ? "(1=1)" : "(NOT " + words.get(0) + ")";
		String sep = (operator==LogicalOperator.AND?" AND ":" OR ");
		return "(" + StringUtils.listToString(sep, words) + ")";
	}
	
	public TimeZone decodeTimeZoneId(String sTimeZone)
	{
		TimeZone zone;
		// A numeric string is read as a raw offset from UTC in milliseconds, the form
		// encodeTimeZoneId writes. For example, "3600000" gives a zone one hour ahead whose id is
		// that string and which has no daylight saving rules. Other text goes to
		// TimeZone.getTimeZone, which returns GMT for an id it does not know. Null or empty text
		// gives the JVM default zone.
		if(!StringUtils.nullOrEmpty(sTimeZone))
		{
			try {
				int offset = Integer.parseInt(sTimeZone);
				zone = new SimpleTimeZone(offset, sTimeZone);
			} catch(Exception e){
				zone = TimeZone.getTimeZone(sTimeZone);
			}
		}
		else
			zone = TimeZone.getDefault();
		return zone;
	}
	
	public static String encodeTimeZoneId(TimeZone zone)
	{
		// Keeps only the raw offset, so a zone's daylight saving rules are lost once it is decoded
		// again.
		return Integer.toString(zone.getRawOffset());
	}
}
