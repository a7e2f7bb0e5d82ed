/*
 * Static helpers that compress or decompress messages and files. One pair turns text into Base64
 * of zlib-deflated bytes and back. Another builds an in-memory ZIP archive holding the text as one
 * named entry. The remaining helpers inflate raw string bytes, zip a file on disk into another
 * file, and read a whole file into a byte array. The in-memory helpers wrap any failure in
 * RuntimeException, createZipFile rethrows IOException, and readZipFile returns null.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.sngpc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Util para comprimir mensajes con distintos métodos.
 */
public class CompressionUtil {

	private static final Logger logger = Logger.getLogger(CompressionUtil.class);
	
	public static String encodeBase64Zlib(String text) {
		try {
			// Deflater.BEST_COMPRESSION is level 9; the 4096 passed below is the stream's internal
			// buffer size.
			Deflater def = new Deflater(Deflater.BEST_COMPRESSION);  
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DeflaterOutputStream dos = new DeflaterOutputStream(baos, def, 4096);
			// getBytes and the matching baos.toString in decodeBase64Zlib both use the platform
			// default charset, so a round trip needs the same default on both ends.
			dos.write(text.getBytes());
			dos.flush();
			// close finishes the deflate stream and writes its trailer; reading baos before this
			// would give truncated data.
			dos.close();
			return Base64.getEncoder().encodeToString(baos.toByteArray());
		} catch (Exception e) {
			if (logger.isDebugEnabled())	logger.fatal(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	
	public static String decodeBase64Zlib(String base64ZlibText) {
		try {
			 Inflater inf = new Inflater();  
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 InflaterOutputStream ios = new InflaterOutputStream(baos, inf, 4096);
			 // Malformed Base64 makes the decoder throw IllegalArgumentException, which ends up
			 // wrapped in RuntimeException.
			 ios.write(Base64.getDecoder().decode(base64ZlibText));
			 ios.flush();
			 ios.close();
			 return baos.toString();
		} catch (Exception e) {
			if (logger.isDebugEnabled())	logger.fatal(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	
	public static byte[] encodeZlib(String text, String fileName) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ZipOutputStream dos = new ZipOutputStream(baos);
			// The archive gets exactly one entry, named by fileName.
			dos.putNextEntry(new ZipEntry(fileName));
			dos.write(text.getBytes());
			dos.flush();
			// close writes the ZIP central directory, so the bytes are only a complete archive
			// after this call.
			dos.close();
			return baos.toByteArray(); 
		} catch (Exception e) {
			if (logger.isDebugEnabled())	logger.fatal(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	
	public static String decodeZlib(String zlibText) {
		try {
			 Inflater inf = new Inflater();  
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 InflaterOutputStream ios = new InflaterOutputStream(baos, inf, 4096);
			 ios.write(zlibText.getBytes());
			 ios.flush();
			 ios.close();
			 return baos.toString();
		} catch (Exception e) {
			if (logger.isDebugEnabled())	logger.fatal(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Used both as the BufferedInputStream size and as the copy chunk in createZipFile.
	 */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * Crear un Zip.
	 * 
	 * @param zipFileName
	 *            nombre del zip
	 * @param inputFileName
	 *            nombre del documento a comprimir
	 * @throws IOException
	 */
	public static void createZipFile(String zipFileName, String inputFileName) throws IOException {

		// Resources close in reverse order, so the ZipOutputStream finishes the archive before the
		// underlying FileOutputStream is closed.
		try (FileOutputStream fos = new FileOutputStream(new File(zipFileName));
				FileInputStream fis = new FileInputStream(new File(inputFileName));
				BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
				ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {
			// The entry name is inputFileName exactly as passed, including any directory part.
			ZipEntry entry = new ZipEntry(inputFileName);
			zos.putNextEntry(entry);
			byte[] data = new byte[BUFFER_SIZE];
			int count;
			// Copies in chunks of at most 1024 bytes; a 2500-byte file is written as 1024, 1024
			// and 452 bytes.
			while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
				zos.write(data, 0, count);
			}
		} catch (IOException io) {
			throw new IOException(io.getMessage());
		}

	}
	
	/**
	 * Pasar un zip a byte[]
	 * 
	 * @param zipFileName
	 *            nombre del zip
	 * @return byte[]
	 */
	public static byte[] readZipFile(String zipFileName) {
		try {
			File file = new File(zipFileName);
			// The buffer size comes from File.length cast to int.
			byte[] bFile = new byte[(int) file.length()];

			try (FileInputStream fileInputStream = new FileInputStream(zipFileName)) {
				fileInputStream.read(bFile);
			}
			return bFile;
		} catch (Exception e) {
			// Any failure, including a missing file, is printed and the method falls through to
			// return null.
			e.printStackTrace();
		}
		return null;
	}

}
