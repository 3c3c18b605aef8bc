/*
 * Builds and serves three lazily created Genson instances for OCR page JSON: a full serializer, a
 * minimal serializer that leaves out baseline, language, font and point-size data, and a
 * deserializer. All three start from one builder setup with short class aliases, class metadata,
 * private-field access and an AffineTransform converter. Both serializers route every OcrUnit
 * through OcrUnitConverterGenson, which flushes the JsonWriter's buffer through a reflected method
 * and then appends part of the JSON directly to the underlying Writer. writeToFile either copies a
 * Resource-backed page byte for byte or runs the full serializer, and formatDoubleNoRounding
 * produces the short decimal strings used for boxes and confidences.
 */
package daltetec.extract;

import com.miriria.resources.Resource;
import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.Factory;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;
import com.owlike.genson.stream.JsonWriter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.BlobRes;
import scanclient.model.WNodeBase;
import scanclient.util.FileUtils;
import scanclient.util.Holder;

import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrParagraph;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import com.diffplug.common.base.Errors;
import daltetec.util.Genson12FloatConverterFixed;

/**
 * Serializes OcrPage objects using Genson.
 */
public class GensonOcrSerializer {
    /**
     * Used only for the rate-limited warning in formatDoubleNoRounding.
     */
    static Logger logger = LogManager.getLogger(GensonOcrSerializer.class);

    /**
     * Looked up once when the class loads; Errors.rethrow turns a checked reflection exception
     * into an unchecked one, so a failed lookup makes class initialization itself fail.
     */
    static Method flushBufferMethod;
    static{
        Errors.rethrow().run(()->{
            flushBufferMethod = JsonWriter.class.getDeclaredMethod( "flushBuffer");
            flushBufferMethod.setAccessible(true);
        });
    }

    /**
     * Read only while GensonHolder initializes, which happens on the first getSer, getSerMinimal
     * or getDeser call, so a customizer must be registered before that call to take effect. It is
     * applied to the full serializer and the deserializer but not to the minimal serializer.
     */
    private static Consumer<GensonBuilder> customBuilder = null;
    public static void registerBuilderCustomizer(Consumer<GensonBuilder> customBuilder){
        GensonOcrSerializer.customBuilder = customBuilder;
    }

    public static Genson getSer(){
        return GensonHolder.gensonSer;
    }
    public static Genson getSerMinimal(){
        return GensonHolder.gensonSerMinimal;
    }
    public static Genson getDeser(){
        return GensonHolder.gensonDeser;
    }

    //lazily created singleton Genson instances
    private static class GensonHolder {
        /**
         * The three fields are built together, in this order, when any getter first touches this
         * class, and the JVM's class initialization makes that happen once even with concurrent
         * callers.
         */
        public static final Genson gensonSer  = getGensonSer();
        public static final Genson gensonDeser  = getGensonDeser();
        public static final Genson gensonSerMinimal = getGensonSerMinimal();

        private static Genson getGensonSer() {

            GensonBuilder gensonBuilder = getGensonBuilder();
            try {
                if (customBuilder != null) {
                    customBuilder.accept(gensonBuilder);
                }
            } catch (RuntimeException ex) {
                throw unwrap(ex);
            }

            // The customizer runs before the OcrUnit factory is added, so it works on a builder
            // that does not have that factory yet.
            return gensonBuilder.withConverterFactory(new OcrUnitConverterFactory()).create();
        }
        private static Genson getGensonSerMinimal() {

            GensonBuilder gensonBuilder = getGensonBuilder();

            return gensonBuilder.withConverterFactory(new OcrUnitConverterFactoryMinimal()).create();
        }
        private static Genson getGensonDeser() {
            GensonBuilder gensonBuilder = getGensonBuilder();

            try {
                if (customBuilder != null) {
                    customBuilder.accept(gensonBuilder);
                }
            } catch (RuntimeException ex) {
                throw unwrap(ex);
            }

            return gensonBuilder
                    .withConverter(Genson12FloatConverterFixed.instance, Float.class)
                    .create();
        }
        private static GensonBuilder getGensonBuilder() {
            GensonBuilder gensonBuilder = new GensonBuilder();
            // The later useClassMetadata(true) overrides the earlier false, so class metadata is
            // written using the aliases below as type names. Only fields are read, including
            // private ones, and the field named parent on WNodeBase is excluded.
            gensonBuilder = gensonBuilder
                .useMethods(false).useRuntimeType(true).useFields(true, VisibilityFilter.PRIVATE)
                    .useIndentation(false).setSkipNull(true)
                    .useClassMetadata(false)
                    .addAlias("OcrPage", OcrPage.class)
                    .addAlias("OcrZone", OcrZone.class)
                    .addAlias("OcrParagraph", OcrParagraph.class)
                    .addAlias("OcrLine", OcrLine.class)
                    .addAlias("OcrWord", OcrWord.class)
                    .addAlias("OcrChar", OcrChar.class)
                    .addAlias("Holder", Holder.class)
                    .addAlias("BlobRes", BlobRes.class)
                    .addAlias("AffineTransform", AffineTransform.class)
                    .exclude("parent", WNodeBase.class)
                    .withConverters(new AffineTransformConverter())
                    .useClassMetadata(true)
                    ;
            return gensonBuilder;
        }
        /**
         * Returns the same exception it receives, so callers rethrow the customizer's exception
         * unchanged.
         */
        private static RuntimeException unwrap(RuntimeException ex){
            return ex;
        }
    }
    /**
     * Writes and reads an AffineTransform by its six matrix entries under their field names, without
     * reflection on the JDK class (closed to it on Java 9 and later).
     */
    private static class AffineTransformConverter implements Converter<AffineTransform> {
        /**
         * Listed in the order AffineTransform.getMatrix fills its array; for example, the identity
         * writes m00 1, m10 0, m01 0, m11 1, m02 0, m12 0.
         */
        private static final String[] NAMES = {"m00", "m10", "m01", "m11", "m02", "m12"};

        public void serialize(AffineTransform at, ObjectWriter writer, Context ctx) {
            double[] m = new double[6];
            at.getMatrix(m);
            writer.beginObject();
            for (int i = 0; i < 6; i++)
                writer.writeNumber(NAMES[i], m[i]);
            writer.endObject();
        }

        /**
         * Entries that are missing from the JSON stay 0, unknown names are skipped, and a repeated
         * name keeps its last value, so an empty object yields an all-zero matrix.
         */
        public AffineTransform deserialize(ObjectReader reader, Context ctx) {
            double[] m = new double[6];
            reader.beginObject();
            while (reader.hasNext()) {
                reader.next();
                int i = java.util.Arrays.asList(NAMES).indexOf(reader.name());
                if (i >= 0)
                    m[i] = reader.valueAsDouble();
                else
                    reader.skipValue();
            }
            reader.endObject();
            return new AffineTransform(m);
        }
    }

    private static class OcrUnitConverterFactory implements Factory<com.owlike.genson.Converter<OcrUnit>> {
        /**
         * The requested type is ignored, so every OcrUnit subtype gets the same converter with
         * minimal false.
         */
        public Converter<OcrUnit> create(Type type, Genson genson) {
                return new OcrUnitConverterGenson(false);
        }
    }
    private static class OcrUnitConverterFactoryMinimal implements Factory<com.owlike.genson.Converter<OcrUnit>> {
        public Converter<OcrUnit> create(Type type, Genson genson) {
            return new OcrUnitConverterGenson(true);
        }
    }

    //writes OCR units straight to the writer underneath the JsonWriter, using its flushBuffer via reflection
    private static class OcrUnitConverterGenson implements Converter<OcrUnit> {
        boolean minimal;
        private OcrUnitConverterGenson(boolean minimal){
            this.minimal =minimal;
        }

        /**
         * Units are written only; the output is a mix of JsonWriter calls and raw text appended to
         * the Writer beneath it, so the buffer must be flushed before each raw append to keep the
         * output in order.
         */
        public void serialize(OcrUnit ocrUnit, ObjectWriter objectWriter, Context context) throws Exception {
            if(ocrUnit instanceof OcrPage) {
                //stream the contents of the resource to the output stream
                OcrPage ocrPage = (OcrPage)ocrUnit;
                Object userObject = ocrPage.getUserObject();
                if (userObject instanceof Resource) {
                    // A page whose user object is a Resource writes that resource's text unchanged
                    // as an ocrPage member of the enclosing object, copied in 8096-character
                    // chunks. It returns before beginObject, so nothing else is written for the
                    // page.
                    GensonOcrSerializer.flushBuffer(objectWriter);

                    JsonWriter jsonWriter = (JsonWriter) objectWriter;
                    Writer outWriter = jsonWriter.unwrap();

                    Resource r = (Resource)userObject;
                    try (InputStream inputStream = r.getInputStream(); InputStreamReader inReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                        String propName = ", \"ocrPage\": ";
                        outWriter.append(propName);
                        scanclient.util.FileUtils.copy(inReader, outWriter, 8096);
                    }
                    return;
                }
            }
            boolean isWord = ocrUnit instanceof OcrWord;
            boolean dynamic =false;
            if(isWord){
                dynamic = ((OcrWord)ocrUnit).isDynamicChildren();
            }
            objectWriter.beginObject();
            Rectangle2D.Double bBox = ocrUnit.getbBox();
            // Pushes the opening brace and anything JsonWriter wrote with it to the Writer before
            // the raw members below. Each raw member starts with a comma, so it relies on the
            // object already holding a member.
            GensonOcrSerializer.flushBuffer(objectWriter);
            JsonWriter jsonWriter = (JsonWriter) objectWriter;
            Writer outWriter = jsonWriter.unwrap();
            if(bBox!=null) {
                outWriter.append(",\"bBox\":{");
                outWriter.append("\"x\":");
                // Coordinates go through the six-digit fraction formatter, so x = 0.125 is written
                // as 0.125. Values above 1 fall back to Double.toString and trigger the warning.
                outWriter.append(GensonOcrSerializer.formatDoubleNoRounding(bBox.getX(), 6));
                outWriter.append(",");
                outWriter.append("\"y\":");
                outWriter.append(GensonOcrSerializer.formatDoubleNoRounding(bBox.getY(), 6));
                outWriter.append(",");
                outWriter.append("\"width\":");
                outWriter.append(GensonOcrSerializer.formatDoubleNoRounding(bBox.getWidth(), 6));
                outWriter.append(",");
                outWriter.append("\"height\":");
                outWriter.append(GensonOcrSerializer.formatDoubleNoRounding(bBox.getHeight(), 6));
                outWriter.append('}');
            }
            if (!minimal && ocrUnit.getBaseLine() != null) {
                outWriter.append(",\"baseLine\":");
                outWriter.append(GensonOcrSerializer.formatDoubleNoRounding(ocrUnit.getBaseLine(), 6));
            }
            if (!minimal && ocrUnit.getLanguage() != null) {
                outWriter.append(",\"language\":");
                outWriter.append(Integer.toString(ocrUnit.getLanguage()));
            }
            if (!minimal && ocrUnit.getFontType() != null) {
                outWriter.append(",\"fontType\":\"");
                outWriter.append(ocrUnit.getFontType().name());
                outWriter.append("\"");
            }
            // A point size of 0 is treated like a missing one and left out.
            if (!minimal && ocrUnit.getPointSize() != null && ocrUnit.getPointSize() != 0) {
                outWriter.append(",\"pointSize\":");
                outWriter.append(Float.toString(ocrUnit.getPointSize()));
            }
            outWriter.flush();

             // Dynamic words skip their children. Serializing the array sends each OcrUnit element
             // back through this converter, so the tree is written recursively.
             if(!dynamic && ocrUnit.getChildren()!=null) {
                 objectWriter.writeName("children");
                 context.genson.serialize(ocrUnit.getChildren().toArray(), objectWriter, context);
             }

            if(isWord){
                OcrWord ocrWord = (OcrWord) ocrUnit;
                if(!minimal) {
                    objectWriter.writeBoolean("dynamicChildren", ocrWord.isDynamicChildren());
                }
                // Confidence is written as a JSON string rounded to three decimals, e.g. 0.9876
                // gives "0.988".
                objectWriter.writeString("confidence", GensonOcrSerializer.formatDoubleNoRounding(ocrWord.getConfidence(), 3));
                //dynamic words write their text instead of their child characters
                if(dynamic) {
                    objectWriter.writeString("word", ocrWord.getWordText());
                }
            }

            if(ocrUnit instanceof OcrChar){
                OcrChar ocrChar = (OcrChar) ocrUnit;
                String chStr = Character.toString(ocrChar.getChar());
                objectWriter.writeString("ch", chStr);
                objectWriter.writeString("confidence", GensonOcrSerializer.formatDoubleNoRounding(ocrChar.getConfidence(),3));
            }
            else if(ocrUnit instanceof OcrPage){
                OcrPage ocrPage =(OcrPage) ocrUnit;
                objectWriter.writeNumber("width", ocrPage.getWidth());
                objectWriter.writeNumber("height", ocrPage.getHeight());
                objectWriter.writeNumber("dpiX", ocrPage.getDpiX());
                objectWriter.writeNumber("dpiY", ocrPage.getDpiY());
                objectWriter.writeString("rejectChar", Character.toString(ocrPage.getRejectChar()));
                objectWriter.writeString("sourceImgHash", ocrPage.getSourceImgHash());
                objectWriter.writeName("transformation"); //write this page's transform
                // The builder's AffineTransformConverter writes this as an object of six matrix
                // entries.
                context.genson.serialize(ocrPage.getTransformation(), objectWriter, context);
            }
            objectWriter.endObject();
        }
        public OcrUnit deserialize(ObjectReader objectReader, Context context) throws Exception {
            return null;
        }
    }
    /**
     * A null page returns without opening the file, so no file is created. For a Resource-backed
     * page the whole file is the resource's bytes, whereas the converter embeds such a page as an
     * ocrPage member.
     */
    public static void writeToFile(OcrPage ocrPage, File file) throws IOException {
        if(ocrPage!=null) {
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                try (BufferedOutputStream bos = new BufferedOutputStream(outputStream)) {
                    if (ocrPage.getUserObject() instanceof Resource) {
                        // A Resource-backed page already holds the page JSON, so it is copied as the whole file.
                        try (InputStream inputStream = ((Resource) ocrPage.getUserObject()).getInputStream()) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = inputStream.read(buf)) != -1; ) {
                                bos.write(buf, 0, n);
                            }
                        }
                    } else {
                        GensonOcrSerializer.getSer().serialize(ocrPage, bos);
                    }
                }
            }
        }
    }

    /**
     * Throws ClassCastException for any ObjectWriter that is not a JsonWriter. Reflection
     * exceptions are rethrown unchecked.
     */
    public static void flushBuffer(ObjectWriter objectWriter) {
        Errors.rethrow().wrap(()->{
            JsonWriter jsonWriter = (JsonWriter) objectWriter;
                flushBufferMethod.invoke(jsonWriter);
        }).run();
    }
    /**
     * Holds 10 to the power 0 through 20, indexed by digit count. The last two are double literals
     * because 10^19 is larger than the largest long.
     */
    private static final double[] tenthPowers ={1,10,100,1000,10000,100000,1000000,10000000,100000000,1000000000,10000000000L,100000000000L,1000000000000L
            ,10000000000000L,100000000000000L,1000000000000000L,10000000000000000L,100000000000000000L,1000000000000000000L,1E19,
            1E20
    };
    /**
     * Shared by all calls and limits the warning to one per second; it is not synchronized.
     */
    static long lastWarnTimeForDouble =0;
    /**
     * Writes x in [0,1) with at most numDigits decimals, rounded to nearest and without trailing
     * zeros. Adding 1 keeps leading zeros: 0.05 with 6 digits gives 1050000, trimmed to "0.05". A
     * leading 2 means it rounded up to 1, e.g. 0.9999996 gives 2000000 and "1"; a 1 followed only
     * by zeros gives "0". A negative value is written as its magnitude with a leading minus.
     */
    private static String formatDoubleNoRounding(double x, int numDigits){
        if(numDigits>=20){
            throw new  IllegalArgumentException("cannot have more than 10 decimal digits");
        }
        // Formats the magnitude, then adds the sign unless the result is "0", so -0.0000001 with 6
        // digits gives "0" and -0.25 gives "-0.25".
        if(x<0){
            String abs = formatDoubleNoRounding(-x, numDigits);
            return abs.equals("0") ? "0" : "-" + abs;
        }
        if(x<1){
            long numAsLong = Math.round((1+x)*tenthPowers[numDigits]);
            String longStr = Long.toString(numAsLong);
            if(longStr.charAt(0)=='2')return "1";
            int lastNonZero =longStr.length()-1;
            // Trims trailing zeros; e.g. 0.25 with 6 digits gives 1250000, the last nonzero digit
            // is at index 2, and the result is "0.25".
            while(longStr.charAt(lastNonZero)=='0'){
                --lastNonZero;
            }
            if(lastNonZero==0){
                return "0";
            }
            return "0."+longStr.substring(1,lastNonZero+1);
        }if(x==0){
            return "0";
        }
        else if(x==1){
            return "1";
        }
        // Reached for values above 1 and for NaN, which Double.toString writes as NaN.
        String str = Double.toString(x);
        if( System.currentTimeMillis()-lastWarnTimeForDouble>1000) {
            lastWarnTimeForDouble = System.currentTimeMillis();
            logger.warn("Serialized double value greater than 1 which is unexpected: " + str);
        }

        return str;
    }
    /**
     * Checks ten million random values in [0,1) against an English-locale NumberFormat limited to
     * six fraction digits and throws on the first string that differs.
     */
    static void testFormatDoubleNoRounding(){
        int digits =6;
        NumberFormat numberFormat =NumberFormat.getNumberInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(6);

        for(int j =0;j<10000000;++j){
            double x = Math.random();
            String s = GensonOcrSerializer.formatDoubleNoRounding(x, digits);
            String s2 = numberFormat.format(x);
            if(!s.equals(s2)){
                throw new RuntimeException("err: "+x+": "+s+" "+s2);
            }
        }

    }
}
