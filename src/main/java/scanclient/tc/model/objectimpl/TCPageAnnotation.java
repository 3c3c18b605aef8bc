package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IPageAnnotation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import scanclient.comm.ConfigConst;
import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.BlockArrowAnnotation;
import scanclient.model.annotations.BracketsAnnotation;
import scanclient.model.annotations.CommentsAnnotation;
import scanclient.model.annotations.EllipseAnnotation;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.model.annotations.RectangleCalloutAnnotation;
import scanclient.model.annotations.TriangleAnnotation;

/**
 * Wraps one page annotation and exposes its properties, either as stored or converted to pixels
 * using the page size and point size.
 */
public class TCPageAnnotation extends TCObject<Annotation> implements IPageAnnotation {

   private final Annotation annot;
   private final int pageWidth;
   private final int pageHeight;
   private final double pointSize;
   
   private volatile Set<Property<?>> props;
   
   /**  If true property values are returned as stored.
    *   If false they are converted using pageWidth, pageHeight and pointSize. */
   protected static transient boolean useRelativePageCoordinatesAndPointSize = 
                 ConfigConst.getBooleanProperty("use_relative_page_coordinates_and_point_size", true);
   
   
   /**
    * A pageWidth, pageHeight or pointSize of zero or less counts as unavailable, so any conversion
    * that needs it throws.
    */
   TCPageAnnotation(Annotation annot, int pageWidth, int pageHeight, double pointSize, TCContext ctx) {
      super(ctx);
      props = null;
      this.annot = annot;
      this.pageWidth = pageWidth;
      this.pageHeight = pageHeight;
      this.pointSize = pointSize;
   }
   
	@Override
	public Annotation getWrappedObject() {
		return annot;
	}
	
	/**
	 * Matches the exact class only, so a subclass of a listed annotation type falls through to the
	 * exception.
	 */
	public AnnotationType getAnnotationType() {
		
		Class<?> c = annot.getClass();
		
		if(c == BlockArrowAnnotation.class)
			return IPageAnnotation.AnnotationType.BlockArrow;
		if(c == BracketsAnnotation.class)
			return IPageAnnotation.AnnotationType.Bracket;
		if(c == CommentsAnnotation.class)
			return IPageAnnotation.AnnotationType.Comment;
		if(c == EllipseAnnotation.class)
			return IPageAnnotation.AnnotationType.Ellipse;
		if(c == HighlightAnnotation.class)
			return IPageAnnotation.AnnotationType.Highlight;
		if(c == ImageAnnotation.class)
			return IPageAnnotation.AnnotationType.Image;
		if(c == RectangleAnnotation.class)
			return IPageAnnotation.AnnotationType.Rectangle;
		if(c == RectangleCalloutAnnotation.class)
			return IPageAnnotation.AnnotationType.RectangleCallout;
		if(c == TriangleAnnotation.class)
			return IPageAnnotation.AnnotationType.Triangle;
		
		throw new RuntimeException("Unsupported Annotation type: " + c.getName());
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getProperty(Property<T> property) {
		
		if(property == null)
			throw new NullPointerException("Specified property is null");
		
		// isAssignableFrom also accepts properties declared for a superclass of the wrapped
		// annotation.
		if( ! property.getAnnotationClass().isAssignableFrom(annot.getClass()) ) {
			throw new IllegalArgumentException("Specified property "+property.getName()+
					" does not belong to class "+annot.getClass().getName());
		}
		
		// If using relative values, simply return the stored value
		Object value = property.getValue(annot);
		// The flag is static and read once when the class loads, so every instance uses the same
		// mode.
		if(useRelativePageCoordinatesAndPointSize)
			return (T) value;
		
		// Otherwise convert the relative values to absolute ones.
		if(property == PROPERTY_X) {
			
			checkImageWidth();
			double relX = (Double)value;
			
			// Set and return the pixel location
			double px = Math.round(relX * pageWidth);
			// Casting to the stored value's class keeps the returned type the same as in relative
			// mode. For example, relX 0.25 on a 2480 pixel wide page gives 620.0.
			return (T) value.getClass().cast(px);
		}
		
		if(property == PROPERTY_Y) {
			
			checkImageHeight();
			double relY = (Double)value;
			
			// Set and return the pixel location
			double py = Math.round(relY * pageHeight);
			return (T) value.getClass().cast(py);
		}
		
		if(property == PROPERTY_WIDTH) {
			// Converts from a proportional width to a pixel width
			
			checkImageWidth();
			double relWidth = (Double) value;

			// Set and return the pixel width
			double pwidth = Math.round(relWidth * pageWidth);
			return (T) value.getClass().cast(pwidth);
		}
		
		if(property == PROPERTY_HEIGHT) {
			// Converts from a proportional height to a pixel height

			checkImageHeight();
			double relHeight = (Double) value;

			// Set and return the pixel height
			double pheight = Math.round(relHeight * pageHeight);
			return (T) value.getClass().cast(pheight);
		}
		
		if(property == PROPERTY_OUTLINE_WIDTH ||
		   property == PROPERTY_STROKE_WIDTH) {
			// Return the path pixel width converted from the point size
			
			checkPointSize();
			double pointWidth = (Double) value;
			
			// Set and return the pixel width
			double pwidth = Math.round(pointWidth * pointSize);
			return (T) value.getClass().cast(pwidth);
		}
		
		if(property == PROPERTY_FONT) {
			// Returns the font with a pixel size
			
			checkPointSize();
			String font = (String) value;
			
			// An empty or missing font is returned as is, because it has no size to scale.
			if(font == null || font.isEmpty())
				return (T) value;
			
			// Font is "family:style:size"; scale the size by the point size
			StringTokenizer st = new StringTokenizer(font, ":");
			// The string needs all three tokens, and the size must be an integer. For example,
			// "Serif:Bold:10" with pointSize 1.5 becomes "Serif:Bold:15".
			String family = st.nextToken();
			String style = st.nextToken();
			int pointFontSize = Integer.parseInt(st.nextToken());
			int pixelFontSize = (int) Math.round(pointFontSize * pointSize);
			String newFont = family + ":" + style + ":" + pixelFontSize;
			
			return (T) value.getClass().cast(newFont);
		}
		
		if(property == PROPERTY_HIGHLIGHT_PATH) {
			// Returns the pixel path elements of a highlight path
			// ...ie converts the x's and y's
			
			if(pageWidth <= 0 || pageHeight <= 0)
				throw new RuntimeException("No imageWidth and or imageHeight available");
			HighlightPathElement[] pathElements = (HighlightPathElement[]) value;
			
			// Copy the original elements and change the x,y values
			HighlightPathElement pele[] = new HighlightPathElement[pathElements.length];
			
			for(int i = 0; i < pathElements.length; i++) {
				HighlightPathElement rpe = pathElements[i];
				
				pele[i] = new HighlightPathElement(rpe.getType(), 
								Math.round(rpe.getXpos()*pageWidth),
								Math.round(rpe.getYpos()*pageHeight));
			}
			
			return (T) value.getClass().cast(pele);
		}
		
		// All other properties are returned unchanged
		return (T) value;
	}
	
	/**
	 * Every value goes through getProperty. In absolute mode this can throw if the page size or
	 * point size is missing.
	 */
	public Map<String, ?> getProperties() {
		
		if(props == null) {
			// The property set is cached on first use. Two threads may both compute it, and either
			// result is kept.
			props = IPageAnnotation.Property.properties(annot.getClass());
		}
		
		// Sizing for the default 0.75 load factor avoids rehashing while filling. For example, 9
		// properties give a capacity of 13.
		Map<String, Object> map = new HashMap<String, Object>((int) (props.size()/(float)0.75) + 1);
		
		for(Property<?> prop : props) {
			
			map.put(prop.getName(), getProperty(prop));
		}
		
		return map;
	}
	
	private void checkImageWidth() {
		if( ! (pageWidth > 0) )
			throw new RuntimeException("No imageWidth available");
	}
	
	private void checkImageHeight() {
		if( ! (pageHeight > 0) )
			throw new RuntimeException("No imageHeight available");
	}
	
	private void checkPointSize() {
		if( ! (pointSize > 0) )
			throw new RuntimeException("No pointSize available");
	}
}
