/*
 * Edits the settings of an export to Box. init reads a list of ReleaseParam definitions into Swing
 * controls on four tabs, and getValues writes the controls back as one string per definition, with
 * structured values serialized to XML or encoded strings. The credential fields build a
 * BoxConnector that is cached and reused while they stay the same; it serves the connection test,
 * the App user picker, the Box browsers and the lazy loading of metadata templates. Two tables map
 * indexing classes and the segments of the upload folder path to Box templates through
 * BoxClassMapDialog. init must run before any other entry point, since params, enabledParams and
 * the table models are set there, and a document filter plus updateFolderMappings keep the folder
 * path text, folderMappings and folderMappinUsedPath in step.
 */
package daltetec.util.box;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.MultilineLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

import scanclient.model.index.FieldType;
import scanclient.util.EncryptUtils;
import scanclient.util.Holder;
import scanclient.util.MD5Checksum;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.classloader.CustomClassLoaderUtils;
import daltetec.gui.WaitDialog;
import daltetec.gui.utils.ComponentUtils;
import daltetec.gui.utils.DynaVarsTreeUtils;
import daltetec.gui.utils.ErrorHandler;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider2;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.IServerValidator;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.MappingInfoProvider;
import daltetec.model.release.idxmapping.OptionsTreeNode;
import daltetec.model.release.idxmapping.PropertyDefinition;
import daltetec.model.release.idxmapping.TypeDefinition;

/**
 * Tabs are added in the order General (0), File Upload (1), Document Metadata (2) and Folder
 * Metadata (3). init and the folder path code enable or disable tabs 2 and 3 by these indexes, so
 * adding or reordering tabs means changing those calls as well. The Document Metadata tab is
 * turned off in destination mode, and the Folder Metadata tab is enabled only while the folder
 * path text is non-empty.
 */
@SuppressWarnings("serial")
public class ReleaseToBoxSetupPanel extends JPanel implements IReleaseConfigurationPanel {

    /**
     * Box template mapping per indexing class, keyed by the class name, with the batch class
     * stored under the key __boxexport_batch_indexing_class_. init fills it from DocMappings and
     * then drops every key that matches no row in idxClsFields; configureDocClassMapping replaces
     * single entries; getValues encodes all values in HashMap order. Its size also decides how
     * many rows the document table shows.
     */
    private final Map<String, IndexClassMapping> idxClsToBoxTemplMappings = new HashMap<>();
    /**
     * One pair per segment of the folder path: the segment text and its cascading template
     * mapping, null until the user configures it. The list order equals the table row order, so
     * row indexes from tblFldrsToBoxCascTmpl are used directly as list indexes. The field is not
     * final because init may swap in the list deserialized from FolderIndexingMappings.
     */
    private List<Pair<String,IndexClassMapping>> folderMappings = new ArrayList<>();

    /**
     * Passed to every BoxClassMapDialog; the dialogs receive fully built type definitions, so this
     * provider never has to load anything.
     */
    private final BoxInfoProvider boxInfoProvider = new BoxInfoProvider();

    /**
     * Copied from the isDestination argument of init; in destination mode the credentials are
     * editable and the metadata tables are never built.
     */
    private boolean isDestConfig;
    /**
     * Copy of the definitions given to init plus the defaults it appends; getValues emits exactly
     * one value per entry of this list.
     */
    private List<ReleaseParam.Def> params;
    /**
     * Enable flag per parameter name, written by setEnabledComponent and by init for
     * UploadToConfig. A missing key counts as disabled in updateSaveToConfig, but validateRC
     * unboxes the AppUser and DocMappings entries directly, so those keys must be present before
     * it runs.
     */
    private Map<String,Boolean> enabledParams;
    private IInfoProvider infoProvider;
    /**
     * Rows of the document metadata table: index class infos wrapped by createIndexClassInfo, each
     * mapped to its fields. The LinkedHashMap keeps the row order stable between getRowCount and
     * getValueAt, which index into keySet().toArray().
     */
    private Map<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> idxClsFields;

    /**
     * Loaded Box templates keyed by template key. init sets it to an empty map, and both configure
     * methods treat an empty map as not yet loaded and call reloadTemplates before opening their
     * dialog.
     */
    private Map<String, BoxTemplate> boxTemplateMap;
    private FolderTableModel folderTableModel;
    private DocClassesTableModel idxClassesTableModel;
    /**
     * Key pair loaded from a PEM file or decoded from the PrivateKey parameter; the two fields are
     * always assigned together. The key combo shows only the MD5 checksum of the public key's
     * encoding, never the key itself.
     */
    private PrivateKey privKey;
    private PublicKey pubKey;
    /**
     * App user chosen or created through the App user dropdown, or deserialized from AppUser;
     * while null the Box browsers refuse to open and validateRC fails when AppUser is enabled.
     */
    private BoxUser boxUser;
    /**
     * Value of the DestFolder parameter as deserialized from XML. The conversion in init reads it
     * only when it has exactly two elements: element 0 equal to "0" gives an empty path part,
     * otherwise element 1 is the path part.
     */
    private String[] deprecatedParamDestFolder;
    /**
     * Raw DestSubFolder text, appended after a slash when init converts it into a folder path.
     */
    private String deprecatedParamDestSubFolder;
    /**
     * Last connector built by getBoxConnector, reused while all credential fields and the private
     * key bytes still match it.
     */
    private BoxConnector boxConnector;
    private String currentFolderPath;

    /**
     * initComponents must run first because it creates the two tables. Both tables then share one
     * BoldCellRenderer for Object columns; the AbstractTableModel subclasses installed later by
     * init report Object for every column, so this renderer covers all their cells.
     */
    public ReleaseToBoxSetupPanel() {
        initComponents();
        SwingUtils.prepareJTable(tblIdxClsToBoxTmpl);
        SwingUtils.prepareJTable(tblFldrsToBoxCascTmpl);
        BoldCellRenderer bcr =  new ReleaseToBoxSetupPanel.BoldCellRenderer();
        tblIdxClsToBoxTmpl.setDefaultRenderer(Object.class, bcr);

        tblFldrsToBoxCascTmpl.setDefaultRenderer(Object.class, bcr);
    }
    
     /**
      * Renders a whole row in bold when any cell from column 1 onward holds a non-empty string,
      * which marks rows that already have a Box template mapped. Each call starts with the
      * superclass call, which resets colors and font from the table, so the bold font does not
      * carry over to the next row painted by the same shared instance.
      */
     public class BoldCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
             for(int i = 1;i<table.getColumnCount(); i++) {
                  // Values are cast to String because column 1 of both table models returns a
                  // String or null and there are no further columns. Example: a folder row whose
                  // column 1 shows a template type name is bold, while an unmapped row with null
                  // stays plain.
                  String s = (String) table.getValueAt(row, i);
                   if(s != null && !s.isEmpty()) {
                      setFont(getFont().deriveFont(Font.BOLD));// to change to bold font
                   }
             }
            return this;
        }     
    }   

    /**
     * Restricts the conflict actions to those allowed for the given save-to type and tries to keep
     * the current choice. Uploading into an existing file excludes RENAME, REPLACE, ERROR_AND_FAIL
     * and SKIP_AND_LOG; the folder types get the full enum. Example: with REPLACE selected and
     * FILE_ID chosen, REPLACE is no longer listed, so index 0 is selected instead.
     */
    private void updateConfictOptions(BoxReleaseConst.SaveToType st){
        // Read before repopulating, because removeAllItems discards the current selection.
        BoxReleaseConst.ConflictAction currSelVal= (BoxReleaseConst.ConflictAction) cmbConflictAction.getSelectedItem();
        switch(st){
                case FILE_ID:
                    List<BoxReleaseConst.ConflictAction> excludeActions = new  ArrayList<>();
                    excludeActions.add(BoxReleaseConst.ConflictAction.RENAME);
                    excludeActions.add(BoxReleaseConst.ConflictAction.REPLACE);
                    excludeActions.add(BoxReleaseConst.ConflictAction.ERROR_AND_FAIL);
                    excludeActions.add(BoxReleaseConst.ConflictAction.SKIP_AND_LOG);
                    populateConflictActionOptions(excludeActions);
                    // Reselect the old action only when it survived the filter; otherwise fall
                    // back to the first remaining entry.
                    if(!excludeActions.contains(currSelVal))
                        cmbConflictAction.setSelectedItem(currSelVal);
                    else
                        cmbConflictAction.setSelectedIndex(0);
                    break;

                case FOLDER_ID:
                case FOLDERPATH:
                    populateConflictActionOptions();
                    // The full list always contains the old action, so the same action is selected
                    // again.
                    cmbConflictAction.setSelectedItem(currSelVal);
                    break;

                default:
                   throw new RuntimeException("Unexpected SaveTo value: " + st.toString()); 
            }

    }
    
    /**
     * Re-applies the enable state for whichever save-to radio is currently selected;
     * getSelectedSaveToType throws when none of the three is selected.
     */
    private void updateSaveToType(){
        updateSaveToConfig(getSelectedSaveToType());
    }
    
    // enables the controls of the selected save-to type and disables the others
    private void updateSaveToConfig(BoxReleaseConst.SaveToType st){
             // A null type is handled as the folder path option.
             if(st==null){
                 st = BoxReleaseConst.SaveToType.FOLDERPATH;
             }
            // Nothing changes while UploadToConfig is disabled or has no entry yet, so a disable
            // done by setEnabledComponent is not undone here.
            if(!enabledParams.containsKey("UploadToConfig")|| !enabledParams.get("UploadToConfig")){
                return; 
            }
            BoxReleaseConst.ConflictAction selectedConflictAction = (BoxReleaseConst.ConflictAction) cmbConflictAction.getSelectedItem();
            Boolean fileIdRestricted = false;
            // Only the NEW_VERSION conflict action allows uploading into an existing file, so the
            // Existing File radio is enabled for it and disabled for every other action.
            if(selectedConflictAction == BoxReleaseConst.ConflictAction.NEW_VERSION){
                if(!radbtnFileId.isEnabled()){
                    radbtnFileId.setEnabled(true);
                }
            }
            else{
                fileIdRestricted = true;
                if(radbtnFileId.isEnabled()){
                    radbtnFileId.setEnabled(false);
                }
            }
            Boolean folderPathEnabled = false;
            Boolean folderIdEnabled= false;
            Boolean  fileIdEnabled= false;
            // Decides which one of the three groups becomes active. Example: FILE_ID requested
            // while REPLACE is selected gives fileIdRestricted true, so the folder path group is
            // enabled and its radio selected instead. The lines below then set each group's radio
            // and inputs from its flag.
            switch(st){
                case FILE_ID:
                    if(fileIdRestricted){
                        folderPathEnabled = true;
                    }
                    else{
                        fileIdEnabled = true;
                    }
                    break;

                 case FOLDER_ID:
                     folderIdEnabled = true;
                     break;

                 case FOLDERPATH:
                      folderPathEnabled = true;
                     break;

                 default:
                     break;
            }
           // folder path options
            radbtnFolderPath.setSelected(folderPathEnabled);
            destFolderLbl.setEnabled(folderPathEnabled);
            txtFolderpath.setEnabled(folderPathEnabled);
            btnVarFolderPath.setEnabled(folderPathEnabled);
            btnFolderPathBrowse.setEnabled(folderPathEnabled);
            lblFolderPathInfo.setEnabled(folderPathEnabled);
           // folder id options
            radbtnFolderId.setSelected(folderIdEnabled);
            txtFolderId.setEnabled(folderIdEnabled);
            lblFolderID.setEnabled(folderIdEnabled);
            btnFolderIdBrowse.setEnabled(folderIdEnabled);
            // file id options
            radbtnFileId.setSelected(fileIdEnabled);
            txtFileId.setEnabled(fileIdEnabled);
            lblFileID.setEnabled(fileIdEnabled);
            btnVarFileId.setEnabled(fileIdEnabled);
   
    }

     /**
      * Disables every save-to radio and input at once and clears their selection flags, without
      * consulting enabledParams.
      */
     private void disableSaveToConfig(){
            radbtnFolderPath.setSelected(false);
            radbtnFolderPath.setEnabled(false);
            radbtnFolderId.setEnabled(false);
            radbtnFileId.setEnabled(false);
            destFolderLbl.setEnabled(false);
            txtFolderpath.setEnabled(false);
            btnVarFolderPath.setEnabled(false);
            btnFolderPathBrowse.setEnabled(false);
            lblFolderPathInfo.setEnabled(false);
            radbtnFolderId.setSelected(false);
            txtFolderId.setEnabled(false);
            lblFolderID.setEnabled(false);
            btnFolderIdBrowse.setEnabled(false);
            radbtnFileId.setSelected(false);
            txtFileId.setEnabled(false);
            lblFileID.setEnabled(false);
            btnVarFileId.setEnabled(false);
    }
    
    /**
     * Lists every conflict action.
     */
    private void populateConflictActionOptions(){
         populateConflictActionOptions(new  ArrayList<>());
    }
    
    /**
     * Rebuilds the combo in enum declaration order, skipping the excluded actions. The combo holds
     * the enum constants themselves, which the action handler casts and getValues serializes to
     * XML.
     */
    private void populateConflictActionOptions(List<BoxReleaseConst.ConflictAction> excludeOptions){
           cmbConflictAction.removeAllItems();
           for (BoxReleaseConst.ConflictAction ca : BoxReleaseConst.ConflictAction.values()) {
                if(!excludeOptions.contains(ca)){
                    cmbConflictAction.addItem(ca);
                }
                
            }
    }
    
     

    /**
     * Called with the stored parameter definitions. It fills the controls, appends missing
     * definitions with defaults, converts DestFolder and DestSubFolder into UploadToConfig,
     * installs the folder path filter and, outside destination mode, builds the two metadata
     * tables. The caller's list is modified when that conversion runs. In destination mode it
     * returns before the table setup, leaving the table models unset.
     */
    @Override
    public void init(List<ReleaseParam.Def> parameters, boolean isDestination, IServerValidator validator, IInfoProvider infoProvider) {

        isDestConfig = isDestination;
        this.infoProvider = infoProvider;
        // Working copy, so the defaults appended after the loop reach getValues without being
        // added to the caller's list.
        params = new ArrayList<>(parameters);
        // Capacity sized for the 0.75 load factor so the map never resizes: 12 parameters give
        // (int)(12/0.75)+1 = 17.
        enabledParams = new HashMap<>((int)(params.size()/0.75)+1);

        // Reset state left by an earlier init, so folder mappings of a previous configuration do
        // not carry over.
        folderMappings.clear();
        folderMappinUsedPath = null;
        jTabbedPane1.setEnabledAt(3,false);// by default folder metadadata tab is disabled and will be enabled if folder path exists.
        confDocClassBtn.setEnabled(false);

        // The thread count and the credentials are editable only in destination mode.
        threadsSpn.setEnabled(isDestination);
        enterpriseIdTF.setEnabled(isDestination);
        clientIdTF.setEnabled(isDestination);
        clientSecretTF.setEnabled(isDestination);
        keyIdTF.setEnabled(isDestination);
        privKeyTF.setEnabled(isDestination);
        // The combo must hold ConflictAction constants before the ConfliectAction value is applied
        // in the loop, because setSelectedItem selects nothing for an item that is not in the
        // list.
        populateConflictActionOptions();

        if(isDestConfig){
            // the document metadata tab is not used for destinations
            jTabbedPane1.setEnabledAt(2,false);
        }

        // Records which parameters were supplied, so missing ones can be appended with defaults
        // after the loop and the DestFolder and DestSubFolder values can be converted.
        boolean conflictActionExists = false;
        boolean createSharedLinkUrlExists =  false;
        boolean uploadToConfigParamExists = false;
        boolean folderIdxMappingsParamExists = false;
        boolean deprecatedDestFolderExists = false;
        boolean deprecatedDestSubfolderExists = false;
        boolean deprecatedDestFolderDefined = false;
        boolean deprecatedDestSubfolderDefined = false;

        for (ReleaseParam.Def param : parameters) {
            final String pn = param.getName();
            // A null value is handled as empty text; pvFinal is an effectively final copy for the
            // lambdas below.
            String pv = param.getValue();
            if (pv == null)
                pv = "";
            final String pvFinal = pv;
            switch (pn) {
                case "BoxThreads":
                    // An empty value keeps the spinner at its minimum of 1; any other value must
                    // parse as an integer or init throws NumberFormatException.
                    if (pv.isEmpty()) {
                        continue;
                    }
                    threadsSpn.setValue(Integer.parseInt(pv));
                    break;
                case "EnterpriseId":
                    enterpriseIdTF.setText(!pv.isEmpty() ? pv : "");
                    break;
                case "ClientId":
                    clientIdTF.setText(!pv.isEmpty() ? pv : "");
                    break;
                case "ClientSecret":
                    // Forces the wrapped parameter to be handled as a password.
                    if(!param.isPassword()){
                        param.getWrappedParameter().setPassword(true);
                    }
                    // A value that can still be decrypted here was encrypted one time too many;
                    // the decrypted text is used and a warning is logged. When decryption throws,
                    // the value is kept exactly as given.
                    if (pv != null && !pv.isEmpty())
                    {
                        try
                        {
                            pv = EncryptUtils.decryptString(pv);
                            Logger.getLogger(ReleaseToBoxSetupPanel.class).warn("Client Secret value is double-encrypted. Nevertheless the value was decrypted successfully.");
                        }
                        catch(Exception ex){
                            // presume value is single-encrypted - expected value
                        }
                    }
                    
                    // An empty value or one equal to this fixed literal leaves the secret field
                    // blank.
                    if (pv.isEmpty() || pv.equals("412400a0-8cd3-11ed-91cc-24fd52446bed")
                       ) {
                        pv="";
                    }
                    clientSecretTF.setText(pv);
                    break;
                case "KeyId":
                    keyIdTF.setText(!pv.isEmpty() ? pv : "");
                    break;
                case "PrivateKey":
                    if(!param.isPassword()){
                        param.getWrappedParameter().setPassword(true);
                    }
                    // Empty or equal to the same literal as for ClientSecret: no key is decoded
                    // and privKey stays null, so getBoxConnector later asks for a key.
                    if(pv.isEmpty() || pv.equals("412400a0-8cd3-11ed-91cc-24fd52446bed")){
                        continue;
                    }

                    // decodeKeys returns the private key at index 0 and the public key at index 1;
                    // the combo then shows the MD5 checksum of the public key encoding as the
                    // key's label.
                    Key[] keys = BoxReleaseConst.decodeKeys(pv);
                    privKey = (PrivateKey) keys[0];
                    pubKey = (PublicKey) keys[1];
                     privKeyTF.removeAllItems();
                     privKeyTF.addItem(MD5Checksum.getMD5Checksum(new ByteArrayInputStream(pubKey.getEncoded())));
                    break;
                case "AppUser":
                    if (pv.isEmpty()) {
                        continue;
                    }
                    // Deserialized with this class's loader set as context loader so BoxUser
                    // resolves during XML parsing; every XML value below is read the same way.
                    boxUser = CustomClassLoaderUtils.executeWithContextClassLoader(
                            ReleaseToBoxSetupPanel.class.getClassLoader(), 
                            () -> (BoxUser)ObjUtils.objFromXml(pvFinal));
                    appuserTF.removeAllItems();
                    appuserTF.addItem(boxUser.getName());
                    
                    break;
                    
                case "DestFolder":
                    // DestFolder is made optional, and its value is kept only for the conversion
                    // after the loop. In destination mode a non-overridable parameter counts as
                    // defined, which is what lets its value survive that conversion.
                    if(param.isRequired()){
                        param.getWrappedParameter().setRequired(false);
                    }
                    if(pv != null && !pv.isEmpty())
                        deprecatedParamDestFolder = CustomClassLoaderUtils.executeWithContextClassLoader(
                            ReleaseToBoxSetupPanel.class.getClassLoader(), 
                            () -> (String[])ObjUtils.objFromXml(pvFinal));
                        
                    deprecatedDestFolderExists = true;
                    if(isDestination && !param.isOverridable()){
                        deprecatedDestFolderDefined=true;
                    }
                    break;
                    
               case "DestSubFolder":
                   if(param.isRequired()){
                        param.getWrappedParameter().setRequired(false);
                    }
                   deprecatedParamDestSubFolder = pv;
                   deprecatedDestSubfolderExists = true;
                   if(isDestination && !param.isOverridable()){
                     deprecatedDestSubfolderDefined=true;
                   }
                   break;        
                case "DocMappings":
                    if (pv.isEmpty()) {
                        continue;
                    }
                    // decodeTypeMappings may return null, in which case no mapping is loaded.
                    IndexClassMapping[] tms = IndexClassMapping.decodeTypeMappings(pv);
                    if (tms == null) {
                        continue;
                    }

                for (IndexClassMapping tm : tms) {
                    // Each mapping is keyed by the index class name stored in it. A mapping
                    // without a name goes to the only index class when exactly one exists: the
                    // batch key for a batch class, the class name otherwise. Example: one document
                    // class Invoice and an unnamed mapping give the key Invoice. With several
                    // classes the key stays null, and the cleanup later in init drops it because
                    // no row name equals null.
                    String docClassName = null;
                    if(tm != null){
                        docClassName = tm.getIndexClassName();
                        if (docClassName == null) {
                            // Requires infoProvider to implement IInfoProvider2; the cast throws
                            // ClassCastException otherwise.
                            Map<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> icInfo = ((IInfoProvider2) infoProvider).getMultiIndexFieldsInformation();
                            if (icInfo.size() == 1) {
                                for (IInfoProvider2.IndexClassInfo ici : icInfo.keySet()) {
                                    if (ici.getType() == IInfoProvider.IndexClassType.BATCH) {
                                        docClassName = "__boxexport_batch_indexing_class_";
                                    }
                                    else{
                                        docClassName = ici.getName();
                                    }
                                }
                            }
                        }
                    }
                    idxClsToBoxTemplMappings.put(docClassName, tm);
                }
                break;

                case "FolderIndexingMappings":
                    // Flag set before the empty check, so an empty value still counts as present
                    // and no default definition is appended.
                    folderIdxMappingsParamExists = true;
                    if (pv.isEmpty()) {
                        continue;
                    }
                    List<Pair<String,IndexClassMapping>> ftms = CustomClassLoaderUtils.executeWithContextClassLoader(
                            ReleaseToBoxSetupPanel.class.getClassLoader(), 
                            () -> (List<Pair<String,IndexClassMapping>>)ObjUtils.objFromXml(pvFinal));
                    // A null result keeps the list that was cleared at the start of init.
                    if (ftms != null) {
                        folderMappings = ftms;
                    }
                    break;
                    
               case "DeleteDocImages": 
                    if (pv.isEmpty()) {
                        continue;
                    }
                    delImagesChk.setSelected(Boolean.parseBoolean(pv));
                    break;
                    
               case "ConfliectAction": 
                   // The parameter name is spelled ConfliectAction in every place it is read,
                   // written or enabled, so all of them must use this same spelling.
                   conflictActionExists=true;
                   if (pv.isEmpty()) {
                        continue;
                    }
                    BoxReleaseConst.ConflictAction ca = CustomClassLoaderUtils.executeWithContextClassLoader(
                            ReleaseToBoxSetupPanel.class.getClassLoader(), 
                            () -> (BoxReleaseConst.ConflictAction)ObjUtils.objFromXml(pvFinal));
                    // Finds the item only because the combo was filled with ConflictAction
                    // constants before the loop.
                    cmbConflictAction.setSelectedItem(ca);
                    break;
               case "CreateSharedLinkUrl":
                   createSharedLinkUrlExists = true;
                   if (pv.isEmpty()) {
                        continue;
                    }
                    createSharedLinkUrlChk.setSelected(Boolean.parseBoolean(pv));
                    break;
                    
               case "UploadToConfig":
                    uploadToConfigParamExists = true;
                    // An empty value applies the default save-to type. updateSaveToConfig returns
                    // at once while UploadToConfig has no enabled entry, but currentSaveToType is
                    // still recorded.
                    if (pv.isEmpty()) {
                        // default saveTo
                        updateSaveToConfig(BoxReleaseConst.DEFAULT_PARAM_UPLOAD_TO_CONFIG.type);
                        currentSaveToType = BoxReleaseConst.DEFAULT_PARAM_UPLOAD_TO_CONFIG.type;
                        continue;
                    }
                    // Treat the option as enabled unless setEnabledComponent has already stored a
                    // flag for it.
                    if(!enabledParams.containsKey("UploadToConfig")){
                        enabledParams.put("UploadToConfig", true);
                    }
                    BoxReleaseConst.SaveToConfig saveToConfig = CustomClassLoaderUtils.executeWithContextClassLoader(
                            ReleaseToBoxSetupPanel.class.getClassLoader(), 
                            () -> (BoxReleaseConst.SaveToConfig)ObjUtils.objFromXml(pvFinal));
                    // While this flag is set, uploadOptionChanged returns immediately, so
                    // selecting a radio here cannot trigger the folder mapping prompts.
                    muteUploadOptionChanged = true;
                    // Only the field belonging to the stored type is filled; the other two keep
                    // their text.
                    switch (saveToConfig.type){
                        case FILE_ID:
                            radbtnFileId.setSelected(true);
                            txtFileId.setText(saveToConfig.fileId);
                           currentSaveToType = BoxReleaseConst.SaveToType.FILE_ID;
                            break;
                        case FOLDER_ID:
                            radbtnFolderId.setSelected(true);
                            txtFolderId.setText(saveToConfig.folderId);
                            currentSaveToType = BoxReleaseConst.SaveToType.FOLDER_ID;
                            break;
                            
                        case FOLDERPATH:
                            radbtnFolderPath.setSelected(true);
                            txtFolderpath.setText(saveToConfig.folderPath);
                           currentSaveToType = BoxReleaseConst.SaveToType.FOLDERPATH;
                            break;
                            
                       default:
                           break;
                              
                    }
                    muteUploadOptionChanged = false;
                    
                    // Apply the enable state first, then restrict the conflict actions to the
                    // stored type.
                    updateSaveToConfig(saveToConfig.type);
                    updateConfictOptions(saveToConfig.type);
                    break;
                    
               

                default:
                    // ignore all parameters we are not aware of
                    break;
            }
        }

        // Definitions missing from the stored configuration are appended to params with their
        // defaults, so getValues emits them.
        if(!conflictActionExists){
            params.add(DestinationHelper.createParamConflictAction().getDef());
        }
        if(!createSharedLinkUrlExists){
            params.add(DestinationHelper.createParamSharedLinkUrl().getDef());
        }

        if(!folderIdxMappingsParamExists){
            params.add(DestinationHelper.createParamFolderIdxMappings().getDef());
        }

        // Converts DestFolder and DestSubFolder into an UploadToConfig definition with a folder
        // path when no UploadToConfig was supplied. Example outside destination mode: DestFolder
        // ["1", "Archive"] and DestSubFolder Invoices give Archive/Invoices; with element 0 equal
        // to "0" the result is /Invoices. The new definition goes into both params and the
        // caller's list.
        if(!uploadToConfigParamExists && (deprecatedDestFolderExists || deprecatedDestSubfolderExists)){
            ReleaseParam.Def paramDef = null;
            paramDef = DestinationHelper.createParamUploadToConfig().getDef();
            params.add(paramDef);
            parameters.add(paramDef);
            enabledParams.put("UploadToConfig", true);
             String combinedPath = "";
             Boolean hasDestFolderOrSubFolderValue = false;
             BoxReleaseConst.SaveToType savetotype=null;
            // Only a two-element DestFolder value is converted.
            if(deprecatedParamDestFolder != null && deprecatedParamDestFolder.length == 2){
                // delete deprecated param
               Iterator<ReleaseParam.Def> iter = parameters.iterator();
                // The removal runs on the caller's list, not on params, so params still holds
                // DestFolder and getValues writes it as empty text.
                while (iter.hasNext()) {
                    ReleaseParam.Def p = iter.next();
                    if (p.getName().equals("DestFolder")) {
                        iter.remove();
                    }
                }

                // In destination mode an overridable DestFolder is dropped: the path part is
                // discarded and the array cleared.
                if(isDestination && !deprecatedDestFolderDefined){
                  combinedPath = "";
                  deprecatedParamDestFolder = null;
                }
                else{
                  if(deprecatedParamDestFolder[0].equals("0")){
                        combinedPath = "";
                  }
                  else{
                        combinedPath += deprecatedParamDestFolder[1];
                  }
                  hasDestFolderOrSubFolderValue = true;
                }

            }

            if(deprecatedParamDestSubFolder != null && !deprecatedParamDestSubFolder.isEmpty()){
                // delete deprecated param
                Iterator<ReleaseParam.Def> iter = parameters.iterator();
                while (iter.hasNext()) {
                    ReleaseParam.Def p = iter.next();
                    if (p.getName().equals("DestSubFolder")) {
                        iter.remove();
                    }
                }

                // In destination mode an overridable DestSubFolder resets the combined path to
                // empty, discarding any folder part set above.
                if(isDestination && !deprecatedDestSubfolderDefined){
                   combinedPath = "";
                   deprecatedParamDestFolder = null;
                }
                else{
                    // uploadToConfigParamExists is always false inside this block, so the path
                    // built from DestFolder above is kept.
                    if(uploadToConfigParamExists){
                        combinedPath = txtFolderpath.getText();
                    }
                    combinedPath += ("/" + deprecatedParamDestSubFolder);
                    hasDestFolderOrSubFolderValue = true;
                }
            }
            // Select the folder path option when a value was converted; in destination mode the
            // new definition is made non-overridable.
            if(hasDestFolderOrSubFolderValue){
                updateSaveToConfig(BoxReleaseConst.SaveToType.FOLDERPATH);
                if(isDestination && paramDef != null){
                    paramDef.getWrappedParameter().setOverridable(false);
                }
            }
            // The text is set before the document filter below is installed, so this neither
            // prompts nor rebuilds folderMappings.
            txtFolderpath.setText(combinedPath);
        }

       // Every edit of the folder path passes through this filter. Outside destination mode, if
       // any folder segment already has a template, the user must confirm and a cancel drops the
       // edit; after an accepted edit the segment list is rebuilt. JTextComponent.setText replaces
       // the content through AbstractDocument.replace, so programmatic path changes are filtered
       // too.
       AbstractDocument doc = (AbstractDocument)txtFolderpath.getDocument();
        doc.setDocumentFilter(new DocumentFilter(){
            @Override
          public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {

                if(!isDestination && hasFolderMappings() ){
                    boolean isOK = promptToClearFPMappings();
                     if(!isOK){
                         return;
                     }
                }
                super.insertString(fb, offset, string, attr);
                // In destination mode no folder mappings are kept, so the edit is applied without
                // rebuilding.
                if(isDestination){
                  return;
                }
                updateFolderMappings();
          }

          @Override
          public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
              if(!isDestination && hasFolderMappings() ){
                  boolean isOK = promptToClearFPMappings();
                   if(!isOK){
                        return;
                   }
              }
              super.remove(fb, offset, length);
              if(isDestination){
                  return;
              }
             updateFolderMappings();
          }

          @Override
          public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
              if(!isDestination && hasFolderMappings() ){
                  boolean isOK = promptToClearFPMappings();
                   if(!isOK){
                        return;
                   }
              }
              super.replace(fb, offset, length, text, attrs);
              if(isDestination){
                  return;
              }
              updateFolderMappings();
          }
        });

        if (isDestConfig) {
            // do not display metadata mappings in destination mode
            return;
        }

        // An empty map marks the templates as not yet loaded; the configure methods fetch them on
        // first use.
        boxTemplateMap = Collections.EMPTY_MAP;

        // Requires infoProvider to implement IInfoProvider2, as in the DocMappings case.
        Map<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> multiIdxFieldsInfo = ((IInfoProvider2) infoProvider).getMultiIndexFieldsInformation();
        idxClsFields = new LinkedHashMap<>();
        // With several index classes and at most one stored mapping, the table shows a single
        // batch row; with more mappings it shows one row per class. A single class gives one row
        // and no classes give none. Example: a batch class plus two document classes and no
        // mappings give the one row Batch fields.
        if (multiIdxFieldsInfo.size() > 1) {
            if (idxClsToBoxTemplMappings.size() <= 1) { // batch or cascade (only one idx cls is mapped in cascade)
                // batch -> create pseudo-entry representing the batch
                IInfoProvider2.IndexClassInfo foundIci = null;
                for (IInfoProvider2.IndexClassInfo ici : multiIdxFieldsInfo.keySet()) {
                    if (ici.getType() == IInfoProvider.IndexClassType.BATCH) {
                        foundIci = ici;
                        break;
                    }
                }
                // A multi-class setup in this branch must include a batch class, otherwise init
                // throws.
                if(foundIci == null){
                    throw new RuntimeException("Failed to find the batch class of the current batch.");
                }
                // Wrapping gives the batch row the batch key as its name, so table lookups and the
                // cleanup below use the same key as the stored mappings.
                IInfoProvider2.IndexClassInfo indexClassInfo = createIndexClassInfo(foundIci);
                idxClsFields.put(indexClassInfo, multiIdxFieldsInfo.get(foundIci));
            } else { // need to map individual indexing classes
                for (IInfoProvider2.IndexClassInfo ici : multiIdxFieldsInfo.keySet()) {
                    IInfoProvider2.IndexClassInfo indexClassInfo = createIndexClassInfo(ici);
                    idxClsFields.put(indexClassInfo, multiIdxFieldsInfo.get(ici));
                }
            }
        } else if (!multiIdxFieldsInfo.isEmpty()) {
            Map.Entry<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> entry
                    = multiIdxFieldsInfo.entrySet().iterator().next(); // get first entry
            IInfoProvider2.IndexClassInfo indexClassInfo = createIndexClassInfo(entry.getKey());
            idxClsFields.put(indexClassInfo, multiIdxFieldsInfo.get(entry.getKey()));
        }

        // Drops stored mappings whose key names no table row, for example a class that no longer
        // exists or an entry stored under a null key. Removal happens in a second loop because
        // removing while iterating keySet would throw ConcurrentModificationException.
        ArrayList<String> docclassMappingsToBeRemoved = new ArrayList<>();
        for( String dcmName :  idxClsToBoxTemplMappings.keySet()){
            boolean found = false;
            for(IInfoProvider2.IndexClassInfo dc : idxClsFields.keySet()){
                if(dc.getName().equals(dcmName)){
                    found = true;
                    break;
                }
            }
            if(!found){
                docclassMappingsToBeRemoved.add(dcmName);
            }
        }

        for( String dcmName :  docclassMappingsToBeRemoved){
            idxClsToBoxTemplMappings.remove(dcmName);
        }


        // The model reads idxClsFields and the mapping map live, so it is created only after both
        // are settled for this init.
        idxClassesTableModel = new DocClassesTableModel();
        tblIdxClsToBoxTmpl.setModel(idxClassesTableModel);
        docClassPnl.setVisible(true);

        // confDocClassBtn was disabled at the start of init and is enabled only while a row is
        // selected.
        tblIdxClsToBoxTmpl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent event) {
                if (tblIdxClsToBoxTmpl.getSelectedRowCount() > 0) {
                    confDocClassBtn.setEnabled(true);
                }
                else{
                    confDocClassBtn.setEnabled(false);
                }
            }
        });



        folderTableModel = new FolderTableModel();
        tblFldrsToBoxCascTmpl.setModel(folderTableModel);
        folderClassPnl.setVisible(true);

        tblFldrsToBoxCascTmpl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent event) {
                if (tblFldrsToBoxCascTmpl.getSelectedRowCount() > 0) {
                    confFolderClassBtn.setEnabled(true);
                }
                else{
                    confFolderClassBtn.setEnabled(false);
                }
            }
        });

        // Enable the Folder Metadata tab when a path was loaded or converted above.
        if(!txtFolderpath.getText().isEmpty()){
            jTabbedPane1.setEnabledAt(3,true);
        }
    }

    /**
     * Builds a detached copy of an index class info, with batch classes renamed to the batch key
     * so mapping keys and row names agree. The anonymous class keeps Object identity for equals
     * and hashCode, so idxClsFields lookups work only with the very instance stored as key, which
     * column 0 of the document table returns.
     */
    private IInfoProvider2.IndexClassInfo createIndexClassInfo(final IInfoProvider2.IndexClassInfo ici){
        final String iciName = ici.getType() == IInfoProvider.IndexClassType.BATCH ? "__boxexport_batch_indexing_class_" : ici.getName();
        final int iciLevelsAbove = ici.getLevelsAbove();
        final  IInfoProvider.IndexClassType iciType = ici.getType();

        IInfoProvider2.IndexClassInfo indexClassInfo = new IInfoProvider2.IndexClassInfo() {

            @Override
            public String getName() {
                return iciName;
            }
            @Override
            public int getLevelsAbove() {
                return iciLevelsAbove;
            }
            @Override
            public IInfoProvider.IndexClassType getType() {
                 return iciType; 
            }
            
            // Text shown in column 0 of the document table; an unknown type throws AssertionError.
            @Override
            public String toString() {
                String s;
                switch (iciType) {
                    case BATCH:
                        s = "Batch fields";
                        break;
                    case FOLDER:
                        s = String.format("This Folder class (%s)", getName());
                        break;
                    case DOCUMENT:
                        s = String.format("This Document class (%s)", getName());
                        break;
                    default:
                        throw new AssertionError();
                }
                return s;
            }
        };
        return indexClassInfo;
    }

    /**
     * Produces one value per definition in params; names not handled below get empty text.
     * Structured values are XML or encoded strings in the same forms init reads back.
     */
    @Override
    public Map<ReleaseParam.Def, String> getValues() {
        // Same load-factor sizing as enabledParams in init.
        Map<ReleaseParam.Def, String> paramValues = new HashMap<>((int)(params.size()/0.75)+1);

        for (ReleaseParam.Def p : params) {
            String pn = p.getName();
            String pv = "";
            if (pn.equals("BoxThreads")) {
                pv = threadsSpn.getValue().toString();
            }
            else if (pn.equals("EnterpriseId")){
                 pv = enterpriseIdTF.getText().trim();
            }
            else if (pn.equals("ClientId")) {
                pv = clientIdTF.getText().trim();
            }
            else if (pn.equals("ClientSecret")) {
                pv = clientSecretTF.getText().trim();
            }
            else if (pn.equals("KeyId")) {
                pv = keyIdTF.getText().trim();
            }
            else if (pn.equals("PrivateKey")) {
                // The key pair is encoded only in destination mode; otherwise the value is null
                // rather than empty text.
                if(isDestConfig){
                    if (privKey != null) {
                        pv = BoxReleaseConst.encodeKeys(privKey, pubKey);
                    } 
                }
                else{
                    pv = null;
                }
            }
            else if (pn.equals("AppUser")) {
                // Without a chosen App user the value stays empty, which init skips on the next
                // load.
                if (boxUser != null) {
                    pv = ObjUtils.objToXml(boxUser);
                }
            }
            else if (pn.equals("DestFolder")){
                pv = "";
            }
            else if (pn.equals("DocMappings")) {
                // An empty mapping map leaves the value empty, which init skips when loading.
                IndexClassMapping[] tms = null;
                if (!idxClsToBoxTemplMappings.isEmpty()) {
                    tms = new ArrayList<>(idxClsToBoxTemplMappings.values()).toArray(new IndexClassMapping[idxClsToBoxTemplMappings.size()]);
                }
                if (tms != null) {
                    pv = IndexClassMapping.encodeTypeMappings(tms);
                }
            }
            else if (pn.equals("FolderIndexingMappings")) {
                // The list is serialized even when it is empty.
                List<Pair<String,IndexClassMapping>>  ftms = folderMappings;
                if (ftms != null) {
                    pv = ObjUtils.objToXml(ftms);
                }
            }
             else if (pn.equals("DeleteDocImages")) {
                pv = Boolean.toString(delImagesChk.isSelected());
             }
            else if (pn.equals("DestSubFolder")){
                pv = "";
            }
            else if (pn.equals("ConfliectAction")){
                // Stores the selected ConflictAction as XML, which init deserializes with this
                // class's loader.
                pv = ObjUtils.objToXml(cmbConflictAction.getSelectedItem());
            }
             else if (pn.equals("CreateSharedLinkUrl")) {
                pv = Boolean.toString(createSharedLinkUrlChk.isSelected());
            }
             else if (pn.equals("UploadToConfig")) {
                  // All three target fields are saved whatever type is selected;
                  // getSelectedSaveToType throws if no radio is selected.
                  BoxReleaseConst.SaveToConfig stc = new BoxReleaseConst.SaveToConfig(getSelectedSaveToType(), txtFolderpath.getText(), txtFolderId.getText(), txtFileId.getText());
                pv = ObjUtils.objToXml(stc);
            }
             
            paramValues.put(p, pv);
        }
        return paramValues;
    }

    /**
     * Checks the radios in a fixed order, folder path, folder ID, then file ID; buttonGroup3 keeps
     * at most one of them selected.
     */
    private BoxReleaseConst.SaveToType getSelectedSaveToType(){
        BoxReleaseConst.SaveToType st = null;
         if(radbtnFolderPath.isSelected()){
             st = BoxReleaseConst.SaveToType.FOLDERPATH;
             
        }
        else if(radbtnFolderId.isSelected()){
             st = BoxReleaseConst.SaveToType.FOLDER_ID;   
        }
        else if(radbtnFileId.isSelected()){
             st = BoxReleaseConst.SaveToType.FILE_ID;
        }
        else{
            throw new RuntimeException("Failed to determine which Save To is selected");
        }
        return st;
    }

    @Override
    public boolean useComponentsAnnotations() {
        return false;
    }

    /**
     * Stores the flag before touching any control, because updateSaveToConfig and validateRC read
     * it. Names without controls here, such as the credentials, are only recorded.
     */
    @Override
    public void setEnabledComponent(String paramName, boolean enabled) {

        enabledParams.put(paramName, enabled);

        if (paramName.equals("AppUser")) {
            appuserTF.setEnabled(enabled);
        }
         else if (paramName.equals("ConfliectAction")) {
            cmbConflictAction.setEnabled(enabled);
        }
          else if (paramName.equals("CreateSharedLinkUrl")) {
            createSharedLinkUrlChk.setEnabled(enabled);
        }
        else if (paramName.equals("DocMappings")) {
            tblIdxClsToBoxTmpl.setEnabled(enabled);
        }
        else if (paramName.equals("DeleteDocImages")) {
            delImagesChk.setEnabled(enabled);
        }
        else if (paramName.equals("UploadToConfig")) {
            // Enables or disables every save-to control; updateSaveToType then narrows an enable
            // to the selected type and the allowed conflict action, and returns early on a disable
            // so all controls stay off.
            radbtnFolderPath.setEnabled(enabled);
            txtFolderpath.setEnabled(enabled);
            btnVarFolderPath.setEnabled(enabled);
            btnFolderPathBrowse.setEnabled(enabled);
            lblFolderPathInfo.setEnabled(enabled);
            radbtnFolderId.setEnabled(enabled);
            txtFolderId.setEnabled(enabled);
            lblFolderID.setEnabled(enabled);
            btnFolderIdBrowse.setEnabled(enabled);
            radbtnFileId.setEnabled(enabled);
            txtFileId.setEnabled(enabled);
            lblFileID.setEnabled(enabled);
            btnVarFileId.setEnabled(enabled); 
            updateSaveToType();
        }

    }

    /**
     * Checks run in order and the first problem ends validation. In destination mode the
     * credentials must be complete. An enabled AppUser requires a chosen user. An enabled
     * DocMappings with no mappings asks for confirmation and returns the answer directly, so
     * nothing after it is checked.
     */
    @Override
    public boolean validateRC() {
        String msg = null;
        JComponent comp = null;

        // getBoxConnector(true) shows its own message and focuses the missing field, so a null
        // result only fails validation.
        if (isDestConfig) {
            BoxConnector boxCon = getBoxConnector(true);
            if (boxCon == null) {
                return false;
            }
        }
        // Both AppUser and DocMappings must have entries in enabledParams; a missing entry unboxes
        // null and throws.
        if(enabledParams.get("AppUser") && boxUser == null){
            msg = "Please select an App user";
            comp = appuserTF;
        }
        else if(enabledParams.get("DocMappings")){
            String question = null;
            if(idxClsToBoxTemplMappings.isEmpty()){
                question = "<html>No metadata values have been configured.<br>Files will be uploaded to Box without any metadata <br>(e.g. indexed field values).<br>Are you sure you want to continue saving?";
            }
            if(question != null){
                int selOpt = JOptionPane.showConfirmDialog(this, question, null, JOptionPane.YES_NO_OPTION);
                return (selOpt == JOptionPane.YES_OPTION);
            }
        }

        // Bring the tab holding the offending control to front before the message, then focus that
        // control.
        if (msg != null) {
            ComponentUtils.switchToAncestorTabOf(comp);
            JOptionPane.showMessageDialog(this, msg);
            comp.requestFocusInWindow();
            return false;
        }
        return true;
    }

    /**
     * No checks against the published fields; null reports no problem.
     */
    @Override
    public String prePublishFieldsValidate(IInfoProvider infoProvider) {
        return null;
    }

    // reuses the cached connector while the credentials are unchanged, otherwise creates a new one
    private BoxConnector getBoxConnector(boolean showMessages) {
        // Field values are used untrimmed here, while acquireBoxTemplates trims them for its own
        // emptiness check.
        String enterpriseId = enterpriseIdTF.getText();
        String clientId = clientIdTF.getText();
        String clientSecret = clientSecretTF.getText();
        String keyId = keyIdTF.getText();

        String msg = null;
        JComponent comp = null;

        // Only the first missing credential is reported, in field order from Enterprise ID to the
        // private key.
        if (enterpriseId.isEmpty()) {
            msg = "Please enter the Enterprise ID";
            comp = enterpriseIdTF;
        } else if (clientId.isEmpty()) {
            msg = "Please enter the Client ID";
            comp = clientIdTF;
        } else if (clientSecret.isEmpty()) {
            msg = "Please enter the Client secret";
            comp = clientSecretTF;
        } else if (keyId.isEmpty()) {
            msg = "Please enter the Key ID";
            comp = keyIdTF;
        } else if (privKey == null) {
            msg = "Please provide the Private Key";
            comp = privKeyTF;
        }

        if (msg != null) {
            if (showMessages) {
                ComponentUtils.switchToAncestorTabOf(comp);
                JOptionPane.showMessageDialog(this, msg);
                if (comp != null) {
                    comp.requestFocusInWindow();
                }
            }
            return null;
        }
        
        // The cached connector is reused only when every credential string and the encoded private
        // key bytes equal the current ones. Example: editing only the Key ID builds a new
        // connector, and the old one is dropped.
        if (boxConnector != null && 
            boxConnector.getClientId().equals(clientId) &&
            boxConnector.getClientSecret().equals(clientSecret) &&
            boxConnector.getEnterpriseId().equals(enterpriseId) &&
            boxConnector.getKeyId().equals(keyId) &&
            Arrays.equals(boxConnector.getPrivateKey().getEncoded(), privKey.getEncoded()))
        {
             return boxConnector;
        }

        // A new connector starts without a user; the browse methods call setUser before each use.
        boxConnector = new BoxConnector(clientId, clientSecret, enterpriseId, keyId, privKey);
        return boxConnector;
    }

    /**
     * Fetches all Box templates into boxTemplateMap. Returns false without a message when a
     * credential is missing, and false after showing an error when the fetch fails; in both cases
     * the map is left unchanged.
     */
    private boolean acquireBoxTemplates() {
        String enterpriseId = enterpriseIdTF.getText().trim();
        String clientId = clientIdTF.getText().trim();
        String clientSecret = clientSecretTF.getText().trim();
        String keyId = keyIdTF.getText().trim();

        // Values are trimmed for this check, so a field holding only spaces counts as empty.
        if (enterpriseId.isEmpty() || clientId.isEmpty() || clientSecret.isEmpty() || keyId.isEmpty() || privKey == null) {
            return false;
        }

        BoxConnector boxCon = getBoxConnector(false);

        final List<BoxTemplate> templates = new ArrayList<>();

        // The fetch runs in the wait dialog's runnable, which cannot throw checked exceptions, so
        // errors are passed out through this holder and checked after displayEDT returns.
        Holder<Exception> error = new Holder<>(null);
        try {
            WaitDialog.displayEDT(new WaitDialog.Runnable() {
                @Override
                public void run(WaitDialog waitDialog) {
                    try {
                        templates.addAll(boxCon.getTemplates());
                    } catch (Exception ex) {
                        error.set(ex);
                    }
                }
            }, this, "Loading Box templates, please wait...");
        } catch (Exception e) {
        }
        if(error.value != null){
            ErrorHandler.handleError(this, "Error while fetching Box templates", error.value);
            return false;
        }

        // Sized for the 0.75 load factor; templates sharing a key keep the last one fetched.
        boxTemplateMap = new HashMap<>((int)(templates.size()/0.75) + 1);
        for(BoxTemplate bt : templates){
            boxTemplateMap.put(bt.getTemplateKey(), bt);
        }

        return true;
    }

    /**
     * Document metadata table: column 0 holds the IndexClassInfo objects, shown via their
     * toString, and column 1 the mapped template name or null. Cells are read-only as
     * AbstractTableModel reports, so mappings change only through BoxClassMapDialog.
     */
    private class DocClassesTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            // More than one stored mapping gives one row per index class; otherwise a single row,
            // which matches init putting at most one entry into idxClsFields in that case (none
            // when there are no index classes).
            if(idxClsToBoxTemplMappings.size() > 1) {
                return idxClsFields.size();
            }
            return Math.min(1, idxClsFields.size());
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Batch/Folder/Document class";
                case 1:
                    return "Box Template";
                default:
                    throw new RuntimeException("Unknown column: " + column);
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    // Rows follow the LinkedHashMap insertion order; the array is rebuilt on every
                    // call.
                    return idxClsFields.keySet().toArray()[rowIndex];
                case 1:
                    // Resolve the mapping key the same way init stores it, with the batch row
                    // under the batch key.
                    IInfoProvider2.IndexClassInfo idxCls = (IInfoProvider2.IndexClassInfo) idxClsFields.keySet().toArray()[rowIndex];
                    String idxClsName;
                    if (idxCls.getType() == IInfoProvider.IndexClassType.BATCH) {
                        idxClsName = "__boxexport_batch_indexing_class_";
                    } else {
                        idxClsName = idxCls.getName();
                    }
                    IndexClassMapping icm = idxClsToBoxTemplMappings.get(idxClsName);
                    if (icm != null) {
                        // Prefer the display name of the loaded template; before templates are
                        // loaded, or if the template no longer exists, the type name stored in the
                        // mapping is shown.
                        BoxTemplate bt = boxTemplateMap.get(icm.getTypeId());
                        return bt != null ? bt.getDisplayName() : icm.getTypeName();
                    }
                    else{
                        return null;
                    }
                default:
                    throw new RuntimeException("Unknown column: " + columnIndex);
            }
        }
    }

    /**
     * Splits on every slash. String.split keeps leading empty strings but drops trailing ones, so
     * /Archive/In/ gives the parts empty, Archive and In, and Archive//In gives Archive, empty and
     * In.
     */
    private String[] getPartsOfPath(String path){
        return path.split("/");
    }

    /**
     * Path text that folderMappings was last built from, or null when the list was cleared; lets
     * updateFolderMappings skip rebuilds for unchanged text.
     */
    private String folderMappinUsedPath = null;

    /**
     * Rebuilds the segment list from the path text, dropping every configured template. The same
     * text as last time returns early, so repeated calls from the filter and from the browse and
     * variable buttons keep existing mappings. A disabled or empty field clears the list and
     * disables tab 3. Example: Archive/${Year}/In gives three rows, each without a template.
     */
    private void updateFolderMappings(){
         if(folderMappinUsedPath != null && folderMappinUsedPath.equals(txtFolderpath.getText())){
             return;
         }
         folderMappings.clear();

          if (!txtFolderpath.isEnabled() || txtFolderpath.getText().isEmpty()) {
                folderMappinUsedPath = null;
                jTabbedPane1.setEnabledAt(3,false);// disable folder metadata tab
                return;
          }
         jTabbedPane1.setEnabledAt(3,true);// enable folder metadata tab
         folderMappinUsedPath = txtFolderpath.getText();
         String[] folders = getPartsOfPath(txtFolderpath.getText());
         int len = folders.length;
         for(int i = 0; i< len ; i++){
             folderMappings.add(new Pair<>(folders[i],null));
         }
    }

    /**
     * Folder metadata table backed directly by folderMappings: column 0 the segment text, column 1
     * the mapped template's type name or null.
     */
    private class FolderTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {

            // Reads the list live, so rows follow every rebuild of folderMappings.
            return folderMappings.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Folder name";
                case 1:
                    return "Box Template";
                default:
                    throw new RuntimeException("Unknown column: " + column);
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return folderMappings.get(rowIndex).getA();
                case 1:
                    IndexClassMapping icm = folderMappings.get(rowIndex).getB();
                    if(icm == null){
                        return null;
                    }
                     return icm.getTypeName();
                default:
                    throw new RuntimeException("Unknown column: " + columnIndex);
            }
        }
    }

    /**
     * Adapts a BoxAttribute to the mapping dialog's property model, passing the attribute key and
     * display name plus flags for multi-select and enum types.
     */
    private static class BoxPropertyDefinition extends PropertyDefinition {

        private final BoxAttribute boxAttr;

        private BoxPropertyDefinition(BoxAttribute boxAttr) {
            super(boxAttr.getKey(), boxAttr.getDisplayName(), false, true, //box mandatory attribute does not show on the mappign as mandatory property
                    boxAttr.getType().equals(BoxAttribute.Type.MultiSelect), boxAttr.getType().equals(BoxAttribute.Type.Enum));
            this.boxAttr = boxAttr;
        }

        @Override
        public String getDataType() {
            // The enum constant name is the data type string; BoxInfoProvider.translateDataType
            // passes it through unchanged.
            return boxAttr.getType() != null ? boxAttr.getType().name() : "";
        }

        @Override
        public Set<FieldType.FieldDataType> getMappedDataTypes() {
            // Lists which field data types may be mapped to each Box attribute type: Date accepts
            // date, datetime and timestamp fields, the text-like types accept only CHAR, and Float
            // accepts DOUBLE and INTEGER. Any other type throws.
            switch (boxAttr.getType()) {
                case Date:
                    return EnumSet.of(FieldType.FieldDataType.DATE, FieldType.FieldDataType.DATETIME, FieldType.FieldDataType.TIMESTAMP); 
                case Enum:
                case MultiSelect:
                case String:
                    return EnumSet.of(FieldType.FieldDataType.CHAR);
                case Float:
                    return EnumSet.of(FieldType.FieldDataType.DOUBLE, FieldType.FieldDataType.INTEGER);
                default:
                    throw new RuntimeException("Unknown Box data type: " + boxAttr.getType().name());
            }
        }

        /**
         * Box attributes provide no option tree.
         */
        @Override
        public void populateOptionsTree(OptionsTreeNode optionsNode) {
            // do nothing
        }
    }

    /**
     * Lets the user pick a Box folder and writes its path into the folder path field. Needs a
     * chosen App user and a working connector, and the connector acts as that user while browsing.
     */
    private void browseForFolderPath() {
        // browse for folder in Box
        if (boxUser == null) {
            JOptionPane.showMessageDialog(this, "Please select or create an App user");
            return;
        }

        // getBoxConnector(true) has already named the missing credential; this adds a second
        // message.
        if (getBoxConnector(true) == null) {
            JOptionPane.showMessageDialog(this, "Failed to open browser: Not connected to Box.");
            return;
        }
        boxConnector.setUser(boxUser);
        BoxFileBrowser fileBrowser = new BoxFileBrowser(this, boxConnector, boxUser);
        Pair<FolderItem, TreePath> selectedFiAndPath = fileBrowser.browseForObjectId(true, null, txtFolderpath.getText());
        if (selectedFiAndPath == null || selectedFiAndPath.getA() == null ||selectedFiAndPath.getB() == null) {
            return;
        }
        List<String> pathComponents = new ArrayList<>();
        TreePath tp = selectedFiAndPath.getB();

        Object[] pathNodes = tp.getPath();
        // Index 0 of the tree path is the root node and is skipped, so root, Archive, Invoices
        // gives Archive/Invoices.
        for (int i = 1; i < pathNodes.length; i++) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) pathNodes[i];
            FolderItem fi = (FolderItem) n.getUserObject();
            pathComponents.add(fi.getName());
        }
        // setText passes through the document filter, which may prompt and rebuild; the explicit
        // call afterwards then finds the same text and returns early.
        txtFolderpath.setText(String.join("/", pathComponents));
        updateFolderMappings();// update the mappings manually
    }

    /**
     * Same preconditions as browseForFolderPath; the browser starts from the current folder ID
     * text and the chosen folder's ID replaces it.
     */
    private void browseForFolderId() {

        // browse for folder in Box
        if (boxUser == null) {
            JOptionPane.showMessageDialog(this, "Please select or create an App user");
            return;
        }

        if (getBoxConnector(true) == null) {
            JOptionPane.showMessageDialog(this, "Failed to open browser: Not connected to Box.");
            return;
        }
        boxConnector.setUser(boxUser);
        BoxFileBrowser fileBrowser = new BoxFileBrowser(this, boxConnector, boxUser);
        Pair<FolderItem, TreePath> selectedFiAndPath = fileBrowser.browseForObjectId(true, txtFolderId.getText(), null);
        if (selectedFiAndPath == null || selectedFiAndPath.getA() == null ||selectedFiAndPath.getB() == null) {
            return;
        }
        txtFolderId.setText(selectedFiAndPath.getA().getId());
    }

    /**
     * Same preconditions as the folder browsers; the browser is opened with false as its first
     * argument and the current file ID, and the chosen item's ID replaces the file ID text.
     */
    private void browseForFileId() {

        // browse for file in Box
        if (boxUser == null) {
            JOptionPane.showMessageDialog(this, "Please select or create an App user");
            return;
        }

        if (getBoxConnector(true) == null) {
            JOptionPane.showMessageDialog(this, "Failed to open browser: Not connected to Box.");
            return;
        }
        boxConnector.setUser(boxUser);
        BoxFileBrowser fileBrowser = new BoxFileBrowser(this, boxConnector, boxUser);
        Pair<FolderItem, TreePath> selectedFiAndPath = fileBrowser.browseForObjectId(false, txtFileId.getText(), null);
        if (selectedFiAndPath == null || selectedFiAndPath.getA() == null || selectedFiAndPath.getB() == null) {
            return;
        }
        txtFileId.setText(selectedFiAndPath.getA().getId());
    }

    /**
     * Wraps a BoxTemplate as a type definition for the mapping dialog, keyed by template key and
     * labelled with its display name.
     */
    private static class BoxTypeDefinition extends TypeDefinition {

        private final BoxTemplate boxTemp;

        private BoxTypeDefinition(BoxTemplate boxTemp) {
            super(boxTemp.getTemplateKey(), boxTemp.getDisplayName(), true);
            this.boxTemp = boxTemp;
        }

        @Override
        public List<PropertyDefinition> getProperties() {
            // A fresh property list is built on every call; a template without fields yields the
            // shared immutable empty list.
            List<BoxAttribute> fields = boxTemp.getFields();
            if (fields == null) {
                return Collections.EMPTY_LIST;
            }
            List<PropertyDefinition> props = new ArrayList<>(fields.size());
            for (BoxAttribute attr : fields) {
                props.add(new BoxPropertyDefinition(attr));
            }
            return props;
        }
    }

    /**
     * Mapping info source for BoxClassMapDialog.
     */
    private class BoxInfoProvider implements MappingInfoProvider {

        @Override
        public TypeDefinition getFullTypeDefinition(String typeId) throws Exception {
            // All templates reach the dialog with their fields, so a request for a full definition
            // throws.
            throw new RuntimeException("Box templates are already fully loaded");
        }

        @Override
        public String translateDataType(String dataType) {
            return dataType;
        }
    }

    /**
     * Opens BoxClassMapDialog for the selected folder segment and stores the result in
     * folderMappings at the same index. A working connector and a selected row are required, and
     * templates are loaded first while the map is still empty.
     */
    private void configureFolderMapping() {
        String selectedFolderName;
        BoxConnector boxCon = getBoxConnector(true);
        if (boxCon == null) {
            return;
        }
        int selRow = tblFldrsToBoxCascTmpl.getSelectedRow();
        if (selRow == -1) {
            JOptionPane.showMessageDialog(this, "Please select a folder");
            return;
        }

        Pair<String,IndexClassMapping> selectedPair = folderMappings.get(selRow);
        selectedFolderName = selectedPair.getA();

        IndexClassMapping typeMapping = selectedPair.getB();
        // If loading fails the map stays empty and the dialog opens with no template choices.
        if (boxTemplateMap.isEmpty()) {
            Logger.getLogger(ReleaseToBoxSetupPanel.class).info("configureDocClassMapping: Box Templates have not been loaded. Loading them now. ");
            reloadTemplates();
            Logger.getLogger(ReleaseToBoxSetupPanel.class).info("configureDocClassMapping: Box Templates loaded. ");
        }

        List<TypeDefinition> typeDefs = new ArrayList<>(boxTemplateMap.size());
        for (BoxTemplate bt : boxTemplateMap.values()) {
            typeDefs.add(new BoxTypeDefinition(bt));
        }

        // The dialog needs a Dialog owner, so this panel must sit inside one; the loop climbs
        // getParent until it reaches it.
        Container parent = this;
        while (!(parent instanceof Dialog)) {
            parent = parent.getParent();
        }

        BoxClassMapDialog dlg = new BoxClassMapDialog((Dialog) parent, "Configure Metadata Values", boxInfoProvider, typeDefs, null, null, typeMapping, "Box Template");
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // On OK the pair is replaced, keeping the segment name, and the table is refreshed so the
        // row is drawn bold.
        if (dlg.isOk()) {
            folderMappings.set(selRow,new Pair<>(selectedFolderName, dlg.getMapping()));
            // update table
            folderTableModel.fireTableDataChanged();
        }
    }

    /**
     * Opens BoxClassMapDialog for the selected index class row together with its fields, then
     * stores the result under the row's class key. The connector, selection and template loading
     * steps match configureFolderMapping.
     */
    private void configureDocClassMapping() {
        BoxConnector boxCon = getBoxConnector(true);
        if (boxCon == null) {
            return;
        }

        int selRow = tblIdxClsToBoxTmpl.getSelectedRow();
        if (selRow == -1) {
            JOptionPane.showMessageDialog(this, "Please select an Document or Folder class");
            return;
        }

        // Column 0 returns the very IndexClassInfo instance used as key in idxClsFields, so the
        // identity-based lookup below finds its fields.
        IInfoProvider2.IndexClassInfo icInfo = (IInfoProvider2.IndexClassInfo) idxClassesTableModel.getValueAt(selRow, 0);
        if (icInfo == null) {
            Logger.getLogger(ReleaseToBoxSetupPanel.class).info("configureDocClassMapping: Failed to initialize. icInfo of selected row is null.");
            return;
        }
        List<IInfoProvider.IField> icFields = idxClsFields.get(icInfo);
        String idxClsName;
        if (icInfo.getType() == IInfoProvider.IndexClassType.BATCH) {
            idxClsName = "__boxexport_batch_indexing_class_";
        } else {
            idxClsName = icInfo.getName();
        }
        IndexClassMapping typeMapping = idxClsToBoxTemplMappings.get(idxClsName);
        if (boxTemplateMap.isEmpty()) {
            Logger.getLogger(ReleaseToBoxSetupPanel.class).info("configureDocClassMapping: Box Templates have not been loaded. Loading them now. ");
            reloadTemplates();
            Logger.getLogger(ReleaseToBoxSetupPanel.class).info("configureDocClassMapping: Box Templates loaded. ");
        }

        List<TypeDefinition> typeDefs = new ArrayList<>(boxTemplateMap.size());
        for (BoxTemplate bt : boxTemplateMap.values()) {
            typeDefs.add(new BoxTypeDefinition(bt));
        }

        Container parent = this;
        while (!(parent instanceof Dialog)) {
            parent = parent.getParent();
        }

        BoxClassMapDialog dlg = new BoxClassMapDialog((Dialog) parent, "Configure Metadata Values", boxInfoProvider, typeDefs, icInfo, icFields, typeMapping, "Box Template");
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.isOk()) {
            IndexClassMapping mapping = dlg.getMapping();
            // The mapping is rebuilt with the index class name, because init keys loaded mappings
            // by that stored name.
            IndexClassMapping updatedMapping = new IndexClassMapping(mapping.getTypeId(), mapping.getTypeName(), idxClsName, mapping.getPropertyValues());
            idxClsToBoxTemplMappings.put(idxClsName, updatedMapping);
            idxClassesTableModel.fireTableDataChanged();
        }
    }

   
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates all controls, then sets texts, tooltips and listeners and arranges each tab in
        // GroupLayouts; the listeners only forward to the handler methods further down.
        buttonGroup3 = new ButtonGroup();
        jScrollPane5 = new JScrollPane();
        jTabbedPane1 = new JTabbedPane();
        pnlGeneral = new JPanel();
        pnlThreads = new JPanel();
        jLabel2 = new JLabel();
        threadsSpn = new JSpinner();
        jLabel3 = new JLabel();
        pnlCreds = new JPanel();
        enterpriseIdLbl = new JLabel();
        enterpriseIdTF = new JTextField();
        clientIdLbl = new JLabel();
        clientIdTF = new JTextField();
        clientSecretLbl = new JLabel();
        clientSecretTF = new JPasswordField();
        keyIdLbl = new JLabel();
        keyIdTF = new JTextField();
        privKeyLbl = new JLabel();
        privKeyTF = new JComboBox<>();
        btnTestConnection = new JButton();
        pnlMisc = new JPanel();
        delImagesChk = new JCheckBox();
        createSharedLinkUrlChk = new JCheckBox();
        pnlUpload = new JPanel();
        pnlSaveOptions = new JPanel();
        appuserTF = new JComboBox<>();
        appUserLbl = new JLabel();
        pnlSaveTo = new JPanel();
        destFolderLbl = new JLabel();
        jSeparator1 = new JSeparator();
        lblFileID = new JLabel();
        lblFolderID = new JLabel();
        radbtnFileId = new JRadioButton();
        btnVarFolderPath = new JButton();
        txtFolderpath = new JTextField();
        radbtnFolderPath = new JRadioButton();
        txtFolderId = new JTextField();
        radbtnFolderId = new JRadioButton();
        txtFileId = new JTextField();
        lblFolderPathInfo = new JLabel();
        btnFolderIdBrowse = new JButton();
        btnFolderPathBrowse = new JButton();
        jSeparator2 = new JSeparator();
        btnVarFileId = new JButton();
        pnlIfFileExists = new JPanel();
        cmbConflictAction = new JComboBox<>();
        scrlConflictDesc = new JScrollPane();
        lblConflictDesc = new MultilineLabel();
        pnlDocMetadata = new JPanel();
        documentsPnl = new JPanel();
        docClassPnl = new JPanel();
        jScrollPane3 = new JScrollPane();
        jLabel1 = new MultilineLabel();
        jScrollPane1 = new JScrollPane();
        tblIdxClsToBoxTmpl = new JTable();
        confDocClassBtn = new JButton();
        pnlFolderMetadata = new JPanel();
        foldersPnl = new JPanel();
        folderClassPnl = new JPanel();
        jScrollPane4 = new JScrollPane();
        jLabel5 = new MultilineLabel();
        confFolderClassBtn = new JButton();
        jScrollPane6 = new JScrollPane();
        tblFldrsToBoxCascTmpl = new JTable();

        jTabbedPane1.setToolTipText("Export the documents to a folder path in Box. leave it empty to export to the root folder.");

        pnlGeneral.setBackground(new Color(255, 255, 255));

        pnlThreads.setBackground(new Color(255, 255, 255));
        pnlThreads.setBorder(BorderFactory.createTitledBorder(null, "Threads", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N

        jLabel2.setText("Make up to");

        // Minimum 1, no maximum, step 1; init keeps the minimum when BoxThreads is empty.
        threadsSpn.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));

        jLabel3.setText("concurrent requests");

        GroupLayout pnlThreadsLayout = new GroupLayout(pnlThreads);
        pnlThreads.setLayout(pnlThreadsLayout);
        pnlThreadsLayout.setHorizontalGroup(
            pnlThreadsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlThreadsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(threadsSpn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel3)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlThreadsLayout.setVerticalGroup(
            pnlThreadsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlThreadsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlThreadsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(threadsSpn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlCreds.setBackground(new Color(255, 255, 255));
        pnlCreds.setBorder(BorderFactory.createTitledBorder(null, "Box API credentials", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N

        enterpriseIdLbl.setText("Enterprise ID:");
        enterpriseIdLbl.setMaximumSize(new Dimension(1000, 20));
        enterpriseIdLbl.setMinimumSize(new Dimension(70, 14));
        enterpriseIdLbl.setPreferredSize(new Dimension(74, 14));

        clientIdLbl.setText("Client ID:");

        clientSecretLbl.setText("Client secret:");

        keyIdLbl.setText("Key ID:");

        keyIdTF.setMinimumSize(new Dimension(111, 20));

        privKeyLbl.setText("Private key:");

        privKeyTF.setModel(new DefaultComboBoxModel<>(new String[] { "<none>" }));
        privKeyTF.setMinimumSize(new Dimension(5, 20));
        privKeyTF.setName(""); // NOI18N
        privKeyTF.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                privKeyTFPopupMenuWillBecomeVisible(evt);
            }
        });

        btnTestConnection.setText("Test Connection");
        btnTestConnection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTestConnectionActionPerformed(evt);
            }
        });

        GroupLayout pnlCredsLayout = new GroupLayout(pnlCreds);
        pnlCreds.setLayout(pnlCredsLayout);
        pnlCredsLayout.setHorizontalGroup(
            pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlCredsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pnlCredsLayout.createSequentialGroup()
                        .addComponent(clientIdLbl, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                        .addGap(470, 470, 470))
                    .addGroup(pnlCredsLayout.createSequentialGroup()
                        .addGroup(pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(clientSecretLbl)
                            .addComponent(keyIdLbl, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addComponent(privKeyLbl)
                            .addComponent(enterpriseIdLbl, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(pnlCredsLayout.createSequentialGroup()
                                .addComponent(privKeyTF, GroupLayout.PREFERRED_SIZE, 319, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnTestConnection))
                            .addComponent(clientIdTF)
                            .addComponent(enterpriseIdTF, GroupLayout.Alignment.TRAILING)
                            .addComponent(clientSecretTF, GroupLayout.Alignment.TRAILING)
                            .addComponent(keyIdTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        pnlCredsLayout.setVerticalGroup(
            pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlCredsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(enterpriseIdLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(enterpriseIdTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientIdLbl)
                    .addComponent(clientIdTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientSecretLbl)
                    .addComponent(clientSecretTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(keyIdLbl)
                    .addComponent(keyIdTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlCredsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(privKeyLbl)
                    .addComponent(privKeyTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnTestConnection))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlMisc.setBackground(new Color(255, 255, 255));
        pnlMisc.setBorder(BorderFactory.createTitledBorder(null, "Additional Options", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N

        delImagesChk.setBackground(new Color(255, 255, 255));
        delImagesChk.setText("Delete source files after successful export (Recommended)");
        delImagesChk.setVerticalAlignment(SwingConstants.TOP);
        delImagesChk.setVerticalTextPosition(SwingConstants.TOP);
        delImagesChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delImagesChkActionPerformed(evt);
            }
        });

        createSharedLinkUrlChk.setBackground(new Color(255, 255, 255));
        createSharedLinkUrlChk.setText("<html>Create Box Share Link for sharing the exported documents (i.e the link can be used by a subsequent Export Configuration to update another system)</html>");
        createSharedLinkUrlChk.setMinimumSize(new Dimension(82, 34));
        createSharedLinkUrlChk.setVerticalTextPosition(SwingConstants.TOP);
        createSharedLinkUrlChk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createSharedLinkUrlChkActionPerformed(evt);
            }
        });

        GroupLayout pnlMiscLayout = new GroupLayout(pnlMisc);
        pnlMisc.setLayout(pnlMiscLayout);
        pnlMiscLayout.setHorizontalGroup(
            pnlMiscLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlMiscLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlMiscLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(createSharedLinkUrlChk, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(delImagesChk, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                )
        );
        pnlMiscLayout.setVerticalGroup(
            pnlMiscLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(GroupLayout.Alignment.LEADING, pnlMiscLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(createSharedLinkUrlChk, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(delImagesChk)
                .addContainerGap(50, Short.MAX_VALUE))
        );

        GroupLayout pnlGeneralLayout = new GroupLayout(pnlGeneral);
        pnlGeneral.setLayout(pnlGeneralLayout);
        pnlGeneralLayout.setHorizontalGroup(
            pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pnlThreads, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlMisc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlCreds, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlGeneralLayout.setVerticalGroup(
            pnlGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlThreads, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlCreds, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlMisc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(41, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("General", pnlGeneral);

        pnlUpload.setBackground(new Color(255, 255, 255));

        pnlSaveOptions.setBackground(new Color(255, 255, 255));
        pnlSaveOptions.setBorder(BorderFactory.createTitledBorder(null, "Upload Options", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N

        // Opening this dropdown fetches or creates an App user; the combo only ever displays the
        // chosen name.
        appuserTF.setModel(new DefaultComboBoxModel<>(new String[] { "<none>" }));
        appuserTF.setToolTipText("Click to open a popup to select a Box App User that will be used to export the documents to Box. If no App User exists in Box, a prompt to create one will be open.");
        appuserTF.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                appuserTFPopupMenuWillBecomeVisible(evt);
            }
        });
        appuserTF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                appuserTFActionPerformed(evt);
            }
        });

        appUserLbl.setText("App user:");

        GroupLayout pnlSaveOptionsLayout = new GroupLayout(pnlSaveOptions);
        pnlSaveOptions.setLayout(pnlSaveOptionsLayout);
        pnlSaveOptionsLayout.setHorizontalGroup(
            pnlSaveOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlSaveOptionsLayout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addComponent(appUserLbl, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(appuserTF, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlSaveOptionsLayout.setVerticalGroup(
            pnlSaveOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlSaveOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlSaveOptionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(appUserLbl)
                    .addComponent(appuserTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlSaveTo.setBackground(new Color(255, 255, 255));
        pnlSaveTo.setBorder(BorderFactory.createTitledBorder(null, "Upload  to", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N

        destFolderLbl.setText("Path:");

        lblFileID.setText("File ID:");

        lblFolderID.setText("Folder ID:");

        radbtnFileId.setBackground(new Color(255, 255, 255));
        // buttonGroup3 makes the three save-to radios mutually exclusive.
        buttonGroup3.add(radbtnFileId);
        radbtnFileId.setText("Existing File");
        radbtnFileId.setToolTipText("Export the documents as a new File Version of an existing file in Box, having the specific the File ID");
        radbtnFileId.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                radbtnFileIdActionPerformed(evt);
            }
        });

        btnVarFolderPath.setIcon(new ImageIcon(getClass().getResource("/daltetec/util/box/downarrow.png"))); // NOI18N
        btnVarFolderPath.setText("Add Variable");
        btnVarFolderPath.setHorizontalTextPosition(SwingConstants.LEADING);
        btnVarFolderPath.setMargin(new Insets(2, 2, 2, 2));
        btnVarFolderPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVarFolderPathActionPerformed(evt);
            }
        });

        txtFolderpath.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtFolderpathFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtFolderpathFocusLost(evt);
            }
        });

        radbtnFolderPath.setBackground(new Color(255, 255, 255));
        buttonGroup3.add(radbtnFolderPath);
        // Folder path is selected from the start, so getSelectedSaveToType has a selection before
        // init runs.
        radbtnFolderPath.setSelected(true);
        radbtnFolderPath.setText("Folder Path");
        radbtnFolderPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                radbtnFolderPathActionPerformed(evt);
            }
        });

        radbtnFolderId.setBackground(new Color(255, 255, 255));
        buttonGroup3.add(radbtnFolderId);
        radbtnFolderId.setText("Existing Folder");
        radbtnFolderId.setToolTipText("Export the documents to a Box folder having the specific Folder ID");
        radbtnFolderId.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                radbtnFolderIdActionPerformed(evt);
            }
        });

        txtFileId.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtFileIdActionPerformed(evt);
            }
        });

        lblFolderPathInfo.setFont(lblFolderPathInfo.getFont().deriveFont(lblFolderPathInfo.getFont().getStyle() | Font.ITALIC, lblFolderPathInfo.getFont().getSize()-1));
        lblFolderPathInfo.setHorizontalAlignment(SwingConstants.TRAILING);
        lblFolderPathInfo.setText("Path elements should be separated with forward slashes");

        btnFolderIdBrowse.setText("Choose from Box...");
        btnFolderIdBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFolderIdBrowseActionPerformed(evt);
            }
        });

        btnFolderPathBrowse.setText("Add path from Box...");
        btnFolderPathBrowse.setToolTipText("Open a Browser popup to browse the Box files and folders and select a folder to automatically enter the complete path in the field");
        btnFolderPathBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFolderPathBrowseActionPerformed(evt);
            }
        });

        btnVarFileId.setIcon(new ImageIcon(getClass().getResource("/daltetec/util/box/downarrow.png"))); // NOI18N
        btnVarFileId.setText("Add Variable...");
        btnVarFileId.setToolTipText("Open a selection popup to select and add a variable in the field at the current position of the text cursor.");
        btnVarFileId.setHorizontalTextPosition(SwingConstants.LEADING);
        btnVarFileId.setMargin(new Insets(2, 2, 2, 2));
        btnVarFileId.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVarFileIdActionPerformed(evt);
            }
        });

        GroupLayout pnlSaveToLayout = new GroupLayout(pnlSaveTo);
        pnlSaveTo.setLayout(pnlSaveToLayout);
        pnlSaveToLayout.setHorizontalGroup(
            pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlSaveToLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pnlSaveToLayout.createSequentialGroup()
                        .addComponent(radbtnFileId)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(pnlSaveToLayout.createSequentialGroup()
                        .addGroup(pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jSeparator2)
                            .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.TRAILING, pnlSaveToLayout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(btnFolderPathBrowse)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnVarFolderPath, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                            .addGroup(pnlSaveToLayout.createSequentialGroup()
                                .addComponent(radbtnFolderPath)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 83, Short.MAX_VALUE)
                                .addComponent(lblFolderPathInfo, GroupLayout.PREFERRED_SIZE, 391, GroupLayout.PREFERRED_SIZE))
                            .addGroup(pnlSaveToLayout.createSequentialGroup()
                                .addComponent(radbtnFolderId)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(pnlSaveToLayout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addGroup(pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(pnlSaveToLayout.createSequentialGroup()
                                        .addComponent(lblFileID, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(txtFileId, GroupLayout.PREFERRED_SIZE, 314, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(btnVarFileId)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addGroup(pnlSaveToLayout.createSequentialGroup()
                                        .addComponent(lblFolderID, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(txtFolderId)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(btnFolderIdBrowse))
                                    .addGroup(pnlSaveToLayout.createSequentialGroup()
                                        .addComponent(destFolderLbl, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(txtFolderpath)))))
                        .addContainerGap())))
        );
        pnlSaveToLayout.setVerticalGroup(
            pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlSaveToLayout.createSequentialGroup()
                .addGroup(pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(radbtnFolderPath)
                    .addGroup(pnlSaveToLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblFolderPathInfo)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(destFolderLbl)
                    .addComponent(txtFolderpath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnVarFolderPath)
                    .addComponent(btnFolderPathBrowse))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radbtnFolderId)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblFolderID)
                    .addComponent(txtFolderId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnFolderIdBrowse))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radbtnFileId)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlSaveToLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblFileID)
                    .addComponent(txtFileId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnVarFileId))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlIfFileExists.setBackground(new Color(255, 255, 255));
        pnlIfFileExists.setBorder(BorderFactory.createTitledBorder(null, "If File already exists", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N

        // Initial model only; init replaces it with ConflictAction constants, which the handlers
        // and getValues cast to.
        cmbConflictAction.setModel(new DefaultComboBoxModel<>(new String[] { "Replace" }));
        cmbConflictAction.setToolTipText("Select which action should be taken, if a file already exists in the configured Box folder with the same filename.");
        cmbConflictAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmbConflictActionActionPerformed(evt);
            }
        });

        scrlConflictDesc.setBackground(new Color(255, 153, 0));
        scrlConflictDesc.setBorder(null);
        scrlConflictDesc.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrlConflictDesc.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrlConflictDesc.setMinimumSize(new Dimension(160, 35));
        scrlConflictDesc.setOpaque(false);
        scrlConflictDesc.setPreferredSize(new Dimension(160, 35));

        lblConflictDesc.setBackground(new Color(255, 255, 255));
        lblConflictDesc.setText("Replace existing file and metadata");
        lblConflictDesc.setFont(lblConflictDesc.getFont().deriveFont(lblConflictDesc.getFont().getStyle() | Font.ITALIC));
        lblConflictDesc.setOpaque(true);
        lblConflictDesc.setPreferredSize(new Dimension(160, 50));
        scrlConflictDesc.setViewportView(lblConflictDesc);

        GroupLayout pnlIfFileExistsLayout = new GroupLayout(pnlIfFileExists);
        pnlIfFileExists.setLayout(pnlIfFileExistsLayout);
        pnlIfFileExistsLayout.setHorizontalGroup(
            pnlIfFileExistsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlIfFileExistsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlIfFileExistsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrlConflictDesc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cmbConflictAction, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlIfFileExistsLayout.setVerticalGroup(
            pnlIfFileExistsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlIfFileExistsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cmbConflictAction, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrlConflictDesc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout pnlUploadLayout = new GroupLayout(pnlUpload);
        pnlUpload.setLayout(pnlUploadLayout);
        pnlUploadLayout.setHorizontalGroup(
            pnlUploadLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlUploadLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlUploadLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(pnlSaveOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlIfFileExists, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlSaveTo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlUploadLayout.setVerticalGroup(
            pnlUploadLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlUploadLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlSaveOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlSaveTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlIfFileExists, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Tab index 1.
        jTabbedPane1.addTab("File Upload", pnlUpload);

        pnlDocMetadata.setBackground(new Color(255, 255, 255));

        documentsPnl.setBackground(new Color(255, 255, 255));
        documentsPnl.setBorder(BorderFactory.createTitledBorder(null, "Metadata values", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N
        documentsPnl.setName(""); // NOI18N

        docClassPnl.setBackground(new Color(255, 255, 255));

        jScrollPane3.setBorder(null);
        jScrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane3.setMinimumSize(new Dimension(4, 30));

        jLabel1.setBackground(new Color(255, 255, 255));
        jLabel1.setText("Configure the metadata values to be saved to Box, per Document or Folder Class");
        jLabel1.setFont(jLabel1.getFont());
        jLabel1.setMinimumSize(new Dimension(103, 200));
        jLabel1.setOpaque(true);
        jScrollPane3.setViewportView(jLabel1);

        jScrollPane1.setMinimumSize(new Dimension(150, 100));

        // Initial model only; init installs DocClassesTableModel outside destination mode.
        tblIdxClsToBoxTmpl.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Batch/Folder/Document Class", "Box Template"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tblIdxClsToBoxTmpl.setMinimumSize(new Dimension(300, 260));
        tblIdxClsToBoxTmpl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblIdxClsToBoxTmpl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tblIdxClsToBoxTmplMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tblIdxClsToBoxTmpl);

        confDocClassBtn.setText("Configure...");
        confDocClassBtn.setHorizontalAlignment(SwingConstants.TRAILING);
        confDocClassBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confDocClassBtnActionPerformed(evt);
            }
        });

        GroupLayout docClassPnlLayout = new GroupLayout(docClassPnl);
        docClassPnl.setLayout(docClassPnlLayout);
        docClassPnlLayout.setHorizontalGroup(
            docClassPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(docClassPnlLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(docClassPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(docClassPnlLayout.createSequentialGroup()
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(docClassPnlLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(confDocClassBtn))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                )
        );
        docClassPnlLayout.setVerticalGroup(
            docClassPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(docClassPnlLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 342, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(confDocClassBtn)
                .addContainerGap())
        );

        GroupLayout documentsPnlLayout = new GroupLayout(documentsPnl);
        documentsPnl.setLayout(documentsPnlLayout);
        documentsPnlLayout.setHorizontalGroup(
            documentsPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(documentsPnlLayout.createSequentialGroup()
                .addComponent(docClassPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        documentsPnlLayout.setVerticalGroup(
            documentsPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(documentsPnlLayout.createSequentialGroup()
                .addComponent(docClassPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout pnlDocMetadataLayout = new GroupLayout(pnlDocMetadata);
        pnlDocMetadata.setLayout(pnlDocMetadataLayout);
        pnlDocMetadataLayout.setHorizontalGroup(
            pnlDocMetadataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlDocMetadataLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(documentsPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlDocMetadataLayout.setVerticalGroup(
            pnlDocMetadataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlDocMetadataLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(documentsPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Tab index 2, disabled by init in destination mode.
        jTabbedPane1.addTab("Document Metadata", pnlDocMetadata);

        pnlFolderMetadata.setBackground(new Color(255, 255, 255));
        pnlFolderMetadata.setEnabled(false);

        foldersPnl.setBackground(new Color(255, 255, 255));
        foldersPnl.setBorder(BorderFactory.createTitledBorder(null, "Cascading Metadata Template Policies", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N
        foldersPnl.setName(""); // NOI18N

        folderClassPnl.setBackground(new Color(255, 255, 255));

        jScrollPane4.setBorder(null);
        jScrollPane4.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane4.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane4.setMinimumSize(new Dimension(4, 30));

        jLabel5.setBackground(new Color(255, 255, 255));
        jLabel5.setText("Apply Box Cascading Metatata Template to any Box Folder(s) of the Folder Path and configure the metadata values to be saved");
        jLabel5.setFont(jLabel5.getFont());
        jLabel5.setMinimumSize(new Dimension(103, 200));
        jLabel5.setOpaque(true);
        jScrollPane4.setViewportView(jLabel5);

        confFolderClassBtn.setText("Configure...");
        confFolderClassBtn.setHorizontalAlignment(SwingConstants.TRAILING);
        confFolderClassBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confFolderClassBtnActionPerformed(evt);
            }
        });

        // Initial model only; init installs FolderTableModel outside destination mode.
        tblFldrsToBoxCascTmpl.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Box Folder", "Box Cascading Template"
            }
        ) {
            Class[] types = new Class [] {
                Object.class, String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        tblFldrsToBoxCascTmpl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tblFldrsToBoxCascTmplMouseClicked(evt);
            }
        });
        jScrollPane6.setViewportView(tblFldrsToBoxCascTmpl);

        GroupLayout folderClassPnlLayout = new GroupLayout(folderClassPnl);
        folderClassPnl.setLayout(folderClassPnlLayout);
        folderClassPnlLayout.setHorizontalGroup(
            folderClassPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(folderClassPnlLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(folderClassPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(folderClassPnlLayout.createSequentialGroup()
                        .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, folderClassPnlLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(confFolderClassBtn))
                    .addComponent(jScrollPane6))
                )
        );
        folderClassPnlLayout.setVerticalGroup(
            folderClassPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(folderClassPnlLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(confFolderClassBtn)
                .addGap(6, 6, 6))
        );

        GroupLayout foldersPnlLayout = new GroupLayout(foldersPnl);
        foldersPnl.setLayout(foldersPnlLayout);
        foldersPnlLayout.setHorizontalGroup(
            foldersPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(foldersPnlLayout.createSequentialGroup()
                .addComponent(folderClassPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        foldersPnlLayout.setVerticalGroup(
            foldersPnlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(foldersPnlLayout.createSequentialGroup()
                .addComponent(folderClassPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout pnlFolderMetadataLayout = new GroupLayout(pnlFolderMetadata);
        pnlFolderMetadata.setLayout(pnlFolderMetadataLayout);
        pnlFolderMetadataLayout.setHorizontalGroup(
            pnlFolderMetadataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlFolderMetadataLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(foldersPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlFolderMetadataLayout.setVerticalGroup(
            pnlFolderMetadataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlFolderMetadataLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(foldersPnl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Added last, so it gets tab index 3, the index the folder path code enables and disables.
        jTabbedPane1.addTab("Folder Metadata", pnlFolderMetadata);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.Alignment.TRAILING)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Checks the credentials with messages first, so a missing field is reported instead of
     * acquireBoxTemplates returning false without a word.
     */
    private void reloadTemplates() {
        BoxConnector boxCon = getBoxConnector(true);
        if (boxCon == null) {
            return;
        }
        acquireBoxTemplates();
    }

    private void jRadioButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButton1ActionPerformed
    }//GEN-LAST:event_jRadioButton1ActionPerformed

    /**
     * Runs attemptConnection inside a wait dialog and reports the outcome in one message box; a
     * BoxConnectorException adds the HTTP status and error body, any other exception only its
     * message.
     */
    private void btnTestConnectionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnTestConnectionActionPerformed
        BoxConnector boxCon = getBoxConnector(true);
        String msg = "";
        int msgType = JOptionPane.INFORMATION_MESSAGE;
        try {
            if (boxCon == null) {
                throw new Exception("Failed to get BoxConnect. The connector is null");
            }

            Holder<Exception> error = new Holder<>(null);
            WaitDialog.displayEDT(new WaitDialog.Runnable() {
                @Override
                public void run(WaitDialog waitDialog) {
                    try {
                        boxCon.attemptConnection();
                    } catch (Exception ex) {
                        error.set(ex);
                    }
                }
            }, this, "Connecting and authenticating to Box. please wait...");

            if (error.value != null) {
                throw error.value;
            }

            msg = "Connection Successful.";
            msgType = JOptionPane.INFORMATION_MESSAGE;
        } catch (BoxConnector.BoxConnectorException ex) {
            // Combines reason, HTTP status and error body from the exception into one warning
            // text.
            msg = String.format("Failed to authenticate to Box.\nReason = %s\nHTTP Status code = %s\nBody Error Message = %s", ex.getMessage(), ex.getResponseCode(), ex.getErrorBody());
            msgType = JOptionPane.WARNING_MESSAGE;
        } catch (Exception ex) {
            msg = String.format("Failed to authenticate to Box.\nReason = %s", ex.getMessage());
            msgType = JOptionPane.WARNING_MESSAGE;
        }
        JOptionPane.showMessageDialog(this, msg, "", msgType);
    }//GEN-LAST:event_btnTestConnectionActionPerformed

    /**
     * Opening the key dropdown shows a PEM file chooser and a passphrase prompt instead of a list.
     * On success the new pair replaces privKey and pubKey and the combo shows the public key's MD5
     * checksum; cancelling either dialog keeps the previous key.
     */
    private void privKeyTFPopupMenuWillBecomeVisible(PopupMenuEvent evt) {//GEN-FIRST:event_privKeyTFPopupMenuWillBecomeVisible
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter("PEM files", "pem"));
        int selOpt = fileChooser.showOpenDialog(this);
        if (selOpt == JFileChooser.APPROVE_OPTION) {
            File pemFile = fileChooser.getSelectedFile();

            JLabel lbl = new JLabel("<html>Please enter private key pass phrase.<br>If no pass phrase has been set, let the field empty.");
            JPasswordField pwdTF = new JPasswordField();
            // Pressing OK with an empty field passes an empty passphrase to loadKey.
            selOpt = JOptionPane.showOptionDialog(this, new Object[]{lbl, pwdTF}, null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
            if (selOpt == JOptionPane.OK_OPTION) {
                PrivateKey prk;
                PublicKey puk;
                try {
                    // loadKey returns null on failure, so pair.getPrivate() then throws
                    // NullPointerException, which this catch turns into the error dialog.
                    KeyPair pair = loadKey(pemFile, new String(pwdTF.getPassword()));
                    prk = pair.getPrivate();
                    puk = pair.getPublic();
                } catch (Exception ex) {
                    ErrorHandler.handleError(this, "Error while reading private key", ex);
                    // Hiding is deferred with invokeLater, since the popup is only about to become
                    // visible while this handler runs.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            privKeyTF.hidePopup();
                        }
                    });
                    return;
                }
				// Both keys are assigned only after loading succeeded, so a failed attempt leaves
				// the old pair intact.
				privKey = prk;
				pubKey = puk;
				privKeyTF.removeAllItems();
				privKeyTF.addItem(MD5Checksum.getMD5Checksum(new ByteArrayInputStream(pubKey.getEncoded())));
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                privKeyTF.hidePopup();
            }
        });
    }//GEN-LAST:event_privKeyTFPopupMenuWillBecomeVisible

    /**
     * Reads an encrypted PKCS8 private key from a PEM file and derives the matching public key.
     * Returns null if the key cannot be loaded.
     */
    public static KeyPair loadKey(File file, String passphrase) {
        // Registers the Bouncy Castle provider used by the name BC below; once installed, later
        // calls add nothing.
        Security.addProvider(new BouncyCastleProvider());
        try (PEMParser pemParser = new PEMParser(new FileReader(file))) {
            Object o = pemParser.readObject();
            // Only encrypted PKCS8 keys are accepted; any other PEM object is rejected here.
            if (!(o instanceof PKCS8EncryptedPrivateKeyInfo)) {
                throw new Exception("Not a PKCS8 pem file");
            }
            PKCS8EncryptedPrivateKeyInfo epki = (PKCS8EncryptedPrivateKeyInfo) o;
            JcePKCSPBEInputDecryptorProviderBuilder builder = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("BC");
            // An empty passphrase becomes an empty char array.
            InputDecryptorProvider idp = builder.build(passphrase.toCharArray());
            PrivateKeyInfo prki = epki.decryptPrivateKeyInfo(idp);
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            PrivateKey privateKey = converter.getPrivateKey(prki);
            PublicKey publicKey;
            // The public key is derived from the private key: for RSA from the modulus and public
            // exponent held in a CRT key, for DSA by computing y from the domain parameters.
            if (privateKey instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) privateKey;
                publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsaKey.getModulus(), rsaKey.getPublicExponent()));
            } else if (privateKey instanceof DSAPrivateKey) {
                DSAPrivateKey dsaKey = (DSAPrivateKey) privateKey;
                DSAParams dsap = dsaKey.getParams();
                // y = g^x mod p
                publicKey = KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(
                        dsap.getG().modPow(dsaKey.getX(), dsap.getP()), dsap.getP(), dsap.getQ(), dsap.getG()));
            } else {
                throw new Exception("Not an RSAPrivateCrtKey or DSAPrivateKey");
            }
            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            // Failures are printed and reported to the caller as null.
            System.out.println("Failed to load private key: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Updates the description label and re-applies the save-to state, since the chosen action
     * decides whether Existing File is allowed. A null selection, as while the combo is being
     * refilled, only clears the label.
     */
    private void cmbConflictActionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbConflictActionActionPerformed
        BoxReleaseConst.ConflictAction ca =
        (BoxReleaseConst.ConflictAction) cmbConflictAction.getSelectedItem();
        if(ca == null){
            lblConflictDesc.setText("");
            return;
        } 
        updateSaveToType();
        lblConflictDesc.setText(ca.getDescription());
        
    }//GEN-LAST:event_cmbConflictActionActionPerformed

    /**
     * A non-empty path needs confirmation first; 0 is OK_OPTION, so cancelling or closing the
     * dialog keeps the text.
     */
    private void btnFolderPathBrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnFolderPathBrowseActionPerformed
        if(!txtFolderpath.getText().isEmpty()){
            int userSelection = JOptionPane.showConfirmDialog(this, "This will overwrite all the text that is already in the field. Continue?", null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if(userSelection != 0){
                return;
            }
        }
        browseForFolderPath();

    }//GEN-LAST:event_btnFolderPathBrowseActionPerformed

    private void btnFolderIdBrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnFolderIdBrowseActionPerformed
         browseForFolderId();

    }//GEN-LAST:event_btnFolderIdBrowseActionPerformed

    private void txtFileIdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtFileIdActionPerformed
    }//GEN-LAST:event_txtFileIdActionPerformed

     /**
      * The radio handlers route through uploadOptionChanged, which can veto a change away from a
      * configured folder path.
      */
     private void radbtnFolderIdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radbtnFolderIdActionPerformed
       uploadOptionChanged( BoxReleaseConst.SaveToType.FOLDER_ID);

    }//GEN-LAST:event_radbtnFolderIdActionPerformed

    private void radbtnFolderPathActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radbtnFolderPathActionPerformed
        uploadOptionChanged(BoxReleaseConst.SaveToType.FOLDERPATH);
    }//GEN-LAST:event_radbtnFolderPathActionPerformed

    /**
     * Inserts the picked variable at the cursor as ${name}, completing a half-typed reference.
     * Example: Archive/$ with the caret at the end and value Year becomes Archive/${Year}; after
     * Archive/${ only Year} is inserted, or just Year if a closing brace already follows. Selected
     * text is replaced.
     */
    private void btnVarFolderPathActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnVarFolderPathActionPerformed
       JidePopup popup = DynaVarsTreeUtils.createPopup(infoProvider, new DynaVarsTreeUtils.INodeAction() {
            @Override
            public void pickedNode(DefaultMutableTreeNode node, String value) {
                int selStart = txtFolderpath.getSelectionStart();
                int selEnd = txtFolderpath.getSelectionEnd();
                String text = txtFolderpath.getText();
                String before = text.substring(0, selStart);
                String selected = text.substring(selStart, selEnd);
                String after = text.substring(selEnd);
                if (before.endsWith("$")) {
                    value = "{" + value + "}";
                } else if (before.endsWith("${")) {
                    if(!after.startsWith("}")){
                        value = value + "}";
                    }
                } else {
                    value = "${" + value + "}";
                }
                try {
                    if (!selected.equals("")){
                        // Both document edits pass through the folder path filter, which may
                        // prompt about existing folder mappings.
                        txtFolderpath.getDocument().remove(selStart, selEnd - selStart);
                    }
                    // After the selection is removed the caret sits at its start, so the value
                    // lands where the selection was.
                    txtFolderpath.getDocument().insertString(txtFolderpath.getCaretPosition(), value, null);
                    updateFolderMappings();// update the mappings manually
                } catch (BadLocationException ex) { // will not happen
                    Logger.getLogger(ReleaseToBoxSetupPanel.class).error("FileMoveSetupPanel: Error while inserting variable: " + ex);
                }
            }
        }, new DynaVarsTreeUtils.NODE[]{
            DynaVarsTreeUtils.NODE.PARENTREF,
            DynaVarsTreeUtils.NODE.COMMONVARS,
            DynaVarsTreeUtils.NODE.IDXFIELDS_ALLCLASSES,
            DynaVarsTreeUtils.NODE.OUTVARS
        });
	popup.setOwner(btnVarFolderPath);
	popup.showPopup();
    }//GEN-LAST:event_btnVarFolderPathActionPerformed
     private void radbtnFileIdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radbtnFileIdActionPerformed

        uploadOptionChanged(BoxReleaseConst.SaveToType.FILE_ID);
    }//GEN-LAST:event_radbtnFileIdActionPerformed

    private void appuserTFActionPerformed(ActionEvent evt) {//GEN-FIRST:event_appuserTFActionPerformed
    }//GEN-LAST:event_appuserTFActionPerformed

    /**
     * Save-to type last applied; processPreviousSaveTo compares against it to decide whether
     * folder mappings must be cleared.
     */
    private BoxReleaseConst.SaveToType currentSaveToType = null;
    /**
     * Set by init while it selects the stored radio, so uploadOptionChanged ignores those changes.
     */
    private boolean muteUploadOptionChanged = false;


    private JLabel appUserLbl;
    private JComboBox<String> appuserTF;
    private JButton btnFolderIdBrowse;
    private JButton btnFolderPathBrowse;
    private JButton btnTestConnection;
    private JButton btnVarFileId;
    private JButton btnVarFolderPath;
    private ButtonGroup buttonGroup3;
    private JLabel clientIdLbl;
    private JTextField clientIdTF;
    private JLabel clientSecretLbl;
    private JPasswordField clientSecretTF;
    private JComboBox<Object> cmbConflictAction;
    private JButton confDocClassBtn;
    private JButton confFolderClassBtn;
    private JCheckBox createSharedLinkUrlChk;
    private JCheckBox delImagesChk;
    private JLabel destFolderLbl;
    private JPanel docClassPnl;
    private JPanel documentsPnl;
    private JLabel enterpriseIdLbl;
    private JTextField enterpriseIdTF;
    private JPanel folderClassPnl;
    private JPanel foldersPnl;
    private MultilineLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private MultilineLabel jLabel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTabbedPane jTabbedPane1;
    private JLabel keyIdLbl;
    private JTextField keyIdTF;
    private MultilineLabel lblConflictDesc;
    private JLabel lblFileID;
    private JLabel lblFolderID;
    private JLabel lblFolderPathInfo;
    private JPanel pnlCreds;
    private JPanel pnlDocMetadata;
    private JPanel pnlFolderMetadata;
    private JPanel pnlGeneral;
    private JPanel pnlIfFileExists;
    private JPanel pnlMisc;
    private JPanel pnlSaveOptions;
    private JPanel pnlSaveTo;
    private JPanel pnlThreads;
    private JPanel pnlUpload;
    private JLabel privKeyLbl;
    private JComboBox<String> privKeyTF;
    private JRadioButton radbtnFileId;
    private JRadioButton radbtnFolderId;
    private JRadioButton radbtnFolderPath;
    private JScrollPane scrlConflictDesc;
    private JTable tblFldrsToBoxCascTmpl;
    private JTable tblIdxClsToBoxTmpl;
    private JSpinner threadsSpn;
    private JTextField txtFileId;
    private JTextField txtFolderId;
    private JTextField txtFolderpath;
    // End of variables declaration//GEN-END:variables

    /**
     * Updates the upload destination controls and the available conflict actions
     * for the selected save-to type.
     */
    private void uploadOptionChanged(BoxReleaseConst.SaveToType saveToType) {
        // Changes made while init loads the stored type are ignored.
        if(muteUploadOptionChanged){
            return;
        }
        // if the previous save-to type was the folder path, its folder mappings may have to be cleared
        saveToType = processPreviousSaveTo(saveToType);
        updateSaveToConfig(saveToType);
        updateConfictOptions(saveToType);
        // Recorded after the change is applied, so the next change sees this type as the previous
        // one.
        currentSaveToType = saveToType;
    }

    /**
     * Decides what happens to folder mappings when the save-to type changes and returns the type
     * to apply. Destination mode keeps no mappings, so the type passes through. Coming from
     * another type, selecting folder path rebuilds the segments and any other choice clears them.
     * Coming from folder path, unconfigured segments are cleared at once, configured ones only
     * after confirmation; on cancel folder path is reselected and returned.
     */
    private BoxReleaseConst.SaveToType processPreviousSaveTo(BoxReleaseConst.SaveToType saveToType){
            if(isDestConfig){
                return saveToType;
            }
            if(currentSaveToType != BoxReleaseConst.SaveToType.FOLDERPATH){
                // The radio's selection already reflects the new choice when its action handler
                // runs.
                if(radbtnFolderPath.isSelected()){
                    updateFolderMappings();
                    return saveToType;
                }
                folderMappings.clear();
                folderMappinUsedPath = null;
                jTabbedPane1.setEnabledAt(3, false);// disable folder metadata tab
                return saveToType;
            }
            // previously selected is folder path
            // check config exists
            if(!hasFolderMappings()){
              // no config exists clear all data
               folderMappings.clear();
               folderMappinUsedPath = null;
               jTabbedPane1.setEnabledAt(3,false);// disable folder metadata tab
               return saveToType;
            }

             boolean isOK = promptToClearFPMappings();
              if(!isOK){
                    // keep folder path selected
                    radbtnFolderPath.setSelected(true);
                    return BoxReleaseConst.SaveToType.FOLDERPATH;
              }
              folderMappings.clear();
              folderMappinUsedPath = null;
              jTabbedPane1.setEnabledAt(3,false);// disable folder metadata tab
             return saveToType;
    }

    /**
     * Opening the App user dropdown fetches the enterprise's users and either lets the user pick
     * one or, when none exist, asks for a name and creates one. The result becomes boxUser and the
     * combo shows only its name.
     */
    private void appuserTFPopupMenuWillBecomeVisible(PopupMenuEvent evt) {//GEN-FIRST:event_appuserTFPopupMenuWillBecomeVisible
        BoxConnector boxCon = getBoxConnector(true);
        if (boxCon == null) {
            return;
        }

        List<BoxUser> users;
        try {
            users = boxCon.getUsers(null);
        } catch (Exception ex) {
            ErrorHandler.handleError(this, "Error while fetching Box App users", ex);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    appuserTF.hidePopup();
                }
            });
            return;
        }
        // Loops until a user is created, creation fails or the dialog is cancelled; an empty name
        // shows a hint and asks again. Closing the dialog by its window button returns
        // CLOSED_OPTION and is handled like OK.
        if (users.isEmpty()) {
            while (true) {
                JLabel lbl = new JLabel("<html>No App users are defined for the enterprise,<br>enter a name to create one now:");
                JTextField tf = new JTextField();
                int selOpt = JOptionPane.showOptionDialog(this, new Object[]{lbl, tf}, null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null);
                if (selOpt == JOptionPane.CANCEL_OPTION) {
                    break;
                }
                String username = tf.getText();
                if (username.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please provide a name for the App user");
                    continue;
                }
                BoxUser user;
                try {
                    user = boxCon.createAppUser(username);
                } catch (Exception ex) {
                    ErrorHandler.handleError(this, "Error while creating App user", ex);
                    break;
                }
				boxUser = user;
				appuserTF.removeAllItems();
				appuserTF.addItem(user.getName());
                break;
            }
        } else {
            Object[] usersArray = new Object[users.size()];
            for (int i = 0; i < users.size(); i++) {
                usersArray[i] = users.get(i).getName();
            }
            // Combo indexes match the users list, so the selected index picks the BoxUser.
            JComboBox<Object> usersCmb = new JComboBox<>(usersArray);
            JLabel lbl = new JLabel("Select a user:");
            int selOpt = JOptionPane.showOptionDialog(this, new Object[]{lbl, usersCmb}, "Select App User", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null);
            if (selOpt == JOptionPane.OK_OPTION) {
                BoxUser user = users.get(usersCmb.getSelectedIndex());
				boxUser = user;
				appuserTF.removeAllItems();
				appuserTF.addItem(user.getName());
            }
        }
        // Deferred so the popup closes right after it has been shown.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                appuserTF.hidePopup();
            }
        });
    }//GEN-LAST:event_appuserTFPopupMenuWillBecomeVisible

    private void createSharedLinkUrlChkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_createSharedLinkUrlChkActionPerformed
    }//GEN-LAST:event_createSharedLinkUrlChkActionPerformed

    private void delImagesChkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_delImagesChkActionPerformed
    }//GEN-LAST:event_delImagesChkActionPerformed

    /**
     * Same variable insertion as for the folder path, applied to the file ID field; no folder
     * mappings depend on this field, so nothing is rebuilt.
     */
    private void btnVarFileIdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnVarFileIdActionPerformed
        JidePopup popup = DynaVarsTreeUtils.createPopup(infoProvider, new DynaVarsTreeUtils.INodeAction() {
            @Override
            public void pickedNode(DefaultMutableTreeNode node, String value) {
                int selStart = txtFileId.getSelectionStart();
                int selEnd = txtFileId.getSelectionEnd();
                String text = txtFileId.getText();
                String before = text.substring(0, selStart);
                String selected = text.substring(selStart, selEnd);
                String after = text.substring(selEnd);
                if (before.endsWith("$")) {
                    value = "{" + value + "}";
                } else if (before.endsWith("${")) {
                    if(!after.startsWith("}")){
                        value = value + "}";
                    }
                } else {
                    value = "${" + value + "}";
                }
                try {
                    if (!selected.equals("")){
                        txtFileId.getDocument().remove(selStart, selEnd - selStart);
                    }
                    txtFileId.getDocument().insertString(txtFileId.getCaretPosition(), value, null);
                } catch (BadLocationException ex) { // will not happen
                    Logger.getLogger(ReleaseToBoxSetupPanel.class).error("Error while inserting variable: " + ex);
                }
            }
        }, new DynaVarsTreeUtils.NODE[]{
            DynaVarsTreeUtils.NODE.PARENTREF,
            DynaVarsTreeUtils.NODE.COMMONVARS,
            DynaVarsTreeUtils.NODE.IDXFIELDS_ALLCLASSES,
            DynaVarsTreeUtils.NODE.OUTVARS
        });
        popup.setOwner(btnVarFileId);
        popup.showPopup();
    }//GEN-LAST:event_btnVarFileIdActionPerformed

    private void confFolderClassBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_confFolderClassBtnActionPerformed
        configureFolderMapping();
    }//GEN-LAST:event_confFolderClassBtnActionPerformed

    /**
     * A left double-click opens the mapping dialog for the selected row, like the Configure
     * button.
     */
    private void tblFldrsToBoxCascTmplMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tblFldrsToBoxCascTmplMouseClicked
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
            configureFolderMapping();
        }
    }//GEN-LAST:event_tblFldrsToBoxCascTmplMouseClicked

    private void txtFolderpathFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtFolderpathFocusGained
    }//GEN-LAST:event_txtFolderpathFocusGained

    private void txtFolderpathFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtFolderpathFocusLost

    }//GEN-LAST:event_txtFolderpathFocusLost

    private void confDocClassBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_confDocClassBtnActionPerformed
        configureDocClassMapping();
    }//GEN-LAST:event_confDocClassBtnActionPerformed

    /**
     * A left double-click opens the mapping dialog for the selected index class, like the
     * Configure button.
     */
    private void tblIdxClsToBoxTmplMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tblIdxClsToBoxTmplMouseClicked
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
            configureDocClassMapping();
        }
    }//GEN-LAST:event_tblIdxClsToBoxTmplMouseClicked

    /**
     * Asks whether to change the path and lose the folder template mappings. Returns true only for
     * the first option, Change the path; Cancel and closing the dialog give false.
     */
    private boolean promptToClearFPMappings(){
       int userSelection = JOptionPane.showOptionDialog(this,
                    "<html><center>Are you sure you want to change the existing path?</center><br>This will reset <b>Cascading Metadata Policies</b> and the existing configuration <b>will get lost</b>.</html>",
                    null, JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE, null, new Object[]{"Change the path", "Cancel"}, "Cancel");
       if(userSelection != 0){
               return false;
        }
       return true;
    }

    /**
     * True when at least one path segment has a template mapped; segments that all have null
     * mappings need no confirmation before being cleared.
     */
    private boolean hasFolderMappings(){
           boolean hasFolderMapping = false;
           for(Pair<String,IndexClassMapping> f : folderMappings){
              if(f.getB() != null){
                hasFolderMapping = true;
                break;
              }
           }
           return hasFolderMapping;
    }

    /**
     * Name and ID pair whose toString yields only the name, as a list or combo displays it.
     */
    class BoxTemplateNameIdPair {

        final String name, id;

        public BoxTemplateNameIdPair(String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
