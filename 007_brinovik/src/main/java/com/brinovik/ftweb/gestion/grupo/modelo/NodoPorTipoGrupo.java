/*
 * Holds a tree node's settings for one TipoGrupo: a name, a description, an order, a level and a
 * count of search characters. These are plain properties that the setters store without checks.
 * The only logic is valorParaAuditar, which joins the inherited node's name and the TipoGrupo's
 * name into one audit text and passes it to formatearValorParaAuditar. TipoGrupo keeps a transient
 * link back to one of these objects and takes its name and description from it when that link is
 * set.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;

import org.hibernate.Hibernate;

@SuppressWarnings("serial")
public class NodoPorTipoGrupo extends BasicNodo {

	private static final long serialVersionUID = 1L;

	private TipoGrupo tipoGrupo;                
	
    private String nombre;                        
	
    private String descripcion;                   
	                                
    private Short orden;                        

    private Short nivel;                   

    private Short caracteresBusqueda; 

    
    public NodoPorTipoGrupo() {
        super();        
    }
    
	public TipoGrupo getTipoGrupo() {
        return tipoGrupo;
    }
    public void setTipoGrupo(TipoGrupo tipoGrupo) {
        this.tipoGrupo = tipoGrupo;
    }
	public String getNombre() {
        return nombre;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
	public String getDescripcion() {
        return descripcion;
    }
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
	public Short getOrden() {
        return orden;
    }
    public void setOrden(Short orden) {
        this.orden = orden;
    }
	public Short getNivel() {
        return nivel;
    }
    public void setNivel(Short nivel) {
        this.nivel = nivel;
    }
	public Short getCaracteresBusqueda() {
        return caracteresBusqueda;
    }
    public void setCaracteresBusqueda(Short caracteresBusqueda) {
        this.caracteresBusqueda = caracteresBusqueda;
    }

    
    /**
     * Builds e.g. "nodo=Raiz, tipoGrupo=Rubro" when both names exist, just "tipoGrupo=Rubro" when
     * the node has no name, and an empty string when neither part is usable. The comma is added
     * only after an earlier part. Each Hibernate.isInitialized check comes first, so an unloaded
     * lazy reference is skipped rather than touched.
     */
    @Override
    public String valorParaAuditar() {
        String resultado = new String();
        if (Hibernate.isInitialized(this.getNodo()) && getNodo()!=null && getNodo().getNombre()!=null) {
                resultado += "nodo=" + this.getNodo().getNombre();
        }
        if (Hibernate.isInitialized(this.getTipoGrupo()) && getTipoGrupo()!=null && getTipoGrupo().getNombre()!=null) {
            resultado += resultado.equals("")? "" : ", ";
            resultado += "tipoGrupo=" + this.getTipoGrupo().getNombre();
       }
        return this.formatearValorParaAuditar(resultado);
    }
    
}
