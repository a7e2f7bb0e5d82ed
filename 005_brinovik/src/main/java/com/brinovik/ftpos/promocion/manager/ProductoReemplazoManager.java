/*
 * Finds replacement products for a product being sold, using the promotion priority records in
 * force at the sale's issue date for a node and use type. The records and their elements are
 * loaded into a ContextoReemplazo, and then each record is tried in turn. A record adds its
 * destination products as ItemValor entries only if it has a destination element, the sold product
 * belongs to an origin element with a positive quantity, and its condition holds. Results from all
 * records accumulate in that one context, which is returned.
 */
package com.brinovik.ftpos.promocion.manager;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoReemplazo;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromoUsoGrupo;
import com.brinovik.ftweb.contrato.promocion.PromoUsoProducto;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ProductoReemplazoManager implements IProductoReemplazoManager{

	private final Logger logger = Logger.getLogger(this.getClass());

	private ICoreManager coreManager;
	private IPromocionPrioridadManager promocionPrioridadManager;

	@Override
	public ContextoReemplazo findProductosReemplazoPriorizados(Producto productoOriginal, Operacion operacion, Nodo nodo, Short tipoUso){

		logger.debug("ProductoReemplazoManager.findProductosReemplazoPriorizados Inicio");

		// Without a voucher or an issue date there is no date to check validity against, so null
		// is returned instead of a context, and callers must handle that.
		if(operacion.getComprobante()==null) return null;
		Calendar fechaVenta = operacion.getComprobante().getFechaEmision();
		if(fechaVenta==null) return null;

		List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacion);
		// Se crea y genera el Contexto de productos a reemplazar con los datos de la BD.
		ContextoReemplazo contextoReemplazo = new ContextoReemplazo(productoOriginal);
		// The context must be filled before the loop, since the record list and the element map
		// read below both come from this call.
		this.inicializarContextoReemplazoDesdeBD(contextoReemplazo, fechaVenta, nodo, tipoUso);

		// A null record list skips the loop, and the context is returned with no replacements
		// added.
		if(contextoReemplazo.getProductosReemplazoPrioridadVigentes()!=null){
			for(PromocionPrioridad pu : contextoReemplazo.getProductosReemplazoPrioridadVigentes()){
				// Records are tried in the order the manager returned them. Each one that passes
				// appends to the same prioritized lists, so products from earlier records come
				// first.
				boolean tieneReemplazos = this.obtenerProductosReemplazoByPromoUso(pu, contextoReemplazo, nodo, operacion, entidadesOperacion);
				if(tieneReemplazos){
					String mensaje = "Productos Reemplazo para producto " + productoOriginal.getNombre()
							+ ": \n - " + this.obtenerlistadoProductosReemplazo(contextoReemplazo) + ".";
					logger.debug(mensaje);
				}
			}
		}
		logger.debug("ProductoReemplazoManager.findProductosReemplazoPriorizados Finalizado");
		return contextoReemplazo;
	}


	/**
	 * Builds the names for the log message: for products A and B the buffer holds "A, B, FIN", and
	 * removing the first ", FIN" leaves "A, B". A null or empty list gives an empty string.
	 */
	private String obtenerlistadoProductosReemplazo(ContextoReemplazo contextoReemplazo) {
		String listado = "";
		StringBuffer sb = new StringBuffer();

		if(contextoReemplazo.getProductosReemplazoPriorizados()!=null && !contextoReemplazo.getProductosReemplazoPriorizados().isEmpty()){
			 for(ItemValor item : contextoReemplazo.getProductosReemplazoPriorizados()){
				sb.append(item.getProducto().getNombre()+", ");
			}
			sb.append("FIN");
			listado = sb.toString().replaceFirst(", FIN", "");
			return listado;
		} else{
			return listado;
		}
	}


	/** Obtiene los productos reemplazo configurados y habilitados. */
	private void inicializarContextoReemplazoDesdeBD(ContextoReemplazo contexto, Calendar fechaVenta, Nodo nodo, Short tipoUso){
		// The element map is built from exactly the records just stored, keyed by record id, so
		// later lookups by pu.getId() find their elements.
		contexto.setProductosReemplazoPrioridadVigentes(this.promocionPrioridadManager
				.getListProductosReemplazoPrioridadVigenteAplicable(fechaVenta, nodo, tipoUso));
		contexto.setMapPuElemento(this.promocionPrioridadManager.getMapPromoUsoElemento(contexto.getProductosReemplazoPrioridadVigentes(), nodo));
	}

	/** Obtiene los productos reemplazo correspondientes para una promocion de prioridad */
	private boolean obtenerProductosReemplazoByPromoUso(PromocionPrioridad pu, ContextoReemplazo contexto, Nodo nodo, Operacion operacion, List<Entidad> entidadesOperacion){

		boolean aplicoReemplazos = false;

		// Verifica que tenga elementos destinos
		boolean intentarAplicar = this.tieneConfiguracionesDestino(pu, contexto);
		// Records without a destination element are dropped before any condition is evaluated.
		if(!intentarAplicar) return false;

		// Verifica que tenga elementos origenes y que el producto origenal (i.e. el q se vende) pertenezca a ellos y valide la condicion
		boolean productoOrigenValidado = this.validarProductoOrigenByProductosOGruposOrigenConfigurados(contexto, pu, operacion, entidadesOperacion);
		if(!productoOrigenValidado) return false;

		// Guarda los productos o grupos reemplazo
		aplicoReemplazos = this.aplicarReemplazosByProductosOGruposDestinoConfigurados(contexto, pu, nodo, operacion, entidadesOperacion);
		return aplicoReemplazos;
	}


	private boolean tieneConfiguracionesDestino(PromocionPrioridad pu, ContextoReemplazo contexto){
		// Only elements whose origin flag is explicitly FALSE count as destinations, and a null
		// flag counts as neither. A missing map entry means no elements.
		List<IPromoUsoElemento<? extends Basic>> listaPuElemento = contexto.getMapPuElemento().get(pu.getId());
		if(listaPuElemento==null || listaPuElemento.isEmpty()) return false;

		for(IPromoUsoElemento<? extends Basic> pue : listaPuElemento){
			if(Boolean.FALSE.equals(pue.getOrigen())) return true;
		}
		return false;
	}

	private boolean validarProductoOrigenByProductosOGruposOrigenConfigurados(ContextoReemplazo contexto, PromocionPrioridad pu, Operacion operacion, List<Entidad> entidadesOperacion){
		// The sublist requested with true holds the origin elements. The condition is evaluated
		// only for an element with a positive quantity that contains the sold product, and the
		// first such match ends the search.
		List<IPromoUsoElemento<? extends Basic>> listaPuElementoOrigen = contexto.getSubListPuElemento(pu, true);
		if(listaPuElementoOrigen!=null){
			for(IPromoUsoElemento<? extends Basic> pue : listaPuElementoOrigen){
				int cantidad = pue.getCantidad();
				if(cantidad>0 && contexto.getProducto()!=null && pue.productoPerteneceAElemento(contexto.getProducto()) && this.validaCondicion(pu, entidadesOperacion, operacion)) return true;
			}
		}
		return false;
	}

	private boolean aplicarReemplazosByProductosOGruposDestinoConfigurados(ContextoReemplazo contexto, PromocionPrioridad pu, Nodo nodo, Operacion operacion, List<Entidad> entidadesOperacion){

		boolean aplico = false;

		// The condition is evaluated again here, apart from the origin check, and a false result
		// leaves the context untouched.
		if(this.validaCondicion(pu, entidadesOperacion, operacion)){

			List<IPromoUsoElemento<? extends Basic>> listaPuElementoDestino = contexto.getSubListPuElemento(pu, false);
			if(listaPuElementoDestino != null){
				for(IPromoUsoElemento<? extends Basic> pue : listaPuElementoDestino){
					int cantidad = pue.getCantidad();
					if(cantidad>0 && pue.getElemento()!=null){
						List<Producto> productos = null;
						// A product element yields just its own product. A group element expands
						// into the enabled products of that group at the node, searched with empty
						// text and no similarity matching.
						if(pue instanceof PromoUsoProducto){
							productos = Arrays.asList(new Producto[]{(Producto) ((PromoUsoProducto) pue).getProducto()});
						} else if(pue instanceof PromoUsoGrupo){
							ProductoFiltro filtro = ProductoFiltro.crear()
									.conTextoBusqueda("")
									.conNodo(nodo)
									.conIdsGrupos(Collections.singletonList(((PromoUsoGrupo) pue).getGrupo().getId()));
							ProductoResultado resultado = ProductoResultado.crear()
									.conPrecios()
									.conGrupos()
									.conImagen();
							productos = this.getCoreManager()
									.getItemValorManager()
									.getProductoManager()
									.findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.NEVER, resultado, false);
						}
						if(productos != null){
							for(Producto p: productos){
								// The sold product is never offered as its own replacement. Any
								// other product is added with the element's quantity (quantity 2
								// gives an item of 2), and the record is appended alongside it.
								if(p!=null && !p.getId().equals(contexto.getProducto().getId())){
									aplico = true;
									ItemValor item = new ItemValor();
									item.setProducto(p);
									item.setCantidad(new BigDecimal(cantidad));
									contexto.getProductosReemplazoPriorizados().add(item);
									contexto.getProductosReemplazoPrioridadPriorizados().add(pu);
								}
							}
						}
					}
				}
			}
		}

		return aplico;
	}

	@Override
	public boolean validaCondicion(PromocionPrioridad promoUso, List<Entidad> entidadesOperacion, Operacion operacion){
		// Checks the record's condition against the operation's entities, using the global
		// parameter provider and the node manager from the core manager, which must be set first.
		return CondicionHelper.validaCondicion(promoUso.getCondicion(), Parametro.getManagerInstance(), entidadesOperacion, operacion, null, (IBasicReadOnlyManager) this.getCoreManager().getNodoManager());
	}

	@Override
	public ICoreManager getCoreManager() {
		return this.coreManager;
	}

	@Override
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	@Override
	public IPromocionPrioridadManager getPromocionPrioridadManager() {
		return promocionPrioridadManager;
	}


	@Override
	public void setPromocionPrioridadManager(IPromocionPrioridadManager promocionPrioridadManager) {
		this.promocionPrioridadManager = promocionPrioridadManager;
	}

}
