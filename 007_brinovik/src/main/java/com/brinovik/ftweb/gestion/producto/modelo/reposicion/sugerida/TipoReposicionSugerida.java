/*
 * Contract for a replenishment rule. Each rule reports an id and turns stock and demand data into
 * a suggested order quantity, with a paired method that returns a text explaining how that figure
 * was reached.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida;

import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.math.BigDecimal;

public interface TipoReposicionSugerida {
	
	/**
	 * Entry point that takes the product, node and criterion objects rather than raw figures.
	 */
	public BigDecimal getCantidadSugerida(ItemValor probabilidadEntidad, BigDecimal inferior, NodoPorProducto stockProductoDatos,
			NodoPorProductoReposicion criterioReposicionDatos, NodoPorProductoReposicion criterioReposicionOrigenDatos);
	
	public String getReglaCalculoCantidadSugerida(ItemValor probabilidadEntidad, BigDecimal inferior, NodoPorProducto stockProductoDatos,
			NodoPorProductoReposicion criterioReposicionDatos, NodoPorProductoReposicion criterioReposicionOrigenDatos);
	
	/**
	 * Raw-figure variant; compared with resolveCantidadSugerida in the rules shown, its parameters
	 * add unidadesAdicionales and valorExtra.
	 */
	public BigDecimal getCantidadSugeridaGeneric(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion,  BigDecimal stockTotal,
			BigDecimal unidadesMinima, BigDecimal unidadesMaxima, BigDecimal unidadesAdicionales, Integer diasMinima, Integer diasMaxima,
			BigDecimal ventaMediaDiaria,  BigDecimal lote, BigDecimal valorExtra);
	
	public String getReglaCalculoCantidadSugeridaGeneric(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion,  BigDecimal stockTotal,
			BigDecimal unidadesMinima, BigDecimal unidadesMaxima, BigDecimal unidadesAdicionales, Integer diasMinima, Integer diasMaxima,
			BigDecimal ventaMediaDiaria,  BigDecimal lote, BigDecimal valorExtra);
	
	/**
	 * Identifies the rule; the implementations shown return the id of their TipoReposicionEnum
	 * constant.
	 */
	public Long getId();
}
