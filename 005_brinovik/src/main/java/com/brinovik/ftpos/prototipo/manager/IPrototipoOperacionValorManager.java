/*
 * Read-only lookups of PrototipoOperacionValor records, filtered by operation type, value subtype,
 * represented entities and merchandise groups.
 */
package com.brinovik.ftpos.prototipo.manager;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoOperacionValor;

import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IPrototipoOperacionValorManager extends IBasicReadOnlyManager<PrototipoOperacionValor> {

	/**
	 * Takes full Entidad and Grupo objects plus a flag for including visible entries. SUPPORTS
	 * means it joins an existing transaction or runs without one.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<PrototipoOperacionValor> findVisibles(TipoOperacion tipoOperacion, SubTipoValor subTipoValor,
			Collection<Entidad> representados, Collection<Grupo> gruposMercaderia, boolean incluirVisibles);

	/**
	 * Uses the same filters as findVisibles, but passes them as id collections and adds the user's
	 * Nodo.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<PrototipoOperacionValor> findActivos(Nodo nodoUsuario, TipoOperacion tipoOperacion, SubTipoValor subTipoValor,
			Collection<Long> representadosId, Collection<Long> gruposMercaderiaId);

}
