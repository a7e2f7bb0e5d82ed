/*
 * Records one server for the security model: its name, description, a linked Nodo, identifiers,
 * and environment data such as OS, Java runtime, host names, ports, an internal database IP and a
 * dump of system properties. All fields are plain nullable values set through accessors with no
 * checks or conversion. Only name and description take part in the audit text, and the inherited
 * collectionEvent attaches items through an objServidor property.
 */
package com.brinovik.seguridadHiber.model;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.manager.SegBasic;

public class SegServidor extends SegBasic{

	private static final long serialVersionUID = -7326161964458783393L;	

	/**
	 * Link to the gestion Nodo entity, separate from the SegNodo creation and modification nodes
	 * inherited from SegBasic.
	 */
	private Nodo nodo;
	private String nombre;
	private String descripcion;
	/**
	 * Identifier kept as a free-form string; idInterno is an Integer and may be null.
	 */
	private String symNodeId;
	private Integer idInterno;
	
	private String versionTySWeb;
	private String tysZwebBranch;
	
	/**
	 * Environment descriptions are stored exactly as given, without parsing or normalising.
	 */
	private String osName;
	private String osArch;
	private String osVersion;
	private String javaVersion;
	private String javaVendor;
	/**
	 * Ports are nullable Integers with no range check, so 0, negative values or values above 65535
	 * are kept as set.
	 */
	private Integer puertoSsh;
	private Integer puertoZweb;	
	private String hostSsh;
	private String hostname;
	private String hostZweb;
	private String ipInternaBd;
	/**
	 * All system properties held in a single String rather than a map.
	 */
	private String allSystemProperties;

	public void setNombre(String nombre) {
		this.nombre = nombre;		
	}  
	
	public String getNombre(){
		return nombre;
	}
	
	public void setDescripcion(String descripcion){
		this.descripcion = descripcion;				
	}
	
	public String getDescripcion(){
		return descripcion;
	}
	
	public void setSymNodeId(String symNodeId){
		this.symNodeId = symNodeId;
	}
	
	public String getSymNodeId(){
		return symNodeId;
	}
	
	public void setIdInterno(Integer idInterno){
		this.idInterno = idInterno;
	}
	
	public Integer getIdInterno() {
		return idInterno;
	}
	
	public void setNodo(Nodo nodo){
		this.nodo = nodo;
	}
	
	public Nodo getNodo() {
		return nodo;
	}

	public String getVersionTySWeb() {
		return versionTySWeb;
	}

	public void setVersionTySWeb(String versionTySWeb) {
		this.versionTySWeb = versionTySWeb;
	}

	public String getTysZwebBranch() {
		return tysZwebBranch;
	}

	public void setTysZwebBranch(String tysZwebBranch) {
		this.tysZwebBranch = tysZwebBranch;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsArch() {
		return osArch;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public String getJavaVendor() {
		return javaVendor;
	}

	public void setJavaVendor(String javaVendor) {
		this.javaVendor = javaVendor;
	}

	public String getAllSystemProperties() {
		return allSystemProperties;
	}

	public void setAllSystemProperties(String allSystemProperties) {
		this.allSystemProperties = allSystemProperties;
	}

	@Override
	public String valorParaAuditar() {
		// Parts are joined with ", " only when something precedes: nombre "A" and descripcion "B"
		// give "nombre=A, descripcion=B"; a null nombre gives just "descripcion=B"; both null give
		// an empty string before formatting.
		String toString = new String();
		if (nombre != null)
			toString += "nombre=" + nombre;
		if (descripcion != null){
			toString += toString.equals("") ? "": ", ";
			toString += "descripcion=" + descripcion;
		}
		return formatearValorParaAuditar(toString);
	}

	public Integer getPuertoSsh() {
		return puertoSsh;
	}

	public void setPuertoSsh(Integer puertoSsh) {
		this.puertoSsh = puertoSsh;
	}

	public Integer getPuertoZweb() {
		return puertoZweb;
	}

	public void setPuertoZweb(Integer puertoZweb) {
		this.puertoZweb = puertoZweb;
	}

	public String getHostSsh() {
		return hostSsh;
	}

	public void setHostSsh(String hostSsh) {
		this.hostSsh = hostSsh;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getHostZweb() {
		return hostZweb;
	}

	public void setHostZweb(String hostZweb) {
		this.hostZweb = hostZweb;
	}

	public String getIpInternaBd() {
		return ipInternaBd;
	}

	public void setIpInternaBd(String ipInternaBd) {
		this.ipInternaBd = ipInternaBd;
	}
	
}
