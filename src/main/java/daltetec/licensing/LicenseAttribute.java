/*
 * Defines the typed keys used to read license Properties: each constant pairs a string ID, a value
 * class and a user-facing description. Every constructor call registers its instance in a static
 * ID map. licenseAttributeForId uses that map to resolve raw property names back to constants, and
 * creates String-typed entries for unknown IDs. parseAttribute and stringifyAttribute convert
 * between the stored string and the typed value by dispatching on the value class, with dates
 * going through per-thread short US formats. Equality and hashing use only the ID.
 */
package daltetec.licensing;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import daltetec.extract.NuanceOcrPackage;

public final class LicenseAttribute<T> {

	/**
	 * Must stay above the constants below. Static fields initialize in textual order and each
	 * constant's constructor writes to this map, so declaring it lower would leave it null while
	 * the class initializes.
	 */
	private static final Map<String, LicenseAttribute<?>> licAttrIdMap = new HashMap<String, LicenseAttribute<?>>();
	
	public static enum LicenseType {
		MIRIRIA_WEB_SERVER,
		ITTC_LICENSE_SERVER,
		STANDALONE_CLIENT;
	}
	
	// Predefined License Attributes
	
	public static final LicenseAttribute<String> UNIQUE_ID = new LicenseAttribute<String>("scanapp.license.unique_id", String.class, "MAC Address");
	
	public static final LicenseAttribute<String> DISTINGUISHED_NAME = new LicenseAttribute<String>("scanapp.license.distinguished_name", String.class, "Distinguished Name");
	
	public static final LicenseAttribute<Integer> MAX_CONCURRENT_USERS = new LicenseAttribute<Integer>("scanapp.license.max_concurrent_users", Integer.class, "Max Concurrent Users");
	
	/**
	 * Date attributes are parsed first as a short US date-time and, failing that, as a date only,
	 * so a value with no time part still parses.
	 */
	public static final LicenseAttribute<Date> ISSUE_DATE = new LicenseAttribute<Date>("scanapp.license.issue_date", Date.class, "Issue Date");
	
	public static final LicenseAttribute<Date> LICENSE_VALID_THROUGH = new LicenseAttribute<Date>("scanapp.license.valid_through", Date.class, "Valid Until");
	
	public static final LicenseAttribute<Integer> LICENSE_VALID_DAYS = new LicenseAttribute<Integer>("scanapp.license.valid_days", Integer.class, "Valid for Days");

	public static final LicenseAttribute<String> LICENSE_SERIAL = new LicenseAttribute<String>("scanapp.license.serial", String.class, "Serial Number");
	
	public static final LicenseAttribute<String> LICENSE_KEY = new LicenseAttribute<String>("scanapp.license.key", String.class, "License Key");
	
	public static final LicenseAttribute<Boolean> LEGACY_LICENSE = new LicenseAttribute<Boolean>("scanapp.license.is_legacy", Boolean.class, "Is legacy type license");
	
	public static final LicenseAttribute<String> DISPLAY_NAME = new LicenseAttribute<String>("scanapp.license.display_name", String.class, "Display Name");
	
	public static final LicenseAttribute<String> LICENSEE_NAME = new LicenseAttribute<String>("scanapp.license.licensee_name", String.class, "Licensed To");
	
	public static final LicenseAttribute<String> ITTC_CODEBASE_URL = new LicenseAttribute<String>("scanapp.license.ittc.codebase_url", String.class, "ITTC Codebase URL");

	public static final LicenseAttribute<String> ITTC_INSTALLATION_TOKEN = new LicenseAttribute<String>("scanapp.license.ittc.installation_token", String.class, "ITTC Installation Token");
	
	/**
	 * Parsed with LicenseType.valueOf, so the stored text must exactly match a constant name, such
	 * as STANDALONE_CLIENT.
	 */
	public static final LicenseAttribute<LicenseType> LICENSE_TYPE = new LicenseAttribute<LicenseType>("scanapp.license.license_type", LicenseType.class, "System Type");
	
	public static final LicenseAttribute<Boolean> WEB_ISIS_ENABLED = new LicenseAttribute<Boolean>("scanapp.license.web_isis_enabled", Boolean.class, "WebISIS Support");
	
	public static final LicenseAttribute<Boolean> CLUSTERING_ENABLED = new LicenseAttribute<Boolean>("scanapp.license.clustering_enabled", Boolean.class, "Clustering Support");
	
	public static final LicenseAttribute<Integer> ITTC_BACKUP_GRACE_DAYS = new LicenseAttribute<Integer>("scanapp.license.ittc.backup_grace", Integer.class, "ITTC Backup LS Grace Days");
	
	public static final LicenseAttribute<Boolean> HVS_ENABLED = new LicenseAttribute<Boolean>("scanapp.license.hvs.enabled", Boolean.class, "High Volume Scanning Support");
	
	public static final LicenseAttribute<Integer> HVS_MAX_USERS = new LicenseAttribute<Integer>("scanapp.license.hvs.max_users", Integer.class, "High Volume Scanning Max Users");
	
	public static final LicenseAttribute<Boolean> VIEW_ONLY = new LicenseAttribute<Boolean>("scanapp.license.view_only", Boolean.class, "View-Only License");
	
	public static final LicenseAttribute<Boolean> AGGRID_ENTERPRISE_ENABLED = new LicenseAttribute<Boolean>("scanapp.license.aggrid_enterprise_enabled", Boolean.class, "Ag Grid Enterprise Support");
	
	public static final LicenseAttribute<Boolean> DEMO_LICENSE = new LicenseAttribute<Boolean>("scanapp.license.demo", Boolean.class, "Demo License");
	
	public static final LicenseAttribute<Integer> NUANCE_MAX_USERS = new LicenseAttribute<Integer>("scanapp.license.nuance.max_users", Integer.class, "Nuance Max Users");
	
	public static final LicenseAttribute<Boolean> DEVELOPMENT_LICENSE = new LicenseAttribute<Boolean>("scanapp.license.development", Boolean.class, "Development License");
	
	public static final LicenseAttribute<Integer> MAX_PING_ERROR_TIME_MINUTES = new LicenseAttribute<Integer>("scanapp.license.max.ping.error.time", Integer.class, "ITTC Max Ping Error Minutes");
	
	public static final LicenseAttribute<Integer> OFFLINE_SESSION_ACTIVE_HOURS = new LicenseAttribute<Integer>("scanapp.license.offline.active_hours", Integer.class, "Offline Session Hours");
	
	public static final LicenseAttribute<Integer> OFFLINE_MAX_SESSIONS = new LicenseAttribute<Integer>("scanapp.license.offline.max_sessions", Integer.class, "Offline Max Sessions");
	
	public static final LicenseAttribute<Boolean> OFFLINE_LICENSE = new LicenseAttribute<Boolean>("scanapp.license.offline_license", Boolean.class, "License works in offline environments");
	
	public static final LicenseAttribute<Integer> DISCONNECTED_WORK_LIMIT_MINUTES = new LicenseAttribute<Integer>("scanapp.license.disconnected_limit_minutes", Integer.class, "Disconnected Max Minutes");
	
	public static final LicenseAttribute<Integer> ITTC_MAX_PC_SESSIONS = new LicenseAttribute<Integer>("scanapp.license.ittc.max_pc_sessions", Integer.class, "ITTC Max Sessions per Client PC");
	
	public static final LicenseAttribute<Integer> MOBILE_MAX_CLIENTS = new LicenseAttribute<Integer>("scanapp.license.mobile_max_clients", Integer.class, "Max Mobile Clients");
	
	public static final LicenseAttribute<Integer> MOBILE_AUTH_REFRESH_MINUTES = new LicenseAttribute<Integer>("scanapp.license.mobile_auth_refresh_minutes", Integer.class, "Mobile Auth Token Refresh Minutes");
	
	public static final LicenseAttribute<Integer> MOBILE_MIN_LEASE_HOURS = new LicenseAttribute<Integer>("scanapp.license.mobile_min_lease_hours", Integer.class, "Mobile Min Lease Hours");

	public static final LicenseAttribute<Boolean> NUANCE_CLIENT_SIDE_ENABLED = new LicenseAttribute<Boolean>("scanapp.license.nuance_client_side_enabled", Boolean.class, "Nuance enabled at client side - ITTC 4.0 private build only");

	public static final LicenseAttribute<NuanceOcrPackage> NUANCE_CLIENT_SIDE_PACKAGE = new LicenseAttribute<NuanceOcrPackage>("scanapp.license.nuance_client_side_package", NuanceOcrPackage.class, "Nuance package enabled at client side");

	public static final LicenseAttribute<Boolean> NUANCE_ICR_ENABLED = new LicenseAttribute<Boolean>("scanapp.license.nuance_icr_enabled", Boolean.class, "Nuance ICR functionality enabled");

	public static final LicenseAttribute<Integer> PAGE_COUNT_LIMIT = new LicenseAttribute<Integer>("scanapp.license.page_count_limit", Integer.class, "Page count limit");

	public static final LicenseAttribute<Boolean> PAGE_COUNT_LIMIT_MONTHLY = new LicenseAttribute<Boolean>("scanapp.license.page_count_limit_monthly", Boolean.class, "Monthly page count limit");

	public static final LicenseAttribute<Boolean> SEARCH_ENABLED = new LicenseAttribute<Boolean>("scanapp.license.search_enabled", Boolean.class, "Search function enabled");

	public static final LicenseAttribute<Boolean> REDACTION_ENABLED = new LicenseAttribute<Boolean>("scanapp.license.redaction_enabled", Boolean.class, "Redact function enabled");

	public static final LicenseAttribute<Boolean> LEGACY_TESSERACT_EXTRACTION = new LicenseAttribute<Boolean>("scanapp.license.legacy_tesseract_extraction", Boolean.class, "Old extraction using Tesseract OCR engine");

	/**
	 * Kept as raw JSON text. License.getVolumeLicenses deserializes it, and the display map strips
	 * 33-character license keys from it.
	 */
	public static final LicenseAttribute<String> VOLUME_LICENSES = new LicenseAttribute<String>("scanapp.license.volume_licenses", String.class, "Volume licenses description in JSON format");

    public static final LicenseAttribute<Boolean> DOCKER_SUPPORT = new LicenseAttribute<Boolean>("scanapp.license.docker_support", Boolean.class, "Docker Environment Support");
	
	// Instance fields
	
	private final String id;
	/**
	 * Selects the branch in parseAttribute and stringifyAttribute. An attribute may be declared
	 * with a class that has no branch there, but parsing its value then throws.
	 */
	private final Class<T> clazz;
	private final String descr;
	
	// Constructor
	
	private LicenseAttribute(String id, Class<T> clazz, String descr) {
		this.id = id;
		this.clazz = clazz;
		this.descr = descr;
		
		// A repeated ID throws here, so a reused ID can never silently replace an earlier
		// registration. For the constants, this would happen during class initialization and the
		// class would fail to load.
		if (licAttrIdMap.containsKey(id)) {
			throw new RuntimeException("ID already used: " + id);
		}
		
		licAttrIdMap.put(id, this);
	}
	
	// Public methods
	
	public String getId() {
		return id;
	}
	
	public Class<T> getAttributeClass() {
		return clazz;
	}
	
	/**
	 * Return a description of this license attribute that will
	 * be displayed to the user on various screens
	 * 
	 * @return - a user-friendly name for this license attribute
	 */
	public String getDescription() {
		return descr;
	}
	
	/**
	 * Inverse of parseAttribute. Dates are written in the date-time format, so they read back on
	 * the first parse attempt. Enums are written with name(), which valueOf accepts. Everything
	 * else uses toString, which gives decimal text for Integer and true or false for Boolean.
	 */
	public String stringifyAttribute(T value) {
		String stringValue;
		if (clazz == Date.class) {
			stringValue = dateTimeFormat.get().format((Date) value);
		}
		else if (clazz == LicenseType.class) {
			stringValue = ((LicenseType) value).name();
		}
		else if (clazz == NuanceOcrPackage.class) {
			stringValue = ((NuanceOcrPackage) value).name();
		}
		else {
			stringValue = value.toString();
		}
		
		return stringValue;
	}
	
	@SuppressWarnings("unchecked")
	public T parseAttribute(String stringValue) {
		try {
			if (clazz == Integer.class) {
				// Integer.decode also accepts hex and octal forms: 0x10 yields 16, and 010 yields
				// 8, not 10.
				return clazz.cast(Integer.decode(stringValue));
			}
			else if (clazz == String.class) {
				return clazz.cast(stringValue);
			}
			else if (clazz == Boolean.class) {
				// Any text other than true, in any letter case, yields false rather than an error,
				// so a misspelled flag reads as disabled.
				return clazz.cast(Boolean.valueOf(stringValue));
			}
			else if (clazz == Date.class) {
				// The date-time format is tried first. A value without a time part fails it and
				// falls back to the date-only format, which yields midnight of that day in the
				// default time zone.
				try {
					return clazz.cast(dateTimeFormat.get().parse(stringValue));
				}
				catch (ParseException e) {
					// A ParseException from this second attempt is caught by the outer handler and
					// reported with the attribute ID and value.
					return clazz.cast(dateOnlyFormat.get().parse(stringValue));
				}
			}
			else if (clazz == LicenseType.class) {
				return clazz.cast(LicenseType.valueOf(stringValue));
			}
			else if (clazz == NuanceOcrPackage.class) {
				return clazz.cast(NuanceOcrPackage.valueOf(stringValue));
			}
			else {
				// This throw is inside the try, so the handler below wraps it too and adds the ID
				// and value.
				throw new RuntimeException("Unable to parse License attribute " + id);
			}
		}
		catch (Exception e) {
			throw new RuntimeException("Error while parsing License attribute; Attribute = " + id +
				", Value = " + stringValue, e);
		}
	}
	
	@Override
	public int hashCode() {
		// Built from the ID only, matching equals, so attributes can serve as hash map keys, as in
		// the semaphore registry.
		return 7 * id.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		// Compares exact classes; LicenseAttribute is final, so no subclass instance can be equal.
		if (o.getClass() != LicenseAttribute.class)
			return false;
		
		LicenseAttribute<?> other = (LicenseAttribute<?>) o;
		return other.id.equals(this.id);
	}
	
	// Static methods
	
	/**
	 * Obtains the LicenseAttribute object corresponding to the
	 * given license attribute ID.
	 * 
	 * If the given ID does not correspond to a known attribute,
	 * a string-valued LicenseAttribute object will be created
	 * on the fly and registered under that ID.
	 * 
	 * @param attributeId - ID to search for
	 * @return - the attribute that corresponds to the given ID
	 */
	@SuppressWarnings("unchecked")
	public static <T> LicenseAttribute<T> licenseAttributeForId(String attributeId) {
		// Unchecked cast: the caller's T is not checked against the registered class, so asking
		// for the wrong T fails only where the value is later used as that type.
		LicenseAttribute<T> foundAttr = (LicenseAttribute<T>) licAttrIdMap.get(attributeId);
		
		if (foundAttr == null) {
			// The constructor registers this new instance, so later calls with the same ID return
			// it. The ID also serves as its description.
			foundAttr = new LicenseAttribute(attributeId, String.class, attributeId);
		}
		
		return foundAttr;
	}
	
	// Private fields
	
	private static final ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>() {
		
		// Each thread gets its own DateFormat, because DateFormat keeps mutable state while
		// formatting and parsing. SHORT style in Locale.US gives month/day/two-digit year with
		// hour:minute and AM/PM.
		protected DateFormat initialValue() {
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
		}
	};
	
	private static final ThreadLocal<DateFormat> dateOnlyFormat = new ThreadLocal<DateFormat>() {
		
		protected DateFormat initialValue() {
			// Fallback for stored dates written without a time part.
			return DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		}
	};
}
