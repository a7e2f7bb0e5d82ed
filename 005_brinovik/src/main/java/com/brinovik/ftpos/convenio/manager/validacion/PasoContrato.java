/*
 * Applies the contracts configured for each convenio value of an operation to its items, as one
 * step in a chain of steps. The work covers coverages, discounts or surcharges, rejections, user
 * messages and condition checks. execute drives a fixed order: first the prescription and plain
 * convenios, then promotions, then payment methods, then pharmacy-office fees, and finally it
 * hands off to PasoDescuentoEntidad. aplicarContratoConvenios resets a group of per-convenio
 * fields before each convenio, and the coverage and discount helpers read and update them as they
 * go. It also keeps a product-to-items map that the product rules and group rules shrink as they
 * handle items, so later rules and the final checks see only the items still pending.
 */
package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.contrato.manager.IContratoManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.honorariofcia.manager.IHonorarioOficinaFarmaciaManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.promocion.manager.IPromocionManager;
import com.brinovik.ftpos.promocion.manager.PromocionManager;
import com.brinovik.ftpos.promocion.manager.UnidadItemValor;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoPromocion;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.promocion.modelo.ItemPromocion;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenioCodigo;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoMensaje;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.contrato.modelo.TipoMensaje;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Holds state that lives for one run of execute. Most fields are reset for each convenio inside
 * aplicarContratoConvenios, but conveniosYaAplicados keeps entries across all convenios processed
 * by this instance.
 */
public class PasoContrato extends PasoAbstracto
{
	/**
	 * Scale used for the intermediate divisions, which round half-down. The results are rounded to
	 * 2 decimals only at the end, so chained percentage steps do not lose precision.
	 */
	private final int DECIMALES = 17;

	/**
	 * 100, used to turn percentages into factors and back, e.g. 25 * 200 / 100 = 50.
	 */
	private final BigDecimal CIEN = BigDecimalUtils.BD_100;

	/**
	 * Amount still available when the user has forced the convenio's amount. It starts at the
	 * convenio's principal, and aplicarDescuento consumes it item by item until it reaches zero.
	 */
	private BigDecimal montoDisponible;

	/**
	 * Running total of the bases, minus the discounts, plus the perceptions, for the current
	 * convenio. It becomes the convenio's principal at the end of aplicarContratoConvenios only
	 * when that principal is auto-calculated and not forced.
	 */
	private BigDecimal nuevoMontoPrincipal;

	/**
	 * Cap on the total coverage for the convenio's entity, taken from its NodoPorEntidad settings.
	 * A null value means there is no cap.
	 */
	private BigDecimal montoMaximo;

	/**
	 * Set once the coverage cap has been reached. Every later percentage coverage in the same
	 * convenio is then forced to zero.
	 */
	private Boolean cubrioMaximo = false;

	/**
	 * Makes sure the IIBB and IVA perceptions are added to nuevoMontoPrincipal at most once per
	 * convenio.
	 */
	private boolean percepcionesAgregadas = false;

	/**
	 * Text trace of each "+Base", "-DtoAfi" and "-DtoGral" step added to nuevoMontoPrincipal. It
	 * is logged beside the result when that result is assigned.
	 */
	StringBuffer calculoMontoPrincipal = new StringBuffer();

	/**
	 * Product rules of each contract, keyed by contract id. The map is loaded once in execute and
	 * holds only the products present in the operation.
	 */
	private Map<Long, List<ContratoProducto>> mapContratoProducto;

	/**
	 * Group rules of each contract, keyed by contract id. Like the product map, it is loaded once
	 * for the groups present in the operation.
	 */
	private Map<Long, List<ContratoGrupo>> mapContratoGrupo;

	/**
	 * Records which convenio each contract-convenio was first applied to. aplicarContratoConvenios
	 * skips a contract-convenio found here, so one contract is never applied to two convenios. The
	 * map is not cleared anywhere in this class.
	 */
	private final Map<ContratoConvenio, OperacionValorAdapterConvenio> conveniosYaAplicados = new HashMap<ContratoConvenio, OperacionValorAdapterConvenio>();

	/**
	 * Item numbers whose base has already been added to nuevoMontoPrincipal, for each convenio.
	 * aplicarContratoConvenios recreates it for every convenio, and aplicarDescuento uses it so an
	 * item's base is counted once even when it runs for that item several times.
	 */
	Map<OperacionValorAdapterConvenio, List<Short>> montoPorConvenioAplicado = null;

	/**
	 * Aplica los contratos de la cadena de convenios (coberturas y/o descuentos, mensajes al usuario, rechazos de ítems, condiciones).
	 * Finalmente, si el valor cubierto para un ítem queda en cero, se pone su cantidad en cero.
	 */
	@Override
	public void execute()
	{
		// The request is the operation being validated. Its occurrence numbers identify the items
		// inside every convenio.
		OperacionAdapter operacionAdapter = getContext().getRequest();
		// Entities taking part in the operation. Every contract or promotion condition is
		// evaluated against them.
		List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacionAdapter.getOperacion());
		// Gathers the products and groups of all convenios first, so the contract-product and
		// contract-group rows can each be loaded with a single call instead of once per contract.
		Set<Producto> productos = getAllProductos();
		Set<Grupo> grupos = getAllGrupos();
		IContratoManager contratoManager = getContext().getManager().getContratoManager();
		IPromocionManager promocionManager = getContext().getPromocionManager();
		mapContratoProducto = contratoManager.getMapContratoProducto(getContext().getContratos(), productos);
		mapContratoGrupo = contratoManager.getMapContratoGrupo(getContext().getContratos(), grupos);
		// The same list object is sorted below and then passed to every pass, so all later loops
		// visit items in ascending occurrence order.
		List<Short> numerosDeOcurrencia = operacionAdapter.getNumerosDeOcurrencia();

		/*
		 * Antes de calcular, ordeno los números de ocurrencia y obtengo
		 * el primero.
		 */
		Short primerNroOcurrencia = Short.valueOf((short) 1);
		// With an empty list the first occurrence stays 1. For example, [3, 1, 2] sorts to [1, 2,
		// 3] and the first occurrence becomes 1. A list with one element needs no sort.
		if (numerosDeOcurrencia.size() > 0)
		{
			if (numerosDeOcurrencia.size() > 1) {
				Collections.sort(numerosDeOcurrencia);
			}
			primerNroOcurrencia = numerosDeOcurrencia.get(0);
		}

		// Prints every value's principal and its applied contract-convenios to standard output,
		// both before and after the first pass.
		mostrarValores( operacionAdapter, "PASADA ANTERIOR AL CALCULO" );

		/* Primera pasada por los convenios para calcular contratos: */
		aplicarContratoConveniosPorRecetasYConvenios(contratoManager, operacionAdapter, entidadesOperacion, numerosDeOcurrencia, primerNroOcurrencia);

		mostrarValores( operacionAdapter, "DESPUES DEL CALCULO por RecetasYConvenios()" );

		/* Las promociones se aplican luego de recetas y convenios y antes de las formas de pago */
		if (PromocionManager.debeCalcularPromociones(operacionAdapter.getOperacion())) {
			// Promotions run after the first pass, so their bases are taken from the values as
			// left by the prescription and convenio contracts.
			aplicarPromociones(promocionManager, operacionAdapter, numerosDeOcurrencia, entidadesOperacion);
		}

		/* Segunda pasada por los convenios para calcular contratos: */
		aplicarContratoConveniosPorFormasDePago(contratoManager, operacionAdapter, entidadesOperacion, numerosDeOcurrencia, primerNroOcurrencia);

		/* Honorario Oficina Farmacia: */
		aplicarHonorariosOficinaFarmacia(operacionAdapter);

		// Runs last, after the fees are calculated. It names the step that continues the chain.
		setSiguientePaso(new PasoDescuentoEntidad());
	}


	/**
	 * Walks every value of every value adapter and prints the principal. For each ItemConvenio
	 * that has an applied contract-convenio, it also prints that contract-convenio, its condition
	 * when present, and the item amount.
	 */
	private void mostrarValores(OperacionAdapter operacionAdapter, String txtTitulo) {
		System.out.println( txtTitulo );
			for ( OperacionValorAdapter ova : operacionAdapter.getOperacionesValor() )
			{
				for ( OperacionValor ov : ova.getOperacionesValor() )
				{
					Valor v = ov.getValor();

					System.out.println( "Valor " + v.getMontoPrincipal() );

					for ( ItemValor iv : v.getItemsValor() )
					{
						if ( iv instanceof ItemConvenio )
						{
							ItemConvenio ivc = (ItemConvenio) iv;
							if ( ivc.getContratoConvenioAplicado() != null)
							{
								System.out.println( "IVCtoConvAplicado " + ivc.getContratoConvenioAplicado() );
								if (ivc.getContratoConvenioAplicado().getCondicion() != null) {
									System.out.println( "Condición " + ivc.getContratoConvenioAplicado().getCondicion() );
								}
								System.out.println( "iv.monto=" + iv.getMonto() );
							}
						}
					}
				}
			}
	}

	/**
	 * Primera pasada por los convenios para calcular contratos
	 *
	 * @param contratoManager
	 * @param operacionAdapter
	 * @param entidadesOperacion
	 * @param numerosDeOcurrencia
	 * @param primerNroOcurrencia
	 */
	private void aplicarContratoConveniosPorRecetasYConvenios(IContratoManager contratoManager
			, OperacionAdapter operacionAdapter
			, List<Entidad> entidadesOperacion
			, List<Short> numerosDeOcurrencia
			, Short primerNroOcurrencia)
	{
	    // Skips both payment methods and promotions. Promotions are handled separately in
	    // aplicarPromociones, and payment methods are left for the second pass.
	    for (OperacionValorAdapterConvenio ovaConvenio : getContext().getConvenios()) {
	    	boolean ovaConvenioEsFDP = ovaConvenio.isFormaDePago();
	    	boolean ovaConvenioEsProm = ovaConvenio.isPromocion();
	        if (!ovaConvenioEsFDP && !ovaConvenioEsProm)
	        {
	            aplicarContratoConvenios(ovaConvenio, contratoManager, operacionAdapter, entidadesOperacion, numerosDeOcurrencia, primerNroOcurrencia);
	        }
	    }
	}

	/**
	 * Segunda pasada por los convenios para calcular contratos
	 *
	 * @param contratoManager
	 * @param operacionAdapter
	 * @param entidadesOperacion
	 * @param numerosDeOcurrencia
	 * @param primerNroOcurrencia
	 */
	private void aplicarContratoConveniosPorFormasDePago(IContratoManager contratoManager
			, OperacionAdapter operacionAdapter
			, List<Entidad> entidadesOperacion
			, List<Short> numerosDeOcurrencia
			, Short primerNroOcurrencia)
	{
	    // Only payment methods are handled here. They run after the first pass and after the
	    // promotions, so their balances include what those earlier steps covered or discounted.
	    for (OperacionValorAdapterConvenio ovaConvenio : getContext().getConvenios()) {
	    	boolean ovaConvenioEsFDP = ovaConvenio.isFormaDePago();
	        if (ovaConvenioEsFDP)
	        {
	            aplicarContratoConvenios(ovaConvenio, contratoManager, operacionAdapter, entidadesOperacion, numerosDeOcurrencia, primerNroOcurrencia);
	        }
	    }
	}

	/**
	 * Only a payment method that is neither validated online nor forced to a coverage can produce
	 * the warning. The scan stops at the first item whose total covered is nonzero, and the
	 * message names that item's occurrence. If the convenio has no items, the flag stays false and
	 * no message is built.
	 */
	private void advertirSiTraeCoberturasSinLimpiar(OperacionValorAdapterConvenio ovaConvenio) {
		// Advierte si una forma de pago no validada online ni con cobertura forzada
		// trae coberturas de un cálculo anterior, que se tomarían contra el Contrato.
    	if (!ovaConvenio.isFormaDePago() || (ovaConvenio.isValidadoOnline() || ovaConvenio.isCoberturaForzada()) ) {
    		return;
    	}

		boolean tieneCoberturaPrevia = false;
		ItemConvenio itemConvenio = null;
		for (ItemValor itemValor : ovaConvenio.getItemsValor()) {
			itemConvenio = (ItemConvenio) itemValor;
			if (BigDecimalUtils.nonZero(itemConvenio.getMontoTotalCubierto())) {
				tieneCoberturaPrevia = true;
				break;
			}
		}
		if (tieneCoberturaPrevia) {
			logger.warn("La forma de pago " + ovaConvenio + " entró a validar convenios con coberturas del"
					+ " cálculo anterior (ítem " + itemConvenio.getNumeroOcurrencia() + "): el importe que"
					+ " resulte puede ser incorrecto. Marcarla para validación local antes de validar.");
		}
	}

	private void aplicarContratoConvenios(OperacionValorAdapterConvenio ovaConvenio
			, IContratoManager contratoManager
			, OperacionAdapter operacionAdapter
			, List<Entidad> entidadesOperacion
			, List<Short> numerosDeOcurrencia
			, Short primerNroOcurrencia)
	{
		// Runs before the per-convenio state is reset, so its check sees the coverages exactly as
		// they arrived.
		advertirSiTraeCoberturasSinLimpiar(ovaConvenio);

	    // Resets the per-convenio state. The helpers below accumulate into these fields, so a
	    // value left over from the previous convenio would otherwise leak into this one.
	    montoDisponible = ovaConvenio.getMontoPrincipal();
	    nuevoMontoPrincipal = BigDecimal.ZERO;
	    percepcionesAgregadas = false;
	    calculoMontoPrincipal.setLength(0);

		// Maps each product of this convenio to its item numbers. validarProducto and validarGrupo
		// remove entries as they handle them, so what remains at the end is the set of items that
		// no product or group rule reached.
		Map<Producto, List<Short>> productoItems = getContext().getProductoItems(ovaConvenio);
	    List<ContratoConvenio> listaCC = getContext().getContratoConvenios(ovaConvenio);

	    // A new map for every convenio, so the "base already counted" check in aplicarDescuento
	    // applies only within this convenio.
	    montoPorConvenioAplicado = new HashMap<OperacionValorAdapterConvenio, List<Short>>();

	    // Looked up once per convenio. cubrioMaximo is cleared here so the cap starts fresh.
	    montoMaximo = obtenerMontoMaximo(ovaConvenio.getEntidad());
	    cubrioMaximo = false;

	    // With no contract-convenios the contract loop is skipped. The entity discount, the
	    // payment-method fallback and the quantity clean-up below still run.
	    if (listaCC != null)
	    {
	        for (ContratoConvenio contratoConvenio : listaCC)
	        {
	            Entidad entidad = contratoConvenio.getEntidad();
	            logger.debug("Analizando Contrato " + contratoConvenio.getContrato().getNombre() +
	                " con la entidad " + entidad.getNombre());

	            // Verifico que el ContratoConvenio no se haya aplicado ya a otro convenio.
	            OperacionValorAdapterConvenio ovaCAplicado = conveniosYaAplicados.get(contratoConvenio);
	            // A contract-convenio that already covered or discounted items of an earlier
	            // convenio is skipped here.
	            if (ovaCAplicado != null)
	            {
	                logger.warn("Contrato-Convenio ya aplicado anteriormente a " +
	                    ovaCAplicado.getDescripcionConcepto() + ", ignorando para " +
	                    ovaConvenio.getDescripcionConcepto());
	                continue;
	            }

	            Contrato contrato = contratoConvenio.getContrato();
	            // When a contract has neither product rows nor group rows, the loop below applies
	            // its discount to every item that meets its condition. Product rules run before
	            // group rules, because group rules only look at items the product rules left in
	            // productoItems.
	            boolean validarCP = contratoManager.getCountContratoProducto(contrato) > 0;
	            boolean validarCG = contratoManager.getCountContratoGrupo(contrato) > 0;
	            IGenericEntidadManager genericEntidadManager = getContext().getManager().getCoreManager()
	                    .getGenericEntidadManager();
	            // Se aplican las coberturas y descuentos por producto y por grupo del contrato.
	            TipoCoseguro tipoCoseguroCob = genericEntidadManager.getTipoCoseguroCobertura(entidad);
	            TipoCoseguro tipoCoseguroDto = genericEntidadManager.getTipoCoseguroDescuento(entidad);
				if (validarCP)
	            {
	                validarProducto(ovaConvenio, contratoConvenio, tipoCoseguroCob, tipoCoseguroDto, productoItems, entidadesOperacion, primerNroOcurrencia);
	            }
	            if (validarCG)
	            {
	                validarGrupo(ovaConvenio, contratoConvenio, tipoCoseguroCob, tipoCoseguroDto, productoItems, entidadesOperacion, primerNroOcurrencia);
	            }

	            /* Contratos sin productos ni grupos: se aplica el descuento a cada ítem que cumpla la condición */
				for (Short nroIC : numerosDeOcurrencia) {
					ItemConvenio itemConvenio1 = ovaConvenio.getItemConvenioPrimerValor(nroIC);
					if (!validarCP && !validarCG) {
		                boolean validoCondicion = validaCondicion(contratoConvenio, entidadesOperacion,
		                                operacionAdapter.getOperacion(), itemConvenio1);
		                if (validoCondicion)
		                {
							StringBuffer obs = new StringBuffer();
		                	if (aplicarDescuento(ovaConvenio, nroIC, contratoConvenio, tipoCoseguroDto, null, null, obs, primerNroOcurrencia )) {
		                		agregarObservacionYAsociarCC(ovaConvenio, contratoConvenio, nroIC, obs);
		                	}
		                }
		            }
				}

				// Once every product has been handled, the remaining contract-convenios are not
				// evaluated, including any that have no product or group rules. If the convenio
				// has no products at all, the map is already empty, so only the first
				// contract-convenio in the list is processed.
				if (productoItems.isEmpty()) {
					break;
				}
	        }

	    }

	    /* Aplico el desc x entidad sobre los saldos previamente cubiertos */
	    aplicarDescuentoNodoporEntidad(ovaConvenio);

	    /* Formas de pago: a los ítems sin cobertura ni descuento se les aplica el cálculo sin contrato */
	    if (ovaConvenio.isFormaDePago()) {
			// For payment methods, an item with neither coverage nor discount still goes through
			// aplicarDescuento with no contract. That call sets the item's covered amount to its
			// remaining balance, provided the payment method has a nonzero principal.
			for (Short nroIC : numerosDeOcurrencia) {
				boolean montoCeroOJustificado = BigDecimalUtils.zero(ovaConvenio.getMontoTotalCubierto(nroIC))
						&& BigDecimalUtils.zero(ovaConvenio.getDescuentoAfiliado(nroIC));

				if (montoCeroOJustificado) {
					StringBuffer obs = new StringBuffer();
					if (aplicarDescuento(ovaConvenio, nroIC, null, null, null, null, obs, primerNroOcurrencia)) {
						ovaConvenio.setObservacion(nroIC, obs.toString());
					}
				}
			}
	    }

	    // The principal is replaced by the recomputed total only for auto-calculated zero-balance
	    // payment methods that the user can edit and has not forced.
	    if (ovaConvenio.isFormaDePagoSaldoCeroMontoAutocalculado()
			        && !ovaConvenio.isFormaDePagoFinalNoEditable()
			        // No se altera el importe forzado por el usuario.
				    && !ovaConvenio.isMontoForzadoPorUsuario()) {
	    	ovaConvenio.setMontoPrincipal(nuevoMontoPrincipal);
	    	logger.info("Cálculo Monto Principal: " + calculoMontoPrincipal.toString()
	    			+ "=" + nuevoMontoPrincipal);
	    }

		// Final clean-up for each item. For a PlanObraSocial entity, an item whose product was
		// never handled by a product or group rule is reported as not covered and its quantity is
		// set to zero. Otherwise, a non-payment item with no coverage, no discount and no entity
		// discount amount is zeroed as well. For example, an item with covered 0, discount 0 and
		// no NodoPorEntidad ends with quantity 0.
		for (Short nroIC : numerosDeOcurrencia) {
            if (ovaConvenio.getEntidad() instanceof PlanObraSocial
                    && productoItems.containsKey(ovaConvenio.getProducto(nroIC)))
            {
                addErrorOrWarning("Producto no cubierto para el Plan / Obra social",
                        ovaConvenio.getItemConvenioPrimerValor(nroIC));
                ovaConvenio.setCantidad(nroIC, BigDecimal.ZERO);
            } else {
				BigDecimal cubierto = ovaConvenio.getMontoTotalCubierto(nroIC);
				BigDecimal descAf = ovaConvenio.getDescuentoAfiliado(nroIC);
				NodoPorEntidad nxe = ovaConvenio.getEntidad().getNodoPorEntidad();
				BigDecimal montoDescuentoEnNxE = (nxe != null) ? nxe.getMontoDescuento() : null;
				/* No cubrió ni descontó nada y no es forma de pago */
				if ((cubierto == null || BigDecimalUtils.zero(cubierto))
						&& (descAf == null || BigDecimalUtils.zero(descAf))
						&& (montoDescuentoEnNxE == null || BigDecimalUtils.zero(montoDescuentoEnNxE))
						&& !ovaConvenio.isFormaDePago()) {
					ovaConvenio.setCantidad(nroIC, BigDecimal.ZERO);
				}
			}
		}
	}

	/**
	 * Only entities with a NodoPorEntidad that has a nonzero discount amount take part.
	 */
	private void aplicarDescuentoNodoporEntidad(OperacionValorAdapterConvenio ovaConvenio) {
		NodoPorEntidad nxe = ovaConvenio.getEntidad().getNodoPorEntidad();
		if (nxe != null) {
			BigDecimal montoDescuento = nxe.getMontoDescuento();
			if (!BigDecimalUtils.nullOrZero(montoDescuento)) {
				// El descuento por NodoPorEntidad se prorratea entre los ítems
				// según el saldo a pagar de cada uno, sin superar el saldo total.
				List<BigDecimal> saldosAPagarXItem = new ArrayList<BigDecimal>();
				// Fills saldosAPagarXItem in the same order as the convenio's items. For example,
				// a discount of 50 against balances [30, 10] is capped to 40 and passed with [30,
				// 10] to addDescuentoAfiliado.
				BigDecimal saldoNetoConConveniosAnterioresyActualAplicados = getSaldoNetoConConveniosAnterioresyActualAplicados(ovaConvenio, saldosAPagarXItem);
				if (BigDecimalUtils.biggerThan(montoDescuento, saldoNetoConConveniosAnterioresyActualAplicados)) {
					montoDescuento = saldoNetoConConveniosAnterioresyActualAplicados;
				}
				ovaConvenio.addDescuentoAfiliado(montoDescuento, saldosAPagarXItem);
			}
		}
	}

	/**
	 * Returns the sum of each item's balance after all coverages and discounts, previous and
	 * current. As a side effect, it appends each item's balance to the given list, counting a null
	 * balance as zero.
	 */
	private BigDecimal getSaldoNetoConConveniosAnterioresyActualAplicados(
							OperacionValorAdapterConvenio ovaConvenio
							, List<BigDecimal> saldosAPagarXItem) {
		BigDecimal saldoNetoConConveniosAnterioresAplicados = BigDecimal.ZERO;
		for (ItemValor ic : ovaConvenio.getItemsValor())
		{
			BigDecimal saldoItem = ovaConvenio.getSaldoRestandoCoberturasYDescuentosPreviosyActual(ic.getNumeroOcurrencia());
			if (saldoItem == null) {
				saldoItem = BigDecimal.ZERO;
			}
			saldosAPagarXItem.add(saldoItem);
		    saldoNetoConConveniosAnterioresAplicados = saldoNetoConConveniosAnterioresAplicados.add(saldoItem);
		}
		return saldoNetoConConveniosAnterioresAplicados;
	}

	/**
	 * Returns the first nonzero maximum among the NodoPorEntidad rows of the entity for the
	 * session node, or null when none has one. The unchecked warning is suppressed for the
	 * collection returned by the manager.
	 */
	@SuppressWarnings("unchecked")
	private BigDecimal obtenerMontoMaximo(Entidad entidad) {
        Collection<? extends NodoPorEntidad> nodoPorEntidad = getContext()
                .getNodoPorEntidadManager().findAllByNode(entidad, getContext()
                        .getNodoSesion());
        for (NodoPorEntidad nxe : nodoPorEntidad)
        {
            if (!BigDecimalUtils.nullOrZero(nxe.getMontoMaximo()))
            {
                return !BigDecimalUtils.nullOrZero(nxe.getMontoMaximo())
                            ? nxe.getMontoMaximo()
                            : null;
            }
        }
        return null;
	}

	/**
	 * Writes the observation as "Contract (Entity): text", with every run of spaces in both names
	 * collapsed to one (for example "Plan  A" becomes "Plan A"). It then links the item to the
	 * contract-convenio.
	 */
	private void agregarObservacionYAsociarCC(OperacionValorAdapterConvenio ovaConvenio
			, ContratoConvenio contratoConvenio, Short nroIC, StringBuffer obs) {
		ovaConvenio.setObservacion(nroIC, contratoConvenio.getContrato().getNombre().replaceAll("[ ]+",
		        " ")
		        + " (" + contratoConvenio.getEntidad().getNombre().replaceAll("[ ]+", " ")
		        + "): " + obs.toString());
		ovaConvenio.asociarContratoConvenio(nroIC, contratoConvenio);
	}

	/**
	 * Collects the distinct products of all convenios across all occurrence numbers. Products
	 * without an id are left out, so they never match a contract-product row.
	 */
	private Set<Producto> getAllProductos() {
		OperacionAdapter operacionAdapter = getContext().getRequest();
        List<Short> numerosDeOcurrencia = operacionAdapter.getNumerosDeOcurrencia();
        Set<Producto> productos = new HashSet<Producto>();
        for (OperacionValorAdapterConvenio ovaConvenio : getContext()
                .getConvenios()) {
            for (Short nroItem : numerosDeOcurrencia) {
                Producto producto = ovaConvenio.getProducto(nroItem);
                if (producto != null && producto.getId() != null)
                {
                    productos.add(producto);
                }
            }
        }
        return productos;
	}

	/**
	 * Union of the groups of every convenio. The set removes groups shared by several convenios.
	 */
	private Set<Grupo> getAllGrupos() {
		Set<Grupo> grupos = new HashSet<Grupo>();
        for (OperacionValorAdapterConvenio ovaConvenio : getContext()
                .getConvenios()) {
            grupos.addAll(getContext().getGrupos(ovaConvenio));
        }
        return grupos;
	}

	@SuppressWarnings("unused")
	private boolean isUnicaFormaDePago(OperacionValorAdapterConvenio formaDePago) {
		for (OperacionValorAdapterConvenio fdp : getContext().getFormasDePago()) {
			if (fdp != formaDePago) {
				if (!BigDecimalUtils.zero(fdp.getMontoPrincipal())) {
					return false;
				}
			}
		}
		return true;
	}

	private void validarProducto(
			OperacionValorAdapterConvenio ovaConvenio
			, ContratoConvenio contratoConvenio
			, TipoCoseguro tipoCoseguroCob, TipoCoseguro tipoCoseguroDto
			, Map<Producto, List<Short>> productoItems
			, List<Entidad> entidadesOperacion
			, Short primerNroOcurrencia) {
		// A null list means the contract has no product rows for the products in this operation.
		List<ContratoProducto> listContratoProducto = mapContratoProducto.get(contratoConvenio
		        .getContrato().getId());

		if (listContratoProducto == null) {
			return;
		}

		for (ContratoProducto contratoProducto : listContratoProducto)
		{
	    	// The list is null when this product is not in the convenio, or when an earlier
	    	// contract already removed it from productoItems.
	    	List<Short> list = productoItems.get(contratoProducto.getProducto());
			List<ItemConvenio> productosMsjModal = new ArrayList<ItemConvenio>();
	    	if (list != null) {
				for (Short nroItem : list) {
					ItemConvenio itemConvenio1 = ovaConvenio
							.getItemConvenioPrimerValor(nroItem);
			        boolean validoCondicion = validaCondicion(contratoConvenio, entidadesOperacion,
			                        getContext().getRequest().getOperacion(), itemConvenio1);
			        if (validoCondicion) {
			        	productosMsjModal.add(itemConvenio1);
			            // The whole product is removed as soon as any one of its items meets the
			            // condition. Later group rules and later contracts then ignore every item
			            // of that product. The loop keeps walking the local list, so the remaining
			            // items of this product are still evaluated here.
			            productoItems.remove(contratoProducto.getProducto());
			            // A rejection zeroes the item's quantity even for payment methods, unlike
			            // the group rule. The "not covered" observation and error are added only
			            // for convenios that cover only listed items, or for obra social plans.
			            if (contratoProducto.getRechazo()) {
			                ovaConvenio.setCantidad(nroItem, BigDecimal.ZERO);
			                boolean soloCubierto = itemConvenio1.getConvenio().isSoloCubierto();
			                if (soloCubierto || ovaConvenio.getEntidad() instanceof PlanObraSocial)
			                {
			                    ovaConvenio.setObservacion(nroItem, "Producto no cubierto para el Plan / Obra social");
			                    addErrorOrWarning("Producto no cubierto para el Plan / Obra social", itemConvenio1);
			                }
			            	Producto producto = ovaConvenio
			            			.getProducto(nroItem);
							logger.warn("Rechazado producto " +
			                		producto.getDescripcion() + " ítem " + nroItem + " por el Contrato Producto.");
			            } else {
	                        // Coverage is applied before the discount, so a SALDO discount's base
	                        // can subtract the coverage just applied to the item.
	                        logger.debug("Analizando coberturas/descuentos del producto "
	                                + contratoProducto.getProducto().getDescripcion());
	                        StringBuffer obs = new StringBuffer();
	                        if (aplicarCoberturaReemplazo(ovaConvenio, nroItem,
	                                contratoConvenio, contratoProducto.getPorcentajeCobertura(),
	                                contratoProducto.getMontoCobertura(), tipoCoseguroCob, obs))
	                        {
	                        	agregarObservacionYAsociarCC(
	                        			ovaConvenio
			                			, contratoConvenio
			                			, nroItem, obs);
	                        }
	                        obs = new StringBuffer();
	                        if (aplicarDescuento(ovaConvenio, nroItem,
	                                contratoConvenio,
	                                tipoCoseguroDto,
	                                contratoProducto.getPorcentajeDescuento(), contratoProducto.getMontoDescuento(),
	                                obs, primerNroOcurrencia))
	                        {
	                        	agregarObservacionYAsociarCC(
	                        			ovaConvenio
			                			, contratoConvenio
			                			, nroItem, obs);
	                        }
			            }
			        }
				}

				/* Mensaje del contrato para los ítems alcanzados */
				if (productosMsjModal.size() > 0) {
					TipoMensaje tipoMensaje = contratoProducto.getTipoMensaje();
					if (tipoMensaje != null) {
						boolean agregoModal = false;
						String descripcion = tipoMensaje.getDescripcion();
						if (StringUtils.isNotBlank(descripcion)) {
							agregoModal = true;
						}
						if (tipoMensaje.getContratoMensaje() != null)
		                {
		                    for (ContratoMensaje mensaje : tipoMensaje.getContratoMensaje())
		                    {
		                        if (mensaje.getIdEntidad().equals(contratoConvenio.getEntidad().getId()) && !agregoModal)
		                        {
		                            descripcion = mensaje.getDescripcion();
		                        }
		                    }
		                }
						if (StringUtils.isNotBlank(descripcion)) {
							addInfo(descripcion);
							for (ItemConvenio ic : productosMsjModal) {
			                	addModal(descripcion, ic);
			                }
						}
					}
				}
	    	}
		}
	}

	/**
	 * Same flow as validarProducto, but at group level, and limited to the items that no product
	 * rule has handled yet.
	 */
	private void validarGrupo(OperacionValorAdapterConvenio ovaConvenio, ContratoConvenio contratoConvenio, TipoCoseguro tipoCoseguroCob, TipoCoseguro tipoCoseguroDto, Map<Producto, List<Short>> productoItems, List<Entidad> entidadesOperacion, Short primerNroOcurrencia)
	{
	    List<ContratoGrupo> listContratoGrupo = mapContratoGrupo.get(contratoConvenio
	            .getContrato().getId());
	    // These maps are read before the null check, and only for this convenio.
	    Set<Grupo> gruposConvenio = getContext().getGrupos(ovaConvenio);
	    Map<Grupo, List<Short>> grupoItems = getContext().getGrupoItems(ovaConvenio);

	    if (listContratoGrupo == null) {
	        return;
	    }

	    for (ContratoGrupo contratoGrupo : listContratoGrupo) {
	    	// Group rows whose group has no items in this convenio are skipped.
	    	if (!gruposConvenio.contains(contratoGrupo.getGrupo())) {
	    		logger.debug("El Convenio no tiene ítems del grupo " + contratoGrupo.getGrupo().getNombre());
	    		continue;
	    	}

	    	List<Short> listIdsIC = grupoItems.get(contratoGrupo.getGrupo()); // listIdsIC es no nulo porque pertenece al Gpo
			List<ItemConvenio> productosMsjModal = new ArrayList<ItemConvenio>();
	    	for (Short nroItem : listIdsIC) {
	    		Producto producto = ovaConvenio.getProducto(nroItem);
				List<Short> items = productoItems.get(producto);
	    		// Sólo ítems todavía no tratados por producto
				if (productoItems.containsKey(producto) && items.contains(nroItem)) {
					ItemConvenio itemConvenio1 = ovaConvenio
							.getItemConvenioPrimerValor(nroItem);
					boolean validoCondicion = validaCondicion(contratoConvenio, entidadesOperacion,
	                        getContext().getRequest().getOperacion(), itemConvenio1);
					if (validoCondicion) {
						// Si el ítem ya tiene cobertura, no se evalúa por grupo
						BigDecimal porcentajeCoberturaIC = ovaConvenio.getPorcentajeCobertura(nroItem);
						boolean tieneCobertura = BigDecimalUtils.nonZero(porcentajeCoberturaIC);
						if (!tieneCobertura) {
							productosMsjModal.add(itemConvenio1);
							// Because the argument is a Short, remove(Object) is called, so the
							// element is removed by value and not by index. Unlike the product
							// rule, only this item leaves the list. The product key goes only when
							// its list becomes empty.
							items.remove(nroItem);
							if (items.isEmpty()) {
								productoItems.remove(producto);
							}
				            if (contratoGrupo.getRechazo()) {
				            	if (!ovaConvenio.isFormaDePago()) {
				            		// En una forma de pago, quiero mostrar el ítem pero
				            		// que se vea el rechazo
				            		ovaConvenio.setCantidad(nroItem, BigDecimal.ZERO);
				            	}
				                boolean soloCubierto = itemConvenio1.getConvenio().isSoloCubierto();
				                if (soloCubierto || ovaConvenio.getEntidad() instanceof PlanObraSocial)
				                {
				                    ovaConvenio.setObservacion(nroItem, "Producto no cubierto para el Plan / Obra social");
				                    addErrorOrWarning("Producto no cubierto para el Plan / Obra social", itemConvenio1);
				                }
								logger.warn("Rechazado producto " +
			                		producto.getDescripcion() + " ítem " + nroItem + " por pertenecer al grupo "
			                		+ contratoGrupo.getGrupo().getNombre());
				            } else {
				                logger.debug("Analizando coberturas/descuentos del grupo "
				                        + contratoGrupo.getGrupo().getNombre() + " al producto "
				                        + itemConvenio1.getProducto().getDescripcion() + " ");
				                StringBuffer obs = new StringBuffer();
				                if (aplicarCoberturaReemplazo(ovaConvenio, nroItem,
				                        contratoConvenio,
				                        contratoGrupo.getPorcentajeCobertura(),
				                        contratoGrupo.getMontoCobertura(), tipoCoseguroCob, obs)) {
				                	agregarObservacionYAsociarCC(
				                			ovaConvenio
						                	, contratoConvenio
						                	, nroItem, obs);
				                }
				                obs = new StringBuffer();
				                if (aplicarDescuento(ovaConvenio, nroItem,
				                        contratoConvenio,
				                        tipoCoseguroDto,
				                        contratoGrupo.getPorcentajeDescuento(),
				                        contratoGrupo.getMontoDescuento(), obs, primerNroOcurrencia)) {
				                	agregarObservacionYAsociarCC(
				                			ovaConvenio
						                	, contratoConvenio
						                	, nroItem, obs);
				                }
				            }
						}
					}
				}
			}
			// Same message selection as for products. A non-blank type description wins over the
			// entity-specific ContratoMensaje descriptions.
			if (productosMsjModal.size() > 0) {
				TipoMensaje tipoMensaje = contratoGrupo.getTipoMensaje();
				if (tipoMensaje != null) {
					String descripcion = tipoMensaje.getDescripcion();
					boolean agregoModal = false;
		        	if (StringUtils.isNotBlank(descripcion)) {
						agregoModal = true;
					}
		        	if (tipoMensaje.getContratoMensaje() != null)
		            {
		                for (ContratoMensaje mensaje : tipoMensaje.getContratoMensaje())
		                {
		                    if (mensaje.getIdEntidad().equals(contratoConvenio.getEntidad().getId()) && !agregoModal)
		                    {
		                        descripcion = mensaje.getDescripcion();
		                    }
		                }
		            }
		        	if (StringUtils.isNotBlank(descripcion)) {
						addInfo(descripcion);
						for (ItemConvenio ic : productosMsjModal) {
		                	addModal(descripcion, ic);
		                }
					}
				}
			}
	    }
	}

	/**
	 * Coberturas y monto máximo. Coberturas reemplazadas.
	 *
	 * @param ovaConvenio
	 * @param idIC
	 * @param contratoConvenio
	 * @param porcentajeCobertura
	 * @param montoCoberturaUnitario
	 * @param obs
	 */
	private boolean aplicarCoberturaReemplazo(OperacionValorAdapterConvenio ovaConvenio, Short idIC,
			ContratoConvenio contratoConvenio, BigDecimal porcentajeCobertura, BigDecimal montoCoberturaUnitario,
            TipoCoseguro tipoCoseguroCob, StringBuffer obs) {
		// Returns true when a coverage amount was set, or when a fixed coverage was applied. In
		// both cases the contract-convenio is also recorded as applied.
		boolean aplico = false;
		BigDecimal pcioUnXcantidad;
		BigDecimal saldo;
		BigDecimal precioUnitarioBase = ovaConvenio.getPrecioUnitarioBase(idIC);

		/*
         * Si la cobertura es expresada como monto fijo, se busca el rango
         * de reemplazo con el porcentaje equivalente sobre el precio.
         */
		BigDecimal porcCobParaBuscarReemplazos = porcentajeCobertura;
		BigDecimal montoCobUnitParaBuscarReemplazos = montoCoberturaUnitario;
		// With origin "previous convenio", the previous convenio's percentage and unit amount are
		// used only to look up a replacement range. If no replacement is found, the contract's own
		// percentage and amount still apply.
		if (contratoConvenio.isOrigenCONVENIO_ANTERIOR()) {
			OperacionValorAdapterConvenio convenioAnterior = ovaConvenio.getConvenioAnterior();
			if (convenioAnterior != null) {
				logger.info("Contrato-Convenio configurado como Origen=\"Convenio Anterior\". Tomando las coberturas de " + convenioAnterior);
				porcCobParaBuscarReemplazos = convenioAnterior.getPorcentajeCobertura(idIC);
				montoCobUnitParaBuscarReemplazos = convenioAnterior.getMontoUnitarioCubierto(idIC);
			} else {
				logger.warn("Se configuró en el Contrato-Convenio el Origen=\"Convenio Anterior\" pero no hay un convenio anterior. Se toman las coberturas del Contrato configurado.");
			}
		}

		// Turns a fixed unit coverage into an equivalent percentage for the range lookup. For
		// example, 30 over a unit price of 120 gives 30 * 100 / 120 = 25%.
		if (BigDecimalUtils.nullOrZero(porcCobParaBuscarReemplazos) && BigDecimalUtils.nonZero(precioUnitarioBase))
		{
			porcCobParaBuscarReemplazos = montoCobUnitParaBuscarReemplazos.multiply(CIEN)
					.divide(precioUnitarioBase, DECIMALES, BigDecimal.ROUND_HALF_DOWN);
		}
		ContratoConvenioCodigo coberturaReemplazo = getContext().getManager()
				.getContratoManager()
				.getCoberturaReemplazo(contratoConvenio, porcCobParaBuscarReemplazos);
		// A replacement overrides the percentage with its destination value and drops the fixed
		// amount. If the destination is zero, neither branch below runs, and the item's coverage
		// is set to zero.
		if (coberturaReemplazo != null)
		{
			logger.info("Se encontró una Cobertura de Reemplazo para el Porcentaje " + ApplicationConfigurationsFormatters.formatDecimal(porcCobParaBuscarReemplazos) + "%"
					+ " por estar dentro del rango [" + ApplicationConfigurationsFormatters.formatDecimal(coberturaReemplazo.getPorcentajeOrigen()) + "%"
					+ " a " + ApplicationConfigurationsFormatters.formatDecimal(coberturaReemplazo.getPorcentajeOrigenHasta()) + "%]");
			if (BigDecimalUtils.nullOrZero(porcentajeCobertura)) {
				if (BigDecimalUtils.nonZero(porcCobParaBuscarReemplazos)
					|| BigDecimalUtils.nonZero(montoCobUnitParaBuscarReemplazos)
					|| BigDecimalUtils.nonZero(coberturaReemplazo.getPorcentajeDestino())) {
					logger.info("Dicho valor " + ApplicationConfigurationsFormatters.formatDecimal(porcCobParaBuscarReemplazos)
					+ " surge de calcular el porcentaje que representa el monto fijo $" + ApplicationConfigurationsFormatters.formatDecimal(montoCobUnitParaBuscarReemplazos)
					+ " sobre el Precio $" + ApplicationConfigurationsFormatters.formatDecimal(precioUnitarioBase));
				}
				logger.info("Tomando Cobertura de Reemplazo de " + ApplicationConfigurationsFormatters.formatDecimal(coberturaReemplazo.getPorcentajeDestino()) + "%"
						+ " e ignorando monto fijo de cobertura.");
			}
			porcentajeCobertura = coberturaReemplazo.getPorcentajeDestino();
			montoCoberturaUnitario = BigDecimal.ZERO;
		}

		// The quantity-times-price total is the default base. The balance is what remains after
		// the previous coverages and discounts, and it also caps the result.
		pcioUnXcantidad = ovaConvenio.getPrecioUnitarioXCantidad(idIC);
		saldo = ovaConvenio.getSaldoRestandoCoberturasYDescuentosPrevios(idIC);

		if (BigDecimalUtils.nonZero(porcentajeCobertura)) {
			BigDecimal porcCoberturaAnterior = getRequest().
					getPorcentajeCoberturaAnterior(idIC, ovaConvenio);
			BigDecimal base = pcioUnXcantidad;

			// A null coseguro type counts as 1 (SALDO). Type 4 lowers the percentage by the
			// coverages already granted: 80% required with 50% previous leaves 30% on the gross
			// amount. Type 3 scales by the previous coverage: 50% of a previous 70% gives 35%. Any
			// other type keeps the gross base.
			long idTipoCoseguro = tipoCoseguroCob == null
					// Tipo Coseguro por Defecto: SALDO
					? 1
					: tipoCoseguroCob.getId();
			if (idTipoCoseguro == 1L) {
				// Base es el saldo a pagar por el afiliado
				logger.info("Tipo de Cobertura: SALDO (% sobre el saldo no cubierto)");
				base = saldo;
			} else if (idTipoCoseguro == 4L) {
				// Base es el total bruto
				logger.info("Tipo de Cobertura: COBERTURA ACUMULADA (se cubre lo que falte hasta llegar al % requerido)");
				BigDecimal sumaPorcCobPrevios = getRequest().
						getSumaPorcentajesCoberturaPrevios(idIC, ovaConvenio);
				if (BigDecimalUtils.biggerOrEquals(porcentajeCobertura, sumaPorcCobPrevios)) {
					porcentajeCobertura = porcentajeCobertura.subtract(sumaPorcCobPrevios);
				} else {
					// Las coberturas previas ya superan el porcentaje requerido
					porcentajeCobertura = BigDecimal.ZERO;
				}
			} else if (idTipoCoseguro == 3L) {
				// Base es la cobertura anterior acumulada
				logger.info("Tipo de Cobertura: COBERTURA ANTERIOR (% sobre la cobertura anterior)");
				if (coberturaReemplazo != null
						&& BigDecimalUtils.zero(coberturaReemplazo.getPorcentajeOrigen())
						&& BigDecimalUtils.zero(coberturaReemplazo.getPorcentajeOrigenHasta()))
                {
                    logger.info("Reemplazo de cobertura rango origen [0% a 0%]."
                            + " Se aplicará sobre el Bruto.");
                    // No cambia el % de Cobertura: aplica sobre el importe bruto.
                }
                else
                {
                	BigDecimal porcentajeNuevo = porcentajeCobertura.multiply(porcCoberturaAnterior)
                            .divide(CIEN, DECIMALES, BigDecimal.ROUND_HALF_DOWN);
					porcentajeCobertura = porcentajeNuevo;
                }
			} else {
				// Base es el total bruto
				if (BigDecimalUtils.zero(porcCoberturaAnterior) || idTipoCoseguro == 2L) {
					logger.info("Tipo de Cobertura: BRUTO (% sobre el bruto original)");
				}
			}

			// The percentage is divided to 17 decimals, rounding half-down, and then rounded to
			// cents half-up. For example, 35% of 200.00 gives 70.00.
			BigDecimal montoTotalCubierto = (porcentajeCobertura.multiply(base)
					.divide(CIEN, DECIMALES, BigDecimal.ROUND_HALF_DOWN)).setScale(2, BigDecimal.ROUND_HALF_UP);
			StringBuffer leyenda = new StringBuffer();
			// With a cap in place, the coverage either becomes zero once the cap has been reached,
			// or is trimmed to what fits. For example, a cap of 500 with 450 already covered and
			// 80 computed gives 50, and marks the cap as reached.
			if (montoMaximo != null)
			{
				if (cubrioMaximo) {
					montoTotalCubierto = BigDecimal.ZERO;
		            leyenda = new StringBuffer("No se pudo aplicar la cobertura de "
		                    + ApplicationConfigurationsFormatters.formatDecimal(porcentajeCobertura.abs())
		                    + "% ($" + ApplicationConfigurationsFormatters.formatDecimal(montoTotalCubierto)
		                    + " sobre una base de $" + ApplicationConfigurationsFormatters.formatDecimal(base)
		                    + ") por superar el 100% máximo por cobertura");
		            obs.append("Se aplicó una cobertura de" + ApplicationConfigurationsFormatters
		        			.formatDecimal(montoTotalCubierto));
		            logger.warn(leyenda.toString());
				} else {
					if (ovaConvenio.getMontoTotalCubierto() != null
	                	&& BigDecimalUtils.biggerThan(ovaConvenio.getMontoTotalCubierto()
	                			.add(montoTotalCubierto)
	                			, montoMaximo))
	                {
						montoTotalCubierto = montoMaximo.subtract(ovaConvenio.getMontoTotalCubierto());
						cubrioMaximo = true;
		                leyenda = new StringBuffer("No se pudo aplicar la cobertura de "
	                            + ApplicationConfigurationsFormatters.formatDecimal(porcentajeCobertura.abs())
	                            + "% ($" + ApplicationConfigurationsFormatters.formatDecimal(montoTotalCubierto)
	                            + " sobre una base de $" + ApplicationConfigurationsFormatters.formatDecimal(base)
	                            + ") por superar el 100% máximo por cobertura");
	        			obs.append("Se aplicó una cobertura de" + ApplicationConfigurationsFormatters
	        					.formatDecimal(montoTotalCubierto));
						logger.warn(leyenda.toString());
	                    // Se asigna al ítem lo que resta hasta el monto máximo.
						aplico = true;
	            	}
				}
			}
			// The coverage never exceeds the item's remaining balance. For example, 70 computed
			// against a balance of 40 becomes 40. The stored percentage is still the computed one.
			if (BigDecimalUtils.biggerThan(montoTotalCubierto, saldo))
			{
                leyenda = new StringBuffer("No se pudo aplicar la cobertura de "
                        + ApplicationConfigurationsFormatters.formatDecimal(porcentajeCobertura.abs())
                        + "% ($" + ApplicationConfigurationsFormatters.formatDecimal(montoTotalCubierto)
                        + " sobre una base de $" + ApplicationConfigurationsFormatters.formatDecimal(base)
                        + ") por superar el 100%");
                logger.warn(leyenda.toString());
                obs.append("Se aplicó una cobertura fija por el saldo de $"
                		+ ApplicationConfigurationsFormatters.formatDecimal(saldo));
                logger.warn(obs.toString());
                montoTotalCubierto = saldo;
			} else {
                obs.append("Se aplicó sobre "
                		+ ovaConvenio.getValorUnico().getTipoValor()
                		+ " una cobertura de "
                		+ ApplicationConfigurationsFormatters.formatDecimal(porcentajeCobertura.abs())
                        + "% ($" + ApplicationConfigurationsFormatters.formatDecimal(montoTotalCubierto)
                        + " sobre una base de $" + ApplicationConfigurationsFormatters.formatDecimal(base)
                        + ")");
				logger.info(obs.toString());
			}

			// A coverage that ends at zero does not count as applied, unless the cap branch above
			// already flagged it.
			if (BigDecimalUtils.nonZero(montoTotalCubierto)) {
				aplico = true;
			}

			setCoverageOrDiscount(ovaConvenio, idIC, base, porcentajeCobertura
					, montoTotalCubierto);
		}
		else if (BigDecimalUtils.nonZero(montoCoberturaUnitario))
		{
			// The fixed coverage is the unit amount times the quantity, for example 15 * 3 = 45.
			// If this exceeds the balance, it is cut to the balance, and the percentage is
			// recomputed against the full price times the quantity. Otherwise, the percentage is
			// the unit amount over the unit price.
			BigDecimal montoTotalCubierto = montoCoberturaUnitario.multiply(ovaConvenio.getCantidad(idIC));
			if (BigDecimalUtils.biggerThan(montoTotalCubierto, saldo)) {
				logger.warn("No se pudo aplicar la cobertura fija de $"
                        + ApplicationConfigurationsFormatters.formatDecimal(montoTotalCubierto)
                        + " por superar el 100%");
                obs.append("Se aplicó una cobertura fija por el saldo de $"
                		+ ApplicationConfigurationsFormatters.formatDecimal(saldo));
                logger.warn(obs.toString());
                montoTotalCubierto = saldo;
				porcentajeCobertura = montoTotalCubierto.multiply(CIEN)
					.divide(pcioUnXcantidad, DECIMALES, BigDecimal.ROUND_HALF_DOWN);
			} else {
				porcentajeCobertura = montoCoberturaUnitario.multiply(CIEN)
						.divide(precioUnitarioBase, DECIMALES, BigDecimal.ROUND_HALF_DOWN);
	            obs.append("Se aplicó una cobertura fija de $"
	            		+ ApplicationConfigurationsFormatters.formatDecimal(montoTotalCubierto)
	            		+ " (" + ApplicationConfigurationsFormatters
	            				.formatDecimal(porcentajeCobertura.abs()) + "% sobre una base de $"
                        + ApplicationConfigurationsFormatters
                        		.formatDecimal(precioUnitarioBase)
                        		+ ")");
				logger.info(obs.toString());
			}
			aplico = true;
			setCoverageOrDiscount(ovaConvenio, idIC, pcioUnXcantidad, porcentajeCobertura, montoTotalCubierto);
		} else {
			// Sin cobertura: se blanquean cobertura o descuento del ítem
			setZeroCoverageOrDiscount(ovaConvenio, idIC);
		}

		if (aplico)
		{
		    // Recording the contract-convenio here keeps aplicarContratoConvenios from applying it
		    // to any later convenio.
		    conveniosYaAplicados.put(contratoConvenio, ovaConvenio);
		}

		return aplico;
	}

	/**
	 * Depending on the entity's configuration, the coverage is stored either in the coverage
	 * fields or in the affiliate-discount fields. Both paths store the base the caller passed.
	 */
	private void setCoverageOrDiscount(OperacionValorAdapterConvenio ovaConvenio, Short nroItem
			, BigDecimal importeUnitario, BigDecimal porcentajeCobertura
			, BigDecimal montoTotalCubierto) {
		if (getContext().getManager().isCoverageAsDiscount(ovaConvenio.getEntidad())) {
			ovaConvenio.setBaseDescuento(nroItem, importeUnitario);
			ovaConvenio.setPorcentajeDescuento(nroItem, porcentajeCobertura);
			ovaConvenio.setDescuentoAfiliado(nroItem, montoTotalCubierto);
		} else {
			ovaConvenio.setBaseCobertura(nroItem, importeUnitario);
			ovaConvenio.setPorcentajeCobertura(nroItem, porcentajeCobertura);
			ovaConvenio.setMontoTotalCubierto(nroItem, montoTotalCubierto);
		}
	}

	/**
	 * Clears only the pair of fields that setCoverageOrDiscount would have written for this
	 * entity.
	 */
	private void setZeroCoverageOrDiscount(OperacionValorAdapterConvenio ovaConvenio, Short nroItem) {
		if (getContext().getManager().isCoverageAsDiscount(ovaConvenio.getEntidad())) {
			ovaConvenio.setDescuentoAfiliado(nroItem, BigDecimal.ZERO);
			ovaConvenio.setPorcentajeDescuento(nroItem, BigDecimal.ZERO);
		} else {
			ovaConvenio.setMontoTotalCubierto(nroItem, BigDecimal.ZERO);
			ovaConvenio.setPorcentajeCobertura(nroItem, BigDecimal.ZERO);
		}
	}


	/**
	 * Aplica descuentos (y recargos).
	 *
	 * @param ovaConvenio
	 * @param nroItem
	 * @param contratoConvenio
	 * @param montoDescuentoUnitario
	 * @param obs
	 * @param primerNroOcurrencia
	 * @return <CODE>true</CODE> Si hubo cambios
	 */
	private boolean aplicarDescuento(OperacionValorAdapterConvenio ovaConvenio,
	        Short nroItem, ContratoConvenio contratoConvenio,
	        TipoCoseguro tipoCoseguroDto,
	        BigDecimal porcentajeDescuento, BigDecimal montoDescuentoUnitario,
	        StringBuffer obs, Short primerNroOcurrencia)
	{
		// Items without a product, and the pharmacy-office fee product, are never discounted, so
		// this returns false and nothing changes for them.
		Producto producto = ovaConvenio.getProducto(nroItem);
	    if (producto == null || Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId()))
	    {
	        return false;
	    }

	    boolean aplico = false;

	    if (porcentajeDescuento == null) {
			porcentajeDescuento = BigDecimal.ZERO;
	    }

		BigDecimal porcDtoParaBuscarReemplazos = porcentajeDescuento;
		BigDecimal montoDtoUnitParaBuscarReemplazos = montoDescuentoUnitario;
		// contratoConvenio is null in the payment-method fallback, so the origin check is guarded
		// against null.
		if (contratoConvenio != null && contratoConvenio.isOrigenCONVENIO_ANTERIOR()) {
			OperacionValorAdapterConvenio convenioAnterior = ovaConvenio.getConvenioAnterior();
			if (convenioAnterior != null) {
				logger.info("Contrato-Convenio configurado como Origen=\"Convenio Anterior\". Tomando los descuentos de " + convenioAnterior);
				porcDtoParaBuscarReemplazos = convenioAnterior.getPorcentajeDescuento(nroItem);
				montoDtoUnitParaBuscarReemplazos = convenioAnterior.getDescuentoAfiliadoUnitario(nroItem);
			} else {
				logger.warn("Se configuró en el Contrato-Convenio el Origen=\"Convenio Anterior\" pero no hay un convenio anterior. Se toman los descuentos del Contrato configurado.");
			}
		}

	    // Sólo los descuentos porcentuales se buscan en los reemplazos
	    if (BigDecimalUtils.nullOrZero(montoDtoUnitParaBuscarReemplazos))
	    {
	    	ContratoConvenioCodigo ccc = getContext().getManager()
            	.getContratoManager().getDescuentoReemplazo(contratoConvenio, porcDtoParaBuscarReemplazos);
            if (ccc != null) {
            	porcentajeDescuento = ccc.getDescuentoDestino();
            }
        }

	    // Works on the comprobante item as it currently stands, with its quantity and unit price.
	    com.brinovik.ftpos.valores.modelo.ItemValor itemComprobante = ovaConvenio
	            .getItemConvenioPrimerValor(nroItem).getItemValorModificado();
	    BigDecimal cantidadOriginal = itemComprobante.getCantidad();
	    BigDecimal precioUnitario = itemComprobante.getPrecioUnitario();
	    BigDecimal precioUnitarioCCPB = itemComprobante.getPrecioUnitarioOriginal();
	    if (precioUnitarioCCPB != null && contratoConvenio != null
	            && contratoConvenio.equals(itemComprobante
	            .getContratoConvenioPrecioBase())) {
	        // Si el precio base fue modificado por este mismo contrato-convenio,
	        // se parte del precio original.
	        precioUnitario = precioUnitarioCCPB;
	    }

	    // Without a unit price, the gross amount stays null.
	    BigDecimal montoInicial = null;
	    if (precioUnitario != null) {
	    	montoInicial = totalBrutoItemComprobante(precioUnitario, cantidadOriginal);
	    }

	    // A null discount type means 1 (SALDO). In price-base mode with no configured type, the
	    // gross base (2) is used instead. Price-base mode never applies to prescriptions.
	    long idTipoDescuento = tipoCoseguroDto == null
					// por defecto, saldo
					? 1
					: tipoCoseguroDto.getId();
	    boolean modificaPrecioBase = contratoConvenio != null
	            && contratoConvenio
	            	.isModoAplicacionPRECIO_BASE()
	            && !ovaConvenio.isReceta();
	    if (modificaPrecioBase && tipoCoseguroDto == null) {
	    	idTipoDescuento = 2L;
	    }

	    boolean hayDescuento = BigDecimalUtils.nonZero(porcentajeDescuento)
	            || BigDecimalUtils.nonZero(montoDescuentoUnitario);
	    boolean isFormaDePago = ovaConvenio.isFormaDePago();

	    // Payment methods enter even without a discount, so that their covered amount is set from
	    // the remaining balance.
	    if (hayDescuento || isFormaDePago) {
	        // Only the first comprobante item with this occurrence number is processed, because
	        // the loop breaks after it. If none matches, nothing changes and the method returns
	        // false.
	        for (ItemValor iv : getRequest().getComprobante().getItemsValor()) {
	            if (iv.getNumeroOcurrencia().equals(nroItem)) {
	                BigDecimal base = BigDecimal.ZERO;
	                BigDecimal saldo = ovaConvenio
	                        .getSaldoRestandoCoberturasYDescuentosPrevios(nroItem);

                	// Type 2 takes the gross amount at the original quantity. Type 1 takes the
                	// gross amount at the current quantity minus the previous coverages and
                	// discounts and this convenio's own coverage: 100 * 2 = 200, minus 50 previous
                	// and 30 covered, gives a base of 120. Any other type leaves the base at zero.
                	if (idTipoDescuento == 2L) {
				    	// BRUTO: total bruto del ítem
	                	base = montoInicial;
	                } else if (idTipoDescuento == 1L) {
				        // SALDO: se descuentan las coberturas y descuentos anteriores
	                	BigDecimal cobDtosAnteriores = ovaConvenio
	                            .getCoberturasYDescuentosPrevios(nroItem);
	                    cobDtosAnteriores = cobDtosAnteriores
	                            .add(ovaConvenio.getMontoTotalCubierto(nroItem));
	                    if (precioUnitario != null) {
		                    base = totalBrutoItemComprobante(precioUnitario, ovaConvenio
		                    		.getCantidad(nroItem))
		                            .subtract(cobDtosAnteriores);
	                    }
	                }
	                BigDecimal descuentoGeneral = ovaConvenio.getDescuentoGeneral(nroItem);
                    BigDecimal descuentoAfiliado = BigDecimal.ZERO;
                    // A percentage discount is truncated to cents, so 10% of 123.45 gives 12.34. A
                    // fixed discount is taken as is, not multiplied by the quantity.
                    if (BigDecimalUtils.nonZero(porcentajeDescuento)) {
                        descuentoAfiliado = porcentajeDescuento.multiply(base)
                                .divide(CIEN, DECIMALES, BigDecimal.ROUND_HALF_DOWN)
                                .setScale(2, BigDecimal.ROUND_DOWN);
                    } else if (BigDecimalUtils.nonZero(montoDescuentoUnitario)) {
                        descuentoAfiliado = montoDescuentoUnitario;
                    }
					// The cap applies only when the balance is positive. A negative discount,
					// which is a surcharge, is never larger than a positive balance, so surcharges
					// are not cut here.
					if (BigDecimalUtils.positive(saldo)) {
	                    if (BigDecimalUtils
	                                .biggerThan(descuentoAfiliado, saldo)){
                        	descuentoAfiliado = saldo;
                        	logger.warn("No se pudo aplicar el "
                    			+ (BigDecimalUtils.positive(descuentoAfiliado)
                    				? "descuento" 
                    				: "recargo")
                    			+ " $" + ApplicationConfigurationsFormatters.formatDecimal(descuentoAfiliado)
	                        	+ " por superar el 100%");
							}
	                }
	                // What the affiliate still owes on this item: 120 - 12 - 0 gives 108.
	                BigDecimal saldoProvisorio = base.subtract(descuentoAfiliado)
	                		.subtract(descuentoGeneral);

	                /* Imputación contra el monto disponible forzado por el usuario */
	                if (ovaConvenio.isMontoForzadoPorUsuario()) {
	                	if (BigDecimalUtils.biggerOrEquals(montoDisponible, saldoProvisorio)) {
	                		montoDisponible = montoDisponible.subtract(saldoProvisorio);
	                	} else {
	                		base = montoDisponible
	                				.divide(CIEN.subtract(porcentajeDescuento).divide(CIEN
	                						, DECIMALES, BigDecimal.ROUND_HALF_DOWN)
	                						, BigDecimal.ROUND_HALF_UP)
	                				.setScale(2, BigDecimal.ROUND_HALF_UP);
	                		descuentoAfiliado = base.subtract(montoDisponible);
	                		saldoProvisorio = base.subtract(descuentoAfiliado)
	                				.subtract(descuentoGeneral);
		                	montoDisponible = BigDecimal.ZERO;
	                	}
	                }

            	    ovaConvenio.setBaseDescuento(nroItem, base);
            	    // A payment method with a principal covers exactly what the affiliate still
            	    // owes on the item.
            	    if (isFormaDePago
            	    		&& BigDecimalUtils.nonZero(ovaConvenio.getMontoPrincipal())) {
            	    	ovaConvenio.setMontoTotalCubierto(nroItem, saldoProvisorio);
            	    	BigDecimal montoTotalCubierto = ovaConvenio.getMontoTotalCubierto(nroItem);
	                	if (BigDecimalUtils.nonZero(montoTotalCubierto)) {
				        	logger.info("Se asignó a " + ovaConvenio.getDescripcionConcepto()
		            				+ " un monto de cobertura de $" 
				        			+ ApplicationConfigurationsFormatters.formatDecimal(montoTotalCubierto)
				        			+ " por el producto " + producto.getNombre() 
				        			+ " ítem " + nroItem);
				        }
            	    }
            	    ovaConvenio.setDescuentoAfiliado(nroItem, descuentoAfiliado);
            	    ovaConvenio.setPorcentajeDescuento(nroItem, porcentajeDescuento);

		            // The observation is written, and the call counts as applied, only when the
		            // discount is nonzero.
		            if (BigDecimalUtils.nonZero(descuentoAfiliado)) {
		            	if (BigDecimalUtils.nonZero(porcentajeDescuento)) {
		            		obs.append("Se aplicó un "
			            		+ (BigDecimalUtils
		            					.positive(descuentoAfiliado)
	                				? "descuento" : "recargo"))
		            			.append(" de $" + ApplicationConfigurationsFormatters
		            					.formatDecimal(descuentoAfiliado.abs()))
		                        .append(" (" + ApplicationConfigurationsFormatters
		                        		.formatDecimal(porcentajeDescuento.abs()) + "% sobre una base de $"
		                                + ApplicationConfigurationsFormatters
		                                		.formatDecimal(base)
		                                		+ ")");
		            	} else if (BigDecimalUtils.nonZero(montoDescuentoUnitario)) {
		            		obs.append("Se aplicó un "
		            			+ (BigDecimalUtils
		            					.positive(descuentoAfiliado)
		                				? "descuento" : "recargo"))
		                		.append(" fijo de $" + ApplicationConfigurationsFormatters
		                				.formatDecimal(descuentoAfiliado.abs()))
		            			.append(" sobre una base de $" 
		                                + ApplicationConfigurationsFormatters
		                                		.formatDecimal(base)
		                                		+ ")");
						}
		        		logger.info(obs.toString());
		        		aplico = true;
		            }

	            	/* La base se suma una sola vez por ítem al nuevo monto principal */
	            	if (BigDecimalUtils.nonZero(base)
	            			&& !montoAplicado(ovaConvenio, nroItem)) {
						nuevoMontoPrincipal = nuevoMontoPrincipal.add(base);
				        calculoMontoPrincipal.append("+Base ").append(base);
				        agregarMontoAplicado(ovaConvenio, nroItem);
	            	}

	            	/* Descuentos para restar sobre saldo */
					if (BigDecimalUtils.nonZero(descuentoAfiliado)) {
	                    nuevoMontoPrincipal = nuevoMontoPrincipal
	                            .subtract(descuentoAfiliado);
	            		calculoMontoPrincipal.append("-DtoAfi ").append(descuentoAfiliado);
	                }
	            	if (BigDecimalUtils.nonZero(descuentoGeneral)) {
	                    nuevoMontoPrincipal = nuevoMontoPrincipal.subtract(descuentoGeneral);
		            	calculoMontoPrincipal.append("-DtoGral ").append(descuentoGeneral);
	                }

	                // In price-base mode the discount moves out of the affiliate discount and into
	                // the item's price. Its unit share is discount / quantity, so 12 over 2 units
	                // lowers the price by 6. The running principal has already been reduced above.
	                if (modificaPrecioBase) {
	                    /* El descuento se integra al precio base del ítem */
	                    ovaConvenio.setDescuentoAfiliado(nroItem, BigDecimal.ZERO);
                        ovaConvenio.setDescuentoPrecioBase(nroItem, descuentoAfiliado);

                        BigDecimal descuentoAfiliadoUnitario = descuentoAfiliado
                        		.divide(ovaConvenio.getCantidad(nroItem), DECIMALES, BigDecimal.ROUND_HALF_DOWN);
	                    itemComprobante.agregarDescuentoAPrecioBase(descuentoAfiliadoUnitario, contratoConvenio);
	                    logger.warn("¡El "
	                			+ (BigDecimalUtils.positive(descuentoAfiliado)
		            					? "descuento" : "recargo")
		            			+ " se integró al precio, el cual quedó en $"
	                            + itemComprobante.getPrecioUnitario() + "! ");
	                }

					// forma de pago: se integran las percepciones calculadas
					BigDecimal importePercepcionIIBB = BigDecimal.ZERO;
					BigDecimal importePercepcionIVA = BigDecimal.ZERO;
					// Perceptions are added once per convenio, while processing item number 1 or
					// the first occurrence number, not once per item.
					if (isFormaDePago
							&& !percepcionesAgregadas
							&& (nroItem.shortValue() == 1
							|| nroItem == primerNroOcurrencia
							|| nroItem.equals(primerNroOcurrencia)))
					{
						percepcionesAgregadas = true;
						importePercepcionIIBB = ovaConvenio.getOperacionAdapter().getComprobante()
								.getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
						if (BigDecimalUtils.nonZero(importePercepcionIIBB)) {
							nuevoMontoPrincipal = nuevoMontoPrincipal
									.add(importePercepcionIIBB);
						}
						importePercepcionIVA = ovaConvenio.getOperacionAdapter().getComprobante()
								.getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_TOTAL);
						if (BigDecimalUtils.nonZero(importePercepcionIVA)) {
							nuevoMontoPrincipal = nuevoMontoPrincipal
									.add(importePercepcionIVA);
						}
					}
					// Stops after the matching comprobante item.
					break;
				}
	        }
	    }
	    // Records the contract-convenio as applied, and copies its discount-printing setting onto
	    // the convenio's single value when there is one.
	    if (aplico)
        {
            conveniosYaAplicados.put(contratoConvenio, ovaConvenio);
            if (ovaConvenio.getValorUnico() != null) {
            	ovaConvenio.getValorUnico()
            		.setImpresionDescuento(
							contratoConvenio.getImpresionDescuento());
            }
        }
	    return aplico;
	}

	/**
	 * Price times quantity, rounded half-up to the item total scale. For example, 10.005 * 3 gives
	 * 30.015, which rounds to 30.02 when that scale is 2.
	 */
	static BigDecimal totalBrutoItemComprobante(BigDecimal precioUnitario, BigDecimal cantidad) {
		return precioUnitario
				.multiply(cantidad)
				.setScale(ItemValor.DECIMALES_TOTAL_ITEM, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Depends on montoPorConvenioAplicado having been created in aplicarContratoConvenios. Null
	 * arguments are ignored.
	 */
	private void agregarMontoAplicado(OperacionValorAdapterConvenio
			ovaConvenio, Short nroItem) {
		if (ovaConvenio == null || nroItem == null) {
			return;
		}
		if (montoPorConvenioAplicado.get(ovaConvenio) == null) {
			List<Short> items = new ArrayList<Short>();
			items.add(nroItem);

			montoPorConvenioAplicado.put(ovaConvenio, items);
		} else {
			montoPorConvenioAplicado.get(ovaConvenio).add(nroItem);
		}
	}

	/**
	 * Returns true only if the item number was already recorded for this convenio. Null arguments
	 * give false.
	 */
	private boolean montoAplicado(OperacionValorAdapterConvenio ovaConvenio, Short nroItem) {
		if (ovaConvenio == null || nroItem == null) {
			return false;
		}
		List<Short> items = montoPorConvenioAplicado.get(ovaConvenio);
		if (items != null) {
			for (Short item : items) {
				if (item.equals(nroItem)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the contract-convenio's condition against the operation's entities, the operation and
	 * the item.
	 */
	private boolean validaCondicion(ContratoConvenio contratoConvenio,
	        List<Entidad> entidadesOperacion, Operacion operacion,
	        ItemConvenio itemConvenio) {
	    return CondicionHelper.validaCondicion(contratoConvenio.getCondicion(),
	            Parametro.getManagerInstance(), entidadesOperacion, operacion,
	            itemConvenio, getContext().getManager().getContratoManager());
	}

	/**
	 * Aplica las promociones.
	 *
	 * @param promocionManager
	 * @param operacionAdapter
	 * @param numerosDeOcurrencia
	 * @param entidadesOperacion
	 */
	private void aplicarPromociones(IPromocionManager promocionManager,
	        OperacionAdapter operacionAdapter, List<Short> numerosDeOcurrencia,
	        List<Entidad> entidadesOperacion) {
	    // Only promotion convenios are handled, and only when the operation carries a promotion
	    // context. Each one gets the item numbers that meet its condition and a base amount for
	    // each unit from the manager.
	    for (OperacionValorAdapterConvenio ovaConvenio : getContext()
	            .getConvenios()) {
			if (ovaConvenio.isPromocion()
					&& operacionAdapter.getContextoPromocion() != null) {
				List<Short> numerosDeOcurrenciaCondicionValida = getNumerosDeOcurrenciaCondicionValida(
						numerosDeOcurrencia, entidadesOperacion, ovaConvenio,
						operacionAdapter, promocionManager);
				Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor = promocionManager
						.getMapBaseXUnidadItemValor(ovaConvenio);
				aplicarPromocion(ovaConvenio, promocionManager,
				        operacionAdapter, numerosDeOcurrenciaCondicionValida,
				        mapBaseXUnidadItemValor);
			}
		}
	}

	/**
	 * Devuelve los números de ocurrencia de los ítems que cumplen la condición de la promoción.
	 *
	 * @param numerosDeOcurrencia
	 * @param entidadesOperacion
	 * @param ovaPromocion
	 * @param operacionAdapter
	 * @param promocionManager
	 * @return
	 */
	private List<Short> getNumerosDeOcurrenciaCondicionValida(
	        List<Short> numerosDeOcurrencia,
	        List<Entidad> entidadesOperacion,
	        OperacionValorAdapterConvenio ovaPromocion,
	        OperacionAdapter operacionAdapter,
	        IPromocionManager promocionManager) {
		// Keeps, in the original order, the items whose promotion item exists and meets the
		// promotion's condition. If the promotion has no usage record, the list stays empty. The
		// double cast through Object is needed to reach the promotion type of the single convenio.
		List<Short> numerosDeOcurrenciaCondicionValida = new ArrayList<Short>(
			    0);
		for (Short nroIC : numerosDeOcurrencia) {
		    ItemPromocion itemPromocion = (ItemPromocion) ovaPromocion
		    							.getItemConvenioPrimerValor(nroIC);
		    PromocionPrioridad pu = ((Promocion) (Object) ovaPromocion
		                                .getConvenioUnico()).getPromoUso();
		    if (itemPromocion != null
		            && pu != null
		            && promocionManager.validaCondicion(pu, entidadesOperacion,
		                    operacionAdapter.getOperacion(), itemPromocion)) {
		        numerosDeOcurrenciaCondicionValida.add(nroIC);
		    }
		}
		return numerosDeOcurrenciaCondicionValida;
	}

	private void aplicarPromocion(OperacionValorAdapterConvenio ovaPromocion,
			IPromocionManager promocionManager, OperacionAdapter operacionAdapter,
			List<Short> numerosDeOcurrenciaCondicionValida,
			Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor) {
		// The accumulated discount map is built from the base map. Per-item values are written
		// only when the manager reports that the promotion applied.
		ContextoPromocion contextoPromocion = operacionAdapter
		        .getContextoPromocion();
		PromocionPrioridad pu = ((Promocion) (Object) ovaPromocion
				.getConvenioUnico()).getPromoUso();

		Map<UnidadItemValor, BigDecimal> mapDtoAcumXUnidadItemValor = promocionManager.getMapDtoAcumXUnidadItemValor(
						mapBaseXUnidadItemValor);

		logger.debug("Analizando Promoción: "
		        + pu.detallePromocionConCantidadVecesAplica(contextoPromocion
		                .getCantidadVecesAplica(pu.getId())));
		StringBuffer obs = new StringBuffer();
		if (promocionManager.aplicarPromocion(pu, numerosDeOcurrenciaCondicionValida,
		        mapBaseXUnidadItemValor, mapDtoAcumXUnidadItemValor,
				contextoPromocion,
		        ovaPromocion, obs)) {
			aplicarDescuentosPromocion(pu, ovaPromocion, numerosDeOcurrenciaCondicionValida,
					mapBaseXUnidadItemValor, mapDtoAcumXUnidadItemValor, obs);
		}
	}


	private void aplicarDescuentosPromocion(PromocionPrioridad pu,
	        OperacionValorAdapterConvenio ovaPromocion,
	        List<Short> numerosDeOcurrenciaCondicionValida,
	        Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor,
	        Map<UnidadItemValor, BigDecimal> mapDtoAcumXUnidadItemValor,
			StringBuffer obs) {
		// Sums the unit-level bases and discounts into one value for each occurrence number. For
		// example, two units of item 2 with bases of 50 and 50 and discounts of 10 and 0 give a
		// base of 100 and a discount of 10.
		Map<Short, BigDecimal> baseXItemValor = new HashMap<Short, BigDecimal>(
		        numerosDeOcurrenciaCondicionValida.size());
		Map<Short, BigDecimal> dtoAcumXItemValor = new HashMap<Short, BigDecimal>(
				numerosDeOcurrenciaCondicionValida.size());
		for (Map.Entry<UnidadItemValor, BigDecimal> e : mapBaseXUnidadItemValor
		        .entrySet()) {
			Short nroIP = e.getKey().getNumeroOcurrencia();
			BigDecimal baseAcum = baseXItemValor.get(nroIP);
			if (baseAcum == null) {
				baseAcum = BigDecimal.ZERO;
				baseXItemValor.put(nroIP, baseAcum);
			}
			baseXItemValor.put(nroIP, baseAcum.add(e.getValue()));
		}
		for (Map.Entry<UnidadItemValor, BigDecimal> e : mapDtoAcumXUnidadItemValor
		        .entrySet()) {
			Short nroIP = e.getKey().getNumeroOcurrencia();
			BigDecimal dtoAcum = dtoAcumXItemValor.get(nroIP);
			if (dtoAcum == null) {
				dtoAcum = BigDecimal.ZERO;
				dtoAcumXItemValor.put(nroIP, dtoAcum);
			}
			dtoAcumXItemValor.put(nroIP, dtoAcum.add(e.getValue()));
		}
		// Writes the base and discount of each qualifying item. An item with no unit entries gets
		// null values. The observation is set only for a nonzero discount.
		for (Short nroItem : numerosDeOcurrenciaCondicionValida) {

			BigDecimal base = baseXItemValor.get(nroItem);
			BigDecimal descuentoAfiliado = dtoAcumXItemValor.get(nroItem);

			ovaPromocion.setBaseDescuento(nroItem, base);
			ovaPromocion.setDescuentoAfiliado(nroItem, descuentoAfiliado);
			if (BigDecimalUtils.nonZero(descuentoAfiliado)) {
            	obs.append("Se aplicó un " 
            		+ (BigDecimalUtils
	            			.positive(descuentoAfiliado)
            				? "descuento" : "recargo"))
        			.append(" de $" + ApplicationConfigurationsFormatters
        				.formatDecimal(descuentoAfiliado.abs()))
                    .append(" sobre una base de $"
                            + ApplicationConfigurationsFormatters
                            		.formatDecimal(base)
                            		+ ")");
        		logger.info(obs.toString());
	            ovaPromocion.setObservacion(nroItem, "Promoción '" + pu.toString() + "': " + obs.toString());
			}

            // The running principal is null if no convenio has been processed yet in this run.
            if (nuevoMontoPrincipal == null) {
            	nuevoMontoPrincipal = BigDecimal.ZERO;
            }
            if (BigDecimalUtils.nonZero(base)) {
                nuevoMontoPrincipal = nuevoMontoPrincipal.add(base);
                calculoMontoPrincipal.append("+Base ").append(base);
            }
            if (BigDecimalUtils.nonZero(descuentoAfiliado)) {
                nuevoMontoPrincipal = nuevoMontoPrincipal.subtract(descuentoAfiliado);
                calculoMontoPrincipal.append("-DtoAfi ").append(descuentoAfiliado);
            }
        }

		// Para el tipo de descuento 1, se resta de la base de cada unidad el descuento acumulado
		if (1 == pu.getTipoDescuentoPromocion())
        {
			for (UnidadItemValor uiv : mapBaseXUnidadItemValor.keySet()) {
				mapBaseXUnidadItemValor.put(uiv, mapBaseXUnidadItemValor
						.get(uiv).subtract(mapDtoAcumXUnidadItemValor.get(uiv)));
			}
        }
	}

	/**
	 * Calcula los honorarios de oficina de farmacia del comprobante, si corresponden.
	 *
	 * @param operacionAdapter
	 *            Operación.
	 */
	private void aplicarHonorariosOficinaFarmacia(OperacionAdapter operacionAdapter) {
		// Runs after both convenio passes and the promotions. The manager decides whether the
		// comprobante needs fees, and calculates them.
		IHonorarioOficinaFarmaciaManager hofManager
			= getContext().getManager().getHonorarioOficinaFarmaciaManager();
		Valor comprobante = operacionAdapter.getComprobante();
		if (hofManager.aplicaHonorarios(comprobante))
		{
			 hofManager.calcularHonorarios(comprobante);
		}
	}



}
