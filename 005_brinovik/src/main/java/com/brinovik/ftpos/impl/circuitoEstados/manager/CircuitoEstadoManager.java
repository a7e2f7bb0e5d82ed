/*
 * Resolves the destination state each value of an operation should take under the configured state
 * changes, and checks proposed changes against them. Candidate changes come from
 * obtenerEstadosDestino, which asks the DAO and caches the answer per subtype, operation type and
 * origin state. setearEstadoDestinoUnico assigns a destination only when exactly one candidate
 * exists, and the validation methods compare a proposed destination with the same candidates. Two
 * concurrent maps hold the cached lookups and no method here removes entries from them;
 * valorManager must be set before a value without a subtype reaches obtenerEstadosDestino.
 */
package com.brinovik.ftpos.impl.circuitoEstados.manager;

import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.domain.dao.circuitoEstados.ICircuitoEstadosDAO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CircuitoEstadoManager extends SimpleReadOnlyManager<CambioEstado> 
										implements ICircuitoEstadoManager {

	/**
	 * Used only by obtenerEstadosDestino, to derive a transient subtype for a value that carries
	 * none.
	 */
	private IValorManager valorManager;

	@Override
	public IValorManager getValorManager() {
		return valorManager;
	}

	@Override
	public void setValorManager(IValorManager valorManager) {
		this.valorManager = valorManager;
	}

	/**
	 * Holds each subtype's state-change collection by subtype id, filled on first request in
	 * getCambiosEstado.
	 */
	protected final Map<Long, Collection<CambioEstado>> mapStv2ce= new ConcurrentHashMap<>();
	/**
	 * Holds DAO results keyed by the list [subtype id, operation type id, origin state id]; the
	 * origin id may be null because Arrays.asList allows null elements, and list equality is by
	 * content, so equal triples hit the same entry.
	 */
	private final Map<List<Long>, Collection<CambioEstado>> mapEstadosDestino = new ConcurrentHashMap<>(); 
	
	// Constructor:
	public CircuitoEstadoManager() {
		super(CambioEstado.class);
	}

	/**
	 * For each value still without a state, takes the first change of its subtype that has a null
	 * origin state and the operation's type id; if none matches it throws, naming the subtype. The
	 * value's current state is not consulted.
	 */
	@Deprecated
	public void setearEstadosDestinoOperacionOLD(Operacion operacion) throws Exception {
		for (OperacionValor opValor : operacion.getOperacionesValor()) {
			Valor valor = opValor.getValor();
			if (valor != null && opValor.getEstado() == null) {
				SubTipoValor subTipoValor = valor.getSubTipoValor();
				for (CambioEstado ce : this.getCambiosEstado(subTipoValor)) {
					if ((ce.getEstadoOrigen() == null) && ce.getTipoOperacion().getId().equals(operacion.getTipoOperacion().getId())) {
						opValor.setEstado(ce.getEstadoDestino());
						break;
					}
				}
				if (opValor.getEstado() == null) { // si no cambi\u00f3 el arg es porque no estaba bien la configuracion de los estados
					throw new Exception("Subtipo de Valor sin configuraci\u00f3n de estados: " + subTipoValor.toString() );
				}
			}
		}
	}


	// Si s\u00f3lo hay un estado posible destino, lo setea
	@Override
	public void setearEstadosDestinoOperacion(Operacion operacion) throws Exception {
		// Defaults to throwing when a value has zero or several candidate destinations.
		this.setearEstadosDestinoOperacion(operacion, true);
	}

	@Override
	public void setearEstadosDestinoOperacion(Operacion operacion, boolean throwErrors) throws Exception {
		// Values are resolved one at a time, so with throwErrors the first ambiguous value aborts
		// the loop and earlier values keep the states already assigned.
		logger.debug("setearEstadosDestinoOperacion("+operacion.getTipoOperacion().getDescripcion()+")");
		for (OperacionValor opValor : operacion.getOperacionesValor()) {
			setearEstadoDestinoUnico(opValor, throwErrors);
		}
	}

	@Override
	public void setearEstadoDestinoUnico(OperacionValor opValor) throws Exception {
		this.setearEstadoDestinoUnico(opValor, true);
	}

	/**
	 * Null values and values that already have a state are left alone. Candidates are looked up
	 * for the operation's type and the value's current state; exactly one sets the destination,
	 * otherwise nothing happens when throwErrors is false, or an exception reports the count and
	 * the destinations.
	 */
	@Override
	public void setearEstadoDestinoUnico(OperacionValor opValor, boolean throwErrors) throws Exception {
		Valor valor = opValor.getValor();
		logger.debug("setearEstadoDestinoUnico("+(valor == null ? null : valor.getTipoValor().getDescripcion())+")");
		if (valor != null && opValor.getEstado() == null) {
			TipoOperacion tipoOperacion = opValor.getOperacion().getTipoOperacion();
			EstadoValor estadoOrigen = valor.getEstado();
			Collection<CambioEstado> cambiosEstado = this.obtenerEstadosDestino(valor, tipoOperacion, estadoOrigen);
			if ((cambiosEstado != null) && (cambiosEstado.size() == 1)) {
				opValor.setEstado(cambiosEstado.iterator().next().getEstadoDestino());
			}
			else if (throwErrors) {
				SubTipoValor stv = valor.getSubTipoValor(); 
				// Joins destination descriptions with "/": candidates A and B give "A/B" and a
				// message starting "Hay 2 Estado(s) Destino (A/B)"; a null collection gives "Hay
				// 0" with empty parentheses.
				StringBuffer listaEstadosDestino = new StringBuffer();
				if (cambiosEstado != null) {
					for(CambioEstado cambioEstado : cambiosEstado) {
						if(listaEstadosDestino.length()>0) {
							listaEstadosDestino.append("/");
						}
						listaEstadosDestino.append(cambioEstado.getEstadoDestino().getDescripcion());
					}
				}

				throw new Exception("Hay " + ((cambiosEstado==null)?0:cambiosEstado.size()) + 
						" Estado(s) Destino (" + listaEstadosDestino.toString() + ") para la Operacion: " +
						tipoOperacion.getNombre() + " " + tipoOperacion.getDescripcion() + " (" +tipoOperacion.getId() +
						"), SubTipoValor " + (stv == null ? null : stv.getNombre()) + "-"+valor.getTipoValor().getDescripcion() +" (" +(stv == null ? null : stv.getId()) +")" + 
						", Estado Origen " + estadoOrigen + 
						", Codificacion: " + valor.getCodificacion() +
	                    ", Id: " + valor.getId() );
			}
		}

	}

	@Override
	public Collection<CambioEstado> getCambiosEstado(SubTipoValor subTipoValor) {
		// The subtype id is the cache key and must not be null, because ConcurrentHashMap rejects
		// null keys.
		Long idSubTipoValor = subTipoValor.getId();
		Collection<CambioEstado>  listaCE = mapStv2ce.get(idSubTipoValor);
		if (listaCE==null) { // si no la carg\u00f3 todav\u00eda...
	        // On a miss the subtype goes through the base manager's merge and initialize before
	        // its collection is stored, so later calls return the stored collection without
	        // another load.
	        subTipoValor = merge(subTipoValor);
			initialize(subTipoValor, subTipoValor.getCambiosEstados());
			listaCE = subTipoValor.getCambiosEstados();
			mapStv2ce.put(idSubTipoValor, listaCE);
		}
		return listaCE;
	}

	@Override
	public boolean validaCambioDeEstado(OperacionValor opValor, TipoOperacion tipoOperacion) throws Exception {
		boolean vacio = false;
		boolean valido = false;
        Collection<CambioEstado> estadosDestino = this.obtenerEstadosDestino( opValor.getValor(), tipoOperacion, opValor.getValor().getEstado() );
		for (CambioEstado ce : estadosDestino ) {
			if( this.sonEstadosIguales(ce.getEstadoDestino(), opValor.getEstado() )&&
			    this.sonEstadosIguales(ce.getEstadoOrigen() , opValor.getValor().getEstado())	) 
			{ 
				valido = true;
				break;
			}
			vacio = false;
		}
		if (vacio || valido) {
			opValor.getValor().setEstadoOrigen(opValor.getValor().getEstado());
			opValor.getValor().setEstado(opValor.getEstado());
		}
		return (vacio || valido);
	}
	
	/**
	 * Valida si se modifica el estado respecto del que actualmente tiene 
	 * @param opValor con el estado destino
	 * @param tipoOperacion
	 * @return true si OperacionValor tiene el mismo estado de cambio propuesto
	 * @throws Exception
	 */
	@Override
	public boolean validaNoModificaCambioDeEstado(OperacionValor opValor, TipoOperacion tipoOperacion) throws Exception {
		// Runs the same check as validaCambioDeEstado but leaves the value's states unchanged.
		boolean vacio = false;
		boolean valido = false;
        Collection<CambioEstado> estadosDestino = this.obtenerEstadosDestino( opValor.getValor(), tipoOperacion, opValor.getValor().getEstado() );
		for (CambioEstado ce : estadosDestino ) {
			if( this.sonEstadosIguales(ce.getEstadoDestino(), opValor.getEstado() )&&
			    this.sonEstadosIguales(ce.getEstadoOrigen() , opValor.getValor().getEstado())	) 
			{ 
				valido = true;
				break;
			}
			vacio = false;
		}
		return (vacio || valido);
	}
	
	/**
	 * Compares by id and handles null: two nulls match, a single null never matches, otherwise the
	 * ids are compared with equals, so distinct instances with the same id count as equal.
	 */
	private boolean sonEstadosIguales( EstadoValor ev1, EstadoValor ev2) {
		if( ev1 == null ) {
			if( ev2 == null ) 
				return true;
			else
				return false;
		}
		else { 
			if( ev2 == null ) 
				return false;
			else
				return ev1.getId().equals(ev2.getId());
		}
	}
	
	@Override
    public Collection<CambioEstado> obtenerEstadosDestino(Valor valor, TipoOperacion tipoOperacion, EstadoValor estadoOrigen) throws Exception {
        // Falls back to the value manager's transient subtype when the value carries none; if the
        // subtype is still null, the query goes through the value-based DAO method.
        SubTipoValor stv = valor.getSubTipoValor();
        if (stv==null)
            stv = getValorManager().getSubTipoValorTransient(valor);
        
        ICircuitoEstadosDAO dao = (ICircuitoEstadosDAO)super.getDao();    
        if( stv != null ) { 
            // A subtype without an id is queried directly and its result is not cached, since
            // there is no id to put in the key.
            if( stv.getId() == null )
                return dao.buscarEstadosParaStValoryTO( stv, tipoOperacion, estadoOrigen );
            else {
	    		Long estadoOrigenId = (estadoOrigen == null)? null : estadoOrigen.getId();
	    		// Example: subtype 7, operation type 3 and no origin state give the key [7, 3,
	    		// null], so a later call with the same ids is served from the map instead of the
	    		// DAO.
	    		List<Long> cacheKey = Arrays.asList(stv.getId(), tipoOperacion.getId(), estadoOrigenId);
	            Collection<CambioEstado> estadosDestino = mapEstadosDestino.get(cacheKey);
	            if (estadosDestino == null) {
	                estadosDestino = dao.buscarEstadosParaStValoryTO( stv, tipoOperacion, estadoOrigen );
	                mapEstadosDestino.put(cacheKey, estadosDestino);
	            }
	            return estadosDestino;
            }
		}
        else
        	return dao.buscarEstadosParaValoryTO( valor, tipoOperacion, estadoOrigen );
    }
	
	@Override
	public Collection<CambioEstado> buscarCambiosDeEstadosParaSubTipoValor( SubTipoValor subTipoValor, TipoOperacion tipoOperacion ) throws Exception{
		// Uses the base manager's find with subtype and operation type as name-value criteria,
		// bypassing both caches.
		return find(this.map("subTipoValor",subTipoValor, "tipoOperacion",tipoOperacion  ));
	}
	
	@Override
    public List<EstadoValor> buscarEstadosParaSubtiposValor(List<SubTipoValor> stvs) {
        // Goes straight to the DAO; the result is not cached.
        ICircuitoEstadosDAO dao = (ICircuitoEstadosDAO)super.getDao();    
        return dao.buscarEstadosParaSubtiposValor(stvs);
    }
	
	
}
