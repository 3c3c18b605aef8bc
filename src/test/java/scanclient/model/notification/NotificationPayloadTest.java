/*
 * Checks the XML round trip of every notification type except PAGE_COUNT. Each type's enum value
 * maps to a class, which is built through its no-argument constructor. The XML it writes must come
 * back out of a second fresh instance unchanged. A populated JobPublishedNotification then shows
 * its ids and its published flag survive the same trip.
 */
package scanclient.model.notification;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;

import org.junit.jupiter.api.Test;

import scanclient.model.notification.UserNotification.UserNotificationType;

/**
 * Every registered notification type writes its payload to XML and reads it back unchanged.
 */
class NotificationPayloadTest {

    @Test
    void everyPayloadSurvivesXml() throws Exception {
        for (UserNotificationType type : UserNotificationType.values()) {
            if (type == UserNotificationType.PAGE_COUNT)
                continue; // no payload: sent as its counts, see PageCountNotification.fromString
            Constructor<? extends UserNotification> c = type.getValue().getDeclaredConstructor();
            // getDeclaredConstructor also finds non-public constructors, and setAccessible(true)
            // lets newInstance call them.
            c.setAccessible(true);
            UserNotification n = c.newInstance();
            assertSame(type, n.getType());
            String xml = n.getXmlInfo();
            UserNotification back = c.newInstance();
            back.setXmlInfo(xml);
            // Comparing the re-serialised XML lets one loop cover every type without knowing its
            // fields, with the type name as the failure message.
            assertEquals(xml, back.getXmlInfo(), type.name());
        }
        JobPublishedNotification jp = new JobPublishedNotification(3, 4, true);
        JobPublishedNotification jpBack = new JobPublishedNotification();
        jpBack.setXmlInfo(jp.getXmlInfo());
        assertEquals(3, jpBack.getJobId());
        assertEquals(4, jpBack.getJobInstanceId());
        assertTrue(jpBack.isPublished());
    }
}
