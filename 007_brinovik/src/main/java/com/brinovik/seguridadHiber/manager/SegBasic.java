/*
 * Abstract base for security entities that records the nodes of creation and modification and
 * gives fixed default answers for the Basic hooks, so subclasses override only what they use.
 * collectionEvent links a child item back to its owner by reflection.
 */
package com.brinovik.seguridadHiber.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.app.manager.Basic;
import com.brinovik.seguridadHiber.model.SegNodo;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public abstract class SegBasic extends Basic {	
	
	private SegNodo nodoCreacion;
	private SegNodo nodoModificacion;

	public SegNodo getNodoCreacion() {
		return nodoCreacion;
	}

	public void setNodoCreacion(SegNodo nodoCreacion) {
		this.nodoCreacion = nodoCreacion;
	}

	public SegNodo getNodoModificacion() {
		return nodoModificacion;
	}

	public void setNodoModificacion(SegNodo nodoModificacion) {
		this.nodoModificacion = nodoModificacion;
	}

	public SegBasic(){}

		public void collectionEvent(Collection col, Object item, String key) {
			
			// The back-reference property is the simple class name with each "Seg" replaced by
			// "obj": for SegServidor it is objServidor, so the item needs a setter of that name;
			// reflection failures are logged, not rethrown.
			String property = this.getClass().getName();
			property = property.substring(property.lastIndexOf(".")+1);
			property = property.replaceAll("Seg","obj");
			try {
				BeanUtils.setProperty(item, property, this);
			} catch (IllegalAccessException e) {
				getLogger().error("Error", e);
			} catch (InvocationTargetException e) {
				getLogger().error("Error", e);
			}
		}
		

	
    /* (non-Javadoc)
     * @see com.brinovik.app.manager.Basic#isDirty(java.lang.String)
     */
    public boolean isDirty(String key) {
		// Defaults: never dirty, dirty flags ignored, null description, null manager, always valid
		// and a null error list, so callers must handle null rather than an empty list.
		return false;
	}
    /* (non-Javadoc)
     * @see com.brinovik.app.manager.Basic#setDirty(java.lang.String, boolean)
     */
    public void setDirty(String key, boolean dirty) {
	}
	/* (non-Javadoc)
	 * @see com.brinovik.app.manager.Basic#getDescription()
	 */
	public String getDescription() {
		return null;
	}
	
	public Object getManager (String manager){
		return null;
	}

	public boolean validate()throws ValidationException {
		return true;
	}

	public List<Exception> getErrors(){
		return null;
	}
}
