/*
 * Marks a Box file as processed by storing the flag in the file's global properties metadata. The
 * public method first asks the connector to create that metadata instance. If Box answers 409, it
 * falls back to a private PUT that sends a JSON Patch body over HttpURLConnection, reusing the
 * connector's user token, response parser and error builder. The logger and the Genson serializer
 * are static and shared by every call.
 */
package daltetec.util.box.crawler;

import com.owlike.genson.Genson;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import daltetec.util.SafeMethods;
import daltetec.util.box.BoxConnector;
import daltetec.util.box.BoxConnector.BoxConnectorException;

public class BoxCrawlerIntegration
{
    private static final Logger LOG = Logger.getLogger(BoxCrawlerIntegration.class);

    public static final String PROP_NAME_TEMPLATE = "sys.boximport.templates";

    public static final String PROP_NAME_FOLDER = "sys.boximport.folder";

    public static final String PROP_NAME_ORIG_BOX_FILEID = "sys.boximport.boxfileid";
    
    public static final String PROP_NAME_ADD_PROCESSED = "sys.boximport.addprocessed";

    public static final String PROP_NAME_FILENAME = "sys.boximport.filename";
    
    /**
     * JSON Pointer form of the key written at creation time; the leading slash addresses a
     * top-level key in the patch path.
     */
    private static final String BOX_METADATA_PROCESSED = "/boxcrawler.processed";
    
    /**
     * Built by the connector's own factory and reused for every patch body.
     */
    private static final Genson genson = BoxConnector.createGenson();
    
    /**
     * Marks a Box file as already processed and returns how many API calls were attempted (1, or 2
     * when a 409 leads to a patch). Every BoxConnectorException is logged and swallowed, so only
     * IOException (or the Exception addFileMetadata throws for an empty file ID) reaches the caller.
     */
    public static int addBoxCrawlerAlreadyProcessedMetadata(BoxConnector bconn, String originalFileId) 
            throws Exception
    {
        // Incremented before each call so a call that throws is still counted: a 409 on create
        // followed by a failed patch returns 2.
        int apiCalls = 0;
        Map<String,String> values = new HashMap<>();

        values.put("boxcrawler.processed", "true");
        
        try
        {
            apiCalls++;
            // Creates a new metadata instance under scope global and template properties, with the
            // values map as its content.
            Map<String,?> retData = bconn.addFileMetadata(originalFileId, "global", "properties", values);

            // The cast only holds if Box returns $id as a string; if the key is absent, null is
            // logged.
            final String boxDataId = (String) retData.get("$id");
            LOG.info(String.format("Added metadata ($id = %s) boxcrawler.processed on original file (box id %s)", 
                                    boxDataId, originalFileId));
        }
        catch (BoxConnectorException ex)
        {
            LOG.info(String.format("BoxException when trying to create alreadyProcessed metadata. Response code: %d", ex.getResponseCode()));
            // 409: metadata already exists on the file, so patch it instead
            if (ex.getResponseCode() == 409)
            {
                LOG.info(String.format("Response code was 409. The file probably already had custom metadata. " +
                                       "Trying to update the custom metadata"));
                try
                {
                    // Counted before the call, for the same reason as the first increment.
                    apiCalls++;
                    updateAlreadyProcessedMetadata(bconn, originalFileId);
                }
                catch (BoxConnectorException ex1)
                {
                    LOG.error(String.format("Failed to update alreadyProcessed for file %s", originalFileId));
                    LOG.error("Response code: " + ex1.getResponseCode() + 
                               " -- " + ex1.getMessage());
                }                    
            }
        }
        return apiCalls;
    }
    
    /**
     * Returns the parsed response body; the caller above ignores it.
     */
    private static Map<String,?> updateAlreadyProcessedMetadata(BoxConnector bconn, String fileId) 
            throws MalformedURLException, IOException, BoxConnectorException
    {
        Map<String,String> values = new HashMap<>();
        // A JSON Patch add operation sets the member whether or not it already exists, so this
        // works on an instance that lacks the key.
        values.put("op", "add");
        values.put("path", BOX_METADATA_PROCESSED);
        values.put("value", "true");
        
        String url = String.format("https://api.box.com/2.0/files/%s/metadata/global/properties", fileId);
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("Performing PUT to %s", url));

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Both the connect and read timeouts are 10 seconds.
        con.setConnectTimeout(10000);
        // Must be set before getOutputStream, or the request cannot carry a body.
        con.setDoOutput(true);
        con.setReadTimeout(10000);
        con.setRequestMethod("PUT");
        con.setRequestProperty("Content-Type", "application/json-patch+json");
        con.setRequestProperty("Authorization", "Bearer " + bconn.getUserToken());
        con.connect();

        final Writer writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
        try
        {
            // A JSON Patch body is an array of operations, so the single operation is wrapped in a
            // one-element list.
            List<Map<String,?>> listData = Collections.<Map<String,?>>singletonList(values);
            genson.serialize(listData, writer);
            writer.flush();
        } finally {
            // Closing in finally ends the request body even if serialization throws.
            SafeMethods.close(writer);
        }

        // Sends the request and blocks until the status line is read, so it must run after the
        // body is fully written.
        final int respCode = con.getResponseCode();
        
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("Response code: %d", respCode));
        
        // Any status other than 200 or 201 is turned into an exception by raiseConnectionError.
        if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_CREATED)
        {
            final Map<String,Object> respObject = bconn.parseResponse(con);
            // A 200 or 201 status whose body parses to null is still treated as a failure.
            if (respObject != null)
            {
                LOG.info(String.format("addFileMetadata: Added metadata, got back %d attributes.",
                            respObject.size()));
                return respObject;
            }
            else
                throw new BoxConnectorException("Empty response");
        }
        else
        {
            throw bconn.raiseConnectionError(con);
        }
    }
}
