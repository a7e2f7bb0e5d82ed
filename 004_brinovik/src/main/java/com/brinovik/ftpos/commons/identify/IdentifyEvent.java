/*
 * SWT typed event that carries a captured byte sample alongside the fields copied from the source
 * event, and is handed to IdentifyListener implementations.
 */
package com.brinovik.ftpos.commons.identify;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class IdentifyEvent extends TypedEvent {

	private static final long serialVersionUID = -2240316605007156387L;

	private byte[] sample;

	public IdentifyEvent(Event e, byte[] sample) {
		super(e);
		this.sample = sample;
	}

	public byte[] getSample() {
		return sample;
	}
}
