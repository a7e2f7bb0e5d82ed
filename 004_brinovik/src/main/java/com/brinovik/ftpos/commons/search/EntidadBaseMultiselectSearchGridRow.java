/*
 * Multiselect search row for Entidad entities whose display text is the entity's name, read
 * through getBaseEntity.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public abstract class EntidadBaseMultiselectSearchGridRow<ENTITY extends Entidad> extends BaseMultiselectSearchGridRow<ENTITY>{
		public EntidadBaseMultiselectSearchGridRow(ENTITY baseEntity) {
			super(baseEntity);
		}
		@Override
		public String getDisplayText() {
			return getBaseEntity().getNombre();
		}
}
