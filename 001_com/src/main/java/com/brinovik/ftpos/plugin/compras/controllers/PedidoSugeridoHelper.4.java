package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;
import com.brinovik.util.Profiler;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Builds suggested purchase orders and their grid rows for continuous replenishment.
 */
public class PedidoSugeridoHelper extends AbstractComprasHelper {

    private boolean ignorarEditados;
    private boolean unificarRenglones;
    private boolean eliminarSinReposicion = false;


    /**
     * Builds the grid row for one suggested-order line: group, maker, offer, parent and cost with
     * VAT.
     */
    private ItemPedidoSugeridoGridRow armarItemGridRow(Nodo nodoSession, ItemValor iv) {
        procesarAnexos(iv);

        Producto ivProducto = iv.getProducto();
        NodoPorProductoReposicion nxprReponePorPadre = iv
                .getProducto().getNodoPorProdReposMasCercanoReponePorPadre();

        ItemPedidoSugeridoGridRow comprasGridRow = new ItemPedidoSugeridoGridRow(iv);

        Entidad proveedor = iv.getValor().getEntidad();

        // Without a group the error is logged and the row keeps no rubro.
        Grupo grupoUnico = (Grupo) getController().getGrupoManager().getGrupoUnico(
        		2L, ivProducto.getGruposProducto(), nodoSession);
        if (grupoUnico != null){
        	comprasGridRow.setRubro(grupoUnico.getNombreCorto());
        }
        else{
        	logger.error("El producto " + ivProducto + " No tiene Rubro asociado");
        }

        if (ivProducto.getFabricante() != null) {
            comprasGridRow.setFabricante(ivProducto.getFabricante().getNombreCorto());
        }

        List<NodoPorProductoOferta> listaOfertas = getProductoManager()
                .getNodoPorProductoOfertaManager()
                .findByProductoProveedor(ivProducto, proveedor, nodoSession);

        // Flags an offer when the product has any offer from this supplier in the session node.
        comprasGridRow.setConOferta(listaOfertas != null && listaOfertas.size() > 0);

        comprasGridRow.setTienePadre(nxprReponePorPadre != null &&
                nxprReponePorPadre.getProductoPadre() != null);

        // The returned row replaces the local one, so the later setters apply to it.
        comprasGridRow = getController().setInformacionCalculadaBaseItemRow(comprasGridRow, iv);
        comprasGridRow.setStockEnProveedor(iv.getStockEnProveedor());

        // Cost with VAT is computed only when absent and is stored back on the item. The tax is
        // the unit price times the product's VAT rate divided by BD_100, rounded half-up to 2
        // decimals. Without a rate the tax stays zero and the cost is the unit price at 2
        // decimals.
        if (iv.getPrecioCostoConIva() == null) {
        	BigDecimal iva = BigDecimal.ZERO;
        	BigDecimal alicuota = BigDecimal.ZERO;
    	    if ((iv.getProducto() != null) && (iv.getProducto().getNodoPorTipoAlicuotaIva() != null)) {
    	    	alicuota = iv.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
    	        iva = iv.getPrecioUnitario().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
    	    }
    		iv.setPrecioCostoConIva(iv.getPrecioUnitario().add(iva).setScale(2, RoundingMode.HALF_UP));
    	}
    	comprasGridRow.setCostoConIva(iv.getPrecioCostoConIva());

        return comprasGridRow;
    }

    @Override
    protected INodoPorProductoManager getNodoPorProductoManager() {
        return getController().getNodoPorProductoManager();
    }

    /**
     * Merges the restockable lines found between desde and hasta into the current suggested
     * orders, saves them as one operation, and flags the source vouchers as restocked.
     */
    public void completarReposicionContinua(Calendar desde, Calendar hasta, ProgressMonitor monitor,
            List<Valor> psConItemsInicializados, Boolean usarStockPendiente) throws Exception {

        monitor.beginTask("Obteniendo ítems nuevos para reposición continua...", 0);

        Nodo nodoSesion = getNodoSesion();
        List<Valor> pedidosSugerido = psConItemsInicializados;

        // With a null list the method loads the current suggested orders itself. Either way the
        // list is mutated, because new orders are appended to it, so it must accept additions.
        if (pedidosSugerido == null){
            pedidosSugerido = getPedidoSugeridoManager().getPedidosSugeridosInicializandoItems();
        }

        // Existing lines are unified and pruned before new items are merged, so the merge works on
        // the reduced set.
        if (unificarRenglones) {
        	unirItemsMismoProducto(pedidosSugerido, usarStockPendiente);
        }
        if (eliminarSinReposicion) {
        	eliminarItemsProductoSinReposicion(pedidosSugerido, usarStockPendiente);
        }

        String task = Profiler.start("Obtener ítems nuevos reposición continua");

        List<ItemValor> ivNuevos = getController().getCoreManager().getItemValorManager()
                .findItemsPedidoSugerido(nodoSesion, desde, hasta);

        Profiler.endLog(task, true);

        // Holds one grouped item per product, keyed by Producto equality. Each source line becomes
        // an origin relation of that item.
        Map<Producto, ItemValor> itemsAgrupados = new HashMap<Producto, ItemValor>(ivNuevos.size());
        Set<Valor> repuestos = new HashSet<Valor>();

        TipoOperacion opArmarReposicion = (TipoOperacion)getCoreManager().getOperacionManager()
                .getTipoOperacionManager().findById(TipoOperacion.ID_CFG_ARMAR_REPOSICION_CONTINUA);
        Map<Long , TipoOperaValor> mapSignoAcumulacionStockPorIdTipoValor = getCoreManager().getOperacionManager().
                getStockManager().getTipoValorPermitido(opArmarReposicion);

        monitor.done();

        String taskDetail = "Política reposición, proveedor forzado y Agrupar operaciones por productos de " + ivNuevos.size() + " productos - reposición continua";
        monitor.beginTask("Agrupando operaciones por productos de " + ivNuevos.size() + " productos", ivNuevos.size());
        task = Profiler.start(taskDetail);

        List<Producto> productos = getProductos(ivNuevos);
        getProductoManager().fillPoliticaReposicionYProvForzado(productos, nodoSesion);

        TipoRelacionItem triVPS = (TipoRelacionItem)getCoreManager().getItemValorManager().
                getTipoRelacionItemManager().findById(TipoRelacionItem.ID_VENTA_PEDIDO_SUGERIDO);

        for (ItemValor itemValor : ivNuevos){
            Valor valor = itemValor.getValor();
            // A null entry means the configuration operation does not allow this voucher type. Its
            // quantity is still grouped, but no category counter is set for it.
            TipoOperaValor tov = mapSignoAcumulacionStockPorIdTipoValor.get(valor.getTipoValor().getId());
            String modificaStock = tov != null ? tov.getModificaStock() : null;

            // Falls back to the plain quantity when no restock quantity was stored.
            BigDecimal cantidadAReponer = itemValor.getCantidadAReponer() != null
                                    ? itemValor.getCantidadAReponer()
            						: itemValor.getCantidad();

            // Types whose operation decreases stock count with the opposite sign, so they subtract
            // from the grouped totals.
            if (TipoOperacion.DISMINUYE.equals(modificaStock)) {
                cantidadAReponer = cantidadAReponer.negate();
            }

            if (modificaStock != null) {
                if (logger.isDebugEnabled()) {
                    String mensaje = "Comprobante: " + valor.getTipoValor().getNombre() + " "
                    		+ valor.getCodificacion();
                    mensaje = mensaje.concat(" - Producto a reponer: "
                    		+ obtNombreProducto(itemValor.getProducto()));
                    mensaje = mensaje.concat(" - Cantidad: "
                    		+ cantidadAReponer.intValue());

                    logger.debug(mensaje);
                }

                Long idTV = itemValor.getValor().getTipoValor().getId();

                // POS vales, customer or internal orders and their cancellations, branch transfers
                // and stock adjustments do not count as sold; every other counted type does.
                if (!TipoValor.ID_VALE_POS.equals(idTV)
                		&& !TipoValor.isTipoValorEncargoClienteOInterno(idTV)
                    && !TipoValor.isTipoValorAnulacionEncargoClienteOInterno(idTV)
                    && !TipoValor.isTipoValorTransferenciaASucursal(idTV)
                    && !TipoValor.isTipoValorAjusteDeStock(idTV)) {

                	// The ordered amount is taken out of the quantity only when it is positive and
                	// strictly smaller than it. With 10 to restock and 3 ordered, the item stores
                	// 7 and the ordered amount drops to zero. With 3 and 3, it stores 3 and the
                	// ordered amount stays as it was.
                	if (BigDecimalUtils.positive(itemValor.getCantidadEncargada()) && BigDecimalUtils.biggerThan(cantidadAReponer, itemValor.getCantidadEncargada())) {
                		itemValor.setCantidadAReponer(cantidadAReponer.subtract(itemValor.getCantidadEncargada()));
                        itemValor.setCantidadEncargada(BigDecimal.ZERO);
                	} else {
                		itemValor.setCantidadAReponer(cantidadAReponer);
                	}

                    // The sold quantity and the later amount to order both use the local value
                    // from before any subtraction above: 10 in that example, not 7.
                    itemValor.setCantidadVendida(cantidadAReponer);
                } else {

                    // Each excluded type fills only its own counter. A POS vale sets none and is
                    // only logged.
                    if (TipoValor.isTipoValorEncargoClienteOInterno(idTV) || TipoValor.isTipoValorAnulacionEncargoClienteOInterno(idTV)) {
                        itemValor.setCantidadEncargada(cantidadAReponer);
                    }

                    if (TipoValor.isTipoValorTransferenciaASucursal(idTV)) {
                        itemValor.setCantidadPorTransferencias(cantidadAReponer);
                    }

                    if (TipoValor.isTipoValorAjusteDeStock(idTV)) {
                        itemValor.setCantidadPorAjusteStockOReclamos(cantidadAReponer);
                    }

                    if (logger.isDebugEnabled()) {
                        StringBuilder mensajeTv = new StringBuilder();
                        mensajeTv.append("------ ");

                        if (StringUtils.isNotBlank(valor.getTipoValor().getDescripcion())){
                            mensajeTv.append("Es un ");
                            mensajeTv.append(valor.getTipoValor().getDescripcion());
                            mensajeTv.append(": ");
                        }
                        mensajeTv.append("la cantidad no suma en unidades vendidas");
                        logger.debug(mensajeTv.toString());
                    }
                }
            }

            // Every source voucher is flagged in memory and collected, whatever its type, so all
            // of them are persisted as restocked after the save.
            valor.setRepuesto(true);
            repuestos.add(valor);

            Producto producto = itemValor.getProducto();

            if (itemsAgrupados.containsKey(producto)) {
                if (logger.isDebugEnabled()){
                    logger.debug("------ Se agrega a un 'itemsAgrupados' anterior");
                }

                ItemValor myItem = itemsAgrupados.get(producto);
                BigDecimal cantidadPedir = cantidadAReponer;
                // The running amount to order grows by this line's signed quantity, and the
                // relation records that same quantity.
                myItem.setCantidadAPedir(cantidadPedir.add(myItem.getCantidadAPedir()));

                ItemValorRelacion ivr = myItem.addItemValorOrigen(itemValor,
                		cantidadPedir, triVPS);
                CommonDataProvider.getInstance().setCommonData(ivr);

                if (logger.isDebugEnabled()) {
                    logger.debug("------ Nueva cantidad a pedir del producto: " +
                            myItem.getCantidadAPedir().toString());
                }

                // Category totals treat a missing value as zero. Vale and ordered amounts skip
                // zeros; the other categories add any non-null value the line has.
                if (itemValor.getCantidadVendida() != null) {
                    BigDecimal cantVendidas = itemValor.getCantidadVendida();
                    myItem.setCantidadVendida(cantVendidas.add(BigDecimalUtils.nullValue(myItem.getCantidadVendida())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades Vendidas): " +
                                     myItem.getCantidadVendida().toString());
                    }
                }

                if (itemValor.getCantidadEnVale() != null && BigDecimalUtils.nonZero(itemValor.getCantidadEnVale())) {
                    BigDecimal cantEnVales = itemValor.getCantidadEnVale();
                    myItem.setCantidadEnVale(cantEnVales.add(BigDecimalUtils.nullValue(myItem.getCantidadEnVale())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades en Vales): " +
                                     myItem.getCantidadEnVale().toString());
                    }
                }

                if (itemValor.getCantidadEncargada() != null && BigDecimalUtils.nonZero(itemValor.getCantidadEncargada())) {
                    BigDecimal cantEncargadas = itemValor.getCantidadEncargada();
                    myItem.setCantidadEncargada(cantEncargadas.add(BigDecimalUtils.nullValue(myItem.getCantidadEncargada())));

                    if (logger.isDebugEnabled() ){
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades por Encargos): " +
                                     myItem.getCantidadEncargada().toString());
                    }
                }

                if (itemValor.getCantidadPorTransferencias() != null) {
                    BigDecimal cantXTransferencias = itemValor.getCantidadPorTransferencias();
                    myItem.setCantidadPorTransferencias(cantXTransferencias.add(BigDecimalUtils.nullValue(myItem.getCantidadPorTransferencias())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades por Transferencia): " +
                                     myItem.getCantidadPorTransferencias().toString());
                    }
                }

                if (itemValor.getCantidadPorAjusteStockOReclamos() != null) {
                    BigDecimal cantXAjusteStockOReclamos = itemValor.getCantidadPorAjusteStockOReclamos();
                    myItem.setCantidadPorAjusteStockOReclamos(cantXAjusteStockOReclamos.add(BigDecimalUtils.nullValue(myItem.getCantidadPorAjusteStockOReclamos())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades por Ajuste de Stock o por Reclamos): " +
                                     myItem.getCantidadPorAjusteStockOReclamos().toString());
                    }
                }

                if (itemValor.getCantidadPorFaltasEnOtroPedido() != null) {
                    BigDecimal cantFaltas = itemValor.getCantidadPorFaltasEnOtroPedido();
                    myItem.setCantidadPorFaltasEnOtroPedido(cantFaltas.add(BigDecimalUtils.nullValue(myItem.getCantidadPorFaltasEnOtroPedido())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades en Falta en otro Pedido): " +
                                     myItem.getCantidadPorFaltasEnOtroPedido().toString());
                    }
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("------ Se crea un nuevo 'itemsAgrupados'");
                }

                // For the first line of a product, a new grouped item is built from it and linked
                // with this line's quantity.
                ItemValor myItem = crearNuevoItemValor(itemValor);

                ItemValorRelacion ivr = myItem.addItemValorOrigen(itemValor,
                        cantidadAReponer, triVPS);
                CommonDataProvider.getInstance().setCommonData(ivr);

                itemsAgrupados.put(producto, myItem);

                if (logger.isDebugEnabled()) {
                    logger.debug("------ ------ Se agrupa el Producto: " +
                            obtNombreProducto(producto) + " - Cantidad: "
                            + myItem.getCantidad().toString());
                }
            }

            Profiler.endLog(task, true);
            monitor.worked(1);
        }

        monitor.done();

        taskDetail = "Aplicar anexos para " + ivNuevos.size() + " productos - Reposición continua";
        monitor.beginTask("Aplicando anexos para " + ivNuevos.size() +
                " productos - Reposición continua", ivNuevos.size());

        if (!ivNuevos.isEmpty()) {
            task = Profiler.start(taskDetail);
        }

        List<Producto> productosAgrupados = getProductos(itemsAgrupados.values());
        // Stock in visible deposits and the replenishment policy are loaded in bulk for the
        // grouped products before they are merged or sized below.
        getProductoManager().fillStock(productosAgrupados, nodoSesion,
                getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSesion));
        getProductoManager().fillPoliticaReposicionYProvForzado(productosAgrupados, nodoSesion);

        for (ItemValor item: itemsAgrupados.values()) {

            boolean bExistePedido = false;
            boolean bExisteItem = false;

            for (Valor ps: pedidosSugerido) {

                for (ItemValor itemRc: ps.getItemsValor()) {

                    // Matching is by product id against the first line found in any order. Edited
                    // lines are skipped unless ignorarEditados or unificarRenglones is set, and
                    // only one line receives the merge.
                    if (itemRc.getProducto().getId().equals(item.getProducto().getId()) &&
                            (BooleanUtils.isNotTrue(itemRc.getEditado()) || ignorarEditados || unificarRenglones)) {

                        bExisteItem = true;
                        logger.info("Agregando : " + item.getProducto().getNombreCorto() + " + " + item.getCantidad());
                        unir(item, itemRc, usarStockPendiente);
                        break;
                    }
                }

                if (bExisteItem){
                    break;
                }
            }

            // With no matching line, the item goes into the first order whose entity id equals its
            // own; otherwise its own voucher is added as a new order. In both cases it is sized
            // first and kept only when eliminarSinReposicion returns false for its quantity.
            if (!bExisteItem) {
                for (Valor ps: pedidosSugerido) {

                    if (ps.getEntidad().getId().compareTo(item.getValor().getEntidad().getId()) == 0) {

                        bExistePedido = true;
                        logger.info("Insertando por editado o nuevo Prod: " +
                                item.getProducto().getNombreCorto() + " + " + item.getCantidad());

                        obtenerCantidadesPorCriterioReposicion(item, usarStockPendiente);
                        if (!eliminarSinReposicion(item.getCantidad())) {
                        	ps.addItemValor(item);
                        }

                        break;
                    }
                }

                if (!bExistePedido) {
                    obtenerCantidadesPorCriterioReposicion(item, usarStockPendiente);
                    if (!eliminarSinReposicion(item.getCantidad())) {
                        pedidosSugerido.add(item.getValor());
                    }
                }
            }

            monitor.worked(1);
        }

        Profiler.endLog(task, true);
        monitor.done();

        int maxRetries = 4;

        if (!pedidosSugerido.isEmpty()) {
        	// Orders left without items stay in the list but are not saved.
        	List<Valor> pedidosConItems = pedidosSugerido.stream().filter(p -> (p.getItemsValor() != null && !p.getItemsValor().isEmpty())).collect(Collectors.toList());
        	if (!pedidosConItems.isEmpty()) {
        		TipoOperacion toArmarReposicionContinua = (TipoOperacion)
        		        getCoreManager().getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_ARMAR_REPOSICION_CONTINUA);
        		taskDetail = "Guardar Operación con Pedidos Sugeridos Reposición Continua con " + pedidosConItems.size() + " pedidos";
        	    monitor.beginTask("Registrando Operación 'Armar Reposición Continua' con " + pedidosConItems.size() + " pedidos",
                        5 + pedidosConItems.size());
        	    task = Profiler.start(taskDetail);

        	    // The first order opens the operation and the rest are attached to it. Each one
        	    // has its comprobante cleared.
        	    Iterator<Valor> pedidoSugeridoIterator = pedidosConItems.iterator();
        	    Valor ps = pedidoSugeridoIterator.next();
        	    ps.setComprobante(null);
                Operacion o = getCoreManager().getOperacionManager().obtenerOperacion(toArmarReposicionContinua,
                        ps, false);

                while (pedidoSugeridoIterator.hasNext()) {
                    ps = pedidoSugeridoIterator.next();
                    getCoreManager().getOperacionManager().addOperacionValor(o, ps);
                    ps.setComprobante(null);
                }

                logger.info("Se va a guardar la siguiente operación: " + o.toString() + " "
                		+ o.getDescription());
                logger.info("Comprobante: " + o.getComprobante());
                for (OperacionValor ov : o.getOperacionesValor()) {
                    logger.info("Operacion valor: " + ov.getValor());
                }

                boolean guardarTrazabilidad = false;
                getCoreManager().getOperacionManager().save(o, true, false, false,
                        guardarTrazabilidad, monitor);

                // The eliminated items are cleared from each voucher only after the save has
                // returned.
                for (final OperacionValor ov : o.getOperacionesValor()) {
                    ov.getValor().clearItemsValorEliminados();
                }

                monitor.worked(1);

                // Marca los comprobantes como repuestos en bloque, reintentando con espera aleatoria
                boolean success = false;
                // This marking is saved apart from the operation and after it. Each attempt evicts
                // and reloads every voucher, so the flag is checked against stored state. Only
                // vouchers not yet flagged are saved, in one batch. With maxRetries at 4 there are
                // up to five attempts, and each failure waits 500 to 999 ms.
                for (int retries = 0; retries <= maxRetries; retries++) {
                    try {
                        Set<Valor> repuestosFresh = new HashSet<Valor>();
                        for (Valor valor: repuestos) {
                            getValorManager().evict(valor);
                            Valor valorFresh = (Valor) getValorManager().findById(valor.getId());
                            if(BooleanUtils.isNotTrue(valorFresh.getRepuesto())){
                                valorFresh.setRepuesto(true);
                                repuestosFresh.add(valorFresh);
                            }
                        }
                        getCoreManager().getValorManager().save(repuestosFresh, false, false, false);
                        success = true;
                        break;
                    } catch (Throwable t) {
                        logger.error("Error al intentar guardar las marcas de repuesto. Reintento " + (retries + 1), t);
                        try {
                            Thread.sleep(new Random(System.currentTimeMillis()).nextInt(500) + 500);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                monitor.worked(1);
                // Si fallan todos los reintentos, se guarda cada comprobante por separado
                if (!success) {
                    for (Valor valor: repuestos) {
                        try {
                            getValorManager().evict(valor);
                            Valor valorFresh = (Valor) getValorManager().findById(valor.getId());
                            if(BooleanUtils.isNotTrue(valorFresh.getRepuesto())){
                                valorFresh.setRepuesto(true);
                                getCoreManager().getValorManager().save(valorFresh);
                            }
                            monitor.worked(1);
                        } catch (Throwable t) {
                            logger.error("Error al intentar guardar la marca de repuesto: "
                                            + valor, t);
                        }
                    }
                }
                monitor.done();
        	}
        }

        if (!ivNuevos.isEmpty()) {
            Profiler.endLog(task, true);
        }
    }

}
