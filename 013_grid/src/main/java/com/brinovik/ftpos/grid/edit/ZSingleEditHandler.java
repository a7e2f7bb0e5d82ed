/*
 * Writes an editor's value into one fixed cell and then moves the selection. commit sends an
 * UpdateDataCommand for the stored column and row positions through the stored layer. Only when a
 * layer handles that command is the editor closed and the selection moved one cell in the
 * requested direction.
 */
package com.brinovik.ftpos.grid.edit;

import org.eclipse.nebula.widgets.nattable.edit.ICellEditHandler;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.MoveSelectionCommand;

@Deprecated
public class ZSingleEditHandler implements ICellEditHandler {
	
	private final ICellEditor cellEditor;
	private final ILayer layer;
	private final int columnPosition;
	private final int rowPosition;

	public ZSingleEditHandler(ICellEditor cellEditor, ILayer layer, int columnPosition,
			int rowPosition) {
		this.cellEditor			= cellEditor;
		this.layer				= layer;
		this.columnPosition		= columnPosition;
		this.rowPosition		= rowPosition;
	}

	@Override
	public boolean commit(Object canonicalValue, SelectionLayer.MoveDirectionEnum direction) {
		
		boolean committed		= false;
		
		try {
			committed 			= layer.doCommand(new UpdateDataCommand(layer, columnPosition, rowPosition, canonicalValue));
			// A refused update returns false before close(), so the editor stays open with the
			// user's input.
			if (!committed) return committed;
			
			cellEditor.close();
			
			// NONE and any other direction reach default and leave the selection unchanged.
			switch (direction) {
				case UP:
					// Step size 1 with the shift and ctrl flags false moves the selection one cell
					// without extending it.
					layer.doCommand(new MoveSelectionCommand(SelectionLayer.MoveDirectionEnum.UP, 1, false, false));
					break;
				case DOWN:
					layer.doCommand(new MoveSelectionCommand(SelectionLayer.MoveDirectionEnum.DOWN, 1, false, false));
					break;
				case LEFT:
					layer.doCommand(new MoveSelectionCommand(SelectionLayer.MoveDirectionEnum.LEFT, 1, false, false));
					break;
				case RIGHT:
					layer.doCommand(new MoveSelectionCommand(SelectionLayer.MoveDirectionEnum.RIGHT, 1, false, false));
					break;
				default:
					break;
			}
		} catch (IndexOutOfBoundsException e) {
		}
		
		// An IndexOutOfBoundsException thrown during the update leaves this false, but one thrown
		// during the move leaves it true.
		return committed;
	}

}
