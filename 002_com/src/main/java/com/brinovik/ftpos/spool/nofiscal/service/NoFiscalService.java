/*
 * Prints non-fiscal documents for a device and picks the rendering path from the template. Plain
 * text goes through printTextPlain. A version 5 template becomes one temporary PDF per CUT_FILE
 * segment, each sent through printPDF. A template carrying an ImpresionRaw is run as a Jasper
 * report by the report manager. The one-argument imprimir takes text already rendered in the
 * Impresion, while the two-argument one looks up the template by value type and renders it against
 * an OperacionValorAdapter. Failures are caught and written into the ResponseBase built on the
 * shared validador, so callers read errors from the response, not from thrown exceptions.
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

public class NoFiscalService extends AbstractNoFiscalService<OperacionValorBase, ResponseBase> {

	public NoFiscalService(Dispositivo dispositivo, IReportManager reportManager, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, reportManager, coreManager, prototipoCoreManager);
	}

	/**
	 * Para imprimir plantilla tipo v5 y txt
	 */
	@Override
	public ResponseBase imprimir(Impresion impresion) {
		// The validador is cleared on every call, right after the response is built on it, so
		// messages left by an earlier call or by a constructor do not remain in it.
		ResponseBase response = new ResponseBase(this.validador);
		validador.clear();
		try {
			String plantilla = impresion.getPlantilla();
			Short versionPlantilla = impresion.getVersionPlantilla();
			
			// A null or empty template ends the call early with a "not found" exception. Any
			// version other than exactly 5, including a null version, falls through to the text
			// path.
			if (plantilla == null || plantilla.isEmpty()) {
				respuestaSinPlantilla(response);
				return response; 
			} else if (versionPlantilla != null && versionPlantilla == 5) {
				imprimirEjecutandoPlantillaV5aPDF(plantilla, impresion, response);
			} else {
				imprimirEjecutandoPlantillaTxt(plantilla, impresion, response);
			}
		} catch (Throwable e) {
			response.setException(e);
			logger.error("Error al imprimir", e);
		}
		return response;
	}
	
	/**
	 * Para imprimir una adaptacion de operacion tipo v5, txt (vieja) o PDF (jasper).
	 */
	@Override
	public ResponseBase imprimir(Impresion impresion, OperacionValorBase ovb) {

		ResponseBase response = new ResponseBase(this.validador);
		validador.clear();

		// Nothing is rendered when the device is in print mode and no print service was found. In
		// any other mode a null service does not stop the call.
		if (dispositivo.isModoImpresionImprimir() && service == null) {
			respuestaSinImpresora(response);
		} else {
			try {
				// The cast requires ovb to be an OperacionValor. Any other subtype raises
				// ClassCastException, which the catch below puts in the response.
				this.initialize((OperacionValor) ovb, impresion);

				// Branch order matters. A template with an ImpresionRaw goes to Jasper even when
				// its contenido is empty. Only templates without one are checked for empty
				// content, then for version 5 versus text.
				Plantilla plantilla = this.impresionManager.getPlantilla(this.dispositivo, ovb.getValor().getTipoValor());
				if (plantilla == null) {
					respuestaSinPlantilla(ovb, response);
				} else if (plantilla.getImpresionRaw() != null) {
					imprimirEjecutandoPlantillaJasper(impresion, ovb, plantilla);
				} else if (StringUtils.isEmpty(plantilla.getContenido())) {
					respuestaPlantillaVacia(response, plantilla);
				} else if (plantilla.getVersion() != null && plantilla.getVersion().intValue() == 5) {
					imprimirEjecutandoPlantillaV5aPDF(ovb, plantilla, impresion, response);
				} else {
					imprimirEjecutandoPlantillaTxt(ovb, plantilla, impresion, response);
				}
				
			} catch (Throwable e) {
				response.setException(e);
				logger.error("Error al imprimir", e);
			}			
		}

		return response;
	}

	/**
	 * Imprime como texto plano el contenido ya renderizado
	 * @param renderizado contenido de la plantilla renderizado
	 */
	private void imprimirEjecutandoPlantillaTxt(String renderizado, Impresion impresion, ResponseBase response) {
		try {
			// The pattern matches a literal backslash followed by n. The four characters A,
			// backslash, n, B therefore become A, a line break, B.
			renderizado = renderizado.replaceAll("\\\\n", "\n");

			// Setea la plantilla en el objeto de impresion para que el driver
			// lo utilice
			impresion.setPlantilla(renderizado);

			// Envio el contenido renderizado al driver
			String titulo = new StringBuilder("Tipo de Impresión ")
								.append(impresion.getTipoImpresion().toString())
								.append("\ncon versión Plantilla ")
								.append(String.valueOf(impresion.getVersionPlantilla())).toString();
			
			// getTipoImpresion must be non-null to build the title; a null version shows as null.
			// Otherwise the exception is caught below and reported as a yellow ticket before
			// anything prints.
			this.printTextPlain(titulo, renderizado);
		} catch (Exception e) {
			response.setEsTicketAmarillo(true);
			response.setException(e);
			logger.error("Imposible imprimir plantilla txt: "+e.getMessage());
		}
	}

	/**
	 * Genera e imprime un PDF por cada tramo del texto v5 separado por CUT_FILE
	 * @param renderizadoTxt contenido de la plantilla v5 ya renderizado
	 */
	private void imprimirEjecutandoPlantillaV5aPDF(String renderizadoTxt, Impresion impresion, ResponseBase response) {
		try {
			

				try {
					
					if (renderizadoTxt.isEmpty()) {
						response.setEsTicketAmarillo(true);
						response.setException(new Exception("Error al procesar la Plantilla PDF."));
						System.err.println("Error al procesar la Plantilla PDF.");
						logger.error("Error al procesar la Plantilla PDF.");
					}

					// CUT_FILE has no regex metacharacters, so split treats it as a literal
					// separator. Trailing empty segments are dropped, and text without the marker
					// yields a single segment.
					for (String tiquetTXT : renderizadoTxt.split("CUT_FILE")) 
					{
						tiquetTXT = tiquetTXT.replace("CUT_FILE", "").toString();
						// Segments of ten characters or fewer are skipped silently, with no print
						// and no error.
						if (tiquetTXT.length() > 10) {
							// Each segment gets its own temporary file, which SerializePDF fills.
							// The file is then read back as bytes for the driver.
							File archivoTemporal = File.createTempFile("TIQUET", ".pdf");

							try {
								// This path passes no adapter, unlike the operation variant, which
								// passes its OperacionValorAdapter.
								Document docPDFDestino = SerializePDF.getPDFValue(
										archivoTemporal,
										tiquetTXT,
										null,
										this.dispositivo,
										this.coreManager);

								if (docPDFDestino == null) {
									response.setEsTicketAmarillo(true);
									response.setException(new Exception(
											"Imposible crear documento destino"));
									System.err.println("Imposible crear documento destino.");
									logger.error("Imposible crear documento destino.");
								} else {
									byte[] raw = FileUtils.readFileToByteArray(archivoTemporal);
									if (raw == null) {
										response.setEsTicketAmarillo(true);
										response.setException(new Exception(
												"Imposible crear documento destino"));
										System.err.println("Imposible crear documento destino.");
										logger.error("Imposible crear documento destino.");		
									}
									// Unlike the text path, getVersionPlantilla().toString()
									// throws on a null version. The exception is caught for that
									// segment and recorded as a yellow ticket.
									String titulo = new StringBuilder("Tipo de Impresion ")
											.append(impresion.getTipoImpresion().toString())
											.append("\ncon version Plantilla ")
											.append(impresion.getVersionPlantilla().toString()).toString();

									// for3nStar is true on both v5 paths and false on the Jasper
									// and raw paths.
									boolean for3nStar = true;
									boolean forMail = false;
									this.printPDF(titulo, null,
											raw, for3nStar, forMail);
								}
							} catch (Exception e2) {
								System.err.println("Imposible crear documento PDF imprimible : "
										+e2.getMessage());
								logger.error("Imposible crear documento PDF imprimible : "
										+e2.getMessage());
								response.setEsTicketAmarillo(true);
								response.setException(e2);
							} finally {
								// The parameter is read again for every segment.
								Boolean borrarArchivoTemporal = Parametro
										.getManagerInstance()
										.getBorrarArchivoTemporal();

								// A missing parameter counts as true. Deletion happens after
								// printPDF returns, and also when the segment fails.
								if (borrarArchivoTemporal == null
										|| borrarArchivoTemporal) {
									archivoTemporal.delete();
								}
							}
						}
					}

				} catch (Exception e1) {
					System.err.println("Imposible crear plantilla txt intermedia: "
							+ e1.getMessage());
					logger.error("Imposible crear plantilla txt intermedia: " + e1.getMessage());
					response.setEsTicketAmarillo(true);
					response.setException(e1);
				}
		
		} catch (Exception e) {
			response.setEsTicketAmarillo(true);
			response.setException(e);
			System.err.println("Imposible imprimir PDF"
					+ e.getMessage());
			logger.error("Imposible imprimir PDF", e);
		}
	}

	private OperacionValorAdapter crearOAdevolviendoOVA(OperacionValorBase ovb) {
		
		// Builds an adapter for the whole operation and asks it for the adapter of this one value.
		// Both casts require the concrete Operacion and OperacionValor types.
		OperacionAdapter operacionAdapter = new OperacionAdapter(((Operacion)ovb.getOperacion()), this.coreManager);
		OperacionValorAdapter ova = operacionAdapter.find((OperacionValor)ovb);
		
		return ova;
	
	}

	private String armarTituloConOperacion(OperacionValorBase ovb) {
		// The title joins the operation type description, the value type description and the
		// value's codificacion with dots. For example, descriptions X and Y with codificacion Z
		// give "X.Y.Z".
		String titulo = new StringBuilder(String.valueOf(ovb.getOperacion().getTipoOperacion().getDescripcion()))
				.append(".")
				.append(ovb.getValor().getTipoValor().getDescripcion())
				.append(".")
				.append(ovb.getValor().getCodificacion()).toString();
		return titulo;
	}

	private void respuestaSinImpresora(ResponseBase response) {
		response.setException(new Exception("Impresora " + this.dispositivo.getPuerto()
				+ " no encontrada"));
		logger.error("Impresora " + this.dispositivo.getPuerto() + " no encontrada");
	}
	
	/**
	 * The exception names the value type, while the log line names the printer port.
	 */
	private void respuestaSinPlantilla(OperacionValorBase ovb, ResponseBase response) {	
		response.setException(new Exception("Plantilla no encontrada para el tipo de valor " + ovb.getValor().getTipoValor().getNombre()));
		logger.error("Impresora " + this.dispositivo.getPuerto() + " sin plantilla definida");		
	}
	
	private void respuestaSinPlantilla(ResponseBase response) {		
		response.setException(new Exception("Plantilla no encontrada"));
		logger.error("Impresora " + this.dispositivo.getPuerto() + " sin plantilla definida");		
	}

	private void respuestaPlantillaVacia(ResponseBase response, Plantilla plantilla) {
		response.setException(new Exception("Plantilla " + plantilla.getNombre() + " sin contenido"));
		logger.error("La plantilla debe definir algún contenido para renderizar");
	}

	/**
	 * Runs the report with id_operacion and nro_impresion, both as Long, and sends the returned
	 * PDF bytes to printPDF together with the ImpresionRaw. IOException and PrinterException
	 * propagate to imprimir's catch, so this path sets only the exception and no yellow ticket.
	 */
	private void imprimirEjecutandoPlantillaJasper(Impresion impresion, OperacionValorBase ovb, Plantilla plantilla)
			throws IOException, PrinterException {
		// Cargo los parametros necesario del jasper
		Map<String, Long> param = new HashMap<String, Long>();

		// Paso el ID operacion. Necesario para el jasper
		param.put("id_operacion", ovb.getOperacion().getId());

		// El numero de impresion calculado
		int nroImpresion = this.impresionManager.calcularNroImpresion(impresion,
			ovb.getOperacion(),	ovb.getValor());

		// Paso el nro impresion calculado. Necesario para el jasper
		param.put("nro_impresion", (long)nroImpresion);

		// Obtengo el PDF con los parametros correspondientes
		byte[] raw = this.reportManager.execute(plantilla.getImpresionRaw(),
				param);
		
		// Arma el titulo con el codificacion de Operacion
		String titulo = armarTituloConOperacion(ovb);
		boolean for3nStar = false;
		boolean forMail = false;
		// Se lo envio al driver para que lo imprima a su criterio.
		this.printPDF(titulo, plantilla.getImpresionRaw(), raw, for3nStar, forMail);
		
	}

	/**
	 * Ejecutando renderizado para plantillas tipo TXT
	 */
	private void imprimirEjecutandoPlantillaTxt(OperacionValorBase ovb, 
			Plantilla plantilla, Impresion impresion, ResponseBase response) {
			try {
				// args[0] holds the print number wrapped in single quotes, so 2 becomes '2', and
				// args[1] stays null. Both go to TemplateUtil along with the adapter and the
				// device.
				String[] args = new String[2];
				// Obtiene el nro de impresion de acuerdo al tipo de la
				// operación y si el prototipo es original o es copia
				String copia = Integer.toString(this.impresionManager.calcularNroImpresion(impresion
						,ovb.getOperacion()		
						,ovb.getValor())).trim();
				args[0] = new StringBuilder("'").append(copia).append("'").toString();
				args[1] = null;

				OperacionValorAdapter ova = crearOAdevolviendoOVA(ovb);
				String renderizado = TemplateUtil.render(
						plantilla, 	ova
						, this.dispositivo
						, args);

				renderizado =
						renderizado.replaceAll("\\\\n", "\n");
				
				// Setea la plantilla en el objeto de impresion para que el driver
				// lo utilice
				impresion.setPlantilla(renderizado);

				// Envio el contenido renderizado al driver
				String titulo = armarTituloConOperacion(ovb);
				this.printTextPlain(titulo, renderizado);

			} catch (Exception e) {
				response.setEsTicketAmarillo(true);
				response.setException(e);
				logger.error("Error renderizando plantilla " + plantilla.getNombre(), e);
			}
	}

	/**
	 * Ejecutando renderizado para plantillas tipo v5
	 */
	private void imprimirEjecutandoPlantillaV5aPDF(OperacionValorBase ovb,
			Plantilla plantilla, Impresion impresion, ResponseBase response) {
		try {

			String renderizadoTxt = null;
			// The adapter is built outside the inner try. A failure here is handled by the outer
			// catch, not by the one that logs the intermediate text message.
			OperacionValorAdapter ova = crearOAdevolviendoOVA(ovb);

			try {
				
				String[] args = new String[2];
				// Obtiene el nro de impresion de acuerdo al tipo de la
				// operación y si el prototipo es original o es copia
				String copia = Integer.toString(
						this.impresionManager.calcularNroImpresion(impresion,
								ovb.getOperacion(), ovb.getValor()))
						.trim();

				
				args[0] = new StringBuilder("'").append(copia).append("'").toString();
				args[1] = null;

				// Here the v5 text is rendered from contenido using the same quoted print number.
				// Each segment is then handled as in the one-argument path, except that
				// SerializePDF receives the adapter and the title comes from the operation.
				renderizadoTxt = TemplateUtilVersion5Pdf.render(plantilla.getContenido(),
							ova
							, this.dispositivo
							, args);

				if (renderizadoTxt.isEmpty()) {
					response.setEsTicketAmarillo(true);
					response.setException(new Exception("Error al procesar la Plantilla PDF."));
					System.err.println("Error al procesar la Plantilla PDF.");
					logger.error("Error al procesar la Plantilla PDF.");
				}

				for (String tiquetTXT : renderizadoTxt.split("CUT_FILE")) 
				{
					tiquetTXT = tiquetTXT.replace("CUT_FILE", "").toString();
					if (tiquetTXT.length() > 10) {
						File archivoTemporal = File.createTempFile("TIQUET", ".pdf");

						try {
							Document docPDFDestino = SerializePDF.getPDFValue(
									archivoTemporal,
									tiquetTXT
									, ova
									, this.dispositivo
									, this.coreManager);

							if (docPDFDestino == null) {
								response.setEsTicketAmarillo(true);
								response.setException(new Exception(
										"Imposible crear documento destino"));
								System.err.println("Imposible crear documento destino.");
								logger.error("Imposible crear documento destino.");
							} else {
								byte[] raw = FileUtils.readFileToByteArray(archivoTemporal);
								if (raw == null) {
									response.setEsTicketAmarillo(true);
									response.setException(new Exception(
											"Imposible crear documento destino"));
									System.err.println("Imposible crear documento destino.");
									logger.error("Imposible crear documento destino.");		
								}
								String titulo = armarTituloConOperacion(ovb);
								
								boolean for3nStar = true;
								boolean forMail = false;
								this.printPDF(titulo, null,
										raw, for3nStar, forMail);
							}
						} catch (Exception e2) {
							System.err.println("Imposible crear documento PDF imprimible : "
									+ e2.getMessage());
							logger.error("Imposible crear documento PDF imprimible : "
									+ e2.getMessage());
							response.setEsTicketAmarillo(true);
							response.setException(e2);
						} finally {
							Boolean borrarArchivoTemporal = Parametro
									.getManagerInstance()
									.getBorrarArchivoTemporal();
							if (borrarArchivoTemporal == null
									|| borrarArchivoTemporal) {
								archivoTemporal.delete();
							}
						}
					}
				}

			} catch (Exception e1) {
				System.err.println("Imposible crear plantilla txt intermedia: "
						+ e1.getMessage());
				logger.error("Imposible crear plantilla txt intermedia: " + e1.getMessage());
				response.setEsTicketAmarillo(true);
				response.setException(e1);
			}
		
		} catch (Exception e) {
			response.setEsTicketAmarillo(true);
			response.setException(e);
			System.err.println("Imposible imprimir PDF"
					+ e.getMessage());
			logger.error("Imposible imprimir PDF", e);
		}
	}

}
