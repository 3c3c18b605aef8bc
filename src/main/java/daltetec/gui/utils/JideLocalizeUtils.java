/*
 * Applies translated texts from GuiConfig to JIDE components: docking frames with their title-bar
 * actions and content panels, searchable bars, and searchables for trees, tables, lists, combo
 * boxes and text components. translateDockingManager goes frame by frame: it calls
 * translateDockableFrame and then translates the PanelEx found inside the frame's content. Each
 * searchable overrides getResourceString so its messages come from the "Jide.Searchable" bundle.
 */
package daltetec.gui.utils;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.ComboBoxSearchable;
import com.jidesoft.swing.ListSearchable;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.TableSearchable;
import com.jidesoft.swing.TextComponentSearchable;
import com.jidesoft.swing.TreeSearchable;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;

/**
 * Classe util per traduir els components Jide
 */
public class JideLocalizeUtils {

	private static Logger logger = Logger.getLogger(JideLocalizeUtils.class);

	public static void translateDockingManager(DockingManager dockingManager) {
		Collection<String> frameNames = dockingManager.getAllFrames();
		for (String frameName : frameNames) {
			DockableFrame df = dockingManager.getFrame(frameName);
			JideLocalizeUtils.translateDockableFrame(df);
			// Traduir el panell contingut:
			PanelEx p = ComponentUtils.getDescendantOfClass(PanelEx.class, df.getContentPane());
			// Frames with no PanelEx inside get only the frame-level translation.
			if (p != null) {
				p.translate();
			}
		}
	}

	public static void translateDockableFrame(DockableFrame df) {
		// The frame is translated with its name as key, and only then is its title copied to the
		// side and tab titles, so all three show the translated text.
		GuiConfig.translate(df, df.getName());

		String title = df.getTitle();
		df.setSideTitle(title);
		df.setTabTitle(title);

		// Each action reads keys such as "DockableFrameTitlePane.closeText", "...closeTooltip" and
		// "...closeMnemonic" from the "Jide.DockableFrameTitlePane" bundle.
		JideLocalizeUtils.translateDockableFrameAction("close", df.getCloseAction());
		JideLocalizeUtils.translateDockableFrameAction("floating", df.getFloatingAction());
		JideLocalizeUtils.translateDockableFrameAction("autohide", df.getAutohideAction());
		JideLocalizeUtils.translateDockableFrameAction("maximize", df.getMaximizeAction());
		JideLocalizeUtils.translateDockableFrameAction("dockable", df.getDockableAction());
		JideLocalizeUtils.translateDockableFrameAction("hideAutohide", df.getHideAutohideAction());
	}

	private static void translateDockableFrameAction(String actionName, Action action) {
		String name = GuiConfig.getTransMsg("DockableFrameTitlePane." + actionName + "Text", "Jide.DockableFrameTitlePane");
		String tooltip = GuiConfig.getTransMsg("DockableFrameTitlePane." + actionName + "Tooltip", "Jide.DockableFrameTitlePane");
		String mnemonic = GuiConfig.getTransMsg("DockableFrameTitlePane." + actionName + "Mnemonic", "Jide.DockableFrameTitlePane");

		action.putValue(Action.NAME, name);
		action.putValue(Action.SHORT_DESCRIPTION, tooltip);
		try {
			// The text is parsed as an AWT keystroke and only its key code is kept, so "C" gives
			// the code for C. Text that does not parse throws, and is caught and logged, leaving
			// the earlier mnemonic while name and tooltip are already set.
			action.putValue(Action.MNEMONIC_KEY, KeyStroke.getAWTKeyStroke(mnemonic).getKeyCode());
		}
		catch (Exception e) {
			logger.warn("invalid mnemonic key (lng value: " + mnemonic + ") for action=" + actionName + " : " + e.getMessage());
		}
	}

	/**
	 * Mètode per traduir els missatges possibles dins la SearchableBar.
	 * Instal·la la barra i l'obre amb la tecla indicada.
	 */
	public static SearchableBar installSearchableBar(Searchable searchable, KeyStroke keyStroke, SearchableBar.Installer installer) {
		// The installer is set before the key binding exists, which the action depends on; the
		// searchable's component must be a JComponent.
		final SearchableBar searchableBar = new LocalizedSearchableBar(searchable);
		searchableBar.setInstaller(installer);
		((JComponent) searchable.getComponent()).registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = 8328919754409621715L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key work while focus is on the
				// component or any descendant; the bar is opened first, then its field is focused.
				searchableBar.getInstaller().openSearchBar(searchableBar);
				searchableBar.focusSearchField();
			}
		}, keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		return searchableBar;
	}

	/**
	 * Crea un TreeSearchable amb els missatges traduïts.
	 */
	public static TreeSearchable installSearchable(JTree tree) {
		return new TreeSearchable(tree) {
			
			// JIDE fetches its message texts through this method, so this override replaces the
			// built-in texts; the other overloads do the same for their component types.
			protected String getResourceString(String key) {
				return GuiConfig.getTransMsg(key, "Jide.Searchable");
			}
		};
	}

	/**
	 * Crea un TableSearchable amb els missatges traduïts.
	 */
	public static TableSearchable installSearchable(JTable table) {
		return new TableSearchable(table) {
			
			protected String getResourceString(String key) {
				return GuiConfig.getTransMsg(key, "Jide.Searchable");
			}
		};
	}

	/**
	 * Crea un ListSearchable amb els missatges traduïts.
	 */
	public static ListSearchable installSearchable(JList list) {
		return new ListSearchable(list) {
			
			protected String getResourceString(String key) {
				return GuiConfig.getTransMsg(key, "Jide.Searchable");
			}
		};
	}

	/**
	 * Crea un ComboBoxSearchable amb els missatges traduïts.
	 */
	public static ComboBoxSearchable installSearchable(JComboBox comboBox) {
		return new ComboBoxSearchable(comboBox) {
			
			protected String getResourceString(String key) {
				return GuiConfig.getTransMsg(key, "Jide.Searchable");
			}
		};
	}

	/**
	 * Crea un TextComponentSearchable amb els missatges traduïts.
	 */
	public static TextComponentSearchable installSearchable(JTextComponent textComponent) {
		return new TextComponentSearchable(textComponent) {

			protected String getResourceString(String key) {
				return GuiConfig.getTransMsg(key, "Jide.Searchable");
			}
		};
	}
}
