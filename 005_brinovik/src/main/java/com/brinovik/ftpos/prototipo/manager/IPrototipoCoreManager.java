/*
 * Declares the service contract for prototypes tied to operations and values. It covers finding
 * the prototypes that apply to an operation, a value or an item value for a set of represented
 * entities, then adding, validating and confirming their additional data, and deciding how a
 * product is traced. Most operations come as overload pairs taking either a whole Valor or a
 * single ItemValor, the latter with an explicit quantity. Several methods take a
 * List<PrototipoDatoAdicional>, the same type the validarPrototipos overloads return.
 */
package com.brinovik.ftpos.prototipo.manager;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValores;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValoresDetalle;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

/**
 * Declared on the type, so every method here runs in a Spring transaction with default settings
 * when called through a Spring proxy. Default propagation is REQUIRED, which joins the caller's
 * transaction or starts a new one.
 */
@Transactional
public interface IPrototipoCoreManager {

	/**
	 * Returns the Prototipo manager declared in IPrototipoManager, whose methods carry their own
	 * SUPPORTS propagation.
	 */
	public IPrototipoManager getPrototipoManager();
	
	public IBasicManager<PrototipoDatoAdicional> getPrototipoDatoAdicionalManager();
	
	public PrototipoDatoAdicional crearNuevoPrototipoDatoAdicional(Operacion operacion, PrototipoDatoAdicional dato, List<PrototipoDatoAdicional> validados);


	/**
	 * Looks up a list-of-values entry by numeric id; the overload below takes the value as a
	 * string instead.
	 */
	public PrototipoListaValoresDetalle buscarItemListaValores(PrototipoListaValores prototipoListaValores, Long idValor);

	public PrototipoListaValoresDetalle buscarItemListaValores(final PrototipoListaValores prototipoListaValores, final String valor);

	public Collection<Entidad> extraerEntidades(Operacion operacion, Valor valor, boolean pteEntrega);
		
	/**
	 * This overload works from a whole Valor; the next one works from a single ItemValor together
	 * with the TipoOperacion to match.
	 */
	public List<Prototipo> buscarPrototipos(Operacion operacion, Valor valor, Collection<Entidad> representados);

	public List<Prototipo> buscarPrototipos(final TipoOperacion tipoOperacion, final Operacion operacion, final ItemValor itemValor, final Collection<Entidad> representados);

	public boolean isPrototipoTZ(Prototipo prototipo);
	
	public void llenarDatosTrazabilidad(ItemValor itemValor, List<PrototipoDatoAdicional> validados);

	/**
	 * Quantity-aware variant for one item. Both overloads take soloNuevos, and the Valor overload
	 * adds a preSolicitud flag.
	 */
	public void agregarPrototipos(final TipoOperacion tipoOperacion, final Operacion operacion, final ItemValor itemValor, final Integer cantidad, final boolean soloNuevos);

	public void agregarPrototipos(final Operacion operacion, final Valor valor, final boolean soloNuevos, final boolean preSolicitud);
	
	public void agregarDatosAdicionales(Operacion operacion, Collection<Prototipo> prototipos, Valor solicitudValor, boolean addTrazables);

	public void agregarDatosAdicionales(Operacion operacion, Collection<Prototipo> prototipos, ItemValor itemValor, Integer cantidad, boolean addTrazables);
	
	public List<PrototipoDatoAdicional> getDatosAdicionales(Valor valor, Collection<Prototipo> prototipos);

	public List<PrototipoDatoAdicional> getDatosAdicionales(ItemValor itemValor, Collection<Prototipo> prototipos);
	
	public PrototipoDatoAdicionalDetalle validar(List<PrototipoDatoAdicional> validados);

	/**
	 * Accepts a collection of any EventoTrazabilidad subtype and returns a single event rather
	 * than a detail.
	 */
	public EventoTrazabilidad validarTZrepetidosConfirmar(final Collection<? extends EventoTrazabilidad> eventosTrazabilidad);
	
	public PrototipoDatoAdicionalDetalle validarTZcantidadMaxima(List<PrototipoDatoAdicional> validados);
	
	public PrototipoDatoAdicionalDetalle validarProductos(List<PrototipoDatoAdicional> pteConfirmar);

	/**
	 * Three overloads: one from an explicit collection of data, one from a Valor with a solicitud
	 * flag, and one from a whole Operacion.
	 */
	public List<PrototipoDatoAdicional> validarPrototipos(Collection<PrototipoDatoAdicional> prototipoDatoAdicionales);

	public List<PrototipoDatoAdicional> validarPrototipos(final Valor valor, final boolean solicitud);

	public List<PrototipoDatoAdicional> validarPrototipos(final Operacion operacion);

	public void confirmar(List<PrototipoDatoAdicional> prototipoDatoAdicionales);
	
	public void setPreviousData(PrototipoDatoAdicional prototipoDatoAdicional);
	public void clearPartialCache();
	public void setDefaultData(PrototipoDatoAdicional prototipoDatoAdicional);

	/**
	 * String and Object variants for putting a value into a detail.
	 */
	public void setValue(PrototipoDatoAdicionalDetalle detalle, String valor);

	public void setObjectValue(PrototipoDatoAdicionalDetalle datoAdicional, Object valor);

	/**
	 * Finds details across many datos adicionales, either by a collection of ids or, in the
	 * overload below, by one codigo string.
	 */
	public List<PrototipoDatoAdicionalDetalle> findDatosAdicionalesDetalle(
			final Collection<? extends PrototipoDatoAdicional> datosAdicionales,
			final Collection<Long> ids);

	public List<PrototipoDatoAdicionalDetalle> findDatosAdicionalesDetalle(
			final Collection<? extends PrototipoDatoAdicional> datosAdicionales,
			final String codigo);

	public void initData(Collection<? extends PrototipoDatoAdicional> datosAdicionales, Integer cantidad);

	public String getNombreTablaMaestro(PrototipoDatoAdicionalDetalle detalle);

	public boolean isMaestroSoloLectura(PrototipoDatoAdicionalDetalle detalle);

	/**
	 * Indica si el maestro es autocreable, indistintamente de si es solo lectura o no.
	 */
	public boolean isMaestroAutocreable(PrototipoDatoAdicionalDetalle detalle);
	
	public void eliminarDatosAdicionalesVacios(Set<? extends PrototipoDatoAdicional> datosAdicionales);

	public PrototipoDatoAdicionalDetalle findDatoAdicionalDetalle(
			Collection<? extends PrototipoDatoAdicional> datosAdicionales,
			Long prototipoDatoId);

	public void eliminarDatoAdicional(PrototipoDatoAdicional detalle);

	/**
	 * Returns the three-way TipoTrazabilidad enum. The two boolean checks below take the same kind
	 * of arguments and are named after its POR_UNIDAD and POR_LOTE constants.
	 */
	public TipoTrazabilidad isProductoTrazable(ItemValor itemValor, TipoOperacion tipoOperacion, SubTipoValor signo);

	public boolean isProductoTrazablePorUnidad(ItemValor itemValor, TipoOperacion tipoOperacion, SubTipoValor signoItem);

	public boolean isProductoTrazablePorLote(ItemValor itemValor, TipoOperacion tipoOperacion, SubTipoValor signoItem);

	public void setearDatosNoPrimitivos(List<PrototipoDatoAdicional> validados);

	public List<PrototipoDatoAdicional> listaPrototiposIncompletosValor(List<PrototipoDatoAdicional> pda);
	
	public void setControlarCantidadTZ(ItemValor itemValor, TipoOperacion to);

	/**
	 * Nested enum, so callers refer to it as IPrototipoCoreManager.TipoTrazabilidad. NINGUNA,
	 * POR_UNIDAD and POR_LOTE are its only constants.
	 */
	public enum TipoTrazabilidad{
		NINGUNA,POR_UNIDAD,POR_LOTE;
	}
}
