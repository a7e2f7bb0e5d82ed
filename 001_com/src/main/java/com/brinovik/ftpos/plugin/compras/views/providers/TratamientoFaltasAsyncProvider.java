/*
 * Builds grid rows for handling shortfalls from a list of order items, taking the quantities by
 * the origen code. For "c6", each item with a pending-to-receive quantity becomes a row with a
 * shortfall code. For "STD", each item whose calculated shortfall is positive becomes a row. Both
 * paths share createRow, which attaches the favourite supplier for the session node.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.TratamientoFaltasGridRow;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates data for a faltas treatment grid.
 */
public class TratamientoFaltasAsyncProvider extends ExistingListAsyncProvider<ItemPedido, TratamientoFaltasGridRow> {

	private final ItemValorComprasController container;
	private List<ItemPedido> list = null;
	private String origen = "STD";

	public TratamientoFaltasAsyncProvider(List<ItemPedido> datasource, ItemValorComprasController container,String origen) {
		super(datasource);
		this.container = container;
		list = datasource;
		this.origen = origen;
	}

	@Override
	public List<TratamientoFaltasGridRow> search() {
		ArrayList<TratamientoFaltasGridRow> result = new ArrayList<TratamientoFaltasGridRow>();
		
		// Any origen other than "c6" or "STD", including null, falls through to an empty list.
		if ("c6".equals(origen))
		{
			for (ItemPedido ip : list) {
				
				BigDecimal unidadesAPedir = ip.getCantidadPendienteDeRecibir();
				if(unidadesAPedir != null)
				{
					BigDecimal unidadesSolicitadas = ip.getCantidadAPedir();
					TratamientoFaltasGridRow row = createRow(ip, unidadesAPedir, unidadesSolicitadas);
					// The shortfall code is looked up by the int value of the deposit number; with
					// no deposit the code is "-".
					if(ip.getNroDeposito() != null)
					{
						String tipoFalta = ip.getTipoFalta(ip.getNroDeposito().intValue());
						row.setCodigoFalta(tipoFalta);
					}
					else
					{
						row.setCodigoFalta("-");
					}
					result.add(row);
				}
			}
			
			return result;

		}
		if ("STD".equals(origen))
		{
			for (ItemPedido ip : list) {
				
				BigDecimal unidadesAPedir = ip.getFaltasCalculadas();
				// Items whose calculated shortfall is not accepted by BigDecimalUtils.positive are
				// skipped.
				if (!BigDecimalUtils.positive(unidadesAPedir)) {
					continue;
				}
				
				BigDecimal unidadesSolicitadas = ip.getCantidad();
				TratamientoFaltasGridRow row = createRow(ip, unidadesAPedir, unidadesSolicitadas);
				result.add(row);
			}
			
			return result;

		}
		return result;
	}

	private TratamientoFaltasGridRow createRow(ItemPedido ip, BigDecimal unidadesAPedir, BigDecimal unidadesSolicitadas) {
		TratamientoFaltasGridRow row = new TratamientoFaltasGridRow(ip.getProducto());
		
		// The supplier is chosen per row through the controller's core manager, passing the
		// session node and a false flag.
		Entidad proveedor = HelperListaPrecioProveedor.getProveedorFavorito(ip.getProducto(), container.getCoreManager().getNodoManager().getNodoSesion(), false);
		
		row.setProveedor(proveedor);
		row.setItemValor(ip);
		row.setUnidadesSolicitadas(unidadesSolicitadas);
		row.setUnidadesAPedir(unidadesAPedir);
		// Every row starts with the same resolution text, whatever the origen.
		row.setTipoResolucion("Enviar a Pedido Sugerido");
		return row;
	}
}
