/*
 * Loads the cajas whose type code is Caja.CAJA or Caja.ENCARGADO and fills each one's per-entity
 * node from the session node. It then wraps each caja in a grid row together with its open
 * rendición de caja, if it has one. search drives the work and calls validaCajaAbierta once per
 * caja. A list of n cajas therefore costs one caja query plus n valor queries. The caja manager
 * also serves as the paginable manager of the base provider.
 */
package com.brinovik.ftpos.commons.search.caja;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CajaAsyncProvider extends AsyncProvider<CajaSearchGridRow> {

    private final IEntidadManager<Caja, EntidadRelacion> cajaManager;
    private final IValorManager valorManager;

    public CajaAsyncProvider(IEntidadManager<Caja, EntidadRelacion> cajaManager, IValorManager valorManager) {
        this.cajaManager = cajaManager;
        this.valorManager = valorManager;
    }

    @Override
    protected IPaginableManager getManager() {
        // Hands the caja manager to the base provider as its paginable manager.
        return cajaManager;
    }

    /**
     * Answers false, so the filter text is not forced to upper case.
     */
    protected boolean isFilterTextUpperCased() {
        return false;
    }

    @Override
    public List<CajaSearchGridRow> search() {
    	Map<String, Object> filtro = new HashMap<>();
    	// Both type codes go as one list under a single key, so cajas of either type are returned.
    	filtro.put("codigoTipoCaja", Arrays.asList(Caja.CAJA, Caja.ENCARGADO));
        List<Caja> elementos = cajaManager.findForSearchs(filtro);
        ArrayList<CajaSearchGridRow> result = new ArrayList<>();
  
        //Rellena el nodo por entidad de cada caja con el nodo de la sesión
		cajaManager.getNodoPorEntidadManager().fillNodoPorEntidad(elementos, cajaManager.getNodoManager().getNodoSesion());
		
        for (Caja elem : elementos) {
            // Null when the caja has no open rendición; the row then shows the caja as available.
            Valor rendicion = validaCajaAbierta(elem);
            
            CajaSearchGridRow row = new CajaSearchGridRow(elem, rendicion);
            result.add(row);
        }
        return result;
    }
    
    /**
     * Verifica la caja si está abierta en sesión, devolviendo el valor (rendición)
     */
    private Valor validaCajaAbierta(Caja caja) {
    	
    	// A caja counts as open when a valor exists that matches all four conditions in one
    	// filter: type rendición de caja, state INGRESADO, created at the session node, and owned
    	// by this caja.
    	Map<String,Object> map = new HashMap<>();
    	map.put("tipoValor.id", TipoValor.ID_RENDICION_CAJA);// Rendicion de Caja
    	map.put("estado.id", EstadoValor.INGRESADO);//Ingresado
    	map.put("nodoCreacion", this.valorManager.getNodoManager().getNodoSesion());
    	map.put("entidad", caja);
    	
		List<Valor> rendiciones = this.valorManager.find(map);
		// Only the first match is used, so if several open rendiciones exist, the one returned
		// depends on the order find gives.
		if(rendiciones != null && !rendiciones.isEmpty()) {
			return rendiciones.get(0);
		}
    	// Null means no open rendición, and CajaSearchGridRow checks for exactly this.
    	return null;
    }


}
