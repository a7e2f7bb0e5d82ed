/*
 * Shows a modal dialog with one radio button per entry of the supplied option list, where each
 * button's label and value are both the entry's key. The field keySelected is shared state:
 * building the contents sets it to the first key, and the radio group's listener updates it on
 * each change. Accepting, by the Aceptar button or the accept key, runs changeModoTransmision,
 * which finds the Method paired with keySelected and invokes it reflectively on objCallback with a
 * numeric id before closing. The Escape button or the ESC key closes without invoking anything.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.plugin.compras.model.KeyValuePair;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialogo para cambiar la opcion tomada por el user.
 * 
 */
public class CambioModoTransmisionDialog extends Dialog {

	private String titulo;
	private String tituloGrupo;
	/**
	 * Entries pair a key, used as both label and radio value, with the Method invoked when that
	 * key is accepted.
	 */
	private List<KeyValuePair> opciones;
	private Composite top;
	private RadioGroupFieldEditor rgfe;
	private String keySelected;
	/**
	 * Receiver of the reflective call; the chosen Method is invoked on it with a single Long
	 * argument.
	 */
	private Object objCallback;
	/**
	 * Created once by createKeyListener and shared by every control in the dialog's widget tree.
	 */
	private KeyListener keyListener;

	private transient static Logger logger = Logger.getLogger(CambioModoTransmisionDialog.class);

	/**
	 * dialog de cambio modo de transmisión.
	 * 
	 * @param parentShell shell
	 * @param objCallback controller con método a ejecutar
	 * @param titulo titulo
	 * @param tituloGrupo titulo del grupo radio 'Modo de trasmisión'
	 * @param opciones opciones del grupo radio
	 */
	public CambioModoTransmisionDialog(Shell parentShell, Object objCallback, String titulo, String tituloGrupo, List<KeyValuePair> opciones) {
		super(parentShell);
		this.objCallback = objCallback;
		this.titulo = titulo;
		this.tituloGrupo = tituloGrupo;
		this.opciones = opciones;
	}

	protected CambioModoTransmisionDialog(Shell parentShell) {
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {

		getShell().setText(getTitulo());
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		gridLayout.horizontalSpacing = 500;
		parent.setLayout(gridLayout);

		Group grupo = new Group(parent, 16);
		grupo.setText(getTituloGrupo());

		// One row per option, each holding {label, value}; both are the key, so the radio group's
		// new value is the key itself, e.g. keys "Archivo" and "Red" give
		// {{"Archivo","Archivo"},{"Red","Red"}}.
		String labelAndValues[][] = new String[getOpciones().size()][2];
		int cont = 0;
		for (Iterator<KeyValuePair> it = getOpciones().iterator(); it.hasNext();) {
			KeyValuePair<String, Method> kv = it.next();
			if (cont == 0) {
				// Seeding keySelected here lets accept resolve an option even when no radio change
				// event has fired.
				setKeySelected(kv.getKey()); //tomo el primer valor por defecto
			}
			String values[] = new String[2];
			values[0] = kv.getKey();
			values[1] = kv.getKey();
			labelAndValues[cont] = values;
			cont++;
		}
		rgfe = new RadioGroupFieldEditor("RADIO_GRUPO", "", 1, labelAndValues, grupo, true);
		// Keeps keySelected in step with the user's choice; the event's new value is the key
		// string.
		rgfe.setPropertyChangeListener(new IPropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				logger.trace("Se seleccionó modo de transmisión: " + e.getNewValue());
				setKeySelected((String)e.getNewValue());
			}
		});

		top = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		top.setLayout(rowLayout);		

		FTPosButton btnAceptar = new FTPosButton(top);
		btnAceptar.changeText("@@Aceptar");
		btnAceptar.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Aceptar en CambioModoTransmision");
				changeModoTransmision();
			}
			
			// Default selection also accepts, so both paths reach changeModoTransmision.
			public void widgetDefaultSelected(SelectionEvent e) {
				logger.trace("Se presionó Aceptar en CambioModoTransmision");
				changeModoTransmision();
			}
		});
		
		FTPosButton btnEscape = new FTPosButton(top);
		btnEscape.changeText("@@ESCape");
		btnEscape.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Escape en CambioModoTransmision");
				close();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		// Runs last so every child built above also gets the key listener, letting the keys work
		// whichever control has focus; controls added after this call would get none.
		assignInnerControlKeyEvent(parent);

		// The parent composite itself is returned as the dialog's contents.
		return parent;
	}

    /**
     * Depth-first walk: registers the shared listener on this control, then recurses into each
     * child when it is a Composite.
     */
    private void assignInnerControlKeyEvent(final Control control) {
    	control.addKeyListener(createKeyListener());
        if (!(control instanceof Composite)) {
            return;
        }
        for (Control child : ((Composite) control).getChildren()) {
            assignInnerControlKeyEvent(child);
        }
    }

    private KeyListener createKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == 16777235) { //aceptar
						changeModoTransmision();
					}
					if (e.keyCode == SWT.ESC) { //cerrar
						close();
					}
					
				}
			};
		}
		return keyListener;
    }
    
	/**
	 * Registra la opcion seleccionada.
	 * 
	 * @param obj clase que llama a la interface (controller)
	 * @param selection opcion seleccionada
	 */
	public void CambioModoTransmisionRadioSelection(CambioProveedorDialog obj, String selection) {
		logger.debug("Seleccion: " + selection);
    }


	/**
	 * Scans every option with a case-insensitive key match, so with duplicate keys the last match
	 * wins; the id is 1 for a key equal to "Archivo" in any case and 2 for any other, e.g.
	 * keySelected "archivo" invokes the paired Method with 1L.
	 */
	private void changeModoTransmision() {
		Method metodo = null;
		Long idModoTransmision = null;
		logger.debug("changeModoTransmision");
		for (Iterator<KeyValuePair> it = getOpciones().iterator(); it.hasNext();) {
			KeyValuePair<String, Method> kv = it.next();
			if (getKeySelected().equalsIgnoreCase(kv.getKey())) {
				metodo = kv.getValue();
				idModoTransmision = kv.getKey().equalsIgnoreCase("Archivo")?1L:2L;
			}
		}
		// Any exception thrown by the reflective call is only printed.
		try {
			metodo.invoke(objCallback, idModoTransmision);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	// Closing happens whether or not the invocation succeeded.
    	close();
	}
	
	@Override
	public boolean close() {
		return super.close();
	}

	private String getTitulo() {
		return titulo;
	}

	private String getKeySelected() {
		return keySelected;
	}

	public void setKeySelected(String keySelected) {
		this.keySelected = keySelected;
	}

	private List<KeyValuePair> getOpciones() {
		return opciones;
	}

	private String getTituloGrupo() {
		return tituloGrupo;
	}

	/**
	 * Null until the contents have been created.
	 */
	public RadioGroupFieldEditor getRadioGroupOptions() {
		return rgfe;
	}

}
