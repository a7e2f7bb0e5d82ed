/*
 * Specializes the ADESFA 3 manager for format version 3.0. It reports its own format id and
 * version string. After the inherited response post-processing, it marks the main prescription
 * header and each additional coverage's header as validated.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

public class Adesfa30Manager extends Adesfa3Manager {

    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.ADESFA_30;
    }

    @Override
    protected String getVersion() {
        return "3.0";
    }

    @Override
    protected Mensaje postProcesoRespuesta(OperacionValorAdapterConvenio ovaConvenio, Mensaje response, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        super.postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje);

        // The superclass call runs before this check, so it already receives a possibly null
        // response; here a null response is simply handed back unchanged.
        if(response == null)
            return response;

        if(response.getEncabezadoReceta() != null)
            response.getEncabezadoReceta().setValidada(true);
        if(response.getCoberturasAdicionales() != null) {
            // Null coverages and coverages without a header are skipped, so one incomplete entry
            // does not stop the others from being flagged.
            for(CoberturaAdicional ca : response.getCoberturasAdicionales()){
                if(ca != null && ca.getEncabezadoReceta() != null)
                    ca.getEncabezadoReceta().setValidada(true);
            }
        }
        return response;
    }
}
