package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PrintPreviewDialog extends AbstractOkCancelOnlyFTPosDialog {

	private final String title;
	private final List<String> templates;

	public PrintPreviewDialog( Shell parentShell, String title, List<String> templates) {
		super(parentShell);

		for (int i = 0; i<templates.size(); i++){
			String template = templates.get(i);
			template = StringUtils.replace(template,"\u0000", " ");//Reemplazo los caracteres en NULL x espacio si hubiere
			templates.set(i,template);
		}

		this.title = title;
		this.templates = templates;

		setForceMaximizedWindow(true);
	}

	@Override
	protected void createDialogAreaControls( Composite parent ) {
		getShell().setText( title );

		final GridLayout layout = new GridLayout( 1, false );
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		parent.setLayout( layout );

		final SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sashForm.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
		sashForm.setSashWidth(7);

		for ( String template : templates ) {
			final FTPosLabel lblMessage = new FTPosLabel(sashForm, template.replaceAll("\r\n", "\n"));
			lblMessage.setFont(ApplicationConfigurations.FIXED_FONT_MEDIUM);
		}
	}

	@Override
	protected void createButtonsForButtonBar( Composite buttonBar ) {
		createCancelButton(buttonBar);
	}
}
