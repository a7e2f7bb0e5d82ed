/*
 * Credit-note service for client type A that overrides the three amount hooks of
 * FiscalServiceNotaCreditoCliente so item discount, affiliate discount and unit price are all
 * taken without VAT.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;

/**
 * Service para las impresiones fiscales de nota de credito a clientes
 *
 */
public class FiscalServiceNotaCreditoClienteA extends FiscalServiceNotaCreditoCliente {

	public FiscalServiceNotaCreditoClienteA(Dispositivo dispositivo,
			IReportManager impresionManager,
			ControladorFiscalBase<?> controladorFiscal,
			ICoreManager coreManager,
			IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, impresionManager, controladorFiscal, coreManager, prototipoCoreManager);
	}

	/**
	 * Each hook returns the SinIva getter of its item, so every amount this subclass hands to its
	 * parent excludes VAT.
	 */
	@Override
	protected BigDecimal getDescuentoItem(ItemFacturaVenta iv) {
		return iv.getDescuentoSinIva();
	}

	@Override
	protected BigDecimal getDescuentoAfiliadoItem(ItemConvenio ic) {
		return ic.getDescuentoAfiliadoSinIva();
	}

	/**
	 * The unit price hook takes an ItemFactura, while the item discount hook takes an
	 * ItemFacturaVenta.
	 */
	@Override
	protected BigDecimal getPrecioUnitarioItem(ItemFactura iv) {
		return iv.getPrecioUnitarioSinIva();
	}

}
