package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.model.FusionPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.FusionPedidoSugeridoDialog;
import com.brinovik.ftpos.plugin.compras.views.ReposicionDiferidaDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.BeanUtils;

/**
 * Helper de compras para el trabajo con pedidos sugeridos.
 */
public class PedidoSugeridoHelper extends AbstractComprasHelper {

	
	/**
	 * Pedidos sugeridos seleccionados con los que se trabaja
	 */
	private List<Valor> pedidosSugeridosSeleccionado;
	
	
	/**
	 * Ordenador de productos
	 *
	 */
	private class ProductoComparator implements Comparator<Producto>{
		
		/**
		 * Used as a multiplier on the name comparison; -1 reverses the order.
		 */
		public static final int ASCENDENTE = 1;
		public static final int DESCENDENTE = -1;
		
		private int orden = ASCENDENTE;
		
		public ProductoComparator(int orden) {
			this.orden = orden;
		}

		public int compare(Producto o1, Producto o2) {
			// Null products or names compare as equal. In the TreeSet this means a product with a
			// null name, or a name already present, is not added once the set holds any element.
			if (o1 != null && o1.getNombre() != null && o2 != null && o2.getNombre() != null) {
				return orden * o1.getNombre().compareTo(o2.getNombre());
			}
			return 0;
		}
		
	}
	
	/**
	 * Items eliminados manualmente por el usuario, se los almacena para borrarlos al grabar
	 */
	private final List<ItemValor> ipsEliminadosManualmente = new ArrayList<ItemValor>();

	/**
	 * Duplica el item seleccionado agregando un nuevo itemsPedidoSugerido el cual luego se puede editar pero no modificar sus datos base como el producto
	 */
	public void duplicarRow(){
		// The copy is inserted right below the selected row. With no selection, item is null and
		// the cast row fails.
		int intSelRow = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRowIndex();
		ItemPedidoSugeridoGridRow item = (ItemPedidoSugeridoGridRow)getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow();
		Valor pedidoSugerido = item.getItemValor().getValor();
		ItemValor itemValor = getValorManager().addItemValor(pedidoSugerido);
		itemValor.copyPropertiesFrom(item.getItemValor());
		itemValor.setProducto(item.getProducto());
		//descuentos
		ItemValorPedido ivp = itemValor.updateItemValorPedido();
		// Discount data is copied only when the source has it. Otherwise the new ItemValorPedido
		// keeps its defaults.
		if(item.getItemValor().getItemValorPedido()!=null){
			ItemValorPedido ivpOrigen = item.getItemValor().getItemValorPedido();
			ivp.setCondicionProveedor(ivpOrigen.getCondicionProveedor());
			ivp.setDescuento1Esperado(ivpOrigen.getDescuento1Esperado());
			ivp.setDescuento2Esperado(ivpOrigen.getDescuento2Esperado());
			ivp.setDescuento3Esperado(ivpOrigen.getDescuento3Esperado());
			ivp.setDescuento4Esperado(ivpOrigen.getDescuento4Esperado());
			ivp.setCantidad1Esperado(ivpOrigen.getCantidad1Esperado());
			ivp.setCantidad2Esperado(ivpOrigen.getCantidad2Esperado());
		}
		ItemPedidoSugeridoGridRow ipsgr = new ItemPedidoSugeridoGridRow(itemValor);
		Nodo nodoSesion = getNodoSesion();		
		// A failure while filling rubro, manufacturer or calculated data is only printed. The row
		// is still added.
		try {
			// 2: rubro, 3: fabricante
			Grupo rubro = (Grupo)getController().getGrupoManager().getGrupoUnico(2L,itemValor.getProducto().getGruposProducto(), nodoSesion);
			if(rubro!=null)
				ipsgr.setRubro(rubro.getNombreCorto());
			Grupo fabricante = (Grupo)getController().getGrupoManager().getGrupoUnico(3L,itemValor.getProducto().getGruposProducto(), nodoSesion);
			if(fabricante!=null)
				ipsgr.setFabricante(fabricante.getNombreCorto());
			ipsgr = getController().setInformacionCalculadaBaseItemRow(ipsgr, itemValor);
			// Marks the row as modified so the copy is included in the save.
			ipsgr.setModificado(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().addRow(intSelRow+1, ipsgr);
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().selectRow(ipsgr);
	}
	
	/**
	 * Elimina los items marcados como descartados o, si no hay ninguno, el item seleccionado.
	 */
	public void eliminarItem(){

		GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> grid = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid();
		//Tomo una copia para manipular la coleccion mientras se eliminan rows
		List<ItemPedidoSugeridoGridRow> itemList = new ArrayList<ItemPedidoSugeridoGridRow>();
		itemList.addAll(grid.getGridRows());
		// Discarded rows are removed first. The selected row is removed only when none were
		// discarded.
		Boolean marked  = false;
		for (ItemPedidoSugeridoGridRow item : itemList) {
			if(item.isDiscarded()){
				eliminarItem(item);
				marked = true;
			}
		}
		//Sin items marcados se elimina el seleccionado
		if(!marked){
			eliminarItem((ItemPedidoSugeridoGridRow) grid.getSelectedRow());
		}
		// After removal, if nothing is selected, the last row is selected.
		if(grid.getSelectedRowIndex()<0){
			grid.selectCell((ItemPedidoSugeridoGridRow) grid.getLastRow());
		}else{
			grid.selectCell((ItemPedidoSugeridoGridRow) grid.getSelectedRow());			
		}
		getController().getTotalesComprasView().clearActiveGrid();
		if(grid.getGridRows().size()>0){
			if(grid.getSelectedRow()!=null){
				// Totals and product change follow the selected row, else the first row. With an
				// empty grid, listeners get null.
				actualizarTotalesComprasView(((ItemPedidoSugeridoGridRow) grid.getSelectedRow()));
				getController().fireProductoChanged(((ItemPedidoSugeridoGridRow) grid.getSelectedRow()).getProducto());
			}else{
				actualizarTotalesComprasView(((ItemPedidoSugeridoGridRow) grid.getRow(0)));
				getController().fireProductoChanged(((ItemPedidoSugeridoGridRow) grid.getRow(0)).getProducto());
			}
		}else{
			getController().fireProductoChanged(null);
		}
	}

	/**
	 * Elimina un item  de la grilla (Eliminar Item)
	 * @param item El item a borrar
	 */
	private void eliminarItem(ItemPedidoSugeridoGridRow item) {
		// Null when nothing is selected. Nothing is removed.
		if(item == null)
			return;
		String mensaje= null;
		ItemValor itemValor = item.getItemValor();
		if(item.isValid()){
			// Confirmation is asked only for valid items with units on vale or encargo. Null
			// quantities are shown as 0.
			if(BigDecimalUtils.positive(itemValor.getCantidadEnVale()) || BigDecimalUtils.positive(itemValor.getCantidadEncargada())){
				String encargo = itemValor.getCantidadEncargada()==null?"0":itemValor.getCantidadEncargada().toString();
				String vale = itemValor.getCantidadEnVale()==null?"0":itemValor.getCantidadEnVale().toString();
				mensaje = "El producto " + item.getProducto().getNombreCorto() +"\n tiene " + encargo + " unidades con encargo y " + vale + " unidades con vale. \n\n\u00bfConfirma la eliminaci\u00f3n?"; 
			}
		}
		if(mensaje==null || OptionDialog.openQuestion("Eliminaci\u00f3n de Items", mensaje))
			eliminarRowPS(item);
	}
	
	/**
	 * Borra el registro del item y lo elimina de la tabla
	 * @param item Row a eliminar de la tabla
	 */
	private void eliminarRowPS(ItemPedidoSugeridoGridRow item) {
		Valor val = item.getItemValor().getValor();
		ItemValor iv = item.getItemValor();
		// The item is cancelled and detached from its order, and kept so the next save deletes it.
		iv.setEstadoItemValor(EstadoItemValor.CANCELADO);
		val.removeItemValor(iv, false);
		ipsEliminadosManualmente.add(iv);
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeRow(item);
		//Marca como modificado el pedido seleccionado del item y quita los pedidos que quedaron sin items
		for (PedidoSugeridoBaseGridRow pRow : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
			if(pRow.isSelected() && pRow.getValor().equals(val))
				pRow.setModificado(true);
			if(pRow.getValor().getItemsValor().isEmpty()){
				getPedidoView().getPedidosSugeridoBaseGridBuilder().removeRow(pRow);
			}
		}
	}
	
	/**
	 * Graba los items seleccionados del pedido sugerido como pedidos activos, fusionandolos con pedidos existentes si corresponde
	 * @param monitor Monitor de progreso
	 * @return true si se grabo correctamente
	 */
	public boolean grabarConfirmacionPedidoSugerido(IProgressMonitor monitor){
		setPedidoSugeridoUtilizado(false);
		List<ItemPedidoSugeridoGridRow> seleccionados = obtenerRowsSeleccionadas();
		Set<Entidad> proveedores = new HashSet<Entidad>();
		for (ItemPedidoSugeridoGridRow cgr : seleccionados) {
			// Rows with zero or negative quantity are marked discarded here, so the second loop
			// removes them instead of ordering them.
			if(cgr.getCantidad().compareTo(BigDecimal.ZERO) <= 0) {
				cgr.setDiscarded(true);
				continue;
			}
			if(!cgr.isDiscarded()) {
				Entidad proveedor = cgr.getItemValor().getValor().getEntidad();
				if(!proveedores.contains(proveedor))
					proveedores.add(proveedor);
			}
		}
		Map<Long, Pedido> pedidosFusion = obtenerPedidosExistentesAFusionar(proveedores);
		Map<Long, Talonario> mapTalonario = new HashMap<Long, Talonario>();
		List<ItemValor> ipsABorrar = new ArrayList<ItemValor>();
		monitor.beginTask("Grabando pedidos sugeridos...", seleccionados.size());
		try {
			for (ItemPedidoSugeridoGridRow cgr : seleccionados) {
				if(!cgr.isDiscarded()) {
					Pedido pedido = pedidosFusion.get(cgr.getProveedor().getId());
					ItemValor itemValor = cgr.getItemValor();
					Valor pedidoSugerido = itemValor.getValor();
					if(pedido == null) {
						monitor.subTask("Creando pedido activo");
						pedido = (Pedido) getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);
						getCoreManager().getGenericEntidadManager().setEntidadValor(pedido, pedidoSugerido.getEntidad());
						pedido.setTipoTransmision(getProveedorManager().getTipoTransmisionDelProveedor(pedidoSugerido.getEntidadThin(), getNodoSesion()));
						pedidosFusion.put(cgr.getProveedor().getId(), pedido);
					}
					monitor.subTask("Creando item: " + cgr.getProducto().getNombreCorto());
					boolean fusionado = false;
					ItemValor nuevoItemValor = itemValor;
					// Only the first existing item that can merge absorbs the quantity. Example: 5
					// already ordered plus 3 gives 8, and at unit price 10 the amount becomes 80.
					for (ItemPedido det : pedido.getItemsPedido()) {
						if(!getController().itemsPuedenFusionarse(det, nuevoItemValor))
							continue;
						BigDecimal cantidadAPedir = det.getCantidadAPedir();
						det.setCantidadAPedir(nuevoItemValor.getCantidadAPedir().add(cantidadAPedir));
						det.setMonto(det.getCantidadAPedir().multiply(det.getPrecioUnitario()));
						fusionado = true;
						break;
					}
					if(!fusionado) {
						ItemPedido iv = (ItemPedido) getCoreManager().getItemValorManager().crearItemValor(pedido.getTipoValor());
						BigDecimal cantidadAPedir = cgr.getCantidad();
						iv.setCantidadAPedir(cantidadAPedir);
						iv.setProducto(cgr.getProducto());
						iv.setValor(pedido);
						iv.setPrecio(cgr.getPrecioVenta());
						iv.setPrecioCosto(cgr.getPrecioBase());
						iv.setPrecioUnitario(cgr.getCosto());
						// Amount is quantity times unit cost, e.g. 4 x 2.50 = 10.00.
						iv.setMonto(cantidadAPedir.multiply(iv.getPrecioUnitario()));
						iv.setEditado(cgr.isEditado());
						if(itemValor.getItemValorPedido() != null) {
							ItemValorPedido ivp = iv.updateItemValorPedido();
							// Copies conditions and expected discounts, but not id, creator or
							// links, so the new item keeps its own identity and its link to the
							// new order.
							BeanUtils.copyProperties(itemValor.getItemValorPedido(), ivp, new String[]{"id", "usuarioCreacion", "itemValor", "remito", "factura"});
						}
						pedido.getItemsPedido().add(iv);
					}
					// Concepts are filled and recalculated after each item so the order totals
					// include every merged or added line.
					getCoreManager().getConceptoManager().fillValoresConcepto(pedido);
					getCoreManager().getConceptoManager().recalcularValoresConcepto(pedido);
					// The item leaves the suggested order, is cancelled and is queued so the save
					// deletes it.
					pedidoSugerido.removeItemValor(itemValor, false);
					itemValor.setEstadoItemValor(EstadoItemValor.CANCELADO);
					ipsABorrar.add(itemValor);
				} else {
					monitor.subTask("Eliminando item descartado");
					eliminarItem(cgr);
				}
				monitor.worked(1);
			}
			List<Operacion> operacionesPedidoSugerido = new ArrayList<Operacion>();
			List<Operacion> operacionesConfirmarPedidosSugeridos = new ArrayList<Operacion>();
			monitor.subTask("Generando operacion Armar Pedido");
			TipoOperacion toArmarPed = (TipoOperacion) getCoreManager().getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_ARMAR_PEDIDO);
			for (Pedido pedido : pedidosFusion.values()) {
				Operacion o = getCoreManager().getOperacionManager().obtenerOperacion(toArmarPed, pedido);
				for (OperacionValor ov : o.getOperacionesValor()) {
					// Clears the value state and sets the operation's state to ACTIVO, turning the
					// suggested items into an active order.
					ov.getValor().setEstado(null);
					ov.setEstado(new EstadoValor(EstadoValor.ACTIVO));
				}
				operacionesPedidoSugerido.add(o);
			}
			TipoOperacion toConfirmarRC = (TipoOperacion) getCoreManager().getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_CONFIRMAR_REPOSICION_CONTINUA);
			monitor.subTask("Generando operacion Reposicion Continua");
			for (Valor pedidoSugerido : pedidosSugeridosSeleccionado) {
				// Only suggested orders whose provider ended up with an order get a confirmation
				// operation.
				if(pedidosFusion.containsKey(pedidoSugerido.getEntidad().getId())) {
					Operacion crc = getCoreManager().getOperacionManager().obtenerOperacion(toConfirmarRC, pedidoSugerido);
					operacionesConfirmarPedidosSugeridos.add(crc);
				}
			}
			monitor.subTask("Grabando pedidos generados");
			// Manually removed items are deleted in the same save. The list is cleared so they are
			// not queued again.
			ipsABorrar.addAll(ipsEliminadosManualmente);
			ipsEliminadosManualmente.clear();
			getController().getPedidoActivoManager().guardar(operacionesPedidoSugerido, mapTalonario.values(), operacionesConfirmarPedidosSugeridos, ipsABorrar);
			monitor.done();
			return true;
		} catch (ValidationException e) {
			String serror = "";
			// Each entry in getErrors is cast to ValidationException and its message appended to
			// the warning text.
			for (Object obj : e.getErrors()) {
				serror = serror + ((ValidationException) obj).getMessage();
			}
			logger.error("Error de Validacion" + serror, e);
			OptionDialog.openWarning("Errores: " + e.getErrors().size(), serror);
			return false;
		} catch (Exception e) {
			logger.error("Error al grabar el Pedido Sugerido " + Arrays.toString(pedidosSugeridosSeleccionado.toArray()), e);
			OptionDialog.openWarning("Error", "Error al grabar el Pedido Sugerido");
			return false;
		}
	}
			
	/**
	 * Obtiene las rows seleccionadas
	 * @return
	 */
	protected List<ItemPedidoSugeridoGridRow> obtenerRowsSeleccionadas(){
		List<ItemPedidoSugeridoGridRow> seleccionados = new ArrayList<ItemPedidoSugeridoGridRow>();
		// Takes selected rows plus discarded ones, so discarded rows are always processed. With
		// nothing selected, every row is taken, discarded or not.
		boolean sinSeleccion = true;
		for (ItemPedidoSugeridoGridRow cgr : getItemsValorComprasView().getRowsReposicionSugerida()){
			if (cgr.isSelected()) {
				seleccionados.add(cgr);
				sinSeleccion = false;
			} else if (cgr.isDiscarded()) {
				seleccionados.add(cgr);
			}
		}
		//Sin seleccion se toman todas las rows
		if (sinSeleccion) {
			seleccionados.clear();
			seleccionados.addAll(getItemsValorComprasView().getRowsReposicionSugerida());
		}
		
		return seleccionados;
	}
	
	
	/**
	 * Obtiene los pedidos existentes a fusionar
	 * @param proveedores
	 *  	Proveedores existentes
	 * @return
	 */
	protected Map<Long, Pedido> obtenerPedidosExistentesAFusionar(final Set<Entidad> proveedores){
		final Map<Long, Pedido> pedidosFusion = new HashMap<Long, Pedido>();
		// syncExec runs the dialogs on the SWT UI thread and blocks until they close, so the map
		// is fully filled when returned even if the caller runs off the UI thread.
		Display.getDefault().syncExec(()->{
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			boolean preguntar = true;
			int opcion = -1;
			for (Entidad prov: proveedores) {
				List<Pedido> pedidoExistente = getController().getPedidoActivoManager().getPedidos(prov.getCodigo());
				if(pedidoExistente.isEmpty())
					continue;
				while (true) {
					if(preguntar) {
						LinkedHashMap<String, int[]> buttonData = new LinkedHashMap<String, int[]>();
				        buttonData.put("Si", new int[]{SWT.CTRL, 's'});
				        buttonData.put("&TODOS SI", new int[]{SWT.CTRL, 't'});
				        buttonData.put("TO&DOS NO", new int[]{SWT.CTRL, 'd'});
				        buttonData.put("&No", new int[]{SWT.CTRL, 'n'});
						OptionDialog ms = new OptionDialog(
								"@@AttentionThereAreActiveOrdersToTheSupplier", 
								null,
								MessagesManager.tra("@@WouldYouLikeToIncludeTheProductsInAnExistingOrder") + "(" + prov.getNombreCorto() + ")", 
								3, 
								buttonData, 
								0);
						opcion = ms.open();
						if(opcion == 1) {
							opcion = 0;
							preguntar = false;
						}
						else if(opcion == 2) {
							opcion = 3;
							preguntar = false;
						}
					}
					if (opcion == 3) break;
					if(opcion == 0) {
				    	FusionPedidoSugeridoDialog dialog = new FusionPedidoSugeridoDialog(shell, pedidoExistente, getController().getPedidoActivoManager());
						FusionPedidoSugeridoGridRow pedidoRow= (FusionPedidoSugeridoGridRow) dialog.show();
						if(pedidoRow!=null) {
							Pedido pedido = (Pedido)pedidoRow.getItem();
							// Keyed by the chosen order's entity id;
							// grabarConfirmacionPedidoSugerido looks orders up by provider id and
							// entity id, so these must match.
							pedidosFusion.put(pedido.getEntidad().getId(), pedido);
							break;
						}
					}
				}
			}
		});
		return pedidosFusion;
	}
	
	/**
	 * Metodo que setea los valores de los pedidos sugeridos en le grid que se van a procesar
	 * @param pedidos
	 */
	public void setRows(List<PedidoSugeridoBaseGridRow> pedidos){
        if (getPedidoView().getPedidosSugeridoBaseGridBuilder() != null){
            getPedidoView().getPedidosSugeridoBaseGridBuilder().setGridRows(pedidos);
            // Selects the first order only when the list has rows.
            if (!pedidos.isEmpty()) {
                getPedidoView().getPedidosSugeridoBaseGridBuilder().selectCell(pedidos.get(0));
            }
	
        }
	}
	
	
	/**
	 * Abre la ventana de reposicion diferida con los items seleccionados
	 */
	public void abrirReposicionDiferida() {
		List<ItemValor> seleccionados = new ArrayList<ItemValor>();
		for (ItemPedidoSugeridoGridRow item : getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getGridRows()){
			if(item.isSelected())
				seleccionados.add(item.getItemValor());
		}
		boolean bHayItemsSel = false;
		// Default 2 means the question was not asked. With no selected items the dialog still
		// opens, with an empty list and last argument true.
		int open = 2; 
		if(!seleccionados.isEmpty()) {
			open = OptionDialog.openQuestionWithCancelOption("Posee items seleccionados", "\u00bfDesea enviar los items seleccionados a Pedidos Diferidos?");
			bHayItemsSel = true;
		}
		// A result of 2 with items selected cancels. 0 passes false as the last argument. 1 passes
		// true and always reloads the grids afterwards.
		if(open != 2 || !bHayItemsSel){
	        ReposicionDiferidaDialog dialog = new ReposicionDiferidaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController(), getPedidoSugeridoManager(), getValorManager(), getProveedorManager() , seleccionados, open != 0); 
	        dialog.myShow();
	        if(dialog.huboRescate() || open == 1)
	        	recargarGrillas();
		}
		
	}
	

	@Override
	public SortedSet<Producto> getProductosInterconsultaStock() {
		SortedSet<Producto> productos = new TreeSet<Producto>(new ProductoComparator(ProductoComparator.ASCENDENTE));
		for (ItemPedidoSugeridoGridRow row : getItemsValorComprasView().getRowsSelectedPedidoSugerido()) {
			productos.add(row.getItemValor().getProducto());
		}
		return productos;
	}

	
	
	/**
	 * Actualizamos todos los totales al la view segun el proveedor
	 * @param proveedor
	 */
	public void actualizarTotalesComprasView(Entidad proveedor){
		// A null provider leaves the totals unchanged.
		if(proveedor!=null){
			List<ItemPedidoSugeridoGridRow> allRows = getItemsValorComprasView().getRowsReposicionSugerida();
			// Se quitan del cálculo los items descartados
			List<ItemPedidoSugeridoGridRow> nonDiscardedRows = new ArrayList<ItemPedidoSugeridoGridRow>();
			for(ItemPedidoSugeridoGridRow r : allRows)
				if(!r.isDiscarded())
					nonDiscardedRows.add(r);
			// Discarded rows are left out so totals reflect only what will be ordered.
			getTotalesComprasView().setTotalesCompras(getController().calcularTotalesPedidos(proveedor, nonDiscardedRows));
		}
	}
}
