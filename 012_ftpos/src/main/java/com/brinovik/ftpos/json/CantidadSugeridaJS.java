/*
 * Packs a suggested quantity for one product at one node together with the sales figures reported
 * with it: average worked days per month, average daily sales and average monthly sales. Every
 * value reaches the constructor ready-made, and nothing is computed here.
 */
package com.brinovik.ftpos.json;

import com.brinovik.util.Util;

import java.math.BigDecimal;

public class CantidadSugeridaJS {

	private String idProducto;
	private String idNodo;
	private BigDecimal cantidadSugerida;
	private BigDecimal promDiasTrabajadosPorMes;
	private BigDecimal ventaMediaDiaria;
	private BigDecimal ventaMediaMensual;

	
	/**
	 * The two ids arrive as Long and are stored as strings through Util.longToString. The four
	 * BigDecimal figures are stored as given, with no rounding or scale change.
	 */
	public CantidadSugeridaJS(Long idProducto, Long idNodo, BigDecimal cantidadSugerida, BigDecimal promDiasTrabajadosPorMes, BigDecimal ventaMediaDiaria, BigDecimal ventaMediaMensual) {
	  this.idProducto = Util.longToString(idProducto);
	  this.idNodo = Util.longToString(idNodo);
	  this.cantidadSugerida = cantidadSugerida;
	  this.promDiasTrabajadosPorMes = promDiasTrabajadosPorMes;
	  this.ventaMediaDiaria = ventaMediaDiaria;
	  this.ventaMediaMensual = ventaMediaMensual;
	}
	
  /**
   * Getters are public and setters protected, so outside code can read the values but only this
   * package or subclasses can change them after construction.
   */
  public String getIdProducto() {
    return this.idProducto;
  }
  
  protected void setIdProducto(String idProducto) {
    this.idProducto = idProducto;
  }
  
  public String getIdNodo() {
    return this.idNodo;
  }
  
  protected void setIdNodo(String idNodo) {
    this.idNodo = idNodo;
  }
  
  public BigDecimal getCantidadSugerida() {
    return this.cantidadSugerida;
  }
  
  protected void setCantidadSugerida(BigDecimal cantidadSugerida) {
    this.cantidadSugerida = cantidadSugerida;
  }
  
  public BigDecimal getPromDiasTrabajadosPorMes() {
    return promDiasTrabajadosPorMes;
  }
  
  protected void setPromDiasTrabajadosPorMes(BigDecimal promDiasTrabajadosPorMes) {
    this.promDiasTrabajadosPorMes = promDiasTrabajadosPorMes;
  }
  
  public BigDecimal getVentaMediaDiaria() {
    return ventaMediaDiaria;
  }
  
  protected void setVentaMediaDiaria(BigDecimal ventaMediaDiaria) {
    this.ventaMediaDiaria = ventaMediaDiaria;
  }
  
  public BigDecimal getVentaMediaMensual() {
    return ventaMediaMensual;
  }
  
  protected void setVentaMediaMensual(BigDecimal ventaMediaMensual) {
    this.ventaMediaMensual = ventaMediaMensual;
  }
  
	
}
