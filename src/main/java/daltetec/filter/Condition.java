/*
 * Defines filter conditions that test a field value in two ways: isTrue checks a Java value in
 * memory, and getSqlClause writes a parenthesised SQL fragment and adds its bound values to a
 * shared named-parameter map. Arguments that are strings starting with ':' are resolved through an
 * IParameterEvaluator only when SQL is built. If an argument resolves to
 * IBatchFilter.SKIP_FILTER_CONDITION, the clause builder returns null instead of a fragment.
 * Parameter names are numbered from the map's current size, so one map passed through successive
 * calls collects conditionValue1, conditionValue2 and so on. ECondition labels each kind with the
 * field class it suits, LogicalCondition combines conditions with AND, OR or NOT for in-memory
 * checks, and the static translator and locale shape every description.
 */
package daltetec.filter;

import com.miriria.utils.batchfilter.IBatchFilter;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.regex.Pattern;

import scanclient.model.AbstractUuidEntity;
import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

import daltetec.util.DateUtils;

/**
 * Serves only as a holder for the nested condition types and the static settings they share; it
 * declares no instance state of its own.
 */
public class Condition
{
	/**
	 * Shared by all instances and used by the BetweenCondition and SetCondition descriptions;
	 * while it is null those fall back to the ECondition name. It is distinct from
	 * ECondition.translator, which affects only the enum names.
	 */
	public static Translator translator = null;
	/**
	 * Locale for formatting Date arguments in descriptions; null selects the JVM default locale.
	 * It is static, so setting it changes the text of every condition, old or new.
	 */
	public static Locale locale = null;
	
	/**
	 * Written between quotes as a literal into the Empty and NotEmpty SQL clauses; it is public
	 * and not final, so changing it affects every clause built afterwards.
	 */
	public static String EMPTY_STRING = "";


	/****************************** Conditions *****************************************/
	/**
	 * Identifier for conditions
	 *
	 */
	
	public enum ECondition
	{
			/**
			 * The first class is the kind of field value the condition applies to, and any further
			 * classes list the arguments it expects. Empty and the relative date kinds such as
			 * Today take none, and the Between kinds take two.
			 */
			Equal(Object.class,			        Object.class),
			NotEqual(Object.class,		    	Object.class),
			Empty(Object.class),
			NotEmpty(Object.class),
			InSet(Object.class,			        Object[].class),
			NotInSet(Object.class,		    	Object[].class),
			LessThan(Number.class,			    Number.class),
			LessThanOrEqual(Number.class,	    Number.class),
			GreaterThan(Number.class,		    Number.class),
			GreaterThanOrEqual(Number.class,	Number.class),
			Between(Number.class,			    Number.class,	Number.class),
			NotBetween(Number.class,		    Number.class,	Number.class),
			BeginsWith(String.class,		    String.class),
			EndsWith(String.class,			    String.class),
			Contains(String.class,			    String.class),
			NotContains(String.class,		    String.class),
			Before(Date.class,			        Date.class),
			BeforeOrEqual(Date.class,		    Date.class),
			After(Date.class,			        Date.class),
			AfterOrEqual(Date.class,		    Date.class),
			DateBetween(Date.class,			    Date.class,	Date.class),
			DateNotBetween(Date.class,		    Date.class,	Date.class),
			Today(Date.class),
			Yesterday(Date.class),
			Tomorrow(Date.class),
			CurrentWeek(Date.class),
			LastWeek(Date.class),
			NextWeek(Date.class),
			CurrentMonth(Date.class),
			LastMonth(Date.class),
			NextMonth(Date.class),
			CurrentQuarter(Date.class),
			LastQuarter(Date.class),
			NextQuarter(Date.class),
			CurrentYear(Date.class),	
			LastYear(Date.class),			
			NextYear(Date.class),                 
			/**
			 * The logical kinds take condition arrays or a single condition instead of a field
			 * value, so getConditionsForClass offers them only for classes assignable to those
			 * types.
			 */
			LogicalAnd(ICondition[].class,	    ICondition[].class),
			LogicalOr(ICondition[].class,		ICondition[].class),
			LogicalNot(ICondition.class,		ICondition.class);


		/**
		 * Trnaslator for condition type names
		 */
		public static Translator translator = null;

		/**
		 * Field class
		 */
		@SuppressWarnings("rawtypes")
		private Class		clazz		= null;

		/**
		 * Format of the arguments, in which they should be given
		 */
		@SuppressWarnings("rawtypes")
		private Class[] 	argClasses	= null;

		/**
		 * Constructor
		 *
		 * @param clazz - field class
		 * @param argClasses - format of the arguments
		 */
		@SuppressWarnings("rawtypes")
		ECondition(Class clazz, Class... argClasses)
		{
			// The varargs are split here: the first class goes to clazz and the rest to
			// argClasses, so Equal stores {Object.class} and Empty stores an empty array.
			this.clazz = clazz;
			this.argClasses = argClasses;
		}

		/**
		 * Returns format of the arguments, in which they should be given
		 *
		 * @return format of the arguments, in which they should be given
		 */
		@SuppressWarnings("rawtypes")
		public Class[] getExpectedArgClasses()
		{
			// Returns the internal array itself, so a caller writing into it changes the expected
			// classes for every use of this constant.
			return argClasses;
		}

		/**
		 * Returns conditions, which can be applied to fields of the given class
		 *
		 * @return conditions, which can be applied to fields of the given class
		 */
		@SuppressWarnings("rawtypes")
		public static List<ECondition>	 getConditionsForClass(Class clazz)
		{
			// Keeps each constant whose field class is the given class or a supertype of it, in
			// declaration order. For Integer.class that is the six Object-based kinds followed by
			// the six Number kinds; for String.class it is the Object kinds plus BeginsWith
			// through NotContains. A null class makes isAssignableFrom throw NullPointerException.
			List<ECondition> res = new ArrayList<>();

			for(ECondition econd : values())
			{
				if (econd.clazz.isAssignableFrom(clazz))
					res.add(econd);
			}

			return res;
		}

		@Override
		public String toString()
		{
			// Uses the enum's own translator, not Condition.translator. When that translator is
			// null, the declared constant name such as GreaterThanOrEqual is returned, and
			// AbstractCondition.getTranslatedString shows that name too.
			if (translator==null)
				return super.toString();
			else
				return translator.enumToString(this);
		}
	}

	/**
	 * Contract shared by the conditions here: an in-memory test plus an identifying kind and a
	 * description. T is the type of the value being tested; LogicalCondition implements it raw.
	 */
	public static interface ICondition<T>
	{
		/**
		 * Checks, whether the given object complies with the condition
		 *
		 * @param value object to check for compliance with the condition
		 */
		public boolean isTrue(T value);
		
		/**
		 * Constant, identifying condition
		 */
		public ECondition getECondition();

		/**
		 * Human-readable string, describing the condition and its argument(s)
		 */
		public String getTranslatedString();
	}

	/**
	 * Used by AbstractCondition.evaluate, which passes the whole reference including the leading
	 * colon, for example ':since', and uses whatever comes back as the argument.
	 */
	public static interface IParameterEvaluator
	{
    	/**
    	 * Evaluates the parameter with the given name
    	 *
    	 * @param paramName name of the parameter to evaluate
    	 * @return value of the parameter
    	 */
    	public Object evaluateParameter(String paramName);
	}

	/**
	 * Implementations here return a parenthesised fragment such as '(amount < :conditionValue3)'.
	 * The argument-taking ones return null when an argument resolves to
	 * IBatchFilter.SKIP_FILTER_CONDITION.
	 */
	public static interface ISqlCondition
	{
    	/**
    	 * Returns SQL clause, describing the condition
    	 *
    	 * @param field field to form clause for
    	 * @param namedParameters map of named parameters, mapping parameter name to its value. This method updates this map by
    	 * adding parameter names and their corresponding values
    	 * @param paramEvaluator evaluator for parameters referenced by the condition values
    	 */
		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator);
	}
	
	/**
	 * Base for the field-value conditions: it holds the ECondition kind and the
	 * parameter-resolution step that the argument-taking subclasses run before binding values.
	 */
	public static abstract class AbstractCondition<T> extends AbstractUuidEntity implements ICondition<T>, ISqlCondition, Serializable 
	{
		/**
		 * Kind of operator to apply to argument(s)
		 */
		protected ECondition	econd	= null;

		protected AbstractCondition(ECondition econd)
		{
			// The kind is stored without a null check, but getTranslatedString dereferences it, so
			// a null kind fails only when a description is requested.
			this.econd = econd;
		}

		public ECondition getECondition() //NOSONAR
		{
			return econd;
		}

		public String getTranslatedString() //NOSONAR
		{
			// The default description is the kind name alone. SimpleCondition and RegexMatch
			// replace it with the name plus their argument, and BetweenCondition and SetCondition
			// fall back to it when no translated message is found.
			return econd.toString();
		}
		
		@Override
		public AbstractCondition clone()
		{
			// Narrows the base entity's clone to AbstractCondition so callers need no cast; which
			// fields are copied is decided by that base clone.
			return (AbstractCondition)super.clone();
		}
		
		/**
		 * Evaluates value for the condition.
		 * 
		 * If value is a string, starting with ':', then it is interpreted as a name of a parameter to evaluate, using the given evaluator.
		 * Then the method returns value of this parameter
		 *  
		 * @param value value from the external condition to evaluate
		 * @param evaluator parameter evaluator
		 * @return evaluated value
		 */
		protected Object evaluate(Object value, IParameterEvaluator evaluator)
		{
			// Without an evaluator every value is returned unchanged, including ':name' strings,
			// which then reach the SQL parameter map as literal text.
			if (evaluator==null)
				return value;
			
			// Only strings can be parameter references; numbers, dates and arrays pass straight
			// through.
			if (!(value instanceof String))
				return value;
			
			String s = (String)value;
			
			// The full string, colon included, is handed over as the parameter name. Whatever
			// comes back replaces the value, including null, an array or the skip marker; for
			// example ':limit' resolving to 100 yields 100.
			if (s.startsWith(":"))
				value = evaluator.evaluateParameter(s);
			
			return value;
		}
		
	}

	
    /**
     * Base for the conditions with exactly one argument. The argument is kept as given and is
     * resolved only when an SQL clause is built, never in isTrue.
     */
    public static abstract class SimpleCondition<T> extends AbstractCondition<T>
    {

		/**
		 * Right value for ECondition applied to the field
		 *
		 * If it is a string starting with ':', it is evaluated as a parameter name using the parameter evaluator,
		 * and the value of this parameter is used for the condition
		 */
		protected Object rValue = null;

		public SimpleCondition(ECondition econd, Object rValue)
		{
			super(econd);
			this.rValue = rValue;
		}

		/**
		 * Human-readable string, describing the condition and its argument(s)
		 */
		public final String getTranslatedString()
		{
			// Joins the kind name and the formatted argument with a space, giving for example
			// 'GreaterThan 10' without a translator. A null argument prints as 'null', and a Date
			// uses the long date and short time format.
			return String.format("%s %s", econd.toString(), getTranslatedArg(rValue));
		}

		/**
		 * Argument for the condition
		 *
		 * @return argument for the condition
		 */
		public Object getArgument()
		{
			return rValue;
		}

		/**
		 * Argument for the condition
		 *
		 * @param rValue argument for the condition
		 */
		private void setArgument(Object rValue) //NOSONAR
		{
			this.rValue = rValue;
		}
		
		
		/**
		 * Resolves the argument and checks it against clazz. Null and
		 * IBatchFilter.SKIP_FILTER_CONDITION are returned without the check, and anything else
		 * that is not an instance of clazz throws; for example LessThan built with '5' (no leading
		 * colon) fails because a String is not a Number.
		 */
		protected Object evaluateArgumentAsType(@SuppressWarnings("rawtypes") Class clazz, IParameterEvaluator evaluator)
		{
			Object val = evaluate(rValue, evaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION || val == null)
				return val;
			
			if (!clazz.isInstance(val))
				throw new RuntimeException(String.format("In condition %s, value [%s] is of class %s, whereas expected class is %s", getClass().getName(), val, val.getClass().getName(), clazz.getName()));

			return val;
		}    	
    }
	
	

	
	/**
	 * Formats one argument for a description. Dates get a long date part and a short time part in
	 * the static locale, or in the default locale when that is null; any other object uses
	 * toString; null stays null. A new DateFormat is built on each call.
	 */
	private static String getTranslatedArg(Object rValue)
	{
		String res = null;

		if(rValue instanceof Date)
		{
			java.text.DateFormat localeFormat = locale!=null
				? java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.LONG, java.text.DateFormat.SHORT, locale)
				: java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.LONG, java.text.DateFormat.SHORT);

			res = localeFormat.format(rValue);
		}
		else if(rValue != null)
			res = rValue.toString();

		return res;
	}

	/****************************** Comparison conditions *****************************************/

	public static final class Equals extends SimpleCondition<Object> implements ISqlCondition
	{
		/**
		 * Builds an instance with a null argument, for which isTrue holds only for null values.
		 */
		@SuppressWarnings("unused")
		private Equals(){this(null);}


		public Equals(Object rValue){super(ECondition.Equal, rValue);}

		public boolean isTrue(Object value)
		{
			if(value != null)
				return value.equals(rValue);
			else
				return value == rValue;
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			// The name comes from the map size before anything is added: with two entries already
			// present this becomes conditionValue3. A skipped argument returns before the put, so
			// the number is not used up.
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			Object val = evaluate(rValue, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			// String arguments are bound lower-cased, so ':x' resolving to 'ABC' binds 'abc'.
			// Other types are bound unchanged, and a null argument is bound as null.
			if (val instanceof String)
				namedParameters.put(paramName, ((String)val).toLowerCase());
			else
				namedParameters.put(paramName, val);

			return String.format("(%s = :%s)", field, paramName);
		}
	}

	public static final class NotEquals extends SimpleCondition<Object> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private NotEquals(){this(null);}
		
		public NotEquals(Object rValue){super(ECondition.NotEqual, rValue);}

		public boolean isTrue(Object value)
		{
			// Negation of Equals.isTrue: a null value is true only when the argument is non-null,
			// and equals still decides for non-null values.
			if (value != null)
				return !value.equals(rValue);
			else
				return value != rValue;
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			// Same naming, skip handling and lower-casing as Equals, producing '(field !=
			// :conditionValueN)'.
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			Object val = evaluate(rValue, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			if (val instanceof String)
				namedParameters.put(paramName, ((String)val).toLowerCase());
			else
				namedParameters.put(paramName, val);
			
			return String.format("(%s != :%s)", field, paramName);
		}
	}


	/**
	 * The four numeric comparisons share one shape: isTrue compares through doubleValue, and
	 * getSqlClause needs a Number after parameter resolution.
	 */
	public static final class LessThan extends SimpleCondition<Number> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private LessThan(){this(null);}

		public LessThan(Object rValue){super(ECondition.LessThan, rValue);}

		public boolean isTrue(Number value)
		{
			// A null value or a null argument gives false for every comparison, so an instance
			// made by the private constructor matches nothing.
			if(value == null || rValue == null)
				return false;

			// Both sides are widened to double, so mixed types compare by value: Integer 3 <
			// Double 3.5 is true. Longs beyond 2^53 can round together, so 9007199254740993 and
			// 9007199254740992 compare equal. The stored argument is cast directly, without
			// parameter resolution.
			return value.doubleValue() < ((Number)rValue).doubleValue();
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			// Resolution and the type check come first; a null argument passes through and is
			// bound as null.
			Object val = evaluateArgumentAsType(Number.class, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;

			// The name is chosen after the skip check, and a skip adds nothing to the map, so the
			// numbering continues from the same point either way.
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			namedParameters.put(paramName, val);

			return String.format("(%s < :%s)", field, paramName);
		}
	}

	public static final class LessThanOrEquals extends SimpleCondition<Number> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private LessThanOrEquals(){this(null);}

		public LessThanOrEquals(Object rValue){super(ECondition.LessThanOrEqual, rValue);}

		public boolean isTrue(Number value)
		{
			if(value == null || rValue == null)
				return false;

			// Inclusive: 5 <= 5.0 is true because both sides become 5.0.
			return value.doubleValue() <= ((Number)rValue).doubleValue();
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			Object val = evaluateArgumentAsType(Number.class, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;

			String paramName = "conditionValue" + (namedParameters.size() + 1);
			namedParameters.put(paramName, val);

			return String.format("(%s <= :%s)", field, paramName);
		}
	}


	public static final class GreaterThan extends SimpleCondition<Number> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private GreaterThan(){this(null);}

		public GreaterThan(Object rValue){super(ECondition.GreaterThan, rValue);}

		public boolean isTrue(Number value)
		{
			if(value == null || rValue == null)
				return false;

			// Strict comparison; NaN on either side makes it false.
			return value.doubleValue() > ((Number)rValue).doubleValue();
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			Object val = evaluateArgumentAsType(Number.class, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;

			String paramName = "conditionValue" + (namedParameters.size() + 1);
			namedParameters.put(paramName, val);

			return String.format("(%s > :%s)", field, paramName);
		}
	}


	public static final class GreaterThanOrEquals extends SimpleCondition<Number> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private GreaterThanOrEquals(){this(null);}

		public GreaterThanOrEquals(Object rValue){super(ECondition.GreaterThanOrEqual, rValue);}

		public boolean isTrue(Number value)
		{
			if(value == null || rValue == null)
				return false;

			// Inclusive counterpart of GreaterThan; NaN still gives false.
			return value.doubleValue() >= ((Number)rValue).doubleValue();
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			Object val = evaluateArgumentAsType(Number.class, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;

			String paramName = "conditionValue" + (namedParameters.size() + 1);
			namedParameters.put(paramName, val);

			return String.format("(%s >= :%s)", field, paramName);
		}
	}

	public static final class Before extends SimpleCondition<Date> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private Before(){this(null);}

		public Before(Object rValue){super(ECondition.Before, rValue);}

	    public boolean isTrue(Date value)
	    {
	    	if(value == null || rValue == null)
	    		return false;

	    	// Strictly earlier by milliseconds, so the same instant gives false. The argument is
	    	// cast to Date, so it must already be a Date and not a ':name' string at this point.
	    	return value.before((Date)rValue);
	    }

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			Object val = evaluateArgumentAsType(Date.class, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;

			String paramName = "conditionValue" + (namedParameters.size() + 1);
			namedParameters.put(paramName, val);

			// Date arguments are bound as Date objects, and the database compares them with '<'.
			return String.format("(%s < :%s)", field, paramName);
		}

	}

    public static final class BeforeOrEquals extends SimpleCondition<Date> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private BeforeOrEquals(){this(null);}

		public BeforeOrEquals(Object rValue){super(ECondition.BeforeOrEqual, rValue);}

	    public boolean isTrue(Date value)
	    {
	    	if(value == null || rValue == null)
	    		return false;

	    	// True when the value is earlier or equal to the millisecond by Date.equals; for
	    	// example 10:00:00.000 against 10:00:00.000 is true.
	    	return value.before((Date)rValue) || value.equals((Date)rValue);
	    }

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			Object val = evaluateArgumentAsType(Date.class, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;

			String paramName = "conditionValue" + (namedParameters.size() + 1);
			namedParameters.put(paramName, val);

			return String.format("(%s <= :%s)", field, paramName);
		}

	}

    public static final class After extends SimpleCondition<Date> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private After(){this(null);}

		public After(Object rValue){super(ECondition.After, rValue);}

	    public boolean isTrue(Date value)
	    {
	    	if(value == null || rValue == null)
	    		return false;

	    	// Strictly later; equal instants give false.
	    	return value.after((Date)rValue);
	    }

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			Object val = evaluateArgumentAsType(Date.class, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;

			String paramName = "conditionValue" + (namedParameters.size() + 1);
			namedParameters.put(paramName, val);

			return String.format("(%s > :%s)", field, paramName);
		}

	}

    public static final class AfterOrEquals extends SimpleCondition<Date> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private AfterOrEquals(){this(null);}

		public AfterOrEquals(Object rValue){super(ECondition.AfterOrEqual, rValue);}

	    public boolean isTrue(Date value)
	    {
	    	if(value == null || rValue == null)
	    		return false;

	    	// Later or equal, the mirror of BeforeOrEquals.
	    	return value.after((Date)rValue) || value.equals((Date)rValue);
	    }

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator paramEvaluator)
		{
			Object val = evaluateArgumentAsType(Date.class, paramEvaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;

			String paramName = "conditionValue" + (namedParameters.size() + 1);
			namedParameters.put(paramName, val);

			return String.format("(%s >= :%s)", field, paramName);
		}

	}

    /**
     * Base for range conditions with a low and a high bound. Each bound may be a value or a
     * ':name' reference that is resolved when SQL is built.
     */
    public static abstract class BetweenCondition<T> extends AbstractCondition<T>
    {
        @SuppressWarnings("unused")
		private BetweenCondition(ECondition econd)
    	{
        	super(econd);
    	}

   		public BetweenCondition(ECondition econd, Object lowValue, Object highValue)
    	{
    		super(econd);

    		// Both bounds are required here even though a resolved parameter may later turn out
    		// null.
    		if(lowValue == null || highValue == null)
    		   	throw new RuntimeException("Low and high values for BetweenCondition condition cannot be null");

    		// When neither bound is a String, both must have exactly the same class: Integer 1
    		// with Integer 5 passes, and Integer 1 with Double 5.0 throws. If either bound is a
    		// String, such as ':max', this check is skipped and the types are checked only after
    		// resolution.
    		if(!(lowValue instanceof String || highValue instanceof String))
    		{
    			if(lowValue.getClass() != highValue.getClass())
    				throw new RuntimeException("Low and high values for BetweenCondition condition must belong to the same class");
    		}

    		this.lowValue = lowValue;
    		this.highValue = highValue;
    	}

		/**
		 * Lowest value of the range or name of a parameter
		 */
		protected Object lowValue = null;

		/**
		 * Highest value of the range or name of a parameter
		 */
		protected Object highValue = null;


		/**
		 * Getter
		 */
		public Object getLowValue()
		{
			return lowValue;
		}

		/**
		 * Setter
		 */
		private void setLowValue(Object lowValue)
		{
			this.lowValue = lowValue;
		}

		/**
		 * Getter
		 */
		public Object getHighValue()
		{
			return highValue;
		}

		/**
		 * Setter
		 */
		private void setHighValue(Object highValue)
		{
			this.highValue =  highValue;
		}

		/**
		 * Human-readable string, describing the condition and its argument(s)
		 */
		public final String getTranslatedString()
		{
			// Asks the shared translator for the message keyed by this class's simple name, such
			// as 'DateBetween', and 'Condition', passing both formatted bounds. A null translator
			// or a Translator.NOT_FOUND answer falls back to the kind name.
			if (translator!=null)
			{
				String t = translator.getTransMsg(getClass().getSimpleName(), "Condition", getTranslatedArg(lowValue), getTranslatedArg(highValue));
				if (!Translator.NOT_FOUND.equals(t))
					return t;
			}

			return super.getTranslatedString();
		}

		/**
		 * Resolves both bounds before checking either. If one resolves to the skip marker, both
		 * come back unchecked and the callers return null. Otherwise null bounds pass, and a bound
		 * of the wrong class throws with a message naming which bound failed.
		 */
		protected Object[] evaluateHighLowValuesAsType(@SuppressWarnings("rawtypes") Class clazz, IParameterEvaluator evaluator)
		{
			Object low = evaluate(lowValue, evaluator);
			Object high = evaluate(highValue, evaluator);
			
			// skipped values are returned as they are, without type checks
			if (low==IBatchFilter.SKIP_FILTER_CONDITION || high==IBatchFilter.SKIP_FILTER_CONDITION)
				return new Object[]{low,high};
			
			if (low!=null && !clazz.isInstance(low))
				throw new RuntimeException(String.format("In condition %s, low value [%s] is of class %s, whereas expected class is %s", getClass(), low, low.getClass(), clazz));			
			
			if (high!=null && !clazz.isInstance(high))
				throw new RuntimeException(String.format("In condition %s, high value [%s] is of class %s, whereas expected class is %s", getClass(), high, high.getClass(), clazz));			
			
			return new Object[]{low,high};
		}    	

		/**
		 * Adds two parameters and computes each name after the previous put, so an empty map gets
		 * conditionValue1 and conditionValue2 and the result is '(field between :conditionValue1
		 * and :conditionValue2)'. SQL BETWEEN includes both ends. Being static, it is also called
		 * by the relative date conditions with computed bounds.
		 */
		public static String sqlClauseBetween(String field, final Map parameters, Object val1, Object val2, boolean not)
		{
			String paramName1 = "conditionValue" + (parameters.size() + 1);
			parameters.put(paramName1, val1);

			String paramName2 = "conditionValue" + (parameters.size() + 1);
			parameters.put(paramName2, val2);

			return not ? String.format("(%s not between :%s and :%s)", field, paramName1, paramName2) : String.format("(%s between :%s and :%s)", field, paramName1, paramName2);
		}
    }


    /**
     * Numeric range; getSqlClause needs both resolved bounds to be Numbers.
     */
    public static final class Between extends BetweenCondition<Number> implements ISqlCondition
	{
    	@SuppressWarnings("unused")
		private Between(){super(ECondition.Between);}

		public Between(Object lowValue, Object highValue)
    	{
    		super(ECondition.Between, lowValue, highValue);
    	}

	    public boolean isTrue(Number value)
	    {
	    	// Inclusive on both ends: with bounds 1 and 5, both 1 and 5 pass and 5.5 fails. The
	    	// negated comparisons make NaN fail as well. The bounds are read as stored, so they
	    	// must already be Numbers rather than ':name' strings.
	    	if(value == null)
	    		return false;

	    	double doubleValue = value.doubleValue();

	    	if(!(doubleValue >= ((Number)(lowValue)).doubleValue()))
	    		return false;

	    	if(!(doubleValue <= ((Number)(highValue)).doubleValue()))
	    		return false;

	    	return true;
	    }


	    /**
	     * Generates SQL clause, describing the condition
		 *
	     * @param field field in the SQL query
		 * @param namedParameters map of named parameters, mapping parameter name to its value. This method updates this map by
		 * adding parameter names and their corresponding values
	     * @return SQL clause, describing the condition
	     */
		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			Object[] minmax = evaluateHighLowValuesAsType(Number.class, evaluator);
			if (minmax[0]==IBatchFilter.SKIP_FILTER_CONDITION || minmax[1]==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			// The bounds reach sqlClauseBetween in low, high order without reordering; in standard
			// SQL a low bound above the high one matches nothing.
			return sqlClauseBetween(field, namedParameters, (Number)minmax[0], (Number)minmax[1], false);
		}
	}

	public static final class NotBetween extends BetweenCondition<Number> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private NotBetween(){super(ECondition.NotBetween);}

		public NotBetween(Object lowValue, Object highValue)
		{
			super(ECondition.NotBetween, lowValue, highValue);
		}

		public boolean isTrue(Number value)
		{
			if (value == null)
				return false;

			// True only strictly outside the range: with bounds 1 and 5, 0.5 and 6 pass while 1
			// and 5 fail. NaN fails both tests and so gives false, as does null.
			double doubleValue = value.doubleValue();

			if (doubleValue < ((Number) (lowValue)).doubleValue())
				return true;

			if (doubleValue > ((Number) (highValue)).doubleValue())
				return true;

			return false;
		}


	    /**
	     * Generates SQL clause, describing the condition
		 *
	     * @param field field in the SQL query
		 * @param namedParameters map of named parameters, mapping parameter name to its value. This method updates this map by
		 * adding parameter names and their corresponding values
	     * @return SQL clause, describing the condition
	     */
		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			Object[] minmax = evaluateHighLowValuesAsType(Number.class, evaluator);
			if (minmax[0]==IBatchFilter.SKIP_FILTER_CONDITION || minmax[1]==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			// Same binding as Between with the negated form; in SQL a null column satisfies
			// neither 'between' nor 'not between'.
			return sqlClauseBetween(field, namedParameters, (Number)minmax[0], (Number)minmax[1], true);
		}


	}
	public static final class DateBetween extends BetweenCondition<Date> implements ISqlCondition
	{
    	@SuppressWarnings("unused")
		private DateBetween(){super(ECondition.DateBetween);}

    	public DateBetween(Object lowValue, Object highValue)
    	{
    		super(ECondition.DateBetween, lowValue, highValue);
    	}

	    public boolean isTrue(Date date)
	    {
	    	if(date == null)
	    		return false;

	    	// A date passes the low test when it is after or equal to the low bound and the high
	    	// test when it is before or equal to the high bound, so both ends are included to the
	    	// millisecond.
	    	if(!date.after((Date)lowValue) && !date.equals((Date)lowValue))
	    		return false;

	    	if(!date.before((Date)highValue) && !date.equals((Date)highValue))
	    		return false;

	    	return true;
	    }

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Object[] minmax = evaluateHighLowValuesAsType(Date.class, evaluator);
			if (minmax[0]==IBatchFilter.SKIP_FILTER_CONDITION || minmax[1]==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			return sqlClauseBetween(field, namedParameters, (Date)minmax[0], (Date)minmax[1], false);
		}
	}

	public static final class DateNotBetween extends BetweenCondition<Date> implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private DateNotBetween(){super(ECondition.DateNotBetween);}

		public DateNotBetween(Object lowValue, Object highValue)
		{
			super(ECondition.DateNotBetween, lowValue, highValue);
		}

		public boolean isTrue(Date date)
		{
			if (date == null)
				return false;

			// Strictly before the low bound or strictly after the high bound; a date equal to
			// either bound gives false.
			if (date.before((Date) lowValue) || date.after((Date) highValue))
				return true;

			return false;
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			Object[] minmax = evaluateHighLowValuesAsType(Date.class, evaluator);
			if (minmax[0]==IBatchFilter.SKIP_FILTER_CONDITION || minmax[1]==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			return sqlClauseBetween(field, namedParameters, (Date) minmax[0], (Date) minmax[1], true);
		}
	}

    /**
     * Base for membership tests against an array of values. It extends AbstractCondition raw, so
     * InSet and NotInSet take Object in isTrue.
     */
    public static abstract class  SetCondition extends AbstractCondition
    {
        /**
         * Constructor
         *
         * @param econd - ECondition identifier for the ECondition
         * @param values - set of values argument for the ECondition
         */
        public SetCondition(ECondition econd, Object[] values)
        {
            super(econd);
            // Stores the caller's array itself, so later changes to that array change the
            // condition.
            this.setValues = values;
        }

		/**
		 * Set of values - as a set of right values for conditions, combined by OR operation
		 */
		protected Object[] setValues = null;

		/**
		 * Human-readable string, describing the condition and its argument(s)
		 */
		public final String getTranslatedString()
		{
			if (translator!=null)
			{
				// Passes the values joined with ',' by StringUtils.arrayToString as one message
				// argument. Without a translator or a found message, only the ECondition name is
				// shown.
				String t = translator.getTransMsg(getClass().getSimpleName(), "Condition", StringUtils.arrayToString(",", setValues));
				if (!Translator.NOT_FOUND.equals(t))
					return t;
			}

			return super.getTranslatedString();
		}

		/**
		 * Getter
		 */
		public Object[] getValues()
		{
			return setValues;
		}

		/**
		 * Setter
		 */
		private void setValues(Object[] setValues) //NOSONAR
		{
			this.setValues = setValues;
		}

    	/**
    	 * Builds the value list for IN clauses. A null or empty array throws, and if any element
    	 * resolves to the skip marker the whole method returns null. Arrays are flattened one
    	 * level and strings lower-cased, so {'A', ':p'} with ':p' giving {'B', 3} becomes ['a',
    	 * 'b', 3].
    	 */
    	protected Object[] evaluateArray(IParameterEvaluator paramEvaluator)
    	{
    		if (setValues==null || setValues.length==0)
    			throw new RuntimeException(String.format("Condition %s does not contain any values", getClass().getName()));
    	
    		List res = new ArrayList();
			for ( int i=0; i<setValues.length; ++i)
			{
				Object val = evaluate(setValues[i],  paramEvaluator);
				if (val==IBatchFilter.SKIP_FILTER_CONDITION)
					return null;

				// Lower-cases String elements and returns every other element, including null,
				// unchanged.
				Function addVal = (Object v) -> 
				{
					if (v instanceof String)
						v = ((String)v).toLowerCase();
					return v;
				};
    			
				
				// Only Object[] is unpacked. A primitive array such as int[] is added as one
				// element, and arrays nested inside the unpacked one stay single elements.
				if (val instanceof Object[])
				{
					Object[] vals = (Object[])val;
					for ( Object v : vals)
						res.add(addVal.apply(v));
				}
				else
				{
					res.add(addVal.apply(val));
				}				
			}
    		
			return res.toArray();
    	}
	}


    public static final class InSet extends SetCondition implements ISqlCondition
    {
        /**
         * Constructor
         */
        @SuppressWarnings("unused")
		private InSet(){this(null);}

        /**
         * Constructor
         *
         * @param values - set of values argument for the ECondition. These value are to be combined by OR operation
         */
        public InSet(Object[] values)
        {
            super(ECondition.InSet, values);
        }

        public boolean isTrue(Object value)
        {
            // Checks the stored values directly, without resolving ':name' entries. A null value
            // or a null or empty set gives false.
            if(value == null || setValues == null || setValues.length == 0)
			    return false;

            for(Object i : setValues)
            {
                // A String matches a String ignoring case; otherwise equals decides. With the set
                // {'ABC', 2}, the values 'abc' and 2 match but 2L does not.
                if(value instanceof String  && i instanceof String)
                {
                	if(((String)value).equalsIgnoreCase((String)i))
                		return true;
                }

				if(value.equals(i))
					return true;
            }

            return false;
        }

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			// The name is chosen before evaluateArray, which throws on an empty set before
			// anything is added to the map.
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			Object[] vals = evaluateArray(evaluator);
			if (vals == null)
				return null;

			// The whole resolved list is bound as the value of a single parameter, giving '(field
			// in (:conditionValueN))'.
			namedParameters.put(paramName, vals);

			return String.format("(%s in (:%s))", field, paramName);
		}

   }

   public static final class NotInSet extends SetCondition implements ISqlCondition
   {
       @SuppressWarnings("unused")
		private NotInSet(){this(null);}

       public NotInSet(Object[] values)
       {
           super(ECondition.NotInSet, values);
       }

       public boolean isTrue(Object value)
       {
           // A null value and a null or empty set both give false, so neither counts as being
           // outside the set.
           if(value == null || setValues == null || setValues.length == 0)
               return false;

           // String against String compares ignoring case, as in InSet: a set holding "ABC"
           // also excludes "abc".
           for(Object i : setValues)
           {
        	   if(value instanceof String && i instanceof String && ((String)value).equalsIgnoreCase((String)i))
        		   return false;
        	   if(value.equals(i))
					return false;
           }

           return true;
       }

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			// Bound values are flattened and lower-cased exactly as in InSet, and a skipped
			// element drops the whole clause.
			Object[] vals = evaluateArray(evaluator);
			if (vals == null)
				return null;
			
			namedParameters.put(paramName, vals);

			return String.format("(%s not in (:%s))", field, paramName);
		}


    }

    /****************************** Emptiness conditions *****************************************/

	public static final class Empty extends AbstractCondition
	{
		/**
		 * Field type given by the caller. Only String.class changes the SQL form; any other class,
		 * including CharSequence, gets the plain null test.
		 */
		@SuppressWarnings("rawtypes")
		protected Class fieldClass = null;

		@SuppressWarnings("unused")
		private Empty(){super(ECondition.Empty);}
	
		public Empty(@SuppressWarnings("rawtypes") Class fieldClass)
		{
			super(ECondition.Empty);

			// The class is required because getSqlClause compares it to choose the clause form.
			if(fieldClass == null)
	    		throw new RuntimeException("Field Class for Empty condition cannot be null");

			this.fieldClass = fieldClass;
		}

		@SuppressWarnings("rawtypes")
		private Class getFieldClass()
		{
			return fieldClass;
		}

		@SuppressWarnings("rawtypes")
		private void setFieldClass(Class fieldClass)
		{
			this.fieldClass = fieldClass;
		}

		public boolean isTrue(Object value)
		{
			// Null is empty for any type. A String is empty only at zero length, so ' ' is not
			// empty, and every other non-null object, including an empty collection, is not empty.
			if (value == null)
				return true;
			
			if (value instanceof String)
			{
				return ((String)value).isEmpty();
			}
			
			return false;
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			// EMPTY_STRING is written as a quoted literal, so nothing is added to namedParameters,
			// and the evaluator is not used.
			if(fieldClass == String.class)
				return String.format("(%s is null or %s = '%s')", field, field, EMPTY_STRING);
			else
				return String.format("(%s is null)", field);
		}

	}

	public static final class NotEmpty extends AbstractCondition
	{
		@SuppressWarnings("rawtypes")
		protected Class fieldClass = null;

		@SuppressWarnings("unused")
		private NotEmpty(){super(ECondition.NotEmpty);}
	
		public NotEmpty(@SuppressWarnings("rawtypes") Class fieldClass)
		{
			super(ECondition.NotEmpty);

			if(fieldClass == null)
	    		throw new RuntimeException("Field Class for NotEmpty condition cannot be null");

			this.fieldClass = fieldClass;
		}

		@SuppressWarnings("rawtypes")
		private Class getFieldClass()
		{
			return fieldClass;
		}

		@SuppressWarnings("rawtypes")
		private void setFieldClass(Class fieldClass)
		{
			this.fieldClass = fieldClass;
		}

		public boolean isTrue(Object value)
		{
			// Exact inverse of Empty.isTrue: null is never not-empty, and a String needs at least
			// one character.
			if(value instanceof String)
				return !((String)value).isEmpty();
			else
				return value != null;
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			// For String fields both tests must hold, so rows with null and rows with the empty
			// literal are both excluded.
			if(fieldClass == String.class)
				return String.format("(%s is not null and %s != '%s')", field, field, EMPTY_STRING);
			else
				return String.format("(%s is not null)", field);
		}
	}



    /****************************** Regex Match conditions *****************************************/
	/**
	 * Condition for tests, which match strings to some regular expressions
	 *
	 */

	public static abstract class RegexMatch extends AbstractCondition<String>
	{
		/**
		 * Compiled regular expression
		 */
		protected Pattern regexPat = null;

		/**
		 * Regular expression for the condition
		 */
		protected String searchStr = null;


		/**
		 * Constructor
		 *
		 * @param econd - ECondition identifier for the ECondition
		 * @param searchStr - search string for testing strings for matching the regular expression
		 */
		public RegexMatch(ECondition econd, String searchStr)
		{
			// The pattern is not compiled here; the subclasses compile it from searchStr on first
			// use.
			super(econd);

			this.searchStr = searchStr;
		}

		/**
		 * Getter for a regular expression
		 *
		 * return the compiled regular expression for the condition
		 */
		abstract protected Pattern getPattern();

		/**
		 * Getter
		 */
		public String getSearchStr()
		{
			return searchStr;
		}

		/**
		 * Setter
		 */
		public void setSearchStr(String searchStr)
		{
			this.searchStr = searchStr;
			// Clearing the cached pattern makes the next getPattern call compile from the new
			// search string; without this the old pattern would keep being used.
			this.regexPat = null;
		}

		/**
		 * Checks, whether the given object complies with the condition
		 *
		 * @param value object to check
		 */
		public boolean isTrue(String value)
		{
			if (value == null)
				return false;

			// matches() needs the whole value to fit, which is why the subclasses wrap the quoted
			// text in '.*' or anchors; for example Contains('b') accepts 'ABC'.
			return getPattern().matcher(value).matches();
		}

		/**
		 * Human-readable string, describing the filed and the condition
		 */
		public final String getTranslatedString()
		{
			// Shows the raw search string, so a ':name' reference appears as written and is not
			// resolved.
			return String.format("%s %s", econd.toString(), searchStr);
		}

		/**
		 * Returns the search string that is used in default search expression
		 *
		 * @return the search string that is used in default search expression
		 */
		public final String getSearchString()
		{
			return searchStr;
		}
	};


	public static final class BeginsWith extends RegexMatch implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private BeginsWith(){this(null);}

		public BeginsWith(String searchStr)
		{
			super(ECondition.BeginsWith, searchStr);
		}

		protected Pattern getPattern()
		{
			// Pattern.quote makes characters such as '.' or '*' in the search text literal, and
			// CASE_INSENSITIVE lets 'ab' match 'ABc'. The compiled pattern is cached until
			// setSearchStr clears it.
			if(regexPat == null)
				regexPat = Pattern.compile("^" + Pattern.quote(searchStr) + ".*", Pattern.CASE_INSENSITIVE);

			return regexPat;
		}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			// The value is lower-cased after the parameter lookup, so a ":Param" name reaches the
			// evaluator as written. A non-String result is joined to "%" through its string form.
			Object val = evaluate(searchStr, evaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			// A trailing '%' makes LIKE a prefix match, so ':p' resolving to 'Ab' binds 'ab%'. A
			// null result binds 'null%' through String.valueOf.
			namedParameters.put(paramName, String.valueOf(val).toLowerCase() + "%");

			return String.format("(%s like :%s)", field, paramName);
		}
	}

	public static final class EndsWith extends RegexMatch implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private EndsWith(){this(null);}

		public EndsWith(String searchStr)
		{
			super(ECondition.EndsWith, searchStr);
		}

		protected Pattern getPattern()
		{
			if(regexPat == null)
				regexPat = Pattern.compile(".*" + Pattern.quote(searchStr) + "$", Pattern.CASE_INSENSITIVE);

			return regexPat;
		}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			Object val = evaluate(searchStr, evaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			// A leading '%' makes LIKE a suffix match, so 'Cd' binds '%cd'. The lookup and
			// lower-casing work as in BeginsWith.
			namedParameters.put(paramName, "%" + String.valueOf(val).toLowerCase());

			return String.format("(%s like :%s)", field, paramName);
		}

	}


	public static final class Contains extends RegexMatch implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private Contains(){this(null);}

		public Contains(String searchStr)
		{
			super(ECondition.Contains, searchStr);
		}


		protected Pattern getPattern()
		{
			// '.*' on both sides lets the literal text sit anywhere in the value, including at the
			// very start or end.
			if (regexPat == null)
				regexPat = Pattern.compile(".*" + Pattern.quote(searchStr) + ".*", Pattern.CASE_INSENSITIVE);

			return regexPat;
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			Object val = evaluate(searchStr, evaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			// Wildcards on both sides, so 'Mid' binds '%mid%'.
			namedParameters.put(paramName, "%" + String.valueOf(val).toLowerCase() + "%");

			return String.format("(%s like :%s)", field, paramName);
		}
	}

	public static final class NotContains extends RegexMatch implements ISqlCondition
	{
		@SuppressWarnings("unused")
		private NotContains(){this(null);}

		public NotContains(String searchStr)
		{
			super(ECondition.NotContains, searchStr);
		}


		protected Pattern getPattern()
		{
			// Compiles the same pattern as Contains; the negation is done in isTrue, not in the
			// pattern.
			if (regexPat == null)
				regexPat = Pattern.compile(".*" + Pattern.quote(searchStr) + ".*", Pattern.CASE_INSENSITIVE);

			return regexPat;
		}

		public boolean isTrue(String value)
		{
			// A null value stays false rather than counting as not containing the text, just as
			// SQL 'not like' excludes null columns.
			if (value == null)
				return false;

			return !getPattern().matcher(value).matches();
		}

		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
			String paramName = "conditionValue" + (namedParameters.size() + 1);
			Object val = evaluate(searchStr, evaluator);
			if (val==IBatchFilter.SKIP_FILTER_CONDITION)
				return null;
			
			namedParameters.put(paramName, "%" + String.valueOf(val).toLowerCase() + "%");

			// Same bound value as Contains, with the comparison negated in SQL.
			return String.format("(%s not like :%s)", field, paramName);
		}
	}
	
	
	/**
     * Class for conditions, which depend on the time zone
     *
     *
	 */
    static public abstract class TimeZoneDependedCondition extends AbstractCondition<Date>
    {
		/**
		 * Constructor
		 */
		public TimeZoneDependedCondition(ECondition econd)
		{
			super(econd);
		}

		/**
		 * Time zone for the condition
		 */
		transient protected TimeZone zone = TimeZone.getDefault();

		/**
		 * Getter
		 */
		public TimeZone getZone()
		{
			// The zone is set to the JVM default when an instance is constructed.
			return zone;
		}

		/**
		 * Setter
		 */
		public void setZone(TimeZone zone)
		{
			// The zone feeds isTrue and the day, week, month, quarter and year boundaries in
			// getSqlClause. Being transient, it is not serialized, so a deserialized instance
			// holds null here until this is called.
			this.zone = zone;
		}

	   /**
	    * Returns the current time
		*/
	   protected Date now()
	   {
	   		// Reference instant for the isTrue checks of the 'current' kinds and for some range
	   		// computations. It is protected and non-final, so a subclass can override it; the
	   		// relative kinds such as DateIsYesterday do not call it.
	   		return new Date();
	   }
    }
    
    public static final class DateIsToday extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsToday()
    	{
    		super(ECondition.Today);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		// DateUtils.isSameDay compares the value with now() in the condition's zone.
    		return DateUtils.isSameDay(value, now(), zone);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	// The SQL range starts from the current time read through Calendar.getInstance() and
	    	// is bounded by DateUtils.getStart and getEnd in the condition's zone. BETWEEN
	    	// includes both ends, and the evaluator is not used.
	    	Date today = Calendar.getInstance().getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getStart(today, zone), DateUtils.getEnd(today, zone), false);
		}
    }

    public static final class DateIsYesterday extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsYesterday()
    	{
    		super(ECondition.Yesterday);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		// isWithinDays gets only the value, the zone and the offset -1, so the reference time
    		// is chosen inside DateUtils rather than by now().
    		return DateUtils.isWithinDays(value, zone, -1);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Moving back one calendar day keeps the time of day; 00:30 on 1 March becomes 00:30
	    	// on the last day of February. The range is that day's start and end in the
	    	// condition's zone.
	    	cal.add(Calendar.DAY_OF_YEAR, -1);

	    	Date yesterday = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getStart(yesterday, zone), DateUtils.getEnd(yesterday, zone), false);
		}
    }

    public static final class DateIsTomorrow extends TimeZoneDependedCondition  implements ISqlCondition
    {
    	public DateIsTomorrow()
    	{
    		super(ECondition.Tomorrow);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinDays(value, zone, 1);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Adds one day before taking that day's bounds, the mirror of DateIsYesterday.
	    	cal.add(Calendar.DAY_OF_YEAR, 1);

	    	Date tomorrow = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getStart(tomorrow, zone), DateUtils.getEnd(tomorrow, zone), false);
		}

    }

    public static final class DateIsCurrentWeek extends TimeZoneDependedCondition  implements ISqlCondition
    {
    	public DateIsCurrentWeek()
    	{
    		super(ECondition.CurrentWeek);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isSameWeek(value, now(), zone);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	// now() supplies both the in-memory reference and the SQL range here; the week
	    	// boundaries come from DateUtils in the condition's zone.
	    	Date today = now();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getWeekStart(today, zone), DateUtils.getWeekEnd(today, zone), false);
		}
    }

    public static final class DateIsLastWeek extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsLastWeek()
    	{
    		super(ECondition.LastWeek);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinWeeks(value, zone, -1);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Going seven days back lands in the previous week, and that week's start and end from
	    	// DateUtils become the range.
	    	cal.add(Calendar.DAY_OF_YEAR, -7);

	    	Date lastWeek = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getWeekStart(lastWeek, zone), DateUtils.getWeekEnd(lastWeek, zone), false);
		}

    }

    public static final class DateIsNextWeek extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsNextWeek()
    	{
    		super(ECondition.NextWeek);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinWeeks(value, zone, 1);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Going seven days ahead lands in the following week, and that week's bounds become
	    	// the range.
	    	cal.add(Calendar.DAY_OF_YEAR, 7);

	    	Date nextWeek = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getWeekStart(nextWeek, zone), DateUtils.getWeekEnd(nextWeek, zone), false);
		}

    }


    public static final class DateIsCurrentMonth extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsCurrentMonth()
    	{
    		super(ECondition.CurrentMonth);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isSameMonth(value, now(), zone);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	// The month containing now() in the condition's zone gives both bounds.
	    	Date today = now();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getMonthStart(today, zone), DateUtils.getMonthEnd(today, zone), false);
		}
    }

    public static final class DateIsLastMonth extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsLastMonth()
    	{
    		super(ECondition.LastMonth);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinMonths(value, zone, -1);
    	}
		public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Calendar clamps the day when it moves months, so 31 March minus one month is 28 or
	    	// 29 February, which is still inside the previous month.
	    	cal.add(Calendar.MONTH, -1);

	    	Date lastMonth = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getMonthStart(lastMonth, zone), DateUtils.getMonthEnd(lastMonth, zone), false);
		}

    }

    public static final class DateIsNextMonth extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsNextMonth()
    	{
    		super(ECondition.NextMonth);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinMonths(value, zone, 1);
    	}

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Clamping works the same way forward: 31 January plus one month becomes the last day
	    	// of February.
	    	cal.add(Calendar.MONTH, 1);

	    	Date nextMonth = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getMonthStart(nextMonth, zone), DateUtils.getMonthEnd(nextMonth, zone), false);
		}

    }

    public static final class DateIsCurrentYear extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsCurrentYear()
    	{
    		super(ECondition.CurrentYear);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isSameYear(value, now(), zone);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	// The year containing now() in the condition's zone gives both bounds.
	    	Date today = now();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getYearStart(today, zone), DateUtils.getYearEnd(today, zone), false);
		}
    }

    public static final class DateIsLastYear extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsLastYear()
    	{
    		super(ECondition.LastYear);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinYears(value, zone, -1);
    	}

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// 29 February minus one year becomes 28 February of the prior year, which is still
	    	// inside that year.
	    	cal.add(Calendar.YEAR, -1);

	    	Date lastYear = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getYearStart(lastYear, zone), DateUtils.getYearEnd(lastYear, zone), false);
		}

    }

    public static final class DateIsNextYear extends TimeZoneDependedCondition implements ISqlCondition
    {
    	public DateIsNextYear()
    	{
    		super(ECondition.NextYear);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinYears(value, zone, 1);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Adds one calendar year, then takes that year's start and end in the condition's
	    	// zone.
	    	cal.add(Calendar.YEAR, 1);

	    	Date nextYear = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getYearStart(nextYear, zone), DateUtils.getYearEnd(nextYear, zone), false);
	    	
		}
    }

    /**
     * ISqlCondition is not repeated on this declaration, but it is inherited from
     * AbstractCondition, so getSqlClause still implements it.
     */
    public static final class DateIsCurrentQuarter extends TimeZoneDependedCondition
    {
    	public DateIsCurrentQuarter()
    	{
    		super(ECondition.CurrentQuarter);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isSameQuarter(value, now(), zone);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Date today = now();
	    	
	    	// The quarter containing now() in the condition's zone gives both bounds.
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getQuarterStart(today, zone), DateUtils.getQuarterEnd(today, zone), false);
		}  
    }

    public static final class DateIsLastQuarter extends TimeZoneDependedCondition
    {
    	public DateIsLastQuarter()
    	{
    		super(ECondition.LastQuarter);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinQuarters(value, zone, -1);
    	}


	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Three months back falls in the previous quarter; 31 May becomes 28 or 29 February
	    	// because of day clamping.
	    	cal.add(Calendar.MONTH, -3);

	    	Date lastQuarter = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getQuarterStart(lastQuarter, zone), DateUtils.getQuarterEnd(lastQuarter, zone), false);
		}  
    	
    }

    public static final class DateIsNextQuarter extends TimeZoneDependedCondition
    {
    	public DateIsNextQuarter()
    	{
    		super(ECondition.NextQuarter);
    	}

    	public boolean isTrue(Date value)
    	{
    		if(value == null)
    			return false;

    		return DateUtils.isWithinQuarters(value, zone, 1);
    	}

	    public String getSqlClause(String field, final Map<String, Object> namedParameters, IParameterEvaluator evaluator)
		{
	    	Calendar cal = Calendar.getInstance();
	    	// Three months ahead falls in the next quarter; 30 November becomes 28 or 29 February
	    	// of the following year.
	    	cal.add(Calendar.MONTH, 3);

	    	Date nextQuarter = cal.getTime();
	    	return BetweenCondition.sqlClauseBetween(field, namedParameters, DateUtils.getQuarterStart(nextQuarter, zone), DateUtils.getQuarterEnd(nextQuarter, zone), false);
		}
    }

	/****************************** Logical conditions *****************************************/
	/**
	 * Condition for logical (boolean) operators: AND, OR, NOT
	 *
	 */

	public static final class LogicalCondition implements ICondition
	{
		/**
		 * Conditions for logical "and", "or" or "not" operations
		 */
		protected List<ICondition> conditions = null;

		/**
		 * Logical operator
		 */
		protected LogicalOperator operator = null;

		/**
		 * Constructor
		 *
		 * @param conditions - conditions for logical "and", "or" or "not" operations
		 * @param operator - logical operator
		 */
		public LogicalCondition(List<ICondition> conditions, LogicalOperator operator)
		{
			// An empty or null list and a null operator are refused, and NOT takes exactly one
			// condition, while AND and OR accept one or more.
			if(conditions == null || conditions.isEmpty())
				throw new RuntimeException("No conditions given");

			if(operator == null)
				throw new RuntimeException("No operator given");

			if(conditions.size() > 1 && operator == LogicalOperator.NOT)
				throw new RuntimeException("Only one condition must be given with NOT operator");

			// The caller's list is kept rather than copied, so conditions added or removed later
			// take part in isTrue.
			this.conditions = conditions;
			this.operator = operator;
		}

		/**
		 * Checks, whether the given value complies with the condition
		 *
		 * If conditions is null or empty, a runtime exception is thrown
		 *
		 * The method calls the "isTrue" method for all the conditions, and then aggregates the results of these calls into True
		 * or False, using logical and, logical or, or unary not
		 *
		 * @param value object to check
		 * @return true, if the given object complies to the condition, and false otherwise
		 */
		public boolean isTrue(Object value)
		{
			// Checked again on each call because the stored list belongs to the caller and can
			// have changed since construction.
			if(conditions == null || conditions.isEmpty())
				throw new RuntimeException("No conditions given");

			switch(operator)
			{
				case AND:
					// Each nested condition receives the same value. AND stops at the first false
					// result and OR at the first true one, so later conditions are not evaluated;
					// with [x > 5, x < 10] and value 12, AND returns false after the second test.
					for(ICondition condition : conditions)
					{
						if(!condition.isTrue(value))
							return false;
					}
					return true;
				case OR:
					for(ICondition condition : conditions)
					{
						if(condition.isTrue(value))
							return true;
					}
					return false;
				case NOT:
					// Only the first element is negated, which the constructor keeps as the single
					// NOT operand.
					ICondition condition = conditions.get(0);

					return !condition.isTrue(value);
				default:
					// Reached for any operator value other than AND, OR and NOT.
					throw new RuntimeException("Unknown logical operator " + operator);
			}
		}

		/**
		 * Human-readable string, describing the filter and its condition(s)
		 */
		public String getTranslatedString()
		{
			// Gives only the operator's text; the descriptions of the nested conditions are not
			// included.
			return operator.toString();
		}
		
		public ECondition getECondition()
		{
			// Maps the operator to its ECondition kind, throwing for any operator other than AND,
			// OR or NOT, just as isTrue does.
			switch(operator)
			{
				case AND:
					return ECondition.LogicalAnd;
				case OR:
					return ECondition.LogicalOr;
				case NOT:
					return ECondition.LogicalNot;
				default:
					throw new RuntimeException("Unknown logical operator " + operator);
			}
		}
	}	
}
