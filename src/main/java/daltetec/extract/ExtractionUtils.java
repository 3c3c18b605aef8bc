/*
 * Pairs form sample pages with scanned document pages and moves zone rectangles from template
 * coordinates into page coordinates. findPageForZone goes from a sample page to a document page,
 * and findSamplePageForPage goes the other way, matching by page number, by the negative "last
 * page" marker, or by a CLSID alias. getDeregisteredZoneRect scales a rectangle to pixels with
 * ImageUtils.toAbsolute, inverse-transforms its path points through the page's registration
 * transform, clips the result to the image and scales it back. getDeregisteredZoneOnPage and
 * getAlignedZoneOnPage wrap that for zones; the latter falls back to undoing page rotation when
 * there is no transform.
 */
package daltetec.extract;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.PageRegistrationData;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.IndexZone;
import scanclient.model.index.SamplePage;
import scanclient.model.index.Zone;
import scanclient.util.ImageUtils;
import scanclient.util.StringUtils;

import daltetec.geom.PerspectiveTransform;
import daltetec.util.G2DHelper;
import daltetec.util.G2DUtils;

/**
 * 
 * Utility methods to assist with ScanClient operations
 *
 */
public class ExtractionUtils {
   private static Logger logger = LogManager.getLogger(ExtractionUtils.class);

   /**
    * A positive sample page number is treated as 1-based, so number 3 selects child index 2. A
    * zero number falls through to alias matching. If the number is zero and the alias is empty,
    * null is returned, and eDoc pages are never returned.
    */
   public static Page findPageForZone(Document doc,Zone zone,SamplePage page) {
      Page foundPage = null;

      if(page.getPageNumber() > 0) {
         int index = page.getPageNumber() - 1;

         if(index >= doc.getChildCount()) {
            logger.debug("{} is assigned to Sample Page #{}, but this document only has {} pages. Skipping it.",
                  zone,page.getPageNumber(),doc.getChildCount());
            return null;
         }

         foundPage = (Page)doc.getChildAt(index);
      } else if(page.getPageNumber() < 0) {
         // last page, which is unknown now
         int index = doc.getChildCount() - 1;
         int photoVideoCount = doc.getFormType().getMaxSamplePageNumber();

         // The last page only counts when it lies past every numbered sample page: with
         // maxSamplePageNumber 3, a 3-page document gives index 2 < 3 and is skipped, while a
         // 4-page document passes.
         if(index < photoVideoCount) {
            logger.debug("{} is assigned to the last Sample Page, formType.maxSamplePageNumber={} but this "
                  + "document has {} pages. Skipping it.",zone,photoVideoCount,doc.getChildCount());
            return null;
         }

         foundPage = (Page)doc.getChildAt(index);
      } else if(!StringUtils.nullOrEmpty(page.getAlias())) {
         // find page with matching CLSID
         for(int i = 0;i < doc.getChildCount();i++) {
            Page candidate = (Page)doc.getChildAt(i);

            // The first page in document order whose CLSID equals the alias wins, so later
            // duplicates are ignored.
            if(page.getAlias().equals(candidate.getPageClassificationProperty(WNode.ClsfProp.CLSID))) {
               foundPage = candidate;
               break;
            }
         }

         if(foundPage == null) {
            logger.warn("{} is assigned to a Sample Page with alias '{}', but such a page does not exist "
                  + "in this document. Skipping it.",zone,page.getAlias());
            return null;
         }
      }

      if(foundPage != null && foundPage.isEDoc()) {
         logger.debug("{} was matched to page {} which is an eDoc. Skipping it.",zone,foundPage.getFileName());
         return null;
      }

      return foundPage;
   }

   /**
    * Alias matching is tried first because it does not depend on page position. Null means neither
    * the alias nor the position matched any sample page of the form type.
    */
   private static SamplePage findSamplePageForPage(Page targetPage) {
      // find page type from target page to find the correct settings
      String typeID = (String)targetPage.getPageClassificationProperty(WNode.ClsfProp.CLSID);
      SamplePage sp = null;

      Document targetDocument = (Document)targetPage.getParent();

      for(SamplePage page : targetDocument.getFormType().getSamplePages()) {
         if(!StringUtils.nullOrEmpty(page.getAlias()) && page.getAlias().equals(typeID)) {
            sp = page;
            break;
         }
      }

      if(sp != null) {
         return sp;
      }

      // try to find by page number instead
      int pageNum = targetPage.getNodeIndex();
      int docPageCount = targetDocument.getPageCount();

      for(SamplePage page : targetDocument.getFormType().getSamplePages()) {
         // A sample page numbered -1 matches only the final node index. Otherwise number n matches
         // node index n - 1. The first sample page that passes either test wins, in form-type
         // order.
         if(page.getPageNumber() == -1 && (pageNum == docPageCount - 1)) {
            sp = page;
            break;
         }

         if(page.getPageNumber() == (pageNum + 1)) {
            sp = page;
            break;
         }
      }

      return sp;
   }

   /**
    * An empty Optional means no registration data or no matching sample page. Otherwise the list
    * may be empty. A field bound to several qualifying zones is added once per zone.
    */
   public static Optional<List<Field>> getUnregisteredEmptyFieldsWithRecognitionZones(Page page) {
      if(page.getRegistrationData() == null) {
         logger.error("no registration attempted on page, ignoring");
         return Optional.empty();
      }

      SamplePage samplePage = findSamplePageForPage(page);

      if(samplePage == null) {
         logger.error("Failed to find a corresponding sample page.");
         return Optional.empty();
      }

      List<IndexZone> permittedZones = new ArrayList<>();

      for(IndexZone indexZone : samplePage.getIndexZones()) {
         // A zone qualifies if it, or the zone it takes its value from, has a recognition profile.
         if(indexZone.getRecognitionProfile() == null
               && (indexZone.getUseValueFrom() == null || indexZone.getUseValueFrom().getRecognitionProfile() == null)) {
            continue;
         }

         permittedZones.add(indexZone);
      }

      List<Field> fields = new ArrayList<>();

      for(IndexZone indexZone : permittedZones) {
         if(indexZone.getField() != null) {
            fields.add(indexZone.getField());
         }
      }

      List<Field> emptyFields = new ArrayList<>();

      for(Field f : fields) {
         String value = ((Document)page.getParent()).getFieldValue(f);

         if(!f.isHidden() && value.isEmpty()) {
            emptyFields.add(f);
         }
      }

      return Optional.of(emptyFields);
   }

   /**
    * The passed zone is never modified. A changed rectangle goes onto a backup copy.
    */
   public static Zone getDeregisteredZoneOnPage(Page page,Zone zone) {
      PageRegistrationData prd = page.getRegistrationData();

      if(prd != null) {
         Rectangle2D deregisteredRect = getDeregisteredZoneRect(zone.getRectD(),prd,page.getImageWidth(),
               page.getImageHeight(),page.getRotation());

         // This is a reference comparison: the helper returns its own input when it has no
         // transform or fails, so identity means there is nothing to replace.
         if(deregisteredRect != zone.getRectD()) {
            Zone workingCopy = zone.backup();
            workingCopy.setRectD(new Zone.RectD(deregisteredRect));
            return workingCopy;
         }
      }

      return zone;
   }

   public static Rectangle2D getDeregisteredZoneRect(Rectangle2D zRect,PageRegistrationData prd,int w,int h,
         Double rotation) {
      return getDeregisteredZoneRect(zRect,prd,w,h,rotation,false);
   }

   /**
    * Any exception is logged and the input rectangle is returned unchanged, which callers can
    * detect by identity.
    */
   public static Rectangle2D getDeregisteredZoneRect(Rectangle2D zRect,PageRegistrationData prd,int w,int h,
         Double rotation,boolean returnTranslated) {
      try {
         PerspectiveTransform transform = prd != null ? prd.getTransform() : null;

         if(zRect == null || transform == null) {
            return zRect;
         }

         Rectangle2D absoluteRect = ImageUtils.toAbsolute(zRect,w,h);
         List<Point2D> zPoints = G2DUtils.getPathPoints(absoluteRect);

         Point2D[] zPoints2 = zPoints.toArray(new Point2D[0]);
         Point2D[] zPoints3 = new Point2D[zPoints2.length];
         // The transform's inverse is applied to the rectangle's path points, filling zPoints3
         // slot for slot.
         transform.inverseTransform(zPoints2,zPoints3);

         // Rectangle2D.createIntersection yields a negative width or height when the transformed
         // box lies wholly outside the image.
         Rectangle2D newRect = G2DUtils.toPath(Arrays.asList(zPoints3)).getBounds2D()
               .createIntersection(new Rectangle(0,0,w,h));
         if(newRect.getWidth() < 0 || newRect.getHeight() < 0) {
            newRect = fixOutOfBoundsRegisteredZone(newRect,w,h);
         }

         // This relative rectangle is what callers get unless a rotated result was requested.
         Rectangle2D relative = ImageUtils.toRelative(newRect,w,h);

         logger.trace(String.format("Image rectangle %s transformed to %s",absoluteRect,newRect));
         logger.trace(String.format("Zone rectangle %s transformed to %s",zRect,relative));

         // With no rotation value, the unrotated relative rectangle is returned even when
         // returnTranslated is true.
         if(returnTranslated && rotation != null) {
            G2DHelper helper = new G2DHelper(w,h,rotation.doubleValue());
            Shape shape = helper.translateRelShape(relative);
            return shape.getBounds2D();
         }

         return relative;
      } catch(Exception ex) {
         logger.error("Failed to transform zone rectangle",ex);
         return zRect;
      }
   }

   /**
    * Clamps the origin into [0,w] by [0,h] and drops the size. For example, x=-15 and y=1200 with
    * w=1000 and h=800 gives (0,800,0,0).
    */
   private static Rectangle2D fixOutOfBoundsRegisteredZone(Rectangle2D rect,double w,double h) {
      double x = 0, y = 0;

      if(rect.getX() <= 0) {
         x = 0;
      } else if(rect.getX() >= w) {
         x = w;
      } else {
         x = rect.getX();
      }

      if(rect.getY() <= 0) {
         y = 0;
      } else if(rect.getY() >= h) {
         y = h;
      } else {
         y = rect.getY();
      }

      return new Rectangle2D.Double(x,y,0,0);
   }

   /**
    * A registration transform takes precedence over rotation. A null or zero rotation returns the
    * zone itself, not a copy.
    */
   public static Zone getAlignedZoneOnPage(Page page,Zone zone) {
      PageRegistrationData prd = page.getRegistrationData();

      if(prd != null && prd.getTransform() != null) {
         return getDeregisteredZoneOnPage(page,zone);
      }

      Double rotation = page.getRotation();
      if(rotation == null || rotation.doubleValue() == 0) {
         return zone;
      }

      int w = page.getImageWidth();
      int h = page.getImageHeight();
      G2DHelper helper = new G2DHelper(w,h,rotation.doubleValue());
      // Untranslating reverses the mapping that translateRelShape applies at the end of
      // getDeregisteredZoneRect. The bounds turn a rotated shape back into an axis-aligned
      // rectangle.
      Shape shape = helper.untranslateRelShape(zone.getRectD());
      Zone workingCopy = zone.backup();
      workingCopy.setRectD(new Zone.RectD(shape.getBounds2D()));
      return workingCopy;
   }
}
