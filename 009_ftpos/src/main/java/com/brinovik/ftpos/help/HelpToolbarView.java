/*
 * Inherits the translated general-use title from HelpSistemaView and overrides only the group key,
 * returning "toolbar" instead of "sistema".
 */
package com.brinovik.ftpos.help;

import org.eclipse.swt.widgets.Composite;

public class HelpToolbarView extends HelpSistemaView {

	public static String ID = "com.brinovik.ftpos.help.HelpToolbarView";

	public HelpToolbarView(final Composite parent, final HelpModel model) {
		super(parent, model);
	}

	@Override
	protected String getGrupo() {
		return "toolbar";
	}
}
