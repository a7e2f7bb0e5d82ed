/*
 * Declares the queries and updates for print jobs (Impresion) and for the configuration that
 * routes them. That configuration decides which print type applies to an operation, which device
 * and template serve a sale point or value type, and how devices are assigned. Print-job lookups
 * filter by node id and a variable list of Short state codes, and a separate pair returns only
 * ids, split into normal and redirected jobs. A maintenance group at the end purges old data and
 * reports pending jobs per node and date, with getListaPendientes returning ImpresionesPendientes
 * rows.
 */
package com.brinovik.ftpos.spool.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.spool.dao.impl.ImpresionesPendientes;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.ImpresionOperacion;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.NodoPorImpresion;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.spool.TipoValorTipoDispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.seguridadHiber.model.SegAccion;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Título: Interface IImpresionDAO
 * </p>
 * <p>
 * Descrição: Contrato de métodos de consulta de configurações de impressão e de impressões
 * </p>
 */
public interface IImpresionDAO extends BaseMutableDAO<Long, Impresion> {

	/**
	 * Reports Impresion as the entity class, matching the second type argument given to
	 * BaseMutableDAO.
	 */
	public Class<Impresion> getPersistentClass();

	/**
	 * Three overloads fetch an ImpresionRaw: by id, by print type together with a security action,
	 * or by a string code.
	 */
	public ImpresionRaw getImpresionRaw(Long id);

	public ImpresionRaw getImpresionRaw(TipoImpresion tipoImpresion, SegAccion accion);

	public ImpresionRaw getImpresionRaw(String codigo);

	public List<ImpresionOperacion> getImpresionOperacion(TipoOperacion tipoOperacion);

	public List<NodoPorImpresion> getNodosPorImpresion(TipoOperacion tipoOperacion, List<Nodo> nodos);


	/**
	 * The Short varargs let a caller pass any number of state codes in a single call; the same
	 * form recurs in the id lookups and spool lookups below.
	 */
	public List<Impresion> getImpresiones(long nodoId, Short... estados);


	/**
	 * Ids come back as a Set, so each id appears at most once. Both id sets fit the Collection
	 * parameter of getImpresiones below, which loads the entities for them.
	 */
	public Set<Long> getIdsImpresionesNormales(long nodoId, Short... estados);

	public Set<Long> getIdsImpresionesRedireccionadas(long nodoId, Short... estados);


	public List<Impresion> getImpresiones(Collection<Long> ids);

	public List<Impresion> ordenarImpresiones(List<Impresion>impresionList);


	public Impresion getImpresion(Long id);

	public List<Impresion> getImpresionesSinDisp(Nodo nodo, Short... estados);

	/**
	 * Marked deprecated, like the three-argument getImpresionOperacion further down.
	 */
	@Deprecated
	public List<Impresion> getImpresionesOldSpool(long nodoId, Short... estados);

	public List<Impresion> getImpresionesOLD(long nodoId, Short estado);
	
	public List<Impresion> getImpresionesVERYOLD(long nodoId, Short estado);

	public void fillAsignacion(Nodo nodo, List<DispositivoPuesto> asignaciones, List<TipoImpresion> tiposImpresion);

	public void setAsignacion(List<DispositivoPuesto> asignaciones);

	public Plantilla getPlantilla(Dispositivo dispositivo, TipoValorBase tipoValor);
	
	public void fillConfiguracion(Nodo nodo, List<DispositivoPlantilla> configuracion, List<TipoValorBase> tiposValor);

	public void setConfiguracion(List<DispositivoPlantilla> configuracion);

	/**
	 * Deprecated. getNodosPorImpresion below takes the same three arguments and returns a list of
	 * NodoPorImpresion instead of a single ImpresionOperacion.
	 */
	@Deprecated
	public ImpresionOperacion getImpresionOperacion(TipoImpresion tipoImpresion, TipoOperacionBase tipoOperacion, TipoValorBase tipoValor);
	
	public List<NodoPorImpresion> getNodosPorImpresion(TipoImpresion tipoImpresion, TipoOperacionBase tipoOperacion, TipoValorBase tipoValor);

	public Dispositivo getDispositivo(PuestoVentaThin puestoVenta, TipoOperacion tipoOperacion, TipoValor tipoValor);

	public Dispositivo getDispositivo(Entidad entidadImpressao, TipoImpresion tipoImpresion);

	public Set<TipoValorTipoDispositivo> getTipoValorTipoDispositivo(TipoValor tipoValor, TipoDispositivo tipoDispositivo);

	//Garbage collector e manutencao
	
	public Integer purgeOldData(Nodo nodo, Calendar fecha, Short[] estados);

	public Long hayPendientes(String codificacion, List<Entidad> entidades);
 
	public Integer importOldConfig(Nodo nodo);
	
	public Map<Short, Long> getPendientes(Nodo nodo, Calendar fecha);
	
	public Map<Long, Long> getTipoImpresionSinDisp(Nodo nodo, List<Long> ids);
	
	public int updateImpresion(Long id, short estado, String codificacion);

	public Long getPendientesFiscales(Nodo nodo, Calendar fecha);
	
	public Long getPendientesConPadre(Nodo nodo, Calendar fecha);
	
	public Long getPendientesABorrar(Nodo nodo, Calendar fecha);
	
	public Long getTotalImpresionesPendientes(Nodo nodo, Calendar fecha);
	
	/**
	 * Overload of purgeOldData without the explicit Short array of states that the earlier variant
	 * takes.
	 */
	public Integer purgeOldData(Nodo nodo, Calendar fecha);

	
	/**
	 * Each row is an ImpresionesPendientes, whose description, state, parent, coding and quantity
	 * start as empty strings and zeros until set.
	 */
	public List<ImpresionesPendientes> getListaPendientes(Nodo nodo, Calendar fecha);
	
}
