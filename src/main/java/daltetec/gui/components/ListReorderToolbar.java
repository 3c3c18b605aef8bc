/*
 * A vertical toolbar holds four icon buttons (top, up, down, bottom), each with an add/remove
 * listener pair. attachToTable wires all four to moveSelectedTableItem for a table whose model
 * implements IReorderable. That method commits an open cell edit, clamps the target row, moves the
 * selected row and reselects it. Enabling is separate: callers drive setEnabledButtons or
 * updateButtonStates themselves.
 */
package daltetec.gui.components;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableModel;

import daltetec.gui.GuiConfig;
import daltetec.gui.IReorderable;
import daltetec.gui.theme.GuiTheme;
import daltetec.gui.theme.ThemableComponent;

/**
 A toolbar with 4 buttons for moving items up and down.
 */
public class ListReorderToolbar extends JToolBar implements ThemableComponent {

    /**
     * Each button is added to the toolbar as it is created, so constructor order is also
     * top-to-bottom order.
     */
    protected JButton cmdTop;
    protected JButton cmdUp;
    protected JButton cmdDown;
    protected JButton cmdBottom;

    public ListReorderToolbar() {
        super(JToolBar.VERTICAL);

        setOpaque(false);

        cmdTop = createAndAddButton("/daltetec/gui/components/resources/arrow-up-fast.png", "cmdTop");
        cmdUp = createAndAddButton("/daltetec/gui/components/resources/arrow-up.png", "cmdUp");
        cmdDown = createAndAddButton("/daltetec/gui/components/resources/arrow-down.png", "cmdDown");
        cmdBottom = createAndAddButton("/daltetec/gui/components/resources/arrow-down-fast.png", "cmdBottom");
    }

    /**
     * Loads the icon from an absolute classpath path, trims gap and margin, and adds the button to
     * the toolbar before returning it to the caller.
     */
    private JButton createAndAddButton(String resourceName, String name) {
        JButton cmd = new JButton();
        cmd.setIcon(new ImageIcon(getClass().getResource(resourceName)));
        cmd.setIconTextGap(0);
        cmd.setMargin(new Insets(2, 2, 2, 2));
        cmd.setName(name);
        cmd.setOpaque(false);
        super.add(cmd);
        return cmd;
    }

    public void addTopActionListener(ActionListener l) {
        cmdTop.addActionListener(l);
    }

    public void removeTopActionListener(ActionListener l) {
        cmdTop.removeActionListener(l);
    }

    public void addUpActionListener(ActionListener l) {
        cmdUp.addActionListener(l);
    }

    public void removeUpActionListener(ActionListener l) {
        cmdUp.removeActionListener(l);
    }

    public void addDownActionListener(ActionListener l) {
        cmdDown.addActionListener(l);
    }

    public void removeDownActionListener(ActionListener l) {
        cmdDown.removeActionListener(l);
    }

    public void addBottomActionListener(ActionListener l) {
        cmdBottom.addActionListener(l);
    }

    public void removeBottomActionListener(ActionListener l) {
        cmdBottom.removeActionListener(l);
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        theme.setupToolbarButtons(this, true, 0.6f, false);
    }

    /**
     * Attaches this toolbar to a JTable. The model of the table must implement
     * IReorderable
     *
     * @param table
     */
    public void attachToTable(JTable table) {
        // The model is checked once. Without IReorderable a RuntimeException is thrown before any
        // listener is added. irModel keeps this model even if the table's model is later replaced.
        TableModel model = table.getModel();
        if (!(model instanceof IReorderable)) {
            throw new RuntimeException("The model of the JTable must implement the IReorderable interface");
        }
        final IReorderable irModel = (IReorderable) model;
        // Targets are Top 0, Up selected−1, Down selected+1 and Bottom last row. The selected row
        // and row count are read at click time.
        addTopActionListener((ActionEvent e) -> {
            moveSelectedTableItem(table, irModel, 0);
        });
        addUpActionListener((ActionEvent e) -> {
            moveSelectedTableItem(table, irModel, table.getSelectedRow() - 1);
        });
        addDownActionListener((ActionEvent e) -> {
            moveSelectedTableItem(table, irModel, table.getSelectedRow() + 1);
        });
        addBottomActionListener((ActionEvent e) -> {
            moveSelectedTableItem(table, irModel, table.getModel().getRowCount() - 1);
        });
    }

    private void moveSelectedTableItem(JTable table, IReorderable reorderableModel, int newidx) {
        // Committing an open edit first puts its value into the model before rows move.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        // With 5 rows and row 4 selected, Down asks for 5, which is clamped to 4, so moveItem(4,
        // 4) still runs. An empty table clamps to -1 and returns below, as does Up on row 0.
        if (newidx >= table.getModel().getRowCount()) {
            newidx = table.getModel().getRowCount() - 1;
        }

        if (newidx < 0) {
            return;
        }

        // getSelectedRow returns -1 when nothing is selected, so no move happens.
        int rowIdx = table.getSelectedRow();
        if (rowIdx < 0) {
            return;
        }

        reorderableModel.moveItem(rowIdx, newidx);
        // Reselecting the target keeps the moved item selected, so repeated clicks keep moving it.
        table.getSelectionModel().setSelectionInterval(newidx, newidx);
    }

    public void translate() {
        GuiConfig.translate(this, "Global.Components");
    }

    public void setEnabledButtons(boolean topEnabled, boolean upEnabled, boolean downEnabled, boolean bottomEnabled) {
        cmdTop.setEnabled(topEnabled);
        cmdUp.setEnabled(upEnabled);
        cmdDown.setEnabled(downEnabled);
        cmdBottom.setEnabled(bottomEnabled);
    }

    /**
     * Sets the enabled status of the buttons based on whether the selected index is 0 already, etc.
     *
     * @param selIdx
     * @param totalCount
     */
    public void updateButtonStates(int selIdx, int totalCount) {
        // Top and Up need an item above the selection, and Down and Bottom need one below. With
        // totalCount 3, selIdx 0 enables only Down and Bottom, selIdx 2 only Top and Up, and -1
        // disables all four.
        cmdTop.setEnabled(selIdx > 0);
        cmdUp.setEnabled(selIdx > 0);
        cmdDown.setEnabled(selIdx >= 0 && selIdx < totalCount - 1);
        cmdBottom.setEnabled(selIdx >= 0 && selIdx < totalCount - 1);
    }

}
