/*
 * Treats a page as an electronic document whose displayed image is an icon chosen by detected file
 * type and file extension rather than page pixels. Also carries an encrypted flag that follows the
 * page through replaceWith.
 */
package scanclient.model;

import java.awt.image.BufferedImage;
import java.io.File;

import scanclient.util.FileType;
import scanclient.util.FileUtils;

import daltetec.edoc.EDocIcons;

public class PageEDoc extends Page {
  public transient boolean forceDisplayAsEdocThisTime = false;
  private boolean encrypted = false;

	@Override
	public BufferedImage getImage() {
		File f = new File(getFullPath());
    // Detection runs lazily and is cached in fileType; a failure leaves it null, so detection is
    // retried on the next call.
    if (fileType==null) {
      try {
        fileType = FileType.detect(f);
      } catch (Exception e) {
        fileType = null;
      }
    }
    return EDocIcons.getBufferedImage(fileType, FileUtils.extractFileExtension(this.getFileName()));
	}
	

	@Override
	public BufferedImage getCompatibleImage() {
		return this.getImage();
	}
	
	@Override
	public boolean isEDoc() {
	  return true;
	}

  @Override
  public synchronized void replaceWith(Page other) {
    super.replaceWith(other);
    // The flag is copied only from another PageEDoc; replacing with a plain Page resets it to
    // false.
    if (other instanceof PageEDoc) {
      encrypted = ((PageEDoc) other).encrypted;
    } else {
      encrypted = false;
    }
  }

  public boolean isEncrypted() {
    return encrypted;
  }

  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }
}
