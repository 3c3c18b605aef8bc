/*
 * Encodes a value for each field data type, checks the exact string and decodes it back, asserting
 * what survives. DATE keeps only the day and TIME only the time of day. DATETIME keeps the full
 * instant, and TIMESTAMP also writes the zone offset. Numbers come back widened.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import scanclient.model.index.FieldType.FieldDataType;

class DataTypeUtilTest {

    @Test
    void eachFieldDataTypeEncodesAndDecodes() throws Exception {
        Date when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2030-12-31 23:59:30.250");
        // The offset is formatted in the default time zone at that instant, so the TIMESTAMP
        // expectation matches wherever the test runs; XXX prints Z for a zero offset.
        String offset = new SimpleDateFormat("XXX").format(when);

        assertEquals("abc", roundTrip("abc", FieldDataType.CHAR, "abc"));
        assertEquals(42L, roundTrip(42, FieldDataType.INTEGER, "42"));
        assertEquals(2.5, roundTrip(2.5f, FieldDataType.DOUBLE, "2.5"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2030-12-31"), roundTrip(when, FieldDataType.DATE, "2030-12-31"));
        assertEquals(new SimpleDateFormat("HH:mm:ss.SSS").parse("23:59:30.250"), roundTrip(when, FieldDataType.TIME, "23:59:30.250"));
        assertEquals(when, roundTrip(when, FieldDataType.DATETIME, "2030-12-31T23:59:30.250"));
        assertEquals(when, roundTrip(when, FieldDataType.TIMESTAMP, "2030-12-31T23:59:30.250" + (offset.equals("Z") ? "Z" : offset)));
        // null encodes to the ENCODED_NULL marker and decodes back to null.
        assertNull(roundTrip(null, FieldDataType.DATE, DataTypeUtil.ENCODED_NULL));
    }

    private static Object roundTrip(Object value, FieldDataType type, String expected) {
        String encoded = DataTypeUtil.encodeFieldDataType(value, type);
        assertEquals(expected, encoded);
        return DataTypeUtil.decodeFieldDataType(encoded, type);
    }
}
