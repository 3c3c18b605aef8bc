/*
 * Writes a map through XStream's NamedMapConverter after dropping the entries a filter rejects.
 * Unmarshalling is inherited unchanged, so dropped entries are simply absent when the written map
 * is read back.
 */
package scanclient.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * NamedMapConverter that writes only the entries the filter accepts (e.g. to leave out
 * passwords). Reading is unchanged.
 */
@SuppressWarnings("rawtypes")
public class FilterableNamedMapConverter extends NamedMapConverter {

    /**
     * Tested on each entry while writing; a null filter keeps every entry.
     */
    private final Predicate<Map.Entry> filter;

    public FilterableNamedMapConverter(Mapper mapper, String entryName, String keyName, Class keyType, String valueName,
            Class valueType, boolean keyAsAttribute, boolean valueAsAttribute, ConverterLookup lookup,
            Predicate<Map.Entry> filter) {
        super(mapper, entryName, keyName, keyType, valueName, valueType, keyAsAttribute, valueAsAttribute, lookup);
        this.filter = filter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // A LinkedHashMap keeps the source map's iteration order in the output. The source map
        // itself is not changed.
        Map filtered = new LinkedHashMap();
        for (Object e : ((Map) source).entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            if (filter == null || filter.test(entry))
                filtered.put(entry.getKey(), entry.getValue());
        }
        // The filtered copy, not the source, is passed on, so the parent writes only the accepted
        // entries.
        super.marshal(filtered, writer, context);
    }
}
