package daltetec.gui.theme;

/**
 * Interface for components which can be themed.
 */
public interface ThemableComponent {

    /**
     * Applies the given theme to the component.
     * @param theme theme object.
     */
    void applyTheme(GuiTheme theme);
}
