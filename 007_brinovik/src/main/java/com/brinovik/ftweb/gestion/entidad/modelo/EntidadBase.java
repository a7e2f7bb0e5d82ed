/*
 * Abstract model for a system entity: it holds the entity's names, code, external code, notes,
 * state, type and update date, plus several sets of linked nodes, relations, payment-plan nodes
 * and groups. Each set field starts as an empty HashSet, so its getter returns a non-null set
 * unless a setter was given null. Setters store the caller's set reference as is, so later changes
 * through either reference are seen by both. The audit value is built only from the name and then
 * passed to the inherited formatting method.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.planPago.modelo.NodoPorPlanPago;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Clase Base que representa una Entidad del sistema
 */

@SuppressWarnings("unchecked")
public abstract class EntidadBase extends Basic {

	/**
	 * Fixed serial version, so serialized instances stay readable only while the field layout is
	 * compatible with this value.
	 */
	private static final long serialVersionUID = 6798775489944657145L;

	/**  Propiedad que identifica al atributo codigo de una instancia de la  clase (sensitiva a mayusculas o minusculas). */
	public static final String CODE_FIELD = "codigo";
	/**
	 * Field-name constants must match the private field names exactly, including case, for any
	 * lookup by property name to work.
	 */
	public static final String NAME_FIELD = "nombre";
	public static final String SHORT_NAME_FIELD = "nombreCorto";

	/**  Nombre de una entidad */
	private String nombre;

	/** Nombre corto de la entidad */
	private String nombreCorto;

	/**  Codigo externo de la entidad */
	private String codigoExterno;
	
	/** Codigo de entidad **/
	private String codigo;

	/**  Observacion de la entidad */
	private String observacion;

	/**  Observacion de la entidad para tickets */
	private String observacionTicket;

	/**  Estado de la entidad */
	private Estado estado;

	/**  Tipo de entidad */
	private TipoEntidad tipoEntidad;

	/** Fecha actualizacion */
	private Calendar fechaActualizacion;

	/** hay nodos por entidad */
	private Set<NodoPorEntidad> nodosPorEntidad = new HashSet<NodoPorEntidad>();

	/** hay relaciones con otra entidad */
	private Set<EntidadRelacionBase> entidadRelaciones = new HashSet<EntidadRelacionBase>();
	/**
	 * Kept separate from entidadRelaciones; nothing in this class moves items between the two
	 * sets.
	 */
	private Set<EntidadRelacionBase> entidadRelacionesEliminadas  = new HashSet<EntidadRelacionBase>(); 
	
	/** hay nodos por plan de pago */
	private Set<NodoPorPlanPago> nodosPorPlanPago  = new HashSet<NodoPorPlanPago>();

	/** hay grupos a las cuales pertenece esta entidad */
	private Set<GrupoEntidad> gruposEntidad= new HashSet<GrupoEntidad>();
		
	/** hay relaciones con otra entidad */
	private Set<EntidadRelacionBase> entidadRelacionesMutable = new HashSet<EntidadRelacionBase>();
	
	/** hay nodos por entidad */
	private Set<NodoPorEntidad> nodosPorEntidadMutable = new HashSet<NodoPorEntidad>();
	
	/** hay Grupos por entidad */
	private Set<GrupoEntidad> gruposEntidadMutable = new HashSet<GrupoEntidad>();
	
	/**
	 * Leaves every scalar field null; only the sets are initialized, by their field initializers.
	 */
	public EntidadBase() {
	}
	
	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String _nombre) {
		this.nombre = _nombre;
	}

	public String getObservacion() {
		return this.observacion;
	}

	public void setObservacion(String _observacion) {
		this.observacion = _observacion;
	}

	public String getObservacionTicket() {
		return this.observacionTicket;
	}

	public void setObservacionTicket(String _observacionTicket) {
		this.observacionTicket = _observacionTicket;
	}

	public Estado getEstado() {
		return this.estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public String getNombreCorto() {
		return this.nombreCorto;
	}

	public void setNombreCorto(String _nombreCorto) {
		this.nombreCorto = _nombreCorto;
	}

	/**
	 * Obtiene el identificador numerico de la entidad
	 *
	 */
	public Short getIdCodigo() {
		// Null code gives null; otherwise the code is trimmed and parsed, so " 42 " yields 42,
		// while text that is not a whole number or lies outside -32768..32767 throws
		// NumberFormatException.
		return (this.codigo == null) ? null : Short.valueOf(this.codigo.trim().toString());
	}

	/**  Obtiene el codigo de la entidad */
	public String getCodigo() {
		return this.codigo;
	}

	public void setCodigo(String _codigo) {
		this.codigo = _codigo;
	}

	public TipoEntidad getTipoEntidad() {
		return this.tipoEntidad;
	}

	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}

	public Set<NodoPorEntidad> getNodosPorEntidad() {
		return nodosPorEntidad;
	}

	public void setNodosPorEntidad(Set<NodoPorEntidad> nodosPorEntidad) {
		this.nodosPorEntidad = nodosPorEntidad;
	}
	
	/**
	 * Returns a fresh, unattached node; it is not added to nodosPorEntidad, so the caller must add
	 * it if it should belong to this entity.
	 */
	public NodoPorEntidad getNewNodoPorEntidad() {
		return new NodoPorEntidad();
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}
	
	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}
	

	public void setEntidadRelaciones(Set<EntidadRelacionBase> entidadRelaciones) {
		this.entidadRelaciones = entidadRelaciones;
	}

	public Set<EntidadRelacionBase> getEntidadRelaciones() {
		return entidadRelaciones;
	}

	public void setNodosPorPlanPago(Set<NodoPorPlanPago> nodosPorPlanPago) {
		this.nodosPorPlanPago = nodosPorPlanPago;
	}

	public Set<NodoPorPlanPago> getNodosPorPlanPago() {
		return nodosPorPlanPago;
	}


	/**
	 * The Mutable sets are distinct objects from nodosPorEntidad, entidadRelaciones and
	 * gruposEntidad; this class never copies or syncs contents between them.
	 */
	public Set<NodoPorEntidad> getNodosPorEntidadMutable() {
		return nodosPorEntidadMutable;
	}

	public void setNodosPorEntidadMutable(Set<NodoPorEntidad> nodosPorEntidadMutable) {
		this.nodosPorEntidadMutable = nodosPorEntidadMutable;
	}

	public Set<EntidadRelacionBase> getEntidadRelacionesMutable() {
		return entidadRelacionesMutable;
	}

	public void setEntidadRelacionesMutable(
			Set<EntidadRelacionBase> entidadRelacionesMutable) {
		this.entidadRelacionesMutable = entidadRelacionesMutable;
	}

	public Set<GrupoEntidad> getGruposEntidadMutable() {
		return gruposEntidadMutable;
	}

	public void setGruposEntidadMutable(Set<GrupoEntidad> gruposEntidadMutable) {
		this.gruposEntidadMutable = gruposEntidadMutable;
	}

	public Set<EntidadRelacionBase> getEntidadRelacionesEliminadas() {
		return entidadRelacionesEliminadas;
	}

	public void setEntidadRelacionesEliminadas(
			Set<EntidadRelacionBase> entidadRelacionesEliminadas) {
		this.entidadRelacionesEliminadas = entidadRelacionesEliminadas;
	}

	public Set<GrupoEntidad> getGruposEntidad() {
		return gruposEntidad;
	}

	public void setGruposEntidad(Set<GrupoEntidad> gruposEntidad) {
		this.gruposEntidad = gruposEntidad;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	/**
	 * Protected, so outside the package only subclasses can change the update date.
	 */
	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	@Override
	public String valorParaAuditar() {
		// Starts empty so a null name yields an empty value rather than the text "null".
		String val = new String();
		if(nombre != null){
			// For a name of "Norte" this builds "nombre=Norte"; no other field takes part in the
			// audit value.
			val += "nombre=" + nombre;
		}
		// Final formatting is delegated to the inherited helper, so the returned text may differ
		// from val.
		return formatearValorParaAuditar(val);
	}
}
