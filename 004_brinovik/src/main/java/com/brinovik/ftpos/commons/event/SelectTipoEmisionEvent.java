/*
 * Event published with an operation-type search grid row as its source, for listeners that react
 * to that row being selected.
 */
package com.brinovik.ftpos.commons.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;

public class SelectTipoEmisionEvent extends Event<TipoOperacionSearchGridRow>{

	public SelectTipoEmisionEvent(TipoOperacionSearchGridRow source) {
		super(source);
	}

}
