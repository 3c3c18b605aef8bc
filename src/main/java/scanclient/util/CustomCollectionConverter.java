package scanclient.util;

import java.util.function.Function;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * CollectionConverter that writes replaceItem(item) in place of each item (e.g. a copy with a
 * password masked). The collection itself is not changed; reading is unchanged.
 */
public class CustomCollectionConverter<T> extends CollectionConverter {

    private final Function<T, T> replaceItem;

    @SuppressWarnings("rawtypes")
    public CustomCollectionConverter(Mapper mapper, Class type, Function<T, T> replaceItem) {
        super(mapper, type);
        this.replaceItem = replaceItem;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void writeCompleteItem(Object item, MarshallingContext context, HierarchicalStreamWriter writer) {
        super.writeCompleteItem(item == null || replaceItem == null ? item : replaceItem.apply((T) item), context, writer);
    }
}
