/*
 * Replaces the default edit bindings of a grid body with its own set. Editing can start in three
 * ways: by F2, by typing a character that ZDefaultKeyEventMatcher accepts, or by a single mouse
 * click on a cell that has an editor or on a check box. Typed characters go to ZKeyEditAction,
 * which reads the shared column map and the selection layer to decide which characters open the
 * column's editor.
 */
package com.brinovik.ftpos.grid.edit.config;

import com.brinovik.ftpos.grid.AbstractGridBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.edit.action.KeyEditAction;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditBindings;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellEditorMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;

public class ZDefaultEditBindings<K> extends DefaultEditBindings {
	
	private final SelectionLayer selectionLayer;
	private Map<String, AbstractGridBuilder.ColumnData> columnsData = new LinkedHashMap<String, AbstractGridBuilder.ColumnData>();
	
	public ZDefaultEditBindings(SelectionLayer selectionLayer, Map<String, AbstractGridBuilder.ColumnData> columnsData) {
		this.selectionLayer = selectionLayer;
		// The caller's map replaces the initial empty one, and the same map is passed on to each
		// ZKeyEditAction.
		this.columnsData = columnsData;
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// F2 with no modifier opens the editor with no initial character.
		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.NONE, SWT.F2), new KeyEditAction());
		
		// The matcher accepts any character in its printable set. ZKeyEditAction then narrows that
		// set using the editor of the first selected cell's column. For example, with a
		// ZNumericCellEditor column, a letter matches here but does not start an edit.
		uiBindingRegistry.registerKeyBinding(
				new ZDefaultKeyEventMatcher(), new ZKeyEditAction<K>(selectionLayer, columnsData));		

		
		// Text, combo box and date editors open on a single click, and check boxes on a click on
		// the box.
		uiBindingRegistry.registerFirstSingleClickBinding(
				new CellEditorMouseEventMatcher(GridRegion.BODY), new MouseEditAction());

		// A click opens a check box's editor only when the click falls on the CheckBoxPainter
		// itself.
		uiBindingRegistry.registerFirstSingleClickBinding(
				new CellPainterMouseEventMatcher(GridRegion.BODY, MouseEventMatcher.LEFT_BUTTON, CheckBoxPainter.class), new MouseEditAction());
		
	}
}
