package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.EclipseProgressMonitor;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.condicioncompra.CondicionCompraSearchDialog;
import com.brinovik.ftpos.commons.search.condicioncompra.CondicionCompraSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.PartInitException;

public class PedidoSugeridoHelper extends AbstractComprasHelper {

    /**
     * Supplier short names are appended on each product or supplier change, and duplicates are
     * kept.
     */
    private final List<String> proveedoresMarcados = new ArrayList<String>();
    private List<Valor> pedidosSugeridosSeleccionado;

    private void setReposicionSugerida(boolean buscarDatosNuevos, Calendar fechaProcesamiento, List<Valor> psConItemsInicializados, final Boolean usarStockPendiente) {

        // Controller listeners are detached while the views are rewired and reattached at the end,
        // so they do not react to this setup.
        getController().removeListeners();
        try {
            RCPUtils.showView("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview");
        } catch (PartInitException e) {
            logger.error("Error inicializando la vista", e);
        }
        // With no new data requested, only the listeners are reattached and the grid keeps its
        // current rows.
        if (buscarDatosNuevos){
        	Calendar ahora = Calendar.getInstance();
        	final Calendar haceXdias = fechaProcesamiento;
            IRunnableWithProgress runnable = new IRunnableWithProgress() { 
                public void run(IProgressMonitor monitor) { 
                	try {
                        ProgressMonitor eclipseProgMon = new EclipseProgressMonitor(monitor);
                        completarReposicionContinua(haceXdias, ahora, eclipseProgMon, psConItemsInicializados, usarStockPendiente);
                	} catch (Exception e1) {
                        logger.error("Error al completar la reposicion", e1);
                        OptionDialog.openWarning("Error", new StringBuilder("Error al completar la reposicion. ").append(e1.toString()).toString());
                	}
                }
            };
            runRunnableWithProgressBarForLongProcesss(true, false, runnable, "Procesando", getItemsValorComprasView(), logger);
        }

//		para ubicar correctamente la selccion horizontal en la grilla de items
        getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
            	// Handshake with the pedido grid listener: a click in the items grid sets this
            	// flag to false so the next pedido selection event is ignored once, and that
            	// listener then sets it back to true.
            	ejecutarSelectionListener = false;
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Iterator<IGridRow<ItemPedidoSugeridoGridRow>> it = selection.iterator();
                while (it.hasNext()) {
                    ItemPedidoSugeridoGridRow row = it.next().getRow();
                    // Fires the product change and totals only when the selection moves to a
                    // different row that has a product; lastItemSelectedRow is updated in every
                    // case.
                    if (lastItemSelectedRow != row && row.getProducto() != null) {
                        getController().fireProductoChanged(row.getProducto());
                        actualizarTotalesComprasView(row);
                    }
                    lastItemSelectedRow = row;
                }
            }
        });
        // Seleccion en la grilla de pedidos sugeridos
        getPedidoView().getSelectionProvider().addSelectionChangedListener(e -> {
    					// Skipped once right after an items grid selection, so the totals set
    					// there are not overwritten by the pedido row totals.
    					if (ejecutarSelectionListener) {
    						IStructuredSelection selection = (IStructuredSelection) e.getSelection();
    						Iterator<IGridRow<PedidoSugeridoBaseGridRow>> it = selection.iterator();
    						while (it.hasNext()) {
    							PedidoSugeridoBaseGridRow row = it.next().getRow();
    							actualizarTotalesComprasView(row);
    						}
        				}
    					ejecutarSelectionListener = true;
        });

        getPedidoView().addPropertyChangeListener(e -> {
			if ("selected".equals(e.getPropertyName())) {
				RCPUtils.imBusy(true);
				boolean selected = (Boolean) e.getNewValue();
				PedidoSugeridoBaseGridRow rowPedido = (PedidoSugeridoBaseGridRow) e.getSource();
				Valor valorPSProveedor = rowPedido.getValor();
				GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> gridItemPS = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid();
				// Unchecking a pedido first saves pending changes, then drops that supplier's
				// lines, matched by entity id. Checking it appends the supplier's lines, re-sorts
				// all lines by name and reloads the grid.
				if (!selected) {
					//Borro los items del proveedor
					guardarCambios(false);
					for (ItemPedidoSugeridoGridRow row : getItemsValorComprasView().getRowsReposicionSugerida()) {
						if (row.getItemValor().getValor().getEntidad().getId().equals(valorPSProveedor.getEntidad().getId())) {
							gridItemPS.removeRow(row);
						}
					}
				} else {
					//Agrego los items del proveedor
					List<ItemPedidoSugeridoGridRow> newRowsPS = getItems(valorPSProveedor, null);
					List<ItemPedidoSugeridoGridRow> allRowsPS = getItemsValorComprasView().getRowsReposicionSugerida();
					allRowsPS.addAll(newRowsPS);
					getController().ordenarItemsPorNombre(allRowsPS);
					gridItemPS.setGridRows(allRowsPS);
				}
				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
				actualizarTotalesComprasView(getPedidoView().getSelectedRow());
				RCPUtils.imBusy(false);
			}
		});

        getController().setGridViewPropertyChangeListener(event -> {
                final ItemPedidoSugeridoGridRow row = (ItemPedidoSugeridoGridRow) event.getSource();
                if ("selected".equals(event.getPropertyName())) {
                    if (row.getProducto() != null) {
                    	getController().getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(row.getProducto())));
                    }
                    // A checkbox change on an item row only moves the product selection; none of
                    // the edit handling below runs for it.
                    return;
                } 
                // A line with a product but no supplier takes the entity of the pedido it belongs
                // to.
                if (row.getProveedor() == null && row.getProducto() != null) {
                	row.setProveedor(row.getItemValor().getValor().getEntidad());
                }
                getController().fireProductoChanged(row.getProducto());
                // The supplier dialog opens only for non-blank text that differs from the short
                // name of the line's current supplier, so retyping the same name does nothing.
                if ("proveedorNombre".equals(event.getPropertyName()) && event.getNewValue() != null &&
                		!event.getNewValue().toString().equals(row.getItemValor().getValor().getEntidad().getNombreCorto().toString()) &&
                		event.getNewValue().toString().trim().length() > 0) {
                	seleccionarProveedor(event.getNewValue().toString(), row);
                }
                if ("nombreProducto".equals(event.getPropertyName()) && event.getNewValue() != null) {
                	// Dialogo de busqueda de producto para seleccionar un producto al cambiar el nombre del producto en la grilla de items pedido sugerido
                	ProductoSearchDialog productoDialog = new ProductoSearchDialog(getItemsValorComprasView().getViewSite().getShell(), 
                			event.getNewValue() != null ? event.getNewValue().toString() : "", getProductoManager(), getNodoManager());
                	ProductoSearchGridRow productoSearchGridRow = productoDialog.show();
                	if (productoSearchGridRow != null) {
                		Nodo nodoSesion = getNodoSesion();
                		Producto producto = productoSearchGridRow.getProducto();
                		ItemValor iv = row.getItemValor();
                		if (iv == null) {
                			Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavorito(producto, nodoSesion, false);
                			Valor pedidoSugerido = null;
                			if (proveedorFavorito != null) {
                            	// Busco el pedido del proveedor favorito, si no existe se crea
                				for (Valor ps : pedidosSugeridosSeleccionado) {
                					Entidad provPedido = ps.getEntidad();
                					if (proveedorFavorito.getId().equals(provPedido.getId())) {
                						pedidoSugerido = ps;
                						break;
                					}
                				}
                				if (pedidoSugerido == null) {
                					pedidoSugerido = crearValor(producto, proveedorFavorito);
                					pedidosSugeridosSeleccionado.add(pedidoSugerido);
                				}
                    		}
                    		iv = getValorManager().addItemValor(pedidoSugerido);
                    		// A new line starts at quantity 1, and its cost and purchase
                    		// conditions are filled in from the chosen product.
                    		iv.setCantidad(BigDecimal.ONE);
                    		iv.setProducto(producto);
                    		iv = getController().actualizarCostoYCondicionesDeCompra(iv);
                    		iv.updateItemValorPedido();
                		} else {
                			// Se trata de cambiar el producto del ItemValor
                			iv.setProducto(producto);
                			iv = actualizarProveedorFavoritoYCondiciones(iv);
                		}
	            		// The amount is quantity times unit price. Example: 3 × 12.50 = 37.50.
	            		iv.setMonto(iv.getCantidad().multiply(iv.getPrecioUnitario()));
	            		iv.setEditado(true);            
	            		proveedoresMarcados.add(iv.getValor().getEntidad().getNombreCorto());
	            		row.setProducto(productoSearchGridRow.getProducto());
	            		row.setNombreProducto(productoSearchGridRow.getDisplayText());
	            		row.setItemValor(iv);
	            		row.setModificado(true);
	    				// Se cargan los stocks del producto
	    				getProductoManager().fillStocksDepositosVisibles(row.getProducto(), getNodoSesion(), true, false);
	    				row.setStockPendiente(row.getProducto().getStockPendiente());
	    				actualizarGrillas();
	    				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().selectCell(row);
                	} else {
                		// On cancel, the previous product name is restored (when there was one)
                		// and the cell is reopened for editing.
                		if (event.getOldValue() != null) {
                			row.setNombreProducto(event.getOldValue().toString());
                		}
        				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().edit(row, "nombreProducto", null); // Volver a dejar el textbox de nombre producto editable al hacer click en Cancelar
                	}
                }

  		if ("cantidad".equals(event.getPropertyName()))
	               row.getItemValor().setCantidad(row.getCantidad());
	
	       // BigDecimal.equals also compares scale, so an edit from 10.0 to 10.00 still counts as
	       // a change and goes through the whole cost update.
	       if ("costo".equals(event.getPropertyName()) && !event.getNewValue().equals(event.getOldValue())) {
	               if (row.getItemValor().getItemValorPedido() == null)
	                       row.getItemValor().updateItemValorPedido();
	               limpiarCondicion(row);
	               row.getItemValor().getItemValorPedido().setCondicionManual(true);
	// si el nuevo costo supera el pvp, consulto antes de actualizar el costo
	               if (row.getPrecioVenta() != null && (row.getCosto().compareTo(BigDecimal.ZERO) <= 0 || row.getPrecioVenta() == null ||
	                               row.getPrecioVenta().compareTo(row.getCosto()) >= 0)) {
	                       row.getItemValor().setPrecioUnitario(row.getCosto());
	               } else {
	                       if (OptionDialog.openQuestion("Actualizacion Costo", "El costo ingresado supera el valor de PVP \u00bfConfirma la actualizacion?"))
	                               row.getItemValor().setPrecioUnitario(row.getCosto());
	                       else
	                               row.setCosto((BigDecimal) event.getOldValue());
	
	               }
	
	               BigDecimal iva = BigDecimal.ZERO;
	               BigDecimal alicuota = BigDecimal.ZERO;
	               if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
	                       alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
	                       // The rate is treated as a percent of the cost. Example: a cost of
	                       // 100.00 with an alicuota of 21 gives IVA 21.00 and a cost with IVA of
	                       // 121.00. This branch rounds only the sum, while the condition and
	                       // discount branches also round the IVA itself to 2 places.
	                       iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100);                               
	               }
	               row.getItemValor().setPrecioCostoConIva(row.getCosto().add(iva).setScale(2, RoundingMode.HALF_UP));
	               row.setCostoConIva(row.getItemValor().getPrecioCostoConIva());
	               row.setRentabilidad(row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));
	       }
	        //Si modifico la condicion
                if ("condicionesCompra".equals(event.getPropertyName()) && (row.getItemValor().getItemValorPedido() == null || row.getItemValor().getItemValorPedido().getCondicionProveedor() == null || event.getOldValue() == null ||
                      ((event.getNewValue() == null && event.getOldValue() != null) ||
                      !event.getNewValue().toString().equals(row.getItemValor().getItemValorPedido().getCondicionProveedor().getNombre())))) {
                    CondicionCompraSearchDialog condicionDialog = new CondicionCompraSearchDialog(getItemsValorComprasView().getViewSite().
                                    getShell(), getController().getNodoCondicionProveedorManager(), getNodoManager(), 0,
                                    event.getNewValue() != null ? event.getNewValue().toString() : "");
                    CondicionCompraSearchGridRow condicionCompraSearchGridRow = (CondicionCompraSearchGridRow) condicionDialog.show();
                    if (condicionCompraSearchGridRow != null) {
                        NodoCondicionProveedor condicionProveedor = (NodoCondicionProveedor) getController().getNodoCondicionProveedorManager().findById(condicionCompraSearchGridRow.getId());
                        getController().cambiarCondicionDeCompraDeItem(row.getItemValor(), condicionProveedor);
                        row.getItemValor().setEditado(true);
                        row.setCondicionManual(true);
                        row.getItemValor().getItemValorPedido().setCondicionManual(true);
                        ItemValorPedido ivpCondicion = row.getItemValor().getItemValorPedido();
                        row.setCondicionesCompraId(ivpCondicion.getCondicionProveedor().getId());
                        row.setCondicionesCompra(ivpCondicion.getCondicionProveedor().getNombre());
                        row.setCondicionCompra1(ivpCondicion.getDescuento1Esperado());
                        row.setCondicionCompra2(ivpCondicion.getDescuento2Esperado());
                        row.setCondicionCompra3(ivpCondicion.getDescuento3Esperado());
                        row.setCondicionCompra4(ivpCondicion.getDescuento4Esperado());
                        row.setCantidad1Esperado(ivpCondicion.getCantidad1Esperado());
                        row.setCantidad2Esperado(ivpCondicion.getCantidad2Esperado());
                        row.setPrecioBase(row.getItemValor().getPrecioCosto());
                        row.setEditado(true);

                    // The cost is recalculated from the row's discounts whether or not a condition
                    // was picked, and then the IVA and the margin are recalculated from it.
                    row.setCosto(aplicarDescuentos(row));

                    BigDecimal iva = BigDecimal.ZERO;
                    BigDecimal alicuota = BigDecimal.ZERO;
                    if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
                            alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
                            iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.setCostoConIva(row.getCosto().add(iva).setScale(2, RoundingMode.HALF_UP));
                    row.setRentabilidad(row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));

                        row.setModificado(true);
                        getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
                    } else {
                            // On cancel, the old condition text is restored only if there was one.
                            if (event.getOldValue() != null) {
                                    row.setCondicionesCompra(event.getOldValue().toString());
                            }
                    }
                }
                // Discount and quantity edits are compared as parsed Double values, so 10 and
                // 10.00 count as equal and are skipped; text that is not a number throws
                // NumberFormatException here.
                if ((event.getPropertyName().startsWith("condicionCompra") || event.getPropertyName().equals("cantidad1Esperado") || event.getPropertyName().equals("cantidad2Esperado"))&&
                	event.getNewValue() != null && event.getOldValue() != null &&
		                	!new Double(event.getNewValue().toString()).equals(new Double(event.getOldValue().toString()))){

                	ItemValorPedido ivpEsperado = row.getItemValor().updateItemValorPedido();
                	ivpEsperado.setDescuento1Esperado(row.getCondicionCompra1());
                	ivpEsperado.setDescuento2Esperado(row.getCondicionCompra2());
                	ivpEsperado.setDescuento3Esperado(row.getCondicionCompra3());
                	ivpEsperado.setDescuento4Esperado(row.getCondicionCompra4());
                	ivpEsperado.setCantidad1Esperado(row.getCantidad1Esperado());
                	ivpEsperado.setCantidad2Esperado(row.getCantidad2Esperado());
                	// A hand-typed discount no longer matches any named condition, so the
                	// condition link is dropped and the row's condition id and name are blanked
                	// below.
                	ivpEsperado.setCondicionProveedor(null);
                	row.getItemValor().setEditado(true);
                    row.setCondicionManual(true);
                    row.getItemValor().getItemValorPedido().setCondicionManual(true);
                    row.setEditado(true);
                    row.setModificado(true);

                    row.setCosto(aplicarDescuentos(row));
                    row.setCondicionesCompraId(null);
                    row.setCondicionesCompra("");


                    BigDecimal iva = BigDecimal.ZERO;
                    BigDecimal alicuota = BigDecimal.ZERO;
                    if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
                            alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
                            iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.setCostoConIva(row.getCosto().add(iva).setScale(2, RoundingMode.HALF_UP));
                    row.setRentabilidad(row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));
                    getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
                }
                if ("editado".equals(event.getPropertyName())) {
                	row.getItemValor().setEditado(row.isEditado());
                	row.setModificado(true);
                }
                // Every property change except the "selected" checkbox ends with a grid refresh
                // and a totals update for the edited row.
                getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
                actualizarTotalesComprasView(row);
        });

        getController().addListeners();
    }
    
    /**
     * Se muestra el dialogo de seleccion de proveedores y se ejecuta
     * afterSupplierChanged con el proveedor seleccionado.
     * @param filtro Filtro inicial para la búsqueda de proveedores
     * @param row Item cuyo proveedor se desea cambiar
     */
    public void seleccionarProveedor(String filtro, ItemPedidoSugeridoGridRow row) {
    	ProveedorSearchDialog dialog = new ProveedorSearchDialog(getItemsValorComprasView().getViewSite().getShell(), 
    			getProveedorManager(), getNodoManager(), 0, filtro, ProveedorSearchDialog.NODO_SEARCH_ENABLED);
    	ProveedorSearchGridRow proveedorSearchGridRow = (ProveedorSearchGridRow) dialog.show();
    	if (proveedorSearchGridRow == null)
    		return;
    	EntidadThin provElegido = (EntidadThin) proveedorSearchGridRow.getBaseEntity();
    	afterSupplierChanged(provElegido, row);
    }

    /**
     * Se cambia el proveedor del item por el elegido en la búsqueda.
     * @param provElegido Proveedor con el que se desea reemplazar
     * @param row Item a cambiar el proveedor
     */
    public void afterSupplierChanged(Entidad provElegido, ItemPedidoSugeridoGridRow row) {
		// Se cambia el proveedor al item.
		ItemValor itemValor = row.getItemValor();
        // Marca temporal en la observacion mientras se cambia el proveedor
        	String obs = itemValor.getObservacion();
        	// The previous observation is restored right after the supplier change, so the
        	// temporary mark does not persist.
        	itemValor.setObservacion("mod");
            cambiarProveedorYActualizarCondiciones(itemValor, provElegido);
            if (itemValor.getItemValorPedido() != null) {
            	// After a supplier change the line's condition counts as automatic again instead
            	// of manual.
            	itemValor.getItemValorPedido().setCondicionManual(false);
            }
        	itemValor.setObservacion(obs);
        	itemValor.setEditado(true);
            // The quantity is raised to at least 1. Example: 0 becomes 1, and 5 stays 5.
            itemValor.setCantidad(BigDecimal.ONE.max(itemValor.getCantidad()));
            itemValor.setMonto(itemValor.getCantidad().multiply(itemValor.getPrecioUnitario()));
            proveedoresMarcados.add(provElegido.getNombreCorto());
            
            BigDecimal iva = BigDecimal.ZERO;
            BigDecimal alicuota = BigDecimal.ZERO;
            if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
            	alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
            	// Here the IVA is computed on the unit price, not on the row cost. Example: 50.00
            	// at 21 gives 10.50 and a cost with IVA of 60.50.
            	iva = itemValor.getPrecioUnitario().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
            }                    	
            itemValor.setPrecioCostoConIva(itemValor.getPrecioUnitario().add(iva).setScale(2, RoundingMode.HALF_UP));                    
            itemValor.getValor().addObjetoAdicional(itemValor);
            // Changing the supplier saves the whole pedido immediately instead of waiting for a
            // save of the grid.
            grabarPedidosSugeridos(Arrays.asList(itemValor.getValor()), true);
			// Se cargan los stocks del producto
			getProductoManager().fillStocksDepositosVisibles(row.getProducto(), getNodoSesion(), true, false);
			row.setStockPendiente(row.getProducto().getStockPendiente());
			itemValor.setStockEnProveedor(row.getStockEnProveedor());
			actualizarGrillas();
	}

    private void llenarGrillaPedidoSugerido() {
        llenarGrillaPedidoSugerido(null);
    }

    /**
     * The monitor may be null; progress is reported only when one is given.
     */
    private void llenarGrillaPedidoSugerido(IProgressMonitor monitor) {
        List<ItemPedidoSugeridoGridRow> items = getItems(getPedidosMarcados(), monitor);
        if (monitor != null)
            monitor.subTask("Llenar Grilla de Items");
        getItemsValorComprasView().mergeRowsReposicionSugerida(items, true);
        if (monitor != null)
            monitor.worked(1);
    }

    /**
     * Collects the checked pedidos in grid order; the list is empty when none are checked.
     */
    private List<Valor> getPedidosMarcados() {
        List<Valor> pedidosMarcados = new ArrayList<>();
        for (PedidoSugeridoBaseGridRow pedido : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()) {
            if (pedido.isSelected()) {
                pedidosMarcados.add(pedido.getValor());
            }
        }
        return pedidosMarcados;
    }

    public void cargarGrillaPedidoSugerido(final List<Valor> psConItemsInicializados, final boolean usarStockPendiente) {
    	
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                try {
                	// The caller's list is kept by reference, so the pedidos created later for a
                	// favorite supplier are appended to that same list.
                	pedidosSugeridosSeleccionado = psConItemsInicializados;
                    // Total work units are 2 plus 4 for each pedido. Example: 3 pedidos give 2 +
                    // 12 = 14.
                    monitor.beginTask("Obteniendo Pedidos Sugeridos", 2 + pedidosSugeridosSeleccionado.size() * 4);
                    actualizarPedidoSugerido(monitor, usarStockPendiente);
                    monitor.worked(1);
                    monitor.done();
                } catch (Exception e) {
                    logger.error("Error al cargar la grilla del pedido sugerido", e);
                    OptionDialog.openWarning("Error", e.toString());
                }
            }
        };
        runRunnableWithProgressBarForLongProcesss(true, false, runnable, "Procesando", getItemsValorComprasView(), logger);
    }

}
