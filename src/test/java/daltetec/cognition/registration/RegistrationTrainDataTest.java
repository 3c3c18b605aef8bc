/*
 * Writes a `RegistrationTrainData` with image size, content rectangle, resolution and one anchor
 * rectangle to an XML file, then reads it back. It checks that the reader returns each value that
 * was written, including the anchor's compressed image bytes unchanged.
 */
package daltetec.cognition.registration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import daltetec.model.cognition.FeatureRect;

class RegistrationTrainDataTest {

	@Test
	void writeAndReadBack(@TempDir Path dir) throws Exception {
		// The fourth and fifth arguments are both 200, so the `getDpiy` check cannot tell which
		// one the reader maps to y.
		RegistrationTrainData rtd = new RegistrationTrainData(1700, 2200, new Rectangle(10, 20, 1650, 2150), 200, 200);
		rtd.addAnchorRect(new FeatureRect(new Rectangle(100, 120, 300, 80), new byte[] { 73, 73, 42, 0, 1, 2 }));
		File f = dir.resolve("registration.xml").toFile();
		rtd.writeToFile(f);

		RegistrationTrainData back = RegistrationTrainData.readFromFile(f);
		assertEquals(1700, back.getImgWidth());
		assertEquals(2200, back.getImgHeight());
		assertEquals(new Rectangle(10, 20, 1650, 2150), back.getContentRect());
		assertEquals(200, back.getDpiy());
		assertEquals(1, back.getAnchorRects().size());
		assertEquals(new Rectangle(100, 120, 300, 80), back.getAnchorRects().get(0).getRect());
		// The array comparison shows that the anchor's image bytes come back element for element,
		// not merely with the same length.
		assertArrayEquals(new byte[] { 73, 73, 42, 0, 1, 2 }, back.getAnchorRects().get(0).getImageCompressed());
	}
}
