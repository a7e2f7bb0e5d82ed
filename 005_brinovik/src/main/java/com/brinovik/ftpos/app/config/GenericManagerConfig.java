/*
 * Builds one manager bean per entity type for Spring. Each @Bean method receives that entity's DAO
 * from the context and passes it, with the entity's Class, to one of three private getManager
 * overloads. The Java compiler picks the overload from the declared type of the DAO argument, so
 * the DAO type decides the manager kind: a BaseImmutableDAO gives a SimpleReadOnlyManager, an
 * ITipoBasicDAO gives a TipoBasicManager and a BaseMutableDAO gives a SimpleManager. Every
 * overload sets the DAO on the manager before returning it. A Jackson ObjectMapper is registered
 * alongside these beans.
 */
package com.brinovik.ftpos.app.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.common.dao.BaseImmutableDAO;
import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.common.dao.ITipoBasicDAO;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftweb.app.manager.Parametro;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.app.manager.TipoParametro;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.domain.manager.TipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Profesion;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDireccion;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeDirecciones;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.modelo.Ciudad;
import com.brinovik.ftweb.gestion.modelo.Contacto;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.gestion.modelo.TipoEntidadTrazabilidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.modelo.TipoTelefono;
import com.brinovik.ftweb.gestion.planPago.modelo.NodoPorPlanPago;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaCierre;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.operaciones.modelo.OperacionEstado;
import com.brinovik.ftweb.spool.ImpresionOperacion;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.ftweb.valores.receta.modelo.TipoMatricula;
import com.brinovik.ftweb.valores.receta.modelo.TipoReceta;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorEntidad;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;

public class GenericManagerConfig {

	/**
	 * Read-only overload: wraps a Long-keyed BaseImmutableDAO in a SimpleReadOnlyManager and
	 * returns it typed as IBasicReadOnlyManager, so beans built here expose only the read-only
	 * interface.
	 */
	private <T, M extends IBasicReadOnlyManager<T>> IBasicReadOnlyManager<T> getManager(
			Class<T> clazz, BaseImmutableDAO<Long, T> DAO) {
		// The entity Class goes to the constructor and the DAO is attached afterwards through
		// setDao. Both steps finish before the instance is returned and registered by Spring, so
		// no other bean receives a manager without its DAO.
		SimpleReadOnlyManager<T> manager = new SimpleReadOnlyManager<T>(clazz);
		manager.setDao(DAO);
		return manager;
	}

	/**
	 * Catalog overload: T is bounded by TipoBasic, so only entities extending TipoBasic and backed
	 * by an ITipoBasicDAO reach a TipoBasicManager. The manager is exposed as ITipoBasicManager.
	 */
	private <T extends TipoBasic, M extends ITipoBasicManager<T>> ITipoBasicManager<T> getManager(
			Class<T> clazz, ITipoBasicDAO<T> DAO) {
		TipoBasicManager<T> manager = new TipoBasicManager<T>(clazz);
		manager.setDao(DAO);
		return manager;
	}

	/**
	 * Read-write overload: a Long-keyed BaseMutableDAO yields a SimpleManager exposed as
	 * IBasicManager. If a bean method's parameter is changed between BaseImmutableDAO and
	 * BaseMutableDAO, the call binds to a different overload, and the method's declared return
	 * type must change with it.
	 */
	private <T, M extends IBasicManager<T>> IBasicManager<T> getManager(
			Class<T> clazz, BaseMutableDAO<Long, T> DAO) {
		SimpleManager<T> manager = new SimpleManager<T>(clazz);
		manager.setDao(DAO);
		return manager;
	}

	/**
	 * Spring resolves the dispositivoPuestoDAO argument from the context by its generic type,
	 * BaseImmutableDAO<Long, DispositivoPuesto>. It registers the result under the explicit name
	 * given here, and other beans can look it up by that name or by the declared interface type.
	 */
	@Autowired
	@Bean(name = "dispositivoPuestoManager")
	public IBasicReadOnlyManager<DispositivoPuesto> getDispositivoPuestoManager(
			BaseImmutableDAO<Long, DispositivoPuesto> dispositivoPuestoDAO) {
		return getManager(DispositivoPuesto.class, dispositivoPuestoDAO);
	}

	/**
	 * Events use the mutable DAO type, so this call binds to the SimpleManager overload and the
	 * bean is writable through IBasicManager.
	 */
	@Autowired
	@Bean(name = "eventoTrazabilidadManager")
	public IBasicManager<EventoTrazabilidad> getEventoTrazabilidadManager(
			BaseMutableDAO<Long, EventoTrazabilidad> eventoTrazabilidadDAO) {
		return getManager(EventoTrazabilidad.class, eventoTrazabilidadDAO);
	}

	/**
	 * Professions are served read-only, so callers of this bean get the IBasicReadOnlyManager view
	 * only.
	 */
	@Autowired
	@Bean(name = "profesionManager")
	public IBasicReadOnlyManager<Profesion> getProfesionManager(
			BaseImmutableDAO<Long, Profesion> profesionDAO) {
		return getManager(Profesion.class, profesionDAO);
	}

	@Autowired
	@Bean(name = "enteValidadorManager")
	public IBasicReadOnlyManager<EnteValidador> getEnteValidadorManager(
			BaseImmutableDAO<Long, EnteValidador> enteValidadorDAO) {
		return getManager(EnteValidador.class, enteValidadorDAO);
	}

	@Autowired
	@Bean(name = "contactoManager")
	public IBasicManager<Contacto> getContactoManager(
			BaseMutableDAO<Long, Contacto> contactoDAO) {
		return getManager(Contacto.class, contactoDAO);
	}

	/**
	 * Cities use a BaseMutableDAO, so the call goes to the SimpleManager overload and yields a
	 * writable manager.
	 */
	@Autowired
	@Bean(name = "ciudadManager")
	public IBasicManager<Ciudad> getCiudadManager(
			BaseMutableDAO<Long, Ciudad> ciudadDAO) {
		return getManager(Ciudad.class, ciudadDAO);
	}

	@Autowired
	@Bean(name = "listaPrecioManager")
	public IBasicManager<ListaPrecio> getListaPrecioManager(
			BaseMutableDAO<Long, ListaPrecio> listaPrecioDAO) {
		return getManager(ListaPrecio.class, listaPrecioDAO);
	}

	/**
	 * The ITipoBasicDAO parameter selects the TipoBasicManager overload. This call compiles only
	 * while TipoFormato extends TipoBasic, because of that overload's bound.
	 */
	@Autowired
	@Bean(name = "tipoFormatoManager")
	public ITipoBasicManager<TipoFormato> getTipoFormatoManager(
			ITipoBasicDAO<TipoFormato> tipoFormatoDAO) {
		return getManager(TipoFormato.class, tipoFormatoDAO);
	}

	@Autowired
	@Bean(name = "impresionOperacionManager")
	public IBasicReadOnlyManager<ImpresionOperacion> getImpresionOperacionManager(
			BaseImmutableDAO<Long, ImpresionOperacion> impresionOperacionDAO) {
		return getManager(ImpresionOperacion.class, impresionOperacionDAO);
	}

	/**
	 * Moneda takes the same TipoBasic path as the Tipo* catalogs: an ITipoBasicDAO in, an
	 * ITipoBasicManager out.
	 */
	@Autowired
	@Bean(name = "monedaManager")
	public ITipoBasicManager<Moneda> getMonedaManager(
			ITipoBasicDAO<Moneda> monedaDAO) {
		return getManager(Moneda.class, monedaDAO);
	}

	@Autowired
	@Bean(name = "nodoPorPlanPagoManager")
	public IBasicReadOnlyManager<NodoPorPlanPago> getNodoPorPlanPagoManager(
			BaseImmutableDAO<Long, NodoPorPlanPago> nodoPorPlanPagoDAO) {
		return getManager(NodoPorPlanPago.class, nodoPorPlanPagoDAO);
	}

	@Autowired
	@Bean(name = "operacionEstadoManager")
	public IBasicReadOnlyManager<OperacionEstado> getOperacionEstadoManager(
			BaseImmutableDAO<Long, OperacionEstado> operacionEstadoDAO) {
		return getManager(OperacionEstado.class, operacionEstadoDAO);
	}

	@Autowired
	@Bean(name = "tarjetaCuotaManager")
	public IBasicReadOnlyManager<TarjetaCuota> getTarjetaCuotaManager(
			BaseImmutableDAO<Long, TarjetaCuota> tarjetaCuotaDAO) {
		return getManager(TarjetaCuota.class, tarjetaCuotaDAO);
	}

	/**
	 * VAT rate types go through the TipoBasic overload, so this bean is an ITipoBasicManager
	 * rather than a plain read-only manager.
	 */
	@Autowired
	@Bean(name = "tipoAlicuotaIvaManager")
	public ITipoBasicManager<TipoAlicuotaIva> getTipoAlicuotaIvaManager(
			ITipoBasicDAO<TipoAlicuotaIva> tipoAlicuotaIvaDAO) {
		return getManager(TipoAlicuotaIva.class, tipoAlicuotaIvaDAO);
	}

	@Autowired
	@Bean(name = "tipoCoseguroManager")
	public ITipoBasicManager<TipoCoseguro> getTipoCoseguroManager(
			ITipoBasicDAO<TipoCoseguro> tipoCoseguroDAO) {
		return getManager(TipoCoseguro.class, tipoCoseguroDAO);
	}

	@Autowired
	@Bean(name = "tipoGrupoManager")
	public ITipoBasicManager<TipoGrupo> getTipoGrupoManager(
			ITipoBasicDAO<TipoGrupo> tipoGrupoDAO) {
		return getManager(TipoGrupo.class, tipoGrupoDAO);
	}

	/**
	 * Although its name matches the Tipo* catalogs, TipoGrupoDeDirecciones is wired with a
	 * BaseMutableDAO. It therefore gets a SimpleManager, not a TipoBasicManager, because the
	 * manager kind follows the DAO parameter type and not the entity name.
	 */
	@Autowired
	@Bean(name = "tipoGrupoDeDireccionesManager")
	public IBasicManager<TipoGrupoDeDirecciones> getTipoGrupoDeDireccionesManager(
			BaseMutableDAO<Long, TipoGrupoDeDirecciones> tipoGrupoDeDireccionesDAO) {
		return getManager(TipoGrupoDeDirecciones.class,
				tipoGrupoDeDireccionesDAO);
	}

	/**
	 * Same case as the address group type: a BaseMutableDAO, so the result is a writable
	 * SimpleManager.
	 */
	@Autowired
	@Bean(name = "tipoGrupoDeEntidadesManager")
	public IBasicManager<TipoGrupoDeEntidades> getTipoGrupoDeEntidadesManager(
			BaseMutableDAO<Long, TipoGrupoDeEntidades> tipoGrupoDeEntidadesDAO) {
		return getManager(TipoGrupoDeEntidades.class, tipoGrupoDeEntidadesDAO);
	}

	/**
	 * Entity groups are read-only here, even though their group type above is writable.
	 */
	@Autowired
	@Bean(name = "grupoDeEntidadesManager")
	public IBasicReadOnlyManager<GrupoDeEntidades> getGrupoDeEntidadesManager(
			BaseImmutableDAO<Long, GrupoDeEntidades> grupoDeEntidadesDAO) {
		return getManager(GrupoDeEntidades.class, grupoDeEntidadesDAO);
	}

	@Autowired
	@Bean(name = "tipoImagenManager")
	public ITipoBasicManager<TipoImagen> getTipoImagenManager(
			ITipoBasicDAO<TipoImagen> tipoImagenDAO) {
		return getManager(TipoImagen.class, tipoImagenDAO);
	}

	@Autowired
	@Bean(name = "tipoImpresionManager")
	public ITipoBasicManager<TipoImpresion> getTipoImpresionManager(
			ITipoBasicDAO<TipoImpresion> tipoImpresionDAO) {
		return getManager(TipoImpresion.class, tipoImpresionDAO);
	}

	@Autowired
	@Bean(name = "tipoMatriculaManager")
	public ITipoBasicManager<TipoMatricula> getTipoMatriculaManager(
			ITipoBasicDAO<TipoMatricula> tipoMatriculaDAO) {
		return getManager(TipoMatricula.class, tipoMatriculaDAO);
	}

	@Autowired
	@Bean(name = "tipoRecetaManager")
	public ITipoBasicManager<TipoReceta> getTipoRecetaManager(
			ITipoBasicDAO<TipoReceta> tipoRecetaDAO) {
		return getManager(TipoReceta.class, tipoRecetaDAO);
	}

	@Autowired
	@Bean(name = "tipoRelacionManager")
	public ITipoBasicManager<TipoRelacion> getTipoRelacionManager(
			ITipoBasicDAO<TipoRelacion> tipoRelacionDAO) {
		return getManager(TipoRelacion.class, tipoRelacionDAO);
	}

	@Autowired
	@Bean(name = "tipoRelacionItemManager")
	public ITipoBasicManager<TipoRelacionItem> getTipoRelacionItemManager(
			ITipoBasicDAO<TipoRelacionItem> tipoRelacionItemDAO) {
		return getManager(TipoRelacionItem.class, tipoRelacionItemDAO);
	}

	@Autowired
	@Bean(name = "tipoTransmisionManager")
	public ITipoBasicManager<TipoTransmision> getTipoTransmisionManager(
			ITipoBasicDAO<TipoTransmision> tipoTransmisionDAO) {
		return getManager(TipoTransmision.class, tipoTransmisionDAO);
	}

	/**
	 * TipoValorEntidad has a Tipo name but an immutable DAO, so the call resolves to the
	 * SimpleReadOnlyManager overload.
	 */
	@Autowired
	@Bean(name = "tipoValorEntidadManager")
	public IBasicReadOnlyManager<TipoValorEntidad> getTipoValorEntidadManager(
			BaseImmutableDAO<Long, TipoValorEntidad> tipoValorEntidadDAO) {
		return getManager(TipoValorEntidad.class, tipoValorEntidadDAO);
	}

	/**
	 * Parametro is writable through a BaseMutableDAO, while its TipoParametro catalog below is
	 * exposed read-only.
	 */
	@Autowired
	@Bean(name = "parametroManager")
	public IBasicManager<Parametro> getParametroManager(
			BaseMutableDAO<Long, Parametro> parametroDAO) {
		return getManager(Parametro.class, parametroDAO);
	}

	@Autowired
	@Bean(name = "tipoParametroManager")
	public IBasicReadOnlyManager<TipoParametro> getTipoParametroManager(
			BaseImmutableDAO<Long, TipoParametro> tipoParametroDAO) {
		return getManager(TipoParametro.class, tipoParametroDAO);
	}

	@Autowired
	@Bean(name = "reglaPreparacionManager")
	public IBasicReadOnlyManager<ReglaPreparacion> getReglaPreparacionManager(
			BaseImmutableDAO<Long, ReglaPreparacion> reglaPreparacionDAO) {
		return getManager(ReglaPreparacion.class, reglaPreparacionDAO);
	}

	/**
	 * Conditions are wired read-only through a BaseImmutableDAO.
	 */
	@Autowired
	@Bean(name = "condicionManager")
	public IBasicReadOnlyManager<Condicion> getCondicionManager(
			BaseImmutableDAO<Long, Condicion> condicionDAO) {
		return getManager(Condicion.class, condicionDAO);
	}

	@Autowired
	@Bean(name = "tipoTelefonoManager")
	public ITipoBasicManager<TipoTelefono> getTipoTelefonoManager(
			ITipoBasicDAO<TipoTelefono> tipoTelefonoDAO) {
		return getManager(TipoTelefono.class, tipoTelefonoDAO);
	}

	@Autowired
	@Bean(name = "tipoEntidadTrazabilidadManager")
	public ITipoBasicManager<TipoEntidadTrazabilidad> getTipoEntidadTrazabilidadManager(
			ITipoBasicDAO<TipoEntidadTrazabilidad> tipoEntidadTrazabilidadDAO) {
		return getManager(TipoEntidadTrazabilidad.class, tipoEntidadTrazabilidadDAO);
	}

	/**
	 * Spring matches this DAO by its generic type, BaseMutableDAO<Long, GrupoDireccion>. The
	 * shorter parameter name grupoDirDAO matters only if several beans share that type, because
	 * Spring then falls back to matching by name.
	 */
	@Autowired
	@Bean(name = "grupoDireccionManager")
	public IBasicManager<GrupoDireccion> getGrupoDireccionManager(
			BaseMutableDAO<Long, GrupoDireccion> grupoDirDAO) {
		return getManager(GrupoDireccion.class, grupoDirDAO);
	}

	/**
	 * Closing rules are read-only, like the preparation rules above.
	 */
	@Autowired
	@Bean(name = "reglaCierreManager")
	public IBasicReadOnlyManager<ReglaCierre> getReglaCierreManager(
			BaseImmutableDAO<Long, ReglaCierre> reglaCierreDAO) {
		return getManager(ReglaCierre.class, reglaCierreDAO);
	}

	/**
	 * Addresses and phones, next, use mutable DAOs, so both get writable SimpleManager beans.
	 */
	@Autowired
	@Bean(name = "direccionManager")
	public IBasicManager<Direccion> getDireccionManager(
			BaseMutableDAO<Long, Direccion> direccionDAO) {
		return getManager(Direccion.class, direccionDAO);
	}

	@Autowired
	@Bean(name = "telefonoManager")
	public IBasicManager<Telefono> getTelefonoManager(
			BaseMutableDAO<Long, Telefono> telefonoDAO) {
		return getManager(Telefono.class, telefonoDAO);
	}

	/**
	 * TipoPedido is read-only despite its Tipo name, because its parameter is a BaseImmutableDAO
	 * and not an ITipoBasicDAO.
	 */
	@Autowired
	@Bean(name = "tipoPedidoManager")
	public IBasicReadOnlyManager<TipoPedido> getTipoPedidoManager(
			BaseImmutableDAO<Long, TipoPedido> tipoPedidoDAO) {
		return getManager(TipoPedido.class, tipoPedidoDAO);
	}

	/**
	 * ItemValorRelacion is the only entity here imported from the ftpos package. It gets a
	 * writable SimpleManager over a BaseMutableDAO.
	 */
	@Autowired
	@Bean(name = "itemValorRelacionManager")
	public IBasicManager<ItemValorRelacion> getItemValorRelacionManager(
			BaseMutableDAO<Long, ItemValorRelacion> itemValorRelacionDAO) {
		return getManager(ItemValorRelacion.class, itemValorRelacionDAO);
	}

	/**
	 * Product codes are writable, so the SimpleManager overload applies.
	 */
	@Autowired
	@Bean(name = "productoCodigoManager")
	public IBasicManager<ProductoCodigo> getProductoCodigoManager(
			BaseMutableDAO<Long, ProductoCodigo> productoCodigoDAO) {
		return getManager(ProductoCodigo.class, productoCodigoDAO);
	}

	@Autowired
	@Bean
	ObjectMapper getObjectMapper() {
		return new ObjectMapper();
	}
}
