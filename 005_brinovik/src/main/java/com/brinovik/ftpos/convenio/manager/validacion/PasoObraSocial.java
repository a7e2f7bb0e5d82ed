/*
 * Adds a warning for each Receta convenio with no obra social and ignores other convenios. A
 * single incomplete receta sends the whole chain to PasoFinal; otherwise the next step is
 * PasoVencimiento.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.receta.modelo.Receta;

/**
 * Valida la integridad de la obra social
 */
public class PasoObraSocial extends PasoAbstracto {


   @Override
   public void execute() {
      boolean continua = true;
      for (OperacionValorAdapterConvenio ovaC : getContext().getConvenios()) {
         Convenio convenio = ovaC.getConvenioUnico();
         if (!(convenio instanceof Receta)) {
            continue;
         }

         Receta receta = (Receta) convenio;
         if (receta.getOS() == null) {
            super.addWarning("Obra Social incompleta");
            // The flag is never reset, so one incomplete receta stops the chain for every
            // convenio, including complete ones.
            continua = false;
         }
      }

      if (continua) {
         super.setSiguientePaso(new PasoVencimiento());
      } else {
         super.setSiguientePaso(new PasoFinal());
      }
   }
}
