/*
 * Shows an OK/Cancel dialog with one radio button per option, where each button's label and value
 * are both the option's key. The first key is the default, and later radio changes update
 * keySelected. On OK, changeTipoResolucion finds the Method paired with the selected key and
 * invokes it reflectively on objCallback with that key string, then OK processing continues;
 * Cancel just closes.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.plugin.compras.model.KeyValuePair;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialogo para cambiar el Tipo de Resolucion.
 * 
 */
public class CambioTipoResolucionDialog extends AbstractOkCancelOnlyFTPosDialog {

	private String titulo;
	private String tituloGrupo;
	/**
	 * Each entry pairs a key shown as a radio option with the Method invoked on objCallback when
	 * that key is accepted.
	 */
	private List<KeyValuePair<String,Method>> opciones;
	private RadioGroupFieldEditor rgfe;
	private String keySelected;
	private Object objCallback;

	/**
	 * dialog de cambio de Tipo de Resolucion.
	 * 
	 * @param parentShell shell
	 * @param objCallback controller con método a ejecutar
	 * @param titulo titulo
	 * @param tituloGrupo titulo del grupo radio 'Tipo de Resolucion'
	 * @param opciones opciones del grupo radio
	 */
	public CambioTipoResolucionDialog(Shell parentShell, Object objCallback, String titulo, String tituloGrupo, List<KeyValuePair<String,Method>> opciones) {
		super(parentShell);
		this.objCallback = objCallback;
		this.titulo = titulo;
		this.tituloGrupo = tituloGrupo;
		this.opciones = opciones;
	}

	protected CambioTipoResolucionDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		getShell().setText(getTitulo());
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		gridLayout.horizontalSpacing = 500;
		parent.setLayout(gridLayout);

		Group grupo = new Group(parent, 16);
		grupo.setText(getTituloGrupo());

		// Rows are {key, key}, so the radio group's new value is the option key itself.
		String labelAndValues[][] = new String[getOpciones().size()][2];
		int cont = 0;
		for (KeyValuePair<String,Method> kv :  getOpciones()) {
			if (cont == 0) {
				// Seeding here lets OK resolve an option even when no change event has fired.
				setKeySelected(kv.getKey()); //tomo el primer valor por defecto
			}
			String values[] = new String[2];
			values[0] = kv.getKey();
			values[1] = kv.getKey();
			labelAndValues[cont] = values;
			cont++;
		}
		rgfe = new RadioGroupFieldEditor("RADIO_GRUPO", "", 1, labelAndValues, grupo, true);
		rgfe.setPropertyChangeListener(new IPropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				setKeySelected((String)e.getNewValue());
			}
		});
	}
	
	@Override
	protected void okPressed() {
		// The callback runs before the base OK handling.
		changeTipoResolucion();
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
    	close();
	}
	
	/**
	 * Case-insensitive scan of every option in which the last match wins; the argument is the
	 * option's own key, not keySelected, e.g. selected "a" against key "A" passes "A".
	 */
	private void changeTipoResolucion() {
		Method metodo = null;
		String tipoRes = null;
		logger.debug("changeTipoResolucion");
		for (Iterator<KeyValuePair<String,Method>> it = getOpciones().iterator(); it.hasNext();) {
			KeyValuePair<String, Method> kv = it.next();
			if (getKeySelected().equalsIgnoreCase(kv.getKey())) {
				metodo = kv.getValue();
				tipoRes = kv.getKey();
			}
		}
		// Any exception thrown by the reflective call is only printed, and the dialog still
		// closes.
		try {
			metodo.invoke(objCallback, tipoRes);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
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

	private List<KeyValuePair<String,Method>> getOpciones() {
		return opciones;
	}

	private String getTituloGrupo() {
		return tituloGrupo;
	}

	public RadioGroupFieldEditor getRadioGroupOptions() {
		return rgfe;
	}

}
