package com.brinovik.ftpos.grid.edit.config;

import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.edit.editor.ZNumericCellEditor;
import com.brinovik.ftpos.grid.edit.editor.ZNumericUnsignedCellEditor;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.action.KeyEditAction;
import org.eclipse.nebula.widgets.nattable.edit.command.EditSelectionCommand;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.swt.events.KeyEvent;

/**
 * Starts editing from a typed key only when the character suits the selected column's editor. The
 * editor is seeded with that character.
 */
public class ZKeyEditAction<K> extends KeyEditAction {
	
	private final SelectionLayer selectionLayer;
	private Map<String, AbstractGridBuilder.ColumnData> columnsData = new LinkedHashMap<String, AbstractGridBuilder.ColumnData>();
	
	public ZKeyEditAction(SelectionLayer selectionLayer, Map<String, AbstractGridBuilder.ColumnData> columnsData) {
		this.selectionLayer = selectionLayer;
		this.columnsData = columnsData;
	}
	
	@Override
	public void run(NatTable natTable, KeyEvent event) {
		
		Collection<ILayerCell> selectedCells		= selectionLayer.getSelectedCells();
		
		/*
		 * If there were no cells selected, there is nothing to do here.
		 */
		if (selectedCells.isEmpty()) return;
		
		/*
		 * Only checking first selected cell. We assume that all selected cells are edited in the same way.
		 */
		ILayerCell				layerCell			= selectedCells.iterator().next();
		// This is a position in the selection layer's coordinates, which shift when columns move
		// or are hidden.
		int						columnPosition		= layerCell.getColumnPosition();
		
		AbstractGridBuilder.ColumnData				colData				= null, cd;
		Iterator<AbstractGridBuilder.ColumnData>	itCols				= columnsData.values().iterator();
		while (itCols.hasNext()) {
			cd = itCols.next();
			// Comparing indexes keeps the lookup stable under reordering. The first ColumnData
			// with that index wins.
			if (cd.getColumnIndex() == selectionLayer.getColumnIndexByPosition(columnPosition)) {
				colData = cd;
				break;
			}
		}
		
		// Matches nothing unless the column is known
		String regex							= "$^";
		
		if (colData != null) {
			// The first instanceof test that matches decides. If one editor class extends another,
			// the subclass must be tested first.
			if (colData.getTableColumn().editor.getCellEditor() instanceof ZNumericUnsignedCellEditor)
				regex							= ZNumericUnsignedCellEditor.NUMERIC_UNSIGNED_SYMBOLS_REGEX;
			else if (colData.getTableColumn().editor.getCellEditor() instanceof ZNumericCellEditor)
				regex							= ZNumericCellEditor.NUMERIC_SYMBOLS_REGEX;
			else if (colData.getTableColumn().editor.getCellEditor() instanceof CheckBoxCellEditor)
				regex							= String.valueOf((char)32);
			else
				regex							= 
					ZDefaultKeyEventMatcher.anyPrintableCharacterRegex;
		}
		
		/*
		 * If the typed character is allowed for the column's editor, start editing
		 * and use that character to set the value in the editor.
		 */
		Character character						= null;
		Character key							= event.character;
		String	sKey							= key.toString();
		
		// A rejected key is ignored and no editor opens.
		if (sKey.matches(regex)) {
			character							= key;
			//Trigger the edit command
			natTable.doCommand(new EditSelectionCommand(natTable, natTable.getConfigRegistry(), character));
		}
	}
}
