/*
 * Walks an object graph by reflection from one root. It follows array elements, collection
 * members, map keys and values, and the instance fields of classes whose names start with one of
 * the allowed prefixes. Each object is visited once by identity. An optional ObjectPicker selects
 * objects to collect, and an optional ObjectVisitor is handed each allowed object with its cached
 * field set before its fields are followed. After scan() has run, the picked objects can be
 * listed, read into state maps or given state, and static helpers build on this to copy state
 * between graphs, swap objects for same-uuid pooled instances, report duplicate uuid instances,
 * and wrap or unwrap list items in one-element arrays.
 */
package scanclient.model.meta;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.Unique;
import scanclient.model.UuidEntity;

public class ObjectScanner {

    private static final Logger LOG = Logger.getLogger(ObjectScanner.class);

    /**
     * Per-class cache of the instance fields read during a scan, including transient ones and
     * those inherited from superclasses; it is shared by every scanner and guarded by
     * synchronizing on this map.
     */
    private static final Map<Class, Set<Field>> FIELDS = new HashMap<Class, Set<Field>>();

    /**
     * Like FIELDS, but the cached sets leave out transient fields. Also guarded by synchronizing on FIELDS.
     */
    private static final Map<Class, Set<Field>> FIELDS_NON_TRANSIENT = new HashMap<Class, Set<Field>>();

    private final Object root;
    private final ObjectPicker picker;

    /**
     * Objects accepted by the picker in the last scan, held through ObjectEntry so each instance
     * appears at most once.
     */
    private final Set<ObjectEntry> picked;

    /**
     * Every non-null object reached in the current scan, allowed or not; it stops cycles and
     * repeat visits.
     */
    private final Set<ObjectEntry> visited;
    /**
     * Becomes true only when scan() finishes without an exception; the three methods that read
     * picked objects throw until then.
     */
    private boolean scanned;

    /**
     * Class-name prefixes whose instances have their fields followed; matching uses startsWith, so
     * the first prefix covers any class name that begins with those letters.
     */
    protected List<String> allowedPackagePrefixes = new ArrayList<String>();

    /**
     * With a null picker nothing is ever picked, but the graph is still walked and the visitor
     * still called.
     */
    public ObjectScanner(final Object o, final ObjectPicker picker) {
        picked = new HashSet<ObjectEntry>();
        visited = new HashSet<ObjectEntry>();
        scanned = false;

        root = o;
        this.picker = picker;
        allowedPackagePrefixes.add("scan");
        allowedPackagePrefixes.add("com.miriria.");
        allowedPackagePrefixes.add("daltetec.");

    }

    public ObjectScanner(final Object o) {
        this(o, null);
    }

    /**
     * Returns the live list, so prefixes added through it take effect in later scans of this
     * instance.
     */
    public List<String> getAllowedPackagePrefixes() {
        return allowedPackagePrefixes;
    }

    /**
     * Each call starts afresh by dropping the results of any earlier scan. If a field read fails,
     * the exception escapes and scanned stays false.
     */
    public void scan(final boolean includeTransient, final ObjectVisitor visitor) {

        picked.clear();
        visited.clear();
        scanned = false;

        if (LOG.isDebugEnabled()) {
            if (picker != null) {
                LOG.debug("Starting Object Graph scan with ObjectPicker " + picker.getClass().getName());
            }
        }
        // The empty string is the starting log indent; it only grows while debug logging is on.
        scanObject(root, visitor, includeTransient, "");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Completed Object Graph scan, picked " + picked.size() + " objects.");
        }

        scanned = true;

    }

    public void scan(final boolean includeTransient) {
        scan(includeTransient, null);
    }

    /**
     * Includes transient fields and calls no visitor.
     */
    public void scan() {
        scan(true, null);
    }

    /**
     * Returns a new list in the hash set's iteration order, which is not the order in which
     * objects were found.
     */
    public Collection<? extends Object> getPickedObjects() {
        if (!scanned) {
            throw new IllegalStateException("ObjectScanner has not scanned the object graph yet! Call scan() first.");
        }
        final List<Object> objects = new ArrayList<Object>(picked.size());
        for (final ObjectEntry entry : picked) {

            objects.add(entry.object);

        }
        return objects;
    }

    /**
     * Passes each picked object to the getter and keeps only states with more than one entry; for
     * example a null state, or a map holding a single key, is dropped.
     */
    public Collection<Map<String, Object>> getPickedObjectsState(final ObjectStateGetter getter) {

        if (!scanned) {
            throw new IllegalStateException("ObjectScanner has not scanned the object graph yet! Call scan() first.");
        }
        final List<Map<String, Object>> states = new ArrayList<Map<String, Object>>(picked.size());
        for (final ObjectEntry entry : picked) {

            final Map<String, Object> state = getter.getObjectState(entry.object);
            if (state != null) {
                if (state.size() > 1) {
                    states.add(state);
                }
            }

        }
        return states;
    }

    /**
     * Hands every picked object to the setter; what state gets applied is decided by the setter.
     */
    public void setStateOnPickedObjects(final ObjectStateSetter setter) {
        if (!scanned) {
            throw new IllegalStateException("ObjectScanner has not scanned the object graph yet! Call scan() first.");
        }
        for (final ObjectEntry entry : picked) {

            setter.setObjectState(entry.object);

        }

    }

    /**
     * Members of an array, collection or map are scanned before the container itself is picked or
     * visited, while for other objects the visitor runs before their fields are followed. Because
     * field values are read after the visitor returns, any replacement the visitor writes into a
     * field is what the scan then descends into.
     */
    private void scanObject(final Object object, final ObjectVisitor visitor, final boolean includeTransient,
                            String indent) {

        if (LOG.isDebugEnabled()) {
            indent += "\t";
            LOG.debug(indent + "Scanning object " + object);

        }

        if (object == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(indent + "Object is null, no scanning");
            }
            return;
        }

        // Marking the object visited before the class check means a disallowed object is also
        // remembered and skipped at once when reached again.
        final ObjectEntry entry = new ObjectEntry(object);
        if (!visited.add(entry)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(indent + "Object " + object + " has already been visited, ignoring.");
            }
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(indent + "Added an entry for " + object);
        }

        boolean allowed = false;

        // Arrays of primitives are dropped whole: they are neither picked nor visited.
        if (object.getClass().isArray()) {
            if ((object.getClass().getComponentType().isPrimitive())) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(indent + "Ignoring array of primitive type " + object.getClass().getComponentType());
                }
                return;
            }
            allowed = true;

            final int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {

                final Object member = Array.get(object, i);
                scanObject(member, visitor, includeTransient, indent);

            }

        } else if (object instanceof Collection) {
            allowed = true;
            final Collection<?> collection = (Collection<?>) object;
            for (final Object member : collection) {

                scanObject(member, visitor, includeTransient, indent);

            }
        } else if (object instanceof Map) {
            allowed = true;
            final Map<?, ?> map = (Map<?, ?>) object;
            for (final Map.Entry<?, ?> mapEntry : map.entrySet()) {

                scanObject(mapEntry.getKey(), visitor, includeTransient, indent);
                scanObject(mapEntry.getValue(), visitor, includeTransient, indent);

            }

        }

        // A container whose class matches no prefix, such as a java.util.ArrayList, keeps this
        // empty set: it can still be picked and visited, but no fields of its own are followed.
        Set<Field> fields = new HashSet<Field>();
        final String className = object.getClass().getName();
        for (final String prefix : allowedPackagePrefixes) {

            if (className.startsWith(prefix)) {

                allowed = true;
                fields = getFieldsForClass(object, object.getClass(), includeTransient);
                break;
            }
        }

        // Only arrays, collections, maps and instances of prefixed classes get past this point.
        if (!allowed) {

            if (LOG.isDebugEnabled()) {
                LOG.debug(indent + "Ignoring object of class " + object.getClass().getName());
            }
            return;
        }

        if (picker != null) {
            if (picker.pickObject(object)) {

                picked.add(entry);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(indent + "Picked object " + object);
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(indent + "Class " + object.getClass().getName() + " and its super-classes declare " + fields.size() + " fields: " + fields);
        }
        if (visitor != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(indent + "Calling ObjectVisitor for object " + object);
            }
            visitor.visitObject(object, fields);
        }
        // The fields come from getFieldsForClass, which has already made non-public ones
        // accessible; a failed read aborts the whole scan.
        for (final Field field : fields) {

            Object obj = null;
            try {
                obj = field.get(object);
            } catch (final Exception e) {
                LOG.error("Error while acquiring value of field " + field, e);
                throw new RuntimeException(e);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(indent + "Field " + field + " returned object " + obj);
            }
            if (obj != null) {
                scanObject(obj, visitor, includeTransient, indent);
            }

        }

    }

    /**
     * Returns the cached field set for a class or builds it: the class's own non-static fields,
     * without transient ones when asked, plus its superclasses' fields gathered by a recursive
     * call. The lock on FIELDS is held for the whole walk up the hierarchy and is reentrant, so
     * the recursion does not block itself.
     */
    private static Set<Field> getFieldsForClass(final Object object, final Class type, final boolean includeTransient) {
        synchronized (FIELDS) {
            Class clazz = type;
            // Transient and non-transient sets live in separate caches, since one class yields a
            // different set for each mode.
            final Map<Class, Set<Field>> cache = includeTransient ? FIELDS : FIELDS_NON_TRANSIENT;
            Set<Field> fields = cache.get(clazz);

            if (fields == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("No fields have been cached for class " + clazz.getName());
                }
                fields = new HashSet<Field>();
                // The set is cached before it is filled; the held lock keeps other threads from
                // reading it half built.
                cache.put(clazz, fields);
                for (final Field field : clazz.getDeclaredFields()) {
                    final int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers)) {
                        continue;
                    }
                    if (!includeTransient && Modifier.isTransient(modifiers)) {
                        continue;
                    }
                    // A public field of a non-public class still needs setAccessible for
                    // reflective reads, hence the check on the class's modifiers too; the Field
                    // objects are cached, so this is done once per field.
                    if (!Modifier.isPublic(modifiers) || !Modifier.isPublic(type.getModifiers())) {

                        if (!field.isAccessible()) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Field " + field + " is private, setting accessible.");
                            }
                            field.setAccessible(true);
                        }
                    }
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Caching field " + field.getName() + " for class " + clazz.getName());
                    }
                    fields.add(field);
                }

                final Class parent = clazz.getSuperclass();
                if (parent != null && parent != Enum.class) {
                    // The cached set for a class holds its own non-static fields plus those of
                    // every superclass but java.lang.Enum, whose fields Java 17 does not open.
                    fields.addAll(getFieldsForClass(object, parent, includeTransient));
                }

            }
            return fields;
        }

    }

    /**
     * Wraps an object so the visited and picked sets compare by identity rather than by the
     * object's own equals and hashCode; two distinct instances that are equal by value are still
     * kept and scanned separately.
     */
    private static class ObjectEntry {

        private final Object object;

        private ObjectEntry(final Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            return object == ((ObjectEntry) o).object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }

    }

    /**
     * Reads state maps from the objects the UniqueUuidEntities picker selects in the source graph.
     * It then scans the target graph with a fresh picker of the same kind, and the setter built
     * from those maps applies them to the target's picked objects. Both scans include transient
     * fields, and the same target instance is returned.
     */
    public static <T> T copyState(final Object source, final T target) {
        final ObjectScanner scanner = new ObjectScanner(source, UniqueUuidEntities.picker(true));
        scanner.scan();
        final Collection<Map<String, Object>> sourceState = scanner.getPickedObjectsState(UniqueUuidEntities.getter());

        final ObjectScanner graphScanner = new ObjectScanner(target, UniqueUuidEntities.picker(true));
        graphScanner.scan();
        graphScanner.setStateOnPickedObjects(UniqueUuidEntities.setter((Collection) sourceState));

        return target;

    }

    /**
     * Resolves one value against a pool keyed by uuid. Containers are updated in place, first
     * member by member and then through a full replacement scan, and are returned as they are. Any
     * other value that is not a UuidEntity comes back unchanged.
     */
    private static Object _replaceFromPool(final Object source, final Map<String, ? extends Object> pool) {
        if (source == null) {
            return null;
        }

        if ((source.getClass().isArray()) || (source instanceof Collection) || (source instanceof Map)) {
            _replaceItemsFromPool(source, pool);
            replaceUuidEntityEqualObjectsFromPool(source, pool);
            return source;
        }
        if (!(source instanceof UuidEntity)) {
            return source;
        }

        // Example: an entity whose uuid maps to instance p in the pool yields p; with no pool
        // entry the entity itself is returned.
        final UuidEntity uuidEntity = (UuidEntity) source;
        final Object pooled = pool.get(uuidEntity.getUuid());

        return pooled == null ? source : pooled;

    }

    /**
     * Replaces the members of an array, collection or map from the pool, in place.
     */
    private static void _replaceItemsFromPool(final Object container, final Map<String, ? extends Object> pool) {
        // Primitive arrays hold no objects to replace, so they are skipped.
        if (container.getClass().isArray()) {
            if (!container.getClass().getComponentType().isPrimitive()) {
                for (int i = 0; i < Array.getLength(container); i++) {
                    Array.set(container, i, _replaceFromPool(Array.get(container, i), pool));
                }
            }
        } else if (container instanceof Collection) {
            // The collection is rewritten only if some item changed, using clear then addAll, so
            // the container instance itself stays in place for whoever holds it.
            final Collection<Object> coll = (Collection<Object>) container;
            final List<Object> items = new ArrayList<Object>(coll.size());
            boolean changed = false;
            for (final Object item : coll) {
                final Object newItem = _replaceFromPool(item, pool);
                changed |= newItem != item;
                items.add(newItem);
            }
            if (changed) {
                coll.clear();
                coll.addAll(items);
            }
        } else {
            // New keys and values are gathered in an ordered map, and the original map is only
            // rewritten when something differs.
            final Map<Object, Object> map = (Map<Object, Object>) container;
            final Map<Object, Object> newMap = new LinkedHashMap<Object, Object>();
            boolean changed = false;
            for (final Map.Entry<Object, Object> ent : map.entrySet()) {
                final Object newKey = _replaceFromPool(ent.getKey(), pool);
                final Object newVal = _replaceFromPool(ent.getValue(), pool);
                changed |= (newKey != ent.getKey()) || (newVal != ent.getValue());
                newMap.put(newKey, newVal);
            }
            if (changed) {
                map.clear();
                map.putAll(newMap);
            }
        }
    }

    /**
     * Scans the graph and indexes each picked object by its uuid. Every picked object is cast to
     * UuidEntity, so the picker must select only such objects. If two picked instances share a
     * uuid, the one met later in the picked set's iteration wins.
     */
    private static Map<String, Object> _uuidEntityPoolFromGraph(final Object root) {
        final long tStart = System.currentTimeMillis();
        final ObjectScanner scanner = new ObjectScanner(root, UniqueUuidEntities.picker(true));
        scanner.scan();

        final Map<String, Object> uuidEntityPool = new HashMap<String, Object>();
        for (final Object entity : scanner.getPickedObjects()) {

            uuidEntityPool.put(((UuidEntity) entity).getUuid(), entity);
        }

        final long tEnd = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug("_uuidEntityPoolFromGraph took " + (tEnd - tStart) + " ms");
        }
        return uuidEntityPool;
    }

    /**
     * Swaps objects in the target graph for the same-uuid instances found in the source graph.
     */
    public static void replaceUuidEntityEqualObjects(final Object target, final Object source) {

        final long tStart = System.currentTimeMillis();
        replaceUuidEntityEqualObjectsFromPool(target, _uuidEntityPoolFromGraph(source));
        final long tEnd = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug("replaceUuidEntityEqualObjects took " + (tEnd - tStart) + " ms");
        }

    }

    /**
     * An empty pool returns at once without scanning. Otherwise the target graph is scanned with a
     * visitor that rewrites each visited object's array, collection and map fields member by
     * member and replaces its UuidEntity fields with their pooled instance. Since the scanner
     * reads fields after the visitor, it then descends into the pooled replacements rather than
     * into the originals.
     */
    public static void replaceUuidEntityEqualObjectsFromPool(final Object target,
                                                             final Map<String, ? extends Object> uuidEntityPool) {

        if (uuidEntityPool.isEmpty()) {
            return;
        }
        final ObjectScanner targetScanner = new ObjectScanner(target, UniqueUuidEntities.picker(true));
        targetScanner.scan(true, new ObjectVisitor() {
            @Override
            public void visitObject(final Object target, final Set<Field> fields) {

                for (final Field fld : fields) {

                    final Object fldObj;
                    try {
                        fldObj = fld.get(target);
                        if (fldObj == null) {
                            continue;
                        }
                        // Arrays are written element by element, so the field keeps the same array
                        // instance.
                        if ((fldObj.getClass().isArray())) {
                            final int len = Array.getLength(fldObj);
                            if (LOG.isTraceEnabled()) {
                                LOG.trace(
										String.format("REPLACING ARRAY entries object=%s, field=%s (%s)",
												target.getClass(), fld.getName(), fldObj.getClass()));
                            }
                            for (int i = 0; i < len; i++) {
                                final Object oldItem = Array.get(fldObj, i);
                                final Object newItem = _replaceFromPool(oldItem, uuidEntityPool);
                                if (LOG.isTraceEnabled()) {
                                    LOG.trace(String.format(
                                            "REPLACING ARRAY item object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
                                            target.getClass(), fld.getName(), oldItem == null ? null : oldItem.getClass(), System.identityHashCode(oldItem),
                                            System.identityHashCode(newItem), oldItem == newItem));
                                }

                                Array.set(fldObj, i, newItem);
                            }

                        } else {
                            if (fldObj instanceof Collection) {
                                final Collection<Object> coll = (Collection<Object>) fldObj;
                                // Items are resolved in a copy so the collection is not changed
                                // while it is iterated; the collection is only refilled if an item
                                // actually changed.
                                final ArrayList<Object> newList = new ArrayList<Object>(coll);
                                final ListIterator<Object> listIter = newList.listIterator();
                                boolean changed = false;
                                if (LOG.isTraceEnabled()) {
                                    LOG.trace(
											String.format("REPLACING Collection entries object=%s, field=%s (%s)",
													target.getClass(), fld.getName(), fldObj.getClass()));
                                }
                                while (listIter.hasNext()) {
                                    final Object oldItem = listIter.next();
                                    final Object newItem = _replaceFromPool(oldItem, uuidEntityPool);
                                    if (LOG.isTraceEnabled()) {
                                        LOG.trace(String.format(
                                                "REPLACING COLLECTION item object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
                                                target.getClass(), fld.getName(), oldItem == null ? null : oldItem.getClass(),
                                                System.identityHashCode(oldItem), System.identityHashCode(newItem), oldItem == newItem));
                                    }
                                    if (oldItem != newItem) {
                                        changed = true;
                                    }
                                    listIter.set(newItem);
                                }

                                if (LOG.isTraceEnabled()) {
                                    LOG.trace(
											String.format("REPLACING Collection entries object=%s, field=%s (%s) changed=%s",
													target.getClass(), fld.getName(), fldObj.getClass(), changed));
                                }
                                if (changed) {
                                    coll.clear();
                                    coll.addAll(newList);
                                }

                            } else if (fldObj instanceof Map) {
                                final Map<Object, Object> map = (Map<Object, Object>) fldObj;
                                // Entries go into a new LinkedHashMap first. If two keys resolve to the
                                // same pooled key, the later one wins and the map shrinks.
                                final Map<Object, Object> newMap = new LinkedHashMap<Object, Object>();
                                boolean changed = false;
                                if (LOG.isTraceEnabled()) {
                                    LOG.trace(
											String.format("REPLACING MAP entries object=%s, field=%s (%s)",
													target.getClass(), fld.getName(), fldObj.getClass()));
                                }
                                for (final Map.Entry<Object, Object> mapEnt : map.entrySet()) {
                                    final Object oldKey = mapEnt.getKey();
                                    final Object oldValue = mapEnt.getValue();

                                    final Object newKey = _replaceFromPool(oldKey, uuidEntityPool);
                                    if (LOG.isTraceEnabled()) {
                                        LOG.trace(String.format(
                                                "REPLACING KEY object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
                                                target.getClass(), fld.getName(), oldKey == null ? null : oldKey.getClass(), System.identityHashCode(oldKey),
                                                System.identityHashCode(newKey), oldKey == newKey));
                                    }

                                    final Object newVal = _replaceFromPool(oldValue, uuidEntityPool);
                                    if (LOG.isTraceEnabled()) {
                                        LOG.trace(String.format(
                                                "REPLACING VALUE object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
                                                target.getClass(), fld.getName(), oldValue == null ? null : oldValue.getClass(), System.identityHashCode(oldValue),
                                                System.identityHashCode(newVal), oldValue == newVal));
                                    }

                                    if ((newKey != oldKey) || (newVal != oldValue)) {
                                        changed = true;
                                    }
                                    newMap.put(newKey, newVal);
                                }

                                if (LOG.isTraceEnabled()) {
                                    LOG.trace(
											String.format("REPLACING MAP entries object=%s, field=%s (%s) changed=%s",
													target.getClass(), fld.getName(), fldObj.getClass(), changed));
                                }
                                if (changed) {
                                    map.clear();
                                    map.putAll(newMap);
                                }

                            } else if (fldObj instanceof UuidEntity) {
                                // The field is read again and resolved by the entity's uuid, and
                                // the result is written back even when it is the same instance.
                                final Object oldFldVal = fld.get(target);
                                final Object newFldVal = _replaceFromPool(oldFldVal, uuidEntityPool);
                                if (LOG.isTraceEnabled()) {
                                    LOG.trace(String.format("REPLACING object=%s, field=%s (%s) old=0x%x, new=0x%x, EQUAL=%s",
                                            target.getClass(), fld.getName(), fldObj.getClass(), System.identityHashCode(fldObj),
                                            System.identityHashCode(newFldVal), fldObj == newFldVal));
                                }
                                fld.set(target, newFldVal);
                            }
                        }
                    } catch (final Exception e) {
                        LOG.error("Error while acquiring value of field " + fld, e);
                        throw new RuntimeException(e);
                    }

                }

            }

        });

    }

    /**
     * Indexes both graphs by uuid, and for each uuid present in both it requires the two objects
     * to be one instance, throwing otherwise. An object that is the root o1 itself is exempt: if
     * o1 has uuid u and o2's graph holds a different instance with uuid u, nothing is thrown.
     */
    public static void checkMemoryEqualityOfUuidObjects(final Object o1, final Object o2) {
        final Map<String, Object> pool1 = _uuidEntityPoolFromGraph(o1);
        final Map<String, Object> pool2 = _uuidEntityPoolFromGraph(o2);
        for (final Map.Entry<String, Object> entry : pool1.entrySet()) {
            final Object obj1 = entry.getValue();
            final Object obj2 = pool2.get(entry.getKey());
            if (obj2 == null) {
                continue;
            }

            if ((obj1 != o1) && (obj1 != obj2)) {
                throw new RuntimeException("Objects differ:\r\n" + obj1 + "\r\n" + obj2);
            }
        }
    }

    /**
     * Scans one graph and reports instances that share a uuid with another picked instance;
     * problems are only logged, never thrown. Since picked holds instances by identity, each
     * object is met once, and when a uuid repeats, the instance stored before it goes into the
     * returned set. Example: three instances A, B and C with one uuid, met in that order, add A
     * and then B, leaving C out.
     */
    public static Set<UuidEntity> checkMemoryEqualityOfUuidObjects(final Object o1) {

        LOG.debug(String.format("Starting memory check for class=%s, [%s] 0x%x", o1.getClass(), o1, System.identityHashCode(o1)));

        final ObjectScanner scanner = new ObjectScanner(o1, UniqueUuidEntities.picker(true));
        scanner.scan();
        boolean ok = true;
        final Map<String, Object> allObjects = new HashMap<String, Object>();
        final Set<UuidEntity> duplicateObjects = new HashSet<UuidEntity>();
        for (final Object o2 : scanner.getPickedObjects()) {
            final UuidEntity tempUuidObj = (UuidEntity) o2;
            final Object old = allObjects.put(tempUuidObj.getUuid(), tempUuidObj);
            if ((old != null) && (old != o2)) {
                ok = false;
                LOG.error(String.format("Object with uuid=%s, id=%d, class=%s, [%s] appears twice: 0x%x and 0x%x",
                        tempUuidObj.getUuid(), ((Unique) o2).getId(), o2.getClass(), o2.toString(), System.identityHashCode(old),
                        System.identityHashCode(o2)));
                duplicateObjects.add((UuidEntity) old);
            }
        }
        LOG.debug(String.format("UUID Object check %s for Object class=%s, [%s]", ok ? "OK" : "NOT OK",
                o1.getClass(), o1.toString()));
        return duplicateObjects;

    }

    // Class of the fixed-size list returned by Arrays.asList
    private static final Class badArrayList = Arrays.asList(new Object[0]).getClass();

    /**
     * Walks the graph without transient fields. When reverse is false it wraps each item of every
     * list it meets in a one-element Object[], and when reverse is true it unwraps such items.
     * Lists are reached both as List-typed fields of visited objects and as visited list objects
     * themselves. A null object does nothing.
     */
    public static void replaceListsItemsWithObjectArrays(final Object object, boolean reverse) {
        if (object == null) {
            return;
        }
        final ObjectVisitor visitor = new ObjectVisitor() {
            @Override
            public void visitObject(final Object arg0, final Set<Field> fields) {

                for (final Field field : fields) {
                    final Class fieldType = field.getType();
                    if (List.class.isAssignableFrom(fieldType)) {

                        try {
                            List<Object> list = (List<Object>) field.get(arg0);

                            // A list from Arrays.asList writes through to its backing array, whose
                            // component type may not accept an Object[] wrapper, so it is first
                            // copied into an ArrayList that is stored back in the field.
                            if (badArrayList.isInstance(list)) {
                                list = new ArrayList<Object>(list);
                                field.set(arg0, list);
                            }
                            if (list != null) {

                                LOG.debug(String.format("Replacing (reverse=%s) %d items in List %s of object of class %s", reverse,
                                        list.size(), field, arg0.getClass().getSimpleName()));

                            }
                            replaceListsItemsWithObjectArrays_updateListItems(list, reverse);

                        } catch (final Exception e) {

                            throw new RuntimeException(String.format("Failed to wrap list item in object-array, object class=%s, field=%s",
                                    arg0.getClass().getSimpleName(), field.getName()), e);

                        }
                    }
                }

                // Lists reached as collection members or map entries, rather than as fields, are
                // handled here. In the forward direction, a list already handled through a field
                // is left unchanged, because its items already count as wrapped.
                if (arg0 instanceof List) {
                    replaceListsItemsWithObjectArrays_updateListItems((List<Object>) arg0, reverse);
                }

            }

        };

        // Picks every allowed object; only the visitor's effects matter to this method.
        final ObjectPicker picker = new ObjectPicker() {

            @Override
            public boolean pickObject(final Object o) {
                return true;
            }
        };
        final ObjectScanner scanner = new ObjectScanner(object, picker);
        scanner.scan(false, visitor);
    }

    public static void replaceListsItemsWithObjectArrays(final Object object) {
        replaceListsItemsWithObjectArrays(object, false);

    }

    /**
     * Forward, any item that is not already a one-element Object[] is wrapped, so a second pass
     * leaves the list unchanged; in reverse, each one-element Object[] is replaced by its single
     * element. Example: [x, {y}] becomes [{x}, {y}] forward and [x, y] in reverse. A null list
     * does nothing.
     */
    private static void replaceListsItemsWithObjectArrays_updateListItems(List<Object> list, boolean reverse) {

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                final boolean isWrappedItem = ((list.get(i) instanceof Object[]) && (((Object[]) list.get(i)).length == 1));
                if (reverse) {
                    if (isWrappedItem) {
                        list.set(i, ((Object[]) list.get(i))[0]);
                    }
                } else {
                    if (!isWrappedItem) {
                        list.set(i, new Object[]{list.get(i)});
                    }
                }
            }
        }

    }

}
