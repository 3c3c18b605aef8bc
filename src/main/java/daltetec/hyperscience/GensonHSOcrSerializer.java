/*
 * Builds the Genson instance used to read OCR result JSON, with a dedicated converter for Float
 * values.
 */
package daltetec.hyperscience;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;

import daltetec.util.Genson12FloatConverterFixed;

final class GensonHSOcrSerializer {
  static Genson getDeserializer() {
    return getBaseGensonBuilder().withConverter(Genson12FloatConverterFixed.instance,Float.class).create();
  }

  /**
   * Binding goes through fields of any visibility rather than getters or setters, nulls are
   * skipped and no class metadata is expected.
   */
  private static GensonBuilder getBaseGensonBuilder() {
    return new GensonBuilder()
            .useMethods(false)
            .useRuntimeType(true)
            .useFields(true,VisibilityFilter.PRIVATE)
            .useIndentation(false)
            .setSkipNull(true)
            .useClassMetadata(false)
            ;
  }
}
