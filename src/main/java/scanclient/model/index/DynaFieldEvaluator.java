package scanclient.model.index;

import java.io.Serializable;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.util.DataTypeUtil;

/**
 * Evaluates the variables of node names, batch names, release paths and imprinter texts for a
 * node of the batch tree.
 * <ul>
 * <li><code>${Var}</code> or <code>${Var:args}</code>: a {@link VAR}, e.g. <code>${CurrentDate}</code>,
 * <code>${BarCode:1:2}</code>, <code>${Counter:invoices}</code>; a bare <code>$Var</code> works for the
 * variables without arguments (e.g. the default batch naming "$CurrentDate $CurrentTime").</li>
 * <li><code>${idx.Field}</code>: the value of an index field of the node; <code>${idx.Table:toJson()}</code>
 * the rows of a table field as JSON.</li>
 * <li>Prefixes choose another node: <code>parent.</code>, <code>batch.</code>, <code>folder.</code>,
 * <code>document.</code>, <code>page.</code> (the nearest node of that kind, the node itself included),
 * e.g. <code>${parent.idx.Customer}</code>, <code>${batch.ID}</code>.</li>
 * <li>Any other name is a node property, e.g. <code>${clsf_clsid}</code>.</li>
 * </ul>
 * A variable that cannot be resolved stays in the text as written; a variable of a node that does
 * not exist (e.g. <code>${folder.ID}</code> without folders) gives "".
 */
public class DynaFieldEvaluator implements Serializable {

	private static final long serialVersionUID = -2585018255736659474L;

	/**
	 * The variables. Indexes are 1-based. The Counts, and the AbsoluteIndexes, are counted in the
	 * node's batch.
	 */
	public enum VAR {
		AbsoluteIndex,
		BarCode,
		BatchCreationDate,
		BatchCreationTime,
		BatchID,
		BatchPath,
		ChildCount,
		Counter,
		CurrentDate,
		CurrentTime,
		DocumentAbsoluteIndex,
		DocumentClassName,
		DocumentCount,
		DocumentFormName,
		DocumentID,
		DocumentIndex,
		DSTOffset,
		FolderAbsoluteIndex,
		FolderClassName,
		FolderCount,
		FolderID,
		FolderIndex,
		ID,
		Index,
		JobID,
		NetBiosName,
		OperatorDescription,
		OperatorFullname,
		OperatorUsername,
		OriginalFileName,
		OriginalFilePath,
		OSComputerName,
		OSUserName,
		PageAbsoluteIndex,
		PageCount,
		PageIndex,
		ParentID,
		UTCDSTOffset,
		UTCOffset,
	}

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "HH-mm-ss";
	public static final String TO_JSON = ":toJson()";

	private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{([^}]*)\\}|\\$([A-Za-z]+)");
	private static final Pattern IMPRINTER_INDEX = Pattern.compile("#+");

	/** marks a variable that could not be resolved */
	private static final Object UNRESOLVED = new Object();

	/** values of the ${Counter:domain} variables, by domain; created on first use */
	private Map<String, Long> counters;

	/**
	 * The expression with every variable replaced by its text.
	 */
	public String eval(WNode node, String expr) {
		if (expr == null)
			return null;
		Matcher m = VAR_PATTERN.matcher(expr);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String text;
			if (m.group(1) != null) {
				Object val = resolve(node, m.group(1).trim());
				text = val == UNRESOLVED ? m.group() : toText(val);
			} else {
				// a bare $Name is a variable only when Name is a VAR
				VAR var = varOf(m.group(2));
				text = var == null ? m.group() : toText(evalVar(node, var, null));
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The typed value (Long, Double, Date or String) when the expression is exactly one variable,
	 * e.g. "${CurrentDate}" or "${idx.Amount}"; otherwise, or when the variable cannot be
	 * resolved, the expression itself.
	 */
	public Object evalAsObject(WNode node, String expr) {
		if (expr == null)
			return null;
		String t = expr.trim();
		if (!t.startsWith("${") || !t.endsWith("}") || t.indexOf('}') != t.length() - 1)
			return expr;
		Object val = resolveTyped(node, t.substring(2, t.length() - 1).trim());
		return val == UNRESOLVED ? expr : val;
	}

	/**
	 * Text for the scanner's imprinter. The run of '#' characters marks where the imprinter
	 * prints its own page counter (as many digits as there are '#') and is kept; the variables are
	 * evaluated.
	 */
	public String evalImprintingExpr(WNode node, String expr) {
		if (expr == null)
			return null;
		Matcher m = IMPRINTER_INDEX.matcher(expr);
		if (!m.find())
			return eval(node, expr);
		return eval(node, expr.substring(0, m.start())) + m.group() + eval(node, expr.substring(m.end()));
	}

	/**
	 * Number of digits of the imprinter counter: the length of the first run of '#', 0 without
	 * one.
	 */
	public int imprinterIndexDigitCount(String expr) {
		if (expr == null)
			return 0;
		Matcher m = IMPRINTER_INDEX.matcher(expr);
		return m.find() ? m.group().length() : 0;
	}

	/**
	 * The variable as it is put into an expression (inside ${...}): with default arguments for
	 * BarCode (first barcode of the first page, below a folder also of the first document) and
	 * Counter.
	 */
	public static String getFriendlyStringForVar(VAR var, IndexClass ic) {
		switch (var) {
		case BarCode:
			return var.name() + (ic instanceof FolderClass ? ":1:1:1" : ":1:1");
		case Counter:
			return var.name() + ":domain";
		default:
			return var.name();
		}
	}

	private static VAR varOf(String name) {
		for (VAR v : VAR.values()) {
			if (v.name().equals(name))
				return v;
		}
		return null;
	}

	private static String toText(Object val) {
		if (val == null)
			return "";
		if (val instanceof Date)
			return new SimpleDateFormat(DATE_FORMAT).format((Date) val);
		return val.toString();
	}

	/**
	 * As resolve, but index field values come typed by the field's data type.
	 */
	private Object resolveTyped(WNode node, String token) {
		Object val = resolve(node, token);
		if (val instanceof FieldValue) {
			FieldValue fv = (FieldValue) val;
			FieldType type = fv.field.getType();
			if (type == null || type.getDataType() == null || fv.value == null)
				return fv.value;
			try {
				return DataTypeUtil.decodeFieldDataType(fv.value, type.getDataType());
			} catch (RuntimeException e) {
				return fv.value;
			}
		}
		return val;
	}

	/** value of an index field, typed on request */
	private static class FieldValue {
		final Field field;
		final String value;

		FieldValue(Field field, String value) {
			this.field = field;
			this.value = value;
		}

		@Override
		public String toString() {
			return value != null ? value : "";
		}
	}

	private Object resolve(WNode node, String token) {
		WNode n = node;
		for (;;) {
			if (token.startsWith("parent.")) {
				n = n != null && n.getParent() instanceof WNode ? (WNode) n.getParent() : null;
				token = token.substring("parent.".length());
			} else if (token.startsWith("batch.")) {
				n = n != null ? n.getParentOfClass(Batch.class) : null;
				token = token.substring("batch.".length());
			} else if (token.startsWith("folder.")) {
				n = n != null ? n.getParentOfClass(Folder.class) : null;
				token = token.substring("folder.".length());
			} else if (token.startsWith("document.")) {
				n = n != null ? n.getParentOfClass(Document.class) : null;
				token = token.substring("document.".length());
			} else if (token.startsWith("page.")) {
				n = n != null ? n.getParentOfClass(Page.class) : null;
				token = token.substring("page.".length());
			} else
				break;
		}
		if (token.startsWith("idx."))
			return n == null ? null : fieldValue(n, token.substring("idx.".length()));

		int colon = token.indexOf(':');
		VAR var = varOf(colon < 0 ? token : token.substring(0, colon));
		if (var != null)
			return n == null ? null : evalVar(n, var, colon < 0 ? null : token.substring(colon + 1));

		if (n != null && n.getProperties().containsKey(token))
			return n.getProperties().get(token);
		return UNRESOLVED;
	}

	/**
	 * Value of an index field; rows of a multi-value field joined by ", "; a table field with
	 * ":toJson()" as a JSON array of row objects. A field the node's class does not have gives
	 * null.
	 */
	private Object fieldValue(WNode n, String name) {
		IndexClass ic = n.getIndexClass();
		if (ic == null)
			return null;
		if (name.endsWith(TO_JSON)) {
			TableField table = ic.getTableFieldByName(name.substring(0, name.length() - TO_JSON.length()));
			return table == null ? null : tableToJson(n, table);
		}
		Field f = ic.getFieldByName(name);
		if (f == null)
			return null;
		if (!f.isMultiValue())
			return new FieldValue(f, n.getFieldValue(f));
		StringBuilder sb = new StringBuilder();
		int rows = n.getTableRowCount(f.getTable());
		for (int i = 0; i < rows; i++) {
			if (i > 0)
				sb.append(", ");
			String v = n.getFieldValueAt(f, i);
			sb.append(v != null ? v : "");
		}
		return sb.toString();
	}

	private static String tableToJson(WNode n, TableField table) {
		StringBuilder sb = new StringBuilder("[");
		int rows = n.getTableRowCount(table);
		for (int i = 0; i < rows; i++) {
			sb.append(i > 0 ? ",{" : "{");
			List<Field> columns = table.getColumns();
			for (int c = 0; c < columns.size(); c++) {
				String v = n.getFieldValueAt(columns.get(c), i);
				sb.append(c > 0 ? "," : "").append(jsonString(columns.get(c).getName())).append(':')
						.append(v == null ? "null" : jsonString(v));
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	private static String jsonString(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.append('"').toString();
	}

	private Object evalVar(WNode n, VAR var, String args) {
		Batch batch = n.getBatch();
		switch (var) {
		case ID:
			return n.getId();
		case ParentID:
			return n.getParent() instanceof WNode ? ((WNode) n.getParent()).getId() : null;
		case BatchID:
			return idOf(n.getParentOfClass(Batch.class));
		case FolderID:
			return idOf(n.getParentOfClass(Folder.class));
		case DocumentID:
			return idOf(n.getParentOfClass(Document.class));
		case JobID:
			if (batch != null)
				return batch.getJobId();
			Job job = n.getJob();
			return job != null ? job.getId() : null;
		case Index:
			return (long) (n.getNodeIndex() + 1);
		case AbsoluteIndex:
			return absoluteIndex(n, n.getClass());
		case FolderIndex:
			return indexOf(n.getParentOfClass(Folder.class));
		case FolderAbsoluteIndex:
			return absoluteIndex(n.getParentOfClass(Folder.class), Folder.class);
		case DocumentIndex:
			return indexOf(n.getParentOfClass(Document.class));
		case DocumentAbsoluteIndex:
			return absoluteIndex(n.getParentOfClass(Document.class), Document.class);
		case PageIndex:
			return indexOf(n.getParentOfClass(Page.class));
		case PageAbsoluteIndex:
			return absoluteIndex(n.getParentOfClass(Page.class), Page.class);
		case ChildCount:
			return (long) n.getChildCount();
		case PageCount:
			return (long) n.getPageCount();
		case DocumentCount:
			return count(batch, Document.class);
		case FolderCount:
			return count(batch, Folder.class);
		case Counter:
			return nextCounterValue(args != null ? args : "");
		case BarCode:
			return barcode(n, args);
		case BatchCreationDate:
			return batch != null ? batch.getCreateDate() : null;
		case BatchCreationTime:
			return batch != null && batch.getCreateDate() != null
					? new SimpleDateFormat(TIME_FORMAT).format(batch.getCreateDate()) : null;
		case CurrentDate:
			return new Date();
		case CurrentTime:
			return new SimpleDateFormat(TIME_FORMAT).format(new Date());
		case BatchPath:
			return batch != null ? batch.getLocalFolder() : null;
		case UTCOffset:
			return formatOffset(TimeZone.getDefault().getRawOffset());
		case UTCDSTOffset:
			return formatOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
		case DSTOffset:
			TimeZone tz = TimeZone.getDefault();
			return formatOffset(tz.getOffset(System.currentTimeMillis()) - tz.getRawOffset());
		case OSUserName:
			return System.getProperty("user.name");
		case OSComputerName:
			return computerName();
		case NetBiosName:
			String host = computerName();
			if (host == null)
				return null;
			host = host.contains(".") ? host.substring(0, host.indexOf('.')) : host;
			return (host.length() > 15 ? host.substring(0, 15) : host).toUpperCase();
		case OperatorUsername:
		case OperatorFullname:
		case OperatorDescription:
			User user = batch != null ? batch.getCreatedBy() : null;
			if (user == null)
				return null;
			return var == VAR.OperatorUsername ? user.getUserName()
					: var == VAR.OperatorFullname ? user.getName() : user.getDescription();
		case OriginalFileName:
		case OriginalFilePath:
			Page page = n instanceof Page ? (Page) n : firstPage(n);
			if (page == null)
				return null;
			return var == VAR.OriginalFileName ? page.getSourceName() : page.getSourcePath();
		case FolderClassName:
			return classNameOf(n.getParentOfClass(Folder.class));
		case DocumentClassName:
			return classNameOf(n.getParentOfClass(Document.class));
		case DocumentFormName:
			Document doc = (Document) n.getParentOfClass(Document.class);
			return doc != null && doc.getFormType() != null ? doc.getFormType().getName() : null;
		default:
			return null;
		}
	}

	private static Long idOf(WNode n) {
		return n != null ? n.getId() : null;
	}

	private static Long indexOf(WNode n) {
		return n != null ? (long) (n.getNodeIndex() + 1) : null;
	}

	private static String classNameOf(WNode n) {
		return n != null && n.getIndexClass() != null ? n.getIndexClass().getName() : null;
	}

	/**
	 * 1-based position of n among the nodes of the class in its batch, in tree order.
	 */
	private static Long absoluteIndex(WNode n, Class<?> cls) {
		if (n == null)
			return null;
		WNode root = n.getBatch() != null ? n.getBatch() : n;
		long idx = 0;
		for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (cls.isInstance(o)) {
				idx++;
				if (o == n)
					return idx;
			}
		}
		return null;
	}

	private static Long count(WNode root, Class<?> cls) {
		if (root == null)
			return null;
		long cnt = 0;
		for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
			if (cls.isInstance(e.nextElement()))
				cnt++;
		}
		return cnt;
	}

	private static Page firstPage(WNode n) {
		List<Page> pages = n.getPages();
		return pages.isEmpty() ? null : pages.get(0);
	}

	private synchronized Long nextCounterValue(String domain) {
		if (counters == null)
			counters = new HashMap<String, Long>();
		return counters.merge(domain, 1L, Long::sum);
	}

	/**
	 * args: 1-based child numbers going down from the node, then the number of the barcode on the
	 * page reached (e.g. "2:1" on a document: first barcode of its second page). Missing levels
	 * take the first child; no args give the first barcode of the first page.
	 */
	private static String barcode(WNode n, String args) {
		String[] parts = args == null || args.trim().isEmpty() ? new String[0] : args.trim().split(":");
		int barcodeNo = 1;
		WNode cur = n;
		try {
			for (int i = 0; i < parts.length; i++) {
				int num = Integer.parseInt(parts[i].trim());
				if (i == parts.length - 1 || cur instanceof Page) {
					barcodeNo = Integer.parseInt(parts[parts.length - 1].trim());
					break;
				}
				if (num < 1 || num > cur.getChildCount())
					return null;
				cur = (WNode) cur.getChildAt(num - 1);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		Page page = cur instanceof Page ? (Page) cur : firstPage(cur);
		if (page == null)
			return null;
		List<BarcodeData> barcodes = page.getBarcodeDataSorted();
		if (barcodes == null || barcodeNo < 1 || barcodeNo > barcodes.size())
			return null;
		return barcodes.get(barcodeNo - 1).getValue();
	}

	private static String formatOffset(int millis) {
		int minutes = Math.abs(millis) / 60000;
		return String.format("%s%02d:%02d", millis < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}

	private static String computerName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			String name = System.getenv("COMPUTERNAME");
			return name != null ? name : System.getenv("HOSTNAME");
		}
	}
}
