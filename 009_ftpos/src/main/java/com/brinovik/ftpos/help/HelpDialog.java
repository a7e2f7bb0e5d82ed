/*
 * A window that takes the parent shell's bounds when created and lets the help view fill it.
 * Closing through the shell itself also publishes a HelpCloseEvent. Each close first disposes of
 * the non-null images gathered by the view's four help sections, so setHelpView must have been
 * called before close.
 */
package com.brinovik.ftpos.help;

import com.brinovik.ftpos.commons.event.HelpCloseEvent;
import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.publisher.Publisher;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class HelpDialog extends Window {
	
	private HelpView helpView;
	private final Rectangle rectangle;
	
	public void setHelpView(HelpView helpView) {
		this.helpView = helpView;
	}
	
	public HelpView getHelpView() {
		return helpView;
	}
	
	public HelpDialog(Shell parentShell) {
		super(parentShell);
		// The bounds are read once, here; later moves of the parent don't reach the dialog.
		rectangle = parentShell.getBounds();
	}
	
	protected Control createContents(Composite parent) {
		getShell().setText("Ayuda r\u00e1pida");
		parent.setBounds(rectangle);
		helpView.createPartControl(parent);
		return parent;
	}

	@Override
	protected void handleShellCloseEvent() {
		super.handleShellCloseEvent();
		Publisher.pushEvent((Event) new HelpCloseEvent(null));
	}

	@Override
	public boolean close() {
		for(Image img :helpView.getHelpPerspectivaActual().getImagenes()){
			if(img != null)
				img.dispose();
		}
		for(Image img :helpView.getHelpCambioPerspectiva().getImagenes()){
			if(img != null)
				img.dispose();
		}
		for(Image img :helpView.getHelpGrid().getImagenes()){
			if(img != null)
				img.dispose();
		}
		for(Image img :helpView.getHelpSistema().getImagenes()){
			if(img != null)
				img.dispose();
		}
		return super.close();
	}
}
