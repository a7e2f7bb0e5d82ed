/*
 * Builds a maximized dialog that lists the received operations in one grid, preselects the first N
 * of them, and sums the payment values of the selected ones into a second grid. N comes from an
 * integer field and defaults to 2. createDialogAreaControls builds both grids and then calls
 * setTickets and setRows in that order, because setRows reads the selection that setTickets leaves
 * on the ticket rows. Values are grouped by value type and entity, credit notes subtract, and two
 * total rows close the summary.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.controls.FTPosFreeTextFormatted;
import com.brinovik.ftpos.commons.dialog.AbstractOkOnlyFTPosDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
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

import org.eclipse.nebula.widgets.formattedtext.IntegerFormatter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/***
 * Dialog para realizar un sumario de valores de una tanda de tickets seleccionados
 */
public class SumaTicketsDialog extends AbstractOkOnlyFTPosDialog {
	/**
	 * Labels used as the descriptions of the two total rows appended at the end of the summary
	 * grid.
	 */
	private final String importe = "IMPORTE ABONAR";
	private final String ticket = "TOTAL TICKET";
	private final List<? extends OperacionAdapter> listOp;

	/**
	 * Initial value of the quantity field, so by default the first two operations are preselected.
	 */
	private final Integer cantidad = 2;
	private FTPosFreeTextFormatted cant;
	private GridAnnotatedBuilder<TicketsGridRows> gridTickets;
	private GridAnnotatedBuilder<SumaTicketsGridRows> gridSumaTickets;
	
	/***
	 * Suma de los tickets seleccionados entre las operaciones recibidas
	 */
	public SumaTicketsDialog(Shell parentShell, List<? extends OperacionAdapter> operaciones) {
		super(parentShell);
		this.setForceMaximizedWindow(true);
		this.listOp = operaciones;
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		cant = new FTPosFreeTextFormatted(composite, "Cantidad de tickets :", "<Seleccione cantidad de tickets a sumar>", new IntegerFormatter("#"));
		cant.setValue(cantidad);
		// Both grids go into the same composite: the ticket list first, then the summary below it.
		gridTickets = new GridAnnotatedBuilder<TicketsGridRows>(composite, TicketsGridRows.class);
		gridTickets.build();

		gridSumaTickets = new GridAnnotatedBuilder<SumaTicketsGridRows>(composite, SumaTicketsGridRows.class);
		gridSumaTickets.build();

		setTickets();
		setRows();
	}

	/**
	 * Cargo en un grid todos los tickets que se generaron
	 */
	private void setTickets() {
		List<TicketsGridRows> operacionesRows = new ArrayList<TicketsGridRows>(listOp.size());
		TicketsGridRows row;
		int i = 0;
		// The field uses an integer formatter, so its value is turned back into an int through its
		// string form.
		int cantidadSeleccionada = new Integer(cant.getValue().toString());
		for (OperacionAdapter o : listOp) {
			row = new TicketsGridRows(o);
			// Marks the first N rows in list order. For example, with 5 operations and N = 2, rows
			// 0 and 1 are selected and the rest are not. An N larger than the list selects every
			// row.
			if (i < cantidadSeleccionada) {
				row.setSelected(true);
				i++;
			}
			operacionesRows.add(row);
		}
		this.gridTickets.setGridRows(operacionesRows);
	}
	
	public GridAnnotatedBuilder<TicketsGridRows> getGridTickets(){
		return this.gridTickets;
	}

	/**
	 * Carga rows con los importes totales de tipos de valores diferentes, y por cada efectivo de tipo Tarjeta discrimino
	 */
	private void setRows() {
		// Only rows currently marked as selected in the ticket grid contribute to the summary.
		List<OperacionAdapter> operaciones = new ArrayList<OperacionAdapter>();
		for (TicketsGridRows row : gridTickets.getRows()) {
			if (row.isSelected()) {
				operaciones.add(row.getOperacionAdapter());
			}
		}
		
		List<SumaTicketsGridRows> list = new ArrayList<SumaTicketsGridRows>();
		for (OperacionAdapter oa : operaciones) {
			Operacion o = oa.getOperacion();
			for (OperacionValorAdapter ova : oa.getOperacionesValorAdapter()) {
				// Only the first OperacionValor of each adapter is considered.
				OperacionValor ov = ova.getPrimeraOperacionValor();
				// Skips a value only when it is both annulled and belongs to a credit note;
				// annulled values of other operations are still summed.
				if (!ov.getValor().isAnulado() || !(o instanceof OperacionVentaNotaCredito)) {
					Valor valor = ov.getValor();
					
					// Only payment forms and prescriptions are summed; other kinds of value are
					// ignored.
					if (valor instanceof AbstractFormaDePago || valor instanceof Receta) {
						boolean existe = false;
						TipoValor tipoValor = valor.getTipoValor();
						Entidad entidad = valor.getEntidad();
	
						// Installment entities are folded into their main entity, so every plan of
						// one card lands on the same row.
						if (entidad instanceof EntidadCuota) {
							entidad = ((EntidadCuota) entidad).getEntidadPrincipal();
						}
	
						for (SumaTicketsGridRows row : list) {
	
							// Rows are keyed by the pair of value type and entity, found by a
							// linear scan. For example, two cash payments of 100 and 50 accumulate
							// 150 on one row.
							if (row.getTipoValor().equals(tipoValor) && row.getEntidad().equals(entidad)) {
								
								existe = true;
								acumulaMonto(o, valor, row);
								break;
							}
	
						}
	
						if (!existe) {
							SumaTicketsGridRows row = new SumaTicketsGridRows(tipoValor, entidad, entidad.getNombre());
							list.add(row);
							acumulaMonto(o, valor, row);
						}					
					}
				}
			}
		}
		// Sorting and cursor placement happen before the total rows are added, so those rows stay
		// last and selectEfectivo never reads their null value type.
		ordenarFormasPagos(list);
		this.gridSumaTickets.setGridRows(list);
		selectEfectivo();

		// Totales a abonar
		BigDecimal totalTicket = BigDecimal.ZERO;
		BigDecimal importeAbonar = BigDecimal.ZERO;
		for (SumaTicketsGridRows row : list) {
			totalTicket = totalTicket.add(row.getSubtotal());
			// The amount to pay counts only cash and card rows; other entities enter only the
			// ticket total. For example, cash 120, card 80 and a prescription of 50 give 200 to
			// pay and 250 in total.
			if (row.getEntidad() instanceof Efectivo || row.getEntidad() instanceof Tarjeta){
				importeAbonar = importeAbonar.add(row.getSubtotal());
			}
		}

		SumaTicketsGridRows rowImporteAbonar = new SumaTicketsGridRows(null, null, importe);
		rowImporteAbonar.setSubTotal(importeAbonar);
		
		this.gridSumaTickets.addRow(rowImporteAbonar);

		SumaTicketsGridRows rowTotales = new SumaTicketsGridRows(null, null, ticket);
		rowTotales.setSubTotal(totalTicket);
		
		this.gridSumaTickets.addRow(rowTotales);
	}

	/**
	 * Se acumula o resta montoPrincipal del tipo de valor.
	 * @param operacion OperacionVentaNotaCredito.class o OperacionVenta.class
	 * @param valor
	 * @param row
	 */
	public void acumulaMonto(Operacion operacion, Valor valor, SumaTicketsGridRows row) {
		// Credit notes subtract their principal amount, so a credit note of 30 in cash against a
		// sale of 150 in cash leaves 120 on the cash row.
		if (operacion instanceof OperacionVentaNotaCredito) {
			row.restarMonto(valor.getMontoPrincipal());
		} else {
			row.acumularMonto(valor.getMontoPrincipal());
		}
	}
	
	
	/**
	 * Ordena la lista de filas de la grilla dejando los efectivos primeros y los tipo tarjetas
	 * ordenados por nombre
	 */
	public void ordenarFormasPagos(List<SumaTicketsGridRows> list) {
		// Cash rows go first, then card rows ordered by entity name, then everything else. Ties
		// return 0, and Collections.sort is stable, so tied rows keep their accumulation order.
		Collections.sort(list, new Comparator<SumaTicketsGridRows>() {
			@Override
			public int compare(SumaTicketsGridRows o1, SumaTicketsGridRows o2) {
				if (o1.getEntidad() instanceof Efectivo && o2.getEntidad() instanceof Efectivo) {
					return 0;
				} else if (o1.getEntidad() instanceof Efectivo) {
					return -1;
				} else if (o2.getEntidad() instanceof Efectivo) {
					return 1;
				} else if (o1.getEntidad() instanceof Tarjeta && !(o2.getEntidad() instanceof Tarjeta)) {
					return -1;
				} else if (o2.getEntidad() instanceof Tarjeta && !(o1.getEntidad() instanceof Tarjeta)) {
					return 1;
				} else if (o1.getEntidad() instanceof Tarjeta && (o2.getEntidad() instanceof Tarjeta)) {
					return o1.getEntidad().getNombre().compareTo(o2.getEntidad().getNombre());
				} else {
					return 0;
				}
				
			}
			
		});
	}

	/**
	 * Puts the cursor on the Abona Con cell of the first bill row, the only kind of row whose cell
	 * is editable, and gives the grid focus.
	 */
	private void selectEfectivo() {
		for (SumaTicketsGridRows row : this.gridSumaTickets.getRows()) {
			if (TipoValor.ID_BILLETE.equals(row.getTipoValor().getId())) {
				this.gridSumaTickets.selectCell(row, SumaTicketsGridRows.ABONA_CON);
				this.gridSumaTickets.forceFocus();
				break;
			}
		}
	}

	public void show() {
		// The dialog blocks until it is closed. create must run before getShell, since the shell
		// exists only after create.
		this.setBlockOnOpen(true);
		this.create();
		getShell().setMaximized(true);
		getShell().setText("Sumarizacion de tickets.");
		this.open();
	}
}
