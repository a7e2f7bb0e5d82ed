/*
 * Data-access contract for biometric user records: reports their persistent class and lists active
 * records scoped to a collection of nodes.
 */
package com.brinovik.ftpos.domain.dao.security;

import com.brinovik.ftpos.seguridad.modelo.SegUsuarioBiometric;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Collection;
import java.util.List;

public interface ISegUsuarioBiometricDAO {
	Class<SegUsuarioBiometric> getPersistentClass();

	List<SegUsuarioBiometric> getUsuariosActivos(Collection<Nodo> nodos);
}
