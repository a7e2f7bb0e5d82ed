/*
 * Holds one Consumo record as a plain bean: links to an Entidad, a ProductoBase, a GrupoBase and
 * an Estado, a validity window held as two Calendar values, the numeric fields cantidad, dias,
 * potencia and porcentajeCobertura, a ConsumoTipo, and a set of ConsumoDetalle lines. Getters and
 * setters read and replace each field directly. addDetalle and removeDetalle are the paths that
 * also keep each detail's back-reference to this Consumo in step with the set.
 */
package com.brinovik.ftweb.consumo.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class Consumo extends Basic {

	private static final long serialVersionUID = 6966724373902092543L;
	
	private Entidad  entidad;
	private ProductoBase  producto;
	private GrupoBase  grupo;
	private Estado  estado;
	private Calendar  fechaVigenciaDesde;
	private Calendar  fechaVigenciaHasta;
	private Integer  cantidad;
	private ConsumoTipo tipo;
	private Integer  dias;
	private Double  potencia;
	private BigDecimal  porcentajeCobertura;
	/**
	 * Starts as null and is created lazily by addDetalle. Because it is filled as a HashSet there,
	 * membership and duplicates follow ConsumoDetalle's equals and hashCode.
	 */
	private Set<ConsumoDetalle> detalle;
	public Entidad getEntidad() {
		return entidad;
	}
	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}
	public ProductoBase getProducto() {
		return producto;
	}
	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}
	public GrupoBase getGrupo() {
		return grupo;
	}
	public void setGrupo(GrupoBase grupo) {
		this.grupo = grupo;
	}
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	public Calendar getFechaVigenciaDesde() {
		return fechaVigenciaDesde;
	}
	public void setFechaVigenciaDesde(Calendar fechaVigenciaDesde) {
		this.fechaVigenciaDesde = fechaVigenciaDesde;
	}
	public Calendar getFechaVigenciaHasta() {
		return fechaVigenciaHasta;
	}
	public void setFechaVigenciaHasta(Calendar fechaVigenciaHasta) {
		this.fechaVigenciaHasta = fechaVigenciaHasta;
	}
	public Integer getCantidad() {
		return cantidad;
	}
	public void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}
	public ConsumoTipo getTipo() {
		return tipo;
	}
	public void setTipo(ConsumoTipo tipo) {
		this.tipo = tipo;
	}
	public Integer getDias() {
		return dias;
	}
	public void setDias(Integer dias) {
		this.dias = dias;
	}
	public Double getPotencia() {
		return potencia;
	}
	public void setPotencia(Double potencia) {
		this.potencia = potencia;
	}
	public BigDecimal getPorcentajeCobertura() {
		return porcentajeCobertura;
	}
	public void setPorcentajeCobertura(BigDecimal porcentajeCobertura) {
		this.porcentajeCobertura = porcentajeCobertura;
	}
	public Set<ConsumoDetalle> getDetalle() {
		return detalle;
	}
	public void setDetalle(Set<ConsumoDetalle> detalle) {
		this.detalle = detalle;
	}
	
	/**
	 * The set is created on first use, so callers need not initialise it. The detail's
	 * back-reference is set before the detail joins the set, so both sides of the link agree once
	 * the call returns.
	 */
	public void addDetalle(ConsumoDetalle consumoDetalle) {
		if (this.getDetalle() == null) {
			this.setDetalle(new HashSet<ConsumoDetalle>());
		}
		consumoDetalle.setConsumo(this);
		this.getDetalle().add(consumoDetalle);
	}
	
	/**
	 * Expects the set to exist already, through addDetalle or setDetalle. The back-reference is
	 * cleared even when the detail was not in the set.
	 */
	public void removeDetalle(ConsumoDetalle consumoDetalle) {
		consumoDetalle.setConsumo(null);
		this.getDetalle().remove(consumoDetalle);
	}
	

}
