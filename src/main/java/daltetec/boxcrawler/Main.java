/*
 * Runs a full crawl followed by a download using the default database init mode and the properties
 * configuration. Only BoxAPIException is caught, and it is logged with its response and status
 * code; CrawlerException and unchecked errors propagate out of main.
 */
package daltetec.boxcrawler;

import com.box.sdk.BoxAPIException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.boxcrawler.box.BoxManager;
import daltetec.boxcrawler.box.CrawlerException;
import daltetec.boxcrawler.config.Config;

public class Main {

	private static final Logger logger = LogManager.getLogger(Main.class.getName());

	public static void main(String[] args) throws CrawlerException {

		try {
			BoxManager boxMgr = new BoxManager(BoxManager.DB_INIT_MODE.DEFAULT, false, Config.createFromProperties());
			boxMgr.crawl();
			boxMgr.downloadFiles();
		} catch (BoxAPIException e) {
			logger.error(String.format("API Response: %s, Code: %d", e.getResponse(), e.getResponseCode()), e);
		}

	}



}
