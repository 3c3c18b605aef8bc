/*
 * Fills the mail property map as a message reader would and checks addMailHeaderToBody for each
 * body type. HTML and RTF bodies get an escaped HTML header block in a div inserted right after
 * the opening body tag. A TEXT body gets plain header lines and a blank line before the original
 * text.
 */
package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import scanclient.util.HtmlUtils.BodyTypes;

class HtmlUtilsTest {

    @Test
    void mailHeaderGoesIntoHtmlRtfAndTextBodies() {
        Date sent = new Date(1900000000000L);
        Map<String, Object> props = new HashMap<String, Object>();
        props.put(HtmlUtils.EMAIL_SENDER_NAME, "Ann & Bob");
        // The surrounding spaces are trimmed away in both the mailto link and the text output.
        props.put(HtmlUtils.EMAIL_SENDER_ADDRESS, " ann@example.com ");
        props.put(HtmlUtils.EMAIL_SENT_DATE, sent);
        props.put(HtmlUtils.EMAIL_SUBJECT, "<invoice>");
        List<String[]> to = new ArrayList<String[]>();
        // A null display name gives a bare address with no angle brackets.
        to.add(new String[]{null, "to@example.com"});
        props.put(HtmlUtils.EMAIL_RECIPIENTS_TO, to);
        List<String[]> cc = new ArrayList<String[]>();
        cc.add(new String[]{"Cy", "cc@example.com"});
        props.put(HtmlUtils.EMAIL_RECIPIENTS_CC, cc);

        String html = HtmlUtils.addMailHeaderToBody(BodyTypes.HTML, "<html><body class=\"m\"><p>Hi</p></body></html>", props);
        // The body tag keeps its attributes, and the header div follows it on a new line.
        assertTrue(html.startsWith("<html><body class=\"m\">\n<div>\n"));
        assertTrue(html.endsWith("</div><p>Hi</p></body></html>"));
        // Ampersand and angle brackets in the name and subject are HTML-escaped, and the address
        // becomes a mailto link.
        assertTrue(html.contains("<strong>From</strong>: Ann &amp; Bob &lt;<a href=\"mailto:ann@example.com\">ann@example.com</a>&gt;</p>"));
        assertTrue(html.contains("<strong>To</strong>: <a href=\"mailto:to@example.com\">to@example.com</a></p>"));
        assertTrue(html.contains("<strong>Cc</strong>: Cy &lt;<a href=\"mailto:cc@example.com\">cc@example.com</a>&gt;</p>"));
        assertTrue(html.contains("<strong>Subject</strong>: &lt;invoice&gt;</p>"));

        // an RTF body gets the same HTML header, placed as in an HTML body
        String rtf = HtmlUtils.addMailHeaderToBody(BodyTypes.RTF, "<body>{\\rtf1 Hi}", props);
        // The RTF text sits after a body tag here, so the header block is inserted after that tag,
        // starting with an MsoNormal paragraph.
        assertTrue(rtf.startsWith("<body>\n<div>\n<p class=\"MsoNormal\"><strong>From</strong>"));
        assertTrue(rtf.endsWith("</div>{\\rtf1 Hi}"));

        // Plain text is not escaped. The Sent line uses the Date's own toString, so the
        // expectation is built from sent, and the order is From, Sent, To, Cc, Subject.
        assertEquals("From: Ann & Bob <ann@example.com>\n"
                + "Sent: " + sent + "\n"
                + "To: to@example.com\n"
                + "Cc: Cy <cc@example.com>\n"
                + "Subject: <invoice>\n\nHi",
                HtmlUtils.addMailHeaderToBody(BodyTypes.TEXT, "Hi", props));
    }
}
