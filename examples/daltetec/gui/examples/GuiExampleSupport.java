package daltetec.gui.examples;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import scanclient.util.translate.LangSelector;
import scanclient.util.translate.LangSetting;

import daltetec.gui.GuiConfig;
import daltetec.gui.theme.Theme;
import daltetec.gui.theme.ThemeManager;
import daltetec.gui.utils.DynaVarsTreeUtils;
import daltetec.gui.utils.PreferencesEx;

/**
 * What the client does at start-up for the screens (the client itself is not part of this code):
 * the language (examples/gui/lang/English.lng), the user preferences, the base colour and the
 * theme from the preferences "theme" and "color". Also helpers the example programs use to drive
 * a screen and to take a screenshot of the display. With theme or color null the stored preference
 * is kept; where none is stored, LIGHT_GRAY and BASE_COLOR are stored, as the client does.
 */
public class GuiExampleSupport {

    /** Preferences node of the examples (java.util.prefs user root). */
    public static final String PREFS_NODE = "/daltetec/gui/examples";

    /** The base colour the client stores when none is stored yet. */
    public static final Color BASE_COLOR = new Color(0x38628B);

    public static PreferencesEx setUp(String theme, Color color) throws Exception {
        // the client is a Swing Application Framework application; its resource maps serve the
        // dialogs' texts (e.g. daltetec/gui/resources/WaitDialog.properties)
        launchApplication();
        LangSetting en = new LangSetting("English", "English.lng", "en", "US", null, null, false);
        LangSelector ls = new LangSelector(new File("examples/gui/lang"), Collections.singletonList(en), null);
        GuiConfig.setLangSelector(ls);
        ls.setCurrentLang(en);
        DynaVarsTreeUtils.NODE.translator = ls.getCurrentTranslator();

        PreferencesEx prefs = new PreferencesEx(Preferences.userRoot().node(PREFS_NODE));
        // on a first start nothing is stored: the client stores a theme and a base colour
        if (theme == null && prefs.get("theme", null) == null) theme = Theme.LIGHT_GRAY.name();
        if (color == null && prefs.get("color", null) == null) color = BASE_COLOR;
        if (theme != null) prefs.put("theme", theme);
        if (color != null) prefs.put("color", Integer.toString(color.getRGB()));
        GuiConfig.setUserPreferences(prefs);
        GuiConfig.setColorProvider(() -> ThemeManager.getInstance().getCurrentTheme().getBaseColor());
        SwingUtilities.invokeAndWait(() -> ThemeManager.getInstance().setThemeFromPrefs(prefs, true));
        return prefs;
    }

    static synchronized void launchApplication() throws Exception {
        if (launched) return;
        org.jdesktop.application.Application.launch(ClientApplication.class, new String[0]);
        // launch starts the application on the event thread
        for (int i = 0; i < 100; i++) {
            try {
                org.jdesktop.application.Application.getInstance();
                launched = true;
                return;
            } catch (IllegalStateException notYet) {
                Thread.sleep(50);
            }
        }
    }

    private static boolean launched = false;

    /** The application object the resource maps are asked through. */
    public static class ClientApplication extends org.jdesktop.application.Application {
        @Override
        protected void startup() {
        }
    }

    /** Writes a PNG of the whole screen. */
    public static void screenshot(File png) throws Exception {
        Rectangle r = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        ImageIO.write(new Robot().createScreenCapture(r), "png", png);
        System.out.println("screenshot: " + png);
    }

    /** Runs r on another thread after ms milliseconds (for driving modal screens). */
    public static void later(long ms, ThrowingRunnable r) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(ms);
                r.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** The first component of the showing windows that matches. */
    public static Component find(Predicate<Component> p) {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing()) continue;
            Component c = find(w, p);
            if (c != null) return c;
        }
        return null;
    }

    private static Component find(Component c, Predicate<Component> p) {
        if (p.test(c)) return c;
        if (c instanceof Container) {
            for (Component ch : ((Container) c).getComponents()) {
                Component r = find(ch, p);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Clicks the showing button with this text in a window of the given class. */
    public static void clickIn(Class<? extends Window> window, String text) throws Exception {
        AbstractButton b = (AbstractButton) find(c -> c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText())
                && window.isInstance(SwingUtilities.getWindowAncestor(c)));
        if (b == null) throw new IllegalStateException("no button " + text);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks the showing button with this text (on the event thread, without waiting). */
    public static void click(String text) throws Exception {
        AbstractButton b = (AbstractButton) find(c -> c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText()));
        if (b == null) throw new IllegalStateException("no button " + text);
        SwingUtilities.invokeLater(b::doClick);
    }
}
