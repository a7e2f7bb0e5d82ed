/*
 * The constructor passes every collaborator unchanged to FiscalServiceFacturaVenta. The three hook
 * overrides each return one SinIva getter of the item.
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
 * Class A invoice. The hooks supply each item's SinIva discount, affiliate discount and unit
 * price to FiscalServiceFacturaVenta, as the class A credit and debit notes do.
 */
public class FiscalServiceFacturaVentaA extends FiscalServiceFacturaVenta {

	public FiscalServiceFacturaVentaA(Dispositivo dispositivo,
			IReportManager impresionManager, ControladorFiscalBase<?> controladorFiscal,
			ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, impresionManager, controladorFiscal, coreManager, prototipoCoreManager);
	}

	/**
	 * Returns the getter's value with no rounding, scaling or null check, so a missing price
	 * reaches the base class as null.
	 */
	@Override
	protected BigDecimal getPrecioUnitarioItem(ItemFactura iv) {
		return iv.getPrecioUnitarioSinIva();
	}

	/**
	 * Reads the SinIva discount from the sale item as stored, with no conversion here.
	 */
	@Override
	protected BigDecimal getDescuentoItem(ItemFacturaVenta ifv) {
		return ifv.getDescuentoSinIva();
	}

	/**
	 * The affiliate discount comes from the agreement view of the item, a different type from the
	 * other two hooks.
	 */
	@Override
	protected BigDecimal getDescuentoAfiliadoItem(ItemConvenio ic) {
		return ic.getDescuentoAfiliadoSinIva();
	}

}
