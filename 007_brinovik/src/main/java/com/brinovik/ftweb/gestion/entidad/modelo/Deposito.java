/*
 * Deposito is a warehouse entity whose visibility is stored as a Short flag, 1 for visible and 0
 * for hidden. The nested enum maps that flag to a Boolean, a label and a Si/No text. The transient
 * getters turn the stored flag into those forms. A null flag shows as "1" in the string form, but
 * it makes the Boolean and Si/No lookups throw.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import javax.persistence.Transient;

public class Deposito extends Entidad {
	
	private static final long serialVersionUID = -7772695165464902748L;
	
    public enum VisibleEnum {
    	VISIBLE((short) 1, "Visible", true, "Si"),
    	NO_VISIBLE((short) 0, "No Visible", false, "No");
	
    	private final Short id;
    	private final String descripcion;
		private final Boolean isVisible;
		private final String siNo;
    	
    	private VisibleEnum(Short id, String descripcion, Boolean isVisible, String siNo) {
			this.id = id;
			this.descripcion = descripcion;
			this.isVisible = isVisible;
			this.siNo = siNo;
		}

		public Short getId() {
			return id;
		}

		public String getDescripcion() {
			return descripcion;
		}

		public Boolean getIsVisible() {
			return isVisible;
		}

		public String getSiNo() {
			return siNo;
		}

		/**
		 * Both true and false are covered by the two constants, so this loop always returns; true
		 * gives 1 and false gives 0.
		 */
		public static Short fromBoolean(boolean isVisible) {
			for (VisibleEnum vis: values()) {
				if (vis.isVisible.equals(isVisible)) {
					return vis.id;
				}
			}
			throw new IllegalArgumentException("Opción no válida para el enum Deposito.VisibleEnum");
		}
		
		/**
		 * A null id, or any id other than 0 or 1, matches nothing and throws
		 * IllegalArgumentException.
		 */
		public static Boolean isVisible(Short id) {
			for (VisibleEnum vis: values()) {
				if (vis.id.equals(id)) {
					return vis.isVisible;
				}
			}
			throw new IllegalArgumentException("Opción no válida para el enum Deposito.VisibleEnum");
		}
		
		public static String isVisibleSiNo(Short id) {
			for (VisibleEnum vis: values()) {
				if (vis.id.equals(id)) {
					return vis.siNo;
				}
			}
			throw new IllegalArgumentException("Opción no válida para el enum Deposito.VisibleEnum");
		}

	}
	    
    public static final Long TIPO_ENTIDAD = TipoEntidad.ID_DEPOSITO;
    
	private Short visible;

	@Override
    public Long getIdTipoEntidad() {
			return TIPO_ENTIDAD;
	}

	public Short getVisible() {
		return visible;
	}

	public void setVisible(Short visible) {
		this.visible = visible;
	}
	
	@Transient
	public Boolean isVisibleBoolean() {
		return VisibleEnum.isVisible(visible);
	}
	
	@Transient
	public Boolean isVisibleSiNo() {
		return VisibleEnum.isVisible(visible);
	}
	
	@Transient
	public String getVisibleStr() {
		// A null flag is shown as VISIBLE's id, so this returns "1".
		return (this.visible != null)? this.visible.toString() : String.valueOf(VisibleEnum.VISIBLE.getId());
	}

	public void setVisibleStr(String visible) {
		// Throws NumberFormatException for text that is not a short integer. The text "0" stores 0
		// and marks the warehouse as not visible.
		this.visible = Short.valueOf(visible);
	}
	
	@Transient
	public String getVisibleSiNo() {
		// Gives "Si" for 1 and "No" for 0; any other value throws.
		return VisibleEnum.isVisibleSiNo(this.visible);
	}

   
}
