/*
 * Siempre validator for card current accounts, authorizing each sale through a register-sale
 * operation. The service cannot take a fully discounted sale, so after authorization a zero or
 * missing principal becomes a 5-cent principal offset by a 5-cent negative general discount. After
 * a cancel, the amounts are copied back from the annulled adapter when there is one. Otherwise,
 * for operations that are not annulments, a principal still equal to the 5-cent placeholder goes
 * back to zero. Item discounts are never reset.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.ISiempreOperation;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.math.BigDecimal;

/**
 * <p>Validador <em>Siempre</em> de Cuenta Corriente Tarjetas.</p>
 */
public class ValidadorSiempreCtaCteApiOs extends AbstractValidadorSiempre {

	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.SIEMPRE_TARJETA;
	}

	@Override
	protected ISiempreOperation createAuthorizationOperation(
			OperacionValorAdapterConvenio ovaConvenio, String saleId) {
		return operationFactory.createRegisterSaleOperation(saleId);
	}

	@Override
	protected void processPostAuthorization(
			final OperacionValorAdapterConvenio ovaConvenio,
			final com.brinovik.ft.adesfa.Mensaje result) {
		
		check100Discount(ovaConvenio);
	}

	@Override
	protected void processAfterCancelExecution(
			OperacionValorAdapterConvenio ovaConvenio,
			com.brinovik.ft.adesfa.Mensaje result) {

		// When an annulled adapter is linked, its principal and general discount replace the
		// current ones.
		if (ovaConvenio.getOperacionValorAdapterAnulado() != null){
			ovaConvenio.setMontoPrincipal(ovaConvenio.getOperacionValorAdapterAnulado().getMontoPrincipal());
			ovaConvenio.setDescuentoGeneral(ovaConvenio.getOperacionValorAdapterAnulado().getDescuentoGeneral());
			
		} else if (!esOperacionDeAnulacion(ovaConvenio)
				&& BigDecimalUtils.equals(ovaConvenio.getMontoPrincipal(), BigDecimalUtils.BD_5CENTS)){
			
			// Reached only for a non-annulment whose principal is exactly 5 cents, which is the
			// placeholder check100Discount leaves. Both amounts return to zero.
			ovaConvenio.setMontoPrincipal(BigDecimal.ZERO);
			ovaConvenio.setDescuentoGeneral(BigDecimal.ZERO);
		}		
	}
	
	/**
	 * Overridden with an empty body, so the base reset does not run for this format.
	 */
	@Override
	protected void resetItemDiscounts(OperacionValorAdapterConvenio ovaConvenio) {
		// No hace nada. El descuento por item no aplica.
	}

	private static boolean esOperacionDeAnulacion(OperacionValorAdapterConvenio ovaConvenio) {
		// Reads the annulment flag from the operation inside the adapter's operation.
		return ovaConvenio.getOperacion().getOperacion().isAnulacion();
	}
	
	private void check100Discount(
			final OperacionValorAdapterConvenio ovaConvenio){
		
		// Example: a principal of 0 (or null) becomes 0.05 with a general discount of -0.05, so
		// the two still net to zero. Any non-zero principal is left alone.
		if (BigDecimalUtils.nullOrZero(ovaConvenio.getMontoPrincipal())){
			// Descuento total: se deja un monto principal minimo de 5 centavos
			ovaConvenio.setMontoPrincipal(BigDecimalUtils.BD_5CENTS);
			ovaConvenio.setDescuentoGeneral(BigDecimalUtils.BD_5CENTS.negate());
		}
	}
	
}
