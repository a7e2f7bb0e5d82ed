/*
 * Carries one fingerprint reader notification as an SWT typed event: its kind, the object it came
 * from, and either a message or the captured sample bytes, depending on the constructor used.
 */
package com.brinovik.ftpos.commons.identify.fingerprint;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class FingerEvent extends TypedEvent {
	private static final long serialVersionUID = -4620332697151384555L;

	public enum EVENT {
		UNKNOWN, CONNECTED, DISCONNECTED, TOOK
	};

	private Object source = null;
	private EVENT event = EVENT.UNKNOWN;
	private byte[] sample = null;
	private String message = null;

	public FingerEvent(Event e, Object source, EVENT event) {
		super(e);
		this.source = source;
		this.event = event;
	}

	public FingerEvent(Event e, Object source, EVENT event, String message) {
		super(e);
		this.source = source;
		this.event = event;
		this.message = message;
	}

	public FingerEvent(Event e, Object source, EVENT event, byte[] sample) {
		super(e);
		this.source = source;
		this.event = event;
		this.sample = sample;
	}

	/**
	 * Returns the object passed to the constructor (FingerUtils passes the reader name), not the
	 * widget that super(e) stores.
	 */
	public Object getSource() {
		return source;
	}

	public EVENT getEvent() {
		return event;
	}

	public String getMessage() {
		return message;
	}

	public byte[] getSample() {
		return sample;
	}
}
