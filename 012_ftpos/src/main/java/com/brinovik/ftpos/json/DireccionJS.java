/*
 * Copies a Direccion model into an address bean, wrapping the nested city, province, country, type
 * and zone in their own JS classes and reducing the commercial entity to its id as text. The
 * inherited identity comes from BasicIdJS through super(modelo). A separate equals(Direccion)
 * compares this bean against a model on a subset of the address fields.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.util.Util;

public class DireccionJS extends BasicIdJS {
	private String calle;
	private String numero;
	private String piso;
	private String departamento;
	private String entreCalle;
	private String codigoPostal;
	private String observacion;
	private String localidad;
	private String sucursal;
	private String gln;
	private CiudadJS ciudad;
	private ProvinciaJS provincia;
	private PaisJS pais;
	private String idEntidadComercial;
	private String bairro;
	private TipoJS tipoTz;
	private GrupoJS zona;

	/**
	 * Leaves every field null; the protected setters are then the only way to fill it.
	 */
	protected DireccionJS() {
	}

	public DireccionJS(Direccion modelo) {
		// super(...) must be the first statement, so the null check can only follow it; a null
		// modelo leaves every address field null.
		super(modelo);
		if(modelo==null)
			return;
		this.calle = modelo.getCalle();
		this.numero = modelo.getNumero();
		this.piso = modelo.getPiso();
		this.departamento = modelo.getDepartamento();
		this.entreCalle = modelo.getEntreCalle();
		this.codigoPostal = modelo.getCodigoPostal();
		this.observacion = modelo.getObservacion();
		this.localidad = modelo.getLocalidad();
		this.sucursal = modelo.getSucursal();
		this.gln = modelo.getGln();
		// Each wrapper is created only when the model holds that object, so a missing city,
		// province, country, type or zone stays null instead of becoming a wrapper around null.
		if(modelo.getCiudad()!=null)
			this.ciudad = new CiudadJS(modelo.getCiudad());
		if(modelo.getProvincia()!=null)
			this.provincia = new ProvinciaJS(modelo.getProvincia());
		if(modelo.getPais()!=null)
			this.pais = new PaisJS(modelo.getPais());
		// Only the entity's id is kept, converted to text by Util.longToString.
		if(modelo.getEntidadComercial()!=null)
			this.idEntidadComercial = Util.longToString(modelo.getEntidadComercial().getId());
		this.bairro=modelo.getBairro();
		if(modelo.getTipoTz()!=null)
			this.tipoTz=new TipoJS(modelo.getTipoTz());
		if(modelo.getZona()!=null)
			this.zona=new GrupoJS(modelo.getZona());
	}

	public String getCalle() {
		return calle;
	}

	public String getNumero() {
		return numero;
	}

	public String getPiso() {
		return piso;
	}

	public String getDepartamento() {
		return departamento;
	}

	public String getEntreCalle() {
		return entreCalle;
	}

	public String getCodigoPostal() {
		return codigoPostal;
	}

	public String getObservacion() {
		return observacion;
	}

	public String getLocalidad() {
		return localidad;
	}

	public String getSucursal() {
		return sucursal;
	}

	public String getGln() {
		return gln;
	}

	public CiudadJS getCiudad() {
		return ciudad;
	}

	public ProvinciaJS getProvincia() {
		return provincia;
	}

	public PaisJS getPais() {
		return pais;
	}

	public String getIdEntidadComercial() {
		return idEntidadComercial;
	}

	public String getBairro() {
		return bairro;
	}

	public TipoJS getTipoTz() {
		return tipoTz;
	}

	public GrupoJS getZona() {
		return zona;
	}

	protected void setCalle(String calle) {
		this.calle = calle;
	}

	protected void setNumero(String numero) {
		this.numero = numero;
	}

	protected void setPiso(String piso) {
		this.piso = piso;
	}

	protected void setDepartamento(String departamento) {
		this.departamento = departamento;
	}

	protected void setEntreCalle(String entreCalle) {
		this.entreCalle = entreCalle;
	}

	protected void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}

	protected void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	protected void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	protected void setSucursal(String sucursal) {
		this.sucursal = sucursal;
	}

	protected void setGln(String gln) {
		this.gln = gln;
	}

	protected void setCiudad(CiudadJS ciudad) {
		this.ciudad = ciudad;
	}

	protected void setProvincia(ProvinciaJS provincia) {
		this.provincia = provincia;
	}

	protected void setPais(PaisJS pais) {
		this.pais = pais;
	}

	protected void setIdEntidadComercial(String idEntidadComercial) {
		this.idEntidadComercial=idEntidadComercial;
	}

	protected void setBairro(String bairro) {
		this.bairro=bairro;
	}

	protected void setTipoTz(TipoJS tipoTz) {
		this.tipoTz=tipoTz;
	}

	protected void setZona(GrupoJS zona) {
		this.zona=zona;
	}



	
	/**
	 * The parameter type is Direccion, so this overloads rather than overrides Object.equals, and
	 * collections never call it. Calle, numero, piso, departamento, codigoPostal and localidad are
	 * compared null-safely: two nulls match, and null against "" does not. entreCalle,
	 * observacion, city, country, zone and the id are ignored.
	 */
	public boolean equals(Direccion direccion) {
		if(direccion== null)
			return false;
		
		if (getCalle() == null) {
			if (direccion.getCalle() != null)
				return false;
		}
		else if (!getCalle().equals(direccion.getCalle()))
			return false;
		if (getNumero() == null) {
			if (direccion.getNumero() != null)
				return false;
		}
		else if (!getNumero().equals(direccion.getNumero()))
			return false;
		if (getPiso() == null) {
			if (direccion.getPiso() != null)
				return false;
		}
		else if (!getPiso().equals(direccion.getPiso()))
			return false;
		if (getDepartamento() == null) {
			if (direccion.getDepartamento() != null)
				return false;
		}
		else if (!getDepartamento().equals(direccion.getDepartamento()))
			return false;
		if (getCodigoPostal() == null) {
			if (direccion.getCodigoPostal() != null)
				return false;
		}
		else if (!getCodigoPostal().equals(direccion.getCodigoPostal()))
			return false;
		if (getLocalidad() == null) {
			if (direccion.getLocalidad() != null)
				return false;
		}
		else if (!getLocalidad().equals(direccion.getLocalidad()))
			return false;
		// Provinces are compared only by id. If this side has no province id, the addresses match
		// only when the other side also lacks one. If this side has an id and the other has no
		// province at all, the check passes.
		if (getProvincia() == null || getProvincia().getIdLong()== null) {
			if (direccion.getProvincia() != null && direccion.getProvincia().getId() != null)
				return false;
		}
		else if (direccion.getProvincia() != null && !getProvincia().getIdLong().equals(direccion.getProvincia().getId()))
			return false;
		// Every compared field matched.
		return true;
	}
}
