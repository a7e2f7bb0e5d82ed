package com.brinovik.ftpos.plugin.menufiscal.views;

import com.brinovik.ftpos.commons.views.ControlledView;

import org.eclipse.swt.widgets.Composite;

/**
 * Registered by its fixed ID. create adds nothing to the parent, so the view shows empty.
 */
public class MenuFiscalView extends ControlledView<MenuFiscalView> {

    public static final String ID = "com.brinovik.ftpos.plugin.menufiscal.MainMenuFiscalView";
	
	@Override
	public void create(Composite parent) {
		 
	}

	@Override
	public String getId() {
		return MenuFiscalView.ID;
	}

	@Override
	public void setId(String id) {
		// the id is fixed, so the given value is ignored
	}

}
