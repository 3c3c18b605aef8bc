/*
 * Read-only view of one batch, folder or document record, joining the record's own identity, dates
 * and description with its batch and job details and three slots each of custom string, integer,
 * decimal and date values.
 */
package com.miriria.utils.batchfilter;

import java.util.Date;

public interface IBatchInfo {

	enum Type {
		Batch,
		Folder,
		Document
	}
	
	long getId();                // folder/document id
	Type getType();
	String getUuid();

	long getBatchId();
	Date getBatchCreateDate();
	Date getCreateDate();     // folder or document create date 
	String getBatchName();
	String getBatchDescription();
	String getDescription();  // folder or document description
	int getPriority();

	long getJobId();
	long getMasterJobId();
	String getJobName();
	String getCurrentStepName();
	String getBatchStatus();

	String getCustomString1();
	String getCustomString2();
	String getCustomString3();
	/**
	 * The custom numeric and date getters use object types, unlike the primitive ids, so a slot
	 * can hold null.
	 */
	Long getCustomInt1();
	Long getCustomInt2();
	Long getCustomInt3();
	Double getCustomDecimal1();
	Double getCustomDecimal2();
	Double getCustomDecimal3();
	Date getCustomDate1();
	Date getCustomDate2();
	Date getCustomDate3();	
}
