/*
 * Holds an ordered list of image enhancement profiles and an optional page range string for an
 * image enhancement step, plus static helpers that turn such a string into page ranges and test a
 * page number against them. Backup and job duplication clone the object and give the clone its own
 * profile list, so adding or clearing profiles on one copy leaves the other alone. Equality
 * compares profiles pairwise in list order, and a configuration counts as empty when it equals a
 * freshly built default.
 */
package daltetec.model.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;
import scanclient.util.StringUtils;

import daltetec.model.imaging.ImageEnhancementProfile;

public class ImageEnhancementStepConfiguration extends StepConfigurationImpl {
	private List<ImageEnhancementProfile> profiles = new ArrayList<ImageEnhancementProfile>();
	private String pageRangeStr = null;

	@Override
	public ImageEnhancementStepConfiguration backup() {
		ImageEnhancementStepConfiguration clone = (ImageEnhancementStepConfiguration) super.backup();
		if (this.profiles != null)
			clone.profiles = new ArrayList<ImageEnhancementProfile>(this.profiles);
		return clone;
	}

	@Override
	public StepConfigurationImpl duplicateInJob(Job job) {
		ImageEnhancementStepConfiguration clone = (ImageEnhancementStepConfiguration) super.clone();
		if (this.profiles != null)
			clone.profiles = new ArrayList<ImageEnhancementProfile>(this.profiles);
		return clone;
	}

	@Override
	public boolean isEmptyConfiguration() {
		// A new instance has no profiles and a null page range, so any added profile or set range
		// makes this false.
		return new ImageEnhancementStepConfiguration().equalsWithStepConfiguration(this);
	}

	@Override
	public boolean usesIndexClass(IndexClass indexClass) {
		return false;
	}

	@Override
	public void removeIndexClass(IndexClass indexClass) {
	}

	@Override
	public boolean equalsWithStepConfiguration(StepConfigurationImpl other) {
		if (!super.equalsWithStepConfiguration(other))
			return false;

		ImageEnhancementStepConfiguration o = (ImageEnhancementStepConfiguration) other;

		// Identical references, including both null, skip the per-element check.
		if (this.profiles != o.profiles) {
			if (this.profiles == null || o.profiles == null)
				return false;

			if (this.profiles.size() != o.profiles.size())
				return false;

			for (int i = 0; i < this.profiles.size(); i++) {
				ImageEnhancementProfile p1 = this.profiles.get(i);
				ImageEnhancementProfile p2 = o.profiles.get(i);

				if (!Objects.equals(p1, p2))
					return false;
			}
		}

		if (!Objects.equals(this.pageRangeStr, o.pageRangeStr))
			return false;

		return true;
	}

	private List<ImageEnhancementProfile> getProfilesList() {
		return this.profiles;
	}

	private void setProfilesList(List<ImageEnhancementProfile> profiles) {
		this.profiles = profiles;
	}

	public List<ImageEnhancementProfile> getProfiles() {
		// Callers get a read-only view; changes go through clearProfiles and addProfile.
		return Collections.unmodifiableList(this.profiles);
	}

	public void clearProfiles() {
		this.profiles.clear();
	}

	public void addProfile(ImageEnhancementProfile imageEnhancementProfile) {
		this.profiles.add(imageEnhancementProfile);
	}

	public boolean usesImageEnhancementProfile(ImageEnhancementProfile imageEnhanceProfile) {
		if (this.profiles.contains(imageEnhanceProfile))
			return true;
		else
			return false;
	}

	public String getPageRangeString() {
		return pageRangeStr;
	}

	public void setPageRangeString(String pageRangeStr) {
		this.pageRangeStr = pageRangeStr;
	}

	private static String PAGE_RANGE_REGEX = "\\s*([1-9]\\d*)\\s*(-\\s*([1-9]\\d*)\\s*)?";
	private static Pattern PAGE_RANGE_PATTERN = Pattern.compile(PAGE_RANGE_REGEX);

	/**
	 * Returns null for null or empty input, otherwise one array per comma-separated part: one
	 * element for a single page, two for an inclusive range. For example " 2, 5 - 7 ," gives [2]
	 * and [5, 7], and the empty part after the last comma is skipped. A part that does not match,
	 * such as "a" or "0", throws, as does a range whose end is not above its start, such as "7-5"
	 * or "5-5"; a number too large for int makes parseInt throw NumberFormatException.
	 */
	public static List<Integer[]> parsePageRangeString(String pageRangeString) throws Exception {
		if (StringUtils.nullOrEmpty(pageRangeString))
			return null;

		String patterns[] = pageRangeString.split(",");
		if (patterns == null || patterns.length == 0)
			return null;

		List<Integer[]> pageRanges = new ArrayList<Integer[]>();
		for (String rstr : patterns) {
			rstr = rstr.trim();
			if (rstr.isEmpty())
				continue;

			Matcher m = PAGE_RANGE_PATTERN.matcher(rstr);
			if (!m.matches())
				throw new Exception("Illegal page range string: " + rstr);

			int start = Integer.parseInt(m.group(1));
			if (start <= 0)
				throw new Exception("Illegal page number: " + start);
			if (m.group(3) != null) {
				int end = Integer.parseInt(m.group(3));
				if (end <= 0)
					throw new Exception("Illegal page number: " + end);
				if (end <= start)
					throw new Exception(String.format("Invalid page range: %d-%d", start, end));
				pageRanges.add(new Integer[] { start, end });
			} else
				pageRanges.add(new Integer[] { start });
		}

		return pageRanges;
	}

	/**
	 * A null or empty list means no restriction, so every page is included; with [2] and [5, 7],
	 * pages 2, 5, 6 and 7 are included and page 4 is not.
	 */
	public static boolean isPageIncludedInRange(int pageNumber, List<Integer[]> pageRanges) {
		if (pageRanges == null || pageRanges.isEmpty())
			return true;

		for (Integer[] pageRange : pageRanges) {
			if (pageRange.length == 1 && pageRange[0] == pageNumber)
				return true;

			if (pageRange.length == 2 && pageRange[0] <= pageNumber && pageNumber <= pageRange[1])
				return true;
		}

		return false;
	}
}
