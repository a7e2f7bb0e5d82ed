package com.brinovik.ftpos.commons.wondersoft;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

/**
 * Builds Wondersoft requests and their message text, runs authorizations, cancels a value, and
 * writes a result back onto the operation.
 */
public interface IWondersoftManager
{

    /**
     * Utiliza el operacionValorAdapter y el nodoPorEntidad para determinar los parametros de conexion a wondersoft.
     * 
     * @param operacionValorAdapter
     * @param nodoPorEntidad
     * @return
     */
    public RequestWondersoft crearRequestSolic(OperacionValorAdapterConvenio operacionValorAdapter, NodoPorEntidad nodoPorEntidad);

    /**
     * Utiliza el operacionValorAdapter y el nodoPorEntidad para determinar los parametros de conexion a wondersoft.
     * 
     * @param operacionValorAdapter
     * @param nodoPorEntidad
     * @param tipoOperacion
     * @param nuevaClave
     * @return
     */
    public RequestWondersoft crearRequestTrans(OperacionValorAdapterConvenio operacionValorAdapter, NodoPorEntidad nodoPorEntidad, WondersoftManager.TIPO_OPERACION tipoOperacion, String nuevaClave);

    /**
     * Runs the authorization for the given operation type and returns the reply as a Mensaje. It
     * declares Exception, so callers must handle any failure.
     */
    public Mensaje autorizacion(OperacionValorAdapterConvenio operacion, WondersoftManager.TIPO_OPERACION tipoOperacion) throws Exception;

    /**
     * Instancia y devuelve un nuevo RequestWondersoft propio del caso de baja de autorización.
     * 
     * @return RequestWondersoft
     */
    public RequestWondersoft crearRequestCancel();

    /**
     * Arma el texto del mensaje para el request indicado.
     * 
     * @param request
     * @return
     */
    public String armarMensaje(RequestWondersoft request);

    /**
     * Intenta cancelar el valor indicado.
     * 
     * @param valor
     */
    public void cancelar(Valor valor);

    /**
     * acorde a la configuracion de wondersoft
     * 
     * @param operacion
     * @return
     */
    public boolean isEnabled(OperacionValorAdapter operacion);

    /**
     * @param resultado
     * @param operacion
     */
    public void setValorData(ResultWondersoft resultado, OperacionValorAdapterConvenio operacion);

}
