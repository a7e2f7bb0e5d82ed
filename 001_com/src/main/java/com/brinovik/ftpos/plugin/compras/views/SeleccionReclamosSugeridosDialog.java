/*
 * Shows suggested claims (a list of Valor) as checkable rows in a search dialog with no filter
 * area, no cancel button and no key or mouse confirmation of a row. The user cannot dismiss the
 * dialog before accepting: the return code starts at CANCEL, and shell-close requests pass through
 * only once it is OK. On accept, the ticked rows are copied into the list that getSelected()
 * returns.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.plugin.compras.model.SeleccionReclamosSugeridosGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.SeleccionReclamosSugeridosAsyncProvider;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeleccionReclamosSugeridosDialog extends SimpleSearchDialog<SeleccionReclamosSugeridosGridRow> {

	private final List<SeleccionReclamosSugeridosGridRow> reclamosSeleccionados = new ArrayList<>();
	private final List<Valor> reclamosSugeridos;

	public SeleccionReclamosSugeridosDialog(Shell parentShell, List<Valor> reclamosSugeridos, String nroFactura) {
		super(null, parentShell, SeleccionReclamosSugeridosGridRow.class, new SeleccionReclamosSugeridosAsyncProvider(reclamosSugeridos), "reclamos", 0, null);
		this.reclamosSugeridos = reclamosSugeridos;
		setConfirmWhenUniqueResult(false);
		setShowFilterArea(false);
		setWithCancelButton(false);
		// the shell can only be closed once the user has accepted
		setReturnCode(Window.CANCEL);
		// A blank or null invoice number leaves the inherited title unchanged.
		if(StringUtils.isNotBlank(nroFactura)){
			setWindowTitle(getWindowTitle()+" - Nro Factura: "+nroFactura);
		}
	}

	@Override
	protected void addConfirmRowSelectionKeyEventListener() {
	}

	@Override
	protected void addMouseListener() {
	}

	@Override
	protected void handleShellCloseEvent() {
		if(getReturnCode()==Window.OK){
			super.handleShellCloseEvent();
		}
	}

	@Override
	protected void okPressed() {
		// Appends without clearing, so a second accept would add the same rows again.
		for(SeleccionReclamosSugeridosGridRow row: getRows())
			if(row.isSelected())
				reclamosSeleccionados.add(row);
		
		
		logger.trace("Usuario acepta diálogo de reclamos sugeridos. Selecciona "+reclamosSeleccionados.size()+" / "+reclamosSugeridos.size());
		
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
	}
	
	public List<SeleccionReclamosSugeridosGridRow> getSelected() {
		return reclamosSeleccionados;
	}

}
