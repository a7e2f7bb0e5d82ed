/*
 * Flattens an Entidad into a sortable grid row. The constructor copies the name, internal and
 * external codes, state name and creation-node name into plain fields. Annotated getters expose
 * these fields as columns in the order set by GridColumnOrder. The entity itself stays reachable
 * through the base class, and the display text is the name.
 */
package com.brinovik.ftpos.commons.search.entidad;

import com.brinovik.ftpos.commons.search.EntidadBaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

@GridColumnOrder(order={"nombre", "codigoInterno", "codigoExterno", "estado", "prioridad", "nodo"})
public class EntidadSearchGridRow extends EntidadBaseSearchGridRow<Entidad> {
    
    // These fields are filled once by the constructor, so later changes to the entity do not show
    // until a setter is called.
    private String nombre;

    private String codigoInterno;

    private String codigoExterno;
    
    private String estado;

    private String nodo;

    private int prioridad;

    
    
    public EntidadSearchGridRow(Entidad entidad){
    	super(entidad);
        setNombre(entidad.getNombre());
        setCodigoInterno(entidad.getCodigo());
        setCodigoExterno(entidad.getCodigoExterno());  
        // A missing state or creation node becomes an empty string, so these two columns never
        // hold null.
        setEstado( (entidad.getEstado()!=null) ? entidad.getEstado().getNombre():"");
        // The constructor gives every row priority 1, and the column's ###0 pattern shows it as a
        // plain integer such as 1.
        setPrioridad(1);
        setNodo(entidad.getNodoCreacion()!=null ? entidad.getNodoCreacion().getNombre() : "");
    }

    // Returns the entity stored by the base class constructor.
    public Entidad getEntidad(){
        return getBaseEntity();
    }



    @GridColumn(label = "Nombre", width = 400, wrapText = false, sortable=true)
    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @GridColumn(label = "Código interno", width = 120, wrapText = false, sortable=true)
    public String getCodigoInterno() {
        return codigoInterno;
    }

    public void setCodigoInterno(String codigoInterno) {
        this.codigoInterno = codigoInterno;
    }

    @GridColumn(label = "Código externo", width = 120, wrapText = false, sortable=true)
    public String getCodigoExterno() {
        return codigoExterno;
    }

    public void setCodigoExterno(String codigoExterno) {
        this.codigoExterno = codigoExterno;
    }    

    @GridColumn(label = "Estado", width = 80, wrapText = false, sortable=true)
    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    @GridColumn(label = "Prioridad", width = 90, wrapText = false, sortable=true, numberFormatPattern="###0")
    public int getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }

	@Override
	public String getDisplayText() {
		return getNombre();
	}
	
    public void setNodo(String nodo) {
        this.nodo = nodo;
    }

    @GridColumn(label = "Nodo Creacion", width = 80, wrapText = false, sortable=true)
    public String getNodo() {
        return nodo;
    }

}
