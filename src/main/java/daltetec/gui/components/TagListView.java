/*
 * Draws a single row of rounded "pill" tags, each with a coloured fill, a white outline and white
 * text, centred in the component. Every mutator replaces or changes the tag list, then recomputes
 * the preferred size from measure and asks for relayout and repaint. paintComponent reuses measure
 * to centre the row, so measuring and drawing must use the same padding rules.
 */
package daltetec.gui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class TagListView extends JComponent {

    /**
     * Horizontal gap between neighbouring pills, in pixels.
     */
    private static int TAG_SEPARATION = 4;
    /**
     * Space above and below the text inside each pill.
     */
    private static int VERTICAL_PADDING = 2;

    private List<Tag> tags = new ArrayList<>();

    /**
     * Width is the text widths plus the font ascent as padding on each side of each tag, plus gaps
     * between tags. Example: texts 30 and 40 wide with ascent 10 give 70+40+4=114. Height is the
     * font height plus 4.
     */
    private Dimension measure() {
        FontMetrics fm = getFontMetrics(getFont());
        int totalWidth = 0;
        for (Tag t : tags) {
            totalWidth += fm.stringWidth(t.text());
        }
        int HORIZONTAL_PADDING = fm.getAscent();
        totalWidth += tags.size() * 2 * HORIZONTAL_PADDING;
        totalWidth += Math.max(0, tags.size() - 1) * TAG_SEPARATION;
        return new Dimension(totalWidth, fm.getHeight() + 2 * VERTICAL_PADDING);
    }

    public void addTag(Tag tag) {
        // Null tags are ignored, without relayout.
        if (tag == null) {
            return;
        }
        tags.add(tag);
        this.setPreferredSize(measure());
        this.revalidate();
        this.repaint();
    }

    public void setTag(Tag tag) {
        tags.clear();
        if (tag != null) {
            tags.add(tag);
        }
        this.setPreferredSize(measure());
        this.revalidate();
        this.repaint();
    }

    public void removeAllTags() {
        tags.clear();
        this.setPreferredSize(measure());
        this.revalidate();
        this.repaint();
    }

    public void setTags(List<Tag> tagList) {
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        // The caller's list is kept by reference, so later changes made through it are not
        // re-measured until another mutator runs.
        tags = tagList;
        this.setPreferredSize(measure());
        this.revalidate();
        this.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D)g;

        g2d.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(
            RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(
            RenderingHints.KEY_FRACTIONALMETRICS,
            RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        float availableWidth  = getWidth();
        float availableHeight = getHeight();
        FontMetrics fm = g2d.getFontMetrics(getFont());
        int HORIZONTAL_PADDING = fm.getAscent();

        Dimension preferred = measure();
        int tagHeight = (int)Math.round(preferred.getHeight());
        // The row is centred on both axes; when it is wider than the component, x starts negative
        // and the ends are clipped.
        float y = (availableHeight - tagHeight) / 2;
        int ry = Math.round(y);
        float contentWidth = (float)preferred.getWidth();
        float x = (availableWidth - contentWidth) / 2;
        g2d.setFont(getFont());
        for (Tag t : tags) {
            int tagWidth = fm.stringWidth(t.text()) + 2 * HORIZONTAL_PADDING;
            g2d.setColor(java.awt.Color.WHITE);
            float strokeWidth = 2;
            g2d.setStroke(new BasicStroke(strokeWidth));
            // The white outline is drawn first with a 2-pixel stroke, enlarged by one stroke width
            // so it rings the fill; arcs equal to the height give fully round ends.
            g2d.drawRoundRect(
                    Math.round(x - strokeWidth / 2),
                    Math.round(ry - strokeWidth / 2),
                    Math.round(tagWidth + strokeWidth),
                    Math.round(tagHeight + strokeWidth),
                    tagHeight,
                    tagHeight);
            g2d.setColor(t.color());
            // The fill paints over the inner half of the outline stroke.
            g2d.fillRoundRect(Math.round(x), ry, tagWidth, tagHeight, tagHeight, tagHeight);
            g2d.setColor(java.awt.Color.WHITE);
            // Baseline is the top plus the vertical padding plus the ascent, matching the height
            // used in measure.
            g2d.drawString(t.text(), x + HORIZONTAL_PADDING, y + VERTICAL_PADDING + fm.getAscent());
            // Advances past this pill and the gap, matching the width sum in measure.
            x += tagWidth + TAG_SEPARATION;
        }
    }

    /**
     * Colour-and-text pair for one pill; both are fixed at construction.
     */
    public static class Tag {
        private Color c;
        private String txt;
        public Tag (Color color, String text) {
            c = color;
            txt = text;
        }
        public String text() { return txt; }
        public Color color() { return c; }
    }

}
