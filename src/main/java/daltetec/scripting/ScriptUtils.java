package daltetec.scripting;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.ReturnStatement;

/**
 * Static checks on user scripts (JavaScript, parsed with Rhino without running them).
 */
public final class ScriptUtils {

	private ScriptUtils() {
	}

	/**
	 * Whether the script declares a top-level function named functionName. With
	 * mustReturnValue the function must also contain a "return expression;" statement of its own
	 * (returns inside nested functions do not count). A script that does not parse gives false.
	 */
	public static boolean functionExistsAndHasReturn(String script, String functionName, boolean mustReturnValue) {
		AstRoot root;
		try {
			CompilerEnvirons env = new CompilerEnvirons();
			env.setRecordingComments(false);
			env.setIdeMode(false);
			root = new Parser(env).parse(script, "script", 1);
		} catch (EvaluatorException e) {
			return false;
		}
		for (org.mozilla.javascript.Node n : root) {
			if (n instanceof FunctionNode) {
				FunctionNode fn = (FunctionNode) n;
				if (functionName.equals(fn.getName()))
					return !mustReturnValue || hasValueReturn(fn);
			}
		}
		return false;
	}

	private static boolean hasValueReturn(final FunctionNode fn) {
		final boolean[] found = { false };
		fn.getBody().visit((AstNode node) -> {
			if (node instanceof FunctionNode && node != fn)
				return false; // nested function: its returns are its own
			if (node instanceof ReturnStatement && ((ReturnStatement) node).getReturnValue() != null)
				found[0] = true;
			return !found[0];
		});
		return found[0];
	}
}
