package com.miriria.extract.tess;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.ExtractionData;

import daltetec.graphics.NImage;

/**
 * Tesseract OCR of an image or a part of it, run through the tesseract command (system property
 * tesseract.cmd, default "tesseract" on the PATH).
 */
public class TesseractEngineHelper {

	private static final Logger logger = LogManager.getLogger(TesseractEngineHelper.class);

	public static final String PARAM_LANGUAGES = "languages";
	private static final String DEFAULT_LANGUAGES = "eng";
	private static final long TIMEOUT_SECONDS = 120;

	private static Boolean initialized;

	private static String getCommand() {
		return System.getProperty("tesseract.cmd", "tesseract");
	}

	/**
	 * True when the tesseract command runs; checked once.
	 */
	public static synchronized boolean isTesseractInitialized() {
		if (initialized == null) {
			try {
				Process p = new ProcessBuilder(getCommand(), "--version").redirectErrorStream(true).start();
				p.getInputStream().readAllBytes();
				initialized = p.waitFor(30, TimeUnit.SECONDS) && p.exitValue() == 0;
			} catch (IOException e) {
				logger.warn("Tesseract not available: {}", e.getMessage());
				initialized = false;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return initialized;
	}

	/**
	 * OCR of the image, or of the part rect (pixels; null for the whole image). The value holds the
	 * words, a space between words and a line break between lines; the confidence (0..1) is the
	 * words' mean. Parameters other than "languages" are passed to Tesseract as variables.
	 *
	 * @param languages Tesseract languages joined by '+'; null or empty for English
	 * @return the text, or null when Tesseract found no word
	 */
	public static ExtractionData extract(NImage img, Rectangle2D rect, String languages, Map<String, String> params)
			throws IOException, InterruptedException {
		BufferedImage bi = img.toBufferedImage();
		if (rect != null) {
			java.awt.Rectangle r = rect.getBounds().intersection(new java.awt.Rectangle(bi.getWidth(), bi.getHeight()));
			bi = bi.getSubimage(r.x, r.y, r.width, r.height);
		}
		File in = File.createTempFile("tess", ".png");
		File out = null;
		try {
			ImageIO.write(bi, "png", in);
			out = File.createTempFile("tess", ".tsv");
			List<String> cmd = new ArrayList<>();
			cmd.add(getCommand());
			cmd.add(in.getAbsolutePath());
			cmd.add("stdout");
			cmd.add("-l");
			cmd.add(languages == null || languages.isEmpty() ? DEFAULT_LANGUAGES : languages);
			if (img.dpi > 0) {
				cmd.add("--dpi");
				cmd.add(String.valueOf(Math.round(img.dpi)));
			}
			if (params == null || !params.containsKey("tessedit_pageseg_mode")) {
				// a zone holds a block of text, not a page layout
				cmd.add("--psm");
				cmd.add("6");
			}
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (!PARAM_LANGUAGES.equals(e.getKey()) && e.getValue() != null) {
						cmd.add("-c");
						cmd.add(e.getKey() + "=" + e.getValue());
					}
				}
			}
			cmd.add("tsv");
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).redirectOutput(out);
			// zones are read in parallel; Tesseract's own threads then only wait on each other
			pb.environment().putIfAbsent("OMP_THREAD_LIMIT", "1");
			Process p = pb.start();
			if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				throw new IOException("Tesseract did not finish in " + TIMEOUT_SECONDS + " s");
			}
			if (p.exitValue() != 0) {
				throw new IOException("Tesseract failed with exit code " + p.exitValue());
			}
			String tsv = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			return fromTsv(tsv);
		} finally {
			Files.deleteIfExists(in.toPath());
			if (out != null) {
				Files.deleteIfExists(out.toPath());
			}
		}
	}

	/**
	 * Tesseract TSV: level, page, block, paragraph, line, word, left, top, width, height, conf,
	 * text; level 5 rows are words.
	 */
	private static ExtractionData fromTsv(String tsv) {
		StringBuilder sb = new StringBuilder();
		String lastLine = null;
		double confSum = 0;
		int words = 0;
		for (String row : tsv.split("\r?\n")) {
			String[] c = row.split("\t", -1);
			if (c.length < 12 || !"5".equals(c[0]) || c[11].trim().isEmpty()) {
				continue;
			}
			String lineKey = c[1] + "/" + c[2] + "/" + c[3] + "/" + c[4];
			if (lastLine != null) {
				sb.append(lineKey.equals(lastLine) ? ' ' : '\n');
			}
			lastLine = lineKey;
			sb.append(c[11]);
			confSum += Math.max(0, Double.parseDouble(c[10]));
			words++;
		}
		if (words == 0) {
			return null;
		}
		return new ExtractionData(sb.toString(), (float) (confSum / words / 100.0), null);
	}
}
