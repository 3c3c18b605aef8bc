/*
 * Parses the command-line flags with Apache Commons CLI and runs one action against a BoxManager
 * built from the properties configuration. The help flag returns before any BoxManager is created.
 * The clear flag only changes the database init mode and can be combined with an action flag.
 * Actions are checked in a fixed order (purge404, all, crawl, download), and only the first match
 * runs. Errors thrown by an action are logged, not rethrown, and a parse failure prints the reason
 * followed by the usage text.
 */
package daltetec.boxcrawler;

import com.box.sdk.BoxAPIException;

import java.util.Arrays;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.boxcrawler.box.BoxManager;
import daltetec.boxcrawler.box.CrawlerException;
import daltetec.boxcrawler.config.Config;

public class CLIAppMain {
	private static final Logger logger = LogManager.getLogger(Main.class.getName());
	
	public static final String HELP = "help";
	public static final String CRAWL = "crawl";
	public static final String DOWNLOAD = "download";
	public static final String CLEAR = "clear";
	public static final String ALL = "all";
	public static final String PURGE404 = "purge404";
	
	public static final String PURGE_OP_ARG = "op";
	public static final String PURGE_404 = "404";

	/**
	 * Passed to HelpFormatter.printHelp as the command-line syntax line, so the surrounding
	 * newlines set it apart from the option list below it.
	 */
	public static final String USAGE = "\n" + String.join("\n",
			Arrays.asList("java -jar boxcrawler.jar [-cl] <-a | -d | -c | -p >")) + "\n\n";

	public static void main(final String[] args) {
		// create the Options
		Options options = new Options();
		// The long names come from the constants above, so parseOptions can test flags with
		// hasOption using the same strings.
		options.addOption("h", HELP, false, "Print usage message.");
		options.addOption("a", ALL, false, "Run crawl and then download.");
		options.addOption("c", CRAWL, false, "Start the crawler to create the local database.");
		options.addOption("d", DOWNLOAD, false, "Download files based on values from the local database");
		options.addOption("cl", CLEAR, false, "Clear Local database");
		options.addOption("p404", PURGE404, false,
				"Delete local database entries that have previously produced 404 Box Error.");

		HelpFormatter formatter = new HelpFormatter();

		// DefaultParser throws ParseException for input such as an unknown flag; that exits
		// through the catch below without building a BoxManager.
		try {
			parseOptions(args, options, formatter, USAGE);
		} catch (ParseException e) {
			System.err.println("Parsing failed.  Reason: " + e.getMessage());
			formatter.printHelp(USAGE, options);
		}

	}

	private static void parseOptions(String[] args, Options options, HelpFormatter formatter, String syntaxMsg)
			throws ParseException {

		CommandLineParser parser = new DefaultParser();
		CommandLine line = parser.parse(options, args);

		// Returning here means a help request never opens the local database, even when other
		// flags are also given.
		if (line.hasOption(HELP)) {
			formatter.printHelp(syntaxMsg, options);
			return;
		}

		// With "-cl -c", the manager is built in CLEAR mode and the crawl then runs; "-cl" alone
		// builds the manager in CLEAR mode and runs no action.
		BoxManager.DB_INIT_MODE dbInitMode = BoxManager.DB_INIT_MODE.DEFAULT;
		if (line.hasOption(CLEAR)) {
			dbInitMode = BoxManager.DB_INIT_MODE.CLEAR;
		}

		BoxManager boxMgr = null;
		try {
			// A construction failure is logged and leaves boxMgr null, and the null check below
			// ends the run.
			boxMgr = new BoxManager(dbInitMode, false, Config.createFromProperties());
		} catch (CrawlerException e) {
			logger.error("Failed to initialize BoxManager", e);
		}
		if (boxMgr == null)
			return;

		// Because this is an if/else chain, "-a -d" runs crawl and download once, and "-p404 -c"
		// runs only the purge.
		if (line.hasOption(PURGE404)) {
			logger.info("Deleting local database entries that have previously failed to download with 404 error.");
			boxMgr.clearDbFilesWith404();
		} else if (line.hasOption(ALL)) {
			try {
				boxMgr.crawl();
				// The download starts only if the crawl finished without throwing.
				boxMgr.downloadFiles();
			} catch (BoxAPIException e) {
				logger.error(String.format("Box API Error when running crawl & download. API Response: %s, Response Code: %d", e.getResponse(), e.getResponseCode()), e);
			} catch (Throwable e) {
				logger.error("Error when trying to run crawl & download.", e);
			}
		} else if (line.hasOption(CRAWL)) {
			try {
				boxMgr.crawl();
			} catch (BoxAPIException e) {
				logger.error(String.format("Box API Error when trying to run crawl. API Response: %s, Response Code: %d", e.getResponse(), e.getResponseCode()), e);
			} catch (Throwable e) {
				logger.error("Error when trying to run crawl.", e);
			}

		} else if (line.hasOption(DOWNLOAD)) {
			try {
				boxMgr.downloadFiles();
			} catch (BoxAPIException e) {
				logger.error(String.format("Box API Error when trying to download. API Response: %s, Response Code: %d", e.getResponse(), e.getResponseCode()), e);
			} catch (Throwable e) {
				logger.error("Error when trying to download.", e);
			}
		}

	}

}
