/*
 * Keeps the result of registering a page against a sample: a perspective transform, the sample's
 * width and height, and optionally the SamplePage itself. A null transform marks a failed
 * registration, which is what registrationSuccessful reports.
 */
package scanclient.model;

import java.io.Serializable;

import scanclient.model.index.SamplePage;

import daltetec.geom.PerspectiveTransform;

public class PageRegistrationData implements Serializable, Cloneable {
  private int sampleWidth;
  private int sampleHeight;
  private PerspectiveTransform transform;
  private SamplePage samplePage;

  public PageRegistrationData() {
  }

  /**
   * Leaves samplePage null.
   */
  public PageRegistrationData(PerspectiveTransform transform, int sampleWidth, int sampleHeight) {
    this(transform, sampleWidth, sampleHeight, null);
  }

  public PageRegistrationData(PerspectiveTransform transform, int sampleWidth, int sampleHeight, SamplePage samplePage) {
    this.transform = transform;
    this.sampleWidth = sampleWidth;
    this.sampleHeight = sampleHeight;
    this.samplePage = samplePage;
  }

  /**
   * Copies the transform deeply but shares the same SamplePage object between original and copy.
   * CloneNotSupportedException cannot arise here because the class implements Cloneable, so
   * wrapping it is only for the compiler.
   */
  @Override
  protected PageRegistrationData clone() {
    try {
      PageRegistrationData copy = (PageRegistrationData) super.clone();
      copy.transform = this.transform != null ? this.transform.clone() : null;
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * samplePage is left out of the text.
   */
  @Override
  public String toString() {
    return String.format("PageRegistrationData{sampleWidth=%d, sampleHeight=%d, transform=%s}", sampleWidth, sampleHeight, transform);
  }

  public PerspectiveTransform getTransform() {
    return transform;
  }

  public void setTransform(PerspectiveTransform transform) {
    this.transform = transform;
  }

  public int getSampleWidth() {
    return sampleWidth;
  }

  public void setSampleWidth(int sampleWidth) {
    this.sampleWidth = sampleWidth;
  }

  public int getSampleHeight() {
    return sampleHeight;
  }

  public void setSampleHeight(int sampleHeight) {
    this.sampleHeight = sampleHeight;
  }

  public SamplePage getSamplePage() {
    return samplePage;
  }

  public void setSamplePage(SamplePage samplePage) {
    this.samplePage = samplePage;
  }

  public boolean registrationSuccessful() {
    return transform != null;
  }
}
