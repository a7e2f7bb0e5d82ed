/*
 * Checks FileImagenFinderViewHelper.getImageFilesInDirectory: from a folder it lists only image
 * files, whatever the case of the extension, newest modification first. A path that is a file or
 * does not exist gives an empty list.
 */
package com.brinovik.ftpos.plugin.imagen.views.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The image files that the auto-association reads from a folder.
 */
public class FileImagenFinderViewHelperTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private File archivo(String nombre, long modificado) throws Exception {
		File f = carpeta.newFile(nombre);
		// Asserted so that the ordering test rests on the times actually stored on disk.
		assertTrue(f.setLastModified(modificado));
		return f;
	}

	@Test
	public void soloImagenesLaMasRecientePrimero() throws Exception {
		// Times are epoch milliseconds. The .PNG file is newer, so it comes first; the .txt and
		// extensionless files are newer still but left out, so files are excluded by name and not
		// by time.
		File vieja = archivo("7791234.frente.jpg", 1000000000000L);
		File nueva = archivo("7795555.PNG", 1600000000000L);
		archivo("notas.txt", 1700000000000L);
		archivo("sinextension", 1700000000000L);

		assertEquals(Arrays.asList(nueva, vieja), FileImagenFinderViewHelper.getImageFilesInDirectory(carpeta.getRoot().getPath()));
	}

	@Test
	public void unaRutaQueNoEsCarpetaNoDaArchivos() throws Exception {
		File f = archivo("foto.jpg", 1000000000000L);

		assertTrue(FileImagenFinderViewHelper.getImageFilesInDirectory(f.getPath()).isEmpty());
		assertTrue(FileImagenFinderViewHelper.getImageFilesInDirectory(new File(carpeta.getRoot(), "falta").getPath()).isEmpty());
	}
}
