package daltetec.gui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A OptionsButton is a simple select mutually exclusive options, represented by a rounded button
 * with multiple printed options in it.
 */
public class OptionsButton extends JComponent {

	private static int HORIZONTAL_PADDING = 8;
	private static int VERTICAL_PADDING = 2;
	private static int ROUNDED_RADIUS = 12;

	/**
	 * Delegate called on event. You must set this property to respond to the click event.
	 */
	public BiConsumer<OptionsButton, Object> delegate;
	/**
	 * The list is kept as given, not copied; setOptions must be called again to relayout after
	 * changes.
	 */
	private List<Object> options;

	public OptionsButton() {
		super();

		setForeground(Color.darkGray);

		// setup the event listeners that will add the addtional behavior
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only the left button selects, and it acts on press rather than on release.
				if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}

				OptionsButton.this.mouseClicked(e);
			}
		});
	}

	public void setOptions(List<Object> options) {
		this.options = options;
		revalidate();
		repaint();
	}

	/**
	 * Selection is compared by identity (==), so only the same instance held in options paints as
	 * selected.
	 */
	public Object selectedOption = 0;

	/**
	 * Gets the currently selected option.
	 *
	 * @return One of the options set by the setOptions value.
	 */
	public Object getSelectedItem() {
		return selectedOption;
	}

	/**
	 * Sets the current selected option.
	 *
	 * @param option
	 */
	public void setSelectedItem(Object option) {
		// Selection is ignored until options have been set.
		if (options == null) {
			return;
		}

		selectedOption = option;
		repaint();
	}

	/**
	 * The absolute minimum size of the control, in case the control is too small to actually display
	 * the contents correctly. Usually you do not want to modify this.
	 *
	 * @return
	 */
	public Dimension getAbsoluteMinimumSize() {
		// Padding and text height only; option text widths are not included.
		int height = 2 * VERTICAL_PADDING;
		int width = 2 * HORIZONTAL_PADDING;

		if (options != null && options.size() > 0) {

			FontMetrics fm = this.getFontMetrics(getFont());

			height += fm.getHeight();
			width += (options.size() - 1) * 2 * HORIZONTAL_PADDING;
		}

		return new Dimension(width, height);
	}

	@Override
	public Dimension getMinimumSize() {
		// Minimum and maximum both equal the preferred size, so layouts keep the control at its
		// natural size.
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		if (options == null || options.size() == 0) {
			return getAbsoluteMinimumSize();
		}

		FontMetrics fm = this.getFontMetrics(getFont());

		int maxWidth = -1;

		for (Object option : options) {
			String optionStr = option.toString();

			int width = SwingUtilities.computeStringWidth(fm, optionStr);
			if (width > maxWidth) {
				maxWidth = width;
			}
		}

		// Every segment is as wide as the widest option. Widest 50 pixels with 3 options gives (50
		// + 16) * 3 = 198.
		return new Dimension((maxWidth + 2 * HORIZONTAL_PADDING) * options.size(), fm.getHeight() + 2 * VERTICAL_PADDING);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// get the size of the component
		int width = getWidth();
		int height = getHeight();

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		if (options == null || options.size() == 0) {
			return;
		}

		int optionsCount = options.size();

		// setup the rounded clip region
		g2d.setClip(new RoundRectangle2D.Double(0, 0, width - 1, height - 1, ROUNDED_RADIUS, ROUNDED_RADIUS));

		// For example, width 299 with 3 options gives 300 / 3 - 16 = 84 pixels of text per
		// segment.
		float labelWidth = ((float) (width + 1) / optionsCount) - 2 * HORIZONTAL_PADDING;

		FontMetrics fm = this.getFontMetrics(this.getFont());

		int x = HORIZONTAL_PADDING;

		g2d.setFont(getFont());

		int itemLeft = 0;

		for (int i = 0; i < optionsCount; i++) {
			// Right-to-left orientation paints the options in reverse order, matching the index
			// flip in mouseClicked.
			Object option = options.get(getComponentOrientation().isLeftToRight() ? i : optionsCount - i - 1);
			String optionStr = option.toString();

			// paint the caption (icon not implemented)
			Rectangle labelRect = new Rectangle(x, VERTICAL_PADDING, Math.round(labelWidth), height - 2 * VERTICAL_PADDING);
			Rectangle textRect = new Rectangle();
			Rectangle iconRect = new Rectangle();

			// Long captions come back shortened to fit labelRect, and textRect receives the text
			// position.
			String modifiedOption = SwingUtilities.layoutCompoundLabel(
					fm,
					optionStr,
					null,
					0, /*vertical alignment*/
					0, /*horizontal alignment*/
					0,
					0,
					labelRect,
					iconRect,
					textRect,
					0
			);

			Color bg, fg;
			// The selected segment swaps foreground and background colours.
			if (option == selectedOption) {
				bg = getForeground();
				fg = getBackground();
			} else {
				bg = getBackground();
				fg = getForeground();
			}

			g2d.setColor(bg);
			g2d.fillRect(
					x - HORIZONTAL_PADDING,
					0,
					Math.round(labelWidth + 2 * HORIZONTAL_PADDING),
					height - 1
			);

			g2d.setColor(fg);
			g2d.drawString(
					modifiedOption,
					textRect.x,
					textRect.y + fm.getAscent()
			);

			// A divider is drawn on the left edge of every segment except the first.
			if (i > 0) {
				g2d.setColor(this.getForeground());
				g2d.drawLine(itemLeft, 0, itemLeft, height);
			}

			itemLeft += Math.round(labelWidth) + 2 * HORIZONTAL_PADDING;

			x += Math.round(labelWidth) + 2 * HORIZONTAL_PADDING;
		}

		g2d.setClip(null);
		g2d.setColor(getForeground());
		g2d.drawRoundRect(0, 0, width - 1, height - 1, ROUNDED_RADIUS, ROUNDED_RADIUS);
	}

	private void mouseClicked(MouseEvent e) {
		if (options == null || options.size() == 0) {
			return;
		}

		// For example, width 300 with 3 options gives 100 pixels per segment, so x 250 maps to
		// index 2, or to index 0 when right to left.
		int itemWidth = getWidth() / options.size();
		float mouseOption = (e.getX() / itemWidth);
		int newSelectionIndex = Math.min((int) Math.floor(mouseOption), options.size() - 1);

		if (!getComponentOrientation().isLeftToRight()) {
			newSelectionIndex = options.size() - newSelectionIndex - 1;
		}

		Object newSelection;
		// An index out of range selects null. Width 301 with 3 options maps x 300 to index 2.
		if (newSelectionIndex < 0 || newSelectionIndex >= options.size()) {
			newSelection = null;
		} else {
			newSelection = options.get(newSelectionIndex);
		}

		// The delegate runs only when the selection actually changes, compared by identity.
		if (newSelection != selectedOption) {
			selectedOption = newSelection;
			repaint();

			if (delegate != null) {
				delegate.accept(this, selectedOption);
			}
		}
	}

	/**
	 * Test code that displays the button.
	 */
	public static void main(String[] args) {
		try {
			SwingUtilities.invokeAndWait(() -> {
				JPanel cp = new JPanel(new BorderLayout());

				OptionsButton ob = new OptionsButton();
				ob.setFont(new Font("Segoe UI", Font.BOLD, 11));
				ob.setOptions(Arrays.asList(new Object[]{"Exact", "Regex", "Advanced"}));
				cp.add(ob, BorderLayout.CENTER);

				JFrame frame = new JFrame("TEst options button");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setContentPane(cp);
				frame.pack();
				frame.setLocation(200, 200);
				frame.setVisible(true);
			});
		} catch (InvocationTargetException ie) {
			ie.printStackTrace();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

	}
}
