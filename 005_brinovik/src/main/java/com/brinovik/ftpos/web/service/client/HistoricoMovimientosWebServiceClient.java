/*
 * Requests movement counts for a set of product ids between two dates, returned as three-level
 * nested maps.
 */
package com.brinovik.ftpos.web.service.client;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface HistoricoMovimientosWebServiceClient {

	/**
	 * The end date comes before the start date in this parameter list.
	 */
	Map<String, Map<Long, Map<String, Integer>>> executeAPI(Collection<Long> idProductos, Date hasta, Date desde);

}
