/*
 * Dialog for choosing a condition, backed by a CondicionAsyncProvider built from the given manager
 * and node manager.
 */
package com.brinovik.ftpos.commons.search.condicion;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;

import org.eclipse.swt.widgets.Shell;

public class CondicionSearchDialog extends SimpleSearchDialog<CondicionSearchGridRow>{

	public CondicionSearchDialog(Shell parentShell, IBasicReadOnlyManager<Condicion> manager,INodoManager nodoManager) {
		// The provider is created per dialog, so each dialog searches through its own instance.
		super(Condicion.class, parentShell, CondicionSearchGridRow.class, new CondicionAsyncProvider(manager,nodoManager), "condiciones",0);
	}
}
