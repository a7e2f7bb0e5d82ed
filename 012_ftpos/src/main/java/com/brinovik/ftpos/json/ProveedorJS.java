/*
 * Builds the JSON form of a provider on top of EntidadComercialJS. The full Proveedor constructor
 * passes telephones, addresses, node links and relations to the base class, then copies the four
 * provider fields. The thin and id-only constructors leave those four fields null.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;

public class ProveedorJS extends EntidadComercialJS
{
	private String letraHabitual;
	private Long   prioridad;
	
	private String  		sentencia;
	private Boolean 		pagoPorResumen;
	
	protected ProveedorJS()
	{
		super();
	}
	
	public ProveedorJS(Proveedor proveedor)
	{
		// proveedor is dereferenced for the super arguments, so a null Proveedor throws
		// NullPointerException before any field is set.
		super(proveedor,proveedor.getTelefonosMutable(),proveedor.getDireccionesMutable(),proveedor.getNodosPorEntidad(),proveedor.getEntidadRelacionesMutable());
		this.letraHabitual= proveedor.getLetraHabitual();
		this.prioridad    = proveedor.getPrioridad();
		this.sentencia    = proveedor.getSentencia();
		this.pagoPorResumen = proveedor.getPagoPorResumen();
	}
	
	public ProveedorJS(EntidadThin proveedor)
	{
		super(proveedor);
	}
	
	/**
	 * Sets only the inherited id; every other field stays at its default, which suits a reference
	 * that carries just the identifier.
	 */
	public ProveedorJS(String id)
	{
		super();
		this.id = id;
	}

	public String getLetraHabitual() {
		return letraHabitual;
	}

	public Long getPrioridad() {
		return prioridad;
	}

	public String getSentencia() {
		return sentencia;
	}

	public Boolean getPagoPorResumen() {
		return pagoPorResumen;
	}
	
	protected void setLetraHabitual(String letraHabitual) {
		this.letraHabitual = letraHabitual;
	}

	protected void setPrioridad(Long prioridad) {
		this.prioridad = prioridad;
	}

	protected void setSentencia(String sentencia) {
		this.sentencia = sentencia;
	}

	protected void setPagoPorResumen(Boolean pagoPorResumen) {
		this.pagoPorResumen = pagoPorResumen;
	}

}
