/*
 * Initializes a Valor in two stages. First the value's own initialize runs. Then a type-specific
 * IValorInitializer is found by naming convention from the runtime class, created by reflection
 * and given this manager, which exposes the entity and concept managers set through the setters.
 * Types with no matching class get only the first stage.
 */
package com.brinovik.ftpos.impl.valor.manager;

import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.impl.valor.manager.initializer.IValorInitializer;
import com.brinovik.ftpos.valor.manager.IValorInitializerManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.manager.SimpleManager;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ValorInitializerManager extends SimpleManager<Valor> implements IValorInitializerManager{
	private IGenericEntidadManager genericEntidadManager;
	private IConceptoManager conceptoManager;
	/**
	 * Produces the prefix "...impl.valor.manager.initializer.", so a Billete resolves to
	 * initializer.BilleteInitializer.
	 */
	String packageName = this.getClass().getPackage().getName() + ".initializer.";
	
	public ValorInitializerManager() {
		super(Valor.class);
	}
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void initialize(Valor v){
    	v.initialize();
    	
    	try {
    		// getSimpleName uses the runtime class. A subclass of Billete therefore looks for its
    		// own initializer, not BilleteInitializer.
    		String className = packageName + v.getClass().getSimpleName() + "Initializer";
			Class<?> classType = Class.forName(className);
			// newInstance needs a public no-argument constructor and creates a new initializer on
			// every call.
			IValorInitializer valorInitializer = (IValorInitializer) classType.newInstance();
			// Must come before initialize, since initializers reach other managers through this
			// reference.
			valorInitializer.setValorInitializerManager(this);
			valorInitializer.initialize(v);
		} catch (ClassNotFoundException e) {
			// Las clases sin inicializador específico no requieren inicialización adicional.
		} catch (InstantiationException e) {
			// Creation failures are logged and swallowed, so the value keeps only the base
			// initialization. Exceptions thrown inside the initializer's own initialize are not
			// caught here.
			logger.error("Error", e);
		} catch (IllegalAccessException e) {
			logger.error("Error", e);
		}
    }

	public IGenericEntidadManager getGenericEntidadManager() {
		return genericEntidadManager;
	}

	public void setGenericEntidadManager(
			IGenericEntidadManager genericEntidadManager) {
		this.genericEntidadManager = genericEntidadManager;
	}

	public IConceptoManager getConceptoManager() {
		return conceptoManager;
	}

	public void setConceptoManager(IConceptoManager conceptoManager) {
		this.conceptoManager = conceptoManager;
	}
}
