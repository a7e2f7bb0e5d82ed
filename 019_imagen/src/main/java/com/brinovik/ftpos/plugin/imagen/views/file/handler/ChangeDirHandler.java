/*
 * Command handler for the change-directory image action. It only names which action the inherited
 * ActionHandler works with.
 */
package com.brinovik.ftpos.plugin.imagen.views.file.handler;

import com.brinovik.ftpos.commons.actions.ActionHandler;
import com.brinovik.ftpos.plugin.imagen.actions.ActionImagen;

public class ChangeDirHandler extends ActionHandler<ActionImagen> {

  @Override
  public ActionImagen getAction() {
    return ActionImagen.CHANGE_DIRECTORY;
  }

}
