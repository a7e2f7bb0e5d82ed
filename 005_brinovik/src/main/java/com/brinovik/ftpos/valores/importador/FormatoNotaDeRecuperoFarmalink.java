/*
 * Imports recovery notes from an Excel workbook in two stages. procesarArchivo reads every sheet
 * with Apache POI. It treats row 0 as the header and each later row as a map from column index to
 * cell text, then builds one NotaRecuperoFarmalink per row from the fixed column positions set in
 * init. obtenerValoresModelo turns each of those rows into a Valor with its own list of error
 * messages, resolving in turn the creation node, the principal entity by CUIT and the secondary
 * entity by receptor name and code. Successful lookups go into two caches shared by all rows of a
 * call, so repeated receptor/code pairs and CUITs are not queried again.
 */
package com.brinovik.ftpos.valores.importador;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.NotaRecuperoFarmalink;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class FormatoNotaDeRecuperoFarmalink extends FormateadorValorGenerico {

	public FormatoNotaDeRecuperoFarmalink(InputStream inputStream, ImportadorManager importadorManager) {
		super(inputStream, importadorManager);
		init();
	}
	
	/**
	 * Column positions are fixed zero-based indices, not looked up by header name: ENTIDAD_CUIT_A
	 * = 16 always reads spreadsheet column Q and ENTIDAD_CUIT_B = 18 column S. The header only
	 * decides whether a column is read at all (see obtenerValoresFila). The constructor calls this
	 * right after super, so the indices are set before any processing method runs.
	 */
	public void init() {
		TIPO_COMPROBANTE = 0;
		NRO_COMPROBANTE = 1;
		IMPORTE_COMPROBANTE = 2;
		FECHA_EMISION = 3;
		ENTIDAD = 4;
		ENTIDAD_CUIT_A = 16;
		ENTIDAD_CUIT_B = 18;
		ENTIDAD_AGRUPADORA = 5;
		RECEPTOR = 6;
		OBSERVACIONES = 7;
		ENTIDAD2 = 10;
		ENTIDAD2_CODIGO = 11;
	}
	
	@Override
	public List<NotaRecuperoFarmalink> procesarArchivo() {
        try {
            // WorkbookFactory detects the format from the stream content, so both .xls and .xlsx
            // data are accepted.
            Workbook workbook = WorkbookFactory.create(inputStream);
            try {
                return crearValoresGenericos(workbook);
            } finally {
                // Closing in finally releases the workbook even when row parsing throws; the
                // exception still reaches the catches below.
                workbook.close();
            }
        }catch (FileNotFoundException e) {
            logger.error(MessagesManager.tra("@@brinovik.api.validation.file.notFound"), e);
        }
        catch (Exception e) {
            logger.error(MessagesManager.tra("@@brinovik.api.validation.error.excel.processing"), e);
        }
        return Collections.emptyList();
    }
	
	private List<NotaRecuperoFarmalink> crearValoresGenericos(Workbook workbook) {
        List<NotaRecuperoFarmalink> valores = new ArrayList<>();
        // Each sheet is read with its own header row, and the rows of all sheets end up in one
        // list in sheet order.
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            Sheet hoja = workbook.getSheetAt(i);
            List<String> camposCabecera = obtenerCabecera(hoja);
            Map<String, Integer> mapNombresCabecera = obtenerIndicesCabecera(hoja);
            // Row 0 is the header, so data starts at index 1; getLastRowNum is inclusive, hence
            // <=, and rows absent from the file come back null and are skipped.
            for (int filaData = 1;filaData <= hoja.getLastRowNum(); filaData++) {
                Row filaInformacion = hoja.getRow(filaData);
                if (filaInformacion != null) {
                    Map<Integer,String> valoresFormateados = obtenerValoresFila(filaInformacion, mapNombresCabecera, camposCabecera);
                    // The map is empty only when the sheet has no non-empty header, so with a
                    // valid header even an all-blank row produces a note whose fields are empty
                    // strings.
                    if (!valoresFormateados.isEmpty()) {
                        valores.add(obtenerValor(valoresFormateados));
                    }
                }
            }
        }
        return valores;
    }
	
	/**
	 * Maps each non-empty trimmed header text to its column index. If two columns share a header,
	 * the later one wins and the earlier column is never read.
	 */
	private Map<String, Integer> obtenerIndicesCabecera(Sheet hoja) {
        Map<String, Integer> mapNombresCabecera = new LinkedHashMap<>();
        Row row = hoja.getRow(0);
        if (row != null) {
            // Row iteration visits only cells that exist in the file, so a column with no header
            // cell at all gets no entry.
            for (Cell cell : row) {
                String cellValue = cell.getStringCellValue().trim();
                if (!cellValue.isEmpty()) {
                    mapNombresCabecera.put(cellValue, cell.getColumnIndex());
                }
            }
            return mapNombresCabecera;
        }
        return mapNombresCabecera;
    }
	
	/**
	 * Unlike obtenerIndicesCabecera, this keeps empty and duplicate headers in column order;
	 * obtenerValoresFila uses it as the list of names to resolve.
	 */
	private List<String> obtenerCabecera(Sheet sheet) {
        List<String> headboard = new ArrayList<>();
        Row fila = sheet.getRow(0);
        if (fila != null) {
            for (Cell cell : fila) {
                headboard.add(cell.getStringCellValue().trim());
            }
           return headboard;
        }
        return headboard;

    }
	
	private String obtenerValorCelda(Cell cell) {
		if (cell == null) {
			return "";
		}
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			// A date cell comes back in the emission date's format, and a number as typed: 1234
			// becomes "1234", and 20123456789 (a CUIT) "20123456789".
			if (DateUtil.isCellDateFormatted(cell)) {
				return new SimpleDateFormat(FORMATO_FECHA_SLASH).format(cell.getDateCellValue());
			}
			// stripTrailingZeros turns 12.50 into 12.5, but it turns 100.0 into 1E+2, so
			// toPlainString is needed to get "100" back instead of exponent notation.
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		case Cell.CELL_TYPE_STRING:
			// Text comes back untrimmed, so a CUIT cell holding " - " does not match the "-" check
			// in obtenerValor and is taken as a loaded CUIT.
			return cell.getStringCellValue();
		// Formula, boolean, blank and error cells all read as empty text, even when a formula
		// shows a value in the sheet.
		default:
			return "";
		}
	}
	
	/**
	 * Builds a map from column index to text for every named header column; a duplicated name
	 * resolves to a single index and just rewrites the same entry.
	 */
	private Map<Integer, String> obtenerValoresFila(Row filaInformacion, Map<String, Integer> mapNombresCabecera,
			List<String> camposCabecera) {
		Map<Integer, String> valoresFormateados = new LinkedHashMap<>();
		for (String col : camposCabecera) {
			Integer indice = mapNombresCabecera.get(col);
			// Las columnas con cabecera vacía no tienen índice
			if (indice == null) {
				continue;
			}
			// getCell returns null for a cell missing from the row, which obtenerValorCelda turns
			// into "", so every headed column gets an entry.
			Cell cell = filaInformacion.getCell(indice);
			String data = obtenerValorCelda(cell);
			valoresFormateados.put(indice, data);
		}
		return valoresFormateados;
	}
	
	/**
	 * Reads fields by fixed index; an index whose column has no non-empty header is absent from
	 * the map and comes back null.
	 */
	private NotaRecuperoFarmalink obtenerValor(Map<Integer,String> valorFormateado) {
		String tipo = valorFormateado.get(TIPO_COMPROBANTE);
		String numeroRecibo = valorFormateado.get(NRO_COMPROBANTE);
		Calendar fechaEmision = null;
		try {
			// Date cells were formatted with FORMATO_FECHA_SLASH, so parsing with the same pattern
			// round-trips them. A text date that fails to parse leaves fechaEmision null, which
			// procesarNotaRecupero reports as a row error.
			fechaEmision = getFecha(valorFormateado.get(FECHA_EMISION), FORMATO_FECHA_SLASH);
		} catch (ParseException e) {
			logger.error("No se pudo parsear la fecha: " + valorFormateado.get(FECHA_EMISION));
		}
        String entidad = valorFormateado.get(ENTIDAD);
        // Columns 16 and 18 are dereferenced without a null check, so both need a header for a row
        // to be built. A counts as loaded unless it is exactly "-", so an empty A still gives
        // entidadCuit "".
        Boolean cuitACargado = !valorFormateado.get(ENTIDAD_CUIT_A).equals("-");
        Boolean cuitBCargado = !valorFormateado.get(ENTIDAD_CUIT_B).equals("-") && !valorFormateado.get(ENTIDAD_CUIT_B).trim().isEmpty();
        String entidadCuit = "";
        if (cuitACargado) {
        	entidadCuit = valorFormateado.get(ENTIDAD_CUIT_A);
        }
        // B overrides A when it is filled and not "-". Example: A "30111111111" and B "-" give A;
        // A "-" and B "" give ""; both filled give B.
        if(cuitBCargado) {
        	entidadCuit = valorFormateado.get(ENTIDAD_CUIT_B);
        }
        String entidadAgrupadora = valorFormateado.get(ENTIDAD_AGRUPADORA);
        String recibidor = valorFormateado.get(RECEPTOR);
        String observaciones = valorFormateado.get(OBSERVACIONES);
        String entidadSecundaria = valorFormateado.get(ENTIDAD2);
        BigDecimal monto = convertirAnumero(valorFormateado.get(IMPORTE_COMPROBANTE));
        String codigoEntidadSecundaria = valorFormateado.get(ENTIDAD2_CODIGO);
		return new NotaRecuperoFarmalink( tipo,  numeroRecibo,  monto, fechaEmision,  entidad,  entidadCuit,  entidadAgrupadora,  
				recibidor,  observaciones,  entidadSecundaria, codigoEntidadSecundaria);	
		
	}

	@Override
	public Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valoresFormateados) {
		// Each row's Valor is paired with its error list, which is empty when the row resolved
		// fully. A row that fails still yields its partly filled Valor.
		Map<Valor, List<String>> valores = new HashMap<>();
        HashMap<String, Entidad> entidadRelacionCache = new HashMap<>();
        HashMap<String, Nodo> nodoSesioncache = new HashMap<>();
        // Parent and branch nodes are loaded once per call and shared by all rows, as are the two
        // caches above.
        List<Nodo> nodosPadres = obtenerNodosPadres();
        List<Nodo> nodosRama = obtenerNodosPadresEhijos();
        // fila counts list positions from 1 and is the row number quoted in error messages.
        int fila = 1;
        // Unchecked cast: the list must hold NotaRecuperoFarmalink elements, as procesarArchivo
        // produces, or the loop throws ClassCastException.
        for(NotaRecuperoFarmalink valorGenerico : (List<NotaRecuperoFarmalink>)valoresFormateados) {
            List<String> errores = new ArrayList<>();
            Valor notaRecupero = procesarNotaRecupero(valorGenerico, fila, entidadRelacionCache, nodoSesioncache, nodosPadres, nodosRama, errores);
            valores.put(notaRecupero, errores);
            fila++;
        }
        return valores;
    }

	/**
	 * Lookups run in a fixed order and stop at the first that fails: node, then principal entity,
	 * then secondary entity. The node must come first because the principal entity's cache key
	 * uses the node id. A missing date is recorded as an error but does not stop the row.
	 */
	private Valor procesarNotaRecupero(NotaRecuperoFarmalink valorGenerico, int fila, HashMap<String, Entidad> entidadRelacionCache, 
			HashMap<String, Nodo> nodoSesionCache, List<Nodo> nodosPadres, List<Nodo> nodosRama, List<String> errores) {
		Valor notaRecupero = inicializarNotaRecupero(valorGenerico);
		if(valorGenerico.getFechaComprobante() == null) {
			errores.add("No se pudo obtener la fecha de emisión, Fila Nro " + fila);
		}
		Nodo nodoCreacion = obtenerNodo(valorGenerico, nodosRama, entidadRelacionCache, nodoSesionCache, errores, fila);
		if(nodoCreacion == null) {
			return notaRecupero;
		}
		Entidad entidadPrincipal = obtenerEntidadPrincipal(valorGenerico, entidadRelacionCache, nodoCreacion, nodosPadres, errores, fila);
		if(entidadPrincipal == null) {
			manejarErrorEntidadPrincipalInvalida(valorGenerico, fila, errores);
			return notaRecupero;
		}
		Entidad entidadSecundaria = obtenerEntidadSecundaria(valorGenerico, entidadRelacionCache, nodosRama, nodoSesionCache, errores, fila);
		if(entidadSecundaria == null) {
			manejarErrorEntidadSecundariaInvalida(valorGenerico, fila, errores);
			return notaRecupero;
		}		
		// Only rows that resolved all three lookups reach here; the others keep just the data set
		// by inicializarNotaRecupero.
		completarNotaRecupero(notaRecupero, valorGenerico, nodoCreacion, entidadPrincipal, entidadSecundaria);
		return notaRecupero;
	}
	
	private void completarNotaRecupero(Valor notaRecupero, NotaRecuperoFarmalink valorGenerico, Nodo nodoCreacion, 
			Entidad entidadPrincipal, Entidad entidadSecundaria) {		
        notaRecupero.setNodoCreacion(nodoCreacion);
        notaRecupero.setNodoModificacion(nodoCreacion);
        agregarEntidad(notaRecupero, entidadPrincipal, true);
        agregarEntidad(notaRecupero, entidadSecundaria, false);
        agregarConceptos(notaRecupero);
        agregarMontoPrincipal(notaRecupero, valorGenerico.getMonto());
        agregarObservacion(notaRecupero, valorGenerico);
	}
	
	private Valor inicializarNotaRecupero(NotaRecuperoFarmalink valorGenerico) {
		// The row data is set before any lookup, so a failed row still returns a Valor with its
		// date (possibly null), code and amount, in state INGRESADO.
		Valor notaRecupero = importadorManager.getValorManager().crearValor(TipoValor.ID_NOTA_DE_RECUPERACION);
        notaRecupero.setFechaEmision(valorGenerico.getFechaComprobante());
        notaRecupero.setCodificacion(valorGenerico.getComprobante());
        notaRecupero.setMontoPrincipal(valorGenerico.getMonto());
        notaRecupero.setEstado(new EstadoValor(EstadoValor.INGRESADO));
        notaRecupero.setLetraFactura("A"); // Letra default "A"
		return notaRecupero;
	}
	
	private Nodo obtenerNodo(NotaRecuperoFarmalink valorGenerico, List<Nodo> nodosRama, Map<String, Entidad> entidadRelacionCache,
			Map<String, Nodo> nodoSesionCache, List<String> errores, int fila) {
		// Cache keys are the receptor name concatenated with the code: receptor "CLINICA" and code
		// "12" give "CLINICA12".
		Nodo nodoCreacion = nodoSesionCache.get(valorGenerico.getReceptor() + valorGenerico.getCodigoEntidadSecundaria());
		if(nodoCreacion != null) {
			return nodoCreacion;
		}
		
		List<EntidadRelacion> relaciones = buscarEntidadRelacionNodo(valorGenerico, nodosRama);
		// Zero matches and several matches are both rejected, so a row only gets a node when
		// exactly one relation fits.
		if(relaciones.size() != 1) {
			String errorNodoInvalido = String.format(
		            "No existe o hay más de 1 entidad relacionada configurada para el código: %s, nombre receptor: %s, Fila Nro %d",
		            valorGenerico.getCodigoEntidadSecundaria(),
		            valorGenerico.getReceptor(),
		            fila
		        );
	        errores.add(errorNodoInvalido);
	        return null;
		}
		
		EntidadRelacion relacion = relaciones.get(0);
		// The relation's entity goes under the same key that verificarEntidadSecundariaEnCache
		// reads, so the secondary lookup for this row finds it in the cache when the relation's
		// code equals the row's.
		nodoSesionCache.put(valorGenerico.getReceptor() + relacion.getCodigo(), relacion.getNodo());
		entidadRelacionCache.put(valorGenerico.getReceptor() + relacion.getCodigo(), relacion.getEntidad());
		return relacion.getNodo();
	}
	
	private List<EntidadRelacion> buscarEntidadRelacionNodo(NotaRecuperoFarmalink valorGenerico, List<Nodo> nodosRama){
		
		// Seteando valores a buscar
		Map<String, Object> filtros = new HashMap<>();
		filtros.put("nombre",valorGenerico.getReceptor());
		filtros.put("codigo",valorGenerico.getCodigoEntidadSecundaria());
        filtros.put("nodo", nodosRama);
        // If this relation type isn't found the filter is left out, and the search then matches
        // relations of any type.
        TipoRelacion tipoRelacion = importadorManager.getTipoRelacionManager().findById(TipoRelacion.ID_IMPORTACION_NR_OBRA_SOCIAL_MANDATARIA);
        if(tipoRelacion != null) {
        	filtros.put("tipoRelacion", tipoRelacion);
        }
		return importadorManager.getEntidadRelacionManager().find(filtros);
	}
	
	private Entidad buscarProveedor(String cuitProveedor, List<Nodo> nodoPadres, Nodo nodoCreacion ) {
		Map<String, Object> map = new HashMap<>();
	    map.put("cuit", cuitProveedor);
	    // Only the first parent node's hierarchical code scopes the search, so nodoPadres must not
	    // be empty; when several providers share the CUIT, the first one returned is used.
	    Nodo nodeFtw = nodoPadres.get(0);
	    
	    List<Proveedor> proveedores = importadorManager.getProveedorFullManager().findForSearchs(map, nodeFtw.getCodigoJerarquico());
	    if (!proveedores.isEmpty()) {
			return proveedores.get(0);
		}
	    return null;
	}
	
	private Entidad obtenerEntidadPrincipal(NotaRecuperoFarmalink valorGenerico, HashMap<String, Entidad> entidadRelacionCache, 
			Nodo nodoCreacion, List<Nodo> nodoPadres, List<String> errores, int fila) {
		// Principal entities are cached under node id plus CUIT, e.g. node 7 and CUIT
		// "30111111111" give "730111111111"; these keys share the map with the receptor+code keys.
		Entidad entidad = verificarEntidadEnCache(valorGenerico.getCuitEntidad(), entidadRelacionCache, nodoCreacion);
		// An empty CUIT skips the search and returns null, which the caller reports as an invalid
		// principal entity. Failed searches are not cached, so they repeat for every row with that
		// CUIT.
		if(entidad == null && !valorGenerico.getCuitEntidad().isEmpty()) {
			entidad = buscarProveedor(valorGenerico.getCuitEntidad(), nodoPadres, nodoCreacion);
			
			if (entidad != null) {
				entidadRelacionCache.put(nodoCreacion.getId() + valorGenerico.getCuitEntidad(), entidad);
			}
		}		
		return entidad;		
	}
	
	private Entidad obtenerEntidadSecundaria(NotaRecuperoFarmalink valorGenerico, HashMap<String, Entidad> entidadRelacionCache, 
			List<Nodo> nodosRama, HashMap<String, Nodo> nodoSesionCache, List<String> errores, int fila) {
		// Checks the receptor+code key, which obtenerNodo may already have filled; only a miss
		// leads to a new query.
		Entidad entidadSecundaria = verificarEntidadSecundariaEnCache(valorGenerico, entidadRelacionCache);
		if(entidadSecundaria == null) {
			entidadSecundaria = buscarEntidadSecundaria(valorGenerico, nodosRama, nodoSesionCache, errores, fila);			
			if (entidadSecundaria != null) {
				entidadRelacionCache.put(valorGenerico.getReceptor() + valorGenerico.getCodigoEntidadSecundaria(), entidadSecundaria);
			}
		}
		return entidadSecundaria;
	}
	
	private Entidad verificarEntidadEnCache(String cuitEntidad, HashMap<String, Entidad> entidadRelacionCache, Nodo nodoCreacion) {
	    return entidadRelacionCache.get(nodoCreacion.getId() + cuitEntidad);
	}
	
	private Entidad verificarEntidadSecundariaEnCache(NotaRecuperoFarmalink valorGenerico, HashMap<String, Entidad> entidadRelacionCache) {
	    return entidadRelacionCache.get(valorGenerico.getReceptor() + valorGenerico.getCodigoEntidadSecundaria());
	}
	
	private Entidad buscarEntidadSecundaria(NotaRecuperoFarmalink valorGenerico, List<Nodo> nodosRama, 
			HashMap<String, Nodo> nodoSesionCache, List<String> errores, int fila) {
		Map<String, Object> map = new HashMap<>();
		map.put("nombre",valorGenerico.getReceptor());
		map.put("codigo",valorGenerico.getCodigoEntidadSecundaria());
        map.put("nodo", nodosRama);
        TipoRelacion tipoRelacion = importadorManager.getTipoRelacionManager().findById(TipoRelacion.ID_IMPORTACION_NR_OBRA_SOCIAL_MANDATARIA);
        if(tipoRelacion != null) {
        	map.put("tipoRelacion", tipoRelacion);
        }        
		List<EntidadRelacion> entidadRelacion = importadorManager.getEntidadRelacionManager().find(map);
		if(entidadRelacion == null || entidadRelacion.size() != 1) {
			// The failure is only logged here; the row's error message is added by
			// manejarErrorEntidadSecundariaInvalida in procesarNotaRecupero.
			logger.error("No existe o hay mas de 1 nodo configurado para el codigo: " + valorGenerico.getCodigoEntidadSecundaria());
			return null;
		}
		Nodo nodo = entidadRelacion.get(0).getNodo();
		// Caches the node as obtenerNodo does, so a later row with the same receptor and code
		// skips the node query as well.
		nodoSesionCache.put(valorGenerico.getReceptor() + entidadRelacion.get(0).getCodigo(), nodo);
		return entidadRelacion.get(0).getEntidad();
	}
	
	private void manejarErrorEntidadPrincipalInvalida(NotaRecuperoFarmalink valorGenerico, int index, List<String> errores) {
		String errorEntidadPrincipalInvalida = "No se pudo obtener la Entidad " + valorGenerico.getEntidadEmisor() + ", de cuit = [" + valorGenerico.getCuitEntidad() + "], Fila Nro " + index; 
		errores.add(errorEntidadPrincipalInvalida);
	}
	
	private void manejarErrorEntidadSecundariaInvalida(NotaRecuperoFarmalink valorGenerico, int index, List<String> errores) {
		String errorEntidadSecundariaInvalida = "No se pudo obtener la Entidad Secundaria '" + valorGenerico.getEntidadSecundaria() + ", de codigo " 
		+ valorGenerico.getCodigoEntidadSecundaria() + "," + " Fila Nro " + index;
		errores.add(errorEntidadSecundariaInvalida);
	}
	
	private void agregarObservacion(Valor notaRecupero, NotaRecuperoFarmalink valorGenerico) {
	    try {
	        // The observation map is stored as a JSON string; if serialization fails, the Valor
	        // keeps no observations and no row error is added.
	        String jsonStr = importadorManager.getObjectMapper().writeValueAsString(obtenerObservacion(valorGenerico));
	        notaRecupero.setObservaciones(jsonStr);
	    } catch (JsonProcessingException e) {
	        logger.error("No se ha podido parsear la observación.");
	    }
	}
	
	private void agregarEntidad(Valor notaRecupero, Entidad entidad, Boolean isPrincipal) {
		// isPrincipal chooses which entity slot of the Valor the manager fills.
		if(isPrincipal) {
			importadorManager.getGenericEntidadManager().setEntidadValor(notaRecupero, entidad);
		} else {
			importadorManager.getGenericEntidadManager().setEntidadSecundariaValor(notaRecupero, entidad);
		}	    
	}
	
	private Map<String, Object> obtenerObservacion(NotaRecuperoFarmalink coupon) {
        // A HashMap, so the key order in the JSON text is not fixed.
        Map<String, Object> map = new HashMap<>();
        map.put("agrupación emisor CMP", coupon.getEntidadAgrupadora());                
        map.put("nombre emisor CMP", coupon.getEntidadEmisor());
        map.put("tipo comprobante", coupon.getTipoComprobante());                
        return map;
    }
	
	private void agregarConceptos(Valor notaRecupero) {
		importadorManager.getConceptoManager().fillValoresConcepto(notaRecupero);
	}
	
	private void agregarMontoPrincipal(Valor notaRecupero, BigDecimal montoPrincipal) {
	    importadorManager.getValorManager().setMontoCptoPrincipal(notaRecupero, montoPrincipal);
	}

	@Override
	protected NotaRecuperoFarmalink obtenerValor(CSVRecord record) {
		return null;
	}
	
}
