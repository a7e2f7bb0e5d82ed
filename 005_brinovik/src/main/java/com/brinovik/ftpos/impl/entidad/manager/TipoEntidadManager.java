/*
 * Translates between TipoEntidad records and the Entidad subclasses they stand for, in both
 * directions. Both lookups first call loadMaps, which builds the two maps once under the instance
 * lock and keeps them for later calls. Each pairing comes from instantiating a listed class and
 * matching its getIdTipoEntidad against the ids in the TipoEntidad list.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.contabilidad.modelo.CentroCosto;
import com.brinovik.ftweb.contrato.promocion.Promo;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.domain.manager.TipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Banco;
import com.brinovik.ftweb.gestion.entidad.modelo.CuentaBancaria;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Efectivo;
import com.brinovik.ftweb.gestion.entidad.modelo.Empleado;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.GastoVarios;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Servicio;
import com.brinovik.ftweb.gestion.entidad.modelo.Transporte;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.MovimientoEfectivo;
import com.brinovik.ftweb.gestion.grupo.modelo.Laboratorio;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipoEntidadManager extends TipoBasicManager<TipoEntidad> implements ITipoEntidadManager{
	
	/**
	 * Filled only by loadMaps; null means the maps are not built yet.
	 */
	private Map<TipoEntidad,Class<? extends Entidad>>tipo2Clase;
	
	/**
	 * Inverse of tipo2Clase, built in the same pass.
	 */
	private Map<Class<? extends Entidad>,TipoEntidad>clase2Tipo;
	
	public TipoEntidadManager() {
		super(TipoEntidad.class);
	}

	/**
	 * Returns null for a type that no listed class maps to.
	 */
	@Override
	public Class<? extends Entidad> getClaseEntidad(TipoEntidad tipoEntidad) {
		loadMaps();
		return tipo2Clase.get(tipoEntidad);
	}

	/**
	 * Returns null for a class outside the list or one whose instantiation failed.
	 */
	@Override
	public TipoEntidad getTipoEntidad(Class<? extends Entidad> claseEntidad) {
		loadMaps();
		return clase2Tipo.get(claseEntidad);
	}

	// Carga perezosa de la correspondencia entre tipos de entidad y clases
	private synchronized void loadMaps(){
		// Only the first call builds the maps; later calls find tipo2Clase set and return at once.
		if(tipo2Clase==null){
			// Only these classes are mapped, so an Entidad subclass missing here is found by
			// neither lookup. Each needs an accessible no-argument constructor, because it is
			// instantiated below.
			Class<? extends Entidad>[] clasesEntidad = new Class[]{
					Caja.class,
					CentroCosto.class,
					CentroEmision.class,
					CuotaPlanPago.class,
					Dispositivo.class,
					Efectivo.class,
					Banco.class,
					Cliente.class,
					EnteValidador.class,
					EntidadAgrupadora.class,
					Laboratorio.class,
					Mandataria.class,
					MovimientoEfectivo.class,
					Nodo.class,
					ObraSocial.class,
					Proveedor.class,
					Servicio.class,
					Empleado.class,
					CuentaBancaria.class,
					Tarjeta.class,
					Transporte.class,
					TarjetaCuota.class,
					GastoVarios.class,
					PlanObraSocial.class,
					PuestoVentaThin.class,
					Talonario.class,
					TarjetaCliente.class,
					Promo.class,
					Deposito.class
			};
			tipo2Clase = new HashMap<TipoEntidad, Class<? extends Entidad>>(clasesEntidad.length);
			clase2Tipo = new HashMap<Class<? extends Entidad>, TipoEntidad>(clasesEntidad.length);
			// Indexes the stored types by id so that each class can be matched with one lookup.
			List<TipoEntidad> tiposEntidad = list();
			Map<Long,TipoEntidad> mapTiposEntidad = new HashMap<Long,TipoEntidad>(clasesEntidad.length);
			for(TipoEntidad tipoEntidad:tiposEntidad){
				mapTiposEntidad.put(tipoEntidad.getId(),tipoEntidad);
			}
			for(Class<? extends Entidad>claseEntidad:clasesEntidad){
				try {
					// A throwaway instance supplies the type id. If no TipoEntidad has that id,
					// the class maps to null and null becomes a key in tipo2Clase. When classes
					// share an id, tipo2Clase keeps the later one in the array. An instantiation
					// failure is logged and that class is skipped.
					Long idTipoEntidad = claseEntidad.newInstance().getIdTipoEntidad();
					TipoEntidad tipoEntidad = mapTiposEntidad.get(idTipoEntidad);
					tipo2Clase.put(tipoEntidad,claseEntidad);
					clase2Tipo.put(claseEntidad,tipoEntidad);
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}
	}
	
}
