/*
 * Defines the contract for a node's stock held as a set of MovimientoStock entries. Callers take
 * quantities out with removeStock, price them with getCosto, put them in with addStock, and
 * refresh the running cost with actualizaCostoActual. getCosto and removeStock declare
 * StockInsuficienteException. The creation setters record when, by which node and by which user
 * the record was made.
 */
package com.brinovik.ftweb.stock.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.stock.modelo.exception.StockInsuficienteException;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Set;

public interface IStock {
	public BigDecimal getCosto(Long stock) throws StockInsuficienteException;
	public void removeStock(Long stock) throws StockInsuficienteException;
	public void addStock(Calendar creado_el, Long stock, ProductoBase producto, Nodo sede, BigDecimal costo); 
	public Nodo getNodo();
	public void setNodo(Nodo sede);
	public Set<MovimientoStock> getMovimientosStock();
	public void setMovimientosStock(Set<MovimientoStock> movimientosStock);
	public void setFechaCreacion(Calendar creado_el);
	public void setNodoCreacion(Nodo creador);
	public void setUsuarioCreacion(Long identificador_usuario);
	public void actualizaCostoActual();
}
