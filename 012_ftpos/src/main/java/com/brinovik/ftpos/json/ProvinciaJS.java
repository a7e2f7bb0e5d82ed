/*
 * Converts a Provincia into JSON form: id handling comes from BasicIdJS, and the names and country
 * are copied, with the country nested as a PaisJS.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.modelo.Provincia;

public class ProvinciaJS extends BasicIdJS {

    private 	   String       		nombre;
    private 	   String       		nombreCorto;
    private                 PaisJS                        pais;

    protected ProvinciaJS ()
    {
    }
    
    public ProvinciaJS ( Provincia provincia )
    {
        super(provincia);
        // For a null provincia the constructor returns right after the base call, so the names and
        // country stay null.
        if (provincia == null)
            return;
        this.nombre  		 = provincia.getNombre();
        this.nombreCorto 	 = provincia.getNombreCorto();
        // The country is wrapped only when present; otherwise pais stays null.
        if (provincia.getPais()!=null)
        {
            this.pais = new PaisJS(provincia.getPais());
        }
    }

    public String getNombre() {
        return nombre;
    }

    public String getNombreCorto() {
        return nombreCorto;
    }

    public PaisJS getPais() {
        return pais;
    }

    protected void setNombre(String nombre) {
        this.nombre = nombre;
    }

    protected void setNombreCorto(String nombreCorto) {
        this.nombreCorto = nombreCorto;
    }   
    
    protected void setPais(PaisJS pais) {
        this.pais = pais;
    }
}
