/*
 * Holds an injectable INodoManager behind the IConsultaSucursalesWsManager marker interface and
 * adds no behaviour of its own.
 */
package com.brinovik.ftpos.commons.consultaSucursales;

import com.brinovik.ftweb.domain.gestion.INodoManager;

public class ConsultaSucursalesWsManager implements IConsultaSucursalesWsManager {
	private INodoManager nodoManager;

    public INodoManager getNodoManager() {
        return nodoManager;
    }

    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }

}
