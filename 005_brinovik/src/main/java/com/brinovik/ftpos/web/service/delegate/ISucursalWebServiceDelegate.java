/*
 * Contract for listing the branch nodes of a node; the deprecated overload picks the node itself.
 */
package com.brinovik.ftpos.web.service.delegate;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

public interface ISucursalWebServiceDelegate {

	List<Nodo> getSucursales(Nodo nodo);

	@Deprecated
	List<Nodo> getSucursales();
}
