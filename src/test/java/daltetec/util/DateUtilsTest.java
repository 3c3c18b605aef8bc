package daltetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The ranges the batch filter's date conditions (daltetec.filter.Condition) put into "between".
 */
class DateUtilsTest {

    private static final TimeZone ZONE = TimeZone.getTimeZone("America/New_York");

    private static Date at(String iso) {
        return Date.from(ZonedDateTime.parse(iso).toInstant());
    }

    @Test
    void rangesRunFromTheFirstToTheLastMillisecondInTheGivenZone() {
        Locale def = Locale.getDefault();
        Locale.setDefault(Locale.US); // weeks start on Sunday
        try {
            // 2026-03-08 is a Sunday and the day the clocks go forward in New York (23-hour day)
            Date d = at("2026-03-08T12:00:00-04:00");
            assertEquals(at("2026-03-08T00:00:00-05:00"), DateUtils.getStart(d, ZONE));
            assertEquals(at("2026-03-08T23:59:59.999-04:00"), DateUtils.getEnd(d, ZONE));
            assertEquals(at("2026-03-08T00:00:00-05:00"), DateUtils.getWeekStart(d, ZONE));
            assertEquals(at("2026-03-14T23:59:59.999-04:00"), DateUtils.getWeekEnd(d, ZONE));
            assertEquals(at("2026-01-01T00:00:00-05:00"), DateUtils.getQuarterStart(d, ZONE));
            assertEquals(at("2026-03-31T23:59:59.999-04:00"), DateUtils.getQuarterEnd(d, ZONE));
            assertEquals(at("2026-12-31T23:59:59.999-05:00"), DateUtils.getYearEnd(d, ZONE));
            // the same instant is on another day in UTC
            Date lateEvening = at("2026-03-08T22:30:00-04:00");
            assertTrue(DateUtils.isSameDay(d, lateEvening, ZONE));
            assertFalse(DateUtils.isSameDay(d, lateEvening, TimeZone.getTimeZone("UTC")));
        } finally {
            Locale.setDefault(def);
        }
        assertTrue(DateUtils.isWithinDays(new Date(System.currentTimeMillis() - 24 * 3600_000L), TimeZone.getTimeZone("UTC"), -1));
    }
}
