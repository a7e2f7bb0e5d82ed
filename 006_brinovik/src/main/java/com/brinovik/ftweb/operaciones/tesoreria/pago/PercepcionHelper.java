/*
 * Computes perception amounts for each jurisdiction on a sale's voucher and reads them back. The
 * computation takes the client's rate table, derives a taxable base for each jurisdiction and
 * writes both the amount and the rate into value-concept entries on the voucher. Those entries are
 * keyed by concept id plus jurisdiction code. The many public getters only read those entries, or
 * the client's table, through the protected obtener methods. They therefore report whatever the
 * last calcularImportePercepcionIIBB call stored, or what a user entered. The voucher's concept
 * list is the only state shared between the computing and reading paths; the class itself holds
 * none apart from the logger.
 */
package com.brinovik.ftweb.operaciones.tesoreria.pago;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotaPercepcionIIBB;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasPercepcionIIBBParaJurisdicciones;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.venta.modelo.IOperacionVentaPerceptibleDeIIBB;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static-only utility: every member is static and the private constructor blocks instances, so all
 * state lives in the OperacionBase and voucher passed in.
 */
public class PercepcionHelper {

    /**
     * Used only for debug traces of each jurisdiction's base and rate and of the final total.
     */
    protected static Logger logger = Logger.getLogger(PercepcionHelper.class);

    private PercepcionHelper() {}


    /**
     * Recomputes every jurisdiction's perception on the operation's voucher and returns their sum.
     * Returns null when the voucher has no client. Returns zero when the client has no rate table.
     * Side effects: it updates the voucher's percepcion and alicuota concepts and sets the
     * superaBaseImponible flag on each rate entry. Callers that read the getters afterwards see
     * these values.
     */
    public static BigDecimal calcularImportePercepcionIIBB(final OperacionBase opVenta) {
        final ValorBase comprobante = opVenta.getComprobante();
        // Drops the ID_CONCEPTO_ALICUOTA_IIBB concept before anything else. This runs even when
        // the method then returns null for a missing client.
        comprobante.eliminarValorConcepto(ConceptoBase.ID_CONCEPTO_ALICUOTA_IIBB);
        final EntidadComercial cliente = (EntidadComercial) comprobante.getEntidadHeavy();
        if (cliente == null) {
            return null;
        }
        // Defaults stay zero for operations that do not implement
        // IOperacionVentaPerceptibleDeIIBB, so their base is 0 - 0 = 0. Such a base passes the
        // threshold only if the minimum non-taxable amount is zero or below.
        BigDecimal totalBrutoSinIvaDefault = BigDecimal.ZERO;
        BigDecimal totalDescuentosSinIvaDefault = BigDecimal.ZERO;
        if (opVenta instanceof IOperacionVentaPerceptibleDeIIBB) {
            totalBrutoSinIvaDefault = comprobante.getTotalBrutoSinIva();
            totalDescuentosSinIvaDefault = ((IOperacionVentaPerceptibleDeIIBB) opVenta).getTotalDescuentosSinIva();
        }
        BigDecimal totalImportePercepcionIIBB = BigDecimal.ZERO;
        final AlicuotasPercepcionIIBBParaJurisdicciones alicuotasParaJurisdicciones = cliente.getAlicuotasPercepcionIIBBParaJurisdicciones();
        if (alicuotasParaJurisdicciones == null) {
            return totalImportePercepcionIIBB;
        }
        final List<AlicuotaPercepcionIIBB> alicuotasPercepcionIIBB = alicuotasParaJurisdicciones.getAlicuotasPercepcionIIBB();
        // Each entry is handled independently: one jurisdiction falling below its minimum does not
        // affect the others.
        for (final AlicuotaPercepcionIIBB alicuotaPercepcionIIBB : alicuotasPercepcionIIBB) {
            final Integer jurisdiccion = alicuotaPercepcionIIBB.getJurisdiccion();
            final BigDecimal minimoNoImponible = alicuotaPercepcionIIBB.getMinimoNoImponible();
            final BigDecimal alicuota = alicuotaPercepcionIIBB.getAlicuota();
            // Misiones may get its own gross and discount totals from the operation. Every other
            // jurisdiction uses the voucher-wide defaults computed above.
            final BigDecimal[] totales = calcularTotalesParaJurisdiccion(jurisdiccion, opVenta,
                    totalBrutoSinIvaDefault, totalDescuentosSinIvaDefault);
            final BigDecimal bruto = totales[0];
            final BigDecimal descuentos = totales[1];
            // Taxable base is gross minus discounts, both without VAT; for example, gross 1200.00
            // and discounts 200.00 give a base of 1000.00.
            final BigDecimal base = bruto.subtract(descuentos);
            // A missing rate, a missing minimum or a base below the minimum skips this
            // jurisdiction.
            if(!puedeAplicarPercepcion(alicuota, minimoNoImponible, base)) {
                // The false flag is what later lets
                // debeMostrarConcepto0ParaIngresarPercepcionesIIBBManualmente tell a below-minimum
                // jurisdiction apart from one that exceeded the base.
                alicuotaPercepcionIIBB.setSuperaBaseImponibleIIBB(false);
                final ValorConcepto vcPercPrevio = comprobante.buscarValorConceptoPorConceptoYCodigo(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB, jurisdiccion);
                // Existing entries from an earlier run are zeroed, not removed, so a voucher
                // recalculated after lowering its totals keeps the concept lines but with no
                // amount.
                if (vcPercPrevio != null) {
                    vcPercPrevio.setMonto(BigDecimal.ZERO);
                }
                final ValorConcepto vcAlicPrevio = comprobante.buscarValorConceptoPorConceptoYCodigo(ConceptoBase.ID_CONCEPTO_ALICUOTA_PERCEPCION_IIBB, jurisdiccion);
                if (vcAlicPrevio != null) {
                    vcAlicPrevio.setMonto(BigDecimal.ZERO);
                }
                // Entries are not created for a skipped jurisdiction; only entries that already
                // exist were touched.
                continue;
            }
            alicuotaPercepcionIIBB.setSuperaBaseImponibleIIBB(true);
            // Multiplies the base by the rate, divides by BD_100 and rounds half up to two
            // decimals. The debug log prints the rate with a percent sign. For example, base
            // 10000.00 at rate 3.5 gives 350.00, and base 333.33 at 1.5 gives 4.999995, rounded to
            // 5.00.
            final BigDecimal importe = base.multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, BigDecimal.ROUND_HALF_UP);
            // The total adds already-rounded amounts, so it equals the sum of the percepcion
            // concept amounts written on the voucher.
            totalImportePercepcionIIBB = totalImportePercepcionIIBB.add(importe);
            // Writes the amount and then the rate. Each call creates the concept when the
            // voucher's subtype offers one for this jurisdiction; otherwise nothing is stored for
            // that concept.
            setearMontoParaValorConcepto(comprobante, jurisdiccion, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB, importe);
            setearMontoParaValorConcepto(comprobante, jurisdiccion, ConceptoBase.ID_CONCEPTO_ALICUOTA_PERCEPCION_IIBB, alicuota);
            // Bruto and descuentos appear in the log only when there were discounts, for example
            // "Base: $1000 ($1200-200)".
            String detalleBase = BigDecimalUtils.nonZero(descuentos) ?
                    " ($" + bruto  + "-" + descuentos + ")" : "";
            logger.debug("Jurisdiccion " + jurisdiccion + " - Base: $" + base + detalleBase + "; Alicuota: " + alicuota + "%");
        }
        logger.debug("Percepcion de IIBB total aplicada a " + cliente.getNombre() + ": " + totalImportePercepcionIIBB);
        return totalImportePercepcionIIBB;
    }

    /**
     * Returns true only when all of these hold: the concept has a zero or null amount, belongs to
     * a concept that takes part in perception recalculation and has a jurisdiction code, and the
     * client's rate table marks that jurisdiction as both in error and above the taxable base.
     * Every other case returns false, including a null concept or client.
     */
    public static boolean debeMostrarConcepto0ParaIngresarPercepcionesIIBBManualmente(final ValorConcepto vc,
                                                                                      final EntidadComercial cliente) {
        if (vc == null || cliente == null) {
            return false;
        }
        // A concept that already carries a non-zero amount needs no manual entry.
        if (BigDecimalUtils.nonZero(vc.getMontoOrCero())) {
            return false;
        }
        // The concept id must appear in
        // ConceptoBase.IDS_CONCEPTOS_PARA_RECALCULAR_PERCEPCION_IIBB; concepts outside that set
        // are never offered for manual input.
        if (!ConceptoBase.IDS_CONCEPTOS_PARA_RECALCULAR_PERCEPCION_IIBB.contains(vc.getSubTipoValorCpto().getConcepto().getId())) {
            return false;
        }
        // The subtype code is the jurisdiction key, the same one that
        // buscarValorConceptoPorConceptoYCodigo and the calculation use.
        final Integer jurisdiccion = vc.getSubTipoValorCpto().getCodigo();
        if (jurisdiccion == null) {
            return false;
        }
        final AlicuotasPercepcionIIBBParaJurisdicciones alicuotasPercIIBB = cliente.getAlicuotasPercepcionIIBBParaJurisdicciones();
        if (alicuotasPercIIBB != null) {
            final boolean isErrorPercJuris = alicuotasPercIIBB.isErrorPercepcionIIBB(jurisdiccion);
            // Only a jurisdiction flagged in error is considered. Even then it must also have
            // exceeded its base, which calcularImportePercepcionIIBB records through
            // setSuperaBaseImponibleIIBB.
            if (isErrorPercJuris) {
                final boolean isSuperaBaseImpJuris = alicuotasPercIIBB.isSuperaBaseImponibleIIBB(jurisdiccion);
                if (isSuperaBaseImpJuris) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Each named getter passes a ConceptoBase percepcion constant's intValue as the jurisdiction
     * code. These ids therefore double as the subtype codes stored on the voucher's concepts. The
     * same pattern holds for every getter down to Tucuman.
     */
    public static BigDecimal getAlicuotaPercepcionIIBBCaba(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CABA.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBBsAs(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_BS_AS.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBCatamarca(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CATAMARCA.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBCordoba(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CORDOBA.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBCorrientes(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CORRIENTES.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBChaco(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CHACO.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBChubut(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CHUBUT.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBEntreRios(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_ENTRE_RIOS.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBFormosa(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_FORMOSA.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBJujuy(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_JUJUY.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBLaPampa(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_LA_PAMPA.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBLaRioja(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_LA_RIOJA.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBMendoza(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_MENDOZA.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBMisiones(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_MISIONES.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBNeuquen(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_NEUQUEN.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBRioNegro(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_RIO_NEGRO.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBSalta(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SALTA.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBSanJuan(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SAN_JUAN.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBSanLuis(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SAN_LUIS.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBSantaCruz(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SANTA_CRUZ.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBSantaFe(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SANTA_FE.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBSgoDelEstero(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SGO_DEL_ESTERO.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBTierraDelFuego(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TIERRA_DEL_FUEGO.intValue());
    }

    public static BigDecimal getAlicuotaPercepcionIIBBTucuman(final OperacionBase opVenta) {
        return getAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TUCUMAN.intValue());
    }

    /**
     * Public entry point for any jurisdiction code. It delegates to the protected implementation,
     * which returns zero instead of null for a missing operation or voucher.
     */
    public static BigDecimal getAlicuotaPercepcionIIBBParaJurisdiccion(final OperacionBase opVenta, final int jurisdiccionIIBB) {
        return obtenerAlicuotaPercepcionIIBBParaJurisdiccion(opVenta, jurisdiccionIIBB);
    }

    /**
     * Amount getters mirror the rate getters above, with the same concept-id-as-jurisdiction
     * convention. They read stored amounts without recalculating.
     */
    public static BigDecimal getPercepcionIIBBCaba(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CABA.intValue());
    }

    public static BigDecimal getPercepcionIIBBBsAs(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_BS_AS.intValue());
    }

    public static BigDecimal getPercepcionIIBBCatamarca(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CATAMARCA.intValue());
    }

    public static BigDecimal getPercepcionIIBBCordoba(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CORDOBA.intValue());
    }

    public static BigDecimal getPercepcionIIBBCorrientes(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CORRIENTES.intValue());
    }

    public static BigDecimal getPercepcionIIBBChaco(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CHACO.intValue());
    }

    public static BigDecimal getPercepcionIIBBChubut(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_CHUBUT.intValue());
    }

    public static BigDecimal getPercepcionIIBBEntreRios(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_ENTRE_RIOS.intValue());
    }

    public static BigDecimal getPercepcionIIBBFormosa(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_FORMOSA.intValue());
    }

    public static BigDecimal getPercepcionIIBBJujuy(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_JUJUY.intValue());
    }

    public static BigDecimal getPercepcionIIBBLaPampa(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_LA_PAMPA.intValue());
    }

    public static BigDecimal getPercepcionIIBBLaRioja(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_LA_RIOJA.intValue());
    }

    public static BigDecimal getPercepcionIIBBMendoza(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_MENDOZA.intValue());
    }

    public static BigDecimal getPercepcionIIBBMisiones(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_MISIONES.intValue());
    }

    public static BigDecimal getPercepcionIIBBNeuquen(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_NEUQUEN.intValue());
    }

    public static BigDecimal getPercepcionIIBBRioNegro(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_RIO_NEGRO.intValue());
    }

    public static BigDecimal getPercepcionIIBBSalta(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SALTA.intValue());
    }

    public static BigDecimal getPercepcionIIBBSanJuan(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SAN_JUAN.intValue());
    }

    public static BigDecimal getPercepcionIIBBSanLuis(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SAN_LUIS.intValue());
    }

    public static BigDecimal getPercepcionIIBBSantaCruz(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SANTA_CRUZ.intValue());
    }

    public static BigDecimal getPercepcionIIBBSantaFe(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SANTA_FE.intValue());
    }

    public static BigDecimal getPercepcionIIBBSgoDelEstero(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_SGO_DEL_ESTERO.intValue());
    }

    public static BigDecimal getPercepcionIIBBTierraDelFuego(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TIERRA_DEL_FUEGO.intValue());
    }

    public static BigDecimal getPercepcionIIBBTucuman(final OperacionBase opVenta) {
        return getPercepcionIIBBParaJurisdiccion(opVenta, ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TUCUMAN.intValue());
    }

    /**
     * Private counterpart of the rate wrapper; callers outside the class go through the named
     * getters.
     */
    private static BigDecimal getPercepcionIIBBParaJurisdiccion(final OperacionBase opVenta, final int jurisdiccionIIBB) {
        return obtenerPercepcionIIBBParaJurisdiccion(opVenta, jurisdiccionIIBB);
    }

    /**
     * Finds the voucher's concept for this concept id and jurisdiction, or creates one from the
     * first matching subtype of the voucher's subtype. It then sets the amount on that concept. It
     * returns the concept, or null when no matching subtype exists, in which case no amount is
     * stored anywhere.
     */
    private static ValorConcepto setearMontoParaValorConcepto(final ValorBase comprobante, final Integer jurisdiccion,
                                                              final Long idConcepto, final BigDecimal monto) {
        ValorConcepto vc = comprobante.buscarValorConceptoPorConceptoYCodigo(idConcepto, jurisdiccion);
        if (vc == null) {
            // The labelled block ends the scan at the first matching subtype, so at most one
            // concept is added per call even if several subtypes share the concept and code.
            buscarSubTipo:
            {
                for (SubTipoValorCpto svc : comprobante.getSubTipoValor().getSubTipoValorCptos()) {
                    if (svc.getConcepto().getId().equals(idConcepto)) {
                        // Subtypes with no code are skipped. Integer.equals compares values, so
                        // code 901 matches jurisdiction 901 regardless of boxing identity.
                        if (svc.getCodigo() != null && svc.getCodigo().equals(jurisdiccion)) {
                            vc = comprobante.addValorConcepto(svc);
                            break buscarSubTipo;
                        }
                    }
                }
            }
        }
        if (vc != null) {
            vc.setMonto(monto);
        }
        return vc;
    }

    /**
     * Returns a two-element array of gross then discounts. Only a Misiones jurisdiction on an
     * IOperacionVentaPerceptibleDeIIBB operation uses calcularTotalDescGravados. Every other case
     * returns the defaults passed in.
     */
    private static BigDecimal[] calcularTotalesParaJurisdiccion(final Integer jurisdiccion, final OperacionBase opVenta,
                                                                final BigDecimal brutoDefault, final BigDecimal descuentosDefault) {
        if (NodoBase.isJurisdiccionMisiones(jurisdiccion)) {
            if (opVenta instanceof IOperacionVentaPerceptibleDeIIBB) {
                final List<BigDecimal> totalesMisiones = ((IOperacionVentaPerceptibleDeIIBB) opVenta).calcularTotalDescGravados();
                // A null or short list yields a base of zero. The jurisdiction then passes the
                // threshold only when its minimum is zero or below.
                if (totalesMisiones == null || totalesMisiones.size() < 2) {
                    return new BigDecimal[]{
                            BigDecimal.ZERO,
                            BigDecimal.ZERO
                    };
                }
                // Only the first two elements are read, as gross and discounts; any further
                // elements are ignored.
                return new BigDecimal[]{
                        totalesMisiones.get(0),
                        totalesMisiones.get(1)
                };
            }
        }
        return new BigDecimal[]{
                brutoDefault,
                descuentosDefault
        };
    }

    /**
     * The ternary binds last, so the whole disjunction chooses false. The method returns true only
     * when the rate and minimum are present and base is at least the minimum. With a minimum of
     * 5000.00, a base of 4999.99 gives false and 5000.00 gives true.
     */
    private static boolean puedeAplicarPercepcion(BigDecimal alicuota, BigDecimal minNoImponible, BigDecimal base) {
        return  alicuota == null || minNoImponible == null ||
                !BigDecimalUtils.biggerOrEquals(base, minNoImponible) ? false : true;
    }

    /**
     * Resolves the rate to show for a jurisdiction. It returns zero unless a percepcion concept
     * for the jurisdiction exists and is editable. If the rate concept exists and is not editable,
     * its stored amount wins. Otherwise the client's rate table is used, with zero when there is
     * no client, no table or no rate for that code.
     */
    protected static BigDecimal obtenerAlicuotaPercepcionIIBBParaJurisdiccion(final OperacionBase opVenta, final int jurisdiccionIIBB) {
        if (opVenta == null || opVenta.getComprobante() == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal alicuotaAplicada;
        final ValorBase comprobante = opVenta.getComprobante();
        final ValorConcepto vc = comprobante.buscarValorConceptoPorConceptoYCodigo(
                ConceptoBase.ID_CONCEPTO_ALICUOTA_PERCEPCION_IIBB, jurisdiccionIIBB);
        final ValorConcepto vcPerc = comprobante.buscarValorConceptoPorConceptoYCodigo(
                ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB, jurisdiccionIIBB);
        // No editable percepcion concept means no rate is reported, even if the client's table has
        // one.
        if (vcPerc == null || !vcPerc.esEditable()) {
            return BigDecimal.ZERO;
        }
        // A non-editable rate concept reflects what was stored on the voucher. A missing or
        // editable one falls through to the client's configured rate.
        if (vc != null && !vc.esEditable()) {
            return vc.getMonto();
        } else {
            EntidadComercial ec = (EntidadComercial) comprobante.getEntidadHeavy();
            if (ec == null)
                return BigDecimal.ZERO;
            AlicuotasPercepcionIIBBParaJurisdicciones alicuotasAplicadas = ec.getAlicuotasPercepcionIIBBParaJurisdicciones();
            if (alicuotasAplicadas == null) {
                return BigDecimal.ZERO;
            }
            alicuotaAplicada = alicuotasAplicadas.getAlicuotaPercepcionIIBB(jurisdiccionIIBB);
            return alicuotaAplicada != null ? alicuotaAplicada : BigDecimal.ZERO;
        }
    }

    /**
     * Returns the stored percepcion amount for the jurisdiction, or zero when there is no
     * operation, no voucher or no such concept. It never recalculates, so it reflects the last
     * calculation or a manual entry.
     */
    protected static BigDecimal obtenerPercepcionIIBBParaJurisdiccion(final OperacionBase opVenta, final int jurisdiccionIIBB){
        if (opVenta == null || opVenta.getComprobante() == null) {
            return BigDecimal.ZERO;
        }
        final ValorBase comprobante = opVenta.getComprobante();
        final ValorConcepto vcPerc = comprobante.buscarValorConceptoPorConceptoYCodigo(
                ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB, jurisdiccionIIBB);
        if (vcPerc != null) return vcPerc.getMonto();
        return BigDecimal.ZERO;
    }
}
