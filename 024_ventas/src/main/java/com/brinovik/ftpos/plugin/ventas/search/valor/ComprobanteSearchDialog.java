/*
 * General sales document search dialog. Its provider is set to leave out the edit operation types,
 * and showDialog() returns the chosen action together with the selected rows.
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
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class ComprobanteSearchDialog extends AbstractComprobanteVentaSearchDialog<ComprobanteSearchGridRow> {

	public ComprobanteSearchDialog(Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager, IFTPosUsuarioManager usuarioManager,
			PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor, TipoOperacionVentaProvider tipoOperacionProvider, ILocalSession localSession, 
			IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		super(ComprobanteSearchGridRow.class, parentShell, coreManager, puestoVentaManager, usuarioManager, 
				puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
	}

	@Override
	protected AbstractComprobanteAsyncProvider<ComprobanteSearchGridRow> createProvider() {
		// The provider is built before the type check; any provider that is not a
		// TipoOperacionVentaProvider ends the call with IllegalStateException.
		AbstractComprobanteAsyncProvider<ComprobanteSearchGridRow> provider = new ComprobanteAsyncProvider(coreManager, tipoOperacionProvider);
		if (!(tipoOperacionProvider instanceof TipoOperacionVentaProvider)) {
			throw new IllegalStateException("ComprobanteSearchDialog requiere TipoOperacionVentaProvider");
		}
		// The edit operation types from getTiposOperacionesEdicion() go under the
		// "tiposOperacionesExcluidos" filter key, so the search does not list them.
		provider.getFilter().put("tiposOperacionesExcluidos", ((TipoOperacionVentaProvider)tipoOperacionProvider).getTiposOperacionesEdicion());
		return provider;
	}
	

	public ComprobanteSearchResult showDialog() {
		// Unlike the ingresado dialog, no filter is preset here; the rows from myShow() are copied
		// so the fallback and the reversal leave the original collection alone.
		List<ComprobanteSearchGridRow> rows = new ArrayList<ComprobanteSearchGridRow>(myShow());
		if (rows.isEmpty() && row != null) {
			rows.add(row);
		}
		Collections.reverse(rows);
		// The action is read only after myShow() has returned, so it is the one the user chose in
		// the dialog.
		return new ComprobanteSearchResult(action, rows);
	}
}
