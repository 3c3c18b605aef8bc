/*
 * Dark theme whose palette comes mostly from one base color passed through ColorUtils.setLuma at
 * fixed levels. initUIDefaults lets the base theme fill the look-and-feel defaults first, then
 * adds button, dockable frame, container and separator entries and installs a painter under
 * Theme.painter for title panes and side pane items. The other getters supply painters, borders
 * and colors on request.
 */
package daltetec.gui.theme;

import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.FontUIResource;

import scanclient.util.ColorUtils;

import daltetec.gui.GuiConfig;
import org.jdesktop.swingx.painter.AbstractPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.GlossPainter;
import org.jdesktop.swingx.painter.MattePainter;

/**
 * Dark themed GUI.
 */
public class GuiThemeClassicDark extends GuiTheme {

    /**
     * A 12 pt FontUIResource derived from a new JLabel's default font, built once per theme
     * instance; as a UIResource, Swing treats it as a look-and-feel value that updateUI may
     * replace.
     */
    protected Font defFont = new FontUIResource(new JLabel().getFont().deriveFont(12f));

    @Override
    public void initUIDefaults()
            throws IOException {

        // Calling super first means the entries below are written after anything the base theme
        // puts into the same table.
        super.initUIDefaults();

        // Alternating key and value entries for UIDefaults.putDefaults; ITButtonUI.updateUI reads
        // the ITButton values, so backgroundAlpha 230 becomes the alpha of its hover, selected and
        // pressed fills.
        Object[] uiDefaults = {

                "ITButton.paintBorder", Boolean.TRUE,
                "ITButton.backgroundAlpha", 230,
                "ITButton.hoverBackground", getBaseColorUI(180),
                "ITButton.borderColor", getBaseColorUI(140),

                "DockableFrameTitlePane.font", defFont,

                "DockableFrame.border", new BorderUIResource(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(3, 3, 3, 3),
                        BorderFactory.createLineBorder(getBaseColorUI(150), 1))),
                "DockableFrame.background", GuiConfig.getColorUI(getBaseGradStartClr()),
                "DockableFrame.background", getBaseColorUI(215),
                "DockableFrame.showIcon", Boolean.TRUE,
                "DockableFrame.inactiveTitleBackground", getBaseColorUI(190),
                "DockableFrame.titleBorder", new BorderUIResource(BorderFactory.createEmptyBorder(5, 0, 0, 0)),
                "DockableFrame.activeTitleForeground", GuiConfig.getColorUI(Color.white),
                "DockableFrame.inactiveTitleForeground", GuiConfig.getColorUI(Color.white),

                "ContentContainer.background", getBaseColorUI(210),
                "ContentContainer.border", getBaseColorUI(80),
                "activeCaption", getBaseColorUI(30),
                "JideSplitPane.dividerSize", 2,

                "ITSeparator.color", getBaseColorUI(160)
        };

        // Writing to the look-and-feel table means a value set for the same key through
        // UIManager.put still wins in UIManager lookups.
        UIDefaults lnfDefaults = UIManager.getLookAndFeelDefaults();
        lnfDefaults.putDefaults(uiDefaults);
        // The painter is stored once and reused, and its two colors are fixed from the base color
        // when it is created, so a later base color change reaches title panes only after
        // initUIDefaults runs again.
        lnfDefaults.put("Theme.painter", new CustomXertoPainter() {

            Color actClr = ColorUtils.setLuma(GuiThemeClassicDark.this.getBaseColor(), 180);
            Color inaClr = ColorUtils.setLuma(GuiThemeClassicDark.this.getBaseColor(), 210);

            @Override
            public void paintDockableFrameTitlePane(JComponent c, Graphics g, Rectangle r, int orientation,
                    int state) {
                Graphics2D g2d = (Graphics2D) g;
                // state 3: active title pane; orientation 0: horizontal
                if (3 == state) {
                    // The last argument is true for orientation 0, so a horizontal title pane gets
                    // a vertical gradient from actClr to the base color at luma 140.
                    JideSwingUtilities.fillGradient(g2d,
                            new Rectangle(r.x, r.y, r.width, r.height), actClr,
                            ColorUtils.setLuma(actClr, 140),
                            orientation == 0);
                }
                else {
                    // Every state other than 3 lands here, going from inaClr to luma 170.
                    JideSwingUtilities.fillGradient(g2d,
                            new Rectangle(r.x, r.y, r.width, r.height), inaClr,
                            ColorUtils.setLuma(inaClr, 170),
                            orientation == 0);
                }
            }

            @Override
            public void paintSidePaneItemBackground(JComponent c, Graphics g, Rectangle rect, Color[] colors,
                    int orientation, int state) {
                // The passed colors, orientation and state are ignored; unlike the title pane
                // colors, the base color is read on every paint.
                g.setColor(ColorUtils.setLuma(GuiThemeClassicDark.this.getBaseColor(), 200));
                g.fillRect(rect.x, rect.y, rect.width, rect.height);
            }


        });
    }

    @Override
    public void initUIDefaults_LangSpecific() {
        // Base language-specific defaults go first, so re-putting defFont afterwards keeps it as
        // the title pane font.
        super.initUIDefaults_LangSpecific();
        Object[] uiDefaults = {
                "DockableFrameTitlePane.font", defFont,

        };

        UIManager.getLookAndFeelDefaults().putDefaults(uiDefaults);
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public Border getWorkspaceComponentBorder(boolean paintBorderLine) {
        // The lined variant nests two one-pixel PartialLineBorders in the toolbar border color,
        // with side flags 12 and 1, inside a 3 px top gap; the other keeps the gap and adds 1 px
        // empty on top, left and right.
        if (paintBorderLine) {
            return BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(3, 0, 0, 0),
                    BorderFactory.createCompoundBorder(
                            new PartialLineBorder(getToolbarBorderColor(), 1, 12),
                            new PartialLineBorder(getToolbarBorderColor(), 1, 1)));
        }
        else {
            return BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(3, 0, 0, 0),
                    BorderFactory.createEmptyBorder(1, 1, 0, 1));
        }
    }

    @Override
    public Color getToolbarBorderColor() {
        return getBaseColorUI(180);
    }

    @Override
    public boolean isBEPOpaque() {
        return true;
    }

    @Override
    public AbstractPainter getTopPanelPainter() {
        // CompoundPainter paints in order, so the gloss is laid over the gradient from luma 150 to
        // 180.
        return new CompoundPainter<>(
                getVerticalGradientPainter(ColorUtils.setLuma(baseColor, 150),
                        ColorUtils.setLuma(baseColor, 180)),
                new GlossPainter()
        );
    }

    @Override
    public AbstractBorder getTopPanelBorder() {
        return null;
    }

    @Override
    public Color getBaseGradStartClr() {
        return ColorUtils.setLuma(baseColor, 160);
    }

    @Override
    public Color getBaseGradEndClr() {
        return ColorUtils.setLuma(baseColor, 210);
    }

    @Override
    public AbstractPainter getContentPanelPainter() {
        // Built from getContentPanelBackground, so the painter and the plain background color stay
        // equal even when a subclass overrides that color.
        return new MattePainter(getContentPanelBackground());
    }

    @Override
    public Color getContentPanelBackground() {
        return ColorUtils.setLuma(getBaseColor(), 215);
    }

    @Override
    public AbstractPainter getMDVPainter() {
        return getVerticalGradientPainter(ColorUtils.setLuma(baseColor, 50),
                ColorUtils.setLuma(baseColor, 70));
    }

    @Override
    public AbstractPainter getMDVBottomPanelPainter() {
        return getVerticalGradientPainter(
                ColorUtils.setLuma(baseColor, 70),
                ColorUtils.setLuma(baseColor, 110));
    }


    @Override
    public AbstractBorder getMDVBottomPanelBorder() {
        return null;
    }

    @Override
    public Color getMDVBottomPanelForeground() {
        return Color.white;
    }

    @Override
    public AbstractPainter getBEPToolbarPainter() {
        // Its stops run high to low, 230 then 200, opposite to the other gradient painters here.
        return getVerticalGradientPainter(
                ColorUtils.setLuma(baseColor, 230),
                ColorUtils.setLuma(baseColor, 200));
    }

    @Override
    public AbstractPainter getImageViewerBackgroundPainter() {
        return getVerticalGradientPainter(
                ColorUtils.setLuma(baseColor, 70),
                ColorUtils.setLuma(baseColor, 110));
    }

    @Override
    public AbstractPainter getImageToolsPainter() {
        return getVerticalGradientPainter(
                ColorUtils.setLuma(baseColor, 140),
                ColorUtils.setLuma(baseColor, 190));
    }

    @Override
    public Color getImageViewerRulerBackground() {
        return ColorUtils.setLuma(baseColor, 190);
    }

    @Override
    public Color getImageViewerRulerForeground() {
        return ColorUtils.setLuma(baseColor, 96);
    }

    @Override
    public boolean isPaintCurves() {
        return true;
    }

    @Override
    public Color getAnnotationsPanesBackground() {
        return ColorUtils.setLuma(baseColor, 200);
    }
}
