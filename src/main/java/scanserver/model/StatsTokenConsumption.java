/*
 * Holds one token-consumption record: the token type, the license it is charged to, the total
 * consumed and the date of the record, set through the full constructor or through setters.
 */
package scanserver.model;

import java.util.Date;

import scanclient.model.AbstractUniqueEntity;

public class StatsTokenConsumption extends AbstractUniqueEntity {

	/**
	 * Five minutes in milliseconds, 5 × 60 × 1000 = 300000, computed in int and widened to long,
	 * well within range.
	 */
	public static final long ADD_RECORD_FREQUENCY_MS = 5 * 60 * 1000;

	private String tokenType;
	
	private String licenseId;
	private long totalConsumption;
	private Date consumptionDate;

	public StatsTokenConsumption() {
	}

	public StatsTokenConsumption(String tokenType, String licenseId, long totalConsumption, Date consumptionDate) {
		this.tokenType = tokenType;
		this.licenseId = licenseId;
		this.totalConsumption = totalConsumption;
		this.consumptionDate = consumptionDate;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public long getTotalConsumption() {
		return totalConsumption;
	}

	public void setTotalConsumption(long totalConsumption) {
		this.totalConsumption = totalConsumption;
	}

	public Date getConsumptionDate() {
		return consumptionDate;
	}

	public void setConsumptionDate(Date consumptionDate) {
		this.consumptionDate = consumptionDate;
	}

}
