/*
 * Sends non-fiscal output to a printer, to a folder as files, or both, as the device's print-mode
 * flags decide. The constructor resolves the PrintService from the device port only when printing
 * is enabled, and start reports failure if that lookup found nothing. Text goes through
 * printTextPlain and PDF bytes through printPDF. Each first saves under a timestamped name from
 * getFile when a save mode is set, then prints only if print mode is on. File-writing problems are
 * pushed onto validador and logged instead of thrown, while printing failures are thrown to the
 * caller.
 */
package com.brinovik.ftpos.spool.nofiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.impl.ValidadorBase;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.spool.pdf.PDFPrintHelper;
import com.brinovik.ftpos.spool.service.PrinterServiceBase;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.ImpresionRaw;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractNoFiscalService<REQ,RES extends ResponseBase> extends PrinterServiceBase<REQ,RES>{

	/**
	 * Null when print mode is off or the port lookup failed; the print steps use it without a
	 * check, so they must only be reached when it was found.
	 */
	protected PrintService service;
	/**
	 * Collects error messages for the device; the subclass builds each response on it and clears
	 * it per request.
	 */
	protected ValidadorBase validador;

	public AbstractNoFiscalService(Dispositivo dispositivo, IReportManager reportManager,
			ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, reportManager, coreManager, prototipoCoreManager);
		this.validador = new ValidadorBase(dispositivo);
		// Only print mode needs a printer; save-only devices never look one up and keep service
		// null.
		if (dispositivo.isModoImpresionImprimir()) {
			this.service = PDFPrintHelper.lookup(dispositivo.getPuerto());
			if (this.service == null) {
				// A missing printer does not abort construction; the message is queued and start
				// later returns false.
				validador.push(new StringBuilder("Impresora ").append(dispositivo.getPuerto()).append(" no encontrada").
						toString());
				logger.error(new StringBuilder("Impresora ").append(dispositivo.getPuerto()).append(" no encontrada").
						toString());				
			}
		}
	}
	

	protected void printTextPlain(String titulo, String contenido) throws PrintException {
		
		// Either save flag writes a .txt copy first, and unless print mode is also on the method
		// ends there. A save error is only recorded, so printing still proceeds when enabled.
		if (this.dispositivo.isModoImpresionGuardar() || 
				this.dispositivo.isModoImpresionSoloGuardar()) {
			saveTextPlain(titulo, contenido, dispositivo.getCarpetaImpresiones());
			if (!this.dispositivo.isModoImpresionImprimir()) {
				return;
			}			
		}
	
		Doc simpleDoc = null;
		// Flavors are tried in order: a String, auto-detected bytes in the platform default
		// charset, UTF-8 bytes, and last US-ASCII bytes, which is used without checking support.
		if (this.service.isDocFlavorSupported(DocFlavor.STRING.TEXT_PLAIN)) {
			simpleDoc = new SimpleDoc(contenido.toString(), DocFlavor.STRING.TEXT_PLAIN, null);
		} else if (this.service.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.AUTOSENSE)) { 
			simpleDoc = new SimpleDoc(contenido.getBytes(), DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
		} else if (this.service.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.TEXT_PLAIN_UTF_8)) { 
			simpleDoc = new SimpleDoc(contenido.getBytes(Charset.forName("UTF-8")), DocFlavor.BYTE_ARRAY.TEXT_PLAIN_UTF_8, null);
		} else {
			simpleDoc = new SimpleDoc(contenido.getBytes(Charset.forName("ASCII")), DocFlavor.BYTE_ARRAY.TEXT_PLAIN_US_ASCII, null);			
		}
		// A new job is created on each call, with attributes that PDFPrintHelper builds from
		// titulo.
		DocPrintJob printJob = this.service.createPrintJob();
		printJob.print(simpleDoc, PDFPrintHelper.getPrintAttributes(titulo));
		
	}
	

	private void saveTextPlain(String titulo, String contenido, String carpeta) {
		try {
			// Errors are recorded on validador and swallowed, so the caller cannot tell from this
			// method whether the file was written.
			File file = getFile(titulo, carpeta, "txt");
			// This FileUtils overload writes using the platform default encoding.
			FileUtils.writeStringToFile(file, contenido);
		} catch (Throwable t) {
			validador.push("Error al escribir el archivo TXT!");
			logger.error("Error al escribir el archivo TXT!", t);
		}
	}


	public String printPDF(String titulo, ImpresionRaw impresionRaw, byte[] raw, boolean for3nStar, boolean forMail) throws IOException, PrinterException {

		String nombreArchivo = null;
		// forMail forces a save even when no save mode is set, and the saved path is then returned
		// without printing.
		if (this.dispositivo.isModoImpresionGuardar() || 
				this.dispositivo.isModoImpresionSoloGuardar() || 
					forMail) {
			nombreArchivo = savePDF(titulo, raw, dispositivo.getCarpetaImpresiones());			
			// A failed save is fatal only when no printing follows; with print mode on, printing
			// continues and the returned name is null.
			if (StringUtils.isBlank(nombreArchivo)) {
				validador.push("Error al grabar PDF!");
				logger.error("Error al grabar PDF");
				if (!this.dispositivo.isModoImpresionImprimir()) {
					throw new IOException("Error al grabar PDF");
				}
			}			
			// Returns here for save-only devices and for mail requests; otherwise the saved copy
			// is kept and the bytes are also printed.
			if (!this.dispositivo.isModoImpresionImprimir() || 
					forMail) {
				return nombreArchivo;
			}
		}
		// Orientation comes from the Jasper raw definition when one is given; callers passing null
		// get PORTRAIT.
		Short orientacion = (impresionRaw != null ? impresionRaw.getOrientacion() : null);
		short pfOrientation = (orientacion != null ? orientacion : (short) PageFormat.PORTRAIT);
		try {
			// for3nStar selects the thermal-printer routine, which takes no orientation.
			if (for3nStar) {
				PDFPrintHelper.printPDF3nStar(titulo, raw, this.service);				
			} else {
				PDFPrintHelper.printPDF(titulo, raw, pfOrientation, this.service);
			}	
			return nombreArchivo;
		} catch (Exception e) {
			e.printStackTrace();
			validador.push("Error al imprimir PDF!");
			logger.error("Error al imprimir PDF", e);
			throw new PrinterException("Error al imprimir PDF");
		}
	}
	

	private String savePDF(String titulo, byte[] raw, String carpeta) {
		String nombreArchivo = null;
		try {
			// Up to three write attempts are made: veces is 1, 2 and 3 when writing and becomes 4
			// after the third, which ends the loop. Each attempt gets a fresh name from getFile
			// and succeeds only if the file exists and its length equals raw.length. A failed
			// attempt waits 1 s + 1 s + 250 ms, about 2.25 s, before the next write, so the
			// second-resolution names differ between attempts.
			int veces = 1;
			do {
				try {
					Thread.sleep(250);					
				} catch (Exception e) {}
				
				File file = getFile(titulo, carpeta, "pdf");
				FileUtils.writeByteArrayToFile(file, raw);
				Thread.sleep(1000);
				veces++;
				if ((file.isFile()) &&
						(new Long(raw.length).equals(new Long(file.length())))) {
					nombreArchivo = file.getPath();
					break;
				}
				Thread.sleep(1000);
			} while (veces <= 3);

			// Ningun intento dejo el archivo completo
			if (nombreArchivo == null) {
				validador.push("Error al escribir el archivo PDF!, con reintentos.");
				logger.error("Error al escribir el archivo PDF!, con reintentos.");
				return null;
			}
			
			return nombreArchivo;
		} catch (Throwable t) {
			validador.push("Error al escribir el archivo PDF!");
			logger.error("Error al escribir el archivo PDF!", t);
		}
		return null;
	}


	protected File getFile(String titulo, String carpeta, String extension) {
		
		// A missing or read-only folder is only reported; the name is still returned and the
		// caller's write decides the outcome.
		File fileFolder = new File(carpeta);		
		if (!fileFolder.exists()) {
			validador.push(new StringBuilder("La carpeta de impresiones no existe! ").
					append(carpeta).toString());
			logger.error(new StringBuilder("La carpeta de impresiones no existe! ").
					append(carpeta).toString());
		}
		if (!fileFolder.canWrite()) {
			validador.push(new StringBuilder("Sin permisos de escritura en la carpeta de impresiones! ").
					append(carpeta).toString());
			logger.error(new StringBuilder("Sin permisos de escritura en la carpeta de impresiones! ").
					append(carpeta).toString());
		}

		// The name is built from the folder, a separator, a timestamp to the second ending in a
		// dot, titulo with each run of spaces turned into one underscore, then a dot and the
		// extension. For titulo "Venta  Cheque" and extension pdf the tail is "Venta_Cheque.pdf".
		// Other characters, line breaks included, are kept.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd.HHmmss.");
		String prefix = df.format(Calendar.getInstance().getTime());
		// The separator is added only when missing, so a folder given with or without a trailing
		// separator yields the same path.
		if (!carpeta.endsWith(File.separator)) {
			carpeta = new StringBuilder(carpeta).
					append(File.separator).toString();
		}
		String fileName = new StringBuilder(carpeta).
				append(prefix).
				append(titulo.replaceAll("[ ]+", "_")).
				append(".").append(extension).toString();
		logger.info(new StringBuilder("Se grabará el archivo: ").
				append(fileName).toString());
		return new File(fileName);
	}


	
	@Override
	public boolean start() {
		// A device that only saves needs no printer and always starts; a printing device starts
		// only if the constructor found its service.
		if (!this.dispositivo.isModoImpresionImprimir()) {
			return true;			
		}
		if (this.service != null) {
			return true;
		}
		return false;
	}


	@Override
	public boolean stop() {
		// Nothing is held open between jobs, so stopping has nothing to release.
		return true;
	}


}
