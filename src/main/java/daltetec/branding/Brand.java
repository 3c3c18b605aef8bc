/*
 * Loads branding settings from a classpath properties file and returns them as strings, booleans,
 * colors, icons and images. Construction first checks the properties file against a salted MD5
 * stored in a sibling ".hash" resource. It then checks every ".file" or ".icon" value the same
 * way, so a missing or mismatching resource fails with a RuntimeException before any getter runs.
 * getInstance lazily creates one shared instance from the default path, and high-volume scanner
 * definitions are read lazily from a separate section-based resource on the first query.
 */
package daltetec.branding;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.util.FileUtils;
import scanclient.util.ImageUtils;
import scanclient.util.MD5Checksum;
import scanclient.util.PropertiesEx;
import scanclient.util.translate.GlobalVariableEvaluator;

import daltetec.util.SafeMethods;

/**
 * This class parses and reads from a Brand.properties file
 */
public class Brand implements GlobalVariableEvaluator {
	public static String PRODUCT_NAME = "product.name";
	public static String BRANDLOGO_COLORIZE = "BrandLogo.colorize";
	public static String BRANDING_NAME = "branding_name";
	public static String BRANDING_NAME_NOSPACES = "branding_name_nospaces";
	public static String BRANDING_URI_SCHEME = "branding_uri_scheme";
	public static String BRANDING_OPENER_EXE_NAME = "branding_opener_exe_name";
	public static String UI_TITLE = "ui.title";
	public static String UI_NAME = "ui.name";
	public static String BRANDLOGO_FILE = "BrandLogo.file";
	public static String THEME_COLOR = "Theme.color";
	
	/**
	 * Filled on the first getInstance call; later calls return it without re-reading or
	 * re-verifying any resources.
	 */
	protected static Brand instance = null;
	
	private static Logger logger = LogManager.getLogger(Brand.class);
	
	/**
	 * Properties loaded from the brand properties file
	 */
	protected Properties props = null;
	
	public static Brand getInstance() {
		if(instance == null)
			instance = new Brand();
		return instance;
	}

	protected Brand() {
		this("/branding/resources/Brand.properties");
	}
	
	protected Brand(String propResourceFile) {
		// The check runs before loading, so an unverified properties file is never parsed. It
		// opens its own stream, so the stream opened next starts from the first byte.
		validateResource(propResourceFile);
		InputStream is = Brand.class.getResourceAsStream(propResourceFile);
		props = new Properties();
		try {
			props.load(is);
		} catch(IOException e) {
			throw new RuntimeException("Failed to load Brand.properties file",e);
		} finally {
			SafeMethods.close(is);
		}
		
		validate();	
	}
	
	/**
	 * Validates each value in the properties file. Here, values of keys ending in ".file" and ".icon" are
	 * validated using {@link #validateResource(String)}.
	 * 
	 */
	private void validate() {
		for(Object key : props.keySet()) {
			String strKey = (String) key;
			String strValue = props.getProperty(strKey);
			// Only these suffixes are treated as resource paths. An empty value skips the check,
			// so such a key may be left blank.
			if(strKey.endsWith(".icon") || strKey.endsWith(".file")) {
				if(!strValue.isEmpty()) {
					validateResource(strValue);
				}
			}
		}
	}
	
	/**
	 * Verifies the resource against its .hash file and throws an exception
	 * if either the resource does not exist or its value does not match
	 * the data in its ".hash" file.
	 * 
	 * @param propResourceFile
	 */
	private void validateResource(String propResourceFile) {
		InputStream isResolved = null;
		InputStream isHash = null;
		try {
			isResolved = Brand.class.getResourceAsStream(propResourceFile);
			if(isResolved == null) {
				throw new RuntimeException("File "+ propResourceFile+" does not exist");
			}
			// Reading the checksum consumes this stream. The result must equal the text read from
			// the .hash resource exactly, by String.equals.
			String md5 = MD5Checksum.getMD5Checksum(isResolved,"<BRAND_HASH_SALT>");

			// For example "/branding/resources/Brand.properties" is checked against
			// "/branding/resources/Brand.properties.hash".
			String hashFile =propResourceFile+".hash";
			isHash = Brand.class.getResourceAsStream(hashFile);
			if(isHash == null) {
				throw new RuntimeException("File "+ hashFile+" does not exist");
			}
			String expectedMD5 = FileUtils.readFromFile(isHash, "UTF-8");
			if(!md5.equals(expectedMD5)) {
				throw new RuntimeException("File "+ propResourceFile+" has been tampered with");				
			}
		} catch(IOException ioe) {
			throw new RuntimeException(ioe);
		} finally {
			SafeMethods.close(isResolved);
			SafeMethods.close(isHash);
		}
	}	
	
	/**
	 * @return system properties found in BrandProps file
	 */
	public Properties getSystemProperties() {
		Properties sysProps = new Properties();
		for(Object key : props.keySet()) {
			String strKey = (String) key;
			if(strKey.trim().startsWith("-D")) {
				// The "-D" prefix is stripped, so key "-Dapp.mode" with value "x" yields the entry
				// app.mode=x.
				sysProps.put(strKey.substring(2), props.get(key));
			}
		}
		return sysProps;
	}
	
	@Override
	public String getString(String key) {
		return props.getProperty(key);
	}
	
	public Icon getIcon(String key) {
		ImageIcon icon = null;
		
		// A path starting with "/" is absolute on the classpath; otherwise it resolves relative to
		// this class's package. A resource that is not found yields a null icon rather than an
		// exception.
		URL url = Brand.class.getResource(getString(key));
		if(url != null) {
			icon = new ImageIcon(url);
		}
		return icon;
	}
	
	public Boolean getBoolean(String key) {
		String strValue = getString(key);
		// Only "true" or "1", ignoring case, count as true; a missing key gives false, never null.
		return (strValue != null) &&
				((strValue.equalsIgnoreCase("true")) ||
				 (strValue.equalsIgnoreCase("1")));
	}
	
	public Color getColor(String key) {
		Color c = null;
		try {
			String strValue = getString(key);
			if(strValue != null) {
				// The value is expected as decimal "r,g,b", e.g. "0,102,204". A missing or
				// non-numeric component, or one outside 0 to 255, is caught below: the error is
				// printed and null is returned.
				String[] comps = strValue.split(",");
				c = new Color(Integer.parseInt(comps[0]),Integer.parseInt(comps[1]),Integer.parseInt(comps[2]));
			}
		}
		catch(Exception ex) {
			System.err.println("Failed to parse color: " + key + ": " + ex);
		}
		return c;
	}
	
	public BufferedImage getBrandImage(String rsc) throws IOException{
		InputStream in = null;
		try {
			in = Brand.class.getResourceAsStream(rsc);
			return ImageUtils.toCompatibleImage(ImageIO.read(in));
		} finally {
			if (in != null)
				in.close();
		}
	}
	
	/**
	 * @return A list of the branded system default icons.
	 * @throws IOException
	 */
	public List<BufferedImage> getBrandSystemIcons() throws IOException {
		List<BufferedImage> icons = new ArrayList<BufferedImage>();

		// Load each icon in the list.
		try {
			// The value is a comma-separated list of resource paths. A missing SystemIcon.files
			// key makes split throw, and the outer catch turns that into an empty list.
			String resources[] = getString("SystemIcon.files").split("\\,");
			for (String resource : resources) {
				try {
					icons.add(getBrandImage(resource));
				} catch (Exception ex) {
					// Even if a single branded system icon fails to load, keep loading others.
					logger.warn("Failed to get system icon from file: {}", resource, ex);
				}
			}
		} catch (Exception ex) {
			// If there's no brand set to use.
		}

		return icons;
	}
	
	public BufferedImage getBrandLogo() throws IOException {
		return getBrandImage(this.getString("BrandLogo.file"));
	}
	
	public InputStream getCustomLang(String lang)
	{
		InputStream inpStr = null;
		// The language code is lower-cased, so "EN" and "en" both look up "Custom.en.file"; a
		// missing key or resource returns null.
		String file = getString("Custom."+lang.toLowerCase()+".file");
		if(file != null)
			inpStr = Brand.class.getResourceAsStream(file);
		return inpStr;
	}

	public boolean isMiriRia() {
		return getString(PRODUCT_NAME).equals("MiriRia");
	}
	
	protected List<HighVolumeScanner> HVScanners = null;
	/**
	 * Loading happens on the first call only. After that the cached list is returned even if
	 * loading failed, so an error leaves the list empty or partial for the life of this instance.
	 */
	private List<HighVolumeScanner> getHighVolumeScanners()
	{
		if(HVScanners == null)
		{
			HVScanners = new ArrayList<HighVolumeScanner>();
			try
			{
				String hvsFilepropName="HighVolumeScanners.file";
				String filename = getString(hvsFilepropName);
				// In standalone mode, a non-empty "HighVolumeScanners.file.standalone" value
				// overrides the default file name.
				if (ConfigConst.isStandalone())
				{
					String standaloneFilename = getString(hvsFilepropName + ".standalone");					
					if (standaloneFilename != null && !standaloneFilename.isEmpty())
					{
						filename = standaloneFilename;
					}
				}
				InputStream inpStr = Brand.class.getResourceAsStream(filename);
				PropertiesEx iniHVS = new PropertiesEx();
				try {
					iniHVS.load(inpStr);
				} finally {
					SafeMethods.close(inpStr);
				}
				for(String section : iniHVS.getSections())
				{
					try
					{
						// Each section becomes one scanner. The section name serves as the display
						// name when "name" is absent, and a missing or empty regex makes the
						// scanner match on its name.
						String desc = iniHVS.getProperty(section,"name",section);
						String regEx = iniHVS.getProperty(section,"regex");
						HighVolumeScanner hvs = new HighVolumeScanner(desc,regEx);
						HVScanners.add(hvs);
					}
					catch(Exception ex)
					{
						// A bad section, such as one with an invalid regex, is reported and
						// skipped so the remaining sections still load.
						System.err.println("Error loading High Volume Scanner " + section + ": " + ex);
					}
				}
			}
			catch(Exception ex)
			{
				System.err.println("Error loading High Volume Scanners from file: " + ex);
			}
		}
		return HVScanners;
	}
	
	public boolean isHighVolumeScanner(String scanName)
	{
		// Returns true as soon as any scanner's pattern occurs somewhere in scanName.
		for(HighVolumeScanner hvs : getHighVolumeScanners())
		{
			if(hvs.matches(scanName))
			{
				return true;
			}
		}
		return false;
	}
}
