package com.brinovik.ftweb.app;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import javax.sql.DataSource;

/**
 * Interfaz para contratar informacion del usuario y datos del servidor donde esta trabajandose actualmente.
 * 
 */
public interface ILocalSession extends IBasicLocalSession {

  /**
   * Permite guardar el usuario logueado en la Session.
   *
   * @param user
   */
  void setUsuarioSesion(SegUsuario user);

  /**
   * Obtiene el usuario actual de la sesion.
   *
   * @return
   */
  SegUsuario getUsuarioSesion();

  /**
   * IMPORTANTE: !! Devuelve el usuario apropiado para ser colocado como creacion en cualquier registro, no necesariamente el anterior "getUsuarioCreacion()", sino utilizar
   * este.
   * 
   * Obtiene el usuario de creacion que por defecto es el usuario logeado en el sistema.
   * 
   * @return
   */
  SegUsuario getUsuarioCreacion();

  /**
   * Obtener el nodo Correspondiente a la Session.
   * 
   * @return
   */
  Nodo getNodoSesion();

  /**
   * Devuelve un dataSource que esta asociado al Tenant correspondiente.
   * 
   * @return
   */
  DataSource getDataSource();

  /**
   * Usuario de cierre, utilizado para auditoria.
   * 
   * @return
   */
  SegUsuario getUsuarioCierre();
  
  /**
   * Setea el usuario de cierre
   * 
   * @param usuarioCierre
   */
  void setUsuarioCierre(SegUsuario usuarioCierre);
}
