/*
 * Declares filtering by node hierarchy over entities and nodes, as implemented by
 * FiltroPorNodoManager. It covers selection by a node's ancestors, by its descendants or by exact
 * match, picking the closest element or the one on a given node, and checking whether a node is
 * enabled along its branch.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Collection;
import java.util.List;

public interface IFiltroPorNodoManager {

	<T extends BasicNodo> List<T> filtrarPorNodo(Collection<T> elementos, Nodo nodo, boolean incluirSuperiores);

    <T extends BasicNodo> List<T> filtrarPorNodo(Collection<T> elementos, Nodo nodo, boolean incluirSuperiores, boolean incluirDescendientes);

	<T extends BasicNodo> List<T> filtrarPorNodo(Collection<T> elementos, Nodo nodo);

	<T extends Basic> List<T> filtrarPorNodoCreacion(Collection<T> elementos, Nodo nodo);

	<T extends BasicNodo> T getElementoMasCercanoPorNodo(Collection<T> elementos, Nodo nodo);

	<T extends Basic> T getElementoMasCercanoPorNodoCreacion(Collection<T> elementos, Nodo nodo);

	<T extends BasicNodo> T getElementoDelNodo(Collection<T> elementos, Nodo nodo);

	/**
	 * Works on nodes themselves rather than entities; FiltroPorNodoManager returns nodo's
	 * ancestors with nodo included.
	 */
	List<Nodo> filtrarNodos(Collection<Nodo> nodos, Nodo nodo);

	List<Nodo> filtrarNodosDescendientes(Collection<Nodo> nodos, Nodo nodo);

	<T extends BasicNodo> boolean isHabilitado(Collection<T> elementos, Nodo nodo);
}
