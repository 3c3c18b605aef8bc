/*
 * Holds the crawler's settings in final fields that are set once in the constructor and only read
 * afterwards. createFromProperties fills them from PropertiesManager, whose class setup loads the
 * properties file on first use. It also fixes the Box JSON config path at "config/boxconfig.json",
 * relative to the working directory.
 */
package daltetec.boxcrawler.config;

import java.util.List;

public class Config {

	/**
	 * BoxManager logs this value at startup.
	 */
	public static final String crawlerVersion = "v1.1.3";
	
	private final String boxUserId;
	private final String dbUrl;
	private final String boxRootDir;
	/**
	 * Stored as passed in, without a copy, so the getter returns the caller's own list.
	 */
	private final List<String> allowedFiles;
	private final String downloadDir;
	private final String jobName;
	private final boolean skipTextPdf;
	private final String processedKey;
	private final boolean skipProcessedFiles;
	private final boolean addProcessedMetadata;
	private final boolean forceOriginalFilename;
	private final String boxConfigUrl;
	
	/**
	 * Calling any PropertiesManager getter triggers that class's static setup the first time, so
	 * this call also configures log4j and reads the properties file.
	 */
	public static Config createFromProperties() {
		return new Config(
				PropertiesManager.getBoxUserId(),
				PropertiesManager.getDbUrl(), 
				PropertiesManager.getBoxRoot(), 
				PropertiesManager.getAllowedFiles(), 
				PropertiesManager.getDlDir(), 
				PropertiesManager.getJobName(), 
				PropertiesManager.getSkipTextPdf(), 
				PropertiesManager.getProcessedKey(),
				PropertiesManager.getSkipProcessed(),
				PropertiesManager.getAddProcessed(),
				PropertiesManager.getForceFilename(),
				"config/boxconfig.json"
				);
	}
	
	/**
	 * No value is checked here; empty strings from missing properties pass straight through to the
	 * fields.
	 */
	public Config(String boxUserId, String dbUrl, String boxRootDir, List<String> allowedFiles,
			String downloadDir, String jobName, boolean skipTextPdf, String processedKey, boolean skipProcessedFiles, boolean addProcessedMetadata, boolean forceOriginalFilename, String boxConfigUrl) {
		super();
		this.boxUserId = boxUserId;
		this.dbUrl = dbUrl;
		this.boxRootDir = boxRootDir;
		this.allowedFiles = allowedFiles;
		this.downloadDir = downloadDir;
		this.jobName = jobName;
		this.skipTextPdf = skipTextPdf;
		this.processedKey = processedKey;
		this.skipProcessedFiles = skipProcessedFiles;
		this.addProcessedMetadata = addProcessedMetadata;
		this.forceOriginalFilename = forceOriginalFilename;
		this.boxConfigUrl = boxConfigUrl;
	}

	public String getBoxUserId() {
		return boxUserId;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public String getBoxRootDir() {
		return boxRootDir;
	}

	public List<String> getAllowedFiles() {
		return allowedFiles;
	}

	public String getDownloadDir() {
		return downloadDir;
	}

	public String getJobName() {
		return jobName;
	}

	public boolean isSkipTextPdf() {
		return skipTextPdf;
	}

	public String getProcessedKey() {
		return processedKey;
	}

	public boolean isSkipProcessedFiles() {
		return skipProcessedFiles;
	}

	public boolean isAddProcessedMetadata() {
		return addProcessedMetadata;
	}

	public boolean isForceOriginalFilename() {
		return forceOriginalFilename;
	}

	public String getBoxConfigUrl() {
		return boxConfigUrl;
	}

}
