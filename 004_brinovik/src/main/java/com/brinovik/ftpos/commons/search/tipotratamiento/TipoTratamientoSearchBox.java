/*
 * Search box for a treatment type tied to one Entidad. It keeps the classification manager and
 * that entity, and each getNewDialog call builds a TipoTratamientoSearchDialog over both. The
 * box's typed text is not passed to that dialog.
 */
package com.brinovik.ftpos.commons.search.tipotratamiento;

import com.brinovik.ftpos.clasificacionNorma.manager.IClasificacionNormaManager;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import org.eclipse.swt.widgets.Composite;

public class TipoTratamientoSearchBox extends SearchBox<TipoTratamientoSearchGridRow> {

	private final IClasificacionNormaManager manager;
	private final Entidad entidad;

	public TipoTratamientoSearchBox(Composite parent, int style,
			IClasificacionNormaManager manager, Entidad entidad) {
		super(parent, style, "Tipo:", "<Seleccione un Tipo>", 0);
		this.manager = manager;
		this.entidad = entidad;
	}

	@Override
	protected SimpleSearchDialog<TipoTratamientoSearchGridRow> getNewDialog() {
		return new TipoTratamientoSearchDialog(getShell(), this.manager, this.entidad);
	}

	/**
	 * Wraps the entity in a grid row and passes it to the row-based setValue.
	 */
	public void setValue(TipoTratamiento tipoTratamiento) {
		this.setValue(new TipoTratamientoSearchGridRow(tipoTratamiento));
	}

}
