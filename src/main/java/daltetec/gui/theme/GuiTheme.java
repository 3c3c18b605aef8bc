/*
 * Sets up the Swing look and feel for the application and hands out the colors, painters, borders
 * and fonts that panels use. setBaseColor stores a new base color and runs init. init installs a
 * look and feel, then initUIDefaults rederives the base-color-dependent fields and writes them
 * into UIManager, then initUIDefaults_LangSpecific sets the fonts and tree icons. The getters read
 * the current fields at call time, so values derived from the base color follow a new one only
 * after init has run. A static map, shared by every instance, keeps each button's first icon so
 * later recoloring can start from it.
 */
package daltetec.gui.theme;

import com.jidesoft.action.Chevron;
import com.jidesoft.icons.IconsFactory;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.basic.Painter;
import com.jidesoft.plaf.metal.MetalIconFactory;
import com.jidesoft.plaf.xerto.XertoPainter;
import com.jidesoft.plaf.xerto.XertoUtils;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicIconFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.WNode;
import scanclient.util.ColorUtils;
import scanclient.util.ImageUtils;
import scanclient.util.OsUtils;
import scanclient.util.StringUtils;
import scanclient.util.translate.R2LUtils;

import daltetec.branding.Brand;
import daltetec.gui.GuiConfig;
import daltetec.gui.utils.ComponentUtils;
import daltetec.gui.utils.SwingUtils;
import org.jdesktop.swingx.painter.AbstractPainter;
import org.jdesktop.swingx.painter.MattePainter;

/**
 * Equality, hashing and toString depend only on baseColor, so two themes of the same class with
 * the same base color are interchangeable as map keys even if their other fields differ.
 */
public class GuiTheme {

	private static final Logger logger = LogManager.getLogger(GuiTheme.class);

	/**
	 * Start and end of the default vertical background gradient. They also feed
	 * DockableFrame.background, getContentPanelBackground and the ruler foreground, and
	 * initUIDefaults resets both through their setters.
	 */
	private Color baseGradStartClr = new Color(0xF5F5F5), baseGradEndClr = new Color(0xEAEAEA);
	/**
	 * Fallback used only when the brand supplies no theme color.
	 */
	private static final Color BASECOLOR_DEFAULT = new Color(0x38628B);
	/**
	 * Static, so it never reads or changes an instance's baseColor: it asks the Brand singleton
	 * for THEME_COLOR and substitutes BASECOLOR_DEFAULT when that lookup returns null.
	 */
	public static Color getDefaultBaseColor() {
		Color basicColor = Brand.getInstance().getColor(Brand.THEME_COLOR);
		if(basicColor == null) {
			basicColor = BASECOLOR_DEFAULT;
		}
		return basicColor; 
	}

	//colors
	protected Color baseColor = new Color(0x38628B), toolbarColor = new Color(0xFAFAFA), toolbarBorderColor = new Color(0xC6C6C6);
	private Color dockablePaneBackground = Color.white;
	/**
	 * These initializers are evaluated once, from the initial baseColor. initUIDefaults assigns
	 * the same expressions again, so after setBaseColor the status bar and thumbnail colors follow
	 * the new base. mdvBackground keeps the Color object that paneColor held when it was assigned,
	 * so a later change to paneColor does not carry over.
	 */
	protected Color statusBarBackground = ColorUtils.setLuma(baseColor, 90), statusBarForeground = ColorUtils.setLuma(baseColor, 240), paneColor = Color.white, splitterColor = Color.gray,
			mdvSelectionColor = new Color(0xC6B91A), mdvBackground = paneColor,
			imageViewerBackgroundColor = Color.white, imageViewerThumbNavColor = ColorUtils.setLuma(baseColor, 150);

	protected boolean paintCurves = false;
	protected AbstractPainter defBackgroundPainter;

	/**
	 * Read by the splitter gripper painter installed in initUIDefaults, and only takes effect when
	 * that painter is called with orientation 1.
	 */
	protected boolean paintHorizontalSplitter = false;

	/**
	 * Checked through isPaintVerticalSplitter by the gripper painter, and only when the horizontal
	 * case did not apply.
	 */
	private boolean paintVerticalSplitter = false;

	/**
	 * Starts as the font of a freshly created JLabel under the current look and feel;
	 * monospaceFont starts as the same object until setDefaultFont replaces both.
	 */
	protected Font defaultFont = new JLabel().getFont(), monospaceFont = defaultFont;

	protected Icon loadIcon(String filename) throws IOException {
		// The path is resolved relative to this class's package. The decoded image is converted
		// with ImageUtils.toCompatibleImage before it is wrapped, and a read failure propagates as
		// IOException.
		BufferedImage bi = ImageUtils.toCompatibleImage(ImageIO.read(GuiTheme.class.getResource(filename)));
		return new ImageIcon(bi);
	}
	
	/**
	 * Goes through getBaseColor rather than the field, so an override of getBaseColor also changes
	 * every UI default built here; the ColorUIResource result marks the value as a look-and-feel
	 * default.
	 */
	public ColorUIResource getBaseColorUI(int luma) {
		return GuiConfig.getColorUI(getBaseColor(), luma);
	}

	/**
	 * Installed as "Theme.painter". As an inner class it reads the enclosing theme's current
	 * colors each time it paints, so it follows a changed base color without being replaced.
	 */
	protected class CustomXertoPainter extends XertoPainter {

		/**
		 * Intentionally empty: this painter draws no dockable frame title pane background.
		 */
		@Override
		public void paintDockableFrameTitlePane(JComponent c, Graphics g, Rectangle rect, int orientation, int state) {
		}

		@Override
		public void paintSidePaneItemBackground(JComponent c, Graphics g, Rectangle rect, Color[] colors, int orientation, int state) {
			// Ignores the colors array passed in and fills the whole rectangle with the base color
			// at luma 225.
			g.setColor(ColorUtils.setLuma(getBaseColor(), 225));
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		}

		@Override
		public Color getControlShadow() {
			// Shadows follow the toolbar border color, so toolbars and their separators share one
			// edge color.
			return getToolbarBorderColor();
		}

		@Override
		public void paintChevronBackground(JComponent c, Graphics g, Rectangle rect, int orientation, int state) {
			// Only state 2 fills anything. The hover color is read from UIManager at paint time,
			// so it reflects the value initUIDefaults last stored under ITButton.hoverBackground.
			if (state == 2) { //rollover
				g.setColor(UIManager.getDefaults().getColor("ITButton.hoverBackground"));
				g.fillRect(rect.x, rect.y, rect.width, rect.height);
			}
		}

		@Override
		public void paintButtonBackground(JComponent c, Graphics g, Rectangle rect, int orientation, int state) {
			// Delegates so that toolbar buttons painted by this painter and by ITButtonUI share
			// the same background rules.
			ITButtonUI.fillButtonBackground(c, g, rect, state);
		}

		/**
		 * Intentionally empty: selected menus get no background from this painter.
		 */
		@Override
		public void paintSelectedMenu(JComponent c, Graphics g, Rectangle rect, int orientation, int state) {
		}

	};

	/**
	 * Colors are reset first because the uiDefaults array below reads them through getters such as
	 * getStatusBarBackground. Moving these assignments after the array would publish the previous
	 * base color's values.
	 */
	public void initUIDefaults() throws IOException {
		toolbarColor = new Color(0xFAFAFA);
		toolbarBorderColor = new Color(0xC6C6C6);
		dockablePaneBackground = Color.white;
		// Recomputed from the current baseColor, so a base color set through setBaseColor is
		// reflected in every selection color that uses these fields below.
		statusBarBackground = ColorUtils.setLuma(baseColor, 90);
		statusBarForeground = ColorUtils.setLuma(baseColor, 240);
		paneColor = Color.white;
		splitterColor = Color.gray;
		mdvSelectionColor = new Color(0xC6B91A);
		// Takes the white just assigned to paneColor on the line above.
		mdvBackground = paneColor;

		imageViewerBackgroundColor = Color.white;
		imageViewerThumbNavColor = ColorUtils.setLuma(baseColor, 150);

		// Set through setters so that a subclass overriding them can adjust the gradient.
		setBaseGradStartClr(new Color(0xF5F5F5));
		setBaseGradEndClr(new Color(0xEAEAEA));

		// One strip image holding the title-pane buttons. The icons below cut square tiles out of
		// it, each titleButtonSize pixels high, stacked vertically: tile i starts at y = i * 10,
		// so maximizeIcon is the tile at y = 60.
		ImageIcon titleButtonImage = IconsFactory.getImageIcon(GuiTheme.class, "resources/title_buttons.png");

		int titleButtonSize = 10;

		//start setting UI defaults
		UIDefaults lnfDefaults = UIManager.getLookAndFeelDefaults();

		// A fresh painter instance on every call, so a reinitialised theme replaces the old
		// painter instead of reusing it.
		lnfDefaults.put("Theme.painter", new CustomXertoPainter());

		//create some bordes
		int m = SwingUtils.adjustForScreenResolution(2); //margin
		// Margin of 2 scaled to the screen resolution, shared by menus and all three kinds of menu
		// item.
		BorderUIResource menusBorder = new BorderUIResource(BorderFactory.createEmptyBorder(m, m, m, m));

		int cellBorderSize = SwingUtils.adjustForScreenResolution(1);
		// Same thickness as the dashed focus border, so a table cell's content does not shift by a
		// pixel when focus moves onto or off it.
		BorderUIResource unfocusedCellBorder = new BorderUIResource(BorderFactory.createEmptyBorder(cellBorderSize, cellBorderSize, cellBorderSize, cellBorderSize));

		// Gray dashed focus border, cellBorderSize thick, with relative dash length and spacing of
		// 1, not rounded.
		BorderUIResource focusedCellBorder = new BorderUIResource(BorderFactory.createDashedBorder(Color.GRAY, cellBorderSize, 1f, 1f, false));

		// Alternating key and value entries consumed pairwise by putDefaults, so adding a key
		// without its value would shift every pair after it. Most colors are the base color at a
		// chosen luma via getBaseColorUI; ToolBar.border is null, which makes putDefaults remove
		// that key.
		Object[] uiDefaults = new Object[] {

				//									Name, New swing value		
				"IT.basecolor",						baseColor,

				//Buttons 
				"ITButton.hoverBackground", 		getBaseColorUI(180),
				"ITButton.selectedBackground", 		getBaseColorUI(205),
				"ITButton.pressedBackground", 		getBaseColorUI(190),
				"ITButton.paintBorder",				false,
				"ITButton.backgroundAlpha",			0,

				"ITSliderUI", 						"scanclient.gui.theme.FlatSliderUI",
				"Slider.hoverColor", 				getBaseColorUI(200),

				//Tree    		
				"Tree.selectionBackground",			getBaseColorUI(180),
				"Tree.selectionForeground",			GuiConfig.getColorUI(Color.white),
				"Tree.hoverBackground", 			getBaseColorUI(225), //for node label that is being hovered
				"Tree.paintLines", 					false,
				"Tree.rendererFillBackground", 		true,

				"Spinner.editorAlignment", 			SwingConstants.LEADING,

				"ToolBarSeparatorUI", 				"daltetec.gui.theme.ITToolBarSeparatorUI",
				"PopupMenuSeparatorUI", 			"daltetec.gui.theme.ITPopupMenuSeparatorUI",

				"ITSeparator.color", 				GuiConfig.getColorUI(getToolbarBorderColor()),
				"ToolBar.border", 					null,

				//Menus
				"MenuUI", 							"javax.swing.plaf.basic.BasicMenuUI",
				"Menu.opaque", 						true,
				"Menu.background", 					GuiConfig.getColorUI(Color.white), //white
				"Menu.selectionBackground", 		getBaseColorUI(220),
				"Menu.selectionForeground", 		GuiConfig.getColorUI(SystemColor.windowText),
				"Menu.border", 						menusBorder,

				"PopupMenuItemUI", 					"javax.swing.plaf.basic.BasicPopupMenuItemUI",
				"PopupMenu.background",				GuiConfig.getColorUI(Color.white),
				"PopupMenu.opaque",					true,
				"PopupMenu.border", 				new BorderUIResource(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createLineBorder(Color.WHITE, dpiAdjust(1)))),
				"PopupMenu.selectionBackground",	GuiConfig.getColorUI(Color.gray),

				"MenuItemUI", 						"javax.swing.plaf.basic.BasicMenuItemUI",
				"MenuItem.background", 				GuiConfig.getColorUI(Color.white), //white
				"MenuItem.opaque", 					true,
				"MenuItem.selectionBackground", 	getBaseColorUI(220),
				"MenuItem.selectionForeground", 	GuiConfig.getColorUI(SystemColor.windowText),
				"MenuItem.disabledAreNavigable", 	false,
				"MenuItem.border", 					menusBorder,

				"RadioButtonMenuItemUI", 			"javax.swing.plaf.basic.BasicRadioButtonMenuItemUI",
				"RadioButtonMenuItem.background", 	GuiConfig.getColorUI(Color.white), //white
				"RadioButtonMenuItem.opaque", 		true,
				"RadioButtonMenuItem.selectionBackground", getBaseColorUI(220),
				"RadioButtonMenuItem.selectionForeground", GuiConfig.getColorUI(SystemColor.windowText),
				"RadioButtonMenuItem.checkIcon", 	new PaddedIcon(new ITRadioButtonMenuItemIcon(), SwingUtils.getDefaultFontSizeForScreenResolution() / 2),
				"RadioButtonMenuItem.border", menusBorder,

				"CheckBoxMenuItemUI", 				"javax.swing.plaf.basic.BasicCheckBoxMenuItemUI",
				"CheckBoxMenuItem.background", 		GuiConfig.getColorUI(Color.white), //white
				"CheckBoxMenuItem.opaque", 			true,
				"CheckBoxMenuItem.selectionBackground", getBaseColorUI(220),
				"CheckBoxMenuItem.selectionForeground", GuiConfig.getColorUI(SystemColor.windowText),
				"CheckBoxMenuItem.checkIcon", new PaddedIcon(BasicIconFactory.getCheckBoxMenuItemIcon(), SwingUtils.getDefaultFontSizeForScreenResolution() / 2),
				"CheckBoxMenuItem.border", menusBorder,

				//Progress bar
				"ProgressBarUI", 					"javax.swing.plaf.basic.BasicProgressBarUI",
				"ProgressBar.selectionForeground",	getBaseColorUI(80),
				"ProgressBar.selectionBackground",	getBaseColorUI(120),

				//Text components
				"TextField.selectionBackground", 	getStatusBarBackground(),
				"TextField.selectionForeground", 	getStatusBarForeground(),
				"FormattedTextField.selectionBackground", getStatusBarBackground(),
				"FormattedTextField.selectionForeground", getStatusBarForeground(),
				"PasswordField.selectionBackground", getStatusBarBackground(),
				"PasswordField.selectionForeground", getStatusBarForeground(),
				"TextArea.selectionBackground",			getStatusBarBackground(),
				"TextArea.selectionForeground", 		getStatusBarForeground(),
				"TextPane.selectionBackground", 		getStatusBarBackground(),
				"TextPane.selectionForeground", 		getStatusBarForeground(),
				"EditorPane.selectionBackground", 		getStatusBarBackground(),
				"EditorPane.selectionForeground", 		getStatusBarForeground(),

				"List.selectionBackground", 	getStatusBarBackground(),
				"List.selectionForeground", 	getStatusBarForeground(),

				//Table components
				"Table.selectionBackground", 	getStatusBarBackground(),
				"Table.selectionForeground", 	getStatusBarForeground(),
				"Table.cellNoFocusBorder",		unfocusedCellBorder,
				"Table.focusCellHighlightBorder", focusedCellBorder,

				"ComboBox.selectionBackground", getStatusBarBackground(),
				"ComboBox.selectionForeground", getStatusBarForeground(),

				//Dockable frame/panes
				"DockableFrame.border", 				new BorderUIResource(BorderFactory.createEmptyBorder(0, 0, 0, 0)),
				"DockableFrame.background", 			GuiConfig.getColorUI(getBaseGradStartClr()),

				"DockableFrameTitlePane.showIcon", 		false,
				"Gripper.foreground", GuiConfig.getColorUI(Color.white),

				"DockableFrameTitlePane.margin", 		new Insets(dpiAdjust(4), dpiAdjust(1), dpiAdjust(4), dpiAdjust(1)),
				"DockableFrame.titleBorder", 			new BorderUIResource(BorderFactory.createEmptyBorder(0, 0, dpiAdjust(3), 0)),

				"DockableFrame.activeTitleForeground", 	GuiConfig.getColorUI(getDefaultDarkForeground()),
				"DockableFrame.inactiveTitleForeground", GuiConfig.getColorUI(getDefaultDarkForeground()),

				"DockableFrameTitlePane.hideIcon", 				IconsFactory.getIcon(null, titleButtonImage, 0, 0, titleButtonSize, titleButtonSize),
				"DockableFrameTitlePane.unfloatIcon", 			IconsFactory.getIcon(null, titleButtonImage, 0, titleButtonSize, titleButtonSize, titleButtonSize),
				"DockableFrameTitlePane.floatIcon", 			IconsFactory.getIcon(null, titleButtonImage, 0, 2 * titleButtonSize, titleButtonSize, titleButtonSize),
				"DockableFrameTitlePane.autohideIcon", 			IconsFactory.getIcon(null, titleButtonImage, 0, 3 * titleButtonSize, titleButtonSize, titleButtonSize),
				"DockableFrameTitlePane.stopAutohideIcon", 		IconsFactory.getIcon(null, titleButtonImage, 0, 4 * titleButtonSize, titleButtonSize, titleButtonSize),
				"DockableFrameTitlePane.hideAutohideIcon", 		IconsFactory.getIcon(null, titleButtonImage, 0, 5 * titleButtonSize, titleButtonSize, titleButtonSize),
				"DockableFrameTitlePane.maximizeIcon", 			IconsFactory.getIcon(null, titleButtonImage, 0, 6 * titleButtonSize, titleButtonSize, titleButtonSize),
				"DockableFrameTitlePane.restoreIcon", 			IconsFactory.getIcon(null, titleButtonImage, 0, 7 * titleButtonSize, titleButtonSize, titleButtonSize),
				"SidePane.lineColor", 							getBaseColorUI(190),

				//CollapsePane (options panel)
				"CollapsiblePane.titleBorder", 					new BorderUIResource(new PartialLineBorder(ColorUtils.setLuma(getBaseColor(), 180), 1)),
				"CollapsiblePane.background", 					GuiConfig.getColorUI(getBaseColorUI(200)),
				"CollapsiblePane.border",						new BorderUIResource(BorderFactory.createEmptyBorder(0, 0, 0, 0)),
				"CollapsiblePane.contentBorder", 				new BorderUIResource(new PartialLineBorder(ColorUtils.setLuma(getBaseColor(), 10), 1)),

				"TristateCheckBox.icon", 		MetalIconFactory.getCheckBoxIcon()
		};

		// One bulk write into the current look and feel's defaults instead of one put per key.
		lnfDefaults.putDefaults(uiDefaults);

		//some default settings for the Metal LnF
		if(UIManager.getLookAndFeel().getID().equals("Metal")) {
			// Metal only, checked by look-and-feel ID: tabbed panes, the focused table header cell
			// and the split pane divider focus color are forced to white.
			lnfDefaults.put("TabbedPane.background", GuiConfig.getColorUI(Color.white));
			lnfDefaults.put("TabbedPane.selected", GuiConfig.getColorUI(Color.white));
			lnfDefaults.put("TabbedPane.contentAreaColor", GuiConfig.getColorUI(Color.white));
			lnfDefaults.put("TableHeader.focusCellBackground", GuiConfig.getColorUI(Color.white));
			lnfDefaults.put("SplitPane.dividerFocusColor", GuiConfig.getColorUI(Color.white));
		}

		//set own dockable frame UI
		lnfDefaults.put("DockableFrameUI", "scanclient.gui.theme.XertoDockableFrameUI2");

		// Divider thickness of 3 scaled to the screen resolution. The gripper below draws into
		// this strip.
		lnfDefaults.put("JideSplitPane.dividerSize", dpiAdjust(3));
		//gripper painted in between split panes
		lnfDefaults.put("JideSplitPaneDivider.gripperPainter", new Painter() {

			// Reads the toolbar border color and both splitter flags at paint time. With
			// orientation 1 and paintHorizontalSplitter it draws a horizontal line. Otherwise, if
			// the vertical flag is set, it draws a vertical line from y = 5 to the rectangle's
			// height.
			@Override
			public void paint(JComponent c, Graphics g, Rectangle rect, int orientation, int state) {
				g.setColor(getToolbarBorderColor());
				if(paintHorizontalSplitter && orientation == 1) {
					// The line sits at the vertical middle. With rect.y = 0 and height 3 it is
					// drawn at y = 1, across x from 0 to rect.width.
					g.drawLine(0, rect.y + rect.height / 2, rect.width, rect.y + rect.height / 2);
				} else if(isPaintVerticalSplitter()) {
					// The line sits at the horizontal middle. For rect.x = 0 and width 3 it is
					// drawn at x = 1.
					g.drawLine(rect.x + rect.width / 2, 5, rect.x + rect.width / 2, rect.height);
				}
			}

		});

	}

	private int dpiAdjust(int i) {
		// Shorthand so the many pixel values in initUIDefaults are scaled the same way.
		return SwingUtils.adjustForScreenResolution(i);
	}

	/**
	 * Sets default font according to current language and configuration
	 */
	private void setDefaultFont() {
		// Each later source overrides the earlier ones and replaces both names: these defaults,
		// then the current language's font if it is installed, then the "font" configuration
		// property.
		String fontName = "Segoe UI", monoFontName = "Courier New";

		//fall back to generic monospaced font if the preferred one is not available
		if(!SwingUtils.fontExists(monoFontName)) {
			// "Monospaced" is a logical Java font name, so this is the fallback when Courier New
			// is missing.
			monoFontName = "Monospaced";
		}

		//if current language requires some specific font, use that one
		String langFont = GuiConfig.getCurrentLangFont();
		// A language font is taken only when it is actually installed. A missing one leaves the
		// Segoe UI and Courier New choice in place.
		if(langFont != null && SwingUtils.fontExists(langFont)) {
			fontName = langFont;
			monoFontName = langFont;
		}
		//this also a way to forcibly override font if in some language it does not look the best
		String propFont = ConfigConst.getProperty("font");
		// The property is not checked for existence here; that happens at the check just below.
		if(!StringUtils.nullOrEmpty(propFont)) {
			logger.debug("Custom property '{}'='{}'", "font", propFont);
			fontName = propFont;
			monoFontName = propFont;
		}

		// When the final name is not installed, nothing is changed: defaultFont, monospaceFont and
		// every ".font" UI default keep their previous values, and the size logic below is
		// skipped.
		if(!SwingUtils.fontExists(fontName)) {
			logger.warn("Font '{}' does not exist", fontName);
			return;
		}

		int fontSize = SwingUtils.getDefaultFontSizeForScreenResolution();

		//Each language can set custom font size if it requires so
		Integer langFontSize = GuiConfig.getCurrentLangFontSize();

		// A language-specific size is accepted only from 6 to 120. A value of 4 or 200 is ignored,
		// and the resolution-based default stays.
		if(langFontSize != null && langFontSize >= 6 && langFontSize <= 120) {
			fontSize = langFontSize;
		}

		//override
		try {
			// The current size is passed as the property default, so an absent "font_size" keeps
			// it. A value such as "abc" throws NumberFormatException, which is swallowed and also
			// leaves the size unchanged.
			fontSize = Integer.parseInt(ConfigConst.getProperty("font_size", Integer.toString(fontSize)));
		} catch(Exception ignored) {
		}

		Font font = new Font(fontName, Font.PLAIN, fontSize);
		// Last resort when the chosen font cannot render the current language: both fonts become
		// Dialog, and the size is recomputed from 11, discarding any configured size.
		if(!GuiConfig.isFontSupportedForCurrentLang(font)) {
			fontName = "Dialog";
			monoFontName = "Dialog";
			fontSize = SwingUtils.getDefaultFontSizeForScreenResolution(11);
			logger.warn("Font {} is not supported for current language '{}'. We will use font '{}' instead", font.getName(), GuiConfig.getCurrentLangEnglishName(), fontName);
		}

		UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();

		// Built from the possibly replaced name and size.
		defaultFont = new Font(fontName, Font.PLAIN, fontSize);
		FontUIResource fontUI = new FontUIResource(defaultFont);
		//set all individual "XYZ.font" keys/values to new default font
		for(Object key : uiDefaults.keySet()) {
			// Every key present at this moment whose name ends in ".font" is rewritten. Keys added
			// later, such as DockableFrameTitlePane.font in initUIDefaults_LangSpecific, are not
			// touched by this loop.
			if(key.toString().endsWith(".font")) {
				uiDefaults.put(key, fontUI);
			}
		}

		// The monospace font always gets the same size as the default font.
		monospaceFont = new Font(monoFontName, Font.PLAIN, fontSize);

		logger.debug("Set default font/size: {}/{}, monospace font/size: {}/{}", defaultFont.getName(), defaultFont.getSize(), monospaceFont.getName(), monospaceFont.getSize());
	}

	/**
	 * Setup language specific part: fonts and some icons
	 */
	public void initUIDefaults_LangSpecific() {

		// Runs first so that the DockableFrameTitlePane.font value written below overrides the
		// generic font this method's loop just put on every ".font" key.
		setDefaultFont();

		// Any failure here, such as a tree icon resource that cannot be loaded, is rethrown as an
		// unchecked RuntimeException.
		try {
			// The current language's orientation selects the collapsed tree icon's direction
			// through R2LUtils.getIconForOrientation; the expanded icon is used unmirrored.
			ComponentOrientation cor = GuiConfig.getCurrentLangOrientation();

			Object[] uiDefaults = new Object[] {
					//Tiles font    		
					"DockableFrameTitlePane.font", 	GuiConfig.getTitleFont(SwingUtils.getDefaultFontSizeForScreenResolution(14)),

					// Tree icons
					"Tree.expandedIcon",				ImageUtils.colorizeUsingLuma(IconsFactory.findImageIcon(GuiTheme.class, "resources/tree-minus.png"), getBaseColor(), 1f),
					"Tree.collapsedIcon",				ImageUtils.colorizeUsingLuma(R2LUtils.getIconForOrientation(IconsFactory.findImageIcon(GuiTheme.class, "resources/tree-plus.png"), cor), getBaseColor(), 1f)};

			// Both tree icons are recolored from the base color with balance 1, so they follow the
			// theme whenever init reruns.
			UIManager.getLookAndFeelDefaults().putDefaults(uiDefaults);

		} catch(Exception e) {
			throw new RuntimeException(e);
		}

	}

	private void init() throws IOException {

		// The platform decides the look and feel. Windows keeps the current one and only adds the
		// JIDE extension with style 6. Other systems switch to Metal first and then add the
		// extension with its default style.
		if(OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
			LookAndFeelFactory.installJideExtension(6);
		} else {
			try {
				// A failure to switch to Metal is rethrown unchecked, aborting init before any
				// defaults are written.
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			} catch(Exception e) {
				throw new RuntimeException(e);
			}

			LookAndFeelFactory.installJideExtension();
		}

		// Must follow the look-and-feel install, because it writes into getLookAndFeelDefaults.
		// Installing a look and feel afterwards would replace these defaults.
		initUIDefaults();

		initUIDefaults_LangSpecific();

		if(OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
			// Windows only, and only after every default has been written.
			XertoUtils.updateColors();
		}

	}

	/**
	 * Dark mode of themes
	 */
	public boolean isDark() {
		// Returns false here; getSliderForeground branches on this value.
		return false;
	}

	public Color getSliderForeground() {
		if(isDark()) {
			// Both branches return white.
			return Color.white; //could also use "getBaseGradStartClr()" but it looks nicer like this not like disabled
		} else {
			return Color.white;
		}

	}

	public Color getIndexPaneFieldBorderColor() {
		// Derived from the dark foreground, so it also follows the base color: base at luma 90,
		// then set to luma 200.
		return ColorUtils.setLuma(getDefaultDarkForeground(), 200);
	}

	public Border getIndexPaneFieldBorder() {
		// A new one-pixel line border on every call, in the current field border color.
		return BorderFactory.createLineBorder(getIndexPaneFieldBorderColor());
	}

	public Color getDefaultDarkForeground() {
		// Base color at luma 90. initUIDefaults uses it for both the active and inactive dockable
		// title foregrounds.
		return ColorUtils.setLuma(getBaseColor(), 90);
	}

	public Color getNodeColor(WNode node) {
		// A null node gets the base color. Otherwise the type checks run in order Job, Batch,
		// Folder, Document, so a node matching more than one type gets the first color. Any other
		// node type falls through to the base color.
		if(node == null) {
			return baseColor;
		} else if(node instanceof Job) {
			return new Color(0xA48817);
		} else if(node instanceof Batch) {
			return new Color(0x994D56);
		} else if(node instanceof Folder) {
			return new Color(0x4D83B9);
		} else if(node instanceof Document) {
			return new Color(0x468844);
		}
		return baseColor;
	}

	public AbstractPainter getTopPanelPainter() {
		// Each painter getter here builds a new painter from the current color, so callers get
		// independent instances that do not follow later color changes.
		return new MattePainter(getToolbarColor());
	}

	public AbstractBorder getTopPanelBorder() {
		return new PartialLineBorder(getToolbarBorderColor(), 1, 2);
	}

	public AbstractPainter getStatusBarPainter() {
		return new MattePainter(getStatusBarBackground());
	}

	public AbstractPainter getDockablePanePainter() {
		// Content panel, dockable pane and default background all resolve to
		// getDefBackgroundPainter, so overriding that one method restyles all three.
		return getDefBackgroundPainter();
	}

	public AbstractPainter getContentPanelPainter() {
		return getDockablePanePainter();
	}

	public Color getContentPanelBackground() {
		// Uses the gradient start color, not dockablePaneBackground or paneColor.
		return getBaseGradStartClr();
	}

	public AbstractPainter getMDVPainter() {
		return new MattePainter(getMdvBackground());
	}

	public AbstractPainter getMDVBottomPanelPainter() {
		return new MattePainter(getToolbarColor());
	}

	public AbstractBorder getMDVBottomPanelBorder() {
		return new PartialLineBorder(getToolbarBorderColor(), 1, 1);
	}

	public Color getMDVBottomPanelForeground() {
		// Base color at luma 80, read from the field directly.
		return ColorUtils.setLuma(baseColor, 80);
	}

	public AbstractPainter getBEPToolbarPainter() {
		return new MattePainter(getToolbarColor());
	}

	public boolean isBEPOpaque() {
		// Returns false here.
		return false;
	}

	public org.jdesktop.swingx.painter.Painter getImageViewerBackgroundPainter() {
		// Always white: imageViewerBackgroundColor is not consulted.
		return new MattePainter(Color.white);
	}

	public Color getImageToolsBackground() {
		// The image tools share the toolbar color, so setToolbarColor changes both.
		return getToolbarColor();
	}

	public AbstractPainter getImageToolsPainter() {
		return new MattePainter(getImageToolsBackground());
	}

	public void setupScrollPane(Component cp) {
		Component c = cp;
		// Walks from cp upward through every parent. cp itself and every enclosing JScrollPane,
		// viewport included, become transparent and lose their border. A null cp does nothing.
		while(c != null) {
			if(c instanceof JScrollPane) {
				JScrollPane sp = (JScrollPane)c;
				sp.setOpaque(false);
				sp.getViewport().setOpaque(false);
				sp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			}
			c = c.getParent();
		}

	}

	/**
	 * Colorize using luma method of specific icon using current base color
	 * 
	 * @param icon
	 */
	public Icon colorizeIcon(ImageIcon icon) {
		// Uses a default balance of 0.6.
		return colorizeIcon(icon, 0.6f);
	}

	public Icon colorizeIcon(ImageIcon icon, float balance) {
		// A null icon is returned as null rather than passed to the colorizer.
		if(icon != null) {
			return ImageUtils.colorizeUsingLuma(icon, baseColor, balance);
		}
		return icon;
	}

	public BufferedImage colorizeImage(BufferedImage bi, float balance) {
		// Uses the field baseColor directly, so an override of getBaseColor has no effect here.
		return ImageUtils.colorizeUsingLuma(bi, baseColor, balance);
	}

	/**
	 * Colorize using luma method icon of specified label using current base color
	 * 
	 * @param lbl
	 * @return the previous icon of the label
	 */
	public Icon colorLabelIcon(JLabel lbl, float balance) {
		// The icon currently on the label is colorized. Calling this twice colorizes an already
		// colorized icon, so callers that need to repeat it should restore the returned original
		// first.
		Icon oldIcon = lbl.getIcon();
		lbl.setIcon(ImageUtils.colorizeUsingLuma(oldIcon, baseColor, balance));
		return oldIcon;
	}

	/**
	 * Set up all AbstractButtons of the container as flat toolbar buttons
	 * 
	 * @param cont
	 */
	public void setupToolbarButtons(Container cont) {
		// Flattens the buttons only: no recoloring and no icon caching.
		setupToolbarButtons(cont, false, 1f, false);
	}

	/**
	 * 
	 * @param cont can also be panel with toolbar, ...
	 * @param colorizeIcons Colorize icons of all AbstractButtons using base color; originally cached icons are used if present
	 * @param colorizeBalance
	 * @param cacheIcons
	 */
	public void setupToolbarButtons(Container cont, boolean colorizeIcons, float colorizeBalance, boolean cacheIcons) {
		// Collects the container's components, then delegates to the list-based overload.
		setupToolbarButtons(ComponentUtils.getAllContainedComponents(cont), colorizeIcons, colorizeBalance, cacheIcons);
	}

	/**
	 * Static and shared by every theme. An entry is added only when cacheIcons is true, and it
	 * keeps a button's first ImageIcon so later recoloring starts from that icon rather than from
	 * an earlier colorized result.
	 */
	private static Map<AbstractButton, ImageIcon> originalIcons = new HashMap<AbstractButton, ImageIcon>();

	public void setupToolbarButtons(List<Component> comps, boolean colorizeIcons, float colorizeBalance, boolean cacheIcons) {
		for(Component c : comps) {
			// Chevrons are skipped before the button check, so they keep their own styling.
			if(c instanceof Chevron) {
				continue;
			}

			if(c instanceof AbstractButton) {
				AbstractButton b = (AbstractButton)c;
				// Focus painting and focusability are switched off, and the button is made
				// transparent with no filled content area.
				b.setFocusPainted(false);
				b.setFocusable(false);
				b.setOpaque(false);
				b.setContentAreaFilled(false);

				// JideSplitButton keeps its own UI; every other button gets a new ITButtonUI on
				// each call.
				if(!(c instanceof JideSplitButton)) {
					b.setUI(new ITButtonUI());
				}

				if(colorizeIcons) {
					// A cached original wins over the current icon. Without one, only an ImageIcon
					// is used, so a button with another kind of icon is left uncolored.
					ImageIcon icon = originalIcons.get(b);
					if(icon == null && b.getIcon() instanceof ImageIcon) {
						icon = (ImageIcon)b.getIcon();
						if(cacheIcons) {
							// With cacheIcons true, a first call stores icon A and shows a
							// colorized copy A1, and a later call with a new base color colorizes
							// A again. With cacheIcons false, that later call would colorize A1.
							originalIcons.put(b, icon);
						}
					}
					if(icon != null) {
						b.setIcon(colorizeIcon(icon, colorizeBalance));
					}
				}
			}
		}		
	}

	/**
	 * Set properly setForeground. What is meaning:<br>
	 * luma 255: no color (transparent)<br>
	 * luma 0: black<br>
	 * 
	 * @param comps
	 * @param luma
	 */
	public void setupButtons(List<Component> comps, int luma) {
		// One color is computed for the whole list. Per the luma meaning above, 0 gives black.
		Color clr = ColorUtils.setLuma(getBaseColor(), luma);

		for(Component c : comps) {
			if(c instanceof Chevron) {
				continue;
			}

			if(c instanceof AbstractButton) {
				AbstractButton b = (AbstractButton)c;

				b.setForeground(clr);

				Icon icon = b.getIcon();
				if(icon != null) {
					// Colorizes whatever icon the button shows now, so repeated calls act on
					// already colored icons.
					Icon colored = ImageUtils.colorize(icon, clr);
					b.setIcon(colored);
				}
			}
		}
	}

	public static void makeTransparentAllComponentsOfContainer(Container c, Class<? extends JComponent> clz) {
		List<Component> comps = ComponentUtils.getAllContainedComponents(c);
		// The filter uses isAssignableFrom, so subclasses of clz are included. The cast holds
		// because clz is bounded by JComponent.
		comps.stream().filter(cmp -> clz.isAssignableFrom(cmp.getClass())).forEach(cmp -> { ((JComponent)cmp).setOpaque(false); });
	}

	/**
	 * Returns EmptyBorder using specific relative pixels so it works on all screens the same 
	 * 
	 * @param relPx
	 */
	public Border createEmptyBorder(int relPx) {
		// The relative size is scaled to the screen resolution and applied to all four sides.
		int m = SwingUtils.adjustForScreenResolution(relPx); //margin
		return BorderFactory.createEmptyBorder(m, m, m, m);
	}

	public Color getBaseColor() {
		return baseColor;
	}

	public void setBaseColor(Color baseColor) {
		// Triggers a full init: the look and feel is reinstalled and every UI default is
		// rewritten, and any exception is rethrown unchecked. Components already showing keep
		// their installed UI until their UI is updated.
		this.baseColor = baseColor;
		try {
			init();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Font getDefaultFont() {
		return defaultFont;
	}

	public Font getMonospaceFont() {
		return monospaceFont;
	}

	public Color getToolbarColor() {
		return toolbarColor;
	}

	public void setToolbarColor(Color toolbarColor) {
		// Plain setters like this one do not rerun init, and initUIDefaults resets this field, so
		// a value set before setBaseColor is overwritten.
		this.toolbarColor = toolbarColor;
	}

	public Color getToolbarBorderColor() {
		return toolbarBorderColor;
	}

	public void setToolbarBorderColor(Color toolbarBorderColor) {
		this.toolbarBorderColor = toolbarBorderColor;
	}

	public Color getStatusBarBackground() {
		return statusBarBackground;
	}

	public void setStatusBarBackground(Color statusBarBackground) {
		this.statusBarBackground = statusBarBackground;
	}

	public Color getMdvSelectionColor() {
		return mdvSelectionColor;
	}

	public void setMdvSelectionColor(Color mdvSelectionColor) {
		this.mdvSelectionColor = mdvSelectionColor;
	}

	public Color getMdvBackground() {
		return mdvBackground;
	}

	public void setMdvBackground(Color mdvBackground) {
		this.mdvBackground = mdvBackground;
	}

	public Color getSplitterColor() {
		return splitterColor;
	}

	public void setSplitterColor(Color splitterColor) {
		this.splitterColor = splitterColor;
	}

	public Color getStatusBarForeground() {
		return statusBarForeground;
	}

	public void setStatusBarForeground(Color statusBarForeground) {
		this.statusBarForeground = statusBarForeground;
	}

	public boolean isPaintCurves() {
		return paintCurves;
	}

	public void setPaintCurves(boolean paintCurves) {
		this.paintCurves = paintCurves;
	}

	public Color getImageViewerBackgroundColor() {
		return imageViewerBackgroundColor;
	}

	public void setImageViewerBackgroundColor(Color imageViewerBackgroundColor) {
		this.imageViewerBackgroundColor = imageViewerBackgroundColor;
	}

	public Color getDockablePaneBackground() {
		return dockablePaneBackground;
	}

	public void setDockablePaneBackground(Color dockablePaneBackground) {
		this.dockablePaneBackground = dockablePaneBackground;
	}

	public Color getImageViewerThumbNavColor() {
		return imageViewerThumbNavColor;
	}

	public void setImageViewerThumbNavColor(Color imageViewerThumbNavColor) {
		this.imageViewerThumbNavColor = imageViewerThumbNavColor;
	}

	public Color getImageViewerRulerBackground() {
		return getToolbarColor();
	}

	public Color getImageViewerRulerForeground() {
		// Gradient end color set to luma 130.
		return ColorUtils.setLuma(getBaseGradEndClr(), 130);
	}

	public Border getAnnotationsPanesBorder() {
		// Reads the field directly, so it uses the toolbar border color even if
		// getToolbarBorderColor is overridden.
		return BorderFactory.createLineBorder(toolbarBorderColor);
	}

	public Color getAnnotationsPanesBackground() {
		return dockablePaneBackground;
	}

	protected AbstractPainter getDefBackgroundPainter() {
		// Goes through the gradient getters, so overrides of getBaseGradStartClr or
		// getBaseGradEndClr apply.
		return getVerticalGradientPainter(getBaseGradStartClr(), getBaseGradEndClr());
	}

	public static AbstractPainter getVerticalGradientPainter(Color begin, Color end) {
		// The gradient runs from (0,0) to (0,1). With setPaintStretched(true) the painter
		// stretches it over the painted area, giving a top-to-bottom gradient of any height.
		GradientPaint gPaint = new GradientPaint(new Point2D.Double(0, 0), begin, new Point2D.Double(0, 1), end);
		MattePainter painter = new MattePainter(gPaint);
		painter.setPaintStretched(true);
		// Cacheable, so the painter can reuse its rendered output instead of painting the gradient
		// again each time.
		painter.setCacheable(true);
		return painter;
	}

	public Border getWorkspaceComponentBorder(boolean paintBorderLine) {
		if(paintBorderLine) {
			// An outer empty margin of 10 on top, 4 on each side and 0 at the bottom, around two
			// nested partial line borders in the toolbar border color.
			return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 4, 0, 4), BorderFactory.createCompoundBorder(new PartialLineBorder(getToolbarBorderColor(), 1, 12), new PartialLineBorder(getToolbarBorderColor(), 1, 1)));
		} else {
			// The same outer margin, with an empty inner border of 1, 1, 0, 1 in place of the
			// lines.
			return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 4, 0, 4), BorderFactory.createEmptyBorder(1, 1, 0, 1));
		}
	}

	public AbstractPainter getVerticalBaseColorGradientPainter(int lumaBegin, int lumaEnd) {
		// Both ends are the base color at the given lumas, so the gradient changes with the base
		// color.
		return getVerticalGradientPainter(ColorUtils.setLuma(getBaseColor(), lumaBegin), ColorUtils.setLuma(getBaseColor(), lumaEnd));
	}

	public Color getBaseGradEndClr() {
		return baseGradEndClr;
	}

	public void setBaseGradEndClr(Color baseGradEndClr) {
		this.baseGradEndClr = baseGradEndClr;
	}

	public Color getBaseGradStartClr() {
		return baseGradStartClr;
	}

	public void setBaseGradStartClr(Color baseGradStartClr) {
		this.baseGradStartClr = baseGradStartClr;
	}

	public boolean isPaintVerticalSplitter() {
		return paintVerticalSplitter;
	}

	public void setPaintVerticalSplitter(boolean paintVerticalSplitter) {
		this.paintVerticalSplitter = paintVerticalSplitter;
	}

	/**
	 * Used through PaddedIcon for RadioButtonMenuItem.checkIcon. A selected item gets a filled
	 * square, half the default font size on each side, in the Graphics' current color. An
	 * unselected item paints nothing but keeps the same space.
	 */
	private class ITRadioButtonMenuItemIcon implements Icon, UIResource, Serializable {

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The cast assumes the icon is only installed on buttons, as the menu-item default
			// above does.
			AbstractButton b = (AbstractButton)c;
			if(b.isSelected()) {
				g.fillRect(x, y, getIconWidth(), getIconHeight());
			}
		}

		@Override
		public int getIconWidth() {
			return SwingUtils.getDefaultFontSizeForScreenResolution() / 2;
		}

		@Override
		public int getIconHeight() {
			return SwingUtils.getDefaultFontSizeForScreenResolution() / 2;
		}

	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Hashes only baseColor, matching equals.
		hash = 29 * hash + (baseColor != null ? baseColor.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		// Exact class match, so a subclass theme with the same base color is not equal to this
		// one.
		if(getClass() != obj.getClass()) {
			return false;
		}
		final GuiTheme other = (GuiTheme)obj;
		// Equal when both base colors are the same reference, including both null, or are equal by
		// Color.equals.
		if(this.baseColor != other.baseColor && (this.baseColor == null || !this.baseColor.equals(other.baseColor))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[baseColor=" + baseColor + "]";
	}
}
