/*
 * Declares query operations for OperacionValor entities on top of the generic IBasicManager
 * contract for that type. Lookups work by Operacion, by Valor, or in batch, where results come
 * back in maps keyed by the queried objects. The multi-criteria search has two forms: one returns
 * entities and the other returns only ids. Those ids can later be passed to findByIds together
 * with an ordering.
 */
package com.brinovik.ftpos.operacion.manager;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IOperacionValorManager extends IBasicManager<OperacionValor> {

	List<? extends OperacionValor> find(Operacion operacion);
	
	/**
	 * Batch form of find(Operacion). Results are grouped in a map keyed by each requested
	 * operation, with that operation's list as the value, so a caller can look up many operations
	 * in one call.
	 */
	Map<Operacion, List<OperacionValor>> findPorOperaciones(Collection<Operacion> operaciones);
	
	/**
	 * Same batch grouping as findPorOperaciones, but keyed by Valor.
	 */
	Map<Valor, List<OperacionValor>> findPorValores(Collection<? extends Valor> valores);

	List<? extends OperacionValor> find(Valor comprobante);

	List<? extends OperacionValor> find(Valor valorDestino, EstadoValor estado);

	/**
	 * Every filter is an object type, including the Boolean flags estadoOperacion and abierta, so
	 * any of them can be passed as null.
	 */
	List<? extends OperacionValor> find(Nodo nodo, PuestoVenta puestoVenta,
			String codigo, String codigoTipoOperacion,
			SubTipoValor subTipoValor, List<EstadoValor> estados,
			SegUsuario usuario, Entidad proveedor,
			Calendar minDate, Calendar maxDate,
			List<TipoOperacion> tiposOperacion, List<Producto> productos,
			String textoBusqueda,
			Boolean estadoOperacion, Boolean abierta, List<Entidad> entidades);

	/**
	 * Takes the same criteria as the find above, in the same order, but returns only ids. A caller
	 * can then load a chosen subset through findByIds.
	 */
	List<? extends Long> findIds(Nodo nodo, PuestoVenta puestoVenta,
			String codigo, String codigoTipoOperacion,
			SubTipoValor subTipoValor, List<EstadoValor> estados,
			SegUsuario usuario, Entidad proveedor,
			Calendar minDate, Calendar maxDate,
			List<TipoOperacion> tiposOperacion, List<Producto> productos,
			String textoBusqueda,
			Boolean estadoOperacion, Boolean abierta,
			List<Entidad> entidades);

	List<? extends OperacionValor> findByIds(List<Long> ids, String orderBy);

	/**
	 * Returns only whether a match exists, not the records. Because subsValor is a collection, one
	 * call can test several subtypes at once.
	 */
	boolean existeComprobante(Nodo nodo, Entidad proveedor, String codigo, String serie, Collection<SubTipoValor> subsValor); 
	
	boolean existeOperacion(Valor valor, Long id);
}
