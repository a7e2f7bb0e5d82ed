/*
 * Help section for the rows whose group is "perspectiva", titled with the translated
 * "@@CambioDeModulo"; building rows and listeners comes from HelpCompositeView.
 */
package com.brinovik.ftpos.help;

import com.ia.wf.forms.MessagesManager;

import org.eclipse.swt.widgets.Composite;

public class HelpCambioPerspectivaView extends HelpCompositeView{
	public static String ID = "com.brinovik.ftpos.help.HelpCambioPerspectivaView";
	
	public HelpCambioPerspectivaView(Composite parent, HelpModel model) {
		super(parent, model);
	}

	@Override
	protected String getGrupo() {
		return "perspectiva";
	}

	@Override
	protected String getTitle() {
		return MessagesManager.tra("@@CambioDeModulo");
	}

}
