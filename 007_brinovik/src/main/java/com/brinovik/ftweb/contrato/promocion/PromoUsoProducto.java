/*
 * Places a single product in a prioritized promotion with a required quantity and an
 * origin/destination flag; a product matches only when its id equals this product's id. Saved
 * instances compare by id, and unsaved ones by product, flag and owning PromocionPrioridad.
 * hashCode is built from those same three fields, and valorParaAuditar joins whichever loaded
 * parts are present into the audit text.
 */
package com.brinovik.ftweb.contrato.promocion;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import org.hibernate.Hibernate;

/**
 * Producto que participa en una promoción.
 */
public class PromoUsoProducto extends Basic implements IPromoUsoElemento<ProductoBase>{

	private static final long serialVersionUID = -8155941197045341270L;

	/** La promoción que referencia este elemento de la promoción */
	private PromocionPrioridad promoUso;
	
	private Long idPromoUso;
	
	/** Producto relacionado con el producto de la promoción de la prioridad */
	private ProductoBase producto;
	
	/** La cantidad para que la promoción esté aplicada. */
	private Integer cantidad;
	
	/** Indica si el producto es origen (true) o destino (false) de la promoción. */
	private Boolean origen;
	
	@Override
	public boolean productoPerteneceAElemento(ProductoBase p) {
		// p's id and this element's producto must be non-null. The match is by id value, so a
		// different instance of the same product still counts.
		if( p != null && p.getId().equals(getProducto().getId()) ) {
			return true;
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
	public ProductoBase getElemento() {
		// getElemento and getProducto read the same field, so generic and product-specific callers
		// see one value.
		return this.getProducto();
	}

	@Override
	public void setElemento(ProductoBase elemento) {
		this.setProducto(elemento);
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
	
	public ProductoBase getProducto() {
		return producto;
	}

	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}

	public void setOrigenShort( short origen ) {
		// Any value other than 1, including 0 or -1, sets the flag to false.
		if( origen == 1 ) {
			this.origen = true;
		} else {
			this.origen = false;
		}		
	}
	
	public short getOrigenShort( ) {
		// Null and false both read as 0, so the short form cannot tell an unset flag from a
		// destination.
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
		// An unset flag is labelled Destino, the same as false.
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
		// Mixes the base hash with producto, origen and promoUso, using 0 for each part that is
		// null.
		result = prime * result + ((getProducto() == null) ? 0 : getProducto().hashCode());
		result = prime * result + ((getOrigen() == null) ? 0 : getOrigen().hashCode());
		result = prime * result + ((getPromoUso() == null) ? 0 : getPromoUso().hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		try {
			// A wrong type throws on the cast, and a null obj throws when other's fields are read;
			// the catch turns both into false.
			PromoUsoProducto other = (PromoUsoProducto) obj;
			// Id equality wins whenever both ids are present.
			if (this.getId() != null && other != null && other.getId() != null) {
				return this.getId().equals(other.getId());
			} else
				if ( equalsNull(this.getProducto(),other.getProducto()) && equalsNull(this.getOrigen(),other.getOrigen()) 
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
		// Parts are read only after Hibernate reports them loaded; an unloaded promotion or
		// product is omitted rather than fetched.
		if( Hibernate.isInitialized(this.getPromoUso()) && this.getPromoUso() != null
				&& promoUso.getPrioridad() != null && Hibernate.isInitialized(promoUso.getPromo())
				&& promoUso.getPromo() != null && promoUso.getPromo().getNombre() != null 
				) {
			toString += "promocionPrioridad=" + promoUso.getPromo().getNombre() + " " + promoUso.getPrioridad().toString();
		}
		if (Hibernate.isInitialized(this.getProducto()) && this.getProducto() != null
				&& this.getProducto().getNombre() != null) {
			// With only a producto named Agua and origen false, the text is producto=Agua,
			// origen=NO.
			toString += (toString.equals("") ? "" : ", ");
			toString += "producto=" + this.getProducto().getNombre();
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
