/*
 * Associates a codigo string with an ObraSocial and a MandatariaBase, keeps its own id, and
 * renders the code and both names for audit records.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import org.hibernate.Hibernate;

public class CodigoOSMandatariaBase extends Basic {
	
    private static final long serialVersionUID = -2789110519928476499L;
    
    private Long id;
    
    private MandatariaBase mandatariaBase;
    
    private ObraSocial obraSocial;
    
    private String codigo;

	/**
	 * Overrides the inherited id accessors so that getId and setId read and write the id field
	 * declared in this class.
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

    @Override
    public String valorParaAuditar() {
        // Writes codigo=, OS= and mandat= in that order. Each part is skipped when it is null or
        // an unloaded proxy, and a comma goes only between written parts. A null codigo with both
        // names loaded gives OS=..., mandat=... with no leading comma.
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
