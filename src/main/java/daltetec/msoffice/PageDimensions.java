package daltetec.msoffice;

import daltetec.geom.Dimension2dDouble;

/**
 * Page size (in points) of a worksheet page.
 */
class PageDimensions extends Dimension2dDouble
{
    PageDimensions(final double width, final double height)
    {
        super(width, height);
    }
}
