/*
 * Maps one row of the VERSION table as a JPA entity, holding a key, a three-part number split into
 * mayor, minor and build, free-text version and branch strings, an optional Nodo link with a
 * separate node id string, and two Calendar timestamps. Because @Id sits on the getter, JPA reads
 * and writes each property through its getter and setter, so mapping annotations go on getters,
 * not on fields.
 */
package com.brinovik.app;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * New ids come from the database sequence version_sq, through the generator declared here and
 * named on getId.
 */
@Entity
@Table(name = "VERSION")
@SequenceGenerator(name = "version_sq", sequenceName = "version_sq")
public class Version extends Basic {

	String key;
	Long mayor; // A.0.0
	Long minor; // 0.B.0
    Long build; // 0.0.C

    Nodo nodo;
    String nodeId;
    Calendar fechaActualizacion;
    String version;
    String branch;
    Calendar construccion;
    
    /**
     * Named string constants for keys; nothing in this class checks key against them.
     */
    public static final String API_KEY = "api-rest";
    public static final String POSTGRESQL_KEY = "postgresql";
    public static final String JAVA_KEY = "java";
    public static final String OS_KEY = "os";
    public static final String OS_ARCH_KEY = "os-arch";
    public static final String TYSWEB_KEY = "tysweb";
    
    /**
     * Overridden only so the id mapping can be attached to this entity; the value itself comes
     * from the superclass.
     */
    @Override
    @Id
    @Column(name="id")
    @GeneratedValue(strategy=GenerationType.AUTO, generator="version_sq")
    public Long getId() {
    	return super.getId();
    }
    
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public Long getMayor() {
		return mayor;
	}
	public void setMayor(Long mayor) {
		this.mayor = mayor;
	}
	public Long getMinor() {
		return minor;
	}
	public void setMinor(Long minor) {
		this.minor = minor;
	}

	public Long getBuild() {
		return build;
	}

	public void setBuild(Long build) {
		this.build = build;
	}
	
	/**
	 * The join column is nullable, so a row may have no Nodo; nodeId maps to node_id on its own
	 * and is not kept in step with this relation here.
	 */
	@ManyToOne
	@JoinColumn(name="nodo", nullable=true)
	public Nodo getNodo() {
		return nodo;
	}
	public void setNodo(Nodo nodo) {
		this.nodo = nodo;
	}
	
	@Column(name="fecha_actualizacion")
	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}
	public void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getBranch() {
		return branch;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	public Calendar getConstruccion() {
		return construccion;
	}
	public void setConstruccion(Calendar construccion) {
		this.construccion = construccion;
	}

	@Column(name="node_id")
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
