/*
 * Associates an image with a product at a given node. Equality and hashing extend the inherited
 * product-and-node identity with the image. The audit value names the product and image, reading
 * each only when its Hibernate proxy is already loaded.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import org.hibernate.Hibernate;

public class NodoPorProductoImagen extends NodoPorProductoAbstract
{
	private static final long serialVersionUID = -2856571899736926779L;

	private Imagen imagen;

	/**
	 * Private no-argument constructor; outside code must supply product and node.
	 */
	private NodoPorProductoImagen()
	{
		super();
	}

	public NodoPorProductoImagen(final ProductoBase producto, final Nodo nodo)
	{
		super(producto, nodo);
	}

	public NodoPorProductoImagen(final ProductoBase producto, final Nodo nodo, final Imagen imagen)
	{
		this(producto, nodo);

		this.imagen = imagen;
	}

	public Imagen getImagen()
	{
		return imagen;
	}

	public void setImagen(final Imagen imagen)
	{
		this.imagen = imagen;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// Combines the inherited hash with the image's, keeping it consistent with equals, where
		// both parts must match.
		result = prime * result + ((imagen == null) ? 0 : imagen.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		// Inherited identity is compared first; only then is the other object checked to be an
		// image record and its image compared, with two null images counting as equal.
		if (!super.equals(obj)) return false;
		if (!(obj instanceof NodoPorProductoImagen)) return false;
		final NodoPorProductoImagen other = (NodoPorProductoImagen) obj;
		if (imagen == null)
		{
			if (other.imagen != null) return false;
		}
		else if (!imagen.equals(other.imagen)) return false;
		return true;
	}
	
	@Override
	@Deprecated
	public Nodo getNodoCreacion()
	{
		return super.getNodoCreacion();
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// isInitialized guards each name read so an unloaded proxy is skipped instead of fetched,
		// and its part is simply left out of the audit text. Output looks like "producto=P,
		// imagen=I".
		if (Hibernate.isInitialized(getProducto()) && getProducto() != null && getProducto().getNombre() != null) {
			toString += "producto=" + getProducto().getNombre();
		}
		if (Hibernate.isInitialized(getImagen()) && getImagen() != null && getImagen().getNombre() != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "imagen=" + getImagen().getNombre();
		}
		return formatearValorParaAuditar(toString);
	}
}
