package daltetec.graphics;

import com.miriria.tc.model.object.ColorReduceMode;

/**
 * Converts an NImage into another image representation.
 */
public interface INImageConvertEng<T> {
	Wrapped<T> convert(NImage nImage, int maxSizeBytes, ColorReduceMode mode);

	Wrapped<T> wrapAsIs(NImage nImage);
}
