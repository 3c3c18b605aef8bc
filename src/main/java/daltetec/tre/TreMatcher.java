package daltetec.tre;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalNotification;
import com.sun.jna.NativeLong;
import com.sun.jna.WString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import scanclient.util.NativeUtils;

import daltetec.tre.TRE.TREException;
import daltetec.tre.TRE.regaparams_t;
import daltetec.tre.TRE.regamatch_t;
import daltetec.tre.TRE.regex_t;
import daltetec.tre.TRE.regmatch_t;
import com.diffplug.common.base.Errors;

/**
 * An approximate regex matcher.
 */
public class TreMatcher implements AutoCloseable {
	
	private static final Logger LOG = LogManager.getLogger(TreMatcher.class);
	
	
	/** The native TRE library. */
	private static final TRE _lib = getLib();
	
	/** Matches $n placeholders not preceded by a backslash; used in format(). */
	private static final Pattern REPL_PAT = Pattern.compile("(?<!\\\\)\\$(\\d+)");

	private regex_t _regex = new regex_t();
	private final String _pattern;
	private int _flags;
	private final Key _key;
	
	private static LoadingCache<Key, TreMatcher> _regexCache = null;
	
	static {
		// create a cache of TreMatchers that expire after 10 minutes without access
		_regexCache = CacheBuilder.newBuilder()
			.expireAfterAccess(10, TimeUnit.MINUTES)
			.removalListener((RemovalNotification<Key, TreMatcher> rn) -> {
				try {
					// Only explicitly invalidated matchers are closed here; expired matchers stay
					// usable by their holders and are freed once they are collected.
					if (rn.getCause() == RemovalCause.EXPLICIT) {
						rn.getValue().close();
					}
				} 
				catch (Exception e) {
					LOG.error((String)null, e);
				}
			})
			.build(new CacheLoader<Key,TreMatcher>() {
				@Override
				public TreMatcher load(Key key) throws Exception {
					return new TreMatcher(key.pattern, key.cflags);
				}
			});
	}
	
	/** The default maximum cost, used in extract(). */
	private static int _maxCost = 20;
	
	
	/** Creates a matcher for the given pattern with the default flags. */
	public TreMatcher(String pattern) throws TREException {
		this(pattern, TRE.REG_EXTENDED);
	}

	/** Creates a matcher for the given pattern with additional control over case insensitivity. */
	public TreMatcher(String pattern, int flags) throws TREException {
		_pattern = pattern;
		_flags = flags;
		int rc = _lib.tre_regwcomp(_regex, new WString(_pattern), _flags);
		if (rc != TRE.REG_OK) {
			// Nothing to free: the finalizer's close() must not free a regex that never compiled.
			_regex = null;
			throw new TREException(String.format("Regular expression compilation error: %d", rc));
		}
		// The key is built only after compilation succeeds, so a failed pattern never produces a
		// matcher.
		_key = new Key(_pattern, _flags);
	}
	
	/** Gets the number of groups defined in _pattern. */
	public int getGroupCount() { return _regex.re_nsub.intValue(); }
	
	/** Gets the regular expression used to create this matcher. */
	public String getPattern() { return _pattern; }
	
	/** Retrieve (or create) a TreMatcher from the cache. */
	public static TreMatcher fromCache(String pattern) {
		return fromCache(pattern, TRE.REG_EXTENDED);
	}
	
	/** Case insensitive (or not) search for a TreMatcher in the cache. */
	public static TreMatcher fromCache(String pattern, boolean ignoreCase) {
		// Bit 2 is added to the default flags when ignoring case, so each case mode gets its own
		// cache entry.
		return fromCache(pattern, TRE.REG_EXTENDED | (ignoreCase ? TRE.REG_ICASE : 0));
	}
	
	/** Search for a TreMatcher in the cache using the given flags. */
	public static TreMatcher fromCache(String pattern, int flags) {
		// Each pattern and flags pair is compiled once and then shared; closing the returned
		// matcher evicts it for every holder.
		return Errors.rethrow().get(() -> _regexCache.get(new Key(pattern, flags)));
	}
	
	/** Implements AutoCloseable so that we can do try-with resource blocks. */
	@Override
	public void close() throws Exception {
		if (_regex == null) {
			return;
		}
		_lib.tre_regfree(_regex);
		// _regex is cleared before the cache entry is invalidated. Invalidation runs the removal
		// listener, which calls close() on this same instance, and the null check above makes that
		// second call return.
		_regex = null;
		if (inCache()) {
			_regexCache.invalidate(_key);
		}
	}
	
	
	/** Frees the native regex once this matcher is no longer reachable. */
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		}
		finally {
			super.finalize();
		}
	}
	
	private boolean inCache() {
		// Compared by identity so that closing an uncached matcher with an equal key does not
		// evict a different instance that other callers are sharing.
		TreMatcher m = _regexCache.getIfPresent(_key);
		return this == m;
	}
	
	/** Retrieve an iterator for looping over all matches found in 'text' within cost parameters 'params'. */
	public Iterator<TreMatch> matches(String text, CostParams params) {
		return new Matcher(text, params);
	}
	
	/**
	 * Identify the best match within 'text', where 'params' set additional limits on the allowed cost of a match.
	 * @param text The text to search within.
	 * @param params Limits on an acceptable match.
	 * @return The best match, or null when there is no match within given cost limits.
	 */
	public TreMatch getBestMatch(String text, CostParams params) {
		return getBestMatch(text, 0.0f, params);
	}

	/**
	 * Identifies the best match within 'text', and then verifies that the match has a high enough confidence level.
	 * Uses default cost parameters.
	 * @param text The text to search over.
	 * @param minConfidence The minimum confidence level for a match, as a percentage (e.g. 0.25 == 25%).
	 * @return The best match found, or null when no match was found or there was no match with acceptable confidence.
	 */
	public TreMatch getBestMatch(String text, float minConfidence) {
		return getBestMatch(text, minConfidence, new CostParams());
	}
	
	/**
	 * Identifies the best match within 'text', and then verifies that the match has a high enough confidence level.
	 * @param text The text to search over.
	 * @param minConfidence The minimum confidence level for a match, as a percentage (e.g. 0.25 == 25%).
	 * @param params Cost parameters. If minConfidence is 100%, then the max cost is automatically set to 0.
	 * @return The best match found, or null when no match was found or there was no match with acceptable confidence.
	 */
	public TreMatch getBestMatch(String text, float minConfidence, CostParams params) {
		// Clamped so that any value above 100% is treated as 100%, which then requires an exact
		// match.
		minConfidence = Math.min(minConfidence, 1.0f);
		if (minConfidence == 1.0) {
			// Cloned so that the caller's CostParams keeps its own max cost.
			params = params.clone();
			params.setMax_cost(0);
			LOG.debug("minConfidence is 100%; switching max cost to 0");
		}
		TreMatch bestMatch = null;
		Iterator<TreMatch> it = matches(text, params);
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("match using pattern: %s", _pattern));
		}
		while (it.hasNext()) {
			TreMatch m = it.next();
			double confidence = m.getConfidence();
			// A perfect match ends the search at once, so the earliest perfect match wins.
			if (confidence >= 1.0) {
				return m;
			}
			if (confidence >= minConfidence) {
				// Strict comparison keeps the earliest of several matches with equal confidence.
				if (bestMatch == null || (confidence > bestMatch.getConfidence())) {
					bestMatch = m;
				}
			}
		}
		if (bestMatch != null && LOG.isDebugEnabled()) {
			LOG.debug(String.format("best match has confidence %g", bestMatch.getConfidence()));
		}
		return bestMatch;
	}

	/**
	 * Get the most likely text for 'pattern' within 'text' and extract a groupe from it.
	 * This tries to use any cached matcher for this pattern.
	 * For efficiency, you're better off to work directly with TreMatcher objects.
	 * @param text The text you are searching in.
	 * @param pattern The pattern to search for.
	 * @param template a template string indicating how to build up the output from any matching groups found in pattern.
	 * @param isNotCaseSensitive Whether the pattern is matched ignoring case.
	 * @param minConfidence A minimum acceptable confidence level in the result (0-1).
	 * @return A derivative of the capture groups found using pattern (if any).
	 */
	public static String extract(String text, String pattern, String template, boolean isNotCaseSensitive, float minConfidence) {
		TreMatch bestMatch = fromCache(pattern, isNotCaseSensitive).getBestMatch(text, minConfidence, 
			new CostParams().setMax_cost(_maxCost));
		return bestMatch != null ? bestMatch.extract(template) : null;
	}
	
	/**
	 * Substitute the members of the given array into the given format,
	 * where the format contains parameter strings in the form $0, $1, $2, ...
	 * @param format The format to use.
	 * @param args The array of values to substitute into that format.
	 * @return A formatted string.
	 */
	public static String format(String format, String[] args) {
		// An empty template yields the whole match, args[0], so args must hold at least one entry.
		if (format == null || format.isEmpty()) {
			return args[0];
		}
		StringBuilder buf = new StringBuilder();
		java.util.regex.Matcher mr = REPL_PAT.matcher(format);
		int p = 0;
		while (mr.find()) {
			int s = mr.start();
			int e = mr.end();
			if (p < s) {
				buf.append(format.substring(p,s));
			}
			int m = Integer.parseInt(mr.group(1));
			// Indexes beyond args insert nothing. With args ["ab","a","b"], "$1-$5" becomes "a-".
			// An escaped "\$1" is left as is, backslash included.
			if (m < args.length ) {
				buf.append(args[Integer.parseInt(mr.group(1))]);
			}
			p = e;
		}
		if (p < format.length()) {
			buf.append(format.substring(p));
		}
		return buf.toString();
	}
	
	/**
	 * Anchors 'pattern' so that it matches an entire phrase in some searched string.
	 * Will not change '^' or '$' if they already exist (for either leading or trailing edges).
	 * @param pattern The pattern to anchor.
	 * @return A copy of 'pattern' with leading/trailing anchors if they were not already present.
	 */
	public static String alterPatternToMatchPhrase(String pattern) {
		// An empty pattern is returned unchanged rather than as "^$".
		if (pattern.isEmpty()) {
			return pattern;
		}
		char ch = pattern.charAt(0);
		if (ch != '^') {
			pattern = "^" + pattern;
		}
		// Checked after the prefix is added, so a pattern whose last character is '$' gets no
		// trailing anchor, even when that '$' is escaped.
		ch = pattern.charAt(pattern.length()-1);
		if (ch != '$') {
			pattern += "$";
		}
		return pattern;
	}
	

	/** This is the actual Iterator created by TreMatcher.matches(). */
	class Matcher implements Iterator<TreMatch> {
		private final String _text;
		private final int _cntGroups;
		private final regaparams_t.ByValue _params;
		private int _offset = 0;
		private TreMatch _next;
		
		private Matcher(String text, CostParams params) {
			_text = text;
			// One slot for each capture group plus group 0, the whole match.
			_cntGroups = _regex.re_nsub.intValue() + 1; 
			_params = params.getRegAParams();
			// The first match is found eagerly, so the native search already runs when matches()
			// is called, and hasNext() is only a null check.
			_next = getNext();
		}
		
		private Matcher(String text, regaparams_t.ByValue aparams) {
			_text = text;
			_cntGroups = _regex.re_nsub.intValue() + 1; 
			_params = aparams.copy();
			_next = getNext();
		}
		
		/**
		 * Determines if there is another TreMatch object waiting.
		 */
		@Override
		public boolean hasNext() {
			return _next != null;
		}
		
		@Override
		public TreMatch next() {
			TreMatch current = _next;
			_next = getNext();
			return current;
		}
		
		/** Search for the next match within '_text', using pattern within the '_regex' member. */
		private TreMatch getNext() {
			// _regex is null after close(), so an iterator over a closed matcher simply reports no
			// further matches.
			if (_regex == null) {
				return null;
			}
			// The native search runs on the unread remainder only; once the remainder is empty,
			// iteration ends.
			String text = _offset > 0 ? _text.substring(_offset) : _text;
			if (text.isEmpty()) {
				return null;
			}
			// Fetch an 'aMatch' with the correct number of capture group placeholders.
			regamatch_t aMatch = getAMatch();
			// Get an approximate match, if it exists, starting from _offset (text is already the
			// remainder; past the start '^' must not match at its beginning).
			int rc = _lib.tre_regawexec(_regex, new WString(text), aMatch, _params, _offset > 0 ? TRE.REG_NOTBOL : 0);
			// 1 means no match
			if (rc == TRE.REG_NOMATCH) {
				return null;
			}
			TreMatch m = new TreMatch(aMatch, _text, _offset);
			// Offset is +1 to ensure infinite loops are not possible.
			// But if match is > +1, then don't retest characters already checked.
			_offset = Math.max(_offset + 1, m.getEnd());
			return m;
		}
		
		/**
		 * Creates a regamatch_t member as needed.
		 * @return A regamatch_t member sized correctly for pattern.
		 */
		private regamatch_t getAMatch() {
			regamatch_t aMatch = new regamatch_t();
			aMatch.nmatch = new NativeLong(_cntGroups);
			aMatch.pmatch = new regmatch_t.ByReference();
			// toArray() sizes the native block so that pmatch points at _cntGroups contiguous
			// entries for the native call to fill.
			regmatch_t[] subMatches = (regmatch_t[])aMatch.pmatch.toArray(_cntGroups);
			return aMatch;
		}
	}
	
	
	/** Stores information about a match that was just found against the object's 'text' value. */
	public static class TreMatch {
		private final int _cost;
		private final int _dels;
		private final int _ins;
		private final int _subs;
		private final String _source;
		private final TreCaptureGroup[] _groups;
		
		private TreMatch(regamatch_t aMatch, String source) {
			this(aMatch, source, 0);
		}
		
		private TreMatch(regamatch_t aMatch, String source, int offset) {
			_cost = aMatch.cost;
			_dels = aMatch.num_del;
			_ins = aMatch.num_ins;
			_subs = aMatch.num_subst;
			_source = source;
			int cnt = aMatch.nmatch.intValue();
			regmatch_t[] subMatches = cnt > 0 ? (regmatch_t[])aMatch.pmatch.toArray(cnt) : new regmatch_t[0];
			// Convert the native submatches to capture groups.
			List<TreCaptureGroup> groups = new ArrayList<>(cnt);
			for (regmatch_t m : subMatches) {
				// A group with a negative start did not take part in the match; it is kept as an
				// empty group so that later groups keep their positions.
				if (m.rm_so < 0) {
					groups.add(new TreCaptureGroup(offset, offset));
					continue;
				}
				// Offset is added because the native positions are relative to the substring that
				// was searched, not to source.
				groups.add(new TreCaptureGroup(m.rm_so + offset, m.rm_eo + offset));
			}
			_groups = groups.toArray(new TreCaptureGroup[0]);
		}
		
		/** 
		 * makes sure that all capture group's of match will be offset by matched position in larger dataset.
		 * to be called after constructor, before match instance is used.
		 * @param offset position within larger dataset where this match occurred.
		 */
		void updateGroupsWithOffset(int offset) {
			for (TreCaptureGroup g : _groups) {
				g.updateWithOffset(offset);
			}
		}
		
		private TreCaptureGroup[] getGroups(regamatch_t aMatch) {
			regmatch_t[] subMatches = aMatch.getSubmatches();
			List<TreCaptureGroup> groups = new ArrayList<>(aMatch.nmatch.intValue());
			for (regmatch_t m : subMatches) {
				if (m.rm_so < 0) {
					break;
				}
				groups.add(new TreCaptureGroup(m.rm_so, m.rm_eo));
			}
			return groups.toArray(new TreCaptureGroup[0]);
		}
		
		/** 
		 * Get the substring that is the complete match to the source string.
		 * @return The substring captured in group 0.
		 */
		public String getText() {
			return _groups[0].getText();
		}
		
		/**
		 * Produce a result from 'pattern' using the capture groups in the template.
		 * Template can contain $n to request any group found with the pattern.
		 * The $n can be in any order and can be any group(s) even if none were found in the pattern (nothing is inserted for those).
		 * @param pattern A pattern containing substitutable capture group members $n.
		 * @return A string based on 'pattern' with all matches substituted.
		 */
		public String extract(String pattern) {
			return format(pattern, getGroupsAsStrings());
		}
		
		@Override
		public String toString() {
			// Produces output such as ["abc", "b"].
			StringJoiner groups = new StringJoiner("\", \"", "[\"", "\"]");
			for (TreCaptureGroup g : _groups) {
				groups.add(g.toString());
			}
			StringBuilder buf = new StringBuilder();
			buf.append("TreMatch{");
			buf.append("_cost=").append(_cost);
			buf.append(", _dels=").append(_dels);
			buf.append(", _ins=").append(_ins);
			buf.append(", _subs=").append(_subs);
			buf.append(", _groups=").append(groups.toString());
			buf.append('}');
			return buf.toString();
		}
		
		/**
		 * Gets the root capture group's end point; this is the offset into the source string past this match.
		 * @return A 0-based offset into source.
		 */
		public int getEnd() {
			return _groups[0].end;
		}
		
		/** 
		 * Calculates the confidence value for this match.
		 * Uses the matched text length, adjusted by deletions and insertions, as estimate of max cost.
		 * @return A confidence value of at most 1.
		 */
		public double getConfidence() {
			// For matched text "abcd" with 1 deletion, 0 insertions and cost 1, cntChars is 5 and
			// the confidence is 1 - 1/5 = 0.8. The result drops below zero when the cost exceeds
			// cntChars.
			int cntChars = getText().length() + _dels - _ins;
			// Guards against division by zero for an empty match with no edits.
			if (cntChars == 0) {
				return 0.0;
			}
			return 1.0 - ((double)_cost) / cntChars;
		}
		
		public int getCost() {
			return _cost;
		}
		
		public int getDeletions() {
			return _dels;
		}
		
		public int getInserts() {
			return _ins;
		}
		
		public int getSubstitutions() {
			return _subs;
		}
		
		private String[] getGroupsAsStrings() {
			String[] temp = new String[_groups.length];
			for (int i = 0; i < _groups.length; i++) {
				temp[i] = _groups[i].getText();
			}
			return temp;
		}
		
		public TreCaptureGroup[] getGroups() {
			return _groups;
		}
		
		/**
		 * Represents a capture group within a match.
		 */
		public class TreCaptureGroup {
			private int start;
			private int end;
			private String _text = null;
			private int offset;

			public TreCaptureGroup(int start, int end) {
				this.start = start;
				this.end = end;
			}
			
			/**
			 * Sets the offset used in updating start/end. 
			 * Needed to ensure that any capture groups match.getStart() and match.getEnd() 
			 * are still relative to larger dataset after matcher has performed a find() and is at a non-zero offset.
			 */
			void updateWithOffset(int offset) {
				// Only getStart() and getEnd() apply this offset; getText(), getLength() and
				// TreMatch.getEnd() use the raw start and end.
				this.offset = offset;
			}
			
			String getText() {
				if (_text == null) {
					// Computed once and reused; start and end already index into _source.
					_text = _source.substring(start, end);
				}
				return _text;
			}
			
			@Override
			public String toString() {
				return getText();
			}
			
			/**
			 * Gets the capture group's starting offset.
			 * @return The 0-based starting point of this group within the source string.
			 */
			public int getStart() {
				return start + offset;
			}
			
			/**
			 * Gets the capture group's ending offset.
			 * @return The 0-based index immediately following the end of this group within the source string.
			 */
			public int getEnd() {
				return end + offset;
			}
			
			/**
			 * Gets the capture group's length.
			 * @return The cardinality of this group within the source string.
			 */
			public int getLength() {
				return end - start;
			}
		}
	}
	
	
	
	
	
	/**
	 * Controls the cost parameters for a match.
	 * Use clone() to create a new instance of this with the same values, then alter with various setX() methods.
	 */
	public static class CostParams implements Cloneable {
		int cost_ins = 1;
		int cost_del = 1;
		int cost_subst = 1;
		int max_cost = 20;
		int max_ins = 20;
		int max_del = 20;
		int max_subst = 20;
		int max_err = 20;
		
		regaparams_t.ByValue getRegAParams() {
			AparamsBuilder builder = new AparamsBuilder()
				.cost_del(cost_del).cost_ins(cost_ins).cost_subst(cost_subst)
				.max_cost(max_cost)
				.max_del(max_del).max_err(max_err).max_ins(max_ins).max_subst(max_subst);
			return builder.build();
		}
		
		/** Sets the penalty for an insertion. */
		public CostParams setCost_ins(int cost_ins) { this.cost_ins = cost_ins; return this; }
		/** Sets the penalty for a delection. */
		public CostParams setCost_del(int cost_del) { this.cost_del = cost_del; return this; }
		/** Sets the penalty for a substitution. */
		public CostParams setCost_subst(int cost_subst) { this.cost_subst = cost_subst; return this; }
		/** Sets the upper limit to the cost of a match (sum of ins,del,and subst). Default is 20. */
		public CostParams setMax_cost(int max_cost) { this.max_cost = max_cost; return this; }
		/** Controls the maximum number of insertions allowed in a match. */
		public CostParams setMax_ins(int max_ins) { this.max_ins = max_ins; return this; }
		/** Controls the maximum number of deletions allowed in a match. */
		public CostParams setMax_del(int max_del) { this.max_del = max_del; return this; }
		/** Controls the maximum number of substitutions allowed in a match. */
		public CostParams setMax_subst(int max_subst) { this.max_subst = max_subst; return this; }
		/** Directly controls the maximum number of errors allowed in a match (all types combined). */
		public CostParams setMax_err(int max_err) { this.max_err = max_err; return this; }
		
		@Override
		public CostParams clone() {
			try {
				return (CostParams)super.clone();
			}
			catch (CloneNotSupportedException e) {
				// Cannot occur, since this class implements Cloneable.
				throw new AssertionError();
			}
		}
	}
	
	
	/**
	 * Combines pattern and int that represents cflags so that it can be used as a key.
	 */
	static class Key {
		final String pattern;
		final int cflags;
		
		Key(String pattern, int cflags) {
			this.pattern = pattern;
			this.cflags = cflags;
		}
		
		@Override
		public int hashCode() {
			int hash = 7;
			hash = 71 * hash + Objects.hashCode(this.pattern);
			// Both fields feed the hash so that the same pattern with different flags maps to a
			// different cache entry.
			hash = 71 * hash + this.cflags;
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Key other = (Key)obj;
			if (this.cflags != other.cflags) {
				return false;
			}
			if (!Objects.equals(this.pattern, other.pattern)) {
				return false;
			}
			return true;
		}
	}
	
	
	/**
	 * Replaces every match of the regex 'text' within 'syntax' with "{$1}".
	 * @param text The regex to search for.
	 * @param syntax The string to search in.
	 * @return A converted string.
	 */
	private static String convert(String text, String syntax) {
		Pattern p = Pattern.compile(text);
		
		java.util.regex.Matcher m = p.matcher(syntax);
		// The regex 'text' must define at least one group; otherwise replaceAll() throws because
		// "$1" refers to a missing group.
		return m.replaceAll("{$1}");
	}
	
	/**
	 * Loads the native library.
	 * @return shared/local native library.
	 */
	public static synchronized TRE getLib() {
		// Synchronized so that concurrent callers do not load the native library at the same time.
		return NativeUtils.loadLibrary("itw-tre", TRE.class);
	}
	
	
	/**
	 * Calls directly into tre to obtain local version.
	 */
	public static String getVersion() {
		return _lib.tre_version();
	}
	
}
