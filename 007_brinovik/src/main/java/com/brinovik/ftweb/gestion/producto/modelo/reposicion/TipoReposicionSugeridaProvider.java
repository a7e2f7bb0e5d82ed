/*
 * Maps each replenishment type to a suggestion strategy object. The map is filled once at class
 * load, keyed by each strategy class's own ID constant. The same instance is handed to every
 * caller, so any state it holds is shared. A later put with the same key replaces the earlier one.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion;

import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionDSXLNESugerida;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionNSRUVSugerida;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionSRUVSugerida;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionSugerida;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionUMX1LMSugerida;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionUMXLESugerida;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionUMXLNESugerida;

import java.util.HashMap;
import java.util.Map;

public class TipoReposicionSugeridaProvider {

	private static final Map<TipoReposicionEnum, TipoReposicionSugerida>	lookup	= new HashMap<TipoReposicionEnum, TipoReposicionSugerida>();

	static {
		lookup.put(TipoReposicionNSRUVSugerida.ID, new TipoReposicionNSRUVSugerida());
		lookup.put(TipoReposicionSRUVSugerida.ID, new TipoReposicionSRUVSugerida());
		lookup.put(TipoReposicionUMX1LMSugerida.ID, new TipoReposicionUMX1LMSugerida());
		lookup.put(TipoReposicionUMXLESugerida.ID, new TipoReposicionUMXLESugerida());
		lookup.put(TipoReposicionUMXLNESugerida.ID, new TipoReposicionUMXLNESugerida());
		lookup.put(TipoReposicionDSXLNESugerida.ID, new TipoReposicionDSXLNESugerida());
	}

	public static TipoReposicionSugerida getReposicionSugerida(TipoReposicionEnum tipoReposicion) {
		// Returns null for a type with no registered strategy; this overload has no fallback.
		return lookup.get(tipoReposicion);
	}

	public static TipoReposicionSugerida getReposicionSugerida(Long tipoReposicionId) {
		TipoReposicionEnum tipoReposicion = TipoReposicionEnum.valueOf(tipoReposicionId);

		TipoReposicionSugerida tipoReposicionSugerida = lookup.get(tipoReposicion);
		// An unknown id maps to a null type and finds nothing, as does a type without a strategy.
		// Both fall back to the SE_REPONEN_UNIDADES_VENDIDAS entry, which is itself null if no
		// registered class has that ID.
		if (tipoReposicionSugerida == null) {
			tipoReposicionSugerida = lookup.get(TipoReposicionEnum.SE_REPONEN_UNIDADES_VENDIDAS);
		}

		return tipoReposicionSugerida;
	}
}
