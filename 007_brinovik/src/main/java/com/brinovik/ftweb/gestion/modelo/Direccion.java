package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDireccion;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;

/**
 * Address of a commercial entity. The zona is the group of addresses it belongs to for the
 * session node; it is filled from gruposDireccion and is not stored on the address itself.
 */
public class Direccion extends Basic {
	private static final long serialVersionUID = 4305539218126380817L;

	private String calle;

	private String numero;

	private String piso;

	private String departamento;

	private String entreCalle;

	private String codigoPostal;

	private String localidad;

	private String bairro;

	private String observacion;

	private String sucursal;

	private String gln;

	private Ciudad ciudad;

	private Provincia provincia;

	private Pais pais;

	private TipoEntidadTrazabilidad tipoTz;

	private EntidadComercial entidadComercial;

	private Set<GrupoDireccion> gruposDireccion = new HashSet<GrupoDireccion>();

	private transient GrupoDeDirecciones zona;

	public String getCalle() {
		return calle;
	}

	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getPiso() {
		return piso;
	}

	public void setPiso(String piso) {
		this.piso = piso;
	}

	public String getDepartamento() {
		return departamento;
	}

	public void setDepartamento(String departamento) {
		this.departamento = departamento;
	}

	public String getEntreCalle() {
		return entreCalle;
	}

	public void setEntreCalle(String entreCalle) {
		this.entreCalle = entreCalle;
	}

	public String getCodigoPostal() {
		return codigoPostal;
	}

	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public String getSucursal() {
		return sucursal;
	}

	public void setSucursal(String sucursal) {
		this.sucursal = sucursal;
	}

	public String getGln() {
		return gln;
	}

	public void setGln(String gln) {
		this.gln = gln;
	}

	public Ciudad getCiudad() {
		return ciudad;
	}

	public void setCiudad(Ciudad ciudad) {
		this.ciudad = ciudad;
	}

	public Provincia getProvincia() {
		return provincia;
	}

	public void setProvincia(Provincia provincia) {
		this.provincia = provincia;
	}

	public Pais getPais() {
		return pais;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public TipoEntidadTrazabilidad getTipoTz() {
		return tipoTz;
	}

	public void setTipoTz(TipoEntidadTrazabilidad tipoTz) {
		this.tipoTz = tipoTz;
	}

	public EntidadComercial getEntidadComercial() {
		return entidadComercial;
	}

	public void setEntidadComercial(EntidadComercial entidadComercial) {
		this.entidadComercial = entidadComercial;
	}

	public Set<GrupoDireccion> getGruposDireccion() {
		return gruposDireccion;
	}

	public void setGruposDireccion(Set<GrupoDireccion> gruposDireccion) {
		this.gruposDireccion = gruposDireccion;
	}

	public GrupoDeDirecciones getZona() {
		return zona;
	}

	public void setZona(GrupoDeDirecciones zona) {
		this.zona = zona;
	}

	/**
	 * Street, number, floor and flat joined by single spaces, blank parts left out. Example:
	 * "San Martin 1234 2 B". Returns "" when all four are blank.
	 */
	public String toStringSimple() {
		StringBuilder sb = new StringBuilder();
		for (String parte : new String[] { calle, numero, piso, departamento }) {
			if (StringUtils.isNotBlank(parte)) {
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(parte.trim());
			}
		}
		return sb.toString();
	}

	/**
	 * toStringSimple() followed by the locality and, when loaded, the province, each after ", ".
	 * Example: "San Martin 1234, Rosario, Santa Fe". Returns "" for an empty address.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(toStringSimple());
		String provinciaNombre = (Hibernate.isInitialized(provincia) && provincia != null) ? provincia.getNombre() : null;
		for (String parte : new String[] { localidad, provinciaNombre }) {
			if (StringUtils.isNotBlank(parte)) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(parte.trim());
			}
		}
		return sb.toString();
	}

	/**
	 * Starts from the parent's hash and mixes calle and numero. equals requires both to match, so
	 * equal addresses hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((calle == null) ? 0 : calle.hashCode());
		result = prime * result + ((numero == null) ? 0 : numero.hashCode());
		return result;
	}

	/**
	 * The parent's equals must pass first. Then street, number, floor, flat and locality must each
	 * match, with null matching only null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof Direccion))
			return false;
		Direccion other = (Direccion) obj;
		return equalsNull(calle, other.calle) && equalsNull(numero, other.numero)
				&& equalsNull(piso, other.piso) && equalsNull(departamento, other.departamento)
				&& equalsNull(localidad, other.localidad);
	}

	/**
	 * The audit value is the toString() text.
	 */
	@Override
	public String valorParaAuditar() {
		return formatearValorParaAuditar(toString());
	}
}
