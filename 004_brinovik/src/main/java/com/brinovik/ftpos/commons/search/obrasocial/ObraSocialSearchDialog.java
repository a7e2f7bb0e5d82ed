/*
 * Search dialog for health insurers that plugs an ObraSocialAsyncProvider over the given manager
 * into the generic simple search dialog, labelled "obras sociales", with the caller's text as the
 * initial filter.
 */
package com.brinovik.ftpos.commons.search.obrasocial;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;

import org.eclipse.swt.widgets.Shell;

public class ObraSocialSearchDialog extends SimpleSearchDialog<ObraSocialSearchGridRow> {

	public ObraSocialSearchDialog(Shell parentShell, IEntidadManager<ObraSocial, EntidadRelacion> manager, String filter) {
		super(ObraSocial.class, parentShell, ObraSocialSearchGridRow.class, new ObraSocialAsyncProvider(manager),
				"obras sociales", 0, filter);
	}
}
