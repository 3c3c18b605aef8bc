/*
 * Uploads the same local file 1000 times into the Box folder "uploadTest", naming each copy after
 * its loop index, so the names run from "0.txt" to "999.txt". The loop stops at the first upload
 * that returns false and logs the failing index. After each success it logs progress, for example
 * "Uploaded 1/1000" after i = 0.
 */
package daltetec.boxcrawler;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.boxcrawler.box.BoxManager;
import daltetec.boxcrawler.box.CrawlerException;
import daltetec.boxcrawler.config.Config;

public class UploadFilesMain {

	private static final Logger logger = LogManager.getLogger(UploadFilesMain.class.getName());

	public static void main(String[] args) throws CrawlerException {
		BoxManager boxMgr = new BoxManager(BoxManager.DB_INIT_MODE.DEFAULT, false, Config.createFromProperties());
		String boxDir = "uploadTest";
		File file = new File("C:\\Users\\testuser\\Desktop\\testfile.txt");
		int uploadNum = 1000;
		
		for (int i = 0; i < uploadNum; i++) {
			boolean result = boxMgr.uploadFile(file, i + ".txt", "uploadTest");
			if (!result) {
				logger.error("Upload failed on i = " + i);
				break;
			}
			logger.debug(String.format("Uploaded %d/%d", i + 1, uploadNum));
		}
		
	}



}
