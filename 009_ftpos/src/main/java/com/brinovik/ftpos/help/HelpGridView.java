/*
 * Help section for the rows whose group is "grid"; row building and listeners come from
 * HelpCompositeView.
 */
package com.brinovik.ftpos.help;

import com.ia.wf.forms.MessagesManager;

import org.eclipse.swt.widgets.Composite;

public class HelpGridView extends HelpCompositeView{
	public static String ID = "com.brinovik.ftpos.help.HelpGridView";
	
	public HelpGridView(Composite parent, HelpModel model) {
		super(parent, model);
	}

	protected String getGrupo() {
		return "grid";
	}

	protected String getTitle() {
		return MessagesManager.tra("");
	}

}
