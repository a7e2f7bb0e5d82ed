/*
 * Reads, lists and modifies inventories by id, and applies an inventory to stock either by
 * replacing it or by adding to it.
 */
package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftpos.json.InventarioJS;

import java.util.List;

public interface IInventarioWSClient {

	InventarioJS obtenerInventario(Long id);

	List<InventarioJS> listarInventarios();

	void reemplazarEnStock(Long id);

	void agregarAlStock(Long idInventario);

	InventarioJS modificarInventario(Long id, InventarioJS inventarioJS);

}
