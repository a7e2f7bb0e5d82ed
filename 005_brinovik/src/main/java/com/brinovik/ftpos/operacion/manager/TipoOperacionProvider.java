package com.brinovik.ftpos.operacion.manager;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Lazily builds the configured operation types from the ids in operaciones. The manager and the
 * ids must both be set before the first getter call or init().
 */
public class TipoOperacionProvider {

	private List<TipoOperacion> tiposOperaciones;
	private ITipoOperacionManager tipoOperacionManager;
	private List<Long> operaciones;
	public static final String ORDER_BY_ID = "id";

	protected TipoOperacionProvider() {

	}

	/**
	 * Applies the default emission type to every configured type. This triggers the lazy load, so
	 * setOperaciones must have been called first.
	 */
	public void init(){
		for(TipoOperacion tipoOp : this.getTiposOperaciones()){
			this.setTipoEmisionDefault(tipoOp);
		}
	}

	/**
	 * Si el tipo de configuracion es generico, le asigna un tipo de emision y guarda
	 * la configuracion en la cache del usuario.
	 * @param tipoOp Tipo de operacion.
	 */
	protected void setTipoEmisionDefault(TipoOperacion tipoOp){
		if (tipoOp == null) return;
		this.tipoOperacionManager.setTipoEmisionSiCorrespondeGuardandoEnCache(tipoOp, this.getTipoEmisionDefault());
	}

	/**
	 * Devuelve el tipo de emision generico.
	 * @return Tipo de emision.
	 */
	protected TipoOperacion.TipoEmision getTipoEmisionDefault(){
		return TipoOperacion.TipoEmision.MANUAL;
	}

	/**
	 * Devuelve la lista de tipos de operaciones configuradas.
	 * @return Lista de tipos de operaciones.
	 */
	public List<TipoOperacion> getTiposOperaciones() {
		// Loaded once and kept. A later setOperaciones does not reset this list.
		if (this.tiposOperaciones == null){
			this.tiposOperaciones = this.getTiposOperaciones(this.operaciones);
		}
		return this.tiposOperaciones;
	}

	/**
	 * Devuelve la lista de tipos de operaciones.
	 * @return Lista de tipos de operaciones.
	 */
	public List<TipoOperacion> getTiposOperacionesTodas() {
		// Returns the same cached list as getTiposOperaciones().
		return this.getTiposOperaciones();
	}

	/**
	 * Devuelve la lista de tipos de operaciones actualizadas en base al repositorio.
	 * @param idsTiposOperaciones Ids de las tipos de operaciones a recuperar.
	 * @return Lista de tipos de operaciones.
	 */
	public List<TipoOperacion> getTiposOperaciones(List<Long> idsTiposOperaciones) {

		// Quitamos los operaciones repetidos
		List<Long> idsSinDuplicados = idsTiposOperaciones.stream()
				.collect(Collectors.collectingAndThen(Collectors.toCollection(LinkedHashSet::new), ArrayList::new));
		// No ids, no kinds (an empty IN list is no valid SQL).
		if (idsSinDuplicados.isEmpty()) {
			return new ArrayList<TipoOperacion>();
		}

		// Indexamos los operaciones por su id
		Map<Long, TipoOperacion> operacionesMap = this.tipoOperacionManager.findByIds(idsSinDuplicados, getOrderBy())
				.stream().collect(Collectors.toMap(BasicId::getId, Function.identity()));

		// Recuperamos los operaciones originales para tener el mismo orden que la configuracion original
		return idsSinDuplicados.stream().map(id -> {
			// The result follows the order of idsTiposOperaciones with repeats dropped, keeping
			// the first one. For example, ids [3, 1, 3] give types 3 and 1, whatever order
			// findByIds used. A null id list throws NullPointerException.
			final TipoOperacion operacion = operacionesMap.get(id);
			// A single missing id aborts the whole load; it is never skipped.
			if (operacion == null) {
				throw new RuntimeException("Tipo de operación inexistente: " + id);
			}

			return operacion;
		}).collect(Collectors.toList());
	}

	/**
	 * Devuelve el criterio de ordenacion de las tipos de operaciones.
	 * @return Criterio de ordenacion de las tipos de operaciones.
	 */
	protected String getOrderBy(){
		// This only affects the query. The list is then rebuilt in configuration order.
		return TipoOperacionProvider.ORDER_BY_ID;
	}

	public ITipoOperacionManager getTipoOperacionManager() {
		return this.tipoOperacionManager;
	}

	public void setTipoOperacionManager(ITipoOperacionManager tipoOperacionManager) {
		this.tipoOperacionManager = tipoOperacionManager;
	}

	public List<Long> getOperaciones() {
		return this.operaciones;
	}

	public TipoOperacion getTipoOperacion(Long idOperacion){

		// A null id returns null without querying the manager.
		if(idOperacion == null) return null;

		TipoOperacion tipoOperacion = this.tipoOperacionManager.findById(idOperacion);
		// Overlays the emission type the user has cached on the fresh entity.
		tipoOperacionManager.setTipoEmisionUsuarioDesdeCache(tipoOperacion);

		return tipoOperacion;
	}

	public void setOperaciones(List<Long> operaciones) {
		this.operaciones = operaciones;
	}
}
