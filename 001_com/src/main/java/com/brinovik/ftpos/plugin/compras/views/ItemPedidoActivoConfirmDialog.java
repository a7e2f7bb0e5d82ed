/*
 * Lets the user confirm the items of an active purchase order in a grid titled "Faltas". Rows come
 * from ItemPedidoActivoConfirmAsyncProvider over the given list. A property listener rejects any
 * drop in "cantidad". DEL removes the selected item from both the grid and the order held by the
 * PedidoActivoHelper, then saves that order. INSERT opens ItemPedidoActivoInsertDialog and appends
 * each chosen product as a new order item. OK runs confirmar, which hands every grid row back to
 * the helper and closes. The helper is the shared state for all these steps: it supplies the
 * selected order, the managers and the controller.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.plugin.compras.controllers.PedidoActivoHelper;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoConfirmGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoInsertGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ItemPedidoActivoConfirmAsyncProvider;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ItemPedidoActivoConfirmDialog extends SimpleSearchDialog<ItemPedidoActivoConfirmGridRow> {
	private final Logger logger = Logger.getLogger(this.getClass());

	private final PedidoActivoHelper container;

	private boolean confirmed = false;

	public ItemPedidoActivoConfirmDialog(Shell parentShell, List<ItemPedidoComprasGridRow> dataSource, PedidoActivoHelper container) {
		super(null,
			  parentShell,
			  ItemPedidoActivoConfirmGridRow.class,
			  new ItemPedidoActivoConfirmAsyncProvider(dataSource),
			  "Faltas",
			  0, null);

		// Se deshabilita la confirmación cuando hay un único resultado.
		setConfirmWhenUniqueResult(false);

		this.container = container;
	}

	/**
	 * OK skips the default search-dialog behaviour and goes through confirmar, so confirmed is set
	 * and the rows are handed back.
	 */
	@Override
	protected void okPressed(){
		confirmar();
	}

	protected void addMouseListener() {
		//No se usa el doble click
	}

	protected void addConfirmRowSelectionKeyEventListener() {
		//No se usa doble click ni enter sobre una entrada del grid
	}

	/**
	 * super.addListeners runs first so the inherited listeners stay. The same key listener is then
	 * put on the dialog area and on the grid, so DEL and INSERT work wherever focus is.
	 */
	@Override
	protected void addListeners() {
		super.addListeners();

		KeyListener insertDeleteKL = getListenerInsertDelete();

		dialogArea.addKeyListener(insertDeleteKL);
		searchGrid.addKeyListener(insertDeleteKL);

		addPropertyChangeListener("cantidad", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent ev) {
				// Verificamos si intentaron disminuir una cantidad ya confirmada
				ItemPedidoActivoConfirmGridRow row = (ItemPedidoActivoConfirmGridRow) ev.getSource();

				// When both the new and the old value are empty, nothing is restored and the cell
				// stays empty.
				if(ev.getNewValue() == null || ev.getNewValue().toString().isEmpty()) {
					// Valor vacío: se revierte al valor anterior
					if(ev.getOldValue() != null && !ev.getOldValue().toString().isEmpty())
						row.setCantidad(new BigDecimal(ev.getOldValue().toString()));
					return;
				}

				// new BigDecimal throws NumberFormatException on text that is not a number.
				BigDecimal newv = new BigDecimal(ev.getNewValue().toString());

				// With no earlier value, any new quantity is accepted.
				if(ev.getOldValue() != null && !ev.getOldValue().toString().isEmpty()) {
					BigDecimal oldv = new BigDecimal(ev.getOldValue().toString());
					// For example, old 5 and new 3 shows the error and restores 5. Old 5 and new 7
					// passes silently.
					if(newv.compareTo(oldv) < 0) {
						// Intentó disminuir la cantidad, revertimos y avisamos
						OptionDialog.openError("Confirmar Pedido Activo", "No se puede disminuir la cantidad ingresada. Si una unidad está en falta se debe ingresar en el campo 'En Falta'.");
						row.setCantidad(new BigDecimal(ev.getOldValue().toString()));
					}
				}
			}
		});
	}

	/**
	 * Acts on key release only; keyPressed is left empty.
	 */
	private KeyListener getListenerInsertDelete() {
        KeyListener listener = new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                switch(e.keyCode){
                    case SWT.DEL:
                    	logger.trace("Se presionó DEL para borrar ítem seleccionado");
                    	borrarItemSel();
                        break;

                    case SWT.INSERT:
                    	logger.trace("Se presionó INSERT para inserción masiva de ítems");
                    	insercionMasivaItems();
                        break;
                }
            }
            public void keyPressed(KeyEvent e) {
            }
        };
        return listener;
    }

	private void borrarItemSel() {
		ItemPedidoActivoConfirmGridRow ipacgr = searchGrid.getSelectedRow();
		if(ipacgr == null)
			return;
		// Index and count are taken before the removal. If the last row is deleted, selection
		// moves up one: with 4 rows and index 3 deleted, row 2 is selected.
		int posicion = searchGrid.getSelectedRowIndex();
		int total = searchGrid.rowCount();
		// Elimino del grid.
		searchGrid.removeRow(ipacgr);
		searchGrid.refresh();

		if(posicion == total-1)
			searchGrid.selectRow(posicion-1);

		// Elimino objeto ItemPedido.
		container.getPedidoActivoSeleccionado().removeItemValor(ipacgr.getItem().getItemValor());
		// The grid row is already gone at this point. A ValidationException is shown to the user,
		// and the order is left unsaved.
		try {
			// Each DEL saves the order at once, so the stored order loses the item with no need to
			// confirm.
			container.getController().save(container.getPedidoActivoSeleccionado());
		} catch (ValidationException e) {
			e.printStackTrace();
			OptionDialog.openError("Confirmar Pedido Activo", "No se pudo guardar el pedido: " + e.getMessage());
		}
	}

	/**
	 * Only rows ticked in the insert dialog become items. Each new ItemPedido is created on the
	 * selected order by the valor manager and gets its product and quantity. The controller then
	 * updates its cost and purchase conditions, and the item is wrapped with its stock into a
	 * confirm row. Unlike DEL, nothing is saved here.
	 */
	@SuppressWarnings("unchecked")
	private void insercionMasivaItems() {
		ItemPedidoActivoInsertDialog dialog = 
				new ItemPedidoActivoInsertDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
												 "",
												 container.getProductoManager(),
												 container.getNodoManager(),
												 container.getGrupoManager(),
												 container.getProveedorManager(),
												 this);

		List<ItemPedidoActivoInsertGridRow> newItems = dialog.myShow(); 
		for(ItemPedidoActivoInsertGridRow item : newItems) {
			if(item.isSelected()) {
				ItemPedido itemPedido = (ItemPedido)container.getValorManager().addItemValor(container.getPedidoActivoSeleccionado());
				itemPedido.setProducto(item.getProducto());
				itemPedido.setCantidadAPedir(item.getCantidad());

				container.getController().actualizarCostoYCondicionesDeCompra(itemPedido);

				ItemPedidoComprasGridRow ipcgr = new ItemPedidoComprasGridRow(itemPedido);
				ipcgr.setStock(item.getStock());

				ItemPedidoActivoConfirmGridRow ipacgr = new ItemPedidoActivoConfirmGridRow(ipcgr, true);
				searchGrid.addRow(ipacgr);
			}
		}
	}

	/**
	 * The flag is set first, and the rows are handed over while the grid still exists. After
	 * close, isConfirmed reports true.
	 */
	private void confirmar() {
		confirmed = true;
		container.actualizarItemsConfirmacion(searchGrid.getGridRows());
		close();
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
