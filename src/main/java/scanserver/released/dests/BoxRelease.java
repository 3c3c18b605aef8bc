/*
 * Uploads files that an earlier release step exported for scanned nodes into Box, either into a
 * folder path that is created on demand, into a folder given by id, or onto an existing file given
 * by id. configure validates the Box credentials once, and each release call then reads its
 * release parameters, picks the releasable nodes and hands each exported file to processNode.
 * processNode resolves the destination, uploads the file, applies the configured conflict action
 * when the name is taken, and then adds mapped metadata, an optional shared link and the crawler
 * "processed" marker. Folder listings and folder-path ids are cached in two Guava caches. Each
 * thread uses its own BoxConnector, held in a ThreadLocal. Uploaded node ids are kept in a context
 * shared object so that later release calls on the same context skip nodes already uploaded.
 */
package scanserver.released.dests;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IBatchClass;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IFolder;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.owlike.genson.Genson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.security.Key;
import java.security.PrivateKey;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import scanclient.model.UuidUtil;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.util.EncryptUtils;
import scanclient.util.FileUtils;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.classloader.CustomClassLoaderUtils;
import daltetec.model.release.ImagesReleaseCommon;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.SingleValueOption;
import daltetec.model.release.idxmapping.ValueOption;
import daltetec.model.release.idxmapping.ValueType;
import daltetec.util.box.BoxAttribute;
import daltetec.util.box.BoxConnector;
import daltetec.util.box.BoxReleaseConst;
import daltetec.util.box.BoxUser;
import daltetec.util.box.FolderItem;
import daltetec.util.box.crawler.BoxCrawlerIntegration;
import daltetec.boxcrawler.model.json.BoxMetadataCollection;
import daltetec.boxcrawler.model.json.Metadata;
import daltetec.boxcrawler.model.json.MetadataProperty;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestination;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;
import scanserver.released.rdpi.ReleaseUtility;

/**
 * Box Release Destination
 * 
 * Uploads the exported documents to Box.
 * 
 * Init Params:
 *   BoxThreads - max threads
 *   EnterpriseId
 *   ClientId
 *   ClientSecret - can be encrypted
 *   KeyId
 *   PrivateKey
 * 
 * Release Params:
 *   AppUser
 *   DestFolder, DestSubFolder - deprecated
 *   UploadToConfig
 *   DocMappings
 *   FolderIndexingMappings
 *   DeleteDocImages
 *   ConfliectAction
 *   CreateSharedLinkUrl
 */
public class BoxRelease implements ReleaseDestination {
  /**
   * Key of the context shared object that holds the set of node ids already uploaded. release
   * creates the set on first use and adds each node id after processNode returns normally for it.
   */
  private final static String                          SHARED_OBJ_PROCESSED_DOCS = "BoxExportedNodes";
  //
  private final ThreadLocal<BoxConnector>              boxConnectors             = new ThreadLocal<>();
  //
  public final static String                           CHANGE_ME_PASSWORD        = "412400a0-8cd3-11ed-91cc-24fd52446bed";

  // A cache of the list of FolderItems (folders and files) which exist under
  // the node with the specified ID (key of the cache), to avoid redundant
  // calls to the Box API.
  //
  // the cache stores items for a maximum of 10 minutes and for a maximum of 10000 entries
  transient Cache<String, List<FolderItem>>            folderItemsCache          = CacheBuilder.newBuilder()
      .maximumSize(10000)
      .expireAfterWrite(Duration.ofMinutes(10))
      .build();

  /**
   * This cache maps a folder path ("A/B") to its folder ids, starting from root "0". Unlike
   * folderItemsCache it is kept across releases, for up to a day. Stale entries are found when an
   * upload returns 404 or applying folder metadata fails on the cached ids.
   */
  transient Cache<String, List<String>>                pathsTofolderpathIdsCache = CacheBuilder.newBuilder()
      .maximumSize(10000)
      .expireAfterWrite(Duration.ofDays(1))
      .build();
  //
  private ReleaseLog                                   LOG;
  /**
   * These credential and thread fields are assigned together at the end of configure, only after
   * every parameter has passed validation. getMaxConcurrentThreads and getBoxConnector read them.
   */
  private int                                          threadCount;
  private String                                       enterpriseId;
  private String                                       clientId;
  private String                                       clientSecret;
  private String                                       keyId;
  private PrivateKey                                   privateKey;

  /**
   * Checks the init parameters in a fixed order and stops at the first one that is missing or
   * invalid. For example, a BoxThreads value of "abc" fails with NumberFormatException, which is
   * wrapped in a ConfigurationException.
   */
  @Override
  public void configure(final ReleaseDestinationConfiguration config, final ReleaseLog log) throws ConfigurationException {
    this.LOG = log;
    String BoxThreads = config.getParameter("BoxThreads");
    if (BoxThreads == null || BoxThreads.isEmpty()) {
      throw new ConfigurationException("No value for initialization parameter BoxThreads");
    }
    int tcount;
    try {
      tcount = Integer.parseInt(BoxThreads);
    } catch (NumberFormatException ex) {
      throw new ConfigurationException("Invalid value for initialization parameter BoxThreads", ex);
    }
    String enterpriseId = config.getParameter("EnterpriseId");
    if (enterpriseId == null || enterpriseId.isEmpty()) {
      throw new ConfigurationException("No value for initialization parameter EnterpriseId");
    }
    String clientId = config.getParameter("ClientId");
    if (clientId == null || clientId.isEmpty()) {
      throw new ConfigurationException("No value for initialization parameter ClientId");
    }
    String clientSecret = config.getParameter("ClientSecret");
    if (clientSecret == null || clientSecret.isEmpty()) {
      throw new ConfigurationException("No value for initialization parameter ClientSecret");
    }
    // The secret may be stored encrypted. When decryptString succeeds, its result replaces the
    // value and a warning is logged. Any exception is ignored and the value is kept as given, so
    // both forms are accepted.
    try {
      clientSecret = EncryptUtils.decryptString(clientSecret);
      LOG.warn("Client Secret value is double-encrypted. Nevertheless the value was decrypted successfully.");
    } catch (Exception ex) {
    }
    // The comparison runs after the decryption attempt. A secret whose decrypted form equals
    // CHANGE_ME_PASSWORD is therefore rejected as well.
    if (clientSecret.equals(CHANGE_ME_PASSWORD)) {
      throw new ConfigurationException("No value for initialization parameter ClientSecret");
    }
    String keyId = config.getParameter("KeyId");
    if (keyId == null || keyId.isEmpty()) {
      throw new ConfigurationException("No value for initialization parameter KeyId");
    }
    String keysDataStr = config.getParameter("PrivateKey");
    if (keysDataStr == null || keysDataStr.isEmpty() || keysDataStr.equals(CHANGE_ME_PASSWORD)) {
      throw new ConfigurationException("No value for initialization parameter PrivateKey");
    }
    //
    Key[] keys = BoxReleaseConst.decodeKeys(keysDataStr);
    // Only the first element of the decoded key array is used, and it is cast to the private key
    // that BoxConnector needs.
    PrivateKey prKey = (PrivateKey) keys[0];
    //
    this.threadCount = tcount;
    this.enterpriseId = enterpriseId;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.keyId = keyId;
    this.privateKey = prKey;
  }

  @Override
  public int getMaxConcurrentThreads() {
    // Returns the parsed BoxThreads value. Each release thread gets its own BoxConnector through
    // the ThreadLocal, so threads don't share connector state.
    return threadCount;
  }

  @Override
  public void start() throws LifecycleException {
  }

  /**
   * All upload work happens only when DeleteDocImages is non-empty; otherwise the method ends with
   * a ReleaseException. Parameters are resolved first, then each releasable node's exported files
   * go to processNode, then the local files are deleted if requested, and finally the id map is
   * published.
   */
  @Override
  public void release(final ReleaseContext ctx) throws ReleaseException {
    
    // processNode fills this map with node id → {Box file id, shared link URL or null}. It is
    // published as the "DocidsToBoxFileInfo" shared object once all nodes are done.
    Map<Long, String[]> outputDocidsToBoxFileInfo = new HashMap<>();

    //
    // BoxUser
    //
    BoxUser appUser = (BoxUser) CustomClassLoaderUtils.executeWithContextClassLoader(BoxRelease.class.getClassLoader(), ()-> ObjUtils.objFromXml(ctx.getReleaseParameter("AppUser")));
    // The XML is deserialized under this class's class loader so that the module's own classes
    // resolve. A missing or unreadable value yields null and stops the release.
    if (appUser == null) {
      throw new ReleaseException("Invalid or no value for parameter AppUser");
    }
    
    //
    // Save to folder id/path - Deprecated
    //
    boolean hasDestFolderOrSubfolder = false;
    String[] destFolderInfoDeprecated = null;
    String destFolderInfoDeprecatedString = ctx.getReleaseParameter("DestFolder");
    if (destFolderInfoDeprecatedString != null && !destFolderInfoDeprecatedString.isEmpty()) {
      // The deprecated DestFolder value deserializes to a String array. Below, both of its first
      // two elements must be non-empty, and element 1 is used as the folder path.
      destFolderInfoDeprecated = (String[]) CustomClassLoaderUtils.executeWithContextClassLoader(BoxRelease.class.getClassLoader(), ()-> ObjUtils.objFromXml(destFolderInfoDeprecatedString));
      hasDestFolderOrSubfolder = true;
    }
    String subFolderExprDeprecated = ctx.getReleaseParameter("DestSubFolder");
    if (subFolderExprDeprecated != null && !subFolderExprDeprecated.isEmpty()) {
      hasDestFolderOrSubfolder = true;
    }
    
    //
    // UploadToConfig
    //
    BoxReleaseConst.SaveToConfig saveToConfig = null;
    // When the parameter is present, UploadToConfig is deserialized here. The deprecated
    // parameters below replace it whenever either of them is set.
    if ( ctx.getReleaseParameter("UploadToConfig") != null ) {
      saveToConfig = (BoxReleaseConst.SaveToConfig) CustomClassLoaderUtils.executeWithContextClassLoader(BoxRelease.class.getClassLoader(), ()-> ObjUtils.objFromXml(ctx.getReleaseParameter("UploadToConfig")));
    }

    //
    String destFileId=null;
    String destFileVersionId=null;

    //
    String folderPathExpr=null;

    // transfer the deprecated dest folder values into saveToConfig
    if ( hasDestFolderOrSubfolder ) {
      // For example, DestFolder {"x", "Scans"} with DestSubFolder "${idx.Year}" gives the path
      // expression "Scans/${idx.Year}". A DestSubFolder given without DestFolder fails here.
      if (destFolderInfoDeprecated == null || destFolderInfoDeprecated[0].isEmpty() || destFolderInfoDeprecated[1].isEmpty()) {
        throw new ReleaseException("Invalid or no value for parameter UploadToConfig");
      }
      String combinedPath = destFolderInfoDeprecated[1];
      if (subFolderExprDeprecated != null && !subFolderExprDeprecated.isEmpty()) {
        combinedPath += "/" + subFolderExprDeprecated;
      }
      saveToConfig = new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDERPATH, combinedPath, null, null);
    }
    
    // no upload target configured: the folder path of the crawled documents, or the root folder
    if (saveToConfig == null) {
      // With no configuration at all, the path expression is empty. It may later be taken from the
      // first document's "sys.boximport.folder" property; otherwise processNode uploads to the
      // root folder "0".
      saveToConfig = new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDERPATH, "", null, null);
    }
    folderPathExpr = saveToConfig.folderPath;
    
    //
    // Mappings BoxTemplate to Inxclass
    //
    Map<String, IndexClassMapping> idxClassMapping = Collections.emptyMap();
    String serializedMappings = ctx.getReleaseParameter("DocMappings");
    // ICMs stays null when DocMappings is absent or empty, and idxClassMapping then remains the
    // empty map.
    IndexClassMapping[] ICMs = (serializedMappings != null && !serializedMappings.isEmpty()) ? IndexClassMapping.decodeTypeMappings(serializedMappings) : null;

    //
    // Mappings of folder path parts to Box Metadata Templates (for the cascading policies)
    //
    String serializedFldrIdxToBoxCascTmplMappings = ctx.getReleaseParameter("FolderIndexingMappings");
    if ( serializedFldrIdxToBoxCascTmplMappings == null ) serializedFldrIdxToBoxCascTmplMappings = "";
    //
    final String serializedFldrIdxToBoxCascTmplMappings_1 = serializedFldrIdxToBoxCascTmplMappings;
    // Each pair is matched by position to one part of the folder path: the first pair goes with
    // the first folder below the root, and so on (see processBMCP).
    List<Pair<String, IndexClassMapping>> foldersBTMPMappings = !serializedFldrIdxToBoxCascTmplMappings.isEmpty() ? (List<Pair<String,IndexClassMapping>>) CustomClassLoaderUtils.executeWithContextClassLoader(BoxRelease.class.getClassLoader(),() -> ObjUtils.objFromXml(serializedFldrIdxToBoxCascTmplMappings_1)) : Collections.emptyList();
    // Scoped to this release call and shared by every processNode call in it. It maps a folder id
    // to the template id already applied there, so each folder gets a template's metadata and
    // cascade policy once per call.
    Map<String, String> folderIdsBCMPApplied = new HashMap<>();

    if (ICMs != null) {
      // The capacity n/0.75+1 lets n entries fit without a rehash at the default load factor; for
      // example, 3 mappings give a capacity of 5.
      idxClassMapping = new HashMap<>((int) (ICMs.length / 0.75) + 1);
      for (IndexClassMapping icm : ICMs) {
        String idxClsName = icm.getIndexClassName();
        if (idxClsName == null) {
          // no index class name: use the single index class of the release item
          INode relItem = ctx.getReleaseItem();
          // If the release item does not have exactly one index class, idxClsName stays null and
          // the mapping is stored under the null key, which HashMap allows.
          if (relItem.getIndexClasses().size() == 1) {
            idxClsName = relItem instanceof IBatchClass ? "__boxexport_batch_indexing_class_" : relItem.getIndexClass().getName();
          }
        }
        idxClassMapping.put(idxClsName, icm);
      }
    }

    //
    // DeleteDocImages
    //
    final String serializedDeleteDocFiles = ctx.getReleaseParameter("DeleteDocImages");
    if (serializedDeleteDocFiles != null && !serializedDeleteDocFiles.isEmpty()) {
      // Boolean.parseBoolean is true only for "true" in any letter case; any other non-empty text
      // means the files are kept.
      final boolean deleteDocFiles = Boolean.parseBoolean(serializedDeleteDocFiles);
      //
      // ConfliectAction
      //
      BoxReleaseConst.ConflictAction conflictAction;
      if (ctx.getReleaseParameter("ConfliectAction") != null) {
        conflictAction = (BoxReleaseConst.ConflictAction) CustomClassLoaderUtils.executeWithContextClassLoader(BoxRelease.class.getClassLoader(),() -> ObjUtils.objFromXml(ctx.getReleaseParameter("ConfliectAction")));
      } else {
        // The default applies only when the parameter is absent. A present value that deserializes
        // to null fails just below.
        conflictAction = BoxReleaseConst.DEFAULT_PARAM_CONFLICT_ACTION;
      }
      if (conflictAction == null) {
        throw new ReleaseException("No value for parameter ConfliectAction");
      }
      //
      // CreateSharedLinkUrl
      //
      boolean createSharedLinkUrl;
      if (ctx.getReleaseParameter("CreateSharedLinkUrl") != null) {
        final String createSharedLinkUrlStr = ctx.getReleaseParameter("CreateSharedLinkUrl");
        // Any value other than a case-insensitive "true" disables shared-link creation.
        createSharedLinkUrl = Boolean.parseBoolean(createSharedLinkUrlStr);
      } else {
        createSharedLinkUrl = false;
      }
      //
      final INode inode = ctx.getReleaseItem();              // Contains the metadata
      //
      Set<Long> exportedNodeIds = (Set<Long>) ctx.getSharedObject(SHARED_OBJ_PROCESSED_DOCS);
      // The shared set is created on the first release call, sized from the item's document count,
      // and stored in the context so that later calls see the same set.
      if (exportedNodeIds == null) {
        exportedNodeIds = new HashSet<>((int) (inode.getDocumentCount() / 0.75) + 1);
        ctx.setSharedObject(SHARED_OBJ_PROCESSED_DOCS, (Serializable) exportedNodeIds);
      }
      // IDs of the nodes exported in a previous step, mapped to their exported files
      final Map<Long, List<File>> fileMap = ReleaseUtility.getExportedIDsMap(ctx);
      // With nothing exported earlier, the method returns before touching Box. No
      // DocidsToBoxFileInfo object is published in that case.
      if (fileMap.isEmpty()) {
        return; // Nothing to do.
      }
      LOG.debug(String.format("Found %d INodes that were exported in a previous step", fileMap.size()));

      // Assemble the list of releasable nodes: the pages if the current run level is PAGE,
      // otherwise the releasable nodes collected from the release item.
      List<INode> releasables = new ArrayList<>();
      
      // RunLevel is a shared object set by an earlier step. At PAGE level the release item's pages
      // are released; at any other level, ReleaseUtility collects the releasable nodes.
      final ImagesReleaseCommon.Level runLevel = (ImagesReleaseCommon.Level) ctx.getSharedObject("RunLevel");
      if (runLevel == ImagesReleaseCommon.Level.PAGE) {
        final List<IPage> pages = inode.getPages();
        releasables.addAll(pages);
      } else {
        ReleaseUtility.collectReleasableNodes(inode, releasables);
      }
      
      List<IDocument> docs = new ArrayList<>();
      for (INode n : releasables) {
        if (n instanceof IDocument) {
          docs.add((IDocument) n);
        }
      }

      // Only the first document's "sys.boximport.folder" property is read, and that path
      // expression is then used for every node of this call. With no documents the expression
      // stays empty and uploads go to the root folder.
      if ( folderPathExpr==null || folderPathExpr.isEmpty() ) {
        if ( docs.isEmpty() ) {
          LOG.error("docs.isEmpty() so we cannot find sys.boximport.folder");
        } else {
          IDocument d = docs.get(0);
          folderPathExpr = d.getProperty("sys.boximport.folder");
        }
      }
      
      List<File> filesToBeDeleted = new ArrayList<>();
      try {
        // User to do operations as
        getBoxConnector().setUser(appUser);
        // i counts only nodes that have exported files. It is used for the progress log and
        // nothing else.
        int i = 0;
        for (INode exportedNode : releasables) {
          List<File> exportedFiles = fileMap.get(exportedNode.getId());
          if ( exportedFiles == null || exportedFiles.isEmpty() ) continue;
          i++;
          //
          LOG.debug(String.format("Processing INode %d/%d id=%d is %s, with %d exported files: %s", i, fileMap.size(), exportedNode.getId(),
                  exportedNode.getTypeName(), exportedFiles.size(), exportedFiles.stream().map(Object::toString).collect(Collectors.joining(", "))));
          // A node that an earlier release call on the same context already uploaded is skipped
          // with all of its files.
          if (exportedNodeIds.contains(exportedNode.getId())) {
            continue;
          }
          //
          for (File file : exportedFiles) {
            LOG.debug(String.format("Creating Box Document for file=%s, with folderPathExpr=%s and %d properties", file.getAbsolutePath(), folderPathExpr,
                    idxClassMapping.size()));
            IndexClassMapping icm;
            // With more than one mapping and a document node, the mapping is looked up by the
            // document's index class name, and a miss gives null, meaning no file metadata.
            // Otherwise the first value the map yields is used; with exactly one mapping, that is
            // the one.
            if (idxClassMapping.size() > 1 && exportedNode instanceof IDocument) {
              icm = idxClassMapping.get(((IDocument) exportedNode).getIndexClass().getName());
            } else {
              if ( !idxClassMapping.isEmpty() ) {
                icm = idxClassMapping.values().iterator().next();                
              }
              else icm = null;
            }
            // destFileId is always null here. processNode computes its own value for the FILE_ID
            // target.
            processNode(exportedNode, ctx, file, icm, foldersBTMPMappings, folderIdsBCMPApplied, saveToConfig, destFileId, conflictAction, folderPathExpr, outputDocidsToBoxFileInfo, createSharedLinkUrl);
            // The node id is recorded and the file queued for deletion only after processNode
            // returns normally. This includes returns for a missing file and for SKIP_AND_LOG.
            exportedNodeIds.add(exportedNode.getId());
            filesToBeDeleted.add(file);
          }
        }
    
      } catch (Exception ex) {
        // The first failure aborts the remaining nodes. Because deletion comes after this block,
        // no local file is deleted for a failed release.
        throw new ReleaseException("Error while exporting node " + inode.getId(), ex);
      } finally {
        LOG.info("Cleaning folder items and folderpath ids cache.");
        // Only the folder listing cache is cleared after each release. The path-to-ids cache is
        // kept so later releases can reuse known folder ids.
        folderItemsCache.invalidateAll();
        // getBoxConnector creates a connector for the current thread if none exists yet, so this
        // log line works even on the early error paths.
        LOG.info("Total Box API Calls since the start of export service: " + getBoxConnector().getTotalApiCallCount());
      }
      
      // A failed delete is logged and the loop moves on to the next file, so one undeletable file
      // does not stop the cleanup.
      if (deleteDocFiles) {
        for (File docFile : filesToBeDeleted) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting document file " + docFile.getAbsolutePath());
          }
          try {
            if (!docFile.delete()) {
              LOG.warn("Could not delete document file " + docFile.getAbsolutePath());
            }
          } catch (Exception ex) {
            LOG.error("Error while deleting document file " + docFile.getAbsolutePath(), ex);
          }
        }
      }

      LOG.info("Box Export finished.");

      // The map is published only after every node succeeded. An earlier exception leaves the
      // shared object unset.
      ctx.setSharedObject( "DocidsToBoxFileInfo", (Serializable) outputDocidsToBoxFileInfo );
      return;
    }
    // Reached when DeleteDocImages is absent or empty.
    throw new ReleaseException("No value for parameter DeleteDocImages");
  }

  @Override
  public void stop() throws LifecycleException {
  }

  /**
   * Resolves the destination from saveToConfig, evaluating expressions against exportedNode, and
   * uploads docFile. On a name conflict it applies conflictAction, then adds metadata, an optional
   * shared link and the crawler marker. For REPLACE it swaps the new file in for the old one.
   * Failures after the upload try to remove a newly uploaded file before throwing
   * ReleaseException.
   */
  private void processNode(INode exportedNode, ReleaseContext ctx, File docFile, IndexClassMapping icm, List<Pair<String, IndexClassMapping>> foldersBTMPMappings, 
          Map<String, String> folderIdsBCMPApplied, BoxReleaseConst.SaveToConfig saveToConfig,
          String destFileId, BoxReleaseConst.ConflictAction conflictAction, String folderPathExpr,
          Map<Long, String[]> outputDocidsToBoxFileInfo, Boolean createSharedLinkUrl) throws IOException, BoxConnector.BoxConnectorException, ReleaseException {     
    // File doesn't exist for document
    if (docFile == null) {
      // Ignore
      LOG.warn(String.format("No image files for document %d, ignoring node.", exportedNode.getId()));
      return;
    }   
    
    String folderPath = null;
    String destFolderId = null;
    
    // evaluate foldername
    if ( folderPathExpr != null && ! folderPathExpr.isEmpty() ) {
      
      // qualify ${idx. expressions with the level of the release item
      if ( folderPathExpr.contains("${idx.") ) {
        INode n = ctx.getReleaseItem();
        if ( n instanceof IDocument ) {
          folderPathExpr = folderPathExpr.replace("${idx.","${document.idx.");          
        } else if ( ctx.getReleaseItem() instanceof IFolder ) {
          folderPathExpr = folderPathExpr.replace("${idx.","${folder.idx.");
        } else if ( ctx.getReleaseItem() instanceof IBatch ) {
          folderPathExpr = folderPathExpr.replace("${idx.","${batch.idx.");
        }
      }
      
      // A null evaluation leaves folderPath null, and the FOLDERPATH case then uses the root
      // folder.
      Object evalObj = ctx.evaluateExpression(folderPathExpr, exportedNode);      
      if (evalObj != null) {
        folderPath = evalObj.toString().trim();
      }
    }
    
    BoxReleaseConst.SaveToType saveToType = saveToConfig.type;
    switch (saveToType) {
      case FOLDERPATH: {
        // an empty folder path means the root folder
        if (folderPath == null || folderPath.isEmpty()) {
          // "0" is the id used for the root folder, matching the first element that
          // ensurePathExists puts in every id list.
          destFolderId = "0";
        } else {
          // The lookup key is the whole trimmed path. On a miss, ensurePathExists builds the id
          // list and caches every prefix as it goes; the full path is stored again here.
          List<String> folderpathIds = pathsTofolderpathIdsCache.getIfPresent(folderPath);
          final boolean idsFromCache = folderpathIds != null;
          if (folderpathIds == null) {
            LOG.info(String.format("Folder Path is %s. Verify it and create the folders if needed", folderPath));
            folderpathIds = ensurePathExists(folderPath);
            destFolderId = folderpathIds.get(folderpathIds.size() - 1);
            pathsTofolderpathIdsCache.put(folderPath, folderpathIds);
          } else {
            destFolderId = folderpathIds.get(folderpathIds.size() - 1);
            LOG.info(String.format("Using cached folderid %s for folder path: %s", destFolderId, folderPath));
          }
          try {
            // processBMCP uses the path's folder ids from index 1 onward, one per path part, to
            // apply the folder templates.
            processBMCP(ctx, exportedNode, foldersBTMPMappings, folderIdsBCMPApplied, folderpathIds, folderPath);
          } catch (ReleaseException ex) {
            // An error with freshly resolved ids is passed on. An error with cached ids triggers
            // one rebuild of the path and a second attempt, and an error on that attempt is passed
            // on.
            if (!idsFromCache) {
              throw ex;
            }
            // the cached folder ids may be stale: recreate the folder path and apply again
            LOG.info("Applying folder metadata failed on cached folder ids. Recreating and caching the folder path again.");
            folderItemsCache.invalidateAll();
            invalidateFolderPathRecursively(folderPath);
            folderpathIds = ensurePathExists(folderPath);
            destFolderId = folderpathIds.get(folderpathIds.size() - 1);
            pathsTofolderpathIdsCache.put(folderPath, folderpathIds);
            processBMCP(ctx, exportedNode, foldersBTMPMappings, folderIdsBCMPApplied, folderpathIds, folderPath);
          }
        }
        break;
        
      }      
      case FOLDER_ID: {
        LOG.info(String.format("Save to method is: Folder ID"));
        if ( saveToConfig.folderId == null || saveToConfig.folderId.isEmpty() ) {
          throw new ReleaseException("FolderId is null or empty");
        }
        
        // qualify ${idx. expressions with the level of the release item
        if ( saveToConfig.folderId.contains("${idx.") ) {
          INode n = ctx.getReleaseItem();
          if ( n instanceof IDocument ) {
            // The rewrite is stored in saveToConfig, which every node of this release call shares.
            // Because "${document.idx." and the other qualified forms no longer contain "${idx.",
            // the rewrite happens at most once per call.
            saveToConfig.folderId = saveToConfig.folderId.replace("${idx.","${document.idx.");          
          } else if ( ctx.getReleaseItem() instanceof IFolder ) {
            saveToConfig.folderId = saveToConfig.folderId.replace("${idx.","${folder.idx.");
          } else if ( ctx.getReleaseItem() instanceof IBatch ) {
            saveToConfig.folderId = saveToConfig.folderId.replace("${idx.","${batch.idx.");
          }
        }
        
        // The evaluated folder id is used as the upload target. A null result leaves destFolderId
        // unset.
        Object evalObj1 = ctx.evaluateExpression(saveToConfig.folderId, exportedNode);
        if ( evalObj1 != null) {
          destFolderId = evalObj1.toString();
        }
        LOG.info(String.format("Folder id is %s.", saveToConfig.folderId));        
        break;
      
      }
      case FILE_ID: {
        if ( saveToConfig.fileId == null || saveToConfig.fileId.isEmpty() ) {
          throw new ReleaseException("FileId is null or empty");
        }

        // qualify ${idx. expressions with the level of the release item
        if ( saveToConfig.fileId.contains("${idx.") ) {
          INode n = ctx.getReleaseItem();
          if ( n instanceof IDocument ) {
            saveToConfig.fileId = saveToConfig.fileId.replace("${idx.","${document.idx.");
          } else if ( ctx.getReleaseItem() instanceof IFolder ) {
            saveToConfig.fileId = saveToConfig.fileId.replace("${idx.","${folder.idx.");
          } else if ( ctx.getReleaseItem() instanceof IBatch ) {
            saveToConfig.fileId = saveToConfig.fileId.replace("${idx.","${batch.idx.");
          }
        }
        
        Object evalObj = ctx.evaluateExpression(saveToConfig.fileId, exportedNode);
        if (evalObj != null) {
          // The evaluated file id becomes existingFileId just below, which sends this file
          // straight to the conflict handling.
          destFileId = evalObj.toString();
        }
        break;
      }
      default:
        throw new ReleaseException("Unexpected value for SaveToType: " + saveToType);
    } //switch

    // Values are evaluated before any Box call, so an evaluation failure here stops the node
    // before anything is uploaded.
    Map<String, Object> boxValues = generateExportValues(ctx, exportedNode, icm);

    String existingFileId = null;
    FolderItem existingFile = null;
    String existingFileVersionId = null;
    String filename = docFile.getName();
    Boolean fileExportSucess = false;
    Boolean filenameAlreadyExists = false;
    String rndUploadedFilename = null;
    String rndExistingFilename = null;

    // With "Save To File ID" the target file is known: treat it as an already existing file
    // and let the conflict action handle it.
    if (saveToType == BoxReleaseConst.SaveToType.FILE_ID) {
      LOG.info(String.format("Save method is \"Save To File ID\". Skipping the check for existing filename.", folderPath));
      // Treating the target file as already existing skips the first upload. The conflict action
      // then decides; for example, NEW_VERSION uploads a new version of the evaluated file id.
      filenameAlreadyExists = true;
      existingFileId = destFileId;
      filename = null;
    }

    FolderItem uploadedFile = null;

    // if not already existing, lets upload it
    if (!filenameAlreadyExists) {
      LOG.debug(String.format("Uploading to Box file '%s' as '%s' for document %d", docFile.getAbsolutePath(), filename, exportedNode.getId()));
      
      // A successful first upload sets fileExportSucess, which bypasses the conflict switch below.
      try {
        // Upload to filename in the correct folder
        uploadedFile = getBoxConnector().uploadFile(docFile, filename, destFolderId);
        fileExportSucess = true;
      } catch (BoxConnector.BoxConnectorException ex) {
        int code = ex.getResponseCode();
        // A 409 body is expected to be JSON with code "item_name_in_use" and
        // context_info.conflicts holding the file id and file_version.id. A different code throws
        // inside this try, and that is caught and only logged; existingFileId then stays null, so
        // the id check below ends the node.
        if (code == 409) {
          String body = ex.getErrorBody();
          LOG.error("Failed to upload doc, it already exists on Box.");
          filenameAlreadyExists = true;
          Genson genson = new Genson();
          try {
            Map<String, Object> jsonErrorBody = (HashMap<String, Object>) genson.deserialize(body, Map.class);
            String code_str = (String) jsonErrorBody.get("code");
            if (!code_str.equals("item_name_in_use")) {
              throw new ReleaseException(String.format("Error with status 409 is not the expected 'item_is_in_use'. Please investigateBody: %s", body));
            }

            Map<String, Object> contextInfo = (HashMap<String, Object>) jsonErrorBody.get("context_info");
            Map<String, Object> conflicts = (HashMap<String, Object>) contextInfo.get("conflicts");
            Map<String, Object> file_version = (HashMap<String, Object>) conflicts.get("file_version");

            // id                                                    = conficts['id']
            existingFileId = conflicts.get("id").toString();

            // file_version id                                       = conficts['file_version']['id']
            existingFileVersionId = (String) file_version.get("id");

            // existingFile is built from the conflict entry. REPLACE later uses it to rename and
            // delete the old file.
            existingFile = new FolderItem(conflicts);
          } catch (NullPointerException e) {
            LOG.warn(String.format("NullPointerException when trying to parse error body. Something is probably wrong. Please investigate. Body: %s", body));
          } catch (Exception e) {
            LOG.warn(String.format("Unexpected exception caught when trying to parse error body. Please investigate. Body: %s", body));
          }

          if (existingFileId == null) {
            throw new ReleaseException(
                    String.format("Error while trying to retrieve existing file id. The file %s already existed because we got error 409 but we could not retrieve the existing file id. Please investigate.Body: %s", filename, body));
          }
          if (existingFileVersionId == null) {
            throw new ReleaseException(String.format(
                "Error while trying to retrieve existing file version id. The file %s already existed because we got error 409 but we could not retrieve the existing file verdion id. Please investigate.Body: %s",
                filename, body));
          }

        } else if (code == 404) {
          // the cached destination folder no longer exists in Box
          LOG.info("PathToFolderId cache is proven stale. Invalidating the cache of it and all paths of its sub-parts, and will recreate and cache the folder path again.");
          // All listings are dropped, and so are the path and its cached prefixes, so
          // ensurePathExists walks Box again. For a FOLDER_ID target folderPath is null, and the
          // upload is retried once with the same destFolderId.
          folderItemsCache.invalidateAll();
          if (folderPath != null) {
            invalidateFolderPathRecursively(folderPath);
          }
          try {
            // re-create folderpath
            if (folderPath != null) {
              LOG.info(String.format("Will create path %s", folderPath));
              List<String> folderpathIds = ensurePathExists(folderPath);
              destFolderId = folderpathIds.get(folderpathIds.size() - 1);
              pathsTofolderpathIdsCache.put(folderPath, folderpathIds);
            }
            // Upload to filename in the correct folder
            uploadedFile = getBoxConnector().uploadFile(docFile, filename, destFolderId);
            fileExportSucess = true;

          } catch (Exception ex2) {
            String s = "Failed to create missing folder or upload file. Reason: " + ex2.getMessage();
            LOG.error(s);
            throw new ReleaseException(s, ex2);
          }
        } else {
          // Any other status code ends the node without a retry.
          final String s = "Error while exporting node" + ex.getMessage();
          LOG.error(s);
          throw new ReleaseException(s, ex);
        }
      }
    }

    // Handle error, file already exists in Box
    // ASSUMPTIONS: here we have already attempted to upload the file in 'destFolderId' and we received response code 409
    // indicating that the file with the same name exists
    // existingFile contains the information of the already existing file
    if (!fileExportSucess && filenameAlreadyExists) {

      // Reached after a 409 on upload or for a FILE_ID target, when no upload has succeeded yet.
      LOG.info(String.format("File '%s' already exists in Box.", filename));
      // file already existed in box, check the user's choice for what to do on this case
      switch (conflictAction) {       

        // The four-argument uploadFile is given existingFileId, so the content becomes a new
        // version of that file rather than a new file.
        case NEW_VERSION: {
          LOG.info(String.format("File already exists in Box and the configured action, for this case, is to update the existing file with a NEW VERSION. Attempting upload of new version.", existingFileId));
          try {
            // Upload as a new version of the existing file
            uploadedFile = getBoxConnector().uploadFile(docFile, filename, destFolderId, existingFileId);
          } catch (Exception ex2) {
            String s = "Failed to upload new version of existing file: " + ex2.getMessage();
            LOG.error(s);
            throw new ReleaseException(s, ex2);
          }

          // If the exported image had been imported using BoxCrawler from an existing Box document,
          // mark the updated file as processed by BoxCrawler
          if (!exportedNode.getProperty("sys.boximport.boxfileid").isEmpty()) {
            // The crawler marker is written before the metadata step. If marking fails, the new
            // version stays in Box and the node fails.
            try {
              BoxCrawlerIntegration.addBoxCrawlerAlreadyProcessedMetadata(getBoxConnector(), existingFileId);
            } catch (Exception ex2) {
              String s = "Failed to add BoxCrawler processed metadata. Reason: " + ex2.getMessage();
              LOG.error(s);
              LOG.error("The uploaded new version of the file will not be removed");
              throw new ReleaseException(s, ex2);
            }
          }
          LOG.info(String.format("Updated existing Box file '%s' as a new version for document %d, box file_id = '%s'.", docFile.getAbsolutePath(), exportedNode.getId(), uploadedFile.getId()));
          // Now we need to set rest of properties (Metadata Templates)
          break;
        }
        // For example, when "scan.pdf" and "scan__1.pdf" both exist, the file is uploaded as
        // "scan__2.pdf".
        case RENAME: {
          LOG.info(String.format(
              "File already exists in Box and the configured action, for this case, is to RENAME the file to be exported, leaving the existing intact. Generating a new filename that does not exist and then attempting to upload the file again."));
          try {
            // Get the new filename from a fresh listing, which includes files uploaded earlier in this release
            folderItemsCache.invalidate(destFolderId);
            // Invalidating the listing first makes generateNewFilenameIfExists see names uploaded
            // earlier in this same release call.
            filename = generateNewFilenameIfExists(filename, destFolderId);

            // Upload to folder selected by the release parameter
            uploadedFile = getBoxConnector().uploadFile(docFile, filename, destFolderId);
          } catch (Exception ex2) {
            String s = "Failed to rename and upload file to Box. Reason: " + ex2.getMessage();
            LOG.error(s);
            throw new ReleaseException(s, ex2);
          }
          LOG.info(String.format("Successfuly uploaded the file to Box as '%s' for document %d, and has been issued the Box file_id '%s'.", filename, exportedNode.getId(), uploadedFile.getId()));
          break;
        }
        // The new file is first uploaded under "name__<uuid>.ext", so the old file stays untouched
        // until metadata has been added. The swap itself happens after the metadata block.
        case REPLACE: {
          LOG.info(String.format("File already exists in Box and the configured action, for this case, is to REPLACE any existing file with the same filename. Will proceed with a non-destructive replace attempt."));
          // First, upload the new file (as temporary copy) under the existing filename appended by a random UUID
          rndUploadedFilename = generateFilenameWithRandomUUID(filename);
          LOG.info(String.format("Uploading new file with the random filename '%s'", rndUploadedFilename));
          try {
            // Upload to folder selected by the release parameter
            uploadedFile = getBoxConnector().uploadFile(docFile, rndUploadedFilename, destFolderId);
          } catch (Exception ex2) {
            String s = "Failed to upload the new file with a random UUID suffix to Box. Reason: " + ex2.getMessage();
            LOG.error(s);
            throw new ReleaseException(s, ex2);
          }
          break;
        }
        case ERROR_AND_FAIL: {
          String s = String.format(
              "File already exists in Box and the configured action, for this case, is to ERROR AND FAIL. Aborting the upload of the file '%s' for document '%s' and intentionally producing an export ERROR.", filename,
              exportedNode.getId());
          LOG.error(s);
          throw new ReleaseException(s);
        }
        // Returning normally counts the node as released: release records its id and queues its
        // file for deletion even though nothing was uploaded.
        case SKIP_AND_LOG: {
          String s = String.format(
              "File already exists in Box and the configured action, for this case, is to SKIP AND LOG. Aborting the upload of the file '%s' for document '%s' and continuing the export.", filename,
              exportedNode.getId());
          LOG.info(s);
          return;
        }
        default:
          throw new ReleaseException("Unexpected value for conflict action");
      }
    }

    // The file has been uploaded. Record it, then add the metadata; in case of REPLACE the
    // existing file is renamed, the uploaded one gets the target name and the existing one is deleted.
    String[] boxFileInfo = {uploadedFile.getId(), null};
    // The array is stored before metadata is added and is filled in place with the shared link
    // later, so the published map sees the link.
    outputDocidsToBoxFileInfo.put(exportedNode.getId(), boxFileInfo);
    // ------------------------------
    // ok, let's add metadata to it
    // ------------------------------
    try {
      // Handle Existing Box document that was imported from Box using BoxCrawler
      // by adding the templates listed in the "sys.boximport.templates" property of the node
      if (!exportedNode.getProperty("sys.boximport.templates").isEmpty()) {
        // Templates that BoxCrawler recorded on import are re-applied to the uploaded file before
        // the mapped template.
        handleBoxcrawlerMetadata(exportedNode, uploadedFile);
      }

      // Add metadata
      if (icm != null && !boxValues.isEmpty()) { // No type, don't add metadata
        if (LOG.isDebugEnabled()) {
          LOG.debug(String.format("Adding metadata for template '%s' to file '%s' for document %d", icm.getTypeName(), uploadedFile.getId(), exportedNode.getId()));
        }

        // The file's metadata instance is created with the template's type id and the converted
        // values; "$id" of the response is only logged.
        final Map<String, ?> retData = getBoxConnector().addFileMetadata(uploadedFile.getId(), icm.getTypeId(), boxValues);
        String boxDataId = (String) retData.get("$id");
        LOG.info(String.format("Added metadata ($id = %s) for template '%s' to file '%s' for document %d", boxDataId, icm.getTypeName(), uploadedFile.getId(), exportedNode.getId()));
      }

      if (createSharedLinkUrl) {
        // Create the Shared Link
        String sharedLinkUrl = getBoxConnector().createSharedLink(uploadedFile.getId());
        // The shared link URL becomes the second element of this node's entry in
        // DocidsToBoxFileInfo.
        boxFileInfo[1] = sharedLinkUrl;
        LOG.info(String.format("Created Shared Link (Download Url = %s) for file '%s' for document %d", sharedLinkUrl, uploadedFile.getId(), exportedNode.getId()));
      }
      
      // Important: Mark the Box Crawler file processed only after it has been exported successfuly and any metadata applied successfuly
      String addProcessed = exportedNode.getProperty("sys.boximport.addprocessed");
      // Only the exact string "true" adds the marker, and only when the node also carries the
      // original Box file id.
      if (!addProcessed.isEmpty() && addProcessed.equals("true")) {
        final String originalBoxFileId = exportedNode.getProperty("sys.boximport.boxfileid");
        if (originalBoxFileId != null && !originalBoxFileId.isEmpty()) {
          BoxCrawlerIntegration.addBoxCrawlerAlreadyProcessedMetadata(getBoxConnector(), originalBoxFileId);
        }
      }
    } catch (Exception ex) {
      // A new version added to an existing file is never removed; the node just fails. Files
      // uploaded as new files (no conflict, RENAME, or the temporary REPLACE copy) are deleted
      // before the ReleaseException, and a failed delete reports the leftover file.
      if (filenameAlreadyExists && conflictAction == BoxReleaseConst.ConflictAction.NEW_VERSION && existingFileId != null) {
        String s = "Failed to update metadata. NOTE: The updated version of the file was not removed from Box. Reason for the Update Metadata failure: " + ex.getMessage();
        LOG.error(s);
        throw new ReleaseException(s);
      }
      // Rollback: the file was uploaded as a new file, so delete it again
      if (!filenameAlreadyExists || conflictAction == BoxReleaseConst.ConflictAction.RENAME || conflictAction == BoxReleaseConst.ConflictAction.REPLACE) {
        LOG.error("Failed to add metadata. Reason: " + ex.getMessage());
        LOG.debug("Will attempt to delete the uploaded file from Box");
        try {
          getBoxConnector().deleteFile(uploadedFile);
          LOG.debug(String.format("Successfuly deleted Box file with file_id %s.", uploadedFile.getId()));
        } catch (Exception delEx) {
          String s = String.format(
              "Failed to add metadata. Rollback error: Failed to delete the new uploaded file '%s'. This file has been left over in Box and will not be deleted. MANUAL DELETION is required in order to clean the Box folder from this left over file. Reason for the Metadata Failure: %s. Reason for the File Deletion Failure: '%s'",
              rndUploadedFilename,
              ex.getMessage(),
              delEx.getMessage());
          LOG.error(s);
          throw new ReleaseException(s);
        }
      }
      // Reached after a successful rollback delete. The node still fails, so release stops and no
      // local files are deleted.
      throw new ReleaseException("Failed to update metadata. Reason: " + ex.getMessage());
    }
    // Final steps, only for REPLACE
    // This should ONLY happen if we did not get Metadata errors above
    if (filenameAlreadyExists && conflictAction == BoxReleaseConst.ConflictAction.REPLACE) {
      // Ok file has been uploaded successfuly and metadata were applied without error
      // Now it's safe to
      // 1) rename the existing file
      // 2) rename the new uploaded file to final file name
      // 3) delete the renamed existing file
      rndExistingFilename = generateFilenameWithRandomUUID(filename);
      // existingFile comes from the 409 conflict data. A random name frees the target name for the
      // new file in the next step.
      LOG.info(String.format("Renaming existing file (id='%s') from '%s' to new random filename '%s'", existingFile.getId(), filename, rndExistingFilename));
      try {
        existingFile = getBoxConnector().renameFile(existingFile, rndExistingFilename);
      } catch (Exception renEx) {
        LOG.debug("Failed to rename existing file to a new random filename. Attempting to do a Rollback.");
        LOG.debug("Rollback: Attempt to delete the new uploaded file");
        try {
          getBoxConnector().deleteFile(uploadedFile);
        } catch (Exception delEx) {
          String s = String.format(
              "Failed to rename existing file to a random one. Rollback error: Failed to delete the new uploaded file '%s'. This file has been left over in Box and will not be deleted. MANUAL DELETION is required in order to clean the Box folder from this left over file. Reason for the File Deletion Failure: %s. Reason for the File Rename Failure: '%s'",
              rndUploadedFilename,
              renEx.getMessage(),
              delEx.getMessage());
          LOG.error(s);
          throw new ReleaseException(s);
        }
        LOG.debug(String.format("Rollback: Successfuly deleted the uploaded Box file with file_id %s.", uploadedFile.getId()));
        LOG.debug("Rollback successfully done.");
        String s = String.format("Failed to rename existing file to a random one. Rollback completed successfully. Reason of the rename failure: '%s'", renEx.getMessage());
        LOG.error(s);
        throw new ReleaseException(s, renEx);
      }
      // step 1 is complete
      // now for step 2 (rename the new uploaded filename) ...
      LOG.info(String.format("Renaming the new uploaded file (id='%s') from '%s' to the target filename '%s'", uploadedFile.getId(), rndUploadedFilename, filename));
      try {
        // If this rename fails, the old file gets its name back and the new upload is deleted, so
        // the folder ends up as it was before the node.
        uploadedFile = getBoxConnector().renameFile(uploadedFile, filename);
      } catch (Exception renEx) {
        LOG.debug("Failed to rename the uploaded file to the target filename. Attempting to do a Rollback");
        LOG.debug("Rollback: Attempt to rename the existing file back to the original name and then delete the uploaded file from Box");
        try {
          existingFile = getBoxConnector().renameFile(existingFile, filename);
        } catch (Exception renEx2) {
          String s = String.format(
              "Failed to rename the existing file on Box to the original filename. Rollback error: failed to delete the new uploaded file. IMPORTANT NOTE: The existing file is still intact, however it has been renamed to '%s'. A MANUAL RENAME is required in order to rename it back to its original filename. This must be done MANUALLY through the Box website. Also, NOTE that the new uploaded file '%s' has been left over in Box and will not be deleted. A MANUAL DELETION is also required in order to clean the Box folder from this file. Reason for the failure of renaming the uploaded file: %s Reason for the failure of renaming the existing file: %s ",
              rndExistingFilename,
              rndUploadedFilename,
              renEx.getMessage(),
              renEx2.getMessage());
          LOG.error(s);
          throw new ReleaseException(s, renEx2);
        }
        LOG.debug(String.format("Rollback: Successfuly renamed existing file (id=%s) back to the original filename '%s'", existingFile.getId(), filename));
        try {
          getBoxConnector().deleteFile(uploadedFile);
        } catch (Exception delEx) {
          String s = String.format(
              "Failed to rename existing file to a random one. Rollback error: Failed to delete the new uploaded file '%s'. This file has been left over in Box and will not be deleted. MANUAL DELETION is required in order to clean the Box folder from this left over file. Reason for the File Deletion Failure: %s.  Reason for the File Rename Failure: '%s'",
              rndUploadedFilename,
              renEx.getMessage(),
              delEx.getMessage());
          LOG.error(s);
          throw new ReleaseException(s);
        }
        LOG.debug(String.format("Rollback: Successfuly deleted the uploaded Box file with file_id %s.", uploadedFile.getId()));
        LOG.debug("Rollback successfully done.");
        String s = String.format("Failed to rename the uploaded file on Box to the target filename. Rollback completed successfully. Reason of failure: '%s'", renEx.getMessage());
        LOG.error(s);
        throw new ReleaseException(s, renEx);
      }
      // steps 1 and 2 are complete
      // now we move on to step 3 (delete the already existing file)
      LOG.info(String.format("Deleting existing file (id='%s') '%s'", existingFile.getId(), rndExistingFilename));
      // A failed delete of the old file is only logged. The node still counts as replaced, and the
      // old file stays in Box under its random name.
      try {
        getBoxConnector().deleteFile(existingFile);
      } catch (Exception ex) {
        String s = String.format(
            "Failed to delete the original file from Box. IMPORTANT NOTE: The original file is left over in box with the new random filename '%s'. A MANUAL DELETION is required in order to clean the Box folder from this left over file. Reason for the failure of deleting the file: '%s'",
            rndExistingFilename,
            ex.getMessage());
        LOG.error(s);
      }
      // All steps have been completed successfuly
      LOG.info(String.format("Successfuly replaced the file to Box as '%s' for document %d, and has been issued the Box file_id '%s'.", filename, exportedNode.getId(), uploadedFile.getId()));
    }
  }

  /**
   * Pairs in ftms are matched by position to the parts of folderPath: pair k goes with path part k
   * and with folderpathIds[k], since index 0 holds the root "0". For each matching folder with a
   * non-null mapping, metadata is added, then a cascade policy, and the folder is recorded in
   * folderIdsBCMPApplied.
   */
  private void processBMCP(
      ReleaseContext ctx, INode exportedNode, List<Pair<String, IndexClassMapping>> ftms,
      Map<String, String> folderIdsBCMPApplied, List<String> folderpathIds, String folderPath)
      throws ReleaseException {
    int folderIdx = 0;
    String[] folderpathNames = folderPath.split("/"); 
    for (Pair<String, IndexClassMapping> pr : ftms) {
      folderIdx++;
      // For example, with path "A/B", ids ["0", a, b] and three pairs, pair 1 targets a, pair 2
      // targets b, and at pair 3 folderIdx is 3, which equals the list size, so the loop stops.
      if (folderIdx >= folderpathIds.size() || folderIdx > folderpathNames.length) {
        break;
      }
      String folderNameExpr = pr.getA();
      IndexClassMapping fldrIdxMapping = pr.getB();
      // A pair without a mapping leaves its folder alone but still advances folderIdx, keeping the
      // later pairs aligned with the path.
      if (fldrIdxMapping == null) {
        continue;
      }

      LOG.info(String.format(
          "Box Metadata Cascading Policy (BCMP): The folder which is part no. %s in the folderpath \"%s\" and has the name \"%s\" (evaluated from the expression \"%s\") which has the Box FolderItem ID %s, is configured with Box Metadata Template (BMT) \"%s\" (Box Type ID \"%s\") and associated with Indexing Class \"%s\". Applying the BCMP to the folder, along with the corresponding BMT and the mapped evaluated metadata values...",
          folderIdx,
          folderPath,
          folderpathNames[folderIdx-1],
          folderNameExpr,
          folderpathIds.get(folderIdx),
          fldrIdxMapping.getTypeName(),
          fldrIdxMapping.getTypeId(),
          fldrIdxMapping.getIndexClassName()));
      // Folder id of this path part
      String folderId = folderpathIds.get(folderIdx);

      // Skip folder if we have already processed it
      if (folderIdsBCMPApplied.containsKey(folderId) && folderIdsBCMPApplied.get(folderId).equals(fldrIdxMapping.getTypeId())) {
        continue;
      }

      // Folder values are evaluated against the node being uploaded. The first node in a release
      // call that reaches a folder therefore sets that folder's metadata.
      Map<String, Object> boxValues = generateExportValues(ctx, exportedNode, fldrIdxMapping);

      try {

        // Add metadata
        if (fldrIdxMapping != null && !boxValues.isEmpty()) { // No type, don't add metadata

          Map<String, ?> retData = getBoxConnector().addFolderMetadata(folderId, fldrIdxMapping.getTypeId(), boxValues);
          // A null response means no metadata instance was created. The folder is recorded as
          // handled and its cascade policy is not attempted.
          if (retData == null) {
            // no metadata added: mark the folder as handled and skip the cascading policy
            folderIdsBCMPApplied.put(folderId, fldrIdxMapping.getTypeId());
            continue;
          }
          String boxDataId = (String) retData.get("$id");
          LOG.info(String.format("Added metadata ($id = %s) for template '%s' to folder '%s' for document %d", boxDataId, fldrIdxMapping.getTypeName(), folderId, exportedNode.getId()));
        }
      } catch (Exception ex) {
        throw new ReleaseException("Failed to add metadata to folder.", ex);
      }

      // The cascade policy is requested only when values were added. A null response is treated as
      // an existing policy and only skips the log line.
      try {
        if (fldrIdxMapping != null && !boxValues.isEmpty()) { // No type, don't add metadata
          // Metadata Cascading Policy
          Map<String, ?> retData = getBoxConnector().addMetadataCascadePolicy(folderId, null, fldrIdxMapping.getTypeId());
          // null: the folder already has a cascade policy for this template (409), nothing to add
          if (retData != null) {
            String boxDataId = (String) retData.get("id");
            LOG.info(String.format("Added Metadata Cascading Policy (id = %s) for template '%s' to folder '%s'", boxDataId, fldrIdxMapping.getTypeName(), folderId));
          }

        }
      } catch (Exception ex) {
        throw new ReleaseException("Failed to add Metadata Cascading Policy to folder.", ex);
      }
      // The folder is recorded even when the values were empty, so later nodes in the same call
      // skip it for this template.
      folderIdsBCMPApplied.put(folderId, fldrIdxMapping.getTypeId());
    }
  }

  /**
   * Evaluates the values of the Box attributes mapped in the given index class mapping
   * and converts them to the Box attribute types.
   */
  private Map<String, Object> generateExportValues(ReleaseContext ctx, INode exportedNode, IndexClassMapping icm) {
    // if null map empty
    Map<String, Object> values = java.util.Collections.emptyMap();
    // Without a mapping, the immutable empty map is returned; callers only test it for emptiness.
    if (icm != null) {
     if ( LOG.isDebugEnabled() ) {
        LOG.debug( String.format( "Assigning values to attributes for template '%s' (ID = %s)", icm.getTypeName(), icm.getTypeId() ) );
     }
     Map<String, ValueOption> valuesMap = icm.getPropertyValues();
      // The capacity is sized so that every mapped attribute fits without a rehash.
      values = new HashMap<>((int) (valuesMap.size() / 0.75) + 1);

      for (Map.Entry<String, ValueOption> vm : valuesMap.entrySet()) {
        Object value;
        // Get the value (depending on the type of property)
        String boxAttrId = vm.getKey();
        ValueOption vo = vm.getValue();

        SingleValueOption svo = (SingleValueOption) vo;
        // Whether a field is multi-value depends only on the property type name, compared without
        // regard to letter case against "MultiSelect".
        boolean isMultiValue = vo.getPropertyType().equalsIgnoreCase(BoxAttribute.Type.MultiSelect.name());

        // Get value in the approriate format according to the option type
        switch (svo.getType()) {
          case Expression:
          case Var:
              String expr;
              if (svo.getType() == ValueType.Expression) {
                expr = svo.getExpression();
              } else {
                // Variables become expressions. For example, a Var named BarCode with barcode args
                // "1" becomes "${BarCode:1}", and any other variable name such as X becomes
                // "${X}".
                if (svo.getVarName().equals(DynaFieldEvaluator.VAR.BarCode.name())) {
                  expr = "${" + DynaFieldEvaluator.VAR.BarCode.name() + ":" + svo.getBarcodeArgs() + "}";
                } else if (svo.getVarName().equals(DynaFieldEvaluator.VAR.Counter.name())) {
                  expr = "${" + DynaFieldEvaluator.VAR.Counter.name() + ":" + svo.getCounterDomain() + "}";
                } else {  // other variables
                  expr = "${" + svo.getVarName() + "}";
                }
              }
              value = ctx.evaluateExpression(expr, exportedNode);
            break;
          case IndexField:
            // Index fields are read from exportedNode, and from the release item when exportedNode
            // has no such field.
            IField field = exportedNode.getField(svo.getFieldName());
            if (field == null) {
              field = ctx.getReleaseItem().getField(svo.getFieldName());
            }
            if (field != null) {
              // Multi-values are de-duplicated through a HashSet and empty strings are dropped, so
              // ["a", "", "a", "b"] gives a list of a and b in no set order. If nothing is left,
              // the value is null.
              if (isMultiValue) {
                value = null;
                String[] strArray = field.getValues();
                if (strArray != null && strArray.length > 0) {
                  Set<String> strSet = new HashSet<>();
                  for (String str : strArray) {
                    if (str != null && !str.isEmpty()) {
                      strSet.add(str);
                    }
                  }
                  if (strSet.size() > 0) {
                    value = new ArrayList();
                    ((ArrayList) value).addAll(strSet);
                  }
                }
              } else {
                try {
                  // A field whose value cannot be read as an object is skipped with a warning
                  // instead of failing the whole mapping.
                  value = field.getValueAsObject();
                } catch (Exception e) {
                  LOG.warn("Failed to getValueAsObject(). The value will be skipped. " + e.getMessage());
                  value = null;
                }
              }
            } else {
              value = null;
            }
            break;
          case Choice:
            value = svo.getChoice();
            break;
          default:
            throw new RuntimeException("Unknown SingleValueOption type: " + svo.getType().name());
        }
        // Each non-null value is checked against its Box property type, converted where possible,
        // and dropped (set to null) where not.
        if (value != null) {
          // Validate
          switch (vo.getPropertyType()) {
            case "String":
            case "Enum":
              if (!(value instanceof String)) {
                LOG.debug("Wrong type (" + value.getClass().toString() + ") of value for Box property '" + boxAttrId + "' with box type 'String'. Attempting to convert it to string.");
                value = value.toString();
              } else {
                // An empty string is dropped, so the attribute is left out of the metadata.
                if (value.toString().isEmpty()) {
                  LOG.warn("String value is empty. The value will be skipped.");
                  value = null;
                }
              }
              break;
            case "MultiSelect":
              // Only an ArrayList, as built by the IndexField multi-value branch, passes; a scalar
              // from an expression is dropped.
              if (!(value instanceof ArrayList)) {
                LOG.warn("MultiSelect value is not ArrayList. The value will be skipped.");
                value = null;
              }
              break;
            case "Float":
              if (!(value instanceof Number)) {
                LOG.debug("Wrong type (" + value.getClass().toString() + ") of value for Box property '" + boxAttrId + "' with box type 'Float'. Attempting to convert it to Float.");
                try {
                  // For example, "12.5" becomes 12.5f, while "abc" fails to parse and is dropped.
                  value = Float.parseFloat(value.toString());
                } catch (Exception ex) {
                  LOG.warn("Failed to parse value to as a Float. The value will be skipped. " + ex.getMessage());
                  value = null;
                }
              }
              break;
            case "Date":
              if (!(value instanceof Date)) {
                LOG.debug("Wrong type (" + value.getClass().toString() + ") of value for Box property '" + boxAttrId + "' with box type 'Date'. Attempting to convert it to Date.");
                try {
                  // Date.parse returns epoch milliseconds; wrapped as a Date it is sent in the
                  // RFC 3339 form Box expects.
                  value = new Date(Date.parse(value.toString()));
                } catch (Exception ex) {
                  LOG.warn("Failed to parse value to as a Date. The value will be skipped. " + ex.getMessage());
                  value = null;
                }
              } else {
                // Timestamp is a subclass of Date. It is replaced by a plain Date with the same
                // millisecond time, which loses any nanoseconds below the millisecond.
                if (value instanceof Timestamp) {
                  try {
                    Timestamp ts = (Timestamp) value;
                    value = new Date(ts.getTime());
                  } catch (Exception ex) {
                    LOG.warn("Failed to parse Timestamp to as a Date. The value will be skipped. " + ex.getMessage());
                    value = null;
                  }
                }
              }
              break;
            // Other property types are passed on unchanged.
            default:
              break;
          }
          if (value != null) {
            if (LOG.isDebugEnabled()) {
              LOG.debug(String
                  .format("For Box attribute the '%s' with Box type '%s', the value is: '%s' and its type is %s", boxAttrId, vo.getPropertyType(), value.toString(),
                      value.getClass().toString()));
            }
            // Add value to our values map
            values.put(boxAttrId, value);
          }
        }
      }
    }
    return values;
  }

  /**
   * The node's "sys.boximport.templates" JSON is read as a BoxMetadataCollection, and each
   * Metadata item becomes its own metadata instance on the file under that item's template, keyed
   * by property path.
   */
  @SuppressWarnings({ "ThrowableResultIgnored", "UnusedAssignment", "AssignmentToMethodParameter" })
  private void handleBoxcrawlerMetadata(INode exportedNode, FolderItem fi) throws Exception, IOException, BoxConnector.BoxConnectorException {
    String templates = exportedNode.getProperty("sys.boximport.templates");

    if (!templates.isEmpty()) {
      Genson genson = new Genson();
      BoxMetadataCollection boxMetadataCollection = genson.deserialize(templates, BoxMetadataCollection.class);
      LOG.info(boxMetadataCollection.toString());

      // Loop on templates to add in BoxMetadataCollection
      for (Metadata md : boxMetadataCollection.getMetadata()) {
        Map<String, Object> data = new HashMap<>();

        // Loop on the properties of the metadata item
        for (MetadataProperty prop : md.getProperties()) {
          // Each crawler property value that is not text is turned into a string and parsed
          // again. 42 becomes Integer 42 and 4.5 becomes Double 4.5. Text such as "00123" stays as
          // it was. The parsed value is written back into the property object.
          String val = prop.getValue().toString();

          // Try parsing the value into an appropriate type
          Object parsedVal = null;
          try {
            parsedVal = Integer.parseInt(val);
          } catch (NumberFormatException e) {
            // Not an int
          }
          if (parsedVal == null) {
            try {
              parsedVal = Double.parseDouble(val);
            } catch (NumberFormatException e) {
              // Not a double
            }
          }
          // Text, or neither integer nor double: keep the value as is
          if (parsedVal != null && !(prop.getValue() instanceof String)) {
            prop.setValue(parsedVal);
          }

          String path = prop.getPath();
          // Remove leading slash from path key
          if (path.startsWith("/")) {
            // Keys are sent without the leading slash, so "/invoiceNo" becomes "invoiceNo".
            path = path.substring(1);
          }
          data.put(path, prop.getValue());
        }

        // Each template is a separate API call. The first failure throws, and processNode's
        // rollback then handles the uploaded file.
        Map<String, ?> retData = getBoxConnector().addFileMetadata(fi.getId(), md.getTemplate(), data);
        String boxDataId = (String) retData.get("$id");
        LOG.info(String.format("\n\nAdded metadata ($id = %s) for template '%s' to file '%s' for document %d\n\n", boxDataId, md.getTemplate(), fi.getId(), exportedNode.getId()));
      }
    }
  }

  /**
   * Walks the path one part at a time, reusing cached prefixes and creating missing folders. It
   * returns ["0", id of part 1, …, id of the last part]. For "A/B/C" with "A/B" cached as [0, a,
   * b], parts A and B load the cached lists, C is created under b, and [0, a, b, c] is returned
   * and cached for "A/B/C".
   */
  private List<String> ensurePathExists(final String folderPath) throws BoxConnector.BoxConnectorException, IOException {
    String folderId = "0";
    List<String> folderpathIds = new ArrayList<>();
    int folderpathIdx = 0;
    folderpathIds.add(folderpathIdx, "0");
    String currentFolderPath = "";
    for (String folderName : folderPath.split("/")) {
      folderpathIdx++;
      // Sanity
      folderName = folderName.trim();
      currentFolderPath += (currentFolderPath.isEmpty() ? "" : "/") + folderName;

      // execute only if currentPath is not already cached
      if (pathsTofolderpathIdsCache.getIfPresent(currentFolderPath) != null) {
        LOG.debug(String.format("currentPath '%s' is already cached. Skipping check.", currentFolderPath));
        // The currentPath is already cached, which means that the path exists and is stored in the cache
        // Get the folderId of the deepest level of the currentPath and fill-in the folderpath
        folderpathIds.clear();
        folderpathIds.addAll(pathsTofolderpathIdsCache.getIfPresent(currentFolderPath));
        // The cached list for a prefix of length k holds k+1 ids, so the id at folderpathIdx is
        // the deepest folder of that prefix.
        folderId = folderpathIds.get(folderpathIdx);
        continue;
      }
      LOG.debug(String.format("currentPath '%s' not found in cache. Attempting to create it.", currentFolderPath));
      //
      if (folderpathIdx == 1) { // first folder below the root folder

        // First find if folder exists
        String id = null;
        // Only the first level is looked up in the root listing, by case-insensitive name. Deeper
        // levels are created directly, and an existing folder shows up as a 409.
        List<FolderItem> items = getFolderItems(folderId);
        for (FolderItem item : items) {
          if (item.getName().toLowerCase().equals(folderName.toLowerCase())) {
            id = item.getId();
            break;
          }
        }
        if (id == null) {
          // Create folder
          try {
            id = getBoxConnector().createFolder(folderName.trim(), folderId).getId();
            LOG.info(String.format("Created folder %s with ID %s", folderName, id));
          } catch (BoxConnector.BoxConnectorException ex) {
            // A 409 here means the folder already exists, for example because another thread just
            // created it. The root listing is refreshed and searched again, and the original error
            // is thrown if the name is still not found.
            if (ex.getResponseCode() != 409) {
              throw ex;
            }
            // created meanwhile by another thread: list the folder again and take its id
            folderItemsCache.invalidate(folderId);
            for (FolderItem item : getFolderItems(folderId)) {
              if (item.getName().toLowerCase().equals(folderName.toLowerCase())) {
                id = item.getId();
                break;
              }
            }
            if (id == null) {
              throw ex;
            }
          }
        } else {
          LOG.debug(String.format("Folder %s already exists with ID %s", folderName, id));
        }
        folderId = id;
      } else {
        try {
          // Create folder
          folderId = getBoxConnector().createFolder(folderName.trim(), folderId).getId();
        } catch (BoxConnector.BoxConnectorException ex) {
          int code = ex.getResponseCode();
          // On 409 the id is read from the first entry of context_info.conflicts in the JSON error
          // body. Any parse problem becomes a BoxConnectorException carrying the body.
          if (code == 409) {
            // folder already exist
            // get the folder id and continue
            // parse error body
            String body = ex.getErrorBody();
            LOG.error("Folder already exists in box. Extracting the folderid from the response.");
            Genson genson = new Genson();
            try {
              Map<String, Object> jsonErrorBody = (HashMap<String, Object>) genson.deserialize(body, Map.class);
              String code_str = (String) jsonErrorBody.get("code");
              if (!code_str.equals("item_name_in_use")) {
                throw new ReleaseException(String.format("Error with status 409 is not the expected 'item_is_in_use'. Please investigateBody: %s", body));
              }

              Map<String, Object> contextInfo = (HashMap<String, Object>) jsonErrorBody.get("context_info");
              ArrayList conflicts = (ArrayList) contextInfo.get("conflicts");
              // just in case there are more than one results, get the first
              Map<String, Object> firstConflict = (Map<String, Object>) conflicts.get(0);
              folderId = firstConflict.get("id").toString();
            } catch (NullPointerException e) {
              throw new BoxConnector.BoxConnectorException(String.format("NullPointerException when trying to parse error body. Something is probably wrong. Please investigate. Body: %s", body));
            } catch (Exception e) {
              throw new BoxConnector.BoxConnectorException(String.format("Unexpected exception caught when trying to parse error body. Please investigate. Body: %s", body));
            }
          } else {
            throw ex;
          }
        }
      }
      // Index folderpathIdx is one past the current last element, so this appends, and the list
      // then holds folderpathIdx+1 ids.
      folderpathIds.add(folderpathIdx, folderId);
      // Cache this path level and proceed
      LOG.debug(String.format("Caching folderids of currentPath '%s'", currentFolderPath));
      // A copy is cached so that later clear and add calls on folderpathIds don't change the
      // stored entry.
      pathsTofolderpathIdsCache.put(currentFolderPath, new ArrayList<>(folderpathIds));
    }
    return folderpathIds;
  }

  /**
   * Drops folderPath and every cached key that is a string prefix of it. For "A/B/C", the keys
   * "A", "A/B" and "A/B/C" are removed, and longer keys such as "A/B/C/D" stay cached.
   */
  private void invalidateFolderPathRecursively(final String folderPath) {
    // invalidates the path and all cached paths that it starts with
    LOG.debug("Invalidating cache for folderPath: " + folderPath);
    pathsTofolderpathIdsCache.invalidate(folderPath);
    for (String path : pathsTofolderpathIdsCache.asMap().keySet()) {
      if (folderPath.startsWith(path)) {
        LOG.debug("Folderpath starts with path '" + path + "'. Invalidating that path from the cache too.");
        pathsTofolderpathIdsCache.invalidate(path);
      } else {
        LOG.debug("Folderpath does not contain path '" + path + "'. skipping");
      }
    }
  }

  private FolderItem getFileInFolder(final String filename, final String folderId) throws BoxConnector.BoxConnectorException, IOException {

    // Matches names without regard to letter case against the possibly cached listing, so a file
    // uploaded after the listing was cached is not found.
    List<FolderItem> items = getFolderItems(folderId);

    // if contains file, return it
    for (FolderItem item : items) {
      if (item.getName().toLowerCase().equals(filename.toLowerCase())) {
        return item;
      }
    }

    return null;
  }

  private List<FolderItem> getFolderItems(final String folderId) throws BoxConnector.BoxConnectorException, IOException {
    // lookup in local cache first.
    // if exist return what you found
    List<FolderItem> items = folderItemsCache.getIfPresent(folderId);
    if (items != null) {
      LOG.debug("returning cached folder items of folder id: " + folderId);
      return items;
    }
    // else fetch them from Box
    LOG.debug("Fetching folder items from Box for folder id: " + folderId);
    items = getBoxConnector().getFolderItems(folderId);

    // cache the fetched folder items
    folderItemsCache.put(folderId, items);
    return items;
  }

  @SuppressWarnings({"unused", "UnusedAssignment"})
  private FolderItem getFolderItem(String boxFolderItemId) throws BoxConnector.BoxConnectorException, IOException {
    FolderItem folderItem;
    BoxConnector boxCon = getBoxConnector();
    if (boxCon == null) {
      return null;
    }
    try {
      folderItem = boxCon.getFolderItem(boxFolderItemId);
    } catch (FileNotFoundException ex) {
      LOG.debug("File with ID " + boxFolderItemId + " does not exist in Box.");
      return null;
    } catch (Exception ex) {
      LOG.debug("Failed to fetch data from Box for File with ID " + boxFolderItemId + " reason: " + ex.getMessage());
      return null;
    }
    if (folderItem == null) {
      return null;
    }
    return folderItem;
  }

  /**
   * Adds or increments a "__n" suffix on the base name until the name is absent from the folder
   * listing, compared without regard to letter case. For "scan.pdf", a listing with "scan.pdf" and
   * "scan__1.pdf" gives "scan__2.pdf". The listing is read once before the loop and not refreshed.
   */
  private String generateNewFilenameIfExists(String filename, final String destFolderId) throws BoxConnector.BoxConnectorException, IOException, RuntimeException {
    Boolean verified = false;
    String fn = filename;
    java.util.List<FolderItem> items = getFolderItems(destFolderId);
    FolderItem foundItem = null;

    // If the filename already exists, and the next iterations' filenames too, put a rename suffix at the end
    while (!verified) {
      foundItem = null;
      for (FolderItem item : items) {
        if (item.getName().toLowerCase().equals(fn.toLowerCase())) {
          foundItem = item;
          break;
        }
      }

      if (foundItem != null) {
        final String fbn = FileUtils.extractFileBaseName(fn);
        final String ext = FileUtils.extractFileExtension(fn);
        Integer num = 1;
        // A base name not ending in "__digits" gets "__1". One that does has its number raised by
        // one; for example, "scan__9" becomes "scan__10".
        if (!fbn.matches(".*__\\d+$")) {
          fn = fbn + "__" + num.toString() + "." + ext;
        } else {
          Pattern pattern = Pattern.compile(".*__(\\d+)$");
          Matcher matcher = pattern.matcher(fbn);
          if (matcher.find()) {
            num = Integer.parseInt(matcher.group(1)); // found __XYZ
            num++;
            fn = fbn.replaceFirst("__\\d+$", "__" + num.toString()) + "." + ext;
          } else {
            throw new RuntimeException("Failed to parse suffix number for renaming. This is an unexpected exception. Filename: " + filename);
          }
        }
      } else {
        // not (yet) in items
        verified = true;
        break;
      }
    } // while

    LOG.debug(String.format("Generated new filename: %s", fn));
    return fn;
  }

  private String generateFilenameWithRandomUUID(String filename) {
    String fn = null;
    final String fbn = FileUtils.extractFileBaseName(filename);
    final String ext = FileUtils.extractFileExtension(filename);
    // For example, "scan.pdf" becomes "scan__<uuid>.pdf". The new name is used both for the
    // temporary REPLACE upload and for the renamed old file.
    fn = fbn + "__" + UuidUtil.generateUuid() + "." + ext;
    return fn;
  }

  /**
   * Utility method to get or create a BoxConnector instance whenever it is
   * needed, transparently and only if it needs to be created
   */
  private BoxConnector getBoxConnector() {
    // Get a Box Connector instance associated with the current thread
    BoxConnector boxCon = this.boxConnectors.get();
    // The connector is created lazily per thread from the configured credentials. release sets the
    // app user on this thread's instance, and processNode runs on the same thread, so its calls
    // act as that user.
    if (boxCon == null) {
      boxCon = new BoxConnector(clientId, clientSecret, enterpriseId, keyId, privateKey);
      this.boxConnectors.set(boxCon);
    }
    return boxCon;
  }

  private String getFileExtension(String filename) {
    int lastIndexOf = filename.lastIndexOf(".");
    // Returns the text after the last dot: "a.b.pdf" gives "pdf", and a name without a dot gives
    // "".
    if (lastIndexOf == -1) {
      return "";
    }
    return filename.substring(lastIndexOf + 1);
  }

}
