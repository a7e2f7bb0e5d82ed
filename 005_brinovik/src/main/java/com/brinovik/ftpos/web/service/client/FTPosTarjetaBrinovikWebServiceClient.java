package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftweb.ws.tarjeta.cliente.AnularRecibo;
import com.brinovik.ftweb.ws.tarjeta.cliente.ConsultaDeSaldo;
import com.brinovik.ftweb.ws.tarjeta.cliente.Recibo;
import com.brinovik.ftweb.ws.tarjeta.cliente.VentaConTarjeta;

import java.math.BigDecimal;

/**
 * Cliente para acceder a tarjeta brinovik
 */

public interface FTPosTarjetaBrinovikWebServiceClient
{

	/**
	 * cambiar la url del móvil por la de la central de TyS
	 */
	void useTySZwebURL() throws Exception;


	/**
	 * @return url completa
	 */
	String getUrl();

	/**
	 * consulta el saldo de un plástico (debe estar en la lista del usuario)
	 * @param codigo
	 * @param referencia
	 * @return
	 * @throws Exception
	 */
	ConsultaDeSaldo consultarSaldo (String codigo, String referencia) throws Exception;


	/**
	 * imputa un aporte del comercio con observacion
	 *
	 * @param codigo
	 * @param referencia
	 * @param importe
	 * @param observacion
	 * @return
	 * @throws Exception
	 */
	Recibo reciboConObservacion(String codigo, String referencia, String importe, String observacion) throws Exception;

	/**
	 * imputa un aporte del comercio
	 *
	 * @param codigo
	 * @param referencia
	 * @param importe
	 * @return
	 * @throws Exception
	 */
	Recibo recibo(String codigo, String referencia, String importe) throws Exception;

	/**
	 * imputa un aporte del comercio con observacion
	 *
	 * @param codigo
	 * @param referencia
	 * @param importe
	 * @param observacion
	 * @return
	 * @throws Exception
	 */
	Recibo reciboConObservacion(String codigo, String referencia, BigDecimal importe, String observacion) throws Exception;

	/**
	 * imputa un aporte del comercio
	 *
	 * @param codigo
	 * @param referencia
	 * @param importe
	 * @return
	 * @throws Exception
	 */
	Recibo recibo(String codigo, String referencia, BigDecimal importe) throws Exception;

	/**
	 * anula un recibo
	 *
	 * @param codigo
	 * @param importe
	 * @param idTipoDocRecibo
	 * @return
	 * @throws Exception
	 */
	AnularRecibo anularRecibo(String codigo, String importe, String idTipoDocRecibo) throws Exception;

	/**
	 * debita por anulacion un faltante en caja
	 * @param codigo
	 * @param importe
	 * @param ventaId
	 * @param idTipoDoc
	 * @return
	 * @throws Exception
	 */
	VentaConTarjeta imputarFaltanteCaja(String codigo, String importe, BigDecimal ventaId, String idTipoDoc) throws Exception;
}
