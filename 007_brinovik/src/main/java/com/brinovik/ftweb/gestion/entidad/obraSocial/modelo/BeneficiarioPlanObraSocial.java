/*
 * Pairs a beneficiary Entidad with a plan Entidad and renders both names as audit text.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import org.hibernate.Hibernate;

public class BeneficiarioPlanObraSocial extends Basic {
    private static final long serialVersionUID = 4233251300115772425L;

    private Entidad beneficiario;
    private Entidad planObraSocial;

    public Entidad getBeneficiario() {
        return beneficiario;
    }

    public void setBeneficiario(Entidad beneficiario) {
        this.beneficiario = beneficiario;
    }

    public Entidad getPlanObraSocial() {
        return planObraSocial;
    }

    public void setPlanObraSocial(Entidad planObraSocial) {
        this.planObraSocial = planObraSocial;
    }

    @Override
    public String valorParaAuditar() {
        // Names are written without labels, beneficiary first. Each is skipped when its
        // association is an unloaded proxy, is null, or has no name. So names A and B give A, B,
        // and a lone plan name gives just B with no leading comma.
        String toString = new String();
        if (Hibernate.isInitialized(getBeneficiario())) {
            if (getBeneficiario() != null) {
                if (getBeneficiario().getNombre() != null) {
                    toString += getBeneficiario().getNombre();
                }
            }
        }
        if (Hibernate.isInitialized(getPlanObraSocial())) {
            if (getPlanObraSocial() != null) {
                if (getPlanObraSocial().getNombre() != null) {
                    toString += (toString.equals("")? "": ", ") + getPlanObraSocial().getNombre(); 
                }
            }
        }
        return formatearValorParaAuditar(toString);
    }
}
