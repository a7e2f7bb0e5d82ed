package com.brinovik.ftpos.plugin.imagen.views;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftweb.app.manager.Basic;

import org.eclipse.swt.widgets.Composite;

/**
 * 
 * Grilla implementada para mostrar una vista previa de las imagenes que se van a actualizar masivamente en la base. 
 *
 * @param GridRow = tipo de linea de grilla.
 */
public abstract class AbstractImagenGridBuilder<GridRow extends AbstractImagenGridRow<? extends Basic>> extends GridAnnotatedBuilder<AbstractImagenGridRow<? extends Basic>> {

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.GridAnnotatedBuilder#GridAnnotatedBuilder(org.eclipse.swt.widgets.Composite, java.lang.Class)
	 */
	public AbstractImagenGridBuilder(Composite parent, Class<GridRow> gridClass) throws InvalidGridException {
		// gridClass must be the concrete row class; its GridColumn and GridStyle annotations
		// describe the grid.
		super(parent, gridClass);
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.AbstractGridBuilder#selectRow(com.brinovik.ftpos.grid.AbstractGridRow)
	 */
	@Override
	public void selectRow(AbstractImagenGridRow<?> row) {
		// Delegates unchanged. Subclasses can override it to react to row selection.
		super.selectRow(row);
	}


}
