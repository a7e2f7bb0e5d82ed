/*
 * Registers named DAO beans, one per entity class, through three private factories. The immutable
 * and mutable factories build the same GenericDAOHibernateImpl and differ only in the interface
 * they return, so a bean declared BaseImmutableDAO exposes only that interface's operations to its
 * injection points. Classes bounded by TipoBasic get a TipoBasicDAO instead. Each bean method
 * builds a fresh DAO on every call, and no bean method calls another. The name in each @Bean
 * annotation is what name-based injection must match.
 */
package com.brinovik.ftpos.app.config;

import com.brinovik.common.dao.BaseImmutableDAO;
import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.common.dao.ITipoBasicDAO;
import com.brinovik.common.dao.impl.GenericDAOHibernateImpl;
import com.brinovik.common.dao.impl.TipoBasicDAO;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftweb.app.manager.Parametro;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.app.manager.TipoParametro;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Profesion;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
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

import java.io.Serializable;

import org.springframework.context.annotation.Bean;

public class GenericDaoConfig {

	/**
	 * Returned as BaseImmutableDAO with the key type fixed to Long, so lookups through it take
	 * Long ids. The Class argument is the only per-entity input.
	 */
	private <T extends Serializable> BaseImmutableDAO<Long, T> getImmutableDao(Class<T> clazz) {
		GenericDAOHibernateImpl<T> dao = new GenericDAOHibernateImpl<>(clazz);
		return dao;
	}

	/**
	 * The TipoBasic bound is checked at compile time, so every class handed to this factory is a
	 * TipoBasic subtype.
	 */
	private <T extends TipoBasic> ITipoBasicDAO<T> getTipoDao(Class<T> clazz) {
		TipoBasicDAO<T> dao = new TipoBasicDAO<>(clazz);
		return dao;
	}

	/**
	 * Same construction as getImmutableDao; only the returned BaseMutableDAO type differs. Moving
	 * an entity between the two factories changes what callers may invoke, not the object built.
	 */
	private <T extends Serializable> BaseMutableDAO<Long, T> getMutableDao(Class<T> clazz) {
		GenericDAOHibernateImpl<T> dao = new GenericDAOHibernateImpl<>(clazz);
		return dao;
	}

	/**
	 * Most bean names here are the entity name with a lowercase first letter plus DAO. A few
	 * entries further down break that rule and must be injected by their exact names.
	 */
	@Bean(name = "dispositivoPuestoDAO")
	public BaseImmutableDAO<Long, DispositivoPuesto> getDispositivoPuestoDao() {
		return getImmutableDao(DispositivoPuesto.class);
	}

	@Bean(name = "eventoTrazabilidadDAO")
	public BaseMutableDAO<Long, EventoTrazabilidad> getEventoTrazabilidadDao() {
		return getMutableDao(EventoTrazabilidad.class);
	}

	@Bean(name = "impresionOperacionDAO")
	public BaseImmutableDAO<Long, ImpresionOperacion> getImpresionOperacionDao() {
		return getImmutableDao(ImpresionOperacion.class);
	}

	@Bean(name = "profesionDAO")
	public BaseImmutableDAO<Long, Profesion> getProfesionDao() {
		return getImmutableDao(Profesion.class);
	}

	@Bean(name = "contactoDAO")
	public BaseMutableDAO<Long, Contacto> getContactoDao() {
		return getMutableDao(Contacto.class);
	}

	@Bean(name = "listaPrecioDAO")
	public BaseMutableDAO<Long, ListaPrecio> getListaPrecioDao() {
		return getMutableDao(ListaPrecio.class);
	}

	@Bean(name = "ciudadDAO")
	public BaseMutableDAO<Long, Ciudad> getCiudadDao() {
		return getMutableDao(Ciudad.class);
	}

	/**
	 * Tipo beans return ITipoBasicDAO, whose declaration here carries only the entity type, unlike
	 * the generic DAOs keyed by Long.
	 */
	@Bean(name = "tipoFormatoDAO")
	public ITipoBasicDAO<TipoFormato> getTipoFormatoDao() {
		return getTipoDao(TipoFormato.class);
	}

	@Bean(name = "enteValidadorDAO")
	public BaseImmutableDAO<Long, EnteValidador> getEnteValidadorDao() {
		return getImmutableDao(EnteValidador.class);
	}

	/**
	 * Moneda goes through the TipoBasic factory, so this compiles only while Moneda extends
	 * TipoBasic.
	 */
	@Bean(name = "monedaDAO")
	public ITipoBasicDAO<Moneda> getMonedaDao() {
		return getTipoDao(Moneda.class);
	}

	@Bean(name = "nodoPorPlanPagoDAO")
	public BaseImmutableDAO<Long, NodoPorPlanPago> getNodoPorPlanPagoDao() {
		return getImmutableDao(NodoPorPlanPago.class);
	}

	@Bean(name = "operacionEstadoDAO")
	public BaseImmutableDAO<Long, OperacionEstado> getOperacionEstadoDao() {
		return getImmutableDao(OperacionEstado.class);
	}

	/**
	 * Parametro gets the mutable DAO, while TipoParametro, further down, gets the immutable one.
	 */
	@Bean(name = "parametroDAO")
	public BaseMutableDAO<Long, Parametro> getParametroDao() {
		return getMutableDao(Parametro.class);
	}

	@Bean(name = "tarjetaCuotaDAO")
	public BaseImmutableDAO<Long, TarjetaCuota> getTarjetaCuotaDao() {
		return getImmutableDao(TarjetaCuota.class);
	}

	@Bean(name = "tipoAlicuotaIvaDAO")
	public ITipoBasicDAO<TipoAlicuotaIva> getTipoAlicuotaIvaDao() {
		return getTipoDao(TipoAlicuotaIva.class);
	}

	@Bean(name = "tipoCoseguroDAO")
	public ITipoBasicDAO<TipoCoseguro> getTipoCoseguroDao() {
		return getTipoDao(TipoCoseguro.class);
	}

	@Bean(name = "tipoGrupoDAO")
	public ITipoBasicDAO<TipoGrupo> getTipoGrupoDao() {
		return getTipoDao(TipoGrupo.class);
	}

	/**
	 * Although named like the Tipo classes above, this class and TipoGrupoDeEntidades use the
	 * mutable generic DAO, so they need only be Serializable, not TipoBasic.
	 */
	@Bean(name = "tipoGrupoDeDireccionesDAO")
	public BaseMutableDAO<Long, TipoGrupoDeDirecciones> getTipoGrupoDeDireccionesDao() {
		return getMutableDao(TipoGrupoDeDirecciones.class);
	}

	@Bean(name = "tipoGrupoDeEntidadesDAO")
	public BaseMutableDAO<Long, TipoGrupoDeEntidades> getTipoGrupoDeEntidadesDao() {
		return getMutableDao(TipoGrupoDeEntidades.class);
	}

	@Bean(name = "grupoDeEntidadesDAO")
	public BaseImmutableDAO<Long, GrupoDeEntidades> getGrupoDeEntidadesDao() {
		return getImmutableDao(GrupoDeEntidades.class);
	}

	@Bean(name = "tipoImagenDAO")
	public ITipoBasicDAO<TipoImagen> getTipoImagenDao() {
		return getTipoDao(TipoImagen.class);
	}

	@Bean(name = "tipoImpresionDAO")
	public ITipoBasicDAO<TipoImpresion> getTipoImpresionDao() {
		return getTipoDao(TipoImpresion.class);
	}

	@Bean(name = "tipoMatriculaDAO")
	public ITipoBasicDAO<TipoMatricula> getTipoMatriculaDao() {
		return getTipoDao(TipoMatricula.class);
	}

	@Bean(name = "tipoRecetaDAO")
	public ITipoBasicDAO<TipoReceta> getTipoRecetaDao() {
		return getTipoDao(TipoReceta.class);
	}

	@Bean(name = "tipoRelacionDAO")
	public ITipoBasicDAO<TipoRelacion> getTipoRelacionDao() {
		return getTipoDao(TipoRelacion.class);
	}

	@Bean(name = "tipoRelacionItemDAO")
	public ITipoBasicDAO<TipoRelacionItem> getTipoRelacionItemDao() {
		return getTipoDao(TipoRelacionItem.class);
	}

	@Bean(name = "tipoTransmisionDAO")
	public ITipoBasicDAO<TipoTransmision> getTipoTransmisionDao() {
		return getTipoDao(TipoTransmision.class);
	}

	/**
	 * TipoValorEntidad, TipoParametro and TipoPedido also use the immutable generic DAO rather
	 * than the TipoBasic factory.
	 */
	@Bean(name = "tipoValorEntidadDAO")
	public BaseImmutableDAO<Long, TipoValorEntidad> getTipoValorEntidadDao() {
		return getImmutableDao(TipoValorEntidad.class);
	}
	
	@Bean(name = "tipoParametroDAO")
	public BaseImmutableDAO<Long, TipoParametro> getTipoParametroDao() {
		return getImmutableDao(TipoParametro.class);
	}
	
	@Bean(name = "reglaPreparacionDAO")
	public BaseImmutableDAO<Long, ReglaPreparacion> getReglaPreparacionDao() {
		return getImmutableDao(ReglaPreparacion.class);
	}
	
	@Bean(name = "condicionDAO")
	public BaseImmutableDAO<Long, Condicion> getCondicionDao() {
		return getImmutableDao(Condicion.class);
	}
	
	@Bean(name = "tipoTelefonoDAO")
	public ITipoBasicDAO<TipoTelefono> getTipoTelefonoDao() {
		return getTipoDao(TipoTelefono.class);
	}
	
	@Bean(name = "tipoEntidadTrazabilidadDAO")
	public ITipoBasicDAO<TipoEntidadTrazabilidad> getTipoEntidadTrazabilidadDao() {
		return getTipoDao(TipoEntidadTrazabilidad.class);
	}
	
	/**
	 * The bean name grupoDirDAO is shortened from the class name GrupoDireccion, so an injection
	 * point asking for grupoDireccionDAO would not find it.
	 */
	@Bean(name = "grupoDirDAO")
	public BaseMutableDAO<Long, GrupoDireccion> getGrupoDirDao(){
		return getMutableDao(GrupoDireccion.class);
	}
	
	/**
	 * Likewise grupoDeDirDAO serves GrupoDeDirecciones. It is a separate bean from
	 * tipoGrupoDeDireccionesDAO, which serves the TipoGrupoDeDirecciones class.
	 */
	@Bean(name = "grupoDeDirDAO")
	public BaseMutableDAO<Long, GrupoDeDirecciones> getGrupoDeDirDao(){
		return getMutableDao(GrupoDeDirecciones.class);
	}
	
	@Bean(name = "direccionDAO")
	public BaseMutableDAO<Long, Direccion> getDireccionDao(){
		return getMutableDao(Direccion.class);
	}
	
	@Bean(name = "telefonoDAO")
	public BaseMutableDAO<Long, Telefono> getTelefonoDao(){
		return getMutableDao(Telefono.class);
	}
	
	@Bean(name = "reglaCierreDAO")
	public BaseImmutableDAO<Long, ReglaCierre> getReglaCierreDao(){
		return getImmutableDao(ReglaCierre.class);
	}
	
	@Bean(name = "tipoPedidoDAO")
	public BaseImmutableDAO<Long, TipoPedido> getTipoPedidoDao(){
		return getImmutableDao(TipoPedido.class);
	}
	
	/**
	 * ItemValorRelacion comes from the ftpos package rather than ftweb, yet it is wired the same
	 * way as the other mutable DAOs.
	 */
	@Bean(name = "itemValorRelacionDAO")
	public BaseMutableDAO<Long, ItemValorRelacion> getItemValorRelacionDao(){
		return getMutableDao(ItemValorRelacion.class);
	}
	
	/**
	 * Mutable, so a caller injected with productoCodigoDAO gets the BaseMutableDAO interface for
	 * ProductoCodigo, keyed by Long.
	 */
	@Bean(name = "productoCodigoDAO")
	public BaseMutableDAO<Long, ProductoCodigo> getProductoCodigoDao(){
		return getMutableDao(ProductoCodigo.class);
	}
}
