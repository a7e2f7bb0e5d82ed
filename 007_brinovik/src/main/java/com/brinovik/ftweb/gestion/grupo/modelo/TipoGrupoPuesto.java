/*
 * Links a PuestoVenta to a TipoGrupo and a GrupoBase, together with an order and a perspectiva
 * string; the setters store values without checks. valorParaAuditar joins the names of the three
 * linked objects into one audit text and passes it to formatearValorParaAuditar. The parts always
 * appear in the fixed order tipoGrupo, grupo, puestoVenta. TipoGrupoConfig extends this class
 * unchanged.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;

import org.hibernate.Hibernate;

@SuppressWarnings("serial")
public class TipoGrupoPuesto extends Basic {

    private static final long serialVersionUID = 311765351828797786L;

    private PuestoVenta puestoVenta;
    
	private TipoGrupo tipoGrupo;

	private GrupoBase grupo;

	private Short orden;                        
	
	private String perspectiva;
	
	public TipoGrupoPuesto() {
		super();
	}

	public PuestoVenta getPuestoVenta() {
        return puestoVenta;
    }

    public void setPuestoVenta(PuestoVenta puestoVenta) {
        this.puestoVenta = puestoVenta;
    }

    public TipoGrupo getTipoGrupo() {
        return tipoGrupo;
    }

    public void setTipoGrupo(TipoGrupo tipoGrupo) {
        this.tipoGrupo = tipoGrupo;
    }

    public GrupoBase getGrupo() {
        return grupo;
    }

    public void setGrupo(GrupoBase grupo) {
        this.grupo = grupo;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }
    
    
    public String getPerspectiva() {
        return perspectiva;
    }

    public void setPerspectiva(String perspectiva) {
        this.perspectiva = perspectiva;
    }

    /**
     * Each part is added only when its reference is a loaded object with a non-null name, and a
     * comma goes before a part only if text already precedes it. For example, tipoGrupo "Rubro"
     * with an unloaded grupo and puestoVenta "Caja 1" gives "tipoGrupo=Rubro, puestoVenta=Caja 1".
     * The tipoGrupo name may come from its linked NodoPorTipoGrupo, since TipoGrupo.getNombre
     * prefers that.
     */
    @Override
    public String valorParaAuditar() {
        String resultado = new String();
        if (Hibernate.isInitialized(this.getTipoGrupo()) && getTipoGrupo() != null && getTipoGrupo().getNombre() != null) {
            resultado += "tipoGrupo=" + this.getTipoGrupo().getNombre();
        }
        if (Hibernate.isInitialized(this.getGrupo()) && getGrupo() != null && getGrupo().getNombre() != null) {
            resultado += resultado.equals("") ? "" : ", ";
            resultado += "grupo=" + this.getGrupo().getNombre();
        }
        if (Hibernate.isInitialized(this.getPuestoVenta()) && getPuestoVenta() != null && getPuestoVenta().getNombre() != null) {
            resultado += resultado.equals("") ? "" : ", ";
            resultado += "puestoVenta=" + this.getPuestoVenta().getNombre();
        }
        return this.formatearValorParaAuditar(resultado);
    }
    
}
