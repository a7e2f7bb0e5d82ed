package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.prototipo.PrototipoModel;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixParser;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Handles order receiving in the purchases grid: key shortcuts, cell edits, product search and
 * traceability capture.
 */
public final class RecepcionPedidoHelper extends AbstractComprasHelper {

	//
	// Atributos privados
	/** Tipo de operacion utilizado para la recepcion. */
	private TipoOperacion tipoOpRecibir = null;
	/** Contiene el nombre de la propiedad seleccionada en la tabla. */
	private String selectedProperty = "nroFactura";

	/**
	 * Listener para el PropertyChange de la tabla.
	 */
	private PropertyChangeListener propertyChangeListener;

	/**
	 * Identifica que el flujo de edici\u00f3n de prototipo se encuentra en ejecucion
	 */
	private boolean flagEdicionPrototipoEnCurso = false;

	private GridCellSelectionEventListener gridCellSelectionEventListener;

	@Override
	protected void addKeyListenerGrillaItemsValorCompras(
			GridAnnotatedBuilder<? extends ComprasBaseGridRow> pedidosGrid) {
		pedidosGrid.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// F12 clears the per-remito report before choosing the grouped report.
				if (e.keyCode == SWT.F12) {
					setRptPorRemito(null);
					seleccionReporteConTipoGrupo();
				} else if (e.keyCode == SWT.INSERT) {
					// agrego un nuevo item al pedido activo
					getController().getPedidoActivoHelper().addNewItemCompras();
				}

				// tecla escape: elimino las lineas no validas
				if (e.keyCode == SWT.ESC) {
					getItemsValorComprasView().eliminarLineasNoValidas();
				}

			}
		});
	}

	@Override
	protected void addListenersGrillaItemsValorCompras(
			GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid) {
		getController().setGridViewPropertyChangeListener(getPropertyChangeListener());
		// Removing before adding keeps a listener from being registered twice when listeners are
		// reattached; this works because the getters always return the same instance.
		getItemsPedidosGridRows().removeGridCellSelectionEventListener(getGridCellSelectionEventListener());
		getItemsPedidosGridRows().addGridCellSelectionEventListener(getGridCellSelectionEventListener());

		getItemsPedidosGridRows().removeConfirmRowSelectionKeyEventListener(getConfirmRowSelectionKeyEventListener());
		getItemsPedidosGridRows().addConfirmRowSelectionKeyEventListener(getConfirmRowSelectionKeyEventListener());
	}


	/**
	 * Retorna el {@link PropertyChangeListener} para ser escuchado por la
	 * GrillaItemsPedidos.
	 *
	 * @return el {@link PropertyChangeListener} para ser escuchado por la
	 *         GrillaItemsPedidos.
	 *
	 */
	private PropertyChangeListener getPropertyChangeListener() {

		// Created lazily once, so the same instance is registered each time and its search guard
		// is shared across events.
		if (propertyChangeListener == null) {
			propertyChangeListener = new PropertyChangeListener() {
				private boolean isSearchingByProductName = false;

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					ItemPedidoRecibidoGridRow row = null;
					boolean recibirItemEnEjecucion = false;
					try {
						String propertyName = event.getPropertyName();
						Object newValue = event.getNewValue();
						Object oldValue = event.getOldValue();
						row = (ItemPedidoRecibidoGridRow) event.getSource();

						// Dispatches by edited column; "nombreProducto" is compared
						// case-sensitively, the rest case-insensitively.
						if ("recibidas".equalsIgnoreCase(propertyName)) {
							onEditColRecibidas(row,recibirItemEnEjecucion, newValue, oldValue);
						} else if("unidadesFacturadas".equalsIgnoreCase(propertyName) || "netoFacturado".equalsIgnoreCase(propertyName) || "baseFacturada".equalsIgnoreCase(propertyName)
								|| "condicionFacturadaPorc".equalsIgnoreCase(propertyName) || "condicionFacturadaMonto".equalsIgnoreCase(propertyName)
								|| "faltas".equalsIgnoreCase(propertyName) || "unidadesADevolver".equalsIgnoreCase(propertyName) || "solicitudFactura".equalsIgnoreCase(propertyName)
								|| "reclamoImportes".equalsIgnoreCase(propertyName) || "reclama".equalsIgnoreCase(propertyName)
								|| "condicionFacturadaMonto".equalsIgnoreCase(propertyName) || "condicionFacturadaPorc".equalsIgnoreCase(propertyName)) {
							this.onEditOtrasColumnas(row);
						} else if ("nombreProducto".equals(propertyName)) {
							this.onEditColNombreProducto(row,newValue, oldValue);
						}

					} catch (Exception e) {
						// The guard flag is reset on failure so later name edits are not blocked,
						// and the failing row is dropped from the grid.
						isSearchingByProductName=false;
						if (row != null) {
							getItemsPedidosGridRows().removeRow(row);
							getItemsPedidosGridRows().refresh();
						}
						logger.error("Error en propertyChange", e);
					}

				}

				private void onEditColRecibidas(ItemPedidoRecibidoGridRow row, boolean recibirItemEnEjecucion, Object newValue, Object oldValue) {
					// Acts only once the row already holds the event's new value; a null value or
					// an event whose value differs from the row's current "recibidas" is ignored.
					if (newValue == null || !BigDecimalUtils.equals((BigDecimal)newValue,row.getRecibidas())) {
						return;
					}

					// no entrar 2 veces para el mismo item
					if (!recibirItemEnEjecucion) {
						// recibirItem runs only when the quantity really changed, so re-firing the
						// same value does not receive the item again.
						if (!BigDecimalUtils.equals(((BigDecimal) newValue),
								(BigDecimal) oldValue)) {
							recibirItemEnEjecucion = true;
							recibirItem(row,(BigDecimal) oldValue,
									(BigDecimal) newValue, false);

							recibirItemEnEjecucion = false;
						}
					}
					actualizarTotalesComprasView(row);
				}

				private void onEditOtrasColumnas(ItemPedidoRecibidoGridRow row) {
					row.dataBinding();
					row.setModificado(true);
					getItemsPedidosGridRows().refresh();
					actualizarTotalesComprasView(row);
				}

				private void onEditColNombreProducto(ItemPedidoRecibidoGridRow row, Object newValue, Object oldValue) {
					// The flag stays set while dialogs are open and the name is rewritten, so
					// nested "nombreProducto" events from this same flow are ignored. A blank name
					// starts no search.
					if (this.isSearchingByProductName || StringUtils.isBlank((String)newValue)) {
						return;
					}

					this.isSearchingByProductName = true;
					ProductoSearchGridRow productoSearchGridRow;

					boolean codeBarReader = false;
					// The "codeBarReader" old value only marks scanner input. It is cleared so it
					// is never restored as the product name when no product is found.
					if ("codeBarReader".equals(oldValue)) {
						codeBarReader = true;
						oldValue = null;
					}

					DatamatrixParser tzParser = new DatamatrixParser();
					DatosTrazabilidad data = tzParser.parseDataMatrix(row.getNombreProducto());

					if(data != null && data.gtin != null) {
						String gtin = data.gtin;
						row.setDatosTrazabilidad(data);
						// A 14-character GTIN with a leading zero drops that zero before the
						// search, e.g. "0" plus 13 digits becomes the 13 digits; other GTINs are
						// used as they are.
						newValue = gtin.length() == 14 && gtin.startsWith("0") ? gtin.substring(1) : gtin;
					}

					IProductoManager.SimilaritySearch similaritySearch = IProductoManager.SimilaritySearch.ASK;

					boolean openWithNoResult = true;
					// Scanner input never runs a similarity search and opens no dialog when
					// nothing matches.
					if(codeBarReader) {
						similaritySearch = IProductoManager.SimilaritySearch.NEVER;
						openWithNoResult = false;
					}

					ProductoSearchDialog dialog = null;
					dialog = new ProductoSearchDialog(getItemsValorComprasView().getViewSite().getShell(),
							 newValue.toString(), getProductoManager(), getNodoManager(), similaritySearch,
							 openWithNoResult, codeBarReader);

					productoSearchGridRow = dialog.show();
					if (productoSearchGridRow != null ) {
						Pedido pedido = getPedidoPendienteSeleccionado();
						Producto producto = productoSearchGridRow.getProducto();
						logger.debug("Nuevo Item / Edici\u00f3n de Item - Pedido:"+ (pedido!=null?pedido.getCodificacion():"null") +"- Nuevo Producto: "+producto.getDescripcion());
						row.setProducto(producto);
						String nombreProductoParaCambiarAlTerminar = productoSearchGridRow.getDisplayText();

						ItemPedido ip = row.getItemPedido();
						boolean asignadoARowExistente = false;
						boolean confirmaIngreso = true;
						boolean abrirDialogTz = false;

						// A row without an ItemPedido is a new line; otherwise only the product of
						// the existing item is changed.
						if(ip == null) {

							// si ya existe el producto seleccionado lo reutilizo
							ItemPedidoRecibidoGridRow rowProducto = buscarProductoEnLaGrilla(producto);
							revisarDatosTrazabilidad(row,rowProducto);

							// solo en caso de mostrador puedo tener un pedido en el que se ingrese varias veces el mismo producto con diferentes numeros de serie/lote/vencimientos
							if (pedido.isTipoTransmisionMostrador()) {
								if (rowProducto != null) {
									logger.debug("RECEPCION POR MOSTRADOR - PRODUCTO YA EXISTE");
									// es un caso de RECEPCION MOSTRADOR
									BigDecimal cant = rowProducto.getRecibidas();
									// A repeated scan adds one unit to the existing line, and the
									// temporary row is removed.
									cant = cant.add(BigDecimal.ONE);
									rowProducto.setRecibidas(cant);
									getItemsPedidosGridRows().removeRow(row);
									selectCell(rowProducto, "recibidas");
									recibirItem(rowProducto, rowProducto.getRecibidas(), cant, codeBarReader);
									asignadoARowExistente = true;
									ip = rowProducto.getItemPedido();
								} else {
									abrirDialogTz = true;
								}
							} else{
								// es un caso de RECEPCION sobre pedido (no MOSTRADOR)
								if (rowProducto != null) {
									logger.debug("PEDIDO EXISTENTE (NO MOSTRADOR) - PRODUCTO YA EXISTE");
									// si existe en el pedido lo recibo
									getItemsPedidosGridRows().removeRow(row);
									selectCell(rowProducto, "recibidas");
									BigDecimal nuevaCant = rowProducto.getRecibidas().add(BigDecimal.ONE);
									recibirItem(rowProducto, rowProducto.getRecibidas(), nuevaCant, codeBarReader);
									asignadoARowExistente = true;
									ip = rowProducto.getItemPedido();
								} else {
									logger.debug("PEDIDO EXISTENTE (NO MOSTRADOR) - PRODUCTO NO EXISTE");
									// si no existe en el pedido, pregunto si se incorpora
									if (!OptionDialog.openQuestion("Recepci\u00f3n de Item", "El producto ingresado no existe en el pedido. \u00bfIncorpora?",
											-1,codeBarReader)) {

										getItemsPedidosGridRows().removeRow(row);
										confirmaIngreso = false;
									}
									abrirDialogTz = true;
								}
							}

							// A new item is created only when the product was not merged into an
							// existing line and the user confirmed it.
							if(!asignadoARowExistente && confirmaIngreso) {
								ip = crearNuevoItem(pedido, producto);
							}

						} else {
							// si es edici\u00f3n, el item valor ya existe solo cambio el producto
							abrirDialogTz = true;
							ip.setProducto(producto);
						}

						if (!asignadoARowExistente && confirmaIngreso) {
							Nodo nodoSesion = getNodoSesion();
							getProductoManager().fillStocksDepositosVisibles(
									ip.getProducto(), nodoSesion, true, false);
							getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSesion);
							getController().actualizarCostoYCondicionesDeCompra(ip);
							getController().fireProductoChanged(ip.getProducto());
							getValorManager().fillItemValorPedido(ip);
							row.setItemPedido(ip,true);
							row.setStockPendiente(row.getProducto().getStockPendiente());
							selectCell(row, "recibidas");
						}

						if (confirmaIngreso) {
							logger.debug("ACTUALIZANDO ITEMS VALOR DEL PEDIDO SELECCIONADO...");
							if (abrirDialogTz) {

								revisarDatosTrazabilidad(row,ip);

								// verifico para el item recibido si genero trazabilidad
								IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable(ip,
										tipoOpRecibir, ip.getValor().getSubTipoValor());

								// si es un producto trazable elimino el excedente de cantidad recibida
								if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
									// A null received quantity is treated as zero.
									eliminarExcedenteCantidadRecibida(ip, (ip.getCantidadRecibida() != null ? ip.getCantidadRecibida().intValue() : 0));
								}
							}

							// Marks the prototype flow as running for as long as the prototype
							// dialog is open.
							flagEdicionPrototipoEnCurso = true;
							PrototipoModel  prototiposModel = getController().getPrototipoController().openPrototipo(
									tipoOpRecibir, ip, ip.getCantidadRecibida().intValue(), codeBarReader);
							flagEdicionPrototipoEnCurso = false;

							if (prototiposModel != null) {
								getCoreManager().getItemValorManager().generarUnidadesTrazables(ip);

								// agrego al pedido los datos adicionales a eliminar
								pedido.addObjetosAdicionalesEliminar(prototiposModel.getDatosAdicionalesParaEliminar());
							}
						}

						if (ip != null) {
							ip.updateItemValorPedido();
						}

						getItemsPedidosGridRows().refresh();

						// After the refresh, the traceability event is cleared and the dialog
						// reopened so serial, lot and expiry areas show the current data; POR_LOTE
						// selects lot mode.
						if (confirmaIngreso && abrirDialogTz) {
							// Recargar con la TZ para que se actualice el area
							// de numeros de serie / lote y vencimientos

							// verifico para el item recibido si genero trazabilidad
							IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable(ip,
									tipoOpRecibir, ip.getValor().getSubTipoValor());

							if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
								eliminarExcedenteCantidadRecibida(ip, (ip.getCantidadRecibida() != null ? ip.getCantidadRecibida().intValue() : 0));
								ip.setEventoTrazabilidad(null);
								abrirDialogTz(Arrays.<ItemValor>asList(ip), IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ), true, codeBarReader);
								seleccionarProductosTrazables();
							}
						}

						row.setNombreProducto(nombreProductoParaCambiarAlTerminar);
						} else {
							String nombreProductoParaCambiarAlTerminar;
							// Without a match, the previous name is restored; with no previous
							// name the cell is left blank and scanner input reports the missing
							// product.
							if (oldValue != null){
								nombreProductoParaCambiarAlTerminar =  ((oldValue != null) ? oldValue.toString() : "");
							} else {
								if (codeBarReader == true) {
									OptionDialog.openInformation("Producto inexistente", "Producto inexistente "+newValue.toString(), -1);
								}
								nombreProductoParaCambiarAlTerminar = "";
							}
						row.setNombreProducto(nombreProductoParaCambiarAlTerminar);

						// Puts the name cell back into edit mode so another search can be typed.
						getItemsPedidosGridRows().edit(row, "nombreProducto", null);
					}

					// Parsed Datamatrix data is always dropped at the end so it cannot leak into
					// the next edit of this row.
					row.setDatosTrazabilidad(null);
					actualizarTotalesComprasView(row);
					this.isSearchingByProductName = false;
				}

				// Lines already invoiced take priority; any matching editable line is used only
				// when none is invoiced.
				private ItemPedidoRecibidoGridRow buscarProductoEnLaGrilla(Producto producto) {
					ItemPedidoRecibidoGridRow row = buscarProductoEnLaGrilla(producto, Boolean.TRUE);
					if (row != null) {
						return row;
					}
					return buscarProductoEnLaGrilla(producto, Boolean.FALSE);

				}


				private ItemPedidoRecibidoGridRow buscarProductoEnLaGrilla(Producto producto, boolean primeroFacturado) {
					ItemPedidoRecibidoGridRow rowExistente;
					for (Iterator iterator = getItemsPedidosGridRows().getRows().iterator(); iterator.hasNext();) {
						rowExistente = (ItemPedidoRecibidoGridRow) iterator.next();
						// Matches only editable lines with an item whose product id equals the
						// searched one.
						if (rowExistente.getItemPedido() != null && rowExistente.isEditable() && rowExistente.getItemPedido().getProducto().getId().equals(producto.getId())
								&& (!primeroFacturado || rowExistente.getItemPedido().isFacturado())) {
							return rowExistente;
						}
					}
					return null;
				}


				private void revisarDatosTrazabilidad(ItemPedidoRecibidoGridRow rowNueva, ItemPedidoRecibidoGridRow rowExistente) {
					if (rowExistente == null) {
						return;
					}


					revisarDatosTrazabilidad(rowNueva, rowExistente.getItemPedido());
				}

				private void revisarDatosTrazabilidad(ItemPedidoRecibidoGridRow rowNueva, ItemPedido rowExistente) {
					DatosTrazabilidad tz = rowNueva.getDatosTrazabilidad();
					if (tz == null) {
						return;
					}

					// A box whose traceability data was already read is reported and gets no new
					// traceable unit.
					if (datoTrazabilidadExistente(tz)) {
						logger.error("Esta caja ya fue le\u00edda!");
						NotifierDialog.notify("@@Error",
								"@@ThisBoxHasAlreadyBeenRead", NotificationType.ERROR);
					} else {

						// Each scanned box counts as one traceable unit; its new event becomes the
						// item's current event.
						UnidadTrazable ut = getProductoManager().findOrCreateUnidadTrazable(rowExistente.getProducto(), tz.gtin, tz.serie, tz.lote, tz.vencimiento,
								BigDecimal.ONE);
						EventoTrazabilidad etNuevo = rowExistente.addEventoTrazabilidad(null);
						etNuevo.setUnidadTrazable(ut);
						rowExistente.setEventoTrazabilidad(etNuevo);

						seleccionarProductosTrazables();

						rowNueva.setDatosTrazabilidad(null);
					}
				}

				// New lines start with nothing ordered or pending and one unit received and
				// invoiced. Counter orders claim or return nothing; on other orders the unordered
				// unit is also set as claimed and to return.
				private ItemPedido crearNuevoItem(Pedido pedido, Producto producto) {

					// inicializo el pedido
					getValorManager().initialize(pedido, pedido.getItemsValor());
					ItemPedido ip = (ItemPedido) getValorManager().addItemValor(pedido);
					CommonDataProvider.getInstance().setCommonData(ip);

					ip.setCantidadAPedir(BigDecimal.ZERO);
					ip.setCantidadARecibir(BigDecimal.ZERO);
					ip.setCantidadRecibida(BigDecimal.ONE);
					ip.setCantidadFacturada(BigDecimal.ONE);

					if (pedido.isTipoTransmisionMostrador()) {
						ip.setCantidadReclamada(BigDecimal.ZERO);
						ip.setCantidadADevolver(BigDecimal.ZERO);
					} else {
						ip.setCantidadReclamada(BigDecimal.ONE);
						ip.setCantidadADevolver(BigDecimal.ONE);
					}
					ip.setProducto(producto);
					ip.setPrecioEstimadoVenta(producto.getPrecioVentaNodo());
					return ip;
				}

			};
		}
		return propertyChangeListener;
	}

	private GridCellSelectionEventListener<ItemPedidoRecibidoGridRow> getGridCellSelectionEventListener() {
		// Records the column last selected in the grid.
		if (gridCellSelectionEventListener==null) {
			gridCellSelectionEventListener = event -> selectedProperty = event.getPropertyName();
		}
		return gridCellSelectionEventListener;
	}

}
