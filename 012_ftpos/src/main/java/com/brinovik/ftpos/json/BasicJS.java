/*
 * Adds audit data to the string id for JSON: the creation, modification and owning node ids, the
 * creation and modification user ids, and both timestamps as formatted strings. Each constructor
 * first lets BasicIdJS copy the id and then returns early on a null model, so a null model gives
 * an object with every field null. The three model types fill different subsets. A Basic fills
 * everything, including the creation node's names. A BasicNodo fills the owning node, the users
 * and the dates, but no creation or modification node. A SegBasic fills only the creation and
 * modification node ids, and only when asked, plus the dates.
 */
package com.brinovik.ftpos.json;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.seguridadHiber.manager.SegBasic;
import com.brinovik.util.Util;

public class BasicJS extends BasicIdJS {

  private String idNodoCreacion;
  private String nombreNodoCreacion; // de idNodoCreacion
  private String nombreCortoNodoCreacion; // de idNodoCreacion
  private String idNodoModificacion;
  private String idNodo;
  private String idUsuarioCreacion;
  private String idUsuarioModificacion;
  private String fechaCreacion;
  private String fechaModificacion;

  protected BasicJS() {      
  }

  /**
   * Only subclasses can build from a Basic. Each related object is checked for null on its own, so
   * a missing node or user leaves only its own field null while the rest are still filled.
   */
  protected BasicJS(Basic modelo) {
    super(modelo);
    if (modelo == null) {
      return;
    }

    if(modelo.getNodo() != null) {
      this.idNodo = Util.longToString(modelo.getNodo().getId());
    }

    if(modelo.getNodoCreacion() != null) {
      this.idNodoCreacion = Util.longToString(modelo.getNodoCreacion().getId());
      // Both names come from the same creation node as idNodoCreacion, so they are only set when
      // idNodoCreacion is set too.
      this.nombreNodoCreacion = modelo.getNodoCreacion().getNombreNodo();
      this.nombreCortoNodoCreacion = modelo.getNodoCreacion().getNombreCortoNodo();
    }
    if(modelo.getNodoModificacion() != null) {
      this.idNodoModificacion = Util.longToString(modelo.getNodoModificacion().getId());
    }

    if(modelo.getObjUsuarioCreacion() != null) {
      this.idUsuarioCreacion = Util.longToString(modelo.getObjUsuarioCreacion().getId());
    }

    if(modelo.getObjUsuarioModificacion() != null) {
      this.idUsuarioModificacion = Util.longToString(modelo.getObjUsuarioModificacion().getId());
    }
        
    // Dates go straight to DateUtils with no null check here, so whatever that helper returns for
    // a missing calendar ends up in the JSON.
    this.fechaCreacion = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getFechaCreacion());
    this.fechaModificacion = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getFechaModificacion());
  }
    
  /**
   * Unlike the Basic version, idNodoCreacion, idNodoModificacion and both creation node names are
   * never set from a BasicNodo.
   */
  public BasicJS(BasicNodo modelo) {
    super(modelo);
    if (modelo == null) {
      return;
    }

    if(modelo.getNodo() != null) {
      this.idNodo = Util.longToString(modelo.getNodo().getId());
    }

    if(modelo.getObjUsuarioCreacion() != null) {
      this.idUsuarioCreacion = Util.longToString(modelo.getObjUsuarioCreacion().getId());
    }

    if(modelo.getObjUsuarioModificacion() != null) {
      this.idUsuarioModificacion = Util.longToString(modelo.getObjUsuarioModificacion().getId());
    }
        
    this.fechaCreacion = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getFechaCreacion());
    this.fechaModificacion = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getFechaModificacion());
  }

  /**
   * Public entry point for SegBasic models; it passes true, so the creation and modification node
   * ids are always included.
   */
  public BasicJS(SegBasic modelo) {
    this(modelo, true);
  }

  /**
   * The user ids and the owning node id are never set from a SegBasic. Passing false also skips
   * both node ids, which leaves only the id and the two dates.
   */
  protected BasicJS(SegBasic modelo, boolean conNodosCreacionModificacion) {
    super(modelo);
    if (modelo == null) {
      return;
    }

    if (conNodosCreacionModificacion) {
      if(modelo.getNodoCreacion() != null) {
        this.idNodoCreacion = Util.longToString(modelo.getNodoCreacion().getId());
      }
      if(modelo.getNodoModificacion() != null) {
        this.idNodoModificacion = Util.longToString(modelo.getNodoModificacion().getId());
      }
    }

    this.fechaCreacion = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getFechaCreacion());
    this.fechaModificacion = DateUtils.getFullDatePatternFormattedStringFromCalendar(modelo.getFechaModificacion());
  }

  public String getIdNodo() {
    return idNodo;
  }

  public String getIdNodoCreacion() {
    return idNodoCreacion;
  }

  public String getIdNodoModificacion() {
    return idNodoModificacion;
  }

  public String getIdUsuarioCreacion() {
    return idUsuarioCreacion;
  }

  public String getIdUsuarioModificacion() {
    return idUsuarioModificacion;
  }

  public String getFechaCreacion() {
    return fechaCreacion;
  }

  public String getFechaModificacion() {
    return fechaModificacion;
  }

  protected void setIdNodoCreacion(String idNodoCreacion) {
    this.idNodoCreacion = idNodoCreacion;
  }

  protected void setIdNodoModificacion(String idNodoModificacion) {
    this.idNodoModificacion = idNodoModificacion;
  }

  protected void setIdNodo(String idNodo) {
    this.idNodo = idNodo;
  }

  protected void setIdUsuarioCreacion(String idUsuarioCreacion) {
    this.idUsuarioCreacion = idUsuarioCreacion;
  }

  protected void setIdUsuarioModificacion(String idUsuarioModificacion) {
    this.idUsuarioModificacion = idUsuarioModificacion;
  }

  protected void setFechaCreacion(String fechaCreacion) {
    this.fechaCreacion = fechaCreacion;
  }

  protected void setFechaModificacion(String fechaModificacion) {
    this.fechaModificacion = fechaModificacion;
  }

  public String getNombreNodoCreacion() {
    return nombreNodoCreacion;
  }

  protected void setNombreNodoCreacion(String nombreNodoCreacion) {
    this.nombreNodoCreacion = nombreNodoCreacion;
  }

  public String getNombreCortoNodoCreacion() {
    return nombreCortoNodoCreacion;
  }

  protected void setNombreCortoNodoCreacion(String nombreCortoNodoCreacion) {
    this.nombreCortoNodoCreacion = nombreCortoNodoCreacion;
  }
  
}
