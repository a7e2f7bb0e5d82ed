/*
 * Base for services that send non-fiscal output, plain text or PDF, to a system printer through
 * the Java Print Service API, save it as files in the device's print folder, or both. The
 * Dispositivo flags choose the path: isModoImpresionGuardar or isModoImpresionSoloGuardar causes a
 * save, and isModoImpresionImprimir decides whether printing follows. The PrintService is looked
 * up once in the constructor, and start() reports false when printing is wanted but none was
 * found. Errors are pushed as text to validador and logged.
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
import java.util.concurrent.atomic.AtomicLong;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractNoFiscalService<REQ, RES extends ResponseBase> 
	extends PrinterServiceBase<REQ, RES> {

	
    /**
     * Stays null when isModoImpresionImprimir is false or the lookup by port fails; the print
     * paths use it without a check, so they depend on start() having returned true.
     */
    protected PrintService service;
    
    protected ValidadorBase validador;
    
    /**
     * Shared by every instance in the JVM and incremented atomically, so two files named in the
     * same millisecond, even from different threads, still differ; the first name gets 1.
     */
    private static final AtomicLong SECUENCIA_ARCHIVO = new AtomicLong(0);
  
	public AbstractNoFiscalService(Dispositivo dispositivo, IReportManager reportManager,
			ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, reportManager, coreManager, prototipoCoreManager);
		
		validador = new ValidadorBase(dispositivo);
		
		if (dispositivo.isModoImpresionImprimir()){
			service = PDFPrintHelper.lookup(dispositivo.getPuerto());
			// A missing printer does not throw: the service is left null and the message waits in
			// validador for callers to read.
			if (service == null){
				validador.push(new StringBuilder("Impresora ")
					.append(dispositivo.getPuerto()).append(" no encontrada").toString()
				);
				logger.error(new StringBuilder("Impresora ")
						.append(dispositivo.getPuerto()).append(" no encontrada").toString()
				);
			}
		}
	}

	protected void printTextPlain(String titulo, String contenido) 
			throws PrintException {
    	
		if (dispositivo.isModoImpresionGuardar() || dispositivo.isModoImpresionSoloGuardar()){
			saveTextPlain(titulo, contenido, dispositivo.getCarpetaImpresiones());
			
			if (!dispositivo.isModoImpresionImprimir()){
				return;
			}
		}
		
		Doc simpleDoc = null;
		
        // Flavors are tried in order: a String, then bytes in the platform default charset under
        // AUTOSENSE, then UTF-8 bytes, and last US-ASCII bytes, where characters outside ASCII are
        // replaced.
        if (service.isDocFlavorSupported(DocFlavor.STRING.TEXT_PLAIN)){
        	simpleDoc = new SimpleDoc(contenido, DocFlavor.STRING.TEXT_PLAIN, null);
        } else if (service.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.AUTOSENSE)){
        	simpleDoc = new SimpleDoc(contenido.getBytes(), DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
        } else if (service.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.TEXT_PLAIN_UTF_8)){
        	simpleDoc = new SimpleDoc(contenido.getBytes(Charset.forName("UTF-8")), DocFlavor.BYTE_ARRAY.TEXT_PLAIN_UTF_8, null);
        } else {
        	simpleDoc = new SimpleDoc(contenido.getBytes(Charset.forName("ASCII")), DocFlavor.BYTE_ARRAY.TEXT_PLAIN_US_ASCII, null);
        }
        
        service.createPrintJob().print(simpleDoc, PDFPrintHelper.getPrintAttributes(titulo));
	}
	
	private void saveTextPlain(String titulo, String contenido, String carpeta) {

		// Write failures are caught and only reported, so printTextPlain goes on to print even
		// when the text file could not be saved.
		try {
			File file = getFile(titulo, carpeta, "txt");
			FileUtils.writeStringToFile(file,contenido);
		} catch (Throwable t) {
			validador.push("Error al escribir el archivo TXT!");
			logger.error("Error al escribir el archivo TXT!",t);
		} 
	}

	public String printPDF(
			String titulo, ImpresionRaw impresionRaw, byte[] raw, boolean for3nStar, boolean forMail) 
			throws IOException, PrinterException {
    	
		String nombreArchivo = null;
		
		// forMail forces a save whatever the device flags say, and then returns right after it,
		// skipping printing.
		if (dispositivo.isModoImpresionGuardar() || dispositivo.isModoImpresionSoloGuardar() || forMail){
			
			nombreArchivo = savePDF(titulo, raw, dispositivo.getCarpetaImpresiones());
			
			// On a failed save the method throws only when it will not print; with printing on it
			// continues, and with forMail set it returns null.
			if (StringUtils.isBlank(nombreArchivo)){
				validador.push("Error al grabar PDF!");
				logger.error("Error al grabar PDF");
				
				if (!dispositivo.isModoImpresionImprimir()){
					throw new IOException("Error al grabar PDF");
				}
			}
			
			
			if (!dispositivo.isModoImpresionImprimir() || forMail){
				return nombreArchivo;
			}
		}
				
		
		Short orientacion = (impresionRaw != null? impresionRaw.getOrientacion() : null);
		short pfOrientation = (orientacion != null ? orientacion.shortValue() : PageFormat.PORTRAIT);
		
		try {
			if (for3nStar){
				PDFPrintHelper.printPDF3nStar(titulo, raw, service);
			} else {
				PDFPrintHelper.printPDF(titulo, raw, pfOrientation, service);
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
			// Up to three attempts, counted from 1; each writes a fresh file under a new name,
			// waits a second and accepts it only if its length equals raw.length. Worst case waits
			// about 6.75 seconds: three times 250 ms plus two one-second sleeps.
			int veces = 1;
			do {
				try {
					Thread.sleep(250L);
				} catch (Exception e) {}
				
				File file = getFile(titulo, carpeta, "pdf");
				FileUtils.writeByteArrayToFile(file,raw);
				
				Thread.sleep(1000L);
				
				veces++;
				if(file.isFile()){
					Long origen = new Long(raw.length);
					Long destino = new Long(file.length());
					
					if(origen.equals(destino)){
						nombreArchivo = file.getPath();
						break;
					}
				}
				
				Thread.sleep(1000L);
				
			} while (veces <= 3);
			
			if(nombreArchivo == null){
				validador.push("Error al escribir el archivo PDF!, con reintentos.");
				logger.error("Error al escribir el archivo PDF!, con reintentos.");
				return null;
			}
			
			return nombreArchivo;
		} catch (Throwable t) {
			validador.push("Error al escribir el archivo PDF!");
			logger.error("Error al escribir el archivo PDF!",t);
			return null;
		} 
	}

	protected File getFile(String titulo, String carpeta, String extension) {
		File fileFolder = new File(carpeta);
		// Missing or read-only folders are only reported; a File is still returned and the
		// caller's write decides the outcome.
		if(!fileFolder.exists()){
			validador.push(new StringBuilder("La carpeta de impresiones no existe! ").append(carpeta).toString());
			logger.error(new StringBuilder("La carpeta de impresiones no existe! ").append(carpeta).toString());
		}
		if (!fileFolder.canWrite()){
			validador.push(new StringBuilder("Sin permisos de escritura en la carpeta de impresiones! ").append(carpeta).toString());
			logger.error(new StringBuilder("Sin permisos de escritura en la carpeta de impresiones! ").append(carpeta).toString());
		}
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd.HHmmss.SSS.");
		String prefix = df.format(Calendar.getInstance().getTime());
		
		// Adds a separator only when missing, so both "/spool" and "/spool/" give
		// "/spool/<timestamp>.Cierre_Z.7.txt" for title "Cierre Z", sequence 7 and extension txt.
		if (!carpeta.endsWith(File.separator)){
			carpeta = new StringBuilder(carpeta).append(File.separator).toString();
		}
		
		// Runs of blanks (spaces, the title's line break) collapse to one underscore. The prefix
		// already ends in a dot, so none is added before the title.
		String fileName = new StringBuilder(carpeta)
			.append(prefix)
			.append(titulo.replaceAll("\\s+","_"))
			.append(".").append(SECUENCIA_ARCHIVO.incrementAndGet())
			.append(".").append(extension)
			.toString();
		logger.info(new StringBuilder("Se grabará el archivo: ").append(fileName).toString());
		return new File(fileName);
	}

    /**
     * When not printing there is nothing to connect to, so it succeeds; when printing, it succeeds
     * only if the constructor found the PrintService.
     */
    @Override
    public boolean start() {
    	if (!dispositivo.isModoImpresionImprimir()){
    		return true;
    	} else {
    		if (service != null) {
    			return true;
    		}
    	}

    	return false;
    }

	@Override
	public boolean stop() {
		return true;
	}

}
