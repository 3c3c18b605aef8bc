/*
 * Holds an OcrPage's image rotation and transformation matrix together with a way to get the page
 * lazily, either from any Supplier or from a ResourceSupplier that deserializes it from a
 * Resource. getOcrPage reads a cache and calls the supplier only on a miss, storing the result
 * back in whichever cache slot is active. The slot is the strong ocrPage field until
 * toSoftReferencing sets ocrPageRef, after which the reference is used, since the only test is
 * whether ocrPageRef is non-null. convertToResource writes the page to a file and swaps the
 * supplier to read that file, making the data resource backed; getResource and the private string
 * accessors expose that resource.
 */
package daltetec.model.ocr;

import com.miriria.resources.Resource;
import com.miriria.resources.ResourceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileUtils;

import daltetec.util.resource.FileSystemResource;

public class OcrPageInfo implements Cloneable {
    private static final Logger LOG = LogManager.getLogger(OcrPageInfo.class);

    /**
     * generateResourceName wraps a base name in these, so "page1" becomes "ocrdata-page1.json".
     */
    public static final String resourcePrefix = "ocrdata-";
    public static final String resourceSuffix = ".json";

    //Source the OcrPage is loaded from when no cached instance is available
    private Supplier<OcrPage> ocrPageSupplier = null;
    //Strongly cached OcrPage; after toSoftReferencing() the weak reference is used instead
    private transient OcrPage ocrPage = null;
    private transient WeakReference<OcrPage> ocrPageRef = null;

    private double imageRotation = 0;

    /**
     * Stays null when built by the two-argument constructors.
     */
    private double[][] transformation;

    /**
     * Leaves every field at its default, so getOcrPage returns null until setResourceAsString
     * installs a resource.
     */
    private OcrPageInfo() {
    }

    public OcrPageInfo(Supplier<OcrPage> ocrPage, double imageRotation) {
        this.ocrPageSupplier = ocrPage;
        this.imageRotation = imageRotation;
    }

    /**
     * Wrapping the resource in ResourceSupplier is what lets getResource, convertToResource and
     * getResourceAsString recognise the instance as resource backed.
     */
    public OcrPageInfo(Resource res, double imageRotation) {
        this.ocrPageSupplier = new ResourceSupplier(res);
        this.imageRotation = imageRotation;
    }

    public OcrPageInfo(Supplier<OcrPage> Supplier, double imageRotation, double[][] transformation) {
        this.ocrPageSupplier = Supplier;
        this.imageRotation = imageRotation;
        this.transformation = transformation;
    }

    public OcrPageInfo(Resource res, double imageRotation, double[][] transformation) {
        this.ocrPageSupplier = new ResourceSupplier(res);
        this.imageRotation = imageRotation;
        this.transformation = transformation;
    }

    /**
     * Returns this instance rather than a copy, with any held page moved into a weak reference so
     * it can be collected and reloaded later. With no page held it still installs an empty
     * reference, which switches getOcrPage into reference mode; nothing in this class sets
     * ocrPageRef back to null.
     */
    public OcrPageInfo toSoftReferencing() {
        if (ocrPage != null) {
            ocrPageRef = new WeakReference<>(ocrPage);
            ocrPage = null;
            return this;
        }

        ocrPageRef = new WeakReference<OcrPage>(null);
        return this;
    }

    public double getImageRotation() {
        return imageRotation;
    }

    public double[][] getTransformation() {
        return OcrUtils.cloneDouble2D(transformation);
    }

    /**
     * Example in reference mode: if the collector cleared the page, ref.get() gives null, the
     * supplier reloads it and a new weak reference is stored.
     */
    public OcrPage getOcrPage() {
        OcrPage res = null;
        boolean isRef = (ocrPageRef != null);

        if(isRef)
            res = ocrPageRef.get();

        else
            res = ocrPage;

        // When the supplier yields null, as ResourceSupplier does on an IOException, null is
        // cached and returned, so the next call tries the supplier again.
        if (res == null &&  ocrPageSupplier != null) {
            LOG.debug("Loading OcrPage");
            res = ocrPageSupplier.get();
            if(isRef)
                ocrPageRef = new WeakReference<OcrPage>(res);

            else
                ocrPage = res;

        }

        return res;
    }

    /**
     * Instances built on a plain Supplier report no resource.
     */
    public Optional<Resource> getResource() {
        if (ocrPageSupplier instanceof ResourceSupplier)
            return Optional.of(((ResourceSupplier) ocrPageSupplier)._res);
        return Optional.empty();
    }

    /**
     * Refused in reference mode because the page to write is taken from the strong field, which
     * that mode keeps null.
     */
    public void convertToResource(Resource res) throws IOException {
        if (ocrPageRef != null)
            throw new RuntimeException("Cannot use this method because this is a soft-rerencing OcrPageInfo instance");

        if (!(ocrPageSupplier instanceof ResourceSupplier)) {
            LOG.debug("Converting OcrPage model to serialized resource of type '{}'",
                    res.getClass().toString());
            // The loaded page stays held strongly afterwards, so later getOcrPage calls do not
            // reread the file.
            if (ocrPage == null) {
                if (ocrPageSupplier != null) {
                    ocrPage = ocrPageSupplier.get();
                } else {
                    throw new IllegalStateException("Cannot convert an empty object (missing both ocrPage and supplier");
                }
            }

            // Only res's absolute path is used: the data is always written through a
            // FileSystemResource, whatever type res is.
            FileSystemResource fres = new FileSystemResource(FileUtils.asFastFile(res.getAbsolutePath()));
            ocrPageSupplier = new ResourceSupplier(fres);
            save(fres, ocrPage);
        } else {
            //already resource backed: only the same resource is accepted
            if (!((ResourceSupplier) ocrPageSupplier)._res.getURI().equals(res.getURI())) {
                throw new IllegalStateException("Cannot convert already resource backed data to a different resource");
            }
        }
    }

    /**
     * The copy shares the supplier and transformation array but not the cached page, so its first
     * getOcrPage calls the supplier, and it starts with the strong cache.
     */
    public OcrPageInfo withNewRotation(double newRotation) {
        LOG.debug("Copying OcrPageInfo with new rotation (current: {}, new: {})", imageRotation, newRotation);
        return new OcrPageInfo(ocrPageSupplier, newRotation, transformation);
    }

    private void setImageRotation(double imageRotation) {
        this.imageRotation = imageRotation;
    }

    private void setTransformation(double[][] transformation) {
        // Passes the array through OcrUtils.cloneDouble2D, while the constructors store their
        // argument as given.
        this.transformation = OcrUtils.cloneDouble2D(transformation);
    }

    //not called directly; accessed reflectively for serialization
    private String getResourceAsString() {
        // Null for non-resource suppliers tells setResourceAsString on reading to leave the
        // supplier alone.
        if (ocrPageSupplier instanceof ResourceSupplier) {
            return ((ResourceSupplier) ocrPageSupplier)._res.getURI().toString();
        }
        return null;
    }

    //not called directly; accessed reflectively for serialization
    private void setResourceAsString(String uriString) {
        if (uriString == null)
            return;
        ocrPageSupplier = new ResourceSupplier(new ResourceFactory().getResourceForURI(uriString));
    }

    @Override
    public OcrPageInfo clone() {
        try {
            // Object.clone copies fields shallowly: the clone shares the supplier, the cached page
            // or weak reference, and the transformation array.
            return (OcrPageInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public static String generateResourceName(String baseName) {
        return resourcePrefix + baseName + resourceSuffix;
    }

    public void save(File dst) throws IOException {
        // May invoke the supplier; unlike convertToResource it leaves the supplier and cache mode
        // unchanged.
        OcrPage opg = getOcrPage();
        if (opg == null)
            throw new IOException("OcrPage is unavailable");

        FileSystemResource fres = new FileSystemResource(dst);
        save(fres, opg);
    }

    private static void save(Resource res, OcrPage opg) throws IOException {
        // try-with-resources closes the stream even when serialize throws.
        try (OutputStream os = res.getOutputStream()) {
            opg.serialize(os);
        }
    }

    /**
     * Each get rereads and deserializes the resource, keeping nothing itself; caching is left to
     * OcrPageInfo, and read failures are logged and turned into null instead of an exception.
     */
    private static class ResourceSupplier implements Supplier<OcrPage> {
        private static final Logger LOG = LogManager.getLogger(ResourceSupplier.class);
        private final Resource _res;

        ResourceSupplier(Resource res) {
            _res = res;
        }

        @Override
        public OcrPage get() {
            LOG.debug("Deserializing OcrPage from resource {}", _res.getName());
            OcrPage pg = null;
            try (InputStream is = _res.getInputStream()) {
                pg = OcrPage.deserialize(is, false);
            } catch (IOException e) {
                LOG.warn("Failed to deserialize OcrPage from resource {}", _res.getName(), e);
                return null;
            }
            return pg;
        }
    }


}
