/*
 * Contract for a sale operation that carries IIBB perception: one overall perception amount, a
 * deprecated single aliquot that may fail validation, and a rate plus an amount for each province
 * and CABA, together with discount totals that exclude tax. Implementations supply every getter.
 */
package com.brinovik.ftweb.operaciones.venta.modelo;

import com.ia.wf.forms.ValidationException;

import java.math.BigDecimal;
import java.util.List;

/**
 * Una operación de venta a la que se la puede aplicar un porcentaje de percepción de IIBB,
 * con discriminación por provincia y total.
 */
public interface IOperacionVentaPerceptibleDeIIBB {

	BigDecimal getImportePercepcionIIBB();

	/**
	 * The only getter that declares ValidationException, so callers of this deprecated rate must
	 * handle that checked exception.
	 */
	@Deprecated
	BigDecimal getAlicuotaIIBB() throws ValidationException;

	/**
	 * One aliquot getter for each jurisdiction; each shares its suffix with an amount getter in
	 * the block that follows.
	 */
	BigDecimal getAlicuotaPercepcionIIBBCaba();

	BigDecimal getAlicuotaPercepcionIIBBBsAs();

	BigDecimal getAlicuotaPercepcionIIBBCatamarca();

	BigDecimal getAlicuotaPercepcionIIBBCordoba();

	BigDecimal getAlicuotaPercepcionIIBBCorrientes();

	BigDecimal getAlicuotaPercepcionIIBBChaco();

	BigDecimal getAlicuotaPercepcionIIBBChubut();

	BigDecimal getAlicuotaPercepcionIIBBEntreRios();

	BigDecimal getAlicuotaPercepcionIIBBFormosa();

	BigDecimal getAlicuotaPercepcionIIBBJujuy();

	BigDecimal getAlicuotaPercepcionIIBBLaPampa();

	BigDecimal getAlicuotaPercepcionIIBBLaRioja();

	BigDecimal getAlicuotaPercepcionIIBBMendoza();

	BigDecimal getAlicuotaPercepcionIIBBMisiones();

	BigDecimal getAlicuotaPercepcionIIBBNeuquen();

	BigDecimal getAlicuotaPercepcionIIBBRioNegro();

	BigDecimal getAlicuotaPercepcionIIBBSalta();

	BigDecimal getAlicuotaPercepcionIIBBSanJuan();

	BigDecimal getAlicuotaPercepcionIIBBSanLuis();

	BigDecimal getAlicuotaPercepcionIIBBSantaCruz();

	BigDecimal getAlicuotaPercepcionIIBBSantaFe();

	BigDecimal getAlicuotaPercepcionIIBBSgoDelEstero();

	BigDecimal getAlicuotaPercepcionIIBBTierraDelFuego();

	BigDecimal getAlicuotaPercepcionIIBBTucuman();

	/**
	 * Per-jurisdiction perception amounts, matched by suffix to the aliquot getters above.
	 */
	BigDecimal getPercepcionIIBBCaba();

	BigDecimal getPercepcionIIBBBsAs();

	BigDecimal getPercepcionIIBBCatamarca();

	BigDecimal getPercepcionIIBBCordoba();

	BigDecimal getPercepcionIIBBCorrientes();

	BigDecimal getPercepcionIIBBChaco();

	BigDecimal getPercepcionIIBBChubut();

	BigDecimal getPercepcionIIBBEntreRios();

	BigDecimal getPercepcionIIBBFormosa();

	BigDecimal getPercepcionIIBBJujuy();

	BigDecimal getPercepcionIIBBLaPampa();

	BigDecimal getPercepcionIIBBLaRioja();

	BigDecimal getPercepcionIIBBMendoza();

	BigDecimal getPercepcionIIBBMisiones();

	BigDecimal getPercepcionIIBBNeuquen();

	BigDecimal getPercepcionIIBBRioNegro();

	BigDecimal getPercepcionIIBBSalta();

	BigDecimal getPercepcionIIBBSanJuan();

	BigDecimal getPercepcionIIBBSanLuis();

	BigDecimal getPercepcionIIBBSantaCruz();

	BigDecimal getPercepcionIIBBSantaFe();

	BigDecimal getPercepcionIIBBSgoDelEstero();

	BigDecimal getPercepcionIIBBTierraDelFuego();

	BigDecimal getPercepcionIIBBTucuman();

	/**
	 * Total of discounts without IVA, declared next to the list form returned by
	 * calcularTotalDescGravados.
	 */
	BigDecimal getTotalDescuentosSinIva();

	/**
	 * Calcula los totales de descuento que se aplican a los items gravados.
	 * @return una lista de {@link BigDecimal} con los montos de descuento.
	 */
	List<BigDecimal> calcularTotalDescGravados();

}
