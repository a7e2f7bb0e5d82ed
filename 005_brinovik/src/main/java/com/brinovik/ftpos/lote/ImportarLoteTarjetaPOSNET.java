/*
 * Imports a positional batch spreadsheet into card batch records and passes them to the manager.
 * Sheet 0 supplies header data such as host and terminal. Each row of the later sheets becomes one
 * record that combines its own cells with the last row read from sheet 0. Columns are addressed by
 * the fixed indices that init assigns to the inherited fields. Amounts come as digit strings with
 * an implied decimal point and are signed by operation type.
 */
package com.brinovik.ftpos.lote;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.lote.manager.impl.LoteTarjetaManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImportarLoteTarjetaPOSNET extends ImportarLoteTarjeta {

	/**
	 * COLUMNAS PERSONALIZADAS DE POSNET
	 */
	public static final Integer RESOLUTIONS_MODE = 0;
	/**
	 * Column indices for the extra observation fields. RESOLUTIONS_MODE (0) is read from body
	 * rows, while the others index the header sheet's values.
	 */
	public static final Integer NUMBER_HOST = 1;
	public static final Integer NAME_HOST = 2;
	public static final Integer NUMBER_LOT = 3;
	public static final Integer NUMBER_TERMINAL = 6;
	public static final Integer CUIT = 7;

	public ImportarLoteTarjetaPOSNET(LoteTarjetaManager loteTarjetaManager, InputStream inputStream, NodoPorEntidad nxe) {
		super(loteTarjetaManager, inputStream, nxe);
	}
	
	@Override
	public void init() {
		// Only operations equal to "COMPRA" keep a positive amount in stringToNumber; every other
		// operation text is negated.
		SUMA_IMPORTE = "COMPRA";
		RESTA_IMPORTE = "ANULACION";
		SEPARADOR = ';';
		OPERACION = 1;
		FECHA_UPLOAD = 2;
		FECHA_LOTE = 2;
		FECHA_OPERACION = 2;
		HORA_OPERACION = 3;
		TIPO_TARJETA = 4;
		NOMBRE_TARJETA = 5;
		CODIGO_TARJETA = 6;
		SOCIO = 15;
		EQUIPO = 16;
		// Body-row indices. SOCIO and COMERCIO share column 15, and the batch date, upload date
		// and operation date all come from column 2.
		LOTE = 24;
		COMERCIO = 15;
		NUMERO_OPERACION = 9;
		NUMERO_AUTORIZACION = 8;
		IMPORTE = 11; 
		CUOTAS = 14;
	}

	@Override
	public Map<Lote, List<String>> procesarArchivo() {
		
		Map<Lote, List<String>>  valoresLote = new HashMap<Lote, List<String>>();
		// No general catch here, so runtime errors such as a bad amount propagate to the caller.
		// IO errors leave the empty map as the result.
		try (XSSFWorkbook workbook = new XSSFWorkbook (inputStream)) {
			
			List<LoteTarjeta> lots = this.dataAdd(workbook);
			List<LoteTarjeta> lotesAgrupados = agruparRegistros(lots);
			
			valoresLote = loteTarjetaManager.generarValoresLote(this, lotesAgrupados, this.nxe);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (EncryptedDocumentException | IOException e) {
			e.printStackTrace();
		}
		return valoresLote;
	}

	@Override
	public String getCodificacion(LoteTarjeta lote) {
		// Batch "12" on terminal "A1" is coded "PO12A1", so equal batch numbers on different
		// terminals stay distinct.
		return new StringBuilder("PO").append(lote.getLote()).append(lote.getEquipo()).toString();
	}
	
	@Override
	public Map<String, Object> getObservacion(LoteTarjeta lote) {
		// Extends the base observation map with the header-sheet fields and the resolution mode
		// kept on the record.
		Map<String, Object> observationPropertiesMap = super.getObservacion(lote);
		observationPropertiesMap.put("modoDeResolucion", lote.getModoResolucion());
		observationPropertiesMap.put("numeroDelHost", lote.getNumeroHost());
		observationPropertiesMap.put("nombreDelHost", lote.getNombreHost());
		observationPropertiesMap.put("numeroDeTerminal", lote.getNumeroTerminal());
		observationPropertiesMap.put("cuit", lote.getCuit());
		return observationPropertiesMap;
	}

	@Override
	public Calendar getFecha(String fechaEmision) throws ParseException {
		// Two-digit day, month and year with no separators.
		return DateUtils.getCalendarFromStringWithFormat(fechaEmision, "ddMMyy");
	}
	
	protected BigDecimal stringToNumber(String number, String operacion){
		if(StringUtils.isBlank(number)){
			return BigDecimal.ZERO;
		}
		char point = '.';
		String numberNoFloating = "";

		try {
			// Inserts a decimal point after the first ten characters: "000000123450" becomes
			// "0000001234.50", which is 1234.50.
			numberNoFloating = new StringBuilder(String.valueOf(number.substring(0, 10))).append(point).append(number.substring(10)).toString();
			BigDecimal numberInBD = operacion.equals(SUMA_IMPORTE) ? new BigDecimal(numberNoFloating.trim()) : new BigDecimal(numberNoFloating.trim()).negate();
			
			return numberInBD;
		} catch (NumberFormatException e) {
			String message = "No se pudo parsear el importe del lote: string no válido para conversión a BigDecimal.";
			logger.error(message);
			throw new NumberFormatException(message);
		}
	}
	
	private List<LoteTarjeta> dataAdd(XSSFWorkbook workbook) {
		int sheets = workbook.getNumberOfSheets();
		
		// Both maps are keyed by column index and kept across sheets. The header map keeps the
		// values of the last row read from sheet 0.
		Map<Integer, String> loteAenviarCabecera = new LinkedHashMap<>();
		Map<Integer, String> loteAenviarCuerpo = new LinkedHashMap<>();
		List<LoteTarjeta> lots = new ArrayList<>();
		
		for (int i = 0; i < sheets; i++) {
			Map<String, Integer> mapHeadboardNames = new LinkedHashMap<String, Integer>();
			List<String> headboard = new ArrayList<String>(0);
			
			int rowHeader = 0;
			XSSFSheet sheet = workbook.getSheetAt(i);
			headboard.addAll(headboardAdd(sheet));
			
			Iterator<Row> rowIterator = sheet.iterator();
			Row row = rowIterator.next();
			
			row.cellIterator().forEachRemaining(cell->{
				String cellValue = cell.getStringCellValue().trim();
				if(!cellValue.isEmpty()) {
					mapHeadboardNames.put(cellValue, cell.getColumnIndex());
				}
			});
			
			int rowData = 1;Row rowInformation = null;
			XSSFRow dataRow;
			// Every cell is read as a string and looked up by header name. Duplicate header names
			// resolve to the last column carrying that name.
			while((dataRow = sheet.getRow(rowData++)) != null) {
				for (String col : headboard) {
					String data = dataRow.getCell(mapHeadboardNames.get(col)) == null ? "": dataRow.getCell(mapHeadboardNames.get(col)).getStringCellValue();
					// Rows from sheet 0 fill only the header map; rows from later sheets fill the
					// body map.
					if(i != 0) {
						loteAenviarCuerpo.put(mapHeadboardNames.get(col), data);
						continue;
					}
					loteAenviarCabecera.put(mapHeadboardNames.get(col), data);
				}
				// The body map stays empty during sheet 0, so records start only with the first
				// data row of the second sheet.
				if(!loteAenviarCuerpo.isEmpty()) {
					lots.add(lotAdd(loteAenviarCabecera, loteAenviarCuerpo));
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
		Iterator<Row> rowIterator = sheet.iterator();
		List<String> headboard = new ArrayList<String>();
		
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			Iterator<org.apache.poi.ss.usermodel.Cell> cellIterator = row.cellIterator();
			while (cellIterator.hasNext()) {
				org.apache.poi.ss.usermodel.Cell cell = cellIterator.next();
				// Only row 0 counts. Names are trimmed and blanks dropped so the list matches the
				// keys of mapHeadboardNames.
				if(row.getRowNum() == 0) {
					String item = "";
					item = cell.getStringCellValue().trim();
					if(!item.isEmpty()) {
						headboard.add(item);
					}
				}
			}
		}
		
		return headboard;
	}
	
	/**
	 * Retorna un LoteTarjeta 
	 * @param loteAenviarCabecera
	 * @param loteAenviarCuerpo
	 * @return
	 */
	private LoteTarjeta lotAdd(Map<Integer, String> loteAenviarCabecera, Map<Integer, String> loteAenviarCuerpo) {
		String operacion = loteAenviarCuerpo.get(OPERACION);
		String socio = loteAenviarCuerpo.get(SOCIO);
		String equipo = loteAenviarCuerpo.get(EQUIPO);
		Calendar fechaLote = null;
		
		try {
			fechaLote = getFecha(loteAenviarCuerpo.get(FECHA_LOTE));
		} catch (ParseException e) {
			logger.error("No pudo parsear la fecha: " + loteAenviarCuerpo.get(FECHA_LOTE));
		}
		
		String lote = loteAenviarCuerpo.get(LOTE);
		String nombreTarjeta = loteAenviarCuerpo.get(NOMBRE_TARJETA);
		String tipoTarjeta = loteAenviarCuerpo.get(TIPO_TARJETA);
		String comercio =  loteAenviarCuerpo.get(COMERCIO);
		// The operation text decides the sign of the amount.
		BigDecimal importe = stringToNumber(loteAenviarCuerpo.get(IMPORTE), loteAenviarCuerpo.get(OPERACION));
		String cuotas = loteAenviarCuerpo.get(CUOTAS);
		String modoResolucion =  loteAenviarCuerpo.get(RESOLUTIONS_MODE);
		// These four values are the same for every record built from one file.
		String numeroHost = loteAenviarCabecera.get(NUMBER_HOST);
		String nombreHost = loteAenviarCabecera.get(NAME_HOST);
		String numeroTerminal = loteAenviarCabecera.get(NUMBER_TERMINAL);
		String cuit = loteAenviarCabecera.get(CUIT);
		
		LoteTarjeta loteTarjeta = new LoteTarjeta(operacion, socio, equipo, fechaLote, lote, nombreTarjeta, tipoTarjeta, comercio, importe, cuotas, modoResolucion, numeroHost, nombreHost, numeroTerminal, cuit);
		
		return loteTarjeta;
	}
}
