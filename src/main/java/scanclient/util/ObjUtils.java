/*
 * Converts model objects to and from text for storage and transfer: XML and JSON through XStream,
 * base64 of gzipped Java serialization, and base64 of gzipped XML or JSON. Four XStream instances
 * are built lazily by synchronized getters: a general XML one, a general JSON one over Jettison,
 * and one of each for batch payloads with most job settings omitted. Each instance gets the same
 * security allow and deny lists. Readers sniff their input (first character, gzip magic, Java
 * stream magic) to pick a decoder, so objFromXml, objFromSer and objFromJson read what objToXml,
 * objToSer and objToJson write, with or without gzip. On the JSON side, StringTypeXStreamConverter
 * prefixes strings with '$' and StringTypeJettisonConverter strips it, which keeps numeric-looking
 * strings as JSON strings.
 */
package scanclient.util;

import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.IPageAnnotation;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.SingleValueConverterWrapper;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.basic.DateConverter;
import com.thoughtworks.xstream.converters.basic.StringConverter;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.thoughtworks.xstream.converters.extended.SqlTimestampConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.StreamException;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.naming.NameCoder;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.codehaus.jettison.mapped.DefaultConverter;

import scanclient.comm.BatchInfo;
import scanclient.model.AbstractUniqueEntity;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.AbstractVersionedEntity;
import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.BatchPersistHelper;
import scanclient.model.Document;
import scanclient.model.EmailImportOptions;
import scanclient.model.FileImportOptions;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.NodeMetaData;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.model.PageRegistrationData;
import scanclient.model.WNode;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.meta.ObjectScanner;

import daltetec.filter.Condition;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.extraction.EntityValue;
import daltetec.model.extraction.EntityValueType;
import daltetec.model.extraction.ExtractedEntity;
import daltetec.model.ocr.OcrBlock;
import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrParagraph;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import com.diffplug.common.base.Errors;
import daltetec.util.SafeMethods;
import daltetec.util.StringValueEx;

import scanserver.model.StatsBatchSession;
import scanserver.model.StatsImportedItem;
import scanserver.model.StatsNodeSession;

/**
 * A static-only helper whose state is the lazily built XStream instances and the XSTREAM and
 * ONLY_XML switches.
 */
public class ObjUtils
{
	private static Logger logger = Logger.getLogger(ObjUtils.class);


	// set this to false and the XStream below will not be used at all
	private static boolean XSTREAM = true;

	/**
	 * The general XML instance, built once by getXStream; its mapper also decides which classes
	 * the binary reader in objFromSer accepts.
	 */
	private static XStream xstream = null;

	/**
	 * An XML instance with the omissions from minimizeXStreamForBatch, built by getXStreamForBatch
	 * and used by batchToXmlMinimal.
	 */
	private static XStream xstreamForBatch = null;

	/**
	 * The JSON counterpart of the batch instance, used by batchToJsonMinimal.
	 */
	private static XStream xstreamForBatchJson = null;

	/**
	 * The general JSON instance, used by every objFromJson and objToJson overload.
	 */
	private static XStream xstreamJson = null;

	/**
	 * When true, objToSer returns plain XML instead of serialized bytes and xstream_objToXml
	 * ignores its gzip flag, so every writer here produces readable text.
	 */
	public static boolean ONLY_XML = false;

	public static String SERIALIZATION_HEADER = "X-Serialize";

	public static String SERIALIZE_TO_JSON = "json";

	public static String SERIALIZE_TO_JSON_SIMPLE = "json-simple";

	/**
	 * Registered on both the XML and the JSON instances; it writes a Timestamp as "<millis>
	 * <nanos>" so the full fractional second survives a round trip, while still reading the
	 * inherited text format.
	 */
	static class SqlTimestampConverterEx extends SqlTimestampConverter
	{
		// accepts the default format as well as "<millis> <nanos>"
		public Object fromString(String s)
		{
			// Any colon means the inherited date-time text; the millis form never contains one.
			if (s.indexOf(':') >= 0)
				return super.fromString(s);
			// Example: "1500 500000000" gives space=4, time=1500 and nanos=500000000. Input with
			// neither a colon nor a space makes indexOf return -1, and substring then throws.
			int space = s.indexOf(' ');
			long time = Long.parseLong(s.substring(0, space));
			int nanos = Integer.parseInt(s.substring(space + 1));
			// The Timestamp(millis) constructor fills nanos from the millisecond remainder;
			// setNanos then replaces the whole fractional second with the stored value, which
			// restores the digits below one millisecond.
			Timestamp val = new Timestamp(time);
			val.setNanos(nanos);
			return val;
		}

		public String toString(Object obj)
		{
			// getTime() already includes the whole milliseconds of the fraction, and getNanos()
			// repeats the full fraction, which fromString writes back over it. Example: 1 s plus
			// 500000001 ns gives "1500 500000001".
			Timestamp val = (Timestamp) obj;
			int nanos = val.getNanos();
			return Long.toString(val.getTime()) + " " + Integer.toString(nanos);
		}
	}


	// data format (XSTREAM):
	// <String Array> -> <li>
	// <String>value</String> -> <n>value</n>
	// <Object Array> -> <li>
	// <Array> ->  <null/>
	// null -> <null/>
	static class FieldTypeListItemConverter implements Converter
	{
		/**
		 * Writes one child per list element. A String, or a one-element Object[] holding a String,
		 * becomes <n>text</n>; null, other arrays and any other value become <null/>. A ListItem
		 * with null data writes no children.
		 */
		public void marshal(Object val, HierarchicalStreamWriter writer, MarshallingContext context)
		{
			FieldType.ListItem listItem = (FieldType.ListItem) val;
			if (listItem.getData() != null)
			{
				for (int i = 0; i < listItem.getData().size(); ++i)
				{
					Object obj = listItem.getData().get(i);
					String s = null;
					if (obj instanceof String)
						s = (String) obj;
					else if (obj instanceof Object[] && ((Object[]) obj).length == 1)
					{
						Object data = ((Object[]) obj)[0];
						if (data instanceof String)
							s = (String) data;
					}

					// Writing a placeholder instead of skipping the element keeps list positions,
					// so index i still lines up after reading back.
					if (s == null)
					{
						writer.startNode("null");
						writer.endNode();
						continue;
					}

					writer.startNode("n");
					if (s == null)
						s = "null";
					writer.setValue(s);
					writer.endNode();
				}
			}
		}

		/**
		 * Rebuilds the list in child order, with null for each <null/> node and the node text
		 * otherwise. Object[] wrappers written by marshal come back as plain Strings, and a node
		 * with no children gives an empty list rather than null data.
		 */
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
		{
			List<String> list = new ArrayList<>();
			while (reader.hasMoreChildren())
			{
				reader.moveDown();
				String s = reader.getNodeName().equals("null") ? null : reader.getValue();
				list.add(s);

				reader.moveUp();
			}
			return new FieldType.ListItem(list);
		}


		/**
		 * An exact class match, so subclasses of ListItem fall to other converters.
		 */
		public boolean canConvert(Class clazz)
		{
			return clazz == FieldType.ListItem.class;
		}
	}

	// a StringValueEx is written as its plain string value
	static class StringValueExConverter implements SingleValueConverter
	{
		/**
		 * An exact class match. Registered on both the XML and the JSON instances, where
		 * StringValueEx is also marked immutable, so repeated values are written in full rather
		 * than as references.
		 */
		public boolean canConvert(Class clazz)
		{
			return clazz == StringValueEx.class;
		}

		/**
		 * fromString reads the value back into a new StringValueEx holding the same text.
		 */
		public String toString(Object obj)
		{
			StringValueEx strVal = (StringValueEx) obj;
			return strVal.getValue();
		}

		public Object fromString(String str)
		{
			return new StringValueEx(str);
		}
	}


	/**
	 * Packs a short[] into a single <base64> child, gzipped by default, instead of writing one
	 * element per value.
	 */
	public static class ShortArrConverter implements Converter
	{
		/**
		 * Both directions read this flag, so a writer and a reader must agree on it; the alias
		 * setup registers the converter with the default of true.
		 */
		boolean gzip = true;

		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
		{
			writer.startNode("base64");
			// Checked exceptions from gzip inside this block are rethrown unchecked by
			// Errors.rethrow().
			Errors.rethrow().run(() ->
			{

				short[] arr = (short[]) source;
				// Four bytes are reserved per value, and asShortBuffer fills the first two per
				// value, big-endian, leaving the second half zero; unmarshal divides by four to
				// recover the count. Example: 3 values give a 12-byte buffer, and 12 / 4 = 3 on
				// reading.
				ByteBuffer buf = ByteBuffer.allocate(arr.length * 2 * 2);
				buf.asShortBuffer().put(arr);
				Base64.Encoder encoder = Base64.getEncoder();
				byte[] data = gzip ? gzip(buf.array()) : buf.array();
				String encoded = encoder.encodeToString(data);
				writer.setValue(encoded);
				writer.endNode();
			});
		}

		/**
		 * Expects the layout that marshal writes: one child holding base64 text, which is decoded,
		 * gunzipped if gzip is set, and read back as big-endian shorts before moving up again.
		 */
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
		{
			return Errors.rethrow().wrap(() ->
			{
				reader.moveDown();
				java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
				byte[] data = decoder.decode(reader.getValue());
				if (gzip)
					data = gunzip(data);
				// the buffer was allocated with 4 bytes per value
				ByteBuffer inBuf = ByteBuffer.wrap(data);
				short[] arr = new short[inBuf.limit() / 4];
				// get fills arr from the start of the buffer, so the zero tail is never read.
				inBuf.asShortBuffer().get(arr);
				reader.moveUp();
				return arr;
			}).get();
		}

		public boolean canConvert(Class clazz)
		{
			return short[].class == clazz;
		}
	}


	/**
	 * Restores an AffineTransform field by field through reflection, then calls its private
	 * updateState so that the cached state agrees with the restored matrix values.
	 */
	public static class AffineTransformConverter extends ReflectionConverter
	{
		static Method updateStateMethod;

		/**
		 * Looked up once when the class loads. setAccessible is needed because updateState is
		 * private, and a failure here is rethrown unchecked, which fails class initialization.
		 */
		static
		{
			Errors.rethrow().run(() ->
			{

				updateStateMethod = AffineTransform.class.getDeclaredMethod("updateState");
				updateStateMethod.setAccessible(true);
			});
		}

		public AffineTransformConverter(Mapper mapper, ReflectionProvider reflectionProvider)
		{
			super(mapper, reflectionProvider);
		}

		public boolean canConvert(Class type)
		{
			return type == AffineTransform.class;
		}

		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
		{
			// Reflection sets the matrix fields without going through the setters that keep the
			// internal state in step, so updateState has to run before the value is handed back.
			final AffineTransform val = (AffineTransform) super.unmarshal(reader, context);
			Errors.rethrow().run(() -> updateStateMethod.invoke(val));
			return val;
		}
	}


	/**
	 * A PrettyPrintWriter whose only change is that long text of String-typed nodes can be written
	 * as a CDATA section.
	 */
	static class CustomPrettyPrintWriter extends PrettyPrintWriter
	{
		/**
		 * True only between a startNode for a node declared as String and the next endNode.
		 */
		private boolean isStringNode = false;

		public CustomPrettyPrintWriter(Writer writer, int indentNumber, char[] indentChars, NameCoder nameCoder)
		{
			super(writer, indentNumber, indentChars, nameCoder);
		}

		@Override
		public void startNode(String name, Class clazz)
		{
			isStringNode = clazz == String.class;
			super.startNode(name, clazz);
		}

		// XStream default behavior is escaping characters
		// like < and > within elements - the following will
		// print cdata sections
		@Override
		protected void writeText(QuickWriter writer, String text)
		{
			// Example: a 2000-character String value with no "]]" and only legal characters is
			// written raw inside CDATA, while 1024 characters or fewer, or any "]]", falls back to
			// escaping. "]]" is refused because it could form the "]]>" that closes the section,
			// and illegal XML characters cannot appear even inside CDATA.
			if (isStringNode && text.length() > 1024 && !text.contains("]]") && !StringUtils.containsIllegalXMLChar(text))
			{
				writer.write("<![CDATA[");
				writer.write(text);
				writer.write("]]>");
			}
			else
			{
				super.writeText(writer, text);
			}
		}

		@Override
		public void endNode()
		{
			// Resetting here keeps a closed String child from leaving the flag set for whatever
			// its parent writes next.
			isStringNode = false;
			super.endNode();
		}
	}

	/**
	 * Forces creation of both XML instances now rather than at their first use.
	 */
	public static void initializeXStream()
	{
		getXStream();
		getXStreamForBatch();
	}

	/**
	 * Sets the Jettison converter property, then builds both JSON instances; the getters also set
	 * the property when they build, so it is in place either way.
	 */
	public static void initializeXStreamJson()
	{
		System.setProperty("jettison.mapped.typeconverter.class",
			StringTypeJettisonConverter.class.getName());

		getXStreamJson();
		getXStreamForBatchJson();
	}

	/**
	 * Builds an XML instance whose byte streams are UTF-8 in both directions, whatever the
	 * platform default, and whose writers are CustomPrettyPrintWriter. It then applies the
	 * security lists, the timestamp converter and the XML aliases. Each call returns a new
	 * instance, so a caller can add settings without touching the shared instances.
	 */
	public static XStream newXStream()
	{
		XStream xstream = new XStream(new XppDriver()
		{
			public HierarchicalStreamReader createReader(InputStream in)
			{
				try
				{
					// Wrapping the bytes in a UTF-8 reader fixes the encoding instead of leaving
					// it to the driver's handling of a raw byte stream.
					return super.createReader(new InputStreamReader(in, "utf-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					throw new StreamException(e);
				}
			}

			public HierarchicalStreamWriter createWriter(OutputStream out)
			{
				try
				{


					// XML_QUIRKS mode with an empty indent array, so nested elements get no
					// indentation characters.
					return new CustomPrettyPrintWriter(new OutputStreamWriter(out, "utf-8"),
						                                          PrettyPrintWriter.XML_QUIRKS,
						                                          new char[0], getNameCoder());
				}
				catch (UnsupportedEncodingException e)
				{
					throw new StreamException(e);
				}
			}

			// toXML(Object) writes to a string through this Writer overload, so string output gets
			// the same writer class and CDATA handling.
			public HierarchicalStreamWriter createWriter(Writer out)
			{
				return new CustomPrettyPrintWriter(out, PrettyPrintWriter.XML_QUIRKS, new char[0], getNameCoder());
			}
		});

		setupXStreamSecurity(xstream);

		// Replaces the built-in Timestamp text with the "<millis> <nanos>" form.
		xstream.registerConverter(new SqlTimestampConverterEx());

		setupDefaultXStreamAliases(xstream);
		return xstream;
	}

	/**
	 * Starts from XStream's default permissions and widens them to the application packages,
	 * geometry, TIFF image IO, print and Windows principal types. The deny calls come after the
	 * allow calls because XStream checks the most recently added permission first, so a denied
	 * package inside an allowed wildcard stays refused.
	 */
	private static void setupXStreamSecurity(XStream xstream)
	{

		// security
		// start with default, and add allowed types
		XStream.setupDefaultSecurity(xstream);
		// In these patterns "**" also matches subpackages, while "*" matches only classes directly
		// in the package, so "java.awt.*" takes java.awt classes but nothing under java.awt.image.
		xstream.allowTypesByWildcard(new String[] {"scanclient.**", "daltetec.**", "scanserver.**",
			"com.miriria.**",
			"java.awt.geom.**",
			"com.iac.**",
			"java.util.Optional",
			"java.awt.*",
			"com.sun.media.imageioimpl.plugins.tiff.**",
			"com.sun.media.imageio.plugins.tiff.**",
			"com.github.jaiimageio.plugins.tiff.**",
			"com.github.jaiimageio.impl.plugins.tiff.**",
			"java.lang.String$CaseInsensitiveComparator",
			"com.independentsoft.**",
			"com.documentum.**",
			"org.apache.**",
			"org.oasis.cmis.**",
			"com.sun.org.**",
			"javax.print.attribute.standard.**",
			"sun.print.Win32MediaSize"
		});
		// Exact names with no wildcard, for the subject and principal types only.
		xstream.allowTypes(new String[] {
			"javax.security.auth.Subject",
			"java.security.Principal",
			"com.sun.security.auth.NTUserPrincipal",
			"com.sun.security.auth.NTDomainPrincipal",
			"com.sun.security.auth.NTSidUserPrincipal",
			"com.sun.security.auth.NTSidDomainPrincipal",
			"com.sun.security.auth.NTSidGroupPrincipal",
			"com.sun.security.auth.NTSidPrimaryGroupPrincipal",
			"com.sun.security.auth.NTSid"
		});
		// the known gadget classes that the wildcards above take in stay refused
		xstream.denyTypesByWildcard(new String[] {
			"org.apache.commons.collections.functors.**",
			"org.apache.commons.collections4.functors.**",
			"org.apache.commons.beanutils.**",
			"org.apache.commons.configuration.**",
			"org.apache.commons.configuration2.**",
			"org.apache.naming.**",
			"org.apache.xalan.**",
			"org.apache.bcel.**",
			"com.sun.org.apache.xalan.**",
			"com.sun.org.apache.bcel.**",
			"com.sun.org.apache.xpath.**",
			"com.sun.org.apache.xml.**"
		});
	}


	/**
	 * Returns a fresh XML instance for output that must not carry passwords. Recognition profile
	 * parameters whose key is a password are dropped, and release parameters flagged as passwords
	 * are written with a fixed marker as clear text. These local converters are registered after
	 * the ones from newXStream, so they replace the default RecognitionProfile parameters
	 * converter for this instance only.
	 */
	public static XStream newXStreamPasswordSensitive()
	{
		XStream xStream = newXStream();
		// Keeps an entry only when RecognitionProfile.isParameterPassword rejects its key; the key
		// is cast to String, so a non-String key throws ClassCastException.
		Predicate<Map.Entry> filter = (entry)->{
			String key = (String) entry.getKey();
			return !RecognitionProfile.isParameterPassword(key);
		};
		final String nodeNamePrimary = "p";
		final String nodeNameBackup = "n";
		final String nodeNameSecondary = "v";
		// Uses the same entry, key and value node names and the same attribute flags as the
		// default map, so entries that are kept appear in the same layout as in ordinary output.
		NamedMapConverter namedMapConverter = new FilterableNamedMapConverter(xStream.getMapper(), nodeNamePrimary, nodeNameBackup, String.class, nodeNameSecondary, StringValueEx.class, true, true, xStream.getConverterLookup(), filter);
		xStream.registerLocalConverter( RecognitionProfile.class,
			"parameters", namedMapConverter);


		// Applied to each element of the release parameter collections; parameters that are not
		// passwords pass through as the same object.
		Function<ReleaseParam,ReleaseParam> replaceParamValue = (param) -> {
			if (param.isPassword())
			{
				// the password is replaced with a fixed marker value
				ReleaseParam newVal = param.backup();
				newVal.setClearTextValue("412400a0-8cd3-11ed-91cc-24fd52446bed");
				return newVal;
			}
			return param;
		};
		// A single converter instance serves both ReleaseDestination and ReleaseConfiguration.
		CustomCollectionConverter ccConv = new CustomCollectionConverter(xStream.getMapper(), null, replaceParamValue);
		xStream.registerLocalConverter(ReleaseDestination.class, "parameters", ccConv);
		xStream.registerLocalConverter(ReleaseConfiguration.class, "parameters", ccConv);

		return xStream;
	}

	/**
	 * Shapes the XML format: class aliases, short attribute names, attributes for scalar fields,
	 * compact map entries and the custom converters; newXStream calls it once per instance.
	 * Aliases apply to both writing and reading, so renaming one changes the names that stored XML
	 * must use.
	 */
	public synchronized static void setupDefaultXStreamAliases(XStream xstream)
	{
		// Renames XStream's own "id" system attribute to "$_r", so it cannot clash with the entity
		// id attribute declared on the next line.
		xstream.aliasSystemAttribute("$_r", "id");
		xstream.useAttributeFor(AbstractUniqueEntity.class, "id");
		xstream.useAttributeFor(AbstractUuidEntity.class, "uuid");
		xstream.useAttributeFor(AbstractVersionedEntity.class, "version");
		xstream.alias("NodeProperties", WNode.NodeProperties.class);

		{
			// convert Maps (intended primarily for 'properties' of WNode/Document) to/from node list - more compact format in persisted format
			final String nodeNamePrimary = "p";
			final String nodeNameBackup = "n";
			final String nodeNameSecondary = "v";
			// With both flags true, each entry becomes one element with the key and value as
			// attributes. Example: {"a" → "1"} becomes <p n="a" v="1"/>.
			NamedMapConverter namedMapConverter = new NamedMapConverter(xstream.getMapper(), nodeNamePrimary, nodeNameBackup, String.class, nodeNameSecondary, String.class, true, true, xstream.getConverterLookup())
			{
				// Overridden so that any Map implementation is accepted, not only the map types
				// the base converter claims.
				public boolean canConvert(Class type)
				{
					return Map.class.isAssignableFrom(type);   // can convert any class implementing Map
				}
			};
			xstream.registerLocalConverter(WNode.class, "properties", namedMapConverter);
		}


		// Shorter attribute names for WNode fields in the XML output.
		xstream.aliasAttribute(WNode.class, "pageFileNameSeq", "pSeq");
		xstream.aliasAttribute(WNode.class, "rejected", "rej");
		xstream.aliasAttribute(WNode.class, "rejectReason", "rejRsn");
		xstream.aliasAttribute(WNode.class, "savedVersion", "savedVer");
		xstream.aliasAttribute(WNode.class, "dataList", "metaData");

		xstream.alias("Job", Job.class);
		xstream.alias("Batch", Batch.class);
		xstream.alias("Folder", Folder.class);
		xstream.alias("Document", Document.class);


		xstream.alias("OcrPage", OcrPage.class);
		xstream.alias("OcrZone", OcrZone.class);
		xstream.alias("OcrParagraph", OcrParagraph.class);
		xstream.alias("OcrLine", OcrLine.class);
		xstream.alias("OcrWord", OcrWord.class);
		xstream.alias("OcrChar", OcrChar.class);

		xstream.alias("AffineTransform", AffineTransform.class);

		xstream.alias("Holder", Holder.class);

		xstream.alias("Page", Page.class);
		// Page dimensions and source details are written as short attributes on the Page element,
		// for example imageWidth as w.
		xstream.aliasAttribute(Page.class, "imageWidth", "w");
		xstream.aliasAttribute(Page.class, "imageHeight", "h");
		xstream.aliasAttribute(Page.class, "physicalWidth", "phW");
		xstream.aliasAttribute(Page.class, "physicalHeight", "phH");
		xstream.useAttributeFor(Page.class, "dpiX");
		xstream.useAttributeFor(Page.class, "dpiY");
		xstream.useAttributeFor(Page.class, "side");
		xstream.aliasAttribute(Page.class, "imageScanMode", "imgMode");
		xstream.aliasAttribute(Page.class, "fileName", "fn");
		xstream.aliasAttribute(Page.class, "sourceName", "sn");
		xstream.aliasAttribute(Page.class, "sourcePath", "sp");
		xstream.aliasAttribute(Page.class, "sourceMime", "sm");
		xstream.aliasAttribute(Page.class, "sourceSize", "sz");
		xstream.aliasAttribute(Page.class, "fileType", "sft");
		xstream.aliasAttribute(Page.class, "obfuscateImages", "obf");
		xstream.useAttributeFor(Page.class, "fullImageMissing");
		xstream.aliasAttribute(Page.class, "blackPixelCount", "bpc");
		xstream.aliasAttribute(Page.class, "whitePixelCount", "wpc");
		xstream.aliasAttribute(Page.class, "md5hash", "md5");
		xstream.aliasAttribute(Page.class, "registrationData", "regData");

		xstream.alias("NodeMetaData", NodeMetaData.class);
		xstream.alias("PageRegistrationData", PageRegistrationData.class);
		xstream.aliasAttribute(PageRegistrationData.class, "sampleWidth", "w");
		xstream.aliasAttribute(PageRegistrationData.class, "sampleHeight", "h");

		xstream.alias("EmailImportOptions", EmailImportOptions.class);

		xstream.alias("FileImportOptions", FileImportOptions.class);
		xstream.alias("RasterizationImportOptions", RasterizationImportOptions.class);
		xstream.alias("ImageImportOptions", ImageImportOptions.class);

		xstream.alias("PageEDoc", PageEDoc.class);
		xstream.useAttributeFor(PageEDoc.class, "encrypted");

		xstream.alias("BarcodeData", BarcodeData.class);
		xstream.useAttributeFor(BarcodeData.class, "value");
		xstream.useAttributeFor(BarcodeData.class, "type");
		xstream.aliasAttribute(BarcodeData.class, "orientation", "or");

		// Rectangle2D.Double is given two aliases; XStream writes the later one, RectangleDouble,
		// and reads either name. The repeated attribute settings below have the same effect as
		// these.
		xstream.alias("Rectangle", Rectangle2D.Double.class);
		xstream.useAttributeFor(Rectangle2D.Double.class, "x");
		xstream.useAttributeFor(Rectangle2D.Double.class, "y");
		xstream.aliasAttribute(Rectangle2D.Double.class, "width", "w");
		xstream.aliasAttribute(Rectangle2D.Double.class, "height", "h");

		xstream.alias("RectangleDouble", Rectangle2D.Double.class);
		xstream.useAttributeFor(Rectangle2D.Double.class, "x");
		xstream.useAttributeFor(Rectangle2D.Double.class, "y");
		xstream.aliasAttribute(Rectangle2D.Double.class, "width", "w");
		xstream.aliasAttribute(Rectangle2D.Double.class, "height", "h");

		xstream.alias("StatsBatchSession", StatsBatchSession.class);
		xstream.useAttributeFor(StatsBatchSession.class, "pagesAdded");
		xstream.useAttributeFor(StatsBatchSession.class, "pagesDeleted");
		xstream.useAttributeFor(StatsBatchSession.class, "pagesReplaced");
		xstream.useAttributeFor(StatsBatchSession.class, "pagesScanned");
		xstream.useAttributeFor(StatsBatchSession.class, "sheetsScanned");

		xstream.alias("StatsNodeSession", StatsNodeSession.class);
		xstream.useAttributeFor(StatsNodeSession.class, "nodeIndex");
		xstream.useAttributeFor(StatsNodeSession.class, "nodeId");
		xstream.useAttributeFor(StatsNodeSession.class, "parentNodeId");
		xstream.useAttributeFor(StatsNodeSession.class, "indexClassId");
		xstream.useAttributeFor(StatsNodeSession.class, "formTypeId");
		xstream.useAttributeFor(StatsNodeSession.class, "parentIndexClassId");
		xstream.useAttributeFor(StatsNodeSession.class, "childrenAdded");
		xstream.useAttributeFor(StatsNodeSession.class, "childrenDeleted");
		xstream.useAttributeFor(StatsNodeSession.class, "childrenReplaced");
		xstream.useAttributeFor(StatsNodeSession.class, "nodeDeleted");
		xstream.useAttributeFor(StatsNodeSession.class, "pageCount");
		xstream.useAttributeFor(StatsNodeSession.class, "userModifiedFieldCount");
		xstream.useAttributeFor(StatsNodeSession.class, "keyStrokes");

		xstream.alias("StatsImportedItem", StatsImportedItem.class);
		xstream.useAttributeFor(StatsImportedItem.class, "fileName");
		xstream.useAttributeFor(StatsImportedItem.class, "filePath");
		xstream.useAttributeFor(StatsImportedItem.class, "fileSize");
		xstream.useAttributeFor(StatsImportedItem.class, "importedDate");

		xstream.alias("User", User.class);
		xstream.useAttributeFor(User.class, "active");
		xstream.useAttributeFor(User.class, "deleted");
		xstream.useAttributeFor(User.class, "name");
		xstream.useAttributeFor(User.class, "description");
		xstream.useAttributeFor(User.class, "email");

		xstream.alias("Group", Group.class);
		xstream.useAttributeFor(Group.class, "deleted");
		xstream.useAttributeFor(Group.class, "name");
		xstream.useAttributeFor(Group.class, "description");

		xstream.alias("CustomPermission", CustomPermission.class);
		xstream.useAttributeFor(Permission.class, "description");
		xstream.useAttributeFor(CustomPermission.class, "uuidPart");

		// cognition-specific
		xstream.aliasPackage("cgnt", "daltetec.cognition");
		// For each class, the most specific matching package alias applies, so classes in
		// daltetec.cognition.classification are named with cgnt.cls rather than with the broader
		// cgnt prefix.
		xstream.aliasPackage("cgnt.cls", "daltetec.cognition.classification");
		xstream.aliasPackage("cgnt.mdl", "daltetec.model.cognition");
		xstream.aliasPackage("cgnt.rgr", "daltetec.cognition.registration");
		xstream.aliasPackage("cgnt.utlr", "daltetec.cognition.util");


		xstream.alias("hpelem", IPageAnnotation.HighlightPathElement.class);

		// ListItem, StringValueEx and short[] get the converters defined above; the aliases give
		// their elements the names li and strex.
		xstream.registerConverter(new FieldTypeListItemConverter());
		xstream.alias("li", FieldType.ListItem.class);
		xstream.registerConverter(new StringValueExConverter());
		xstream.alias("strex", StringValueEx.class);
		xstream.addImmutableType(StringValueEx.class);
		xstream.registerConverter(new ShortArrConverter());

		// RecognitionProfile parameters hold StringValueEx values; this converter writes them in
		// the same <p n=".." v=".."/> entry form as the WNode properties.
		NamedMapConverter namedMapConverter = new NamedMapConverter(xstream.getMapper(), "p", "n", String.class, "v", StringValueEx.class, true, true, xstream.getConverterLookup());
		xstream.registerLocalConverter( RecognitionProfile.class,
			"parameters", namedMapConverter);

		// Omitted fields are skipped on writing and ignored if they appear while reading.
		xstream.omitField(Page.class, "blobHistory");

		xstream.omitField(Condition.RegexMatch.class, "regexPat");

		xstream.alias("BatchInfo", BatchInfo.class);
		// BatchInfo supplies its own converter.
		xstream.registerConverter(new BatchInfo.XStreamConverter());

		// user passwords are never serialized
		xstream.omitField(User.class, "password");
	}


	/**
	 * The JSON variant of the alias setup. Short field names come from aliasField rather than
	 * aliasAttribute, and the entity extraction and OcrBlock types get aliases only here. Map
	 * entries are converted through a private lookup, so their keys and values bypass the '$'
	 * string converter registered on the instance.
	 */
	private static synchronized void setupDefaultXStreamJSONAliases(XStream xstream)
	{
		SingleValueConverterWrapper stringConverter = new SingleValueConverterWrapper(new StringConverter());

		StringValueExConverter strConv = new StringValueExConverter();

		SingleValueConverterWrapper strValueExConverter = new SingleValueConverterWrapper(  strConv);

		// Answers only for String and StringValueEx; any other key or value type throws
		// ConversionException when a map is converted.
		ConverterLookup lookup = new ConverterLookup()
		{
			public Converter lookupConverterForType(Class aClass)
			{
				if ( String.class.isAssignableFrom( aClass ) ) return stringConverter;
				if (StringValueEx.class.isAssignableFrom(aClass)) return strValueExConverter;
				throw new ConversionException( String.format("No converter specified for %s", aClass.getName() ) );
			}
		};

		xstream.alias("NodeProperties", WNode.NodeProperties.class);

		// The same entry layout as the XML map, but converted through the private lookup above.
		NamedMapConverter namedMapConverter = new NamedMapConverter(xstream.getMapper(), "p", "n", String.class, "v", String.class, true, true, lookup)
		{
			public boolean canConvert(Class type)
			{
				return Map.class.isAssignableFrom(type);   // can convert any class implementing Map
			}
		};
		xstream.registerLocalConverter(WNode.class, "properties", namedMapConverter);


		xstream.aliasField("pSeq", WNode.class, "pageFileNameSeq");
		xstream.aliasField("rej", WNode.class, "rejected");
		xstream.aliasField("rejRsn", WNode.class, "rejectReason");
		xstream.aliasField("savedVer", WNode.class, "savedVersion");
		xstream.aliasField("metaData", WNode.class, "dataList");

		xstream.alias("Job", Job.class);
		xstream.alias("Batch", Batch.class);
		xstream.alias("Folder", Folder.class);
		xstream.alias("Document", Document.class);


		xstream.alias("OcrPage", OcrPage.class);
		xstream.alias("OcrZone", OcrZone.class);
		xstream.alias("OcrParagraph", OcrParagraph.class);
		xstream.alias("OcrLine", OcrLine.class);
		xstream.alias("OcrWord", OcrWord.class);
		xstream.alias("OcrChar", OcrChar.class);
		xstream.alias("OcrBlock", OcrBlock.class);

		xstream.alias("AffineTransform", AffineTransform.class);

		xstream.alias("Holder", Holder.class);

		xstream.alias("EntityExtractionData", EntityExtractionData.class);
		xstream.alias("ExtractedEntity", ExtractedEntity.class);
		xstream.alias("EntityValue", EntityValue.class);
		xstream.alias("EntityValueType", EntityValueType.class);

		xstream.alias("EEDPageInfo", EntityExtractionData.PageInfo.class);
		// OcrBlock ids are omitted from the JSON instances only.
		xstream.omitField(OcrBlock.class, "id");

		xstream.alias("Page", Page.class);
		xstream.aliasField("w", Page.class, "imageWidth");
		xstream.aliasField("h", Page.class, "imageHeight");
		xstream.aliasField("phW", Page.class, "physicalWidth");
		xstream.aliasField("phH", Page.class, "physicalHeight");
		xstream.aliasField("imgMode", Page.class, "imageScanMode");
		xstream.aliasField("fn", Page.class, "fileName");
		xstream.aliasField("sn", Page.class, "sourceName");
		xstream.aliasField("sp", Page.class, "sourcePath");
		xstream.aliasField("sm", Page.class, "sourceMime");
		xstream.aliasField("sz", Page.class, "sourceSize");
		xstream.aliasField("sft", Page.class, "fileType");
		xstream.aliasField("obf", Page.class, "obfuscateImages");
		xstream.aliasField("bpc", Page.class, "blackPixelCount");
		xstream.aliasField("wpc", Page.class, "whitePixelCount");
		xstream.aliasField("md5", Page.class, "md5hash");
		xstream.aliasField("regData", Page.class, "registrationData");

		xstream.alias("NodeMetaData", NodeMetaData.class);
		xstream.alias("PageRegistrationData", PageRegistrationData.class);
		xstream.aliasField("w", PageRegistrationData.class, "sampleWidth");
		xstream.aliasField("h", PageRegistrationData.class, "sampleHeight");

		xstream.alias("EmailImportOptions", EmailImportOptions.class);

		xstream.alias("FileImportOptions", FileImportOptions.class);
		xstream.alias("RasterizationImportOptions", RasterizationImportOptions.class);
		xstream.alias("ImageImportOptions", ImageImportOptions.class);

		xstream.alias("PageEDoc", PageEDoc.class);

		xstream.alias("BarcodeData", BarcodeData.class);
		xstream.aliasField("or", BarcodeData.class, "orientation");

		// ImageAnnotation's path field appears as url in JSON.
		xstream.aliasField("url", ImageAnnotation.class, "path");

		xstream.alias("Rectangle", Rectangle2D.Double.class);
		xstream.aliasField("w", Rectangle2D.Double.class, "width");
		xstream.aliasField("h", Rectangle2D.Double.class, "height");

		xstream.alias("RectangleDouble", Rectangle2D.Double.class);
		xstream.aliasField("w", Rectangle2D.Double.class, "width");
		xstream.aliasField("h", Rectangle2D.Double.class, "height");

		xstream.alias("StatsBatchSession", StatsBatchSession.class);
		xstream.alias("StatsNodeSession", StatsNodeSession.class);
		xstream.alias("StatsImportedItem", StatsImportedItem.class);

		xstream.alias("User", User.class);
		xstream.alias("Group", Group.class);
		xstream.alias("CustomPermission", CustomPermission.class);

		xstream.alias("hpelem", IPageAnnotation.HighlightPathElement.class);

		xstream.registerConverter(new FieldTypeListItemConverter());
		xstream.alias("li", FieldType.ListItem.class);
		// This is the same StringValueExConverter instance that backs strValueExConverter in the
		// private lookup.
		xstream.registerConverter(strConv);
		xstream.alias("strex", StringValueEx.class);
		xstream.addImmutableType(StringValueEx.class);

		namedMapConverter = new NamedMapConverter(xstream.getMapper(), "p", "n", String.class, "v", StringValueEx.class, true, true, lookup);
		xstream.registerLocalConverter( RecognitionProfile.class,
			"parameters", namedMapConverter);

		xstream.omitField(Page.class, "blobHistory");
		xstream.omitField(Condition.RegexMatch.class, "regexPat");

		xstream.alias("BatchInfo", BatchInfo.class);

		// user passwords are never serialized
		xstream.omitField(User.class, "password");
	}

	/**
	 * Builds a JSON instance over Jettison with id references, the millis and nanos timestamp
	 * form, UTC dates, the security lists, the '$' string converter and the JSON aliases.
	 */
	private static XStream newXstreamJson()
	{
		XStream xstream = new XStream(new JettisonMappedXmlDriver());
		xstream.registerConverter(new SqlTimestampConverterEx());
		// ID_REFERENCES gives each object an id and writes later occurrences as references to it,
		// so shared objects and cycles are not written more than once.
		xstream.setMode(XStream.ID_REFERENCES);
		// dates are written in UTC with milliseconds
		xstream.registerConverter(new DateConverter()
		{
			// SimpleDateFormat keeps mutable parsing state, so each thread gets its own. Example:
			// the epoch instant formats as 1970-01-01T00:00:00.000Z.
			private final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>()
			{

				@Override
				protected SimpleDateFormat initialValue()
				{
					final SimpleDateFormat taskDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					taskDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					return taskDateFormat;
				}
			};

			public String toString(Object obj)
			{
				return DATE_FORMAT.get().format(obj);
			}

			public Object fromString(String str)
			{
				try
				{
					return DATE_FORMAT.get().parse(str);
				}
				catch (ParseException e)
				{
					throw new RuntimeException(e);
				}
			}
		});


		setupXStreamSecurity(xstream);

		// Registered after the built-in converters, so for strings it takes precedence over
		// XStream's own at equal priority. The cast picks the Converter overload, which the class
		// needs because it also implements SingleValueConverter and its unmarshal strips the
		// marker.
		xstream.registerConverter((Converter) new StringTypeXStreamConverter());
		setupDefaultXStreamJSONAliases(xstream);

		return xstream;
	}

	/**
	 * Lazily builds the shared JSON instance under the class lock; the Jettison property is set
	 * just before, whichever JSON getter runs first.
	 */
	public synchronized static XStream getXStreamJson()
	{
		if (xstreamJson == null)
		{
			System.setProperty("jettison.mapped.typeconverter.class",
				StringTypeJettisonConverter.class.getName());

			xstreamJson = newXstreamJson();
		}
		return xstreamJson;
	}

	/**
	 * Like getXStreamJson, but strips the instance down with minimizeXStreamForBatch.
	 */
	public synchronized static XStream getXStreamForBatchJson()
	{
		if (xstreamForBatchJson == null)
		{
			System.setProperty("jettison.mapped.typeconverter.class",
				StringTypeJettisonConverter.class.getName());

			xstreamForBatchJson = newXstreamJson();
			minimizeXStreamForBatch(xstreamForBatchJson);
		}
		return xstreamForBatchJson;
	}

	/**
	 * Lazily builds the shared XML instance. Unlike the batch instance, it also omits suppressed
	 * exceptions and several WNode and Field fields, and it reads the annotations on
	 * PropertyHolder.
	 */
	public synchronized static XStream getXStream()
	{
		if (xstream == null)
		{
			xstream = newXStream();

			xstream.omitField(Throwable.class, "suppressedExceptions");

			xstream.processAnnotations(BatchPersistHelper.PropertyHolder.class);

			xstream.omitField(WNode.class, "idxFieldValues");
			xstream.omitField(Field.class, "doubleInput");
			xstream.omitField(Field.class, "showInDocTitle");
			xstream.omitField(Field.class, "letterCase");
			xstream.omitField(Field.class, "pageNum");
			xstream.omitField(Field.class, "xtraProps");
		}
		return xstream;
	}

	/**
	 * The XML instance for batch payloads: the same base setup plus minimizeXStreamForBatch.
	 */
	public synchronized static XStream getXStreamForBatch()
	{
		if (xstreamForBatch == null)
		{
			xstreamForBatch = newXStream();
			minimizeXStreamForBatch(xstreamForBatch);
		}
		return xstreamForBatch;
	}

	/**
	 * Removes job settings, workflow, index class, field type, form type, user group and step
	 * details from the given instance, so it neither writes nor reads them. Both the XML and the
	 * JSON batch instances go through it.
	 */
	private static void minimizeXStreamForBatch(XStream xstream)
	{
		xstream.omitField(Job.class, "allowAnnotations");
		xstream.omitField(Job.class, "clrJpegQuality");
		xstream.omitField(Job.class, "defaultBatchPriority");
		xstream.omitField(Job.class, "deleted");
		xstream.omitField(Job.class, "displayEDocsInBrowser");
		xstream.omitField(Job.class, "enableIndexing");
		xstream.omitField(Job.class, "forceIndexingOnSameWorkstation");
		xstream.omitField(Job.class, "pdfsAsImages");
		xstream.omitField(Job.class, "published");
		xstream.omitField(Job.class, "supportEDocs");
		xstream.omitField(Job.class, "useFolderLevel");
		xstream.omitField(Job.class, "allowedImageModes");
		xstream.omitField(Job.class, "allowedResolutions");
		xstream.omitField(Job.class, "allowedScanProfiles");
		xstream.omitField(Job.class, "batchNaming");
		xstream.omitField(Job.class, "batchPrefix");
		xstream.omitField(Job.class, "batchStatuses");
		xstream.omitField(Job.class, "createDate");
		xstream.omitField(Job.class, "createdBy");
		xstream.omitField(Job.class, "defaultBatchStatus");
		xstream.omitField(Job.class, "description");
		xstream.omitField(Job.class, "documentClasses");
		xstream.omitField(Job.class, "mobileDocumentClasses");
		xstream.omitField(Job.class, "fieldEvaluatorClassName");
		xstream.omitField(Job.class, "folderClasses");
		xstream.omitField(Job.class, "lastModified");
		xstream.omitField(Job.class, "lastPublished");
		xstream.omitField(Job.class, "privateBatches");
		xstream.omitField(Job.class, "script");
		xstream.omitField(Job.class, "separations");
		xstream.omitField(Job.class, "workflow");
		xstream.omitField(Job.class, "emailImportOptions");
		xstream.omitField(Job.class, "fileImportOptions");
		xstream.omitField(Job.class, "imageImportOptions");
		xstream.omitField(Job.class, "rasterizationImportOptions");
		xstream.omitField(Job.class, "printInfo");
		xstream.omitField(Job.class, "jobInterop");
		xstream.omitField(Job.class, "releaseInstance");
		xstream.omitField(Job.class, "acceptReasons");
		xstream.omitField(Job.class, "rejectReasons");
		xstream.omitField(Job.class, "freeTextAcceptReason");
		xstream.omitField(Job.class, "freeTextRejectReason");
		xstream.omitField(Job.class, "allowDecryption");
		xstream.omitField(Job.class, "assignDefaultIndexFieldValues");
		xstream.omitField(Job.class, "allowEmptyNodes");
		xstream.omitField(Job.class, "jobPictureData");
		xstream.omitField(Job.class, "recognitionProfile");

		xstream.omitField(Batch.class, "process");

		xstream.omitField(IndexClass.class, "dbActions");
		xstream.omitField(IndexClass.class, "description");
		xstream.omitField(IndexClass.class, "releaseConfigs");
		xstream.omitField(IndexClass.class, "script");
		xstream.omitField(FieldType.class, "values");
		xstream.omitField(FieldType.class, "listItemsColumnNames");
		xstream.omitField(FieldType.class, "listItemsValueColIdx");
		xstream.omitField(FieldType.class, "listItemsDescrColIdx");
		xstream.omitField(FieldType.class, "list");
		xstream.omitField(FieldType.class, "strict");
		xstream.omitField(FieldType.class, "caseSensitive");
		xstream.omitField(FieldType.class, "length");
		xstream.omitField(FieldType.class, "scale");
		xstream.omitField(FieldType.class, "dateTimePattern");
		xstream.omitField(FormType.class, "description");
		xstream.omitField(FormType.class, "samplePages");

		xstream.omitField(User.class, "groups");
		xstream.omitField(User.class, "primaryGroup");
		xstream.omitField(User.class, "licenseGroup");

		xstream.omitField(ProcessImpl.class, "workflow");
		xstream.omitField(ProcessImpl.class, "compSteps");
		xstream.omitField(StepImpl.class, "displayName");
		xstream.omitField(StepImpl.class, "parameters");
		xstream.omitField(StepImpl.class, "configurationHelperClass");
		xstream.omitField(StepImpl.class, "security");
		xstream.omitField(StepImpl.class, "customPermissions");
		xstream.omitField(StepImpl.class, "configuration");

		xstream.omitField(LinearStepImpl.class, "nextStep");

		xstream.omitField(BranchingStepImpl.class, "branchesSet");
	}

	/**
	 * Reads one object with the shared XML instance. The XMLDecoder branch runs only when XSTREAM
	 * is false; it prints decode exceptions to standard output and returns whatever readObject
	 * produces.
	 */
	public static Object objFromXml(InputStream in) throws IOException
	{
		if (XSTREAM)
			return getXStream().fromXML(in);
		XMLDecoder d = new XMLDecoder(in);
		d.setExceptionListener(new ExceptionListener()
		{
			public void exceptionThrown(Exception e)
			{
				System.out.println("objFromXml exception: ");
				e.printStackTrace();
			}
		});
		Object obj = d.readObject();
		d.close();
		return obj;
	}

	/**
	 * Reads in an object written in XML or Json format.
	 * It is expected that the xml/json is enclosed in a root element/curly braces, respectively, i.e. the stream should normally be in one of formats:
	 * a. <root-element>..</root-element>
	 * b. {..}
	 * Only the first 100 bytes are inspected to determine the format.
	 *
	 * @param in the stream containing data in xml or json format.
	 */
	public static Object objFromXmlOrJson(InputStream in) throws IOException
	{
		// The buffer lets the sniffed bytes be replayed; mark(100) keeps them available for the
		// length of the scan.
		BufferedInputStream bs = new BufferedInputStream(in);
		int limit = 100;
		bs.mark(limit);
		int c;
		int count = 0;

		int xmlTag = '<';
		int jsonTag = '{';
		// Scans until the first '<' or '{', passing over any other byte, such as whitespace. It
		// stops without a match at end of stream (-1), at a zero byte or after 100 bytes, and then
		// throws. Example: "  {"a":1}" matches '{' at the third byte and is read as JSON.
		while (count++ < limit && (( c = bs.read() ) > 0))
		{
			if (c == xmlTag) // XML
			{
				// reset rewinds to the mark, so the chosen reader sees the stream from its first
				// byte.
				bs.reset();
				return objFromXml(bs);
			}
			else if (c == jsonTag)
			{
				bs.reset();
				return objFromJson(bs);
			}
		}
		throw new RuntimeException("Could not determine content type of input stream");
	}


	/**
	 * Combines two bytes in big-endian order. Example: bytes AC ED give (short)0xACED, which
	 * equals ObjectStreamConstants.STREAM_MAGIC.
	 */
	static short getUShort(byte[] bytes, int offset)
	{
		byte msb = bytes[offset + 0];
		byte lsb = bytes[offset + 1];
		return (short) (((0xFF & lsb) << 0) + (msb << 8));
	}

	/**
	 * Combines two bytes in little-endian order. A gzip stream starts with bytes 1F 8B, which read
	 * this way give 0x8B1F, the value of GZIPInputStream.GZIP_MAGIC.
	 */
	static int getUShort_IntelByteOrder(byte[] bytes, int offset)
	{
		byte lsb = bytes[offset + 0];
		byte msb = bytes[offset + 1];
		return ((0xFF & msb) << 8) + (lsb << 0);
	}

	/**
	 * Inflates the whole input into memory in 8 KB reads; input that is not gzip, or is cut short,
	 * raises IOException from GZIPInputStream.
	 */
	public static byte[] gunzip(byte[] bytes) throws IOException
	{
		final int BUFFER_SIZE = 8 * 1024;
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes)))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[BUFFER_SIZE];
			while (true)
			{
				int n = in.read(buf, 0, BUFFER_SIZE);
				if (n == -1)
					break;
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/**
	 * close() writes the gzip trailer, so it must come before the bytes are taken; reading them
	 * out earlier would give an incomplete stream.
	 */
	public static byte[] gzip(byte[] bytes) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzout = new GZIPOutputStream(out);
		gzout.write(bytes);
		gzout.close();
		return out.toByteArray();
	}


	/**
	 * Accepts either XML or the base64 text from objToSer or from gzipped objToXml. Only a leading
	 * '<' after trimming selects XML; everything else, including blank input, goes to objFromSer.
	 */
	public static Object objFromXml(String xmlStr)
	{
		if (XSTREAM)
		{
			String trimmed = xmlStr.trim();    // tolerate leading or trailing whitespace
			if (trimmed.length() > 0 && trimmed.charAt(0) == '<')
				return getXStream().fromXML(trimmed);
			// The untrimmed string is passed on, since the MIME decoder ignores whitespace and
			// line breaks.
			return objFromSer(xmlStr);
		}
		else
		{
			// On the XMLDecoder path, any failure is swallowed and null is returned.
			try
			{
				byte[] bytes = xmlStr.getBytes("UTF8");
				ByteArrayInputStream in = new ByteArrayInputStream(bytes);
				try
				{
					return objFromXml(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception x)
			{
			}

			return null;
		}
	}



	/**
	 * Decodes base64 and gunzips when the first two bytes are the gzip magic. It then reads Java
	 * serialization if the Java stream magic follows, and XML otherwise. This covers both objToSer
	 * output (gzipped serialization) and the gzipped XML from xstream_objToXml.
	 */
	public static Object objFromSer(String b64EncodedStr)
	{
		// The MIME decoder skips line breaks and other characters outside the base64 alphabet, so
		// wrapped base64 is accepted.
		java.util.Base64.Decoder b64Decoder = java.util.Base64.getMimeDecoder();
		byte[] bytes = b64Decoder.decode(b64EncodedStr);
		// Fewer than two decoded bytes make this check throw ArrayIndexOutOfBoundsException.
		if (getUShort_IntelByteOrder(bytes, 0) == GZIPInputStream.GZIP_MAGIC) // GZipped
		{
			try { bytes = gunzip(bytes); }
			catch (IOException e) { logger.error("objFromSer: Failed to gunzip byte stream", e); throw new RuntimeException(e); }
		}
		if (getUShort(bytes, 0) == ObjectStreamConstants.STREAM_MAGIC) // binary
		{
			try
			{
				ObjectInputStream objIn = new ObjectInputStream(new ByteArrayInputStream(bytes));
				// The filter limits deserialized classes to those the shared XML instance would
				// accept, so both readers work from one class list.
				objIn.setObjectInputFilter(ObjUtils::xstreamAllowedType);
				return objIn.readObject();
			}
			catch (Exception e) { throw new RuntimeException(e); }
		} // not binary, as XML
		else return getXStream().fromXML(new ByteArrayInputStream(bytes));
	}

	// a binary stream takes the types that the XStream instances take
	private static ObjectInputFilter.Status xstreamAllowedType(ObjectInputFilter.FilterInfo info)
	{
		// serialClass is null when the filter is called only for depth or reference checks, and
		// arrays are unwrapped to their element type. Example: String[][] is checked as String.
		Class<?> type = info.serialClass();
		while (type != null && type.isArray())
			type = type.getComponentType();
		// ObjectInputStream refuses only a REJECTED status, so UNDECIDED lets primitive arrays and
		// checks that name no class proceed.
		if (type == null || type.isPrimitive())
			return ObjectInputFilter.Status.UNDECIDED;
		try
		{
			// Mapping the type to its serialized name and back goes through XStream's security
			// mapper, which throws ForbiddenClassException for a type outside the allow list; any
			// other exception propagates out of the filter.
			Mapper mapper = getXStream().getMapper();
			mapper.realClass(mapper.serializedClass(type));
			return ObjectInputFilter.Status.ALLOWED;
		}
		catch (ForbiddenClassException e)
		{
			return ObjectInputFilter.Status.REJECTED;
		}
	}

	/**
	 * Opens the file through AtomicFile, the reading side of objToXml(Object, File), and closes
	 * the stream whether or not parsing succeeds.
	 */
	public static Object objFromXml(File file) throws IOException
	{
		FileInputStream in = new AtomicFile(file).openRead();
		try
		{
			return objFromXml(in);
		}
		finally
		{
			SafeMethods.close(in);
		}
	}


	public static List<Object> objsFromXmls(String ... xmlStrs )
	{
		return objsFromXmls(Arrays.asList(xmlStrs));
	}

	/**
	 * Each string goes through objFromXml(String), so a list may mix XML and base64 entries.
	 * Results keep the input order, and a failing entry stops the whole call.
	 */
	public static List<Object> objsFromXmls( List<String> xmlStrs )
	{
		List<Object> objs = new ArrayList<Object>();
		for (String xml : xmlStrs)
			objs.add(objFromXml(xml));
		return objs;
	}

	/**
	 * Writes Java serialization, gzips it, then encodes it as base64; objFromSer reverses each
	 * step. An object graph that is not Serializable makes writeObject throw, and that is rethrown
	 * unchecked.
	 */
	public static String objToSer(Object obj)
	{
		if (ONLY_XML)
			return objToXml(obj);

		java.util.Base64.Encoder b64Encoder = java.util.Base64.getEncoder();

		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(byteOut);
			ObjectOutputStream objOut = new ObjectOutputStream(gz);
			objOut.writeObject(obj);
			// Closing the gzip stream writes its trailer before the bytes are read out.
			gz.close();

			byte[] bytes = byteOut.toByteArray();
			String b64Encoded = b64Encoder.encodeToString(bytes);
			return b64Encoded;
		}
		catch (IOException x)
		{
			throw new RuntimeException(x);
		}
	}

	public static String objToXml(Object obj)
	{
		return objToXml(obj, false);
	}

	/**
	 * With XSTREAM set, delegates to xstream_objToXml with the general instance; gzip then yields
	 * base64 text that objFromXml(String) reads back through objFromSer. The XMLEncoder branch
	 * ignores gzip.
	 */
	public static String objToXml(Object obj, boolean gzip)
	{
		if ( XSTREAM )
			return xstream_objToXml(obj, gzip, getXStream());

		else // XMLEncoder fallback
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLEncoder encoder = new XMLEncoder(out);
			encoder.writeObject(obj);
			encoder.close();
			try
			{
				return out.toString("UTF8");
			}
			catch (UnsupportedEncodingException x)
			{
				x.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Serializes the batch's job, not the batch object itself, through the batch instance that
	 * omits the job settings.
	 */
	public static String batchToXmlMinimal(Batch batch, boolean gzip)
	{
		return xstream_objToXml(batch.getJob(), gzip, getXStreamForBatch());
	}

	/**
	 * The JSON form of the same, through the JSON batch instance. Unlike objToJson, it does not
	 * pass the object through ObjectScanner first.
	 */
	public static String batchToJsonMinimal(Batch batch, boolean gzip)
	{
		return xstream_objToXml(batch.getJob(), gzip, getXStreamForBatchJson());
	}


	// strings are prefixed with "$" on writing so that Jettison keeps them as JSON strings
	public static class StringTypeJettisonConverter extends DefaultConverter
	{
		/**
		 * Jettison passes each text value here. Text carrying the '$' added by
		 * StringTypeXStreamConverter is stripped and returned as a String, so it stays a JSON
		 * string; unmarked text gets DefaultConverter's typing. Example: the Java string "123" is
		 * written as "$123" and emitted as the JSON string "123", not as the number 123.
		 */
		public Object convertToJSONPrimitive(String text)
		{
			if (text.startsWith("$"))
				return text.substring(1);
			else
				return super.convertToJSONPrimitive(text);
		}
	}

	/**
	 * Marks every String on writing with a leading '$' for StringTypeJettisonConverter to strip,
	 * so reading normally sees text that Jettison has already unmarked. Example: a string "$x" is
	 * written as "$$x", Jettison emits "$x", and reading returns "$x".
	 */
	public static class StringTypeXStreamConverter implements SingleValueConverter, Converter
	{
		public String toString(Object o)
		{
			return "$" + o.toString();
		}

		/**
		 * Returns the text unchanged; stripping is done by Jettison, or by unmarshal below.
		 */
		public Object fromString(String string)
		{
			return string;
		}

		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
		{
			writer.setValue(toString(source));
		}

		// Jettison writes the text of a node with attributes (e.g. a String in an Object field, with
		// its class) unconverted, so it still carries the "$" marker
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
		{
			String value = reader.getValue();
			return reader.getAttributeCount() > 0 && value.startsWith("$") ? value.substring(1) : fromString(value);
		}

		/**
		 * The assignability test accepts String and its subtypes, and since String is final that
		 * means String alone.
		 */
		public boolean canConvert(Class type)
		{
			return String.class.isAssignableFrom(type);
		}
	}

	/**
	 * Reads with the shared JSON instance, then passes the result to
	 * ObjectScanner.replaceListsItemsWithObjectArrays with true, as every objFromJson overload
	 * does; the writers call the one-argument form before serializing.
	 */
	public static Object objFromJson(InputStream in)
	{
		Object obj = getXStreamJson().fromXML(in);
		ObjectScanner.replaceListsItemsWithObjectArrays(obj, true);
		return obj;
	}

	/**
	 * A Reader-based variant of the same two steps.
	 */
	public static Object objFromJson(Reader reader)
	{
		Object obj = getXStreamJson().fromXML(reader);
		ObjectScanner.replaceListsItemsWithObjectArrays(obj, true);
		return obj;
	}

	/**
	 * A leading '{' after trimming selects plain JSON. Anything else is taken as base64 and
	 * gunzipped when it starts with the gzip magic, which is the form objToJson writes when gzip
	 * is set.
	 */
	public static Object objFromJson(String str)
	{
		Object result = null;
		str = str.trim();    // tolerate leading or trailing whitespace
		{
			if (str.length() > 0 && str.charAt(0) == '{') {
				Object obj = getXStreamJson().fromXML(str);
				ObjectScanner.replaceListsItemsWithObjectArrays(obj, true);
				result = obj;
			}
			else
			{
				byte[] bytes = java.util.Base64.getMimeDecoder().decode(str);
				if (getUShort_IntelByteOrder(bytes, 0) == GZIPInputStream.GZIP_MAGIC) // GZipped
				{
					try {
						bytes = gunzip(bytes);
					} catch (IOException e) {
						logger.error("objFromXml: Failed to gunzip byte stream", e);
						throw new RuntimeException(e);
					}
				}

				// Base64 bytes without the gzip magic are parsed directly as JSON.
				final Object obj = getXStreamJson().fromXML(new ByteArrayInputStream(bytes));
				ObjectScanner.replaceListsItemsWithObjectArrays(obj, true);
				result = obj;
			}
		}
		return result;
	}

	public static String objToJson(Object obj)
	{
		return objToJson(obj, false);
	}

	/**
	 * Runs the ObjectScanner pass on the caller's object itself before writing it with the shared
	 * JSON instance.
	 */
	public static String objToJson(Object obj, boolean gzip)
	{
		ObjectScanner.replaceListsItemsWithObjectArrays(obj);
		return xstream_objToXml(obj, gzip, getXStreamJson());
	}

	/**
	 * Streams the JSON straight out, with no gzip or base64 step.
	 */
	public static void objToJson(Object obj, OutputStream out)
	{
		ObjectScanner.replaceListsItemsWithObjectArrays(obj);
		getXStreamJson().toXML(obj, out);
	}


	/**
	 * The shared writer for XStream output. With gzip set and ONLY_XML false, the output is
	 * gzipped and then base64-encoded; otherwise it is the plain text from the given instance. An
	 * IOException on the gzip path is logged and the object written again uncompressed, so the
	 * caller always gets a string, though possibly in the other form.
	 */
	public static String xstream_objToXml(Object obj, boolean gzip, XStream xStream)
	{
		try
		{
			if (gzip && !ONLY_XML) // string compression
			{
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(byteOut);
				// toXML writes through the driver's byte-stream writer, which is UTF-8 for the XML
				// instances built by newXStream.
				xStream.toXML(obj, gz);
				gz.close();

				byte[] bytes = byteOut.toByteArray();
				java.util.Base64.Encoder b64Encoder = java.util.Base64.getEncoder();
				String b64Encoded = b64Encoder.encodeToString(bytes);
				return b64Encoded;
			}
			else
			{
				return xStream.toXML(obj);
			}
		}
		catch (IOException e)
		{
			logger.error("objToXml error, falling back to non-GZIPed XML", e);
			return xStream.toXML(obj);
		}
	}

	public static List<String> objsToXmls(Object ... objs)
	{
		return objsToXmls(Arrays.asList(objs));
	}

	/**
	 * Each object is written with objToXml(obj), without gzip, in list order.
	 */
	public static List<String> objsToXmls( List objs)
		{
			List<String> xmls = new ArrayList<String>();
			for (Object obj : objs)
				xmls.add(objToXml(obj));
			return xmls;
		}

	/**
	 * Writes straight to the stream. On the XStream path the stream is left open, while
	 * XMLEncoder.close also closes out.
	 */
	public static void objToXml(Object obj, OutputStream out) throws IOException
	{
		if (XSTREAM)
		{
			getXStream().toXML(obj, out);
		}
		else
		{
			XMLEncoder encoder = new XMLEncoder(out);
			encoder.writeObject(obj);
			encoder.close();
		}
	}


	/**
	 * Writes through AtomicFileOutputStream.writeAtomically, handing it the stream writer above;
	 * objFromXml(File) reads the result back.
	 */
	public static void objToXml(Object obj, File file) throws IOException
	{
		AtomicFileOutputStream.writeAtomically( file, (out)->objToXml(obj, out) );
	}

	/**
	 * Equality that treats two nulls as equal and compares arrays by content. Arrays of different
	 * kinds are unequal, and Object[] comparison is shallow, so nested arrays compare by identity.
	 * Example: String[]{"a"} and Object[]{"a"} are equal because both are Object[], while int[]{1}
	 * and long[]{1} are not.
	 */
	public static boolean nullSafeEquals(Object o1, Object o2)
	{
		if (o1 == o2)
			return true;
		if (o1 == null || o2 == null)
			return false;
		if (o1.equals(o2))
			return true;
		// arrays are compared element by element
		if (o1.getClass().isArray() && o2.getClass().isArray())
		{
			if (o1 instanceof Object[] && o2 instanceof Object[])
				return Arrays.equals((Object[]) o1, (Object[]) o2);
			if (o1 instanceof boolean[] && o2 instanceof boolean[])
				return Arrays.equals((boolean[]) o1, (boolean[]) o2);
			if (o1 instanceof byte[] && o2 instanceof byte[])
				return Arrays.equals((byte[]) o1, (byte[]) o2);
			if (o1 instanceof char[] && o2 instanceof char[])
				return Arrays.equals((char[]) o1, (char[]) o2);
			if (o1 instanceof double[] && o2 instanceof double[])
				return Arrays.equals((double[]) o1, (double[]) o2);
			if (o1 instanceof float[] && o2 instanceof float[])
				return Arrays.equals((float[]) o1, (float[]) o2);
			if (o1 instanceof int[] && o2 instanceof int[])
				return Arrays.equals((int[]) o1, (int[]) o2);
			if (o1 instanceof long[] && o2 instanceof long[])
				return Arrays.equals((long[]) o1, (long[]) o2);
			if (o1 instanceof short[] && o2 instanceof short[])
				return Arrays.equals((short[]) o1, (short[]) o2);
		}
		return false;
	}

	/**
	 * A hash that matches nullSafeEquals: null gives 0 and arrays hash by content, so two separate
	 * new int[]{1,2} arrays give the same value.
	 */
	public static int nullSafeHashCode(Object obj) {
		if (obj == null)
			return 0;
		if (obj.getClass().isArray())
		{
			if (obj instanceof Object[])
				return Arrays.hashCode((Object[]) obj);
			if (obj instanceof boolean[])
				return Arrays.hashCode((boolean[]) obj);
			if (obj instanceof byte[])
				return Arrays.hashCode((byte[]) obj);
			if (obj instanceof char[])
				return Arrays.hashCode((char[]) obj);
			if (obj instanceof double[])
				return Arrays.hashCode((double[]) obj);
			if (obj instanceof float[])
				return Arrays.hashCode((float[]) obj);
			if (obj instanceof int[])
				return Arrays.hashCode((int[]) obj);
			if (obj instanceof long[])
				return Arrays.hashCode((long[]) obj);
			if (obj instanceof short[])
				return Arrays.hashCode((short[]) obj);
		}
		return obj.hashCode();
	}
}
