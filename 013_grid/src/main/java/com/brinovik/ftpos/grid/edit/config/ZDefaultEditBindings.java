package com.brinovik.ftpos.grid.edit.config;

import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.edit.editor.ZDateCellEditor;
import com.brinovik.ftpos.grid.edit.editor.ZTextCellEditor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.edit.action.CellEditDragMode;
import org.eclipse.nebula.widgets.nattable.edit.action.KeyEditAction;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditBindings;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.BodyCellEditorMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.swt.SWT;

/**
 * F2 opens the editor for any cell. Typed characters go through ZKeyEditAction, which filters them
 * by the column's editor.
 */
public class ZDefaultEditBindings<K> extends DefaultEditBindings {
	
	private final SelectionLayer selectionLayer;
	/**
	 * The constructor replaces this empty map with the caller's map. The same instance is then
	 * handed to ZKeyEditAction.
	 */
	private Map<String, AbstractGridBuilder.ColumnData> columnsData = new LinkedHashMap<String, AbstractGridBuilder.ColumnData>();
	
	public ZDefaultEditBindings(SelectionLayer selectionLayer, Map<String, AbstractGridBuilder.ColumnData> columnsData) {
		this.selectionLayer = selectionLayer;
		this.columnsData = columnsData;
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// F2 starts editing without seeding a character, so it skips the per-column character
		// filter.
		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.NONE, SWT.F2), new KeyEditAction());
		
		uiBindingRegistry.registerKeyBinding(
				new ZDefaultKeyEventMatcher(), new ZKeyEditAction<K>(selectionLayer, columnsData));		

		
		// Text, check box and combo box editors open on a single click. A drag that starts on such
		// a cell is handled by the edit drag mode.
		uiBindingRegistry.registerFirstSingleClickBinding(
				new BodyCellEditorMouseEventMatcher(ZTextCellEditor.class), new MouseEditAction());
		uiBindingRegistry.registerFirstMouseDragMode(
				new BodyCellEditorMouseEventMatcher(ZTextCellEditor.class), new CellEditDragMode());

		uiBindingRegistry.registerFirstSingleClickBinding(
				new BodyCellEditorMouseEventMatcher(CheckBoxCellEditor.class), new MouseEditAction());
		uiBindingRegistry.registerFirstMouseDragMode(
				new BodyCellEditorMouseEventMatcher(CheckBoxCellEditor.class), new CellEditDragMode());
		
		uiBindingRegistry.registerFirstSingleClickBinding(
				new BodyCellEditorMouseEventMatcher(ComboBoxCellEditor.class), new MouseEditAction());
		uiBindingRegistry.registerFirstMouseDragMode(
				new BodyCellEditorMouseEventMatcher(ComboBoxCellEditor.class), new CellEditDragMode());
		
		// The date editor gets a click binding but no drag mode.
		uiBindingRegistry.registerFirstSingleClickBinding(
				new BodyCellEditorMouseEventMatcher(ZDateCellEditor.class), new MouseEditAction());
		
	}
}
