/*
 * Abstract base whose payload is a source of type T; the no-argument constructor leaves it null.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.commons.publisher.Event;

public abstract class ConvenioViewEditionEvent<T> extends Event<T> {

	public ConvenioViewEditionEvent(T source){
		super(source);
	}

	public ConvenioViewEditionEvent(){
		super(null);
	}
}
