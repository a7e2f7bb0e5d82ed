/*
 * Adapts a concept subtype to a grid row with one Concepto column. That column joins the subtype's
 * name with the parent concept's description when their names differ, while the display text keeps
 * just the name.
 */
package com.brinovik.ftpos.commons.search.concepto;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;

public class SubTipoValorCptoSearchGridRow extends BaseSearchGridRow<SubTipoValorCpto>{


	public SubTipoValorCptoSearchGridRow(SubTipoValorCpto svc) {
		super(svc);
	}



	public SubTipoValorCpto getSubTipoValorCpto(){
    	return getBaseEntity();
    }

	public String getNombre() {
		return getSubTipoValorCpto().getNombre();   
	}
	

	@GridColumn(label = "Concepto", width = 400)
    public String getConcepto() {
    	StringBuffer sb=new StringBuffer(getSubTipoValorCpto().getNombre());
    	//si el concepto tiene otro nombre, se agrega su descripcion
    	ConceptoBase c = getSubTipoValorCpto().getConcepto();
    	// Example: a subtype named "IVA 21" under a concept named "IVA" with description
    	// "Impuesto" shows "IVA 21 (Impuesto)". When the two names are equal, only the name shows.
    	if (!c.getNombre().equals(getSubTipoValorCpto().getNombre())){
    		sb.append(" (").append(c.getDescripcion()).append(")");
    	}
        return sb.toString();
    }

    @Override
	public String getDisplayText() {
		return getNombre();
	}

}
