/*
 * Single-selection dialog that lists cajas through a CajaAsyncProvider built from the given
 * managers, sets a translated window title and turns off keyboard confirmation of a selection.
 */
package com.brinovik.ftpos.commons.search.caja;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import org.eclipse.swt.widgets.Shell;

public class CajaSearchDialog extends SimpleSearchDialog<CajaSearchGridRow> {

	public CajaSearchDialog(Shell parentShell, IEntidadManager<Caja, EntidadRelacion> cajaManager, IValorManager valorManager, String filter) {
		// One provider is created per dialog, and the filter string seeds its search.
		super(Caja.class, parentShell, CajaSearchGridRow.class, new CajaAsyncProvider(cajaManager, valorManager), "cajas", 0, filter);
	}

	@Override
	protected void addMouseListener() {
		// This override only sets the translated window title and adds no mouse listener.
		getShell().setText(MessagesManager.tra("@@SeleccionCajas"));
	}

	/**
	 * Sin confirmación de selección por teclado.
	 */
	@Override
	protected void addConfirmRowSelectionKeyEventListener() {
		
	}
}
