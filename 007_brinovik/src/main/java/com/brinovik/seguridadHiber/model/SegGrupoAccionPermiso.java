/*
 * Concrete group-action-permission entity; all its fields and behaviour come from
 * BaseSegGrupoAccionPermiso.
 */
package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegGrupoAccionPermiso;

public class SegGrupoAccionPermiso
	extends BaseSegGrupoAccionPermiso
{

	private static final long serialVersionUID = -3648952450553467871L;


	
	public SegGrupoAccionPermiso(){
		super();
	}
}
