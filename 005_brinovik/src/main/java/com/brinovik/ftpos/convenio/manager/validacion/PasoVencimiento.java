/*
 * For each Receta convenio, checks two windows. The comprobante date must not pass the emission
 * date, or today, plus the plan's validezReceta days. The creation date must not pass the
 * comprobante date plus 60 days. Each breach adds its own error. The next step is PasoPlan when
 * any receta passed or any non-receta convenio exists; otherwise it is PasoFinal, including for an
 * empty list.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.receta.modelo.Receta;

import java.util.Calendar;

/**
 * Valida el vencimiento del convenio
 */
public class PasoVencimiento extends PasoAbstracto {

    @Override
    public void execute() {
        boolean hayNoRecetas = false;
        boolean continua = false;
        for (OperacionValorAdapterConvenio ovaC : getContext().getConvenios()) {
            Convenio convenio = ovaC.getConvenioUnico();
            if (!(convenio instanceof Receta)) {
                hayNoRecetas = true;
                continue;
            }

            Receta receta = (Receta) convenio;
            boolean esValida = true;
            Long diasValidezReceta = receta.getPlanOS().getValidezReceta();
            // The validation window after the sale is fixed at 60 days.
            Long diasValidezValidacion = 60l;
            
            // A null or non-positive validezReceta skips the emission check.
            if (diasValidezReceta != null && diasValidezReceta > 0) {
                Calendar fechaEmisionReceta;
                if (receta.getFechaEmision() != null) {
                    // The clone keeps the add() below from changing the receta's own emission
                    // date. maximaFechaAutorizacion is the same object as this copy.
                    fechaEmisionReceta = (Calendar) receta.getFechaEmision().clone();
                } else { // sin fecha de emisión se toma el día de hoy como "FECHA DE EMISION"
                    fechaEmisionReceta = Calendar.getInstance();
                }
                Calendar maximaFechaAutorizacion = fechaEmisionReceta;
                // Example: emission on 10 January with 30 days gives 9 February; a comprobante
                // dated 10 February is after that, so an error is added.
                maximaFechaAutorizacion.add(Calendar.DATE, diasValidezReceta.intValue());
    
                if (receta.getFechaComprobante().after(maximaFechaAutorizacion)) {
                    esValida = false;
                    super.addError("Se ha superado la fecha máxima para la autorización luego de la emisión");
                }
            }

            if (diasValidezValidacion != null && diasValidezValidacion > 0) {
                Calendar maximaFechaValidacion = (Calendar) receta.getFechaComprobante().clone();
                maximaFechaValidacion.add(Calendar.DATE, diasValidezValidacion.intValue());

                // Example: a comprobante dated 1 March plus 60 days gives 30 April; a receta
                // created on 1 May fails.
                if (receta.getFechaCreacion().after(maximaFechaValidacion)) {
                    esValida = false;
                    super.addError("Se ha superado la fecha máxima para la autorización luego de la venta");
                }
            }

            if (esValida) {
                continua = true;
            }
        }
        // A receta that failed either check does not set continua. A single valid receta is still
        // enough to move on to PasoPlan.
        if (continua) {
            super.setSiguientePaso(new PasoPlan());
        } else if (!hayNoRecetas) {
            super.setSiguientePaso(new PasoFinal());
        } else {
            super.setSiguientePaso(new PasoPlan());
        }
    }
}
