package com.brinovik.ftpos.comprobanteElectronico.manager;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.Set;

/**
 * Builds the Operacion of an electronic receipt from its receipt value and its payment-form
 * values.
 */
public interface IComprobanteElectronicoManager {
	/**
	 * @param idTipoOperacion
	 * @param valorComprobante
	 * @param valoresFormasDePago
	 * @return Operacion del comprobante electronico creado
	 * @throws Exception
	 */
	Operacion crearComprobanteElectronico(Long idTipoOperacion, Valor valorComprobante, Set<Valor> valoresFormasDePago) throws Exception;
}
