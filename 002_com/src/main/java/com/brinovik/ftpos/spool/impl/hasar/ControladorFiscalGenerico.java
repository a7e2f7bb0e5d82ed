/*
 * Adapts ControladorFiscalHasar to a printer that reports no support for ticket-factura, credit
 * notes or homologated non-fiscal documents, and that builds its formatting as plain strings of
 * control characters. Each formatting set method called with null returns only its opening
 * sequence; called with text that the inherited hayDatos accepts, it returns opening sequence,
 * text and closing sequence; otherwise it returns an empty string. Every barcode variant funnels
 * into setImprimirCodigoBarras1, and several inherited operations are overridden to send nothing
 * and report false or an empty string.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;

public class ControladorFiscalGenerico extends ControladorFiscalHasar {
	public ControladorFiscalGenerico(Dispositivo dispositivo) {
		super(dispositivo);
		
		
	}

	@Override
	public boolean getImprimeTicketFactura() {
		return false;
	}

	@Override
	public boolean getImprimeNotaCredito() {
		return false;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologado() {
		return false;
	}


	/**
	 * Character 27 is ASCII ESC, which begins most sequences in this class.
	 */
	public String setInicializar() {
		return ((char) 27) + "@";
	}

	/**
	 * Returns the same ESC plus char 18 sequence as resetCondensado.
	 */
	public String setNormalizar() {
		return ((char) 27) + "" + ((char) 18);
	}
	
	/**
	 * Example: setNegrita("Total") yields ESC "E", then "Total", then ESC "F"; text that hayDatos
	 * rejects produces an empty string rather than a bare opening sequence.
	 */
	public String setNegrita(Object txt){
		if(txt == null) {
			return ((char) 27)+"E";
		}
		if(hayDatos(txt)) {
			return setNegrita(null) + txt + resetNegrita();
		} else {
			return "";
		}
		
	}

	public String resetNegrita(){
		return ((char) 27)+"F";
	}

	public String setCursiva(Object txt) {
		if(txt == null) {
			return ((char) 27)+"4";
		}
		if(hayDatos(txt)) {
			return setCursiva(null)+txt+resetCursiva();
		} else {
			return "";
		}
	}
	

	public String resetCursiva() {
		return ((char) 27)+"5";
	}

	public String setSubrayado(Object txt) {
		if(txt == null) {
			return ((char) 27)+ "" + ((char) 45) + "" + ((char) 1);
		}
		if(hayDatos(txt)) {
			return setSubrayado(null)+txt+resetSubrayado();
		} else {
			return "";
		}
		
	}

	public String resetSubrayado() {
		return ((char) 27)+ "" + ((char) 45) + "" + ((char) 0);
	}
	

	public String setCondensado(Object txt) {
		if(txt == null) {
			return ((char) 27)+ "" + ((char) 15);
		}
		
		if(hayDatos(txt)) {
			return setCondensado(null)+txt+resetCondensado();
		} else {
			return "";
		}
	}
	
	public String resetCondensado() {
		return ((char) 27)+ "" + ((char) 18);
	}
	

	/**
	 * resetTextoDobleAncho returns an empty string, so wrapped text gets the opening sequence but
	 * no closing one.
	 */
	public String setTextoDobleAncho(Object txt) {
		if(txt == null) {
			return ((char) 27)+ "" + ((char) 14);
		}
		if(hayDatos(txt)) {
			return setTextoDobleAncho(null)+txt+resetTextoDobleAncho();
		} else {
			return "";
		}
	}

	public String resetTextoDobleAncho() {
		return "";
	}
	

	/**
	 * Opening and closing parts are both empty, so setTextoDobleAlto("x") returns "x" unchanged
	 * when hayDatos accepts it.
	 */
	public String setTextoDobleAlto(Object txt) {
		if(txt == null) {
			return "";
		}
		if(hayDatos(txt)) {
			return setTextoDobleAlto(null)+txt+resetTextoDobleAlto();
		} else {
			return "";
		}
	}

	public String resetTextoDobleAlto() {
		return "";
	}

	

	public String setCortePapel() {
		return ((char) 27) + "m";
	}

	/**
	 * Produces exactly the same sequence as setCortePapel.
	 */
	public String setCorteTotalPapel() {
		return ((char) 27) + "m";
	}

	@Deprecated
	public String setCodigoBarras(Object txt) {
		if(txt == null) {
			return "";
		}
		if(hayDatos(txt)) {
			return setCodigoBarras(null)+txt+resetCodigoBarras();
		} else {
			return "";
		}
	}

	@Deprecated
	public String resetCodigoBarras() {
		return "";
	}

	@Override
	public String setImprimirCodigoBarras1(Object codigoDeBarras) {
		// Returns null rather than an empty string, both here and for any type obtenerCodigoBarras
		// can't convert.
		if(codigoDeBarras == null) return null;
		String cb = obtenerCodigoBarras(codigoDeBarras);
		
		if(cb != null) {
			// A null element inside an Iterable makes obtenerCodigoBarras throw
			// NullPointerException before this try, so that case is not caught here.
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(((char) 18));//Activar modo impresion etiqueta
				sb.append("\r\n");
				sb.append(((char) 29)+"hP"); //Altura codigo de barras
				sb.append("\r\n");
				sb.append(((char) 29)+"w"+((char) 2)); //Ancho codigo de barras
				sb.append("\r\n");
				sb.append(((char) 29)+"H"+ ((char) 2)); // Posicion de las leyendas
				sb.append("\r\n");
				sb.append(((char) 29)+"k"+((char) 69)); //Codigo 39
				// The length is sent as one character whose code equals the string length:
				// "ABC123" gives char 6 followed by "ABC123". Character 29 is ASCII GS, which
				// starts each of the setting lines above.
				sb.append(getAsciiChar(cb.length())+cb); //Largo del codigo seguido del codigo
				sb.append("\r\n");
				return sb.toString();
			} catch (Exception e) {
				System.out.println(e.getMessage());
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public String setImprimirCodigoBarras2(Object codigoDeBarras) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}
	
	@Override
	public String setImprimirCodigoBarras3(Object codigoDeBarras) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}

	@Override
	public String setImprimirCodigoBarras4(Object codigoDeBarras) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}
	
	@Override
	public String setImprimirCodigoBarras5(Object codigoDeBarras) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}

	@Override
	public String setImprimirCodigoBarras6(Object codigoDeBarras) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}

	/**
	 * Every two-argument variant ignores ubiLegible and yields the same output as the one-argument
	 * form.
	 */
	@Override
	public String setImprimirCodigoBarras1(Object codigoDeBarras, String ubiLegible) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}
	
	@Override
	public String setImprimirCodigoBarras2(Object codigoDeBarras, String ubiLegible) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}

	@Override
	public String setImprimirCodigoBarras3(Object codigoDeBarras, String ubiLegible) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}
	
	@Override
	public String setImprimirCodigoBarras4(Object codigoDeBarras, String ubiLegible) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}

	@Override
	public String setImprimirCodigoBarras5(Object codigoDeBarras, String ubiLegible) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}

	@Override
	public String setImprimirCodigoBarras6(Object codigoDeBarras, String ubiLegible) {
		return setImprimirCodigoBarras1(codigoDeBarras);
	}

	
	/**
	 * Strings pass through; any other Iterable is flattened by concatenating each element's
	 * toString, so a list of "12" and "34" gives "1234"; every other type gives null.
	 */
	private String obtenerCodigoBarras(Object codigoDeBarras) {
		if(codigoDeBarras == null) {
			return null;
		} else if(codigoDeBarras instanceof String) {
			return codigoDeBarras.toString();
		} else if(codigoDeBarras instanceof Iterable) {
			Iterable it = (Iterable)codigoDeBarras;
			StringBuilder sb = new StringBuilder();
			
			for(Object c : it) {
				sb.append(c.toString());
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	
	private static String getAsciiChar(int iAsciiNumber) {
	    Character ascii= (char)iAsciiNumber;
	    return ascii.toString();
	}

	/**
	 * Sends nothing and reports false; both imprimirVendedor overloads below do the same.
	 */
	@Override
	public boolean imprimirItemNotaCredito(String descripcion,
			BigDecimal cantidad, BigDecimal importe,
			BigDecimal porcentajeIva, String letra) {
		return false;
	}

	@Override
	public boolean imprimirVendedor(String vendedor){
		return false;
	}
	
	@Override
	public boolean imprimirVendedor(String vendedor, String cajero){
		return false;
	}
	

	/**
	 * Empty string, so no cancel command text is produced.
	 */
	@Override
	public String getCancelarFiscal() {
		return ""; //Ninguna
	}
	
}
