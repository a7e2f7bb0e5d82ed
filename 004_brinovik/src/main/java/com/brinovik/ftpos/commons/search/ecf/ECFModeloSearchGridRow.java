/*
 * Adapts an ECFModelo to a search grid row with two 250-wide columns, manufacturer name and model
 * name, and uses the model name as the display text.
 */
package com.brinovik.ftpos.commons.search.ecf;

import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;

public class ECFModeloSearchGridRow  extends AbstractBasicSearchGridRow<ECFModelo> {

    /**
     * Set once by the constructor, and each getter reads through it, so the constructor needs a
     * non-null model.
     */
    private ECFModelo ecfModelo = null;
    
    public ECFModeloSearchGridRow(ECFModelo modelo){
        this.ecfModelo = modelo;
    }
    
    @Override
    public Long getId() {
        return ecfModelo.getId();
    }

    @GridColumn(label = "Fabricante", width = 250)
    public String getFabricante() {
    	return ecfModelo.getEcfFabricante().getNome();
    }

    @GridColumn(label = "Modelo", width = 250)
    public String getNome() {
        return ecfModelo.getNome();
    }

    public ECFModelo getModelo() {
        return ecfModelo;
    }

	@Override
	public String getDisplayText() {
		return ecfModelo.getNome();
	}

}
