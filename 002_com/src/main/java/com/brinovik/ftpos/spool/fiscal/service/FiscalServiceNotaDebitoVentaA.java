/*
 * Debit-note sale service for type A that overrides its parent's three amount hooks, so item
 * discount, affiliate discount and unit price are read without VAT.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;

public class FiscalServiceNotaDebitoVentaA extends FiscalServiceNotaDebitoVenta {

	public FiscalServiceNotaDebitoVentaA(Dispositivo dispositivo,
			IReportManager impresionManager, ControladorFiscalBase<?> controladorFiscal,
			ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, impresionManager, controladorFiscal, coreManager, prototipoCoreManager);
	}
	
	/**
	 * Discount and unit price both come from the same ItemValor through its SinIva getters; the
	 * affiliate discount comes from the ItemConvenio.
	 */
	@Override
	protected BigDecimal getDescuentoItem(ItemValor iv) {
		return iv.getDescuentoSinIva();
	}
	
	@Override
	protected BigDecimal getDescuentoAfiliadoItem(ItemConvenio ic) {
		return ic.getDescuentoAfiliadoSinIva();
	}

	@Override
	protected BigDecimal getPrecioUnitarioItem(ItemValor iv) {
		return iv.getPrecioUnitarioSinIva();
	}

}
