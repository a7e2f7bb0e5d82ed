/*
 * Search dialog for entity groups, backed by a GrupoDeEntidadesAsyncProvider built from the group
 * and node managers. The element description is the translated text for the entityGroups key, and
 * the given filter string goes to the superclass.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

import org.eclipse.swt.widgets.Shell;

public class GrupoDeEntidadesSearchDialog extends SimpleSearchDialog<GrupoDeEntidadesSearchGridRow> {

	public GrupoDeEntidadesSearchDialog(Shell parentShell, IBasicReadOnlyManager<GrupoDeEntidades> manager, INodoManager nodoManager, String filter) {
		super(GrupoDeEntidades.class, parentShell, GrupoDeEntidadesSearchGridRow.class, new GrupoDeEntidadesAsyncProvider(manager, nodoManager), MessagesManager.tra("@@entityGroups"), filter);
	}

	/**
	 * The minimum character count goes to the superclass ahead of the filter, the reverse of this
	 * constructor's parameter order.
	 */
	public GrupoDeEntidadesSearchDialog(Shell parentShell, IBasicReadOnlyManager<GrupoDeEntidades> manager, INodoManager nodoManager, String filter, int minChars) {
		super(GrupoDeEntidades.class, parentShell, GrupoDeEntidadesSearchGridRow.class, new GrupoDeEntidadesAsyncProvider(manager, nodoManager), MessagesManager.tra("@@entityGroups"), minChars, filter);
	}
}
