package com.brinovik.ftpos.help;

import com.ia.wf.forms.MessagesManager;

import org.eclipse.swt.widgets.Composite;

/**
 * Help block with the general-use shortcuts, shown under a translated title.
 */
public class HelpSistemaView extends HelpCompositeView {

	public static String ID = "com.brinovik.ftpos.help.HelpSistemaView";

	public HelpSistemaView(final Composite parent, final HelpModel model) {
		super(parent, model);
	}

	@Override
	protected String getGrupo() {
		// Group key of the rows listed in this block.
		return "sistema";
	}

	/**
	 * Obtener la etiqueta del grupo (etiqueta)
	 * @return etiqueta traducida de uso general
	 */
	@Override
	protected String getTitle() {
		return MessagesManager.tra("@@UsoGeneral");
	}
}
