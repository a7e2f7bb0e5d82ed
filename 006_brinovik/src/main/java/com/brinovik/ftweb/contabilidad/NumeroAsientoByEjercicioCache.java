package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.NingunEjercicioException;
import com.brinovik.ftweb.contabilidad.modelo.AsientoBase;
import com.brinovik.ftweb.contabilidad.modelo.EjercicioBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Para poder realizar desde un mismo punto de ejecución la numeración
 * de varios asientos.
 * Esta numeración continúa atendiendo la secuencia de números
 * de cada ejercicio acumulativamente: ya sea que los asientos se 
 * graben uno por uno o todos juntos, siempre se conserva el
 * esquema numérico de los ejercicios.
 */
public class NumeroAsientoByEjercicioCache {
	
	/**
	 * Transient, so it is excluded from Java serialization.
	 */
	protected transient Logger m_logger;
	
    /*
     * K = id del ejercicio
     * V = próximo número de asiento reservado
     *     para el ejercicio.
     */
    private final Map <Long, Long> cache; 
    
    /**
     * Created when the class loads; every caller shares this one map, so a number reserved by one
     * caller is seen by all.
     */
    private static final NumeroAsientoByEjercicioCache instance = new NumeroAsientoByEjercicioCache();
    
	// ***************************************************************
    // Constructor y otros:
    // **************************************************************

	/**
     * Usa el patrón Singleton dado que el cache debe ser único
     * en la aplicación.
     */
	private NumeroAsientoByEjercicioCache() {
		// The logger is named after the runtime class.
		this.m_logger = Logger.getLogger(this.getClass());
		this.cache = new HashMap <Long, Long> ();
	}

	public static NumeroAsientoByEjercicioCache getInstance() {
		return instance;
	}
	
	// ***************************************************************
    // Methods:
    // **************************************************************
	
	/**
	 * Asume que el ejercicio está completo, y lo usa para numerar el
	 * asiento (lo busca en el Cache); si fuera nuevo, luego debe ser
	 * persistido por separado.
	 * El número debe ser consecutivo al último utilizado, pero
	 * se permiten números 'sin uso' entre ambos (se salta). 
	 *
     * CUIDADO: una vez cacheado, el número de asiento del ejercicio
     * se toma del cache; si luego el ejercicio se actualiza de otro
     * modo, esto es ignorado aquí.
	 */
	public synchronized <E extends EjercicioBase, A extends AsientoBase> void numerarAsientoUsandoEjercicio(
			A asiento, E ejercicio)
		throws NingunEjercicioException {
		
		// Throws NingunEjercicioException before anything changes if the ejercicio or its id is
		// null. Example: cache holds 5. An asiento without a number gets 5 and the cache becomes
		// 6. One already numbered 9 keeps 9 and the cache becomes 10. One numbered 3 keeps 3 and
		// the cache still becomes 6.
		Long numeroDesdeEjercicio = obtenerNumeroAsiento(ejercicio);
		// A null here means first use of this ejercicio. The seed is the ejercicio's stored
		// number, or 2 when it has none.
		if (numeroDesdeEjercicio == null) {
			
			// La primera vez, obtiene el número desde el ejercicio:
			numeroDesdeEjercicio = ejercicio.getNumeroAsiento() != null
					? ejercicio.getNumeroAsiento().longValue()
					: 2l;
			
			// Lo almacenamos en el cache:
			this.almacenarNumeroAsiento(ejercicio, numeroDesdeEjercicio);
		}
		
		// El asiento que nos llegó, ¿tiene asignado un número?
		long nuevoNumeroAsiento = (asiento.getNumero() != null
										&& asiento.getNumero() > 0)
										? asiento.getNumero()
										: numeroDesdeEjercicio;
										
		// Actualizamos el número desde el ejercicio, sólo si obtenemos
		// un número mayor a aquél:
		if (nuevoNumeroAsiento > numeroDesdeEjercicio)
			numeroDesdeEjercicio = nuevoNumeroAsiento;

		// Cambiamos el número del asiento:
		asiento.setNumero(nuevoNumeroAsiento);
		
		// Fijamos en el asiento el ejercicio con el que se numeró.
		// Esto permitirá, más adelante, actualizar el número de
		// asiento al ejercicio al momento de grabar el asiento.
		asiento.setEjercicioUtilizadoParaNumerar(ejercicio);
		
		// Sumamos uno para reservar el siguiente número de asiento:
		this.almacenarNumeroAsiento(ejercicio, numeroDesdeEjercicio + 1l);
	}
	
	/**
	 * Verifica si el asiento fue numerado usando un ejercicio.
	 * Si es así, obtiene el número actualizado desde el cache y lo
	 * actualiza en el ejercicio. Retorna este ejercicio, o null si
	 * el asiento no tiene ejercicio utilizado para numerar.
	 */
	public <E extends EjercicioBase, A extends AsientoBase> E actualizarEjercicioConNumeroAsientoEnCache(
			A asiento)
	 throws NingunEjercicioException {
		// Unchecked cast; a caller expecting the wrong ejercicio type gets ClassCastException
		// where it assigns the result.
		E ejercicio = (E) asiento.getEjercicioUtilizadoParaNumerar();
		if (ejercicio == null)
			return null;
		
		// The cache holds the next reserved number, not the last one used, and that is what the
		// ejercicio receives.
		Long numeroDesdeEjercicio = this.obtenerNumeroAsiento(ejercicio);
		// If the entry was already removed or the cache cleared, this writes null to the
		// ejercicio.
		ejercicio.setNumeroAsiento(numeroDesdeEjercicio);
		return ejercicio;
	}
	
	/**
	 * Elimina el número de asiento para el ejercicio desde la memoria.
	 */
	public synchronized <E extends EjercicioBase> void eliminarNumeroAsiento(E ejercicio)
		throws NingunEjercicioException {
		
		// Afterwards the next numbering for this ejercicio reseeds from its own stored number.
		Long clave = this.generarClave(ejercicio);
		this.cache.remove(clave);
	}
	
	/**
	 * Si los objetos que se reciben dentro de @param elementosParaGrabar
	 * son Asientos, se anotan sus ejercicios (si es que tienen
	 * ejercicio utilizado para numerar) para que se puedan grabar al
	 * mismo tiempo, en orden.
	 * De esta forma se logra grabar todos los asientos alcanzando
	 * numeros de asiento sin 'saltos', si bien se los grabó todos
	 * al mismo tiempo. 
	 */
	public <E extends EjercicioBase, A extends AsientoBase> void agregarEjerciciosUtilizadosParaNumerarAsientos(
			Vector elementosParaGrabar) {
		// For a null or empty vector nothing is appended.
		if (CollectionUtils.isEmpty(elementosParaGrabar))
			return;
		
        // Los ejercicios no deben repetirse:
        Map<Long, EjercicioBase> ejerciciosSinRepetidos = new HashMap<Long, EjercicioBase>();
        
        // The raw Vector may hold anything; only AsientoBase elements are looked at.
        elementosParaGrabar.forEach(temp -> {
        	
        	if (temp != null && temp instanceof AsientoBase) {
        		
        		// Unchecked cast; A is not checked at runtime.
        		A asiento = (A) temp;
				
				try {
					// Este método además actualiza el número de asiento
					// (desde el cache de asientos) al ejercicio.
					E ejercicio = this.actualizarEjercicioConNumeroAsientoEnCache(asiento);
					
					// Si el Asiento tuvo que numerarse con un Ejercicio, entonces
					// el mismo Ejercicio debe actualizarse en la base como parte
					// de su persistencia en la base:
					if (ejercicio != null)
						ejerciciosSinRepetidos.put(
								ejercicio.getId(), ejercicio);
					
				} catch (NingunEjercicioException e) {
					// An asiento whose ejercicio has no id is skipped without logging.
					;
				}
        		
        	}
        });
        
        // Recorremos todos los diferentes ejercicios y operamos:
        ejerciciosSinRepetidos.values().forEach(ejercicio -> {
			// Removal must come after the loop above has updated every asiento. Otherwise a later
			// asiento sharing the ejercicio would write null to it.
			try {
				this.eliminarNumeroAsiento(ejercicio);
			} catch (NingunEjercicioException e) {
				m_logger.error(e.getMessage());
			}
		});
        
		// Ejercicios go after all existing elements, once per id, in HashMap order.
		elementosParaGrabar.addAll(ejerciciosSinRepetidos.values());
	}
	
	/**
	 * Drops every reservation; each ejercicio then reseeds from its stored number.
	 */
	public synchronized void limpiarCache() {
		this.cache.clear();
	}
	
	public synchronized int tamanioCache() {
		return this.cache.size();
	}
	
	// ***************************************************************
    // Private methods:
    // **************************************************************
	
	private <E extends EjercicioBase> Long generarClave(E ejercicio)
		throws NingunEjercicioException {
		// Every cache operation depends on this check, so an ejercicio without an id can never be
		// cached.
		if (ejercicio == null || ejercicio.getId() == null)
			throw new NingunEjercicioException();
		return ejercicio.getId();
	}

	/**
	 * Returns null when there is no entry; numerarAsientoUsandoEjercicio relies on that to detect
	 * first use.
	 */
	public synchronized <E extends EjercicioBase> Long obtenerNumeroAsiento(E ejercicio)
		throws NingunEjercicioException {
		Long clave = this.generarClave(ejercicio);
		
		// Debe retornar null si no existe:
		return this.cache.get(clave);
	}

	private <E extends EjercicioBase> void almacenarNumeroAsiento(
			E ejercicio, Long numeroAsiento)
		throws NingunEjercicioException {
		Long clave = this.generarClave(ejercicio);
		
		// Overwrites any earlier reservation for the same id.
		this.cache.put(clave, numeroAsiento);
	}
		
}
