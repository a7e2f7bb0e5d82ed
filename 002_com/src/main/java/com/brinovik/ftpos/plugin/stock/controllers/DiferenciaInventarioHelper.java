/*
 * Runs the stock "inventory differences" operation. It lists the inventory loads still pending
 * resolution for the session node. For each one it builds an unsaved adjustment voucher and pairs
 * it with the inventory voucher in valoresDiferenciaInventario, keyed by the adjustment. It shows
 * the selected pair's items in a detail grid, then either confirms them, splitting the counts into
 * vouchers saved under an operation, or marks the load ignored. getDatosGrilla must rebuild that
 * map before setDetalle, salvarOperacion, impresion or the delete path run, because all of them
 * look up the selected row's Valor there. diferenciaInventarioAnterior records the last accepted
 * row so that unsaved edits prompt before the selection changes.
 */
package com.brinovik.ftpos.plugin.stock.controllers;

import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.stock.Constants;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.DiferenciaInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemDiferenciaInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.StockProductoSearchGridRow;
import com.brinovik.ftpos.plugin.stock.views.ReporteAjusteInventarioDialog;
import com.brinovik.ftpos.plugin.stock.views.StockProductoSearchDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.PlatformUI;

public final class DiferenciaInventarioHelper extends GenericHelper
{

	/**
	 * Last difference row accepted by the selection listener. It is null after
	 * setUpSelectionEventListeners and after a deletion, so puedeCambiar then never prompts.
	 */
	private DiferenciaInventarioGridRow diferenciaInventarioAnterior;

	public DiferenciaInventarioHelper(StockController stockController)
	{
		super(stockController);
	}

	/**
	 * La clave de la colección es el valor de la diferencia de inventario
	 */
	private HashMap<Valor, List<Valor>> valoresDiferenciaInventario = new HashMap<Valor, List<Valor>>();

	/**
	 * Sets the active operation and reloads the difference grid, which also rebuilds the voucher
	 * map. It then attaches a property listener to the item grid. Finally it selects the last
	 * difference row and loads its items.
	 */
	@Override
	public void runOperation()
	{
		logger.debug("runOperation");
		getController().setOperacionActiva(Constants.OperacionStock.DIFERENCIAS_INVENTARIO);
		this.getStockView().setStockGridRows(getDatosGrilla());
		this.getStockGrid().forceFocus();

		if (getItemStockView().getItemDiferenciaGrid() != null)
		{
			// Handles edits in the detail grid. Typing a product name opens a product search.
			// Editing nuevoConteo moves selection to the same column one row down. Editing
			// newConteoActual passes the old and new counts to the selected row as BigDecimal.
			getItemStockView().getItemDiferenciaGrid().getPropertyChangeSupport()
					.addPropertyChangeListener((PropertyChangeEvent event) -> {
						final Object oldValue = event.getOldValue();
						final Object newValue = event.getNewValue();
						final ItemDiferenciaInventarioGridRow row = (ItemDiferenciaInventarioGridRow) event.getSource();
						if (event.getPropertyName().equals("nombreProducto"))
						{
							ProductoSearchDialog dialog = new ProductoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									event.getNewValue().toString(), getProductoManager(), getNodoManager());
							final ProductoSearchGridRow productoSearchGridRow = dialog.show();
							if (productoSearchGridRow != null)
							{
								row.setNombreProducto(productoSearchGridRow.getDisplayText());
								row.setProductoId(productoSearchGridRow.getId());

								Grupo fabricante = productoSearchGridRow.getProducto().getFabricante();
								if (fabricante != null)
								{
									row.setFabricante(fabricante.getNombre());
								}

								row.setStockActual(productoSearchGridRow.getStock());
								row.setCodBarras(productoSearchGridRow.getProducto().getCodigoExterno());

								// Only a persisted voucher (non-null id) goes through initialize
								// with its items before a new item is appended. An adjustment
								// freshly built by getDatosGrilla has a null id and skips it.
								if (getSelectedRow().getValor().getId() != null)
								{
									getValorManager().initialize(getSelectedRow().getValor(), getSelectedRow().getValor().getItemsValor());
								}
								// The new item is attached to the selected difference's voucher
								// and linked to the row, so it is confirmed or printed together
								// with that voucher.
								final ItemValor itemValor = getValorManager().addItemValor(getSelectedRow().getValor());
								itemValor.setProducto(productoSearchGridRow.getProducto());
								row.setItemValor(itemValor);
							}
							else
							{
								// A cancelled search puts back the text the row had before the
								// edit, or null if it had none.
								row.setNombreProducto(oldValue != null ? oldValue.toString() : null);
							}

							getItemStockView().getItemDiferenciaGrid().refresh();
							if (row.getItemValor() != null)
							{
								getController().fireProductoChanged(row.getItemValor().getProducto());
							}
						}
						else
						{
							if (event.getPropertyName().equals("nuevoConteo"))
							{
								int index = getItemStockView().getItemDiferenciaGrid().getSelectedRowIndex();
								getItemStockView().getItemDiferenciaGrid().selectCell(
										getItemStockView().getItemDiferenciaGrid().getRow(index + 1), "nuevoConteo");
							}
							else
							{
								if (event.getPropertyName().equals("newConteoActual"))
								{
									// Both values are parsed through toString into BigDecimal, so
									// both must be present. Non-numeric text would throw
									// NumberFormatException.
									if (oldValue != null && newValue != null)
									{
										System.out.println("03-01-2022 - EDITA EL CAMPO newConteoActual");
										((ItemDiferenciaInventarioGridRow) getItemStockView().getItemDiferenciaGrid().getSelectedRow())
												.actualizarConteoActual(new BigDecimal(oldValue.toString()), new BigDecimal(newValue.toString()));
									}
								}
							}
						}

						// Marca la fila y la diferencia como modificadas cuando cambia un valor
						if ((oldValue != null && newValue != null && !oldValue.equals(newValue)) || (oldValue == null && newValue != null))
						{
							// Clearing a value (old present, new null) does not count as a change
							// here; only a new or different non-null value marks the row and its
							// difference.
							row.setModificado(true);
							getStockView().getDiferenciaSelectedRow().setModificado(true);
						}

					});
		}
		// The last row is chosen by default. It is null when no inventory is pending, in which
		// case only the selection call runs and no items are loaded.
		DiferenciaInventarioGridRow digr = (DiferenciaInventarioGridRow) getStockGrid().getLastRow();
		getStockGrid().selectRow(digr);
		if (digr != null)
		{
			getItemStockView().setItemsInventarioGridRows(
					getController().getDiferenciaInventarioRowItems(valoresDiferenciaInventario.get(digr.getValor())));
			getItemStockView().getItemDiferenciaGrid().refresh();

			// The first item gets focus on its product cell, and its product is announced. This
			// relies on that item already having an ItemValor.
			if (!getItemStockView().getItemDiferenciaGrid().getGridRows().isEmpty())
			{
				getItemStockView().getItemDiferenciaGrid().selectCell(
						getItemStockView().getItemDiferenciaGrid().getRow(0), "nombreProducto");

				getController().fireProductoChanged(
						getItemStockView().getItemDiferenciaGrid().getRow(0).getItemValor().getProducto());
			}
			actualizarTotalesStockView();
		}

	}

	/**
	 * Opens the search from the keyboard for the selected item row, using its current product name
	 * as both the search text and the new value. The old value is passed as null.
	 */
	@Override
	public void openProductSearchDialog()
	{
		ItemDiferenciaInventarioGridRow itemRow = (ItemDiferenciaInventarioGridRow) getItemStockView().getItemDiferenciaGrid().getSelectedRow();
		logger.debug("--> F4");
		openProductSearchDialog(itemRow, itemRow.getNombreProducto(), null, itemRow.getNombreProducto());
	}

	/**
	 * Lets the user pick a product and binds it to the row's item, creating one on the selected
	 * voucher if needed. It then sets price and amount and copies product data onto the row.
	 * Listeners are notified whether or not a product was chosen.
	 */
	private void openProductSearchDialog(ItemDiferenciaInventarioGridRow row, String nombreProducto, Object oldValue, Object newValue)
	{
		logger.debug("openProductSearchDialog");
		StockProductoSearchDialog dialog = new StockProductoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), nombreProducto,
				getProductoManager(), getGrupoManager(), getProveedorManager(), getNodoManager(), getLocalSession(), this);

		if (row.getItemValor() != null && row.getItemValor().getProducto() != null)
		{
			dialog.setProductoInicial(row.getItemValor().getProducto());
		}

		// The dialog result is cast through Object to reach the stock-specific row type, which
		// carries both the product and its stock.
		final StockProductoSearchGridRow productoSearchGridRow = (StockProductoSearchGridRow) (Object) dialog.show();
		Producto p = null;

		if (productoSearchGridRow != null)
		{
			p = productoSearchGridRow.getProducto();
			row.setStockActual(productoSearchGridRow.getStock());
		}

		if (p != null)
		{
			ItemValor iv;
			if (row.getItemValor() != null)
			{
				iv = row.getItemValor();
				// An existing item keeps its quantity but never below one. For example, quantity 0
				// becomes 1, and quantity 3 stays 3.
				iv.setCantidad(BigDecimal.ONE.max(iv.getCantidad()));
			}
			else
			{
				iv = new ItemValor(getSelectedRow().getValor(), 0);
				iv.setCantidad(BigDecimal.ONE);
				row.setItemValor(iv);
			}
			iv.setProducto(p);

			BigDecimal precio = p.getPrecio();
			iv.setPrecioUnitario(precio);
			// Amount is quantity times unit price. For example, 3 units at 250 give 750; a new
			// item with quantity 1 at 250 gives 250.
			iv.setMonto(iv.getCantidad().multiply(precio));

			getProductoManager().fillStock(p, getNodoSesion());

			row.setProductoId(p.getId());
			row.setNombreProducto(p.getNombreCorto());
			row.setCodBarras(p.getCodigoExterno());

			Grupo fabricante = p.getFabricante();
			if (fabricante != null)
			{
				row.setFabricante(fabricante.getNombre());
			}
			// The item row takes its aStock label from the selected difference row.
			row.setaStock(getSelectedRow().getaStock());
		}

		// Fired even after a cancelled search, so totals listeners still receive the old and new
		// values of the edit.
		getController().fireTotalPropertyChange(row, oldValue, newValue);
		if (row.getItemValor() != null)
		{
			getController().fireProductoChanged(row.getItemValor().getProducto());
		}

	}

	/**
	 * Rebuilds both the grid rows and the voucher map from scratch. For every pending inventory
	 * id, it loads the inventory voucher and creates a matching adjustment voucher.
	 */
	@Override
	protected List<? extends AbstractInventarioGridRow> getDatosGrilla()
	{
		List<DiferenciaInventarioGridRow> list = new ArrayList<DiferenciaInventarioGridRow>();
		List<Long> valoresID = new ArrayList<Long>();
		valoresDiferenciaInventario = new HashMap<Valor, List<Valor>>();
		Nodo nodoSesion = getNodoManager().getNodoSesion();
		// cargo los inventarios pendientes de resolución

		valoresID = getValorManager().findValoresPendientesResolInventario(nodoSesion);
		// Ids are read as Object and parsed from their text, so any numeric id type works. Text
		// that is not a number throws NumberFormatException.
		for (Object valor : valoresID)
		{
			long id = Long.valueOf(valor.toString());
			Valor valorInventario = getValorManager().findById(id);
			Valor vDiferenciaInventario = getValorManager().crearValor(TipoValor.ID_COMP_DE_AJUSTE_DE_STOCK);
			// Clearing the id keeps the adjustment unsaved. Later code uses a null id to tell a
			// fresh voucher from a persisted one.
			vDiferenciaInventario.setId(null);

			// The inventory's deposit is copied only when the adjustment has no entity, the
			// inventory has one and multiple deposits are enabled. Every other case uses the
			// session node.
			if (vDiferenciaInventario.getEntidadThin() == null && valorInventario.getEntidadThin() != null)
			{
				if (Parametro.getManagerInstance().getUsaMultiplesDepositos())
				{
					try
					{
						EntidadThin deposito = valorInventario.getEntidadThin();
						vDiferenciaInventario.setEntidadThin(deposito);
						getCoreManager().getGenericEntidadManager().setEntidadValor(vDiferenciaInventario, deposito);
					}
					catch (Exception e)
					{
						// If assigning the deposit fails, the error is only logged. The entity set
						// just before the failing call stays on the voucher.
						logger.error("Error carga de depósito ", e);
					}
				}
				else
				{
					getCoreManager().getGenericEntidadManager().setEntidadValor(vDiferenciaInventario, getNodoSesion());
				}
			}
			else
			{
				getCoreManager().getGenericEntidadManager().setEntidadValor(vDiferenciaInventario, getNodoSesion());
			}
			// Emission date prefers the inventory's creation date, falling back to its emission
			// date. The creator likewise falls back to the session user.
			vDiferenciaInventario.setFechaEmision(valorInventario.getFechaCreacion() != null ? valorInventario.getFechaCreacion() : valorInventario.getFechaEmision());
			vDiferenciaInventario.setObjUsuarioCreacion(valorInventario.getObjUsuarioCreacion() != null ? valorInventario.getObjUsuarioCreacion() : getLocalSession().getUsuarioSesion());
			vDiferenciaInventario.setCodificacion(valorInventario.getCodificacion());

			vDiferenciaInventario.setEstado(getCoreManager().getEstadoValorManager().findById(EstadoValor.PENDIENTE_RESOL));
			list.add(nuevaDiferenciaGridRow(vDiferenciaInventario));

			List<Valor> valoresRelacionados = new ArrayList<Valor>();
			valoresRelacionados.add(vDiferenciaInventario);
			valoresRelacionados.add(valorInventario);
			// Each value list is [adjustment, inventory]. The key is the same Valor object held by
			// the grid row, so lookups through getSelectedRow().getValor() find it.
			valoresDiferenciaInventario.put(vDiferenciaInventario, valoresRelacionados);
		}

		return list;
	}

	/**
	 * Builds a grid row from the voucher, showing "Sin usuario" when there is no creator. The
	 * state must be set beforehand, because its description is read without a null check.
	 */
	private DiferenciaInventarioGridRow nuevaDiferenciaGridRow(Valor valor)
	{
		return new DiferenciaInventarioGridRow(valor, valor.getId(), valor.getCodificacion(), "1", "",
				valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias() : "Sin usuario", valor.getFechaEmision(),
				valor.getEstado().getDescripcion());
	}

	/**
	 * Detaches the controller's listeners, loads the detail rows, then installs fresh selection
	 * and property listeners and attaches them again. As a result, loading the rows happens while
	 * no listener is attached.
	 */
	@Override
	public void cargarItemsGrilla()
	{
		getController().removeListeners();
		setDetalle();
		getController().setGridViewSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// The controller's rows are cleared before each new item selection is processed.
				DiferenciaInventarioHelper.this.getController().limpiarRows();

				@SuppressWarnings("unchecked")
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Iterator<IGridRow<ItemDiferenciaInventarioGridRow>> it = selection.iterator();

				logger.trace("Seleccionó ítem en grilla de diferencia de inventario");
				while (it.hasNext())
				{
					// For each selected item that has an ItemValor, the product is reloaded by id
					// before being announced. Totals are refreshed once per selected item.
					final AbstractItemInventarioGridRow row = (AbstractItemInventarioGridRow) it.next().getRow();
					if (row.getItemValor() != null)
					{
						getController().fireProductoChanged(getProductoManager().findById(row.getItemValor().getProducto().getId()));
					}
					actualizarTotalesStockView();
				}
			}

		});

		getController().setGridViewPropertyChangeListener((PropertyChangeEvent event) -> {
			String propertyName = event.getPropertyName();
			ItemDiferenciaInventarioGridRow row = (ItemDiferenciaInventarioGridRow) event.getSource();
			String nombreProducto = row.getNombreProducto();
			Object oldValue = event.getOldValue();
			Object newValue = event.getNewValue();
			boolean actualizarTotales = false;

			// A quantity edit only refreshes totals; a product-name edit may also open the search.
			if (propertyName.equals("cantidad"))
			{
				actualizarTotales = true;
			}
			else
			{
				if (propertyName.equals("nombreProducto"))
				{
					// The search opens only for non-empty text that differs from the bound
					// product's name, or when no product is bound. If the item holds product
					// "Arroz" and the text is still "Arroz", nothing happens.
					if (nombreProducto != null && !nombreProducto.isEmpty()
							&& (row.getItemValor() == null || !nombreProducto.equals(row.getItemValor().getProducto().getNombre())))
					{
						openProductSearchDialog(row, nombreProducto, oldValue, newValue);
						if (row.getItemValor() != null)
						{
							// After a search, the product is reloaded through the id stored on the
							// row before being announced.
							getController().fireProductoChanged(getProductoManager().findById(row.getProductoId()));
						}

						actualizarTotales = true;
					}
				}
			}

			if (actualizarTotales)
			{
				actualizarTotalesStockView();
			}
		});
		getController().addListeners();

	}

	/**
	 * Context identifier used for this operation.
	 */
	@Override
	public String getContextId()
	{
		return "com.brinovik.ftpos.plugin.stock.PerspectiveStock.OperacionDiferenciaInventario";
	}

	@Override
	public Constants.OperacionStock getOperacionActiva()
	{
		return Constants.OperacionStock.DIFERENCIAS_INVENTARIO;
	}

	@Override
	public void insertarNuevoItemRow()
	{
	}

	/**
	 * Removing an item is delegated to the item view's difference grid.
	 */
	@Override
	public void quitarItemRow()
	{
		getItemStockView().quitarItemDiferenciaRow();
	}

	/**
	 * Creating an item row also marks the selected difference as modified, reached through the
	 * controller singleton.
	 */
	@Override
	public AbstractItemInventarioGridRow nuevoItemInventarioGridRow()
	{
		StockController.getInstance().getStockView().getDiferenciaSelectedRow().setModificado(true);
		return new ItemDiferenciaInventarioGridRow();
	}

	/**
	 * Exposes the last accepted difference row.
	 */
	public DiferenciaInventarioGridRow getDiferenciaInventarioAnterior()
	{
		return diferenciaInventarioAnterior;
	}

	public void setDiferenciaInventarioAnterior(DiferenciaInventarioGridRow diferenciaInventarioAnterior)
	{
		this.diferenciaInventarioAnterior = diferenciaInventarioAnterior;
	}

	/***
	 * 
	 * Elimina la diferencia de inventario que esté seleccionada
	 */
	private void eliminarDiferenciaSeleccionada()
	{

		// With multiple deposits enabled, deletion is refused when the session has no deposit or
		// when the voucher belongs to another deposit. Exceptions raised by these checks are only
		// logged, and deletion continues.
		Valor valor = this.getSelectedRow().getValor();
		if (Parametro.getManagerInstance().getUsaMultiplesDepositos())
		{
			try
			{
				Entidad deposito = getLocalSession().getDepositoEntidad();
				if (deposito == null)
				{
					logger.debug("No se pudo obtener el Depósito");
					OptionDialog.openError("¡Error!", "No se pudo obtener el Depósito.");
					return;
				}
				if (valor.getEntidadThin() != null && !valor.getEntidadThin().equals(deposito))
				{
					logger.debug("No puede eliminar un ajuste de un depósito que no es el propio.");
					OptionDialog.openError("¡Error!", "No puede eliminar un ajuste de un depósito que no es el propio.");
					return;
				}
			}
			catch (Exception e)
			{
				logger.error("Error al eliminar el ajuste ", e);
			}
		}

		// Deleting does not remove records. It sets the paired inventory voucher to IGNORADO and
		// saves it after the user confirms.
		EstadoValor estadoIgnorado = new EstadoValor(EstadoValor.IGNORADO);
		boolean eliminar = OptionDialog.openQuestion("¡Se eliminará el Inventario!", "¿Desea eliminar el Inventario Activo?");
		if (eliminar)
		{
			try
			{
				// cambio el estado del comprobante
				Valor compInventario = null;
				// Of the [adjustment, inventory] pair, only the inventory-type voucher changes
				// state; the adjustment was never saved.
				List<Valor> valoresRelacionados = valoresDiferenciaInventario.get(getSelectedRow().getValor());
				for (Valor v : valoresRelacionados)
				{
					if (v.getTipoValor().getId().equals(TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO))
					{
						compInventario = v;
						compInventario.setEstado(estadoIgnorado);
					}
				}

				getValorManager().save(compInventario);
				getValorManager().flush();
				// The pair leaves the map and the row leaves the grid. The detail grid is cleared,
				// and the tracker is reset so that no unsaved-change prompt refers to the removed
				// row.
				valoresDiferenciaInventario.remove(getSelectedRow().getValor());
				this.getStockGrid().removeRow(this.getSelectedRow());
				getItemStockView().clearActiveGrid();
				setDiferenciaInventarioAnterior(null);
				actualizarTotalesStockView();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				OptionDialog.openError("¡Error!", "Se produjo un error al intentar realizar la operación. Intente nuevamente.");
			}
		}

	}

	/**
	 * Loads the selected difference's items from its voucher pair, focuses the first item and
	 * refreshes totals. Nothing happens when no row is selected.
	 */
	@Override
	public void setDetalle()
	{
		logger.debug("-- setDetalleDiferenciaInventario");
		if (getSelectedRow() != null)
		{
			// QueryStats is reset before the load and logged after it, so the log covers only the
			// queries made while loading the detail.
			QueryStats.reset("Inicio S-DI setDetalle " + this.getSelectedRow().getValor());

			this.getItemStockView().setItemsInventarioGridRows(getController().getDiferenciaInventarioRowItems(valoresDiferenciaInventario.get(getSelectedRow().getValor())));
			getItemStockView().getItemDiferenciaGrid().refresh();

			if (!getItemStockView().getItemDiferenciaGrid().getGridRows().isEmpty())
			{
				getItemStockView().getItemDiferenciaGrid().selectCell(
						getItemStockView().getItemDiferenciaGrid().getRow(0), "nombreProducto");

				getController().fireProductoChanged(
						getItemStockView().getItemDiferenciaGrid().getRow(0).getItemValor().getProducto());
			}
			actualizarTotalesStockView();

			QueryStats.log("Fin S-DI setDetalle " + this.getSelectedRow().getValor());
		}
	}

	/**
	 * Splits the detail items into new vouchers by the sign of newConteoActual minus stockActual:
	 * SUMA, RESTA or IGUAL. Each item's quantity becomes the absolute difference, and the item is
	 * moved from the selected voucher into the chosen one. For example, stock 10 with count 7
	 * gives −3, so RESTA with quantity 3; count 12 gives SUMA with quantity 2; count 10 gives
	 * IGUAL with quantity 0.
	 */
	private List<Valor> getValoresByRowItems()
	{
		List<Valor> valoresD = new ArrayList<Valor>();
		SubTipoValor stvAux = null;
		Valor valorComp = getSelectedRow().getValor();

		// Only the first row's SubTipoValor is checked. When there are no rows, or it is null, an
		// empty list is returned and no item is moved.
		if (!getItemStockView().getItemDiferenciaGrid().getGridRows().isEmpty())
		{
			stvAux = getItemStockView().getItemDiferenciaGrid().getRows().get(0).getSubTipoValor();
		}

		if (stvAux != null)
		{

			for (ItemDiferenciaInventarioGridRow idgr : getItemStockView().getItemDiferenciaGrid().getRows())
			{
				BigDecimal cantidad = idgr.getNewConteoActual().subtract(idgr.getStockActual());
				idgr.setCantidad(cantidad.abs());

				Valor vAux = null;
				boolean crearValor = false;
				if (cantidad.doubleValue() > 0)
				{ // suma

					// The vouchers built so far are searched for one of the needed type before a
					// new one is created.
					for (Valor v : valoresD)
					{
						if (v.getTipoValor().getId() == TipoValor.ID_CARGA_DE_INVENTARIO_SUMA)
						{
							vAux = v;
							break;
						}
					}
					if (vAux == null)
					{
						vAux = getValorManager().crearValor(TipoValor.ID_CARGA_DE_INVENTARIO_SUMA);
						crearValor = true;
					}

				}
				else if (cantidad.doubleValue() < 0)
				{ // resta

					for (Valor v : valoresD)
					{
						if (v.getTipoValor().getId() == TipoValor.ID_CARGA_DE_INVENTARIO_RESTA)
						{
							vAux = v;
							break;
						}
					}
					if (vAux == null)
					{
						vAux = getValorManager().crearValor(TipoValor.ID_CARGA_DE_INVENTARIO_RESTA);
						crearValor = true;
					}

				}
				else
				{ // igual

					for (Valor v : valoresD)
					{
						if (v.getTipoValor().getId() == TipoValor.ID_CARGA_DE_INVENTARIO_IGUAL)
						{
							vAux = v;
							break;
						}
					}
					if (vAux == null)
					{
						vAux = getValorManager().crearValor(TipoValor.ID_CARGA_DE_INVENTARIO_IGUAL);
						crearValor = true;
					}

				}

				// si no existía un valor del tipo correspondiente hay que crearlo y asignarle los datos comunes
				if (crearValor)
				{
					// A new voucher starts unsaved and gets the session node, the current time,
					// the session user and the selected difference's codification.
					vAux.setId(null);
					getCoreManager().getGenericEntidadManager().setEntidadValor(vAux, getNodoSesion());
					vAux.setFechaEmision(Calendar.getInstance());
					vAux.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());
					vAux.setCodificacion(valorComp.getCodificacion());
					valoresD.add(vAux);
				}
				// Both quantities are set to the absolute difference before the item leaves the
				// selected voucher and joins the chosen one.
				idgr.getItemValor().setCantidadAReponer(idgr.getCantidad());

				idgr.getItemValor().setCantidad(idgr.getCantidad());
				valorComp.removeItemValor(idgr.getItemValor());
				vAux.addItemValor(idgr.getItemValor());
			}

			return valoresD;
		}

		return valoresD;
	}

	/**
	 * Confirmación de la Diferencia de Inventario Seleccionada
	 */
	@Override
	public void salvarOperacion(long idTipoOperacion)
	{
		// Vouchers are built from the detail grid first, then the deposit checks run. The
		// operation is then obtained for the selected voucher, with the vouchers added and
		// confirmed, before the operation is saved and the inventory voucher confirmed.
		IOperacionManager operacionManager = getOperacionManager();

		List<Valor> valoresD = getValoresByRowItems();
		try
		{
			Valor valor = getSelectedRow().getValor();
			if (Parametro.getManagerInstance().getUsaMultiplesDepositos())
			{
				try
				{
					Entidad deposito = getLocalSession().getDepositoEntidad();
					if (deposito == null)
					{
						logger.debug("No se pudo obtener el Depósito");
						OptionDialog.openError("¡Error!", "No se pudo obtener el Depósito.");
						return;
					}
					if (valor.getEntidadThin() != null && !valor.getEntidadThin().equals(deposito))
					{
						logger.debug("No puede guardar una diferencia de inventario de un depósito que no es el propio.");
						OptionDialog.openError("¡Error!", "No puede guardar una diferencia de inventario de un depósito que no es el propio.");
						return;
					}
				}
				catch (Exception e)
				{

				}
			}

			TipoOperacion tipoOperacion = operacionManager.getTipoOperacionManager().findById(idTipoOperacion);
			// The operation is created or fetched for the given type with the selected adjustment
			// voucher as its main voucher. The main voucher's entry is then set to CONFIRMADO.
			Operacion opDiferenciaInventario = operacionManager.obtenerOperacion(tipoOperacion, valor, true);
			OperacionValor operacionValorPpal = operacionManager.getOperacionValorComprobante(opDiferenciaInventario);

			if (operacionValorPpal != null)
			{
				operacionValorPpal.setEstado(getCoreManager().getEstadoValorManager().findById(EstadoValor.CONFIRMADO));
			}

			// Each adjustment voucher is added to the operation, and its entry is confirmed when
			// the manager returns one.
			for (Valor vx : valoresD)
			{
				OperacionValor ovFcv = operacionManager.addOperacionValor(opDiferenciaInventario, vx);
				if (ovFcv != null)
				{
					ovFcv.setEstado(getCoreManager().getEstadoValorManager().findById(EstadoValor.CONFIRMADO));
				}
			}

			Valor valorI = null;
			// Picks the paired inventory voucher that is still PENDIENTE_RESOL, so it can be
			// confirmed after the operation is saved.
			for (Valor vI : valoresDiferenciaInventario.get(valor))
			{
				if (vI.getTipoValor().getId() == TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO && vI.getEstado().getId() == EstadoValor.PENDIENTE_RESOL)
				{
					valorI = vI;
					break;
				}
			}

			for (OperacionValor ov : opDiferenciaInventario.getOperacionesValor())
			{
				for (ItemValor iv : ov.getValor().getItemsValor())
				{
					System.out.println(iv.getProducto().getNombre());
					System.out.println(iv.getCantidad());
					System.out.println(iv.getCantidadAPedir());
					System.out.println(iv.getCantidadAReponer());
					System.out.println(iv.getCantidadControlada());
					System.out.println(iv.getCantidadControladaActual());
					System.out.println(iv.getCantidadEditar());
					System.out.println(iv.getCantidadEncargada());
					System.out.println(iv.getCantidadEnVale());
					System.out.println(iv.getCantidadVendida());
					System.out.println(iv.getCantidadFacturadaORemitida());
					System.out.println(iv.getCantidadPorAjusteStockOReclamos());
					System.out.println(iv.getCantidadPorFaltasEnOtroPedido());
					System.out.println(iv.getCantidadPorTransferencias());
					System.out.println(iv.getCantidadStock());
					System.out.println(iv.getCantidadVendida());

				}
			}

			boolean grabarItemsValor = true;
			boolean grabarPrototipos = true;
			boolean validarConceptoPrincipal = false;
			boolean guardarTrazabilidad = true;
			ProgressMonitor monitor = null;
			// Saves items and prototypes and records traceability, skips validation of the main
			// concept, and reports no progress.
			operacionManager.save(opDiferenciaInventario, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, guardarTrazabilidad, monitor);

			// Clearing the modified flag means leaving this row no longer prompts about unsaved
			// changes.
			getSelectedRow().setModificado(false);

			if (valorI != null)
			{
				valorI.setEstado(getCoreManager().getEstadoValorManager().findById(EstadoValor.CONFIRMADO));
				getValorManager().save(valorI);
			}

			// cambio el estado del comprobante
			EstadoValor estadoConfirmado = getCoreManager().getEstadoValorManager().findById(EstadoValor.CONFIRMADO);

			Valor compInventario = null;
			List<Valor> valoresRelacionados = valoresDiferenciaInventario.get(getSelectedRow().getValor());
			for (Valor v : valoresRelacionados)
			{
				if (v.getTipoValor().getId().equals(TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO))
				{
					compInventario = v;
					compInventario.setEstado(estadoConfirmado);
				}
			}

			// The inventory voucher of the pair is set to CONFIRMADO and saved, which removes it
			// from the pending list the next time getDatosGrilla runs.
			getValorManager().save(compInventario);

			OptionDialog.openInformation("¡Éxito!", "La Diferencia de Inventario se ha confirmado de forma satisfactoria.");
			// The report is printed with the confirmation title once the success message has been
			// shown.
			impresion(true);

			valoresD.remove(getSelectedRow().getValor());
			// The confirmed row leaves the grid, and the detail grid is cleared.
			this.getStockGrid().removeRow(this.getSelectedRow());
			getItemStockView().clearActiveGrid();

			getStockGrid().forceFocus();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			OptionDialog.openError("¡Error!", "Se produjo un error al intentar realizar la operación. Intente nuevamente.");
		}

		// Totals are refreshed whether the confirmation succeeded or failed.
		actualizarTotalesStockView();

	}

	/**
	 * Builds report parameters for the selected difference and runs the differences report after
	 * the user chooses a format in a dialog. Without a selected row it warns and stops; cancelling
	 * the dialog also stops.
	 */
	@Override
	public void impresion(boolean isConfirmado)
	{
		String valores = "";
		String titulo = "";
		Date fechaHora = null;
		String stock = "";
		boolean sinAjustes = true;
		String entidad1 = "";

		DiferenciaInventarioGridRow digr = (DiferenciaInventarioGridRow) getSelectedRow();
		if (digr != null)
		{
			// busco entre los valores relacionados el comprobante de carga de inventario
			Valor compInventario = null;
			List<Valor> valoresRelacionados = valoresDiferenciaInventario.get(getSelectedRow().getValor());
			for (Valor v : valoresRelacionados)
			{
				if (v.getTipoValor().getId().equals(TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO))
				{
					compInventario = v;
				}
			}

			try
			{
				// When the inventory voucher has no items, the first voucher with items found
				// among the selected voucher's removed items is printed instead. Errors during
				// this search are ignored.
				if (compInventario.getItemsValor().isEmpty())
				{
					for (ItemValor ive : getSelectedRow().getValor().getItemsValorEliminados())
					{
						if (!ive.getValor().getItemsValor().isEmpty())
						{
							compInventario = ive.getValor();
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
			}

			// The id and title are each followed by a comma that is trimmed below. For example, id
			// 42 gives "42," and is then trimmed to "42".
			valores += compInventario.getId() + ",";
			titulo += (isConfirmado ? "Control de Diferencias - Confirmación" : "Control de Diferencias - Control") + ",";
			fechaHora = digr.getFechaHora().getTime();
			stock = digr.getaStock();
			sinAjustes = false;
			if (Parametro.getManagerInstance().getUsaMultiplesDepositos())
			{
				// With multiple deposits enabled, the entity is shown as name followed by its code
				// in parentheses.
				entidad1 = digr.getValor().getEntidad().getNombre() + " (" + getSelectedRow().getValor().getEntidad().getIdCodigo().toString() + ")";
			}
		}

		// Trims the trailing comma from both strings, but only when the id text is longer than one
		// character.
		if (valores.length() > 1)
		{
			valores = valores.substring(0, valores.length() - 1);
			titulo = titulo.substring(0, titulo.length() - 1);
		}

		if (sinAjustes)
		{
			OptionDialog.openWarning("Error", "Debe seleccionar al menos 1 diferencia de inventario.");
			return; // No se seleccionó ningún ajuste
		}

		ReporteAjusteInventarioDialog raid = new ReporteAjusteInventarioDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		final ReporteAjusteInventarioDialog.Resultado resultado = raid.show();
		if (resultado == null)
		{
			return;
		}

		// Paso parametros
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("valor_id", valores);
		params.put("isTicket", resultado.isListadoTicket());
		params.put("isConfirmado", isConfirmado);
		params.put("titulo", titulo);
		params.put("fecha_hora", fechaHora);
		params.put("stock", stock);
		params.put("accionInventario", Constants.OperacionStock.DIFERENCIAS_INVENTARIO);
		params.put("nombreInventario", digr.getInventario());
		params.put("entidad", entidad1);

		// The report manager's state is checked before its reports path is passed as the subreport
		// directory.
		ReportManager.checkState();
		params.put("SUBREPORT_DIR", ReportManager.PATH_REPORTS);

		reportJasper(params, Acciones.RPT_DIFERENCIA_INVENTARIO);
	}

	@Override
	public void insertarNuevoInventarioRow()
	{
	}

	/**
	 * Removing a difference row goes through the deletion path, which asks the user to confirm.
	 */
	@Override
	public void quitarInventarioRow()
	{
		eliminarDiferenciaSeleccionada();
	}

	/**
	 * Asks the user before leaving only when the last accepted row has unsaved changes. Otherwise
	 * it returns true without asking.
	 */
	@Override
	public boolean puedeCambiar()
	{
		boolean cambiar = true;
		if (this.diferenciaInventarioAnterior != null && this.diferenciaInventarioAnterior.isModificado())
		{
			cambiar = OptionDialog.openQuestion("Atención: No ha guardado los cambios efectuados.",
					"Debe guardar temporalmente o confirmar los cambios realizados, o éstos se perderán. ¿Desea continuar de todas formas?");
		}

		return cambiar;
	}

	/**
	 * Resets the tracker and attaches a cell-selection listener to the difference grid, which
	 * guards every change of row with puedeCambiar.
	 */
	@Override
	public void setUpSelectionEventListeners()
	{
		diferenciaInventarioAnterior = null;

		if (this.getStockGrid() != null)
		{
			getStockGrid().addGridCellSelectionEventListener((final GridCellSelectionEvent<AbstractInventarioGridRow> event) -> {
				AbstractInventarioGridRow row = event.getRow();
				logger.trace("Seleccionó diferencia de inventario: " + (row != null && row.getValor() != null ? row.getValor().getCodificacion() : ""));
				logger.debug("selection GridCellSelectionEvent");
				// Selecting the row already accepted, as happens when the previous row is
				// reselected below, does nothing.
				if (diferenciaInventarioAnterior == null || !diferenciaInventarioAnterior.equals(row))
				{
					if (puedeCambiar())
					{
						if (diferenciaInventarioAnterior != null && diferenciaInventarioAnterior.isModificado())
						{
							// Unsaved edits of the row being left are cancelled before the new
							// row's voucher and items are loaded.
							cancelarCambios();
						}

						diferenciaInventarioAnterior = (DiferenciaInventarioGridRow) row;
						setValorSeleccionado(row.getValor());
						cargarItemsGrilla();
					}
					else
					{
						// When the user declines, the grid returns to the previous row, and its
						// items stay loaded.
						getStockGrid().selectRow(diferenciaInventarioAnterior);
					}
				}
			});
		}
	}

	/**
	 * This operation has no reception rows, so null is returned.
	 */
	@Override
	public AbstractItemInventarioGridRow nuevoItemRecepcionInventarioGridRow()
	{
		return null;
	}

	@Override
	public boolean permiteEditarItem()
	{
		return true;
	}

	@Override
	public boolean permiteQuitarItem()
	{
		return true;
	}

	/**
	 * Confirmation saves under the inventory-differences operation type.
	 */
	@Override
	public void confirmar()
	{
		salvarOperacion(TipoOperacion.ID_DIFERENCIAS_DE_INVENTARIO);
	}

}
