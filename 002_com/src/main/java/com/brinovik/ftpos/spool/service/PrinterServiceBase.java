/*
 * Base class for printing services bound to one device, with REQ as the request type and RES as
 * the response returned by imprimir. Subclasses implement start, stop and the two imprimir
 * variants, and share the managers set by the constructors. initialize walks an operation value's
 * whole object graph, loading associations through impresionManager and filling entity, node, item
 * and concept data through coreManager. Any failure during that walk is caught and logged rather
 * than thrown.
 */
package com.brinovik.ftpos.spool.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.util.Set;

import org.apache.log4j.Logger;

public abstract class PrinterServiceBase<REQ, RES extends ResponseBase> {

	/**
	 * getClass() names the logger after the concrete subclass rather than this base class.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Dispositivo PVM asociado al printing server.
	 */
	protected Dispositivo dispositivo;
	/**
	 * Parseador de reportes.
	 */
	protected IReportManager reportManager;

	/**
	 * Manager de impresiones.
	 */
	protected IImpresionManager impresionManager;

	/**
	 * Core Manager
	 */
	protected ICoreManager coreManager;

	/**
	 * Valor Manager.
	 */
	protected IValorManager valorManager;

	/**
	 * Prototipo Core Manager.
	 */
	private IPrototipoCoreManager prototipoCoreManager;

	/**
	 * This constructor leaves every manager null, so initialize throws at its first step, and the
	 * catch block only logs it.
	 */
	public PrinterServiceBase(Dispositivo dispositivo) {
		this.dispositivo = dispositivo;
	}

	public PrinterServiceBase(Dispositivo dispositivo, IReportManager manager, ICoreManager coreManager,
			IPrototipoCoreManager prototipoCoreManager) {
		this.dispositivo = dispositivo;
		reportManager = manager;
		// impresionManager comes from the report manager and is null when none is given.
		// coreManager must not be null, because getValorManager is called on it unconditionally.
		impresionManager = manager == null ? null : manager.getImpresionManager();
		this.coreManager = coreManager;
		valorManager = coreManager.getValorManager();
		this.prototipoCoreManager = prototipoCoreManager;
	}

	/**
	 * Este metodo debe iniciar el servicio de impresion del server para un dispositivo en
	 * particular
	 * 
	 * @return Devuelve un estado (TRUE/FALSE)
	 */
	public abstract boolean start();

	/**
	 * Método usado para hacer terminar la conexión con el dispositivo
	 * 
	 * @return Devuelve un estado (TRUE/FALSE)
	 */
	public abstract boolean stop();

	/**
	 * Método de impresión de operaciones.
	 * 
	 * @param impresion
	 *            Impresion
	 * @param request
	 *            "Prototipo de la operación a envias a imprimir"
	 * @return RES(response).
	 */
	public abstract RES imprimir(Impresion impresion, REQ request);

	/**
	 * Método de impresión de operaciones utilizando internamente un generador de prototipos
	 * porque solo cuenta con una IMPRESION.
	 * 
	 * @param impresion
	 *            Impresion.
	 * @return RES (response).
	 */
	public abstract RES imprimir(Impresion impresion);

	/**
	 * Retorna un Prototipo core manager.
	 * 
	 * @return {@link IPrototipoCoreManager}
	 */
	public IPrototipoCoreManager getPrototipoCoreManager() {
		return prototipoCoreManager;
	}

	/*
	 * Inicializa lazys para impresion
	 * 
	 * @param ov {@link OperacionValor}
	 * 
	 * @param impresion {@link Impresion}
	 */
	protected void initialize(OperacionValor ov, Impresion impresion) {
		// Catching Throwable means a failure at any step skips all later steps and the method
		// returns normally, so callers can go on to print with partly loaded data.
		try {
			// Each initialize(owner, value) call loads the given association of the owner through
			// impresionManager.
			impresionManager.initialize(impresion, impresion.getPuestoVenta());
			impresionManager.initialize(ov.getOperacion(), ov.getOperacion().getObjUsuarioCreacion());
			impresionManager.initialize(ov.getOperacion(), ov.getOperacion().getPuestoVenta());
			impresionManager.initialize(ov, ov.getValor());
			impresionManager.initialize(ov, ov.getValor());
			final Operacion operacion = ov.getOperacion();
			impresionManager.initialize(operacion, operacion.getOperacionesValor());
			// For every operation value of the operation, its valor is loaded and its entity set.
			// The heavy entity is then replaced by the fully initialized one from initializeAll,
			// and its items are loaded before setValorItems runs.
			for (OperacionValor ov1 : operacion.getOperacionesValor()) {
				impresionManager.initialize(ov1, ov1.getValor());
				coreManager.getGenericEntidadManager().setEntidadValor(ov1.getValor(), ov1.getValor().getEntidad());
				Entidad entidad = coreManager.getValorManager().initializeAll(ov1.getValor().getEntidadHeavy());
				ov1.getValor().setEntidadHeavy(entidad);
				// The cast to Nodo is done only when the entity reports the node type, and node
				// data is filled only when it is also a commercial entity.
				if (entidad.isTipoEntidadEntidadComercial() && entidad.isTipoEntidadNodo()) {
					coreManager.getNodoManager().fillNodoEntidadComercial((Nodo) entidad, true, true, true);
				}
				impresionManager.initialize(ov1.getValor(), ov1.getValor().getItemsValor());
				coreManager.getValorManager().setValorItems(ov1.getValor());
			}
			impresionManager.initialize(operacion, operacion.getObjUsuarioCreacion());
			impresionManager.initialize(operacion, operacion.getPuestoVenta());
			// Addresses and phones are loaded only for commercial entities. The secondary account
			// has its own try, so a failure there is logged at debug level and the rest of
			// initialize still runs.
			if (ov.getValor().getEntidadHeavy() instanceof EntidadComercial) {
				EntidadComercial entidadComercial = (EntidadComercial) ov.getValor().getEntidadHeavy();
				impresionManager.initialize(entidadComercial, entidadComercial.getDirecciones());
				impresionManager.initialize(entidadComercial, entidadComercial.getTelefonos());
				try {
					impresionManager.initialize(ov.getValor(), ov.getValor().getEntidadSecundaria());
				} catch (Exception e1) {
					logger.debug("Imposible leer la Cuenta Secundaria", e1);
				}
			}

			// Leo datos del nodo asociado a la creación del valor.
			Nodo nodoCreacion = ov.getValor().getNodoCreacion();
			// nodoCreacion must not be null here, since its collections are dereferenced right
			// away.
			impresionManager.initialize(nodoCreacion, nodoCreacion.getDirecciones());
			impresionManager.initialize(nodoCreacion, nodoCreacion.getTelefonos());
			impresionManager.initialize(ov.getValor(), ov.getValor().getObjUsuarioCreacion());
			// The set is read before its initialize call and is used for the loop below.
			Set<? extends ItemValor> itemsValor = ov.getValor().getItemsValor();
			impresionManager.initialize(ov.getValor(), ov.getValor().getItemsValor());
			if (itemsValor != null && !itemsValor.isEmpty()) {
				Object firstItem = itemsValor.iterator().next();
				// Only the first element's type is checked, and every element is then cast to
				// ItemFactura, so the set must hold only ItemFactura items when its first one is
				// one.
				if (firstItem instanceof ItemFactura) {
					for (ItemValor iv : itemsValor) {
						impresionManager.initialize(iv, ((ItemFactura) iv).getTipoAlicuotaIva());
						coreManager.getItemValorManager().initialize(iv, iv.getEventosTrazabilidad());
					}
				}
			}
			// Each item loads its VAT rate type when it is an ItemFactura, plus its additional
			// data. Its product is cast to Producto and filled with VAT and group data for the
			// current session node, which is fetched again on each iteration.
			for (com.brinovik.ftweb.valores.modelo.ItemValor itValor : ov.getValor().getItemsValor()) {
				if (itValor instanceof ItemFactura) {
					impresionManager.initialize(itValor, ((ItemFactura) itValor).getTipoAlicuotaIva());
				}
				impresionManager.initialize(itValor, itValor.getDatosAdicionales());
				final Nodo nodo = coreManager.getNodoManager().getNodoSesion();
				coreManager.getItemValorManager().getProductoManager().fillNodoPorTipoAlicuotaIva((Producto) itValor.getProducto(), nodo);
				coreManager.getItemValorManager().getProductoManager().fillGrupos((Producto) itValor.getProducto(), nodo);
			}
			impresionManager.initialize(ov.getValor(), ov.getValor().getValoresConcepto());
			for (ValorConcepto valorConcepto : ov.getValor().getValoresConcepto()) {
				impresionManager.initialize(valorConcepto, valorConcepto.getSubTipoValorCpto());
			}
			// The creation node is filled with commercial entity data, and its addresses, phones
			// and VAT situation are then loaded again.
			coreManager.getNodoManager().fillNodoEntidadComercial(nodoCreacion, true, true, true);
			impresionManager.initialize(nodoCreacion, nodoCreacion.getDirecciones());
			impresionManager.initialize(nodoCreacion, nodoCreacion.getTelefonos());
			impresionManager.initialize(nodoCreacion, nodoCreacion.getObjSituacionIVA());
			// dispositivo must not be null here.
			impresionManager.initialize(dispositivo, dispositivo.getTipoDispositivo());
			// Agreement items are added to the invoice items' modifiers before the operation
			// manager links agreement items to the voucher items.
			initializeItemsConvenio(ov);
			coreManager.getOperacionManager().asociarItemsConvenioAItemsComprobante(operacion);
		} catch (Throwable e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Acts only when the valor is a Factura. For each ItemFacturaVenta, the agreement items
	 * returned for this operation are added to that item's modifier collection, and other item
	 * types are left unchanged.
	 */
	private void initializeItemsConvenio(OperacionValor ov) {
		Operacion operacion = ov.getOperacion();
		Valor valor = ov.getValor();

		if (valor instanceof Factura) {
			Set<? extends ItemValor> itemsValor = valor.getItemsValor();

			for (ItemValor itemValor : itemsValor) {

				if (itemValor instanceof ItemFacturaVenta) {
					ItemFacturaVenta ifv = (ItemFacturaVenta) itemValor;

					ifv.getItemsModificadores().addAll(ifv.getItemsConvenio(operacion));
				}
			}

		}
	}
}
