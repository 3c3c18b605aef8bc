package daltetec.gui.theme;

import java.awt.Color;
import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.log4j.Logger;

import daltetec.gui.utils.PreferencesEx;

/**
 * Theme manager - central singleton class with current theme.
 */
public class ThemeManager {
    public static String PROP_THEME = "theme";

    protected static ThemeManager instance = new ThemeManager();

    private static Logger logger = Logger.getLogger(ThemeManager.class);


    /**
     * returns singleton object of Theme manager.
     *
     * @return object.
     */
    public static ThemeManager getInstance() {
        return instance;
    }

    /**
     * Static while access goes through the singleton, so all callers share one current theme.
     */
    private static GuiTheme currentTheme = null;

    /**
     * Current GUI theme settings.
     *
     * @return theme settings.
     */
    public GuiTheme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Sets current GUI theme settings, and fires change event.
     *
     * @param theme clrScheme color scheme (predefined) or null (reset to default).
     * @param basicColor   base color in scheme (from which all other are derived), or null (reset to default).
     */
    public void setCurrentTheme(Theme theme, Color basicColor) {
        logger.debug(String.format("setCurrentTheme: theme=%s, color=%s", theme != null ? theme.name() : null, basicColor));
        // A null theme means LIGHT_GRAY and a null color means the default base color. A new
        // GuiTheme instance is always created.
        GuiTheme guiTheme = (theme != null ? theme.create() : Theme.LIGHT_GRAY.create());
        guiTheme.setBaseColor(basicColor != null ? basicColor : GuiTheme.getDefaultBaseColor());

        setCurrentTheme(guiTheme);
    }

    /**
     * Sets current GUI theme settings, and fires change event.
     *
     * @param theme theme settings.
     */
    public void setCurrentTheme(GuiTheme theme) {
        logger.debug(String.format("setCurrentTheme: guiTheme=%s", theme));
        currentTheme = theme;
        // With null as the old value the event always fires, even when the theme object is
        // unchanged. Listeners are notified on the event dispatch thread.
        pcs.firePropertyChange(PROP_THEME, null, theme);
    }

    /**
     * Reapplies current theme.
     */
    public void reapplyCurrentTheme() {
        logger.debug("reapplying current theme");
        // Builds a fresh instance of the same enum kind with the same base color, so only state
        // captured by Theme and the base color survives.
        GuiTheme current = getCurrentTheme();
        setCurrentTheme(current != null ? Theme.fromGuiTheme(current) : null, current != null ? current.getBaseColor() : null);
    }


    public void setThemeFromPrefs(PreferencesEx prefs, boolean useDefaultsIfNoPrefs) {
        // With no stored theme and defaults not requested, the existing theme is kept but
        // listeners are still notified.
        if (!useDefaultsIfNoPrefs && prefs.get("theme", "").isEmpty()) {
            logger.debug("No theme in preferences");

            //trigger change listeners (to make sure initialization is complete.
            reapplyCurrentTheme();
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("found in preferences: %s=%s, %s=%s",
                    "theme", prefs.get("theme", null),
                    "color", prefs.get("color", null)
            ));
        }
        // Theme.valueOf is case sensitive and throws IllegalArgumentException for an unknown
        // stored name.
        Theme theme = Theme.valueOf(prefs.get("theme", Theme.LIGHT_GRAY.name()));
        Color baseColor = null;
        try {
            String strBaseColor = prefs.get("color", null);
            if (strBaseColor != null)
                baseColor = Color.decode(strBaseColor);
        }
        catch (Exception ignored) {
        }
        // The brand default is asked for only when no stored color can be used.
        if (baseColor == null)
            baseColor = GuiTheme.getDefaultBaseColor();

        logger.debug(String.format("setThemeFromPrefs: theme=%s, color=%s", theme != null ? theme.name() : null, baseColor));
        setCurrentTheme(theme, baseColor);

    }

    public void saveCurrentThemePreferences(PreferencesEx prefs) {
        GuiTheme t = getCurrentTheme();
        prefs.put("theme", Theme.fromGuiTheme(t).name());
        // getRGB includes alpha, so opaque colors are saved as negative numbers.
        prefs.put("color", Integer.toString(t.getBaseColor().getRGB()));

    }


    /**
     * The true flag makes listeners run on the event dispatch thread.
     */
    SwingPropertyChangeSupport pcs = new SwingPropertyChangeSupport(this, true);

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        pcs.addPropertyChangeListener(propertyName, l);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    public void addThemeListener(PropertyChangeListener l) {
        addPropertyChangeListener(PROP_THEME, l);
    }

    public void removeThemeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(PROP_THEME, l);
    }

    public void fireThemeChangeEvent() {
        pcs.firePropertyChange(PROP_THEME, null, getCurrentTheme());
    }
}
