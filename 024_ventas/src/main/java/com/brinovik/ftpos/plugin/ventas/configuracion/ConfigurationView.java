/*
 * Registers an Eclipse view part under the ID below, whose control-creation and focus hooks are
 * both empty.
 */
package com.brinovik.ftpos.plugin.ventas.configuracion;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ConfigurationView extends ViewPart {

	public static final String ID = "com.brinovik.ftpos.plugin.ventas.views.configurationView"; //$NON-NLS-1$

	
	@Override
	public void createPartControl(Composite parent) {

		
	}

	@Override
	public void setFocus() {
		
		
	}

}
