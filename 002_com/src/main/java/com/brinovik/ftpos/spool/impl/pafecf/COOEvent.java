/*
 * Deprecated event whose only data is an int coo; it passes null to the parent event constructor.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.commons.publisher.Event;

@Deprecated
public class COOEvent extends Event<Object> {
	public int coo;

	public COOEvent() {
		super(null);
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}
}
