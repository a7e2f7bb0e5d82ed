/*
 * Builds and queries supplier claims, returns and credit or invoice requests. It also works out,
 * for each received order line, how many units or how much amount to claim.
 * calcularReclamosSugeridos drives the flow. It first writes a pending quantity into each
 * ItemPedido, then runs the unit calculators and the price-difference check. For each positive
 * result it builds a new Valor through crearNuevoReclamo, and links that claim's first item back
 * to the order line. Manual claims use the same builder with "MANUAL" as their origin. All lookups
 * and creation go through the injected core manager, so it must be set first.
 */
package com.brinovik.ftpos.impl.compras.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.compras.manager.IDevolucionesYReclamosManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valor.dao.IValoresDAO;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DevolucionesYReclamosManager extends SimpleManager<Valor> implements IDevolucionesYReclamosManager {

	private final String ORIGEN_MANUAL = "MANUAL";
	private final String ORIGEN_AUTOMATICO = "AUTOMATICO";

	/**
	 * Gives access to the session node, the value manager, the generic entity manager and the type
	 * managers used below.
	 */
	private ICoreManager coreManager;
	
	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	
	private Nodo getNodoSesion() {
		return coreManager.getNodoManager().getNodoSesion();
	}

	private IValorManager getValorManager() {
		return coreManager.getValorManager();
	}
	
	public DevolucionesYReclamosManager() {
		super(Valor.class);
	}

	/**
	 * Loads the configuration operation type for claims, returns and pickups by its fixed id. It
	 * then passes that type and the session node to the DAO.
	 */
	@Override
	public List<Valor> getDevolucionesYReclamos() {
		ITipoOperacionManager tipoOperacionManager = coreManager.getOperacionManager().getTipoOperacionManager();
		TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CFG_RECLAMOS_DEVOLUCIONES_Y_RETIROS);
		return ((IValoresDAO)getDao()).findReclamosYDevolucionesCFG(coreManager.getNodoManager().getNodoSesion(), tipoOp);
	}

	
	/**
	 * Adds the session node in front of the caller's filters and delegates to the DAO.
	 * cantRegistros goes through unchanged.
	 */
	@Override
	public List<Valor> getReclamosWithThisFilters(List<Long> proveedores, List<Long> productos,
			List<Long> estadosValor, Date fechaActualizacionD, Date fechaActualizacionH, Boolean informado,
			SubTipoValor stv, Integer cantRegistros) {
		return ((IValoresDAO)getDao()).findReclamosYDevoluciones(coreManager.getNodoManager().getNodoSesion(), proveedores, productos, estadosValor, fechaActualizacionD, fechaActualizacionH, informado,
				stv, cantRegistros);
	}
	
	@Override
	public List<Valor> getReclamosAsociadosAlPedido(Valor pedido) {
		return ((IValoresDAO)getDao()).findReclamosDelPedido(pedido);
	}

	/**
	 * The result is the units to return as passed in; the other five arguments play no part.
	 */
	@Override
	public BigDecimal calcularCantidadDeUnidadesParaOrdenDeRetiro(BigDecimal unidadesARecibir, BigDecimal unidadesRecibidas, BigDecimal unidadesADevolver, BigDecimal unidadesFacturadas,
			BigDecimal unidadesPedidasOtroProveedor, BigDecimal unidadesAFacturar) {
		return unidadesADevolver;
	}


	@Override
	public BigDecimal calcularCantidadDeUnidadesParaOrdenDeRetiro(ItemPedido ip) {
		//TODO hay que ver como ir a buscar algunos datos que deberiamos tener en cuneta, como lo que ya se ha reclamado o no!
		return calcularCantidadDeUnidadesParaOrdenDeRetiro(ip.getCantidadARecibir(), ip.getCantidadRecibida(), ip.getCantidadADevolver(), ip.getCantidadFacturada(), ip.getCantidadPedidaOtroProveedor(), ip.getCantidadAFacturar());
	}

	/**
	 * Example: 10 to receive, 6 received and 1 ordered from another supplier leaves 4 pending and
	 * a claim of 3. With 5 ordered elsewhere the difference is -1, which the check below turns
	 * into 0.
	 */
	@Override
	public BigDecimal calcularCantidadDeUnidadesParaReclamoDeUnidades(BigDecimal unidadesARecibir, BigDecimal unidadesRecibidas, BigDecimal unidadesADevolver, BigDecimal unidadesFacturadas,
			BigDecimal unidadesPedidasOtroProveedor, BigDecimal unidadesAFacturar) {

		//reclamos salen de discrepancias entre lo pedido y lo recibido
		BigDecimal unidadesPendientes = unidadesARecibir.subtract(unidadesRecibidas);
		BigDecimal diferencia = unidadesPendientes.subtract(unidadesPedidasOtroProveedor);
		
		//cambiamos a 0, no es posible recuperar mas de lo recibido
		if (BigDecimalUtils.negative(diferencia)){
			diferencia = BigDecimal.ZERO;
		}
		
		return diferencia;
	}
	
	@Override
	public BigDecimal calcularCantidadDeUnidadesParaReclamoDeUnidades(ItemPedido ip) {
		
		//TODO hay que ver como ir a buscar algunos datos que deberiamos tener en cuneta, como lo que ya se ha reclamado o no!
		return calcularCantidadDeUnidadesParaReclamoDeUnidades(ip.getCantidadARecibir(), ip.getCantidadRecibida(), ip.getCantidadADevolver(), ip.getCantidadFacturada(), ip.getCantidadPedidaOtroProveedor(), ip.getCantidadAFacturar());
	}

	
	/**
	 * The result is unidadesAFacturar as passed in, and the other arguments are not used.
	 */
	@Override
	public BigDecimal calcularCantidadDeUnidadesParaSolicitudDeFactura(BigDecimal unidadesARecibir, BigDecimal unidadesRecibidas, BigDecimal unidadesADevolver, BigDecimal unidadesFacturadas,
			BigDecimal unidadesPedidasOtroProveedor, BigDecimal unidadesAFacturar) {
		return unidadesAFacturar;
	}
	
	
	@Override
	public BigDecimal calcularCantidadDeUnidadesParaSolicitudDeFactura(ItemPedido ip) {
		//TODO hay que ver como ir a buscar algunos datos que deberiamos tener en cuneta, como lo que ya se ha reclamado o no!
		return calcularCantidadDeUnidadesParaSolicitudDeFactura(ip.getCantidadARecibir(), ip.getCantidadRecibida(), ip.getCantidadADevolver(), ip.getCantidadFacturada(), ip.getCantidadPedidaOtroProveedor(), ip.getCantidadAFacturar());
	}

	
	/**
	 * Credit-note units are what was invoiced beyond what was received, less the shortfall still
	 * owed by this supplier, plus the units to return. Any negative result becomes zero.
	 */
	@Override
	public BigDecimal calcularCantidadDeUnidadesParaNotaDeCredito(BigDecimal unidadesARecibir, BigDecimal unidadesRecibidas, BigDecimal unidadesADevolver, BigDecimal unidadesFacturadas,
			BigDecimal unidadesPedidasOtroProveedor, BigDecimal unidadesAFacturar) {
		
		BigDecimal unidadesPendientes = unidadesARecibir.subtract(unidadesRecibidas);
		BigDecimal noPedidasOtroProv = unidadesPendientes.subtract(unidadesPedidasOtroProveedor);
		
		if (BigDecimalUtils.negative(noPedidasOtroProv)){
			noPedidasOtroProv = BigDecimal.ZERO;
		}
		
		// Example: 10 to receive, 6 received, 0 elsewhere and 2 to return. If 10 were invoiced,
		// the gap is 4, nothing is owed and the result is 6. If only 8 were invoiced, the gap is 2
		// and the owed 4 gives 2 - 4 + 2 = 0.
		BigDecimal diferenciaEnFacturacion = unidadesFacturadas.subtract(unidadesRecibidas);
		BigDecimal result = diferenciaEnFacturacion.subtract(noPedidasOtroProv).add(unidadesADevolver);
				
		if (BigDecimalUtils.negative(result)){
			return BigDecimal.ZERO;
		}
		
		return result;
	}
	
	@Override
	public BigDecimal calcularCantidadDeUnidadesParaNotaDeCredito(ItemPedido ip) {
		//TODO hay que ver como ir a buscar algunos datos que deberiamos tener en cuneta, como lo que ya se ha reclamado o no!
		return calcularCantidadDeUnidadesParaNotaDeCredito(ip.getCantidadARecibir(), ip.getCantidadRecibida(), ip.getCantidadADevolver(), ip.getCantidadFacturada(), ip.getCantidadPedidaOtroProveedor(), ip.getCantidadAFacturar());
	}

	/**
	 * Takes the quantity the item reports as invoiced for the given flags and caps it at the
	 * quantity received. It then subtracts the units to return. The result can be negative, and
	 * calcularReclamosSugeridos only acts on positive values.
	 */
	@Override
	public BigDecimal calcularCantidadDeUnidadesParaReclamoDeImporte(ItemPedido item, boolean fcSinRecDejarPendientes, boolean noFactSinRecDejarPendientes) {
		
		BigDecimal cantReclamadaXImp = item.calcularCantidadFacturadaAlPartir(fcSinRecDejarPendientes, noFactSinRecDejarPendientes);
		if (BigDecimalUtils.biggerThan(cantReclamadaXImp, item.getCantidadRecibida())) {
			cantReclamadaXImp = item.getCantidadRecibida();
		}
		// Example: 8 invoiced, capped to the 6 received, with 1 to return gives 5.
		return cantReclamadaXImp.subtract(item.getCantidadADevolver());
	}

	/**
	 * Gives the invoiced unit base minus the expected unit price. When the order's item value or
	 * its invoiced base is null, the invoiced base is set to the expected one, so the difference
	 * is zero. Example: expected 100 and invoiced 112 gives 12.
	 */
	@Override
	public BigDecimal calcularDiferenciaPrecioParaReclamoDeImporte(ItemPedido ip) {	
		BigDecimal baseEsperada = BigDecimalUtils.nullValue(ip.getPrecioUnitario());
		BigDecimal baseFacturada;
		if ((ip.getItemValorPedido() != null) && (ip.getItemValorPedido().getBaseFacturada() != null)) {
			baseFacturada = ip.getItemValorPedido().getBaseFacturada();
		} else {
			baseFacturada = baseEsperada;
		}
		return baseFacturada.subtract(baseEsperada);
	}

	/**
	 * Works on each item in turn and may add up to four suggested claims per item: a pickup order,
	 * a credit-note request, an invoice request and an amount claim. Each one is added only when
	 * its quantity is positive. The items are changed in place, because
	 * cantidadPedidaOtroProveedor is overwritten.
	 */
	@Override
	public List<Valor> calcularReclamosSugeridos(List<ItemPedido> itemsPedido, boolean factSinRecGeneraReclamos, boolean noFactSinRecDejarPendientes) {
		
		Long ID_RETIRO = TipoValor.ID_RETIRO_DE_PROVEEDOR;
		Long ID_SOL_NC = TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO;
		Long ID_SOL_FC = TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA;
		
		List<Valor> reclamosSugeridos = new ArrayList<Valor>();
		for (ItemPedido item: itemsPedido) {
			//Conseguir vlores y que no sean null 
			item.setZeroOnNulls();

			//Se setea en el item la cantidad pendiente: lo no recibido o lo no facturado
			BigDecimal faltasOtroProv;
			// Example: 10 to receive, 6 received and 8 invoiced. The pending amount is 4 when the
			// flag is true, counting from what was received, and 2 when it is false, counting from
			// what was invoiced.
			if (factSinRecGeneraReclamos) {
				faltasOtroProv = item.getCantidadARecibir().subtract(item.getCantidadRecibida());
			} else {
				faltasOtroProv = item.getCantidadARecibir().subtract(item.getCantidadFacturada());
			}
			// This must be stored before the calculators below run, because the credit-note
			// calculation reads the quantity back from the item.
			item.setCantidadPedidaOtroProveedor(faltasOtroProv);
			// When the flag is false, the item's received-but-not-invoiced balance is added on top
			// of the pending quantity stored above.
			if (!noFactSinRecDejarPendientes) {
				//Si facturo todo sin recibir lo gone, pero eso no genera reclamos en unidades. Debe generarlos en importes, entonces agregamos ese saldo acá.
				faltasOtroProv = item.calcularSaldoARecibirNoFacturado() ;
				item.setCantidadPedidaOtroProveedor(item.getCantidadPedidaOtroProveedor().add(faltasOtroProv));
			}
			
			//TODO: podrian existir mas de 1 tipo de orden de retiro, en ese caso hay que buscar cual es el tipo de retiro a generar
			BigDecimal cantARetirar = calcularCantidadDeUnidadesParaOrdenDeRetiro(item);
			// The pickup type uses the default subtype of its value type and the line's unit price
			// as the claimed amount.
			if (BigDecimalUtils.positive(cantARetirar)) {
				reclamosSugeridos.add(crearNuevoReclamoSugeridoTV(item, ID_RETIRO, cantARetirar));
			}
			
			// The credit-note quantity reads the pending quantity that was written into the item
			// above.
			BigDecimal cantNC = calcularCantidadDeUnidadesParaNotaDeCredito(item);
			if (BigDecimalUtils.positive(cantNC)) {
				reclamosSugeridos.add(crearNuevoReclamoSugeridoTV(item, ID_SOL_NC, cantNC));
			}

			BigDecimal cantSF = calcularCantidadDeUnidadesParaSolicitudDeFactura(item);
			if (BigDecimalUtils.positive(cantSF)) {
				reclamosSugeridos.add(crearNuevoReclamoSugeridoTV(item, ID_SOL_FC, cantSF));
			}

			// The first flag passed here is the negation of factSinRecGeneraReclamos.
			BigDecimal cantReclamadaXImp = calcularCantidadDeUnidadesParaReclamoDeImporte(item, !factSinRecGeneraReclamos, noFactSinRecDejarPendientes);
			BigDecimal importeReclamado = calcularDiferenciaPrecioParaReclamoDeImporte(item);
			// An amount claim needs a positive price difference, a positive quantity, and a
			// difference strictly greater than the configured threshold from ParametroProvider. A
			// difference equal to the threshold creates no claim.
			if (BigDecimalUtils.positive(importeReclamado)
					&& BigDecimalUtils.positive(cantReclamadaXImp)
					&& BigDecimalUtils.biggerThan(importeReclamado, ParametroProvider.getInstance().getDiferenciaGeneraReclamo())) {
				// This claim uses a fixed subtype instead of a type default, and passes the price
				// difference as the unit amount.
				SubTipoValor stvReclamoImporte = getValorManager().getSubTipoValorManager().findById(SubTipoValor.ID_RECLAMO_A_PROVEEDOR_POR_IMPORTE);
				reclamosSugeridos.add(crearNuevoReclamoSugeridoSV(item, stvReclamoImporte, cantReclamadaXImp, importeReclamado));
			}
		}
		return reclamosSugeridos;
	}

	private void setZeroOnNulls(ItemPedido item) {
		item.setCantidadARecibir(BigDecimalUtils.nullValue(item.getCantidadARecibir()));
		item.setCantidadRecibida(BigDecimalUtils.nullValue(item.getCantidadRecibida()));
		item.setCantidadADevolver(BigDecimalUtils.nullValue(item.getCantidadADevolver()));
		item.setCantidadFacturada(BigDecimalUtils.nullValue(item.getCantidadFacturada()));
	}

	/**
	 * Resolves the default subtype for the value type. The claimed amount is null, so the order
	 * line's unit price becomes the unit amount.
	 */
	private Valor crearNuevoReclamoSugeridoTV(ItemPedido item, Long idTipoValor, BigDecimal unidadesReclamadas) {
		SubTipoValor stv = getValorManager().getSubTipoValorDefault(idTipoValor);
		return crearNuevoReclamoSugeridoSV(item, stv, unidadesReclamadas, null);
	}

	/**
	 * Builds the claim first and then links it, because the link needs the item that
	 * crearNuevoReclamo adds to the claim.
	 */
	private Valor crearNuevoReclamoSugeridoSV(ItemPedido item, SubTipoValor stv, BigDecimal unidadesReclamadas,
			BigDecimal importeReclamado) {
		Valor reclamo = crearNuevoReclamoSugerido(item, stv, unidadesReclamadas, importeReclamado);
		generarItemValorRelacionReclamo(item, unidadesReclamadas, reclamo);
		return reclamo;
	}

	//Relaciona el primer item del reclamo con el item de pedido que lo origina
	private void generarItemValorRelacionReclamo(ItemPedido itemOrigen, BigDecimal cantidad, Valor valorDestino) {
		TipoRelacionItem triRPR = getCoreManager().getItemValorManager().getTipoRelacionItemManager()
				.findById(TipoRelacionItem.ID_RECEPCION_PEDIDO_RECLAMO);
		// A claim built without a product has no items, so in that case no link to the order line
		// is made.
		if (!valorDestino.getItemsValor().isEmpty()) {
			ItemValor itemDestino = (ItemValor) valorDestino.getItemsValor().iterator().next();
			ItemValorRelacion ivr = itemDestino.addItemValorOrigen(itemOrigen, cantidad, triRPR);
			CommonDataProvider.getInstance().setCommonData(ivr);
		}
	}

	/**
	 * The manual path uses the same builder as the suggested one, with the caller's dates, amounts
	 * and observations and the origin "MANUAL".
	 */
	@Override
	public Valor crearNuevoReclamoManual(EntidadThin prov, Producto prod, SubTipoValor stv, boolean informado,
			String codigoExterno, Calendar fechaGeneracion, BigDecimal unidadesReclamadas, BigDecimal importeUnidad,
			BigDecimal importeTotal, String observ) {
		return crearNuevoReclamo(prov, prod, stv, informado, codigoExterno, fechaGeneracion, unidadesReclamadas,
				importeUnidad, importeTotal, observ, "MANUAL");
	}

	/**
	 * Fills a claim from the order line: the supplier comes from the order's entity, informado is
	 * always false, the date is now, and the origin is "AUTOMATICO".
	 */
	private Valor crearNuevoReclamoSugerido(ItemPedido item, SubTipoValor stv, BigDecimal unidadesReclamadas,
			BigDecimal importeReclamado) {
		Valor pedido = item.getValor();
		EntidadThin prov = pedido.getEntidad();
		Producto prod = item.getProducto();
		Boolean informado = false;
		BigDecimal importeUnidad = BigDecimal.ZERO;
		// The unit amount is the price difference when one is given; otherwise it is the line's
		// unit price, or zero if that is null.
		if (importeReclamado != null) {
			importeUnidad = importeReclamado;
		} else {
			importeUnidad = item.getPrecioUnitario() != null ? item.getPrecioUnitario() : BigDecimal.ZERO;
		}
		// Example: 5 units at a difference of 12 give a total of 60, which becomes the claim's
		// main amount and its item amount.
		BigDecimal importeTotal = unidadesReclamadas.multiply(importeUnidad);
		return crearNuevoReclamo(prov, prod, stv, informado, null, Calendar.getInstance(), unidadesReclamadas,
				importeUnidad, importeTotal, null, "AUTOMATICO");
	}

	/**
	 * Creates the claim for the subtype, then sets its header and common data. An item is added
	 * only when there is a product, and the talonario flags are set last.
	 */
	private Valor crearNuevoReclamo(EntidadThin prov, Producto prod, SubTipoValor stv, boolean informado,
			String codigoExterno, Calendar fechaGeneracion, BigDecimal unidadesReclamadas, BigDecimal importeUnidad,
			BigDecimal importeTotal, String observ, String origen) {
		Valor reclamo = getValorManager().crearValor(stv);
		// informado is stored as the diferido flag.
		reclamo.setDiferido(informado);
		reclamo.setCodigoExterno(codigoExterno);
		IGenericEntidadManager gEntidadManager = coreManager.getGenericEntidadManager();
		// Sets the supplier on the claim, then fills node-by-entity data for that supplier against
		// the session node.
		gEntidadManager.setEntidadValor(reclamo, prov);
		gEntidadManager.getNodoPorEntidadManager()
				.fillNodoPorEntidad(Arrays.asList(new EntidadThin[]{prov}), getNodoSesion());
		//el origen del reclamo se guarda en el numero de rendicion
		reclamo.setNumeroRendicion(origen);
		reclamo.setObservaciones(observ);
		reclamo.setMontoPrincipal(importeTotal);
		reclamo.setFechaEmision(fechaGeneracion);
		CommonDataProvider.getInstance().setCommonData(reclamo);
		// Without a product the claim keeps only its header, and its main amount still holds
		// importeTotal.
		if (prod != null) {
			ItemValor itemValor = getValorManager().addItemValor(reclamo);
			itemValor.setProducto(prod);
			itemValor.setCantidad(unidadesReclamadas);
			itemValor.setPrecioUnitario(importeUnidad);
			itemValor.setMonto(importeTotal);
			CommonDataProvider.getInstance().setCommonData(itemValor);
		}
		reclamo.setAplicacionTalonario(true, true);
		return reclamo;
	}
}
