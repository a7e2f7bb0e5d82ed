/*
 * Binds mouse presses on body cells that carry a given column label to a ButtonCellPainter, which
 * NatTable accepts as a mouse action. Left and right presses are registered with separate
 * matchers, so either button triggers the painter's click handling.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.painter.cell.ButtonCellPainter;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellLabelMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;

public class ButtonClickConfiguration extends AbstractUiBindingConfiguration {
	
	private final ButtonCellPainter buttonPainter;
	private final String columnLabel;

	/**
	 * columnLabel must equal a label attached to the button cells, or the matchers never fire.
	 */
	public ButtonClickConfiguration(ButtonCellPainter buttonPainter, String columnLabel) {
		this.buttonPainter = buttonPainter;
		this.columnLabel = columnLabel;
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// Register mouse down EventMatchers mapping to the button
		// cell painter. We filter the mouse events so that they match only when
		// they occur on cells containing a button
		
		@SuppressWarnings("deprecation")
		CellLabelMouseEventMatcher mouseRightEventMatcher = new CellLabelMouseEventMatcher(
				GridRegion.BODY, MouseEventMatcher.RIGHT_BUTTON, columnLabel);

		@SuppressWarnings("deprecation")
		CellLabelMouseEventMatcher mouseLeftEventMatcher = new CellLabelMouseEventMatcher(
				GridRegion.BODY, MouseEventMatcher.LEFT_BUTTON, columnLabel);
		
		// Only mouse-down is bound; the matchers reject presses outside the labelled cells or
		// outside the body region.
		uiBindingRegistry.registerMouseDownBinding(mouseRightEventMatcher, buttonPainter);
		uiBindingRegistry
				.registerMouseDownBinding(mouseLeftEventMatcher, buttonPainter);
	}
}
