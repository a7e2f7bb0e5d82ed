/*
 * Builds a maximized dialog that totals the payment values of a list of operations into one grid
 * row per value type and entity, then lets the user enter what the customer pays with in cash.
 * setRows groups and signs the amounts through acumulaMonto, orders the rows with
 * ordenarFormasPagos, focuses the cash cell and appends two summary rows. show blocks until the
 * dialog closes and reports whether OK was accepted. Only then has guardar copied the cash row's
 * paid amount, change and subtotal into the fields that the getters read.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadCuota;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.Efectivo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TotalesComprobantesDialog extends AbstractOkCancelOnlyFTPosDialog {

	private boolean confirmed = false;
	/**
	 * Set when building the grid throws; it keeps okPressed from confirming or saving.
	 */
	private boolean errorCarga = false;
	
	private final List<Operacion> listOp;
	private GridAnnotatedBuilder<TotalesComprobantesRow> gridTotalesComprobantes;

	/**
	 * These three are copied from the cash row by guardar and stay zero if the dialog is not
	 * confirmed or has no cash row.
	 */
	private BigDecimal abonaCon = BigDecimal.ZERO;
	private BigDecimal vuelto = BigDecimal.ZERO;
	private BigDecimal subtotal = BigDecimal.ZERO;
	private final Boolean editable;
	
	/**
	 * Constructor de la clase TotalesComprobantesDialog.
	 */
	public TotalesComprobantesDialog(Shell parentShell, List<Operacion> listOV, Boolean editable) {
		super(parentShell);
		this.listOp = listOV;
		// A null flag counts as editable, which lets the paid-with cell of cash rows be edited.
		this.editable = editable != null ? editable : true;
		setForceMaximizedWindow(true);
	}

	protected void createDialogAreaControls(Composite body) {
		try {

			Composite filtersArea = new Composite(body, SWT.NONE);
			filtersArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
			filtersLayout.fill = true;
			filtersLayout.marginHeight = 0;
			filtersLayout.marginLeft = 0;
			filtersArea.setLayout(filtersLayout);

			gridTotalesComprobantes = new GridAnnotatedBuilder<TotalesComprobantesRow>(filtersArea, TotalesComprobantesRow.class);
			gridTotalesComprobantes.build();
			setRows();
		} catch (Exception e) {
			// Errors while building the grid are only logged, so the dialog can still open with an
			// empty or partial grid, but it cannot then be confirmed.
			errorCarga = true;
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	protected void okPressed() {

		// After a load failure OK still closes the dialog, but nothing is saved and show returns
		// false.
		confirmed = !errorCarga;
		if (confirmed)
			guardar();
		super.okPressed();
	}

	protected void guardar() {
		for(TotalesComprobantesRow row : gridTotalesComprobantes.getRows()){
			// Only cash rows with a paid amount are read. The summary rows have no value type and
			// are skipped, and if several cash rows exist the last one wins.
			if(row.getTipoValor() != null && TipoValor.ID_BILLETE.equals(row.getTipoValor().getId()) && row.getAbonaCon() != null){
				abonaCon = row.getAbonaCon();
				vuelto = row.getVuelto();
				subtotal = row.getSubtotal();
			}
		}

	}

	public boolean show() {
		setBlockOnOpen(true);
		create();
		getShell().setMaximized(true);
		getShell().setText("Totales Comprobantes");
		open();
		// Stays false when the dialog is closed any way other than OK, or when the rows failed to load.
		return confirmed;
	}

	private void setRows() {

		List<TotalesComprobantesRow> list = new ArrayList<TotalesComprobantesRow>();

		for(Operacion o : listOp){
			Set<OperacionValor> operacionesValor = o.getOperacionesValor();
			for(OperacionValor ov : operacionesValor){

				// si es una nota de credito o un comprobante anulador
				// y el valor esta anulado, lo tengo que ignorar
				if (ov.getValor().isAnulado() && (o instanceof OperacionVentaNotaCredito || o.getComprobante().isAnulador())) {
					continue;
				}

				Valor valor = ov.getValor();
				// Values that are neither a payment form nor a recipe are left out of the totals.
				if(!(valor instanceof AbstractFormaDePago) && !(valor instanceof Receta)) 
					continue;

				boolean existe = false;
				TipoValor tipoValor = valor.getTipoValor();
				Entidad entidad = valor.getEntidad();

				// Installment entities are folded into their main entity, so a card paid in
				// installments shares one row with the card itself.
				if(entidad instanceof EntidadCuota){
					entidad = ((EntidadCuota)entidad).getEntidadPrincipal();
				}

				// Rows match on both value type and entity through equals, and the first match
				// takes the amount.
				for(TotalesComprobantesRow row : list){

					if(row.getTipoValor().equals(tipoValor) && row.getEntidad().equals(entidad)){
						existe = true;
						acumulaMonto(o, valor, row);
						break;
					}
				}

				if(!existe){

					TotalesComprobantesRow row = new TotalesComprobantesRow(tipoValor, entidad, entidad.getNombre(), editable);
					list.add(row);
					acumulaMonto(o, valor, row);
				}

			}
		}

		ordenarFormasPagos(list);
		gridTotalesComprobantes.setGridRows(list);
		// Runs before the summary rows are added, because those rows have a null value type and
		// this lookup reads its id.
		selectEfectivo();

		BigDecimal totalTicket = BigDecimal.ZERO;
		BigDecimal importeAbonar = BigDecimal.ZERO;

		// The ticket total sums every row, while the amount to pay sums only cash and card rows;
		// cash 100, card 50 and another entity at 30 give 150 to pay and a ticket total of 180.
		for(TotalesComprobantesRow row : list){
			totalTicket = totalTicket.add(row.getSubtotal()); 

			if(row.getEntidad() instanceof com.brinovik.ftweb.gestion.entidad.modelo.Efectivo || row.getEntidad() instanceof Tarjeta){ 
				importeAbonar = importeAbonar.add(row.getSubtotal());
			}
		}

		String importe = "IMPORTE ABONAR";
		// Summary rows carry no value type or entity, so they are not cash rows: their paid-with
		// cell stays read-only and guardar ignores them.
		TotalesComprobantesRow rowImporteAbonar = new TotalesComprobantesRow(null, null, importe, editable);
		rowImporteAbonar.setSubTotal(importeAbonar);
		gridTotalesComprobantes.addRow(rowImporteAbonar);

		String ticket = "TOTAL TICKET";
		TotalesComprobantesRow rowTotales = new TotalesComprobantesRow(null, null, ticket, editable);
		rowTotales.setSubTotal(totalTicket);
		gridTotalesComprobantes.addRow(rowTotales);
	}

	public void acumulaMonto(Operacion operacion, Valor valor, TotalesComprobantesRow row) {
		// Credit notes and voiding receipts subtract both the amount and the paid-with value, so
		// they offset matching sales in the same row.
		if(operacion instanceof OperacionVentaNotaCredito || operacion.getComprobante().isAnulador() ){
			row.restarMonto((valor.getMontoPrincipal()), (valor.getAbonaCon()));
		}else{
			row.acumularMonto((valor.getMontoPrincipal()), (valor.getAbonaCon()));
		}
	}

	public void ordenarFormasPagos(List<TotalesComprobantesRow> list) {
		// Cash rows come first, then cards ordered by entity name, then the rest. Collections.sort
		// is stable, so rows the comparator ties keep the order in which they were first found.
		Collections.sort(list, new Comparator<TotalesComprobantesRow>(){

			public int compare(TotalesComprobantesRow o1, TotalesComprobantesRow o2) {

				if(o1.getEntidad() instanceof com.brinovik.ftweb.gestion.entidad.modelo.Efectivo){
					return o2.getEntidad() instanceof com.brinovik.ftweb.gestion.entidad.modelo.Efectivo ? 0 : -1;
				}

				if(o2.getEntidad() instanceof com.brinovik.ftweb.gestion.entidad.modelo.Efectivo){
					return 1;
				}

				if(o1.getEntidad() instanceof Tarjeta && !(o2.getEntidad() instanceof Tarjeta)){
					return -1;
				}

				if(o2.getEntidad() instanceof Tarjeta && !(o1.getEntidad() instanceof Tarjeta)){
					return 1;
				}

				if(o1.getEntidad() instanceof Tarjeta && o2.getEntidad() instanceof Tarjeta){

					return o1.getEntidad().getNombre().compareTo(o2.getEntidad().getNombre());
				}

				return 0;
			}

		});		
	}

	private void selectEfectivo() {

		for(TotalesComprobantesRow row : gridTotalesComprobantes.getRows()){
			// Selects the paid-with cell of the first cash row and focuses the grid so the amount
			// can be typed at once; nothing is selected when there is no cash row.
			if(TipoValor.ID_BILLETE.equals(row.getTipoValor().getId())){
				gridTotalesComprobantes.selectCell(row, TotalesComprobantesRow.COL_ABONA_CON);
				gridTotalesComprobantes.forceFocus();
				return;
			}
		}		
	}

	public BigDecimal getAbonaCon() {
		return abonaCon;
	}

	public BigDecimal getVuelto() {
		return vuelto;
	}

	public BigDecimal getSubtotal() {
		return subtotal;
	}
}
