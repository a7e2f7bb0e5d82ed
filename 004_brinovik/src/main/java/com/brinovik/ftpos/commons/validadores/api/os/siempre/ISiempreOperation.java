package com.brinovik.ftpos.commons.validadores.api.os.siempre;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

/**
 * One call to the Siempre API, with its reply mapped to an ADESFA Mensaje.
 */
public interface ISiempreOperation {

    Mensaje execute(OperacionValorAdapterConvenio ova, NodoPorEntidad nxev);
}
