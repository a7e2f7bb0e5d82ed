package com.brinovik.ftpos.help;

import com.ia.wf.forms.MessagesManager;

import org.eclipse.swt.widgets.Composite;

/**
 * @see HelpToolbarView
 * @see HelpPerspectivaActualView
 * @see HelpCambioPerspectivaView
 * @see HelpSistemaView
 */
public class HelpPerspectivaActualView extends HelpCompositeView {
	public static String ID = "com.brinovik.ftpos.help.HelpPerspectivaActualView";

	public HelpPerspectivaActualView(final Composite parent, final HelpModel model) {
		super(parent, model);
	}

	@Override
	protected String getGrupo() {
		return "actual";
	}

	/**
	 * Obtener la etiqueta del grupo (etiqueta)
	 * @return descripcion o etiqueta de la perspectiva actual
	 */
	@Override
	protected String getTitle() {
		// Falls back from description to label, then to the translated text. Without a perspective
		// the title is "-", which is not blank, so it is returned as is.
		String title = (this.model.getPerspectiva() != null) ? this.model.getPerspectiva().getDescription() : "-";
		if (title == null || title.trim().length() == 0) {
			title = (this.model.getPerspectiva() != null) ? this.model.getPerspectiva().getLabel() : "-";
		}
		if (title == null || title.trim().length() == 0) {
			title = MessagesManager.tra("@@PerspectivaActual");
		}
		return title;
	}
}
