package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.HashSet;
import java.util.Set;

/**
 * Common base of every kind of group (of products, addresses or entities): its names, codes,
 * order, state and the per-node data. Each kind gives its own group type.
 */
public abstract class AbstractGrupo extends Basic {

	private static final long serialVersionUID = -3346204964913573437L;

	protected String nombre;

	private String nombreCorto;

	private String codigo;

	private String codigoExterno;

	private Long orden;

	private Estado estado;

	private String observacion;

	/**
	 * Free value of the group, kept as text (e.g. the rate of an AlicuotaIva).
	 */
	private String valor;

	private Set<NodoPorGrupo> nodosPorGrupo = new HashSet<NodoPorGrupo>();

	public abstract AbstractTipoGrupo getTipoGrupo();

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNombreCorto() {
		return nombreCorto;
	}

	public void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	public Long getOrden() {
		return orden;
	}

	public void setOrden(Long orden) {
		this.orden = orden;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Set<NodoPorGrupo> getNodosPorGrupo() {
		return nodosPorGrupo;
	}

	public void setNodosPorGrupo(Set<NodoPorGrupo> nodosPorGrupo) {
		this.nodosPorGrupo = nodosPorGrupo;
	}

	@Override
	public String toString() {
		return getNombre();
	}
}
