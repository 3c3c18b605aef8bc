/*
 * Maps four points through a projective matrix pre-concatenated with a scale, maps them back
 * through createInverse and checks they return within 1e-9. A matrix whose second row is twice its
 * first has determinant 0, so createInverse must throw NoninvertibleTransformException.
 */
package daltetec.geom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.NoninvertibleTransformException;

import org.junit.jupiter.api.Test;

class PerspectiveTransformTest {

    @Test
    void inverseUndoesAProjectiveMapAndASingularOneHasNone() throws Exception {
        // The nonzero bottom-row terms 0.001 and 0.002 make the map projective rather than affine.
        PerspectiveTransform pt = new PerspectiveTransform(new double[][] { { 1.2, 0.1, 5 }, { -0.2, 0.9, 3 }, { 0.001, 0.002, 1 } });
        pt.preConcatenate(PerspectiveTransform.getScaleInstance(2, 0.5));
        double[] pts = { 0, 0, 640, 0, 640, 480, 10, 470 };
        double[] mapped = new double[8];
        pt.transform(pts, 0, mapped, 0, 4);
        double[] back = new double[8];
        pt.createInverse().transform(mapped, 0, back, 0, 4);
        assertArrayEquals(pts, back, 1e-9);

        PerspectiveTransform singular = new PerspectiveTransform(new double[][] { { 1, 2, 3 }, { 2, 4, 6 }, { 0, 0, 1 } });
        assertThrows(NoninvertibleTransformException.class, singular::createInverse);
    }
}
