/*
 * Test implementation of the movement history client that queries nothing: executeAPI returns null
 * for any product ids and date range, so callers must cope with a null map.
 */
package com.brinovik.ftpos.web.service.client.test;

import com.brinovik.ftpos.web.service.client.HistoricoMovimientosWebServiceClient;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class HistoricoMovimientosWebServiceClientImplTest implements HistoricoMovimientosWebServiceClient {

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public Map<String, Map<Long, Map<String, Integer>>> executeAPI(Collection<Long> idProductos, Date fechaD,
			Date fechaH) {

		return null;
	}

}
