/*
 * Shows a maximized OK/Cancel dialog that lists report options as a single column of radio
 * buttons, where each option is a key paired with a Method. The first key counts as selected once
 * the area is built, and the radio group's change listener replaces it on each pick. OK looks up
 * the Method whose key matches, ignoring case, and invokes it with no arguments on the callback
 * object while the dialog stays open. The dialog closes only on Cancel, or on OK when no key was
 * ever set.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.plugin.compras.model.KeyValuePair;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ReporteRecepcionPedidoDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * The list order sets both the radio order and which key starts selected.
	 */
	private List<KeyValuePair<String, Method>> opciones; //se carga con las opciones a mostrar
	private RadioGroupFieldEditor rgfe;
	private String keySelected; //se carga con la opcion seleccionada
	private Object objCallback;
	private String titulo;


	//keys
	public static final String RPT_TITULO = MessagesManager.tra("@@reporte.pedidos.recepcion.titulo");
	/**
	 * Texts resolved once through MessagesManager.tra when the class is initialized, not once per
	 * dialog.
	 */
	public static final String RPT_TITULO_CM = MessagesManager.tra("@@reporte.pedidos.recepcion.titulo.cm");
	public static final String RPT_TODOS = MessagesManager.tra("@@reporte.pedidos.recepcion.todos");
	public static final String RPT_SOLO_RECIB = MessagesManager.tra("@@reporte.pedidos.recepcion.recibidos");
	public static final String RPT_SOLO_NO_RECIB = MessagesManager.tra("@@reporte.pedidos.recepcion.norecibidos");
	public static final String RPT_SOLO_FALTAS = MessagesManager.tra("@@reporte.pedidos.recepcion.faltas");
	public static final String RPT_DETALLADO = MessagesManager.tra("@@reporte.pedidos.recepcion.detallado");
	public static final String RPT_TOTALES = MessagesManager.tra("@@reporte.pedidos.recepcion.totales");
	public static final String RPT_RECLAMOS = MessagesManager.tra("@@reporte.pedidos.recepcion.reclamos");
	public static final String RPT_UBICACION = MessagesManager.tra("@@reporte.pedidos.recepcion.ubicacion");
	public static final String RPT_POR_REMITOS = MessagesManager.tra("@@reporte.pedidos.recepcion.recxrecmitos");
	public static final String RPT_TIPO_GRUPO = MessagesManager.tra("@@reporte.pedidos.recepcion.grupo");


	/**
	 * opciones must not be null, because createDialogAreaControls sizes its array from it and
	 * iterates it.
	 */
	public ReporteRecepcionPedidoDialog(Shell parentShell, Object objCallback, List<KeyValuePair<String, Method>> opciones, String titulo) {
		super(parentShell);
		this.objCallback = objCallback;
		this.opciones = opciones;
		this.titulo = titulo;
		this.setForceMaximizedWindow(true); //fuerza tamaño máximo
	}


	/**
	 * Leaves the options, callback and title null.
	 */
	protected ReporteRecepcionPedidoDialog(Shell parentShell) {
		super(parentShell);
	}


	protected void createDialogAreaControls(Composite parent) {

		getShell().setText(titulo);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		gridLayout.horizontalSpacing = 500;
		parent.setLayout(gridLayout);

		Group grupo = new Group(parent, SWT.SHADOW_ETCHED_IN);
		grupo.setText(MessagesManager.tra("@@reporte.pedidos.recepcion.seleccione"));
		grupo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


		int cont = 0;
		// One {label, value} row per option, with both entries set to the key, so the listener
		// receives the key itself. An empty list gives zero rows and leaves keySelected null.
		String[][] labelAndValues = new String[getOpciones().size()][2];
		for (KeyValuePair<String, Method> kv : getOpciones()) {
			// Preselects the first key: options [A, B] start with A selected.
			if(cont==0){
				setKeySelected(kv.getKey());
			}
			String[] values = { kv.getKey(), kv.getKey() };
			labelAndValues[cont] = values;
			cont++;
		}
		
		// numColumns 1 stacks the radios vertically. No preference store is set here; the editor
		// serves for its widgets and change events.
		this.rgfe = new RadioGroupFieldEditor("RADIO_GRUPO", "", 1, labelAndValues, grupo);
		this.rgfe.setPropertyChangeListener(new IPropertyChangeListener() {		
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				logger.trace("Se seleccionó opción de reporte de recepción: " + e.getNewValue());
				setKeySelected((String) e.getNewValue());	
			}
		});		
	}

	@Override
	protected void okPressed() {
		// Once a non-empty option list has been loaded, keySelected is set, so OK prints the
		// report and the dialog stays open. It closes here only when no option was ever loaded.
		if(getKeySelected()!=null){
			printReport();
		}else{
			close();
		}			
	}


	@Override
	protected void cancelPressed() {
		close();
	}	

	private void printReport(){ //invoca a la opcion seleccionada

		// Scans every option, so when several keys match ignoring case, the last one wins. If none
		// matches, metodo stays null, and the resulting NullPointerException is caught and printed
		// like a failure inside the report method.
		Method metodo = null;
		for (KeyValuePair<String, Method> kv : getOpciones()) {
			if(getKeySelected().equalsIgnoreCase(kv.getKey())){
				metodo = kv.getValue();
			}
		}
		try {
			// No arguments are passed, so each Method must take none; objCallback is the receiver.
			metodo.invoke(objCallback);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}

	@Override
	public boolean close() {
		return super.close();
	}


	private String getKeySelected() {
		return keySelected;
	}
	public void setKeySelected(String keySelected) {
		this.keySelected = keySelected;
	}


	private List<KeyValuePair<String, Method>> getOpciones() {
		return opciones;
	}

}
