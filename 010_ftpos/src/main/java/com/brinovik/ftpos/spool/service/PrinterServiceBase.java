/*
 * Provides the base for printing services bound to one device, typed by a request type REQ and a
 * response type RES. Subclasses implement start, stop and the two imprimir variants. The base
 * keeps the managers taken from the report and core managers. Before a print, its initialize
 * method walks an operation-value pair through its operation, sibling values, entities, items,
 * concepts, creation node and device, calling the managers' initialize and fill methods on each so
 * that the related data is populated.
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

	protected final Logger logger          = Logger.getLogger(getClass());

	protected Dispositivo dispositivo;
	protected IReportManager reportManager;
	protected IImpresionManager impresionManager;
	protected ICoreManager coreManager;
	protected IValorManager valorManager;
	private IPrototipoCoreManager prototipoCoreManager;

	/**
	 * With this constructor every manager field stays null, so initialize cannot reach its
	 * managers and only logs the resulting error.
	 */
	public PrinterServiceBase(Dispositivo dispositivo) {
		super();
		this.dispositivo = dispositivo;
	}
	
	/**
	 * coreManager must be non-null because its value manager is read here; a null report manager
	 * is accepted and leaves impresionManager null.
	 */
	public PrinterServiceBase(Dispositivo dispositivo, IReportManager manager, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super();
		this.dispositivo = dispositivo;
		this.reportManager = manager;
		this.impresionManager = manager == null ? null : manager.getImpresionManager();
		this.coreManager = coreManager;
		this.valorManager = coreManager.getValorManager();
		this.prototipoCoreManager = prototipoCoreManager;
	}
	
	public abstract boolean start();
	public abstract boolean stop();
	
	/**
	 * Prints with an extra request; the overload below prints from the Impresion alone.
	 */
	public abstract RES imprimir(Impresion impresion, REQ request);
	public abstract RES imprimir(Impresion impresion);
	
	public IPrototipoCoreManager getPrototipoCoreManager() {
		return prototipoCoreManager;
	}

	/**
	 * Every step runs inside one try that catches Throwable, so the first failure skips all later
	 * steps, and the error is printed and logged but never rethrown to the caller.
	 */
	protected void initialize(OperacionValor ov, Impresion impresion) {
		try {
			impresionManager.initialize(impresion, impresion.getPuestoVenta());
			impresionManager.initialize(ov.getOperacion(), ov.getOperacion().getObjUsuarioCreacion());
			impresionManager.initialize(ov.getOperacion(), ov.getOperacion().getPuestoVenta());
			impresionManager.initialize(ov, ov.getValor());
			impresionManager.initialize(ov, ov.getValor());
						
			Operacion o = ov.getOperacion();
			impresionManager.initialize(o, o.getOperacionesValor());
			for (OperacionValor ov2 : o.getOperacionesValor()) {
				impresionManager.initialize(ov2, ov2.getValor());
				// Sets the value's entity, then replaces its heavy entity with the fully
				// initialized copy returned by the value manager.
				coreManager.getGenericEntidadManager().setEntidadValor(ov2.getValor(), ov2.getValor().getEntidad());
				Entidad e = coreManager.getValorManager().initializeAll(ov2.getValor().getEntidadHeavy());
				ov2.getValor().setEntidadHeavy(e);
				// Only an entity that is both a commercial entity and a node is cast to Nodo and
				// filled.
				if(e.isTipoEntidadEntidadComercial() && e.isTipoEntidadNodo())
					coreManager.getNodoManager().fillNodoEntidadComercial((Nodo) e, true, true, true);
				
				impresionManager.initialize(ov2.getValor(), ov2.getValor().getItemsValor());
                coreManager.getValorManager().setValorItems(ov2.getValor());
			}
						
			impresionManager.initialize(o, o.getObjUsuarioCreacion());
			impresionManager.initialize(o, o.getPuestoVenta());
			
			if (ov.getValor().getEntidadHeavy() instanceof EntidadComercial) {
				EntidadComercial ec = (EntidadComercial) ov.getValor().getEntidadHeavy();
				impresionManager.initialize(ec, ec.getDirecciones());
				impresionManager.initialize(ec, ec.getTelefonos());
				
				// A failure while reading the secondary entity is logged at debug level and does
				// not stop the rest of initialize.
				try {
					impresionManager.initialize(ov.getValor(), ov.getValor().getEntidadSecundaria());
				} catch (Exception e) {
					logger.debug("Imposible leer la Cuenta Secundaria", e);
				}
			}
			
			// The creation node must be present, since its addresses and phones are read right
			// away.
			Nodo nodoCreacion = ov.getValor().getNodoCreacion();
			impresionManager.initialize(nodoCreacion, nodoCreacion.getDirecciones());
			impresionManager.initialize(nodoCreacion, nodoCreacion.getTelefonos());
			impresionManager.initialize(ov.getValor(), ov.getValor().getObjUsuarioCreacion());
			
			Set<? extends ItemValor> itemsValor = ov.getValor().getItemsValor();
			impresionManager.initialize(ov.getValor(), ov.getValor().getItemsValor());
			// Only the first item's type is checked, so the loop casts every item to ItemFactura
			// and expects the set to hold no other item type.
			if(itemsValor != null && !itemsValor.isEmpty() && itemsValor.iterator().next() instanceof ItemFactura) 
			 	for(ItemValor iv : itemsValor) {
			 		impresionManager.initialize(iv, ((ItemFactura)iv).getTipoAlicuotaIva());
			 		coreManager.getItemValorManager().initialize(iv, iv.getEventosTrazabilidad());
			 	}
			
			// Unlike the loop above, this one checks each item's type before the cast, and it
			// casts every item's product to Producto so that the product manager can fill data for
			// the session node.
			for (com.brinovik.ftweb.valores.modelo.ItemValor iv : ov.getValor().getItemsValor()){
				if(iv instanceof ItemFactura)
					impresionManager.initialize(iv, ((ItemFactura)iv).getTipoAlicuotaIva());
				impresionManager.initialize(iv, iv.getDatosAdicionales());
				Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
				coreManager.getItemValorManager().getProductoManager().fillNodoPorTipoAlicuotaIva((Producto) iv.getProducto(), nodoSesion);
				coreManager.getItemValorManager().getProductoManager().fillGrupos((Producto) iv.getProducto(), nodoSesion);
			}
			
			impresionManager.initialize(ov.getValor(), ov.getValor().getValoresConcepto());
			for (ValorConcepto vc : ov.getValor().getValoresConcepto())
				impresionManager.initialize(vc, vc.getSubTipoValorCpto());
			
			// The creation node's addresses, phones and IVA situation are initialized again after
			// the fill, so they are read from the filled node.
			coreManager.getNodoManager().fillNodoEntidadComercial(nodoCreacion, true, true, true);
			impresionManager.initialize(nodoCreacion, nodoCreacion.getDirecciones());
			impresionManager.initialize(nodoCreacion, nodoCreacion.getTelefonos());
			impresionManager.initialize(nodoCreacion, nodoCreacion.getObjSituacionIVA());
			
			impresionManager.initialize(dispositivo, dispositivo.getTipoDispositivo());
			
			// The agreement items are first added to each sale item's modifiers, and only then
			// does the operation manager associate them with the voucher items.
			initializeItemsConvenio(ov);
			coreManager.getOperacionManager().asociarItemsConvenioAItemsComprobante(o);
		} 
		catch (Throwable e) {
			e.printStackTrace();
			logger.error(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initializeItemsConvenio(OperacionValor ov) {
		Operacion operacion = ov.getOperacion();
		Valor valor = ov.getValor();
		// Only invoice values are handled; any other value type leaves the items unchanged.
		if(valor instanceof Factura) {
			Set<? extends ItemValor> itemsValor = valor.getItemsValor();
			for(ItemValor itemValor : itemsValor)
				if(itemValor instanceof ItemFacturaVenta){
					ItemFacturaVenta ifv = (ItemFacturaVenta) itemValor;
					// Adds the items returned by getItemsConvenio for this operation to the
					// existing modifiers and keeps the ones already there.
					ifv.getItemsModificadores().addAll(ifv.getItemsConvenio(operacion));
				}
		}
	}
}
