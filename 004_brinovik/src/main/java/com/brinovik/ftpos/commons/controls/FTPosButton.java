/*
 * Composite that wraps a single SWT Button in a zero-margin one-column grid, with a default size
 * of 110x36, a grid-default background and a custom font. Button text is translated through
 * MessagesManager, title-cased and optionally followed by a key name. Listeners, focus and
 * enablement are forwarded to the inner button. The font is loaded once from a bundled TrueType
 * file and kept in a static field, so every instance shares it.
 */
package com.brinovik.ftpos.commons.controls;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.grid.GridBuilderDefaults;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class FTPosButton extends Composite {

	private final Logger logger = Logger.getLogger(this.getClass());

	private final static int BUTTON_DEFAULT_HEIGHT = 36;
	private final static int BUTTON_DEFAULT_WITDH = 110;
	/**
	 * Starts as ApplicationConfigurations.FONT_BUTTON and is replaced only if loading the bundled
	 * font succeeds.
	 */
	private static Font FONT;
	private final int DEFAULT_STYLE = 25165834;
	/**
	 * Each instance has its own GridData object that stays attached to the button, so later width
	 * changes affect only this button and apply on its next layout.
	 */
	private final GridData BUTTON_DEFAULT_GRID_DATA = new GridData(BUTTON_DEFAULT_WITDH, BUTTON_DEFAULT_HEIGHT);
	private final org.eclipse.swt.widgets.Button button;
	private final Color BUTTON_COLOR = GridBuilderDefaults.DEFAULT_NOT_EDITABLE_CELL_BG_COLOR;
	private String keyName;

	public FTPosButton(Composite parent) {
		this(parent, false);
	}

	public FTPosButton(Composite parent, boolean resizableWidth) {
		super(parent, 524288);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		button = new org.eclipse.swt.widgets.Button(this, DEFAULT_STYLE);
		button.setFont(getDefaultFont());
		button.setBackground(BUTTON_COLOR);
		if (resizableWidth) {
			// SWT.DEFAULT as the width hint lets the button size itself to its text.
			BUTTON_DEFAULT_GRID_DATA.widthHint = SWT.DEFAULT;
		}
		button.setLayoutData(BUTTON_DEFAULT_GRID_DATA);
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó el botón \"" + button.getText() + "\".");
			}
		});
	}

	private Font getDefaultFont() {
		// The load runs once; later instances reuse whichever font ended up in FONT.
		if (FONT == null) {
			FONT = ApplicationConfigurations.FONT_BUTTON;
			try {
				URL urlFont = this.getClass().getClassLoader()
						.getResource("com/brinovik/ftpos/commons/controls/GothamRnd-Bold.ttf");
				// Bundle resource URLs are turned into a file URL and then rebuilt through URI so
				// that File can open the path.
				if (!"file".equalsIgnoreCase(urlFont.getProtocol())) {
					urlFont = FileLocator.toFileURL(urlFont);
					urlFont = new URI(urlFont.getProtocol(), urlFont.getPath(), null).toURL();
				}
				String fontPath = new File(urlFont.toURI()).getAbsolutePath();
				java.awt.Font awtFont;
				try (FileInputStream fontStream = new FileInputStream(fontPath)) {
					awtFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, fontStream);
				}
				awtFont = awtFont.deriveFont(ApplicationConfigurations.FONT_SIZE_BUTTON);
				String fontName = awtFont.getFontName();
				// The family name, not the face name, is what the SWT Font below is created with.
				fontName = awtFont.getFamily();

				// Registering the file with the Display makes the family name resolvable by SWT.
				System.out.println("Font loaded: " + Boolean.toString(Display.getCurrent().loadFont(fontPath)));

				FONT = new Font(Display.getCurrent(), fontName, ApplicationConfigurations.FONT_SIZE_BUTTON,
						SWT.NORMAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return FONT;
	}

	public void setResizable(Boolean resizable) {
		if (resizable) {
			BUTTON_DEFAULT_GRID_DATA.widthHint = SWT.DEFAULT;
		} else {
			BUTTON_DEFAULT_GRID_DATA.widthHint = BUTTON_DEFAULT_WITDH;
		}
	}

	public void setWidthSize(int size) {
		BUTTON_DEFAULT_GRID_DATA.widthHint = size;
	}

	private String separator() {
		return "  ";
	}

	public void changeText(String text) {
		String hotKey = "";
		String message = MessagesManager.tra(text);
		// The "&" mnemonic marker is held out of capitalisation, so "&GUARDAR CAMBIOS" becomes
		// "&Guardar Cambios"; with keyName "F5" the label is "&Guardar Cambios  F5".
		if (StringUtils.isNotBlank(message) && message.startsWith("&")) {
			message = "&" + WordUtils.capitalizeFully(message.substring(1).toLowerCase());
		} else {
			message = WordUtils.capitalizeFully(message.toLowerCase());
		}

		if (StringUtils.isNotEmpty(keyName)) {
			message += separator() + keyName;
		}
		if (!button.isDisposed())
			button.setText(message);
	}

	public void setText(String text, String key) {
		// The key is stored before changeText runs, because changeText appends it.
		keyName = key;
		changeText(text);
	}

	public void setToolTipText(String text) {
		String message = MessagesManager.tra(text);
		// The translated tooltip is shown in upper case.
		button.setToolTipText(message.toUpperCase());
	}

	public void addSelectionListener(SelectionListener listener) {
		button.addSelectionListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		button.removeSelectionListener(listener);
	}

	/**
	 * Key listeners are added to both the composite and the button, so key events reach them
	 * whichever of the two has focus.
	 */
	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);
		button.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		super.removeKeyListener(listener);
		button.removeKeyListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		button.addMouseListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		button.removeMouseListener(listener);
	}

	public Button getRawButton() {
		return button;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The font and colour switch signals the disabled state; on a disposed button nothing
		// changes, including the composite's own state.
		if (!button.isDisposed()) {
			button.setFont(enabled ? FONT : ApplicationConfigurations.FONT_BUTTON_DISABLE);
			button.setForeground(enabled ? GUIHelper.COLOR_BLACK : GUIHelper.COLOR_GRAY);

			super.setEnabled(enabled);
		}
	}
	
	public boolean setFocus() {
		return button.setFocus();
	}
	
	public boolean forceFocus() {
		return button.forceFocus();				
	}

	public String getKeyName() {
		return keyName;
	}

	@Override
	public String toString() {
		// Fills the "{}" placeholder in Composite's string with the button's text, or leaves it
		// empty if the button is disposed.
		return super.toString().replace("{}", "{" + (getRawButton() != null && !getRawButton().isDisposed() ? getRawButton().getText() : "") + "}");
	}
}
