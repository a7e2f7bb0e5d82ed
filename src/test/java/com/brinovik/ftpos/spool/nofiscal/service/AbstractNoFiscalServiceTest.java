/*
 * Checks that printPDF, on a device in save mode, keeps asking getFile for new files until one
 * holds the whole PDF, and returns that file's path. Servicio records every File that getFile
 * hands out and makes the first two report a length of 0, so the third attempt is the first that
 * can match the bytes written. The core manager is a proxy that answers null to every call.
 */
package com.brinovik.ftpos.spool.nofiscal.service;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractNoFiscalServiceTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** Saves only; the first two files it names report a length other than what was written. */
	private static class Servicio extends AbstractNoFiscalService<Object, ResponseBase> {
		/**
		 * Every file returned by getFile, in order; its size counts the attempts.
		 */
		final List<File> archivos = new ArrayList<File>();

		Servicio(Dispositivo dispositivo) {
			super(dispositivo, null, (ICoreManager) Proxy.newProxyInstance(ICoreManager.class.getClassLoader(),
					new Class<?>[] { ICoreManager.class }, (proxy, method, args) -> null), null);
		}

		@Override
		protected File getFile(String titulo, String carpeta, String extension) {
			File nombre = super.getFile(titulo, carpeta, extension);
			// The anonymous subclass keeps the path built by super, so the bytes still reach disk,
			// but length() reports 0 so the size check fails.
			File archivo = archivos.size() < 2 ? new File(nombre.getPath()) {
				@Override
				public long length() {
					return 0;
				}
			} : nombre;
			archivos.add(archivo);
			return archivo;
		}

		@Override
		public ResponseBase imprimir(Impresion impresion, Object request) {
			return null;
		}

		@Override
		public ResponseBase imprimir(Impresion impresion) {
			return null;
		}
	}

	@Test
	public void elPdfQueSeGrabaCompletoAlTercerIntentoSeDevuelve() throws Exception {
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setModoImpresion(Dispositivo.Guardar);
		dispositivo.setCarpetaImpresiones(carpeta.getRoot().getPath());
		Servicio servicio = new Servicio(dispositivo);
		byte[] pdf = "%PDF-1.4 remito".getBytes();

		// The newline and spaces in the title become underscores in the file name, as the regex on
		// the next assertion expects.
		String nombre = servicio.printPDF("Remito interno\ncon versión 1", null, pdf, false, false); // a title as NoFiscalService makes it

		// Two short attempts plus the one that succeeds give 3.
		assertEquals(3, servicio.archivos.size());
		assertEquals(true, nombre.matches(".*\\.Remito_interno_con_versión_1\\.[0-9]+\\.pdf"));
		assertEquals(servicio.archivos.get(2).getPath(), nombre);
		assertEquals("%PDF-1.4 remito", FileUtils.readFileToString(new File(nombre)));
	}
}
