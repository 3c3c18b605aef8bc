/*
 * Holds GUI-wide services in static fields: a language selector and its translator, a color
 * provider, user preferences, a window state persister, window icon images and a cached title
 * font. Until the setters run, the language and color getters throw NullPointerException. The
 * translation helpers catch that exception, log it and fall back to Translator.NOT_FOUND or the
 * default display locale. Preference and window-state calls only log a warning. A language change
 * listener writes translated JOptionPane texts into UIManager and drops the cached title font.
 */
package daltetec.gui;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.ActionMap;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.apache.log4j.Logger;

import scanclient.util.ColorUtils;
import scanclient.util.GUtil;
import scanclient.util.translate.LangSelector;
import scanclient.util.translate.LangSetting;
import scanclient.util.translate.Translator;

import daltetec.gui.theme.ThemeManager;
import daltetec.gui.utils.PreferencesEx;

public class GuiConfig
{
    private final static Logger logger = Logger.getLogger(GuiConfig.class);

    /**
     * Null until setLangSelector runs; every language getter goes through getLangSelector, which
     * rejects null.
     */
    private static LangSelector langSelector = null;

    private static IColorProvider colorProvider = null;

    private static IWindowStatePersister windowStatePersister = null;

    private static PreferencesEx userPreferences = null;

    /**
     * Starts as an empty list rather than null, so getIconImages returns something iterable before
     * setIconImages runs.
     */
    private static List<BufferedImage> iconImages = Collections.emptyList();

    /**
     * Cached base font for getTitleFont; null means it is reloaded on the next call, and
     * languageChanged sets it back to null.
     */
    private static Font titleFont = null;

    /**
     * Each call registers a new listener on the given selector that forwards changes to
     * languageChanged. Passing null only clears the field, after which getLangSelector throws.
     */
    public static void setLangSelector(LangSelector ls)
    {
        langSelector = ls;
        if(langSelector != null)
        {
            langSelector.addLanguageChangeListener(new PropertyChangeListener()
            {
                @Override public void propertyChange(PropertyChangeEvent evt)
                {
                    languageChanged(evt);
                }
            });
        }
    }

    public static LangSelector getLangSelector()
    {
        // getCurrentLangLocale, translate, getTransMsg and getTransArr catch this exception and
        // fall back instead of failing.
        if(langSelector == null)
            throw new NullPointerException("LangSelector is null");
        return langSelector;
    }

    public static Translator getCurrentTranslator()
    {
        return getLangSelector().getCurrentTranslator();
    }

    public static List<LangSetting> getAvailableLangs()
    {
        return getLangSelector().getAvailableLangs();
    }

    public static String getCurrentLangEnglishName()
    {
        return getLangSelector().getCurrentLangEnglishName();
    }

    public static String getCurrentLangNativeName()
    {
        return getLangSelector().getCurrentLangNativeName();
    }

    public static String getCurrentLangName()
    {
        return getLangSelector().getCurrentLangName();
    }

    public static Locale getCurrentLangLocale()
    {
        try
        {
            return getLangSelector().getCurrentLangLocale();
        }
        catch(NullPointerException npe)
        {
            //unfortunately it is used in init routines, so we can get NullPointerException
            //even if langSelector is not initialized... uh oh
            return GUtil.getDefaultDisplayLocale();
        }
    }

    public static String getCurrentLangFont()
    {
        return getLangSelector().getCurrentLangFont();
    }

    public static Integer getCurrentLangFontSize()
    {
        return getLangSelector().getCurrentLangFontSize();
    }

    public static ComponentOrientation getCurrentLangOrientation()
    {
        // Goes through getCurrentLangLocale, so it still works before a selector is set by using
        // the default display locale; an Arabic locale yields RIGHT_TO_LEFT.
        return ComponentOrientation.getOrientation(getCurrentLangLocale());
    }

    public static void translate(Container container)
    {
        translate(container, null);
    }

    public static void translate(Container container, String section)
    {
        translate(container, section, null);
    }

    private static void translatePrivateMembersOfType(Container container, String section, ActionMap actionMap, Translator translator, Class<? extends Container> typeOfMembers)
    {
        final Class clz = container.getClass();
        for(final Field field : clz.getDeclaredFields())
        {
            try
            {
                field.setAccessible(true);
                Object fieldObject = field.get(container);
                if(typeOfMembers.isInstance(fieldObject))
                {
                    Container c = typeOfMembers.cast(fieldObject);
                    translator.translate(c, section != null ? section : c.getName(), actionMap);
                }
            }
            catch(Exception e)
            {
                logger.error("Failed to translate container member of type: "+typeOfMembers+", section:"+section+", name:"+field.getName()+", field type:"+field.getType(), e);
            }
        }
    }

    public static void translate(Container container, String section, ActionMap actionMap)
    {
        try
        {
            // A missing selector is only logged here, as is any NullPointerException raised inside
            // the translator, so the container keeps the texts it already had.
            getCurrentTranslator().translate(container, section, actionMap);
        }
        catch(NullPointerException npe)
        {
            logger.error("Failed to translate container. "+npe);
        }
    }

    public static String getTransMsg(String name, String section, Object... args)
    {
        try
        {
            // Without a selector the result is Translator.NOT_FOUND, and getTranslatedString
            // compares against that value to fall back to the raw text.
            return getCurrentTranslator().getTransMsg(name, section, args);
        }
        catch(NullPointerException npe)
        {
            logger.error("Failed to translate msg. "+npe);
            return Translator.NOT_FOUND;
        }
    }

    public static String[] getTransArr(String name, String section, int size)
    {
        try
        {
            return getCurrentTranslator().getTransArr(name, section, size);
        }
        catch(NullPointerException npe)
        {
            logger.error("Failed to translate array. "+npe);
            // The fallback keeps the requested length with every slot set to NOT_FOUND; a negative
            // size makes this line throw NegativeArraySizeException.
            String[] res = new String[size];
            Arrays.fill(res, Translator.NOT_FOUND);
            return res;
        }
    }

    /**
     * Turns free text into a resource key and returns its translation, or the text itself when
     * there is none. For "Save file?", every character outside letters, digits, '_' and '.'
     * becomes '_', giving "Save_file_". Lower case then gives "save_file_", and the key is
     * "__rc_save_file_". Text that already starts with "__rc_" is used unchanged as the key, and
     * null gives an empty string.
     */
    public static String getTranslatedString(final String s, String sectionName)
    {
        if(s == null) return "";
        String key = s;
        if(!key.startsWith("__rc_"))
        {
            key = key.trim().replaceAll("[^0-9a-zA-Z_.]", "_").toLowerCase();
            key = "__rc_"+key;
        }
        final String tr = getTransMsg(key, sectionName);
        return (tr.equals(Translator.NOT_FOUND) ? s : tr);
    }

    private static void languageChanged(PropertyChangeEvent evt)
    {
        logger.debug(String.format("Translator change event: current lang is: name=%s",
                getCurrentLangEnglishName()));

        // The cast requires the selector to fire events whose new value is a Translator; a null
        // value makes UIFix do nothing.
        Translator currentTranslator = (Translator)evt.getNewValue();
        //Fix global UI
        UIFix(currentTranslator);

        titleFont = null; //so we will reload (or replace?) titleFont
    }

    /**
     * Stores the translated JOptionPane dialog titles and button labels from the Global.Messages
     * section in the UIManager defaults, which Swing reads when it builds option panes.
     */
    private static void UIFix(Translator tr)
    {
        if(tr != null)
        {
            UIManager.put("OptionPane.messageDialogTitle", tr.getTransMsg("__rc_warntitle", "Global.Messages"));
            UIManager.put("OptionPane.errorDialogTitle", tr.getTransMsg("__rc_errortitle", "Global.Messages"));
            UIManager.put("OptionPane.informationDialogTitle", tr.getTransMsg("__rc_informationtitle", "Global.Messages"));
            UIManager.put("OptionPane.inputDialogTitle", tr.getTransMsg("__rc_inputtitle", "Global.Messages"));
            UIManager.put("OptionPane.confirmDialogTitle", tr.getTransMsg("__rc_confirmtitle", "Global.Messages"));
            UIManager.put("OptionPane.okButtonText", tr.getTransMsg("__rc_ok", "Global.Messages"));
            UIManager.put("OptionPane.yesButtonText", tr.getTransMsg("__rc_yes", "Global.Messages"));
            UIManager.put("OptionPane.noButtonText", tr.getTransMsg("__rc_no", "Global.Messages"));
            UIManager.put("OptionPane.cancelButtonText", tr.getTransMsg("__rc_cancel", "Global.Messages"));
        }
    }

    public static void setColorProvider(IColorProvider cp)
    {
        colorProvider = cp;
    }

    /**
     * Unlike the language helpers, nothing catches this exception, so getBaseColor and
     * getBaseColorUI fail until setColorProvider runs.
     */
    private static IColorProvider getColorProvider()
    {
        if(colorProvider == null)
            throw new NullPointerException("ColorProvider is null");
        return colorProvider;
    }

    public static Color getBaseColor()
    {
        return getColorProvider().getBaseColor();
    }

    /**
     * Wrapping the color in ColorUIResource marks it as a look-and-feel default, which Swing may
     * replace when the look and feel is updated; a plain Color set by the application is not
     * replaced.
     */
    public static ColorUIResource getColorUI(Color clr, int luma)
    {
        return new ColorUIResource(ColorUtils.setLuma(clr, luma));
    }

    public static ColorUIResource getColorUI(Color clr)
    {
        return new ColorUIResource(clr);
    }

    public static ColorUIResource getBaseColorUI(int luma)
    {
        return getColorUI(getBaseColor(), luma);
    }

    public static void setUserPreferences(PreferencesEx p)
    {
        userPreferences = p;
    }

    public static String getUserPreference(String key, String def)
    {
        // With no preferences store, the default is returned and the failed lookup is only logged.
        if(userPreferences != null)
            return userPreferences.get(key, def);
        logger.warn(String.format("UserPreferences is null. Cannot get key=%s. Returning default value=%s", key, def));
        return def;
    }

    public static void saveUserPreference(String key, String value)
    {
        // Without a store, the value is dropped after a warning and nothing is kept for later.
        if(userPreferences != null)
            userPreferences.put(key, value);
        else
        {
            logger.warn(String.format("UserPreferences is null. Cannot save key=%s, value=%s", key, value));
        }
    }

    public static void setWindowStatePersister(IWindowStatePersister p)
    {
        windowStatePersister = p;
    }

    public static void saveWindowState(Window w)
    {
        // Both window-state calls do nothing except log a warning until setWindowStatePersister
        // runs.
        if(windowStatePersister != null)
            windowStatePersister.saveWindowState(w);
        else
            logger.warn("WindowStatePersister is null. Cannot save window state");
    }

    public static void loadWindowState(Window w)
    {
        if(windowStatePersister != null)
            windowStatePersister.loadWindowState(w);
        else
            logger.warn("WindowStatePersister is null. Cannot load window state");
    }

    public static List<BufferedImage> getIconImages()
    {
        return iconImages;
    }

    public static void setIconImages(List<BufferedImage> imgs)
    {
        // The list is stored as given, so later changes to it show through getIconImages, and null
        // replaces the empty default.
        iconImages = imgs;
    }

    public static boolean isFontSupportedForCurrentLang(Font font)
    {
        // The sample is made of translated dialog titles, so the check follows the current
        // language's script. canDisplayUpTo returns -1 only when the font has a glyph for every
        // character of the sample.
        String sampleMessage = GuiConfig.getTransMsg("__rc_warntitle", "Global.Messages") +
                GuiConfig.getTransMsg("__rc_errortitle", "Global.Messages") +
                GuiConfig.getTransMsg("__rc_informationtitle", "Global.Messages") +
                GuiConfig.getTransMsg("__rc_confirmtitle", "Global.Messages");

        return font.canDisplayUpTo(sampleMessage) == -1;
    }

    /**
     * Returns the title font at the requested size. The bundled TTF is loaded once into titleFont,
     * and createFont yields a 1-point font that deriveFont resizes on every call.
     */
    public static Font getTitleFont(float size)
    {
        if(titleFont == null)
        {
            try
            {
                // The resource path is relative to this class's package; any exception while
                // opening or parsing the font leads to the Dialog fallback below.
                try(InputStream is = GuiConfig.class.getResourceAsStream("resources/Roboto-Thin.ttf"))
                {
                    titleFont = Font.createFont(Font.TRUETYPE_FONT, is);
                }
            }
            catch(Exception e)
            {
                logger.warn("Failed to load Roboto-Thin.ttf font", e);
                // The cast truncates, so 18.5f gives 18 here, but the final deriveFont still
                // returns an 18.5-point font.
                titleFont = new Font("Dialog", Font.PLAIN, (int)size);
            }
        }

        if(!isFontSupportedForCurrentLang(titleFont))
        {
            // This replacement is cached, so later calls skip the TTF until languageChanged clears
            // titleFont.
            titleFont = new JLabel().getFont().deriveFont(size);
        }

        return titleFont.deriveFont(size);
    }

    public static Font getMonospaceFontForTextbox()
    {
        return ThemeManager.getInstance().getCurrentTheme().getMonospaceFont();
    }
}
