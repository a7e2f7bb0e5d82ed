/*
 * Builds a column-header popup menu once with NatTable's PopupMenuBuilder and opens it on a right
 * mouse press over the column header. Hide, show-all, auto-resize, style and rename items are
 * always present. The model's column-category, column-group and filter-row flags each add a
 * separator and further items, in that order. The built menu is disposed together with the table.
 */
package com.brinovik.ftpos.grid.configuration;

import com.brinovik.ftpos.grid.model.ZTableModel;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Menu;

public class ZRightClickColumnHeaderMenuConfiguration extends
		AbstractUiBindingConfiguration {

	private final Menu colHeaderMenu;
	
	public ZRightClickColumnHeaderMenuConfiguration(NatTable natTable, ZTableModel tableModel) {
		PopupMenuBuilder builder = new PopupMenuBuilder(natTable)
				.withHideColumnMenuItem()
				.withShowAllColumnsMenuItem()
				.withAutoResizeSelectedColumnsMenuItem()
				.withColumnStyleEditor("Customize column")
				.withColumnRenameDialog("Rename column");
		
		// Each optional group starts with a separator; with only the filter row enabled, for
		// example, the menu gets one separator followed by the two filter items.
		if(tableModel.isEnableColumnCategories()) {
			builder.withSeparator();
			builder.withCategoriesBasedColumnChooser("Select columns");
		}
		
		if(tableModel.isEnableColumnGroups()) {
			builder.withSeparator();
			builder.withColumnChooserMenuItem("Choose columns");
		}
		
		if(tableModel.isEnableFilterRow()) {
			builder.withSeparator();
			builder.withClearAllFilters("Clear all filters");
			builder.withToggleFilterRow("Toggle filter row");
		}
		
		// The SWT menu is created here, so later changes to the model flags do not alter it.
		colHeaderMenu = builder.build();
		
		// add a dispose listener
		addDisposeListeners(natTable);
	}
	
	private void addDisposeListeners(NatTable natTable) {
		natTable.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				colHeaderMenu.dispose();
			}
		});
	}
	
	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// Only an unmodified right press matches; a right click held with Ctrl or Shift is not
		// bound here.
		uiBindingRegistry.registerMouseDownBinding(new MouseEventMatcher(
				SWT.NONE, GridRegion.COLUMN_HEADER, MouseEventMatcher.RIGHT_BUTTON), new PopupMenuAction(colHeaderMenu));
	}
}
