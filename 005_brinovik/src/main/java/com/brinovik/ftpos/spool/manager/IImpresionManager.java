/*
 * Service contract for the print spool. It covers building print jobs (Impresion) from operations
 * or raw command bytes, and querying jobs by node, device or id with optional state filters. It
 * also covers moving a job between states and managing which device and template serve each sales
 * point and print type. Jobs are stored through imprimir or saveImpresiones and listed through the
 * getImpresiones queries. They change state through encurso, impreso, encolar, retener, eliminar,
 * rollback and redireccionar. Each method's propagation setting decides whether it joins the
 * caller's transaction or commits on its own.
 */
package com.brinovik.ftpos.spool.manager;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.spool.dao.impl.ImpresionesPendientes;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.NodoPorImpresion;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.ValidationException;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IImpresionManager extends IBasicManager<Impresion>,
		IExceptionsHandler {

	// ImpresionRaw

	@Transactional(propagation = Propagation.SUPPORTS)
	ImpresionRaw getImpresionRaw(String tipo);


	/**
	 * REQUIRED joins the caller's transaction, so a job stored here is discarded if the caller
	 * rolls back. The overload below takes the same arguments plus a Short via.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	boolean imprimir(PuestoVentaThin puesto, SegUsuario usuario, ImpresionRaw tipo,byte[] comandoEstirado, String titulo);


	@Transactional(propagation = Propagation.REQUIRED)
	boolean imprimir(PuestoVentaThin puesto, SegUsuario usuario, ImpresionRaw tipo,byte[] comandoEstirado, String titulo,Short via);

	
	@Transactional(propagation = Propagation.SUPPORTS)
	List<Impresion> getImpresionesToSave(Operacion operacion, ILocalSession session);
	
	// Impresion

	
	@Transactional(propagation = Propagation.SUPPORTS)
	Set<Long> getIdsImpresiones(long nodoId, Short ... estados);

	/**
	 * With Java varargs, a call that passes no states receives an empty array, not null. The array
	 * is null only when null is passed explicitly.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<Impresion> getImpresiones(Dispositivo disp, Short ... estados);

	@Transactional(propagation = Propagation.SUPPORTS)
	List<Impresion> getImpresionesSinDisp(Nodo nodo, Short ... estados);

	
	List<Impresion> getImpresiones(long nodoId,Short ... estados);


	@Transactional(propagation = Propagation.SUPPORTS)
	List<Impresion> getImpresiones(Collection<Long> impresionesIds);

	
	/**
	 * NOT_SUPPORTED suspends any caller transaction, so the job is read outside it and does not
	 * reflect the caller's uncommitted changes.
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public Impresion getImpresion(Long idPrimario);
	
	
	List<Impresion> ordenarImpresiones(List<Impresion> impresiones);


	/**
	 * Runs in a new transaction, so the purge for the device commits independently of whatever the
	 * caller does afterwards.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	int purge(Dispositivo dispositivo);



	/**
	 * Each state transition from encurso through eliminar runs in its own REQUIRES_NEW
	 * transaction. A job's new state is therefore committed when the call returns, even if the
	 * surrounding work later fails.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean encurso(Impresion observada);


	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean impreso(Impresion observada, int lineaImpresion);


	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean impreso(Impresion unaImpresion,String ficheroHTML, int lineaImpresion);


	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean encolar(Impresion observada);


	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean retener(Impresion observada);


	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean eliminar(Impresion observada);

	
	/**
	 * Unlike the transitions above, rollback uses REQUIRED, so it commits or rolls back together
	 * with the caller's transaction.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	boolean rollback(Impresion observada);

	
	/**
	 * redireccionar goes back to REQUIRES_NEW and commits on its own.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean redireccionar(Impresion observada);

	
	
	@Transactional(propagation = Propagation.SUPPORTS)
	List<DispositivoPuesto> getAsignacion(Nodo nodo);

	
	@Transactional(propagation = Propagation.REQUIRED)
	void setAsignacion(List<DispositivoPuesto> asignaciones);

	
	@Transactional(propagation = Propagation.SUPPORTS)
	Map<Long, Long> getTipoImpresionesSinDisp(Nodo nodo,List<Long> tipoImpresionIds);


	@Transactional(propagation = Propagation.SUPPORTS)
	List<DispositivoPlantilla> getConfiguracion(Nodo nodo);

	
	@Transactional(propagation = Propagation.REQUIRED)
	void setConfiguracion(List<DispositivoPlantilla> configuracion);

	
	@Transactional(propagation = Propagation.SUPPORTS)
	Plantilla getPlantilla(Dispositivo dispositivo, TipoValorBase tipoIdentificador);


	@Transactional(propagation = Propagation.SUPPORTS)
	Dispositivo getDispositivo(PuestoVentaThin puesto,OperacionValor operacionValor);


	@Transactional(propagation = Propagation.SUPPORTS)
	Dispositivo getDispositivo(PuestoVentaThin puesto,TipoOperacion tipoOperacion, TipoValor tipoValor);

	
	@Transactional(propagation = Propagation.SUPPORTS)
	Dispositivo getDispositivo(PuestoVentaThin puesto, TipoImpresion tipoImpresion);

	
	/**
	 * Both failure recorders commit in their own transaction, so a recorded failure is kept even
	 * when the caller's transaction rolls back. The id-based overload also takes a message and
	 * returns an int rather than a boolean.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean registrarFallido(Impresion impresion);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	int registrarFallido(Long impresionId, String mensaje);

	
	
	/**
	 * This overload opens its own REQUIRES_NEW transaction, while the Valor overload below only
	 * joins an existing one.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean isAutonumeraValor(TipoValor tipoValor, Dispositivo dispositivo);


	@Transactional(propagation = Propagation.SUPPORTS)
	boolean isAutonumeraValor(Valor valor);

	@Transactional(propagation = Propagation.REQUIRED)
	boolean ignorarOperacion(OperacionBase operacion);

	/**
	 * This method and useOldSpool, createConfigsFromOldModel, importOldConfig and
	 * purgeOldQueueData declare no propagation in this interface.
	 */
	Integer purgeOldData();
	
	@Transactional(propagation = Propagation.REQUIRED)
	Long hayPendientesSpool(String hql, List<Entidad> entidades);

	boolean useOldSpool();

	List<NodoPorImpresion> createConfigsFromOldModel(Nodo nodo);
	
	Integer importOldConfig(Nodo nodo);
	
	Integer purgeOldQueueData();

	public Map<Short,Long> getPendientes(); 
	public Map<Short,Long> getPendientes(Calendar fechaProceso);

	/**
	 * This imprimir overload takes a TipoImpresion with desde and hasta Short values instead of
	 * raw command bytes, and joins the caller's transaction.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public boolean imprimir(PuestoVentaThin puesto, TipoImpresion tipo, String titulo, Short desde, Short hasta);
	
	public Long getPendientesFiscales(Calendar fechaProceso);

	Long getPendientesConPadre(Calendar fechaProceso);
	
	Long getPendientesABorrar(Calendar fechaProceso);

	List<ImpresionesPendientes> getImpresionesPendientes(Calendar fechaProceso);

	public Long getTotalImpresionesPendientes(Calendar fechaProceso);

	public void actualizarImpresionesDependientes(Dispositivo dispositivo);

	/**
	 * Declares javax.xml.bind.ValidationException, a checked exception, so every caller must catch
	 * it or declare it.
	 */
	public List<Impresion> saveImpresiones(Operacion unaOperacion) throws ValidationException;

	public boolean envioMailReemplazaImpresionTipoOperacion(Long tipoOperacionId);

	public boolean isExistMailClient(ValorBase valor);

	
	public int calcularNroImpresion(Impresion impresion, OperacionBase operacion, ValorBase valor);

}
