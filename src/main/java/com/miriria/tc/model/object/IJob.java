package com.miriria.tc.model.object;

import com.miriria.workflow.Workflow;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Interface for job objects.
 */
public interface IJob extends INode {

	/**
	 * Gets description.
	 *
	 * @return the description
	 */
	@Override
	String getDescription();

	/**
	 * Gets statuses.
	 *
	 * @return the statuses
	 */
	List<String> getStatuses();

	/**
	 * Create batch batch.
	 *
	 * @return the batch
	 */
	IBatch createBatch();

	/**
	 * Is support e docs boolean.
	 *
	 * @return the boolean
	 */
	boolean isSupportEDocs();

	/**
	 * Is pdfs as images boolean.
	 *
	 * @return the boolean
	 */
	boolean isPdfsAsImages();

	/**
	 * Is mso as images boolean.
	 *
	 * @return the boolean
	 */
	boolean isMsoAsImages();

	/**
	 * Gets allowed scan profiles.
	 *
	 * @return the allowed scan profiles
	 */
	List<IScanProfile> getAllowedScanProfiles();

	/**
	 * Gets allowed image modes.
	 *
	 * @return the allowed image modes
	 */
	List<ImageColorMode> getAllowedImageModes();

	/**
	 * Gets allowed page side mode.
	 *
	 * @return the allowed page side mode
	 */
	PageSideMode getAllowedPageSideMode();

	/**
	 * Gets allowed resolutions.
	 *
	 * @return the allowed resolutions
	 */
	List<Integer> getAllowedResolutions();

	/**
	 * Gets batch class.
	 *
	 * @return the batch class
	 */
	IBatchClass getBatchClass();

	/**
	 * Gets folder classes.
	 *
	 * @return the folder classes
	 */
	List<IFolderClass> getFolderClasses();

	/**
	 * Gets document classes.
	 *
	 * @return the document classes
	 */
	List<IDocumentClass> getDocumentClasses();

	/**
	 * Gets workflow.
	 *
	 * @return the workflow
	 */
	Workflow getWorkflow();

	/**
	 * Is decryption allowed boolean.
	 *
	 * @return the boolean
	 */
	boolean isDecryptionAllowed();

	/**
	 * Gets job image.
	 *
	 * @return the job image
	 */
	BufferedImage getJobImage();

	/**
	 * Sets in place file types.
	 *
	 * @param inPlaceFileTypes the in place file types
	 */
	void setInPlaceFileTypes(String[] inPlaceFileTypes);
}
