/*
 * Binds the generic group contract to GrupoDeEntidades without adding any methods.
 */
package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.gestion.grupo.IGrupoManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

public interface IGrupoEntidadesManager extends IGrupoManager<GrupoDeEntidades>
{

}
