/*
 * Publisher event with a null payload; only its type carries meaning.
 */
package com.brinovik.ftpos.plugin.productos.events;

import com.brinovik.ftpos.commons.publisher.Event;

public class ReportePreciosEvent extends Event<Object> {

	public ReportePreciosEvent() {
		super(null);
	}

}
