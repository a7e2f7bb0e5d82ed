/*
 * Advanced search dialog over templates, backed by a PlantillaAsyncProvider. Each constructor
 * chooses the manager, an optional node manager and optional starting text. It then stores
 * device-type and value-type lists in the provider's filter, where search pairs them by index. A
 * footer label shows an image for the selected row, looked up by a key built from the row's id.
 */
package com.brinovik.ftpos.commons.search.plantilla;

import com.brinovik.ftpos.commons.search.AdvancedSearchDialog;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PlantillaSearchDialog extends AdvancedSearchDialog<PlantillaSearchGridRow> {

	private Label lblPlantilla;

	/**
	 * @wbp.parser.constructor
	 */
	public PlantillaSearchDialog(Shell parentShell, IBasicReadOnlyManager<Plantilla> manager, String filter, INodoManager nodoManager) { 
		// No device or value types are set here, so search skips the pairing check. A non-null
		// node manager still limits templates to its parent nodes.
		super(Plantilla.class, parentShell, PlantillaSearchGridRow.class, null, new PlantillaAsyncProvider(manager, nodoManager), "Plantillas", SWT.NONE, filter);
	}
	
	public PlantillaSearchDialog(Shell parentShell, IBasicReadOnlyManager<Plantilla> manager, TipoDispositivo tipoDispositivo, TipoValorBase tipoValor) {
		super(Plantilla.class, parentShell, PlantillaSearchGridRow.class, null,
				new PlantillaAsyncProvider(manager, null), "Plantillas", SWT.NONE, null);
		// Single values are wrapped in one-element lists because search casts both filter entries
		// to lists.
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_DISPOSITIVO, Arrays.asList(tipoDispositivo));
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_VALOR, Arrays.asList(tipoValor));
	}
	
	public PlantillaSearchDialog(Shell parentShell, IBasicReadOnlyManager<Plantilla> manager, String filter, TipoDispositivo tipoDispositivo, TipoValorBase tipoValor) {
		super(Plantilla.class, parentShell, PlantillaSearchGridRow.class, null,
				new PlantillaAsyncProvider(manager, null), "Plantillas", SWT.NONE, filter);
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_DISPOSITIVO, Arrays.asList(tipoDispositivo));
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_VALOR, Arrays.asList(tipoValor));
	}

	public PlantillaSearchDialog(Shell parentShell, IBasicManager<Plantilla> manager) {
		super(Plantilla.class, parentShell, PlantillaSearchGridRow.class, null, new PlantillaAsyncProvider(manager, null), "Plantillas", SWT.NONE, null);
	}

	/**
	 * The lists are stored as given. Search compares device type i with value type i, so both
	 * lists have to be kept aligned by position.
	 */
	public PlantillaSearchDialog(Shell parentShell, IBasicManager<Plantilla> manager, List<TipoDispositivo> tipoDispositivo, List<TipoValorBase> tipoValor) {
		super(Plantilla.class, parentShell, PlantillaSearchGridRow.class, null, new PlantillaAsyncProvider(manager, null), "Plantillas", SWT.NONE, null);
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_DISPOSITIVO, tipoDispositivo);
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_VALOR, tipoValor);
	}

	public PlantillaSearchDialog(Shell parentShell, IBasicManager<Plantilla> manager, List<TipoDispositivo> tipoDispositivo, List<TipoValorBase> tipoValor, INodoManager nodoManager) {
		super(Plantilla.class, parentShell, PlantillaSearchGridRow.class, null, new PlantillaAsyncProvider(manager, nodoManager), "Plantillas", SWT.NONE, null);
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_DISPOSITIVO, tipoDispositivo);
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_VALOR, tipoValor);
	}
	
	/**
	 * This is the only constructor that combines a single device type and a single value type with
	 * a node manager.
	 */
	public PlantillaSearchDialog(Shell parentShell, IBasicReadOnlyManager<Plantilla> manager, TipoDispositivo tipoDispositivo, TipoValor tipoValor, INodoManager nodoManager) {
		super(Plantilla.class, parentShell, PlantillaSearchGridRow.class, null,
				new PlantillaAsyncProvider(manager, nodoManager), "Plantillas", SWT.NONE, null);
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_DISPOSITIVO, Arrays.asList(tipoDispositivo));
		getDataAsyncProvider().getFilter().put(PlantillaAsyncProvider.TIPO_VALOR, Arrays.asList(tipoValor));
	}
	
	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected void createFooterAreaControls(Composite footerArea) {
		// The label is created once per footer. The listener below updates its image on every cell
		// selection.
		lblPlantilla = new Label(footerArea, SWT.NONE);

		searchGrid.addGridCellSelectionEventListener(new GridCellSelectionEventListener<PlantillaSearchGridRow>() {
			public void selection(GridCellSelectionEvent<PlantillaSearchGridRow> event) {
				// The key is "plantilla." plus the row id, so id 42 gives "plantilla.42", and the
				// image found for that key is set on the label. The label's grandparent is then
				// laid out again so the surrounding controls adapt to the image size.
				String key = "plantilla." + event.getRow().getId().toString();
				lblPlantilla.setImage(getImage(key));
				lblPlantilla.getParent().getParent().layout();
			}
		});
	}

}
