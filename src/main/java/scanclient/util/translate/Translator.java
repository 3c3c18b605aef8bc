package scanclient.util.translate;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JLabel;

import scanclient.util.PropertiesEx;

/**
 * The texts of one language, by section and key, as read from a language file in INI form
 * ("[section]" then "key=value"). In a text, {0}, {1}, ... are replaced by the arguments and
 * ${name} by the global variable of that name.
 */
public class Translator {

	/**
	 * Returned (this very instance) for a text that is not there.
	 */
	public static final String NOT_FOUND = new String("#NOT_FOUND#");

	/**
	 * Separates the elements of a text read as an array.
	 */
	public static final String ARRAY_SEPARATOR = "|";

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	private final PropertiesEx texts;
	private final GlobalVariableEvaluator globals;

	public Translator(PropertiesEx texts, GlobalVariableEvaluator globals) {
		this.texts = texts;
		this.globals = globals;
	}

	public String getTransMsg(String name, String section, Object... args) {
		String text = texts.getProperty(section, name);
		if (text == null)
			return NOT_FOUND;
		if (globals != null && text.contains("${")) {
			Matcher m = VARIABLE.matcher(text);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String value = globals.getString(m.group(1));
				m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
			}
			m.appendTail(sb);
			text = sb.toString();
		}
		if (args != null)
			for (int i = 0; i < args.length; i++)
				text = text.replace("{" + i + "}", String.valueOf(args[i]));
		return text;
	}

	/**
	 * The text split at '|' into size elements; missing elements are NOT_FOUND.
	 */
	public String[] getTransArr(String name, String section, int size) {
		String[] res = new String[size];
		Arrays.fill(res, NOT_FOUND);
		String text = getTransMsg(name, section);
		if (text != NOT_FOUND) {
			String[] parts = text.split(Pattern.quote(ARRAY_SEPARATOR), -1);
			System.arraycopy(parts, 0, res, 0, Math.min(size, parts.length));
		}
		return res;
	}

	/**
	 * The text of key name() in the section named after the enum class; name() when there is none.
	 */
	public String enumToString(Enum e) {
		String text = getTransMsg(e.name(), e.getDeclaringClass().getSimpleName());
		return text == NOT_FOUND ? e.name() : text;
	}

	/**
	 * Sets the texts of the named labels and buttons in the container (key: the component name;
	 * tooltip: name + ".tooltip") and the names and descriptions of the actions (key: the action
	 * key). A null section is the container's class name.
	 */
	public void translate(Container container, String section, ActionMap actionMap) {
		String sect = section != null ? section : container.getClass().getSimpleName();
		translateComponent(container, sect);
		if (actionMap != null && actionMap.keys() != null) {
			for (Object key : actionMap.keys()) {
				Action action = actionMap.get(key);
				String text = getTransMsg(String.valueOf(key), sect);
				if (text != NOT_FOUND)
					action.putValue(Action.NAME, text);
				String tip = getTransMsg(key + ".tooltip", sect);
				if (tip != NOT_FOUND)
					action.putValue(Action.SHORT_DESCRIPTION, tip);
			}
		}
	}

	private void translateComponent(Component c, String section) {
		String name = c.getName();
		if (name != null) {
			String text = getTransMsg(name, section);
			if (text != NOT_FOUND) {
				if (c instanceof AbstractButton)
					((AbstractButton) c).setText(text);
				else if (c instanceof JLabel)
					((JLabel) c).setText(text);
			}
			String tip = getTransMsg(name + ".tooltip", section);
			if (tip != NOT_FOUND && c instanceof JComponent)
				((JComponent) c).setToolTipText(tip);
		}
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				translateComponent(child, section);
	}
}
