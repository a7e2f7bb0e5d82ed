/*
 * Dialog for picking entities. It is fed either by an EntidadAsyncProvider backed by a manager,
 * with an initial filter, or by an EntidadExistingListAsyncProvider over a ready-made list. The
 * four-argument constructor sets the description to "entidades" by default.
 */
package com.brinovik.ftpos.commons.search.entidad;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class EntidadSearchDialog extends SimpleSearchDialog<EntidadSearchGridRow> {
		
	public <E extends Entidad> EntidadSearchDialog(Class<E> claseEntidad, Shell parentShell, IGenericEntidadManager manager, String filter) {
		this(claseEntidad, parentShell, manager, filter, "entidades");
	}
	
	public <E extends Entidad> EntidadSearchDialog(Class<E> claseEntidad, Shell parentShell, IGenericEntidadManager manager, String filter, String descripcionElementos) {
		super(claseEntidad, parentShell, EntidadSearchGridRow.class, new EntidadAsyncProvider(manager), descripcionElementos, 0, filter);
    }

    public <E extends Entidad> EntidadSearchDialog(Class<? extends E> claseEntidad, Shell parentShell, List<? extends E> entidades){
		// This form passes no filter string and fixes the description to "entidades".
		super(claseEntidad, parentShell, EntidadSearchGridRow.class, new EntidadExistingListAsyncProvider(entidades), "entidades", 0);
    }
}
