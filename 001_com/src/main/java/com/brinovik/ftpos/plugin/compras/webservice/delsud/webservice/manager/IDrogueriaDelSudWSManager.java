/*
 * Contract for looking up a voucher by number using the connection data held in a node-per-entity
 * record.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager;

import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result.ComprobanteDelSudResultWS;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

public interface IDrogueriaDelSudWSManager {

	ComprobanteDelSudResultWS obtenerComprobante(String numeroComprobante, NodoPorEntidad nxe);

}
