package com.brinovik.ftpos.plugin.correoelectronico;

import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;

import java.util.List;

/**
 * Sends the electronic invoices to the clients by mail.
 */
public interface IEnvioMailManager {

	public void envioMailCliente();

	public List<FacturaElectronica> findPendingOperationsOrderByDate();

}
