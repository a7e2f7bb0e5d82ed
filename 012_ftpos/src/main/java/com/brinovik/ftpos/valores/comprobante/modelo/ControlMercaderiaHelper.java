/*
 * Stores and reads a document's goods-control audit data inside its ComprobanteDatosExtra, for
 * Factura and Remito only. set stores a clone, so later changes to the caller's object or its
 * Calendars do not reach the document. get never creates the extra-data holder. It returns null
 * for a null document, an unsupported type, or a document that has no holder yet.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;

import org.apache.log4j.Logger;

public class ControlMercaderiaHelper {
	
	private static final Logger logger = Logger.getLogger(ControlMercaderiaHelper.class);
	
	public static void set(Valor comprobante, DatosControlMercaderia datosControlMercaderia) {		
		// Null data is ignored, which keeps any audit data already stored.
		if (datosControlMercaderia == null) {
			return;
		}
		
		DatosControlMercaderia nuevosDatos = datosControlMercaderia.clone();

		// getOrCreateDatosExtra creates the holder when it is missing, so the first call on a
		// fresh document still stores the data.
		if (comprobante instanceof Factura) {
			((Factura)comprobante).getOrCreateDatosExtra()
			.setDatosControlMercaderia(nuevosDatos);
			
		} else if (comprobante instanceof Remito) {
			((Remito)comprobante).getOrCreateDatosExtra()
			.setDatosControlMercaderia(nuevosDatos);
			
		} else {
			// A null document also ends up here, because instanceof is false for null; it logs
			// "null" and stores nothing.
			logger.warn(new StringBuilder().append("No se ")
			.append("guardarán datos de auditoría de control ")
			.append("de mercadería: tipo de comprobante no soportado: ")
			.append(comprobante != null? comprobante.getClass().getSimpleName() : "null")
			.toString());
		}
		
	}

	public static DatosControlMercaderia get(Valor comprobante) {		
		if (comprobante == null) {
			return null;
		}
		
		if (comprobante instanceof Factura) {
			// Uses getDatosExtra rather than getOrCreateDatosExtra, so reading never adds an empty
			// holder to the document.
			ComprobanteDatosExtra datosExtra = ((Factura)comprobante).getDatosExtra();
			return datosExtra != null ? datosExtra.getDatosControlMercaderia() : null;
			
		} else if (comprobante instanceof Remito) {
			ComprobanteDatosExtra datosExtra = ((Remito)comprobante).getDatosExtra();
			return datosExtra != null ? datosExtra.getDatosControlMercaderia() : null;
		}
		
		return null;
	}

}
