/*
 * Reads a delimited card-batch file with Apache Commons CSV, turns each record into a LoteTarjeta,
 * and merges equal records into one entry with a summed amount and a count. It then hands the
 * merged list to LoteTarjetaManager.generarValoresLote. The separator and column indexes are plain
 * fields that the base init leaves unset, so a subclass's init must fill them before
 * procesarArchivo runs. The importer passes itself and its NodoPorEntidad to the manager, offers
 * overridable hooks for codes, observations and node lookup, and keeps a per-instance cache of
 * nodes resolved by socio.
 */
package com.brinovik.ftpos.lote;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.lote.manager.impl.LoteTarjetaManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ImportarLoteTarjeta {

	protected final Logger logger = Logger.getLogger(getClass());

	protected String FORMATO_FECHA = "dd/MM/yyyy";

	protected String SUMA_IMPORTE;

	protected String RESTA_IMPORTE;

	protected char SEPARADOR;

	protected Integer OPERACION;

	protected Integer SOCIO;

	protected Integer EQUIPO;

	protected Integer FECHA_UPLOAD;

	protected Integer FECHA_LOTE;

	protected Integer LOTE;

	protected Integer NOMBRE_TARJETA;

	protected Integer TIPO_TARJETA;

	protected Integer COMERCIO;

	protected Integer FECHA_OPERACION;

	protected Integer HORA_OPERACION;

	protected Integer NUMERO_OPERACION;

	protected Integer NUMERO_AUTORIZACION;

	protected Integer IMPORTE;

	protected Integer CUOTAS;

	protected Integer CODIGO_TARJETA;
	
	protected Reader reader;
	
	protected NodoPorEntidad nxe;
	
	protected InputStream inputStream;
	
	protected LoteTarjetaManager loteTarjetaManager;
	
	/**
	 * Maps socio plus entity id to the resolved Nodo. Only successful lookups are stored, so a
	 * socio that resolved to zero or several nodes is queried again on each later call.
	 */
	private final HashMap<String, Nodo> cacheNodoSocio = new HashMap<>();

	public ImportarLoteTarjeta(LoteTarjetaManager loteTarjetaManager, Reader reader, NodoPorEntidad nxe) {
		this.reader = reader;
		this.nxe = nxe;
		this.loteTarjetaManager = loteTarjetaManager;
	}
	
	public ImportarLoteTarjeta(LoteTarjetaManager loteTarjetaManager, InputStream inputStream, NodoPorEntidad nxe) {
		this.inputStream = inputStream;
		this.nxe = nxe;
		this.loteTarjetaManager = loteTarjetaManager;
	}
	
	public Map<Lote, List<String>> procesarArchivo() {
		List<LoteTarjeta> lotes = new ArrayList<>();
		try {
			// CSVFormat.DEFAULT is used without header handling, so every line, including any
			// header row, becomes a record and goes through obtenerLote.
			Iterable<CSVRecord> records = CSVFormat.DEFAULT
					.withDelimiter(this.SEPARADOR)
					.parse(this.reader);

			for (CSVRecord record : records) {
				lotes.add(obtenerLote(record));
			}
			
			//Agrupo los registros de loteTarjeta iguales
			List<LoteTarjeta> lotesAgrupados = agruparRegistros(lotes);
			
			// Passes this importer along with the grouped list and nxe, and returns the manager's
			// result as is.
			return this.loteTarjetaManager.generarValoresLote(this, lotesAgrupados, this.nxe);
		} catch (IOException e) {
			logger.error("No se pudo leer el archivo de lotes", e);
			// A read failure is rethrown unchecked, so callers get no partial result for records
			// already read.
			throw new IllegalStateException("No se pudo leer el archivo de lotes", e);
		}
	}
	
	public Calendar getFecha(String fechaEmision) throws ParseException {
		return DateUtils.getCalendarFromStringWithFormat(fechaEmision, this.FORMATO_FECHA);
	}
	
	public void init() {
	}
	
	public String getCodificacion(LoteTarjeta lote) {
		return lote.getLote()+lote.getEquipo();
	}
	
	public String getCodigoExterno(LoteTarjeta lote, Entidad entidadTarjeta ) {
		// Builds codificacion-entityId-nombreTarjeta-cuotas. For example, codificacion X, entity
		// id 15, card name N and cuotas 3 give X-15-N-3.
		return new StringBuilder(String.valueOf(getCodificacion(lote))).append('-').append(entidadTarjeta.getId()).append('-').append(lote.getNombreTarjeta()).append('-').append(lote.getCuotas()).toString();
	}
	
	public Map<String,Object> getObservacion(LoteTarjeta lote){
		Map<String,Object> observationPropertiesMap= new HashMap<String,Object>();
		observationPropertiesMap.put("equipo", lote.getEquipo());
		observationPropertiesMap.put("tipoTarjeta", lote.getTipoTarjeta()); 
		observationPropertiesMap.put("comercio", lote.getComercio());
		observationPropertiesMap.put("cuotas", lote.getCuotas());
		observationPropertiesMap.put("cantidad", lote.getCantidad());
		return observationPropertiesMap;
	}
	
	public Nodo obtenerNodoCreacion(LoteTarjeta lote, NodoPorEntidad nxe, Nodo nodoSesion, List<Nodo> nodosHijos) {
		//Socio es uno de los campos que pueden identificar al nodo
		if (cacheNodoSocio.get(String.valueOf(lote.getSocio())+nxe.getIdEntidad()) != null) {
			// The key is the socio text followed directly by the entity id, so one socio maps to
			// separate nodes per entity.
			return cacheNodoSocio.get(String.valueOf(lote.getSocio())+nxe.getIdEntidad());
		}
		
		Map<String, Object> map = new HashMap<>();
		map.put("idEntidad", nxe.getIdEntidad());
		map.put("codigo", lote.getSocio());
		map.put("nodo", nodosHijos);
		List<NodoPorEntidad> nxeNodo = this.loteTarjetaManager.getNodoPorEntidadManager().find(map);
		
		// Nothing is cached on this path, so the next call for the same socio repeats the query.
		if (nxeNodo == null || nxeNodo.size() != 1) {
			//Si no existe Nx o hay mas de 1 Nx relacionado al socio, devuelvo null
			logger.error(new StringBuilder("No existe o hay mas de 1 nodo configurado para el codigo: ").append(lote.getSocio()).toString());
			return null;
		}
		
		cacheNodoSocio.put(String.valueOf(lote.getSocio())+nxe.getIdEntidad(), nxeNodo.get(0).getNodo());
		
		return nxeNodo.get(0).getNodo();
	}
	
	protected LoteTarjeta obtenerLote(CSVRecord record) {
		String operacion = record.get(this.OPERACION) ;
		String socio = record.get(this.SOCIO);
		String equipo = record.get(this.EQUIPO);
		Calendar fechaLote = null;
		try {
			// A date that fails to parse is logged and left null, and the record is still built.
			fechaLote = this.getFecha(record.get(this.FECHA_LOTE));
		} catch (ParseException e) {
			logger.error(new StringBuilder("No pudo parsear la fecha: ").append(record.get(this.FECHA_LOTE)).toString());
		}
		String lote = record.get(this.LOTE);
		String nombreTarjeta = record.get(this.NOMBRE_TARJETA);
		String tipoTarjeta = record.get(this.TIPO_TARJETA);
		String comercio = record.get(this.COMERCIO);
		BigDecimal importe = stringToNumber(record.get(this.IMPORTE));
		String cuotas = record.get(this.CUOTAS);
		
		LoteTarjeta loteTarjeta = new LoteTarjeta(operacion, socio, equipo, fechaLote, lote, nombreTarjeta, tipoTarjeta, comercio, importe, cuotas);

		return loteTarjeta;
	}
	
	/**
	 * Blank or null text gives zero. Otherwise the text is trimmed, so " 12.50 " becomes 12.50,
	 * and text that is not a number raises NumberFormatException with a fixed message.
	 */
	protected BigDecimal stringToNumber(String number) {
		if(StringUtils.isBlank(number)){
			return BigDecimal.ZERO;
		}
		
		try {
			return new BigDecimal(number.trim());
		}
		catch(NumberFormatException e) {
			String message = "No se pudo parsear el importe del lote: string no válido para conversión a BigDecimal.";
			logger.error(message);
			throw new NumberFormatException(message);
		}
	}
	
	protected List<LoteTarjeta> agruparRegistros(List<LoteTarjeta> lotes) {
		List<LoteTarjeta> lotesAgrupados = new ArrayList<LoteTarjeta>();
		
		for (LoteTarjeta lote : lotes) {
			int cantidad = 1;
			// indexOf relies on LoteTarjeta.equals to decide which records are the same. The first
			// record of each group stays in the list and absorbs the later ones.
			int index = lotesAgrupados.indexOf(lote);
			if (index >= 0) {
				LoteTarjeta loteAgr = lotesAgrupados.get(index);
				// For three equal records with amounts 10, 5 and 2.5, the kept entry ends with
				// importe 17.5 and cantidad 3. Groups keep the order in which they first appeared.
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
}
