/*
 * Turns one raw result row, given as an Object array, into a JSON-ready record. The record holds
 * id-and-name pairs for the value type, client and transportista, plus a nested user and node, the
 * amounts, status strings and two dates. The constructor reads fixed column positions and casts
 * each one to an expected type, so the layout of the producing row and this class must change
 * together. Unlike the model-based classes, the two dates stay Calendar values instead of
 * formatted strings.
 */
package com.brinovik.ftpos.json;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;

public class ComprobantesTransportistaJS {
  
  private String id;
  private String tipoCmp;
  private SimpleJS tipoValor;
  private String letra;
  private String codificacion;
  private String rendido;
  private Calendar fechaRendicion;
  private BigDecimal importe;
  private String cobertura;
  private SimpleJS cliente;
  private SimpleJS transportista;
  private SimpleUsuarioJS usuario;
  private SimpleNodoJS nodo;
  private BigDecimal vuelto;
  private Calendar fechaAsignacion;

	protected ComprobantesTransportistaJS() {      
	}

	/**
	 * The row must have at least 23 columns. Index 0, 10 and 12 must be BigInteger, 2 a Short, and
	 * 14 and 17 Integer, and these columns plus column 22 must be non-null, or a cast or toString
	 * call fails. For example, a BigInteger 42 at index 0 becomes id "42".
	 */
	public ComprobantesTransportistaJS(Object[] comprobante) {
	  this.id = ((BigInteger)comprobante[0]).toString();
	  this.tipoCmp = (String)comprobante[1];
	  this.tipoValor = new SimpleJS(((Short)comprobante[2]).toString(), (String)comprobante[3]);
	  this.letra = (String)comprobante[4];
	  this.codificacion = (String)comprobante[5];
	  this.rendido = (String)comprobante[6];
	  // Only this date is optional. When column 7 is null, fechaRendicion stays null; otherwise a
	  // new Calendar in the default time zone is set to the Timestamp's milliseconds.
	  if (comprobante[7] != null) { // fechaRendicion
	    this.fechaRendicion = Calendar.getInstance();
	    this.fechaRendicion.setTimeInMillis(((Timestamp)comprobante[7]).getTime());
	  }
	  this.importe = (BigDecimal)comprobante[8];
	  this.cobertura = (String)comprobante[9];
	  this.cliente = new SimpleJS(((BigInteger)comprobante[10]).toString(), (String)comprobante[11]);
	  this.transportista = new SimpleJS(((BigInteger)comprobante[12]).toString(), (String)comprobante[13]);
	  // The user takes column 16 as its second argument and column 15 as its third, so the two are
	  // swapped relative to their column order.
	  this.usuario = new SimpleUsuarioJS(((Integer)comprobante[14]).toString(), (String)comprobante[16], (String)comprobante[15]);
	  // Columns 17 to 20 build the node in order: an id from an Integer, then three strings.
	  this.nodo = new SimpleNodoJS(((Integer)comprobante[17]).toString(), (String)comprobante[18], (String)comprobante[19], (String)comprobante[20]);
	  this.vuelto = (BigDecimal)comprobante[21];
	  
	  //fechaAsignacion
    this.fechaAsignacion = Calendar.getInstance();
    // Unlike column 7, column 22 has no null check, so every row must carry this timestamp.
    this.fechaAsignacion.setTimeInMillis(((Timestamp)comprobante[22]).getTime());
	}

  public String getId() {
    return this.id;
  }
  
  protected void setId(String id) {
    this.id = id;
  }
  
  public String getRendido() {
    return this.rendido;
  }
  
  protected void setRendido(String rendido) {
    this.rendido = rendido;
  }
  
  public String getTipoCmp() {
    return tipoCmp;
  }  

  protected void setTipoCmp(String tipoCmp) {
    this.tipoCmp = tipoCmp;
  }  

  public SimpleJS getTipoValor() {
    return tipoValor;
  }
  
  protected void setTipoValor(SimpleJS tipoValor) {
    this.tipoValor = tipoValor;
  }
  
  public String getLetra() {
    return letra;
  }
  
  protected void setLetra(String letra) {
    this.letra = letra;
  }
  
  public String getCodificacion() {
    return codificacion;
  }  

  protected void setCodificacion(String codificacion) {
    this.codificacion = codificacion;
  }  

  public Calendar getFechaRendicion() {
    return fechaRendicion;
  }  

  protected void setFechaRendicion(Calendar fechaRendicion) {
    this.fechaRendicion = fechaRendicion;
  }  

  public BigDecimal getImporte() {
    return importe;
  }
  
  protected void setImporte(BigDecimal importe) {
    this.importe = importe;
  }
  
  public String getCobertura() {
    return this.cobertura;
  }
  
  protected void setCobertura(String cobertura) {
    this.cobertura = cobertura;
  }
  
  public SimpleJS getCliente() {
    return cliente;
  }  

  protected void setCliente(SimpleJS cliente) {
    this.cliente = cliente;
  }  

  public SimpleJS getTransportista() {
    return transportista;
  }  

  protected void setTransportista(SimpleJS transportista) {
    this.transportista = transportista;
  }  

  public SimpleUsuarioJS getUsuario() {
    return usuario;
  }  

  protected void setUsuario(SimpleUsuarioJS usuario) {
    this.usuario = usuario;
  }  

  public SimpleNodoJS getNodo() {
    return nodo;
  }
  
  protected void setNodo(SimpleNodoJS nodo) {
    this.nodo = nodo;
  }  

  public BigDecimal getVuelto() {
    return vuelto;
  }
  
  protected void setVuelto(BigDecimal vuelto) {
    this.vuelto = vuelto;
  }  
  
  public Calendar getFechaAsignacion() {
    return fechaAsignacion;
  }
  
  protected void setFechaAsignacion(Calendar fechaAsignacion) {
    this.fechaAsignacion = fechaAsignacion;
  }
  
}
