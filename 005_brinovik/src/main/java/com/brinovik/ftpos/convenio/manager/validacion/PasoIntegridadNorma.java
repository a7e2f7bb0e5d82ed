/*
 * Checks, for each convenio whose entity is a PlanObraSocial, that the tratamientos the context
 * holds for its ConvenioUnico include at least one with a norma and at least one norma with
 * clasificaciones, and adds an error for each check that fails. Convenios whose entity is not a
 * plan are skipped, but their presence keeps the chain going. The next step is PasoFinal only when
 * no plan convenio passed both checks and there is no non-plan convenio; otherwise it is
 * PasoClasificacion.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.List;

/**
 * Valida la integridad de la norma de las entidades (OS) de convenio.
 * Agarra del context las entidades de los convenios (ovaC.getEntidad()),
 * estas mismas entidades tienen los convenios del ovaC
 */
public class PasoIntegridadNorma extends PasoAbstracto {

    @Override
    public void execute() {
        boolean hayConveniosNoPlan = false;
        boolean continua = false;
        for (OperacionValorAdapterConvenio ovaC : getContext().getConvenios()) {
            if (!(ovaC.getEntidad() instanceof PlanObraSocial)) {
                hayConveniosNoPlan = true;
                continue;
            }
            
            int normas = 0;
            int clasificaciones = 0;
            // When the context returns null for this convenio, no error is added and the convenio
            // does not count as passing.
            List<Tratamiento> tratamientos = getContext().getTratamientos(ovaC.getConvenioUnico());
            if (tratamientos != null) {
                for (Tratamiento t : tratamientos) {
                    if (t.getNorma() != null) {
                        normas++;
                        getContext().getManager().getClasificacionNormaManager().initialize(t.getNorma(), t.getNorma().getClasificacionesNorma());
                        if (t.getNorma().getClasificacionesNorma() != null && !t.getNorma().getClasificacionesNorma().isEmpty()) {
                            clasificaciones++;
                        }
                    }
                }
                
                // Counts are per convenio. Take two tratamientos, one without a norma and one
                // whose norma has no clasificaciones: normas is 1 and clasificaciones is 0, so
                // only the second error is added.
                if (normas < 1) {
                    addError("Tratamiento sin norma activa");
                }
                if (clasificaciones < 1) {
                    addError("Norma sin clasificaciones activas");
                }
                if (normas > 0 && clasificaciones > 0) {
                    continua = true;
                }
            }
        }

        if (!continua && !hayConveniosNoPlan) {
            setSiguientePaso(new PasoFinal());
        } else {
            setSiguientePaso(new PasoClasificacion());
        }
    }

}
