/*
 * Dialog listing the treatment types of one Entidad. Its rows come from a
 * TipoTratamientoAsyncProvider built over the given manager and entity. It passes no initial
 * filter and hides the filter area, so the user picks from the provider's full list.
 */
package com.brinovik.ftpos.commons.search.tipotratamiento;

import com.brinovik.ftpos.clasificacionNorma.manager.IClasificacionNormaManager;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import org.eclipse.swt.widgets.Shell;

public class TipoTratamientoSearchDialog extends SimpleSearchDialog<TipoTratamientoSearchGridRow>{

	public TipoTratamientoSearchDialog(Shell parentShell,
			IClasificacionNormaManager clasificacionNormaManager, Entidad entidad) {

		super(TipoTratamiento.class, parentShell, TipoTratamientoSearchGridRow.class, new TipoTratamientoAsyncProvider(clasificacionNormaManager, entidad),
				"Tipo de Tratamiento", 0, null);
		setShowFilterArea(false);
	}

}
