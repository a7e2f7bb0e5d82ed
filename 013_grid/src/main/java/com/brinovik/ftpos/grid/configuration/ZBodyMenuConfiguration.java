/*
 * NatTable UI binding that opens a caller-supplied SWT menu on a right mouse press in the body
 * region. The constructor ties the menu's lifetime to the table through a dispose listener.
 * configureUiBindings, later invoked by NatTable's configuration, binds the popup action to that
 * same menu.
 */
package com.brinovik.ftpos.grid.configuration;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Menu;

public class ZBodyMenuConfiguration extends AbstractUiBindingConfiguration {

	private final Menu bodyMenu;
	
	/**
	 * Takes ownership of the menu: disposing the table disposes it too, so the menu cannot be
	 * reused once the table is gone.
	 */
	public ZBodyMenuConfiguration(NatTable natTable, Menu menu) {
		this.bodyMenu = menu;

		// Dispose menus when the table gets disposed
		natTable.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				ZBodyMenuConfiguration.this.bodyMenu.dispose();
			}
		});
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// SWT.NONE as the state mask means only a right press without modifier keys matches.
		uiBindingRegistry.registerMouseDownBinding(
				new MouseEventMatcher(SWT.NONE, GridRegion.BODY, MouseEventMatcher.RIGHT_BUTTON), new PopupMenuAction(
						this.bodyMenu));
	}
}
