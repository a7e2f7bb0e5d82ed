/*
 * Shows a maximized, read-only grid of the additional data recorded for an operation's values and
 * their items, or for one item when one is given. The constructor only stores its inputs and
 * window flags. The base dialog later calls createDialogAreaControls, which builds the grid, has
 * the value manager initialize each nested collection, turns each detail into a row through
 * agregadDato, and hands the rows to the grid. Callers open the dialog with show().
 */
package com.brinovik.ftpos.commons.datosAdicionales;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDetalle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DatosAdicionalesDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * Its columns come from the annotations on DatosAdicionalesGridRow, and it is set only once
	 * createDialogAreaControls runs.
	 */
	protected GridAnnotatedBuilder<DatosAdicionalesGridRow> searchGrid;
	private final Operacion operacion;
	/**
	 * When null, the dialog lists the data of every value in the operation; otherwise it lists
	 * only this item's data.
	 */
	private final ItemValor itemValor;
	private final ICoreManager coreManager;

	public DatosAdicionalesDialog(Shell parentShell, ICoreManager coreManager, Operacion operacion, ItemValor itemValor) {
		super(parentShell);
		this.operacion = operacion;
		this.itemValor = itemValor;
		this.coreManager = coreManager;
		setForceMaximizedWindow(true);
		// Opening stays non-blocking here; show() turns blocking on just before it creates and
		// opens the window.
		setBlockOnOpen(false);
		setShellStyle(SWT.DIALOG_TRIM);
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		try {
			this.searchGrid = new GridAnnotatedBuilder<DatosAdicionalesGridRow>(composite, DatosAdicionalesGridRow.class);
			this.searchGrid.build();
			this.searchGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

			composite.setLayout(new GridLayout(4, false));

			List<DatosAdicionalesGridRow> rows = new ArrayList<DatosAdicionalesGridRow>();

			//Obtengo los datos adicionales
			coreManager.getValorManager().initialize(operacion.getComprobante(), operacion.getComprobante().getItemsValor());
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				coreManager.getValorManager().initialize(valor, valor.getDatosAdicionales());

				for (PrototipoDatoAdicionalValor pdaValor : valor.getDatosAdicionales()) {
					coreManager.getValorManager().initialize(pdaValor, pdaValor.getDetalle());
				}

				coreManager.getValorManager().initialize(valor, valor.getItemsValor());
				for (ItemValor iv : valor.getItemsValor()) {
					Set<PrototipoDatoAdicionalItemValor> datosAdicionales = iv.getDatosAdicionales();
					coreManager.getValorManager().initialize(iv, datosAdicionales);
					for (PrototipoDatoAdicionalItemValor pdaItemValor : datosAdicionales) {
						coreManager.getValorManager().initialize(pdaItemValor, pdaItemValor.getDetalle());
					}
				}
			}

			if (itemValor == null) {

				for (OperacionValor ov : operacion.getOperacionesValor()) {
					for (PrototipoDatoAdicionalValor pda : ov.getValor().getDatosAdicionales()) {
						// The details come as a collection, so they are copied into a list and
						// sorted by their natural ordering; this fixes the row order within each
						// prototype.
						List<? extends PrototipoDatoAdicionalDetalle> detalle = new ArrayList<>(pda.getDetalle());
						Collections.sort(detalle);
						agregadDato(pda.getPrototipo(), detalle, null, rows);
					}

					for (ItemValor item : ov.getValor().getItemsValor()) {
						for (PrototipoDatoAdicionalItemValor pda : item.getDatosAdicionales()) {
							List<? extends PrototipoDatoAdicionalDetalle> detalle = new ArrayList<>(pda.getDetalle());
							Collections.sort(detalle);
							// Item-level data passes its item, so the parent column can show that
							// item's product name.
							agregadDato(pda.getPrototipo(), detalle, item, rows);
						}
					}
				}

			} else {
				agregadDatoItem(itemValor, rows);
			}

			this.searchGrid.setGridRows(rows);
			this.searchGrid.refresh();

		} catch (InvalidGridException e) {
			// createDialogAreaControls cannot declare the checked grid exception, so it is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds one row per detail, in list order, with the prototype name, the detail's field name and
	 * its stored datum. For item prototypes the parent column is the item's product name.
	 * Otherwise it is the voucher's value type, a space and its codification, so a null
	 * codification leaves a trailing space.
	 */
	private void agregadDato(Prototipo prototipo, List<? extends PrototipoDatoAdicionalDetalle> detalle, ItemValor item, List<DatosAdicionalesGridRow> rows) {
		for (PrototipoDatoAdicionalDetalle pdad : detalle) {
			DatosAdicionalesGridRow row = new DatosAdicionalesGridRow();
			if (prototipo.isItem()) {
				row.setPadre(item.getProducto().getNombre() != null ? item.getProducto().getNombre() : "");
			} else {
				row.setPadre(operacion.getComprobante().getTipoValor().toString() + " " + (operacion.getComprobante().getCodificacion() != null ? operacion.getComprobante().getCodificacion() : ""));
			}
			row.setNombrePrototipo(prototipo.getNombre());
			PrototipoDetalle pd = pdad.getPrototipoDetalle();
			row.setNombre(pd.getNombre());
			row.setValor(pdad.getDato());
			rows.add(row);
		}
	}

	private void agregadDatoItem(ItemValor itemValor, List<DatosAdicionalesGridRow> rows) {
		for (PrototipoDatoAdicionalItemValor pda : itemValor.getDatosAdicionales()) {
			List<? extends PrototipoDatoAdicionalDetalle> detalle = new ArrayList<>(pda.getDetalle());
			Collections.sort(detalle);
			agregadDato(pda.getPrototipo(), detalle, itemValor, rows);
		}
	}

	public void show() {
		// Blocking is enabled before create(), so open() returns only after the dialog closes. The
		// shell is then un-maximized and keeps the parent-sized bounds that come from the
		// forced-maximized flag.
		setBlockOnOpen(true);
		create();
		getShell().setMaximized(false);
		open();
	}
}
