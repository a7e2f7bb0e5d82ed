package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsClient;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.listaprecios.ListaPreciosSearchDialog;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.commons.ws.ResultadoConsultStockWS;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.webservice.views.ConsultaStockRespuestaWSDialog;
import com.brinovik.ftpos.plugin.compras.webservice.views.ConsultaStockRespuestaWSGridRow;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;

public class PedidoSugeridoHelper extends AbstractComprasHelper {




	private final List<String> proveedoresMarcados = new ArrayList<String>();






	public void reemplazarHijoXPadre() {
		boolean reemplazado=false;
		//Item que se encuentra seleccionado en la grilla "Reposición sugerida"
		ItemPedidoSugeridoGridRow row = (ItemPedidoSugeridoGridRow) getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow();
		logger.debug(new StringBuilder("REEMPLAZAR HIJO POR PADRE - Producto:").append(row!=null?row.getProducto().getId():"-").toString());
		if (row!=null) {
			Nodo nodoSesion = getNodoSesion();
			Producto producto = row.getProducto();
			getProductoManager().fillPoliticaReposicionYProvForzado(producto, nodoSesion);
			// This reads the replenishment policy filled in just above, so the fill call must stay
			// before it.
			if(producto.getNodoPorProdReposMasCercanoReponePorPadre() != null){
				//Llenar con stock
				getProductoManager().fillStock(producto, nodoSesion, getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSesion));
				//Tomo la fracción para saber si puedo reemplazar el producto hijo por un múltiplo del padre
				NodoPorProductoReposicion npprMasCercanoReponePorPadre = producto.getNodoPorProdReposMasCercanoReponePorPadre();
				if (npprMasCercanoReponePorPadre!=null) {
					//Obtengo el producto padre del item fraccionado seleccionado
					ProductoBase padre = npprMasCercanoReponePorPadre.getProductoPadre();
					if (padre!=null) {
						logger.debug(new StringBuilder("REEMPLAZAR HIJO POR PADRE - Producto Padre:").append(padre.getId()).toString());
						// The quantity is the child quantity divided by the parent's fraction,
						// rounded up, and never below 1. For example, 25 with a fraction of 10
						// gives 3, and 0 gives 1.
						ItemValor iv = row.getItemValor();
						//Cambio la cantidad a pedir, calculada en base a la fracción del producto seleccionado
						//Nunca se puede quedar sin pedir por lo que como mínimo siempre tiene que pedir 1 unidad
						iv.setCantidad(BigDecimal.ONE.max(row.getCantidad().divide(npprMasCercanoReponePorPadre.getFraccion(), 0, BigDecimal.ROUND_UP)));
						//Asigno el producto padre
						iv.setProducto(padre);
						getController().actualizarCostoYCondicionesDeCompra(iv);
						ProductoResultado resultado = ProductoResultado.crear().conOfertas();
						getProductoManager().fillProductos(nodoSesion, Arrays.asList(iv.getProducto()), resultado);
						// The grid row object stays in place and its properties are overwritten
						// from a freshly built row. Cost, conditions and offers must already be
						// loaded for the parent, which is why this runs after the calls above.
						BeanUtils.copyProperties(armarItemGridRow(nodoSesion, iv), row);
						row.setModificado(true);
						//Actualizo las grillas
						actualizarGrillas();
						getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
						reemplazado=true;
					}
				}
			}
			// This warning is shown both when the product has no replenish-by-parent policy and
			// when the policy has no parent product.
			if (!reemplazado) {
				logger.debug("REEMPLAZAR HIJO POR PADRE - FIN: no hay producto padre");
				OptionDialog.openWarning("Reponer por Padre", new StringBuilder("El producto seleccionado (").append(row.getProducto().getDescripcion()).append(") no tiene configurado un producto padre para la reposición.").toString());
			}
		} else {
			OptionDialog.openWarning("Reponer por Padre - Item No Seleccionado", "Debe seleccionar el item fraccionado que se desea reponer en base a su producto padre.");
		}
	}










	/**
	 * Copies the stock of the single queried node onto each row to change that has an item value,
	 * then refreshes both grids.
	 */
	private void completarStockInterconsultaStock(InterconsultaStockResult interconsultaStockResult
																								 , Long idNodo) {
		List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor= getItemsACambiarProveedor();





		logger.debug(new StringBuilder("Cantidad productos a cambiar proveedor :").append(itemsACambiarProveedor.size()).toString());








		for (ItemPedidoSugeridoGridRow itemPedidoRow : itemsACambiarProveedor) {
			logger.debug(new StringBuilder("Producto a modificar :").append(itemPedidoRow.getProducto().getNombre()).toString());
			if(itemPedidoRow.getItemValor() != null){//se verifica que se este mostrando en la grilla contad item

				BigDecimal stock  = interconsultaStockResult.getStock(itemPedidoRow.getProducto().getId(), idNodo);
				logger.debug(new StringBuilder("Stock :").append(stock.toString()).toString());
				itemPedidoRow.setStockEnProveedor(stock);
				itemPedidoRow.setModificado(true);
			}
		}
		getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
	}

	/**
	 * The dialog opens even when only one supplier exists. It does not open when there are none,
	 * and null is returned in that case and on cancel, so the caller shows the warning.
	 */
	public EntidadThin findProveedoresConfiguradosWSStock() {
		List<EntidadThin>  proveedores = getProveedorManager().findProveedoresConsultaStock();
		EntidadSearchDialog dialog = new EntidadSearchDialog(EntidadThin.class
				, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
				,proveedores);
		dialog.setConfirmWhenUniqueResult(false);
		dialog.setOpenWhenNoResults(false);
		EntidadSearchGridRow entRow= (EntidadSearchGridRow)dialog.show();

		EntidadThin proveedor = null;
		if (entRow != null) {
			proveedor= (EntidadThin)entRow.getEntidad();
		}
		return  proveedor;
	}


	public void buscarStockEnProveedor() {
		final EntidadThin proveedor= findProveedoresConfiguradosWSStock();

		if (proveedor ==  null) {
			logger.warn("No se encontraron proveedores configurados para la consulta de Stock en el Proveedor");
			NotifierDialog.notify("@@Attention", "@@NoSuppliersConfiguredForStockService", NotificationType.WARN);
			return;
		}
		List<Producto> productos = obtenerProductosGrilla(getItemsValorComprasView().getRowsSelectedPedidoSugerido());
		EntidadThin entidad = getProveedorManager().getEnteValidadorConsultaStock(proveedor);








		// The validating entity's type decides the path: a node uses interconsulta de stock, and
		// an ente validador uses the supplier's web service. A null entity or any other type does
		// nothing and shows no message.
		if ((entidad != null) && (entidad.getTipoEntidad()!= null) && (entidad.getTipoEntidad().getId().equals(TipoEntidad.ID_NODOS))) {
			interconsultaStockCompletarStockEnProveedor(entidad.getId(), productos);

		}

		if ((entidad != null) && (entidad.getTipoEntidad()!= null) && (entidad.getTipoEntidad().getId().equals(TipoEntidad.ID_ENTE_VALIDADORES))) {
			consultaStockWSProveedor(entidad,false,proveedor);

		}
	}

	private void consultaStockWSProveedor(EntidadThin entidadValidadora, Boolean cambiarProveedor, Entidad provElegido) {
		HashMap<ProductoBase, Integer> productosCant = new HashMap<ProductoBase, Integer>();
		List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor= getItemsACambiarProveedor();
		// Rows are cleared to zero before the query so that products missing from the response
		// don't keep an old value. Only rows whose item has an itemValorPedido are cleared.
		limpiarStockProductosNoEncontadosWS();
		for (ItemPedidoSugeridoGridRow row: itemsACambiarProveedor) {
			// Products without a barcode are never sent to the supplier. The map is keyed by
			// product, so two rows for the same product send only the last row's quantity, and
			// intValue drops any decimals.
			if (StringUtils.isNotEmpty(row.getProducto().getCodigoBarra()))
				productosCant.put(row.getProducto(),row.getCantidad().intValue());
		}
		if (!CollectionUtils.isEmpty(productosCant)) {
			NodoPorEntidad npe = getNodoPorEntidadManager().findByNode(entidadValidadora, getNodoSesion());
			IWebServicesProveedores proveedorWS = getController().getProveedorWS(npe.getTipoFormato());
			List<ResultadoConsultStockWS> resultado = null;
			logger.debug(new StringBuilder("Proveedor WS ").append(proveedorWS).toString());
			if (proveedorWS!= null) {
				resultado= proveedorWS.consultaDisponibilidadProducto(npe, productosCant);
			}
			// A null result means either that no web service exists for this format or that the
			// call returned nothing. Both cases give the same error and leave the grids untouched.
			if ((resultado == null) || (resultado.isEmpty()))  {
				logger.error("Error al acceder al servicio web del proveedor. Revise si hay acceso a internet.");
				NotifierDialog.notify("@@ErrorEnServicioWeb","@@NoSePudoRealizarConsultaStockProveedor",NotificationType.ERROR);
				return;
			} else {
				logger.debug("Se accedió correctamente al servicio web del proveedor");
			}
			completarStockConsultaWSProveedor(entidadValidadora, resultado,cambiarProveedor,provElegido);
		}

	}

	private void completarStockConsultaWSProveedor(EntidadThin entidadValidadora, List<ResultadoConsultStockWS> resultado,Boolean cambiaProveedor,Entidad provElegido) {

		List<ConsultaStockRespuestaWSGridRow> rowsResultado = crearRowsResultadoWS(resultado);
		ordenar(rowsResultado);
		if (rowsResultado.size()>0) {


			ConsultaStockRespuestaWSDialog dialog = new ConsultaStockRespuestaWSDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
					, rowsResultado);
			int respuesta = dialog.show();
			// A dialog answer of 1 cancels: no row is modified and the grids are not refreshed.
			if (respuesta == 1) {
				NotifierDialog.notify("@@WebService","@@VendorResponseInputWasCanceled", NotificationType.INFO);
				return;
			}


			List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor= getItemsACambiarProveedor();

			logger.debug(new StringBuilder("Cantidad productos a cambiar proveedor :").append(resultado.size()).toString());
			List<ItemPedidoSugeridoGridRow> itemsActualizar = new ArrayList<>();
			List<ItemPedidoSugeridoGridRow> itemsOtroProv = new ArrayList<>();
			for (ResultadoConsultStockWS res: resultado) {

				// Solo se actualiza la primera fila del producto consultado
				for (ItemPedidoSugeridoGridRow row: itemsACambiarProveedor) {
					if (row.getProducto().getId().equals(res.getProducto().getId()) ) {
						logger.debug(new StringBuilder("Producto a modificar :").append(row.getProducto().getNombre()).toString());
						logger.debug(new StringBuilder("Stock :").append(res.getResultado()).toString());
						BigDecimal stock = BigDecimal.ZERO;





						if (res.getEstado().equals(ResultadoConsultStockWS.DISPONIBLE)) {
							// Rows the supplier reports as DISPONIBLE get a fixed stock of 99999,
							// because the result is read only by its state here. Every other state
							// leaves the stock at zero.
							stock = new BigDecimal(99999);
							// The chosen supplier is dereferenced only when cambiaProveedor is
							// true, thanks to short-circuit evaluation. buscarStockEnProveedor
							// passes false, so both lists stay empty and only the stock column
							// changes.
							if ((cambiaProveedor) &&  (!provElegido.equals(((ItemValor)row.getItemValor()).getValor().getEntidad()))) {
								// Available products currently bought from another supplier are
								// queued to move to the chosen supplier.
								itemsActualizar.add(row);
							}
						} else {
							if ((cambiaProveedor) && (row.getProveedor().getId().equals(provElegido.getId()))) {
								// Unavailable products whose current supplier is the chosen one
								// are queued to move to the next supplier by priority.
								itemsOtroProv.add(row);
							}
						}
						row.setStockEnProveedor(stock);
						row.setModificado(true);
						// Only the first row matching the product takes the result. Later rows for
						// the same product keep whatever they had.
						break;
					}
				}

			}
			if ((cambiaProveedor) && (itemsActualizar.size()>0) && (provElegido != null)) {
				for (ItemPedidoSugeridoGridRow ivRow: itemsActualizar) {
					cambiarProveedorYActualizarCondiciones(((ItemValor) ivRow.getItemValor()), provElegido);
					ivRow.getItemValor().setEditado(true);
					ivRow.setModificado(true);
				}
				// The short name is added on every run that moves items, so the list can hold the
				// same supplier more than once.
				proveedoresMarcados.add(provElegido.getNombreCorto());
			}
			if ((cambiaProveedor) && (itemsOtroProv.size()>0) && (provElegido != null)) {
				for(ItemPedidoSugeridoGridRow ivRow : itemsOtroProv){
					cambiarSiguienteProveedorPrioridad(ivRow, provElegido);
					ivRow.getItemValor().setEditado(true);
					ivRow.setModificado(true);
				}
			}

			// The order is flagged as edited only when suppliers could have changed. A plain stock
			// query just refreshes.
			if ((cambiaProveedor) ) {
				setPedidoSugeridoEditado(true);
				actualizarGrillas();
			}
			getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
			getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();



		} else {
			logger.error("Error al acceder al servicio web del proveedor.");
			NotifierDialog.notify("@@ErrorEnServicioWeb","@@NoSePudoRealizarConsultaStockProveedor",NotificationType.ERROR);
			return;

		}

	}

	/**
	 * Sorts by product name. Every name must be non-null or compareTo throws.
	 */
	private void ordenar(List<ConsultaStockRespuestaWSGridRow> rows){
		Collections.sort(rows,(ConsultaStockRespuestaWSGridRow r1, ConsultaStockRespuestaWSGridRow r2) -> {
			String prod1 = r1.getNombreProducto();
			String prod2 = r2.getNombreProducto();
			return prod1.compareTo(prod2);
		});
	}

	private List<ConsultaStockRespuestaWSGridRow> crearRowsResultadoWS(List<ResultadoConsultStockWS> resultado) {
		List<ConsultaStockRespuestaWSGridRow> list = new ArrayList<>();
		ConsultaStockRespuestaWSGridRow row = null;
		for (ResultadoConsultStockWS res: resultado) {
			row = new ConsultaStockRespuestaWSGridRow();
			row.setNombreProducto(res.getProducto().getNombre());
			row.setCantConsultada(res.getCantidadConsultada());
			row.setEstado(res.getEstado());
			row.setObservaciones(res.getObservaciones());
			row.setOfertas(res.getOfertas());
			list.add(row);
		}
		return list;
	}

	private InterconsultaStockResult interConsultaStockRestTemplate(List<Producto> productos,
																																	Long idNodo ){
	    // The query is filtered to the same node it is sent to, so the result holds that node's
	    // stock only.
	    List<Long> nodosAFiltrar = new ArrayList<Long>();
	    nodosAFiltrar.add(idNodo);
	    InterconsultaStockResponseWS interconsultaStockResponseWS = getInterconsultaStockWsManager().interconsultaStock(idNodo, productos, nodosAFiltrar);
	    if (interconsultaStockResponseWS != null && interconsultaStockResponseWS.isOk()){
	   	 logger.debug("Se accedió correctamente al servicio web de interconsulta de stock");
	        InterconsultaStockResult interconsultaStockResult = new InterconsultaStockResult(interconsultaStockResponseWS.getStockProductosSucursales());
	        return interconsultaStockResult;
	    }else {
	   	        // Null tells the caller the service failed. The caller then reports the error.
	   	        return null;
	    }
	}

	private void limpiarStockProductosNoEncontadosWS() {
		for (ItemPedidoSugeridoGridRow itemPedidoRow : getItemsACambiarProveedor()) {
			if (itemPedidoRow.getItemValor().getItemValorPedido() != null) {
				itemPedidoRow.setStockEnProveedor(BigDecimal.ZERO);
			}
		}
	}

	private void interconsultaStockCompletarStockEnProveedor(Long idNodo, List<Producto> productos) {
		if (!CollectionUtils.isEmpty(productos))  {
			InterconsultaStockWsClient icswc = new InterconsultaStockWsClient (getLocalSession());
			List<DetallesPorNodoJS> detallesPorNodoJS=null;

			// The API is tried first. If it returns nothing, or its transform yields null, the
			// REST template call is used as a fallback.
			detallesPorNodoJS = icswc.interconsultaStockConApiIds(getNodoSesion(), productos, Arrays.asList(idNodo));
			InterconsultaStockResult interconsultaStockResult = null;
			if (detallesPorNodoJS != null && !detallesPorNodoJS.isEmpty()) {
				interconsultaStockResult = icswc.transformJSAPI(detallesPorNodoJS);
			}
			if(interconsultaStockResult == null) {
				interconsultaStockResult=interConsultaStockRestTemplate(productos,idNodo );
			}
			if(interconsultaStockResult == null) {
				logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.");
				// The notice is posted through asyncExec so it runs on the UI thread even if this
				// method is called from another thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(()->{
					NotifierDialog.notify("@@ErrorEnServicioWeb","@@NoSePudoRealizarInterconsultaStock", NotificationType.ERROR);
				});
				return;
			} else {
				logger.debug("Se accedió correctamente al servicio web de interconsulta de stock");
			}
			// If no product has stock at all, rows are cleared to zero instead of being left with
			// old values.
			if (interconsultaStockResult.hasAnyStocks()) {
				completarStockInterconsultaStock(interconsultaStockResult, idNodo);
			} else {
				limpiarStockProductosNoEncontadosWS();
			}
		}

	}

	/**
	 * Permite mostrar el diálogo de búsqueda de listas de precios habiendo completado un producto
	 */
	public void mostrarProveedores(){

		INodoGrupoListaProveedorManager  grupoListaProveedorManager = getNodoGrupoListaProveedorManager();

		Nodo nodoSession = getNodoSesion();

		ProductoResultado resultado = ProductoResultado.crear().conItemListaPrecio();

		Producto producto = ((ItemPedidoSugeridoGridRow)getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow()).getItemValor().getProducto();

		getProductoManager().fillProductos(nodoSession, Arrays.asList(producto), resultado);



		ListaPreciosSearchDialog dialog = new ListaPreciosSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
																	   getProveedorManager(),
			   														   ((ItemPedidoSugeridoGridRow)getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow()).getProducto(),
																	   grupoListaProveedorManager,
																	   nodoSession,
																	   null);
		IProductoManager.SearchListener searchListener= new IProductoManager.SearchListener() {

			@Override
			public void similaritySearchEvent() {
				NotifierDialog.notify("@@PriceLists", "@@NoListsWereFoundForThisProduct", NotificationType.WARN);
			}
		};
		// The listener is registered only while the dialog is used and removed afterwards, so
		// later searches don't raise this notice.
		grupoListaProveedorManager.addSearchListener(searchListener);







		dialog.show();


		// The selected row is read again after the dialog closes to get the row the new supplier
		// applies to.
		cambiarProveedorListaPrecios(dialog.getProveedor(), ((ItemPedidoSugeridoGridRow)getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow()));



		grupoListaProveedorManager.removeSearchListener(searchListener);





	}


	private void cambiarProveedorListaPrecios(Entidad proveedor, ItemPedidoSugeridoGridRow selectedRow) {
		// Nothing happens if the dialog was cancelled, the row has no supplier, or the same
		// supplier was chosen again.
		if ((proveedor != null)




				&& (selectedRow != null) && (selectedRow.getProveedor() != null)

				&& (!((ItemPedidoSugeridoGridRow)selectedRow).getProveedor().getId().equals(proveedor.getId()))) {
			cambiarProveedorYActualizarCondiciones(((ItemValor)((ItemPedidoSugeridoGridRow)selectedRow).getItemValor()), proveedor);
			((ItemPedidoSugeridoGridRow)selectedRow).getItemValor().setEditado(true);
			((ItemPedidoSugeridoGridRow)selectedRow).getItemValor().getValor().addObjetoAdicional(((ItemPedidoSugeridoGridRow)selectedRow).getItemValor());
			// The order is saved immediately, so the supplier change is persisted and not just
			// shown in the grid.
			grabarPedidosSugeridos(Arrays.asList(((ItemPedidoSugeridoGridRow)selectedRow).getItemValor().getValor()), true);
			//Actualizo las grillas
			actualizarGrillasSinBD();
		}
	}

	/**
	 * Permite quitar los ítems con cantidad negativa o cero de los valores en caso de que así se especifique.
	 */
	public void limpiarCampos() {
		// The question is asked once. Answering no removes nothing, but the grids are still
		// refreshed.
		boolean opcion = OptionDialog.openQuestion("Limpieza de Campos",
										"¿Desea eliminar las líneas con cantidades en cero o negativo?");
		List<ItemPedidoSugeridoGridRow> items = getItemsValorComprasView().getRowsReposicionSugerida();
		for(ItemPedidoSugeridoGridRow item: items){
			//Si se seleccionó borrar y el ítem tiene una cantidad <= 0 se elimina
			if(opcion && BigDecimal.ZERO.compareTo(item.getCantidad()) >= 0){
				Valor val =  item.getItemValor().getValor();
				val.removeItemValor(item.getItemValor());

				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeRow(item);
				//Obtengo la fila del pedido de la cuál pasa a estar en blanco
				for(PedidoSugeridoBaseGridRow pRow:getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
					if(pRow.isSelected() && pRow.getValor().equals(val)){
						pRow.setModificado(true);
					}
					//En caso de que el valor no tenga ítems se quita de la grilla
					if(pRow.getValor().getItemsValor().isEmpty()){
						getPedidoView().getPedidosSugeridoBaseGridBuilder().removeRow(pRow);
					}
				}
			}
		}
		actualizarGrillas();
	}


}
