package com.miriria.tc.model.object;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.CommentsAnnotation;
import scanclient.model.annotations.HighlightAnnotation;

/**
 * Script view of an annotation drawn on a page. Positions and sizes are stored relative to the page
 * (0..1), widths and font sizes in points.
 */
public interface IPageAnnotation {

	enum AnnotationType {
		BlockArrow, Bracket, Comment, Ellipse, Highlight, Image, Rectangle, RectangleCallout, Triangle
	}

	Property<Double> PROPERTY_X = new Property<>(Annotation.class, "x", "getX");
	Property<Double> PROPERTY_Y = new Property<>(Annotation.class, "y", "getY");
	Property<Double> PROPERTY_WIDTH = new Property<>(Annotation.class, "width", "getWidth");
	Property<Double> PROPERTY_HEIGHT = new Property<>(Annotation.class, "height", "getHeight");
	/** Outline width in points of the shape annotations (arrow, bracket, ellipse, rectangles, triangle). */
	Property<Double> PROPERTY_OUTLINE_WIDTH = new Property<>(Annotation.class, "outlineWidth", "getOutlineWidth");
	Property<Double> PROPERTY_STROKE_WIDTH = new Property<>(HighlightAnnotation.class, "strokeWidth", "getStrokeWidth");
	/** Font of a comment as "family:style:size". */
	Property<String> PROPERTY_FONT = new Property<>(CommentsAnnotation.class, "font", "getFont");
	Property<HighlightPathElement[]> PROPERTY_HIGHLIGHT_PATH = new Property<>(HighlightAnnotation.class, "highlightPath", "getHighlightPath");

	AnnotationType getAnnotationType();

	<T> T getProperty(Property<T> property);

	/** All properties of the annotation by name. */
	java.util.Map<String, ?> getProperties();

	/**
	 * A named property of the annotation classes assignable to getAnnotationClass() that have its getter.
	 */
	final class Property<T> {

		private static final Set<Property<?>> ALL = new LinkedHashSet<>();

		private final Class<? extends Annotation> annotationClass;
		private final String name;
		private final String getter;

		private Property(Class<? extends Annotation> annotationClass, String name, String getter) {
			this.annotationClass = annotationClass;
			this.name = name;
			this.getter = getter;
			ALL.add(this);
		}

		public Class<? extends Annotation> getAnnotationClass() {
			return annotationClass;
		}

		public String getName() {
			return name;
		}

		/** The stored value of this property of the annotation. */
		@SuppressWarnings("unchecked")
		public T getValue(Annotation annotation) {
			try {
				return (T) getterOf(annotation.getClass()).invoke(annotation);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Annotation " + annotation.getClass().getName() + " has no property " + name);
			} catch (IllegalAccessException | InvocationTargetException e) {
				throw new RuntimeException("Cannot read property " + name, e);
			}
		}

		private Method getterOf(Class<?> cls) throws NoSuchMethodException {
			return cls.getMethod(getter);
		}

		/** The properties an annotation of the given class has. */
		public static Set<Property<?>> properties(Class<? extends Annotation> cls) {
			// reading a constant initializes IPageAnnotation, which registers its properties
			Object registered = PROPERTY_X;
			Set<Property<?>> ret = new LinkedHashSet<>();
			for (Property<?> p : ALL) {
				try {
					if (p.annotationClass.isAssignableFrom(cls)) {
						p.getterOf(cls);
						ret.add(p);
					}
				} catch (NoSuchMethodException e) {
					// the class does not have this property
				}
			}
			return Collections.unmodifiableSet(ret);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * One element of a highlight path: a java.awt.geom.PathIterator segment type and its end point.
	 */
	class HighlightPathElement implements Serializable {
		private static final long serialVersionUID = 1L;

		private final int type;
		private final double xpos;
		private final double ypos;

		public HighlightPathElement(int type, double xpos, double ypos) {
			this.type = type;
			this.xpos = xpos;
			this.ypos = ypos;
		}

		public int getType() {
			return type;
		}

		public double getXpos() {
			return xpos;
		}

		public double getYpos() {
			return ypos;
		}
	}
}
