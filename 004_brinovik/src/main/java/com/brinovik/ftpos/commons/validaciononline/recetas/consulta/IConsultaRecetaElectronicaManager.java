/*
 * Contract that adds one query to the prescription validation manager contract: it takes an
 * OperacionValorAdapterConvenio, answers with a Mensaje and may throw any exception.
 */
package com.brinovik.ftpos.commons.validaciononline.recetas.consulta;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

public interface IConsultaRecetaElectronicaManager extends IValidacionRecetasManager {
    Mensaje consultaRecetaElectronica(OperacionValorAdapterConvenio ovaConvenio) throws Exception;
}
