// Stand-in for com.aspose.cells.ImageOrPrintOptions (commercial): default rendering options.
package com.aspose.cells;

public class ImageOrPrintOptions {
}
