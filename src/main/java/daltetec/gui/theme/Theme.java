package daltetec.gui.theme;

import scanclient.util.translate.Translator;

/**
 * Enumeration of predefined GUI themes.
 */
public enum Theme {

    WHITE(GuiThemeWhite.class),
    LIGHT_GRAY(GuiTheme.class),
    DARK_GRAY(GuiThemeDarkGray.class),
    COLORED(GuiThemeColored.class),
    COLORED_DARK(GuiThemeClassicDark.class);


    /**
     * Constant names are what preferences store and Theme.valueOf reads back, so renaming one
     * changes how saved settings resolve.
     */
    private Class themeClass;

    Theme(Class<? extends GuiTheme> themeClass) {
        this.themeClass = themeClass;
    }

    public static Translator translator = null;

    @Override
    public String toString() {
        // Only the displayed text is translated; name() is unchanged.
        return translator == null ? super.toString() : translator.enumToString(this);
    }


    public static Theme fromGuiTheme(GuiTheme theme) {
        for (Theme t : Theme.values()) {
            // Only an exact class match counts. Subclasses and anonymous themes map to LIGHT_GRAY.
            if (t.themeClass.equals(theme.getClass())) {
                return t;
            }
        }
        return LIGHT_GRAY;
    }

    public GuiTheme create() {
        try {
            // Needs an accessible no-argument constructor. Any failure is rethrown unchecked.
            return (GuiTheme) themeClass.newInstance();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Case insenstive version of Enum.valueOf
     *
     * @param name name of enum const (case insenstive)
     * @return enum value
     * @throws NullPointerException     name is null
     * @throws IllegalArgumentException if there is no constant with given name.
     */
    public static Theme valueOfIgnoreCase(String name) {
        if (name == null)
            throw new NullPointerException("Name is null");
        for (Theme t : Theme.values()) {
            if (t.name().equalsIgnoreCase(name))
                return t;
        }
        throw new IllegalArgumentException("No enum const " + name);
    }

}
