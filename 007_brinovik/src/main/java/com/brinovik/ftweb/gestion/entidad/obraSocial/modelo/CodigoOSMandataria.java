/*
 * Associates a codigo string with an ObraSocial and a MandatariaBase, and renders all three for
 * audit records.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import org.hibernate.Hibernate;

public class CodigoOSMandataria extends Basic {
    
    private static final long serialVersionUID = 2590169803836103805L;
    
    private MandatariaBase mandataria;
    
    private ObraSocial obraSocial;
    
    private String codigo;

    public MandatariaBase getMandataria() {
        return mandataria;
    }

    public void setMandataria(MandatariaBase mandataria) {
        this.mandataria = mandataria;
    }

    public ObraSocial getObraSocial() {
        return obraSocial;
    }

    public void setObraSocial(ObraSocial obraSocial) {
        this.obraSocial = obraSocial;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @Override
    public String valorParaAuditar() {
        // Parts are labelled and appended in the order codigo, OS, mandat. A part is dropped when
        // its value is null or its association is an unloaded proxy, and the comma appears only
        // once something precedes it. So codigo 12 with mandataria X but no loaded obra social
        // gives codigo=12, mandat=X.
        String toString = new String();
        if (codigo!=null) {
            toString += "codigo=" + codigo; 
        }
        if (Hibernate.isInitialized(getObraSocial())) {
            if (getObraSocial() != null) {
                if (getObraSocial().getNombre() != null) {
                    toString += (toString.equals("")? "": ", ") + "OS=" + getObraSocial().getNombre(); 
                }
            }
        }
        if (Hibernate.isInitialized(getMandataria())) {
            if (getMandataria() != null) {
                if (getMandataria().getNombre() != null) {
                    toString += (toString.equals("")? "": ", ") + "mandat=" + getMandataria().getNombre(); 
                }
            }
        }
        return formatearValorParaAuditar(toString);
    }
}
