/*
 * Sets id, uuid and version properties on entities through reflection, so the setters need not be
 * public. Every lookup goes through getSetter, which caches the resolved Method in a shared map.
 * When a class does not declare the method itself, getSetter searches up the superclass chain. A
 * missing method surfaces as NoSuchMethodException, which the public methods turn into
 * RuntimeException; other reflection failures are wrapped too.
 */
package scanclient.model.meta;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import scanclient.model.Unique;
import scanclient.model.UuidEntity;
import scanclient.model.VersionedEntity;
import scanclient.util.StringUtils;

public class EntityPropertySetters
	{
	private static final Logger LOG = Logger.getLogger(EntityPropertySetters.class);

	/**
	 * Keyed by runtime class name, method name and parameter types, so a method found in a
	 * super-class is stored under the subclass key and later calls skip the walk. Failed lookups
	 * are not stored.
	 */
	private static final Map<String, Method> setters = new ConcurrentHashMap<>();

	private EntityPropertySetters()
		{
		}

	public static void setId(Unique obj, long id)
		{
		// A non-zero id is only traced, never refused, so existing ids can be overwritten.
		if (obj.getId() != 0)
			{
			if (LOG.isTraceEnabled())
				LOG.trace("Setting Id on Unique object with non-zero current value");
			}

		try
			{
			try
				{
				// TRY THE long ID
				getSetter(obj, "setId", long.class).invoke(obj, id);
				}
			catch (NoSuchMethodException nosmx)
				{
				// Falls back to setId(int), narrowing the id by a cast, so 4294967297L arrives as
				// 1.
				if (LOG.isTraceEnabled())
					LOG.trace("Method setId(long) not found in class " + obj.getClass().getName() + ", attempting to find setId(int)...");

				try
					{
					// TRY THE int ID
					getSetter(obj, "setId", int.class).invoke(obj, (int) id);
					}
				catch (NoSuchMethodException ex)
					{
					LOG.error("Failed to find both setId(long) and setId(int) in class " + obj.getClass().getName(), ex);
					throw new RuntimeException("Could not find either setId(long) or setId(int) in class " + obj.getClass().getName(), ex);
					}
				}
			}
		catch (RuntimeException ex)
			{
			// Runtime exceptions, including the one built just above, pass through unwrapped; only
			// checked reflection errors are wrapped below.
			throw ex;
			}
		catch (Exception ex)
			{
			throw new RuntimeException("Error while trying to invoke setId() on class " + obj.getClass().getName(), ex);
			}
		}

	public static void setStringId(Object obj, String id)
		{
		if (LOG.isTraceEnabled())
			LOG.trace("Setting string Id on object of class " + obj.getClass().getName());

		try
			{
			// TRY THE String ID
			getSetter(obj, "setId", String.class).invoke(obj, id);
			}
		catch (NoSuchMethodException nosmx)
			{
			throw new RuntimeException("Could not find method setId(String) in class " + obj.getClass().getName(), nosmx);
			}
		catch (Exception ex)
			{
			throw new RuntimeException("Error while invoking setId(String) on object of class " + obj.getClass().getName(), ex);
			}
		}

	public static void setUuid(UuidEntity obj, String uuid)
		{
		if (LOG.isTraceEnabled())
			LOG.trace("Setting uuid on object of class " + obj.getClass().getName());

		try
			{
			getSetter(obj, "setUuid", String.class).invoke(obj, uuid);
			}
		catch (NoSuchMethodException nosmx)
			{
			throw new RuntimeException("Could not find method setUuid(String) in class " + obj.getClass().getName(), nosmx);
			}
		catch (Exception ex)
			{
			throw new RuntimeException("Error while invoking setUuid(String) on object of class " + obj.getClass().getName(), ex);
			}
		}

	public static void setVersion(VersionedEntity obj, int version)
		{
		try
			{
			getSetter(obj, "setVersion", int.class).invoke(obj, version);
			}
		catch (NoSuchMethodException nosmx)
			{
			throw new RuntimeException("Could not find method setVersion(int) in class " + obj.getClass().getName(), nosmx);
			}
		catch (Exception ex)
			{
			throw new RuntimeException("Error while invoking setVersion(int) on object of class " + obj.getClass().getName(), ex);
			}
		}

	private static Method getSetter(Object obj, String name, Class... pc) throws NoSuchMethodException
		{
		Class c = obj.getClass();
		String key = c.getName() + "::" + name + "(" + StringUtils.arrayToString(",", (Object[]) pc) + ")";
		Method m = setters.get(key);

		if (m != null)
			return m;

		// This is double-checked: the lock-free read serves cached methods, and the second read
		// under the lock keeps two threads from resolving the same key twice.
		synchronized (setters)
			{
			m = setters.get(key);

			if (m != null)
				return m;

			while (m == null)
				{
				try
					{
					// getDeclaredMethod sees only methods declared in c, not inherited ones. The
					// loop therefore climbs getSuperclass until it finds the method or runs out of
					// classes.
					m = c.getDeclaredMethod(name, pc);

					// Non-public setters are made accessible before caching, so every cached
					// Method can be invoked directly.
					if (!Modifier.isPublic(m.getModifiers()))
						m.setAccessible(true);

					setters.put(key, m);
					}
				catch (NoSuchMethodException ex)
					{
					if (LOG.isTraceEnabled())
						LOG.trace("Could not find method " + name + "(" + StringUtils.arrayToString(",", (Object[]) pc) + ")" + " in class " + c + ", will search in super-class..");

					c = c.getSuperclass();

					if (c == null)
						{
						LOG.error("Could not find method " + name + "(" + StringUtils.arrayToString(",", (Object[]) pc) + ")" + " in class " + obj.getClass().getName() + " or in any of its super-classes", ex);
						throw ex;
						}
					}
				}

			return m;
			} // synchronized
		}


	}
