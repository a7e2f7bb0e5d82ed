/*
 * JPA entity for table CONTRATO, with ids drawn from sequence contrato_sq and limits such as
 * minimum and maximum amount, minimum quantity and a strict flag. Its sets of ContratoGrupo and
 * ContratoProducto links are not mapped here; the add and remove methods keep each link's
 * back-reference to the contract in step. Transient coverage, discount, rejection, priority and
 * message values act as defaults. When a collection event reports an added GrupoBase,
 * collectionEvent copies them into every ContratoGrupo that has no priority yet.
 */
package com.brinovik.ftweb.contrato.modelo;

import com.ia.wf.services.ICollectionCallbackable;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "CONTRATO")
@SequenceGenerator(name = "contrato_sq", sequenceName = "contrato_sq")
public class Contrato extends Basic implements ICollectionCallbackable {
	private static final long serialVersionUID = 7493056135822796170L;
	private String nombre;
	private String codigo;
	private Set<ContratoGrupo> grupos;
	private Set<ContratoProducto> productos;
	/**
	 * Starts at 0 rather than null, so a new contract always has a type value.
	 */
	private Long tipoContrato = Long.valueOf(0);
	private Estado estado;
	private BigDecimal montoMinimo;
	private BigDecimal montoMaximo;
	private Short cantidadMinima;
	private Boolean estricto;
	
	/**
	 * Staging values that collectionEvent copies into new ContratoGrupo entries. The transient
	 * keyword also leaves them out of Java serialization.
	 */
	transient BigDecimal porcentajeCobertura;
	transient BigDecimal porcentajeDescuento;
	transient BigDecimal montoCobertura;
	transient BigDecimal montoDescuento;
	transient Boolean rechazo;
	transient Short prioridad;		// Es transient, la prioridad esta en el ContratoGrupo / ContratoProducto
	transient TipoMensaje tipoMensaje;
	
	@Deprecated
	private Boolean validaGrupo;
	
	@Deprecated
	private Boolean validaProducto;	
	
	/**
	 * Only grupos is created here; productos stays null until setProductos is called or
	 * addProducto creates it on first use.
	 */
	public Contrato() {
		setGrupos(new HashSet<ContratoGrupo>());
	}
	
	@Override
	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator="contrato_sq")
	public Long getId() {
		return super.getId();
	}
	
	@Column(name = "tipo_contrato")
	public Long getTipoContrato() {
		return tipoContrato;
	}

	public void setTipoContrato(Long tipoContrato) {
		this.tipoContrato = tipoContrato;
	}

	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	@ManyToOne
	@JoinColumn(name = "estado")
	public Estado getEstado() {
		return estado;
	}
	
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	
	@Transient
	public Set<ContratoGrupo> getGrupos() {
		return grupos;
	}
	
	public void setGrupos(Set<ContratoGrupo> grupos) {
		this.grupos = grupos;
	}
	
	/**
	 * The back-reference is set before the add. ContratoCoberturaDescuento.hashCode includes the
	 * contract, so setting it afterwards would change the element's hash while it is already
	 * inside the HashSet.
	 */
	public void addGrupo(ContratoGrupo contratoGrupo) {
		if (getGrupos() == null)
			setGrupos(new HashSet<ContratoGrupo>());
		contratoGrupo.setContrato(this);
		getGrupos().add(contratoGrupo);
	}
	
	public void removeGrupo(ContratoGrupo contratoGrupo) {
		contratoGrupo.setContrato(null);
		getGrupos().remove(contratoGrupo);
	}
	
	@Transient
	public Set<ContratoProducto> getProductos() {
		return productos;
	}
	
	public void setProductos(Set<ContratoProducto> productos) {
		this.productos = productos;
	}
	
	public void addProducto(ContratoProducto contratoProducto) {
		if (getProductos() == null)
			setProductos(new HashSet<ContratoProducto>());
		contratoProducto.setContrato(this);
		getProductos().add(contratoProducto);
	}
	
	public void removeProducto(ContratoProducto contratoProducto) {
		contratoProducto.setContrato(null);
		getProductos().remove(contratoProducto);
	}
	
	/**
	 * Returns the raw name, so it is null for an unnamed contract.
	 */
	@Override
	public String toString() {
		return getNombre();
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Column(name = "monto_minimo")
	public BigDecimal getMontoMinimo() {
		return montoMinimo;
	}

	public void setMontoMinimo(BigDecimal montoMinimo) {
		this.montoMinimo = montoMinimo;
	}

	@Column(name = "monto_maximo")
	public BigDecimal getMontoMaximo() {
		return montoMaximo;
	}

	public void setMontoMaximo(BigDecimal montoMaximo) {
		this.montoMaximo = montoMaximo;
	}

	@Column(name = "cantidad_minima")
	public Short getCantidadMinima() {
		return cantidadMinima;
	}

	public void setCantidadMinima(Short cantidadMinima) {
		this.cantidadMinima = cantidadMinima;
	}

	public Boolean getEstricto() {
		return estricto;
	}

	public void setEstricto(Boolean estricto) {
		this.estricto = estricto;
	}
	
	@Deprecated
	@Transient
	public Boolean getValidaGrupo() {
		return validaGrupo;
	}

	@Deprecated
	public void setValidaGrupo(Boolean validaGrupo) {
		this.validaGrupo = validaGrupo;
	}

	@Deprecated
	@Transient
	public Boolean getValidaProducto() {
		return validaProducto;
	}

	@Deprecated
	public void setValidaProducto(Boolean validaProducto) {
		this.validaProducto = validaProducto;
	}
	
	/**
	 * getValidaGrupo returns a Boolean that is unboxed here, so a null flag throws
	 * NullPointerException instead of giving "NO"; getEstaValidaProducto below behaves the same
	 * way.
	 */
	@Deprecated
	@Transient
	public String getEstaValidaGrupo() {
		return getValidaGrupo() ? "SI" : "NO";
	}

	@Deprecated
	@Transient
	public String getEstaValidaProducto() {
		return getValidaProducto() ? "SI" : "NO";
	}

	@Transient
	public TipoMensaje getTipoMensaje() {
		return tipoMensaje;
	}

	public void setTipoMensaje(TipoMensaje tipoMensaje) {
		this.tipoMensaje = tipoMensaje;
	}

	@Transient
	public BigDecimal getPorcentajeCobertura() {
		return porcentajeCobertura;
	}

	public void setPorcentajeCobertura(BigDecimal porcentajeCobertura) {
		this.porcentajeCobertura = porcentajeCobertura;
	}

	@Transient
	public BigDecimal getPorcentajeDescuento() {
		return porcentajeDescuento;
	}

	public void setPorcentajeDescuento(BigDecimal porcentajeDescuento) {
		this.porcentajeDescuento = porcentajeDescuento;
	}

	@Transient
	public BigDecimal getMontoCobertura() {
		return montoCobertura;
	}

	public void setMontoCobertura(BigDecimal montoCobertura) {
		this.montoCobertura = montoCobertura;
	}

	@Transient
	public BigDecimal getMontoDescuento() {
		return montoDescuento;
	}

	public void setMontoDescuento(BigDecimal montoDescuento) {
		this.montoDescuento = montoDescuento;
	}

	@Transient
	public Boolean getRechazo() {
		return rechazo;
	}

	public void setRechazo(Boolean rechazo) {
		this.rechazo = rechazo;
	}

	@Transient
	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	/**
	 * Ignores the argument and derives the name from the class.
	 * "com.brinovik.ftweb.contrato.modelo.Contrato" becomes "Contrato", then "contrato".
	 */
	@Override
	@Transient
	public String getPropertyName(Object object) {
		String property = Contrato.class.getName();
		property = property.substring(property.lastIndexOf(".") + 1); 
		property = property.substring(0, 1).toLowerCase() + property.substring(1);
		return property;
	}

	/**
	 * super runs first. After that, only an "add" event whose object is a GrupoBase fills in
	 * defaults, and entries that already have a priority keep their own values. Example: with one
	 * entry at priority 2, a new entry with null priority, and a contract prioridad of 5, only the
	 * new entry gets 5. A null event throws on equals.
	 */
	@Override
	public void collectionEvent(Collection collection, Object object, String event) {
		super.collectionEvent(collection, object, event);
		if (event.equals("add") && (object instanceof GrupoBase)) {
			for (ContratoGrupo cg : getGrupos()) {
				if (cg.getPrioridad() == null) {
					cg.setPrioridad(prioridad);
					cg.setTipoMensaje(tipoMensaje);
					cg.setRechazo(rechazo);
					cg.setMontoCobertura(montoCobertura);
					cg.setPorcentajeCobertura(porcentajeCobertura);
					cg.setPorcentajeDescuento(porcentajeDescuento);
					cg.setMontoDescuento(montoDescuento);
				}
			}
		}		
	}
	
	@Override
	public String valorParaAuditar() {
		// Only the name is audited; with a null name an empty string is passed to
		// formatearValorParaAuditar.
		String toString = new String();
		if (nombre != null) {
			toString += "nombre="+nombre;
		}
		
		return formatearValorParaAuditar(toString);
	}

}
