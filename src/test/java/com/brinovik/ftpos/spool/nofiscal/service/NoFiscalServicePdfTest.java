/*
 * Installs a ParametroProvider proxy and builds NoFiscalServicePdf for a save-mode device whose
 * folder is a temporary one. An Impresion carrying a version 5 template is then printed. The test
 * checks that the answer is not marked as a held (amarillo) ticket, that exactly one .pdf file
 * appeared, and that PDFBox extracts the template's text without its format tags.
 */
package com.brinovik.ftpos.spool.nofiscal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.parametro.manager.IParametroProvider;

import java.io.File;
import java.lang.reflect.Proxy;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A template of version 5 that the POS queued (the product query's shelf signs) is laid out by the spool as
 * a PDF in the folder of a device that saves what it prints, its accented letters kept.
 */
public class NoFiscalServicePdfTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	private static <T> T nulo(Class<T> tipo) {
		return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (proxy, method, args) -> null);
	}

	@Test
	public void aVersion5TemplateIsSavedAsAPdf() throws Exception {
		ParametroProvider.setInstanceForTest(nulo(IParametroProvider.class));
		Dispositivo archivo = new Dispositivo();
		archivo.setModoImpresion(Dispositivo.Guardar);
		archivo.setCarpetaImpresiones(carpeta.getRoot().getPath());
		NoFiscalServicePdf servicio = new NoFiscalServicePdf(archivo, null, nulo(ICoreManager.class), null);
		Impresion impresion = new Impresion();
		TipoImpresion etiquetas = new TipoImpresion();
		etiquetas.setDescripcion("Etiquetas");
		impresion.setTipoImpresion(etiquetas);
		impresion.setVersionPlantilla((short) 5);
		// The {b} and {big} marks set the text style; the expected text at the end lacks them and
		// the trailing newline.
		impresion.setPlantilla("{b}ROTULO DE GONDOLA\nÁcido acetilsalicílico 100 mg, 30 comprimidos\n{big}$ 1500\n");

		ResponseBase respuesta = servicio.imprimir(impresion);

		// Passing the exception as the message shows why a held answer failed.
		assertFalse(String.valueOf(respuesta.getException()), respuesta.getEsTicketAmarillo());
		File[] pdf = carpeta.getRoot().listFiles((dir, nombre) -> nombre.endsWith(".pdf"));
		assertEquals(1, pdf.length);
		try (PDDocument documento = PDDocument.load(pdf[0])) {
			// PDFTextStripper ends lines with the platform separator, so \r is removed and the
			// trailing break trimmed before comparing.
			assertEquals("ROTULO DE GONDOLA\nÁcido acetilsalicílico 100 mg, 30 comprimidos\n$ 1500",
					new PDFTextStripper().getText(documento).trim().replace("\r", ""));
		} finally {
			// Clears the provider after the PDF is read, so later tests build their own.
			ParametroProvider.setInstanceForTest(null);
		}
	}
}
