/*
 * Declares what a supplier web service offers: a stock check for a map of products and quantities
 * at a node, whether it applies to a sale format, and voucher lookup by id.
 */
package com.brinovik.ftpos.commons.ws;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.HashMap;
import java.util.List;

/**
 * Abstracción de los web services de proveedores
 * 
 */
public interface IWebServicesProveedores {

	List<ResultadoConsultStockWS> consultaDisponibilidadProducto(NodoPorEntidad nodoEjecucion, HashMap<ProductoBase, Integer> productos);
	
	Boolean aplicaProveedor(TipoFormato tipoVenta);

	Object obtenerComprobante(String idComprobante, NodoPorEntidad nodoEmpresa);
		
}
