/*
 * Checks the licensing classes in three parts. LicenseFileCheck must reject a serialized, signed
 * License file. LicenseAttribute must parse and format values for each attribute type.
 * VolumeLicense must serialize correctly and keep its Builder rules. The first test builds its
 * file by hand, signing a Properties object with a freshly generated RSA key and writing a License
 * made through its non-public constructor.
 */
package daltetec.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignedObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.extract.NuanceOcrPackage;
import daltetec.licensing.LicenseAttribute.LicenseType;
import daltetec.licensing.examples.LicenseFileCheck;
import daltetec.licensing.volumelic.FeatureType;
import daltetec.licensing.volumelic.RecurrenceType;
import daltetec.licensing.volumelic.VolumeLicense;

class LicenseTest {

    @TempDir
    Path dir;

    /**
     * A licence file is a serialized License. This one is signed with a key made for the test and
     * thrown away; no root certificate ships, so verification cannot even start.
     */
    @Test
    void licenceFileIsRefused() throws Exception {
        // The signed payload holds just a serial number, keyed by the attribute's id.
        Properties data = new Properties();
        data.setProperty(LicenseAttribute.LICENSE_SERIAL.getId(), "S-1");
        // A new 2048-bit key pair on each run; only its private key is used.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        SignedObject signed = new SignedObject(data, gen.generateKeyPair().getPrivate(), Signature.getInstance("SHA1withRSA"));
        // The constructor that takes a SignedObject is not public, so reflection opens it.
        Constructor<License> ctor = License.class.getDeclaredConstructor(SignedObject.class);
        ctor.setAccessible(true);
        File file = dir.resolve("test.lic").toFile();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(ctor.newInstance(signed));
        }

        // check wraps the failure: the outer message is generic, and the cause says what went
        // wrong.
        RuntimeException e = assertThrows(RuntimeException.class, () -> LicenseFileCheck.check(file));
        assertEquals("Error verifying License data", e.getMessage());
        assertTrue(e.getCause().getMessage().startsWith("Root certificate not found"));
    }

    @Test
    void attributesParsePerType() throws Exception {
        // Integer attributes accept hexadecimal, so "0x10" gives 16.
        assertEquals(16, LicenseAttribute.MAX_CONCURRENT_USERS.parseAttribute("0x10"));
        // Boolean parsing accepts TRUE and gives false for "yes".
        assertTrue(LicenseAttribute.LEGACY_LICENSE.parseAttribute("TRUE"));
        assertFalse(LicenseAttribute.LEGACY_LICENSE.parseAttribute("yes"));
        // Enum-typed attributes parse the constant's name.
        assertEquals(LicenseType.STANDALONE_CLIENT, LicenseAttribute.LICENSE_TYPE.parseAttribute("STANDALONE_CLIENT"));
        assertEquals(NuanceOcrPackage.BasicWithArabic, LicenseAttribute.NUANCE_CLIENT_SIDE_PACKAGE.parseAttribute("BasicWithArabic"));

        Date minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-12-31 23:59");
        LicenseAttribute<Date> validThrough = LicenseAttribute.LICENSE_VALID_THROUGH;
        // Formatting and then parsing keeps the date to the minute.
        assertEquals(minute, validThrough.parseAttribute(validThrough.stringifyAttribute(minute)));
        // The short month/day/two-digit-year form is also accepted and gives midnight of that day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2030-12-31"), validThrough.parseAttribute("12/31/30"));

        // A value that cannot be parsed fails with a message naming the attribute's id.
        RuntimeException e = assertThrows(RuntimeException.class, () -> LicenseAttribute.MAX_CONCURRENT_USERS.parseAttribute("many"));
        assertTrue(e.getMessage().contains("scanapp.license.max_concurrent_users"));

        // An id with no declared attribute gets one typed as String, and a second lookup returns
        // the same instance.
        LicenseAttribute<Object> unknown = LicenseAttribute.licenseAttributeForId("scanapp.license.test_only");
        assertEquals(String.class, unknown.getAttributeClass());
        assertSame(unknown, LicenseAttribute.licenseAttributeForId("scanapp.license.test_only"));
    }

    @Test
    void volumeLicencesRoundTripWithTokensAndRecurrence() throws Exception {
        // A fixed millisecond timestamp, so the round trip can compare an exact Date.
        Date expires = new Date(1900000000000L);
        // Five billion tokens exceed the int range, so the count has to survive as a long.
        VolumeLicense monthly = new VolumeLicense.Builder().forFeature(FeatureType.EXTRACTION).tokens(5000000000L)
                .forLicense("K1").recurring(RecurrenceType.EVERY_X).everyXMonths(3).expiring(expires).create();
        // A recurrence on day 15 with month argument 0, which toString later shows as month=1.
        VolumeLicense yearly = new VolumeLicense.Builder().forFeature(FeatureType.FULLPAGEOCR).tokens(100)
                .recurring(RecurrenceType.CALENDAR_DAY).onDayOfCalendarMonth(15, 0).create();

        // Serializing an array and reading it back keeps the order, the UUID, the tokens, the
        // feature, the expiry and the recurrence.
        VolumeLicense[] back = VolumeLicense.deserialize(VolumeLicense.serialize(new VolumeLicense[]{monthly, yearly}));
        assertEquals(2, back.length);
        assertEquals(monthly.getUuid(), back[0].getUuid());
        assertEquals(5000000000L, back[0].getNumberOfTokens());
        assertEquals(FeatureType.EXTRACTION, back[0].getFeatureType());
        assertEquals(expires, back[0].getExpirationDate());
        assertEquals("Recurrence{type=EVERY_X, periodType=MONTH, period=3}", back[0].getRecurrence().toString());
        assertEquals(100, back[1].getNumberOfTokens());
        assertEquals("Recurrence{type=CALENDAR_DAY, day=15, month=1}", back[1].getRecurrence().toString());

        // EVERY_X needs one of the everyX periods
        assertThrows(IllegalArgumentException.class,
                () -> new VolumeLicense.Builder().recurring(RecurrenceType.EVERY_X).onDayOfCalendarMonth(15, 0).create());
    }
}
