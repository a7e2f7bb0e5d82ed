/*
 * Search dialog for remito vouchers, built on the shared comprobante search dialog. The
 * constructor turns off the automatic first search and resolves once the default sub-type of the
 * TipoValor with ID_REMITO_DE_PROVEEDOR. show() builds the dialog, pins the sub-type selector to
 * that value and locks it, and writes the reception operation types into the provider filter under
 * "tiposOperaciones". It then runs the search and hands control to the base dialog, returning the
 * row it yields. The two validation hooks accept every input.
 */
package com.brinovik.ftpos.plugin.stock.search.valor;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteAsyncProvider;
import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteSearchDialog;
import com.brinovik.ftpos.commons.search.valor.ComprobanteAsyncProvider;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class ComprobanteRemitoSearchDialog extends AbstractComprobanteSearchDialog<ComprobanteSearchGridRow> {
	private final SubTipoValor subTipoValor;
	private final List<TipoOperacion> operacionesRecepcionPedido;

	public ComprobanteRemitoSearchDialog(final Shell parentShell, final ICoreManager coreManager,
			final IPuestoVentaManager puestoVentaManager, final IFTPosUsuarioManager usuarioManager,
			final PuestoVentaThin puestoVenta, final List<SubTipoValor> subTiposValor,
			final TipoOperacionProvider tipoOperacionProvider, final ILocalSession localSession,
			final List<TipoOperacion> operacionesRecepcionPedido, final IEntidadManager<Caja, EntidadRelacion> cajaManager) {
	    super(ComprobanteSearchGridRow.class, parentShell, coreManager, puestoVentaManager, usuarioManager,
	    	puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
	    this.operacionesRecepcionPedido = operacionesRecepcionPedido;
	    // No search runs at creation; show() starts the first one through refilter() once both
	    // filters are in place.
	    setSearchOnCreate(false);
	    subTipoValor = coreManager.getValorManager().getSubTipoValorDefault(
	    	coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_REMITO_DE_PROVEEDOR));
    }

	@Override
    protected AbstractComprobanteAsyncProvider<ComprobanteSearchGridRow> createProvider() {
	    // The provider gets the coreManager and tipoOperacionProvider that the constructor passed
	    // to the base class.
	    return new ComprobanteAsyncProvider(coreManager, tipoOperacionProvider);
    }
	
	@Override
	public ComprobanteSearchGridRow show()
	{
		// create() runs first, and refilter() runs before super.show(), so the first result list
		// already reflects the locked sub-type and the operation filter.
		create();
		subTipoValorSB.setValue(subTipoValor);
		subTipoValorSB.setEnabled(false);
		// Both a null list and an empty list leave this copy empty, and the filter entry then
		// becomes null rather than an empty list.
		List<TipoOperacion> tiposOperaciones = new ArrayList<>();
		if(operacionesRecepcionPedido!=null){
			tiposOperaciones.addAll(operacionesRecepcionPedido);
		}
		getDataAsyncProvider().getFilter().put("tiposOperaciones", !tiposOperaciones.isEmpty()?tiposOperaciones:null);
		refilter();
		// Both branches below yield the value of row, so the result is whatever super.show()
		// produced, including null.
		row = super.show();
		if(row!=null)
			return row;
		return null;
	}

    /**
     * Every operation is treated as rescatable in this dialog.
     */
    protected boolean isRescatable(final Operacion operacion) {
	    return true;
    }

    /**
     * This check passes for every selected row.
     */
    protected boolean validarCrearOperacionEdicionFormasPago(final ComprobanteSearchGridRow selectedRow) {
	    return true;
    }
}
