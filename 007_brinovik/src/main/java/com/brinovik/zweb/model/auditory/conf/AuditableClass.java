/*
 * Names the class of an audited entity by its qualified class name and an external alias, and
 * keeps a process-wide cache of instances keyed by id. getAuditableClassById returns the cached
 * instance for an id, or creates one carrying only that id. The nested enum fixes a numeric id for
 * each known class name and answers reverse lookups from name to id. Equality uses the two names,
 * not the id.
 */
package com.brinovik.zweb.model.auditory.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *	La AuditedEntity guarda el id de la entidad como String y, para saber
 *	que tipo de entidad se esta auditando, apunta a una AuditableClass,
 *	que tiene guardado el nombre de la clase (nombre.nombre.Clase).
 *  
 * @deprecated
 *
 */
@Deprecated
public class AuditableClass {

	private Long id ;
	private String qualifiedClassname;
	private String externalAliasName;

	/**
	 * The ids are not in declaration order, so code must look constants up by name or id rather
	 * than by ordinal.
	 */
	public enum AuditableClassEnum{

		NODO_GRUPO_LISTA(1L, "com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoLista"),
		PRODUCTO(2L, "com.brinovik.ftweb.gestion.producto.modelo.Producto"), 
		ITEM_TICKET_VENTA(4L, "com.brinovik.ftpos.valores.comprobante.modelo.ItemTicketVenta"), 
		ITEM_CONVENIO(5L, "com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio"),

		CLIENTE(3L, "com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente"),
		NOTA_ANULACION_VENTA(6L, "com.brinovik.ftpos.valores.comprobante.modelo.NotaAnulacionVenta"),
		TICKET_VENTA(7L, "com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta"),
		IMPRESION(8L, "com.brinovik.ftpos.spool.model.Impresion");
		
		private Long auditableClassEnumId;
		private String qualifiedClassname;

		AuditableClassEnum(Long auditableClassEnumId, String qualifiedClassname){
			this.qualifiedClassname = qualifiedClassname;
			this.auditableClassEnumId = auditableClassEnumId;
		}

		public Long getAuditableClassEnumId() {
			return auditableClassEnumId;
		}

		public String getQualifiedClassname() {
			return qualifiedClassname;
		}

		/**
		 * Scans the constants in declaration order and returns the id of the first whose name
		 * equals the argument exactly, or null when none does. For example, the Producto name
		 * gives 2.
		 */
		public static Long getAuditableClassEnumIdByQualifiedClassname(String qualifiedClassname) {
			AuditableClassEnum[] aces = AuditableClassEnum.values();
			for (AuditableClassEnum enumeration : aces) {
				if (enumeration.qualifiedClassname.equals(qualifiedClassname)) {
					return enumeration.getAuditableClassEnumId();
				}
			}
			return null;
		}
	}

	/**
	 * Shared by every caller of getAuditableClassById and never emptied, so each id stays mapped
	 * to one instance for the life of the class.
	 */
	private static Map<Long, AuditableClass> auditableClass;

	static{
		auditableClass = new HashMap<Long, AuditableClass>();
	}

	public AuditableClass(){
	}

	/**
	 * Uses the qualified name as the alias too, so two instances built this way from the same name
	 * are equal.
	 */
	public AuditableClass(String qualifiedClassname){
		this.qualifiedClassname= qualifiedClassname;
		this.externalAliasName=qualifiedClassname;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getQualifiedClassname() {
		return qualifiedClassname;
	}
	public void setQualifiedClassname(String qualifiedClassname) {
		this.qualifiedClassname = qualifiedClassname;
	}

	public void setExternalAliasName(String externalAliasName) {
		this.externalAliasName = externalAliasName;
	}

	public String getExternalAliasName() {
		return externalAliasName;
	}

	public String toString(){
		return this.qualifiedClassname;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((externalAliasName == null) ? 0 : externalAliasName.hashCode());
		result = prime * result
				+ ((qualifiedClassname == null) ? 0 : qualifiedClassname.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuditableClass other = (AuditableClass) obj;
		if (externalAliasName == null) {
			if (other.externalAliasName != null)
				return false;
		} else if (!externalAliasName
				.equals(other.externalAliasName))
			return false;
		if (qualifiedClassname == null) {
			if (other.qualifiedClassname != null)
				return false;
		} else if (!qualifiedClassname.equals(other.qualifiedClassname))
			return false;
		return true;
	}	

	/**
	 * Devuelve la AuditableClass cacheada para el id, creandola si no existe.
	 */
	public static AuditableClass getAuditableClassById(Long id){

		// Returning the cached object means repeated lookups of one id share state, so a setter
		// called on one result is seen by all later ones. New entries start with both names null,
		// so they all compare equal to each other whatever their ids.
		AuditableClass aClass = auditableClass.get(id);

		if(aClass!=null){
			return aClass;
		}

		aClass =  new AuditableClass();
		aClass.setId(id);
		auditableClass.put(id, aClass);

		return aClass;
	}
}
