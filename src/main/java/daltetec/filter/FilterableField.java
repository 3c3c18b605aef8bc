package daltetec.filter;

/**
 * A field of records of type I whose value (of type T) a condition tests.
 */
public interface FilterableField<I, T>
{
	T getValue(I item);
}
