/*
 * Credit-note variant of the SPEEDMED format: it parses like its parent, keeps the given nxe node,
 * and records the header's gross gravado total under the credit-note 21% concept.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;

public class FormatoNCSPEEDMED extends FormatoFDSPEEDMED {
	
	public FormatoNCSPEEDMED(ICoreManager coreManager, EntidadThin entidad, NodoPorEntidad nxe) {
		super(coreManager, entidad);
		this.nxe = nxe;
	}
	
	@Override
	protected void setTotalBrutoGravadoDesdeHead(Valor factura) {
		// Only formats that report a gross total get the concept set.
		if (tieneTotalBruto()) {
			setMontoConcepto(factura, null, ConceptoBase.ID_SV_NC_CONCEPTO_TOTAL_BRUTO_GRAVADO_21,
					getTotalBrutoGravadoHead());
		}
	}

}
