package com.brinovik.ftweb.app;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;

import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Fills creation and modification audit fields from the injected local session.
 */
public class CommonDataProvider {

  @Autowired
  private ILocalSession localSession;

  private static CommonDataProvider instance;

  /**
   * Inicializa el Singleton para invocar a sus métodos de forma estática.
   */
  public void init() {
    // Publishes this bean for static access; getInstance returns null until init runs, and a later
    // init replaces the instance.
    instance = this;
  }

  public static CommonDataProvider getInstance() {
    return instance;
  }

  /**
   * Retorna un Calendar con fecha y hora.
   * 
   * @return
   */
  public Calendar getCurrentTimeStamp() {
    return Calendar.getInstance();
  }

  /**
   * @param basic
   * @param dateTime
   * @param forceDate
   *          Si es true agrega fecha de creacion.
   * @param forceUser
   */
  private <B extends Basic> void setCreacionValues(B basic, Calendar dateTime, boolean forceDate, boolean forceUser) {
    // Creation date is kept if already set unless forceDate; the creation node is only filled when
    // missing and the session has one.
    if (basic.getFechaCreacion() == null || forceDate) {
      basic.setFechaCreacion(dateTime);
    }
    if (basic.getNodoCreacion() == null && localSession.getNodoSesion() != null) {
      basic.setNodoCreacion(localSession.getNodoSesion());
    }
    // An existing creator is replaced only when forceUser is set and the session user is non-null,
    // so forcing never clears it. A missing creator is set even to null.
    if (basic.getObjUsuarioCreacion() == null || (forceUser && localSession.getUsuarioCreacion() != null)) {
      basic.setObjUsuarioCreacion(localSession.getUsuarioCreacion());
    }
  }

  /**
   * @param basic
   * @param dateTime
   * @param changeModificacionValues
   */
  private <B extends Basic> void setModificacionValues(B basic, Calendar dateTime, boolean changeModificacionValues) {
    // The modifier comes from getUsuarioCreacion, as ILocalSession requires; the node is written
    // even when the session has none.
    if (changeModificacionValues) {
      basic.setNodoModificacion(localSession.getNodoSesion());
      basic.setFechaModificacion(dateTime);
      basic.setObjUsuarioModificacion(localSession.getUsuarioCreacion());
    }
  }

  /**
   * Completa las fechas y usuarios de los objetos con datos específicos.
   * 
   * @param basic
   * @param dateTime
   * @param changeModificacionValues
   * @param forceDate
   * @param forceUser
   */
  public <B extends Basic> void setCommonData(B basic, Calendar dateTime, boolean changeModificacionValues, boolean forceDate, boolean forceUser) {
    if (basic != null) {
      setCreacionValues(basic, dateTime, forceDate, forceUser);
      setModificacionValues(basic, dateTime, changeModificacionValues);
    }
  }

  /**
   * Completa las fechas y usuarios de los objetos, actualizando siempre los datos de modificacion.
   * 
   * @param basic
   * @param dateTime
   * @param forceDate
   */
  public <B extends Basic> void setCommonData(B basic, Calendar dateTime, boolean forceDate) {
    // Modification values are always refreshed; the creation user is never forced.
    if (basic != null) {
      setCreacionValues(basic, dateTime, forceDate, false);
      setModificacionValues(basic, dateTime, true);
    }
  }

  /**
   * Completa las fechas y usuarios de los objetos con datos por defecto.
   * 
   * @param basic
   */
  public <B extends Basic> void setCommonData(B basic) {
    if (basic != null) {
      // Defaults: refresh modification values, keep any existing creation date and user.
      setCommonData(basic, getCurrentTimeStamp(), true, false, false);
    }
  }

  /**
   * Completa las fechas y usuarios de los objetos.
   * 
   * @param basicNodo
   * @param dateTime
   * @param changeModificacionValues
   * @param forceDate
   * @param forceUser
   */
  public <B extends BasicNodo> void setCommonData(B basicNodo, Calendar dateTime, boolean changeModificacionValues, boolean forceDate, boolean forceUser) {
    // Unlike the Basic variant, the BasicNodo helpers never write creation or modification node.
    if (basicNodo != null) {
      setCreacionValues(basicNodo, dateTime, forceDate, forceUser);
      setModificacionValues(basicNodo, dateTime, changeModificacionValues);
    }
  }

  private <B extends BasicNodo> void setCreacionValues(B basicNodo, Calendar dateTime, boolean forceDate, boolean forceUser) {
    if (basicNodo.getFechaCreacion() == null || forceDate) {
      basicNodo.setFechaCreacion(dateTime);
    }
    if (basicNodo.getObjUsuarioCreacion() == null || (forceUser && localSession.getUsuarioCreacion() != null)) {
      basicNodo.setObjUsuarioCreacion(localSession.getUsuarioCreacion());
    }
  }

  private <B extends BasicNodo> void setModificacionValues(B basicNodo, Calendar dateTime, boolean changeModificacionValues) {
    if (changeModificacionValues) {
      basicNodo.setFechaModificacion(dateTime);
      basicNodo.setObjUsuarioModificacion(localSession.getUsuarioCreacion());
    }
  }

  public ILocalSession getLocalSession() {
    return localSession;
  }

  public void setLocalSession(ILocalSession localSession) {
    this.localSession = localSession;
  }

}
