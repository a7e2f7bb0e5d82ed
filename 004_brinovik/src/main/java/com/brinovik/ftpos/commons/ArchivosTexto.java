package com.brinovik.ftpos.commons;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Text files written for other programs.
 */
public class ArchivosTexto {

	/**
	 * Writes text to file, replacing what it held, in the platform's default encoding.
	 */
	public static void saveString(File file, String text) throws IOException {
		try (Writer writer = new FileWriter(file)) {
			writer.write(text);
		}
	}
}
