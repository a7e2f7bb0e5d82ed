/*
 * Holds one supplier purchase option for a product and works out two derived prices when it is
 * built. The purchase price starts from the price-list item's cost or suggested price, as the list
 * configuration's policy chooses, then takes the configuration's supplier discounts and bonus. The
 * offer price starts from the offer's own price and takes the offer's discounts and bonus, while a
 * readable condition string is built alongside. Supplier and price list come from the
 * configuration when present, otherwise from the price-list item.
 */
package com.brinovik.ftweb.gestion.compras;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ItemCondicionProveedor {
	
	private final NodoGrupoListaProveedor nodoGrupoListaProveedor;
	
	private final ItemListaPrecio itemListaPrecio;
	
	private final NodoPorProductoOferta nodoOferta;
	
	/**
	 * Derived values, marked transient so Java serialization skips them; only the resolve methods
	 * set them, and the constructor runs both.
	 */
	private transient BigDecimal precioCompra;
	private transient BigDecimal precioOferta;
	private transient String condicionOferta;
	
	public ItemCondicionProveedor(NodoGrupoListaProveedor nodoGrupoListaProveedor, ItemListaPrecio itemListaPrecio, NodoPorProductoOferta nodoOferta) {
		
		this.nodoGrupoListaProveedor = nodoGrupoListaProveedor;
		this.itemListaPrecio = itemListaPrecio;
		this.nodoOferta = nodoOferta;
		
		// Both resolve methods read the final fields, so they must run after the assignments
		// above; being public, either can be called again to recompute.
		resolvePrecioCompra();
		resolvePrecioyCondicionOferta();
	}
	
	public NodoGrupoListaProveedor getNodoGrupoListaProveedor() {
		return nodoGrupoListaProveedor;
	}
	public ItemListaPrecio getItemListaPrecio() {
		return itemListaPrecio;
	}

	public NodoPorProductoOferta getNodoOferta() {
		return nodoOferta;
	}
	public BigDecimal getPrecioCompra() {
		return precioCompra;
	}
	public BigDecimal getPrecioOferta() {
		return precioOferta;
	}
	public String getCondicionOferta() {
		return condicionOferta;
	}
	
	@Override
    public String toString() {
	    return new StringBuilder("ItemCondicionProveedor [nodoGrupoListaProveedor=").append(nodoGrupoListaProveedor).append(", itemListaPrecio=")
	            .append(itemListaPrecio).append("]").toString();
    }

	/**
	 * Prefers the configuration's entity; without a configuration the item's price list supplies
	 * the supplier, so at least one of the two must be set.
	 */
	public Entidad getProveedor() {
		
		if (nodoGrupoListaProveedor != null) {
			return nodoGrupoListaProveedor.getEntidad();
		} else {
			return itemListaPrecio.getListaPrecio().getProveedor();
		}
	}
	
	public ListaPrecio getListaPrecio() {
		
		if (nodoGrupoListaProveedor != null) {
			return nodoGrupoListaProveedor.getListaPrecio();
		} else {
			return itemListaPrecio.getListaPrecio();
		}
	}
	
	public void resolvePrecioyCondicionOferta() {
		
		// With no offer, the offer price and condition stay null. Example: price 100 and
		// porcentaje 10 give 90; bonificacion1 6 and bonificacion2 5 then give 90 × 5 / 6 = 75.00,
		// and " * 5/6" is appended to the condition.
		if (nodoOferta != null) {
			
			precioOferta = nodoOferta.getPrecio();
			precioOferta = precioOferta != null ? precioOferta : BigDecimal.ZERO;

			final BigDecimal bonificacion1 = nodoOferta.getBonificacion1();
            final BigDecimal bonificacion2 = nodoOferta.getBonificacion2();
    
            condicionOferta = "";
            condicionOferta += NodoGrupoListaProveedor.getDescripcionDescuento(nodoOferta.getPorcentaje());
            condicionOferta += NodoGrupoListaProveedor.getDescripcionDescuento(nodoOferta.getDescuento2());
            condicionOferta += NodoGrupoListaProveedor.getDescripcionDescuento(nodoOferta.getDescuento3());
            condicionOferta += NodoGrupoListaProveedor.getDescripcionDescuento(nodoOferta.getDescuento4());
    
            precioOferta = ReglasCondicionesPreciosHelper.aplicarDescuento(precioOferta, nodoOferta.getPorcentaje());
            precioOferta = ReglasCondicionesPreciosHelper.aplicarDescuento(precioOferta, nodoOferta.getDescuento2());
            precioOferta = ReglasCondicionesPreciosHelper.aplicarDescuento(precioOferta, nodoOferta.getDescuento3());
            precioOferta = ReglasCondicionesPreciosHelper.aplicarDescuento(precioOferta, nodoOferta.getDescuento4());
    
            // The bonus applies only when both values are positive and the first is larger,
            // rounding to 2 decimals half up; without it the price keeps whatever scale the
            // discounts produced.
            if (bonificacion1 != null && bonificacion1.compareTo(BigDecimal.ZERO) > 0 && bonificacion2 != null && bonificacion2.compareTo(BigDecimal.ZERO) > 0
                    && bonificacion1.compareTo(bonificacion2) > 0) {
            	condicionOferta += " * " + bonificacion2 + "/" + bonificacion1;
                precioOferta = precioOferta.multiply(bonificacion2).divide(bonificacion1, 2, BigDecimal.ROUND_HALF_UP);
            }
		}        
	}
	
	public void resolvePrecioCompra() {
		
		ItemListaPrecio ilp = getItemListaPrecio();
		NodoGrupoListaProveedor nglp = getNodoGrupoListaProveedor();
		
		if (ilp != null && nglp != null) {
			BigDecimal precioCosto = ilp.getPrecioCosto();
			// Cost policy wins over suggested policy and with neither the price is zero; a null
			// cost or suggested price skips every discount and ends as zero at the last step.
			precioCompra = nglp.isPoliticaCompraCosto() ? precioCosto : (nglp.isPoliticaCompraSugerido() ? ilp.getPrecioSugerido() : BigDecimal.ZERO);
			
			if (precioCompra != null) {
				
				NodoCondicionProveedor condProv = nglp.getNodoCondicionProveedor();
				
				if (condProv != null) {
					
					final BigDecimal bonificacion1 = condProv.getBonificacion1();
					final BigDecimal bonificacion2 = condProv.getBonificacion2();
					
	                precioCompra = ReglasCondicionesPreciosHelper.aplicarDescuento(precioCompra, condProv.getDescuento1());
	                precioCompra = ReglasCondicionesPreciosHelper.aplicarDescuento(precioCompra, condProv.getDescuento2());
	                precioCompra = ReglasCondicionesPreciosHelper.aplicarDescuento(precioCompra, condProv.getDescuento3());
	                precioCompra = ReglasCondicionesPreciosHelper.aplicarDescuento(precioCompra, condProv.getDescuento4());
					
					// Example: cost 100 with descuento1 10 and descuento2 5 gives 85.50;
					// bonificacion1 12 and bonificacion2 10 then give 85.5 × 10 / 12 = 71.25000 at
					// scale 5, rounded to 71.25 below.
					if (bonificacion1 != null && bonificacion1.compareTo(BigDecimal.ZERO) > 0 && 
							bonificacion2 != null && bonificacion2.compareTo(BigDecimal.ZERO) > 0 && bonificacion1.compareTo(bonificacion2) > 0) {
	
						precioCompra = precioCompra.multiply(bonificacion2).divide(bonificacion1, 5, BigDecimal.ROUND_HALF_UP);
					}
				}
			}
		} else {
			// Without a list configuration, the item's plain cost is taken with no discounts or
			// bonus.
			precioCompra = ilp.getPrecioCosto();
		}

		precioCompra = precioCompra == null ? BigDecimal.ZERO : precioCompra.setScale(2, RoundingMode.HALF_UP);
	}
}
