package com.brinovik.ftweb.app;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.seguridadHiber.model.SegUsuario;

/**
 * Interfaz para contratar informacion del usuario y datos del servidor donde esta trabajandose actualmente.
 * 
 */
public interface IBasicLocalSession {

  /**
   * Obtener el nodo Correspondiente a la Session.
   * 
   * @return
   */
  Nodo getNodoSesion();

  /**
   * Obtiene el usuario actual de la sesion.
   *
   * @return
   */
  SegUsuario getUsuarioSesion();

  /**
   * Obtiene el usuario secundario de sessión esto se da en caso de que logee a un usuario y liego por medio del metodo
   * sudo se convierte en otro usuario.
   * 
   * @return
   */
  SegUsuario getUsuarioSecundario();

  /**
   * Devuelve los parametros del sistema
   * 
   * @return
   */
  IParametroProvider getParametroProvider();

  /**
   * Devuelve el puesto de venta
   * 
   * @return
   */
  PuestoVenta getPuestoVentaFull();
  
  /**
   * Token para su utilización en APIs con el backend.
   * @return
   */
  String getApiBackendAccessToken();

  /**
   * Refresh token that goes with the access token; returned as plain text.
   */
  String getApiBackendRefreshToken();

  /**
   * Expiry is returned as a String rather than a number or time, so callers must parse it.
   */
  String getApiBackendExpiresIn();

}
