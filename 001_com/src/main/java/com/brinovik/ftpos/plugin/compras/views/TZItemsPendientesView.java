/*
 * Shows a grid of pending traceability transactions and matches them against the traceability
 * events of ordered items. setRows loads one selectable row per transaction and marks the view
 * valid. seleccionarProductosTrazables then resets the rows and selects each row whose expiry
 * date, lot, serial and GTIN match an event; it copies that row's transaction id and origin GLN
 * into the event and adds rows for events that match nothing. Confirming hands the selected and
 * unselected rows to the active purchases helper. The footer with the confirm button follows the
 * zoom state, and leaving a zoomed view unzooms it.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.lote.TzHelper;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.TZItemsPendientesGridRow;
import com.brinovik.ftpos.plugin.compras.model.TZItemsPendientesGridRow.Estado;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class TZItemsPendientesView extends ControlledView<TZItemsPendientesView> {

	public static final String ID = "com.brinovik.ftpos.plugin.compras.views.tzitemspendientesview";
	
	private GridAnnotatedBuilder<TZItemsPendientesGridRow> activeGrid;
	
	/**
	 * True from setRows until dispose, so callers can tell that the view holds data and is still
	 * open.
	 */
	private boolean instanciaValida = false;

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
		/* Al ID no se le aplica SETTER */
	}
	
	@Override
	protected void create(Composite parent) {
		activeGrid = new GridAnnotatedBuilder<TZItemsPendientesGridRow>(parent, TZItemsPendientesGridRow.class);
		activeGrid.build();
	}
	
	private void refresh() {
		activeGrid.refresh();
		// Refreshing can leave rows out of order, so they are re-sorted by their natural ordering
		// and the sorted copy is pushed back to the grid.
		ordenar();
	}
	
	private void ordenar() {
		List<TZItemsPendientesGridRow> rows = new ArrayList<TZItemsPendientesGridRow>(activeGrid.getRows()); 
		Collections.sort(rows);
		activeGrid.setGridRows(rows);
	}

	/**
	 * Replaces every row; marcarSeleccionados sets the initial selection of all of them at once.
	 */
	public void setRows(List<Transaccion> transacciones, boolean marcarSeleccionados) {
		List<TZItemsPendientesGridRow> rows = new ArrayList<TZItemsPendientesGridRow>(transacciones.size());
		TZItemsPendientesGridRow row;
		for (Transaccion t : transacciones) {
			row = new TZItemsPendientesGridRow(t);
			row.setSelected(marcarSeleccionados);
			rows.add(row);
		}
		activeGrid.setGridRows(rows);
		setValida(true);
		activeGrid.forceFocus();
	}

	public void eliminarRows() {
		activeGrid.removeAllRows();
	}

	/**
	 * Rows without a transaction stand for events with no pending transaction; those from earlier
	 * runs are dropped, and each row's selection and state are reset before matching starts.
	 */
	public void seleccionarProductosTrazables(List<ItemPedido> itemsTrazables) {
		int productosNoInformados = 0;
		for(TZItemsPendientesGridRow row : activeGrid.getRows()) {
			if (row.getTransaccion() == null) {
				activeGrid.removeRow(row);
			}
			row.setSelected(false);
			row.setEstado(Estado.EXISTENTE);
		}
		for(ItemPedido ip : itemsTrazables) {
			// Items already received are left out, so their events neither select rows nor add new
			// ones.
			if (ip.isRecibido()) {
				continue;
			}
			for(EventoTrazabilidad et : ip.getEventosTrazabilidad()) {
				// Cleared first so that an event matching no row ends up with no transaction id or
				// GLN.
				et.setIdTransaccion(null);
				et.setGln(null);
				boolean existe = false;
				for(TZItemsPendientesGridRow row : activeGrid.getRows()) {
					// A row or event without an expiry date can never match, so such an event is
					// added as an unreported row.
					if (row.getVencimiento() == null) {
						continue;
					}
					if (et.getVencimiento() == null) {
						continue;
					}
					try {
						if (matchesUT(row, et)) {
							existe = true;
							row.setSelected(true);
							// A row already found that matches another event is marked duplicated.
							// A row marked nonexistent is selected but keeps its state and is not
							// linked to the event.
							if (Estado.ENCONTRADO.equals(row.getEstado())) {
								row.setEstado(Estado.DUPLICADO);
							} else if (!Estado.INEXISTENTE.equals(row.getEstado())) {
								row.setEstado(Estado.ENCONTRADO);
								row.setEventoTrazable(et);
							}
							et.setIdTransaccion(row.getIdTransaccion());
							et.setGln(row.getGlnOrigen());
							// Each event binds to the first matching row only.
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (!existe) {
					productosNoInformados++;
					activeGrid.addRow(new TZItemsPendientesGridRow(et));
				}
			}
		}
		// Warns once per run, and gives a count when more than one event went unmatched.
		if (productosNoInformados > 0) {
			if (productosNoInformados > 1) {
				NotifierDialog.notify("@@AdditionaldataTRACEABILITY", MessagesManager.tra("@@ProductsThatMightNOTBeReportedToANMAT", new String[] { Long.toString(productosNoInformados) }), NotificationType.WARN);
			} else {
				NotifierDialog.notify("@@AdditionaldataTRACEABILITY", "@@OneProductWasLoadedThatCouldBeNOTReportedToANMAT", NotificationType.WARN);
			}
		}
		refresh();
	}

	private boolean matchesUT(TZItemsPendientesGridRow row, EventoTrazabilidad et) throws ParseException {
		DateFormat df = DateUtils.defaultDateFormat();
		Date date = ApplicationConfigurationsFormatters.parseDate(row.getVencimiento());
		// Formats and reparses the event's expiry with the default date format, so it keeps only
		// that format's precision and compares with the row's date parsed from text. Lot and
		// serial are compared ignoring case; the date and GTIN are compared exactly.
		Date dateET = df.parse(df.format(et.getVencimiento().getTime()));
		if (TzHelper.equalsNullSafe(dateET, date)
				&& TzHelper.equalsIgnoreCaseNullSafe(row.getLote(), et.getLote())
				&& TzHelper.equalsIgnoreCaseNullSafe(row.getSerie(), et.getSerie())
				&& TzHelper.equalsNullSafe(row.getGtin(), et.getGtin())) {
			return true;
		}
		return false;
	}

	/**
	 * True when at least one row came from an event with no matching transaction.
	 */
	public boolean hayNoInformados() {
		for(TZItemsPendientesGridRow row : activeGrid.getRows()) {
			if (row.getTransaccion() == null) {
				return true;
			}
		}
		return false;
	}

	public boolean isValida() {
		return instanciaValida;
	}

	public void setValida(boolean instanciaValida) {
		this.instanciaValida = instanciaValida;
	}

	@Override
	public void dispose() {
		setValida(false);
		super.dispose();
	}
	
	@Override
	protected void okPressed() {
		aplicarSeleccion();
	}
	
	public void onConfirm() {
		// The confirm action applies the selection only while the view is zoomed, which is also
		// when the footer is visible.
		if (RCPUtils.isZoomed(this)) {
			okPressed();
		}
	}
	
	@Override
	protected boolean hasFooter() {
		return true;
	}
	
	@Override
	public void onActivation() {
		this.setFooterVisible(RCPUtils.isZoomed(this));
	}

	public void setConfirmVisible(boolean visible) {
		this.setFooterVisible(visible);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createFTPosButton(parent, 0, "CONFIRMAR", "F10");
	}
	
	@Override
	public void onDeactivation() {
		// Keeps the footer in step with the zoom state; a view left while zoomed is unzoomed and
		// its footer hidden.
		setConfirmVisible(RCPUtils.isZoomed(this));
		if (RCPUtils.isZoomed(this))  {
			zoomOut(this);
			setConfirmVisible(false);
		}	
	}

	private void zoomOut(final IWorkbenchPart part) {
		if (part==null || part.getSite()==null) {
			return;
		}
		final IWorkbenchPage page = part.getSite().getPage();
		final Display display = part.getSite().getShell().getDisplay();
		if (page==null || display==null || display.isDisposed()) {
			return;
		}
		// The toggle is queued on the UI thread and skipped if the display has been disposed by
		// the time it runs.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (display.isDisposed()) {
					return;
				}
				RCPUtils.toggleZoom(part);
				
			}
		});
	}
	
	private void aplicarSeleccion() {
		ItemValorComprasController.getInstance().getActiveHelper().aplicarSeleccionTz(obtenerSeleccionados(),obtenerNoSeleccionados());
	}

	/**
	 * Rows without an expiry date are left out of both the selected and the unselected lists.
	 */
	private List<TZItemsPendientesGridRow> obtenerSeleccionados() {
		List<TZItemsPendientesGridRow> list = new ArrayList<TZItemsPendientesGridRow>();
		for(TZItemsPendientesGridRow row : activeGrid.getRows()) {
			if (row.isSelected() && row.getVencimiento() != null) {
				list.add(row);
			}
		}
		return list;
	}

	private List<TZItemsPendientesGridRow> obtenerNoSeleccionados() {
		List<TZItemsPendientesGridRow> list = new ArrayList<TZItemsPendientesGridRow>();
		for(TZItemsPendientesGridRow row : activeGrid.getRows()) {
			if (!row.isSelected() && row.getVencimiento() != null) {
				list.add(row);
			}
		}
		return list;
	}
}
