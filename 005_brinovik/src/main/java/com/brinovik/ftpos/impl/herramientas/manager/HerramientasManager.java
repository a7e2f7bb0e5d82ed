/*
 * A manager for Help entities, built on SimpleManager by passing Help.class to its constructor and
 * exposed through the IHerramientasManager interface.
 */
package com.brinovik.ftpos.impl.herramientas.manager;

import com.brinovik.ftpos.herramientas.IHerramientasManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.help.Help;

import java.util.List;

public class HerramientasManager extends SimpleManager<Help> implements IHerramientasManager{
    
    public HerramientasManager() {
    	super(Help.class);
	}
    
    @Override
	public List<Help> getFilas(String perspectiva) {
		return null;
	}

}
