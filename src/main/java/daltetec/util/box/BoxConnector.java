/*
 * Wraps the Box REST API for one service account defined by a client id, client secret, enterprise
 * id and a signing key, using plain HttpURLConnection requests. Each API method opens its own
 * connection, attaches a bearer token, writes a JSON or multipart body through one shared Genson
 * instance, checks for one expected status code and turns the JSON answer into BoxUser,
 * FolderItem, BoxTemplate or a raw map. Tokens come from acquireAccessToken, which posts a signed
 * JWT assertion and caches the token with its expiry time. Calls that use the enterprise token
 * need no setup, while calls that use the user token need setUser first. Error responses become
 * BoxConnectorException through raiseConnectionError, which keeps the status code and the error
 * body.
 */
package daltetec.util.box;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

import scanclient.model.UuidUtil;
import scanclient.util.FileUtils;

import daltetec.util.SafeMethods;

public class BoxConnector {
	
	private static final Logger LOG = Logger.getLogger (BoxConnector.class);
	
	/**
	 * Applies only to opening each connection, through setConnectTimeout. This class sets no read
	 * timeout, so a connection that opens but never answers is not cut off by this value.
	 */
	public static final int TIMEOUT_CONNECT = 10 * 1000;  // [ms]
	
	/**
	 * Keys read from the JSON answers: the first two come from the OAuth token endpoint, and the
	 * last two from the file object returned by createSharedLink.
	 */
	private static final String RESP_OBJ_ACCESS_TOKEN = "access_token";
	private static final String RESP_OBJ_EXPIRES_IN = "expires_in";
	private static final String RESP_OBJ_SHARED_LINK = "shared_link";
	private static final String RESP_OBJ_SHARED_LINK_URL = "download_url";
	
	/**
	 * Thrown for every failed Box call. When raiseConnectionError builds it, it also carries the
	 * HTTP status and the raw error body.
	 */
	public static class BoxConnectorException extends Exception {
		private static final long serialVersionUID = -1360824915172673300L;
		private String errorBody;
		/**
		 * Stays -1 unless raiseConnectionError sets it. It can also be -1 when the status line
		 * itself could not be read.
		 */
		private int responseCode = -1;

		public BoxConnectorException (String message) {
			super(message);
		}
		
		public BoxConnectorException (String message, Throwable cause) {
			super(message, cause);
		}
		
		public BoxConnectorException (Throwable cause) {
			super(cause);
		}
		
		public String getErrorBody() {
			return errorBody;
		}

		public void setErrorBody (String errorBody) {
			this.errorBody = errorBody;
		}
		
		public int getResponseCode() {
			return responseCode;
		}
		
		public void setResponseCode (int responseCode) {
			this.responseCode = responseCode;
		}
		
	}
	
	/**
	 * Thrown only from acquireAccessToken, when the token answer is empty or has no access_token.
	 * A non-200 status from the token endpoint is reported as a plain BoxConnectorException
	 * instead.
	 */
	public static class AcquireAccessTokenException extends BoxConnectorException {
		private static final long serialVersionUID = 6522853761948293516L;

		public AcquireAccessTokenException (String message) {
			super(message);
		}
		
		public AcquireAccessTokenException (String message, Throwable cause) {
			super(message, cause);
		}
		
        public AcquireAccessTokenException (Throwable cause) {
        	super(cause);
        }
		
	}
	
	/**
	 * Immutable credentials. clientId and clientSecret go into every token request, enterpriseId
	 * is the subject of the enterprise JWT, and keyId with privateKey sign the assertion through
	 * jwsFactory.
	 */
	private final String clientId;
	private final String clientSecret;
	private final String enterpriseId;
	private final String keyId;
	private final PrivateKey privateKey;
	
	private final BoxJwsFactory jwsFactory;
	private final Genson genson;
	
	/**
	 * Token cache. A null token means no token has been fetched yet or it was cleared on purpose.
	 * Each expiresAt value is an epoch time in milliseconds, compared against
	 * System.currentTimeMillis() before each use.
	 */
	private String enterpriseToken = null;
	private String userToken = null;
	private long enterpriseTokenExpiresAt;
	private long userTokenExpiresAt;
	
	/**
	 * Chooses whose token getUserToken requests. It stays null until setUser is called, and every
	 * user-token call fails with "User not set" until then.
	 */
	private BoxUser user = null;
    
    /**
     * Static, so it counts requests from every BoxConnector instance in the JVM. The AtomicLong
     * keeps the count right when connectors run on several threads.
     */
    private static AtomicLong totalApiCallCount = new AtomicLong(0);
    
    /**
     * Called once for each request, just before connect(). The count therefore includes token
     * requests, metadata retries and requests that later fail.
     */
    private void increaseApiCallCount() {
    	totalApiCallCount.incrementAndGet();
    }
    
    public static Long getTotalApiCallCount() {
    	return totalApiCallCount.get();
    }
	
    
	/**
	 * Does no network work. The first token is fetched lazily by the first call that needs one, or
	 * on purpose through attemptConnection.
	 */
	public BoxConnector (String clientId, String clientSecret, String enterpriseId, String keyId, PrivateKey privateKey) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.enterpriseId = enterpriseId;
		this.keyId = keyId;
		this.privateKey = privateKey;
		
		this.jwsFactory = new BoxJwsFactory(keyId, privateKey);
		this.genson = createGenson();
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public String getClientSecret() {
		return clientSecret;
	}
	
	public String getEnterpriseId() {
		return enterpriseId;
	}
	
	public String getKeyId() {
		return keyId;
	}
	
	public PrivateKey getPrivateKey() {
		return privateKey;
	}
	
	public BoxUser getUser() {
		return this.user;
	}
	
	/**
	 * Checks that the credentials work by clearing the cached enterprise token and fetching a new
	 * one. Any problem with the key or the client settings shows up here as an exception, and
	 * nothing is returned.
	 */
	public void attemptConnection() throws BoxConnectorException, IOException {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("attemptConnection() executed"));
		// Try to acquire new token
		this.enterpriseToken = null;  // Invalidate existing token
		getEnterpriseToken();  // Throws BoxConnectorException if fails
	}
	
	/**
	 * Returns a list of users by name prefix.
	 * 
	 * @param namePrefix
	 * @return
	 * @throws BoxConnectorException
	 * @throws IOException 
	 */
	public List<BoxUser> getUsers (final String namePrefix) throws BoxConnectorException, IOException {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("getUsers: namePrefix = '%s'", namePrefix));
		final String entToken = getEnterpriseToken();
		// The filter term is URL-encoded and ends with '&', so "offset=" can always be added next.
		// For example, "Ann B" becomes "users?filter_term=Ann+B&offset=0". With a null or empty
		// prefix the URL is just "users?offset=...".
		final String urlPrefix = "https://api.box.com/2.0/users?" + (namePrefix != null && !namePrefix.isEmpty() ? 
				"filter_term=" + URLEncoder.encode(namePrefix, "UTF-8") + "&" : "");
		
		// Pages through all users. The server picks the page size, because no limit is sent. With
		// total_count 250 and pages of 100, the offsets are 0, 100 and 200, and the loop stops
		// once the list holds 250 entries.
		int totalCount = -1;
		List<BoxUser> users = Collections.emptyList();
		
		do {
			// The offset is always the number of users collected so far. The first pass uses the
			// empty list, so it asks for offset 0.
			final String url = urlPrefix + "offset=" + users.size();
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Performing GET on %s", url));
			HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_CONNECT);
			con.setRequestMethod("GET");
			con.setRequestProperty("Authorization", "Bearer " + entToken);
			increaseApiCallCount();
			con.connect();
			final int respCode = con.getResponseCode();
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Response code: %d", respCode));
			// Leaves the loop without throwing, so the caller gets the users collected so far. If
			// the first page fails, that is the immutable empty list.
			if (respCode != HttpURLConnection.HTTP_OK)
			{
				LOG.warn(String.format("getUsers: Non-OK response code %d, breaking.", respCode));
				break;
			}
			final Map<String, Object> respObject = parseResponse(con);
			if (respObject == null) {
				throw new BoxConnectorException("Empty response");
			}
			// Only the first page sets totalCount. The list is then replaced with a mutable
			// ArrayList sized to the total, because the empty list from Collections.emptyList()
			// cannot be added to.
			if (totalCount == -1) {
				totalCount = ((Number)respObject.get("total_count")).intValue();
				users = new ArrayList<BoxUser>(totalCount);
			}
			final List<Map<String, Object>> entries = (List<Map<String, Object>>) respObject.get("entries");
			// Protects against a total_count that is larger than the entries the server really
			// returns. Without this check the do/while loop would ask for the same offset forever.
			if (entries.isEmpty()) {
				LOG.debug("No more entries, breaking.");
				break;
			}
			for (Map<String, Object> entry: entries) {
				users.add(new BoxUser((String)entry.get("id"), (String)entry.get("name")));
			}
		} while (totalCount > users.size());
		
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("getUsers: Fetched %d users", users.size()));
		}
		return users;
	}
	
	/**
	 * Creates managed (app) user, returns newly created user.
	 * 
	 * @param name
	 * @return
	 * @throws BoxConnectorException
	 * @throws IOException 
	 */
	public BoxUser createAppUser (String name) throws BoxConnectorException, IOException {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("createAppUser: name = '%s'", name));
		// Uses the enterprise token, not the user token, so no user has to be set before creating
		// a user.
		final String entToken = getEnterpriseToken(); // Throws BoxConnectorException if something fails
		final String url = "https://api.box.com/2.0/users";
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing POST on %s", "https://api.box.com/2.0/users"));
		HttpURLConnection con = (HttpURLConnection)new URL("https://api.box.com/2.0/users").openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Authorization", "Bearer " + entToken);
		increaseApiCallCount();
		con.connect();
		
		// Sends {"name": name, "is_platform_access_only": true}. The request is already connected,
		// but headers were set before connect(), and the body can still be written through
		// getOutputStream().
		Map<String, Object> reqObj = new HashMap<String, Object>();
		reqObj.put("name", name);
		reqObj.put("is_platform_access_only", Boolean.TRUE);

		Writer writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
		try {
			genson.serialize(reqObj, writer);
			writer.flush();
		} finally {
			SafeMethods.close(writer);
		}
		
		final int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
		// Only 201 Created counts as success. Any other status, including 200, becomes an
		// exception built from the error stream.
		if (respCode != HttpURLConnection.HTTP_CREATED)
			throw raiseConnectionError(con);
		Map<String, Object> respObj = parseResponse(con);
		if (respObj == null)
			throw new BoxConnectorException("Empty response");
		BoxUser bu = new BoxUser((String)respObj.get("id"), (String)respObj.get("name"));
		LOG.info(String.format("Created app user %s (ID = %s)", bu.getName(), bu.getId()));
		return bu;
	}
	
	/**
	 * Changing to a user with a different id clears userToken, so the next user-token call fetches
	 * a token for the new subject. Setting the same id again keeps the cached token. The argument
	 * must not be null, because its id is read.
	 */
	public void setUser (BoxUser user) {
		if (this.user == null || !this.user.getId().equals(user.getId()))
		{
			this.user = user;
			this.userToken = null;
			LOG.info(String.format("Will use user '%s' (ID = %s)", user.getName(), user.getId()));
		}
	}
	
	/**
	 * Returns the ancestors listed in the folder's path_collection, in the order Box returns them,
	 * followed by the folder itself as the last element. One GET on the folder supplies both the
	 * ancestors and the folder.
	 */
	public List<FolderItem> getPathItemsOf (final String folderId) throws BoxConnectorException, IOException {
		long start = System.currentTimeMillis();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("getPathItemsOf: folderId = '%s'", folderId));

		int totalCount = -1;

		List<FolderItem> pathItems = new ArrayList<FolderItem>();
			
		String url = String.format("https://api.box.com/2.0/folders/%s", folderId);
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing GET on %s", url));
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setRequestMethod("GET");
		con.setRequestProperty("Authorization", "Bearer " + getUserToken());
		increaseApiCallCount();
		con.connect();
		final int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
		// A non-OK status is only logged here. The method then goes on to read the answer body
		// with parseResponse, in the same way as for a 200.
		if (respCode != HttpURLConnection.HTTP_OK)
		{
			LOG.warn(String.format("getPathItemsOf: Non-OK response code %d, breaking.", respCode));
		}
		final Map<String, Object> respObject = parseResponse(con);
		if (respObject == null) {
			throw new BoxConnectorException("Empty response");
		}
			
		// Expects path_collection to be an object that holds an entries array. Each entry is
		// turned into a FolderItem through the same map-based constructor used for the folder
		// itself.
		Map<String, Object> pathCollection = (Map<String, Object>) respObject.get("path_collection");
		List<Map<String, Object>> entries = (List<Map<String, Object>>) pathCollection.get("entries");
			
		for (Map<String, Object> entry: entries) {
			pathItems.add(new FolderItem(entry));
		}
		
		pathItems.add(new FolderItem(respObject));
		
		LOG.info(String.format("getPathItemsOf: Fetched all path items in %d ms", System.currentTimeMillis()-start));
		return pathItems;
	}

	
	public List<FolderItem> getFolderItems (final String folderId) throws BoxConnectorException, IOException {
		long start = System.currentTimeMillis();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("getFolderItems: folderId = '%s'", folderId));
		// Page size sent to the server. With 2500 items the requests use offsets 0, 1000 and 2000,
		// and the loop ends when the list reaches 2500.
		final int LIMIT = 1000; // Selvom vi har mere end 1000 rækker, så returneres der 1000 ad gangen. 
		int totalCount = -1;
		List<FolderItem> items = Collections.emptyList();
		do {
			final String url = String.format("https://api.box.com/2.0/folders/%s/items?limit=%d&offset=%d", folderId, LIMIT, items.size());
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Performing GET on %s", url));
			HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_CONNECT);
			con.setRequestMethod("GET");
			con.setRequestProperty("Authorization", "Bearer " + getUserToken());
			increaseApiCallCount();
			con.connect();
			final int respCode = con.getResponseCode();
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Response code: %d", respCode));
			if (respCode != HttpURLConnection.HTTP_OK)
			{
				LOG.warn(String.format("getFolderItems: Non-OK response code %d, breaking.", respCode));
				break;
			}
			final Map<String, Object> respObject = parseResponse(con);
			if (respObject == null) {
				throw new BoxConnectorException("Empty response");
			}
			// As in getUsers, the first page fixes the expected total. If the first request fails,
			// the immutable empty list is returned.
			if (totalCount == -1) {
				totalCount = ((Number)respObject.get("total_count")).intValue();
				items = new ArrayList<FolderItem>(totalCount);
			}
			final List<Map<String, Object>> entries = (List<Map<String, Object>>) respObject.get("entries");
			if (entries.isEmpty()) {
				LOG.debug("No more entries, breaking.");
				break;
			}
			for (Map<String, Object> entry: entries) {
				items.add(new FolderItem(entry));
			}
		} while (totalCount > items.size());
		
		LOG.info(String.format("getFolderItems: Fetched %d items in %d ms", items.size(), System.currentTimeMillis()-start));
		return items;
	}
	
	/**Creates a folder on Box under the parentFolderId and folderName passed to it. 
	 * Returns the created folder as a FolderItem built from the answer from Box after its creation.
	 * @param folderName
	 * @param parentFolderId
	 * @return
	 * @throws BoxConnectorException
	 * @throws IOException 
	 */
	public FolderItem createFolder (final String folderName, final String parentFolderId) throws BoxConnectorException, IOException {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("createFolder: folderName = %s, parentFolderId = %s", folderName, parentFolderId));
		final String token = getUserToken();
		final String url = "https://api.box.com/2.0/folders";
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing POST on %s", "https://api.box.com/2.0/folders"));
		HttpURLConnection con = (HttpURLConnection)new URL("https://api.box.com/2.0/folders").openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Authorization", "Bearer " + token);
		increaseApiCallCount();
		con.connect();
		
		// Builds the body {"name": folderName, "parent": {"id": parentFolderId}}. Closing the
		// writer flushes the body before the status is read.
		Map<String, Object> parentObj = new HashMap<String, Object>();
		parentObj.put("id", parentFolderId);
		Map<String, Object> reqObj = new HashMap<String, Object>();
		reqObj.put("name", folderName);
		reqObj.put("parent", parentObj);
		
		Writer writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
		try {
			genson.serialize(reqObj, writer);
		} finally {
			SafeMethods.close(writer);
		}
		
		final int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
		if (respCode != HttpURLConnection.HTTP_CREATED)
			throw raiseConnectionError(con);
		final Map<String, Object> respObj = parseResponse(con);
		if (respObj == null)
			throw new BoxConnectorException("Empty response");
		FolderItem folder = new FolderItem(respObj);
		LOG.info(String.format("Created folder %s (ID = %s)", folderName, folder.getId()));
		return folder;
	}
	
	/**Returns FolderItem describing file described by the id passed to it (folderItemId) in an object built
	 * from the properties of the returned JSON object from Box API.
	 * 
	 * @param folderItemId
	 * @return
	 * @throws BoxConnectorException
	 * @throws IOException 
	 */
	public FolderItem getFolderItem (final String folderItemId) throws BoxConnectorException, IOException {
		long start = System.currentTimeMillis();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("getFolderItem: folderItemId = '%s'", folderItemId));

		// Queries the files endpoint, so the id must be a file id. A non-OK status is only logged,
		// and the body is then parsed as usual.
		String url = String.format("https://api.box.com/2.0/files/%s", folderItemId);
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing GET on %s", url));
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setRequestMethod("GET");
		con.setRequestProperty("Authorization", "Bearer " + getUserToken());
		increaseApiCallCount();
		con.connect();
		
		final int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
		if (respCode != HttpURLConnection.HTTP_OK)
		{
			LOG.warn(String.format("getFolderItem: Non-OK response code %d, breaking.", respCode));
		}
		final Map<String, Object> respObject = parseResponse(con);
		if (respObject == null) {
			throw new BoxConnectorException("Empty response");
		}
			
		FolderItem fi = new FolderItem(respObject);
		LOG.info(String.format("getFolderItem: Fetched file info in %d ms", System.currentTimeMillis()-start));
		return fi;
	}
	
	/**Returns the newly created file with all its properties in a FolderItem object.
	 * 
	 * @param file
	 * @param filename
	 * @param parentFolderId
	 * @return
	 * @throws IOException
	 * @throws BoxConnectorException
	 */
	public FolderItem uploadFile (File file, String filename, String parentFolderId) throws IOException, BoxConnectorException {
		//Upload new file as firstversion.
		return uploadFile (file, filename, parentFolderId, null);
		
	}
	
	public FolderItem uploadFile (File file, String filename, String parentFolderId, String existingFileId) throws IOException, BoxConnectorException {
		long start = System.currentTimeMillis();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("uploadFile: file = '%s' as '%s', parentFolderId = '%s', existingFileId = '%s'", file.getAbsolutePath(), filename, parentFolderId, existingFileId));
		final String token = getUserToken();
		Map<String, Object> fileAttrs = new HashMap<String, Object>(3);
		Map<String, String> parentAttrs = new HashMap<String, String>(2);
		// With no existing file id the request creates a new file, and both parent and name are
		// required. With an existing id it uploads a new version, and parent or name are only sent
		// when given, so the file can be renamed or moved while it is updated.
		if (existingFileId == null) {
			//Upload using the upload enabled Box API call
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("existingFileId is null. Adding headers parentid '%s' and name '%s'", parentFolderId, filename) );
			parentAttrs.put("id", parentFolderId);
			fileAttrs.put("parent", parentAttrs);
			fileAttrs.put("name", filename);
		} else {
			//Use the API call for uploading a new version of an existing file.
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("existingFileId is '%s', doing an UPDATE.", existingFileId) );
			if (parentFolderId != null) {
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("parentFolderId is '%s', adding it to the headers.", parentFolderId) );
				parentAttrs.put("id", parentFolderId);
				fileAttrs.put("parent", parentAttrs);
			}
			if (filename != null) {
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("filename is '%s', adding it to the headers.", filename) );
				fileAttrs.put("name", filename);
			}
		}
		// The boundary string is a uuid so that it does not occur in the streamed data.
		String boundary = UuidUtil.generateUuid();
		// Builds every byte that comes before the file contents: a leading CRLF and boundary, the
		// JSON "attributes" part, then the header of the "file" part. The raw file bytes are
		// streamed right after this, and the closing boundary is written at the end.
		final StringBuilder sb = new StringBuilder();
		sb.append("\r\n--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"attributes\"\r\n");
		sb.append("Content-Type: application/json; charset=utf-8\r\n\r\n");
		// When there are no attributes, for example a version upload with null name and parent,
		// the attributes part is sent with an empty body.
		if (!fileAttrs.isEmpty()) {
			sb.append(genson.serialize(fileAttrs));
		}
		sb.append("\r\n").append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"");
		sb.append("\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");
		// Encoded once, so that its exact byte count can go into the declared Content-Length.
		final byte[] bodyPartBytes = sb.toString().getBytes("UTF-8");
		final int fileSize = (int)file.length();
		// The extra 6 + boundary.length() covers the closing "\r\n--" + boundary + "--", which is
		// 4 + B + 2 bytes when the boundary uses one byte per character. For example, a 300-byte
		// preamble, a 1000-byte file and a 36-character boundary give 300 + 1000 + 6 + 36 = 1342.
		final int totalLength = bodyPartBytes.length + fileSize + 6 + boundary.length();
		// The URL depends on the mode: files/content creates a new file, and files/{id}/content
		// adds a new version of an existing file.
		URL url = new URL (existingFileId == null ? "https://upload.box.com/api/2.0/files/content" : String.format("https://upload.box.com/api/2.0/files/%s/content", existingFileId));
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing POST (%d bytes) to '%s' endpoint", totalLength, url));
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");
		con.setRequestProperty("Authorization", "Bearer " + token);
		con.setRequestProperty("Content-Length", String.valueOf(totalLength));
		// Streams the body without buffering it in memory. HttpURLConnection then requires that
		// exactly totalLength bytes are written, so the preamble, the file and the closing
		// boundary must add up to that figure.
		con.setFixedLengthStreamingMode(totalLength);
		increaseApiCallCount();
		con.connect();
		OutputStream out = null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			out = con.getOutputStream();
			// Write body part
			out.write(bodyPartBytes);
			// Write file data
			byte[] buf = new byte[8192];
			int count;
			// Copies the file in 8 KB chunks. Writing only count bytes handles a last chunk that
			// is shorter than the buffer.
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			// Write ending boundary
			out.write(("\r\n--" + boundary + "--").getBytes("UTF-8"));
			// Flush the data
			out.flush();
		} finally {
			// Closes both streams whether or not the copy succeeded. The status code is read only
			// after the output stream is closed.
			SafeMethods.close(in);
			SafeMethods.close(out);
		}
		
	    int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
		if (respCode != HttpURLConnection.HTTP_CREATED)
			throw raiseConnectionError(con);	
		final Map<String, Object> respObject = parseResponse(con);
		if (respObject == null) {
			throw new BoxConnectorException("Empty response");
		}
		// Both upload modes answer with a collection, so total_count is checked and the first
		// entry is taken as the uploaded file.
		int totalCount = ((Number)respObject.get("total_count")).intValue();
		if (totalCount == 0) {
			throw new BoxConnectorException("File upload failed");
		}
		final List<Map<String, Object>> entries = (List<Map<String, Object>>) respObject.get("entries");
		FolderItem item = new FolderItem(entries.get(0));
		LOG.info(String.format("uploadFile: Uploaded file with ID '%s', filename='%s' bodySize=%d bytes, fileSize=%d in %d ms",
				item.getId(), filename, totalLength, fileSize, System.currentTimeMillis() - start));
		return item;
	}

	/**Renames 'file' on Box with newFilename. Returns the FolderItem for the renamed file.
	 * 
	 * @param file
	 * @param newFilename
	 * @return
	 * @throws IOException
	 * @throws BoxConnectorException
	 */
	public FolderItem renameFile (FolderItem file, String newFilename) throws IOException, BoxConnectorException {
		long start = System.currentTimeMillis();
		LOG.debug(String.format("renameFile: fileid='%s', renaming from '%s' to '%s'", file.getId(), file.getName(), newFilename));
		String file_id =  file.getId();
		String file_etag = file.getEtag();
		// The id is checked before any token is fetched or any request is sent. A null or empty id
		// gives an IOException, not a BoxConnectorException.
		if (file_id != null && !file_id.isEmpty()) {
			final Map<String, Object> reqObj = new HashMap<String, Object>();
			reqObj.put("name", newFilename);
			final String token = getUserToken();
			final String url = "https://api.box.com/2.0/files/" + file_id + "/";
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Performing PUT on %s with etag %s",  url, file_etag));
			HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_CONNECT);
			con.setDoOutput(true);
			con.setRequestMethod("PUT");
			con.setRequestProperty("Authorization", "Bearer " + token);
			// Sends the item's etag as an if-match condition. If the file changed on the server
			// since this FolderItem was read, Box rejects the rename and the non-200 status is
			// turned into an exception.
			con.setRequestProperty("if-match", file_etag);
			increaseApiCallCount();
			con.connect();
	
			Writer writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
			try {
				genson.serialize(reqObj, writer);
				writer.flush();
			} finally {
				SafeMethods.close(writer);
			}
	
			final int respCode = con.getResponseCode();
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Response code: %d", respCode));
			if (respCode != HttpURLConnection.HTTP_OK)
				throw raiseConnectionError(con);
			final Map<String, Object> respObject = parseResponse(con);
			if (respObject == null) {
				throw new BoxConnectorException("Empty response");
			}
			LOG.info(String.format("renameFile: Renamed file with ID '%s', from '%s' to '%s' in %d ms", file_id, file.getName(), newFilename, System.currentTimeMillis() - start));
			
			return new FolderItem(respObject);
		} else {
			throw new IOException("Failed to rename Box file. file_id is null or empty");
		}
	}
	
	
	/**Deletes the given file on Box.
	 * 
	 * @param file
	 * @throws IOException
	 * @throws BoxConnectorException
	 */
	public void deleteFile (FolderItem file) throws IOException, BoxConnectorException {
		LOG.debug("deleteFile");
		String file_id = file.getId();
		String file_etag = file.getEtag();
		if (file_id != null && !file_id.isEmpty()) {
			final String token = getUserToken();
			// The URL uses the same files/{id}/ form as renameFile, and the etag again makes the
			// delete depend on the version the caller last saw.
			final String url = "https://api.box.com/2.0/files/" + file_id + "/";
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Performing DELETE on %s with etag %s",  url, file_etag));
			HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_CONNECT);
			con.setRequestMethod("DELETE");
			con.setRequestProperty("Authorization", "Bearer " + token);
			con.setRequestProperty("if-match", file_etag);
			increaseApiCallCount();
			con.connect();
			final int respCode = con.getResponseCode();
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Response code: %d", respCode));
			// Only 204 No Content counts as success, and there is no body to read.
			if (respCode != HttpURLConnection.HTTP_NO_CONTENT)
				throw raiseConnectionError(con);
			return;
		} else {
			throw new IOException("Failed to delete Box file. file_id is null or empty");
		}
	}
	
	
	/**Gets the list of templates in the enterprise and returns them as a List of BoxTemplate instances
	 * 
	 * @return
	 * @throws BoxConnectorException
	 * @throws IOException
	 */
	public List<BoxTemplate> getTemplates () throws BoxConnectorException, IOException {
		LOG.debug("getTemplates");
		final String entToken = getEnterpriseToken();
		// Uses the enterprise token and asks for up to 1000 templates in one request. No further
		// pages are requested.
		final String url = "https://api.box.com/2.0/metadata_templates/enterprise?limit=1000";
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing GET on %s", "https://api.box.com/2.0/metadata_templates/enterprise?limit=1000"));
		HttpURLConnection con = (HttpURLConnection)new URL("https://api.box.com/2.0/metadata_templates/enterprise?limit=1000").openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setRequestMethod("GET");
		con.setRequestProperty("Authorization", "Bearer " + entToken);
		increaseApiCallCount();
		con.connect();
		final int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
		if (respCode != HttpURLConnection.HTTP_OK)
			throw raiseConnectionError(con);
		// Reads the answer into GetTemplatesResponse. Its private entries field can be filled
		// because the Genson from createGenson reads and writes private fields.
		final GetTemplatesResponse respObject = parseTypedResponse(con, GetTemplatesResponse.class);
		if (respObject == null) {
			throw new BoxConnectorException("Empty response");
		}
		final List<BoxTemplate> templates;
		// A missing entries array gives an empty list. Otherwise the caller gets a read-only view
		// of the parsed list.
		if (respObject.entries == null) {
			templates = Collections.emptyList();
		}
		else {
			templates = Collections.unmodifiableList(respObject.entries);
		}
		LOG.info(String.format("getTemplates: Fetched %d templates", templates.size()));
		return templates;
	}
	
	/**Adds the passed data to the Box metadata for a file
	 * 
	 * @param fileId
	 * @param data
	 * @throws IOException
	 * @throws BoxConnectorException
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	public Map<String, ?> addFileMetadata (final String fileId, final Map<String, ?> data) throws Exception, IOException, BoxConnectorException {
		// With no template id this goes to the "properties" template in the global scope, and an
		// existing instance is updated instead of failing.
		return addFileOrFolderMetadata(fileId, null, null, null, data, true);
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, ?> addFileMetadata (final String fileId, final String templateId, final Map<String, ?> data) throws Exception, IOException, BoxConnectorException {
		return addFileOrFolderMetadata(fileId, null, null, templateId, data, true);
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, ?> addFileMetadata (final String fileId, final String scopeId, final String templateId, final Map<String, ?> data) throws Exception, IOException, BoxConnectorException {
		return addFileOrFolderMetadata(fileId, null, scopeId, templateId, data, true);
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, ?> addFolderMetadata (final String folderId, final String templateId, final Map<String, ?> data) throws Exception, IOException, BoxConnectorException {
		// Passes updateIfExists as false, so when a folder already has this template instance the
		// call returns null instead of updating it.
		return addFileOrFolderMetadata(null, folderId, null, templateId, data, false);
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, ?> addFileOrFolderMetadata (final String fileId, final String folderId, final String scopeId, final String templateId, final Map<String, ?> data, boolean updateIfExists) throws Exception, IOException, BoxConnectorException {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("addFileOrFolderMetadata: fileId = '%s', folderId = '%s', scopeId = '%s', templateId = '%s', data = '%s'", fileId, folderId, scopeId, templateId, data));
		
		// Sets the default template and scope. A null templateId and null scopeId give
		// "properties" in scope "global", so a file with id 42 is posted to
		// files/42/metadata/global/properties. Any other template defaults to scope "enterprise".
		String template = templateId == null ? "properties" : templateId;
		//We have the option of supplying the scope in the form, like 'enterprise' and 'global', or we could write properties.
		//If we pass a scope explicitly, use that to create the url.
		String scope = "";
		if (scopeId != null && !scopeId.isEmpty()) {
			scope = scopeId;
		} else {
			scope = (template.equals("properties") ? "global" : "enterprise");
		}
		
		// The leading slash is removed only after the scope has been chosen. So "/properties" is
		// still given scope "enterprise", while the URL path uses "properties".
		if (template.startsWith("/"))
			template = template.substring(1);
		String url = null;
		// When both ids are given, the folder id wins. A request with neither id throws a plain
		// Exception before any network call is made.
		if (folderId != null && !folderId.isEmpty()) {
			LOG.debug(String.format("addFileOrFolderMetadata: target is a folder."));
			url = String.format("https://api.box.com/2.0/folders/%s/metadata/%s/%s", folderId, scope, template);
		} else if (fileId != null && !fileId.isEmpty()) {
			LOG.debug(String.format("addFileOrFolderMetadata: target is a file."));
			url = String.format("https://api.box.com/2.0/files/%s/metadata/%s/%s", fileId, scope, template);
		} else {
			throw new Exception("Failed to add Box Metadata. Both fileId and folderId are either empty or null");
		}
		
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing POST to %s", url));
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		con.setRequestProperty("Authorization", "Bearer " + getUserToken());
		increaseApiCallCount();
		con.connect();
		Writer writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
		try {
			genson.serialize(data, writer);
			writer.flush();
		} finally {
			SafeMethods.close(writer);
		}
		
		final int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
	    // 409 means an instance of this template already exists on the target. With updateIfExists
	    // the values are sent again as a PUT in JSON Patch form on a new connection. Without it
	    // the method returns null.
	    if (respCode == 409) {
	    	if (updateIfExists) {
	    		//The Template already exists, try to update it instead. Send a PUT request
	    		LOG.info("Trying to update metadata.");
	    		if (LOG.isDebugEnabled())
	    			LOG.debug(String.format("Performing PUT to %s", url));
	    		con = (HttpURLConnection)new URL(url).openConnection();
	    		con.setConnectTimeout(TIMEOUT_CONNECT);
	    		con.setDoOutput(true);
	    		con.setRequestMethod("PUT");
	    		con.setRequestProperty("Content-Type", "application/json-patch+json; charset=utf-8");
	    		con.setRequestProperty("Authorization", "Bearer " + getUserToken());
	    		increaseApiCallCount();
	    		con.connect();
	    		// Builds one "add" operation for each data entry. For example, {"a": 1} becomes
	    		// [{"op":"add","path":"/a","value":1}], so every given key is replaced and all
	    		// other keys stay as they are.
	    		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
	    		for (Map.Entry<String, ?> entry : data.entrySet()) {
	    			Map<String, Object> values = new HashMap<String, Object>();
	    			values.put("op", "add");
	    			values.put("path", "/" + entry.getKey());
	    			values.put("value", entry.getValue());
	    			list.add(values);
	    		}
	    		writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
	    		try {
	    			genson.serialize(list, writer);
	    			writer.flush();
	    		} finally {
	    			SafeMethods.close(writer);
	    		}
	    		// The update counts as done on either 200 or 201. The response code is read from
	    		// the new PUT connection.
	    		if (con.getResponseCode() != HttpURLConnection.HTTP_OK && con.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
					throw raiseConnectionError(con);
	    		}
	    	} else {
	    		LOG.info("Metadata Template already exists. Skipping.");
	    		return null;
	    	}
	    } else if (respCode != HttpURLConnection.HTTP_CREATED) {
			throw raiseConnectionError(con);
		}
		
		// Reads from whichever connection ran last: the POST when it returned 201, or the PUT
		// after a 409. The returned map is the metadata instance from that answer.
		final Map<String, Object> respObject = parseResponse(con);
		if (respObject == null) {
			throw new BoxConnectorException("Empty response");
		}
	    
		LOG.info(String.format("addFileOrFolderMetadata: Added metadata, got back %d attributes.", respObject.size()));
		return respObject;
	}
	
	
	
	/**Adds a metadata cascade policy for the given template to a folder
	 * 
	 * @param folderId
	 * @param scopeId
	 * @param templateKey
	 * @throws IOException
	 * @throws BoxConnectorException
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	public Map<String, ?> addMetadataCascadePolicy (final String folderId, final String scopeId, final String templateKey) throws Exception, IOException, BoxConnectorException {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("addMetadataCascadePolicy: folderId = '%s', metadataInstanceId = '%s'", folderId, templateKey));
		
		
		// The folder id is checked before any network call. A missing folder or template key
		// throws a plain Exception, not a BoxConnectorException.
		if (folderId == null || folderId.isEmpty()) {
			throw new Exception("Failed to add Box Metadata Cascade Policy. folderId is null or empty");
		}

		
		//We have the option of supplying the scope in the form, like 'enterprise' and 'global', or we could write 'properties'.
		//If we pass a scope explicitly, use that to create the url.
		String scope = "";
		// Follows the same scope rule as addFileOrFolderMetadata. "properties".equals(...) also
		// works when templateKey is null, which lets the scope be worked out before the key check
		// below.
		if (scopeId != null && !scopeId.isEmpty()) {
			scope = scopeId;
		} else {
			scope = ("properties".equals(templateKey) ? "global" : "enterprise");
		}
		
		if (templateKey == null || templateKey.isEmpty()) {
			throw new Exception("Failed to add Box Metadata Cascade Policy. templateKey is null or empty");
		}
		
		
		final String url = "https://api.box.com/2.0/metadata_cascade_policies";
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing POST to %s", "https://api.box.com/2.0/metadata_cascade_policies"));
		HttpURLConnection con = (HttpURLConnection)new URL("https://api.box.com/2.0/metadata_cascade_policies").openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		con.setRequestProperty("Authorization", "Bearer " + getUserToken());
		increaseApiCallCount();
		con.connect();
		// Sends {"folder_id", "scope", "templateKey"} as the policy body, with the user token, so
		// the current user must have access to the folder.
		Map<String, Object> reqObj = new HashMap<String, Object>();
		reqObj.put("folder_id", folderId);
		reqObj.put("scope", scope);
		reqObj.put("templateKey", templateKey);
		Writer writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
		try {
			genson.serialize(reqObj, writer);
			writer.flush();

		} finally {
			SafeMethods.close(writer);
		}
		final int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
	    // A 409 is only logged, and null is returned instead of a map.
	    if (respCode == 409) {
	    	LOG.info(String.format("Metadata Cascading Policy for template %s already exists on the folder (folderid=%s). Skipping.", templateKey, folderId));
	    	return null;
	    } else if (respCode != HttpURLConnection.HTTP_CREATED) {
	    	throw raiseConnectionError(con);
	    }

		final Map<String, Object> respObject = parseResponse(con);
		if (respObject == null) {
			throw new BoxConnectorException("Empty response");
		}
	    
		LOG.info(String.format("addMetadataCascadePolicy: Added Metadata Cascading Policy, got back %d attributes.", respObject.size()));
		return respObject;
	}
	
	/**Creates a temporary shared item on box, and returns the url for downloading the item. The URL is used for returning a location header for a redirect.
	 * 
	 * @param fileId
	 * @return
	 * @throws BoxConnectorException
	 * @throws IOException
	 */
	public String createSharedLink(String fileId) throws BoxConnectorException, IOException {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("createSharedLInk: fileId = %s", fileId));
		final String token = getUserToken();
		final String url = String.format("https://api.box.com/2.0/files/%s", fileId);
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing PUT on %s", url));
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setDoOutput(true);
		con.setRequestMethod("PUT");
		con.setRequestProperty("Authorization", "Bearer " + token);
		con.setRequestProperty("Content-Type", "application/json");
		increaseApiCallCount();
		con.connect();
			
		// Sends {"shared_link": {}}. The empty object asks for a link with the server's default
		// settings, and adding entries to this map would change the link's access settings.
		Map<String, Object> sharedLinkReqObj = new HashMap<String, Object>();
		//We can now set the shared link access properties by adding properties to this object.
		
		Map<String, Object> reqObj = new HashMap<String, Object>();
		reqObj.put(RESP_OBJ_SHARED_LINK, sharedLinkReqObj);
		
		Writer writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
		try {
			genson.serialize(reqObj, writer);
		} finally {
			SafeMethods.close(writer);
		}
		
		final int respCode = con.getResponseCode();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Response code: %d", respCode));
		if (respCode != HttpURLConnection.HTTP_OK)
			throw raiseConnectionError(con);
		final Map<String, Object> respObj = parseResponse(con);
		if (respObj == null) {
			throw new BoxConnectorException("Empty response");
		}		
		// Takes download_url from the shared_link object in the updated file. A missing link
		// object and a missing URL raise different exceptions, so callers can tell the two cases
		// apart.
		Map<String, Object> sharedLinkRespObj = (Map<String, Object>)respObj.get(RESP_OBJ_SHARED_LINK);
		
		if (sharedLinkRespObj != null) {
			String sharedLinkRespDownloadUrl = (String)sharedLinkRespObj.get(RESP_OBJ_SHARED_LINK_URL);
			if (sharedLinkRespDownloadUrl != null && !sharedLinkRespDownloadUrl.isEmpty()) {
				LOG.info(String.format("Created shared link for fileId = %s: %s", fileId, sharedLinkRespDownloadUrl));
				return sharedLinkRespDownloadUrl;
			}
			else {
				throw new BoxConnectorException("null or empty 'Shared Link Download URL' response");			
			}
		}
		else {
			throw new BoxConnectorException("Null or empty shared link");
		}
	}

	
	/**
	 * Fetches a new token lazily when none is cached or the expiry time has passed.
	 * acquireAccessToken stores the new token in the field, which is then returned.
	 */
	private String getEnterpriseToken() throws BoxConnectorException, IOException {
		
		// Acquire a new token if we don't have one or if it has expired
		if (enterpriseToken == null || enterpriseTokenExpiresAt <= System.currentTimeMillis())
		{
			acquireAccessToken(true, enterpriseId);
			if (LOG.isDebugEnabled())
				LOG.debug("Acquired enterprise token");
		}
		
		return enterpriseToken;
	}
	
	/**
	 * Public, so callers can reuse the same cached user token for their own requests. The user
	 * check runs only when a new token is needed, so a token that is still valid is returned even
	 * before any null check.
	 */
	public String getUserToken() throws BoxConnectorException, IOException {
		
		// Acquire a new token if we don't have one or if it has expired
		if (userToken == null|| userTokenExpiresAt <= System.currentTimeMillis())
		{
			if (user == null)
			{
				throw new BoxConnectorException("User not set");
			}
			
			acquireAccessToken(false, user.getId());
			if (LOG.isDebugEnabled())
				LOG.debug("Acquired user token");
		}
		
		return userToken;
	}
	
	private void acquireAccessToken (boolean enterprise, String entOrUserId)
			throws BoxConnectorException, IOException {
		// The subject is the enterprise id or the user id, and the subject type matches the
		// enterprise flag, so one method serves both token kinds.
		BoxJwt jwt = new BoxJwt(clientId, entOrUserId, enterprise ? BoxJwt.BoxSubType.Enterprise : BoxJwt.BoxSubType.User, 20);
		String jws = jwsFactory.generateJws(jwt);
		// The client id and secret are URL-encoded, while the JWS is inserted into the form body
		// as it is. The grant type marks the request as a JWT bearer assertion exchange.
		String bodyStr = String.format("grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer&assertion=%s&client_id=%s&client_secret=%s", jws, URLEncoder.encode(clientId, "UTF-8"), URLEncoder.encode(clientSecret, "UTF-8"));
		byte[] bodyBytes = bodyStr.getBytes("UTF-8");
		
		final String url = "https://api.box.com/oauth2/token";
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Performing POST on %s", "https://api.box.com/oauth2/token"));
		HttpURLConnection con = (HttpURLConnection)new URL("https://api.box.com/oauth2/token").openConnection();
		con.setConnectTimeout(TIMEOUT_CONNECT);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		con.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
		// Fixed-length mode matches the declared Content-Length, so the body is sent exactly as
		// counted from bodyBytes.
		con.setFixedLengthStreamingMode(bodyBytes.length);
		increaseApiCallCount();
		con.connect();
		OutputStream out = con.getOutputStream();
		try {
			out.write(bodyBytes);
			out.flush();
		} finally {
			SafeMethods.close(out);
		}
		final int respCode = con.getResponseCode();
		// A token request that fails with a non-200 status reaches the caller as a plain
		// BoxConnectorException, with the status and error body attached.
		if (respCode != HttpURLConnection.HTTP_OK)
			throw raiseConnectionError(con);
		Map<String, Object> respObject = parseResponse(con);
		if (respObject == null) {
			throw new AcquireAccessTokenException("Empty response");
		}
		String accessToken = (String)respObject.get(RESP_OBJ_ACCESS_TOKEN);
		if (accessToken == null || accessToken.isEmpty()) {
			throw new AcquireAccessTokenException("Null or empty access token");
		}
		// When expires_in is missing, a 10-second lifetime is used, so the next call soon after
		// fetches a new token.
		Number expiresIn = (Number)respObject.get(RESP_OBJ_EXPIRES_IN);
		if (expiresIn == null)
		{
			// In case this happens, make it very short so that a new token is acquired soon.
			expiresIn = 10;
		}
		// Works out the absolute expiry time. For example, expires_in 3600 read at time T gives T
		// + 3,600,000 ms, and getEnterpriseToken or getUserToken fetch a new token from that
		// moment on.
		long expiresAt = System.currentTimeMillis() + expiresIn.intValue() * 1000;
		// The token is stored only after it has been checked. A failed request therefore leaves
		// the cached token and its expiry time as they were.
		if (enterprise)
		{
			this.enterpriseToken = accessToken;
			this.enterpriseTokenExpiresAt = expiresAt;
		}
		else
		{
			this.userToken = accessToken;
			this.userTokenExpiresAt = expiresAt;
		}
	}
	
	/**
	 * Decodes the success body as UTF-8 JSON into a generic map, in which numbers appear as
	 * Number. Every caller treats a null result as an empty answer and throws "Empty response".
	 */
	public Map<String, Object> parseResponse (final HttpURLConnection con)
			throws IOException {
		Reader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			// getInputStream returns the body of a successful request. Error bodies are read
			// separately through getErrorStream in raiseConnectionError.
			return genson.deserialize(reader, Map.class);
		}
		catch (UnsupportedEncodingException ex)
		{
			// Should never happen
			throw new RuntimeException(ex);
		}
		finally
		{
			SafeMethods.close(reader);
		}
	}
	
	/**
	 * Works like parseResponse, but binds the JSON to the given class, for example
	 * GetTemplatesResponse.
	 */
	private <T> T parseTypedResponse (final HttpURLConnection con, Class<T> cls)
			throws IOException {
		Reader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			return genson.deserialize(reader, cls);
		}
		catch (UnsupportedEncodingException ex)
		{
			// Should never happen
			throw new RuntimeException(ex);
		}
		finally
		{
			SafeMethods.close(reader);
		}
	}
	
	
	/**
	 * Holds both error shapes Box can return. API errors fill type, code, message and the other
	 * fields, while the OAuth token endpoint fills error and error_description. The public fields
	 * let Genson bind the JSON to them.
	 */
	public static class BoxClientErrorResponse {
		public String type;  // error
		public String code;
		public String help_url;
		public String message;
		public String request_id;
		public String status;
		public String error;
		public String error_description;
	}
	
	/**
	 * Builds the exception and returns it without throwing it, so every caller writes "throw
	 * raiseConnectionError(con)". It reads the status line and, when it can, the error body, and
	 * also logs them.
	 */
	public BoxConnectorException raiseConnectionError(HttpURLConnection con)
	{
		int respCode = -1;
		String respMsg = null;
		String errBody = null;
		
		try
		{
			respCode = con.getResponseCode();
			respMsg = con.getResponseMessage();
		}
		catch (IOException ex)
		{
			LOG.error(String.format("Failed to parse error response to object. %s", ex.getMessage()));
			// Ignore
		}
		
		// The error stream is read only when both the status code and the message are known.
		// Otherwise the exception carries only the code, or -1.
		if (respCode != -1 && respMsg != null) {
			InputStream in = con.getErrorStream();
			if (in != null) {
				//if application/json we try to parse.
				if ("application/json".equals(con.getContentType())) {
					BoxClientErrorResponse respError = null;
					ByteArrayOutputStream bos  = new ByteArrayOutputStream();
					try {
						FileUtils.copyStream(in, bos);
						respError = genson.deserialize(new String(bos.toByteArray(), "UTF-8"), BoxClientErrorResponse.class);
						// An answer that is not of type "error" but has an error field is an
						// OAuth-style error. Its error_description is copied into message, so both
						// shapes add their text to respMsg in the same way.
						if (respError.type == null || !respError.type.equals("error")) {
							if (respError.error != null) {
								respError.message = respError.error_description;
							}
						}
					} catch (UnsupportedEncodingException ex) {
						LOG.error(String.format("Failed to parse error response to object. %s", ex.getMessage()));
					} catch (IOException ex) {
						LOG.error(String.format("Failed to read data stream. %s", ex.getMessage()));
						// Ignore
					}
					finally
					{
						SafeMethods.close(in);
						SafeMethods.close(bos);
					}
					if (respError != null)
					{
						// Adds the Box message after the HTTP reason phrase. For example, 404 "Not
						// Found" with message "Item not found" gives "Not Found Item not found".
						respMsg += " " + respError.message;
					}
					try {
						// The buffer is decoded again after it has been closed. Closing a
						// ByteArrayOutputStream leaves its bytes readable, so the raw JSON is
						// still available as the error body.
						errBody = new String(bos.toByteArray(), "UTF-8");
				
					} catch (UnsupportedEncodingException ex) {
						LOG.error(String.format("Failed to decode response body. %s", ex.getMessage()));
					}
				} // Plain text
				else {
					ByteArrayOutputStream bos  = new ByteArrayOutputStream();
					try
					{
						FileUtils.copyStream(in, bos);
					} catch (IOException ex) {
						LOG.error(String.format("Failed to read data stream. Error details are not available. %s", ex.getMessage()));
						// Ignore
					}
					finally
					{
						SafeMethods.close(in);
						SafeMethods.close(bos);
					}
					try {
						errBody = new String(bos.toByteArray(), "UTF-8");	 
						}
					catch (UnsupportedEncodingException ex) {
						LOG.error(String.format("Failed to decode response body. %s", ex.getMessage()));
					}
				}
			}
		}
		// The exception message has the form "Error response: <code> <message>", for example
		// "Error response: 409 Conflict ...". The status code is also stored as a number for
		// callers that branch on it.
		BoxConnectorException ex = new BoxConnectorException(String.format("Error response: %d %s", respCode, respMsg));
		ex.setResponseCode(respCode);
		if (errBody != null)
		{
			ex.setErrorBody(errBody);
		}
		LOG.error(String.format("Error response code %d %s, body: %s", respCode, respMsg, errBody));
		return ex;
	}
	
	
	
	/**
	 * Dates use the RFC 3339 pattern "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" that Box expects, with
	 * milliseconds and a zone offset such as +01:00. Private fields are included, so classes like GetTemplatesResponse can
	 * be filled without setters.
	 */
	public static final Genson createGenson() {
		// Each call builds a new Genson with its own date converter, so every BoxConnector has its
		// own instance. useMethods and useFields together let it use getters and setters as well
		// as private fields.
		return new GensonBuilder()
			.withConverter(new Converter<Date>() {
				private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
				
				@Override
				public void serialize (Date date, ObjectWriter writer, Context ctx)
						throws Exception {
					writer.writeString(dateFormat.format(date));
				}
				
				@Override
				public Date deserialize (ObjectReader reader, Context ctx)
						throws Exception {
					// Dates that do not match the pattern make parse throw, and the exception
					// passes out through Genson. Values such as "2020-01-02T03:04:05.678+01:00"
					// parse correctly.
					return dateFormat.parse(reader.valueAsString());
				}
			}, Date.class)
			.useMethods(true)
			.useFields(true, VisibilityFilter.PRIVATE)
			.create();
	}
	
	/**
	 * Exists only to receive the entries array of the template list. The field is private and has
	 * no accessors, so getTemplates reads it directly, which nested-class access allows.
	 */
	public static class GetTemplatesResponse {
		private List<BoxTemplate> entries;
	}

}
