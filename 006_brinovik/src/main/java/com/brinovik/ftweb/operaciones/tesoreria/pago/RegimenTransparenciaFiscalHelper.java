package com.brinovik.ftweb.operaciones.tesoreria.pago;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.parametro.manager.IParametroProvider;

import java.math.BigDecimal;
import java.util.function.Predicate;

import org.apache.log4j.Logger;

/**
 * Régimen de Transparencia Fiscal al Consumidor (RTFC).
 * Calcula la percepción de Ingresos Brutos de cada ítem de un comprobante según la
 * jurisdicción (CABA, Entre Ríos o Mendoza) y si el ítem es de rubro medicinal.
 * Las alícuotas se obtienen de los parámetros del sistema.
 */
public final class RegimenTransparenciaFiscalHelper {

    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(RegimenTransparenciaFiscalHelper.class);

    /**
     * Para redondear a 2 decimales
     */
    private static final int ESCALA_IMPORTE = 2;

    /**
     * Función que retorna true.
     */
    private static final Predicate<ItemValor> TODOS_LOS_ITEMS_SON_RUBRO_MEDICINAL = (x) -> true;

    /**
     * Provider Parametros
     */
    private static IParametroProvider parametroProvider;


    /**
     * Constructor
     */
    private RegimenTransparenciaFiscalHelper() {

        super();

    }


    /**
     * Setter
     */
    public static void setParametroProvider(IParametroProvider prov) {

        // Shared by all callers. Every rate lookup reads from it, so it must be set before any
        // calculation for a covered jurisdiction.
        parametroProvider = prov;

    }


    /**
     * Determina si "aplica" el Régimen de Transparencia Fiscal al Consumidor de acuerdo a la 
     * jurisdicción.
     * @param jurisdiccion Jurisdicción de la operación para la cual se pregunta si el Régimen
     * de Transparencia Fiscal al Consumidor "aplica".
     * @return <b>true</b> si la jurisdicción es CABA, Entre Ríos o Mendoza. 
     * <b>false</b> si no "aplica".
     */
    public static boolean isJurisdiccionAlcanzada(Integer jurisdiccion) {

            // Must list the same jurisdictions that resolverAlicuota handles. A jurisdiction added
            // here but not there resolves to a null rate, and its items get zero tax.
            return NodoBase.isJurisdiccionCABA(jurisdiccion) ||
                    NodoBase.isJurisdiccionEntreRios(jurisdiccion) ||
                    NodoBase.isJurisdiccionMendoza(jurisdiccion);

    }


    /**
     * Determina si un ítem es <i>"medicinal"</i>. 
     * @param item Ítem.
     * @return <b>true</b> si el ítem tiene una alícuota de IVA exenta.
     */
    public static boolean esRubroMedicinal(ItemValor item) {

        if(item == null) {
            return false;
        }

        // A null IVA type counts as non-medicinal.
        TipoAlicuotaIva tipoAlicuotaIva = item.getTipoAlicuotaIva();

        if(tipoAlicuotaIva != null && tipoAlicuotaIva.isExento()) {
            return true;
        }

        return false;

    }


    /**
     * Devuelve la alícuota aplicable de acuerdo a la jurisdicción y a si el ítem es rubro medicinal, para la 
     * Percepción de Impuesto sobre los Ingresos Brutos.
     * @param jurisdiccion Jurisdicción.
     * @param esRubroMedicinal <b>true</b> si el ítem es rubro medicinal. </br>
     * Ver {@link RegimenTransparenciaFiscalHelper#esRubroMedicinal(ItemValor)}
     * @return null si la jurisdicción no está alcanzada.
     */
    public static BigDecimal resolverAlicuota(Integer jurisdiccion, boolean esRubroMedicinal) {

        if(NodoBase.isJurisdiccionCABA(jurisdiccion)) {
            return resolverAlicuotaCABA(esRubroMedicinal);
        }
        else if(NodoBase.isJurisdiccionEntreRios(jurisdiccion)) {
            return resolverAlicuotaEntreRios(esRubroMedicinal);
        }
        else if(NodoBase.isJurisdiccionMendoza(jurisdiccion)) {
            return resolverAlicuotaMendoza(esRubroMedicinal);
        }

        // Callers treat null as no tax and leave the item unchanged.
        return null;

    }
        
    
    /**
     * Devuelve la alícuota de CABA para la Percepción de Impuesto sobre los Ingresos Brutos,
     * según el ítem sea rubro medicinal y, si no lo es, según se sea Gran Contribuyente.
     * @param esRubroMedicinal <b>true</b> si el ítem es rubro medicinal.
     */
    private static BigDecimal resolverAlicuotaCABA(boolean esRubroMedicinal) {

        // Medicinal items take a single CABA rate regardless of the Gran Contribuyente setting;
        // only non-medicinal items depend on it.
        if(esRubroMedicinal) {
            return parametroProvider.getAlicuotaPercepcionIIBBRTFCCabaMedicinal();
        }
        else {
            if(esGranContribuyenteCABA()) {
                return parametroProvider.getAlicuotaPercepcionIIBBRTFCCabaNoMedicinalGranContribuyente();
            }
            else {
                return parametroProvider.getAlicuotaPercepcionIIBBRTFCCabaNoMedicinal();
            }
            
        }

    }


    /**
     * Devuelve la alícuota de Entre Ríos para la Percepción de Impuesto sobre los Ingresos Brutos,
     * según el ítem sea rubro medicinal o no.
     * @param esRubroMedicinal <b>true</b> si el ítem es rubro medicinal.
     */
    private static BigDecimal resolverAlicuotaEntreRios(boolean esRubroMedicinal) {

        if(esRubroMedicinal) {
            return parametroProvider.getAlicuotaPercepcionIIBBRTFCEntreRiosMedicinal();
        }
        else {
            return parametroProvider.getAlicuotaPercepcionIIBBRTFCEntreRiosNoMedicinal();
        }

    }


    /**
     * Devuelve la alícuota de Mendoza para la Percepción de Impuesto sobre los Ingresos Brutos,
     * según el ítem sea rubro medicinal o no.
     * @param esRubroMedicinal <b>true</b> si el ítem es rubro medicinal.
     */
    private static BigDecimal resolverAlicuotaMendoza(boolean esRubroMedicinal) {

        return esRubroMedicinal ? parametroProvider.getAlicuotaPercepcionIIBBRTFCMendozaMedicinal() : parametroProvider.getAlicuotaPercepcionIIBBRTFCMendozaNoMedicinal();

    }


    /**
     * Determina si CABA nos categoriza como Gran Contribuyente o no.
     */
    private static boolean esGranContribuyenteCABA() {
        
        return parametroProvider.isGranContribuyenteIIBBCABA();
        
    }
    
    
    /**
     * Calcula la base imponible de un ítem, que corresponde a su importe total sin IVA
     * menos los descuentos sin IVA.
     * @param item Ítem.
     * @return Retorna 0 si el ítem es nulo.
     */
    public static BigDecimal calcularBaseImponibleItem(ItemValor item) {

        if(item == null) {
            return BigDecimal.ZERO;
        }

        // Nothing clamps the result, so the base is negative when the discounts exceed the total.
        // Example: total 1000, discount 100 and general discount 50 give a base of 850.
        return BigDecimalUtils.nullValue(item.getTotalSinIva())
                .subtract(descuentoSinIva(item))
                .subtract(descuentoGeneralSinIva(item));
        
    }


    /**
     * Devuelve el importe del descuento sin IVA.
     * @param item Ítem.
     */
    private static BigDecimal descuentoSinIva(ItemValor item) {

        // Whether the discount field is set decides if any discount applies; the amount subtracted
        // is its without-IVA value.
        return (item.getDescuento() == null)
                ? 
                BigDecimal.ZERO
                : 
                BigDecimalUtils.nullValue(item.getDescuentoSinIva());
                
    }


    /**
     * Devuelve el importe del descuento general sin IVA.
     * @param item Ítem.
     */
    private static BigDecimal descuentoGeneralSinIva(ItemValor item) {

        return (item.getDescuentoGeneral() == null)
                ? 
                BigDecimal.ZERO
                : 
                BigDecimalUtils.nullValue(item.getDescuentoGeneralSinIva());
                
    }


    /**
     * Genera la información del Régimen de Percepción de Impuesto sobre los Ingresos Brutos al Consumidor.
     * Se guardan las alícuotas en cada ítem.
     * @param comp Comprobante.
     * @param jurisdiccion Jurisdicción.
     * @return Importe total del impuesto.
     */
    public static BigDecimal generarInformacion(ValorBase comp, Integer jurisdiccion) {

        // Items are classified by their IVA type, so exempt items take the medicinal rate.
        Predicate<ItemValor> clasificarPorAlicuotaDeIva = RegimenTransparenciaFiscalHelper::esRubroMedicinal;
            
        return registrarInformacionEnLosItems(comp, jurisdiccion, clasificarPorAlicuotaDeIva);

    }


    /**
     * Genera la información del Régimen de Percepción de Impuesto sobre los Ingresos Brutos al Consumidor.
     * Se guardan las alícuotas en cada ítem.
     * Todos los ítems se tratan como "rubro medicinal".
     * @param comp Comprobante.
     * @param jurisdiccion Jurisdicción.
     * @return Importe total del impuesto.
     */
    public static BigDecimal generarInformacionComoRubroMedicinal(ValorBase comp, Integer jurisdiccion) {

        return registrarInformacionEnLosItems(comp, jurisdiccion, TODOS_LOS_ITEMS_SON_RUBRO_MEDICINAL);

    }


    /**
     * Registra la información del Régimen de Transparencia Fiscal en cada ítem, con los valores de la alícuota
     * y el importe del impuesto.
     * @param comp Comprobante.
     * @param jurisdiccion Jurisdicción.
     * @param clasificaComoRubroMedicinal Predicado que define cuáles son rubros medicinales.
     * @return Importe total del impuesto.
     */
    private static BigDecimal registrarInformacionEnLosItems(ValorBase comp,
                                                             Integer jurisdiccion,
                                                             Predicate<ItemValor> clasificaComoRubroMedicinal) {

        // A null voucher, null item list or uncovered jurisdiction yields zero and leaves every
        // item untouched.
        if(comp == null || comp.getItemsValor() == null || !isJurisdiccionAlcanzada(jurisdiccion)) {
            return BigDecimal.ZERO;
        }

        BigDecimal importe = BigDecimal.ZERO;

        // The total is a sum of already rounded item amounts, so it can differ by cents from
        // rounding the overall base times the rate.
        for(ItemValor item : comp.getItemsValor()) {
            
            // Para cada ítem
            importe = importe.add(calcularYRegistrarImporteDelItem(item, jurisdiccion, clasificaComoRubroMedicinal));
              

        }

        logger.debug("RTFC jurisdiccion " + jurisdiccion + " - Importe total: $" + importe);
        return importe;

    }


    /**
     * Calcula el importe del impuesto del ítem.
     * @param item Ítem.
     * @param jurisdiccion Jurisdicción.
     * @param clasificaComoRubroMedicinal Predicado que define cuáles son rubro medicinal.
     * @return Importe total del impuesto.
     */
    private static BigDecimal calcularYRegistrarImporteDelItem(ItemValor item,
                                                               Integer jurisdiccion,
                                                               Predicate<ItemValor> clasificaComoRubroMedicinal) {

        if(item == null) {
            return BigDecimal.ZERO;
        }

        // The predicate alone decides which rate applies, which lets
        // generarInformacionComoRubroMedicinal override the IVA-based classification.
        BigDecimal alicuota = resolverAlicuota(jurisdiccion, clasificaComoRubroMedicinal.test(item));

        // A null rate, including a parameter that is not configured, leaves the item without rate
        // or amount and adds nothing to the total.
        if(alicuota == null) {
            return BigDecimal.ZERO;
        }

        // The rate is a percentage: base 850 at rate 3 gives 850 × 3 / 100 = 25.50. The result is
        // then rounded to 2 decimals, HALF_UP.
        BigDecimal importe = calcularBaseImponibleItem(item)
                    .multiply(alicuota)
                    .divide(BigDecimalUtils.BD_100)
                    .setScale(ESCALA_IMPORTE, BigDecimal.ROUND_HALF_UP);
        
        // Rate and amount are stored together and only once a rate has resolved.
        item.setAlicuotaPercepcionIIBBRTFC(alicuota);
        item.setImportePercepcionIIBBRTFC(importe);

        return importe;

    }


}
