/*
 * Abstract mapped superclass that adds creation and modification node references and
 * property-change support to BasicNodo. The JPA mappings sit on the getters, so property access
 * applies, and the creation node column is non-null. Listeners register through getPcs, which
 * creates the support on first use. Because that field is transient, it is also recreated after
 * deserialization.
 */
package com.brinovik.ftweb.app.manager;

import com.brinovik.app.manager.FTWebPropertyChangeListener;
import com.brinovik.app.manager.FTWebPropertyChangeSupport;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@MappedSuperclass
public abstract class Basic extends BasicNodo {

	private static final long serialVersionUID = 1517530109888381120L;
	
	private Nodo nodoCreacion;
	
	private Nodo nodoModificacion;

	// No se serializa; se crea bajo demanda en getPcs()
	private transient FTWebPropertyChangeSupport pcs;
    
    public void addPropertyChangeListener(FTWebPropertyChangeListener listener) {
        this.getPcs().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(FTWebPropertyChangeListener listener) {
    	this.getPcs().removePropertyChangeListener(listener);
    }

	@Transient
	public FTWebPropertyChangeSupport getPcs() {
		if (pcs == null) {
			this.pcs = new FTWebPropertyChangeSupport(this);
		}
		return pcs;
	}

	@ManyToOne
    @JoinColumn(name = "nodo_creacion", nullable = false)
    public Nodo getNodoCreacion() {
        return nodoCreacion;
    }
    
    public void setNodoCreacion(Nodo nodoCreacion) {
        this.nodoCreacion = nodoCreacion;
    }

    @ManyToOne
    @JoinColumn(name = "nodo_modificacion")
    public Nodo getNodoModificacion() {
        return nodoModificacion;
    }

    public void setNodoModificacion(Nodo nodoModificacion) {
        this.nodoModificacion = nodoModificacion;
    }

    /**
     * Every instance hashes to 1, which stays consistent with equals however fields or ids change,
     * while all instances share one hash bucket.
     */
    @Override
	@Deprecated
    public int hashCode() {
		return 1;
    }
    
    /**
     * Equal only when the superclass check passes and both creation nodes are null or equal to
     * each other.
     */
    @Override
    public boolean equals(Object obj) {
    	getNodoCreacion();
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        Basic other = (Basic) obj;
        if (this.nodoCreacion == null) {
            if (other.nodoCreacion != null)
                return false;
        } else if (!this.nodoCreacion.equals(other.nodoCreacion))
            return false;
        return true;
    }

}
