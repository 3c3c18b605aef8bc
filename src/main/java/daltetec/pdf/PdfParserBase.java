/*
 * Turns the path operators of a PDF content stream into Path2D shapes and hands each one to
 * abstract clip, stroke, fill and shading hooks that subclasses implement. moveTo or
 * appendRectangle starts a path sequence, and lineTo and curveTo add to the shared PdfPath2D. A
 * painting operator then passes a copy of that path to its hook and starts a new empty path. A
 * stack of form resources, pushed and popped around each form XObject, makes XObject lookups
 * resolve against the innermost form being drawn.
 */
package daltetec.pdf;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;

abstract class PdfParserBase extends PDFGraphicsStreamEngine {

    /**
     * Of these modes, this class only ever sets None and Path, and every path operator checks for
     * Path before acting.
     */
    private enum FilterMode {
        None,
        Draw,
        TJ,
        Tj,
        NLText,
        NLSPText,
        Path
    }
    private static final Logger LOG = LogManager.getLogger(PdfParserBase.class);

    private FilterMode _filterMode = FilterMode.None;

    /**
     * Path being built for the current sequence; hooks always receive a copy, so they can keep it
     * after this field is replaced.
     */
    private PdfPath2D _currPath = new PdfPath2D();
    
    /**
     * Innermost form resources sit on top; an empty stack means the page's own resources apply.
     */
    private final Deque<PDResources> _resourceStack = new ArrayDeque<PDResources>();

    public PdfParserBase( PDPage page ) {
        super( page );
    }

    protected abstract void clip( Path2D path, int winding ) throws IOException;
    protected abstract void strokePath( Path2D path ) throws IOException;
    protected abstract void fillPath( Path2D path, int winding ) throws IOException;
    protected abstract void fillAndStrokePath( Path2D path, int winding ) throws IOException;
    protected abstract void shadingFill( Path2D path, COSName pattern ) throws IOException;

    @Override
    public void appendRectangle( Point2D p0, Point2D p1, Point2D p2, Point2D p3 ) {
        _filterMode = FilterMode.Path;
        _currPath.appendRectangle( p0, p1, p2, p3 );
    }

    @Override
    public void clip( int winding ) throws IOException {
        // Unlike the painting operators, clip keeps the path and the mode, because a clip is
        // followed by a painting or end-path operator that still needs the same path and then
        // resets it.
        if (_filterMode != FilterMode.Path) {
            return;
        }
        clip(_currPath.getPathCopy(), winding);
    }

    @Override
    public void moveTo( float x, float y ) throws IOException {
        _filterMode = FilterMode.Path;
        _currPath.moveTo( x, y );
    }

    @Override
    public void lineTo( float x, float y ) throws IOException {
        // A lineto with no earlier moveto or rectangle in the sequence has no start point, so it
        // fails the content stream instead of being ignored.
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'lineto' outside path sequence");
        }
        _currPath.lineTo( x, y );
    }

    @Override
    public void curveTo( float x1, float y1, float x2, float y2, float x3, float y3 ) throws IOException {
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'curveto' outside path sequence");
        }
        _currPath.curveTo( x1, y1, x2, y2, x3, y3 );
    }

    @Override
    public Point2D getCurrentPoint() throws IOException {
        return _currPath.getCurrentPoint();
    }

    @Override
    public void closePath() throws IOException {
        if (_filterMode != FilterMode.Path) {
            return;
        }
        _currPath.closePath();
    }

    @Override
    public void endPath() throws IOException {
        if (_filterMode != FilterMode.Path) {
            return;
        }
        // Ends the path without painting it, discarding whatever was collected and any clip
        // already applied from it.
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void strokePath() throws IOException {
        if (_filterMode != FilterMode.Path) {
            return;
        }
        strokePath(_currPath.getPathCopy());
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void fillPath( int winding ) throws IOException {
        if (_filterMode != FilterMode.Path) {
            return;
        }
        fillPath(_currPath.getPathCopy(), winding);
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void fillAndStrokePath( int winding ) throws IOException {
        if (_filterMode != FilterMode.Path) {
            return;
        }
        fillAndStrokePath(_currPath.getPathCopy(), winding);
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void shadingFill( COSName pattern ) throws IOException {
        // A shading fill with no active path passes null, so the hook must treat null as "fill the
        // whole clipping area"; either way the path sequence ends.
        if (_filterMode == FilterMode.Path) {
            shadingFill(_currPath.getPathCopy(), pattern);
            _currPath = new PdfPath2D();
        } else {
            shadingFill(null, pattern);
        }
        _filterMode = FilterMode.None;
    }

    @Override
    public void beginText() throws IOException {
        super.beginText();
        LOG.trace( "Entered Text Block (BT)" );
    }

    @Override
    public void endText() throws IOException {
        super.endText();
        LOG.trace( "Exited Text Block (ET)" );
    }
    
    @Override
    public void showForm(PDFormXObject form) throws IOException {
        PDResources pdres = form.getResources();
        // A form without its own resources gets an empty set, so lookups inside it find nothing
        // rather than falling back to the enclosing resources.
        if (pdres == null) {
            pdres = new PDResources();
        }
        _resourceStack.push(pdres);
        try {
            super.showForm(form);
        } finally {
            _resourceStack.pop();
        }
    }
    

    protected AffineTransform getCurrentTransform() {
        return getGraphicsState().getCurrentTransformationMatrix().createAffineTransform();
    }

    protected Area getCurrentClippingPath() {
        return getGraphicsState().getCurrentClippingPath();
    }

    /**
     * Looks up the shading in the engine's current resources, not in the form resource stack that
     * getXOResource uses.
     */
    protected PDShading getShadingResource( COSName shadingName ) throws IOException {
        return getResources().getShading(shadingName);
    }

    protected PDXObject getXOResource( COSName xobjectName ) throws IOException {
        return getCurResources().getXObject(xobjectName);
    }
    
    protected PDResources getCurResources() {
        if (_resourceStack.isEmpty()) {
            return getResources();
        } else {
            return _resourceStack.peek();
        }
    }
}
