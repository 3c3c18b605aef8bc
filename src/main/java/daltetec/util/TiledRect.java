/*
 * Splits a content rectangle into a grid of hCnt columns by vCnt rows. Both counts are fixed at
 * construction from the rectangle size, the DPI and the static inchesPerTile. Tiles are numbered
 * row by row, so index = row * hCnt + col. Point lookup, tile rectangles, edge tests, the weighted
 * ordering and the corner check for matching all rely on this shared numbering.
 */
package daltetec.util;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashSet;
import java.util.Set;

import daltetec.graphics.CVUtils;
import daltetec.graphics.ImageLayoutInfo;

/**
 * Divides a content rectangle into a grid of tiles, each roughly
 * {@link #inchesPerTile} inches wide and high, with at least 2x2 tiles.
 * <pre>
 *   TL TR
 *   BL BR
 * </pre>
 */
public class TiledRect {

  /**
   * Read only by the constructor, so changing it affects only grids built afterwards.
   */
  public static double inchesPerTile = 2.5;

  protected Rectangle2D contentRect;
  protected int hCnt;
  protected int vCnt;

  public static TiledRect of(ImageLayoutInfo ili) {
    return new TiledRect(CVUtils.toJavaRect(ili.getContentRect()),
        ili.getDpiX(), ili.getDpiY());
  }

  public TiledRect(Rectangle2D contentRect, double hDPI, double vDPI) {
    this.contentRect = contentRect;
    // Width in inches divided by inches per tile, rounded, never below 2: 3000 px at 300 DPI is 10
    // in, giving 4 columns, while 600 px gives 0.8, which rounds to 1 and is raised to 2.
    this.hCnt = Math.max(2, (int)Math.round(this.contentRect.getWidth()/hDPI/inchesPerTile));
    this.vCnt = Math.max(2, (int)Math.round(this.contentRect.getHeight()/vDPI/inchesPerTile));
  }

  public int gethCnt() {
    return hCnt;
  }

  public int getvCnt() {
    return vCnt;
  }

  public Rectangle2D getContentRect() {
    return contentRect;
  }

  public int getTileIndex(double x, double y) {

    Rectangle j = contentRect.getBounds();

    // Integer tile sizes are rounded up so that hCnt * tw covers the whole width: 1000 px over 3
    // columns gives tw = 334.
    int tw = (int)Math.ceil(1.0*j.width/hCnt);
    int th = (int)Math.ceil(1.0*j.height/vCnt);

    // Points on or outside the border are pulled one pixel inside, which keeps the computed column
    // and row within the grid.
    if (x <= j.x) {
      x = j.x + 1;
    }
    if (x >= j.x + j.width) {
      x = j.x + j.width - 1;
    }
    if (y <= j.y) {
      y = j.y + 1;
    }
    if (y >= j.y + j.height) {
      y = j.y + j.height - 1;
    }

    int col = (int)Math.floor((x - j.x) / tw);
    int row = (int)Math.floor((y - j.y) / th);

    return Math.max(0, row * hCnt + col);
  }

  public int getTileIndex(Rectangle2D p) {
    return getTileIndex(p.getX(), p.getY());
  }

  public int getTileCount() {
    return hCnt * vCnt;
  }

  public int getTileRow(int tileIndex) {
    return tileIndex / hCnt;
  }

  public int getTileCol(int tileIndex) {
    return tileIndex % hCnt;
  }

  public Rectangle2D getTileRect(int tileIndex) {
    int r = getTileRow(tileIndex);
    int c = getTileCol(tileIndex);
    // Unlike getTileIndex, this uses the exact fractional tile size, so near a tile border a point
    // can map to a neighbouring tile of the rectangle returned here: with 1000 px and 3 columns, x
    // = 667 gives column 1 there but lies in column 2 here.
    double x = contentRect.getX() + contentRect.getWidth() / hCnt * c;
    double y = contentRect.getY() + contentRect.getHeight() / vCnt * r;
    return new Rectangle2D.Double(x, y,
        contentRect.getWidth() / hCnt, contentRect.getHeight() / vCnt);
  }

  public boolean isOnLeftEdge(int index) {
    return (index % hCnt == 0);
  }

  public boolean isOnRightEdge(int index) {
    return ((index + 1) % hCnt == 0);
  }

  public boolean isOnTopEdge(int index) {
    return (index < hCnt);
  }

  public boolean isOnBottomEdge(int index) {
    return (index >= hCnt * (vCnt - 1));
  }

  public boolean isOnEdge(int index) {
    return isOnLeftEdge(index) || isOnRightEdge(index)
        || isOnTopEdge(index) || isOnBottomEdge(index);
  }

  public double distanceFromTileEdge(int tileIndex, int px, int py) {
    Rectangle2D tr = getTileRect(tileIndex);

    Point2D edgePt;
    // Corner tiles meet the left or right test first, so they measure to the middle of their side
    // edge; inner tiles measure to their center.
    if (isOnLeftEdge(tileIndex)) {
      edgePt = new Point2D.Double(tr.getX(), tr.getCenterY());
    } else if (isOnRightEdge(tileIndex)) {
      edgePt = new Point2D.Double(tr.getX() + tr.getWidth(), tr.getCenterY());
    } else if (isOnTopEdge(tileIndex)) {
      edgePt = new Point2D.Double(tr.getCenterX(), tr.getY());
    } else if (isOnBottomEdge(tileIndex)) {
      edgePt = new Point2D.Double(tr.getCenterX(), tr.getY() + tr.getHeight());
    } else {
      edgePt = new Point2D.Double(tr.getCenterX(), tr.getCenterY());
    }
    return edgePt.distance(px, py);
  }

  /**
   * Get all tile indices ordered as: corners, middles of the edges,
   * remaining edge tiles, then the inner tiles.
   *
   * @return the ordered tile indices
   */
  public int[] getTilesIndicesSortedByWeight() {

    // Insertion order gives the weight order, and the set drops indices already added by an
    // earlier group.
    LinkedHashSet<Integer> s = new LinkedHashSet<>();

    // corner tiles
    s.add(0);
    s.add(hCnt - 1);
    s.add(hCnt * (vCnt - 1));
    s.add(hCnt * vCnt - 1);

    // middle of the left and right edges
    if (vCnt > 2) {
      // For an even row count this picks the upper of the two middle rows: vCnt 4 gives m = 1, so
      // the indices are hCnt and 2 * hCnt - 1.
      int m = (vCnt - 1) / 2;
      s.add(hCnt * m);
      s.add(hCnt * (m + 1) - 1);
    }

    // middle of the top and bottom edges
    if (hCnt > 2) {
      int m = (hCnt - 1) / 2;
      s.add(m);
      s.add(hCnt * (vCnt - 1) + m);
    }

    // any other edges
    for (int i = 0; i < hCnt * vCnt; ++i) {
      if (!s.contains(i) && isOnEdge(i)) {
        s.add(i);
      }
    }

    // then remaining tiles
    for (int i = 0; i < hCnt * vCnt; ++i) {
      if (!s.contains(i)) {
        s.add(i);
      }
    }

    return s.stream().mapToInt(Integer::intValue).toArray();
  }

  public boolean isTilesEnoughToMatch(Set<Integer> tileObs) {

    // Eight or more tiles suffice; with fewer, all four corners must be present, e.g. 0, 3, 8 and
    // 11 in a 4 by 3 grid.
    if (tileObs.size() >= 8) {
      return true;
    }

    boolean TL = false, BL = false, TR = false, BR = false;

    for (Integer ti : tileObs) {
      TL = TL || ti == 0;
      TR = TR || ti == hCnt - 1;
      BL = BL || ti == hCnt * (vCnt - 1);
      BR = BR || ti == hCnt * vCnt - 1;

      if (TL && TR && BL && BR) {
        return true;
      }
    }

    return false;
  }

}
