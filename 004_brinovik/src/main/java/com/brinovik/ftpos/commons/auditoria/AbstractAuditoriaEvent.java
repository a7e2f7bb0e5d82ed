/*
 * Base audit event that wraps a source object and returns false from runSync unless a subclass
 * overrides it.
 */
package com.brinovik.ftpos.commons.auditoria;

import com.brinovik.ftpos.commons.publisher.Event;

public class AbstractAuditoriaEvent<T> extends Event<T> {

	public AbstractAuditoriaEvent(final T source) {
		super(source);
	}

	@Override
	public boolean runSync() {
		return false;
	}

}
