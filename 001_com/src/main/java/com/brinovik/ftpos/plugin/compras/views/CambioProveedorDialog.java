/*
 * Lets the user pick a supplier-selection criterion from seven fixed radio codes and, for codes F,
 * FPC and SEP, a specific supplier from a search box. show() must be the entry point: it creates
 * the controls, hides the search box, wires the radio listener that records the code and toggles
 * the box, maximizes the shell and opens blocking. On OK, changeProveedor reads the supplier id,
 * using -1 for none, and refuses with a warning when the box is visible but empty; otherwise it
 * stores the code. Callers read getOpcionCriterio and getIdProveedor after the blocking open
 * returns.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchBox;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class CambioProveedorDialog extends AbstractOkCancelOnlyFTPosDialog {

	
	private final String titulo;
	private final String tituloGrupo;
	private RadioGroupFieldEditor rgfe;
	private String keySelected;
	private final IProveedorManager proveedorManager;
	private SearchBox<ProveedorSearchGridRow> proveedorSearchBox;
	private final INodoManager nodoManager;
	private final Shell parentShell;
	
	/**
	 * -1 means no supplier was chosen in the search box.
	 */
	private Long idProveedor;
	/**
	 * Stays null until OK is accepted with a valid combination.
	 */
	private String opcionCriterio;

	/**
	 * @param parentShell shell
	 * @param titulo titulo
	 * @param tituloGrupo titulo del grupo radio 'Criterio'
	 */
	public CambioProveedorDialog(IProveedorManager proveedorManager, INodoManager nodoManager, Shell parentShell, String titulo, String tituloGrupo) {
		super(parentShell);
		
		this.parentShell = parentShell;
		this.titulo = titulo;
		this.tituloGrupo = tituloGrupo;
		this.proveedorManager = proveedorManager;
		this.nodoManager = nodoManager;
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
	private String getTituloGrupo() { 
		return tituloGrupo; 
	}
	
	public SearchBox<ProveedorSearchGridRow> getProveedorSearchBox() {
		return proveedorSearchBox;
	}
	
	public RadioGroupFieldEditor getRadioGroupOptions() {
		return rgfe;
	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		getShell().setText(getTitulo());
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 30;
		parent.setLayout(layout);
		Group grupo = new Group(parent, 16);
		grupo.setText(getTituloGrupo());
		grupo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Each row is {label, code}; the code is what the radio listener stores in keySelected.
		String labelAndValues[][] = {
			{"Mejor Oferta", "MO"},
			{"Mejor Precio", "MP"},
			{"Mejor Precio  (proveedores habilitados)", "MPH"},
			{"Prioridad", "P"},
			{"Forzado", "F"},
			{"Forzado con Precio de Costo", "FPC"},
			{"Stock en Proveedor", "SEP"}
		};
		
		// No default is set, so keySelected stays null until the user picks a button.
		rgfe = new RadioGroupFieldEditor("RADIO_GRUPO", "", 1, labelAndValues, grupo);
		
		grupo.setFocus();
		
		addExtraComponents(grupo);
	}
	
	/**
	 * changeProveedor shows the warning itself; repeating its check here keeps the dialog open
	 * instead of completing OK when a visible search box has no supplier.
	 */
	@Override
	protected void okPressed() {
		changeProveedor();
		if (getProveedorSearchBox().isVisible() && idProveedor < 0L) {
			return;
		}
		super.okPressed();
	}
	
	public void show() {
		setBlockOnOpen(true);
		create();
		// Hidden at start because no criterion is selected yet.
		getProveedorSearchBox().setVisible(Boolean.FALSE);
		// Wired after create(), since the radio editor and search box exist only once the dialog
		// area has been built.
		getRadioGroupOptions().setPropertyChangeListener(new IPropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent e) {
				String selection = (String) e.getNewValue();
				setKeySelected(selection);
				((ProveedorSearchBox) (Object) getProveedorSearchBox()).setConsultaStockEnProveedor(Boolean.FALSE); // siempre blanqueo primero
				// E.g. choosing "SEP" shows the supplier box while "MO" hides it again.
				if ("F".equalsIgnoreCase(selection) || "FPC".equalsIgnoreCase(selection) || "SEP".equalsIgnoreCase(selection)) {
					getProveedorSearchBox().setVisible(Boolean.TRUE);
				} else {
					getProveedorSearchBox().setVisible(Boolean.FALSE);
				}
			}
		});
		getShell().setMaximized(true);
		open();
	}
	
	@SuppressWarnings("unchecked")
	private void addExtraComponents(Composite parent) {
		// Raw cast to SearchBox, hence the unchecked suppression; the box sits inside the
		// criterion group below the radios.
		proveedorSearchBox = (SearchBox) new ProveedorSearchBox(parent, SWT.NONE, proveedorManager, nodoManager, "Proveedor");
		proveedorSearchBox.setParentShell(parentShell);
	}
	
	/**
	 * Registra la opcion seleccionada.
	 * 
	 * @param obj clase que llama a la interface (controller)
	 * @param selection opcion seleccionada
	 */
	public void cambioProveedorRadioSelection(CambioProveedorDialog obj, String selection) {
		logger.info("Seleccion: " + selection);
    }
	
	private void showMinCharsError() {
		NotifierDialog.notify("@@Attention", "@@ForThisOptionYouMustSelectASupplier", NotificationType.WARN);
	}
	
	private void changeProveedor() {
		// A box without value gives -1, e.g. criterion "F" with no supplier gives a warning and
		// leaves opcionCriterio unchanged.
		idProveedor = getProveedorSearchBox().getValue() != null ? getProveedorSearchBox().getValue().getId().longValue() : -1L;
		if (getProveedorSearchBox().isVisible() && idProveedor < 0L) {
			showMinCharsError();
			return;
		}
		opcionCriterio = getKeySelected();
    	close();
	}

	public Long getIdProveedor() {
		return idProveedor;
	}

	public String getOpcionCriterio() {
		return opcionCriterio;
	}
}
