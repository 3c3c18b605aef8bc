/*
 * Swing button delegate that fills a button with a flat color, plus an optional one-pixel outline,
 * while it is pressed, hovered or selected, and otherwise leaves painting to the JIDE basic button
 * UI. The constructor runs updateUI, which snapshots colors, alpha and outline settings from the
 * ITButton UIManager keys, so each delegate keeps the values present when it was built. A static
 * helper does a similar fill from a rectangle and state code, reading the keys afresh on each
 * call.
 */
package daltetec.gui.theme;

import com.jidesoft.plaf.basic.BasicJideButtonUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

/**
 * UI for IT buttons painting a colored background (and optional border) when pressed, hovered or selected.
 */
public class ITButtonUI extends BasicJideButtonUI {

    Color hoverBackground;
    Color selectedBackground;
    Color pressedBackground;
    Color borderColor;

    boolean paintBorder;
    int backgroundAlpha = 0;

    private boolean paintBackground = true;

    /**
     * Each call gets a new delegate, so no color state is shared between buttons.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ITButtonUI();
    }

    public void setPaintBackground(boolean paintBackground) {
        this.paintBackground = paintBackground;
    }

    @Override
    protected void installDefaults(AbstractButton b) {
        try {
            super.installDefaults(b);
        }
        catch (Exception ignore) {
        }
        // Runs even if the base install fails; with border painting off, the only outline is the
        // one update draws when paintBorder is set.
        b.setBorderPainted(false);
    }

    public ITButtonUI() {
        updateUI();
    }

    public void updateUI() {
        // Each of these keys must hold a Color here, because the ColorUIResource constructor
        // cannot take null.
        hoverBackground = new ColorUIResource((Color) UIManager.get("ITButton.hoverBackground"));
        selectedBackground = new ColorUIResource((Color) UIManager.get("ITButton.selectedBackground"));
        pressedBackground = new ColorUIResource((Color) UIManager.get("ITButton.pressedBackground"));

        paintBorder = UIManager.getBoolean("ITButton.paintBorder");
        // UIManager returns false and 0 for missing or mistyped keys, so without these entries
        // there is no outline and no alpha change.
        backgroundAlpha = UIManager.getInt("ITButton.backgroundAlpha");
        borderColor = UIManager.getColor("ITButton.borderColor");

        // The RGB is kept and only the alpha replaced: with alpha 230, a fill covers about 90
        // percent, letting the painted surface show through slightly.
        if (backgroundAlpha > 0) {
            hoverBackground = new Color(hoverBackground.getRed(), hoverBackground.getGreen(),
                    hoverBackground.getBlue(), backgroundAlpha);
            selectedBackground = new Color(selectedBackground.getRed(), selectedBackground.getGreen(),
                    selectedBackground.getBlue(), backgroundAlpha);
            pressedBackground = new Color(pressedBackground.getRed(), pressedBackground.getGreen(),
                    pressedBackground.getBlue(), backgroundAlpha);
        }
    }

    protected Color getBackground() {
        return UIManager.getColor("IT.basecolor");
    }

    @Override
    public void update(Graphics g, JComponent c) {
        AbstractButton button = (AbstractButton) c;
        ButtonModel model = button.getModel();

        Color clr = getBackground();
        Rectangle viewRect = c.getBounds();
        Insets i = c.getInsets();
        viewRect.x = i.left;
        viewRect.y = i.top;
        viewRect.width = c.getWidth() - (i.right + viewRect.x);
        viewRect.height = c.getHeight() - (i.bottom + viewRect.y);

        boolean doPaint = false;
        // Custom fills apply only to enabled buttons whose background is still a UIResource, not
        // one set by application code. Pressed outranks hover and hover outranks selected, so a
        // hovered selected button gets the hover color.
        if (c.getBackground() instanceof UIResource && c.isEnabled()) {
            if (model.isArmed() && model.isPressed()) {
                clr = pressedBackground;
                doPaint = true;
            }
            else if (model.isRollover()) {
                clr = hoverBackground;
                doPaint = true;
            }
            else if (model.isSelected()) {
                clr = selectedBackground;
                doPaint = true;
            }
            // When background painting is switched off, the state color is skipped and
            // super.update does all the painting.
            if (doPaint && paintBackground) {

                g.setColor(clr);
                g.fillRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);

                if (paintBorder) {
                    g.setColor(borderColor);
                    g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
                }
                // Text and icon are painted over the fill, and returning here keeps super.update
                // from running as well.
                paint(g, c);
                return;
            }
        }
        super.update(g, c);
    }

    /**
     * Fills the button background for the given state (1: pressed, 2: hover, 3: selected).
     */
    public static void fillButtonBackground(JComponent c, Graphics g, Rectangle rect, int state) {
        // Reads the keys on each call, without the instance's alpha adjustment; a state outside 1
        // to 3 or a missing color key leaves clr null, and nothing is drawn.
        boolean paintBorder = UIManager.getBoolean("ITButton.paintBorder");

        Color clr = null;
        if (state == 1) {
            clr = UIManager.getColor("ITButton.pressedBackground");
        }
        else if (state == 2) {
            clr = UIManager.getColor("ITButton.hoverBackground");
        }
        else if (state == 3) {
            clr = UIManager.getColor("ITButton.selectedBackground");
        }

        if (clr != null) {
            g.setColor(clr);
            g.fillRect(rect.x, rect.y, rect.width - 1, rect.height - 1);

            if (paintBorder) {
                clr = UIManager.getColor("ITButton.borderColor");
                g.setColor(clr);
                g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
            }
        }
    }

}
