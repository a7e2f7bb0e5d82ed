/*
 * Associates a codigo string with an ObraSocial, a PlanObraSocial and a MandatariaBase, keeps its
 * own id, and renders the code and the three names for audit records.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import org.hibernate.Hibernate;

public class CodigoOSPlanMandatariaBase extends Basic {
    private static final long serialVersionUID = 7394135841290830184L;
    
    private Long id;
    
    private MandatariaBase mandatariaBase;
    
    private ObraSocial obraSocial;
    
    private PlanObraSocial plan;
    
    private String codigo;

    /**
     * Overrides the inherited id accessors so they use the id field declared here.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public MandatariaBase getMandatariaBase() {
        return mandatariaBase;
    }

    public void setMandatariaBase(MandatariaBase mandatariaBase) {
        this.mandatariaBase = mandatariaBase;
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

    public PlanObraSocial getPlan() {
        return plan;
    }

    public void setPlan(PlanObraSocial plan) {
        this.plan = plan;
    }

    @Override
    public String valorParaAuditar() {
        // Parts go in the order codigo, OS, plan, mandat. Each is labelled, and each is skipped
        // when its value is null or its association is an unloaded proxy.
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
        // The plan name goes between the obra social and the mandataria. With only codigo 7 and
        // plan P loaded, the result is codigo=7, plan=P, because the comma depends only on whether
        // anything was written before.
        if (Hibernate.isInitialized(getPlan())) {
            if (getPlan() != null) {
                if (getPlan().getNombre() != null) {
                    toString += (toString.equals("")? "": ", ") + "plan=" + getPlan().getNombre(); 
                }
            }
        }
        if (Hibernate.isInitialized(getMandatariaBase())) {
            if (getMandatariaBase() != null) {
                if (getMandatariaBase().getNombre() != null) {
                    toString += (toString.equals("")? "": ", ") + "mandat=" + getMandatariaBase().getNombre(); 
                }
            }
        }
        return formatearValorParaAuditar(toString);
    }
}
