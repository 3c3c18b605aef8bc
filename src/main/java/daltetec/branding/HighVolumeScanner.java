/*
 * Matches scanner names against a case-insensitive regular expression, using the display name
 * itself as the pattern when no expression is given.
 */
package daltetec.branding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighVolumeScanner 
{
	public String name;
	public String nameRegEx;
	private Pattern namePattern;
	public HighVolumeScanner(String name)
	{
		this(name, null);
	}
	public HighVolumeScanner(String name, String regex) {
		super();
		this.name = name;
		// With no regex, a name such as "Fast 9000" is compiled unescaped as the pattern; an
		// invalid expression makes Pattern.compile throw here.
		this.nameRegEx = (regex == null || regex.isEmpty()) ? name : regex;
		namePattern = Pattern.compile(this.nameRegEx,Pattern.CASE_INSENSITIVE);
	}
	
	public boolean matches(String scanName)
	{
		Matcher m = namePattern.matcher(scanName);
		// find() succeeds on a match anywhere, so the pattern "fast" matches "My FAST scanner".
		return m.find();
	}
	
	@Override
	public String toString() 
	{
		return name;
	}
	
}
