/*
 * Prints a delivery note (remito) as a non-fiscal homologated document on the fiscal controller.
 * `imprimir` first checks the controller status and, if asked, sets the copy count. It then fills
 * an `AbrirComprobante` with customer, document, address and phone data, and gathers free-text
 * lines that become the header and trailer. Next it opens the document, prints the customer line,
 * due date and items, closes it and formats the number the controller returns. Errors after the
 * status check are stored in the `FiscalResponse` instead of being thrown, and the controller is
 * disconnected at the end.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Remito-specific service. It reuses the controller, core manager, logger and `impresionManager`
 * from `FiscalServiceBase`, and its helpers write into the same `AbrirComprobante` that `imprimir`
 * later passes to `abrirDNFH`.
 */
public class FiscalServiceDocNoFiscalHomologadoRemito extends FiscalServiceBase<Remito> {

	public FiscalServiceDocNoFiscalHomologadoRemito(Dispositivo dispositivo, IReportManager manager, ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager,
			IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, manager, controladorFiscal, coreManager, prototipoCoreManager);
	}

	@Override
	protected FiscalResponse imprimir(Impresion impresion, OperacionValor operacionValor, Remito rm) {
		FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());
		// When the status check fails it returns at once, so copies are not configured and
		// `desconectar` is not called on this path.
		if (!this.controladorFiscal.consultarStatus()) {
			fiscalResponse.setException(new Exception("Imposible emitir remito como un comprobante no fiscal homologado"));
			return fiscalResponse;
		}
		
		boolean copiasFiscales=false;
		try {
			// Copies are set only for a positive count. `copiasFiscales` remembers whether the
			// controller accepted them, so the `Impresion` can be reset at the end.
			if (impresion.getCopias() != null && impresion.getCopias() > 0) {
				copiasFiscales=this.controladorFiscal.setearCantidadComprobantes(impresion.getCopias());
			}
		} catch (Throwable ecc) {
			logger.error("Imposible configurar copias de Remitos", ecc);
		}
		
		try {
			/* Datos del Comprobante */
			AbrirComprobante ac = new AbrirComprobante();
			// Fills `ac` as a side effect and returns the customer entity, which is reused below
			// for observations, the printed name and the code.
			EntidadComercial entComercial = obtenerDatosCliente(impresion, rm, ac);

			/* Sin recetas */
			List<Receta> recetas = null;

			/* Lista de impuestos vacía */
			List<BigDecimal> impuestos = new ArrayList<>();

			/*
			 * DATOS ADICIONALES
			 */
			Operacion operacion = operacionValor.getOperacion();
			List<String> datosImprimibles = new ArrayList<String>();
			String nroRemito = "";
			String nroComprobante = "";
			// Walks every valor of the operation, not just this remito. A later Remito or Factura
			// overwrites an earlier code, and printable additional data from all valores is
			// appended in iteration order.
			for (OperacionValor opV : operacion.getOperacionesValor()) {
				List<PrototipoDatoAdicionalDetalle> datosAdicionalesImprimibles = opV.getValor().getDatosAdicionalesImprimibles();
				if (opV.getValor() instanceof Remito)
					nroRemito = opV.getValor().getCodificacion();

				if (opV.getValor() instanceof Factura)
					nroComprobante = opV.getValor().getCodificacion();

				for (PrototipoDatoAdicionalDetalle prototipoDatoAdicionalDetalle : datosAdicionalesImprimibles) {
					datosImprimibles.add(prototipoDatoAdicionalDetalle.getDato());
				}
			}

			// Falls back to the invoice code when the remito code is blank or "Falta". For
			// example, a remito code of "Falta" with invoice code "0001-00000012" gives that
			// invoice code, while two "Falta" values give an empty string.
			if (StringUtils.isBlank(nroRemito) || nroRemito.contentEquals("Falta")) {
				if (StringUtils.isNotBlank(nroComprobante) && !nroComprobante.contentEquals("Falta"))
					nroRemito = nroComprobante;
				else
					nroRemito = "";
			}

			String nombreVendedor = getNombreVendedor(operacion);
			String nombreCajero = getNombreCajero(operacion);
			// Only one of the two names is printed, and the seller wins over the cashier.
			if (StringUtils.isNotBlank(nombreVendedor)) {
				datosImprimibles.add("Vendedor: " + nombreVendedor);
			} else if (StringUtils.isNotBlank(nombreCajero)) {
				datosImprimibles.add("Cajero : " + nombreCajero);
			}
			/* agregar DATOS de Envio */
			if (operacionValor.getOperacion().getTipoOperacion().getId().equals(TipoOperacionBase.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS)) {
				String domicilio = ac.getDomicilioFiscal();
				String telefono = ac.getTelefono();
				if (StringUtils.isNotBlank(domicilio))
					datosImprimibles.add("Dir: " + domicilio);

				if (StringUtils.isNotBlank(obtenerEntreCalles(ac)))
					datosImprimibles.add("Ent:" + obtenerEntreCalles(ac));

				if (StringUtils.isNotBlank(telefono))
					datosImprimibles.add("Tel: " + telefono);
			}

			/* Obtener Observaciones del ValorBase */
			String observaciones = operacionValor.getValor().getObservaciones();
			if (StringUtils.isNotBlank(observaciones)) {
				datosImprimibles.add(observaciones);
			}

			/**
			 * OBSERVACIONES DEL CLIENTE SE IMPRIMEN EN EL REMITO
			 */
			String observacionesdelCliente = entComercial.getObservacion();
			if (StringUtils.isNotBlank(observacionesdelCliente)) {
				datosImprimibles.add(observacionesdelCliente);
			}

			/**
			 * OBSERVACIONES DE LA ENTIDAD COMERCIAL
			 */
			String observacionesNodoPorEntidad = entComercial.getObservacionesCliente1raLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
				datosImprimibles.add(observacionesNodoPorEntidad);
			}

			observacionesNodoPorEntidad = entComercial.getObservacionesCliente2daLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
				datosImprimibles.add(observacionesNodoPorEntidad);
			}

			observacionesNodoPorEntidad = entComercial.getObservacionesCliente3raLinea();
			if (StringUtils.isNotBlank(observacionesNodoPorEntidad)) {
				datosImprimibles.add(observacionesNodoPorEntidad);
			}

			String entidadSecundaria = null;
			// A failure while reading the secondary entity is only logged, so the remito still
			// prints without the "Cta.Sec." line.
			try {
				ValorBase vb = operacionValor.getValor();
				impresionManager.initialize(vb, vb.getEntidadSecundaria());
				if (vb.getEntidadSecundaria() != null)
					entidadSecundaria = vb.getEntidadSecundaria().getCodigo() + "-" + vb.getEntidadSecundaria().getNombreCorto();
			} catch (Throwable p) {
				logger.error("Imposible leer Entidad Secundaria", p);
			}
			if (entidadSecundaria != null) {
				datosImprimibles.add("Cta.Sec.: " + entidadSecundaria);
			}

			// Sin bonos
			List<Bono> bonos = null;

			// Sin monto con el que abona
			BigDecimal abonaCon = null;

			// Nombre de Cliente
			String nombreCliente = "";

			// The printed name tries the short name, then the legal name, then the plain name. The
			// grouping entity comes from `ac` first, then the Cliente's grouping entity's short
			// name, then its `toString`. All of this is skipped for code "99999", which leaves
			// `nombreCliente` empty.
			String entAgrupadora = ac.getEntidadAgrupadora();
			String codigoExterno = entComercial.getCodigo();
			if (codigoExterno.compareTo("99999") != 0) {
				if (StringUtils.isNotBlank(entComercial.getNombreCorto())) {
					nombreCliente = entComercial.getNombreCorto().trim();
				}

				if (StringUtils.isBlank(nombreCliente) && StringUtils.isNotBlank(entComercial.getRazonSocial())) {
					nombreCliente = entComercial.getRazonSocial().trim();
				}

				if (StringUtils.isBlank(nombreCliente) && StringUtils.isNotBlank(entComercial.getNombre())) {
					nombreCliente = entComercial.getNombre().trim();
				}

				if (entComercial instanceof Cliente && ((Cliente) entComercial).getEntidadAgrupadora() != null) {
					if (StringUtils.isBlank(entAgrupadora)) {
						entAgrupadora = ((Cliente) entComercial).getEntidadAgrupadora().getNombreCorto();
					}

					if (StringUtils.isBlank(entAgrupadora)) {
						entAgrupadora = ((Cliente) entComercial).getEntidadAgrupadora().toString();
					}
				}

				if (StringUtils.isNotBlank(entAgrupadora)) {
					datosImprimibles.add("Ent.Agrupadora: " + entAgrupadora);
				}
			}

			// Replaces the legal name set in `obtenerDatosCliente` only when a printable name was
			// found.
			if (StringUtils.isNotBlank(nombreCliente))
				ac.setRazonSocial(nombreCliente);

			// Establecer los datos del Header y Trailer
			controladorFiscal.configurarHeaderTrailer(recetas, bonos, datosImprimibles, abonaCon, BigDecimal.ZERO, impuestos);

			// On failure the controller's own message, if any, is added and the exception goes to
			// the outer catch, which clears the header and trailer.
			if (!controladorFiscal.abrirDNFH(ac, nroRemito, controladorFiscal.getCodigoRemito())) {
				String mensajeErr = "Imposible abrir remito.\n";
				if (StringUtils.isNotBlank(ac.getMensajeErrorImpresion())) {
					mensajeErr += "Mensaje Fiscal: " + ac.getMensajeErrorImpresion() + "\n";
				}
				throw new Exception(mensajeErr);
			}

			/* Setear Fecha Emison */
			fiscalResponse.setFechaEmision(controladorFiscal.obtenerFecha());

			
			/* Imprime  DATOS CLIENTE */
			String descripcion = null;

			// The prefix is 10 characters, so the line prints only if more than 2 characters were
			// appended. A blank name with code "7" gives 12 characters and prints nothing, while
			// code "42" gives 13 and prints.
			descripcion = "Cliente:  ";
			if (StringUtils.isNotBlank(nombreCliente)) {
				descripcion = (descripcion + nombreCliente);
			}
			
			if (StringUtils.isNotBlank(codigoExterno)){
				descripcion = descripcion + " " +codigoExterno;
			}
			
			if (descripcion.length() > 12){
				//imprime Linea de DATOS CLIENTE 
				controladorFiscal.imprimirLineaDNFHRemito(descripcion);
			}
			
			//Fecha de  Vencimiento
			if(operacion.getComprobante().getFechaVencimiento() != null)
			{
				try{
					// Builds day/month/year without zero padding, adding 1 because
					// `Calendar.MONTH` is zero-based. Day 5 with MONTH 2 starts as "5/3/". Any
					// error here is logged and the due-date line is skipped.
					Calendar fechaVto = operacion.getComprobante().getFechaVencimiento(); 
					Integer fecha = fechaVto.get(Calendar.DAY_OF_MONTH);
					String fecVto = fecha.toString();
					fecVto = fecVto.concat("/");
					fecha = fechaVto.get(Calendar.MONTH)+1;
					fecVto = fecVto.concat(fecha.toString());
					fecVto = fecVto.concat("/");
					fecha = fechaVto.get(Calendar.YEAR);
					fecVto = fecVto.concat(fecha.toString());
			
				
					controladorFiscal.imprimirLineaDNFHRemito("Fecha de Vencimiento: " + fecVto);
				}catch(Throwable fv){
					logger.error("Error al capturar Fecha Vencimientor",fv);
				}
			}
			
			//imprime Linea 
			controladorFiscal.imprimirLineaDNFHRemito(" ");
			
			/**
			 * Iterar productos imprimir los Datos del Comprobante
			 */
			for (ItemValor ir : rm.getItemsValor()) {
				// Null items and items without a product are skipped rather than failing the whole
				// document.
				if (ir != null && ir.getProducto() != null) {
					controladorFiscal.imprimirItemDNFHRemito(ir);
				}
			}
			//imprime Linea 
			controladorFiscal.imprimirLineaDNFHRemito(" ");

			/**
			 * Cierra el remito y obtiene su número
			 */
			try {
				// The close call receives one plus the requested copies; for example, 2 copies
				// pass 3.
				int cantidadCopias = 1;
				if (impresion.getCopias() != null) {
					cantidadCopias += (int) impresion.getCopias();
				}
				StringBuilder numeroRemito = new StringBuilder();

				// The controller writes the number into `numeroRemito`. On failure the response is
				// marked as a yellow ticket and the exception is caught just below.
				if (!controladorFiscal.cerrarDocNoFiscalHomologadoRemito(cantidadCopias, codigoExterno, nombreCliente, numeroRemito)) {
					fiscalResponse.setEsTicketAmarillo(true);
					controladorFiscal.borrarHeaderTrailer();
					throw new Exception("NO fue posible obtener el número del comprobante al cerrar el remito");
				}

				nroComprobante = numeroRemito.toString();
				if (StringUtils.isNotBlank(nroComprobante)) {
					// Numbers of 13 or more characters are used as they are. Shorter ones are
					// formatted with the 4-digit point-of-sale and 8-digit number patterns into
					// the shape shown below.
					if (StringUtils.length(nroComprobante) >= 13) {
						fiscalResponse.setNumeroComprobante(nroComprobante);
					} else {
						// 0003-00013718
						String puntoVenta = FiscalUtil.FormatNumber(controladorFiscal.obtenerPuntoVenta().toString(), "0000");
						fiscalResponse.setNumeroComprobante(puntoVenta + "-" + FiscalUtil.FormatNumber(nroComprobante, "00000000"));
					}
				}
				controladorFiscal.borrarHeaderTrailer();
			} catch (Throwable e) {
				// Failures during close mark the response as a yellow ticket; failures before the
				// document is opened, handled in the outer catch, do not.
				fiscalResponse.setException(e);
				fiscalResponse.setEsTicketAmarillo(true);
				controladorFiscal.borrarHeaderTrailer();
			}

		} catch (Throwable e) {
			fiscalResponse.setException(e);
			logger.error("Imposible imprimir", e);
			controladorFiscal.borrarHeaderTrailer();
		}
		// Resets the controller copy count. A null copy count throws here and is ignored.
		try {
			if (impresion.getCopias() > 0) {
				this.controladorFiscal.setearCantidadComprobantes((short) 0);
			}
		} catch (Throwable e) {
			// no hago nada
		}
		// Sets the `Impresion` copies to zero only when the controller accepted the fiscal copy
		// count at the start.
		if(copiasFiscales){
			impresion.setCopias((short)0);
		}
		// Reached on every path after the status check, including failures.
		controladorFiscal.desconectar();
		return fiscalResponse;
	}

	/**
	 * Sets fixed output, form, letter and copy codes, then the IVA situation, names, document type
	 * and number, address and phone. CUIT is tried first, then the Cliente's own document type and
	 * number.
	 */
	private EntidadComercial obtenerDatosCliente(Impresion impresion, Remito rm, AbrirComprobante ac) {
		EntidadComercial entComercial = (EntidadComercial) rm.getEntidadHeavy();
		ac.setTipoSalida("C");
		ac.setTipoFormulario("F");
		ac.setLetraDocumento(" ");
		ac.setCantidadCopias("1");
		if (rm.getSituacionIVA() != null){
			ac.setResponsabilidadIVA(rm.getSituacionIVA().getCodigoExterno());
		}
		ac.setRazonSocial(entComercial.getRazonSocial());
		// The second name line is set only when both the legal name and the plain name are
		// present.
		if (StringUtils.isNotBlank(ac.getRazonSocial()) && StringUtils.isNotBlank(entComercial.getNombre())){
			ac.setRazonSocialLinea2(entComercial.getNombre());
		}
		ac.setTipoDocumento(this.controladorFiscal.obtenerTipoDocumento("CUIT"));
		ac.setNroCUIT(entComercial.getCuit());
		ac.setCodigoInterno(entComercial.getCodigo());

		// Without a CUIT, a Cliente's document is used with non-digits removed, and dashes are
		// then stripped from either source. For example, "20-12345678-9" becomes "20123456789".
		if (StringUtils.isBlank(ac.getNroCUIT()) && entComercial instanceof Cliente) {
			Cliente cliente = (Cliente) entComercial;
			ac.setTipoDocumento(this.controladorFiscal.obtenerTipoDocumento(cliente.getTipoDocumento()));
			ac.setNroCUIT(toNumericStr(StringUtils.defaultString(cliente.getDocumento())));
		}
		ac.setNroCUIT(StringUtils.replace(ac.getNroCUIT(), "-", ""));
		ac.setBienesUso("N");
		setDomicilio(rm, ac);
		setTelefono(rm, ac);
		ac.setPreparaDNFHFar("C");
		return entComercial;
	}

	/**
	 * Uses the first address the entity's set yields, or a placeholder address when the set is
	 * empty. For a final consumer or an occasional customer, locality (if not blank) and province
	 * are taken from the creating node's first address.
	 */
	private void setDomicilio(Remito rm, AbrirComprobante ac) {
		EntidadComercial cliente = (EntidadComercial) rm.getEntidadHeavy();
		Set<Direccion> direcciones = cliente.getDirecciones();
		impresionManager.initialize(cliente, direcciones);
		Direccion direccion = null;
		if (!direcciones.isEmpty()) {
			direccion = direcciones.iterator().next();
		} else {
			direccion = new Direccion();
			direccion.setCalle("A");
			direccion.setNumero("1");
			direccion.setLocalidad("C");
		}
		if (esConsumidorFinal(rm) || esClienteEventual(rm)) {
			Nodo nodoFarmacia = rm.getNodoCreacion();
			coreManager.getNodoManager().fillNodoEntidadComercial(nodoFarmacia, true, false, false);
			if (!nodoFarmacia.getDirecciones().isEmpty()) {
				Direccion dirFcia = nodoFarmacia.getDirecciones().iterator().next();
				if (StringUtils.isNotBlank(dirFcia.getLocalidad())) {
					direccion.setLocalidad(dirFcia.getLocalidad());
				}
				direccion.setProvincia(dirFcia.getProvincia());
			}
		}

		ac.setDomicilioFiscal(direccion);
		// Falls back to "Sin Domicilio Fiscal" when the address converts to a blank string, before
		// the controller formats it.
		if (StringUtils.isBlank(ac.getDomicilioFiscal())) {
			ac.setDomicilioFiscal("Sin Domicilio Fiscal");
			logger.debug("El cliente" + (ac.getRazonSocial() == null?"":" " + ac.getRazonSocial()) + " NO tiene configurado un Domicilio Fiscal.");
		}
		ac.setDomicilio(this.controladorFiscal.obtenerDomicilioFiscal(ac.getDomicilioFiscal()));
	}

	/**
	 * A remito counts as an occasional customer when it carries the NOMBRE_CLIENTE additional
	 * data.
	 */
	protected boolean esClienteEventual(Remito rm) {
		if (rm.buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Final consumer means the remito's entity id equals the client manager's default entity id.
	 */
	protected boolean esConsumidorFinal(Remito rm) {
		return rm.getEntidad().getId().equals(this.coreManager.getClienteManager().getIdEntidadDefault());
	}

	/**
	 * Passes the whole phone set to `AbrirComprobante`, which chooses what to print.
	 */
	protected void setTelefono(Remito rm, AbrirComprobante ac) {
		EntidadComercial cliente = (EntidadComercial) rm.getEntidadHeavy();
		Set<Telefono> telefonos = cliente.getTelefonos();
		impresionManager.initialize(cliente, telefonos);
		ac.setTelefono(telefonos);
	}

	/**
	 * Removes every match of the pattern, compiling the pattern anew on each call.
	 */
	public static String filterString(String expressaoRegular, String valor) {
		Pattern pat = Pattern.compile(expressaoRegular);
		Matcher mat = pat.matcher(valor);
		return mat.replaceAll("");
	}

	/**
	 * Keeps only ASCII digits; for example, "DNI 12.345.678" becomes "12345678".
	 */
	public static String toNumericStr(String valor) {
		return filterString("[^0-9]", valor);
	}

}
