/*
 * Modal dialog that asks for an observation for deferred items and hands the typed text to a
 * caller-supplied object. On OK, it looks up a public setObservacion(String) method on that object
 * by reflection and invokes it, then closes. Any object with such a method can be the container,
 * and no type links it to this dialog.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ObservacionDialog extends AbstractOkCancelOnlyFTPosDialog {

	private Text txtObservacion;
	
	private final Object container;

    public ObservacionDialog(final Shell parentShell, final String titulo, final Object container) {
        super(parentShell);
        this.container = container;
    }

    protected void createDialogAreaControls(final Composite parent) {

	// The shell title is fixed text, whatever title the constructor receives.
	getShell().setText("Diferir Items");
	final GridLayout layout = new GridLayout(1,false);
	layout.marginWidth = 5;
	layout.marginHeight = 5;
	layout.marginLeft = 5;
	layout.marginRight = 5;
	parent.setLayout(layout);
	
    Label intro = new Label(parent, SWT.NONE);
    intro.setText("Ingrese una observación para los items diferidos: ");
	
    txtObservacion = new Text(parent, SWT.BORDER);
    txtObservacion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    protected void okPressed() {
    	// The base OK handling is replaced; setObservacion closes the dialog itself.
    	setObservacion();
    }
    
    private void setObservacion(){
    	try {
			// getMethod finds only public methods, inherited ones included.
			final Method metodo = container.getClass().getMethod("setObservacion", String.class);
			metodo.invoke(container, txtObservacion.getText());
	    
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Reached after every reflection failure as well, so the dialog closes even when the text
		// was not delivered.
		close();
    }
}
