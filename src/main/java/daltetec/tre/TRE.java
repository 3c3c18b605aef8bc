/*
 * Declares a JNA mapping of the TRE regular-expression C library. It holds the error codes and
 * flag bits as int constants, the wide-string POSIX-style entry points, and Structure subclasses
 * whose field order mirrors the native structs. A caller compiles a pattern into a regex_t with
 * tre_regwcomp. It then matches with tre_regwexec, which fills a regmatch_t array, or with
 * tre_regawexec, which fills a regamatch_t under regaparams_t cost limits, and finally releases
 * the regex_t with tre_regfree. regamatch_t turns native offsets into Java substrings and a
 * confidence score, and Utils expands a first Structure into a typed array.
 */
package daltetec.tre;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

public interface TRE extends Library {

    /**
     * Result codes of the compile and exec functions; REG_OK (0) means success and REG_NOMATCH
     * means the exec found no match.
     */
    int REG_NOMATCH = 1;
    int REG_BADPAT = 2;
    int REG_ECOLLATE = 3;
    int REG_ECTYPE = 4;
    int REG_EESCAPE = 5;
    int REG_ESUBREG = 6;
    int REG_EBRACK = 7;
    int REG_EPAREN = 8;
    int REG_EBRACE = 9;
    int REG_BADBR = 10;
    int REG_ERANGE = 11;
    int REG_ESPACE = 12;
    int REG_BADRPT = 13;

    /**
     * Compile flags for the cflags argument of tre_regwcomp; each is one bit made by shifting the
     * previous one, so REG_ICASE is 2, REG_NEWLINE 4 and REG_UNGREEDY 64, and they are combined
     * with bitwise OR.
     */
    int REG_EXTENDED = 1;
    int REG_ICASE = (REG_EXTENDED << 1);
    int REG_NEWLINE = (REG_ICASE << 1);
    int REG_NOSUB = (REG_NEWLINE << 1);
    int REG_LITERAL = (REG_NOSUB << 1);
    int REG_RIGHT_ASSOC = (REG_LITERAL << 1);
    int REG_UNGREEDY = (REG_RIGHT_ASSOC << 1);

    /**
     * Exec flags for eflags reuse the same bit values as the compile flags (REG_NOTBOL is 1, like
     * REG_EXTENDED), so the two sets belong to different arguments and must not be mixed.
     */
    int REG_NOTBOL = 1;
    int REG_NOTEOL = (REG_NOTBOL << 1);
    // tre_regaexec flags:
    int REG_APPROX_MATCHER = (REG_NOTEOL << 1);
    int REG_BACKTRACKING_MATCHER = (REG_APPROX_MATCHER << 1);
    int REG_NOSPEC = (REG_BACKTRACKING_MATCHER << 1);


    int REG_OK = 0;
    /**
     * Query codes for tre_config, which writes its answer through the Pointer argument.
     */
    int TRE_CONFIG_APPROX = 0;
    int TRE_CONFIG_WCHAR = 1;
    int TRE_CONFIG_MULTIBYTE = 2;
    int TRE_CONFIG_SYSTEM_ABI = 3;
    int TRE_CONFIG_VERSION = 4;

    /* The POSIX.2 regexp functions */
    int tre_regwcomp(regex_t preg, WString regex, int cflags);

    void tre_regfree(regex_t preg);


    /**
     * nmatch tells the library how many pmatch entries it may fill, so the array must hold at
     * least that many; JNA passes the Structure array as one contiguous native block.
     */
    int tre_regwexec(regex_t preg, WString String, NativeLong nmatch, regmatch_t[] pmatch, int eflags);

    /**
     * params is declared ByValue because the native function takes the struct itself, not a
     * pointer to it.
     */
    int tre_regawexec(regex_t preg, WString String, regamatch_t match, regaparams_t.ByValue params, int eflags);

    NativeLong tre_regerror(int errcode, regex_t preg, byte[] errbuf, NativeLong errbuf_size);

    /* The TRE-specific extension functions. */
    int tre_have_backrefs(regex_t preg);

    int tre_have_approx(regex_t preg);

    String tre_version();

    int tre_config(int query, Pointer result);


    class regmatch_t extends Structure {
        public static class ByValue extends regmatch_t implements Structure.ByValue {
        }

        public static class ByReference extends regmatch_t implements Structure.ByReference {
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[]{"rm_so", "rm_eo"});
        }

        /**
         * -1 marks a slot with no match; calling get on such a slot makes substring throw.
         */
        public int rm_so = -1;
        public int rm_eo = -1;

        /**
         * Treats the offsets as char indices into str, which should be the same string that was
         * matched.
         */
        public String get(String str) {
            return str.substring(rm_so, rm_eo);
        }

        @Override
        public String toString() {
            return "regmatch_t{" + "rm_so=" + rm_so + ", rm_eo=" + rm_eo + "}";
        }

    }


    /**
     * value points to native state owned by the library, so a compiled regex_t must be passed to
     * tre_regfree when done and not used after that.
     */
    class regex_t extends Structure {
        /**
         * Number of subexpressions found
         */
        public NativeLong re_nsub;
        /**
         * tnfa_t *
         */
        public Pointer value;

        public static class ByReference extends regex_t implements Structure.ByReference {
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[]{"re_nsub", "value"});
        }

    }

    class regaparams_t extends Structure {
        public static class ByValue extends regaparams_t implements Structure.ByValue {
            /**
             * Returns the ByValue subtype so a copy can be handed straight to tre_regawexec.
             */
            @Override
            public regaparams_t.ByValue copy() {
                ByValue value = new regaparams_t.ByValue();
                copyTo(value);
                return value;
            }
        }

        /**
         * Each edit costs 1 and every limit starts at Integer.MAX_VALUE, so the search is bounded
         * only by the limits a caller lowers.
         */
        public int cost_ins = 1;
        public int cost_del = 1;
        public int cost_subst = 1;
        public int max_cost = Integer.MAX_VALUE;
        public int max_ins = Integer.MAX_VALUE;
        public int max_del = Integer.MAX_VALUE;
        public int max_subst = Integer.MAX_VALUE;
        public int max_err = Integer.MAX_VALUE;
        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[]{"cost_ins", "cost_del", "cost_subst", "max_cost", "max_ins", "max_del",
                    "max_subst", "max_err"});
        }

        public regaparams_t copy() {
            regaparams_t value = new regaparams_t();
            copyTo(value);
            return value;
        }

        /**
         * Copies the eight Java fields only; native memory is updated when JNA next writes the
         * structure.
         */
        protected void copyTo(regaparams_t target) {
            target.cost_ins = cost_ins;
            target.cost_del = cost_del;
            target.cost_subst = cost_subst;
            target.max_cost = max_cost;
            target.max_ins = max_ins;
            target.max_del = max_del;
            target.max_subst = max_subst;
            target.max_err = max_err;
        }

        public void print(PrintStream out) {
            out.println("cost_ins   " + cost_ins);
            out.println("cost_del   " + cost_del);
            out.println("cost_subst " + cost_subst);
            out.println("max_cost   " + max_cost);
            out.println("max_ins    " + max_ins);
            out.println("max_del    " + max_del);
            out.println("max_subst  " + max_subst);
            out.println("max_err    " + max_err);
        }
    }



    class regamatch_t extends Structure {

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[]{"nmatch", "pmatch", "cost", "num_ins", "num_del", "num_subst"});
        }

        public NativeLong nmatch;
        /**
         * regmatch_t *
         */
        public regmatch_t.ByReference pmatch;
        /**
         * unsigned
         */
        public int cost;
        public int num_ins;
        public int num_del;
        public int num_subst;

        /**
         * toArray views the nmatch structures starting at pmatch's memory as one array.
         */
        public regmatch_t[] getSubmatches() {
            return (regmatch_t[]) pmatch.toArray(nmatch.intValue());
        }

        /**
         * Uses only the first entry, which covers the whole match.
         */
        public String get(String str) {
            return str.substring(pmatch.rm_so, pmatch.rm_eo);
        }

        /**
         * The cast keeps the division from being integer division; a 10-char match with cost 2
         * gives 1 - 2/10 = 0.8, while with int division 2/10 would be 0 and the result 1.0.
         */
        public double getConfidence() {
            int len = pmatch.rm_eo - pmatch.rm_so;
            double betterCost = 1.0 - (double) cost / len;
            return betterCost;
        }

        /**
         * The result is sized to nmatch and keeps submatch order, so every entry must hold valid
         * offsets or get throws.
         */
        public String[] getSubmatchStrings(String str) {
            String[] strings = new String[nmatch.intValue()];
            regmatch_t[] submatches = getSubmatches();
            for (int i = 0; i < submatches.length; i++) {
                strings[i] = submatches[i].get(str);
            }

            return strings;
        }

        @Override
        public String toString() {
            return "regamatch_t{" + "nmatch=" + nmatch.intValue() + ", cost=" + cost + ", num_ins=" + num_ins + ", num_del=" + num_del + ", num_subst=" + num_subst + '}';
        }
    }


    class TREException extends Exception {

        public TREException(String message) {
            super(message);
        }

        public TREException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    class Utils {
        /**
         * A size of zero or less yields an empty typed array, not null; JNA's toArray reuses elem
         * as element zero.
         */
        static <T extends Structure> T[] getArray(T elem, Class<T> clazz, int size) {
            try {
                if (size > 0) {
                    return (T[]) elem.toArray(size);
                }
            } catch (RuntimeException e) {
                throw unwrap(e);
            }
            return (T[]) Array.newInstance(clazz, 0);
        }

        /**
         * Like getArray, but read is called on each element so its fields reflect native memory,
         * and exceptions are not caught.
         */
        static <T extends Structure> T[] getArrayPop(T elem, Class<T> clazz, int size) {
            if (size > 0) {
                Structure[] elements = elem.toArray(size);
                for (Structure element : elements) {
                    element.read();
                }
                return (T[]) elements;
            }
            return (T[]) Array.newInstance(clazz, 0);
        }

        /**
         * Returns its argument unchanged, so getArray rethrows the original exception.
         */
        private static RuntimeException unwrap(RuntimeException e) {
            return e;
        }
    }
}
