package com.brinovik.ftpos.impl.compras.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.compras.RemitoDeRecepcion;
import com.brinovik.ftpos.compras.manager.IRecepcionPedidoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class RecepcionPedidoManager extends SimpleManager<Pedido> implements IRecepcionPedidoManager {
	private ICoreManager         coreManager;
	private ITalonarioManager    talonarioManager;
	
	private TipoOperacion tipoOpRecibir = null;

	public RecepcionPedidoManager() {
		super(Pedido.class);
	}
	
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}
	
	private IValorManager getValorManager() {
		return coreManager.getValorManager();
	}

	private IItemValorManager<ItemValor> getItemValorManager() {
		return coreManager.getItemValorManager();
	}
	
	private IOperacionManager getOperacionManager(){
		return coreManager.getOperacionManager();
	}
	private IStockManager getStockManager(){
		return getOperacionManager().getStockManager();
	}

	private ITipoBasicNodoManager<EstadoValor> getEstadoValorManager(){
		return coreManager.getEstadoValorManager();
	}
	
	private Nodo getNodoSesion() {
		return coreManager.getNodoManager().getNodoSesion();
	}
	
	public ITalonarioManager getTalonarioManager() {
		return talonarioManager;
	}
	
	public void setTalonarioManager(ITalonarioManager talonarioManager) {
		this.talonarioManager = talonarioManager;
	}

	@Override
	public TipoOperacion getTipoOperacionRecibir(){
		// Loaded once per instance and reused. confirmarRecepcionCompleta obtains it through
		// this method.
		if(this.tipoOpRecibir==null){
			this.tipoOpRecibir = this.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE_NUEVO);
		}
		return this. tipoOpRecibir;
	}

	@Override
	public List<Pedido> getPedidos() {
		return getPedidos(null);
	}

	@Override
	public List<Pedido> getPedidos(String codigoProveedor) {
		TipoValor tvPedido = coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_PEDIDO_A_PROVEEDOR);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tipoValor", tvPedido);
		params.put("nodoCreacion", getNodoSesion());
		// Pedidos in any of these states are listed, both pending and partially received.
		List<Long> idsEstados =
				Arrays.asList(EstadoValor.RECIBIDO_PMENTE,
						      EstadoValor.RECIBIDO_PMENTE_SIN_FACTURA,
						      EstadoValor.PENDIENTE,
						      EstadoValor.PENDIENTE_SIN_FALTAS);
		List<EstadoValor> estados = coreManager.getEstadoValorManager().findByIds(idsEstados);
		params.put("estado", estados);
		if(codigoProveedor != null){
			params.put("entidad.codigo", codigoProveedor);
		}
		return find(params, "id", false);
	}

	@Override
	public Map<Long, Integer> getCountItemsPorPedido(Collection<Pedido> pedidos) {
		return getValorManager().countItemsPorValor(pedidos);
	}

	@Transactional(propagation=Propagation.REQUIRED)
	private void guardarRecepcionYFaltas(Operacion opRecepcion, List<Valor> valoresFaltasYPendientes, List<ItemValor> itemsFaltasYPendientes) throws Exception {
		logger.info("Midiendo tiempos: guardar RP");
		long tiempoGuardarPS = System.currentTimeMillis();
		
		//Guardo Operacion RP
		this.getOperacionManager().save(opRecepcion);
		
		//Guardo Valores generados por Tratamiento de Faltas para Pedidos Recibidos Parcialmente
		if(valoresFaltasYPendientes != null && !valoresFaltasYPendientes.isEmpty()){
			logger.debug("Guardando pedidos modificados por el Tratamiento de Faltas...");
			this.getValorManager().save(valoresFaltasYPendientes);
		}
		
		//Guardo Items generados por Tratamiento de Faltas para Pedidos Recibidos Parcialmente
		if(itemsFaltasYPendientes != null && !itemsFaltasYPendientes.isEmpty()){
			logger.debug("Guardando items generados por el Tratamiento de Faltas...");
			this.getItemValorManager().save(itemsFaltasYPendientes);
		}
		
		logger.info("Se tardó: "+(System.currentTimeMillis() - tiempoGuardarPS)+" en guardar todo la RP");
	}

	@Override
	public List<ItemValor> getItemsEncargos() {
		Map<String, Object> params = new HashMap<String, Object>();
		List<ItemValor> lista = new ArrayList<ItemValor>();
		
		//Obtengo encargos del nodo con estado Ingresado
		params.put("tipoValor.id", TipoValor.ID_ENCARGO_CLIENTE_POS);
		params.put("nodoCreacion", getNodoSesion());
		params.put("estado.id", EstadoValor.INGRESADO);
		for(Valor encargo : getValorManager().find(params)){
			lista.addAll(encargo.getAllItemsValor());
		}
		
		return lista;
	}	

	@Override
	public List<ItemValor> getItemsVales() {
		Map<String, Object> params = new HashMap<String, Object>();
		List<ItemValor> lista = new ArrayList<ItemValor>();
	
		//Obtengo vales del nodo con estado Ingresado
		params.put("tipoValor.id", TipoValor.ID_VALE_POS);
		params.put("nodoCreacion", getNodoSesion());
		params.put("estado.id", EstadoValor.INGRESADO);
		for(Valor vale : getValorManager().find(params)){
			lista.addAll(vale.getAllItemsValor());
		}
		
		return lista;	
	}
	
	/**
	 * Items already invoiced keep their factura and are not returned. The result holds only the
	 * ItemValorPedido objects that were changed.
	 */
	private List<ItemValorPedido> setFacturaAItemsPedido(List<ItemPedido> itemsParaFcTx,	Factura facturaTx) {
		List<ItemValorPedido> itemsPedidoAGuardar = new ArrayList<ItemValorPedido>(itemsParaFcTx.size());
		for(ItemPedido ip : itemsParaFcTx){
			//No facturo items que ya fueron facturados
			if(!ip.isFacturado()){
				ip.getItemValorPedido().setFactura(facturaTx);
				itemsPedidoAGuardar.add(ip.getItemValorPedido());
			}
		}
		return itemsPedidoAGuardar;
	}

	private void setRemitoToItems(Valor remito, List<ItemPedido> itemsParaRemito) {
		for(ItemPedido ip : itemsParaRemito){
			ip.getItemValorPedido().setRemito(remito);
		}
	}

	public Valor crearNuevoReclamoManual(EntidadThin prov, Producto prod, SubTipoValor stv, boolean informado,
			String codigoExterno, Calendar fechaGeneracion, BigDecimal unidadesReclamadas,
			BigDecimal importeUnidad, BigDecimal importeTotal,
			String observ) {
		return crearNuevoReclamo(prov, prod, stv, informado, codigoExterno, fechaGeneracion,
							     unidadesReclamadas, importeUnidad, importeTotal, observ, "MANUAL");
	}

	/**
	 * Agrega una nueva línea de reclamo, sugerida por el sistema, en base al resultado del
	 * tratamiento de faltas.
	 *
	 * @param item
	 * @param stv
	 * @param unidadesReclamadas
	 * @param importeReclamado
	 * @return
	 */
	public Valor crearNuevoReclamoSugerido(ItemPedido item, SubTipoValor stv, BigDecimal unidadesReclamadas, BigDecimal importeReclamado) {
		Valor pedido = item.getValor();
		EntidadThin prov = pedido.getEntidad();
		Producto prod = item.getProducto();
		Boolean informado = false;
		
		// importeReclamado is taken as a unit price. Without it, the item's unit price is used, or
		// zero. Example: 3 units at 12.50 gives 37.50. unidadesReclamadas must not be null.
		BigDecimal importeUnidad = BigDecimal.ZERO;
		if(importeReclamado != null){
			importeUnidad = importeReclamado;
		}
		else{
			importeUnidad = item.getPrecioUnitario() != null ? item.getPrecioUnitario() : BigDecimal.ZERO;
		}
		BigDecimal importeTotal = unidadesReclamadas.multiply(importeUnidad);
		
		return crearNuevoReclamo(prov, prod, stv, informado, null, Calendar.getInstance(), 
								 unidadesReclamadas, importeUnidad, importeTotal, null, "AUTOMATICO");
	}
	
	private Valor crearNuevoReclamo(EntidadThin prov, Producto prod, 
									 SubTipoValor stv, boolean informado, 
									 String codigoExterno, Calendar fechaGeneracion,
									 BigDecimal unidadesReclamadas,
									 BigDecimal importeUnidad, BigDecimal importeTotal,
									 String observ, String origen) {
		Valor reclamo = this.getValorManager().crearValor(stv);		
		// The informado flag is stored as diferido.
		reclamo.setDiferido(informado);
		reclamo.setCodigoExterno(codigoExterno);
		
		IGenericEntidadManager gEntidadManager = coreManager.getGenericEntidadManager();
		gEntidadManager.setEntidadValor(reclamo, prov);
		// Links the provider to the session node for this reclamo.
		gEntidadManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(prov), getNodoSesion());
				
		//Guardo Origen en la Rendicion (MANUAL o AUTOMATICO)
		reclamo.setNumeroRendicion(origen);
		//Guardo Observaciones en Reclamo
		reclamo.setObservaciones(observ);
			
		//Seteo información Comercial
		reclamo.setMontoPrincipal(importeTotal);
		reclamo.setFechaEmision(fechaGeneracion);
		CommonDataProvider.getInstance().setCommonData(reclamo);
		
		// Without a product, the reclamo carries only the total, with no line item.
		if(prod != null){
			//Creo y completo Linea de Reclamo
			ItemValor itemValor = this.getValorManager().addItemValor(reclamo);
			itemValor.setProducto(prod);
			itemValor.setCantidad(unidadesReclamadas);
			itemValor.setPrecioUnitario(importeUnidad);
			itemValor.setMonto(importeTotal);
			//Seteo información Comercial
			CommonDataProvider.getInstance().setCommonData(itemValor);		
		}
		
		//Calculos por Talonario de Facturación
		reclamo.setAplicacionTalonario(true, true);
		
		return reclamo;
	}

	private void addReclamos(Operacion opRecepcionPedido, List<Valor> reclamosAGenerar) {
		// reclamosAGenerar must not be null, unlike the robot loads list, which is checked.
		for(Valor valor : reclamosAGenerar){
			getOperacionManager().addOperacionValor(opRecepcionPedido, valor);
		}
	}
	
	private void addCargasDeRobot(Operacion opRecepcionPedido, List<Valor> valoresCargaDeRobot) {
		if(valoresCargaDeRobot!=null){
			for(Valor v:valoresCargaDeRobot){
				getOperacionManager().addOperacionValor(opRecepcionPedido, v);
			}
		}
	}


	private void addFacturaNoManual(Operacion opRecepcionPedido, Factura facturaZWeb) {
		if(facturaZWeb != null && !esFacturaTxManual(facturaZWeb)){
			getOperacionManager().addOperacionValor(opRecepcionPedido, facturaZWeb);
		}
	}

	/**
	 * A factura counts as manual exactly when it has no id. Facturas with an id join the RP
	 * operation. Those without one are handled by saveOperacionFcTxManual.
	 */
	private boolean esFacturaTxManual(Factura facturaTx) {
		if(facturaTx.getId() == null){
			return true;
		}
		return false;
	}

	private void setFacturaNoManualAItemsYGuardarIVP(Operacion opRecepcionPedido, Factura facturaZWeb,
			List<ItemPedido> itemsParaFactura) {
		// Only facturas with an id are linked to the items here. The changed ItemValorPedido
		// objects travel with the RP operation as additional objects.
		if(facturaZWeb != null && !esFacturaTxManual(facturaZWeb)){
			List<ItemValorPedido> ivpAGuardar = new ArrayList<ItemValorPedido>(itemsParaFactura.size());
			ivpAGuardar = setFacturaAItemsPedido(itemsParaFactura, facturaZWeb);
			opRecepcionPedido.addObjetosAdicionales(ivpAGuardar);
			
		}
	}

	private void addFacturaDigital(Operacion opRecepcionPedido, Factura facturaDigital) {
		if(facturaDigital != null){
			getOperacionManager().addOperacionValor(opRecepcionPedido, facturaDigital);
		}
	}

	@Override
	public boolean hayCantFacturadasSinNroFC(List<Pedido> pedidos) {
		for(Pedido pedido : pedidos){
			for(ItemPedido ip : pedido.getItemsPedido()){
				// Only items not yet received and not yet invoiced are considered.
				if(!ip.isRecibido() &&
				   !ip.isFacturado() &&
				   ip.hayCantFacturada()){
					return true;
				}
			}
		}
		return false;
	}

	//Si la Cantidad a Facturar de alguno de los pedidos es >0 y todavía no fue recibida, hay unidades facturadas sin recibir
	@Override
	public boolean hayUnidadesFacturadasSinRecibir(List<Pedido> pedidos) {
		for(Pedido pedido : pedidos){
			for(ItemPedido ip : pedido.getItemsPedido()){
				if(!ip.isRecibido() && ip.haySaldoAFacturar()){
					return true;
				}
			}
		}
		return false;
	}

	//Si lo Recibido de alguno de los pedidos es mayor a la cantidad Facturada y todavía no fue recibida, hay unidades no facturadas sin recibir.
	@Override
	public boolean hayUnidadesNoFacturadasSinRecibir(List<Pedido> pedidos) {
		for(Pedido pedido : pedidos){
			for(ItemPedido ip : pedido.getItemsPedido()){
				if(!ip.isRecibido() && ip.haySaldoARecibirNoFacturado()){
					return true;
				}
			}
		}
		return false;	
	}
	/**
	 * Obtiene una lista de remitos de recepcion, agrupados por factura
	 * @param itemsPedido
	 * @param dejarPendientesNoRecibidas
	 * @return
	 */
	@Override
	public Map<String, RemitoDeRecepcion> obtenerRemitosDeRecepcion(List<ItemPedido> itemsPedido, boolean dejarPendientesNoRecibidas) {
		//Agrupados por factura, ordenados por nro de factura
		Map<String, RemitoDeRecepcion> mapFCRemitos = new TreeMap<String, RemitoDeRecepcion>();
		for(ItemPedido itemPedido : itemsPedido){
			if (itemPedido.isRecibido()){
				continue;
			}
			//Agrego a remito los items a recibir o facturar si no voy a dejar sí o sí pendiente
			if(itemPedido.hayCantRecibida() || itemPedido.hayCantFacturada() || !dejarPendientesNoRecibidas){
				agregarAMapRemitos(itemPedido, mapFCRemitos);
			}
		}
		return mapFCRemitos;
	}
	private void agregarAMapRemitos(ItemPedido itemPedido,
			Map<String, RemitoDeRecepcion> mapFCRemitos) {
		ItemValorPedido ivp = itemPedido.getItemValorPedido();
		Factura factura =null;
		String nroFactura = null;
		if(ivp!=null && ivp.getFactura() !=null){
			factura = ivp.getFactura();
			nroFactura = ivp.getFactura().getCodificacion();
		}
		// A missing factura and a blank codificación share the "0" group. Each group keeps the
		// Factura of the item that created it.
		nroFactura = StringUtils.isBlank(nroFactura) ? "0" :nroFactura;
		RemitoDeRecepcion remito = mapFCRemitos.get(nroFactura);
			
		if(remito == null){
			mapFCRemitos.put(nroFactura, 
						new RemitoDeRecepcion(nroFactura,factura, itemPedido));
		}else{
			remito.addItem(itemPedido);
		}		
	}

	@Override
	public boolean recorridoItemsPedido(List<ItemPedido> itemsPedidos,
			List<ItemPedido> itemsParaFcTx,
			List<ItemPedido> itemsParaRemito,
			boolean fcSinRecDejarPendientes,
			boolean noFcSinRecDejarPendientes) {
			
		boolean seAgregaronItems = false;
		// The lists may arrive with content, so only growth in their combined size counts as items
		// added. An item that was already present is appended again and also counts.
		int tamanioAntes = itemsParaFcTx.size() + itemsParaRemito.size();
		for(ItemPedido itemPedido : itemsPedidos){
			// These flags are read before the item is changed below (updateItemValorPedido, the
			// pending reset and addFaltas), so every later condition in this pass uses the
			// quantities as they were on entry.
			boolean seRecibe = itemPedido.hayCantRecibida();
			boolean hayFaltasFacturadas = itemPedido.haySaldoAFacturar();
			boolean hayFaltasNoFacturadas = itemPedido.haySaldoARecibirNoFacturado();
			
			//Actualizo el ItemValorPedido en caso de que el abastecedor haya modificado cantidades
			itemPedido.updateItemValorPedido();

			ItemPedido itemPedidoNuevo = null;
			if(hayFaltasFacturadas || hayFaltasNoFacturadas){//hay Pendientes
				//Calculo cantidad pendiente de entregar
				BigDecimal cantidadPendiente = itemPedido.calcularCantidadPendienteDeRecibirMenosFaltas();
				itemPedido.setCantidadPendienteDeRecibir(BigDecimal.ZERO);
				boolean hayNoFcSinRecibir = BigDecimalUtils.positive(cantidadPendiente);
				if(!noFcSinRecDejarPendientes && hayNoFcSinRecibir){
					itemPedido.addFaltas(cantidadPendiente);
				}

				// The item is split only when invoiced units were received and are to stay
				// pending, or when non-invoiced units are to stay pending. The pedido is then
				// marked as diferido.
				if((seRecibe && hayFaltasFacturadas && fcSinRecDejarPendientes) ||
					hayFaltasNoFacturadas && noFcSinRecDejarPendientes){
					//Clono el itemPedido (viene todo copiado)
					itemPedidoNuevo = partirItem(itemPedido, fcSinRecDejarPendientes, noFcSinRecDejarPendientes);
					itemPedido.getPedido().setDiferido(true);
				}
			}

			//No agrego a Remito si se factura y no se recibe
			if(seRecibe || (!hayFaltasNoFacturadas && !fcSinRecDejarPendientes) || (!hayFaltasFacturadas && !noFcSinRecDejarPendientes)){
				itemsParaRemito.add(itemPedido);
			}
			
			if(debeAsignarComprobanteAhora(itemPedido, fcSinRecDejarPendientes)){
				itemsParaFcTx.add(itemPedido);
			}
			// The clone is checked separately, so it can be invoiced now even if the original is
			// not. A null clone is rejected by debeAsignarComprobanteAhora.
			if(debeAsignarComprobanteAhora(itemPedidoNuevo, fcSinRecDejarPendientes)){
				itemsParaFcTx.add(itemPedidoNuevo);
			}
		}
		if(itemsParaFcTx.size() + itemsParaRemito.size() > tamanioAntes) seAgregaronItems = true;
	
		return seAgregaronItems;
	}

	/**
	 * The item needs an invoiced quantity and must not be invoiced yet. If invoiced but unreceived
	 * units are kept pending, it must also have something received.
	 */
	private boolean debeAsignarComprobanteAhora(ItemPedido item, boolean fcSinRecDejarPendientes) {
		if(item != null &&
			item.hayCantFacturada() && !item.isFacturado() &&
		    (item.hayCantRecibida() || !fcSinRecDejarPendientes)){
			return true;
		}
		return false;
	}

	private ItemPedido partirItem(ItemPedido itemPedido,
			boolean fcSinRecDejarPendientes, boolean noFcSinRecDejarPendientes) {
		//Clono el item lógico 
		ItemPedido nuevoIP = (ItemPedido) this.coreManager.getValorManager().addItemValor(itemPedido.getPedido());
		// The clone is added to the same pedido. Its copied quantities are zeroed before
		// partirCantidades moves part of the original's quantities into it.
		nuevoIP.copyPropertiesFrom(itemPedido);
		
		//Reseteo cantidades
		nuevoIP.setCantidad(BigDecimal.ZERO);
		nuevoIP.setCantidadARecibir(BigDecimal.ZERO);
		nuevoIP.setCantidadRecibida(BigDecimal.ZERO);
		nuevoIP.setCantidadADevolver(BigDecimal.ZERO);
		nuevoIP.setCantidadFacturada(BigDecimal.ZERO);
		nuevoIP.setCantidadAFacturar(BigDecimal.ZERO);
		nuevoIP.setFaltasCalculadas(BigDecimal.ZERO);
		
		//Copio los datos de facturación del itemPedido al nuevo
		copiarDatosFacturacion(itemPedido, nuevoIP);
		
		//Particionar cantidades del Item Pedido existente entre si mismo y su nuevo clon
		itemPedido.partirCantidades(nuevoIP, fcSinRecDejarPendientes, noFcSinRecDejarPendientes);
		
		return nuevoIP;
	}


	private void copiarDatosFacturacion(ItemPedido itemPedidoOriginal, ItemPedido itemPedidoNuevo) {
		// The ItemValorPedido reference copied from the original is cleared first, so the clone
		// does not start from the original's object. The original's values are then copied in.
		itemPedidoNuevo.setItemValorPedido(null);
		itemPedidoNuevo.updateItemValorPedido();
	
		ItemValorPedido ivpOrig = itemPedidoOriginal.getItemValorPedido();
		ItemValorPedido ivpNuevo = itemPedidoNuevo.getItemValorPedido();
		//Copio los valores
		ivpNuevo.copyPropertiesFrom(ivpOrig);
	}
	/**
	 * Agrega operacionValor de pedidos recibidos o recibidos parcialmente.
	 * Calcula los estados de los pedidos.
	 * @param opRecepcionPedido
	 * @param pedidos
	 * @param itemParaRemito
	 * @param itemParaFcTx
	 * @param isDejarPendientesUnidadesNoRecibidas
	 */
	private void addPedidosYCalcularSusEstados(Operacion opRecepcionPedido, List<Pedido> pedidos, List<ItemPedido> itemParaRemito, List<ItemPedido> itemParaFcTx, boolean isDejarPendientesUnidadesNoRecibidas) {
		//Calculo los estados de los pedidos en conjunto de los pedidos
		Set<Pedido> pedidosDelGrupo = new HashSet<Pedido>();
		for(ItemPedido item : itemParaRemito){
			pedidosDelGrupo.add(item.getPedido());
		}
		for(ItemPedido item : itemParaFcTx){
			pedidosDelGrupo.add(item.getPedido());
		}
		List<Pedido> pedidosACalcular = new ArrayList<Pedido>();
		for(Pedido pedido : pedidos){
			if(pedidosDelGrupo.contains(pedido)){
				pedidosACalcular.add(pedido);
			}
		}
		Map<Pedido, EstadoValor> pedidoVsEstado = new HashMap<Pedido, EstadoValor>();
		this.calcularEstadoTotalOParcial(pedidosACalcular, itemParaRemito, itemParaFcTx, isDejarPendientesUnidadesNoRecibidas, pedidoVsEstado);
		
		//Agrego la entrada de Pedidos Recibidos o Recibidos Parcialmente a la operación RP
		for(Pedido pedido : pedidoVsEstado.keySet()){
			OperacionValor ovFcv = getOperacionManager().addOperacionValor(opRecepcionPedido, pedido);
			ovFcv.setEstado(pedidoVsEstado.get(pedido));
		}
	}

	@Override
	public void calcularEstadoTotalOParcial(
			List<Pedido> pedidos,
			List<ItemPedido> itemsPedidosFCActual,
			List<ItemPedido> itemsParaFcTx,
			boolean dejarPendientesUnidNoRecibidas,
			Map<Pedido, EstadoValor> pedidoVsEstado) {
		
		for(Pedido pedido : pedidos){
			boolean todoRecibidoEstaFC = true;
			boolean todoRecibidoResto = true;
			boolean hayFacturas = false;
			for(ItemPedido itemPedido : pedido.getItemsPedido()){
				if(itemPedido.isFacturado() || itemsParaFcTx.contains(itemPedido)){
					hayFacturas = true;
				}
				if (itemPedido.isRecibido()){
					continue;
				}
				boolean esNuevo = itemPedido.esNuevo();
				//Si es un item nuevo se considera pendiente aunque no se sepa su entrega
				if(esNuevo ||
				   itemPedido.hayCantRecibida() || dejarPendientesUnidNoRecibidas){
					boolean hayPendientes = itemPedido.hayCantRecibida() && itemPedido.haySaldoARecibir();
					boolean esFcActual = itemsPedidosFCActual.contains(itemPedido);
					// Items in the current remito make the pedido partial only if they are new, or
					// if they have an unreceived balance that is to stay pending. A considered
					// item outside that list always makes it partial.
					if(esFcActual){
						if(esNuevo || (hayPendientes && dejarPendientesUnidNoRecibidas)){
							todoRecibidoEstaFC = false;
						}
					}else{
						todoRecibidoResto = false;
					}	
				}
			}
			//Encuentro el estado de recibidoParcialmente correcto
			Long idEstado = hayFacturas ?
							EstadoValor.RECIBIDO_PMENTE :
							EstadoValor.RECIBIDO_PMENTE_SIN_FACTURA;

			//Estado RECIBIDO si no quedan items pendientes
			if(todoRecibidoEstaFC && todoRecibidoResto){
				idEstado = hayFacturas ?
							EstadoValor.RECIBIDO :
							EstadoValor.RECIBIDO_SIN_FACTURA;
			}
			pedidoVsEstado.put(pedido, getEstadoValorManager().findById(idEstado));
		}
	
	}

	private void saveOperacionFcTxManual(Factura fcTxManual, List<ItemPedido> itemsParaFcTx)throws Exception, ValidationException
	{
		if(fcTxManual != null && esFacturaTxManual(fcTxManual))
		{
			logger.debug("Guardando operación de Ingreso de FC/TX manual");
			
			Operacion opIngFcTx = null;
			try
			{
				TipoOperacion tipoOpIngFcTx = obtenerTipoOperacionCorrespondienteAlComprobante(fcTxManual);
				opIngFcTx = this.getOperacionManager().obtenerOperacion(tipoOpIngFcTx,	fcTxManual, true);
	
				//Ahora se guarda la facturaTx manual
				//Indico que es una factura manual para que sea tomada en la numeración de repuestos
				fcTxManual.setRepuesto(true);
				
				getOperacionManager().save(opIngFcTx);
				
				//Actualizo items de pedido
				List<ItemValorPedido> itemsPedidoAGuardar = setFacturaAItemsPedido(itemsParaFcTx,fcTxManual);
	
				//Vuelvo a guardar las cantidades con la referencia a la factura
				opIngFcTx.addObjetosAdicionales(itemsPedidoAGuardar);
	
				flush();
				logger.debug("Fin guardado operación de Ingreso de FC/TX manual");
			}
			catch(Exception e)
			{
				//sacamos la operación hecha con la factura manual
				if(opIngFcTx != null) getOperacionManager().restaurar(opIngFcTx, true);
				throw e;
			}
		}
	}

	private TipoOperacion obtenerTipoOperacionCorrespondienteAlComprobante(Factura fcTxManual) {
		ITipoOperacionManager tipoOpManager = getOperacionManager().getTipoOperacionManager();
		TipoOperacion tipoOpIngFcTx = null;
		Long idTipoValorFC = fcTxManual.getTipoValor().getId();
		
		// Transfers and mandate settlements get their own operation types. Any other voucher uses
		// invoice entry.
		if(TipoValor.isTipoValorTransferenciaDeSucursalPos(idTipoValorFC))
			tipoOpIngFcTx = tipoOpManager.findById(TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS);
		else if(TipoValor.isTipoValorLiquidacionMandatoProveedor(idTipoValorFC))
			tipoOpIngFcTx = tipoOpManager.findById(TipoOperacion.ID_INGRESAR_LIQUIDACION_MANDATO_PROV);
		else
			//ID_INGRESO_Y_CONTROL_FACTURAS es utilizada para el resto de los comprobantes
			tipoOpIngFcTx = tipoOpManager.findById(TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS);

		return tipoOpIngFcTx;
	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void confirmarRecepcionCompleta(List<Pedido> pedidos,
			Valor remito,
			List<ItemPedido> itemsParaRemito,
			Factura facturaTx, List<ItemPedido> itemsParaFcTx,
			boolean dejarPendientesUnidadesNoRecibidas,
			boolean ingresoFacturaAhora,
			Factura facturaDigital,
			List<Valor> reclamos,
			List<Valor> valoresCargaDeRobot,
			List<Valor> valoresFaltasYPendientes, List<ItemValor> itemsFaltasYPendientes) throws Exception {
		logger.info("Confirmando Recepción de Pedidos...");
		//Guardo 2 operaciones independientes
		//1.- Operacion de Recepción de Pedidos
		//2.- Operacion de Ingreso de FC/TX (OPCIONAL)
		Operacion opRecepcionPedido = null;
		try{
			//Recepción Pedido (Recepcion de Pedidos)
			//Reclamos por Faltas (Reclamos)
			//Factura Digital (Ingreso de Facturas/TX)
			opRecepcionPedido = getOperacionManager().obtenerOperacion(getTipoOperacionRecibir(), 
																remito,
																true);
			//Sí no se ingresa la factura, los items para FC/TX no cuentan para el estado de los pedidos
			List<ItemPedido> itemsParaFcTxParaEstado = facturaTx != null ? itemsParaFcTx : Collections.<ItemPedido>emptyList();
			// When no facturaTx is given, the FC items do not count for the states here. They are
			// still passed to setFacturaNoManualAItemsYGuardarIVP, which ignores them without a
			// factura.
			this.addPedidosYCalcularSusEstados(opRecepcionPedido, pedidos, itemsParaRemito,itemsParaFcTxParaEstado, dejarPendientesUnidadesNoRecibidas);
			//Agrego los reclamos generados por faltas a la Operación Recepción de Pedidos
			this.addReclamos(opRecepcionPedido, reclamos);
			//Agrego las cargas de robot a la Operación Recepción de Pedidos
			this.addCargasDeRobot(opRecepcionPedido, valoresCargaDeRobot);
			//Actualizo items de remito
			this.setRemitoToItems(remito, itemsParaRemito);
			// The remito's traceability events take the operation when it is saved (OperacionManager.saveTrazabilidad,
			// after the operation): set here, an event already saved with its order (guardarCambios) would point at an
			// operation not yet saved when the remito is flushed.
			//Agrego facturas de papel si no son manuales
			this.addFacturaNoManual(opRecepcionPedido, facturaTx); 
			//Actualizo Items de FC o TX y guardo item de pedido, si la factura no fue cargada
			//a mano.
			this.setFacturaNoManualAItemsYGuardarIVP(opRecepcionPedido, facturaTx, itemsParaFcTx);
			//Agrego la factura digital si existe
			this.addFacturaDigital(opRecepcionPedido, facturaDigital);
			
			//Guardar operación 1
			this.guardarRecepcionYFaltas(opRecepcionPedido,valoresFaltasYPendientes,itemsFaltasYPendientes);
			
			//Ingresar Factura manual (genera nueva operación)
			if(ingresoFacturaAhora){ //Se guarda la FCTX si es manual
				// The manual factura gets its own operation, created only after the RP operation
				// has been saved, and only when ingresoFacturaAhora is set.
				this.saveOperacionFcTxManual(facturaTx, itemsParaFcTx);
			}
			
			logger.info("Fin confirmación Recepción de Pedidos");
		}
		catch(Exception e)
		{
			logger.error("Error en confirmarRecepcionCompleta — causa original:", e);

			//Se deshace la operación de Recepción de Pedidos
			if(opRecepcionPedido != null) getOperacionManager().restaurar(opRecepcionPedido, true);
			
			//Propago error para que se muestre modal en pantalla
			throw e;
		}
	}

	}
