/*
 * Immutable holder of an image enhancement outcome: a map from alias names to resources, the list
 * of applied operation attributes, and the image width and height. The constructor keeps the given
 * map and list references as they are, so later changes made through them by the caller show
 * through the getters.
 */
package daltetec.model.imaging;

import com.miriria.resources.Resource;

import java.util.List;
import java.util.Map;

import daltetec.graphics.ImgOpAttributes;

public class ImageEnhancementResult { 
    private final Map<String, Resource> aliasList;
    private final List<ImgOpAttributes>  opAttributes;
    private final int imgWidth;
    private final int imgHeight;

    public ImageEnhancementResult(Map<String, Resource> aliasList, List<ImgOpAttributes> opAttributes, int imgWidth, int imgHeight) {
        this.aliasList = aliasList;
        this.opAttributes = opAttributes;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }

    public List<ImgOpAttributes> getOpAttributes() {
        return opAttributes;
    }

    public Map<String, Resource> getAliasList() {
        return aliasList;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }
}
