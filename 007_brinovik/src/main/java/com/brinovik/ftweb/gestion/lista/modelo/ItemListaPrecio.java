/*
 * One line of a ListaPrecio: a ProductoBase with suggested and cost prices as BigDecimal, plus
 * three Calendar dates. Equality and hash combine the inherited ones with the owning list and the
 * product. A dirty flag is reported by isDirty only for the operation name "ItemListaPrecio".
 * ListaPrecio fills in both vigencia dates when a new item is added to its collection.
 */
package com.brinovik.ftweb.gestion.lista.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;
import java.util.Calendar;

@SuppressWarnings("serial")
public class ItemListaPrecio extends Basic {

	private static final long serialVersionUID = -2742063745859735729L;

    private ListaPrecio listaPrecio;

	private ProductoBase producto;

	private BigDecimal precioSugerido;

    private BigDecimal precioCosto;

    private Calendar fechaVigencia;

    private Calendar fechaVigenciaSugerido;

    private Calendar fechaActualizacion;

    // bandera para que el objeto pueda marcarse sucio
    private Boolean dirty = Boolean.FALSE;
    
	public ItemListaPrecio() {
		super();
	}
	
    public ListaPrecio getListaPrecio() {
        return listaPrecio;
    }

    public void setListaPrecio(ListaPrecio listaPrecio) {
        this.listaPrecio = listaPrecio;
    }

	public ProductoBase getProducto() {
        return producto;
    }

    public void setProducto(ProductoBase producto) {
        this.producto = producto;
    }

    public BigDecimal getPrecioSugerido() {
        return precioSugerido;
    }

    public void setPrecioSugerido(BigDecimal precioSugerido) {
        this.precioSugerido = precioSugerido;
    }

    public BigDecimal getPrecioCosto() {
        return precioCosto;
    }

    public void setPrecioCosto(BigDecimal precioCosto) {
        this.precioCosto = precioCosto;
    }

    public Calendar getFechaVigencia() {
        return fechaVigencia;
    }

    public void setFechaVigencia(Calendar fechaVigencia) {
        this.fechaVigencia = fechaVigencia;
    }

    public Calendar getFechaVigenciaSugerido() {
        return fechaVigenciaSugerido;
    }

    public void setFechaVigenciaSugerido(Calendar fechaVigenciaSugerido) {
        this.fechaVigenciaSugerido = fechaVigenciaSugerido;
    }

    /**
     * Prices are printed through floatValue, so they may show rounding that the BigDecimal does
     * not have. A null price prints "0" and a null product prints an empty name.
     */
    @Override
    public String toString() {
		return "ItemListaPrecio[" + 
		        "producto=" + (producto==null? "" : producto.getNombre()) +
		        "; sugerido=" + (precioSugerido==null? "0" : precioSugerido.floatValue()) +
		        "; costo=" + (precioCosto==null? "0" : precioCosto.floatValue()) + "]";
	}
	
	/**
	 * Starts from super.hashCode and folds in listaPrecio and then producto with the multiplier
	 * 31, a null counting as 0. These are the same fields that equals compares.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((listaPrecio == null) ? 0 : listaPrecio.hashCode());
        result = prime * result + ((producto == null) ? 0 : producto.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The inherited comparison must pass before the list and the product are compared.
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // ItemListaPrecio.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;                      
        ItemListaPrecio other = (ItemListaPrecio) obj;
        if (listaPrecio == null) {
            if (other.listaPrecio != null)
                return false;
        } else if (!listaPrecio.equals(other.listaPrecio))
            return false;
        if (producto == null) {
            if (other.producto != null)
                return false;
        } else if (!producto.equals(other.producto))
            return false;
        return true;
    }
    
	
	/**
	 * Returns true only when operacion is exactly "ItemListaPrecio" and the flag is set; any other
	 * operation name gets false. operacion must not be null, because equals is called on it.
	 */
	@Override
	public boolean isDirty(String operacion) {
        if (operacion.equals("ItemListaPrecio") && this.dirty) {
            return this.dirty;
        }
        return Boolean.FALSE;
    }

    /**
     * Stores the flag whatever operacion is, so marking it under any name makes isDirty report it
     * under "ItemListaPrecio".
     */
    @Override
    public void setDirty(String operacion, boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Example: product "Aspirina", precioSugerido 12.50 and no cost give "producto=Aspirina,
     * precioSugerido=12.5" before formatting.
     */
    @Override
    public String valorParaAuditar() {
        String resultado = new String();
        if (producto!= null && producto.getNombre()!=null) {
            resultado += "producto=" + producto.getNombre();
        }
        if (precioSugerido!=null) {
            resultado += resultado.equals("")? "" : ", ";
            resultado += "precioSugerido=" + precioSugerido.floatValue();
        }
        if (precioCosto!=null) {
            resultado += resultado.equals("")? "" : ", ";
            resultado += "precioCosto=" + precioCosto.floatValue();
        }
        return this.formatearValorParaAuditar(resultado);
    }

    public Calendar getFechaActualizacion() {
        return fechaActualizacion;
    }

    /**
     * Protected, so only this class, its subclasses and the same package can set the update date.
     */
    protected void setFechaActualizacion(Calendar fechaActualizacion) {
        this.fechaActualizacion = fechaActualizacion;
    }
	

}
