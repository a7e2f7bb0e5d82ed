/*
 * Builds the relative REST path for creating several sales receipts under a node, tagging them
 * with the NO_CREADO status as id_status.
 */
package com.brinovik.ftpos.web.service.client.salesreceipt.dto;

import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

public final class SalesReceiptsNotCreatedEndpoint {
	private SalesReceiptsNotCreatedEndpoint() {
	};

	public static String path(Long idNodo) {
		return new StringBuilder("api-rest/v2/")
		.append(idNodo)
		.append("/sales-receipts/create-multiple?id_status=")
		.append(EstadoValor.NO_CREADO)
		.toString();
	}
}
