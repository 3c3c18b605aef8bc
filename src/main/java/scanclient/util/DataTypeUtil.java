/*
 * Converts field values to strings and back according to a FieldDataType. encodeFieldDataType
 * turns null into ENCODED_NULL, numbers into long or double text, and Date values into XML Schema
 * text via dateToXmlGregorianCalendar; any other mismatched value falls back to toString() with a
 * logged warning. decodeFieldDataType reverses this with DatatypeConverter and returns a Long,
 * Double, Date or String. Each thread builds its XML calendars with its own DatatypeFactory, held
 * in a ThreadLocal.
 */
package scanclient.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Logger;

import scanclient.model.index.FieldType.FieldDataType;

public class DataTypeUtil
{
    static Logger logger = Logger.getLogger(DataTypeUtil.class);

    // String representation of a NULL field value
    public static final String ENCODED_NULL = "";


    /**
     * The type check runs before the null check, so a null value with a null type still throws,
     * while a null value with any type encodes as ENCODED_NULL.
     */
    public static String encodeFieldDataType(Object value, FieldDataType ifDataType)
    {
        if (ifDataType == null)
        {
            throw new RuntimeException("No ITDataType specified");
        }

        if (value == null)
        {
            return ENCODED_NULL;
        }

        String str;

        if (ifDataType == FieldDataType.CHAR)
        {
            str = value.toString();
        }
        else if (ifDataType == FieldDataType.INTEGER)
        {
            // longValue() drops any fraction, so a Double 3.9 encodes as "3" and decodes back as
            // Long 3.
            if (value instanceof Number)
            {
                Number ndata = (Number) value;
                str = String.valueOf(ndata.longValue());
            }
            else
            {
                logger.warn("encodeFieldDataType: Not a Number instance for INTEGER, using toString().");
                str = value.toString();
            }
        }
        else if (ifDataType == FieldDataType.DOUBLE)
        {
            // Any Number is widened to double, so Integer 5 encodes as "5.0".
            if (value instanceof Number)
            {
                Number ndata = (Number) value;
                str = String.valueOf(ndata.doubleValue());
            }
            else
            {
                logger.warn("encodeFieldDataType: Not a Number instance for DOUBLE, using toString().");
                str = value.toString();
            }
        }
        else if (ifDataType.isDateTime())
        {
            // A date-time type other than the four that dateToXmlGregorianCalendar handles makes
            // that method throw instead of falling back to toString().
            if (value instanceof Date)
            {
                XMLGregorianCalendar xgcal = dateToXmlGregorianCalendar((Date) value, ifDataType);
                str = xgcal.toXMLFormat();
            }
            else
            {
                logger.warn
                    (
                    String.format("encodeFieldDataType: Not a Date instance for %s, using toString().", ifDataType.name())
                    );
                str = value.toString();
            }
        }
        else
        {
            logger.warn("encodeITDataType: Unknown SimpleSqlType: " + ifDataType.name() + ", using toString().");
            str = value.toString();
        }

        return str;
    }


    /**
     * Each thread lazily gets its own factory on its first get(); if the platform cannot create
     * one, that get() throws a RuntimeException wrapping the configuration error.
     */
    private static final ThreadLocal<DatatypeFactory> XML_DATATYPE_FACTORY = new ThreadLocal<DatatypeFactory>()
    {
        @Override
        protected DatatypeFactory initialValue()
        {
            try
            {
                return DatatypeFactory.newInstance();
            }
            catch (DatatypeConfigurationException ex)
            {
                throw new RuntimeException("failed to create " + DatatypeFactory.class.getSimpleName(), ex);
            }
        }
    };

    /**
     * Fields are read from a GregorianCalendar in the JVM default time zone. Every case block
     * returns, so no case falls through into the next one; CHAR, INTEGER and DOUBLE reach the
     * default and throw.
     */
    public static XMLGregorianCalendar dateToXmlGregorianCalendar(Date date, FieldDataType ifDataType)
    {
        switch (ifDataType)
        {
        case DATETIME:
        case TIMESTAMP:
            if (true)
            {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(date);
                TimeZone tz = gc.getTimeZone();
                // getOffset gives milliseconds, including daylight saving at that instant, and
                // dividing by 60000 yields minutes: 7200000 for UTC+2 becomes 120. Only TIMESTAMP
                // keeps this zone; DATETIME leaves it undefined, so its text has no zone suffix.
                int offset = tz.getOffset(gc.getTimeInMillis()) / 60000;
                int milli = gc.get(Calendar.MILLISECOND);
                // An undefined millisecond field makes the XML text omit fractional seconds, so a
                // whole-second time prints as 10:15:30 rather than 10:15:30.000.
                if (milli == 0)
                {
                    milli = DatatypeConstants.FIELD_UNDEFINED;
                }
                // Calendar months count from 0 while XML months count from 1, hence MONTH + 1.
                return XML_DATATYPE_FACTORY.get().newXMLGregorianCalendar(
                    gc.get(Calendar.YEAR),
                    gc.get(Calendar.MONTH) + 1,
                    gc.get(Calendar.DAY_OF_MONTH),
                    gc.get(Calendar.HOUR_OF_DAY),
                    gc.get(Calendar.MINUTE),
                    gc.get(Calendar.SECOND),
                    milli,
                    ifDataType == FieldDataType.TIMESTAMP ? offset : DatatypeConstants.FIELD_UNDEFINED);
            }

        case DATE:
            if (true)
            {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(date);
                // Only year, month and day are kept, with no zone, so the time of day is lost.
                return XML_DATATYPE_FACTORY.get().newXMLGregorianCalendarDate
                    (
                    gc.get(Calendar.YEAR),
                    gc.get(Calendar.MONTH) + 1,
                    gc.get(Calendar.DAY_OF_MONTH),
                    DatatypeConstants.FIELD_UNDEFINED
                    );
            }

        case TIME:
            if (true)
            {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(date);
                // The same whole-second rule applies here, and the result carries no date and no
                // zone.
                int milli = gc.get(Calendar.MILLISECOND);
                if (milli == 0)
                {
                    milli = DatatypeConstants.FIELD_UNDEFINED;
                }
                return XML_DATATYPE_FACTORY.get().newXMLGregorianCalendarTime
                    (
                    gc.get(Calendar.HOUR_OF_DAY),
                    gc.get(Calendar.MINUTE),
                    gc.get(Calendar.SECOND),
                    milli,
                    DatatypeConstants.FIELD_UNDEFINED
                    );
            }

        default:
            throw new RuntimeException("Invalid FieldDataType: " + ifDataType.name());
        }
    }

    /**
     * A null or ENCODED_NULL string returns null before any parsing, so a CHAR value equal to
     * ENCODED_NULL comes back as null. Malformed text for a numeric or date type makes the
     * DatatypeConverter parse call throw.
     */
    public static Object decodeFieldDataType(String data, FieldDataType ifDataType)
    {
        if (ifDataType == null)
        {
            throw new RuntimeException("No ITDataType specified");
        }

        if (data == null || data.equals(ENCODED_NULL))
        {
            return null;
        }

        switch (ifDataType)
        {
        case DATETIME:
        case TIMESTAMP:
            // The parsed Calendar is reduced to a Date with getTime(), so only the instant
            // survives, not the zone written in the text.
            return DatatypeConverter.parseDateTime(data).getTime();
        case DATE:
            return DatatypeConverter.parseDate(data).getTime();
        case TIME:
            return DatatypeConverter.parseTime(data).getTime();
        case INTEGER:
            return Long.valueOf(DatatypeConverter.parseLong(data));
        case DOUBLE:
            return Double.valueOf(DatatypeConverter.parseDouble(data));
        default:
            // CHAR and any other type return the text unchanged.
            return data.toString();
        }
    }

    /**
     * Prints the current time encoded as each date type, then decodes each sample string under the
     * same four types.
     */
    public static void main(String[] args) throws Exception
    {
        Date now = new Date();

        System.out.println(encodeFieldDataType(now, FieldDataType.DATE));
        System.out.println(encodeFieldDataType(now, FieldDataType.TIME));
        System.out.println(encodeFieldDataType(now, FieldDataType.DATETIME));
        System.out.println(encodeFieldDataType(now, FieldDataType.TIMESTAMP));

        for (String s : new String[]
            {
            "",
            "",
            "",
            ""
            })
        {
            System.out.println("\r\n>> " + s);
            System.out.println(decodeFieldDataType(s, FieldDataType.DATE));
            System.out.println(decodeFieldDataType(s, FieldDataType.TIME));
            System.out.println(decodeFieldDataType(s, FieldDataType.DATETIME));
            System.out.println(decodeFieldDataType(s, FieldDataType.TIMESTAMP));
        }
    }
}
