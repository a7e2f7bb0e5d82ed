/*
 * Province type that keeps its own nombre field. It overrides getNombre, setNombre and
 * getDescripcion to use that field, so name and description return the same value. It also holds a
 * short name, a Pais, a cpa string and an Integer codigoJurisdiccion.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class Provincia extends TipoBasic {
	private static final long serialVersionUID = -8881263888614306172L;

	private String nombre;
	
	private String nombreCorto;
	
	private Pais pais;
	
	private String cpa;
	
	private Integer codigoJurisdiccion;
	
	/**
	 * This private nombre hides any nombre field inherited from TipoBasic. All reads and writes
	 * through these overrides touch only this field.
	 */
	@Override
	public String getNombre() {
		return nombre;
	}

	@Override
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNombreCorto() {
		return nombreCorto;
	}

	public void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}

	@Override
	public String toString(){
		if (nombre == null)
			return "";
		else
			return nombre;
	}

	public Pais getPais() {
		return pais;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}
	
	/**
	 * Same format as Ciudad: "nombre=<name>" when set and an empty string otherwise, passed on to
	 * formatearValorParaAuditar.
	 */
	@Override
	public String valorParaAuditar() {
		String valor = new String();
		if (nombre != null)
			valor += "nombre=" + nombre; 
		return formatearValorParaAuditar(valor);
	}
	
	@Override
	public String getDescripcion(){
		return nombre;
	}

	public String getCpa() {
		return cpa;
	}

	public void setCpa(String cpa) {
		this.cpa = cpa;
	}

	public Integer getCodigoJurisdiccion() {
		return codigoJurisdiccion;
	}

	public void setCodigoJurisdiccion(Integer codigoJurisdiccion) {
		this.codigoJurisdiccion = codigoJurisdiccion;
	}
	
}
