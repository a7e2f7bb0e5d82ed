package com.brinovik.ftpos.grid.sort.command;

import com.brinovik.ftpos.grid.sort.ZSortHeaderLayer;

import org.eclipse.nebula.widgets.nattable.command.AbstractLayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.event.SortColumnEvent;
import org.eclipse.swt.custom.BusyIndicator;

/**
 * Handles the {@link ZSortColumnCommand} for {@link SortHeaderLayer}, changes the order
 * of items in the underlying layers within the {@link ISortModel} and fires an
 * {@link SortColumnEvent}.
 * 
 * Supports explicit ascending sort direction selection.
 *
 */
public class ZSortCommandHandler <T> extends AbstractLayerCommandHandler<ZSortColumnCommand>{
	
	private final ISortModel sortModel;
	private final SortHeaderLayer<T> sortHeaderLayer;
	
	// -- store the new sort direction to be able to use it within the sort runner
	private SortDirectionEnum newSortDirection = null;

	public ZSortCommandHandler(ISortModel sortModel, ZSortHeaderLayer<T> sortHeaderLayer) {
		this.sortModel = sortModel;
		this.sortHeaderLayer = sortHeaderLayer;
	}
	
	@Override
	public boolean doCommand(final ZSortColumnCommand command) {
		// A given index wins over the position. For example, index 3 sorts model column 3 even if
		// that column is now shown at position 0.
		final int columnIndex = command.isByIndex() ? command.getColumnIndex() : command.getLayer().getColumnIndexByPosition(command.getColumnPosition());
		
		boolean orderDirectionAsc = command.isOrderDirectionAsc();
		// Forcing ascending repeats ASC even when the column is already ASC. Otherwise the
		// column's current direction advances to the next one in the model's cycle.
		if(orderDirectionAsc) {
			newSortDirection = SortDirectionEnum.ASC;
		} else {
			newSortDirection = sortModel.getSortDirection(columnIndex).getNextSortDirection();
		}
				
		// The runner reads the field, not a local copy, so the direction set above must be
		// assigned before it runs.
		Runnable sortRunner = new Runnable() {
			
			@Override
			public void run() {
				sortModel.sort(columnIndex, newSortDirection, command.isAccumulate());
			}
		};
		// With a null display, the busy cursor is shown on the current thread's display. The
		// runner runs synchronously either way.
		BusyIndicator.showWhile(null, sortRunner);

		// Fired only after the sort has finished. The event carries the column position, even when
		// the sort was addressed by index.
		SortColumnEvent sortEvent = new SortColumnEvent(sortHeaderLayer, command.getColumnPosition());
		sortHeaderLayer.fireLayerEvent(sortEvent);

		return true;
	}

	@Override
	public Class<ZSortColumnCommand> getCommandClass() {
		return ZSortColumnCommand.class;
	}

}
