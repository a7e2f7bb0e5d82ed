/*
 * Looks up a voucher by its legal number for one node-per-entity record and reduces every outcome
 * to either a result with a header or null. It checks the record's client code, builds the
 * request, and calls the web service client with the record's URL, user and password. A missing
 * code, a null reply, a missing header or any thrown error is logged and turned into null.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager.impl;

import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.client.impl.ObtenerComprobanteDelSudWebServiceClientImpl;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager.IDrogueriaDelSudWSManager;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.request.PeticionFacturasPorNumeroComprobante;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result.ComprobanteDelSudResultWS;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import org.apache.log4j.Logger;
import org.springframework.dao.ConcurrencyFailureException;

public class DrogueriaDelSudWSManager implements IDrogueriaDelSudWSManager {

	private final Logger logger = Logger.getLogger(getClass());

	private ObtenerComprobanteDelSudWebServiceClientImpl obtenerComprobanteDelSudWebServiceClient;

	@Override
	public ComprobanteDelSudResultWS obtenerComprobante(String nroComprobante, NodoPorEntidad nxe) {
		try {
			// A null record or an unset client throws a NullPointerException, which the Throwable
			// catch below turns into null.
			if (nxe.getCodigo() == null || nxe.getCodigo().isEmpty()) {
				logger.error("Código cliente vacío (NodoPorEntidad.codigo)");
				return null;
			}

			PeticionFacturasPorNumeroComprobante reqCompWS = createReqCompWS(nroComprobante, nxe.getCodigo());
			ComprobanteDelSudResultWS result = obtenerComprobanteDelSudWebServiceClient.execute(reqCompWS, nxe.getUrl(),
					nxe.getUsuario(), nxe.getClave());
			
			if (result == null) {
				logger.debug("El evento que se intentó informar devolvió null");
				return null;
			}

			// A present header is the only success test; a reply without one is logged and
			// discarded.
			if (result.getCabecera() != null) {
				logger.info("Result " + nroComprobante + " OK.");
				return result;
			} else {
				logger.error("Error al Obtener el comprobante: " + result);
				return null;
			}

		} catch (ConcurrencyFailureException e) {
			logger.warn("Este evento se envió antes desde otro puesto.");
			return null;
		} catch (Throwable e) {
			logger.error("Se produjo un error inesperado del ws de Droguería DEL SUD.");
			e.printStackTrace();
			return null;
		}
	}

	private PeticionFacturasPorNumeroComprobante createReqCompWS(String nroComprobante, String codigoCliente) {
		PeticionFacturasPorNumeroComprobante reqCompWS = new PeticionFacturasPorNumeroComprobante();
		reqCompWS.setCodigoCliente(codigoCliente);
		// The internal number is sent empty, so the lookup depends on the legal number alone.
		reqCompWS.setNumeroInternoComprobante("");
		reqCompWS.setNumeroLegalComproante(nroComprobante);
		return reqCompWS;
	}

	public void setObtenerComprobanteDelSudWebServiceClient(
			ObtenerComprobanteDelSudWebServiceClientImpl obtenerComprobanteDelSudWebServiceClient) {
		this.obtenerComprobanteDelSudWebServiceClient = obtenerComprobanteDelSudWebServiceClient;
	}

}
