/*
 * Maps each replenishment type to a validator object. The map is filled once at class load and
 * keyed by each validator class's own ID constant, so every call for a type returns the same
 * shared instance. Unlike the suggestion provider, it also registers TipoReposicionNuloValidator
 * and applies no fallback.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion;

import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionDSXLNEValidator;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionNSRUVValidator;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionNuloValidator;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionSRUVValidator;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionUMX1LMValidator;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionUMXLEValidator;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionUMXLNEValidator;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator.TipoReposicionValidator;

import java.util.HashMap;
import java.util.Map;

public class TipoReposicionValidatorProvider {

	private static final Map<TipoReposicionEnum, TipoReposicionValidator>	lookup	= new HashMap<TipoReposicionEnum, TipoReposicionValidator>();

	static {
		lookup.put(TipoReposicionNuloValidator.ID, new TipoReposicionNuloValidator());
		lookup.put(TipoReposicionDSXLNEValidator.ID, new TipoReposicionDSXLNEValidator());
		lookup.put(TipoReposicionUMX1LMValidator.ID, new TipoReposicionUMX1LMValidator());
		lookup.put(TipoReposicionNSRUVValidator.ID, new TipoReposicionNSRUVValidator());
		lookup.put(TipoReposicionSRUVValidator.ID, new TipoReposicionSRUVValidator());
		lookup.put(TipoReposicionUMXLEValidator.ID, new TipoReposicionUMXLEValidator());
		lookup.put(TipoReposicionUMXLNEValidator.ID, new TipoReposicionUMXLNEValidator());
	}

	/**
	 * Returns null when no validator is registered for the type, so callers receive no default.
	 */
	public static TipoReposicionValidator getValidator(TipoReposicionEnum tipoReposicion) {
		return lookup.get(tipoReposicion);
	}

	public static TipoReposicionValidator getValidator(Long tipoReposicionId) {
		// Translates the id through TipoReposicionEnum.valueOf. An id with no constant gives a
		// null key, which finds no entry, so this overload returns null instead of a default
		// validator.
		TipoReposicionEnum tipoReposicion = TipoReposicionEnum.valueOf(tipoReposicionId);
		return lookup.get(tipoReposicion);
	}

}
