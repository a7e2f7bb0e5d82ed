/*
 * Prints a value's voucher as a non-fiscal document on the fiscal controller from a template
 * rendered for the operation. imprimir checks printer status and loads the device's template for
 * the value type. It renders the template, and for version 5 templates removes PDF markers. It
 * then opens a non-fiscal document, sends the text line by line, closes it and builds the voucher
 * number. Failures are stored as an exception on the FiscalResponse rather than thrown.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion5Pdf;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.Plantilla;

import org.apache.commons.lang.StringUtils;

public class FiscalServiceNoHomologado extends FiscalServiceBase<Valor> {

	public FiscalServiceNoHomologado(Dispositivo dispositivo,
			IReportManager impresionManager,
			ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, impresionManager, controladorFiscal, coreManager, prototipoCoreManager);
	}

	@Override
	protected FiscalResponse imprimir(Impresion impresion,
			OperacionValor ov, Valor valor) {

		FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());

		// On a failed status check the method returns here, before the try block, so desconectar
		// at the end is not reached on this path.
		if ( !controladorFiscal.consultarStatus() ) {
			fiscalResponse.setException(new Exception("Imposible emitir comprobantes fiscales o no fiscales"));
			return fiscalResponse;
		}

		try {
			Plantilla p = impresionManager.getPlantilla(dispositivo, valor.getTipoValor());
			String tipoComprobante = valor.getTipoValor().getDescripcion();
			if (p == null){
				fiscalResponse.setException(new Exception("Falta plantilla de " + tipoComprobante));
			}
			else if (p.getContenido() == null){
				// A template with no text content is reported in one of two ways: with raw print
				// data it is treated as a PDF template that cannot go to the fiscal printer,
				// otherwise as an empty template.
				if (p.getImpresionRaw() == null){
					fiscalResponse.setException(new Exception("Plantilla de " + tipoComprobante + " sin contenido"));
				}
				else{
					fiscalResponse.setException(new Exception("Imposible imprimir pdf en fiscal, cargue plantilla!"));
				}

			}
			else{
				OperacionAdapter oa = new OperacionAdapter(ov.getOperacion(), coreManager);
				OperacionValorAdapter ova = oa.find(ov);
				String contenido = "";
				try {
					// A rendering error is only printed; contenido stays empty and is then
					// reported as a template without content.
					contenido = TemplateUtil.render(p, ova, dispositivo, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (StringUtils.isBlank(contenido))
					fiscalResponse.setException(new Exception("Plantilla de " + tipoComprobante + " sin contenido"));
				else{
					// Only templates marked version 5 have PDF markers removed; a null version
					// skips this step.
					if ( p.getVersion() != null && p.getVersion() == 5 ) {
						contenido = TemplateUtilVersion5Pdf.eliminaMarcadoresPdf(contenido);
					}

					impresion.setPlantilla(contenido);


					// Imprime el contenido renderizado como comprobante no fiscal
					if( controladorFiscal.abrirNoFiscalNoHomologado() )  {
						String lineas[] = ( contenido ).split("\n");

						for ( String linea : lineas ) {
							 // Eliminamos \n de las "lineas"
							linea = linea.replaceAll("\\\\n", "\n");
							linea = actLineaNoFiscal(linea);
							controladorFiscal.imprimirTextoNoFiscal(linea);
						}

						//Verificación de la variable esFiscal
						String esFiscal = ov.getValor().getEsFiscal();
						// Blank or N gives N; S gives S plus the value's emission date; any other
						// value leaves esFiscal unset on the response.
						if ( StringUtils.isBlank(esFiscal) || esFiscal.equalsIgnoreCase("N") ) {
							fiscalResponse.setEsFiscal("N");
						} else if (esFiscal.equalsIgnoreCase("S")) {
							fiscalResponse.setEsFiscal("S");
							fiscalResponse.setFechaEmision(ov.getValor().getFechaEmision());
						}

						String nroComprobante = controladorFiscal.cerrarNoFiscalNoHomologado();
						if( nroComprobante == null ) {
							fiscalResponse.setException(new Exception("Imposible emitir comprobantes NO fiscales"));
						} else {
							String puntoVenta = controladorFiscal.obtenerPuntoVenta();
							// Voucher number is the point of sale formatted with pattern 0000, a
							// hyphen, then the number returned by the close formatted with
							// 00000000.
							fiscalResponse.setNumeroResumen(FiscalUtil.FormatNumber(puntoVenta,"0000")+ "-" +FiscalUtil.FormatNumber(nroComprobante,"00000000"));
						}
					} else {
						fiscalResponse.setException(new Exception("Imposible abrir comprobantes NO fiscales"));
					}
				}
			}

        } catch (Throwable e) {
    		fiscalResponse.setException(e);
    		logger.error("Imposible imprimir", e);
        }

		// Reached after both success and caught failures, so the controller is disconnected either
		// way.
		controladorFiscal.desconectar();

		return fiscalResponse;

	}

    // Quita los caracteres de salto de linea e indica que puede imprimir espacio
    // en la impresora fiscal.
    private String actLineaNoFiscal( String linea ) {
    	linea = linea.replace("\n", "");
    	linea = linea.replace("\r", "");
    	// Blank results, such as an empty line or one holding only a carriage return, are sent as
    	// a single space, so every template line produces one print call with non-blank text.
    	if ( StringUtils.isBlank(linea) )
    		linea = " ";
		return linea;
    }

}
