package coop.tecso.comon.util.md5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
 * Clase de utilidad para generar hashes MD5 de un texto.
 */
public class MD5Util {
	  /**
     * Genera el MD5 de un texto codificado en BASE64, con el prefijo "{MD5}"
     * @param texto texto a partir del cual se genera el hash
     * @return String
     */
    public static String generateMD5(String texto) {
        
        try {
            byte[] tmp = texto.getBytes();
            MessageDigest msgd = MessageDigest.getInstance("MD5");
            msgd.update(tmp);
            byte[] md5hash = msgd.digest();
            Base64 b64 = new Base64();
            String hash = new String(b64.encode(md5hash)).trim();
            hash = "{MD5}"+hash;
            return hash;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }    
    }

    /**
     * Genera el MD5 de un texto en HEXADECIMAL
     * 
     * @param texto texto a partir del cual se genera el hash
     * @return String
     */
    public static String generateMD5Hexa(String texto) {
    	String sRespuesta; 
        try {
            byte[] dato = texto.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(dato);
            byte[] xmd5 = md5.digest();            
            sRespuesta = "";
            String x; 
            for(byte b : xmd5) {
            	x = Integer.toHexString(b & 0xFF);
            	if (x.length() == 1) {
            		sRespuesta += "0"; 
            	}
            	sRespuesta += x;
            }
            return sRespuesta;
        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }
    
}
