/*
 * Prints non-fiscal tickets for a device, choosing per request between plain text, version 5
 * templates turned into one PDF per ticket for 3nStar thermal printers, and Jasper reports printed
 * as PDF. The one-argument imprimir works on text already rendered and stored in the Impresion.
 * The two-argument one looks up the Plantilla for the value's type, renders it from an
 * OperacionValorAdapter and then picks the route. Output, saving and file naming go through
 * printTextPlain and printPDF of the base class. Errors are written into the returned ResponseBase
 * instead of thrown, and most rendering or printing failures also set its EsTicketAmarillo flag.
 */
package com.brinovik.ftpos.spool.nofiscal.service;

import com.itextpdf.text.Document;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.fiscal.util.SerializePDF;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion5Pdf;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.spool.Plantilla;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Servicio de impresión no fiscal: imprime plantillas en texto plano,
 * plantillas versión 5 como PDF para impresoras térmicas 3nStar
 * y plantillas Jasper como PDF.
 */
public class NoFiscalService extends AbstractNoFiscalService<OperacionValorBase,ResponseBase>{
	
	public NoFiscalService(Dispositivo dispositivo,
			IReportManager reportManager, ICoreManager coreManager,
			IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, reportManager, coreManager, prototipoCoreManager);
	}


	@Override
	public ResponseBase imprimir(Impresion impresion) {
		
		ResponseBase response = new ResponseBase(this.validador);
		this.validador.clear();

		try {
			// Buscamos la plantilla a renderizar
			String plantilla = impresion.getPlantilla();
			Short versionPlantilla = impresion.getVersionPlantilla();
			// A null or empty stored template is reported without touching the printer.
			if (plantilla == null || plantilla.isEmpty()) {
				respuestaSinPlantilla(response);			
				return response;
			}
			// Only version 5 takes the PDF route; a null or any other version falls back to plain
			// text. No printer check happens here, unlike the two-argument overload.
			if (versionPlantilla != null && versionPlantilla == 5) {
				this.imprimirEjecutandoPlantillaV5aPDF(plantilla, impresion, response);				
			} else {
				this.imprimirEjecutandoPlantillaTxt(plantilla, impresion, response);					
			}
		} catch (Throwable e) {
			response.setException(e);
			logger.error("Error al imprimir", e);
		}
		return response;
	}

	@Override
	public ResponseBase imprimir(Impresion impresion, OperacionValorBase ovb) {
		
		ResponseBase response = new ResponseBase(this.validador);
		this.validador.clear();

		// With print mode on and no printer found, the request fails before any template lookup or
		// rendering; save-only devices skip this check.
		if (this.dispositivo.isModoImpresionImprimir()) {
			if (this.service == null) {
				respuestaSinImpresora(response);
				return response;
			}
		}

		// ovb must be an OperacionValor, or the cast in the initialize call throws; the Throwable
		// catch then turns that into the response's exception.
		try {
			// Cargamos los atributos al objeto impresión
			initialize((OperacionValor)ovb, impresion);

			// Buscamos la plantilla a renderizar
			Plantilla plantilla = impresionManager.getPlantilla(dispositivo, ovb.getValor().getTipoValor());
			// The template is chosen by device and value type through impresionManager.
			if (plantilla == null) {
				respuestaSinPlantilla(ovb, response);
				return response;
			}
			// Order matters: a Jasper raw definition wins even if contenido is empty, only then is
			// empty content an error, version 5 goes to PDF and anything else to plain text.
			// Jasper errors propagate to the catch below, so they set the exception without the
			// EsTicketAmarillo flag, unlike the text and version 5 routes.
			if (plantilla.getImpresionRaw() != null) {
				this.imprimirEjecutandoPlantillaJasper(impresion, ovb, plantilla);
			} else if (StringUtils.isEmpty(plantilla.getContenido())) {
				respuestaPlantillaVacia(response, plantilla);
			} else if ((plantilla.getVersion() !=  null && plantilla.getVersion() == 5)) {
				this.imprimirEjecutandoPlantillaV5aPDF(ovb, plantilla, impresion, response);				
			} else {
				this.imprimirEjecutandoPlantillaTxt(ovb, plantilla, impresion, response);					
			}

		} catch (Throwable e) {
			response.setException(e);
			logger.error("Error al imprimir", e);
		}
		return response;
	}
	
	
	/**
	 * Imprime como texto plano el contenido ya renderizado
	 * guardado en la impresión
	 */
	private void imprimirEjecutandoPlantillaTxt(String renderizado, Impresion impresion, ResponseBase response) {
		
		try {
			// The pattern matches the two characters backslash and n, turning each such pair into
			// a real line break; the converted text is stored back in the Impresion.
			renderizado = renderizado.replaceAll("\\\\n", "\n");
			impresion.setPlantilla(renderizado);
			//Armar el titulo con el tipo de impresion
			StringBuilder titulo = new StringBuilder("Tipo de Impresión ").append(impresion.getTipoImpresion().toString());
			titulo.append("\ncon versión Plantilla ").append(impresion.getVersionPlantilla());
			printTextPlain(titulo.toString(), renderizado);			
		} catch (Exception e) {
			response.setEsTicketAmarillo(true);
			response.setException(e);
			logger.error(new StringBuilder("Imposible imprimir plantilla txt: ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Imprime en PDF, para impresora 3nStar, cada tiquet del contenido v5 ya renderizado
	 */
	private void imprimirEjecutandoPlantillaV5aPDF(String renderizadoTxt,Impresion impresion,
			ResponseBase response) {

		try {
			try {
				// An empty result is flagged but processing continues; splitting it yields one
				// empty piece, which the length check skips, so nothing prints.
				if (renderizadoTxt.isEmpty()) {
					response.setEsTicketAmarillo(true);
					response.setException(new Exception("Error al procesar la Plantilla PDF."));
					System.err.println("Error al procesar la Plantilla PDF.");
					logger.error("Error al procesar la Plantilla PDF.");
				}
				
				// Each CUT_FILE marker ends one ticket. Pieces of 10 characters or fewer are
				// skipped, such as a lone trailing line break after the last marker, and every
				// kept piece becomes its own temporary PDF and print job.
				String [] ticketsBundle = renderizadoTxt.split("CUT_FILE");
				for (String tiquetTXT : ticketsBundle ) {
				    tiquetTXT = tiquetTXT.replace("CUT_FILE","").toString();

				    if (tiquetTXT.length() > 10) {
						File archivoTemporal = File.createTempFile("TIQUET",".pdf");
				    	try {
							// SerializePDF writes the PDF into archivoTemporal, and no adapter is
							// passed because this text is already rendered. A null document skips
							// only this ticket, and the finally block still removes the temp file.
							Document docPDFDestino = SerializePDF.getPDFValue(archivoTemporal, tiquetTXT, null, this.dispositivo, coreManager);
							if (docPDFDestino == null) {
								response.setEsTicketAmarillo(true);
								response.setException(new Exception("Imposible crear documento destino"));
								System.err.println("Imposible crear documento destino.");
								logger.error("Imposible crear documento destino.");
								continue;
							}

							// The bytes are read back before the finally block can delete the temp
							// file.
							byte [] raw = FileUtils.readFileToByteArray(archivoTemporal);
							if (raw == null) {
								response.setEsTicketAmarillo(true);
								response.setException(new Exception("Imposible crear documento destino"));
								System.err.println("Imposible crear documento destino.");
								logger.error("Imposible crear documento destino.");
							}
							
							//Armar el titulo con el tipo de impresion
							StringBuilder titulo = new StringBuilder("Tipo de Impresion ").append(impresion.getTipoImpresion().toString());
							// versionPlantilla is non-null here because this route is only taken
							// for version 5.
							titulo.append("\ncon version Plantilla ").append(impresion.getVersionPlantilla().toString());
							
							boolean for3nStar = true;
							boolean forMail = false;
							// for3nStar picks the thermal routine; forMail false lets printPDF
							// save a copy only when a save mode is set and print when print mode
							// is on.
							printPDF(titulo.toString(), null, raw, for3nStar, forMail);

	            		} catch (Exception e2) {
							// A failing ticket is reported and the loop moves on, so later tickets
							// still print; each failure calls setException again.
							System.err.println(new StringBuilder("Imposible crear documento PDF imprimible : ").append(e2.getMessage()).toString());
							logger.error(new StringBuilder("Imposible crear documento PDF imprimible : ").append(e2.getMessage()).toString());
							response.setEsTicketAmarillo(true);
							response.setException(e2);
	            		} finally {
	            			//Borramos el archivo temporal, también cuando el tiquet falla
							Boolean borrarArchivoTemporal = Parametro.getManagerInstance().getBorrarArchivoTemporal();
							if (borrarArchivoTemporal == null || borrarArchivoTemporal) {
								archivoTemporal.delete();
							}
	            		}
				    	
				    }
				}
				
			} catch (Exception e1) {
				// Catches failures outside one ticket's own try, such as createTempFile errors,
				// which stop the remaining tickets.
				System.err.println(new StringBuilder("Imposible crear plantilla txt intermedia: ").append(e1.getMessage()).toString());
				logger.error(new StringBuilder("Imposible crear plantilla txt intermedia: ").append(e1.getMessage()).toString());
				response.setEsTicketAmarillo(true);
				response.setException(e1);
			}
			
		} catch (Exception e) {
			response.setEsTicketAmarillo(true);
			response.setException(e);
			System.err.println(new StringBuilder("Imposible imprimir PDF").append(e.getMessage()).toString());
			logger.error("Imposible imprimir PDF", e);
		}
		
	}


	private OperacionValorAdapter crearOAdevolviendoOVA(OperacionValorBase ovb) {
		// Wraps the value's operation in an OperacionAdapter and finds the adapter for this value;
		// both casts require the concrete operation model classes.
		OperacionAdapter operacionAdapter = new OperacionAdapter((Operacion)ovb.getOperacion(),this.coreManager); 
		return operacionAdapter.find((OperacionValor)ovb);
	}
	
	private String armarTituloConOperacion(OperacionValorBase ovb) {
		// The title is built as operation type, value type and codificacion joined by dots, so
		// Venta, Cheque and 12 give "Venta.Cheque.12". String.valueOf turns a null operation type
		// description into the text null.
		StringBuilder titulo = new StringBuilder(String.valueOf(ovb.getOperacion().getTipoOperacion().getDescripcion())).append(".");
		titulo.append(ovb.getValor().getTipoValor().getDescripcion()).append(".");
		titulo.append(ovb.getValor().getCodificacion());
		return titulo.toString();
	}

	private void respuestaSinImpresora(ResponseBase response) {
		// Used only by the two-argument imprimir, before any rendering.
		response.setException(new Exception(new StringBuilder("Impresora ").append(dispositivo.getPuerto()).append(" no encontrada").
				toString()));
		logger.error(new StringBuilder("Impresora ").append(dispositivo.getPuerto()).append(" no encontrada").
				toString());
	}
	
	private void respuestaSinPlantilla(OperacionValorBase ovb, ResponseBase response) {
		// The exception names the value type while the log names the printer port, so both are
		// needed to trace the cause.
		response.setException(new Exception(new StringBuilder("Plantilla no encontrada para el tipo de valor ").
				append(ovb.getValor().getTipoValor().getNombre()).toString()));
		logger.error(new StringBuilder("Impresora ").append(dispositivo.getPuerto()).append(" sin plantilla definida").
				toString());
	}
	
	private void respuestaSinPlantilla(ResponseBase response) {
		// Variant for stored templates, where there is no value type to name.
		response.setException(new Exception(new StringBuilder("Plantilla no encontrada")
				.toString()));
		logger.error(new StringBuilder("Impresora ").append(dispositivo.getPuerto()).append(" sin plantilla definida").
				toString());
	}

	private void respuestaPlantillaVacia(ResponseBase response, Plantilla plantilla) {
		// Reached only when the template has neither a Jasper definition nor content.
		response.setException(new Exception(new StringBuilder("Plantilla ").append(plantilla.getNombre()).
				append(" sin contenido").toString()));
		logger.error("La plantilla debe definir algún contenido para renderizar");
	}

	
	private void imprimirEjecutandoPlantillaJasper(Impresion impresion, OperacionValorBase ovb, Plantilla plantilla) throws IOException, PrinterException {
		// The report receives the operation id and the copy number as Long parameters named
		// id_operacion and nro_impresion.
		Map<String, Long> param = new HashMap<String, Long>();
		param.put("id_operacion", ovb.getOperacion().getId());
		int nroImpresion = impresionManager.calcularNroImpresion(impresion, ovb.getOperacion(), ovb.getValor());
		param.put("nro_impresion", new Long(nroImpresion));
		// reportManager runs the Jasper definition into the bytes printed below; exceptions from
		// here or printPDF are not caught in this method.
		byte [] raw = this.reportManager.execute(plantilla.getImpresionRaw(), param);
		//Armar el titulo con la operacion
		String titulo = this.armarTituloConOperacion(ovb);
		boolean for3nStar = false;
		boolean forMail = false;
		// Passing the ImpresionRaw lets printPDF take its orientation; for3nStar false selects the
		// general PDF routine.
		printPDF(titulo, plantilla.getImpresionRaw(), raw, for3nStar, forMail);
	}


	private void imprimirEjecutandoPlantillaTxt(OperacionValorBase ovb, Plantilla plantilla,
			Impresion impresion, ResponseBase response) {
		
		try {
			// args[0] is the copy number wrapped in single quotes, so copy 2 becomes '2'; args[1]
			// stays null.
			String[] args = new String[2];
			String copia = new Integer(impresionManager.calcularNroImpresion(impresion, ovb.getOperacion(), ovb.getValor())).toString().trim();
			args[0] = "'"+copia+"'";
			args[1] = null;
			OperacionValorAdapter ova = crearOAdevolviendoOVA(ovb);
			// TemplateUtil renders the template against the adapter, and escaped line breaks are
			// then converted as in the stored-text route.
			String renderizado = TemplateUtil.render(plantilla, ova, this.dispositivo, args);
			renderizado = renderizado.replaceAll("\\\\n", "\n");
			impresion.setPlantilla(renderizado);
			//Armar el titulo con la operacion
			String titulo = this.armarTituloConOperacion(ovb);
			printTextPlain(titulo, renderizado);			
		} catch (Exception e) {
			response.setEsTicketAmarillo(true);
			response.setException(e);
			logger.error(new StringBuilder("Error renderizando plantilla ").
					append(plantilla.getNombre()).toString(), e);
		}
	}

	/**
	 * Renderiza la plantilla v5 del valor e imprime en PDF, para impresora 3nStar,
	 * cada tiquet resultante
	 */
	private void imprimirEjecutandoPlantillaV5aPDF(OperacionValorBase ovb, Plantilla plantilla, Impresion impresion,
			ResponseBase response) {

		try {
			// The adapter is built outside the inner try, so a failure here lands in the outer
			// catch. It is reused for rendering and for every ticket's PDF.
			OperacionValorAdapter ova = crearOAdevolviendoOVA(ovb);
			
			try {
				String[] args = new String[2];
				String copia = new Integer(impresionManager.calcularNroImpresion(impresion, ovb.getOperacion(), ovb.getValor())).toString().trim();
				args[0] = "'"+copia+"'";
				args[1] = null;
				// The version 5 renderer works on the raw content and returns text that is then
				// split on CUT_FILE into tickets.
				String renderizadoTxt = TemplateUtilVersion5Pdf.render(plantilla.getContenido(), ova, this.dispositivo, args);

				if (renderizadoTxt.isEmpty()) {
					response.setEsTicketAmarillo(true);
					response.setException(new Exception("Error al procesar la Plantilla PDF."));
					System.err.println("Error al procesar la Plantilla PDF.");
					logger.error("Error al procesar la Plantilla PDF.");
				}
				
				String [] ticketsBundle = renderizadoTxt.split("CUT_FILE");
				for (String tiquetTXT : ticketsBundle ) {
				    tiquetTXT = tiquetTXT.replace("CUT_FILE","").toString();

				    if (tiquetTXT.length() > 10) {
						File archivoTemporal = File.createTempFile("TIQUET",".pdf");
				    	try {
							// Unlike the stored-text route, the adapter is passed to SerializePDF
							// here.
							Document docPDFDestino = SerializePDF.getPDFValue(archivoTemporal, tiquetTXT, ova, this.dispositivo, coreManager);
							if (docPDFDestino == null) {
								response.setEsTicketAmarillo(true);
								response.setException(new Exception("Imposible crear documento destino"));
								System.err.println("Imposible crear documento destino.");
								logger.error("Imposible crear documento destino.");
								continue;
							}

							byte [] raw = FileUtils.readFileToByteArray(archivoTemporal);
							if (raw == null) {
								response.setEsTicketAmarillo(true);
								response.setException(new Exception("Imposible crear documento destino"));
								System.err.println("Imposible crear documento destino.");
								logger.error("Imposible crear documento destino.");
							}
							
							// Every ticket of one value gets the same title, so saved copies
							// differ only by their timestamp prefix.
							String titulo = this.armarTituloConOperacion(ovb);
							boolean for3nStar = true;
							boolean forMail = false;
							printPDF(titulo, null, raw, for3nStar, forMail);

	            		} catch (Exception e2) {
							System.err.println(new StringBuilder("Imposible crear documento PDF imprimible : ").append(e2.getMessage()).toString());
							logger.error(new StringBuilder("Imposible crear documento PDF imprimible : ").append(e2.getMessage()).toString());
							response.setEsTicketAmarillo(true);
							response.setException(e2);
	            		} finally {
	            			//Borramos el archivo temporal, también cuando el tiquet falla
							Boolean borrarArchivoTemporal = Parametro.getManagerInstance().getBorrarArchivoTemporal();
							if (borrarArchivoTemporal == null || borrarArchivoTemporal) {
								archivoTemporal.delete();
							}
	            		}
				    	
				    }
				}
				
			} catch (Exception e1) {
				// Errors before or between tickets, such as rendering or temp-file creation, end
				// processing of the rest.
				System.err.println(new StringBuilder("Imposible crear plantilla txt intermedia: ").append(e1.getMessage()).toString());
				logger.error(new StringBuilder("Imposible crear plantilla txt intermedia: ").append(e1.getMessage()).toString());
				response.setEsTicketAmarillo(true);
				response.setException(e1);
			}
			
		} catch (Exception e) {
			// Catches failures while building the adapter, which happen before any rendering.
			response.setEsTicketAmarillo(true);
			response.setException(e);
			System.err.println(new StringBuilder("Imposible imprimir PDF").append(e.getMessage()).toString());
			logger.error("Imposible imprimir PDF", e);
		}
		
	}


	
}
