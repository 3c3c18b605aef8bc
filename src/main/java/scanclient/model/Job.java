/*
 * Keeps one job's capture configuration and sits as the tree node above its batches, which hold an
 * optional folder level, then documents, then pages. During scanning, pageArrived takes split and
 * keep flags either from a script result or from the page producer event and hands them to
 * addPage. addPage puts the page into the last document of the last batch, creating or splitting
 * documents and folders and running the configured separations in list order.
 * deleteBatchAfterPageAndSave detaches everything after a page into a SavedState, and
 * restoreBatchFromPreviousSave reattaches it. clone, backup, duplicate, merge and copyJobFrom copy
 * settings at different depths, and createBatch and createBatchFromOldBatch attach new batches to
 * a clone rather than to this job. Most other methods report which profiles, classes, resources
 * and release configurations the job uses, largely by walking the workflow's steps, so those need
 * a workflow set.
 */
package scanclient.model;

import com.miriria.tc.model.object.Allowance;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.ScriptResult;
import com.miriria.workflow.LinearStep;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import scanclient.interop.JobInterop;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.AccessPermission;
import scanclient.model.auth.perm.CreateBatchPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DefaultNodeStorage;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassReleaseConf;
import scanclient.model.index.PatchCodeRecognitionProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.SamplePage;
import scanclient.model.meta.ObjectScanner;
import scanclient.util.GUtil;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;
import scanclient.util.StringUtils;
import scanclient.util.translate.TrMessage;
import scanclient.util.translate.Translator;

import daltetec.model.cognition.ClassificationProject;
import daltetec.model.imaging.ImageEnhancementProfile;
import daltetec.model.release.ExportStepReleaseConfiguration;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseConfigurationOverride;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.ClassificationStepConfiguration;
import daltetec.model.workflow.DocSplitStepConfiguration;
import daltetec.model.workflow.ExportStepConfiguration;
import daltetec.model.workflow.ImageEnhancementStepConfiguration;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.OCRStepConfiguration;
import daltetec.model.workflow.ReviewStepConfiguration;
import daltetec.model.workflow.ScanStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowImpl;
import daltetec.model.workflow.WorkflowUtils;
import daltetec.scanning.PageProducerEvent;
import daltetec.util.SafeMethods;

import scanserver.model.ReleaseInstance;
import scanserver.model.ScanServerException;

/**
 * Children of a job are treated as Batch nodes: getBatches, addPage and getBatch cast them without
 * checking, so only batches belong under it.
 */
public class Job extends WNode implements VersionedEntity, IDeletable {
  private static Logger logger = Logger.getLogger(Job.class.toString());
  public static final int JRS_CURRENT = 0;
  public static final int JRS_PUBLISHED = 1;
  public static final int JRS_DEMO = 2;
  public static final int JRS_BY_ID = 3;

  /** the name of the job */
  @Override
  public String getName() {
    return name;
  }
  
  /**
   * Derived lowercase name, null when name is null; the paired setter below discards its argument,
   * so this value always follows name.
   */
  @SuppressWarnings("unused")
  private String getNameLower() {
    return name != null ? name.toLowerCase() : null;
  }
  @SuppressWarnings("unused")
  private void setNameLower(String nameLower) {}

  /**
   * Empties a directory tree depth first: subdirectories are recursed into and plain files
   * deleted, then path itself is deleted. The result reflects only that final deletion; inner
   * failures are not reported on their own, but a directory left non-empty makes the final delete
   * return false, and a missing path also gives false.
   */
  public static boolean deleteFile(File path) {
    if (path.exists() && path.isDirectory()) {
      File[] files = path.listFiles();
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          deleteFile(files[i]);
        } else {
          files[i].delete();
        }
      }
    }
    return (path.delete());
  }

  public void deleteJob() {
  }


  public void setName(String name) throws RuntimeException {
    this.name = name;
  }

  public List<String> getBatchStatuses() {
    return batchStatuses;
  }

  public void setBatchStatuses(List<String> batchStatuses) {
    this.batchStatuses = batchStatuses;
  }

  public String getDefaultBatchStatus() {
    return defaultBatchStatus;
  }

  public void setDefaultBatchStatus(String defaultBatchStatus) {
    this.defaultBatchStatus = defaultBatchStatus;
  }

  public int getDefaultBatchPriority() {
    return defaultBatchPriority;
  }

  public void setDefaultBatchPriority(int defaultBatchPriority) {
    this.defaultBatchPriority = defaultBatchPriority;
  }

  /**
   * Builds a new list from the current children in tree order on each call, so changing the
   * returned list does not change the tree.
   */
  public ArrayList<Batch> getBatches() {
    ArrayList<Batch> batches = new ArrayList<>();
    for (int i = 0; i < getChildCount(); i++) {
      batches.add((Batch)getChildAt(i));
    }
    return batches;
  }

  public String getBatchNaming() {
    return batchNaming;
  }

  public void setBatchNaming(String batchNaming) {
    this.batchNaming = batchNaming;
  }

  public User getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(User tenantUser) {
    createdBy = tenantUser;
  }

  public String getBatchPrefix() {
    return batchPrefix;
  }

  public void setBatchPrefix(String batchPrefix) {
    this.batchPrefix = batchPrefix;
  }

  public Date getLastModified() {
    return lastModified;
  }

  public void setLastModified(Date lastModified) {
    this.lastModified = lastModified;
  }

  public Date getLastPublished() {
    return lastPublished;
  }

  public void setLastPublished(Date lastPublished) {
    this.lastPublished = lastPublished;
  }

  public boolean isPublished() {
    return published;
  }

  public void setPublished(boolean isPublished) {
    this.published = isPublished;
  }

  public boolean isUseFolderLevel() {
    return useFolderLevel;
  }

  public void setUseFolderLevel(boolean useFolderLevel) {
    this.useFolderLevel = useFolderLevel;
  }

  /**
   * Returns the index step to be used on the same workstation after the given scan step,
   * if the scan step forces indexing on the same workstation.
   * @param currentStep the scan step
   * @param finalStep the candidate index step for branching steps
   * @return the index step, or null
   */
  public StepImpl isForceIndexingOnSameWorkstation(StepImpl currentStep, StepImpl finalStep) {
    // Answers with a step rather than a boolean: null means no forced same-workstation indexing.
    // The checks run in order: workflow and step present, the step is a scan step with a
    // ScanStepConfiguration whose flag is set. Then a linear step's own successor, or for a
    // branching step the caller-supplied finalStep, is returned only if it is an index step.
    // Example: scan step S with the flag on, followed by index step I, gives I; followed by a
    // review step, it gives null.
    if (workflow == null || currentStep == null)
      return null;
    if (! WorkflowUtils.isScanStep(currentStep))
      return null;
    // Guards the cast that follows; a scan step with another configuration type yields null.
    if ((currentStep.getConfiguration() instanceof ScanStepConfiguration) == false)
      return null;
    boolean scanAllowsSameWsIdx = ((ScanStepConfiguration)currentStep.getConfiguration())
        .isForceIndexingOnSameWorkstation(); 
    if (! scanAllowsSameWsIdx)
      return null;
    if (currentStep instanceof LinearStep) {
      StepImpl nextStep = ((LinearStepImpl)currentStep).getStepFollowing();
      if (nextStep == null)
        return null;
      if (! WorkflowUtils.isIndexStep(nextStep))
        return null;
      return nextStep;
    } 
    // A branch has no single successor here, so the caller must pass the step the branch leads to
    // as finalStep.
    if (currentStep instanceof BranchingStepImpl) {
      if (finalStep == null)
        return null;
      if (! WorkflowUtils.isIndexStep(finalStep))
        return null;
      return finalStep;
    }
    return null;
  }

  public void setAllowAnnotations(boolean allowAnnotations) {
    this.allowAnnotations = allowAnnotations;
  }

  public boolean isAllowAnnotations() {
    return allowAnnotations;
  }

  public boolean isSupportEDocs() {
    return supportEDocs;
  }

  public void setSupportEDocs(boolean supportEDocs) {
    this.supportEDocs = supportEDocs;
  }
  
  public boolean isPdfsAsImages() {
    return pdfsAsImages;
  }

  public void setPdfsAsImages(boolean pdfsAsImages) {
    this.pdfsAsImages = pdfsAsImages;
  }

  public boolean isMsoAsImages() {
    return msoAsImages;
  }

  public void setMsoAsImages(boolean msoAsImages) {
    this.msoAsImages = msoAsImages;
  }

  public boolean isValidatePdfSignature() {
    return validatePdfSignature;
  }

  public void setValidatePdfSignature(boolean validatePdfSignature) {
    this.validatePdfSignature = validatePdfSignature;
  }

  public boolean isDisplayEDocsInBrowser() {
    return displayEDocsInBrowser;
  }

  public void setDisplayEDocsInBrowser(boolean displayEDocsInBrowser) {
    this.displayEDocsInBrowser = displayEDocsInBrowser;
  }

  /**
   * Detaches node and every later sibling, node included, and returns them in their former order;
   * null input gives null. Example: a parent with children A B C D and node B returns [B, C, D]
   * and leaves only A. Siblings are collected first and removed in a second loop, because removing
   * while indexing into the parent would shift later indices and skip nodes.
   */
  private ArrayList<WNode> removeNodesAfter(WNode node) {
    if (node == null)
      return null;
    ArrayList<WNode> list = new ArrayList<WNode>();
    WNode parent = (WNode)node.getParent();
    // node must be attached; a node without a parent fails here.
    int inx = parent.getIndex(node);
    for (int i = inx; i < parent.getChildCount(); i ++) {
      list.add((WNode)parent.getChildAt(i));
    }
    for (WNode child : list) {
      WNode parentChild = (WNode)child.getParent();
      child.removeFromParent();      
      // Each removal adjusts the former parent's children-deleted statistic by -1;
      // restoreBatchFromPreviousSave makes the matching negative children-added adjustment when it
      // reattaches.
      if (parentChild.supportsStats())
        parentChild.getOrCreateStatsNodeSession().incrementChildrenDeleted(-1);
    }      
    return list;
  }

  @Override
  public boolean isDeleted() {
    return deleted;
  }

  @Override
  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }
  
  /**
   * Holds what deleteBatchAfterPageAndSave detached, level by level, for
   * restoreBatchFromPreviousSave. A null list means nothing was detached at that level, and
   * document is where pages go back when no node is given on restore.
   */
  public class SavedState {
    Document document;
    ArrayList<WNode> savePages;
    ArrayList<WNode> saveDocs;
    ArrayList<WNode> saveFolders;
    ArrayList<WNode> saveBatches;
  }

  /**
   * Cuts the tree at a position. With a page, that page and the rest of its document's pages are
   * detached; then every document after the containing document, every folder after the containing
   * folder when folder level is on, and every batch after the containing batch. Example: batch
   * with D1 D2 D3 and node P2 in D2, which holds P1 P2 P3: pages [P2, P3] and documents [D3] are
   * saved, leaving D1, and D2 with only P1. A Document ancestor is required, since its next
   * sibling is read unconditionally.
   */
  public SavedState deleteBatchAfterPageAndSave(WNode node) {
    SavedState savedState = new SavedState();
    ArrayList<WNode> savePages = null;
    ArrayList<WNode> saveDocs = null;
    ArrayList<WNode> saveFolders = null;
    ArrayList<WNode> saveBatches = null;
    WNode document = node.getParentOfClass(Document.class);
    WNode folder = node.getParentOfClass(Folder.class);
    WNode batch = node.getParentOfClass(Batch.class);
    savedState.document = (Document)document;
    if (node instanceof Page)
      savePages = removeNodesAfter(node);
    savedState.savePages = savePages;
    // When the containing document is the last one, its next sibling is null, removeNodesAfter
    // returns null and saveDocs stays null.
    saveDocs = removeNodesAfter((WNode)document.getNextSibling());
    savedState.saveDocs = saveDocs;
    // Folder level is checked here and again on restore; if the flag is off at restore time, saved
    // folders are not reattached.
    if (useFolderLevel && folder != null) 
      saveFolders = removeNodesAfter((WNode)folder.getNextSibling());
    savedState.saveFolders = saveFolders;
    if (batch != null) 
      saveBatches = removeNodesAfter((WNode)batch.getNextSibling());
    savedState.saveBatches = saveBatches;

    return savedState;
  }
  
  /**
   * Reattaches the saved nodes in their saved order: pages to the document, documents to that
   * document's parent, folders to its batch and batches to this job. The document comes from node
   * when one is given, otherwise from the SavedState. For n reattached nodes, each level's
   * statistic gets a children-added adjustment of -n, mirroring the -1 per node in
   * removeNodesAfter.
   */
  public void restoreBatchFromPreviousSave(WNode node, SavedState savedState) {
    Document document = null;
    if (node != null) 
      document = (Document)node.getParentOfClass(Document.class);
    else
      document = savedState.document;
    
    if (savedState.savePages != null) {
      for (WNode s : savedState.savePages)
        document.add(s);
      if (document.supportsStats())
        document.getOrCreateStatsNodeSession().incrementChildrenAdded(-savedState.savePages.size());      
    }
    if (savedState.saveDocs != null) {
      // Documents return to the document's parent, which is a folder under folder level and the
      // batch itself otherwise.
      WNode folder = (WNode)document.getParent();
      for (WNode s : savedState.saveDocs)
        folder.add(s);
      if (folder.supportsStats())
        folder.getOrCreateStatsNodeSession().incrementChildrenAdded(-savedState.saveDocs.size());      
    }
    if (useFolderLevel && savedState.saveFolders != null) {
      WNode batch = document.getParentOfClass(Batch.class);
      for (WNode s : savedState.saveFolders)
        batch.add(s);
      if (batch.supportsStats())
        batch.getOrCreateStatsNodeSession().incrementChildrenAdded(-savedState.saveFolders.size());      
    }
    if (savedState.saveBatches != null) {
      for (WNode s : savedState.saveBatches)
        add(s);
      if (supportsStats())
        getOrCreateStatsNodeSession().incrementChildrenAdded(-savedState.saveBatches.size());      
    }
  }
  
  /**
   * Chooses how the incoming page is separated, passes it to addPage and then attaches the event's
   * properties. A non-default script action overrides the event: configured separations are
   * skipped, SepNewDoc or SepNewFolder forces that split, and the page is kept only when
   * sepPageAction is KeepImage. With SepDefault the event's split flags are used, separations run,
   * and the page is kept unless a separation drops it. Returns true when the page was dropped.
   */
  public boolean pageArrived(Page page, PageProducerEvent evt, ScriptResult.ScriptResultConsts sepAction,
      ScriptResult.ScriptResultConsts sepPageAction) {
    boolean splitDoc = false;
    boolean splitFolder = false;
    boolean applySeparators = true;
    boolean addToDocument = true;
    if (sepAction != ScriptResult.ScriptResultConsts.SepDefault) {
      if (logger.isDebugEnabled())
        logger.debug("Applying custom separation logic: " + sepAction + ", retention: " + sepPageAction);
      applySeparators = false;
      splitDoc = (sepAction == ScriptResult.ScriptResultConsts.SepNewDoc);
      splitFolder = (sepAction == ScriptResult.ScriptResultConsts.SepNewFolder);
      // Any retention value other than KeepImage drops the page. For example, SepNewDoc with
      // another retention value still starts a new document in addPage but does not add the page
      // to it.
      addToDocument = (sepPageAction == ScriptResult.ScriptResultConsts.KeepImage);
    } else {
      splitDoc = evt.isSplitDoc();
      splitFolder = evt.isSplitFolder();
      if (logger.isDebugEnabled())
        logger.debug(String.format("Applying default separation logic, event splitDoc=%s, splitFolder=%s", splitDoc, splitFolder));
    }
    boolean pageDropped = addPage(page, applySeparators, splitDoc, splitFolder, addToDocument);
    // Properties are applied only to kept pages; for a dropped page the event's properties are
    // discarded.
    if (pageDropped == false && evt.getProperties() != null) {
      WNode node = page;
      // Properties go to the page unless the event asks for the parent and a split was requested.
      // A document split sends them to the page's document, and a folder split under folder level
      // sends them to its folder; the folder wins when both apply.
      if (evt.isSetPropertiesOnParent()) {
        if (splitDoc) {
          WNode doc = page.getParentOfClass(Document.class);
          if (doc != null)
            node = doc;
        }
        if (splitFolder && isUseFolderLevel()) {
          WNode fld = page.getParentOfClass(Folder.class);
          if (fld != null)
            node = fld;
        }
      }
      node.addProperties(evt.getProperties());
    }
    return pageDropped;
  }

  /**
   * Default placement: separations apply, no split is forced, and the page is kept unless a
   * separation drops it.
   */
  public boolean addPage(Page page) {
    return addPage(page, true, false, false, true);
  }
  
  /**
   * Requires the job's last child to be a Batch. The page goes to that batch's last document; if
   * there is none, one is created, under the last folder (made if missing) when folder level is
   * on. Forced splits are then filtered by the batch's work node and applied only when the current
   * document or folder already has pages. Separations follow when applySeparators is set. Returns
   * true when the page was not added.
   */
  public boolean addPage(Page page, boolean applySeparators, boolean splitDoc, boolean splitFolder, boolean addToDocument) {
    Batch batch = (Batch) getLastChild();
    Document document = batch.getLastDocument();
    if (document == null) {
      document = batch.createDocument();
      if (useFolderLevel) {
        Folder fld = batch.getLastFolder();
        if (fld == null) {
          fld = batch.createFolder();
          batch.add(fld);
        }
        fld.add(document);
      } else
        batch.add(document);
    }

    WNode workNode = batch.getWorkNode();
    // When the batch's work node is a document, both forced splits are ignored; when it is a
    // folder, only the folder split is ignored, so a document split still applies.
    if (workNode instanceof Document && (splitDoc || splitFolder)) {
      if (logger.isDebugEnabled())
        logger.debug(String.format("WorkNode is Document and forceSplitDoc=%s, forceSplitFolder=%s: ignoring", splitDoc, splitFolder));
      splitDoc = false;
      splitFolder = false;
    } else if (workNode instanceof Folder && splitFolder) {
      if (logger.isDebugEnabled())
        logger.debug(String.format("WorkNode is Document and forceSplitFolder=%s: ignoring", splitFolder));
      splitFolder = false;
    }

    if (splitDoc || splitFolder) {
      // A folder split needs folder level. Without it only splitDoc can split, so splitFolder
      // alone changes nothing. A folder split also starts a fresh document in the new folder, and
      // an empty last folder is reused instead of being split.
      if (splitFolder && useFolderLevel) {
        if (batch.getLastFolder().getPageCount() > 0) {
          Folder fld = batch.createFolder();
          document = batch.createDocument();
          batch.add(fld);
          fld.add(document);
        }
      } else if (splitDoc && document.getPageCount() > 0) {
        Document newDocument = batch.createDocument();
        WNode folder = (WNode) document.getParent();
        folder.add(newDocument);
        document = newDocument;
      }
    }

    // Every separation sees the page in list order, even after an earlier one has asked to drop
    // it, and any one asking drops the page. Afterwards the target is re-read as the batch's last
    // document, rather than kept from before the separations ran.
    if (applySeparators) {
      for (int i = 0; i < separations.size(); i++) {
        Separation separation = separations.get(i);
        boolean res = separation.newPage(batch, page);
        if (logger.isDebugEnabled())
          logger.debug(String.format("Separation idx=%d, class=%s, applied action=%s, doDeletePage=%s",
              i, separation.getClass().getName(), res ? separation.getSeparationAction().name() : "NONE",
                  separation.doDeleteLastPage()));

        if (separation.doDeleteLastPage()) {
          // the page is dropped instead of being added to the document
          addToDocument = false;
        }
      }
      document = batch.getLastDocument();
    }
    if (addToDocument)
      document.add(page);
    return !addToDocument;
  }

  public List<Separation> getSeparations() {
    return separations;
  }

  public void setSeparations(List<Separation> separations) {
    this.separations = separations;
  }

  public void addSeparation(Separation separation) {
    separations.add(separation);
  }

  @Override
  public String toString() {
    // Example: name Invoices with the extra description scan gives "Invoices (scan)"; a null or
    // empty extra leaves just the name.
    String xtra = "";
    if (getJobInterop() != null) {	
	    xtra = getJobInterop().getJobXtraDescr();
	    if (xtra != null && xtra.length() > 0)
	    	xtra = " (" + xtra + ")";
    }
    return getName() + xtra;
  }

  /**
   * Copies core settings from job in place, keeping this job's identity, workflow, import options,
   * allowed scan settings, picture and naming methods. batchStatuses and separations get new lists
   * holding the same elements, so the Separation objects are shared with job. The class sets,
   * batch class and field evaluator are shared by reference.
   */
  public void merge(Job job) {
    name = job.name;
    description = job.description;
    batchStatuses = new ArrayList<String>(job.batchStatuses);
    defaultBatchStatus = job.defaultBatchStatus;
    defaultBatchPriority = job.defaultBatchPriority;
    batchPrefix = job.batchPrefix;
    batchNaming = job.batchNaming;
    useFolderLevel = job.useFolderLevel;
    separations = new ArrayList<>(job.separations);
    documentClasses = job.documentClasses;
    folderClasses = job.folderClasses;
    batchIndexClass = job.batchIndexClass;
    fieldEvaluator = job.fieldEvaluator;
    supportEDocs = job.supportEDocs;
    pdfsAsImages = job.pdfsAsImages;
    msoAsImages = job.msoAsImages;
    displayEDocsInBrowser = job.displayEDocsInBrowser;
  }

  /**
   * Gathers the distinct field types of the non-deleted fields of all index classes in first-seen
   * order: batch class, then folder classes, then document classes. Repeats are detected with
   * List.contains, so FieldType.equals decides what counts as the same type.
   */
  public ArrayList<FieldType> getUsedFieldTypes() {
    ArrayList<FieldType> fields = new ArrayList<FieldType>();
    List<IndexClass> classes = getAllIndexClasses();
    for (IndexClass cls : classes) {
      for (Field field : cls.getNonDeletedFields())
        if (!fields.contains(field.getType()))
          fields.add(field.getType());
    }
    return fields;
  }

  @Override
  public Job clone() {
    // The rest comes from super.clone. Here the copy gets version 0, an empty name and fresh
    // copies of the three allowed-settings lists, so adding a scan profile, mode or resolution to
    // the clone leaves this job's lists unchanged. createBatch puts the name back afterwards.
    Job job = (Job) super.clone();
    job.setVersion(0);
    job.name = "";
    job.allowedScanProfiles = new ArrayList<>(allowedScanProfiles);
    job.allowedImageModes = new ArrayList<>(allowedImageModes);
    job.allowedResolutions = new ArrayList<>(allowedResolutions);
    return job;
  }

  @Override
  public Job backup() {
    // Makes a snapshot that keeps this job's version. Option objects and each separation are
    // copied through their own backup methods, and collections get new containers holding the same
    // elements. copyJobFrom then backs up the batch class and the workflow. The decoded picture is
    // dropped and the bytes are copied, so the snapshot decodes its own image on demand.
    Job job = (Job) super.backup();
    job.setVersion(getVersion());
    job.printInfo = printInfo != null ? printInfo.backup() : null;
    job.fileImportOptions = fileImportOptions != null ? fileImportOptions.backup() : null;
    job.emailImportOptions = emailImportOptions != null ? emailImportOptions.backup() : null;
    job.rasterizationImportOptions = rasterizationImportOptions != null
        ? rasterizationImportOptions.backup() : null;
    job.imageImportOptions = imageImportOptions != null ? imageImportOptions.backup() : null;
    job.separations = new ArrayList<>(separations.size());
    for (Separation separation : separations)
      job.separations.add(separation.backup());
    job.batchStatuses = new ArrayList<>(batchStatuses);
    job.folderClasses = new HashSet<>(folderClasses);
    job.documentClasses = new HashSet<>(documentClasses);
    job.mobileDocumentClasses = new HashSet<>(mobileDocumentClasses);
    job.allowedScanProfiles = new ArrayList<>(allowedScanProfiles);
    job.allowedImageModes = new ArrayList<>(allowedImageModes);
    job.allowedResolutions = new ArrayList<>(allowedResolutions);
    job.jobPicture = null;
    if (jobPictureData != null)
      job.jobPictureData = jobPictureData.clone();
    job.copyJobFrom(this);
    return job;
  }

  /**
   * Makes a separate job from this one. Instance id, version, the deleted and published flags, the
   * last-published and last-modified dates and the creator are reset, and the create date is set
   * to now; the name is kept. Components are copied with clone rather than backup, and the batch
   * class and workflow are rebuilt for the new job through cloneInJob and duplicateInJob instead
   * of copyJobFrom.
   */
  public Job duplicate() {
    Job job = (Job) super.clone();
    job.instanceId = 0L;
    job.setVersion(0);
    job.setDeleted(false);
    job.setPublished(false);
    job.setLastPublished(null);
    job.setCreateDate(new Date());
    job.setLastModified(null);
    job.setCreatedBy(null);
    job.printInfo = printInfo != null ? (PrintInfo) printInfo.clone() : null;
    job.fileImportOptions = fileImportOptions != null ? (FileImportOptions) fileImportOptions.clone() : null;
    job.emailImportOptions = emailImportOptions != null ? (EmailImportOptions) emailImportOptions.clone() : null;
    job.rasterizationImportOptions = rasterizationImportOptions != null
        ? rasterizationImportOptions.clone() : null;
    job.imageImportOptions = imageImportOptions != null
        ? imageImportOptions.clone() : null;
    job.separations = new ArrayList<>(separations.size());
    for (Separation separation : separations)
      job.separations.add(separation.clone());
    job.batchStatuses = new ArrayList<>(batchStatuses);
    job.folderClasses = new HashSet<>(folderClasses);
    job.documentClasses = new HashSet<>(documentClasses);
    job.mobileDocumentClasses = new HashSet<>(mobileDocumentClasses);
    job.allowedScanProfiles = new ArrayList<>(allowedScanProfiles);
    job.allowedImageModes = new ArrayList<>(allowedImageModes);
    job.allowedResolutions = new ArrayList<>(allowedResolutions);
    job.jobPicture = null;
    if (jobPictureData != null)
      job.jobPictureData = jobPictureData.clone();
    job.batchIndexClass = batchIndexClass != null ? batchIndexClass.cloneInJob(job) : null;
    job.workflow = workflow != null ? workflow.duplicateInJob(job) : null;
    return job;
  }

  /**
   * Backs up job's batch class, bound to this job, and job's workflow, then points the workflow at
   * the copies. A pool maps the uuids of the copied batch class, each of its fields and each of
   * its release configurations to the copies, and ObjectScanner replaces uuid-equal objects inside
   * the workflow with them. The batch class must be copied before the pool is built. With no batch
   * class, the workflow keeps whatever objects its backup holds. The raw Map holds values of three
   * types.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void copyJobFrom(Job job) {
    batchIndexClass = job.batchIndexClass != null ? job.batchIndexClass.backupInJob(this) : null;
    workflow = job.workflow != null ? job.workflow.backup() : null;
    if (batchIndexClass != null) {
      // let the workflow refer to the copied batch class entities
      Map pool = new HashMap<>();
      pool.put(batchIndexClass.getUuid(), batchIndexClass);
      for (Field field : batchIndexClass.getFields())
        pool.put(field.getUuid(), field);
      for (ReleaseConfiguration config : batchIndexClass.getAllReleaseConfigurations())
        pool.put(config.getUuid(), config);
      ObjectScanner.replaceUuidEntityEqualObjectsFromPool(workflow, pool);
    }
  }

  /**
   * Compares configuration field by field and returns at the first difference. Workflow,
   * separations, batch class, print info and import options match when they are identical or when
   * their own equalsWith method agrees; separations must also match in count and order.
   * clrJpegQuality is compared by bit pattern, so 0.0 and -0.0 differ and NaN equals NaN. The
   * decoded picture, version, ocrOnScan, validatePdfSignature and the reject and accept reason
   * fields are not compared.
   */
  public boolean equalsWithJob(Job job) {
    if (job == null)
      return false;
    if (! Objects.equals(name, job.name))
      return false;
    if (! Objects.equals(description, job.description))
      return false;
    if (instanceId != job.instanceId)
      return false;
    if (! Objects.equals(defaultBatchStatus, job.defaultBatchStatus))
      return false;
    if (defaultBatchPriority != job.defaultBatchPriority)
      return false;
    if (! Objects.equals(batchPrefix, job.batchPrefix))
      return false;
    if (! Objects.equals(batchNaming, job.batchNaming))
      return false;
    if (useFolderLevel != job.useFolderLevel)
      return false;
    if (supportEDocs != job.supportEDocs)
      return false;
    if (pdfsAsImages != job.pdfsAsImages)
      return false;
    if (msoAsImages != job.msoAsImages)
      return false;
    if (displayEDocsInBrowser != job.displayEDocsInBrowser)
      return false;
    if (deleted != job.deleted)
      return false;
    if (allowAnnotations != job.allowAnnotations)
      return false;
    if (Float.floatToIntBits(clrJpegQuality) != Float.floatToIntBits(job.clrJpegQuality))
      return false;
    if (workflow != job.workflow
        && (workflow == null || ! workflow.equalsWithWorkflow(job.workflow)))
      return false;
    if (separations != job.separations) {
      if (separations == null || job.separations == null)
        return false;
      if (separations.size() != job.separations.size())
        return false;
      for (int i = 0; i < separations.size(); i++) {
        Separation separation = separations.get(i);
        Separation otherSeparation = job.separations.get(i);
        if (separation == otherSeparation)
          continue;
        if (separation == null || otherSeparation == null)
          return false;
        if (! separation.equalsWithSeparation(otherSeparation))
          return false;
      }
    }
    if (! Objects.equals(batchStatuses, job.batchStatuses))
      return false;
    if (! Objects.equals(fieldEvaluator, job.fieldEvaluator))
      return false;
    if (! Objects.equals(jobInterop, job.jobInterop))
      return false;
    if (! Objects.equals(documentClasses, job.documentClasses))
      return false;
    if (! Objects.equals(mobileDocumentClasses, job.mobileDocumentClasses))
      return false;
    if (! Objects.equals(folderClasses, job.folderClasses))
      return false;
    if (batchIndexClass != job.batchIndexClass
        && (batchIndexClass == null || ! batchIndexClass.equalsWithIndexClass(job.batchIndexClass)))
      return false;
    if (! Objects.equals(createdBy, job.createdBy))
      return false;
    if (! Objects.equals(createDate, job.createDate))
      return false;
    if (! Objects.equals(lastModified, job.lastModified))
      return false;
    if (published != job.published)
      return false;
    if (! Objects.equals(lastPublished, job.lastPublished))
      return false;
    if (! Objects.equals(releaseInstance, job.releaseInstance))
      return false;
    if (! Objects.equals(script, job.script))
      return false;
    if (printInfo != job.printInfo
        && (printInfo == null || ! printInfo.equalsWithPrintInfo(job.printInfo)))
      return false;
    if (emailImportOptions != job.emailImportOptions
        && (emailImportOptions == null
            || ! emailImportOptions.equalsWithEmailImportOptions(job.emailImportOptions)))
      return false;
    if (fileImportOptions != job.fileImportOptions
        && (fileImportOptions == null
            || ! fileImportOptions.equalsWithFileImportOptions(job.fileImportOptions)))
      return false;
    if (rasterizationImportOptions != job.rasterizationImportOptions
        && (rasterizationImportOptions == null
            || ! rasterizationImportOptions.equalsWithRasterizationImportOptions(job.rasterizationImportOptions)))
      return false;
    if (imageImportOptions != job.imageImportOptions
        && (imageImportOptions == null
            || ! imageImportOptions.equalsWithImageImportOptions(job.imageImportOptions)))
      return false;
    if (! Arrays.deepEquals(inPlaceFileTypes, job.inPlaceFileTypes))
      return false;
    if (privateBatches != job.privateBatches)
      return false;
    if (! Objects.equals(allowedScanProfiles, job.allowedScanProfiles))
      return false;
    if (! Objects.equals(allowedImageModes, job.allowedImageModes))
      return false;
    if (! Objects.equals(allowedResolutions, job.allowedResolutions))
      return false;
    if (allowedPageSideMode != job.allowedPageSideMode)
      return false;
    if (allowDecryption != job.allowDecryption)
      return false;
    if (assignDefaultIndexFieldValues != job.assignDefaultIndexFieldValues)
      return false;
    if (allowEmptyNodes != job.allowEmptyNodes)
      return false;
    if (! Arrays.equals(jobPictureData, job.jobPictureData))
      return false;
    if (! Objects.equals(recognitionProfile, job.recognitionProfile))
      return false;
    if (folderNameMethod != job.folderNameMethod || docNameMethod != job.docNameMethod
        || pageNameMethod != job.pageNameMethod || edocNameMethod != job.edocNameMethod)
      return false;
    return Objects.equals(folderNameExpr, job.folderNameExpr)
        && Objects.equals(docNameExpr, job.docNameExpr)
        && Objects.equals(pageNameExpr, job.pageNameExpr)
        && Objects.equals(edocNameExpr, job.edocNameExpr);
  }

  public JobInterop getJobInterop() {
    return jobInterop;
  }

  public void setJobInterop(JobInterop jobInterop) {
    this.jobInterop = jobInterop;
  }

  /**
   * Collects the pages under each given node in breadth-first order, so pages on shallower levels
   * come first and, at equal depth, follow sibling order. Overlapping inputs, such as a batch and
   * one of its documents, list the shared pages twice.
   */
  public static ArrayList<Page> getAllPagesBelow(WNode... nodes) {
    ArrayList<Page> pages = new ArrayList<>();
    for (WNode node : nodes) {
      @SuppressWarnings("rawtypes")
      Enumeration enumeration = node.breadthFirstEnumeration();
      while (enumeration.hasMoreElements()) {
        WNode child = (WNode)enumeration.nextElement();
        if (child instanceof Page)
          pages.add((Page)child);
      }
    }
    return pages;
  }

  public Set<DocumentClass> getDocumentClasses() {
    return documentClasses;
  }

  public void setDocumentClasses(Set<DocumentClass> documentClasses) {
    this.documentClasses = documentClasses;
  }

  public Set<DocumentClass> getMobileDocumentClasses() {
    return mobileDocumentClasses;
  }

  public void setMobileDocumentClasses(Set<DocumentClass> mobileDocumentClasses) {
    this.mobileDocumentClasses = mobileDocumentClasses;
  }

  public BatchClass getBatchIndexClass() {
    return batchIndexClass;
  }

  public void setBatchIndexClass(BatchClass batchIndexClass) {
    this.batchIndexClass = batchIndexClass;
  }

  public Set<FolderClass> getFolderClasses() {
    return folderClasses;
  }

  public void setFolderClasses(Set<FolderClass> folderClasses) {
    this.folderClasses = folderClasses;
  }

  @Override
  public boolean indexingRequired() {
    return false;
  }

  /**
   * Default extensions for inPlaceFileTypes; equalsWithJob compares that field with
   * Arrays.deepEquals.
   */
  public static final String[] DEFAULT_INPLACEFILETYPES = {"txt", "xml", "reg",
      "bat", "ini"};

  protected String name;

  /**
   * Naming choices read by getCustomNodeName and getCustomNodeExpr. Each node type honours only
   * some of them, and NONE or an unsupported value gives no custom name.
   */
  public enum CustomNodeNameMethod {NONE, EXPRESSION, INDEX_CLASS_NAME, FORM_TYPE_NAME, DOCUMENT_CLASS_AND_FORM_TYPE_NAME, CLASSIFICATION_PAGE_TYPE}
  
  /**
   * DISABLED makes createBatchFromOldBatch reject private source batches, and LOCKED_ON makes it
   * mark every copied batch private; the other two values are not read in this class.
   */
  public enum PrivateBatchesValuesEnum {
    DISABLED, LOCKED_ON, USER_DEFON, USER_DEFOFF;

    /**
     * Shared by all values; until it is set, toString gives the constant name.
     */
    public static Translator translator;
    @Override
    public String toString() {
      if (translator == null) return super.toString();
      return translator.enumToString(this);
    }
    
  }
  
  /**
   * Identity used for the JobPermission in getGroupsAuthorizedToCreateBatch; it is compared in
   * equalsWithJob and reset to 0 by duplicate.
   */
  private long instanceId = 0;
  
  protected int     defaultBatchPriority = 5;
  protected String  defaultBatchStatus = "";
  /**
   * Decides whether folders sit between batch and documents in addPage, createDefaultEmptyNodes,
   * createBatchFromOldBatch and the save/restore pair. It defaults to true and
   * createJobForStandalone turns it off.
   */
  private boolean   useFolderLevel = true;
  private transient String fieldEvaluatorClassName = DynaFieldEvaluator.class.getName();
  /**
   * Prefix for createUniqueBatchName, which appends a number, e.g. "Batch 1".
   */
  protected String  batchPrefix = "Batch ";
  protected String  batchNaming = "$CurrentDate $CurrentTime";

  protected boolean  supportEDocs = true;
  protected boolean  pdfsAsImages = true;
  protected boolean  msoAsImages  = true;
  protected boolean  validatePdfSignature = true;
  protected boolean  displayEDocsInBrowser = true;
  private boolean    deleted = false;
  private boolean    allowAnnotations = true;
  /**
   * JPEG quality for color images; values > 0 enable compression of color images
   */
  protected float    clrJpegQuality   = 0.9f;

  /**
   * The step queries below call getAllSteps on it without a null check, so they need a workflow
   * set.
   */
  private WorkflowImpl workflow;
  /**
   * Order matters, because addPage runs the separations in list order.
   */
  protected List<Separation> separations = new ArrayList<Separation>();
  protected List<String>  batchStatuses = new ArrayList<String>();
  private DynaFieldEvaluator fieldEvaluator = null;
  protected JobInterop jobInterop = null;
  protected Set<DocumentClass> documentClasses = new HashSet<DocumentClass>();
  /** the set of mobile document classes */
  protected Set<DocumentClass> mobileDocumentClasses = new HashSet<DocumentClass>();
  /** the set of folder classes */
  protected Set<FolderClass> folderClasses = new HashSet<>();
  /**
   * Created with the job and linked back to it in the constructor; copyJobFrom replaces it with a
   * backup.
   */
  protected BatchClass batchIndexClass = new BatchClass();
  private User createdBy = null;
  /**
   * Defaults to the job's creation time; duplicate clears it.
   */
  protected Date lastModified = new Date();
  protected boolean published = false;
  protected Date lastPublished = null;
  private ReleaseInstance releaseInstance;
  private String script = "";
  protected PrintInfo printInfo = null;
  protected EmailImportOptions emailImportOptions = null;
  protected FileImportOptions fileImportOptions = null;
  protected RasterizationImportOptions
            rasterizationImportOptions = null;
  protected ImageImportOptions imageImportOptions = null;
  protected transient String[] inPlaceFileTypes = DEFAULT_INPLACEFILETYPES;
  protected PrivateBatchesValuesEnum privateBatches = PrivateBatchesValuesEnum.DISABLED;
  private List<ScanProfile> allowedScanProfiles = new ArrayList<ScanProfile>();
  private List<ImageColorMode> allowedImageModes = new ArrayList<ImageColorMode>();
  private List<Integer> allowedResolutions = new ArrayList<Integer>();
  private PageSideMode  allowedPageSideMode = null;
  private String rejectReasons = null;
  private String acceptReasons = null;
  private Allowance freeTextRejectReason = null;
  private Allowance freeTextAcceptReason = null;
  private int version = 0;
  private boolean allowDecryption = false;
  private boolean assignDefaultIndexFieldValues = false;
  private boolean allowEmptyNodes = true;
  /**
   * Decoded cache of jobPictureData. giveJobPicture fills it lazily, and takeJobPicture and the
   * copy methods clear it.
   */
  protected transient BufferedImage jobPicture = null;
  /**
   * Persistent image data
   */
  protected byte[] jobPictureData = null;

  private boolean ocrOnScan;
  private RecognitionProfile recognitionProfile = null;
  
  /**
   * null or NONE means no custom name for that node type.
   */
  private CustomNodeNameMethod folderNameMethod = null;
  private CustomNodeNameMethod docNameMethod = null;
  private CustomNodeNameMethod pageNameMethod = null;
  private CustomNodeNameMethod edocNameMethod = null;
  private String folderNameExpr = null;
  private String docNameExpr = null;
  private String pageNameExpr = null;
  private String edocNameExpr = null;
  
  
  public String getScript() {
    return script;
  }

  public void setScript(String script) {
    this.script = script;
  }

  public EmailImportOptions getEmailImportOptions() {
    return emailImportOptions;
  }

  public void setEmailImportOptions(EmailImportOptions emailImportOptions) {
    this.emailImportOptions = emailImportOptions;
  }


  public FileImportOptions getFileImportOptions() {
    return fileImportOptions;
  }

  public void setFileImportOptions(FileImportOptions fileImportOptions) {
    this.fileImportOptions = fileImportOptions;
  }
  
  public RasterizationImportOptions getRasterizationImportOptions() {
    return rasterizationImportOptions;
  }
  
  public void setRasterizationImportOptions(
                                  RasterizationImportOptions options) {
    this.rasterizationImportOptions = options;
  }
  
  public ImageImportOptions getImageImportOptions() {
    return imageImportOptions;
  }
  
  public void setImageImportOptions(ImageImportOptions importOptions) {
    this.imageImportOptions = importOptions;
  }
  

  public PrintInfo getPrintInfo() {
    return printInfo;
  }
  
  public void setPrintInfo(PrintInfo pinfo) {
    printInfo = pinfo;
  }
  
  public float getClrJpegQuality() {
    return clrJpegQuality;
  }

  public void setClrJpegQuality(float clrJpegQuality) {
    this.clrJpegQuality = clrJpegQuality;
  }
  
  /**
   * Example: quality 0.9 compresses color images, while 0.0, as set for standalone jobs, does not.
   */
  public boolean isCompressColorImages() {
    return clrJpegQuality > 0.0f;
  }
  
  
  public String[] getInPlaceFileTypes() {
    return inPlaceFileTypes;
  }

  public void setInPlaceFileTypes(String[] inPlaceFileTypes) {
    this.inPlaceFileTypes = inPlaceFileTypes;
  }

  public long getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(long instanceId) {
    this.instanceId = instanceId;
  }

  /**
   * Links the eagerly created batch class back to this job.
   */
  public Job() {
    batchIndexClass.setJob(this);
  }

  /**
   * Java deserialization runs neither this class's constructor nor its field initializers, so the
   * batch class link that the constructor sets is restored here.
   */
  @Override
  protected Object readResolve() throws ObjectStreamException {
    Job temp = (Job) super.readResolve();
    temp.batchIndexClass.setJob(this);

    return temp;
  }

  /**
   * Copies batch b, possibly from another job, into a new batch under a clone of this job, and
   * returns a map from each source node to its copy. Validation comes first, so nothing is built
   * on failure: a private batch needs private batches enabled here and user as its creator, and
   * e-doc pages need supportEDocs. The copy is then fitted to this job: batch class, privacy,
   * status, folder level, folder classes, form types, page uuids held in properties, and
   * annotations.
   */
  public Map<WNode, WNode> createBatchFromOldBatch(Batch b, String newBatchName, User user) throws ScanServerException {
    if (b.isPrivat()) {
      if (getPrivateBatches() == Job.PrivateBatchesValuesEnum.DISABLED) {
        String msg = String.format("Batch id=%d is private but Job id=%d does not allow private Batches", 
                                    b.getId(), getId());
        throw new ScanServerException(msg, false, 
                            TrMessage.make("__rc_batchPrivacyCannotBeRemoved"));
      }
      
      // A private batch may only be copied for its own creator, as judged by User.equals.
      if (! user.equals(b.getCreatedBy())) {
        String msg = String.format("Batch id=%d is private to user with id=%d. It cannot by copied and assigned to user with id=%d", 
                      b.getId(), b.getCreatedBy().getId(), user.getId());
        throw new ScanServerException(msg, false, 
                  TrMessage.make("__rc_batchPrivateCannotChangeOwner")); 
      }
    }
    
    // A single e-doc page rejects the whole batch.
    if (! supportEDocs) {
      for (Page p : b.getPages()) {
        if (p.isEDoc()) {
          String msg = String.format("Batch id=%d contains E-docs but Job id=%d does not allow them", 
              b.getId(), getId());
          throw new ScanServerException(msg, false, 
                  TrMessage.make("__rc_batchWithEDocNotAllowed"));
        }
      }
    }
    
    // The copy hangs under a clone, so this job's own children stay unchanged.
    Job clonedJob = clone();
    Batch batch = b.clone();
    // Dropping the copied statistics session lets the final getOrCreateStatsBatchSession start a
    // fresh one that counts every page as added.
    batch.setStatsBatchSession(null);
    batch.changeIndexClass(batchIndexClass);
    batch.setJobId(getId());
    clonedJob.add(batch);
    batch.setCopiedFromBatchId(b.getId());
    batch.setName(newBatchName);
    batch.setCreatedBy(user);
    batch.setCreateDate(new Date());
    
    // A private source stays private, and under LOCKED_ON every copy becomes private.
    if (b.isPrivat() || getPrivateBatches() == Job.PrivateBatchesValuesEnum.LOCKED_ON)
      batch.setPrivat(true);
    
      
    // clear the status because it may not be applicable for this Job. 
    String batchStat = b.getStatus();
    // Example: status Scanned is kept only if this job lists Scanned; otherwise, and for null, the
    // copy gets the empty status.
    batchStat = batchStat != null && getBatchStatuses().contains(batchStat) ? batchStat : "";
    batch.setStatus(batchStat);
    
    Job batchJob = b.getJob();
    
    Map<WNode, WNode> oldNodeToNewNode = new HashMap<WNode, WNode>();
    oldNodeToNewNode.put(b, batch);
    
    // Children are cloned to match this job's folder level. With the same level, the tree is
    // copied as is. From folders to none, each document is cloned directly under the batch and the
    // folders are left out of the map. From none to folders, one new folder wraps all cloned
    // children, and that folder is not in the map.
    if (batchJob.useFolderLevel == useFolderLevel)
      oldNodeToNewNode.putAll(batch.cloneChildrenFrom(b));
    else {
      if (batchJob.useFolderLevel) {
        // the old Job has UseFolderLevel, the new Job does not have it
        for (Document d : b.getDocuments()) {
          Document newDoc = (Document)d.clone();
          batch.add(newDoc);
          oldNodeToNewNode.put(d, newDoc);
          oldNodeToNewNode.putAll(newDoc.cloneChildrenFrom(d));
        }
      } else {
        if (useFolderLevel) {
          // the old Job does not have the UseFolderLevel, the new Job has it
          Folder newFolder = new Folder();
          batch.add(newFolder);
          oldNodeToNewNode.putAll(newFolder.cloneChildrenFrom(b));
        }
      }
    }

    // Folder classes are matched by name among this job's folder classes; a folder with no match,
    // or whose class is not a FolderClass, gets no class.
    if (useFolderLevel && batchJob.useFolderLevel) {
      for (Folder f : b.getFolders()) {
        Folder newFolder = (Folder)oldNodeToNewNode.get(f);
        FolderClass cl = null;
        IndexClass ic = f.getIndexClass();
        if (ic instanceof FolderClass) 
          cl = getFolderClassByName(ic.getName());
        newFolder.changeIndexClass(cl);
      }
    }
    
    // Form types are matched by document class name and form type name. The form type is cleared
    // first, so a document with no match ends up with none.
    for (Document d : b.getDocuments()) {
      Document newDoc = (Document)oldNodeToNewNode.get(d);
      DocumentClass docClass = null;
      FormType formType = null;
      DocumentClass ic = d.getIndexClass();
      FormType fType = d.getFormType();
      if (ic != null && fType != null) {
        docClass = ic;
        formType = getFormTypeByName(docClass.getName(), fType.getName());
      }
      newDoc.changeFormType(null);
      if (formType != null)
        newDoc.changeFormType(formType);
    }
    
    // Walks the non-page nodes and repoints properties ending in the extraction page uuid key from
    // the source page to its copy, through the old-to-new map. Stopping at the first page relies
    // on breadth-first order reaching every folder and document before any page.
    @SuppressWarnings("rawtypes")
    Enumeration enumeration = b.breadthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      WNode node = (WNode)enumeration.nextElement();
      if (node instanceof Page)
        break;
      WNode newNode = (WNode)oldNodeToNewNode.get(node);
      if (newNode == null)
        continue;
      for (Map.Entry<String, String> propEnt : newNode.getProperties().entrySet()) {
        String shortKey = propEnt.getKey();
        if (shortKey.endsWith(DefaultNodeStorage.FieldAttr.extractionPageUuid.name().toLowerCase())) {
          String oldPageUuid = propEnt.getValue();
          // The page is searched only among the pages under the owning node, and the value is left
          // unchanged when the page is not found or has no copy.
          Page oldPage = GUtil.getObjectByUuid(node.getPages(), oldPageUuid);
          Page newPage = null;
          if (oldPage != null)
             newPage = (Page)oldNodeToNewNode.get(oldPage);
          if (newPage != null)
            propEnt.setValue(newPage.getUuid());        
        }
      }
    }

    // Annotations are cleared on the copy's pages only; the source batch keeps them.
    if (! allowAnnotations) {
      for (Page p : batch.getPages())
        p.getAnnotations().clear();
    }

    // do at the end after other page update
    batch.getOrCreateStatsBatchSession().incrementPagesAdded(batch
        .getPageCount());
    
    return oldNodeToNewNode;
  }
  /**
   * Creates minimal structure of a new batch to be filled in scan
   * It creates a complete scan structure of documents and pages inside 
   * 
   * @return the new batch
   */
  public Batch createBatch() {
    // Resets each separation of the clone before use and puts back the name that clone blanks. The
    // batch is named against this job's own batches, not the clone's, and is attached under the
    // clone, so this job's children are unchanged. createDefaultEmptyNodes then adds the first
    // document.
    Job jobClone = this.clone();
    // Reset the Separations
    for (Separation sep : jobClone.getSeparations())
      sep.reset();

    jobClone.name = name;

    Batch newBatch = new Batch();
    newBatch.changeIndexClass(batchIndexClass);
    newBatch.initClientRelatedVars();
    String batchNameStr = "";
    newBatch.setName(createUniqueBatchName());
    newBatch.setJobId(getId());
    jobClone.add(newBatch);

    createDefaultEmptyNodes(newBatch);
    return newBatch;
  }

  /**
   * Adds one empty document, inside a new folder when folder level is on, giving batch, folder,
   * document, or just batch, document.
   */
  public void createDefaultEmptyNodes(Batch batch) {
    WNode parentNode = batch;
    if (useFolderLevel == true) {
      parentNode = new Folder();
      batch.add(parentNode);
    }

    Document document = batch.createDocument();
    parentNode.add(document);
  }

  /**
   * Generate "Batch n" name where n is the smallest positive number not used by another batch.
   */
  public String createUniqueBatchName() {
    // Counts up from 1 and returns the first prefixed name that no existing batch uses, compared
    // ignoring case. Example: prefix "Batch " with batches "batch 1" and "Batch 3" gives "Batch
    // 2". The loop always ends, because n batches can block at most n numbers.
    int index = 0;
    for (;;) {
      index++;
      String s = getBatchPrefix() + index;
      boolean found = false;
      for (Batch batch : getBatches()) {
        // Scans the whole list without stopping early; found stays true once any batch matches.
        found = found || batch.getName().equalsIgnoreCase(s);
      }
      if (! found)
        return s;
    }
  }
  
  /**
   * Increments the trailing number of the given string, keeping its zero padding.
   * 
   * @param str string ending with digits
   * @return the string with the incremented number
   */
  static public String autoIncSuffix(String str) {
    // The lazy first group and the greedy digit group split off the whole trailing run of digits,
    // and the number is rewritten with at least the original width. Examples: Scan009 gives
    // Scan010, A99 gives A100, Doc7 gives Doc8. A string without trailing digits throws
    // RuntimeException, and a digit run beyond int range makes parseInt throw
    // NumberFormatException.
    Pattern pattern = Pattern.compile("^(.*?)(\\d+)$");
    Matcher matcher = pattern.matcher(str);
    if (matcher.matches()) {
      int num = Integer.parseInt(matcher.group(2));
      num ++;
      return String.format("%s%0" + matcher.group(2).length() + "d", matcher.group(1), num);
    }
    throw new RuntimeException("Invalid string pattern");
  }
  
  /**
   * Collects all index classes used in the job and returns them in a list.
   * 
   * @return
   */
  public List<IndexClass> getAllIndexClasses() {
    // Order is batch class, then folder classes, then document classes; usesIndexClass,
    // usesFieldType and getUsedFieldTypes build on this list.
    List<IndexClass> res = new ArrayList<IndexClass>();
    if (getBatchIndexClass() != null)
      res.add(batchIndexClass);
    if (folderClasses != null)
      res.addAll(folderClasses);
    if (documentClasses != null)
      res.addAll(documentClasses);
    return res;
  }
  
  /**
   * Returns the first batch, while addPage writes into the last one.
   */
  @Override
  public Batch getBatch() {
    if (getChildCount() == 0)
      return null;
    return (Batch)getFirstChild();
  }
  
  public String evaluateField(WNode node, String expr) {
    return getEvaluator().eval(node, expr);
  }

  /**
   * Tries the typed evaluation first and falls back to the string evaluation when that yields null
   * or returns the expression text unchanged.
   */
  public Object evaluateExpressionAsObject(WNode node, String expr) {
    Object res = getEvaluator().evalAsObject(node, expr);
    if (res != null && ! expr.equals(res))
      return res;
    res = getEvaluator().eval(node, expr);
    return res;
  }
  
  /**
   * Pairs the evaluated imprinter text with the index digit count the evaluator reads from the
   * same expression.
   */
  public Pair<String, Integer> evaluateImprinterExpression(WNode node, String expr) {
    return new Pair<>(getEvaluator().evalImprintingExpr(node, expr),
        getEvaluator().imprinterIndexDigitCount(expr));
  }
  
  /**
   * Created lazily on first use; merge can make several jobs share one instance.
   */
  private DynaFieldEvaluator getEvaluator() {
    if (fieldEvaluator == null)
      fieldEvaluator = new DynaFieldEvaluator();
    return fieldEvaluator;
  }
  
  public boolean usesFieldType(FieldType fieldType) {
    List<IndexClass> indexClasses = getAllIndexClasses();
    for (IndexClass ic : indexClasses)
      if (ic.usesFieldType(fieldType))
        return true;
    return false;
  }
  
  public boolean usesIndexClass(IndexClass indexClass) {
    List<IndexClass> indexClasses = getAllIndexClasses();
    return indexClasses.contains(indexClass);
  }
  
  /**
   *  A recognition profile affects this job if the job itself (directly or
   *  through a separation) or any of its document classes uses it.
   *  
   *  @return whether the job is affected by the recognition profile
   */
  public boolean isAffectedByRecognitionProfile(RecognitionProfile recProfile) {
     // Adds the document classes to what usesRecognitionProfile checks; classification projects
     // and workflow steps have their own usesRecognitionProfileIn methods.
     if (usesRecognitionProfile(recProfile))
       return true;
     
     // check document classes using this profile
     for (DocumentClass dc : getDocumentClasses()) {
       if (dc.usesRecognitionProfile(recProfile))
         return true;
     }
     return false;
  }
 
  public ReleaseInstance getReleaseInstance() {
    return releaseInstance;
  }

  public void setReleaseInstance(ReleaseInstance releaseInstance) {
    this.releaseInstance = releaseInstance;
  }
  
  public PrivateBatchesValuesEnum getPrivateBatches() {
    return privateBatches;
  }
  
  public void setPrivateBatches(PrivateBatchesValuesEnum privateBatches) {
    this.privateBatches = privateBatches;
  }
  
  public WorkflowImpl getWorkflow() {
    return workflow;
  }
  
  public void setWorkflow(WorkflowImpl workflow) {
    this.workflow = workflow;
  }
 
  /**
   * Stops at the first sample page with an index zone; only non-deleted form types are checked.
   */
  public boolean hasZones() {
    for (DocumentClass docClass : getDocumentClasses()) {
      List<FormType> formTypes = docClass.getNonDeletedFormTypes();
      for (FormType formType : formTypes) {
        List<SamplePage> pages = formType.getSamplePages();
        for (SamplePage page : pages) {
          if (page.getIndexZones().size() > 0)
            return true;
        }
      }
    }
    return false;
  }

  public List<ScanProfile> getAllowedScanProfiles() {
    return allowedScanProfiles;
  }

  /**
   * Scan profiles are kept unique, while addAllowedImageMode and addAllowedResolution accept
   * repeats.
   */
  public void addAllowedScanProfile(ScanProfile scanProfile) {
    if (! allowedScanProfiles.contains(scanProfile))
      allowedScanProfiles.add(scanProfile);
  }
  
  public void removeAllowedScanProfile(ScanProfile scanProfile) {
    allowedScanProfiles.remove(scanProfile);
  }
  
 
  public void clearAllowedScanProfiles() {
    allowedScanProfiles.clear(); 
  }
 
  @SuppressWarnings("unused")
  private void setAllowedScanProfiles(List<ScanProfile> scanProfiles) {
    allowedScanProfiles = scanProfiles;
  }
  
  public List<ImageColorMode> getAllowedImageModes() {
    return allowedImageModes;
  }

  public void addAllowedImageMode(ImageColorMode imageMode) {
    allowedImageModes.add(imageMode);
  }
  
  public void clearAllowedImageModes() {
    allowedImageModes.clear();
  }
  
  /**
   * Comma-separated enum names for storage, null when the list is empty.
   */
  @SuppressWarnings("unused")
  private String getAllowedImageModesString() {
    if (allowedImageModes == null || allowedImageModes.size() == 0)
      return null;
    List<String> strs = new ArrayList<String>(allowedImageModes.size());
    for (ImageColorMode mode : allowedImageModes)
      strs.add(mode.name());
    return  StringUtils.listToString(",", strs);
  }
  
  /**
   * Clears first, so null leaves the list empty. Each name must match an ImageColorMode constant
   * exactly, or valueOf throws IllegalArgumentException.
   */
  @SuppressWarnings("unused")
  private void setAllowedImageModesString(String modes) {
    allowedImageModes.clear();
    if (modes != null) {
      for (String mode : StringUtils.splitString(",", modes))
        allowedImageModes.add(ImageColorMode.valueOf(mode));
    }
  }
  
  public List<Integer> getAllowedResolutions() {
    return allowedResolutions;
  }

  public void addAllowedResolution(int resolution) {
    allowedResolutions.add(resolution); 
  }
  
  public void clearAllowedResolutions() {
    allowedResolutions.clear();
  }
  
  public String getAllowedResolutionsString() {
    if (allowedResolutions == null || allowedResolutions.size() == 0)
      return null;
    return StringUtils.listToString(",", allowedResolutions);
  }
  
  /**
   * Clears first. Each piece must parse as an integer, or Integer.valueOf throws
   * NumberFormatException and leaves only the values parsed before it.
   */
  public void setAllowedResolutionsString(String resolutions) {
    allowedResolutions.clear();
    if (resolutions != null)
      for (String resol : StringUtils.splitString(",", resolutions))
        allowedResolutions.add(Integer.valueOf(resol));
  }
  
  public PageSideMode getAllowedPageSideMode() {
    return allowedPageSideMode;
  }
  
  public void setAllowedPageSideMode(PageSideMode pageSideMode) {
    allowedPageSideMode = pageSideMode;
  }
  
  @Override
  public int getVersion() {
    return version;
  }

  /**
   * Private, so only the copy methods in this class set the version.
   */
  private void setVersion(int version) {
    this.version = version;
  }
  
  /**
   * Needs a workflow whose start step is the batch creation step, or the permission lookup throws.
   * A group is kept when Group.hasAccessPermissions accepts the full set of required permissions.
   */
  public Set<Group> getGroupsAuthorizedToCreateBatch(Collection<Group> groups) {
    Set<Group> res = new HashSet<Group>();
    
    Set<AccessPermission> permissions = getRequiredPermissionsForBatchCreation(getWorkflow().getStartStep(), getInstanceId());
    AccessPermission[] perms = new AccessPermission[permissions.size()]; 
    permissions.toArray(perms);
    for(Group group : groups) {
      if (group.hasAccessPermissions(perms))
        res.add(group);
    }
    return res;
  }

  /**
   * Throws IllegalArgumentException unless the start step's activity is the batch creation
   * activity, including for a null step. The required set holds the job permission for this
   * instance id, the general create-batch permission and the step's own custom permission.
   */
  public static Set<AccessPermission> getRequiredPermissionsForBatchCreation(StepImpl startStep, long jobInstanceId) {
    if (startStep == null || ! "com.miriria.batch.create".equals(startStep.getActivity()))
      throw new IllegalArgumentException(String.format("Invalid activity for start step: %s", 
        startStep != null ? startStep.getActivity() : null));
    
    Set<AccessPermission> permissions = new HashSet<AccessPermission>();
    permissions.add(new JobPermission(jobInstanceId));
    permissions.add(CreateBatchPermission.INSTANCE);
    permissions.add(startStep.getCustomPermission());
    return permissions;
  }
 
   public boolean usesScanProfile(ScanProfile scanProfile) {
     return getAllowedScanProfiles().contains(scanProfile);
   }

  /**
   * Only folder and document classes are removed, a document class from both the regular and the
   * mobile set. Any other class, such as the batch class, returns with nothing changed. Each
   * workflow step configuration then drops its references to the class.
   */
  public void removeIndexClass(IndexClass ic) {
    if (ic instanceof FolderClass)
      folderClasses.remove(ic);
    else if (ic instanceof DocumentClass) {
      documentClasses.remove(ic);
      mobileDocumentClasses.remove(ic);
    } else 
      return;
    
    for (StepImpl step : workflow.getAllSteps()) {
      StepConfigurationImpl config = step.getConfiguration();
      if (config != null)
        config.removeIndexClass(ic);
    }
  }
  
  public boolean isDecryptionAllowed() {
    return allowDecryption;
  }
  
  public void setDecryptionAllowed(boolean allow) {
    allowDecryption = allow;
  }
  
  /**
   * Case-sensitive name match; the first match in set iteration order wins, and null means none.
   */
  public FolderClass getFolderClassByName(String name) {
    if (folderClasses != null) {
      for (FolderClass cl : folderClasses) {
        if (name.equals(cl.getName()))
          return cl;
      }
    }
    return null;
  }

  /**
   * Checks every document class with the given name, moving on to the next class with that name
   * when the form type is not found, and returns the first match.
   */
  public FormType getFormTypeByName(String className, String name) {
    DocumentClass docClass = null;
    if (documentClasses != null) {
      for (DocumentClass cl : documentClasses) {
        if (className.equals(cl.getName()))
          docClass = cl;
        else
          continue;
        FormType ft = docClass.getFormTypeByName(name);
        if (ft != null)
          return ft;
      }
    }
    return null;
  }

  /**
   * Searches all form types across the document classes, deleted ones included; more than one
   * match throws IllegalStateException.
   */
  public Optional<FormType> getFormTypeByTypeUuid(String typeUuid) {
    List<FormType> result = documentClasses.stream()
        .flatMap(documentClass -> documentClass.getFormTypes().stream())
        .filter(formType -> formType.getTypeUuid().equals(typeUuid))
        .collect(Collectors.toList());
    
    if (result.size() > 1)
      throw new IllegalStateException(String.format("Found multiple form types using uuid %s on Job %s", typeUuid, name));
    
    return (result.isEmpty()) ? Optional.empty() : Optional.of(result.get(0));
  }
  
  public boolean isAssignDefaultIndexFieldValues() {
    return assignDefaultIndexFieldValues;
  }

  public void setAssignDefaultIndexFieldValues(boolean assignDefaultIndexFieldValues) {
    this.assignDefaultIndexFieldValues = assignDefaultIndexFieldValues;
  }

  public boolean isAllowEmptyNodes() {
    return allowEmptyNodes;
  }
  public void setAllowEmptyNodes(boolean allowEmptyNodes) {
    this.allowEmptyNodes = allowEmptyNodes;
  }
  
  public boolean isOcrOnScan() {
    return ocrOnScan;
  }

  /**
   * Returns this so calls can be chained.
   */
  public Job setOcrOnScan(boolean ocrOnScan) {
    this.ocrOnScan = ocrOnScan;
    return this;
  }

  /**
   * Preset for standalone use: no folder level, no annotations, and color compression off, since
   * quality 0 fails isCompressColorImages.
   */
  public static Job createJobForStandalone() {
    Job job = new Job();
    job.setUseFolderLevel(false);
    job.setAllowAnnotations(false);
    job.setClrJpegQuality(0.0f);
    return job;
  }
  
  public void removeDeletedScanProfiles() {
    if (allowedScanProfiles == null)
      return;
    // Iterator.remove lets entries be dropped during the loop without
    // ConcurrentModificationException.
    for (Iterator<ScanProfile> iter = allowedScanProfiles.iterator(); iter.hasNext(); ) {
      ScanProfile p = iter.next();
      if (p.isDeleted()) {
        iter.remove();
        if (logger.isDebugEnabled())
          logger.debug(String.format("Removed deleted Scan Profile id=%d, name=%s, source=%s, from Job id=%d, instanceId=%d, name=%s",
              p.getId(), p.getName(), p.getSource(),
              getId(), getInstanceId(), getName()));
      }
    }
  }
  
  /**
   * Decodes jobPictureData on first use and caches the image; null or empty data gives null. A
   * decode failure is logged and returns null without caching, so the next call tries again.
   * ImageIO.read returning null for an unreadable format also leaves the cache empty.
   */
  public BufferedImage giveJobPicture() {
    if (jobPictureData == null || jobPictureData.length == 0)
      return null;
    if (jobPicture != null)
      return jobPicture;
    ByteArrayInputStream byteStream = null;
    try {
      byteStream = new ByteArrayInputStream(jobPictureData);
      jobPicture = ImageIO.read(byteStream);
      return jobPicture;
    } catch (Exception except) {
      logger.error("Failed to set scanner picture from byte array", except);
      return null;
    } finally {
      SafeMethods.close(byteStream);
    }
  }
  
  /**
   * Stores the picture as TIFF bytes and clears the cache, so giveJobPicture decodes from the
   * stored bytes next time; null clears both. If encoding fails, the error is logged and the
   * previous bytes and cache are left as they were.
   */
  public void takeJobPicture(BufferedImage newPicture) {
    if(newPicture == null) {
      jobPicture = null;
      jobPictureData = null;

      return;
    }
    
    int width = newPicture.getWidth();
    int height = newPicture.getHeight();
    logger.debug(String.format("Job picture is %d x %d", width, height));
    ByteArrayOutputStream jobPictureByteStream = null;
    try {
      jobPictureByteStream = new ByteArrayOutputStream();
      ImageUtils.saveTiff(jobPictureByteStream, newPicture, (String) null);
      jobPicture = null;
      jobPictureData = jobPictureByteStream.toByteArray();
      logger.debug("jobPictureData is " + jobPictureData.length
                                                  + " bytes long");
    } catch (Exception except) {
      logger.error("Failed to set job picture from BufferedImage", except);
    } finally {
      SafeMethods.close(jobPictureByteStream);
    }
  }

  
  public byte[] getJobPictureData() {
    return jobPictureData;
  }
  
  public void setJobPictureData(byte[] jobPictureData) {
    this.jobPictureData = jobPictureData;
  }
  
  public RecognitionProfile getRecognitionProfile() {
    return recognitionProfile;
  }
  
  public void setRecognitionProfile(RecognitionProfile profile) {
    recognitionProfile = profile;
  }
  
  /**
   * True for the job-level profile or for a barcode separation that uses it; document classes are
   * checked by isAffectedByRecognitionProfile.
   */
  public boolean usesRecognitionProfile(RecognitionProfile profile) {
    if (recognitionProfile != null && recognitionProfile.equals(profile))
      return true;
    
    for (Separation sep : getSeparations()) {
      if (sep instanceof SeparationByBarCode) {
        if (((SeparationByBarCode)sep).usesRecognitionProfile(profile))
          return true;
      }
    }
    return false;
  }
  
  /**
   * Projects come from getAllClassificationProjects as a set, so a project shared by several
   * classification steps is checked once.
   */
  public boolean usesRecognitionProfileInClassification(RecognitionProfile profile) {
    Set<ClassificationProject> allProjects = getAllClassificationProjects();
    for (ClassificationProject project : allProjects) {
      if (project.usesRecognitionProfile(profile))
        return true;
    }
    return false;
  }
  
  /**
   * Walks all workflow steps, but only OCR step configurations are asked.
   */
  public boolean usesRecognitionProfileInOCRStep(RecognitionProfile profile) {
    for (StepImpl step : getWorkflow().getAllSteps()) {
      if (step.getConfiguration() instanceof OCRStepConfiguration) {
        OCRStepConfiguration ocrStepConf = (OCRStepConfiguration)
                          step.getConfiguration();
        
        if (ocrStepConf.usesRecognitionProfile(profile))
          return true;
      }
    }
    return false;
  }
  
  public boolean usesRecognitionProfileInDocSplitStep(RecognitionProfile profile) {
    for (StepImpl step : getWorkflow().getAllSteps()) {
      if (step.getConfiguration() instanceof DocSplitStepConfiguration) {
        DocSplitStepConfiguration docSplitStepConf =
                          (DocSplitStepConfiguration)
                          step.getConfiguration();
        
        if (docSplitStepConf.usesRecognitionProfile(profile))
          return true;
      }
    }
    return false;
  }
  
  public boolean usesImageEnhancementProfileInStep(ImageEnhancementProfile 
                                                   profile) {
    for (StepImpl step : getWorkflow().getAllSteps()) {
      if (step.getConfiguration() instanceof 
          ImageEnhancementStepConfiguration) {
        ImageEnhancementStepConfiguration iceStepConf =
                       (ImageEnhancementStepConfiguration)
                           step.getConfiguration();
        
        if (iceStepConf.usesImageEnhancementProfile(profile))
          return true;
      }
    }
    return false;
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Set<RecognitionProfile> getAllSeparationProfiles() {
    Set<RecognitionProfile> profiles = new HashSet<RecognitionProfile>();
    for (Separation separation : getSeparations()) {
      if (separation instanceof SeparationByBarCode) {
        profiles.add(((SeparationByBarCode)
                                      separation).getRecognitionProfile());
      } else if (separation instanceof BatchSeparation) {
        BatchSeparation batchSeparation = (BatchSeparation)
                                                separation;
        Set types = new HashSet<>();
        types.add(batchSeparation.getPatchType());
        PatchCodeRecognitionProfile patchProfile = 
                               new PatchCodeRecognitionProfile();
        patchProfile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
        patchProfile.setTypes(types);
        patchProfile.setName(String.format("__batch_separation_patchcode_profile__[%s]", 
                               batchSeparation.getPatchType()));
        profiles.add(patchProfile);
        
        BarcodeType type = batchSeparation.getJobInfoBarcodeType();
        if (type != null) {
          Set<BarcodeType> barTypes = new HashSet<BarcodeType>();
          barTypes.add(type);
          BarcodeRecognitionProfile barProfile = 
               new BarcodeRecognitionProfile();
          barProfile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
          barProfile.setTypes(barTypes);
          barProfile.setName(String.format("__batch_separation_barcode_profile__[%s]", 
                                 type));
           profiles.add(barProfile);
        }
      }
    }
    
    return profiles;
    
  }
  
  /**
   * The job-level profile, if set, plus every separation profile.
   */
  public Set<RecognitionProfile> getScanTimeBarcodeProfiles() {
    Set<RecognitionProfile> profiles = new HashSet<RecognitionProfile>();
    if (getRecognitionProfile() != null) {
      profiles.add(getRecognitionProfile());
    }
    profiles.addAll(getAllSeparationProfiles());
    return profiles;
  }

  
  /**
   * Uses ObjectScanner to pick every FileResource reachable from each step configuration; the set
   * removes repeats across steps.
   */
  public Set<FileResource> getAllFileResources() {
    HashSet<FileResource> resources = new HashSet<>();
    for (StepImpl step : getWorkflow().getAllSteps()) {
      ObjectScanner scanner = new ObjectScanner(step.getConfiguration(), o -> o instanceof FileResource);
      scanner.scan();
      for (Object o : scanner.getPickedObjects())
        resources.add((FileResource) o);
    }
    return resources;
  }
  
  /**
   * Steps without a project are skipped.
   */
  public Set<ClassificationProject> getAllClassificationProjects() {
    Set<ClassificationProject> projects = new HashSet<ClassificationProject>();
    for (StepImpl step : getWorkflow().getAllSteps()) {
      if (step.getConfiguration() instanceof ClassificationStepConfiguration) {
        ClassificationStepConfiguration clsStepConf =
                       (ClassificationStepConfiguration)
                        step.getConfiguration();
        ClassificationProject project = clsStepConf
                          .getClassificationProject();
        if (project != null)
          projects.add(project);
      }
    }
    return projects;
  }
  
  public Set<DocSplitStepConfiguration> getAllDocSplitConfigurations() {
    Set<DocSplitStepConfiguration> docSplits = 
               new HashSet<DocSplitStepConfiguration>();
    for (StepImpl step : getWorkflow().getAllSteps()) {
      if (step.getConfiguration() instanceof DocSplitStepConfiguration) {
        DocSplitStepConfiguration docSplitStepConf =
            (DocSplitStepConfiguration)
              step.getConfiguration();
        docSplits.add(docSplitStepConf);
      }
    }
    return docSplits;
  }
  
  public boolean usesReleaseDestinationInExportStep(ReleaseDestination 
                                                    destination) {
    for (StepImpl step : workflow.getAllSteps()) {
      if (step.getConfiguration() instanceof ExportStepConfiguration) {
        ExportStepConfiguration exportStepConfiguration = 
                         (ExportStepConfiguration)
                             step.getConfiguration();
        if (exportStepConfiguration.usesReleaseDestination(destination))
          return true;
      }
    }
    return false;
  }
  
  /**
   * Starts from the active, non-deleted release configurations of every index class, then applies
   * each export step in workflow order. Within each index class setting, an override with active
   * TRUE appends its configuration, FALSE removes one earlier occurrence, and null changes
   * nothing; step-level configurations are then appended unless deleted. The result is a list and
   * can repeat entries. For example, a class configuration that is already active and also
   * overridden TRUE appears twice, and a later FALSE removes only one copy.
   */
  public List<ReleaseConfiguration> getAllActiveReleaseConfigurations() {
    List<ReleaseConfiguration> releases = new
                           ArrayList<ReleaseConfiguration>();
    for (IndexClass indexClass : getAllIndexClasses()) {
      for (ReleaseConfiguration config : indexClass
                                  .getNonDeletedReleaseConfigurations()) {
        if (config.isActive())
          releases.add(config);
      }
    }
    
    for (StepImpl step : workflow.getAllSteps()) {
      if (step.getConfiguration() instanceof ExportStepConfiguration) {
        ExportStepConfiguration exportStepConfiguration = 
                        (ExportStepConfiguration)
                            step.getConfiguration();
        for (IndexClassReleaseConf indexClassConf : exportStepConfiguration
                                           .getIndexClassConfs().values()) {
          for (ReleaseConfigurationOverride override : indexClassConf
                                             .getIndexClassOverriddenConfs()) {
            if (override.getActive() == Boolean.TRUE) {
              releases.add(override.getReleaseConfiguration());
            } else if (override.getActive() == Boolean.FALSE)
              releases.remove(override.getReleaseConfiguration());
          }
          
          for (ExportStepReleaseConfiguration stepCnf : indexClassConf.getStepConfs()) {
            ReleaseConfiguration conf = stepCnf.getReleaseConfiguration();
            if (! conf.isDeleted()) {
              releases.add(conf);
            }
          }
        }
      }
    }
    return releases;
  }

  public CustomNodeNameMethod getFolderNameMethod() {
    return folderNameMethod;
  }

  public void setFolderNameMethod(CustomNodeNameMethod folderNameMethod) {
    this.folderNameMethod = folderNameMethod;
  }

  public CustomNodeNameMethod getDocNameMethod() {
    return docNameMethod;
  }

  public void setDocNameMethod(CustomNodeNameMethod docNameMethod) {
    this.docNameMethod = docNameMethod;
  }

  public CustomNodeNameMethod getPageNameMethod() {
    return pageNameMethod;
  }

  public void setPageNameMethod(CustomNodeNameMethod pageNameMethod) {
    this.pageNameMethod = pageNameMethod;
  }

  public CustomNodeNameMethod getEdocNameMethod() {
    return edocNameMethod;
  }

  public void setEdocNameMethod(CustomNodeNameMethod edocNameMethod) {
    this.edocNameMethod = edocNameMethod;
  }

  public String getFolderNameExpr() {
    return folderNameExpr;
  }

  public void setFolderNameExpr(String folderNameExpr) {
    this.folderNameExpr = folderNameExpr;
  }

  public String getDocNameExpr() {
    return docNameExpr;
  }

  public void setDocNameExpr(String docNameExpr) {
    this.docNameExpr = docNameExpr;
  }

  public String getPageNameExpr() {
    return pageNameExpr;
  }

  public void setPageNameExpr(String pageNameExpr) {
    this.pageNameExpr = pageNameExpr;
  }

  public String getEdocNameExpr() {
    return edocNameExpr;
  }

  public void setEdocNameExpr(String edocNameExpr) {
    this.edocNameExpr = edocNameExpr;
  }

  /**
   * Returns a node's custom display name, or null for none. The node's exact class is compared, so
   * subclasses of Folder or Document get null, and PageEDoc has its own branch. Index-class,
   * form-type and classification methods read the node directly; EXPRESSION evaluates the stored
   * expression, and an empty expression gives null. Example: a document of class Invoice with form
   * Standard under DOCUMENT_CLASS_AND_FORM_TYPE_NAME is named "Invoice - Standard", or null if
   * either is missing.
   */
  public String getCustomNodeName(WNode node) {
    Class<? extends WNode> cl = node != null ? node.getClass() : null;
    String expr = null;
    if (cl == Folder.class) {
      if (folderNameMethod == CustomNodeNameMethod.INDEX_CLASS_NAME) {
        return node.getIndexClass() == null ? null : node.getIndexClass().getName();
      } else if (folderNameMethod == CustomNodeNameMethod.EXPRESSION)
        expr = folderNameExpr;
    } else if (cl == Document.class) {
      if (docNameMethod == CustomNodeNameMethod.INDEX_CLASS_NAME) {
        return node.getIndexClass() == null ? null : node.getIndexClass().getName();
      } else if (docNameMethod == CustomNodeNameMethod.FORM_TYPE_NAME) {
        Document doc = (Document)node;
        return doc.getFormType() != null ? doc.getFormType().getName() : null;
      } else if (docNameMethod == CustomNodeNameMethod.DOCUMENT_CLASS_AND_FORM_TYPE_NAME) {
        Document doc = (Document)node;
        if (doc.getIndexClass() == null || doc.getFormType() == null)
          return null;
        return doc.getIndexClass().getName() + " - " + doc.getFormType().getName();
      } else if (docNameMethod == CustomNodeNameMethod.EXPRESSION)
        expr = docNameExpr;
    } else if (cl == Page.class) {
      if (pageNameMethod == CustomNodeNameMethod.CLASSIFICATION_PAGE_TYPE) {
        // The classification page type id is read from the page's classification properties.
        return (String)node.getPageClassificationProperty(WNode.ClsfProp.CLSID);
      } else if (pageNameMethod == CustomNodeNameMethod.EXPRESSION)
        expr = pageNameExpr;
    } else if (cl == PageEDoc.class) {
      if (edocNameMethod == CustomNodeNameMethod.EXPRESSION)
        expr = edocNameExpr;
    } else {
      return null;
    }
    
    if (StringUtils.nullOrEmpty(expr))
      return null;
    return evaluateField(node, expr);
  }
  
  /**
   * Gives the expression that matches the naming method instead of its result. The fixed methods
   * map to ${...} references to the evaluator's variables, e.g. the class and form type variables
   * joined by " - ". EXPRESSION returns the stored text unchanged, even when empty. Unsupported
   * combinations and other node classes give null.
   */
  public String getCustomNodeExpr(WNode node) {
    Class<? extends WNode> cl = node != null ? node.getClass() : null;
    String expr = null;
    if (cl == Folder.class) {
      if (folderNameMethod == CustomNodeNameMethod.INDEX_CLASS_NAME) {
        return String.format("${%s}", DynaFieldEvaluator.VAR.FolderClassName);
      } else if (folderNameMethod == CustomNodeNameMethod.EXPRESSION)
        expr = folderNameExpr;
    } else if (cl == Document.class) {
      if (docNameMethod == CustomNodeNameMethod.INDEX_CLASS_NAME) {
        return String.format("${%s}", DynaFieldEvaluator.VAR.DocumentClassName);
      } else if (docNameMethod == CustomNodeNameMethod.FORM_TYPE_NAME) {
        return String.format("${%s}", DynaFieldEvaluator.VAR.DocumentFormName);
      } else if (docNameMethod == CustomNodeNameMethod.DOCUMENT_CLASS_AND_FORM_TYPE_NAME) {
        return String.format("${%s} - ${%s}", DynaFieldEvaluator.VAR.DocumentClassName, DynaFieldEvaluator.VAR.DocumentFormName);
      } else if (docNameMethod == CustomNodeNameMethod.EXPRESSION)
        expr = docNameExpr;
    } else if (cl == Page.class) {
      if (pageNameMethod == CustomNodeNameMethod.CLASSIFICATION_PAGE_TYPE) {
        return String.format("${%s}", WNode.ClsfProp.CLSID.propName());
      } else if (pageNameMethod == CustomNodeNameMethod.EXPRESSION)
        expr = pageNameExpr;
    } else if (cl == PageEDoc.class) {
      if (edocNameMethod == CustomNodeNameMethod.EXPRESSION)
        expr = edocNameExpr;
    }
    return expr;
  }
  /**
   * 
   * @param excludedStep - the step whose configuration to exempt, or null, if all steps should be seen.
   * @return the distinct reject reasons of the review steps
   */
  public List<String> getAllRejectReasons(StepImpl excludedStep) {
    // Collects the distinct reject reasons of every step with a review configuration, in
    // first-seen order, skipping the step equal to excludedStep.
    List<String> reasons = new ArrayList<>();
    for (StepImpl step : getWorkflow().getAllSteps()) {
      if (excludedStep != null && excludedStep.equals(step))
        continue;
      ReviewStepConfiguration conf = WorkflowUtils.getReviewStepConfiguration(step);
      List<String> rejectReasons = conf != null ? conf.getRejectReasonsList() : null;
      if (rejectReasons != null)
        for (String reason : rejectReasons) {
        if (! reasons.contains(reason))
          reasons.add(reason);
      }
    }
    return reasons;
  }
}
