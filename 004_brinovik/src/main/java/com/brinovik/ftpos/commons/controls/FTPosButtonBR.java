/*
 * Provides a point-of-sale push button as a composite that wraps one of two inner widgets, chosen
 * by the constructor. One form is a plain multi-line SWT Button. The other is a flat ToolBar
 * holding one ToolItem, whose image is a coloured background picture with the caption and shortcut
 * text painted on it. The public methods send tooltips, captions and selection listeners to
 * whichever inner widget exists, and they check buttonSimple for null to tell the two forms apart.
 * Captions and tooltips are passed through MessagesManager.tra and upper-cased.
 */
package com.brinovik.ftpos.commons.controls;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FTPosButtonBR extends Composite {
	
	private ToolBar toolBar;

	private ToolItem button;
	
	private String keyName = "";

	private static final int BUTTON_DEFAULT_HEIGHT = 36;
	
	private static final int BUTTON_DEFAULT_WITDH = 210;
	
	/**
	 * This is an instance field, not a static one, so when the resizable constructor clears
	 * widthHint it changes only this button's layout data. The default size is 210 by 36 pixels.
	 */
	private final GridData BUTTON_DEFAULT_GRID_DATA = new GridData(BUTTON_DEFAULT_WITDH, BUTTON_DEFAULT_HEIGHT);

	private Button buttonSimple;
	
	/**
	 * Each constant holds the path of a background image inside the com.brinovik.ftpos.commons
	 * plugin, used by the toolbar form.
	 */
	public enum Color {
		AZUL("icons/default_blue.png"),
		PRETO("icons/default_preto.png"), 
		LARANJA("icons/default_laranja.png"),
	    ROSA("icons/default_rosa.png"),
	    ROXO("icons/default_roxo.png"),
	    VERDE("icons/default_verde.png"),;
		private Color (String path) {
			this.path = path;
		}
		
	    private String path;
        
        /**
         * Creates a new Image on every call, so the caller owns it and must dispose it.
         */
        public Image getImage() {
            ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.brinovik.ftpos.commons", path);
            return imageDescriptor.createImage();
        }
	}
	
	/**
	 * Builds the plain-Button form; labelAling is OR-ed into the button style. toolBar and button
	 * stay null here, so addKeyListener has no effect on this form.
	 */
	public FTPosButtonBR(Composite parent, boolean resizableWidth, int labelAling) {
		super(parent, SWT.NO_FOCUS);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		int STYLE = labelAling | SWT.MULTI | SWT.FLAT | SWT.PUSH;
		buttonSimple = new Button(this, STYLE);
		buttonSimple.setFont(ApplicationConfigurations.FONT_BUTTON);
		// With resizableWidth set, the width follows the text while the 36-pixel height hint
		// stays.
		if (resizableWidth) {
			BUTTON_DEFAULT_GRID_DATA.widthHint = SWT.DEFAULT;
		}
		buttonSimple.setLayoutData(BUTTON_DEFAULT_GRID_DATA);
		
	}

	/**
	 * Builds the toolbar form; buttonSimple stays null, so getRawButton returns null for it.
	 * descricao is shortened by getText and painted at (3,3), and atalho is painted unchanged at
	 * (3,18), both in white on a transparent background. Either may be null, and then it is not
	 * drawn.
	 */
	public FTPosButtonBR(Composite parent, Color color, String descricao, String atalho) {
		super(parent, SWT.NO_FOCUS);
		
		 Image imgTemp = null;

		toolBar = new ToolBar(this, SWT.FLAT);

		button = new ToolItem(toolBar, SWT.PUSH);

		 Font font = new Font(parent.getDisplay(), "Tahoma", 6, SWT.BOLD);

		 switch (color) {
         case PRETO:
        	 imgTemp = Color.PRETO.getImage();
        	 break;
         case LARANJA:
        	 imgTemp = Color.LARANJA.getImage();
        	 break;
         case ROSA:
        	 imgTemp = Color.ROSA.getImage();
        	 break;
         case ROXO:
        	 imgTemp = Color.ROXO.getImage();
        	 break;
         case VERDE:
        	 imgTemp = Color.VERDE.getImage();
        	 break;
         default:
        	 imgTemp = Color.AZUL.getImage();
             break;
       }
        
        
		 // The GC draws straight into the background image that getImage has just created for this
		 // call.
		 GC gc = new GC(imgTemp);
         gc.setFont(font);
         gc.setForeground(GUIHelper.COLOR_WHITE);

         if (descricao != null) {
        	 gc.drawText(getText(descricao),3, 3, true);
		}
 		
 		if (atalho != null) {
 			gc.drawText(atalho, 3, 18, true);
 		}
         		 
		gc.dispose();
		font.dispose();
		// Copies the painted pixels into a new Image on this display so the temporary image can be
		// freed; the copy is disposed by the listener below when the ToolItem is disposed.
		final Image buttonImage = new Image(parent.getDisplay(), imgTemp.getImageData());
		imgTemp.dispose();
		button.setImage(buttonImage);
		button.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				buttonImage.dispose();
			}
		});

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
	}
	
	/**
	 * Overrides Control.setToolTipText so the tooltip goes to the inner widget rather than to the
	 * composite itself.
	 */
	public void setToolTipText(String text) {
		if (buttonSimple != null) {
			String message = MessagesManager.tra(text);
			buttonSimple.setToolTipText(message.toUpperCase());
		}else {
			String message = MessagesManager.tra(text);
			button.setToolTipText(message.toUpperCase());
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		if (buttonSimple != null) {
			buttonSimple.addSelectionListener(listener);
		}else {
			button.addSelectionListener(listener);
		}
	}
	
	public void addKeyListener(KeyListener listener) {
		if (toolBar != null) {
			toolBar.addKeyListener(listener);
		}
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		if (buttonSimple != null) {
			buttonSimple.removeSelectionListener(listener);
		}else {
			button.removeSelectionListener(listener);
		}
	}

	/**
	 * Stores the shortcut label that later changeText calls put in front of the caption. For
	 * example, key "F2" with a text that translates to "Save" gives "F2  SAVE".
	 */
	public void setText(String text, String key) {
		keyName = key;
		changeText(text);
	}
	
	public void changeText(String text) {
		String hotKey = "";
		
		if (StringUtils.isNotEmpty(keyName)) {
			hotKey = keyName+"  ";
		}
		
		if (buttonSimple != null) {
			String message = MessagesManager.tra(text);
			buttonSimple.setText(hotKey + message.toUpperCase());
		}else {
			String message = MessagesManager.tra(text);
			button.setText(hotKey + message.toUpperCase());
		}
	}
	
	/**
	 * Uses the translation when it differs from the input, comparing the translation with '!'
	 * removed against the input with '@' removed; when they match, the raw input is used instead.
	 * In both cases long strings are shortened before being upper-cased.
	 */
	private String getText(String text) {
		String message = MessagesManager.tra(text);
		if (!message.replace("!", "").equals(text.replace("@", ""))) {
			if (message.length()>10) {
				message = message.substring(0, 9);
			}
			return message.toUpperCase();
		}
		if (text.length()>10) {
			text = text.substring(0, 9);
		}
		return text.toUpperCase();
	}
	
	public Button getRawButton(){
		return buttonSimple;
	}
}
