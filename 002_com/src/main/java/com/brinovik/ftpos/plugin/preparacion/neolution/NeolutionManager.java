/*
 * Sends sale operations to a dispensing robot by exchanging files and records the outcome on each
 * pending electronic invoice. emitirPreparacion() loads the rules once, picks the winning rule and
 * operation for each invoice, and marks the invoice "E" before dispatching. solicitarDespacho()
 * resolves the request, response and backup folders from the validating entity's node, writes a
 * ";"-separated request built by armarMensajeIda(), and then waits up to 61 s for the matching
 * response file. procesarRespuesta() reads the amounts that were not dispensed and marks the
 * invoice "I" on success or "R" with details. Timeouts and exceptions also end in "R".
 */
package com.brinovik.ftpos.plugin.preparacion.neolution;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.preparacion.AbstractPreparacionManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Manager para despachar Operaciones al ROBOT NEOLUTION
 */
public class NeolutionManager extends AbstractPreparacionManager {

	/**
	 * Shared by solicitarDespacho() and armarMensajeIda(), so the file sequence number and the
	 * order-number field in the request come from the same creation time.
	 */
	private final DateFormat fmtNroPedido = new SimpleDateFormat("yyyyMMddHHmmss");
	
	@Override
	protected Short getTipo() {
		return ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION;
	}

	@Override
	protected Short getTipoDevolucion() {
		// Returns null, so this manager gives no return rule type.
		return null;
	}

	@Override
	protected Long getIdTipoFormato() {
		return TipoFormato.ROBOT_PREPARACION_NEOLUTION;
	}
	
	/**
	 * A null or empty list returns at once without loading any rules.
	 */
	public void emitirPreparacion(List<FacturaElectronica> registrosPendientes, List<Producto> productosYaProcesados) {
		logger.info("Emitiendo Preparación");
		if (registrosPendientes == null || registrosPendientes.isEmpty()) {
			return;
		}
		// Loaded once per call and reused for every invoice in the loop.
		Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();
		for (FacturaElectronica facturaElectronica : registrosPendientes) {
			//(ReglaPreparacion, Operacion)
			Map<ReglaPreparacion, Operacion> operacionReglaGanadora = obtenerItemsContrato(facturaElectronica, productosYaProcesados, null, evReglas);
			try {
				// The invoice is marked "E" before any file is written. If any step below throws,
				// the rest of this invoice's rules are skipped and the catch marks it "R".
				actualizarEstadoEvento(facturaElectronica, "E", false, null);
				for (Map.Entry<ReglaPreparacion, Operacion> entry : operacionReglaGanadora.entrySet()) {
					ReglaPreparacion regla = entry.getKey();
					logger.debug("Informando a robot Neolution." 
							+ " Regla prioridad " + regla.getPrioridad() 
							+ (regla.getContrato() != null ? ", Contrato " + regla.getContrato().getNombre() : ""));
					
					EnteValidador enteValidador = regla.getEnteValidador();
					// A rule without a validating entity has no node to read folders from, so it
					// is skipped and logged but the invoice state is not changed.
					if (enteValidador == null) {
						logger.error("¡No se configuró un Ente Validador!");
						continue;
					}
					// Fills the entity's node for the session node so getNodoPorEntidad() below
					// returns the configured folder parameters.
					coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(enteValidador), coreManager.getNodoManager().getNodoSesion());
					NodoPorEntidad nxeValidadora = enteValidador.getNodoPorEntidad();
					Operacion operacion = entry.getValue();
					solicitarDespacho(operacion, facturaElectronica, nxeValidadora);
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);
				
				// Kept in its own try so a failure while recording "R" is only logged, and the
				// loop goes on with the next invoice.
				try {
					actualizarEstadoEvento(facturaElectronica, "R", false, ExceptionUtils.getFullStackTrace(e));
	            } catch (Exception e1) {
	                e1.printStackTrace();
	                logger.error(e1);
	            }
			}
		}
	}
	
	private void solicitarDespacho(Operacion operacion, FacturaElectronica facturaElectronica, NodoPorEntidad nodoPorEntidadValidadora) throws IOException, ValidationException {
		ValidadorFileSystemHelper helper = ValidadorFileSystemHelper.createValidadorFileSystemHelperDefault();
		
		String codigoPuesto = operacion.getPuestoVenta().getCodigo();
		// The output code gets a leading "0" and is written as the last field of every request
		// line.
		String salida = "0" + obtenerSalida(codigoPuesto, operacion.getComprobante().isEnvioDomicilio());

		helper.setSendExtension("ped");
		helper.setReturnExtension("res");
		
		File pathIda = helper.getParamPathIda(nodoPorEntidadValidadora);
		File pathRta = helper.getParamPathRta(nodoPorEntidadValidadora);
		File pathBak = helper.getParamPathBak(nodoPorEntidadValidadora);
		// When any folder is missing, the method returns without writing a file or changing the
		// invoice state, which stays "E".
		if (!pathIda.exists() || !pathRta.exists() || !pathBak.exists()) {
			logger.warn("No existen las carpetas para NEOLUTION. Ida:" + pathIda + " Rta:" + pathRta + " Bak:" + pathBak);
			return;
		}
		logger.debug("Path Ida: " + pathIda.getPath() + " Path Rta: " + pathRta.getPath() + " Path Bkp: " + pathBak.getPath());
		
		File pathBakIda = helper.getParamPathBakIda(localSession, nodoPorEntidadValidadora);
		
		Date fechaCreacion = operacion.getFechaCreacion().getTime();
		String sFileName = fmtNroPedido.format(fechaCreacion);		
        // The 14-digit creation timestamp (yyyyMMddHHmmss) fits in a long and serves as the file
        // sequence number, together with the point-of-sale code.
        Long seq = Long.valueOf(sFileName);
        
        helper.deletePrevReturnFile(pathIda, pathRta, codigoPuesto, seq);

		String request = armarMensajeIda(operacion, salida);
		helper.saveFile(pathIda, pathBakIda, request, seq, codigoPuesto);
		
		logger.debug("Se creo archivo de pedido : " + seq);
		
		// Espera la respuesta asociada al pedido.
		File fileRtaLower = new File(pathRta, helper.getReturnFileName(seq, codigoPuesto).toLowerCase());
		File fileRtaUpper = new File(pathRta, helper.getReturnFileName(seq, codigoPuesto).toUpperCase());
		// A new empty set that no other code holds, so nothing from here can cancel the wait.
		Set<Long> cancelFlags = Collections.synchronizedSet(new HashSet<Long>());
		long timeout = 61000;
		boolean ok = helper.wait(fileRtaLower, fileRtaUpper, operacion.getComprobante().getId(), timeout, cancelFlags);
		
		if (ok) {
			// The lower-case name is preferred when both exist.
			File fileRta = fileRtaLower.exists() ? fileRtaLower : fileRtaUpper;
			
			// The response is read as ISO-8859-1 and backed up before it is parsed, so the copy is
			// kept even if parsing throws.
			String encoding = "ISO-8859-1";
			String fileContent = FileUtils.readFileToString(fileRta, encoding);
			
			// Backup de la respuesta
			File pathBakRta = helper.getParamPathBakRta(localSession, nodoPorEntidadValidadora);
			helper.backup(pathBakRta, fileRta, helper.getBackupReturnFileName(seq, codigoPuesto));
			
			procesarRespuesta(fileContent, operacion, facturaElectronica);
		} else {
			logger.warn("Expiró el tiempo de espera: " + timeout + " ms.");
			
			// On timeout the request file is deleted and the invoice is marked "R" with
			// "¡TIMEOUT!"; a failure while marking is only logged.
			helper.deleteSentFile(pathIda, seq, codigoPuesto);
			logger.debug("Se elimino archivo de ida.");
			
			try {
				actualizarEstadoEvento(facturaElectronica, "R", false, "¡TIMEOUT!");
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);
			}
		}
	}
	
	/**
	 * Writes one line per item of the voucher, with fields joined by ";" and lines by "\n" and no
	 * trailing newline. For example: "yyyyMMdd HH:mm:ss;yyyyMMddHHmmss;CODE;2;0X". A voucher with
	 * no items gives an empty string.
	 */
	private String armarMensajeIda(Operacion operacion, String salida) {
		final String SEP = ";";
		/* Formato de linea: 
		 * campo 0: Fecha y hora de la venta
		 * campo 1: Nro de pedido
		 * campo 2: Código de producto
		 * campo 3: Cantidad
		 * campo 4: Salida
		 */
		DateFormat fmtFechaHora = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date fechaCreacion = operacion.getFechaCreacion().getTime();
		String fechaHora = fmtFechaHora.format(fechaCreacion);
		String nroPedido = fmtNroPedido.format(fechaCreacion);
		StringBuffer sb = new StringBuffer();
		for (ItemValor iv : operacion.getComprobante().getItemsValor()) {
			String codigo = obtenerCodigo(iv.getProducto());
			String cantidad = Integer.toString(iv.getCantidad().intValue());
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(StringUtils.join(new String[] {
					fechaHora
					, nroPedido
					, codigo
					, cantidad
					, salida
				}, SEP));
		}
		return sb.toString();
	}
	
	/**
	 * Tries the external-code record first (trimmed), then the product's external code, then its
	 * barcode, and finally the literal "CODIGO_INEXISTENTE". procesarRespuesta() calls this again
	 * so its codes match the ones sent.
	 */
	private String obtenerCodigo(Producto producto) {
		ProductoCodigo pc = coreManager.getItemValorManager().getProductoManager().buscarCodigo(producto, TipoCodigo.ID_CODIGO_EXTERNO);
		if (pc != null && StringUtils.isNotBlank(pc.getCodigo())) {
			return pc.getCodigo().trim();
		} else if (StringUtils.isNotBlank(producto.getCodigoExterno())) {
			return producto.getCodigoExterno();
		} else if (StringUtils.isNotBlank(producto.getCodigoBarra())) {
			return producto.getCodigoBarra();
		} else {
			return "CODIGO_INEXISTENTE";
		}
	}
	
	private void procesarRespuesta(String fileContent, Operacion operacion, FacturaElectronica facturaElectronica) throws ValidationException {
		StringBuffer sb = new StringBuffer();
		sb.append("¡Error Robot NEOLUTION!");
		final String SEP = ";";
		/* Formato de linea: 
		 * campo 2: Codigo de Producto
		 * campo 4: Cantidad No Expulsada
		 */
		Set<? extends ItemValor> itemsValor = operacion.getComprobante().getItemsValor();
		// Trailing empty strings are dropped by split, so a final newline adds no line. A line
		// with fewer than five fields throws ArrayIndexOutOfBoundsException, and a non-numeric
		// count throws NumberFormatException; either goes up to emitirPreparacion(), which marks
		// the invoice "R".
		String[] lineas = fileContent.split("\n");
		boolean error = false;
		for (String linea : lineas) {
			String[] campos = linea.split(SEP);
			String codProducto = campos[2];
			String sCantNoExpulsada = campos[4];
			int cantNoExpulsada = Integer.parseInt(sCantNoExpulsada);
			// Any line with a positive count marks the whole response as an error; zero or
			// negative counts are ignored.
			if (cantNoExpulsada > 0) {
				error = true;
				for (ItemValor iv : itemsValor) {
					// Items are matched by the same code that was sent in the request. A code with
					// no matching item still sets the error flag but adds no detail line.
					if (obtenerCodigo(iv.getProducto()).equals(codProducto)) {
						sb.append("\nProducto " + iv.getProducto().getDescripcion() 
								+ " - Cantidad No Expulsada: " + cantNoExpulsada);
						break;
					}
				}
			}
		}
		// On error, the header plus one line per matched product is logged and stored with state
		// "R"; otherwise the invoice is marked "I" and the flag is set to true.
		if (error) {
			String mensajeRta = sb.toString();
			logger.error(mensajeRta);
			actualizarEstadoEvento(facturaElectronica, "R", false, mensajeRta);
		} else {
			logger.debug("Respuesta sin errores");
			actualizarEstadoEvento(facturaElectronica, "I", true, null);
		}
	}	
}
