package com.brinovik.ftpos.herramientas;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Window hosting HerramientasView with the parent shell's bounds.
 */
public class HerramientasDialog extends Window {

	private HerramientasView herramientasView;
    private Rectangle rectangle;
	
    public void setHerramientasView(HerramientasView herramientasView) {
		this.herramientasView = herramientasView;
	}
    
    public HerramientasView getHerramientasView() {
		return herramientasView;
	}

	/**
	 * parentShell must not be null. Its bounds are read once here, so later moves of the parent
	 * are not reflected.
	 */
	public HerramientasDialog(Shell parentShell) {
		super(parentShell);
        /*
		 *  Se usa el rectangle del padre de la actividad actual como rectangle del padre para el Dialog.
		 *  Esto garantiza que el Dialog va a aparecer con las mismas dimensiones y posicion
		 *  del padre.
		 */
		this.rectangle = parentShell.getBounds();
	}
	
    // Sets the dialog title and gives it the parent's bounds
    @Override
    protected Control createContents(Composite parent) {
    	getShell().setText("Útiles");
    	parent.setBounds(rectangle);    	
        // setHerramientasView must be called before open, or this fails.
        herramientasView.createPartControl(parent);        
        return parent;
    }	
}
