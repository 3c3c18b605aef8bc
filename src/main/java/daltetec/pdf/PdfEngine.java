package daltetec.pdf;

import java.io.File;
import java.util.List;

/**
 * Engine interface for pdf generator. Every implementation should be done using
 * this interface.
 */
interface PdfEngine {
	/**
	 * Generates file under given path
	 * 
	 * @param output
	 *            where generated pdf file to be saved
	 * @param pages
	 *            which pages to be saved
	 * @throws PdfGenException
	 */
	void generate(File output, List<PdfPage> pages) throws PdfGenException;

	/**
	 * Performs close/clear operations
	 * 
	 * @throws PdfGenException
	 */
	void close() throws PdfGenException;
}
