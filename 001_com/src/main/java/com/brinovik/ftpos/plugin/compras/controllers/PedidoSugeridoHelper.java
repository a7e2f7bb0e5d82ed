package com.brinovik.ftpos.plugin.compras.controllers;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.compras.manager.IPedidoSugeridoManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.ComprasCodeBarReaderHelper;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoSearchDialog;
import com.brinovik.ftpos.plugin.compras.views.ConfiguracionReposicionSugeridaDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.util.Profiler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Helper for the suggested order operation: builds its grids and key bindings, locks the order in
 * use, loads and recalculates it, and prints and confirms it.
 */
public class PedidoSugeridoHelper extends AbstractComprasHelper {

	private boolean pedidoSugeridoEditado;

	/**
	 * True only after setPedidoSugeridoUtilizado(true) locked an order; unlocking does nothing
	 * otherwise.
	 */
	private boolean pedidoSugeridoBloqueado;

	private List<Valor> pedidosSugeridosSeleccionado;

	/**
	 * Orders products by name. orden flips the sign, so DESCENDENTE turns "A" before "B" into "B"
	 * before "A". A null product or name compares as equal to anything.
	 */
	private class ProductoComparator implements Comparator<Producto> {

		public static final int ASCENDENTE = 1;

		public static final int DESCENDENTE = -1;

		// Order
		private int orden = ASCENDENTE; // 1 Ascendente, -1 Descendente

		public ProductoComparator(int orden) {
			this.orden = orden;
		}

		@Override
		public int compare(Producto o1, Producto o2) {
			if (o1 != null && o1.getNombre() != null && o2 != null && o2.getNombre() != null) {
				return orden * o1.getNombre().compareTo(o2.getNombre());
			}
			return 0;
		}
	}

	private boolean bInicio = false;

	private final List<String> proveedoresMarcados = new ArrayList<String>();

	private boolean ignorarEditados;

	/**
	 * Reset on every entry; when true, printing passes the visible item ids.
	 */
	private boolean itemsfiltrados;

	private boolean unificarRenglones;

	private boolean eliminarSinReposicion = false;

	/** Para saber los IP que borró de la grilla PS manualmente */
	private final List<ItemValor> ipsEliminadosManualmente = new ArrayList<ItemValor>();

	public IPedidoSugeridoManager getPedidoSugeridoManager() {
		return getController().getPedidoSugeridoManager();
	}

	/**
	 * Returns the live list. It may be null, since runOperation clears it on entry.
	 */
	public List<Valor> getPedidosSugeridosSeleccionado() {
		return pedidosSugeridosSeleccionado;
	}

	@Override
	public void runOperation() {

		bInicio = true;

		// Selection and manual removals from a previous run are discarded on each entry.
		pedidosSugeridosSeleccionado = null;

		// inicializa al entrar a pedido sugerido
		ipsEliminadosManualmente.clear();

		// Se parte sin filtro de items
		itemsfiltrados = false;

		// Persisto los cambios en los pedidos
		grabarCambiosPedidoSugerido();

		// Para que limpie la grilla de los items de pedidos viejos
		getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));

		// verificar si existe PS en uso
		Valor psEnUso = getUltimoPedidoSugeridoUtilizado();
		// si no hay, se marca como utilizado
		if (psEnUso != null) {
			// Another suggested order is in use. SHOW_MODE.NEVER checks the permission without
			// asking for identification. If it is granted the user only confirms, and declining
			// moves to active orders instead.
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Pedido sugerido en edición",
					Acciones.INGRESAR_A_PEDIDO_SUGERIDO_EN_EDICION.toString(), IdentifyController.SHOW_MODE.NEVER)) {

				// Each detail line is added only when its value is present, so the question may
				// show none of them.
				String puesto =
						(psEnUso.getEntidadSecundaria() != null) ?
								new StringBuilder("Puesto: ").append(psEnUso.getEntidadSecundaria().getNombre()).append("\n")
										.toString()
								: "";
				String usuario =
						(psEnUso.getObjUsuarioModificacion() != null) ?
								new StringBuilder("Usuario: ").append(psEnUso.getObjUsuarioModificacion().getDescripcion())
										.append("\n")
										.toString()
								: "";
				String fecha =
						(psEnUso.getFechaModificacion() != null) ?
								new StringBuilder("Desde: ")
										.append(ApplicationConfigurations.formatDateTime(psEnUso.getFechaModificacion())).append("\n")
										.toString()
								: "";
				if (!OptionDialog.openQuestion("Atención: ya se está utilizando Pedidos Sugeridos",
						new StringBuilder(puesto).append(usuario).append(fecha).append("¿Desea ingresar de todos modos?").toString())) {
					TipoOperacion tipoOpera = (TipoOperacion) getController().getTipoOperacionProvider().getTipoOperacionManager()
							.findById(OperacionCompras.PEDIDOS_ACTIVOS.getId());
					ItemValorComprasController.getInstance().setTipoOperacion(tipoOpera);
					return;
				}
			} else {
				// Without the permission already granted, identification is requested. Refusing
				// leaves this operation for the next one the user is authorized for.
				boolean estaAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
						"Está intentando ingresar al Pedido Sugerido que actualmente está siendo modificado. Confirme.",
						Acciones.INGRESAR_A_PEDIDO_SUGERIDO_EN_EDICION.toString());
				if (!estaAutorizado) {
					getController().getNextAuthorizedOperation();
					return;
				}
			}
		} else {
			setPedidoSugeridoUtilizado(true);
		}

		try {
			// muestro la vista de los items
			RCPUtils.showView("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview");
		} catch (PartInitException e) {
			logger.error("Error inicializando la vista", e);
		}

		// desmarco los pedidos seleccionados
		for (final PedidoSugeridoBaseGridRow pedido : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()) {
			if (pedido.isSelected()) {
				pedido.setSelected(false);
			}
		}

		boolean buscarNuevosDatos = true;

		ApplicationConfigurations.Modo modo = ApplicationConfigurations.getModo();
		if (ApplicationConfigurations.Modo.BLOQUEADO.equals(modo)) {
			buscarNuevosDatos = false;
		}

		final ConfiguracionReposicionSugeridaDialog confDialog = new ConfiguracionReposicionSugeridaDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell());

		// Se abre la ventana si se elijio buscar nuevos datos
		Integer rta = 1;
		if (buscarNuevosDatos) {
			confDialog.getButtonsKeyListeners().add(listenerFocus());
			rta = confDialog.open();
		}
		// The dialog result decides the path. Null means the configuration parameters for the
		// suggested order are missing, 1 means cancelled, and 3 means show the previously loaded
		// operations without recalculating. Any other value recalculates.
		if (rta == null) {
			/* No puede seguir porque faltan parametros de configuracion PS */
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.configuracion",
					"@@com.brinovik.ftpos.plugin.compras.ps.actualizar.parametros", NotificationType.WARN);
			return;
		}
		// Cuando se presiona cancelar en el dialog de configurar el filtro de reposicion sugerida
		else if (rta != null && rta.equals(1)) {
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.reposicion", "Operación cancelada por el usuario.",
					NotificationType.WARN);
			return;
		} else if (rta != null && rta.equals(3)) {
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.reposicion",
					"Se muestran las operaciones cargadas con anterioridad", NotificationType.WARN);
			// Se muestran los datos ya existentes
			buscarNuevosDatos = false;
		}

		// que esté listo para los registros iniciales
		final List<Valor>[] result = new List[] { new ArrayList<>(0) };
		// The runnable reports through the one-element array because a lambda can only capture
		// effectively final locals. A null element marks a failure, and the error dialog goes
		// through syncExec so it opens on the UI thread.
		IRunnableWithProgress runnable = monitor -> {
			try {
				// Medimos el procesamiento total
				Profiler.start("Total Pedido procesamiento PS");

				// medimos steap
				String task = Profiler.start("Obtener pedidos con ítems inicializados");
				monitor.beginTask("Obteniendo pedidos con ítems inicializados", 1);
				monitor.worked(1);
				List<Valor> pedidoSugeridoConItemsInicializados1 = getPedidoSugeridoManager().getPedidosSugeridosInicializandoItems();
				result[0] = pedidoSugeridoConItemsInicializados1;
				Profiler.endLog(task, true);
				monitor.done();
			} catch (final Exception e) {
				result[0] = null;
				e.printStackTrace();
				logger.error("Error al obtener pedidos con ítems inicializados", e);
				Display.getDefault().syncExec(() -> OptionDialog.openWarning("Error", e.toString()));
			}
		};
		runRunnableWithProgressBar(false, false, runnable, "Obteniendo pedidos con ítems inicializados", logger,
				getItemsValorComprasView().getSite().getShell());

		// A failed load becomes an empty list, so the grid is still loaded and nothing below
		// receives null.
		List<Valor> pedidoSugeridoConItemsInicializados = result[0] != null ? result[0] : Collections.<Valor> emptyList();
		boolean usarStockPendiente = Parametro.getManagerInstance().tenerCuentaStockPendiente();

		// Options from the dialog are kept in fields and override the stock parameter only when
		// new data is calculated.
		if (buscarNuevosDatos && confDialog.getReturnCode() != Window.CANCEL) {
			Calendar fechaProcesamiento = Calendar.getInstance();

			usarStockPendiente = confDialog.getUsarStockPendiente();
			logger.debug("Usar stock pendiente: " + usarStockPendiente);

			fechaProcesamiento.setTime(confDialog.getFechaProcesamiento());

			ignorarEditados = confDialog.getIgnorarEditados();
			logger.debug("Ignorar editados: " + ignorarEditados);

			unificarRenglones = confDialog.getUnificarRenglones();
			logger.debug("Unificar renglones: " + unificarRenglones);

			eliminarSinReposicion = confDialog.getEliminarSinReposicion();

			logger.debug("Eliminar renglones sin reposición: " + eliminarSinReposicion);

			setReposicionSugerida(true, fechaProcesamiento, pedidoSugeridoConItemsInicializados, usarStockPendiente);
			getController().actualizarParametroFechaProcesamiento();
		} else {
			// Without recalculation the reposition is turned off and true is passed for pending
			// stock, while the grid below uses the parameter value.
			setReposicionSugerida(false, null, pedidoSugeridoConItemsInicializados, true);
		}

		cargarGrillaPedidoSugerido(pedidoSugeridoConItemsInicializados, usarStockPendiente);

		Profiler.endLog("Total Pedido procesamiento PS", true);
		Profiler.endLogAccumulator(getLocalSession().getTimeInicioAplicacion());
		bInicio = false;

		// The freshly loaded grid starts as unedited.
		setPedidoSugeridoEditado(false);
	}

	private KeyListener listenerFocus() {
		return new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				int stateMask = e.stateMask;
			}
		};
	}

	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent) {
		return new GridAnnotatedBuilder<>(parent, PedidoSugeridoBaseGridRow.class);

	}

	@Override
	protected void addKeyListenerGrillaPedidos(final GridAnnotatedBuilder<? extends PedidosBaseGridRow> pedidosGrid) {
		pedidosGrid.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				final PedidoSugeridoBaseGridRow row = (PedidoSugeridoBaseGridRow) pedidosGrid.getSelectedRow();
				// F12 prints only with a selected order row; with Ctrl held it is ignored.
				if (row != null && e.keyCode == SWT.F12 && (e.stateMask & SWT.CTRL) == 0) {
					// F12: Incia la impresion
					fireImpresion();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent) {
		return new GridAnnotatedBuilder<>(parent, ItemPedidoSugeridoGridRow.class);
	}

	@Override
	protected <T extends ComprasBaseGridRow> ComprasCodeBarReaderHelper<T> createComprasCodeBarReaderHelper(Composite parent,
			GridAnnotatedBuilder<T> createdGridItemsValorcompras) {
		return new ComprasCodeBarReaderHelper<>(parent, createdGridItemsValorcompras);
	}

	@Override
	protected void addKeyListenerGrillaItemsValorCompras(GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid) {
		itemsValorComprasGrid.addKeyListener(new KeyAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void keyReleased(KeyEvent e) {
				// Here F12 and F8 work with or without a selected item; only ESC needs one.
				if (e.keyCode == SWT.F12 && (e.stateMask & SWT.CTRL) == 0) {
					// F12: Incia la impresión (si no esta apretado Ctrl)
					fireImpresion();
				}

				final ItemPedidoSugeridoGridRow row = (ItemPedidoSugeridoGridRow) itemsValorComprasGrid.getSelectedRow();
				if (row != null) {
					// ESC: Elimina las lineas no validas
					if (e.keyCode == SWT.ESC) {
						getItemsValorComprasView().eliminarLineasNoValidas();
					}
					else if (e.keyCode == 'r') {
						int stateMask = e.stateMask;
					}
				}

				// F8: Abre la reposición diferida
				if (e.keyCode == SWT.F8 && (e.stateMask & SWT.CTRL) == 0) {
					abrirReposicionDiferida();
				}
			}
		});
	}

	@Deprecated
	private void unificarPedidos() {
		// obtenemos todos los items
		final List<ItemPedidoSugeridoGridRow> rows = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getGridRows();
		// recorremos la lista de ítems
		final List<ItemPedidoSugeridoGridRow> aBorrar = new ArrayList<>();
		for (final ListIterator<ItemPedidoSugeridoGridRow> it = rows.listIterator(); it.hasNext();) {
			final ItemPedidoSugeridoGridRow row = it.next();
			// The inner scan starts at the current row's index, since previousIndex right after
			// next points at that row. Each row is therefore compared with itself and the rows
			// after it, and tengoQueUnificar rejects the self match. Merged rows are marked
			// discarded so the outer loop skips them, and removal waits until both loops finish.
			if (!row.isEditado() && !row.isDiscarded()) {
				// si la fila fue editada dejamos como está
				for (final ListIterator<ItemPedidoSugeridoGridRow> ittmp = rows.listIterator(it.previousIndex()); ittmp.hasNext();) {
					// para cada ítem nesto se vuelve a recorrer la lista para establecer qué se une
					final ItemPedidoSugeridoGridRow rowtmp = ittmp.next();
					if (tengoQueUnificar(row, rowtmp)) {
						unir(row, rowtmp);
						// en principio solo borro de la persistencia
						aBorrar.add(rowtmp);
						rowtmp.setDiscarded(true);
						logger.error("PARCHE: Se encontro duplicado el producto" + rowtmp.getNombreProducto());
					}
				}
			}
		}
		borrarDelPedido(aBorrar);
	}

	@Deprecated
	private boolean tengoQueUnificar(ItemPedidoSugeridoGridRow row, ItemPedidoSugeridoGridRow rowtmp) {
		// Rows merge only when they are not equal, neither is edited, and they share supplier and
		// product.
		if (!row.equals(rowtmp) && !row.isEditado() && !rowtmp.isEditado() && row.getProveedor().equals(rowtmp.getProveedor())
				&& row.getProducto().equals(rowtmp.getProducto())) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the numeric quantities of the second row into the first; the second row keeps its own
	 * values.
	 */
	@Deprecated
	private void unir(ItemPedidoSugeridoGridRow row, ItemPedidoSugeridoGridRow rowtmp) {
		// sumo los de tipo NRO de la segunda fila en la primera
		row.setCantidad(row.getCantidad().add(rowtmp.getCantidad()));
		row.setUnidadesVendidas(row.getUnidadesVendidas().add(rowtmp.getUnidadesVendidas()));
		row.setUnidadesVales(row.getUnidadesVales().add(rowtmp.getUnidadesVales()));
		row.setUnidadesEncargadas(row.getUnidadesEncargadas().add(rowtmp.getUnidadesEncargadas()));
		row.setUnidadesTransferencia(row.getUnidadesTransferencia().add(rowtmp.getUnidadesTransferencia()));
		row.setUnidadesAjusteStock(row.getUnidadesAjusteStock().add(rowtmp.getUnidadesAjusteStock()));
	}

	@Deprecated
	private void borrarDelPedido(List<ItemPedidoSugeridoGridRow> aBorrar) {
		// An order is saved once per removed row, so an order losing two rows is saved twice.
		final List<Valor> borrar = new ArrayList<>();
		for (final ItemPedidoSugeridoGridRow row : aBorrar) {
			final Valor val = row.getItemValor().getValor();
			final ItemValor iv = row.getItemValor();
			val.removeItemValor(iv);
			borrar.add(val);
			getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeRow(row);
		}

		for (final Valor val : borrar) {
			try {
				// A validation failure is printed and the remaining orders are still saved.
				getController().save(val);
			} catch (ValidationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @return último pedido sugerido utilizado
	 */
	private Valor getUltimoPedidoSugeridoUtilizado() {
		return getValorManager().getUltimoPedidoSugeridoEnUso(getNodoSesion());
	}

	/**
	 * Marca bloqueado o desbloquea pedido
	 *
	 * @param utilizado true para bloquear, false para desbloquear
	 */
	public void setPedidoSugeridoUtilizado(boolean utilizado) {
		// Does nothing when no order is selected. Locking marks and saves only the first selected
		// order, with the current sales point as its secondary entity, which is what the "Puesto:"
		// line in runOperation reads back. Unlocking clears every selected order, and only if this
		// helper locked one. Any save failure is logged, shown and rethrown unchecked.
		if (pedidosSugeridosSeleccionado != null && !pedidosSugeridosSeleccionado.isEmpty()) {

			// se bloquea el pedido actual
			Valor pedido = pedidosSugeridosSeleccionado.get(0);
			try {
				if (utilizado) {
					// se marca proteccion (editado)
					pedidoSugeridoBloqueado = true;
					pedido.setRepuesto(true);
					CommonDataProvider.getInstance().setCommonData(pedido);
					getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(pedido, getLocalSession().getPuestoVenta());
					getController().save(pedido);
				} else {
					// se desmarca proteccion (editado)
					if (pedidoSugeridoBloqueado) {
						pedidoSugeridoBloqueado = false;
						for (Valor ped : pedidosSugeridosSeleccionado) {
							ped.setRepuesto(false);
						}
						getController().save(pedidosSugeridosSeleccionado);
					}
				}
			} catch (Exception e) {
				logger.error(new StringBuilder("Error al grabar el Pedido Sugerido ").append(pedido).toString(), e);
				OptionDialog.openWarning("Error", "Error al grabar el Pedido Sugerido");
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void fireImpresion() {

		// Obtenemos los pedidos que se van a imprimir
		final List<Valor> valores = new ArrayList<>();
		// Selected order ids are joined with commas in grid order, e.g. ids 12 and 15 give
		// "12,15". The comma goes before every id except the first.
		String idsValores = "";

		List<Long> idsItemsValor = new ArrayList<>();

		for (final PedidoSugeridoBaseGridRow ped : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()) {
			if (ped.isSelected()) {
				// Armo un string con los ids de los pedidos seleccionados
				if (!valores.isEmpty()) {
					idsValores += ",";
				}
				idsValores = idsValores + ped.getValor().getId();
				valores.add(ped.getValor());
			}

		}

		// Item ids are sent only while the items grid is filtered; otherwise the list stays empty.
		if (itemsfiltrados) {
			// Agrego a la lista los items de la grilla
			for (final ItemPedidoSugeridoGridRow itemPedido : getItemsValorComprasView().getItemPedidoSugeridoComprasGrid()
					.getGridRows()) {
				idsItemsValor.add(itemPedido.getItemValor().getId());
			}
		}

		// The occurrence number is updated and changes are saved before the report is printed.
		if (valores.isEmpty()) {
			OptionDialog.openWarning("Error", "Debe seleccionar al menos 1 pedido.");
		} else {

			// Se actualiza el nro ocurrencia
			actualizarNroOcurrencia();

			// Se guardan los cambios en los pedidos
			guardarCambios(false);

			// Imprime el reporte.
			imprimirPedido(valores, idsValores, idsItemsValor, "Reporte de Pedidos Sugeridos",
					Acciones.RPT_PEDIDO_SUGERIDO, TipoValor.ID_PEDIDO_SUGERIDO);
		}
	}

	// Graba la confirmación del pedido sugerido
	// Retorna:
	// 1. OK si se grabo la confirmación
	// 2. ERROR si no se grabo la confirmación
	@SuppressWarnings("unchecked")
	@Override
	protected AbstractComprasHelper.Result confirmarOperacion() {

		// Starts true; any exception in the runnable sets it false.
		final boolean[] result = new boolean[] { Boolean.TRUE };

		IRunnableWithProgress runnable = monitor -> {
			try {
				result[0] = grabarConfirmacionPedidoSugerido(monitor);

				if (result[0]) {
					// The grids are cleared and the operation changed only after a successful
					// save, on the UI thread since the runnable runs under the progress dialog.
					Display.getDefault().syncExec(() -> {
						getPedidoView().clearActiveGrid();
						getItemsValorComprasView().clearActiveGrid();
						setReposicionSugerida(false, null, null, true);
						// Se posiciona en la operacion de pedidos activos
						TipoOperacion tipoOpera = (TipoOperacion) getController().getTipoOperacionProvider().getTipoOperacionManager()
								.findById(OperacionCompras.PEDIDOS_ACTIVOS.getId());
						ItemValorComprasController.getInstance().setTipoOperacion(tipoOpera);
					});

				}
			} catch (Exception e) {
				result[0] = false;
				e.printStackTrace();
				logger.error("Error al grabar la confirmación del pedido", e);
				Display.getDefault().syncExec(() -> {
					OptionDialog.openWarning("Error", e.toString());
				});
			}
		};
		runRunnableWithProgressBarForLongProcesss(true, false, runnable, "Procesando", getItemsValorComprasView(), logger);

		return result[0] ? AbstractComprasHelper.Result.OK : AbstractComprasHelper.Result.ERROR;

	}

	@Override
	public void fireBuscarProductos() {
		final ComprasProductoSearchDialog dialog = new ComprasProductoSearchDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), "", getProductoManager(), getNodoManager(), getGrupoManager(),
				getProveedorManager(), null, true);
		dialog.setCloseOnConfirm(true);
		dialog.open();

		// Continues when the dialog was confirmed, or when rows were selected even though it was
		// cancelled.
		if (dialog.getReturnCode() != Window.CANCEL || dialog.getRowSeleccionadas().size() > 0) {

			IRunnableWithProgress runnable = monitor -> {
				agregarDatos(dialog.getRowSeleccionadas(), dialog.keySM, dialog.keyDesc, monitor);
			};
			runRunnableWithProgressBar(false, false, runnable, "Calculando info adicional de productos seleccionados", logger,
					getItemsValorComprasView().getSite().getShell());
		}
	}

}
