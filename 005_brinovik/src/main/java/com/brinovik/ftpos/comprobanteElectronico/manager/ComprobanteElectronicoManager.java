/*
 * Builds an electronic voucher operation. It obtains an Operacion from the operation manager for
 * the given type id and voucher value, marks that operation's type as electronic emission and
 * copies the voucher's creation node onto it. It then attaches each payment-form value and, last,
 * has the retention/perception manager generate consumer fiscal transparency information on the
 * finished operation.
 */
package com.brinovik.ftpos.comprobanteElectronico.manager;

import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tesoreria.pago.manager.IRetencionPercepcionManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ComprobanteElectronicoManager implements IComprobanteElectronicoManager {
    private final IOperacionManager operacionManager;
    private final IRetencionPercepcionManager retencionPercepcionManager;

    public ComprobanteElectronicoManager(IOperacionManager operacionManager, IRetencionPercepcionManager retencionPercepcionManager) {
        this.operacionManager = operacionManager;
        this.retencionPercepcionManager = retencionPercepcionManager;
    }

    /**
     * REQUIRED joins the caller's transaction or opens a new one, so obtaining the operation,
     * attaching values and generating the transparency info all share one transaction.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @Override
	public Operacion crearComprobanteElectronico(Long idTipoOperacion, Valor valorComprobante, Set<Valor> valoresFormasDePago) throws Exception {
		Operacion operacion = operacionManager.obtenerOperacion(idTipoOperacion, valorComprobante);
		operacion.getTipoOperacion().setTipoEmision(TipoOperacion.TipoEmision.ELECTRONICA);
		operacion.setNodoCreacion(valorComprobante.getNodoCreacion());

		// An empty set attaches no values, and a null set throws NullPointerException here.
		for(Valor valor : valoresFormasDePago) {
			operacionManager.addOperacionValor(operacion, valor);
		}

		// Called only after every payment-form value has been attached to the operation.
		retencionPercepcionManager.generarInfoRegimenTransparenciaFiscalAlConsumidor(operacion);
		return operacion;
	}
}
