package scanclient.comm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

import scanclient.util.ObjUtils;
import scanclient.util.translate.Translator;

import daltetec.util.SafeMethods;

/**
 * Represents the pack of data that is exported or imported.
 */
public class TransferPack {
    
    private static Logger logger = Logger.getLogger(TransferPack.class);
    
    public static final String JOBS_XML_FILE = "jobs.xml";
    
    public Map<String, Object> metadata;
    
    public String systemVersion;
    
    public String dbVersion;
    
    /** The build version of the application that has created the exported data. */
    public String buildVersion;
    
    public Date exportDate;
    
    public String exportOsMachine;
    
    public String exportOsUser;
    
    public String exportDescription;
    
    public String hash;
    
    public List objects;
    
    /**
     * Possible modes of importing exported batches and other data.
     */
    public static enum ImportMode {
        ASNEW,
        MERGEWITHID,
        MERGEWITHNAME;
        
        public static Translator translator = null;
        
        @Override
        public String toString() {
            if (translator == null) {
                return super.toString();
            }
            return translator.enumToString(this);
        }
    }
    
    /**
     * Reads the jobs.xml file from the ZIP file and returns all exported objects.
     * @param importFile Archive to read
     * @return The transfer pack read from the archive
     * @throws IOException 
     */
    public static TransferPack readFromFile(File importFile) throws IOException {
        ZipFile f = null;
        InputStream xmlStream = null;
        try {
            // open the archive file
            f = new ZipFile(importFile);
            // find all entries
            Enumeration e = f.entries();
            Map<String, ZipEntry> entries = new HashMap<String, ZipEntry>();
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry)e.nextElement();
                entries.put(ze.getName(), ze);
            }
            // get the jobs.xml entry
            if (!entries.containsKey(JOBS_XML_FILE)) {
                throw new RuntimeException("Import file does not contain the " + JOBS_XML_FILE + " file");
            }
            xmlStream = f.getInputStream(entries.get(JOBS_XML_FILE));
            // read the transfer pack
            TransferPack res = (TransferPack)ObjUtils.objFromXml(xmlStream);
            return res;
        } finally {
            SafeMethods.close(f);
            SafeMethods.close(xmlStream);
        }
    }

}
