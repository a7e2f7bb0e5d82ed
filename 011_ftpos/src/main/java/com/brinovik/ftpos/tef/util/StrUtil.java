package com.brinovik.ftpos.tef.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.MaskFormatter;

public class StrUtil {

	/**
	 * Limpa a string de acentos e cedilhas.
	 * 
	 * @param strBase: String para tratamento.
	 * @return String tratada.
	 */
	public static String clearAccents( String strBase ) {

		// Only the letters listed here are mapped; any other character passes through unchanged. A
		// null strBase throws NullPointerException.
		strBase = strBase.replaceAll("[áàãâä]", "a");
		strBase = strBase.replaceAll("[éèêë]", "e");
		strBase = strBase.replaceAll("[íìîï]", "i");
		strBase = strBase.replaceAll("[óòõôö]", "o");
		strBase = strBase.replaceAll("[úùûü]", "u");
		strBase = strBase.replaceAll("ç", "c");

		strBase = strBase.replaceAll("[ÁÀÃÂÄ]", "A");
		strBase = strBase.replaceAll("[ÉÈÊË]", "E");
		strBase = strBase.replaceAll("[ÍÌÎÏ]", "I");
		strBase = strBase.replaceAll("[ÓÒÕÔÖ]", "O");
		strBase = strBase.replaceAll("[ÚÙÛÜ]", "U");
		strBase = strBase.replaceAll("Ç", "C");

		return strBase;
	}

	
	/**
	 * Conta um numero de ocorrencias de uma string em outra.
	 * 
	 * @param sourceString: String completa para contagem.
	 * @param findString: String a ser contada.
	 */
	public static int occurrencesCount(String sourceString, String findString) {
	    
			// A null argument raises an exception that is caught here, so the result is -1
			// instead.
			try {
				
			    int count = 0;
			    
			    int len = sourceString.length();
				int findStringLen = findString.length();
				
		        int pos = 0;
		        
		        len = sourceString.length();
				findStringLen = findString.length();

		        while (pos < len) {

		        	pos = sourceString.indexOf(findString, pos);

		            if (pos == -1)
		            	break;

		            count++;
		            // Jumping past the whole match counts only non-overlapping occurrences, e.g.
		            // "aa" in "aaaa" counts 2.
		            pos += Math.max(findStringLen, 1);
		        }
		        
		        return count;
			} 
			catch (Exception e) {
				
				return -1;
			}
	}

	
	/**
	 * Formata uma string com base em uma mascara.
	 * 
	 * @param strBase: String para ser formatada.
	 * @param mascara: Mascara a ser utilizado.
	 */
	public static String formatString(String strBase, String mascara)
			throws ParseException {

		// With literals excluded from the value, strBase holds only the placeholder characters and
		// the mask inserts the rest: mask "#####-###" turns "12345678" into "12345-678". Input
		// that does not fit the mask throws ParseException.
		MaskFormatter maskFormat = new MaskFormatter(mascara);
		maskFormat.setValueContainsLiteralCharacters(false);

		return maskFormat.valueToString(strBase);
	}

	
	/**
	 * Verifica se a string eh nula ou vazia.
	 * 
	 * @param strBase: String para teste.
	 */
	public static boolean isEmpty( String strBase ) {

		// Whitespace-only text also counts as empty.
		if (strBase == null || strBase.trim().equals(""))
			return true;

		return false;
	}

	
	/**
	 * Teste para verificar se a string é uma string numerica conforme classe.
	 * 
	 * @param str: String para teste.
	 * @param classConv: Classe de conversao.
	 */
	public static boolean isNumeric( String str, Class<? extends Number> classConv ) {

		try {

			// A Number class not listed below parses nothing and yields true. A null classConv
			// throws NullPointerException.
			if ( classConv.equals( Byte.class ) )
				Byte.parseByte(str);

			else if ( classConv.equals( Double.class ) )
				Double.parseDouble(str);

			else if ( classConv.equals( Float.class ) )
				Float.parseFloat(str);

			else if ( classConv.equals( Integer.class ) )
				Integer.parseInt(str);

			else if ( classConv.equals( Long.class ) )
				Long.parseLong(str);

			else if ( classConv.equals( Short.class ) )
				Short.parseShort(str);

			// Range counts as well: "300" is not numeric for Byte.class.
			return true;
		}
		catch (NumberFormatException e) {

			return false;
		}
	}

	
	/**
	 * Repete uma string em quantidades definidas.
	 * 
	 * @param str: String base.
	 * @param count: Quantidade de repeticoes.
	 */
	public static String repeat( String str, int count ) {

		if (count <= 0)
			return "";

		// The builder already holds one copy, so the loop starts at 2; a count of 1 returns str
		// itself.
		StringBuilder ret = new StringBuilder(str);

		for (int i = 2; i <= count; i++)
			ret.append(str);
		
		return ret.toString();
	}

	
	/**
	 * Rotina de substituicao de uma string.
	 * 
	 * @param original: String original
	 * @param oldStr: String a ser reposicionada.
	 * @param newStr: String que ira entrar na operação.
	 */
	public static String replaceAll( String original, String oldStr, String newStr ) {

		String partBefore, partAfter;

		StringBuilder ret;

		// oldStr is matched as literal text, not as a regular expression.
		int i = original.indexOf(oldStr);

		if (i < 0)
			return original;

		ret = new StringBuilder(original);

		// Each pass rebuilds the text with the first remaining match replaced, then searches again
		// after the inserted text.
		int from = 0;
		while ((i = ret.indexOf(oldStr, from)) > -1) {

			partBefore = ret.substring(0, i);
			partAfter = ret.substring(i + oldStr.length());

			ret.setLength(0);

			ret.append(partBefore + newStr + partAfter);

			from = i + newStr.length();
		}
		
		return ret.toString();
	}

	
	/**
	 * Trunca uma string na quantidade maxima de caracteres pre-definida.
	 * 
	 * @param str: String para ser truncada.
	 * @param maxWidth: Quantidade de caracteres permitida.
	 */
	public static String trunc( String str, int maxWidth ) {

		// Text at or under maxWidth is returned as it is; longer text is cut to its first maxWidth
		// characters.
		if (str.length() <= maxWidth)
			return str;

		return str.substring(0, maxWidth);
	}

	
	/**
	 * Rotina para alinhamento de uma string.
	 * 
	 * @param str: String base para alinhamento.
	 * @param strAlign: ENUM para posicionamento, Left, Center, Right.
	 * @param maxWidth: Maximo de caracteres.
	 */
	public static String align(String str, StrUtilAlign strAlign, int maxWidth) {
		
		return align(str, strAlign, maxWidth, ' ');
	}

	
	/**
	 * Rotina para alinhamento de uma string.
	 * 
	 * @param str: String base para alinhamento.
	 * @param strAlign: ENUM para posicionamento, Left, Center, Right.
	 * @param maxWidth: Maximo de caracteres.
	 * @param charComp: Caracter para suprir os espaços faltantes, ' ' default.
	 */
	public static String align( String str, StrUtilAlign strAlign, int maxWidth, char charComp ) {

		// The text is cut to maxWidth first, so padding only ever lengthens shorter text.
		StringBuilder sb = new StringBuilder( trunc(str, maxWidth) );

		if (sb.length() == maxWidth)
			return sb.toString();

		int comp = sb.length();

		switch ( strAlign ) {
		
		case LEFT:
			
			for (int i = comp; i < maxWidth; i++)
				sb.append( charComp );

			break;
			
		case CENTER:
			
			String carac = String.valueOf( charComp );
			
			// The left side gets half of the missing width rounded down, so an odd leftover goes
			// to the right: "ab" at width 5 becomes " ab  ".
			sb.insert( 0, StrUtil.repeat(carac, ( maxWidth - comp ) / 2 ));
			sb.append( StrUtil.repeat(carac, maxWidth - sb.length() ));
			
			break;
			
		case RIGHT:
			// Inserting at index 0 pads on the left, which pushes the text to the right edge.
			for (int i = comp; i < maxWidth; i++)
				sb.insert( 0, charComp );

			break;
			
		default:
			break;
		}
		
		return sb.toString();
	}

	/**
	 * Rotina para alinhamento de uma string à esquerda.
	 * 
	 * @param str: String base para alinhamento.
	 * @param maxWidth: Maximo de caracteres.
	 */
	public static String alignLeft(String str, int maxWidth) {
		
		return align( str, StrUtilAlign.LEFT, maxWidth );
	}

	
	/**
	 * Rotina para alinhamento de uma string à direita.
	 * 
	 * @param str: String base para alinhamento.
	 * @param maxWidth: Maximo de caracteres.
	 */
	public static String alignRight(String str, int maxWidth) {
		
		return align( str, StrUtilAlign.RIGHT, maxWidth );
	}

	
	/**
	 * Rotina para alinhamento de uma string ao centro.
	 * 
	 * @param str: String base para alinhamento.
	 * @param maxWidth: Maximo de caracteres.
	 */
	public static String alignCenter(String str, int maxWidth) {
		
		return align( str, StrUtilAlign.CENTER, maxWidth );
	}
	
	
	/**
	 * Retorna uma string apartir de um byte BCD.
	 * 
	 * @param arrBytes.
	 * 
	 * @return Uma string.
	 */
	public static String fromBCD(byte[] arrBytes) {
		
	    // Each byte gives two digits, keeping a leading zero, so {0x12, 0x05} gives "1205". An
	    // empty array gives "".
	    StringBuffer ret = new StringBuffer("");
	    
	    NumberFormat fmt = new DecimalFormat("00");
	    
	    for ( Byte b : arrBytes)
	    	ret.append(fmt.format( MathUtil.decodeBCD(b) ));
	    
	    return ret.toString();
	}
	
	
	/**
	 * Filtra uma string com base em uma expressao regular.
	 * 
	 * @param expressaoRegular: Expressão regular para comparação da sstring.
	 * @param valor: Valor a ser filtrado.
	 * 
	 * 
	 */
	public static String filterString(String expressaoRegular, String valor) {

		// Every match is removed. The pattern is compiled on every call, and invalid syntax throws
		// PatternSyntaxException.
		Pattern pat = Pattern.compile(expressaoRegular);
		Matcher mat = pat.matcher(valor);

		String ret = mat.replaceAll("");

		return ret;
	}

	
	/**
	 * Remove da string todos os caracteres que nao sejam letras ou numeros.
	 */
	public static String toAlphaNumericStr(String valor) {

		// Accented letters such as 'ç' fall outside these ranges and are removed as well.
		String expressaoRegular;

		// Definindo a expressão regular para aceitar somente números e letras.
		expressaoRegular = "[^A-Za-z0-9]";

		return filterString(expressaoRegular, valor);
	}
}
