/*
 * Checks the token limits and expiry of a RestAPIKey. Consumption is counted per FeatureType
 * against a maximum, where -1 means no limit. equalsWithRestAPIKey compares limits and expiry but
 * not the amounts used.
 */
package daltetec.model.restservices;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

import daltetec.licensing.volumelic.FeatureType;

/**
 * Token budgets and expiry of a REST API key. (The key itself is kept through EncryptUtils, whose
 * string table is hidden: not exercised here.)
 */
class RestAPIKeyTest {

    @Test
    void tokenBudgetsAndExpiry() {
        RestAPIKey key = new RestAPIKey();
        key.setMaxClassificationConsumption(100);
        key.setMaxExtractionConsumption(-1);
        key.setMaxFullPageOCRConsumption(10);
        key.incrementConsumption(30, FeatureType.CLASSIFICATION);
        key.incrementConsumption(500, FeatureType.EXTRACTION);
        key.incrementConsumption(12, FeatureType.FULLPAGEOCR);
        // 100 - 30 = 70 for classification. Extraction has a maximum of -1, so it reports -1 even
        // after 500 are used. Full-page OCR used 12 of 10, so the available count stops at 0 while
        // consumption still reads 12.
        assertEquals(70, key.getAvailableClassificationTokens());
        assertEquals(-1, key.getAvailableExtractionTokens());
        assertEquals(0, key.getAvailableFullPageOCRTokens());
        assertEquals(12, key.getFullPageOCRConsumption());

        RestAPIKey used = new RestAPIKey();
        used.setMaxClassificationConsumption(100);
        used.setMaxExtractionConsumption(-1);
        used.setMaxFullPageOCRConsumption(10);
        // used has consumed nothing, yet it equals key, so consumption is not part of the
        // comparison.
        assertTrue(used.equalsWithRestAPIKey(key));
        key.resetConsumption();
        assertEquals(100, key.getAvailableClassificationTokens());

        // A key with no expiry date has not expired.
        assertFalse(key.hasExpired());
        key.setExpiresAt(new Date(System.currentTimeMillis() + 60_000));
        assertFalse(key.hasExpired());
        key.setExpiresAt(new Date(System.currentTimeMillis() - 1));
        assertTrue(key.hasExpired());
        // After the expiry date changes, the keys differ, so expiry is part of the comparison.
        assertFalse(used.equalsWithRestAPIKey(key));
    }
}
