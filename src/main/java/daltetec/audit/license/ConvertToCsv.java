/*
 * Converts a licensing audit file into a CSV file. convert first verifies the file with Auditor,
 * then reads entries from AuditFileReader until readEntry returns null, gives the list to
 * AuditEntryModel to write the CSV, and closes the reader in a finally block. main silences the
 * log4j status logger, works out the output path and calls LicenseAuditor.initialize before
 * convert.
 */
package daltetec.audit.license;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.status.StatusLogger;

import daltetec.audit.AuditEntry;
import daltetec.audit.AuditFileReader;
import daltetec.audit.Auditor;
import daltetec.audit.gui.AuditEntryModel;

public class ConvertToCsv {

	public static void convert(File auditFile, File csvFile) throws IOException {
		// first make sure the audit file is valid
		Boolean ok = Auditor.verifyAuditFile(auditFile);
		// An unverified file ends the conversion with an unchecked exception before anything is
		// read or written.
		if (!ok) {
			throw new RuntimeException("File integrity could not be verified");
		}
		
		// read contents of file
		AuditFileReader reader = null;
		try {
			reader = new AuditFileReader(auditFile); 
			List<AuditEntry> entries = new ArrayList<AuditEntry>();
			for (;;) {
				AuditEntry entry = reader.readEntry();
				if (entry == null)
					break;
				entries.add(entry);
			}
			
			AuditEntryModel model = new AuditEntryModel(entries);
			model.covertToCsv(csvFile);

			System.out.println(String.format("Successfully saved CSV file %s", csvFile.getAbsolutePath()));

		} finally {
			// The reader stays null if its constructor throws, so close runs only on a reader that
			// was opened.
			if (reader != null)
				reader.close();
		}

	}
	
	public static void main(String[] args) throws IOException {
		// turn off logging, cleaner output
		StatusLogger.getLogger().setLevel(Level.OFF);

		if (args.length < 1) {
			usage();
			// Without an input path, usage is printed and the program exits before any file is
			// touched.
			System.exit(0);
		}
		
		String inputFilePath = args[0];
		File input = new File(inputFilePath);
		// The default output is the input name plus ".csv" in the same folder, e.g. "audit.log"
		// gives "audit.log.csv"; a bare name has a null parent, which File treats as no parent.
		File output = new File(input.getParentFile(), input.getName() + ".csv");
		
		if (args.length > 1) {
			output = new File(args[1]);
		}
		
		// Builds the shared Genson instance only on its first call.
		LicenseAuditor.initialize();
		
		convert(input, output);
	}

	private static void usage() {
		System.out.println("Usage: \r\n" 
				+ "\tConvertToCsv <audit file> [<output file>]\r\n"
				+ "Converts a licensing audit file to CSV format.\r\n"
				+ "If the output file is not specified, it will be equal to the input file\r\n"
				+ "with the addition of a \".csv\" extension.\r\n"
				+ "If the output file already exists, it will be overwritten.\r\n");
	}
}
