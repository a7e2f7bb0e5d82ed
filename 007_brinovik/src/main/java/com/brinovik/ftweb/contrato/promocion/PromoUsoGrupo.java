/*
 * Places a product group in a prioritized promotion with a required quantity and an
 * origin/destination flag; a product matches when any of its groups has this group's id. Saved
 * rows compare by id, and unsaved ones by group, flag and owning PromocionPrioridad. The flag is
 * also exposed as a short (1/0) and as a label, and valorParaAuditar builds audit text only from
 * loaded associations.
 */
package com.brinovik.ftweb.contrato.promocion;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.Iterator;

import org.hibernate.Hibernate;

/**
 * Grupo de productos que participa en una promoción.
 */
public class PromoUsoGrupo extends Basic implements IPromoUsoElemento<GrupoBase>{

	private static final long serialVersionUID = 1271876371297983555L;

	/** La promoción que referencia este elemento de la promoción */
	private PromocionPrioridad promoUso;
	
	private Long idPromoUso;
	
	/** Grupo con el producto relacionado con el de la promoción de la prioridad */
	private GrupoBase grupo;
	
	/** La cantidad para que la promoción esté aplicada. */
	private Integer cantidad;
	
	/** Indica si el grupo es origen (true) o destino (false) de la promoción. */
	private Boolean origen;
	
	/** Tipo de grupo auxiliar; no se persiste. */
	private transient TipoGrupo tipoGrupo;
	
	/**
	 * Kept only in memory (transient) and left out of equals and hashCode.
	 */
	public TipoGrupo getTipoGrupo() {
		return tipoGrupo;
	}

	public void setTipoGrupo(TipoGrupo nuevoTipoGrupo) {
		tipoGrupo = nuevoTipoGrupo;
	}

	@Override
	public boolean productoPerteneceAElemento(ProductoBase p) {
		// A null product, or one with no groups, returns false without looking at this element's
		// group.
		if( p != null && p.getGrupos() != null && !p.getGrupos().isEmpty()  ) {
			Iterator iterator = p.getGrupos().iterator();
			while (iterator.hasNext()) {
				GrupoBase g = (GrupoBase) iterator.next();
				// Requires this element's grupo to be set. Ids are compared by value, and a null
				// id on either side never matches, even when both refer to the same object.
				if (g.getId() != null && getGrupo().getId() != null && getGrupo().getId().equals(g.getId())) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public PromocionPrioridad getPromoUso() {
		return this.promoUso;
	}

	@Override
	public void setPromoUso(PromocionPrioridad promoUso) {
		this.promoUso = promoUso;
	}

	public Long getIdPromoUso() {
		return this.idPromoUso;
	}
	
	public void setIdPromoUso(Long idPromoUso) {
		this.idPromoUso = idPromoUso;
	}

	@Override
	public GrupoBase getElemento() {
		// The generic element and the grupo property are one field, so setting either changes
		// both.
		return this.getGrupo();
	}

	@Override
	public void setElemento(GrupoBase elemento) {
		this.setGrupo(elemento);
	}

	@Override
	public Integer getCantidad() {
		return this.cantidad;
	}

	@Override
	public void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}

	@Override
	public Boolean getOrigen() {
		return this.origen;
	}

	@Override
	public void setOrigen(Boolean origen) {
		this.origen = origen;
	}
	
	public GrupoBase getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoBase grupo) {
		this.grupo = grupo;
	}
	
	public void setOrigenShort( short origen ) {
		// Only 1 yields true; 0, 2 or any other value yields false.
		if( origen == 1 ) {
			this.origen = true;
		} else {
			this.origen = false;
		}		
	}
	
	public short getOrigenShort( ) {
		// A null flag reads as 0, the same as false.
		if( this.origen != null ) {
			if( this.origen == true ) {
				return 1;
			} else if ( this.origen == false ) {
				return 0;
			}
		}
		return 0;
	}
	
	public String getEsOrigen( ) {
		// A null flag is labelled Destino.
		if( this.getOrigen() != null && this.getOrigen().booleanValue() ) {
			return "Origen";
		} else {
			return "Destino";
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((this.getGrupo() == null) ? 0 : this.getGrupo().hashCode());
		result = prime * result + ((this.getOrigen() == null) ? 0 : this.getOrigen().hashCode());
		result = prime * result + ((getPromoUso() == null) ? 0 : getPromoUso().hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		try {
			// A null obj passes the cast but then fails on other.getGrupo(), and another type
			// fails the cast; both are caught and give false.
			PromoUsoGrupo other = (PromoUsoGrupo) obj;
			// When both sides have ids, the id alone decides, even if group or flag differ.
			if (this.getId() != null && other != null && other.getId() != null) {
				return this.getId().equals(other.getId());
			} else
				if ( equalsNull(this.getGrupo(),other.getGrupo()) && equalsNull(this.getOrigen(),other.getOrigen()) 
						&& equalsNull(this.getPromoUso(),other.getPromoUso())) {
					return true;
				}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	public String valorParaAuditar( ) {
		String toString = new String();
		// Each association is checked as loaded before its fields are read, so building the audit
		// text does not force a lazy load; a skipped part is simply left out.
		if( Hibernate.isInitialized(this.getPromoUso()) && this.getPromoUso() != null
				&& promoUso.getPrioridad() != null && Hibernate.isInitialized(promoUso.getPromo())
				&& promoUso.getPromo() != null && promoUso.getPromo().getNombre() != null 
				) {
			toString += "promocionPrioridad=" + promoUso.getPromo().getNombre() + " " + promoUso.getPrioridad().toString();
		}
		if (Hibernate.isInitialized(this.getGrupo()) && this.getGrupo() != null
				&& this.getGrupo().getNombre() != null) {
			// The separator is added only once some text exists: with just cantidad 3 and origen
			// true, the result is cantidad=3, origen=SI.
			toString += (toString.equals("") ? "" : ", ");
			toString += "grupo=" + this.getGrupo().getNombre();
		}
		if (this.cantidad != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "cantidad=" + this.cantidad.toString();
		}
		if( this.origen != null ) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "origen=" + (this.origen.equals(Boolean.TRUE)?"SI":"NO");
		}

		return formatearValorParaAuditar( toString );
	}
	
}
