/*
 * Serves ImpressoraECF records and the PafEcf R02 to R07 records. Each call goes to the
 * IImpressoraECFDAO obtained by casting the inherited DAO. Every method except online catches
 * exceptions, passes them to addException and returns a fallback: an empty list for queries, a new
 * ImpressoraECF for getEcf, and false for saves and offline. Each salvarRxx writes one record
 * type, and the matching consultarRxx reads that type back between two Calendar bounds. How the
 * bounds are applied is left to the DAO.
 */
package com.brinovik.ftpos.impl.spool.manager;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.spool.dao.IImpressoraECFDAO;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR04;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR05;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR06;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR07;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ECFManager extends SimpleManager<ImpressoraECF> 
										implements IECFManager {
	
	public ECFManager() {
		super(ImpressoraECF.class);
	}
	
	@Override
	public List<ImpressoraECF> getEcfs (PuestoVentaThin puesto){
		
		// The empty list is the fallback. On success it is replaced by whatever list the DAO
		// returns.
		List<ImpressoraECF> retval = new ArrayList<ImpressoraECF>();
		
		try{
			
			retval = getImpressoraECFDAO().getEcfs(puesto);
			
		}catch( Exception e ){
			
			this.addException(e);
			
		}
		
		return retval;
	}
	
	@Override
	public List<ImpressoraECF> getEcfsAtivas(){
		
		List<ImpressoraECF> retval = new ArrayList<ImpressoraECF>();
		
		try{
			
			retval = getImpressoraECFDAO().getEcfsAtivas();
			
		}catch( Exception e ){
			
			this.addException(e);
			
		}
		
		return retval;
	}
	
	@Override
	public ImpressoraECF getEcf (PuestoVentaThin puesto){
		
		// A new ImpressoraECF, not null, is returned when the DAO throws, so a null check cannot
		// reveal a failure. A null returned by the DAO itself is passed through.
		ImpressoraECF retval = new ImpressoraECF();
		
		try{
			
			retval = getImpressoraECFDAO().getEcf(puesto);
			
		}catch( Exception e ){
			
			this.addException(e);
			
		}
		
		return retval;
	}
	
	@Override
	public boolean offline(ImpressoraECF ecf) {
		// Stays true unless setStatus or save throws.
		boolean retval = true;
		
		try{
			
			// Status false marks the printer offline. No flush is called here, unlike the
			// Dispositivo state changes.
			ecf.setStatus(false);
			this.save(ecf);
			
		}catch(Exception e){
			this.addException(e);
			retval = false;
		}
		
		return retval;
		
	}
	
	private IImpressoraECFDAO getImpressoraECFDAO(){
		return (IImpressoraECFDAO)super.getDao();
		
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean online(ImpressoraECF ecf) {
		return false;
	}

	@Override
	public boolean salvar(ImpressoraECF ecf) {
		
		
		try {
			
			// Returns the DAO's own result. The false below is reached only when the DAO throws.
			return this.getImpressoraECFDAO().salvar(ecf);
			
			
		} catch (Exception e) {
			
			this.addException(e);
		}
		
		return false;
	}

	@Override
	public boolean salvarR02(PafEcfR02 pafEcfR02) {
		// Every salvarRxx method follows this pattern: the DAO result on success, false after an
		// exception.
		try {
			return this.getImpressoraECFDAO().salvarR02(pafEcfR02);
		}catch (Exception e) {
			this.addException(e);
		}
		return false;
	}

	@Override
	public boolean salvarR03(PafEcfR03 pafEcfR03) {
		try {
			return this.getImpressoraECFDAO().salvarR03(pafEcfR03);
		}catch (Exception e) {
			this.addException(e);
		}
		return false;
	}

	@Override
	public boolean salvarR04(PafEcfR04 pafEcfR04) {
		try {
			return this.getImpressoraECFDAO().salvarR04(pafEcfR04);
		}catch (Exception e) {
			this.addException(e);
		}
		return false;
	}

	@Override
	public boolean salvarR05(PafEcfR05 pafEcfR05) {
		try {
			return this.getImpressoraECFDAO().salvarR05(pafEcfR05);
		}catch (Exception e) {
			this.addException(e);
		}
		return false;
	}

	@Override
	public boolean salvarR06(PafEcfR06 pafEcfR06) {
		try {
			return this.getImpressoraECFDAO().salvarR06(pafEcfR06);
		}catch (Exception e) {
			this.addException(e);
		}
		return false;
	}

	@Override
	public boolean salvarR07(PafEcfR07 pafEcfR07) {
		try {
			return this.getImpressoraECFDAO().salvarR07(pafEcfR07);
		}catch (Exception e) {
			this.addException(e);
		}
		return false;
	}
	
	@Override
	public List<PafEcfR02> consultarR02(Calendar inicio, Calendar fim){
		// Every consultarRxx method returns a new empty list when the DAO throws. To a caller that
		// ignores the recorded exceptions, an error looks the same as a period with no records.
		try{
			return getImpressoraECFDAO().consultarR02(inicio, fim);
		}catch(Exception e){
			this.addException(e);
		}
		return new ArrayList<PafEcfR02>();
	}
	
	@Override
	public List<PafEcfR03> consultarR03(Calendar inicio, Calendar fim){
		try{
			return getImpressoraECFDAO().consultarR03(inicio, fim);
		}catch(Exception e){
			this.addException(e);
		}
		return new ArrayList<PafEcfR03>();
	}
	
	@Override
	public List<PafEcfR04> consultarR04(Calendar inicio, Calendar fim){
		try{
			return getImpressoraECFDAO().consultarR04(inicio, fim);
		}catch(Exception e){
			this.addException(e);
		}
		return new ArrayList<PafEcfR04>();
	}
	
	@Override
	public List<PafEcfR05> consultarR05(Calendar inicio, Calendar fim){
		try{
			return getImpressoraECFDAO().consultarR05(inicio, fim);
		}catch(Exception e){
			this.addException(e);
		}
		return new ArrayList<PafEcfR05>();
	}
	
	@Override
	public List<PafEcfR06> consultarR06(Calendar inicio, Calendar fim){
		try{
			return getImpressoraECFDAO().consultarR06(inicio, fim);
		}catch(Exception e){
			this.addException(e);
		}
		return new ArrayList<PafEcfR06>();
	}

	@Override
	public List<PafEcfR07> consultarR07(Calendar inicio, Calendar fim){
		try{
			return getImpressoraECFDAO().consultarR07(inicio, fim);
		}catch(Exception e){
			this.addException(e);
		}
		return new ArrayList<PafEcfR07>();
	}
}
