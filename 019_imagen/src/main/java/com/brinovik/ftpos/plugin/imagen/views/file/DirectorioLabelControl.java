/*
 * Contributes a workbench window control that holds one label. The label shows a directory path,
 * or the default prompt when the path is null. Paths longer than the prompt are cut from the left,
 * so the label never shows more than the prompt's 30 characters.
 */
package com.brinovik.ftpos.plugin.imagen.views.file;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class DirectorioLabelControl extends WorkbenchWindowControlContribution {

	public static final String ID = "com.brinovik.ftpos.plugin.imagen.views.file.DirectorioLabelControl";
	private Composite composite;
	private Label label;
	
	private static final String DEFAULT_TEXT = "-- SELECCIONE UN DIRECTORIO --";
	private static final int MAX_LEN = DEFAULT_TEXT.length();
	private static final int SUBSTRING_START_TO_SUBSTRACT = MAX_LEN - 3;
	
	@Override
	protected Control createControl(Composite parent) {
		composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(1, false));
		
		label = new Label(composite, SWT.NONE);
		label.setText(DEFAULT_TEXT);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		return composite;
	}
	
	public void setText(String text) {
		String textToShow = getTextToShow(text);
		// Text set before createControl runs, or after the label is disposed, is dropped. The
		// layout call resizes the label to fit the new text.
		if(label != null && !label.isDisposed()) {
			label.setText(textToShow);
			composite.layout();
		}
	}
	
	private String getTextToShow(String text) {
		if(text == null) {
			return DEFAULT_TEXT;
		}
		
		// For a 40-character path, beginIndex is 40 - 27 = 13, so the last 27 characters follow
		// the ellipsis, 30 in all.
		if(text.length() > MAX_LEN) {
			int textLen = text.length();
			int beginIndex = textLen - SUBSTRING_START_TO_SUBSTRACT;
			return "..." + text.substring(beginIndex, textLen);
		}
		
		return text;
	}
	
}
