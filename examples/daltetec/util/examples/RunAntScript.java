package daltetec.util.examples;

import java.io.File;
import java.util.Properties;

import org.apache.tools.ant.Project;

import daltetec.util.AntScriptRunner;

/**
 * Runs targets of an Ant script in-process through {@link AntScriptRunner}, as the installer and
 * release code do.
 *
 * Usage: RunAntScript &lt;script&gt; &lt;log file&gt; &lt;target[,target...]&gt; [name=value ...]
 * Values may refer to other given properties as ${name}. Prints every given property as the
 * project resolved it.
 */
public class RunAntScript {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: RunAntScript <script> <log file> <target[,target...]> [name=value ...]");
			System.exit(2);
		}
		Properties props = new Properties();
		for (int i = 3; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			props.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		AntScriptRunner runner = new AntScriptRunner(new File(args[0]), args[1], Project.MSG_INFO);
		runner.setProperties(props);
		try {
			for (String target : args[2].split(",")) {
				runner.runTarget(target);
				System.out.println("Target " + target + " done");
			}
			runner.finish();
		} catch (AntScriptRunner.AntException e) {
			runner.finish(e);
			throw e;
		}
		for (String name : props.stringPropertyNames()) {
			System.out.println(name + " = " + runner.getProperty(name));
		}
	}
}
