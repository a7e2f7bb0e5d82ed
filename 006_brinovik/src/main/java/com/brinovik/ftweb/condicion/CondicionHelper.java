/*
 * Collects the entities involved in an operation or value, then checks a condition against those
 * entities and against its rules. getEntidadesOperacion gathers the parent nodes of the creating
 * node and, for each payment value, its principal, secondary and tertiary entities together with
 * their linked entities. validaCondicion tests the condition's required or refused entities
 * against such a collection before it evaluates the rule expressions. Every entity lookup goes
 * through the static facade, so setManagerFacade must be called before entities are gathered.
 */
package com.brinovik.ftweb.condicion;

import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.condicion.modelo.CondicionEntidad;
import com.brinovik.ftweb.condicion.modelo.CondicionRegla;
import com.brinovik.ftweb.condicion.modelo.Regla;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.MandatariaBase;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.josql.JoSQL;
import com.brinovik.ftweb.operaciones.IOperacion;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.valores.IItemConvenio;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.parametro.manager.IParametroProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class CondicionHelper {
	private static transient Logger logger = Logger.getLogger(CondicionHelper.class);
	/**
	 * Shared by every caller of the static methods; it stays null until setManagerFacade runs, so
	 * gathering entities for a non-null argument before then ends in a NullPointerException.
	 */
	private static ICondicionManagerFacade managerFacade;
	
    public static void setManagerFacade(ICondicionManagerFacade _managerFacade) {
    	managerFacade = _managerFacade;
	}

    public static ICondicionManagerFacade getManagerFacade() {
		return managerFacade;
	}
    
    /**
     * @return Lista con las entidades que intervienen en la operación
     * (gerenciador/dueños del nodo; y entidad principal, secundaria y terciaria de cada valor)
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public static List<Entidad> getEntidadesOperacion(OperacionBase operacion) {
        // The result keeps the order of addition and may hold the same entity more than once:
        // parent nodes first, then the entities of each value.
        List<Entidad> entidades = new ArrayList<Entidad>();
        if (operacion == null) {
        	return entidades;
        }
                
        Set<OperacionValorBase> operacionesValor = new LinkedHashSet<OperacionValorBase>(operacion.getOperacionesValor());
        
        // ordena operacionValor para que efectivo quede último
        OperacionValorBase ovEfectivo = managerFacade.getFormaDePagoEfectivo(operacion);
        // The LinkedHashSet copy keeps the original order and drops repeated items; removing and
        // re-adding the cash item moves it to the end, so [efectivo, tarjeta] becomes [tarjeta,
        // efectivo] and the cash value's entities are appended last. If the cash item was not in
        // the set, the add still appends it.
        if (ovEfectivo != null) {
        	operacionesValor.remove(ovEfectivo);
        	operacionesValor.add(ovEfectivo);
        }
        
        // NODO
        entidades.addAll(managerFacade.getParentNodes(operacion.getNodoCreacion()));
        	
        for (OperacionValorBase ov : operacionesValor) {
            entidades.addAll(getEntidadesValor(ov.getValor()));
        }

        return entidades;
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public static List<Entidad> getEntidadesValor(ValorBase valor) {
    	// Entities are appended in the order principal, secondary, tertiary, each followed by its
    	// associated entities; a null value gives an empty list.
    	List<Entidad> entidades = new ArrayList<Entidad>();

    	if (valor == null) {
    		return entidades;
    	}

    	// ENTIDAD PRINCIPAL
		Entidad entidad = managerFacade.getAndInitializeEntidadHeavy(valor);
		
		// A missing principal entity is only logged; the secondary and tertiary entities are still
		// collected.
		if (entidad == null) {
			logger.warn("Falta entidad para prototipo");
		} else {
            addEntidadesAsociadas(entidad, entidades);
		}
		
    	// ENTIDAD SECUNDARIA
		entidad = managerFacade.getAndInitializeEntidadSecundariaHeavy(valor);
		
		if (entidad != null) {
            addEntidadesAsociadas(entidad, entidades);
		}
		
    	// ENTIDAD TERCIARIA
		entidad = managerFacade.getAndInitializeEntidadTerciariaHeavy(valor);
		
		if (entidad != null) {
            addEntidadesAsociadas(entidad, entidades);
		}
    
		return entidades;
    }

	/**
	 * Adds the entity and then, by its type, the entities linked to it: a client's grouping entity
	 * when present, a fee entity's principal entity and payment-plan fee, or a plan's obra social
	 * and its mandataria when each is non-null. Other types add only the entity itself.
	 */
	private static void addEntidadesAsociadas(Entidad entidad, List<Entidad> entidades) {
		entidades.add(entidad);
		 if (entidad.isTipoEntidadCliente()) {
		    Cliente cliente = (Cliente) entidad;
		    if (cliente.getEntidadAgrupadora() != null) {
		            entidades.add(cliente.getEntidadAgrupadora());
		    }
		} else if (entidad.isTipoEntidadEntidadCuota()) {
		    	EntidadCuota tc = (EntidadCuota) entidad;
		        entidades.add(tc.getEntidadPrincipal());
		        entidades.add(tc.getCuotaPlanPago());
		} else if (entidad.isTipoEntidadPlanObraSocial()) {
		    PlanObraSocial plan = (PlanObraSocial)entidad;
		    ObraSocial obraSocial = plan.getObraSocial();
		    MandatariaBase mandataria = managerFacade.getMandataria(obraSocial);
		    
		    if (obraSocial != null) {
		        entidades.add(obraSocial);
		    }
		    if (mandataria != null) {
		        entidades.add(mandataria);
		    }
		}
	}	    

	/**
	 * Returns true for a null condition or when every entity check and every rule passes; any
	 * exception thrown while checking, including one from a rule expression, is logged and turns
	 * the result into false.
	 */
	public static boolean validaCondicion(Condicion cond, IParametroProvider parametroProvider, Collection<Entidad> entidadesOperacion,
			IOperacion operacion, IItemConvenio itemConvenio,
			IBasicReadOnlyManager<?> manager) {
		
		try {
			if (cond == null) {
				return true;
			}
			
        	logger.debug("Evaluando condición " + cond.getNombre());
			
			// Each collection is handed to manager.initialize just before it is read; entity
			// checks run first, so rules are not evaluated once an entity check fails.
			manager.initialize(cond, cond.getCondicionesEntidad());
			if (!validaEntidades(cond.getCondicionesEntidad(), entidadesOperacion)) {
				return false;
			}
			
			manager.initialize(cond, cond.getCondicionesRegla());
			if (!validaReglas(cond.getCondicionesRegla(), parametroProvider, operacion, itemConvenio)) {
				return false;
			}
			
			// These debug lines are reached only when both checks passed.
			for (CondicionEntidad ce : cond.getCondicionesEntidad()) {
				logger.debug("Entidad: " + ce.getEntidad().getNombre() + " OK.");
			}
			for (CondicionRegla cr : cond.getCondicionesRegla()) {
				logger.debug("Regla: " + cr.getRegla().getNombre() + " OK.");
			}
			
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
		
		return true;
	}

	/**
	 * Each entry either requires its entity (rechaza false) or forbids it (rechaza true), matched
	 * by equals through contains, and the first violation ends the loop. Example: requiring A and
	 * forbidding B, operation entities [A, C] pass, while [A, B] fail at B.
	 */
	private static boolean validaEntidades(Collection<CondicionEntidad> condicionesEntidad, Collection<Entidad> entidadesOperacion) {
		if (condicionesEntidad == null || condicionesEntidad.isEmpty()) {
			return true;
		}
		for (CondicionEntidad ce : condicionesEntidad) {
			boolean rechaza = ce.getRechaza();
			boolean existeEntidad = entidadesOperacion.contains(ce.getEntidad());
			// rechaza si existe y la condición la rechaza, o si no existe y la condición la exige
			if ((rechaza && existeEntidad) || (!rechaza && !existeEntidad)) {
				logger.warn("Rechazado porque " + (existeEntidad ? "" : "no ") + "existe la entidad " + ce.getEntidad().getNombre());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same require-or-forbid logic as validaEntidades, applied to rule results; exceptions from
	 * evaluating a rule are not caught here and propagate to validaCondicion.
	 */
	private static boolean validaReglas(Set<CondicionRegla> condicionesRegla, IParametroProvider parametroProvider, IOperacion operacion,
			IItemConvenio itemConvenio) throws Exception {
		if (condicionesRegla == null || condicionesRegla.isEmpty()) {
			return true;
		}
		for (CondicionRegla cr : condicionesRegla) {
			boolean rechaza = cr.getRechaza();
			
        	logger.debug("Evaluando regla " + cr.getRegla().getNombre() + ": " + cr.getRegla().getExpresion());
			
			boolean cumpleRegla = cumpleRegla(cr, parametroProvider, operacion, itemConvenio);
			// rechaza si cumple y la condición la rechaza, o si no cumple y la condición la exige
			if ((rechaza && cumpleRegla) || (!rechaza && !cumpleRegla)) {
				// The message names the product when an agreement item is given, and otherwise the
				// operation itself.
				logger.warn("Rechazado porque " + (itemConvenio != null ? itemConvenio.getProducto().getNombre() : operacion)
						+ (cumpleRegla ? " " : " no ") + "cumple la regla " + cr.getRegla().getNombre() + " = " + cr.getValor());
				return false;
			}
		}
		return true;
	}

	private static boolean cumpleRegla(CondicionRegla condicionRegla, IParametroProvider parametroProvider, IOperacion operacion,
			IItemConvenio itemConvenio) throws Exception {
		Regla regla = condicionRegla.getRegla();
		Object valor = condicionRegla.getValor();
		// A comma-separated value becomes a list without trimming: "A, B" gives "A" and " B". A
		// null value throws here.
		if (valor.toString().contains(","))
			valor = Arrays.asList(valor.toString().split(","));
		// A failing expression is passed on to the caller, so the whole condition fails.
		return JoSQL.validateWithOperacion(true, parametroProvider, operacion, itemConvenio, valor, regla.getExpresion());
	}
	
}
