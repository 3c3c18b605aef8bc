/*
 * Holds one translatable message: its text or key, an optional section, and an argument list.
 * format renders it through a Translator. The static factories build messages from text or from a
 * thrown object, and translateList renders a list in order.
 */
package scanclient.util.translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import scanserver.model.ScanServerException;

public class TrMessage {

       /**
        * When section is null, format derives it from the message prefix or leaves the message
        * untranslated.
        */
       private String section = null;
       private String msg = null;
       private List args = null;

       TrMessage() {
       }

       public String getMsg() {
              return msg;
       }

       public void setMsg(String msg) {
              this.msg = msg;
       }

       public String getSection() {
              return section;
       }

       public void setSection(String section) {
              this.section = section;
       }

       public List getArgs() {
              return args;
       }

       public void setArgs(List args) {
              this.args = args;
       }

       public TrMessage args(List args) {
              this.args = args;
              return this;
       }

       public TrMessage section(String section) {
              this.section = section;
              return this;
       }

       public static TrMessage make(String msg) {
              // Passing a one-element array holding null fills the varargs directly, so args
              // becomes a list of size one containing null, not an empty list.
              return make(msg, new Object[]{null});
       }

       public static TrMessage make(String msg, Object... args) {
              TrMessage m = new TrMessage();
              m.msg = msg;
              // Arrays.asList returns a fixed-size list, so adding to args later throws.
              m.args = Arrays.asList(args);
              return m;
       }

       /**
        * Returns null for null input. For a ScanServerException with non-empty end-user messages,
        * it returns that list itself. Any other Exception is wrapped by its getMessage, which may
        * be null. Any other object, such as an Error, is wrapped by its toString.
        */
       public static List<TrMessage> makeList(Object thrown) {

              if (thrown == null) {
                     return null;
              }
              if (thrown instanceof ScanServerException) {
                     List<TrMessage> endUserMessages = ((ScanServerException) thrown).getFaultInfo().getEndUserMessages();
                     if (endUserMessages != null && !endUserMessages.isEmpty()) {
                            return endUserMessages;
                     }
              }
              if (thrown instanceof Exception) {
                     return Arrays.asList(TrMessage.make(((Exception) thrown).getMessage()));
              }
              return Arrays.asList(TrMessage.make(thrown.toString()));
       }

       public String format(Translator trans) {
              // Without an explicit section, a message like "__rc42" uses section
              // "EndUserMessageException" and any other message gets none; with no section, a null
              // msg makes startsWith throw.
              String fsection = section != null ? section
                      : msg.startsWith("__rc") ? "EndUserMessageException" : null;

              // With no Translator or no section, the raw msg is returned unchanged.
              return trans == null || fsection == null
                      ? msg
                      : trans.getTransMsg(msg, fsection, args.toArray());
       }

       /**
        * Always returns a list, empty for null input, in the same order as msgs.
        */
       public static List<String> translateList(List<TrMessage> msgs, Translator trans) {
              List<String> result = new ArrayList<>();
              if (msgs != null) {
                     for (TrMessage m : msgs) {
                            result.add(m.format(trans));
                     }
              }
              return result;
       }

}
