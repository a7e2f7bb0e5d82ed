/*
 * Search dialog that opens preset to one value subtype and to the EstadoValor.INGRESADO state,
 * then returns the rows the user picked. show() fixes the filter order: create the dialog, set the
 * subtype and state, clear the point-of-sale box, refilter, and only then block in myShow(). Which
 * operations count as rescatable is narrowed here to two fixed operation types.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteAsyncProvider;
import com.brinovik.ftpos.commons.search.valor.ComprobanteAsyncProvider;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class ComprobanteIngresadoSearchDialog extends AbstractComprobanteVentaSearchDialog<ComprobanteSearchGridRow> {

	private Operacion operacionSelected;
	private final boolean selectRow = false;

	public ComprobanteIngresadoSearchDialog(Shell parentShell, ICoreManager coreManager,
			IPuestoVentaManager puestoVentaManager, IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta,
			List subTiposValor, TipoOperacionVentaProvider tipoOperacionProvider, ILocalSession localSession,
			IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		super(ComprobanteSearchGridRow.class, parentShell, coreManager, puestoVentaManager, usuarioManager,
				puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
		// Searching is left off at creation, because show() sets the filters itself after create()
		// and then calls refilter().
		setSearchOnCreate(false);
	}

	@Override
	protected AbstractComprobanteAsyncProvider createProvider() {
		return new ComprobanteAsyncProvider(coreManager, tipoOperacionProvider);
	}

	public List<ComprobanteSearchGridRow> show(SubTipoValor subTipoValor) {

		// create() runs first, because the lines below write straight into the filter boxes.
		create();
		subTipoValorSB.setValue(subTipoValor);
		 // Picks the first state whose id equals EstadoValor.INGRESADO and stops there; if no
		 // state matches, the state box keeps whatever value it already had.
		 for (EstadoValor estado : estadosValor) {
                if (estado.getId().equals(EstadoValor.INGRESADO)) {
                       estadoValorSB.setValue(estado);
                       break;
                }
         }			
         // The point-of-sale selection is cleared before refilter(), so the search is not limited
         // by it.
         puestoVentaSB.clearSelection();
         refilter();
         
		// The result of myShow() is copied into a new list, so the add and reverse below do not
		// change the collection myShow() returned.
		List<ComprobanteSearchGridRow> rows = new ArrayList<ComprobanteSearchGridRow>(myShow());
		// When nothing comes back but the inherited row field is set, that single row is returned
		// instead.
		if (rows.isEmpty() && row != null) {
			rows.add(row);
		}

		// The order is reversed before returning, for example [a, b, c] becomes [c, b, a].
		Collections.reverse(rows);
		return rows;
	}

	/**
	 * Verifica si el tipo de operacion es de un tipo que se puede rescatar
	 * @param operacion
	 * @return boolean
	 */
	@Override
	protected boolean isRescatable(Operacion operacion) {
		// Replaces the parent rule rather than extending it: only ID_VENTA_CON_TICKET_POS and
		// ID_IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL count, so presupuestos, vales, temporal and
		// pendiente types return false here.
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		if (TipoOperacion.ID_VENTA_CON_TICKET_POS.equals(idTipoOperacion)
				|| TipoOperacion.ID_IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL.equals(idTipoOperacion)) {
			return true;
		}
		return false;
	}
	
}
