/*
 * Mutable holder for recognised text and its confidence, both exposed as public fields.
 */
package daltetec.nuance;

public class SimpleTextResult {

	public String text;
	public float confidence;
}
