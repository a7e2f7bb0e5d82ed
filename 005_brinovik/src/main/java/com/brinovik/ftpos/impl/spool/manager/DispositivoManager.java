/*
 * Handles Dispositivo entities tied to a Nodo. It lists them, sets their state to 1 (online) or 0
 * (offline), stores and deletes trace records, and reads or writes their DispositivoPlantilla
 * configuration. Each public method calls the IDispositivoDAO taken from the inherited DAO. It
 * catches any exception, hands it to the inherited addException and signals failure through its
 * return value instead of throwing. State changes, trace saves and trace deletion call flush after
 * the write. setConfiguracion does not.
 */
package com.brinovik.ftpos.impl.spool.manager;

import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.impl.entidad.manager.EntidadManager;
import com.brinovik.ftpos.spool.dao.IDispositivoDAO;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoTrace;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.ImpresionOperacion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DispositivoManager extends EntidadManager<Dispositivo, EntidadRelacion> 
									implements IDispositivoManager{

	public DispositivoManager(){
		super(Dispositivo.class);
	}

	@Override
	public List<Dispositivo> getDispositivos(Nodo nodo) {
		// Left null if the DAO throws, so a failed lookup comes back as null rather than as a
		// list.
		List<Dispositivo> retval = null;
		try{
			retval = this.getDispositivoDAO().getDispositivos(nodo);
		}catch(Exception e){
			this.addException(e);
		}
		return retval;
	}
	
	@Override
	public boolean online(Dispositivo dispositivo) {
		// Starts true and turns false only when setting the state, save or flush throws.
		boolean retval = true;
		
		try{
			
			// State 1 means online. The in-memory object keeps this value even if save or flush
			// below throws, in which case the method returns false.
			dispositivo.setEstadoDispositivo((short) 1);
			this.save(dispositivo);
			this.flush();
			
		}catch(Exception e){
			this.addException(e);
			retval = false;
		}
		
		return retval;
	}

	
	@Override
	public boolean offline(Dispositivo dispositivo) {
		boolean retval = true;
		
		try{
			
			// State 0 means offline, with the same save-then-flush order and failure handling as
			// online.
			dispositivo.setEstadoDispositivo((short) 0);
			this.save(dispositivo);
			this.flush();
			
		}catch(Exception e){
			this.addException(e);
			retval = false;
		}
		
		return retval;
		
	}
	
	private IDispositivoDAO getDispositivoDAO(){
		// Casts the DAO held by the superclass, so a configured DAO of another type raises
		// ClassCastException here.
		return (IDispositivoDAO)super.getDao();
		
	}

	@Override
	public boolean saveTrace(Set<DispositivoTrace> trace ) {
		
		boolean retval = false;
		
		try{
			
			// The DAO's result is assigned before flush, so if flush then throws the method still
			// returns what the DAO reported.
			retval = this.getDispositivoDAO().saveTrace(trace);
			this.flush();
			
			
		}catch(Exception e){
			this.addException(e);
		}
		
		
		
		return retval;
	}

	
	@Override
	@Deprecated
	public List<ImpresionOperacion> getConfiguracion(Dispositivo dispositivo) {
		List<ImpresionOperacion> impresionOperacionReturn = null;	
		
		try{
			
			Map<Long, ImpresionOperacion> hashImpresionOperacion = new HashMap<Long, ImpresionOperacion>();
			Map<Long, DispositivoPlantilla> hashDispositivoPlantilla = new HashMap<Long, DispositivoPlantilla>();
			
			// Templates are keyed by value-type id. If two share an id, the later one replaces the
			// earlier in the map.
			List<DispositivoPlantilla> dispositivoPlantilla = this.getDispositivoDAO().getDispositivoPlantilla(dispositivo); 
			
			for(DispositivoPlantilla dp: dispositivoPlantilla){
				hashDispositivoPlantilla.put(dp.getTipoValor().getId(), dp);
				
			}
			
			List<ImpresionOperacion> impresionOperacion = this.getDispositivoDAO().getConfiguracion();
			
			// The list is created before the loop. An exception inside the loop returns the
			// entries gathered so far, while one thrown earlier returns null.
			impresionOperacionReturn = new ArrayList<ImpresionOperacion>();
			
			// Keeps only the first operation per value-type id and attaches that id's template, or
			// null if there is none. Example: ids 5, 5, 7 with a template only for 7 give two
			// entries: the first id-5 operation with no template, and the id-7 operation with its
			// template.
			for(ImpresionOperacion io : impresionOperacion){
				
				Long key = io.getTipoValor().getId();
				
				if(!hashImpresionOperacion.containsKey(key)){
					
					io.setDispositivoPlantilla(hashDispositivoPlantilla.get(key));
					hashImpresionOperacion.put(key, io);
					impresionOperacionReturn.add(io);
				}
			}
			
			return impresionOperacionReturn;
			
		}catch(Exception e){
			this.addException(e);
		}
		
		
		return impresionOperacionReturn;
	}	
	
	
	
	@Override
	public boolean setConfiguracion(List<DispositivoPlantilla> dispositivoPlantilla) {
		boolean retval = true;
		
		try{
			
			// Returns the DAO's own answer, or false when the call throws.
			retval = this.getDispositivoDAO().setConfiguracion(dispositivoPlantilla);
			
		}catch(Exception e){
			this.addException(e);
			retval = false;
		}
		
		return retval;
	}
	
	
	@Override
	public boolean deleteOldTrace(Dispositivo dispositivo){
		boolean retval = false;
		
		try{
			
			retval = this.getDispositivoDAO().deleteOldTrace(dispositivo);
			this.flush();
		}catch(Exception e){
			
			System.out.println(e.toString());
			this.addException(e);	
		}
		
		return retval;
	}

}
