/*
 * Lists goods-load valores that are in the ingresado state, match the node manager's parent nodes
 * and are not yet in the caller's selection, as rows for the robot intake dialog. search() gets
 * the filtered list from obtenerCargasRobotAunNoSeleccionadas, initializes each valor through the
 * manager and sums its item quantities into the row's unit count. The selection list is stored as
 * given, so its contents when search runs decide what is left out. Filter text is never read.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValorRobotAsyncProvider extends AsyncProvider<ValorRobotSearchGridRow> {

	private final IValorManager manager;
	/**
	 * Valores the caller has already picked; any found valor with the same id is excluded from the
	 * results.
	 */
	private final List<Valor> valoresCargaDeRobot;

	public ValorRobotAsyncProvider( IValorManager manager, List<Valor> valoresCargaDeRobot ) {
		this.manager = manager;
		this.valoresCargaDeRobot = valoresCargaDeRobot;
	}
	
	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public java.util.List<ValorRobotSearchGridRow> search() {
		ArrayList<ValorRobotSearchGridRow> result = new ArrayList<ValorRobotSearchGridRow>();
		List<Valor> cargasRobotAunNoSeleccionadas = obtenerCargasRobotAunNoSeleccionadas();
		for( Valor valor : cargasRobotAunNoSeleccionadas ) {
			ValorRobotSearchGridRow valorRobotSearchGridRow = new ValorRobotSearchGridRow( valor );
			// Runs before getItemsValor is read below, so the items are loaded when they are
			// summed.
			manager.initializeAll( valor );
			// Running unit total. For example, items with quantities 3 and 5 give 8; each quantity
			// is cut to its int part by intValue before it is added.
			Integer cantidad = 0;
			for( ItemValor iv : valor.getItemsValor() ) {
				cantidad = cantidad.intValue() + iv.getCantidad().intValue();
			}
			valorRobotSearchGridRow.setUnidades( cantidad );
			result.add( valorRobotSearchGridRow );
		}
		return result;
	}

	private List<Valor> obtenerCargasRobotAunNoSeleccionadas() {
		List<Valor> cargasRobotAunNoSeleccionadas = new ArrayList<Valor>();
		Map<String,Object> map = new HashMap<String, Object>();
		// find receives property-path keys mapped to the required values: the goods-load value
		// type, the ingresado state, and the parent nodes from the node manager as creation node.
		map.put( "tipoValor.id", TipoValor.ID_CARGA_DE_MERCADERIA );
		map.put( "estado.id", EstadoValor.INGRESADO );
		map.put( "nodoCreacion", manager.getNodoManager().getParentNodes() );
		List<Valor> elementos = manager.find( map );
		// Each found valor is compared by id with every selected one, and the first match marks it
		// as already selected.
		for( Valor valor : elementos ) {
			boolean alreadySelected = false;
			for( Valor vCargaRobot : valoresCargaDeRobot ) {
				if( valor.getId().equals( vCargaRobot.getId() ) ) {
					alreadySelected = true;
					break;
				}
			}
			if( !alreadySelected ) {
				cargasRobotAunNoSeleccionadas.add( valor );
			}
		}
		return cargasRobotAunNoSeleccionadas;
	}
	
}
