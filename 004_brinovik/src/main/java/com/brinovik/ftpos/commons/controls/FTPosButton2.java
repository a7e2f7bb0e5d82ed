/*
 * Deprecated Button subclass with a fixed style, the FONT_BUTTON font and a 128x36 size.
 * setText(text, key) shows the key, two spaces, then the text in upper case.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

@Deprecated
public class FTPosButton2 extends Button {

	private static final int DEFAULT_STYLE = 8405002;

	public FTPosButton2(Composite parent) {
		super(parent, DEFAULT_STYLE);
		setFont(ApplicationConfigurations.FONT_BUTTON);
		setSize(new Point(128, 36));
	}

	private String separator() {
		return "  ";
	}

	public void setText(String text, String key) {
		setText(key + separator() + text.toUpperCase());
	}

	/**
	 * Left empty because SWT otherwise throws when Button is subclassed.
	 */
	@Override
	protected void checkSubclass() {
		// Permite extender Button.
	}
}
