/*
 * Test implementation of the AFIP invoice authorization client that makes no remote calls: it
 * reports the service as available, approves invoices dated today or later with fixed
 * authorization data, and rejects earlier ones with error 704. The authorized-count setter does
 * nothing, the getter returns 0 and the obligated-amount query returns null.
 */
package com.brinovik.ftpos.web.service.client.test;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.json.afip.FECredObligadoJS;
import com.brinovik.ftpos.web.service.client.AfipAutorizarComprobanteWebServiceClient;
import com.brinovik.ftweb.ws.model.AbstractAFipWS;
import com.brinovik.ftweb.ws.model.FacturaElectronicaWS;
import com.brinovik.ftweb.ws.model.ResultadoFEAvailableWS;
import com.brinovik.ftweb.ws.model.ResultadoWS;

import java.util.Calendar;

import org.apache.commons.lang.time.DateUtils;

public class AfipAutorizarComprobanteWebServiceClientImplTest implements AfipAutorizarComprobanteWebServiceClient {

	@Override
	public ResultadoFEAvailableWS isServiceAvailable(AbstractAFipWS datosConexion, ILocalSession localSession) {
		ResultadoFEAvailableWS res = new ResultadoFEAvailableWS();
		res.setOk(true);
		res.setAppServer("OK (test)");
		res.setDbServer("OK (test)");
		res.setAuthServer("OK (test)");
		return res;
	}

	@Override
	public ResultadoWS autorizar(FacturaElectronicaWS fe, ILocalSession localSession) {
		ResultadoWS res = new ResultadoWS(true);
		res.setFacturaElectronica(fe);
		Calendar hoy00hs = Calendar.getInstance();
		// Truncating to the start of the day lets any emission time today pass; only dates before
		// today are rejected.
		hoy00hs = DateUtils.truncate(hoy00hs, Calendar.DATE);
		if (fe.getFechaEmision().before(hoy00hs)) {
			// The invoice stays attached to the result but gets no CAE or number.
			res.setOk(false);
			// se falsea mensaje, código y tipo
			res.addError("704", "La fecha del comprobante debe ser mayor o igual a la fecha del último comprobante informado para igual tipo de comprobante y punto de venta.");
		} else {
			fe.setCAE("999999999");
			Calendar fechaVencCAE = Calendar.getInstance();
			// Adding to DAY_OF_WEEK moves the date ten days ahead, the same as adding days.
			fechaVencCAE.add(Calendar.DAY_OF_WEEK, 10);
			fe.setFechaVencimientoCAE(fechaVencCAE);
			fe.setNumero("9999-99999999");
			fe.setObservacionesAFIP("APROBADA CON FINES DE TESTING.");
		}
		return res;
	}

	@Override
	public void setCantidadAutorizada(int cantidad, ILocalSession localSession) {

	}

	@Override
	public int getCantidadAutorizada(ILocalSession localSession) {
		return 0;
	}

	@Override
	public FECredObligadoJS getMontoObligadoRecepcionFCE(String cuit, ILocalSession localSession) {
		return null;
	}


}
