/*
 * Turns a payment-batch spreadsheet in either of two header layouts into card batch records and
 * hands them to the manager to build batch values. procesarArchivo opens the workbook and runs
 * four steps in order. dataAdd reads each sheet by header name into LoteTarjeta records.
 * parseoDeLotes keeps only approved entries that have a batch number and gives each batch its
 * latest date. agruparRegistros then merges equal records before
 * LoteTarjetaManager.generarValoresLote receives the list. Every field is looked up under the old
 * Spanish header first and falls back to the new header.
 */
package com.brinovik.ftpos.lote;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.lote.manager.impl.LoteTarjetaManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImportarLoteTarjetaMOBBEX extends ImportarLoteTarjeta {

	protected final Logger logger = Logger.getLogger(this.getClass());

	protected static final String SUMA_IMPORTE = "Aprobado";
	protected static final String SUMA_IMPORTE_FORMATO_NUEVO = "Transacción Aprobada";
	protected static final String RESTA_IMPORTE = "Devuelto";
	protected static final char SEPARADOR = ';';
	/**
	 * Headers of the older layout. NOMBRE_TARJETA and TIPO_TARJETA name the same column, so the
	 * card name and the card type always get the same text.
	 */
	protected static final String ID_OPERACION = "ID";
	protected static final String OPERACION = "Estado";
	protected static final String FECHA_LOTE = "Fecha";
	protected static final String LOTE = "Número de Lote";
	protected static final String NOMBRE_TARJETA = "Medio de Pago";
	protected static final String TIPO_TARJETA = "Medio de Pago";
	protected static final String IMPORTE = "Monto";
	protected static final String CUOTAS = "Cuota";
	
	/**
	 * Headers of the newer layout. SOURCE_NAME and SOURCE_TYPE are the same header as well.
	 */
	protected static final String ID_OPERATION = "uid";
	protected static final String OPERATION = "status_message";
	protected static final String SOURCE_NAME = "sourceName";
	protected static final String SOURCE_TYPE = "sourceName";
	protected static final String INSTALLMENT = "installmentReference";
	protected static final String AMOUNT_TOTAL = "total";
	protected static final String BATCH = "batchNo";
	protected static final String DATE_BATCH = "created";
	
	/**
	 * Required headers for the old layout. checkValidation uses this list when the header row
	 * contains "ID".
	 */
	public static final List<String> COLUMNS_OLD;
	static {
		COLUMNS_OLD = Collections.unmodifiableList(
			Arrays.asList(
						ID_OPERACION,
						OPERACION,
						FECHA_LOTE,
						LOTE,
						NOMBRE_TARJETA,
						TIPO_TARJETA,
						IMPORTE,
						CUOTAS
			)
		);
	}
	
	/**
	 * Required headers for the new layout, used when the header row has no "ID" column.
	 */
	public static final List<String>COLUMNS_NEW;
	static {
		COLUMNS_NEW = Collections.unmodifiableList(
				Arrays.asList(
						ID_OPERATION,
						OPERATION,
						SOURCE_NAME,
						SOURCE_TYPE,
						INSTALLMENT,
						AMOUNT_TOTAL,
						BATCH,
						DATE_BATCH
				)
		);
	}

	public ImportarLoteTarjetaMOBBEX(LoteTarjetaManager loteTarjetaManager, InputStream inputStream, NodoPorEntidad nxe) {
		super(loteTarjetaManager, inputStream, nxe);
	}

	/**
	 * Left empty because this importer finds its columns by header name rather than by the
	 * positional indices that other importers set here.
	 */
	@Override
	public void init() {
	}

	@Override
	public Map<Lote, List<String>> procesarArchivo() {
		Map<Lote, List<String>>  valoresLote = new HashMap<Lote,List<String>>();
		// try-with-resources closes the workbook on every path out of this block.
		try (XSSFWorkbook workbook = new XSSFWorkbook (inputStream)) {
			
			List<LoteTarjeta> lotes = this.dataAdd(workbook);
			List<LoteTarjeta> lotesParseados = parseoDeLotes(lotes);
			List<LoteTarjeta> lotesAgrupados = agruparRegistros(lotesParseados);
			
			// The list reaching the manager holds only approved, dated-per-batch and merged
			// records, in that order of processing.
			valoresLote = loteTarjetaManager.generarValoresLote(this, lotesAgrupados, this.nxe );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (EncryptedDocumentException | IOException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
			// Any non-IO failure, such as a missing required column or an unparseable batch
			// number, gives null. IO failures instead fall through and return the empty map
			// created above.
			return null;
		}
		return valoresLote;
	}

	@Override
	public String getCodificacion(LoteTarjeta lote) {
		// Prefixes the zero-padded batch number, so batch "007" is coded "MO007".
		return new StringBuilder("MO").append(lote.getLote()).toString();
	}

	@Override
	public Calendar getFecha(String fechaEmision) throws ParseException {
		// Pattern for the new layout's "created" column, with milliseconds and a literal T
		// separator.
		return DateUtils.getCalendarFromStringWithFormat(fechaEmision, "yyyy-MM-dd'T'HH:mm:ss.SSS");
	}
	
	public Calendar getFechaOld(String fechaEmision) throws ParseException {
		// Pattern for the old layout's "Fecha" column, which has day, month and four-digit year
		// and no time.
		return DateUtils.getCalendarFromStringWithFormat(fechaEmision, "dd/MM/yyyy");
	}

	@Override
	public Nodo obtenerNodoCreacion(LoteTarjeta lote, NodoPorEntidad nxe, Nodo nodoSesion, List<Nodo> nodosHijos) {
		// The session node is always the creation node; the batch, entity and child nodes are
		// ignored.
		return nodoSesion;
	}
	
	@Override
	protected List<LoteTarjeta> agruparRegistros(List<LoteTarjeta> lotes) {
		List<LoteTarjeta> lotesAgrupados = new ArrayList<LoteTarjeta>();

		for (LoteTarjeta lote : lotes) {
			int cantidad = 1;
			// Matching depends on LoteTarjeta.equals. A match adds this record's amount and count
			// into the first instance kept, so three equal records of 100 become one record of 300
			// with cantidad 3.
			int index = lotesAgrupados.indexOf(lote);
			if (index >= 0) {
				LoteTarjeta loteAgr = lotesAgrupados.get(index);
				loteAgr.setImporte(loteAgr.getImporte().add(lote.getImporte()));
				cantidad = loteAgr.getCantidad() + 1;
				loteAgr.setCantidad(cantidad);
				continue;
			}
			lote.setCantidad(cantidad);
			lotesAgrupados.add(lote);
		}
		return lotesAgrupados;
	}
	
	/**
	 * Agrega nueva informacion a mapa de lotes
	 * @param workbook
	 * @return una lista de lotes
	 * @throws Exception 
	 */
	private List<LoteTarjeta> dataAdd(XSSFWorkbook workbook) throws Exception{
		int sheets = workbook.getNumberOfSheets();
		
		// One map is shared by every row of every sheet. Each row overwrites the same header keys,
		// and lotAdd reads it right away before the next row changes it.
		Map<String, String> loteAenviar = new LinkedHashMap<>(); 
		List<LoteTarjeta> lots = new ArrayList<>();
		
		for (int i = 0; i < sheets; i++) {
			Map<String, Integer> mapHeadboardNames = new LinkedHashMap<String, Integer>();
			List<String> headboard = new ArrayList<String>();
			
			int rowHeader = 0;
			XSSFSheet sheet = workbook.getSheetAt(i);
			headboard.addAll(headboardAdd(sheet));
			
			// A true result means a required column is missing, which aborts the whole import.
			Boolean existColumn = columnValidation(headboard);
			if(existColumn) {
				throw new Exception("No existe o cambio de nombre una de las columnas obligatorias de este formato.");
			}
			
			Iterator<Row> rowIterator = sheet.iterator();
			// The first row is the header; it maps each non-blank trimmed name to its column
			// index, and only those columns are read from data rows.
			Row row = rowIterator.next();
			
			row.cellIterator().forEachRemaining(headerCell->{
				String cellValue = headerCell.getStringCellValue().trim();
				if(!cellValue.isEmpty()) {
					mapHeadboardNames.put(cellValue, headerCell.getColumnIndex());
				}
			});

			int rowData = 1;Row rowInformation = null;
			XSSFRow dataRow;
			// Reading stops at the first row index the sheet does not define, so rows after a gap
			// are not imported.
			while((dataRow = sheet.getRow(rowData++)) != null) {
				for (String col : mapHeadboardNames.keySet()) {
					String data= "";
					Cell cell = dataRow.getCell(mapHeadboardNames.get(col));
					if(cell != null) {
						switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								Double dataNumeric = dataRow.getCell(mapHeadboardNames.get(col)).getNumericCellValue();
								// Numeric cells become Double text, so a batch 7 reads as "7.0".
								// lotAdd strips or converts that suffix later.
								data = dataNumeric + "";
								break;
							case Cell.CELL_TYPE_STRING:
								// Replaces only "é", not other accented letters. Formula, boolean
								// and error cells fall to the default branch and stay as "".
								data = dataRow.getCell(mapHeadboardNames.get(col)).getStringCellValue().replace("é", "e");
								break;
							case Cell.CELL_TYPE_BLANK:
								data = "";
								break;
							default:
								break;
						}
					}
					loteAenviar.put(col, data);
				}
				// Once any header exists the map is never empty, so each data row produces one
				// record.
				if(!loteAenviar.isEmpty()) {
					lots.add(lotAdd(loteAenviar));
				}
			}
		}
		return lots;
	}
	
	/**
	 * Agrega lo encabezado a una lista 
	 * @param sheet
	 * @return lista con los headboard
	 */
	private List<String>headboardAdd(XSSFSheet sheet) {
		
		// Every row is iterated but only row 0 cells are kept, untrimmed and including blanks. The
		// list therefore reflects raw header text for validation.
		Iterator<Row> rowIterator = sheet.iterator();
		List<String> headboard = new ArrayList<String>();
		
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			Iterator<org.apache.poi.ss.usermodel.Cell> cellIterator = row.cellIterator();
			while (cellIterator.hasNext()) {
				org.apache.poi.ss.usermodel.Cell cell = cellIterator.next();
				if(row.getRowNum() == 0) {
					String item = "";
					item = cell.getStringCellValue();
					headboard.add(item);
				}
			}
		}
		
		return headboard;
	}
	
	/**
	 * Retorna un LoteTarjeta 
	 * @param loteAenviar
	 * @return
	 */
	private LoteTarjeta lotAdd(Map<String, String> loteAenviar) {
		// Each field prefers the old header's value and uses the new header's value when the old
		// key is absent from the map.
		String operacion = loteAenviar.get(OPERACION) == null ? loteAenviar.get(OPERATION): loteAenviar.get(OPERACION);
		String socio = "";
		String equipo = "";
		Calendar fechaLote = null;
		
		try {
			String fechaOld = loteAenviar.get(FECHA_LOTE);
			if(fechaOld != null) {
				fechaLote = getFechaOld(fechaOld);
			}
		} catch (ParseException e) {
			logger.error("No pudo parsear la fecha: " + loteAenviar.get(FECHA_LOTE));
		}
		
		// Runs after the old-format parse, so when both date columns are present the new format's
		// value wins. On a parse error the previous value, possibly null, is kept.
		try {
			String fechaNew = loteAenviar.get(DATE_BATCH);
			if(fechaNew != null) {
				fechaLote = getFecha(fechaNew);
			}
		} catch (ParseException e) {
			logger.error("No pudo parsear la fecha: " + loteAenviar.get(DATE_BATCH));
		}
		
		String numeroLote = loteAenviar.get(LOTE) == null ? loteAenviar.get(BATCH): loteAenviar.get(LOTE);
		// Pads to three digits: "7.0" becomes BigDecimal 7.0, intValueExact gives 7, and the
		// result is "007". An empty cell keeps "" so parseoDeLotes can drop the row.
		String lote = "".equals(numeroLote) ? "" : String.format("%03d", new BigDecimal(numeroLote).intValueExact());
		String nombreTarjeta = loteAenviar.get(NOMBRE_TARJETA) == null ? loteAenviar.get(SOURCE_NAME) : loteAenviar.get(NOMBRE_TARJETA);
		String tipoTarjeta = loteAenviar.get(TIPO_TARJETA) == null ? loteAenviar.get(SOURCE_TYPE) : loteAenviar.get(TIPO_TARJETA);
		
		BigDecimal importe = stringToNumber((loteAenviar.get(IMPORTE) == null ? loteAenviar.get(AMOUNT_TOTAL): loteAenviar.get(IMPORTE)));
		
		String numeroCuotas = loteAenviar.get(CUOTAS) == null ? loteAenviar.get(INSTALLMENT) : loteAenviar.get(CUOTAS);
		// Strips the numeric-cell suffix, so "3.0" becomes "3".
		String cuotas = numeroCuotas.replace(".0", "");
		
		LoteTarjeta loteTarjeta = new LoteTarjeta(operacion, socio, equipo, fechaLote, lote, nombreTarjeta, tipoTarjeta, "", importe, cuotas);
		
		return loteTarjeta;
	}
	
	private List<LoteTarjeta> parseoDeLotes(List<LoteTarjeta> lotes) {
	    List<LoteTarjeta> lots = new ArrayList<>();
	    Map<Integer, ArrayList<LoteTarjeta>> map = new HashMap<>();
	    lots.addAll(lotes);

	    // Works on a copy. It drops rows with no batch number and rows whose status is neither
	    // approved text, such as "Devuelto".
	    lots.removeIf(l -> {
	        if (l.getLote().equals("") || (
	            !l.getOperacion().equals(SUMA_IMPORTE) && 
	            !l.getOperacion().equals(SUMA_IMPORTE_FORMATO_NUEVO)))
	        {
	            return true;
	        }
	        return false;
	    });

	    for (LoteTarjeta lot : lots) {
	        // Groups by numeric batch value, so "007" and "7" fall in the same group.
	        map.computeIfAbsent(Integer.parseInt(lot.getLote()), k -> new ArrayList<>()).add(lot);
	    }
	    
	    for (Integer clave : map.keySet()) {
	        ArrayList<LoteTarjeta> articulos = map.get(clave);

	        // Entries without a date are skipped; if none has a date the batch keeps no date.
	        Calendar maxDate = articulos.stream().map(u -> u.getFechaLote()).filter(d -> d != null).max(Calendar::compareTo).orElse(null);
	        for (LoteTarjeta articulo : articulos) {
	            articulo.setFechaLote(maxDate);
	        }
	    }

	    List<LoteTarjeta> lotsAdevolver = new ArrayList<LoteTarjeta>();
	    // Output order follows HashMap iteration over batch numbers, not the spreadsheet order.
	    map.entrySet().stream().forEach(x -> lotsAdevolver.addAll(x.getValue()));

	    return lotsAdevolver;
	}

	private Boolean columnValidation(List<String> headboard) {
		// The presence of the "ID" header selects the old layout; otherwise the new layout is
		// assumed.
		int format = headboard.indexOf(ID_OPERACION);
		if(format == -1) {
			return checkValidation(COLUMNS_NEW, headboard);
		}else {
			return checkValidation(COLUMNS_OLD, headboard);
		}
	}
	
	/**
	 * Returns true on the first missing column and logs its name; false means every listed column
	 * was found.
	 */
	private Boolean checkValidation(List<String> columns, List<String> headboard) {
		int position = 0;
		for(String column: columns) {
			position = headboard.indexOf(column);
			if(position == -1) {
				logger.error("Ha cambiado el formato, informar al equipo desarrollo. No se ha encontrado o cambio de nombre la columna " + column+".");
				return true;
			}
		}
		return false;
	}
}
