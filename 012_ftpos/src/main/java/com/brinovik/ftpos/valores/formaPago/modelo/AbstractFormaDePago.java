package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.Arrays;
import java.util.List;

/**
 * Base for payment-method valores. Subclasses must supply getFormaPagamento and override only the
 * is* flags that apply to them; every default below answers false, except isFormaDePago.
 */
public abstract class AbstractFormaDePago extends Convenio {
	private static final long serialVersionUID = 1054838270095532171L;
	
	// TIPOS DE VALORES USADOS COMO FORMA DE PAGO
	public final static List<Long> TIPOS_VALOR = Arrays.asList(
			TipoValorBase.ID_BILLETE,
			TipoValorBase.ID_BONO,
			TipoValorBase.ID_CHEQUE_TERCEROS,
			TipoValorBase.ID_CREDITO_A_FAVOR,
			TipoValorBase.ID_CUENTA_CORRIENTE,
			TipoValorBase.ID_CUOTA_TARJETA,
			TipoValorBase.ID_CERT_RETENCION_IVA,
			TipoValorBase.ID_CERT_RETENCION_IIBB,
			TipoValorBase.ID_CERT_RETENCION_GANANCIAS,
			TipoValorBase.ID_CERT_RETENCION_SUSS);


    // TIPO FORMA DE PAGO A FORMA DE PAGAMENTO (TICKET)
    public abstract FormaPagamento getFormaPagamento();

    // Devuelve TRUE cuando el pago es en multiples cuotas
    public boolean isPagoEnCuotas() {
        return false;
    }

	/**
	 * Defaults to the heavy entity. CuotaTarjeta narrows this to Tarjeta.
	 */
	public Entidad getEntidadPrincipal() {
		return getEntidadHeavy();
	}

	//Recupera la entidad convenio según el tipo de valor
    public EntidadThin getCuotaPlanPago() {
		return null;
    }

    public CuotaPlanPago getCuotaPlanPagoHeavy() {
		return null;
    }

	public boolean isFormaDePago() {
		return true;
	}

	public boolean isBillete() {
		return false;
	}

	public boolean isCuotaTarjeta() {
		return false;
	}

	public boolean isCuentaCorriente() {
		return false;
	}

	public boolean isCheque() {
		return false;
	}

	public boolean isBono() {
		return false;
	}

}
