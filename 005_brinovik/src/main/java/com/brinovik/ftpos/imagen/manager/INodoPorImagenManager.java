/*
 * Declares the persistence operations that link nodes to an Imagen, on top of the basic
 * NodoPorImagen manager: finding the link for one node, and saving one image against a list of
 * nodes.
 */
package com.brinovik.ftpos.imagen.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorImagen;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface INodoPorImagenManager extends IBasicManager<NodoPorImagen> {

  @Transactional(propagation = Propagation.SUPPORTS)
  public NodoPorImagen findByNodo(Nodo nodo);
  
  /**
   * Under SUPPORTS, save runs inside a transaction only when its caller already has one; it can
   * report invalid input by throwing ValidationException.
   */
  @Transactional(propagation = Propagation.SUPPORTS)
  public void save(List<Nodo> nodos, Imagen imagen) throws ValidationException;

}
