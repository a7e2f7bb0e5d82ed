/*
 * Service contract for ECF printers (ImpressoraECF) and their PAF-ECF register records R02 through
 * R07. Lookups by sales point (PuestoVentaThin) or by active state use SUPPORTS and join a
 * caller's transaction when one exists. Every other method runs in its own REQUIRES_NEW
 * transaction, including online, offline, salvar and each register save and query. Each of those
 * therefore commits or fails on its own, whatever happens to the calling work.
 */
package com.brinovik.ftpos.spool.manager;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR04;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR05;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR06;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR07;

import java.util.Calendar;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IECFManager 
							extends IBasicManager<ImpressoraECF>, IExceptionsHandler {

	@Transactional(propagation = Propagation.SUPPORTS)
	List<ImpressoraECF> getEcfs(PuestoVentaThin puesto);

	@Transactional(propagation = Propagation.SUPPORTS)
	List<ImpressoraECF> getEcfsAtivas();
	
	@Transactional(propagation = Propagation.SUPPORTS)
	ImpressoraECF getEcf(PuestoVentaThin puesto);

	/**
	 * The printer's online and offline changes commit in a separate transaction, so they persist
	 * even when the operation that triggered them fails afterwards.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean online(ImpressoraECF dispositivo);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean offline(ImpressoraECF dispositivo);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean salvar(ImpressoraECF dispositivo);

	/**
	 * Each register type from R02 to R07 has a matching salvar and consultar pair with identical
	 * transaction settings. A further register type would follow the same pattern with its own
	 * PafEcf model class.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean salvarR02(PafEcfR02 registro);

	/**
	 * The query runs in a new transaction of its own, so it cannot see changes the calling
	 * transaction has not yet committed. The two Calendar arguments bound the reduction date.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	List<PafEcfR02> consultarR02(Calendar reducaoDe, Calendar reducaoAte);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean salvarR03(PafEcfR03 registro);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	List<PafEcfR03> consultarR03(Calendar reducaoDe, Calendar reducaoAte);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean salvarR04(PafEcfR04 registro);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	List<PafEcfR04> consultarR04(Calendar reducaoDe, Calendar reducaoAte);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean salvarR05(PafEcfR05 registro);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	List<PafEcfR05> consultarR05(Calendar reducaoDe, Calendar reducaoAte);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean salvarR06(PafEcfR06 registro);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	List<PafEcfR06> consultarR06(Calendar reducaoDe, Calendar reducaoAte);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	boolean salvarR07(PafEcfR07 registro);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	List<PafEcfR07> consultarR07(Calendar reducaoDe, Calendar reducaoAte);
}
