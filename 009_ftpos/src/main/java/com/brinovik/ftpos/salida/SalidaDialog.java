/*
 * A system-modal, always-on-top JFace dialog that hosts a SalidaView. The constructor sizes it to
 * 500x330 and centres it on the parent shell. setSalidaView must be called before open, because
 * createContents builds the view inside the dialog.
 */
package com.brinovik.ftpos.salida;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SalidaDialog extends Dialog {
	
	private SalidaView salidaView;
	private Rectangle rectangle;
	

	public void setSalidaView(SalidaView salidaView) {
		this.salidaView = salidaView;
	}
	
	public SalidaView getSalidaView() {
		return this.salidaView;
	}

	public SalidaDialog(Shell parentShell) {
		super(parentShell);
		
		setShellStyle(SWT.SYSTEM_MODAL | SWT.ON_TOP);
		
		// centrar el dialogo sobre la ventana padre
		Rectangle pantalla = parentShell.getBounds();
		rectangle = pantalla;
		int width = 500;
		int height = 330;
		// Centring example: a parent at x=0 with width 1024 gives 512 + 0 - 250 = 262; at y=0 with
		// height 768 it gives 384 + 0 - 165 = 219.
		rectangle.x = pantalla.width/2 + pantalla.x - width/2;
		rectangle.y = pantalla.height/2 + pantalla.y - height/2;
		rectangle.width = width;
		rectangle.height = height;
		
	}
	
	@Override
	protected Control createContents(Composite parent) {
		getShell().setText("Salida");
		
		// Applies the centred bounds computed in the constructor to the content composite.
		parent.setBounds(rectangle);
		
		salidaView.createPartControl(parent);
		
		return parent;
 	}
}
