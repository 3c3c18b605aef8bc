/*
 * Holds the settings for the default barcode reader and converts them to and from a recognition
 * profile. The settings are which barcode types and orientations to look for, a scan interval, a
 * quiet zone, a search rectangle, a threshold mode and level, and free-form named parameters. The
 * profile constructor sorts each profile parameter into a typed field or the free-form map.
 * toRecognitionProfile writes the typed fields back under the same four parameter names. Unset
 * integer fields hold -1 and unset object fields hold null.
 */
package scanclient.model;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeThresholdMode;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.geom.Rectangle2D;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.PatchCodeRecognitionProfile;

public class BarcodeReaderConfiguration implements Cloneable {
	
	/**
	 * Enum sets start empty rather than null, so appliesTo and addBarcodeType work on a new
	 * instance; the setters can still replace them with any set, null included.
	 */
	private Set<BarcodeType> barcodeTypes = EnumSet.noneOf(BarcodeType.class);
	private Set<BarcodeOrientation> orientations = EnumSet.noneOf(BarcodeOrientation.class);
	/**
	 * -1 marks an unset interval; the same holds for thresholdLevel, and toRecognitionProfile
	 * still writes either out as "-1".
	 */
	private int scanInterval = -1;
	private String quietZone = null;
	private Rectangle2D.Double rectangle = null;
	private BarcodeThresholdMode thresholdMode = null;
	private int thresholdLevel = -1;
	/**
	 * Holds parameters that have no typed field of their own.
	 */
	protected Map<String, String> parameters = new HashMap<String, String>();
	
	public BarcodeReaderConfiguration() {
	}
	
	/**
	 * A null or empty set leaves the types empty; otherwise the entries are copied into this
	 * instance's own EnumSet, so later changes to the argument do not reach it.
	 */
	public BarcodeReaderConfiguration(Set<BarcodeType> barcodeTypes) {
		if (barcodeTypes != null && !barcodeTypes.isEmpty()) {
			this.barcodeTypes.addAll(barcodeTypes);
		}
	}
	
	/**
	 * recognitionProfile must not be null, since its getters are called directly; orientations and
	 * rectangle are stored as the profile returns them.
	 */
	public BarcodeReaderConfiguration(Set<BarcodeType> barcodeTypes, BarcodeRecognitionProfile recognitionProfile) {
		this(barcodeTypes);
		
		setOrientations(recognitionProfile.getOrientations());
		setRectangle(recognitionProfile.getRectangle());
		Map<String, String> allParams = recognitionProfile.getAllParameters();
		for (Map.Entry<String, String> e : allParams.entrySet()) {
			String name = e.getKey();
			String value = e.getValue();
			
			// Names in COMMON_PARAMS are skipped entirely and end up neither in a typed field nor
			// in the map.
			if (BarcodeRecognitionProfile.COMMON_PARAMS.contains(name)) {
				continue;
			}
			
			// The four known names are parsed into typed fields; a non-numeric ScanInterval or
			// ThresholdLevel throws NumberFormatException and an unknown ThresholdMode name throws
			// IllegalArgumentException, either of which aborts construction.
			if (name.equals("ScanInterval")) {
				setScanInterval(Integer.parseInt(value));
				continue;
			}
			
			if (name.equals("QuietZone")) {
				setQuietZone(value);
				continue;
			}
			
			if (name.equals("ThresholdMode")) {
				setThresholdMode(BarcodeThresholdMode.valueOf(value));
				continue;
			}
			
			if (name.equals("ThresholdLevel")) {
				setThresholdLevel(Integer.parseInt(value));
				continue;
			}
			
			// Every remaining name is kept verbatim in the parameter map.
			setParameter(name, value);
		}
		
		// Only after all parameters are read is it known that QuietZone was absent; a patch-code
		// profile then gets "Large" while a plain barcode profile keeps null.
		if (getQuietZone() == null && recognitionProfile instanceof PatchCodeRecognitionProfile) {
			setQuietZone("Large");
		}
	}
	
	public BarcodeRecognitionProfile toRecognitionProfile() {
		// A single patch type among the barcode types is enough to produce a
		// PatchCodeRecognitionProfile.
		boolean hasPatchType = getBarcodeTypes().stream().anyMatch(BarcodeType::isPatch);
		BarcodeRecognitionProfile recognitionProfile = hasPatchType 
				? new PatchCodeRecognitionProfile() : new BarcodeRecognitionProfile();

		recognitionProfile.setName("__dummy_default_barcode_engine_profile__");
		recognitionProfile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
		recognitionProfile.setTypes(getBarcodeTypes());
		recognitionProfile.setOrientations(getOrientations());
		recognitionProfile.setRectangle(getRectangle());
		// ScanInterval and ThresholdLevel are always added, e.g. "-1" when unset, whereas
		// QuietZone and ThresholdMode are added only when set, ThresholdMode by its constant name
		// so the constructor's valueOf can read it back.
		recognitionProfile.addParameter("ScanInterval", Integer.toString(getScanInterval()));
		if (getQuietZone() != null) {
			recognitionProfile.addParameter("QuietZone", getQuietZone());
		}
		if (getThresholdMode() != null) {
			recognitionProfile.addParameter("ThresholdMode", getThresholdMode().name());
		}
		recognitionProfile.addParameter("ThresholdLevel", Integer.toString(getThresholdLevel()));
		
		// Free-form parameters are added after the typed ones.
		for (String name : getParameters().keySet()) {
			recognitionProfile.addParameter(name, getParameter(name));
		}
		
		return recognitionProfile;
	}
	
	@Override
	public BarcodeReaderConfiguration clone() {
		try {
			// super.clone copies every field by reference, so the type and orientation sets and
			// the rectangle stay shared with the original; only the parameter map gets a new
			// HashMap, so setParameter on the copy leaves the original untouched.
			BarcodeReaderConfiguration c = (BarcodeReaderConfiguration) super.clone();
			c.parameters = new HashMap<>(parameters);
			return c;
		}
		catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public int hashCode() {
		// Combines the same eight fields that equals compares, with null counted as 0, so equal
		// configurations hash alike.
		int hash = 5;
		hash = 41 * hash + (this.barcodeTypes != null ? this.barcodeTypes.hashCode() : 0);
		hash = 41 * hash + (this.orientations != null ? this.orientations.hashCode() : 0);
		hash = 41 * hash + this.scanInterval;
		hash = 41 * hash + (this.quietZone != null ? this.quietZone.hashCode() : 0);
		hash = 41 * hash + (this.rectangle != null ? this.rectangle.hashCode() : 0);
		hash = 41 * hash + (this.thresholdMode != null ? this.thresholdMode.hashCode() : 0);
		hash = 41 * hash + this.thresholdLevel;
		hash = 41 * hash + (this.parameters != null ? this.parameters.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means an instance of a subclass never equals a plain
		// BarcodeReaderConfiguration, even with identical fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final BarcodeReaderConfiguration other = (BarcodeReaderConfiguration) obj;
		if (this.scanInterval != other.scanInterval) {
			return false;
		}
		if (this.thresholdLevel != other.thresholdLevel) {
			return false;
		}
		if ((this.quietZone == null) ? (other.quietZone != null) : !this.quietZone.equals(other.quietZone)) {
			return false;
		}
		// Each reference field matches when both sides are the same object, both null included, or
		// when equals on this side holds; sets and maps compare by content.
		if (this.barcodeTypes != other.barcodeTypes && (this.barcodeTypes == null || !this.barcodeTypes.equals(other.barcodeTypes))) {
			return false;
		}
		if (this.orientations != other.orientations && (this.orientations == null || !this.orientations.equals(other.orientations))) {
			return false;
		}
		if (this.rectangle != other.rectangle && (this.rectangle == null || !this.rectangle.equals(other.rectangle))) {
			return false;
		}
		// Enum constants are unique, so comparing references is enough here.
		if (this.thresholdMode != other.thresholdMode) {
			return false;
		}
		if (this.parameters != other.parameters && (this.parameters == null || !this.parameters.equals(other.parameters))) {
			return false;
		}
		return true;
	}
	
	public boolean appliesTo(BarcodeType type) {
		return barcodeTypes.contains(type);
	}
	
	@Override
	public String toString() {
		return String.format("BarcodeReaderConfiguration: {barcodeTypes=%s, orientations=%s, scanInterval=%d, quietZone=%s, "
				+ "rectangle=%s, thresholdMode=%s, thresholdLevel=%d, parameters=%s}", barcodeTypes, orientations, scanInterval,
				quietZone, rectangle, thresholdMode, thresholdLevel, parameters);
	}

	public Set<BarcodeType> getBarcodeTypes() {
		return barcodeTypes;
	}

	public void setBarcodeTypes(Set<BarcodeType> barcodeTypes) {
		this.barcodeTypes = barcodeTypes;
	}
	
	/**
	 * Adds to whichever set is current, so after setBarcodeTypes it changes the set the caller
	 * passed in.
	 */
	public void addBarcodeType(BarcodeType barcodeType) {
		this.barcodeTypes.add(barcodeType);
	}

	public Set<BarcodeOrientation> getOrientations() {
		return orientations;
	}

	public void setOrientations(Set<BarcodeOrientation> orientations) {
		this.orientations = orientations;
	}

	public int getScanInterval() {
		return scanInterval;
	}

	public void setScanInterval(int scanInterval) {
		this.scanInterval = scanInterval;
	}

	public String getQuietZone() {
		return quietZone;
	}

	public void setQuietZone(String quietZone) {
		this.quietZone = quietZone;
	}

	public Rectangle2D.Double getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle2D.Double rectangle) {
		this.rectangle = rectangle;
	}

	public BarcodeThresholdMode getThresholdMode() {
		return thresholdMode;
	}

	public void setThresholdMode(BarcodeThresholdMode thresholdMode) {
		this.thresholdMode = thresholdMode;
	}

	public int getThresholdLevel() {
		return thresholdLevel;
	}

	public void setThresholdLevel(int thresholdLevel) {
		this.thresholdLevel = thresholdLevel;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
	
	public void setParameter(String name, String value) {
		this.parameters.put(name, value);
	}
	
	public String getParameter(String name) {
		// A null map, possible through setParameters, yields null just like a missing name.
		return parameters != null ? parameters.get(name) : null;
	}
	
	/**
	 * "Y" or "true" in any case gives true; otherwise the value must parse as an integer, e.g. "5"
	 * gives true and "0" gives false. A missing parameter, "N" or "false" makes parseInt throw, so
	 * defval is returned.
	 */
	public boolean getParameterBoolean(String name, boolean defval) {
		try {
			String v = getParameter(name);
			return "Y".equalsIgnoreCase(v) || Boolean.parseBoolean(v) || Integer.parseInt(v) > 0;
		}
		catch (Exception ex) {
			return defval;
		}
	}

}
