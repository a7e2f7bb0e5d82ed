/*
 * Selects entities or nodes by their place in a node hierarchy, using each node's hierarchical
 * code string. A code that is a prefix of another marks an ancestor or the node itself, and a code
 * that starts with another marks a descendant. Each filter returns a new sorted list. Ancestor
 * searches sort codes in descending order, so the deepest match comes first, while the
 * four-argument filter and the descendant search sort in ascending order. The closest-element
 * lookups and isHabilitado build on the two-argument filter, which includes superiors.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.INodoHabilitado;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FiltroPorNodoManager implements IFiltroPorNodoManager {

    public <T extends BasicNodo> List<T> filtrarPorNodo(Collection<T> elementos, Nodo nodo) {
        // Defaults to including the node's ancestors as well as the node itself.
        return filtrarPorNodo(elementos, nodo, true);
    }

    public <T extends BasicNodo> List<T> filtrarPorNodo(Collection<T> elementos, Nodo nodo, boolean incluirSuperiores) {
        if (elementos == null) {
            return null;
        }
        List<T> datosNodoOrden = new ArrayList<T>();
        T nxp;
        for (T aux : elementos) {
            nxp = aux;
            if (incluirSuperiores) {
                // Prefix test: with node code "0102", elements on "01" or "0102" match, and an
                // element on "0103" does not.
                if (nodo.getCodigoJerarquico().startsWith(nxp.getNodo().getCodigoJerarquico())) {
                    datosNodoOrden.add(nxp);
                }
            } else if (nodo.getId().equals(nxp.getNodo().getId())) {
                datosNodoOrden.add(nxp);
            }
        }
        Collections.sort(datosNodoOrden, new Comparator<T>() {

            public int compare(T o1, T o2) {
                // Reversing the arguments gives descending order, so on one branch a longer code
                // comes before its prefixes: "0102" sorts ahead of "01".
                return o2.getNodo().getCodigoJerarquico().compareTo(o1.getNodo().getCodigoJerarquico());
            }
        });
        return datosNodoOrden;
    }

    public <T extends BasicNodo> List<T> filtrarPorNodo(Collection<T> elementos, Nodo nodo, boolean incluirSuperiores,
            boolean incluirDescendientes) {
        if (elementos == null) {
            return null;
        }
        List<T> datosNodoOrden = new ArrayList<T>();
        T nxp;
        for (T aux : elementos) {
            nxp = aux;
            //NODOS SUPERIORES
            if (incluirSuperiores) {
                if (nodo.getCodigoJerarquico().startsWith(nxp.getNodo().getCodigoJerarquico())) {
                    datosNodoOrden.add(nxp);
                }
            }
            //NODOS DESCENDIENTES
            if (incluirDescendientes) {
                // The second condition stops the node's own elements from being added twice when
                // both flags are set, because the superior test above has already taken them.
                if (nxp.getNodo().getCodigoJerarquico().startsWith(nodo.getCodigoJerarquico())
                        && !(incluirSuperiores && nxp.getNodo().getCodigoJerarquico().equals(nodo.getCodigoJerarquico()))) {
                    datosNodoOrden.add(nxp);
                }
            }
            //SOLO EL NODO
            if (!incluirSuperiores && !incluirDescendientes && nodo.getId().equals(nxp.getNodo().getId())) {
                datosNodoOrden.add(nxp);
            }
        }
        Collections.sort(datosNodoOrden, new Comparator<T>() {

            public int compare(T o1, T o2) {
                // Ascending here, unlike the three-argument form, so the topmost ancestor comes
                // first.
                return o1.getNodo().getCodigoJerarquico().compareTo(o2.getNodo().getCodigoJerarquico());
            }
        });
        return datosNodoOrden;
    }

    public <T extends Basic> List<T> filtrarPorNodoCreacion(Collection<T> elementos, Nodo nodo) {
        List<T> datosNodoOrden = new ArrayList<T>();
        for (T elem : elementos) {
            // Same ancestor test as filtrarPorNodo, but applied to the node the element was
            // created in.
            if (nodo.getCodigoJerarquico().startsWith(elem.getNodoCreacion().getCodigoJerarquico())) {
                datosNodoOrden.add(elem);
            }
        }
        Collections.sort(datosNodoOrden, new Comparator<T>() {

            public int compare(T o1, T o2) {
                return o2.getNodoCreacion().getCodigoJerarquico().compareTo(o1.getNodoCreacion().getCodigoJerarquico());
            }
        });
        return datosNodoOrden;
    }

    public List<Nodo> filtrarNodos(Collection<Nodo> nodos, Nodo nodo) {
        List<Nodo> datosNodoOrden = new ArrayList<Nodo>();
        for (Nodo n : nodos) {
            if (nodo.getCodigoJerarquico().startsWith(n.getCodigoJerarquico())) {
                datosNodoOrden.add(n);
            }
        }
        Collections.sort(datosNodoOrden, new Comparator<Nodo>() {

            public int compare(Nodo o1, Nodo o2) {
                // Descending, so the deepest ancestor, or nodo itself, comes first.
                return o2.getCodigoJerarquico().compareTo(o1.getCodigoJerarquico());
            }
        });
        return datosNodoOrden;
    }

    public List<Nodo> filtrarNodosDescendientes(Collection<Nodo> nodos, Nodo nodo) {
        List<Nodo> datosNodoOrden = new ArrayList<Nodo>();
        for (Nodo n : nodos) {
            // nodo itself is included, since every code starts with itself.
            if (n.getCodigoJerarquico().startsWith(nodo.getCodigoJerarquico())) {
                datosNodoOrden.add(n);
            }
        }
        Collections.sort(datosNodoOrden, new Comparator<Nodo>() {

            public int compare(Nodo o1, Nodo o2) {
                return o1.getCodigoJerarquico().compareTo(o2.getCodigoJerarquico());
            }
        });
        return datosNodoOrden;
    }

    public <T extends BasicNodo> T getElementoMasCercanoPorNodo(Collection<T> elementos, Nodo nodo) {
        List<T> elem = filtrarPorNodo(elementos, nodo);
        if (elem != null && !elem.isEmpty()) {
            // After the descending sort, the first element is the one on the deepest node along
            // the branch, which is the node itself or its nearest ancestor.
            return elem.get(0);
        }
        return null;
    }

    public <T extends Basic> T getElementoMasCercanoPorNodoCreacion(Collection<T> elementos, Nodo nodo) {
        List<T> elem = filtrarPorNodoCreacion(elementos, nodo);
        if (elem != null && !elem.isEmpty()) {
            return elem.get(0);
        }
        return null;
    }

    public <T extends BasicNodo> T getElementoDelNodo(Collection<T> elementos, Nodo nodo) {
        for (T elem : elementos) {
            // Compares with Nodo.equals rather than by id or code.
            if (elem.getNodo().equals(nodo)) {
                return elem;
            }
        }
        return null;
    }

    public <T extends BasicNodo> boolean isHabilitado(Collection<T> elementos, Nodo nodo) {
        List<T> elementosRama = filtrarPorNodo(elementos, nodo);
        for (T elem : elementosRama) {
            // Elements that do not implement INodoHabilitado are skipped.
            if (elem instanceof INodoHabilitado) {
                INodoHabilitado nh = (INodoHabilitado) elem;
                // A node is disabled when an element on it or on an ancestor has its flag
                // explicitly false; a null flag counts as enabled. For the prefix matches returned
                // above, compareTo is always zero or below, because a prefix never sorts after the
                // full string.
                if ((elem.getNodo().getCodigoJerarquico().compareTo(nodo.getCodigoJerarquico()) <= 0)
                        && (nh.getHabilitado() != null && !nh.getHabilitado())) {
                    return false;
                }
            }
        }
        return true;
    }
}
