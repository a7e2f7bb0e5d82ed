package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;

import java.util.Map;

/**
 * The map passed to resolverCentroDeEmision is keyed by centro id. Each value pairs the relation
 * entity with its centro, and the caller builds it.
 */
public interface ICentroEmisionManager extends IEntidadManager<CentroEmision, EntidadRelacionBase>{
	/**
	 * Obtiene el centro de emisión para un comprobante, en memoria verificando cual aplica según el tipo de comprobante
	 * y el centro de emisión por defecto para el nodo del mismo.
	 * @param tipoDocumento Id del tipo de documento
	 * @param nodo Nodo
	 * @param mapCentrosDeEmisionByCentroId Mapa de entidades relación-centro de emisión por Id de centro de emisión.
	 * @return Centro de emisión
	 */
	CentroEmision resolverCentroDeEmision(Long tipoDocumento, Nodo nodo, Map<Long, Map.Entry<EntidadThin, CentroEmision>> mapCentrosDeEmisionByCentroId);
}
