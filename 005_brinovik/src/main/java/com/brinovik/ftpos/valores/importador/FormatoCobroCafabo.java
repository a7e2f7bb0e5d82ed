/*
 * Imports semicolon-separated CSV rows of settlement collections and turns each row into a
 * ComprobanteLiqOS value with its amount concepts attached. init fixes the column index of every
 * field. obtenerValor reads one record through those indexes into a CobroCafabo, and
 * crearValoresGenericos keeps one such object per record. obtenerValoresModelo then builds a
 * comprobante from each object, adds fifteen concepts, and maps the comprobante to an empty list.
 * The constructor calls init right after the superclass constructor, so the indexes are set before
 * any record is read.
 */
package com.brinovik.ftpos.valores.importador;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiqOS;
import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.CobroCafabo;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class FormatoCobroCafabo extends FormateadorValorGenerico {

	public FormatoCobroCafabo(InputStream inputStream, ImportadorManager importadorManager) {
		super(inputStream, importadorManager);
		// The column indexes are assigned here, so they must be set before obtenerValor reads a
		// record.
		init();
	}

	@Override
	public void init() {
		// Zero-based positions in the CSV row. The same constants are passed as the last argument
		// of crearValorConceptoDummy, so renumbering a column also changes what each concept
		// receives.
		CODIGO_EXTERNO = 0;
		IDCBTE = 1;
		CODIFICACION = 2;
		FECHA = 3;
		CODIGO_EXTERNO_NODO_CREACION = 4;
		CUOTA = 5;
		GASTO= 6;	
		CONCEPTO_GASTOS = 7;
		CONCEPTO_OTROS_DESCUENTOS= 8;
		PORCIENTO= 9;
		CONCEPTO_BONIFICACION= 10;
		CONCEPTO_DEBITO= 11;
		CONCEPTO_CREDITO= 12;
		CONCEPTO_NOTA_CREDITO= 13;
		IMPUESTOS= 14;
		AUDITORIA= 15;
		CESION= 16;
		TOTAL_COMP_LIQUIDACION_OS= 17;
		TOTAL_NETO= 18;
		TIPO_MOVIMIENTO= 19;
		FECHA_RETIRO= 20;
		TIPO_COMPROBANTE= 21;
		CONCEPTO_GASTOS_CON_COMPROBANTE= 22;
	}

	@Override
	public List<CobroCafabo> crearValoresGenericos(CSVParser csvParser) {
		List<CobroCafabo> valores = new ArrayList<CobroCafabo>();
		// Every record yields one object, with no filtering. A record with fewer than 23 fields
		// makes record.get throw, which stops the whole list.
		for (CSVRecord csvRecord : csvParser) {
			valores.add(obtenerValor(csvRecord));
		}
		return valores;
	}

	@Override
	protected CobroCafabo obtenerValor(CSVRecord record) {
		String idComprobante = record.get(IDCBTE);
		String codigoExterno = record.get(CODIGO_EXTERNO);
		String codificacion = record.get(CODIFICACION);
		// parsearFecha may return null, either for the "/  /" marker or after a logged parse
		// error.
		Calendar fecha= parsearFecha(record,FECHA,FORMATO_FECHA_SLASH);
		String codigoExternoNodoCreacion = record.get(CODIGO_EXTERNO_NODO_CREACION);
		BigDecimal conceptoCuota = convertirAnumero(record.get(CUOTA));
		BigDecimal conceptoGasto = convertirAnumero(record.get(GASTO));
		BigDecimal conceptoGastos = convertirAnumero(record.get(CONCEPTO_GASTOS));
		BigDecimal conceptoOtrosDescuentos = convertirAnumero(record.get(CONCEPTO_OTROS_DESCUENTOS));
		BigDecimal conceptoPorciento = convertirAnumero(record.get(PORCIENTO));
		BigDecimal conceptoBonificacion = convertirAnumero(record.get(CONCEPTO_BONIFICACION));
		BigDecimal conceptoDebito = convertirAnumero(record.get(CONCEPTO_DEBITO));
		BigDecimal conceptoCredito = convertirAnumero(record.get(CONCEPTO_CREDITO));
		BigDecimal conceptoNotaCredito= convertirAnumero(record.get(CONCEPTO_NOTA_CREDITO));
		BigDecimal conceptoImpuestos = convertirAnumero(record.get(IMPUESTOS));
		BigDecimal conceptoAuditoria = convertirAnumero(record.get(AUDITORIA));
		BigDecimal conceptoCesion = convertirAnumero(record.get(CESION));
		BigDecimal conceptoTotalCompLiquidacionOS = convertirAnumero(record.get(TOTAL_COMP_LIQUIDACION_OS));
		BigDecimal conceptoTotalNeto = convertirAnumero(record.get(TOTAL_NETO));
		String tipoMovimiento = record.get(TIPO_MOVIMIENTO);
		Calendar fechaRetiro= parsearFecha(record,FECHA_RETIRO,FORMATO_FECHA_SLASH);
		String tipoComprobante = record.get(TIPO_COMPROBANTE);
		BigDecimal conceptoGastosConComprobante = convertirAnumero(record.get(CONCEPTO_GASTOS_CON_COMPROBANTE));

		// The argument order here differs from the column order. fechaRetiro follows fecha,
		// porciento comes before the gastos amounts, and gastos con comprobante comes before
		// impuestos, so match the constructor and not init when editing.
		return new CobroCafabo(idComprobante, codigoExterno, codificacion, fecha, fechaRetiro, codigoExternoNodoCreacion,
			conceptoCuota, conceptoGasto, conceptoPorciento, conceptoGastos, conceptoOtrosDescuentos,
			conceptoBonificacion, conceptoDebito, conceptoCredito, conceptoNotaCredito, conceptoGastosConComprobante, 
			conceptoImpuestos, conceptoAuditoria,conceptoCesion, conceptoTotalCompLiquidacionOS,
			conceptoTotalNeto, tipoMovimiento, tipoComprobante);
	}

    @Override
    public Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valoresFormateados) {
	Map<Valor, List<String>> valores = new HashMap<Valor, List<String>>();
	// This unchecked cast only holds when the list was produced by crearValoresGenericos. Any
	// other element type fails inside the loop with a ClassCastException.
	for (CobroCafabo valorGenerico : (List<CobroCafabo>) valoresFormateados) {
	    ComprobanteLiqOS clos = crearComprobanteLiqOS(valorGenerico);
	    agregarConceptos(clos, valorGenerico);
	    // The value list is always empty for rows from this format.
	    valores.put(clos, new ArrayList<String>());
	}
	return valores;
    }

    private ComprobanteLiqOS crearComprobanteLiqOS(CobroCafabo valorGenerico) {
	// The value manager creates the comprobante from the liquidation type id, and the result is
	// cast. Its principal amount comes from the TOTAL_COMP_LIQUIDACION_OS column, not from
	// TOTAL_NETO.
	ComprobanteLiqOS clos = (ComprobanteLiqOS) importadorManager.getValorManager().crearValor(TipoValor.ID_COMPROBANTE_LIQUIDACION_OBRA_SOCIAL);
	Nodo nodo = crearNodo(valorGenerico);
	String codigoExterno = generarCodigoExterno(valorGenerico);
	clos.setCodigoExterno(codigoExterno);
	clos.setNodoCreacion(nodo);
	// Creation and modification both point to the single node built from the row.
	clos.setNodoModificacion(nodo);
	clos.setCodificacion(valorGenerico.getCodificacion());
	clos.setFechaEmision(valorGenerico.getFecha());
	clos.setMontoPrincipal(valorGenerico.getTotalCompLiquidacionOS());
	// Every imported comprobante starts in the INGRESADO state.
	clos.setEstado(new EstadoValor(EstadoValor.INGRESADO));
	clos.setObservaciones(generarObservacion(valorGenerico));
	return clos;
    }

    private void agregarConceptos(ComprobanteLiqOS clos, CobroCafabo valorGenerico) {
	// Each amount column except the plain dates and texts becomes a labelled concept carrying its
	// column index, CUOTA and PORCIENTO included.
	Set<ValorConcepto> valoresConceptos = new HashSet<ValorConcepto>();
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getCuota(), "CUOTA",CUOTA));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getGasto(), "GASTO",GASTO));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getConceptoGastos(), "GASTOS",CONCEPTO_GASTOS));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getConceptoOtrosDescuentos(), "OTROS DESCUENTOS",CONCEPTO_OTROS_DESCUENTOS));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getPorciento(), "PORCIENTO",PORCIENTO));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getConceptoBonificacion(), "BONIFICACION",CONCEPTO_BONIFICACION));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getConceptoDebito(), "DEBITO",CONCEPTO_DEBITO));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getConceptoCredito(), "CREDITO",CONCEPTO_CREDITO));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getConceptoNotaCredito(), "NOTA DE CREDITO",CONCEPTO_NOTA_CREDITO));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getImpuestos(), "IMPUESTOS",IMPUESTOS));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getAuditoria(), "AUDITORIA",AUDITORIA));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getCesion(), "CESION",CESION));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getTotalCompLiquidacionOS(), "TOTAL COMP LIQ OS.",TOTAL_COMP_LIQUIDACION_OS));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getTotalNeto(), "TOTAL NETO",TOTAL_NETO));
	valoresConceptos.add(crearValorConceptoDummy(clos, valorGenerico.getConceptoGastosConComprobante(), "GASTOS CON COMPROBANTES.",CONCEPTO_GASTOS_CON_COMPROBANTE));
	clos.setValoresConcepto(valoresConceptos);
    }

    private Calendar parsearFecha(CSVRecord record, Integer numeroColumna, String formato) {
	Calendar fecha = null;
	try {
	    // A column holding exactly "/  /" counts as an empty date and returns null without
	    // parsing. Any other unparsable text is logged and also leaves null, so callers cannot
	    // tell the two cases apart.
	    if (record.get(numeroColumna).equals("/  /")) {
		return null;
	    }
	    fecha = getFecha(record.get(numeroColumna), formato);
	} catch (ParseException e) {
	    logger.error("No pudo parsear la fecha: " + record.get(numeroColumna));
	}
	return fecha;
    }

    private String generarCodigoExterno(CobroCafabo valorGenerico) {
	// For example, codigoExterno "A12" with idComprobante "345" gives "A12-345".
	return valorGenerico.getCodigoExterno() + "-" + valorGenerico.getIdComprobante();
    }

    private String generarObservacion(CobroCafabo valorGenerico) {
	// Values are concatenated as they are. A null amount prints "null", and fechaRetiro is a
	// Calendar, so it prints Calendar.toString rather than a formatted date.
	return "Id Comprobante:" + valorGenerico.getIdComprobante() + ", cuotas:" + valorGenerico.getCuota() + ", porciento:" + valorGenerico.getPorciento() + ", cesion:"
		+ valorGenerico.getCesion() + ", fecha retiro:" + valorGenerico.getFechaRetiro() + ", tipo compobante:" + valorGenerico.getTipoComprobante() + ", total neto:"
		+ valorGenerico.getTotalNeto();
    }

	@Override
	public char getDelimitador() {
		// Fields in this format are separated by semicolons rather than commas.
		return ';';
	}
}
