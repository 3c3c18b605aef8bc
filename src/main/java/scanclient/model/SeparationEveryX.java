package scanclient.model;

import com.miriria.tc.model.object.IPage;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class SeparationEveryX extends Separation {

    private enum ResetLevel {
        FOLDER_LEVEL, BATCH_LEVEL
    }

    private static Logger logger = Logger.getLogger(SeparationEveryX.class);

    private int[] countList = new int[0];
    private int idx = 0;
    protected int count = 0;
    private boolean countImages;

    private WNode prevNode = null;
    private WNode prevDoc = null;

    protected int getCount() {
        return this.count;
    }

    protected void setCount(int count) {
        this.count = count;
    }

    protected int getIdx() {
        return this.idx;
    }

    protected void setIdx(int idx) {
        this.idx = idx;
    }

    public SeparationEveryX() {
        setDeletePage(false);
    }

    /**
     * Cache the given count values, ensuring that the passed counts are non-zero
     *
     * @param vals int values representing various counts of elements
     * @throws RuntimeException if passed int value is 0
     */
    public void setCountList(int... vals) {
        // Only zero is rejected. Negative counts are accepted.
        for (int i : vals) {
            if (i == 0) {
                throw new RuntimeException("SeperationEveryX: cannot accept 0 as valid count");
            }
        }
        this.countList = vals;
    }

    public int[] getCountList() {
        return this.countList;
    }

    /**
     * Resets the idx/count pair, setting both to 0
     *
     * @param scannedObj scanned image; not used in this implementation
     */
    protected void reset(Page scannedObj) {
        this.idx = 0;
        this.count = 0;
    }

    /**
     * Check whether we have moved to a different folder (FOLDER_LEVEL), or batch (BATCH_LEVEL), reset idx/count
     * pair if so.
     *
     * @param batch     the active, current batch, with folder/document/page node(s)
     * @param scannedObj the current scanned image; not used in current impl, but is expected as an arg for reset()
     * @param resetLevel level at which reset should be performed; null means never reset
     */
    private void checkReset(Batch batch, Page scannedObj, ResetLevel resetLevel) {
        if (resetLevel == null) {
            return;
        }
        WNode node = null;
        switch (resetLevel) {
            case FOLDER_LEVEL:
                node = batch.getLastFolder();
                if (node == null) {
                    node = batch; // no folder yet: fall back to the batch itself
                }
                break;
            case BATCH_LEVEL:
                node = batch;
                break;
        }

        // prevNode starts null, so the first call always resets.
        if (node != this.prevNode) {
            this.reset(scannedObj);
        }
        this.prevNode = node;
    }

    /**
     * Gets the number of images iff this.countImages; if not, only images that are not annotated as BACK side
     *
     * @param doc target document
     * @return number of images, or number of non-back images
     */
    public int getPageCount(Document doc) {
        // Counts every child, back sides included.
        if (this.countImages) {
            return doc.getChildCount();
        }

        int count = 0;
        for (int i = 0; i < doc.getChildCount(); i++) {
            Page p = (Page) doc.getChildAt(i);
            if (p.getSideWithCheck() != IPage.Side.BACK) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean newPage(Batch batch, Page scannedObj) {

        // Back sides are not counted. They never trigger a separation and leave prevDoc unchanged.
        if (!this.countImages) {
            if (scannedObj.getSide() != null && scannedObj.getSide() == IPage.Side.BACK) {
                return false;
            }
        }

        // Checked only after back sides have returned, so a back side never reaches this check.
        if (this.countList.length == 0) {
            throw new RuntimeException
                    ("SeparationEveryX: count list is not set.");
        }

        // Evaluated once, before either action branch.
        boolean isSeparationAllowed = isSeparationAllowed(batch);

        switch (this.separationAction) {
            case NEW_DOCUMENT:
                Document doc = batch.getLastDocument();

                if (this.prevDoc != null && this.prevDoc != doc) {
                    // A new document appeared since the previous call without this rule firing, so
                    // advance to the next count. Indices wrap: with counts {3, 5}, idx goes 0, 1,
                    // 0, 1.
                    this.idx = (this.idx >= this.countList.length-1) ? 0 : this.idx + 1; // incrementing, or resetting
                }

                // Runs after the advance above, so a folder change zeroes idx and the first
                // document of a new folder uses countList[0].
                checkReset(batch,scannedObj, ResetLevel.FOLDER_LEVEL);

                if (doc != null) {
                    // The +1 includes the page now being scanned. With a count of 3 and 3 pages
                    // already in the document, 3 + 1 > 3, so this page starts a new document.
                    if (this.getPageCount(doc) + 1 > this.countList[this.idx]) {
                        if (isSeparationAllowed) {
                            fireSeparationEvent(batch, scannedObj, this.separationAction);
                            this.idx = (this.idx >= this.countList.length-1) ? 0 : this.idx + 1; // incrementing, or resetting
                            // idx was already advanced here. Clearing prevDoc stops the next call
                            // from advancing again when it sees the document this event creates.
                            this.prevDoc = null;
                            return true;
                        } else if (logger.isDebugEnabled()) {
                            logger.debug("Separation dictates NEW_DOCUMENT but work node is Document: cannot " +
                                                         "create new document");
                        }
                    }
                }

                // no separation; update last document
                this.prevDoc = doc;


                break;
            case NEW_FOLDER:
                WNode node = batch.getLastFolder();
                // Folder separation does not cycle: it always uses countList[0]. It compares the
                // existing child count with >, not the +1 used for documents.
                if (node != null && node.getChildCount() > this.countList[0]) {
                    if (isSeparationAllowed) {
                        fireSeparationEvent(batch, scannedObj, this.separationAction);
                        return true;
                    } else if (logger.isDebugEnabled()) {
                        logger.debug(String.format("Separation dictates NEW_FOLDER but work node is %s: cannot " +
                                                           "create new folder", batch.getWorkNode().getClass().getSimpleName()));
                    }
                }
                break;
        }

        return false;
    }

    @Override
    public boolean doDeleteLastPage() {
        return false;
    }

    @Override
    public String toString() {
        String tmpStr = "<html>Create a new ";
        String unitsStr = "";
        switch (this.getSeparationAction()) {
            case NEW_DOCUMENT:
                tmpStr += "<b>document</b> ";
                unitsStr = this.countImages ? "images" : "pages";
                break;
            case NEW_FOLDER:
                tmpStr += "<b>folder</b> ";
                unitsStr = "documents";
                break;
        }
        tmpStr += "every ";

        int len = this.countList.length;
        for (int i = 0; i < len; i++) {
            String sep;
            if (i < len - 1) {
                // The last two counts are joined by " and ", the earlier ones by commas. For {2,
                // 3, 4} this gives "every 2, 3 and 4 pages".
                sep = (i < len - 2) ? ", " : " and ";
            } else {
                sep = " ";
            }

            tmpStr += "<b>" + this.countList[i] + "</b>" + sep;
        }
        tmpStr += unitsStr + "</html>";

        return tmpStr;
    }

    public boolean isCountImages() {
        return this.countImages;
    }

    public void setCountImages(boolean val) {
        this.countImages = val;
    }

    public SeparationEveryX clone() {
        SeparationEveryX clone;
        try {
            clone = (SeparationEveryX)super.clone();
            clone.prevDoc = null;
            clone.prevNode = null;
            clone.idx = 0;
            clone.countImages = this.countImages;
            return clone;
        } catch (Exception e) {
        }
        return null;
    }

    public SeparationEveryX backup() {
        SeparationEveryX copy = (SeparationEveryX)super.backup();
        // Gives the backup its own array, so later writes into this array do not change the
        // backup.
        copy.countList = Arrays.copyOf(this.countList, this.countList.length);
        return copy;
    }

    @Override
    public boolean equalsWithSeparation(Separation obj) {
        if (!super.equalsWithSeparation(obj)) {
            return false;
        }

        SeparationEveryX eObj = (SeparationEveryX)obj;
        // Counts are compared by content, not by array reference.
        if (!Arrays.equals(this.countList, eObj.countList)) {
            return false;
        }

        if (this.countImages != eObj.countImages) {
            return false;
        }

        return true;
    }
}
