/*
 * Callback through which the help view reports each user selection.
 */
package com.brinovik.ftpos.help;

import java.util.EventListener;

public interface HelpEventListener extends EventListener {
	public void helpSelect(HelpEvent event);
}
