/*
 * Genson converter for Float, used through the shared singleton instance: JSON doubles are read
 * and narrowed to float, and NaN or infinite values are written as raw tokens.
 */
package daltetec.util;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.JsonReader;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;
import com.owlike.genson.stream.ValueType;

public class Genson12FloatConverterFixed implements Converter<Float> {
  public final static Genson12FloatConverterFixed instance = new Genson12FloatConverterFixed();

  private Genson12FloatConverterFixed() {}

  @Override
  public Float deserialize(ObjectReader reader, Context ctx) {
    JsonReader r = (JsonReader) reader;
    // The reader must be a JsonReader or the cast fails; values whose type is not DOUBLE go to
    // valueAsFloat.
    if (r.getValueType() == ValueType.DOUBLE) return (float) r.valueAsDouble();
    return reader.valueAsFloat();
  }

  @Override
  public void serialize(Float object, ObjectWriter writer, Context ctx) {
    // NaN and infinite values are written as raw tokens
    if (object.isNaN() || object.isInfinite())
      writer.writeUnsafeValue(object.toString());
    else
      writer.writeValue(object);
  }
}
