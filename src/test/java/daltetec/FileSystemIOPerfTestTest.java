/*
 * Checks FileSystemIOPerfTest in two steps. First, one in-memory bitmap is saved with each
 * FreeImageHelper NIO method; each timing must be non-negative and no TIFF may be left behind.
 * Then hand-built timing maps check which method the printed suggestion names.
 */
package daltetec;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.jna.Pointer;

import daltetec.freeimage.FreeImageHelper;
import daltetec.freeimage.FreeImageHelper.NIOMethod;
import daltetec.graphics.Freeable;

class FileSystemIOPerfTestTest {

	@TempDir
	Path tmp;

	static String suggestion(Map<NIOMethod, Float> results) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// decideBestOptionAndSuggest prints rather than returns. System.out is swapped for a
		// buffer and restored in finally, so a failure still gives the console back to later
		// tests.
		System.setOut(new PrintStream(buf, true));
		try {
			FileSystemIOPerfTest.decideBestOptionAndSuggest(results);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void savesWithEveryMethodAndSuggestsTheFastest() {
		Freeable<Pointer> img = FileSystemIOPerfTest.createInMemoryBitmap(300, 300, 24);
		try {
			for (NIOMethod m : NIOMethod.values()) {
				// The NIO method is global to FreeImageHelper, so it is set before each timing so
				// that the save uses that method.
				FreeImageHelper.setNIOMethod(m);
				float ms = FileSystemIOPerfTest.getAverageMsForSavingToFile(1, img.getValue(), tmp.toFile(), "t", 18, 0);
				assertTrue(ms >= 0 && !new File(tmp.toFile(), "miriria-perftest-t.tif").exists(), m.name());
			}
		} finally {
			img.free();
		}
		// native is 10% slower than wrapped and above half a second: wrapped is suggested
		String s = suggestion(Map.of(NIOMethod.Native, 1100f, NIOMethod.Wrapped, 1000f, NIOMethod.MemoryHeap, 1500f,
				NIOMethod.MemoryOffHeap, 1500f, NIOMethod.MemoryCache, 1500f));
		assertTrue(s.contains("type 'wrapped'"), s);
		s = suggestion(Map.of(NIOMethod.Native, 1010f, NIOMethod.Wrapped, 1000f, NIOMethod.MemoryHeap, 1500f,
				NIOMethod.MemoryOffHeap, 1500f, NIOMethod.MemoryCache, 1500f));
		// With native only 1% slower (1010 vs 1000 ms), native is expected, so the margin that
		// makes wrapped win lies between 1% and 10%.
		assertTrue(s.contains("type 'native'"), s);
	}
}
