/*
 * Sets up inline cell editing for a layer and the registry defaults that go with it.
 * configureTypedLayer adds a handler that turns edit commands into editors and a handler for
 * inline edit events on the layer. configureRegistry makes cells not editable by default and
 * registers the cell editor attribute several times.
 */
package com.brinovik.ftpos.grid.edit.config;

import com.brinovik.ftpos.grid.edit.editor.ZDateCellEditor;
import com.brinovik.ftpos.grid.edit.editor.ZNumericCellEditor;
import com.brinovik.ftpos.grid.edit.editor.ZNumericUnsignedCellEditor;
import com.brinovik.ftpos.grid.edit.editor.ZTextCellEditor;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommandHandler;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.event.InlineCellEditEventHandler;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayer;

public class ZDefaultEditConfiguration extends DefaultEditConfiguration {

	@Override
	public void configureTypedLayer(AbstractLayer layer) {
		// Without this handler, edit commands sent to the layer, such as the one ZKeyEditAction
		// sends, would find no handler here.
		layer.registerCommandHandler(new EditCellCommandHandler());
		layer.registerEventHandler(new InlineCellEditEventHandler(layer));
	}

	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		// This rule carries no display mode or label, so it applies to any cell that has no more
		// specific rule. Columns become editable only through registrations made elsewhere.
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.NEVER_EDITABLE);

		// All five registrations use the same attribute with no display mode or label, so each one
		// takes the slot of the one before. A lookup without a more specific match finds the last
		// one, ZDateCellEditor.
		ICellEditor editor = new TextCellEditor();
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, editor);
		
		editor = new ZTextCellEditor();
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, editor);
		
		editor = new ZNumericCellEditor();
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, editor);
		
		editor = new ZNumericUnsignedCellEditor();
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, editor);
		
		editor = new ZDateCellEditor();
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, editor);
	}

}
