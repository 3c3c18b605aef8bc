/*
 * Builds one PDF from an ordered list of page descriptors. Each PDF input is expanded into one
 * PdfPage per source page. Each supported image becomes a single page, after optionally burning in
 * annotations or converting to binary in a temporary TIFF. Descriptors that yield no page are
 * collected and returned to the caller, and bookmarks point at the first page each descriptor
 * contributed. The collected pages go to PdfGen with the PDFBox engine, and the temp directory is
 * removed afterwards.
 */
package daltetec.pdf;

import annotations.rendering.views.RubberStampGenerator;

import com.google.common.graph.MutableGraph;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import scanclient.gui.annotations.util.AnnotationsRenderer;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.StringUtils;

import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.release.ImageOutputUtils;
import daltetec.util.SafeMethods;
import com.diffplug.common.base.Throwing;

public class PdfGeneratorImpl implements ImageOutputUtils.IPdfGenerator {

	static Logger logger = LogManager.getLogger(PdfGeneratorImpl.class);


	@Override
	public ImageOutputUtils.IPdfGenerator.OpResult generatePdf(File outputFile,
			List<ImageOutputUtils.IPdfGenerator.PageDescriptor> pages, ImageOutputUtils.TifCompression clrCompr,
			ImageOutputUtils.AnnotationsOutput annOutput, float jpegQuality, boolean binaryOnly,
			boolean binaryDithering, PDFAConformance conformance, PDF_Data.PDFDocInfo pdfDocInfo,
			RubberStampGenerator rsGen) throws Exception {
		// Holds descriptors that produced no page, including PDFs with an empty page list such as
		// password-protected ones.
		List<ImageOutputUtils.IPdfGenerator.PageDescriptor> psUnsuported = new ArrayList<>();
		
		List<PdfPage> pdfPages = new ArrayList<PdfPage>();
		PDF_Data.BookmarkNode root = null;
		PDF_Data.PDFStructure outline = null;

		// Converted TIFFs live here and pages refer to them by file, so the directory is deleted
		// only after generate finishes, or on any exception.
		File tmpDir = FileUtils.createTempDir("exportpdfpages");
		try {
			for (ImageOutputUtils.IPdfGenerator.PageDescriptor pd : pages) {
				File inputFile = pd.getImageFile();

				FileType fileType = pd.getFileType();
				if (fileType == null)
					fileType = FileType.detect(inputFile);

				// Stays -1 when the descriptor adds no page, which makes the bookmark step below
				// skip it.
				int pageNum = -1;
				logger.debug("Processing file \"{}\" to be included in PDF file...", inputFile.getAbsolutePath());
				if (fileType == FileType.PDF) {
					Collection<PdfPage> curPdfPages = getAllPagesFromPDF(pd);
					if (curPdfPages.isEmpty())
						psUnsuported.add(pd);
					else {
						//  to link bookmarks to existing pages
						pageNum = pdfPages.size();
						pdfPages.addAll(curPdfPages);
					}
				}
				else if (FileType.isSupportedImage(fileType)) {
					pageNum = pdfPages.size();
					pdfPages.add(getPageFromImage(pd, binaryOnly, binaryDithering, annOutput, tmpDir));
				}
				else
					psUnsuported.add(pd);

				if (StringUtils.nullOrEmpty(pd.getBookmark())|| pageNum < 0) {
					continue;
				}
				// The root is created lazily, so options.outline stays null when no descriptor has
				// a bookmark; every bookmark becomes a direct child of the root, giving a flat
				// outline.
				if (outline == null) {
					root = new PDF_Data.BookmarkNode("", -1);
					outline = new PDF_Data.PDFStructure(root);
				}
				PDF_Data.BookmarkNode node = new PDF_Data.BookmarkNode(pd.getBookmark(), pageNum);
				MutableGraph<PDF_Data.BookmarkNode> graph = outline.getGraph();
				graph.putEdge(root, node);
				logger.debug("Added bookmark \"{}\", pageNum={}", node.getDesc(), node.getPage());
			}
			
			// Returns without calling the generator, so no output file is written.
			if (pdfPages.isEmpty()) {
				logger.debug("No images or PDF files found in the input files.");
				return () -> psUnsuported;
			}
		
			PdfGen gen = new PdfGen();
			
			PdfEngOpts options = new PdfEngOpts(rsGen);
			options.pdfaConformance = conformance;
			options.colorImagesCompression = clrCompr;
			options.jpegQuality = jpegQuality;
			options.docInfo = pdfDocInfo;
			options.outline = outline;
			
			logger.debug("Preprocessing complete, starting pdf generation for {} pages ...", pdfPages.size());
			gen.generate(outputFile, pdfPages, PdfGen.PdfGenEngine.PDFBOX, options);
	
			return () -> psUnsuported;
			
		} finally {
			FileUtils.deleteTempDir(tmpDir);
		}
	}

	private Collection<PdfPage> getAllPagesFromPDF(ImageOutputUtils.IPdfGenerator.PageDescriptor pd)
			throws IOException, PdfGenException {
		List<PdfPage> pdfPages = new ArrayList<>();
		try {
			// The explorer is closed in the inner finally even if reading a page's info fails.
			PdfExplorer pe = new PdfExplorer(pd.getImageFile(), null);
			int cnt = pe.getPageCount();
			logger.debug("File has {} pdf pages", cnt);
			try {
				for (int i = 0; i < cnt; i++) {
					PdfPageInfo ppi = pe.getPdfPageInfo(i, false);
					PdfPage page = new PdfPage(pd.getImageFile(), null
							, i, ppi, null
							, 0.0
							, null
							, null
							);
					pdfPages.add(page);
				}
			}
			finally {
				SafeMethods.close(pe);
			}
		} catch (InvalidPasswordException ignore) {
			logger.debug("Skipped file \"{}\" because it is password protected.", pd.getImageFile().getAbsolutePath());
		}
		return pdfPages;
	}

	protected PdfPage getPageFromImage(ImageOutputUtils.IPdfGenerator.PageDescriptor pd, boolean binaryOnly,
			boolean binaryDithering, ImageOutputUtils.AnnotationsOutput annOutput
			, File tmpDir) throws PdfGenException {
		File inputFile = pd.getImageFile();
		RenditionInfo RI = pd.getRenditionInfo();
		try {

			// ~ img loaded lazily, at most once
			Holder<BufferedImage> biHolder = new Holder<>();
			// The image is read on first use and cached. Once the holder is replaced by a
			// transformed image, later calls return that image, so binarization works on the
			// annotated image and the save writes the final one. If neither step applies, the file
			// is never decoded.
			Throwing.Specific.Supplier<BufferedImage, IOException> imageSuppl = () -> {
				if (biHolder.get() == null)
					biHolder.set(ImageIO.read(pd.getImageFile()));
				return biHolder.get();
			};

			boolean saveTempFile = false;
			// Annotations are burned only in BURN mode and only if there are any, using the
			// horizontal DPI.
			if (annOutput == ImageOutputUtils.AnnotationsOutput.BURN && !pd.getAnnotations().isEmpty()) {
				biHolder.set(AnnotationsRenderer.render(imageSuppl.get(), pd.getAnnotations(), RI.dpiXget()));
				saveTempFile = true;
			}
			// Conversion is skipped for images that are already binary; binaryDithering chooses
			// the conversion method.
			if (binaryOnly && !ImageUtils.isImageBinary(imageSuppl.get())) {
				biHolder.set(binaryDithering ? ImageUtils.convertToBinaryDithering(imageSuppl.get()) 
						: ImageUtils.convertToBinaryNoDithering(imageSuppl.get()));
				saveTempFile = true;
			}

			// By default the page uses the original file and the descriptor's own rendition info.
			Supplier<RenditionInfo> ris = pd::getRenditionInfo;
			if (saveTempFile) {
				inputFile = File.createTempFile("_conv", ".tif", tmpDir);
				ImageUtils.saveTiff(inputFile, imageSuppl.get(), (String) null, 1.0f, RI.dpiXget(), RI.dpiYget());
				// ~ saving tiff looses image info
				RenditionInfo ri = pd.getRenditionInfo().clone();
				ri.setFileType(FileType.TIF);
				ri.setProcessableImageType(true);
				ri.setAcceptedImageType(true);
				ri.setHasICCProfile(false);
				if (binaryOnly) {
					ri.setImageColorMode(ImageColorMode.BINARY);
				}
				ris = () -> ri;
			}

			// ~ set ocr data
			OcrPageInfo ocrPageInfo = pd.getOcrPageInfo();
			// OCR data is passed as a method reference and read only when the page asks for it;
			// without OCR info, rotation is 0.0.
			PdfPage pdfPage = new PdfPage(inputFile, 0, ris.get(), 
					ocrPageInfo == null ? null : ocrPageInfo::getOcrPage,
					ocrPageInfo == null ? 0.0 : ocrPageInfo.getImageRotation(), null, null);
			return pdfPage;
		} catch (IOException e) {
			throw new PdfGenException(e);
		}
	}
}
