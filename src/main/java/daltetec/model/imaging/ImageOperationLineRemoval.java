/*
 * Removes straight lines from an image through CVUtils.removeLinesOp. It passes a line size in
 * millimetres and which directions to clear. The orientation enum is turned into two booleans just
 * before the call, and equality compares the orientation and the size within a small tolerance.
 */
package daltetec.model.imaging;

import com.miriria.tc.model.object.ImageOperationType;

import scanclient.util.translate.Translator;

import daltetec.graphics.CVUtils;
import daltetec.graphics.GraphicsOpResult;
import daltetec.graphics.MatWrapper;

public class ImageOperationLineRemoval extends ImageOperation {

	@Override
	public ImageOperationType getType() {
		return ImageOperationType.LineRemoval;
	}
	
	public enum LineRemovalOrientation {
		LRO_HORIZONTAL,
		LRO_VERTICAL,
		LRO_BOTH;
		
		/**
		 * Static, so a single translator is shared by every constant; while it is null, toString
		 * falls back to the plain constant name.
		 */
		public static Translator translator = null;
		@Override
		public String toString() {
			if(translator == null){
				return super.toString();	
			}
			else {
				return translator.enumToString(this);
			}
		}
	}
	
	private double lineInMM = 6;	
	public double getLineInMM() {
		return lineInMM;
	}
	public void setLineInMM(double lineInMM) {
		this.lineInMM = lineInMM;
	}
	
	private LineRemovalOrientation orientation = LineRemovalOrientation.LRO_BOTH;	
	public LineRemovalOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(LineRemovalOrientation orientation){
		this.orientation = orientation;
	}
	

	@Override
	public GraphicsOpResult apply(MatWrapper im) {		
		// HORIZONTAL gives (true, false), VERTICAL gives (false, true), and BOTH gives (true,
		// true); a null orientation equals neither constant, so it also clears both directions.
		boolean removeHorizontal = orientation != LineRemovalOrientation.LRO_VERTICAL;
		boolean removeVertical = orientation != LineRemovalOrientation.LRO_HORIZONTAL;
		return CVUtils.removeLinesOp(im, removeHorizontal, removeVertical, lineInMM);
	}
	
	@Override
	public boolean equalsWithImageOperation(ImageOperation operation) {
		if(!super.equalsWithImageOperation(operation)) {
			return false;
		}
		ImageOperationLineRemoval op = (ImageOperationLineRemoval)operation;
		// The size tolerance is 0.001 mm, so 6.0 and 6.0005 compare equal, while 6.0 and 6.002 do
		// not.
		return orientation == op.orientation && Math.abs(lineInMM - op.lineInMM) < 0.001;
	}
}
