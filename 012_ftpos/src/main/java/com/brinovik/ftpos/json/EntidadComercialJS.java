/*
 * Flattens a commercial entity model into a plain object of strings, numbers and nested JS
 * objects, on top of the generic entity data built by EntidadJS. The main constructor lets the
 * parent convert the node, relation and group collections, then copies tax and identification
 * fields, formats two calendar values through DateUtils, and converts the phone and address
 * collections into sets. Addresses are copied field by field, including their zone, which is
 * flattened into a GrupoJS. The shorter constructors either delegate with no groups or fill only
 * the parent's basic fields.
 */
package com.brinovik.ftpos.json;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.GrupoEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EntidadComercialJS extends EntidadJS{
	
	private String razonSocial;
	private String cuit;
	private String ingresosBrutos;
	private Short situacionIngresosBrutos;
	private Long situacionIVA;
	private String noPercIIBB;
	private Integer codigoJurisdiccion;
	private String noRetIgVigencia;
	private BigDecimal noRetIgPorc;
	private String transferenciaSucursal;
	private Set<TelefonoJS> telefonos;
	private Set<DireccionJS> direcciones;
	
	
	protected EntidadComercialJS() {
		super();
	}

	/**
	 * The collection arguments are used as given, not read from the model; a null phone or address
	 * collection becomes an empty set.
	 */
	public EntidadComercialJS(EntidadComercial modelo, Collection<Telefono> telefonos,
			Collection<Direccion> direcciones, Collection<NodoPorEntidad> nodosPorEntidad,
			Collection<EntidadRelacionBase> entidadRelaciones, Collection<GrupoEntidad> gruposEntidad) {
		super(modelo, nodosPorEntidad, entidadRelaciones, gruposEntidad);
		razonSocial = modelo.getRazonSocial();
		cuit = modelo.getCuit();
		ingresosBrutos = modelo.getIngresosBrutos();
		situacionIngresosBrutos = modelo.getSituacionIngresosBrutos();
		// situacionIVA holds only the id of the IVA situation and stays null when that object or
		// its id is absent.
		if (modelo.getObjSituacionIVA() != null && modelo.getObjSituacionIVA().getId() != null) {
			situacionIVA = modelo.getObjSituacionIVA().getId();
		}
		// The two calendar fields are stored as text produced by DateUtils, not as dates.
		noPercIIBB = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getNoPercIIBB());
		codigoJurisdiccion = modelo.getCodigoJurisdiccion();
		noRetIgVigencia = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getNoRetIgVigencia());		
		noRetIgPorc = modelo.getNoRetIgPorc();
		transferenciaSucursal = modelo.getTransferenciaSucursal();
		if (telefonos != null) {
			Stream<Telefono> streamTelefonos = telefonos.stream();
			// Each Telefono becomes a TelefonoJS, and entries that are equal by equals collapse
			// into one, so the set can be smaller than the input.
			this.telefonos = streamTelefonos.map(TelefonoJS::new).collect(Collectors.toSet());
		} else {
			this.telefonos = new HashSet<>(0);
		}

		// Addresses are copied one setter at a time rather than through a DireccionJS constructor;
		// a new field on Direccion must be added here to reach the output.
		Set<DireccionJS> direccionesJS = new HashSet<DireccionJS>();
		if(direcciones != null){
			for (Direccion direccion : direcciones) {
				DireccionJS direccionJS = new DireccionJS();
				
				direccionJS.setBairro(direccion.getBairro());
				direccionJS.setCalle(direccion.getCalle());
				direccionJS.setCodigoPostal(direccion.getCodigoPostal());
				direccionJS.setDepartamento(direccion.getDepartamento());
				direccionJS.setEntreCalle(direccion.getEntreCalle());
				direccionJS.setGln(direccion.getGln());
				// Ids are sent as strings; a null id leaves the JS id unset instead of becoming
				// the text null.
				if(direccion.getId() != null){
					direccionJS.setId(direccion.getId().toString());
				}
				// Only the owning entity's id is kept, as text, not the entity itself.
				if(direccion.getEntidadComercial().getId() != null){
					direccionJS.setIdEntidadComercial(direccion.getEntidadComercial().getId().toString());
				}			
				direccionJS.setLocalidad(direccion.getLocalidad());
				direccionJS.setNumero(direccion.getNumero());
				direccionJS.setObservacion(direccion.getObservacion());
				// Country and province are wrapped unconditionally, unlike tipoTz and zona, which
				// are set only when present.
				direccionJS.setPais(new PaisJS(direccion.getPais()));
				direccionJS.setPiso(direccion.getPiso());
				direccionJS.setProvincia(new ProvinciaJS (direccion.getProvincia()));
				direccionJS.setSucursal(direccion.getSucursal());
				if(direccion.getTipoTz() != null){
					TipoJS tipoTz = new TipoJS(direccion.getTipoTz());
					direccionJS.setTipoTz(tipoTz);
				}
				// The zone is flattened: its state, node, creator and modifier objects are reduced
				// to their ids as strings, and its dates to text.
				if(direccion.getZona() != null){
					GrupoJS zonaD = new GrupoJS();
					zonaD.setCodigo(direccion.getZona().getCodigo());
					zonaD.setCodigoExterno(direccion.getZona().getCodigoExterno());
					if(direccion.getZona().getEstado() != null && direccion.getZona().getEstado().getId() != null){						
						zonaD.setEstado(direccion.getZona().getEstado().getId());
					}
					// Pattern with no separators: year, month, day, hour, minute, second, giving
					// 14 digits, formatted in the JVM's default time zone.
					SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");		
					if(direccion.getZona().getFechaCreacion() != null){
						zonaD.setFechaCreacion(formato.format(direccion.getZona().getFechaCreacion().getTime()));
					}
					if(direccion.getZona().getFechaModificacion() != null){
						zonaD.setFechaModificacion(formato.format(direccion.getZona().getFechaModificacion().getTime()));
					}
					if(direccion.getZona().getId() != null){
						zonaD.setId(direccion.getZona().getId().toString());
					}
					if(direccion.getZona().getNodo() != null && direccion.getZona().getNodo().getId() != null){							
						zonaD.setIdNodo(direccion.getZona().getNodo().getId().toString());
					}
					
					// The creation node contributes both its id here and its toString text as
					// nombreNodoCreacion further down.
					if(direccion.getZona().getNodoCreacion() != null){							
						zonaD.setIdNodoCreacion(direccion.getZona().getNodoCreacion().getId().toString());
					}
					
					if(direccion.getZona().getObjUsuarioCreacion() != null){	
						zonaD.setIdUsuarioCreacion(direccion.getZona().getObjUsuarioCreacion().getId().toString());
					}
					
					if(direccion.getZona().getObjUsuarioModificacion() != null){							
						zonaD.setIdUsuarioModificacion(direccion.getZona().getObjUsuarioModificacion().getId().toString());
					}
					zonaD.setNombre(direccion.getZona().getNombre());
					zonaD.setNombreCorto(direccion.getZona().getNombreCorto());
					
					if(direccion.getZona().getNodoCreacion() != null){			
						zonaD.setNombreNodoCreacion(direccion.getZona().getNodoCreacion().toString());
					}
					
					zonaD.setObservacion(direccion.getZona().getObservacion());
					zonaD.setOrden(direccion.getZona().getOrden());
					direccionJS.setZona(zonaD);
				}
				
				// Added to a HashSet, so two DireccionJS objects that are equal by their equals
				// count once.
				direccionesJS.add(direccionJS);
			}	
			this.direcciones = direccionesJS;
		} else {
			this.direcciones = new HashSet<>(0);
		}			
	}
	
	/**
	 * Same as the full constructor with no entity groups; EntidadJS stores an empty list for them.
	 */
	public EntidadComercialJS(EntidadComercial modelo, Collection<Telefono> telefonos,
			Collection<Direccion> direcciones, Collection<NodoPorEntidad> nodosPorEntidad,
			Collection<EntidadRelacionBase> entidadRelaciones) {
		this(modelo, telefonos, direcciones, nodosPorEntidad, entidadRelaciones, null);
	}
	
	/**
	 * Fills only the parent's basic fields; tax data, phones and addresses all stay null.
	 */
	public EntidadComercialJS(EntidadThin modelo) {
		super(modelo);
	}
	
	/**
	 * Like the EntidadThin variant: only EntidadJS's scalar fields are set and every commercial
	 * field here is null.
	 */
	public EntidadComercialJS(Entidad modelo) {
		super(modelo);
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	public String getCuit() {
		return cuit;
	}

	public String getIngresosBrutos() {
		return ingresosBrutos;
	}

	public Short getSituacionIngresosBrutos() {
		return situacionIngresosBrutos;
	}

	public Long getSituacionIVA() {
		return situacionIVA;
	}

	public String getNoRetIgVigencia() {
		return noRetIgVigencia;
	}

	public BigDecimal getNoRetIgPorc() {
		return noRetIgPorc;
	}

	public String getTransferenciaSucursal() {
		return transferenciaSucursal;
	}

	public Set<TelefonoJS> getTelefonos() {
		return telefonos;
	}

	public Set<DireccionJS> getDirecciones() {
		return direcciones;
	}



	/**
	 * Setters are protected, so outside this package and its subclasses the object is read-only.
	 */
	protected void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}



	protected void setCuit(String cuit) {
		this.cuit = cuit;
	}



	protected void setIngresosBrutos(String ingresosBrutos) {
		this.ingresosBrutos = ingresosBrutos;
	}



	protected void setSituacionIngresosBrutos(Short situacionIngresosBrutos) {
		this.situacionIngresosBrutos = situacionIngresosBrutos;
	}



	protected void setSituacionIVA(Long situacionIVA) {
		this.situacionIVA = situacionIVA;
	}



	protected void setNoRetIgVigencia(String noRetIgVigencia) {
		this.noRetIgVigencia = noRetIgVigencia;
	}



	protected void setNoRetIgPorc(BigDecimal noRetIgPorc) {
		this.noRetIgPorc = noRetIgPorc;
	}



	protected void setTransferenciaSucursal(String transferenciaSucursal) {
		this.transferenciaSucursal = transferenciaSucursal;
	}



	protected void setTelefonos(Set<TelefonoJS> telefonos) {
		this.telefonos = telefonos;
	}



	protected void setDirecciones(Set<DireccionJS> direcciones) {
		this.direcciones = direcciones;
	}



	public String getNoPercIIBB() {
		return noPercIIBB;
	}



	protected void setNoPercIIBB(String noPercIIBB) {
		this.noPercIIBB = noPercIIBB;
	}



	public Integer getCodigoJurisdiccion() {
		return codigoJurisdiccion;
	}

	
}
