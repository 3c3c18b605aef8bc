/*
 * Wraps a SignedObject that holds the license Properties and returns typed attribute values.
 * Before any value is read, the signature is checked again against the root certificate's public
 * key. getAttribute and getLicenseAttributes each run that check and then unwrap the Properties,
 * and the other attribute accessors are built on them. So any attribute read can throw a
 * RuntimeException when the signature fails or the data can't be read. Equality and hashing use
 * only the signature bytes.
 */
package daltetec.licensing;

import java.io.Serializable;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignedObject;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import scanclient.model.VersionedEntity;

import daltetec.licensing.volumelic.VolumeLicense;
import daltetec.security.RootCertificate;

/**
 * Signed license whose attributes are verified against the root certificate
 *
 */
public final class License implements Serializable, VersionedEntity {
	
	/**
	 * Derived from the hash code of a fixed string. String.hashCode is defined by the language, so
	 * the value is the same on every build.
	 */
	private static final long serialVersionUID = "MiriRiaLicense".hashCode();
	
	public static final String DEVELOPMENT_LICENSE_SERIAL = "DEVELOPMENT";
	
	// Fields
	
	private final SignedObject licData;

    private int version;
	
	public byte[] licenseFileBytes;

    private String fileName;
	
	private License(SignedObject licData) {
		this.licData = licData;
	}
	
	/**
	 * Verification comes first, so no value is parsed from unverified data. The signature
	 * algorithm name is built from the root key's algorithm; for example, an RSA key gives
	 * SHA1withRSA. Returns null when the property is absent. Otherwise parseAttribute converts the
	 * string and throws if it doesn't fit the attribute's type.
	 */
	public <T> T getAttribute(LicenseAttribute<T> attribute) {
		
		PublicKey rootPublicKey;
        
		boolean verified;
        
        try {
			rootPublicKey = RootCertificate.get().getPublicKey();
            verified = licData.verify(rootPublicKey, Signature.getInstance("SHA1with" + rootPublicKey.getAlgorithm()));
            if (!verified) {
            	throw new RuntimeException("Compromized License!");
            }
        }
        catch (Exception e) {
        	// The failed-verification exception thrown above is already a RuntimeException, so it
        	// passes through unwrapped. Checked exceptions, such as an unknown algorithm or an
        	// invalid key, are wrapped.
        	throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException("Error verifying License data", e);
        }

        Properties data;
        
        try {        
        	data = (Properties) licData.getObject();
        }
        catch (Exception e) {
        	throw new RuntimeException("Error accessing License data", e);
        }
        
        String stringValue = data.getProperty(attribute.getId());
        
        if (stringValue == null)
        	return null;
        
        return attribute.parseAttribute(stringValue);
	}
	
	/**
	 * Substitutes nullValue only for an absent attribute; verification and parse errors still
	 * throw.
	 */
	public <T> T getAttribute(LicenseAttribute<T> attribute, T nullValue) {
		T value = getAttribute(attribute);
		if (value == null)
			return nullValue;
		
		return value;
	}
	
	/**
	 * Retrieves the attributes of this license in a map.
	 * 
	 * This method returns a map of license attribute IDs to their
	 * raw string values, after verifying the license signature.
	 * 
	 * @return - License attributes
	 */
	public Map<String, String> getLicenseAttributes() {
		
		PublicKey rootPublicKey;
        
		boolean verified;
        
        try {
			rootPublicKey = RootCertificate.get().getPublicKey();
            verified = licData.verify(rootPublicKey, Signature.getInstance("SHA1with" + rootPublicKey.getAlgorithm()));
            if (!verified) {
            	throw new RuntimeException("Compromized License!");
            }
        }
        catch (Exception e) {
        	throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException("Error verifying License data", e);
        }

        Properties data;
        
        try {        
        	data = (Properties) licData.getObject();
        }
        catch (Exception e) {
        	throw new RuntimeException("Error accessing License data", e);
        }
        
        Set<String> licenseProperties = data.stringPropertyNames();
        
        // Sized so every entry fits under HashMap's default 0.75 load factor without a resize. For
        // example, 6 properties give 6 / 0.75 + 1 = 9.
        Map<String, String> propMap = new HashMap<String, String>((int) (licenseProperties.size() / 0.75) + 1);
        for (String propName : licenseProperties)
        	propMap.put(propName, data.getProperty(propName));
        
        return propMap;
	}
	
	public Map<String, String> getLicenseAttributesForDisplay() {
		
		Map<String, String> displayMap = new HashMap<String, String>();
		Map<String, String> attributes = getLicenseAttributes();
		for (Map.Entry<String, String> attr : attributes.entrySet()) {
			String attrId = attr.getKey();
			String attrValue = attr.getValue();
			// An unknown ID gets a String-typed attribute created and registered on the fly, so
			// this lookup never returns null.
			LicenseAttribute<?> attribute = LicenseAttribute.licenseAttributeForId(attrId);
			
			// Exclude certain attributes
			if (attribute.equals(LicenseAttribute.LICENSE_KEY) ||
				attribute.equals(LicenseAttribute.LEGACY_LICENSE) ||
				attribute.equals(LicenseAttribute.HVS_ENABLED) ||
				attribute.equals(LicenseAttribute.HVS_MAX_USERS) ||
				attribute.equals(LicenseAttribute.UNIQUE_ID) ||
				attribute.equals(LicenseAttribute.OFFLINE_LICENSE) ||
				attribute.equals(LicenseAttribute.LEGACY_TESSERACT_EXTRACTION) ||
                attribute.equals(LicenseAttribute.DOCKER_SUPPORT))
				continue;

			// Removes each licenseKey member whose value is exactly 33 characters, together with
			// its trailing comma. A key of any other length, or one with no comma after it, stays
			// in the text.
			if (attribute.equals(LicenseAttribute.VOLUME_LICENSES)) {
				// do not show license keys of volume licenses to users
				attrValue = attrValue.replaceAll("\"licenseKey\":\".{33}\",", "");
			}

			displayMap.put(attrId, attrValue);
		}
		
		return displayMap;
	}
	
	/**
	 * True only when the serial equals DEVELOPMENT exactly; a missing serial gives false.
	 */
	public boolean isInternalDevelopmentLicense() {
		String serial = getAttribute(LicenseAttribute.LICENSE_SERIAL);
		return DEVELOPMENT_LICENSE_SERIAL.equals(serial);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Checks if the license has expired
	 */
	public void checkExpiration() throws LicensingException {
		
		// A license without this attribute passes this check. Only a date strictly after the
		// current instant passes, so a date equal to now already counts as expired.
		Date licenseValidThrough = getAttribute(LicenseAttribute.LICENSE_VALID_THROUGH);
		if (licenseValidThrough != null) {
			Date now = new Date();
			if (!licenseValidThrough.after(now)) {
				String serial = getAttribute(LicenseAttribute.LICENSE_SERIAL);
				throw new LicensingException("License with serial " + serial + " has EXPIRED!");
			}
		}
	}

	/**
	 * Extracts volume licenses configuration and returns parsed result. If license don't have volume option enabled then return empty.
	 */
	public Optional<VolumeLicense[]> getVolumeLicenses(){
		final String volumeLicensesJson = getAttribute(LicenseAttribute.VOLUME_LICENSES);
		if (volumeLicensesJson != null)
		    return Optional.of(VolumeLicense.deserialize(volumeLicensesJson));
		else
		    return Optional.empty();
	}

    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		License license = (License) o;
		// Two licenses are equal when their signature bytes match, whatever their file name or
		// file bytes.
		return Arrays.equals(licData.getSignature(), license.licData.getSignature());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(licData.getSignature());
	}

	@Override
	public int getVersion() {
		return version;
	}
}
