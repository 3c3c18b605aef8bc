/*
 * Each constructor lets JComboBox build the box, then passes it to
 * SwingUtils.fixComboDropDownToFitLargeItems, so any new constructor needs the same final call.
 */
package daltetec.gui.components;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import daltetec.gui.utils.SwingUtils;

/**
 * A combo box whose drop-down is adjusted to fit large items.
 */
public class ITComboBox extends JComboBox {

    public ITComboBox() {
        super();

        SwingUtils.fixComboDropDownToFitLargeItems(this);
    }

    public ITComboBox(Object[] items) {
        super(items);

        SwingUtils.fixComboDropDownToFitLargeItems(this);
    }

    public ITComboBox(ComboBoxModel aModel) {
        super(aModel);

        SwingUtils.fixComboDropDownToFitLargeItems(this);
    }

}
