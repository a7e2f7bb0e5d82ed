/*
 * Single-select search row for EntidadBase entities that shows the entity's name, read from the
 * inherited baseEntity field.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadBase;

public abstract class EntidadBaseSearchGridRow<ENTITY extends EntidadBase> extends BaseSearchGridRow<ENTITY>{
	public EntidadBaseSearchGridRow(ENTITY baseEntity) {
		super(baseEntity);
	}
	@Override
	public String getDisplayText() {
		return baseEntity.getNombre();
	}
}
