package com.brinovik.ftpos.plugin.ventas.model;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

/**
 * Filtro para productos.
 */
public class ProductoFilter extends Producto  {

    private static final long serialVersionUID = -9129570768953449500L;

    /**
     * Both filters default to an empty string rather than null. The setters store whatever they
     * receive, null included.
     */
    private String droga = "";

    private String familia = "";


    /**
     * Setea un filtro por drogas mediante 'droga'
     * @param droga nombre droga
     */
    public void setDroga(String droga) {
        this.droga = droga;
    }

    /**
     * Obtiene el nombre droga a filtrar.
     * @return nombre droga.
     */
    public String getNombreDroga() {
        return droga;
    }

	public void setFamilia(String familia) {
		this.familia = familia;
	}

	public String getFamilia() {
		return familia;
	}
   
}
