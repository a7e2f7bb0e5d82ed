/*
 * Declares the generic manager contract for item values of type T, extending IBasicManager with
 * queries over orders and commitments, item creation, validation checks, product and traceability
 * handling, and links between origin and destination items. Methods marked SUPPORTS join a
 * caller's transaction when one is active and otherwise run without one. Both find overloads are
 * read-only. Several methods take ItemValor or Valor rather than T, so they accept items outside
 * the manager's own type parameter.
 */
package com.brinovik.ftpos.itemvalor.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IItemValorManager<T extends ItemValor> extends IBasicManager<T> {

	public IProductoManager<Producto, Grupo> getProductoManager();
	
	ITipoBasicManager<TipoRelacionItem> getTipoRelacionItemManager();
	
	@Transactional(propagation = Propagation.SUPPORTS)
	List<T> findItemsPedidoSugerido(Nodo nodo, Calendar desde, Calendar hasta);	

	@Transactional(propagation = Propagation.SUPPORTS)
	List<T> findItemsCompromisos(List<Long> idsNodos, Calendar fechaDesde, Calendar fechaHasta);	

	@Transactional(propagation = Propagation.SUPPORTS)
	List<T> findItemsCompromisosDeProductos(List<Long> idsProductos, List<Long> idsNodos, Calendar fechaDesde, Calendar fechaHasta);	

	@Transactional(propagation = Propagation.SUPPORTS)
	T crearItemValor(TipoValorBase tipoValor);

	@Transactional(readOnly = true)
	List<? extends T> find(ValorBase valor);

	/**
	 * Batch form of find: one call covers many valores, and the results come back as lists grouped
	 * under Long keys rather than through one call per valor.
	 */
	@Transactional(readOnly = true)
	Map<Long, List<? extends T>> find(Collection<? extends ValorBase>valores);

	boolean isValid(T item);

	boolean isValidConPrecio(T item);

	/**
	 * Declared separately from isValid. The interface does not tie the two results together, so
	 * each implementation decides whether one is the negation of the other.
	 */
	boolean isNotValid(T item);

	boolean validarPrecio(T item);

	boolean validarCantidad(T item);
	
	boolean validarProducto(T item);

	/**
	 * Takes a plain ItemValor rather than T, so it can be called with items of any ItemValor
	 * subtype, as can validarLimiteImporte below.
	 */
	public boolean validarLimiteCantidad(ItemValor item, BigDecimal setCantidad);
	
	public boolean validarLimiteImporte(ItemValor item, BigDecimal setImporte);

	public boolean isEmpty(T item);

	void fillProducto(T item);

	void initializeDatosAdicionales(T item);

	List<Producto> getProductos(Collection<? extends T> items);

	void initializeProductAll(Collection<? extends T> items);

	/**
	 * Throws the checked ValidationException, which callers must catch or declare. The map pairs
	 * each traceable unit with a Boolean flag.
	 */
	void saveTrazabilidad(T item, Map<UnidadTrazable, Boolean> unidades) throws ValidationException;

	void generarUnidadesTrazables(T item);

	ItemValor obtenerItemComprobanteVale(ItemValor item);

	BigDecimal calcularCantidadConVale(ItemValor item);

	/**
	 * Runs under SUPPORTS, so inside a caller's transaction its work commits or rolls back with
	 * that transaction.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	Integer deleteItemsPSCancelados();

	void saveEventosTrazabilidad(Set<EventoTrazabilidad> eventosTrazabilidads) throws ValidationException;

	void inicializarPrecios(Set<? extends ItemValor> itemValorOrigens, boolean isItemValorDestino);

	void addItemValorOrigen(ItemValor item, ItemValor itemOrigen, BigDecimal total);

	void addItemValorDestino(ItemValor item, ItemValor itemDestino, BigDecimal total);

	boolean itemsEquivalentes(Valor valor1, Valor valor2);
	
	void copiarCantidadesYDescuentos(Valor origen, Valor destino);

	void fillItemsValorRelacionOrigen(ItemValor item);

	/**
	 * Collection overload of the single-item method above.
	 */
	void fillItemsValorRelacionOrigen(Collection<? extends ItemValor> items);

	Map<Long, List<ItemValorRelacion>> findItemsValorRelacionOrigen(Collection<? extends ItemValor> items);
}
