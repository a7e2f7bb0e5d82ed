/*
 * Fills, for each convenio, the product and group maps that the context returns for it, adding the
 * request's item numbers in place, then hands on to PasoTratamiento. Items with no product or
 * product id, and the pharmaceutical fee product, are left out of both maps.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PasoIntegridadItems extends PasoAbstracto {

	@Override
	public void execute() {
		List<Short> nrosItem = this.getContext().getRequest().getNumerosDeOcurrencia();
		for (OperacionValorAdapterConvenio ovaC : this.getContext().getConvenios()) {
			//Indexado de items por producto y grupo
			Map<Producto, List<Short>> productoItems = this.getContext().getProductoItems(ovaC);
			Map<Grupo, List<Short>> grupoItems = this.getContext().getGrupoItems(ovaC);
			
			// The same request item numbers are indexed once per convenio.
			for(Short nroItem : nrosItem ){
				Producto producto = ovaC.getProducto(nroItem);
				if (producto == null || producto.getId() == null)
					continue;
				
				if (Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId())){
					//Se ignora el honorario oficio farmacéutico
					continue;
				}
				
				// A list is created the first time a product is seen, so repeated products collect
				// all their item numbers.
				List<Short> items = productoItems.get(producto);
				if ( items == null )
					productoItems.put(producto, items = new ArrayList<Short>());
				items.add(nroItem);
				if (producto.getGrupos() == null)
					continue;
				// An item is added under every group of its product, so one item can appear in
				// several group lists.
				for (GrupoBase grupo: producto.getGrupos()) {
					items = grupoItems.get(grupo);
					if ( items == null )
						grupoItems.put((Grupo)grupo, items = new ArrayList<Short>());
					items.add(nroItem);
				}
			}
		}
		
		this.setSiguientePaso(new PasoTratamiento());
	}

}
