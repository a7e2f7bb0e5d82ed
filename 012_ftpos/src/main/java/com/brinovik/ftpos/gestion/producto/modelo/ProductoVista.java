/*
 * Flat product record: each of its 35 fields holds a single value, mostly text, and has a public
 * getter. Every setter except setPrescriptor is protected, so code outside this package and its
 * subclasses can change only prescriptor. No field is derived from another and no value is
 * checked, so each stays null until set on its own. toString prints the declared fields as one
 * line for logging.
 */
package com.brinovik.ftpos.gestion.producto.modelo;

import com.brinovik.app.manager.BasicId;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Extends BasicId, so any identity members come from there. No constructor is declared, so only
 * the implicit no-argument one exists.
 */
public class ProductoVista extends BasicId {

	private static final long serialVersionUID = -3355797611683006197L;
	
	/**
	 * Kept separate from nombre and nombreCorto; none of the three is built from the others here.
	 */
	private String nombreBusqueda;
	private String nombre;
	private String nombreCorto;
	private String descripcion;
	/**
	 * BigDecimal.equals also compares scale (2.0 vs 2.00), so compare prices with compareTo.
	 */
	private BigDecimal precioVenta;
	/**
	 * The getter returns this same Calendar instance, so a caller that changes it also changes
	 * this record.
	 */
	private Calendar fechaActualizacionPvp;
	/**
	 * These Integer wrappers are null when unset, and unboxing null to int throws
	 * NullPointerException.
	 */
	private Integer tipoAlicuotaIva;
	private Integer estado;
	/**
	 * The three lines are independent fields; nothing here joins or orders them.
	 */
	private String linea1;
	private String linea2;
	private String linea3;
	private String rubro;
	private String familia;
	private String marca;
	private String droga;
	private String forma;
	private String drogaForma;
	private String via;
	private String drogPresentacion;
	private String eticaVenta;
	private String potencia;
	private String potenciaUnidadMedida;
	/**
	 * The same null and unboxing rule applies as for the other Integer fields.
	 */
	private Integer cantidad;
	private String fabricante;
	private String tamanio;
	private String atc;
	private String origen;
	private String heladera;
	/**
	 * These Boolean wrappers have three states: true, false and null when unset.
	 * Boolean.TRUE.equals(...) treats null as false without unboxing.
	 */
	private Boolean productoControlado;
	private Boolean productoTrazable;
	private String codigoBarra;
	private String codigoAlfabeta;
	private String codigoTroquel;
	private String codigoSnomed;
	private Boolean prescriptor;
	
	
	public String getNombreBusqueda() {
		return nombreBusqueda;
	}
	/**
	 * Protected like every other setter except setPrescriptor, so outside the package and
	 * subclasses these values can be read but not written.
	 */
	protected void setNombreBusqueda(String nombreBusqueda) {
		this.nombreBusqueda = nombreBusqueda;
	}
	public String getNombre() {
		return nombre;
	}
	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNombreCorto() {
		return nombreCorto;
	}
	protected void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}
	public String getDescripcion() {
		return descripcion;
	}
	protected void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public BigDecimal getPrecioVenta() {
		return precioVenta;
	}
	protected void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}
	/**
	 * The caller gets the stored instance itself, not a copy.
	 */
	public Calendar getFechaActualizacionPvp() {
		return fechaActualizacionPvp;
	}
	protected void setFechaActualizacionPvp(Calendar fechaActualizacionPvp) {
		this.fechaActualizacionPvp = fechaActualizacionPvp;
	}
	public Integer getTipoAlicuotaIva() {
		return tipoAlicuotaIva;
	}
	protected void setTipoAlicuotaIva(Integer tipoAlicuotaIva) {
		this.tipoAlicuotaIva = tipoAlicuotaIva;
	}
	public Integer getEstado() {
		return estado;
	}
	protected void setEstado(Integer estado) {
		this.estado = estado;
	}
	public String getLinea1() {
		return linea1;
	}
	protected void setLinea1(String linea1) {
		this.linea1 = linea1;
	}
	public String getLinea2() {
		return linea2;
	}
	protected void setLinea2(String linea2) {
		this.linea2 = linea2;
	}
	public String getLinea3() {
		return linea3;
	}
	protected void setLinea3(String linea3) {
		this.linea3 = linea3;
	}
	public String getRubro() {
		return rubro;
	}
	protected void setRubro(String rubro) {
		this.rubro = rubro;
	}
	public String getFamilia() {
		return familia;
	}
	protected void setFamilia(String familia) {
		this.familia = familia;
	}
	public String getMarca() {
		return marca;
	}
	protected void setMarca(String marca) {
		this.marca = marca;
	}
	public String getDroga() {
		return droga;
	}
	protected void setDroga(String droga) {
		this.droga = droga;
	}
	public String getForma() {
		return forma;
	}
	protected void setForma(String forma) {
		this.forma = forma;
	}
	public String getDrogaForma() {
		return drogaForma;
	}
	protected void setDrogaForma(String drogaForma) {
		this.drogaForma = drogaForma;
	}
	public String getVia() {
		return via;
	}
	protected void setVia(String via) {
		this.via = via;
	}
	public String getDrogPresentacion() {
		return drogPresentacion;
	}
	protected void setDrogPresentacion(String drogPresentacion) {
		this.drogPresentacion = drogPresentacion;
	}
	public String getEticaVenta() {
		return eticaVenta;
	}
	protected void setEticaVenta(String eticaVenta) {
		this.eticaVenta = eticaVenta;
	}
	public String getPotencia() {
		return potencia;
	}
	protected void setPotencia(String potencia) {
		this.potencia = potencia;
	}
	public String getPotenciaUnidadMedida() {
		return potenciaUnidadMedida;
	}
	protected void setPotenciaUnidadMedida(String potenciaUnidadMedida) {
		this.potenciaUnidadMedida = potenciaUnidadMedida;
	}
	public Integer getCantidad() {
		return cantidad;
	}
	protected void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}
	public String getFabricante() {
		return fabricante;
	}
	protected void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}
	public String getTamanio() {
		return tamanio;
	}
	protected void setTamanio(String tamanio) {
		this.tamanio = tamanio;
	}
	public String getAtc() {
		return atc;
	}
	protected void setAtc(String atc) {
		this.atc = atc;
	}
	public String getOrigen() {
		return origen;
	}
	protected void setOrigen(String origen) {
		this.origen = origen;
	}
	public String getHeladera() {
		return heladera;
	}
	protected void setHeladera(String heladera) {
		this.heladera = heladera;
	}
	/**
	 * Returns the wrapper as is, so null must be handled before using it in a condition.
	 */
	public Boolean getProductoControlado() {
		return productoControlado;
	}
	protected void setProductoControlado(Boolean productoControlado) {
		this.productoControlado = productoControlado;
	}
	public Boolean getProductoTrazable() {
		return productoTrazable;
	}
	protected void setProductoTrazable(Boolean productoTrazable) {
		this.productoTrazable = productoTrazable;
	}
	public String getCodigoBarra() {
		return codigoBarra;
	}
	protected void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}
	public String getCodigoAlfabeta() {
		return codigoAlfabeta;
	}
	protected void setCodigoAlfabeta(String codigoAlfabeta) {
		this.codigoAlfabeta = codigoAlfabeta;
	}
	public String getCodigoTroquel() {
		return codigoTroquel;
	}
	protected void setCodigoTroquel(String codigoTroquel) {
		this.codigoTroquel = codigoTroquel;
	}
	public String getCodigoSnomed() {
		return codigoSnomed;
	}
	protected void setCodigoSnomed(String codigoSnomed) {
		this.codigoSnomed = codigoSnomed;
	}
	public Boolean getPrescriptor() {
		return prescriptor;
	}
	/**
	 * The only public setter, so prescriptor is the one field that any caller may change.
	 */
	public void setPrescriptor(Boolean prescriptor) {
		this.prescriptor = prescriptor;
	}
	
	/**
	 * Builds one line with all 35 declared fields in declaration order, for example "ProductoVista
	 * [nombreBusqueda=..., ..., prescriptor=...]". StringBuilder.append writes null fields as the
	 * text null and the Calendar through its own toString. Any state inherited from BasicId is not
	 * printed.
	 */
	@Override
	public String toString() {
		return new StringBuilder("ProductoVista [nombreBusqueda=").append(nombreBusqueda).append(", nombre=")
				.append(nombre).append(", nombreCorto=").append(nombreCorto).append(", descripcion=")
				.append(descripcion).append(", precioVenta=").append(precioVenta).append(", fechaActualizacionPvp=")
				.append(fechaActualizacionPvp).append(", tipoAlicuotaIva=").append(tipoAlicuotaIva).append(", estado=")
				.append(estado).append(", linea1=").append(linea1).append(", linea2=").append(linea2)
				.append(", linea3=").append(linea3).append(", rubro=").append(rubro).append(", familia=")
				.append(familia).append(", marca=").append(marca).append(", droga=").append(droga).append(", forma=")
				.append(forma).append(", drogaForma=").append(drogaForma).append(", via=").append(via)
				.append(", drogPresentacion=").append(drogPresentacion).append(", eticaVenta=").append(eticaVenta)
				.append(", potencia=").append(potencia).append(", potenciaUnidadMedida=").append(potenciaUnidadMedida)
				.append(", cantidad=").append(cantidad).append(", fabricante=").append(fabricante).append(", tamanio=")
				.append(tamanio).append(", atc=").append(atc).append(", origen=").append(origen).append(", heladera=")
				.append(heladera).append(", productoControlado=").append(productoControlado)
				.append(", productoTrazable=").append(productoTrazable).append(", codigoBarra=").append(codigoBarra)
				.append(", codigoAlfabeta=").append(codigoAlfabeta).append(", codigoTroquel=").append(codigoTroquel)
				.append(", codigoSnomed=").append(codigoSnomed).append(", prescriptor=").append(prescriptor).append("]")
				.toString();
	}
	
   
}
