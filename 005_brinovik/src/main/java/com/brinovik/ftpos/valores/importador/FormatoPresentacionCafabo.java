/*
 * Reads semicolon-separated rows of seventeen columns and turns each row into a
 * PresentacionSinReceta valor carrying an obra social, a plan, a creation node, a composed
 * codification and concept amounts. The constructor runs init after the superclass constructor, so
 * every column index is set on the instance. crearValoresGenericos builds one PresentacionCafabo
 * per CSV record through obtenerValor. obtenerValoresModelo then converts each of those into a
 * valor, using the ImportadorManager passed in for entity types, currency and valor creation.
 */
package com.brinovik.ftpos.valores.importador;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.PresentacionSinReceta;
import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.PresentacionCafabo;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.modelo.Moneda;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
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

/**
 * Clase encargada de leer archivos en formato valor generico de Cafabo y generar una lista
 * de valoresModelo.
 */
public class FormatoPresentacionCafabo extends FormateadorValorGenerico {

	/**
	 * Subtype ids that tag the ValorConcepto entries built in agregarConceptos, one per amount
	 * column plus one for the recipe count.
	 */
	public static final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_BRUTO = 1111L;
	public static final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_NETO = 1152L;
	public static final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_BONIFICACIONES = 5140L;
	public static final Long SUBTIPO_VALOR_CONCEPTO_TOTAL_CANTIDAD_RECETA = 1153L;
	/**
	 * A date cell equal to this text is treated as blank, and the emission date stays null.
	 */
	private static final String EMPTY_DATE_INDICATOR = "/  /";

	public FormatoPresentacionCafabo(InputStream inputStream, ImportadorManager importadorManager) {
		super(inputStream, importadorManager);
		init();
	}

	// Indice por columna del archivo.
	@Override
	public void init() {
		// Zero-based column positions; obtenerValor reads every field through these indexes, so a
		// change in column order is handled here.
		IDCBTE = 0;
		NRO_COMPROBANTE = 1;
		ENTIDAD = 2;
		CODIGO_PLAN = 3;
		ENTIDAD2 = 4;
		FECHA = 5;
		CODIGO_EXTERNO_NODO_CREACION = 6;
		NODO_CREACION = 7;
		CUIT = 8;
		CONCEPTO_TOTAL_NETO = 9;
		CONCEPTO_TOTAL_BRUTO = 10;
		CONCEPTO_BONIFICACION_EXTERNA = 11;
		CODIGO_EXTERNO = 12;
		TIPO_MOVIMIENTO = 13;
		CODIFICACION = 14;
		PERIODO = 15;
		CANTIDAD = 16;
	}

	@Override
	public List<PresentacionCafabo> crearValoresGenericos(CSVParser csvParser) {
		// One element per record, in file order; any header skipping depends on how the parser
		// passed in was configured.
		List<PresentacionCafabo> valores = new ArrayList<>();
		for (CSVRecord csvRecord : csvParser) {
			valores.add(obtenerValor(csvRecord));
		}
		return valores;
	}

	@Override
	protected PresentacionCafabo obtenerValor(CSVRecord record) {
		String idComprobante = record.get(IDCBTE);
		// The voucher-number column is kept as the obra social's external code; crearObraSocial
		// reads it back through getNroComprobante.
		String codigoExternoObraSocial = record.get(NRO_COMPROBANTE);
		String obraSocial = record.get(ENTIDAD);
		String codigoPlan = record.get(CODIGO_PLAN);
		String planObraSocial = record.get(ENTIDAD2);
		Calendar fecha = null;
		String fechaCsv = record.get(FECHA);
		// A parse failure is only logged, so the record is still built, with a null date.
		if(!EMPTY_DATE_INDICATOR.equals(fechaCsv)) {
			try {
				fecha = getFecha(fechaCsv, FORMATO_FECHA_SLASH);
			} catch (ParseException e) {
				logger.error("No se pudo parsear la fecha: " + fechaCsv, e);
			}
		}
		String codigoExternoNodoCreacion = record.get(CODIGO_EXTERNO_NODO_CREACION);
		String nodoCreacion = record.get(NODO_CREACION);
		String cuit = record.get(CUIT);
		BigDecimal conceptoTotalNeto = convertirAnumero(record.get(CONCEPTO_TOTAL_NETO));
		BigDecimal conceptoTotalBruto = convertirAnumero(record.get(CONCEPTO_TOTAL_BRUTO));
		BigDecimal conceptoBonificacionExterna = convertirAnumero(record.get(CONCEPTO_BONIFICACION_EXTERNA));
		String codigoExterno = record.get(CODIGO_EXTERNO);
		String tipoMovimiento = record.get(TIPO_MOVIMIENTO);
		String codificacion = record.get(CODIFICACION);
		String periodo = record.get(PERIODO);
		// Kept as raw text; it is cleaned and parsed into a number later, in agregarConceptos.
		String cantidadRecetas = record.get(CANTIDAD);
		
		return new PresentacionCafabo(idComprobante, codigoExternoObraSocial, obraSocial, codigoPlan, 
				planObraSocial, fecha, codigoExternoNodoCreacion, nodoCreacion, cuit, conceptoTotalNeto, 
				conceptoTotalBruto, conceptoBonificacionExterna, codigoExterno, tipoMovimiento, codificacion, 
				periodo, cantidadRecetas);
	}

	@Override
	public Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valoresFormateados) {
		// Each parsed record maps to its new valor with an empty string list.
		Map<Valor, List<String>> valores = new HashMap<Valor, List<String>>();
		// The cast assumes the list holds PresentacionCafabo items, as crearValoresGenericos
		// produces.
		for (PresentacionCafabo presentacionCafabo : (List<PresentacionCafabo>) valoresFormateados) {
			PresentacionSinReceta psr = crearPresentacionSinReceta(presentacionCafabo);
			agregarConceptos(psr, presentacionCafabo);
			valores.put(psr, new ArrayList<String>());
		}
		return valores;
	}
	
	private PresentacionSinReceta crearPresentacionSinReceta(PresentacionCafabo presentacionCafabo) {
		// The manager creates the valor from the type id, and the result is cast to the sin-receta
		// subtype.
		PresentacionSinReceta psr = (PresentacionSinReceta) importadorManager.getValorManager().crearValor(TipoValor.ID_PRESENTACION_SIN_RECETA);
		// El nro de comprobante se utiliza como codigo externo de la obra social
		EntidadThin os = crearObraSocial(presentacionCafabo);
		psr.setEntidad(os);
		EntidadThin pos = crearPlanObraSocial(presentacionCafabo);
		psr.setEntidadSecundaria(pos);
		// The same node serves as both the creation node and the modification node.
		Nodo nodo = crearNodo(presentacionCafabo);
		psr.setNodoCreacion(nodo);
		psr.setNodoModificacion(nodo);
		psr.setFechaEmision(presentacionCafabo.getFecha());
		// Example: idComprobante "A12", codificacion "0005", periodo "2" gives "A12-0005/2". Any
		// periodo other than "1" or "2" leaves "A12-0005".
		String codificacion = presentacionCafabo.getIdComprobante() + "-" + presentacionCafabo.getCodificacion(); 
		String quincena = presentacionCafabo.getPeriodo();
		if(quincena.equals("1") || quincena.equals("2")) {
			codificacion += "/" + quincena;
		}
		psr.setCodificacion(codificacion);
		// New valores start in state INGRESADO, with the default currency looked up by id.
		psr.setEstado(new EstadoValor(EstadoValor.INGRESADO));
		psr.setMoneda(importadorManager.getMonedaManager().findById(Moneda.MONEDA_DEFAULT));
		// The movement type column is stored as the valor's observations.
		psr.setObservaciones(presentacionCafabo.getTipoMovimiento());
		psr.setCodigoExterno(presentacionCafabo.getCodigoExterno());
		// The main amount is the net total, the same figure as the net concept.
		psr.setMontoPrincipal(presentacionCafabo.getConceptoTotalNeto());
		return psr;
	}

	/**
	 * Name comes from the entity column, code from the CUIT and external code from the voucher
	 * number. The obra social entity type is looked up on every call.
	 */
	public EntidadThin crearObraSocial(PresentacionCafabo presentacionCafabo) {
		EntidadThin os = new EntidadThin();
		os.setNombre(presentacionCafabo.getEntidad());
		os.setCodigo(presentacionCafabo.getCuit());
		os.setCodigoExterno(presentacionCafabo.getNroComprobante());
		TipoEntidad tipoEntidad = importadorManager.getGenericEntidadManager().getTipoEntidadManager().findById(TipoEntidad.ID_OBRAS_SOCIALES);
		os.setTipoEntidad(tipoEntidad);
		return os;
	}

	/**
	 * Only the name and the external code (the plan code column) are set; no internal code is
	 * assigned.
	 */
	public EntidadThin crearPlanObraSocial(PresentacionCafabo presentacionCafabo) {
		EntidadThin pos = new EntidadThin();
		pos.setNombre(presentacionCafabo.getEntidad2());
		pos.setCodigoExterno(presentacionCafabo.getCodigoPlan());
		TipoEntidad tipoEntidad = importadorManager.getGenericEntidadManager().getTipoEntidadManager().findById(TipoEntidad.ID_PLANES_OBRAS_SOCIALES);
		pos.setTipoEntidad(tipoEntidad);
		return pos;
	}

	private void agregarConceptos(PresentacionSinReceta psr, PresentacionCafabo presentacionCafabo) {
		Set<ValorConcepto> valoresConceptos = new HashSet<ValorConcepto>();
		// Net, gross and external bonus concepts are always added. The quantity concept is added
		// only when its text parses.
		valoresConceptos.add(crearValorConcepto(psr, presentacionCafabo.getConceptoTotalNeto(), SUBTIPO_VALOR_CONCEPTO_TOTAL_NETO));
		valoresConceptos.add(crearValorConcepto(psr, presentacionCafabo.getConceptoTotalBruto(), SUBTIPO_VALOR_CONCEPTO_TOTAL_BRUTO));
		valoresConceptos.add(crearValorConcepto(psr, presentacionCafabo.getConceptoBonificacionExterna(), SUBTIPO_VALOR_CONCEPTO_TOTAL_BONIFICACIONES));
		// Stripping drops commas too. "-1,5" becomes "-15" and "12 u." becomes "12.". An
		// empty or malformed result is logged and the quantity concept is left out.
		String cantidadRecetas = presentacionCafabo.getCantidad().replaceAll("[^\\d.-]", ""); // Se quitan los caracteres que no son digitos, punto ni signo menos
		try {
			valoresConceptos.add(crearValorConcepto(psr, new BigDecimal(cantidadRecetas), SUBTIPO_VALOR_CONCEPTO_TOTAL_CANTIDAD_RECETA));
		} catch (NumberFormatException e) {
			logger.error("No se pudo parsear la cantidad: " + presentacionCafabo.getCantidad(), e);
		}
		// The built set replaces the valor's concepts.
		psr.setValoresConcepto(valoresConceptos);
	}

	@Override
	public char getDelimitador() {
		// Field separator the parser uses for this format.
		return ';';
	}
	
}
