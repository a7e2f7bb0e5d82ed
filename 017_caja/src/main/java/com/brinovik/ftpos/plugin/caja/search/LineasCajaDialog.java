/*
 * Shows a maximized OK/Cancel dialog of filters for the cash-register view and writes the chosen
 * filters back into the shared CajaModel. createDialogAreaControls builds the widgets and seeds
 * the line, transport and delivery filters from the model. show opens the dialog: it creates the
 * shell before maximizing and titling it. On OK, cargaFiltros refills the model's selected lines,
 * transports and zones in place, sets the transfer and delivery flags, then publishes events so
 * listeners clear their selection and reload operations.
 */
package com.brinovik.ftpos.plugin.caja.search;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.caja.linea.LineaRow;
import com.brinovik.ftpos.commons.search.caja.linea.LineaSearchBox;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeDireccionesMultipleSearchBox;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeDireccionesMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.transporte.TransporteRow;
import com.brinovik.ftpos.commons.search.transporte.TransporteSearchBox;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.plugin.caja.events.ComprobanteMarkedEvent;
import com.brinovik.ftpos.plugin.caja.events.OperacionSelectionChangedEvent;
import com.brinovik.ftpos.plugin.caja.events.OperacionesCajaLoadEvent;
import com.brinovik.ftpos.plugin.caja.models.CajaModel;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Transporte;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LineasCajaDialog extends AbstractOkCancelOnlyFTPosDialog {

	private LineaSearchBox lineasCajaMultipleSearchBox;
	private TransporteSearchBox transporteMultipleSearchBox;
	private GrupoDeDireccionesMultipleSearchBox zonaMultipleSearchBox;
	/**
	 * Shared by reference: the dialog reads the initial selections from it and writes back into
	 * its own lists, so every other holder of this model sees the change.
	 */
	private final CajaModel model;
	private Combo envios;
	private Combo transferencias;
	private Combo asignado;

	/**
	 * These translated texts are both the visible combo items and the keys passed to
	 * Combo.setData, so each pair must translate to distinct texts or the later Boolean replaces
	 * the earlier one under the same key.
	 */
	private final String conEnvio = MessagesManager.tra("@@CONENVIO");
	private final String sinEnvio = MessagesManager.tra("@@SINENVIO");

	private final String siAsignado = MessagesManager.tra("@@SI");
	private final String noAsignado = MessagesManager.tra("@@NO");

	private final String conTransferencia = MessagesManager.tra("@@CONTRANSFERENCIA");
	private final String sinTransferencia = MessagesManager.tra("@@SINTRANSFERENCIA");
	@SuppressWarnings("unused")
	private final String ambos = "";

	@SuppressWarnings("unused")
	private final IEntidadManager<Transporte, EntidadRelacion> clienteManager = null; 

	private final IGenericEntidadManager genericEntidadManager;

	private final IGrupoDireccionesManager grupoDeDireccionesManager;

	/**
	 * Decides which cajas the line filter offers: all of the model's cajas when true, otherwise
	 * the filtered list built in createDialogAreaControls.
	 */
	private final boolean soyCajaEncargado;

	public LineasCajaDialog(Shell parentShell, CajaModel model,
			IGenericEntidadManager genericEntidadManager, IGrupoDireccionesManager grupoDeDireccionesManager, boolean soyCajaEncargado) {
		super(parentShell);
		this.model = model;
		this.genericEntidadManager = genericEntidadManager;
		this.grupoDeDireccionesManager = grupoDeDireccionesManager;
		this.soyCajaEncargado = soyCajaEncargado;
		// Set before create so the base dialog opens at full size.
		setForceMaximizedWindow(true);
	}

	@Override
	protected void createDialogAreaControls(Composite body) {

		try {

			//Panel de busqueda
			Composite filtersArea = new Composite(body, SWT.NONE);
			filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			// A vertical RowLayout with fill set stacks each filter below the previous one at a
			// common width.
			RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
			filtersLayout.fill = true;
			filtersLayout.marginHeight = 0;
			filtersLayout.marginLeft = 0;
			filtersArea.setLayout(filtersLayout);

			//Primero las cajas del periodo; si no hay, aquellas cajas tipo R/P
			List<Entidad> cajasFiltradas = new ArrayList<Entidad>();

			// Any exception while reading the period list is swallowed, keeping what was collected
			// so far; an empty result drops through to the type-based fallback below.
			try {
				if(model.getLineaPeriodo() != null) {
					List<Caja> cajas = model.getLineaPeriodo(); 

					for (Entidad caja : cajas) {
						Caja cajaCasteada = (Caja)caja;
						cajasFiltradas.add(cajaCasteada);
					}
				}
			} catch (Exception e) {}

			// Fallback: keep only cajas whose type code is "R" or "P", e.g. types R, P and X give
			// two entries.
			if(cajasFiltradas == null || cajasFiltradas.isEmpty()) {
				cajasFiltradas = new ArrayList<Entidad>();
				List<Entidad> cajas = model.getCajas();
				for (Entidad caja : cajas) {
					// Per-caja try: an entity that is not a Caja, or one with a null type code, is
					// skipped instead of aborting the loop.
					try {
						Caja cajaCasteada = (Caja)caja;
						if(cajaCasteada.getCodigoTipoCaja().equals("R") || cajaCasteada.getCodigoTipoCaja().equals("P")) {
							cajasFiltradas.add(cajaCasteada);
						}
					} catch (Exception e) {}
				}
			}
			
			
			//Si por algún motivo igual me quedo sin caja...
			if(cajasFiltradas == null || cajasFiltradas.isEmpty()) {
				// Last resort when no caja matched; the list now refers to the model's own cajas
				// list.
				cajasFiltradas = model.getCajas();
			}

			if(soyCajaEncargado) {
				// A supervisor sees every caja, ignoring both the period and the type filters.
				lineasCajaMultipleSearchBox = new LineaSearchBox(filtersArea, SWT.NONE, model.getCajas());
			} else {
				//Me aseguro de que la local y la del cajero estén en la lista...
				Entidad cajaLocal = model.getCajaLocal();
				// contains uses equals, so the local and cashier cajas are appended only when no
				// equal entry is present, avoiding duplicates.
				if(cajaLocal!= null && !cajasFiltradas.contains(cajaLocal)) {
					cajasFiltradas.add(cajaLocal);
				}

				Entidad cajaCajero = model.getCajaCajero();
				if(cajaCajero!= null && !cajasFiltradas.contains(cajaCajero)) {
					cajasFiltradas.add(cajaCajero);
				}
				
				lineasCajaMultipleSearchBox = new LineaSearchBox(filtersArea, SWT.NONE, cajasFiltradas);
			}
			
			
			// Fixed 400-pixel width hint for the line selector within the vertical row layout.
			RowData rowData = new RowData();
			rowData.width = 400;
			lineasCajaMultipleSearchBox.setLayoutData(rowData);
			// Preloads the model's previously selected lines so reopening the dialog shows the
			// last choice.
			lineasCajaMultipleSearchBox.setValue(model.getLineaSeleccionadas());
			lineasCajaMultipleSearchBox.setFocus();

			//Transportes
			transporteMultipleSearchBox = new TransporteSearchBox(filtersArea, SWT.NONE, genericEntidadManager);
			// Same seeding for transports; zones below start empty each time.
			transporteMultipleSearchBox.setValue(model.getTransportes());

			//Zonas
//			GRUPO DIRECCIONES! TIPO DE GRUPO 191
			zonaMultipleSearchBox = new GrupoDeDireccionesMultipleSearchBox(filtersArea, SWT.NONE, 191L, grupoDeDireccionesManager, "Zonas", "<Seleccione Zona>", "Zonas", 0);

			Composite envioComposite = new Composite(filtersArea, SWT.NONE);
			GridLayout envioLayout = new GridLayout(2, false);
			envioLayout.marginWidth=0;
			envioLayout.marginHeight=0;
			envioComposite.setLayout( envioLayout );

			Label labelEnvio = new Label(envioComposite, SWT.NONE);
			labelEnvio.setFont(ApplicationConfigurations.FONT_MEDIUM);
			labelEnvio.setText(MessagesManager.tra("@@EnviosCtrlE"));

			//Envíos
			envios= new Combo(envioComposite, SWT.NONE);
			envios.setFont(ApplicationConfigurations.FONT_MEDIUM);
			// Each combo follows one pattern: index 0 is blank with null data (no filter), index 1
			// maps to true, index 2 to false; cargaFiltros reads the Boolean back through the item
			// text.
			envios.add("");
			envios.setData("", null);
			envios.add(conEnvio);
			envios.setData(conEnvio, true);
			envios.add(sinEnvio);
			envios.setData(sinEnvio, false);
			envios.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

			// A true envioDomicilio selects index 1 and false selects index 2; null leaves the
			// combo with no selection.
			if(this.model.getEnvioDomicilio() != null && this.model.getEnvioDomicilio()) {
				envios.select(1);
			}
			if(this.model.getEnvioDomicilio() != null && !this.model.getEnvioDomicilio()) {
				envios.select(2);
			}

			Composite transferenciaComposite = new Composite(filtersArea, SWT.NONE);
			GridLayout transferenciaLayout = new GridLayout(2, false);
			transferenciaLayout.marginWidth=0;
			transferenciaLayout.marginHeight=0;
			transferenciaComposite.setLayout( transferenciaLayout );

			Label labelTransferencia = new Label(transferenciaComposite, SWT.NONE);
			labelTransferencia.setFont(ApplicationConfigurations.FONT_MEDIUM);
			labelTransferencia.setText(MessagesManager.tra("@@TransferenciasCtrlX"));

			//Transferencias
			transferencias= new Combo(transferenciaComposite, SWT.NONE);
			transferencias.setFont(ApplicationConfigurations.FONT_MEDIUM);
			// Nothing preselects this combo from the model, so it opens with no selection (index
			// -1) every time.
			transferencias.add("");
			transferencias.setData("", null);
			transferencias.add(conTransferencia);
			transferencias.setData(conTransferencia, true);
			transferencias.add(sinTransferencia);
			transferencias.setData(sinTransferencia, false);
			transferencias.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

			Composite asignadoComposite = new Composite(filtersArea, SWT.NONE);
			GridLayout asignadoLayout = new GridLayout(2, false);
			asignadoLayout.marginWidth=0;
			asignadoLayout.marginHeight=0;
			asignadoComposite.setLayout( envioLayout );

			Label labelAsignado = new Label(asignadoComposite, SWT.NONE);
			labelAsignado.setFont(ApplicationConfigurations.FONT_MEDIUM);
			labelAsignado.setText(MessagesManager.tra("@@SoloAsignadoCtrlA"));

			//Asignado
			asignado= new Combo(asignadoComposite, SWT.NONE);
			asignado.setFont(ApplicationConfigurations.FONT_MEDIUM);
			// Same blank/true/false item pattern as the delivery and transfer combos.
			asignado.add("");
			asignado.setData("", null);
			asignado.add(siAsignado);
			asignado.setData(siAsignado, true);
			asignado.add(noAsignado);
			asignado.setData(noAsignado, false);
			asignado.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

			//Atajos de teclado para moverse entre filtros
			getButtonsKeyListeners().add(listenerFocus());

		} catch (Exception e) {
			// Any failure while building the controls is only logged, not rethrown, so the dialog
			// still opens with whatever was built.
			logger.error(e.getMessage(), e);
		}

	}

	public void show() {
		// Blocking means show returns only after the dialog closes; create must run first because
		// getShell is available only after it.
		setBlockOnOpen(true);
		create();
		getShell().setMaximized(true);
		getShell().setText(MessagesManager.tra("@@CajasLineas"));
		open();
	}

	@Override
	protected void okPressed() {

		// The model is updated and events are published before the base class handles OK.
		cargaFiltros();

		super.okPressed();

	}

	/**
	 * Returns a listener that moves focus to a filter on Ctrl plus a letter: l lines, t
	 * transports, n zones, e deliveries, a assigned, x transfers.
	 */
	public KeyListener listenerFocus() {
		return new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {

				// Exact equality means the shortcut fires only when Ctrl is the sole modifier;
				// Ctrl+Shift+L, for example, does nothing.
				if (e.stateMask == SWT.CTRL) {
					if (e.keyCode == 'l') {
						logger.trace("Se presionó Ctrl+L para navegar al filtro de líneas de caja");
						lineasCajaMultipleSearchBox.setFocus();
						}
					else if (e.keyCode == 't') {
						logger.trace("Se presionó Ctrl+T para navegar al filtro de transportes");
						transporteMultipleSearchBox.setFocus();
					}
					else if (e.keyCode == 'n') {
						logger.trace("Se presionó Ctrl+N para navegar al filtro de zonas");
						zonaMultipleSearchBox.setFocus();
					}
					else if (e.keyCode == 'e') {
						logger.trace("Se presionó Ctrl+E para navegar al filtro de envíos");
						envios.setFocus();
					}
					else if (e.keyCode == 'a') {
						logger.trace("Se presionó Ctrl+A para navegar al filtro de asignado");
						asignado.setFocus();
					}
					else if (e.keyCode == 'x') {
						logger.trace("Se presionó Ctrl+X para navegar al filtro de transferencias");
						transferencias.setFocus();
					}
				}

			}
		};
	}

//	Cargar todos los filtros
	public void cargaFiltros() {

		List<Entidad> listCaja = new ArrayList<Entidad>();
		// Only rows marked selected in the search box become the new line selection.
		for (LineaRow lineaRow : lineasCajaMultipleSearchBox.getValues()) {
			if (lineaRow.isSelected()) {
				listCaja.add(lineaRow.getCaja());
			}
		}
		// Cleared and refilled rather than replaced, so code holding the model's list keeps the
		// same instance.
		model.getLineaSeleccionadas().clear();
		model.getLineaSeleccionadas().addAll(listCaja);

		int selectedIndex = transferencias.getSelectionIndex();

		// Data is looked up by item text: choosing the blank item stores null, the "con" item true
		// and the "sin" item false.
		if (selectedIndex >= 0) {
			String selectedNombre = transferencias.getItem(selectedIndex);
			model.setConTransferencias((Boolean) transferencias.getData(selectedNombre));
		} else {
			// No selection at all (index -1) defaults transfers to true.
			model.setConTransferencias(true);
		}
		
		
		int selectedIndexEnvio = envios.getSelectionIndex();
		
		if (selectedIndexEnvio >= 0) {
			String selectedNombre = envios.getItem(selectedIndexEnvio);
			model.setEnvioDomicilio((Boolean) envios.getData(selectedNombre));
		} else {
			// Unlike transfers, no selection here means no delivery filter (null).
			model.setEnvioDomicilio(null);
		}
		
		
		List<Entidad> listTransportes = new ArrayList<Entidad>();
		// Selected transport rows replace the model's transports, again in place.
		for (TransporteRow lineaRow : transporteMultipleSearchBox.getValues()) {
			if (lineaRow.isSelected()) {
				listTransportes.add(lineaRow.getTransporte());
			}
		}
		model.getTransportes().clear();
		model.getTransportes().addAll(listTransportes);

		
		List<GrupoDeDirecciones> listZonas = new ArrayList<GrupoDeDirecciones>();
		// Selected zone rows supply their address groups, replacing the model's zones in place.
		for (GrupoDeDireccionesMultipleSearchGridRow zonaRow : zonaMultipleSearchBox.getValues()) {
			if (zonaRow.isSelected()) {
				listZonas.add(zonaRow.getGrupo());
			}
		}
		model.getZonas().clear();
		model.getZonas().addAll(listZonas);

		// Null arguments clear the current operation and voucher selection before the load event
		// asks listeners to reload operations with the new filters.
		Publisher.pushEvent(new OperacionSelectionChangedEvent(null));
		Publisher.pushEvent(new ComprobanteMarkedEvent(null));
		Publisher.pushEvent(new OperacionesCajaLoadEvent());

		// cargaFiltros closes the dialog itself once the filters and events are in place.
		this.close();
	}

	/**
	 * Exposes the entity manager passed to the constructor, the same one the transport search box
	 * uses.
	 */
	public IGenericEntidadManager getGenericEntidadManager() {
		return genericEntidadManager;
	}
}
