/*
 * Insert event with a null source that records the activatedByInsKey flag given by the caller and
 * always answers true to runSync.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ItemValorInsert extends Event<Object> {

  /**
   * The false default is always overwritten by the constructor argument.
   */
  private boolean activatedByInsKey = false;
   
  public ItemValorInsert(boolean activatedByInsKey) {
    super(null);
    this.activatedByInsKey=activatedByInsKey;
  }

  public boolean isActivatedByInsKey() {
    return activatedByInsKey;
  }
  
  @Override
  public String toString() {
    // The source is always null here, so the output looks like ItemValorInsert activatedByInsKey=
    // true, Id = 7.
    StringBuilder sb= new StringBuilder(getClass().getSimpleName()); 
    sb.append(getSource()!=null ? "(source="+getSource()+")" : "");
    sb.append(" activatedByInsKey= ").append(activatedByInsKey).append(", Id = ").append(getIdEvento()); 
    return sb.toString();
  }
  

  public boolean runSync() {
    return true;
  }
}
