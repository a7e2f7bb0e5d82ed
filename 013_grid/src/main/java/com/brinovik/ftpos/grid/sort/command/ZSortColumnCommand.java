package com.brinovik.ftpos.grid.sort.command;

import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.sort.command.SortColumnCommand;

/**
 * Extends from SortColumnCommand and adds a optional columnIndex property to be able to address 
 * the actual column to sort by its index. This is helpful for sorting of
 * dynamic columns, i.e. when the order of columns is rearranged or columns
 * are added or removed as the index will stay the same where the position
 * will change within the underlying layers.
 *
 */
public class ZSortColumnCommand extends SortColumnCommand{
	
	/**
	 * Optional column index, -1 if no column index will be provided
	 */
	private int columnIndex = -1;
	
	/**
	 * explicit sort order direction, true to force ASC, false to use the next sort direction
	 */
	private boolean orderDirectionAsc = false;	

	/**
	 * Default constructor to fire a SortColumnCommand using 
	 * the viewport position of the column
	 * 
	 * @param layer
	 * @param columnPosition
	 * @param accumulate
	 */
	public ZSortColumnCommand(ILayer layer, int columnPosition, boolean accumulate) {
		// A column index of -1 marks the command as position-based, so isByIndex() is false.
		this(layer, columnPosition, accumulate, -1);
	}
	
	/**
	 * Additional constructor that allows to specify the column
	 * to sort by using the index of the column within an underlying
	 * layer.
	 * 
	 * @param layer as usual
	 * @param columnPosition as usual
	 * @param accumulate as usual
	 * @param columnIndex index of the column to identify the column by
	 */
	public ZSortColumnCommand(ILayer layer, int columnPosition, boolean accumulate, int columnIndex) {
		// The column index is kept as given. Any negative value falls back to the column position.
		super(layer, columnPosition, accumulate);
		this.columnIndex = columnIndex;
	}

	/**
	 * Additional constructor that allows to specify the column
	 * to sort by using the index of the column within an underlying
	 * layer and the explicit sort direction.
	 * 
	 * @param layer as usual
	 * @param columnPosition as usual
	 * @param accumulate as usual
	 * @param columnIndex index of the column to identify the column by
	 * @param orderDirectionAsc true to force sorting in ASC, false to use the next sort direction
	 */
	public ZSortColumnCommand(ILayer layer, int columnPosition, boolean accumulate, int columnIndex, boolean orderDirectionAsc) {
		// With orderDirectionAsc set to true, the column sorts ascending on every call instead of
		// cycling through the directions.
		super(layer, columnPosition, accumulate);
		this.columnIndex = columnIndex;
		this.orderDirectionAsc = orderDirectionAsc;
	}

	/**
	 * Used by cloneCommand. It copies both extra fields, so a clone passed down through the layers
	 * keeps the index and the forced direction.
	 */
	protected ZSortColumnCommand(ZSortColumnCommand command) {
		super(command);
		this.columnIndex = command.columnIndex;
		this.orderDirectionAsc = command.isOrderDirectionAsc();
	}

	/**
	 * @return true if a columnIndex was provided
	 */
	public boolean isByIndex() {
		// Index 0 is a valid index. Only negative values mean that no index was given.
		if(this.columnIndex >= 0)
			return true;

		return false;
	}

	/**
	 * @return The columnIndex or -1 if none was set.
	 */
	public int getColumnIndex() {
		return this.columnIndex;
	}
	
	/**
	 * @return the explicit sort direction
	 */
	public boolean isOrderDirectionAsc() {
		return orderDirectionAsc;
	}
	
	@Override
	public ZSortColumnCommand cloneCommand(){
		return new ZSortColumnCommand(this);
	}

}
