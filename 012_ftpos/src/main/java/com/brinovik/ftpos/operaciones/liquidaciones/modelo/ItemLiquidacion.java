package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.operaciones.liquidaciones.modelo.ItemLiquidacionBase;
import com.brinovik.ftweb.operaciones.saldos.IValorContainer;
import com.brinovik.ftweb.operaciones.saldos.Visitor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Optional;

/**
 * Item a liquidar.
 */
public class ItemLiquidacion extends ItemLiquidacionBase implements Serializable, IValorContainer  {
	
	private static final long serialVersionUID = 4328360078437564029L;
	
	/**
	 * Transient, so it is never part of the serialized state; nothing shown assigns it.
	 */
	private transient BigDecimal montoAnterior;

	/**
	 * Leaves monto null so getMonto computes it on first use.
	 */
	public ItemLiquidacion() {
    }
	
	/**
	 * Constructor. Crea un nuevo objeto con sus referencias relacionadas. El monto sera calculado
	 * al pedirlo por primera vez.
	 * 
	 * @param liquidacion
	 * @param original
	 * @param presentado
	 */
	public ItemLiquidacion(ComprobanteLiquidacion liquidacion, Valor original, Valor presentado){
		this.setComprobanteLiquidacion(liquidacion);
		this.setValorOriginal(original);
		this.setValorPresentado(presentado);
	}
	
	/**
	 * Crea un nuevo objeto con el monto especificado.
	 * 
	 * @param pr				Comprobante de liquidacion.
	 * @param original			Valor original.
	 * @param presentado		Valor presentado.
	 * @param monto 			
	 */
	public ItemLiquidacion(ComprobanteLiquidacion pr, 
			   Valor original, 
			   Valor presentado, 
			   BigDecimal monto){
		this.setComprobanteLiquidacion(pr);
		this.setValorOriginal(original);
		this.setValorPresentado(presentado);
		this.setMonto(monto);
	}
	
	/**
	 * Crea un nuevo objeto con el monto especificado.
	 * 
	 * @param pr				Comprobante de liquidacion.
	 * @param presentado		Valor presentado.
	 * @param monto 			
	 */
	public ItemLiquidacion(ComprobanteLiquidacion pr, 
			   Valor presentado, 
			   BigDecimal monto){
		this.setComprobanteLiquidacion(pr);
		this.setValorPresentado(presentado);
		this.setMonto(monto);
	}


	/**
	 * Crea un nuevo objeto con monto, orden y cuota.
	 * @param pr				Comprobante de liquidacion.
	 * @param original			Valor original.
	 * @param presentado		Valor presentado.
	 * @param monto
	 * @param orden
	 * @param cuota
	 */
	public ItemLiquidacion(ComprobanteLiquidacion pr, 
							   Valor original, 
							   Valor presentado, 
							   BigDecimal monto,
							   Long orden,
							   Long cuota) {
		
		this.setComprobanteLiquidacion(pr);
		this.setValorOriginal(original);
		this.setValorPresentado(presentado);
		this.setMonto(monto);
		this.setOrden(orden);
		this.setCuota(cuota);
	}

	/**
	 * Computes the amount lazily and caches it through super.setMonto. A calculation failure is
	 * logged and cached as zero, so it is never retried while monto stays set.
	 */
	@Override
	public BigDecimal getMonto(){
		BigDecimal monto = super.getMonto();
		if(monto!=null){
			return monto;
		}
    	try {
    		monto = calcularMontoAPagarOCobrar();
    	} catch (NullPointerException e) {
    		getLogger().error("Error de datos nulos al calcular el monto", e);	
    		monto = BigDecimal.ZERO;
    	} catch (Exception e) {
    		getLogger().error("Error inesperado al calcular el monto", e);	
    		monto = BigDecimal.ZERO;
		}
		super.setMonto(monto);
		return monto;
	}

    /**
     * False when there is no presented value or type. The constant is compared first, so a null
     * type id also yields false.
     */
    public boolean isCuponTarjetaNoIntegrado(){
        return Optional.ofNullable(getValorPresentado())
            .map(valor -> valor.getTipoValor())
            .map(tipoValor -> TipoValor.ID_CUPON_TARJETA_NO_INTEGRADO.equals(tipoValor.getId()))
            .orElse(false);
    }

    /**
     * Always zero here; not final, so subclasses can supply an accumulated amount.
     */
    public BigDecimal getTotalMontoAcumulado(){
        return BigDecimal.ZERO;
    }

	public BigDecimal montoSaldable(Visitor v, BigDecimal signo) {
		return v.montoSaldable(this, signo);
	}

	public BigDecimal getMontoAnterior() {
		return montoAnterior;
	}

    /**
     * Missing presented value means principal zero and sign one. Example: principal 200, sign -1,
     * accumulated 0 gives -200.
     */
    private BigDecimal calcularMontoAPagarOCobrar(){
        BigDecimal totalAcum = getTotalMontoAcumulado();
        BigDecimal montoPrincipal = Optional.ofNullable(getValorPresentado()).map(valor -> valor.getMontoPrincipal()).orElse(BigDecimal.ZERO);
        BigDecimal signo = Optional.ofNullable(getValorPresentado()).map(valor -> valor.getSigno()).orElse(BigDecimal.ONE);

        if(totalAcum==null){
            return montoPrincipal.multiply(signo);
        }
        return montoPrincipal.multiply(signo).subtract(totalAcum);
    }
}
