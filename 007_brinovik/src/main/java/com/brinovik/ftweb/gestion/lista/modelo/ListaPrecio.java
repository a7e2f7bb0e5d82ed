/*
 * A price list with header data (name, codes, estado, proveedor, number, dates and a VAT flag) and
 * a set of ItemListaPrecio lines. collectionEvent hooks into the inherited collection handling.
 * Before passing an event on, it gives a newly added item a starting date; afterwards, it records
 * a removed item in borrarItemListaPrecio. copyPropertiesFrom copies only the named header
 * properties, and the audit text is toString, which gives the name and the proveedor.
 */
package com.brinovik.ftweb.gestion.lista.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Listas de Precios
 */
@SuppressWarnings("serial")
public class ListaPrecio extends Basic {

    private static final long serialVersionUID = -8197218848269767802L;

    private String nombre;                        

    private String codigoCorto;
    
    private String codigoExterno;
    
    private Estado estado;                        

    private String observacion;                   

    private Entidad proveedor;                    
    
    private String numeroLista;  
    
    private Calendar fechaVigencia;

    private Calendar fechaActualizacion;

    private Boolean precioIncluyeIva;

    /**
     * Declared with a wildcard, so callers cannot add items through this type without a cast; the
     * setter replaces the whole set reference.
     */
    private Set<? extends ItemListaPrecio> itemListaPrecio = new HashSet<ItemListaPrecio>();
    
    /**
     * Final and created once per list. This class only adds to it and never clears it; callers
     * reach it through the getter.
     */
    private final Set<ItemListaPrecio> borrarItemListaPrecio = new HashSet<ItemListaPrecio>();

    
    public ListaPrecio() {
        super();
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCodigoCorto() {
        return codigoCorto;
    }

    public void setCodigoCorto(String codigoCorto) {
        this.codigoCorto = codigoCorto;
    }

    public Estado getEstado() {
        return estado;
    }

    public void setEstado(Estado estado) {
        this.estado = estado;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public Entidad getProveedor() {
        return proveedor;
    }

    public void setProveedor(Entidad proveedor) {
        this.proveedor = proveedor;
    }

    public String getNumeroLista() {
        return numeroLista;
    }

    public void setNumeroLista(String numeroLista) {
        this.numeroLista = numeroLista;
    }

    public Calendar getFechaVigencia() {
        return fechaVigencia;
    }

    public void setFechaVigencia(Calendar fechaVigencia) {
        this.fechaVigencia = fechaVigencia;
    }

    public Boolean getPrecioIncluyeIva() {
        return precioIncluyeIva;
    }

    public void setPrecioIncluyeIva(Boolean precioIncluyeIva) {
        this.precioIncluyeIva = precioIncluyeIva;
    }

    public void setCodigoExterno(String codigoExterno) {
        this.codigoExterno = codigoExterno;
    }

    public String getCodigoExterno() {
        return codigoExterno;
    }

    public void setItemListaPrecio(Set<? extends ItemListaPrecio> itemListaPrecio) {
        this.itemListaPrecio = itemListaPrecio;
    }

    public Set<? extends ItemListaPrecio> getItemListaPrecio() {
        return itemListaPrecio;
    }

    @Override
    public String toString() {
        // Null parts print as "null": a name of "Mayorista" with no proveedor gives "Mayorista
        // null". The proveedor is printed with its own toString.
        return "" + nombre + " " + proveedor;
    }
    
    /**
     * Copies just the listed names. The items, fechaActualizacion and the set of removed items are
     * not in the list.
     */
    @Override
    public Collection<String> copyPropertiesFrom(BasicNodo originalWrapper) {
        return super.copyPropertiesFrom(originalWrapper, 
                                        "nodo",
                                        "nombre",
                                        "codigoCorto",
                                        "codigoExterno",
                                        "estado", 
                                        "observacion", 
                                        "proveedor",
                                        "numeroLista",  
                                        "fechaVigencia", 
                                        "precioIncluyeIva"
                                        );
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void collectionEvent(Collection collection, Object object, String event) {
        // Only a new item (no id) with neither vigencia date set gets defaults. Both dates are set
        // to the same Calendar instance holding the current time, so changing one in place changes
        // the other. An item that already carries a date keeps it. This runs before
        // super.collectionEvent so that the inherited handling sees the dates.
        if (event.equals("add") && object instanceof ItemListaPrecio) {
            ItemListaPrecio ilp = (ItemListaPrecio) object;
            if (ilp.getId() == null && ilp.getFechaVigencia() == null && ilp.getFechaVigenciaSugerido() == null) {
                Calendar cal = Calendar.getInstance();
                ilp.setFechaVigencia(cal);
                ilp.setFechaVigenciaSugerido(cal);
            }
        }
        super.collectionEvent(collection, object, event);
        // Removed items are recorded after the inherited handling has run. An item stays in
        // borrarItemListaPrecio even if it is added again later.
        if (event.equals("remove") && object instanceof ItemListaPrecio) {
            ItemListaPrecio ilp = (ItemListaPrecio) object;
            this.getBorrarItemListaPrecio().add(ilp);
        }
        
    }

    public Set<ItemListaPrecio> getBorrarItemListaPrecio() {
        return borrarItemListaPrecio;
    }

    @Override
    public String valorParaAuditar() {
        return this.formatearValorParaAuditar(this.toString());
    }

    public Calendar getFechaActualizacion() {
        return fechaActualizacion;
    }

    /**
     * Protected, so only subclasses and the same package can change the update date.
     */
    protected void setFechaActualizacion(Calendar fechaActualizacion) {
        this.fechaActualizacion = fechaActualizacion;
    }
    
}
