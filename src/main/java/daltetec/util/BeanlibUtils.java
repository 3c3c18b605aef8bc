package daltetec.util;

import java.lang.reflect.Method;

import net.sf.beanlib.PropertyInfo;
import net.sf.beanlib.provider.BeanPopulator;
import net.sf.beanlib.spi.PropertyFilter;
import net.sf.beanlib.spi.Transformable;

public class BeanlibUtils {

	/**
	 * Repopulates the String properties of the passed bean from its own getters,
	 * with null values replaced by empty Strings.
	 * 
	 * @param bean The bean whose String properties are processed.
	 * @return The same bean, with its null-valued String properties set to empty Strings.
	 */
	public static <T> T replaceNullWithEmptyStrings(T bean) {
		
		// Source and target are the same bean, so each property is read through its getter and
		// written back through its setter.
		BeanPopulator replicator = new BeanPopulator(bean, bean);
		
		replicator.initPropertyFilter(new PropertyFilter() {
			public boolean propagate(String propertyName, Method srcGetter) {
				// Only properties whose getter returns String are copied; all others keep their
				// values.
				return srcGetter.getReturnType() == String.class;
			}
		});
		
		replicator.initTransformer(new Transformable() {
			public <A> A transform(Object srcOutput, Class<A> targetInitType, PropertyInfo targetSetter) {
				// Non-null values are written back unchanged.
				return srcOutput == null ? (A) "" : (A) srcOutput;
			}
		});
		
		return replicator.populate();
		
	}
	
	/**
	 * Copies the "id" field from the source bean to the target one.
	 * 
	 * @param src The bean the ID is read from.
	 * @param tgt The bean the ID is written to.
	 * @return The target, which is also modified to hold the ID
	 * originally lodged in the argument denoted as the source.
	 */
	public static <T> T copyIDs(T src, T tgt) {
		BeanPopulator replicator = new BeanPopulator(src, tgt);
		
		replicator.initPropertyFilter(new PropertyFilter() {
			public boolean propagate(final String propertyName, final Method srcGetter) {
				// Only the "id" property is copied; every other property of tgt is left as it was.
				return propertyName.equals("id");
			}	
		});
		
		return replicator.populate();
	}
	
}
