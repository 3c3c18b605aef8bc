/*
 * Builds a header block of From, Sent, To, Cc and Subject lines from a map of mail properties and
 * merges it into a message body. It also finds the charset an HTML document declares in its meta
 * tags. addMailHeaderToBody reads the map and renders addresses in one of two ways. The HTML
 * helpers escape text and wrap each address in a mailto link, while the plain-text helpers emit it
 * as is. The compiled patterns are shared, immutable state used by the two charset detectors.
 */
package scanclient.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class HtmlUtils {
	static Logger logger = Logger.getLogger(HtmlUtils.class);

	public static final String EMAIL_SENDER_NAME = "EmailSenderName";
	public static final String EMAIL_SENDER_ADDRESS = "EmailSenderAddress";
	public static final String EMAIL_SENT_DATE = "EmailSentDate";
	public static final String EMAIL_SUBJECT = "EmailSubject";
	public static final String EMAIL_RECIPIENTS_TO = "EmailrecipientTo";
	public static final String EMAIL_RECIPIENTS_CC = "EmailrecipientCc";
	
	/**
	 * Matches the short form, for example <meta charset="utf-8"> captures utf-8; the value must be
	 * double-quoted and charset must be the first attribute after meta.
	 */
	private static final Pattern META_CHARSET = Pattern.compile("<meta\\s+charset=\"([\\w\\d_-]+)\"", Pattern.CASE_INSENSITIVE );
	/**
	 * Matches the http-equiv form: for content="text/html; charset=ISO-8859-1" group 1 is
	 * ISO-8859-1. Quotes round Content-Type are optional, but the content value must be
	 * double-quoted.
	 */
	private static final Pattern META_CONTENT_TYPE = Pattern.compile("<meta\\s+http-equiv=\"?Content-Type\"?\\s+content=\"[^\"]+charset=([\\w\\d_-]+)[^\\w\\d-\"]*\"", Pattern.CASE_INSENSITIVE );
	//match with one expression
	private static final Pattern META_CHARSET2 = Pattern.compile(
			"(?:<meta\\s+charset=\"([\\w\\d_-]+)\")|" +
			"(?:<meta\\s+http-equiv=\"?Content-Type\"?\\s+content=\"[^\"]+charset=([\\w\\d_-]+)[^\\w\\d\"-]*\")", Pattern.CASE_INSENSITIVE );
	
	public static enum BodyTypes { HTML, TEXT, RTF };

	/**
	 * Keys are looked up by the same literal strings as the EMAIL_ constants, and a value of the
	 * wrong type counts as absent. Recipient lists hold arrays of name then address. For HTML and
	 * RTF the body must be non-null because it is searched with indexOf.
	 */
	public static String addMailHeaderToBody(BodyTypes bodyType, String body,
			Map<String, Object> properties) {
		String fromName = properties.get("EmailSenderName") instanceof String ? (String) properties.get("EmailSenderName") : null;
		String fromAddress = properties.get("EmailSenderAddress") instanceof String ? (String) properties.get("EmailSenderAddress") : null;
		Date header_senttime = properties.get("EmailSentDate") instanceof Date ? (Date)properties.get("EmailSentDate") : null;
		String subject = properties.get("EmailSubject") instanceof String ? (String) properties.get("EmailSubject") : null;
		// Any List that is not an ArrayList is treated as no recipients.
		List<String[]> recipientsTo = properties.get("EmailrecipientTo") instanceof ArrayList ? (ArrayList<String[]>)properties.get("EmailrecipientTo") : null;
		List<String[]> recipientsCc = properties.get("EmailrecipientCc") instanceof ArrayList ? (ArrayList<String[]>)properties.get("EmailrecipientCc") : null;

		String common = "";
		switch (bodyType) {
		case HTML:
		case RTF:
			//insert the header right after the opening body tag
			int bodyTag = body.indexOf("<body");
			int bodyTagClose = body.indexOf(">", bodyTag);
			String startBody = body.substring(0, bodyTagClose+1);
			String endBody = body.substring(bodyTagClose+1);
			common = "\n<div>\n" +
					"<p class=\"MsoNormal\"><strong>From</strong>: " + getAddressHTML(new String[]{fromName, fromAddress}) + "</p>\n";
			// The date is appended through Date.toString, and an absent date prints as null.
			common += "<p class=\"MsoNormal\"><strong>Sent</strong>: " + header_senttime + "</p>\n";
			if (recipientsTo!=null && recipientsTo.size()>0)
				common += "<p class=\"MsoNormal\"><strong>To</strong>: " + getAddressListHTML(recipientsTo) + "</p>\n";
			if (recipientsCc!=null && recipientsCc.size()>0) {
				String out = getAddressListHTML(recipientsCc); 
				if (!out.isEmpty())
					common += "<p class=\"MsoNormal\"><strong>Cc</strong>: " + out + "</p>\n";
			}
				
			// The subject is escaped here; an absent subject prints as null because escapeHtml
			// returns null for null.
			common += "<p class=\"MsoNormal\"><strong>Subject</strong>: " + escapeHtml(subject) + "</p>\n";
			common += "<p class=\"MsoNormal\">&nbsp;</p>\n";
			common += "</div>";

			body = startBody + common + endBody;
			break;
		case TEXT:
			common = "From: " + getAddressTXT(new String[]{fromName, fromAddress}) + "\n";
			common += "Sent: " + header_senttime + "\n";
			if (recipientsTo!=null && recipientsTo.size()>0)
				common += "To: " + getAddressListTXT(recipientsTo) + "\n";
			// A text list renders empty when every entry has neither name nor address, and then no
			// Cc line is written.
			if (recipientsCc!=null && recipientsCc.size()>0) {
				String out = getAddressListTXT(recipientsCc); 
				if (!out.isEmpty())
					common += "Cc: " + out + "\n";
			}
			// Unlike the HTML branch, the subject is not escaped; the blank line separates the
			// header from the original body that follows it.
			common += "Subject: " + subject + "\n\n";			
			body = common + body;
			break;
		}
		return body;
	}
	
	/**
	 * Searches the whole body for the charset-attribute form first and falls back to the
	 * http-equiv form only when that finds nothing. Returns UTF-8 when neither form appears.
	 * Returns null when the declared name is not a key of Charset.availableCharsets(), so callers
	 * must handle null.
	 */
	public static String getHtmlEncoding(String body) {
		String charset = null;
		
		Matcher m = META_CHARSET.matcher(body);
		if (m.find()) {
			charset = m.group(1);
		}
		if (charset == null) {
			m = META_CONTENT_TYPE.matcher(body);
			if (m.find()) {
				charset = m.group(1);
			}
		}

		if (charset == null) {
			charset = "UTF-8";
		} else {
			if (!Charset.availableCharsets().containsKey(charset))
				charset = null;
		}
		return charset;
	}

	/**
	 * Uses one pattern for both meta-tag forms and collects every charset found.
	 * Returns the first one that is available, UTF-8 when no charset is declared
	 * and null when none of the declared charsets is supported.
	 */
	@Deprecated
	public static String getHtmlEncoding2(String body) {
		List<String> matches = new ArrayList<>();
		Matcher m;
		String charset = null;
		m = META_CHARSET2.matcher(body);
		while (m.find()) {
			// Only one alternative matches at a time, so exactly one group is set: group 1 for the
			// charset attribute, group 2 for http-equiv.
			charset = m.group(1);
			if (charset==null)
				charset = m.group(2);
			if (charset!=null) {
				matches.add(charset);
			}
		}

		for (String m_coding : matches) {
			if (Charset.availableCharsets().containsKey(m_coding))
				return m_coding;
		}
		return matches.isEmpty() ? "UTF-8" : null;
	}
	
	/**
	 * Joins the rendered entries with "; ", and an empty list gives an empty string. Every array
	 * must hold at least two elements because index 1 is read unconditionally.
	 */
	static String getAddressListHTML(List<String[]> recipients) {
		StringBuilder outputs = new StringBuilder();
		for (String[] m : recipients) {
			if (outputs.length() > 0)
				outputs.append("; ");
			outputs.append(getAddressHTML(m));
		}
		return outputs.toString();
	}

	/**
	 * Element 0 is the display name and may be null; element 1 is the address and may be
	 * null, in which case it is shown as empty.
	 */
	static String getAddressHTML(String[] nameAndAddress) {
		StringBuilder outputs = new StringBuilder();
		String name = nameAndAddress[0];
		String address = nameAndAddress[1] == null ? "" : nameAndAddress[1].trim();
		// The escaped address fills both the href and the link text. For example, name Ann and
		// address a@x give Ann &lt;<a href="mailto:a@x">a@x</a>&gt;, with the outer angle brackets
		// escaped so they display.
		address = String.format("<a href=\"mailto:%1$s\">%1$s</a>", escapeHtml(address));
		if (name != null)
			outputs.append(escapeHtml(name.trim())).append(" &lt;").append(address).append("&gt;");
		else
			outputs.append(address);
		return outputs.toString();
	}

	/**
	 * Returns null for null. Escapes the five HTML-special characters, for example a<b&c becomes
	 * a&lt;b&amp;c.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The separator is added only after non-empty output, so entries that render empty before the
	 * first non-empty one add no separator.
	 */
	static String getAddressListTXT(List<String[]> recipients) {
		StringBuilder outputs = new StringBuilder();
		for (String[] m : recipients) {
			if (outputs.length() > 0)
				outputs.append("; ");
			outputs.append(getAddressTXT(m));
		}
		return outputs.toString();
	}

	/**
	 * Plain counterpart of getAddressHTML without escaping: name Ann and address a@x give Ann
	 * <a@x>, and a null name leaves just the trimmed address.
	 */
	static String getAddressTXT(String[] nameAndAddress) {
		StringBuilder outputs = new StringBuilder();
		String name = nameAndAddress[0];
		String address = nameAndAddress[1] == null ? "" : nameAndAddress[1].trim();
		if (name != null)
			outputs.append(name.trim()).append(" <").append(address).append(">");
		else
			outputs.append(address);
		return outputs.toString();
	}
}
