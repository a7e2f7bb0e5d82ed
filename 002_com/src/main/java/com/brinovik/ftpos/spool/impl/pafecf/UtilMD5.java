/*
 * Keeps an RSA private key, its modulus and an XML file with that modulus in an ecf-config folder,
 * and runs the openssl command-line tool to hash files and to append a hex MD5-with-RSA signature
 * line to them. The static initializer fills the XML template, picks the openssl command into the
 * shared ssl field (unpacking a bundled archive on Windows when the executable is absent), then
 * calls gerarConfiguracoes. gerarConfiguracoes must run genrsa before reading the modulus, because
 * the modulus comes from the key file. Every openssl call depends on ssl being set first.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.commons.os.OsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class UtilMD5 {
	
	private static Logger logger = Logger.getLogger(UtilMD5.class);

	/**
	 * Command used to start openssl: the absolute path of the unpacked exe on Windows, the bare
	 * name "openssl" (found through PATH) on Unix, and null on any other OS.
	 */
	private static String ssl = null;
	
	/**
	 * Relative paths, so they resolve against the process working directory.
	 */
	private static final File ECF_CONFIG = new File("ecf-config");
	private static final File RSA_KEY = new File(ECF_CONFIG,"private.key");
	private static final File MOD_KEY = new File(ECF_CONFIG,"modulo.txt");
	private static final File ARQUIVO_SHOUSE = new File(ECF_CONFIG,"Acme.xml");

	private static final File OPENSSL_DIR = new File(".","openssl");
	private static final File OPENSSL_BIN_DIR = new File(OPENSSL_DIR,"bin");
	private static final File OPENSSL_EXE = new File(OPENSSL_BIN_DIR,"openssl.exe");

	/**
	 * The {mFlag} placeholder is replaced with the modulus hex in gerarConfiguracoes; 10001 is
	 * 65537 written in hex.
	 */
	public static StringBuffer modeloXMLConfig;
	
	static {
		// Any exception is logged and swallowed so the class still loads, leaving ssl or the key
		// files possibly unset.
		try {
			modeloXMLConfig = new StringBuffer();
			modeloXMLConfig.append("<?xml version=\"1.0\"?>\r\n");
			modeloXMLConfig.append("<empresa_desenvolvedora>\r\n");
			modeloXMLConfig.append("    <nome>Acme</nome>\r\n");
			modeloXMLConfig.append("    <chave>\r\n");
			modeloXMLConfig.append("        <modulo>{mFlag}</modulo>\r\n");
			modeloXMLConfig.append("        <expoente_publico>10001</expoente_publico>\r\n");
			modeloXMLConfig.append("    </chave>\r\n");
			modeloXMLConfig.append("</empresa_desenvolvedora>\r\n");

			if(OsHelper.isWindows()) {
				if(!OPENSSL_EXE.exists()) {
					if(!descomprimirOpenSSL()) {
						logger.error(new StringBuilder("Arquivo[").append(OPENSSL_EXE.getAbsolutePath()).append("] não encontrado!!!").toString());
						logger.error(new StringBuilder("Erro ao descompactar arquivos binarios do openssl!!!").toString());
					}
				}
				// Set even when unpacking failed, so later process starts fail on the missing
				// executable.
				ssl = OPENSSL_EXE.getAbsolutePath();
			} else if(OsHelper.isUnix()) {
				ssl = "openssl";
			}
			
			gerarConfiguracoes();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Copies the 32- or 64-bit zip from the plugin bundle into ./openssl.zip and unzips it into
	 * OPENSSL_DIR. Returns the unzip result, or false on any exception; the temporary zip is
	 * deleted in finally whatever the outcome.
	 */
	private static boolean descomprimirOpenSSL() {
		
		File arquivoZip = new File(".","openssl.zip");
		
		try {
			// File.delete removes only an empty folder; mkdirs then makes sure the folder exists.
			OPENSSL_DIR.delete();
			OPENSSL_DIR.mkdirs();

			String openSSLZipSource = null;
			if(OsHelper.is32Bits()) {
				openSSLZipSource = "platform:/plugin/com.brinovik.ftpos.service.spool/resources/openssl/openssl_win32.zip";
			} else {
				openSSLZipSource = "platform:/plugin/com.brinovik.ftpos.service.spool/resources/openssl/openssl_win64.zip";
			}
			
			// The platform: scheme needs a URL handler from the running Eclipse platform; without
			// one the constructor throws and control reaches the catch.
			URL url = new URL(openSSLZipSource);
			InputStream is = url.openConnection().getInputStream();
			OutputStream os = new FileOutputStream(arquivoZip);
			byte[] buffer = new byte[1024];
			int bytesRead;
			//read from is to buffer
			while((bytesRead = is.read(buffer)) !=-1){
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			//flush OutputStream to write any buffered data to file
			os.flush();
			os.close();
			
			return descompactarArquivo(arquivoZip, OPENSSL_DIR);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			arquivoZip.delete();
		}

		return false;
	}

	/**
	 * Writes each zip entry to pastaSaida joined with the entry name, creating parent folders
	 * first; directory entries only create folders. Returns true once every entry is written, and
	 * I/O errors propagate to the caller.
	 */
	private static boolean descompactarArquivo(File arquivoZip, File pastaSaida) throws Exception {
		if(arquivoZip == null || !arquivoZip.exists()) {
			throw new FileNotFoundException(new StringBuilder("Arquivo: [")
							.append(arquivoZip.getName()).append("] não encontrado!!!").toString());
		}
		
		byte[] buffer = new byte[1024];
		pastaSaida.mkdir();
		 
		ZipInputStream zis = new ZipInputStream(new FileInputStream(arquivoZip));
		ZipEntry ze = null;

		while ((ze = zis.getNextEntry()) != null) {
			String nomeDoArquivo = ze.getName();
			File newFile = new File(pastaSaida + File.separator + nomeDoArquivo);

            if (ze.isDirectory()) {
                newFile.mkdirs();
                continue;
            }
            
            new File(newFile.getParent()).mkdirs();
            FileOutputStream fos = new FileOutputStream(newFile);             

            int len;
            // read returns -1 at the end of the current entry, which ends the loop for that file.
            while ((len = zis.read(buffer)) > 0) {
       		fos.write(buffer, 0, len);
            }

            fos.close();   
 		}
		
        zis.closeEntry();
    	zis.close();

    	return true;
	}

	/**
	 * Runs "openssl genrsa -out <RSA_KEY> 1024". Returns true once the process has exited,
	 * whatever its exit code, and false only on an OS that is neither Windows nor Unix.
	 */
	public static boolean gerarChaveRSA() throws Exception {
		ProcessBuilder ps = null;

		if(OsHelper.isWindows() || OsHelper.isUnix()) {
			ps = new ProcessBuilder(ssl, "genrsa", "-out", RSA_KEY.getAbsolutePath(), "1024");
			// Merges stderr into stdout so openssl messages reach the debug log.
			ps.redirectErrorStream(true);
		    
			Process pr = ps.start();  
		    BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
		    String output = new String();
		    String line = null;
		    pr.waitFor();
		    while ((line = in.readLine()) != null) {
		    	output += line;
		    }
		    if(output != null) {
		    	logger.debug(output);
		    }
		    in.close();
		    return true;
		}
		 
		return false;
	}

	/**
	 * Runs openssl rsa -modulus with its output going to MOD_KEY, then reads only the first line
	 * of that file and returns the text after the first '=': "Modulus=A1B2" gives "A1B2". A line
	 * without '=' is returned whole, since indexOf gives -1 and the substring starts at 0. Returns
	 * null for an empty file or an unsupported OS.
	 */
	public static String gerarModulo() throws Exception {
		ProcessBuilder ps = null;
		
		
		if(OsHelper.isWindows() || OsHelper.isUnix()) {
			ps = new ProcessBuilder(ssl, "rsa", "-in", RSA_KEY.getAbsolutePath(), "-modulus","-out",MOD_KEY.getAbsolutePath());
			ps.redirectErrorStream(true);    
			Process pr = ps.start();  
		    BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
		    String output = new String();
		    String line = null;
		    pr.waitFor();
		    while ((line = in.readLine()) != null) {
		    	output += line;
		    }
		    if(output != null) {
		    	logger.debug(output);
		    }
		    in.close();
			
		    BufferedReader br = new BufferedReader(new FileReader(MOD_KEY));
		    String moduloString = br.readLine();
		    br.close();
		    
		    if(moduloString != null) {
		    	logger.debug(moduloString);
		    	return moduloString.substring(moduloString.indexOf('=') +1);
		    }
		}
			
		return null;
	}

	/* Utils */
	/* Executa MD5 da string */
	public static String stringToMD5(String param) {
		try {
			// Hashes the bytes in the platform default charset and prints the digest as a positive
			// decimal number, not hex, with leading zeros dropped, so the length varies up to 39
			// digits. Returns null when MD5 is unavailable.
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(param.getBytes())).toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Wraps the path in a File and delegates.
	 */
	public static String gerarMD5(String fullpathArquivo) throws Exception {
        return gerarMD5(new File(fullpathArquivo));
    }
	
	/* Executa MD5 do arquivo */
	public static String gerarMD5(File arquivo) throws Exception {
		// A null argument, a missing path or a directory gives null without starting openssl.
		if(arquivo == null || !arquivo.isFile()) {
			return null;

		}

		ProcessBuilder ps = null;
		
		if(OsHelper.isWindows() || OsHelper.isUnix()) {
			// openssl md5 prints "MD5(<path>)= <hex>"; the result is the trimmed text after the
			// first '=', so "MD5(/tmp/a.txt)= ab12" gives "ab12".
			ps = new ProcessBuilder(ssl, "md5", arquivo.getAbsolutePath());
			ps.redirectErrorStream(true);    
			
			Process pr = ps.start();  
			
			BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
	
			String ead = new String();
		    String line = null;
		    pr.waitFor();
		    
		    while ((line = in.readLine()) != null) {
		    	ead += line;
		    }
		    
		    in.close();
		    
		    // ead starts as an empty string, so no output at all yields null.
		    if(ead != null && !ead.isEmpty()) {
		    	logger.debug(ead);
		    	return ead.substring(ead.indexOf('=') +1).trim();
		    } 
		}

	    return null;
	}

	/* Executa a assinatura digtal do arquivo */
	public static String obterAssinaturaEAD(File arquivo) throws Exception {
		// Signs the file's MD5 digest with RSA_KEY and reads only the first output line. A
		// 1024-bit key gives a 128-byte signature, which is 256 hex digits, so any other length
		// (an error message, for instance) returns null.
		if(arquivo == null || !arquivo.isFile()) {
			return null;

		}
		
		ProcessBuilder ps = null;
		
		if(OsHelper.isWindows() || OsHelper.isUnix()) {
			ps = new ProcessBuilder(ssl, "dgst", "-md5", "-sign", RSA_KEY.getAbsolutePath(), "-hex", arquivo.getAbsolutePath());
			ps.redirectErrorStream(true);
	 		
			Process pr = ps.start();  
			
			BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
	 		String output = in.readLine();
			 
			pr.waitFor();
			in.close();
	 		
	 		if(output != null) {
	 			String ead = null;
	 			if(OsHelper.isWindows() || OsHelper.isUnix()) {
	 				ead = output.substring(output.indexOf('=') +1);
	 			}
	 	    	if(ead != null && ead.trim().length() == 256) {
	 	    		return ead.trim();
	 	    	} 
	 		}
	 	} 

	 	return null;
	}
	
	/* Inicia a geração das configurações do ECF */
	private static boolean gerarConfiguracoes()
			throws Exception {
	
		// Called from the static initializer and from every assinarArquivoEAD call. It returns
		// false without changes when RSA_KEY already exists, so each working directory gets its
		// key once.
		File ecfDir = new File("ecf-config");
		if (!ecfDir.exists() && ecfDir.mkdir()) {
			logger.debug(
					new StringBuilder("Diretório[").append(ecfDir.getAbsolutePath())
						.append("] de configuração para ECF criado!").toString());
		}

		if (RSA_KEY.exists()) {
			logger.debug(
					new StringBuilder("Chave RSA[").append(RSA_KEY.getAbsolutePath())
						.append("] já existe!").toString());
			return false;
		}

		// Old modulus and XML files are removed so the regenerated ones match the new key.
		if(MOD_KEY.exists()) {
			if(MOD_KEY.delete()) {
				logger.debug(
						new StringBuilder("Deletetando[").append(MOD_KEY.getAbsolutePath())
							.append("] modulo existente!!").toString());
			}
		}
		if(ARQUIVO_SHOUSE.exists()) {
			if(ARQUIVO_SHOUSE.delete()) {
				logger.debug(
						new StringBuilder("Deletetando[").append(ARQUIVO_SHOUSE.getAbsolutePath())
							.append("] arquivo de configuração da software house!").toString());
			}
		}

		if (!gerarChaveRSA()) {
			logger.error("Erro ao gerar chave RSA!");
			return false;
		}
		logger.debug(
				new StringBuilder("Chave RSA gerada [").append(RSA_KEY.getName())
					.append("]").toString());

		String modulo = gerarModulo();
		if (modulo == null) {
			logger.error("Erro ao gerar módulo!");
			return false;
		}
		logger.debug(
				new StringBuilder("Modulo gerado [").append(MOD_KEY.getName())
					.append("]").toString());
		
		// replace substitutes every {mFlag} occurrence; the template itself is left unchanged.
		String xml = modeloXMLConfig.toString().replace("{mFlag}", modulo);
		
		FileOutputStream modOut = new FileOutputStream(ARQUIVO_SHOUSE);
		modOut.write(xml.getBytes());
		modOut.flush();
		modOut.close();

		logger.debug(
				new StringBuilder("Arquivo de configuracao criado [")
					.append(ARQUIVO_SHOUSE.getName())
					.append("]").toString());
		
		logger.debug("Geracao das configuracoes concluido...");
		logger.debug(new StringBuilder("  + Chave : ").append(RSA_KEY.getAbsolutePath()).toString());
		logger.debug(new StringBuilder("  + Modulo: ").append(MOD_KEY.getAbsolutePath()).toString());
		logger.debug(new StringBuilder("  + Config: ").append(ARQUIVO_SHOUSE.getAbsolutePath()).toString());

		return true;
	}
	
	/**
	 * Ensures the key exists, then appends "EAD" plus the 256 hex digits and CRLF to the file. The
	 * signature covers the content as it was before this line was added. Returns false for a null,
	 * missing or read-only file, a missing signature or any exception.
	 */
	public static boolean assinarArquivoEAD(File arquivo) {
		try {
			gerarConfiguracoes();

			if(arquivo == null || !arquivo.exists() || !arquivo.canWrite()) {
				return false;
			}

		 	String ead = obterAssinaturaEAD(arquivo);
		 	if(ead == null) {
		 		return false;
		 	}
		 	
		 	String assinatura = new StringBuilder("EAD").append(ead).append("\r\n").toString();
			logger.debug(new StringBuilder("Assinatura: ").append(assinatura).toString());
		 	// true opens in append mode, so the existing content is kept.
		 	FileOutputStream outArquivo = new FileOutputStream(arquivo,true);
		 	outArquivo.write(assinatura.getBytes());
		 	outArquivo.flush();
		 	outArquivo.close();

		 	logger.debug(new StringBuilder("Arquivo Assinado: ").append(arquivo.getAbsolutePath()).toString());
			logger.debug("Assinatura digital gerada com sucesso");
			
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		
		return false;
	}

}
