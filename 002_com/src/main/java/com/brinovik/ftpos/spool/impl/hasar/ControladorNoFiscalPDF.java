/*
 * Turns the Hasar controller's formatting and printing hooks into brace-style markup text instead
 * of device commands, so styling, logos, barcodes and paper cuts become tags in the output stream.
 * Each style method works two ways: given null it returns only the opening tag, and given a value
 * it wraps that value in the opening and closing tags. Barcodes are framed with asterisks before
 * they are tagged, and an optional alignment letter is then folded into the tag name. Seller
 * printing, credit-note printing and the capability queries return false, and cancellation,
 * initialisation and normalisation return empty strings.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;
import java.util.Iterator;

public class ControladorNoFiscalPDF extends ControladorFiscalHasar {

	/**
	 * Marker returned in place of a paper-cut command; whatever reads this output has to recognise
	 * this exact text.
	 */
	public static final String CUT_FILE = "CUT_FILE";
	
	public ControladorNoFiscalPDF(Dispositivo dispositivo) {
		super(dispositivo);
	}

	@Override
	  public String setLogo1() {
	    return "logo1a";
	  }

	@Override
	  public String setLogo2() {
	    return "logo2a";
	  }

	@Override
	  public String setLogo3() {
	    return "logo3a";
	}

	@Override
	  public String setLogo4() {
	    return "logo4a";
	}

	@Override
	  public String setLogo5() {
	    return "logo5a";
 	}

	@Override
	  public String setImprimirLogo1() {
	    return "logo1";
 	}

	@Override
	  public String setImprimirLogo2() {
	    return "logo2";
 	}

	@Override
	  public String setImprimirLogo3() {
	    return "logo3";
 	}

	@Override
	  public String setImprimirLogo4() {
	    return "logo4";
 	}

	@Override
	  public String setImprimirLogo5() {
	    return "logo5";
  	}

	@Override
	  public String setImprimirQrAfip() {
	    return "qrAfipRg4892";
	}

	@Override
	public String setNegrita(Object value) {
		if (value == null) {
	      return "{b}";
	    } else {
	      if (hayDatos(value)) {
	        return setNegrita(null) + value + resetNegrita();
	      }
	    }
	    return "";
	}

	@Override
	public String resetNegrita() {
		return "{/b}";
	}

	@Override
	public String setCursiva(Object value) {
		if (value == null) {
	      return "{i}";
	    } else {
	      if (hayDatos(value)) {
	        return setCursiva(null) + value + resetCursiva();
	      }
	    }
	    return "";
	}

	@Override
	public String resetCursiva() {
		return "{/i}";
	}

	@Override
	public String setSubrayado(Object value) {
		if (value == null) {
	      return "{u}";
	    } else {
	      if (hayDatos(value)) {
	        return setSubrayado(null) + value + resetSubrayado();
	      }
	    }
	    return "";
	}

	@Override
	public String resetSubrayado() {
		return "{/u}";
	}

	@Override
	public String setCondensado(Object value) {
		if (value == null) {
	      return "{small}";
	    } else {
	      if (hayDatos(value)) {
	        return setCondensado(null) + value + resetCondensado();
	      }
	    }
	    return "";
	}

	@Override
	public String resetCondensado() {
		return "{/small}";
	}

	@Override
	public String setTextoDobleAncho(Object value) {
		if (value == null) {
	      return "{big}";
	    } else {
	      if (hayDatos(value)) {
	        return setTextoDobleAncho(null) + value + resetTextoDobleAncho();
	      }
	    }
	    return "";
	}

	@Override
	public String resetTextoDobleAncho() {
		return "{/big}";
	}

	/**
	 * Double height has no tag, so a value with data is emitted unformatted and nothing else is.
	 */
	@Override
	public String setTextoDobleAlto(Object value) {
	    return hayDatos(value) ? value.toString() : "";
	}

	@Override
	public String resetTextoDobleAlto() {
	    return "";
	}
	
	@Override
	public String setInicializar() {
	    return "";
	}

	@Override
	public String setNormalizar() {
	    return "";
	}

	@Override
	@Deprecated
	public String setCodigoBarras(Object value) {
		// Uses the same wrapping pattern with the {cba} tag, but without the asterisk framing that
		// the numbered barcode methods add.
		if (value == null) {
	      return "{cba}";
	    } else {
	      if (hayDatos(value)) {
	        return setCodigoBarras(null) + value + resetCodigoBarras();
	      }
	    }
	    return "";
	}

	@Override
	@Deprecated
	public String resetCodigoBarras() {
		return "{/cba}";
	}

	@Override
	public String setImprimirCodigoBarras1(Object value) {
		if (value == null) {
	      return "{cb1}";
	    } else {
	      String cb = obtenerCodigoBarras(value);
	      if (cb != null) {
	        try {
	          return setImprimirCodigoBarras1(null) + cb + resetImprimirCodigoBarras1();
	        } catch (Exception e) {
	          System.out.println(e.getMessage());
	        }
	      }
	    }
	    return "";
	}

	@Override
	public String setImprimirCodigoBarras2(Object value) {
		if (value == null) {
	      return "{cb2}";
	    } else {
	      String cb = obtenerCodigoBarras(value);
	      if (cb != null) {
	        try {
	          return setImprimirCodigoBarras2(null) + cb + resetImprimirCodigoBarras2();
	        } catch (Exception e) {
	          System.out.println(e.getMessage());
	        }
	      }
	    }
	    return "";
	}

	@Override
	public String setImprimirCodigoBarras1(Object value, String alignment) {
	    // The tagged barcode is built first, and addAlignment then rewrites its tag names; the
	    // five overloads below do the same with their own tags.
	    String cb = setImprimirCodigoBarras1(value);
	    cb = addAlignment(cb, "cb1", alignment);
	    return cb;
	  }

	@Override
	public String setImprimirCodigoBarras2(Object value, String alignment) {
	    String cb = setImprimirCodigoBarras2(value);
	    cb = addAlignment(cb, "cb2", alignment);
	    return cb;
	  }

	  @Override
	  public String setImprimirCodigoBarras3(Object value, String alignment) {
	    String cb = setImprimirCodigoBarras3(value);
	    cb = addAlignment(cb, "cb3", alignment);
	    return cb;
	  }

	  @Override
	  public String setImprimirCodigoBarras4(Object value, String alignment) {
	    String cb = setImprimirCodigoBarras4(value);
	    cb = addAlignment(cb, "cb4", alignment);
	    return cb;
	  }

	  @Override
	  public String setImprimirCodigoBarras5(Object value, String alignment) {
	    String cb = setImprimirCodigoBarras5(value);
	    cb = addAlignment(cb, "cb5", alignment);
	    return cb;
	  }

	  @Override
	  public String setImprimirCodigoBarras6(Object value, String alignment) {
	    String cb = setImprimirCodigoBarras6(value);
	    cb = addAlignment(cb, "cb6", alignment);
	    return cb;
	  }

	  private String addAlignment(String cb, String tag, String alignment) {
	    // An empty alignment leaves the barcode unchanged. Otherwise only the first letter counts:
	    // C stays C, R and D both become R, and any other letter becomes an empty suffix, so the
	    // replace does nothing. Replacing the bare tag name changes the opening and closing tags
	    // alike, so "{cb1}*9*{/cb1}" with "center" becomes "{cb1C}*9*{/cb1C}".
	    if (alignment.length() >= 1) {
	      alignment = alignment.substring(0, 1).toUpperCase();
	      if (alignment.equalsIgnoreCase("C")) {
	        alignment = "C";
	      } else if (alignment.equalsIgnoreCase("R")) {
	        alignment = "R";
	      } else if (alignment.equalsIgnoreCase("D")) {
	        alignment = "R";
	      } else {
	        alignment = "";
	      }
	      cb = cb.replace(tag, tag + alignment);
	    }
	    return cb;
	}

	@Override
	public String setImprimirCodigoBarras3(Object value) {
		if (value == null) {
	      return "{cb3}";
	    } else {
	      String cb = obtenerCodigoBarras(value);
	      if (cb != null) {
	        try {
	          return setImprimirCodigoBarras3(null) + cb + resetImprimirCodigoBarras3();
	        } catch (Exception e) {
	          System.out.println(e.getMessage());
	        }
	      }
	    }
	    return "";
	}

	@Override
	public String setImprimirCodigoBarras4(Object value) {
		if (value == null) {
	      return "{cb4}";
	    } else {
	      String cb = obtenerCodigoBarras(value);
	      if (cb != null) {
	        try {
	          return setImprimirCodigoBarras4(null) + cb + resetImprimirCodigoBarras4();
	        } catch (Exception e) {
	          System.out.println(e.getMessage());
	        }
	      }
	    }
	    return "";
	}

	@Override
	public String setImprimirCodigoBarras5(Object value) {
		if (value == null) {
	      return "{cb5}";
	    } else {
	      String cb = obtenerCodigoBarras(value);
	      if (cb != null) {
	        try {
	          return setImprimirCodigoBarras5(null) + cb + resetImprimirCodigoBarras5();
	        } catch (Exception e) {
	          System.out.println(e.getMessage());
	        }
	      }
	    }
	    return "";
	}

	@Override
	public String setImprimirCodigoBarras6(Object value) {
		if (value == null) {
	      return "{cb6}";
	    } else {
	      String cb = obtenerCodigoBarras(value);
	      if (cb != null) {
	        try {
	          return setImprimirCodigoBarras6(null) + cb + resetImprimirCodigoBarras6();
	        } catch (Exception e) {
	          System.out.println(e.getMessage());
	        }
	      }
	    }
	    return "";
	}

	/**
	 * A String is framed with asterisks. For an Iterable, each element's toString is joined with
	 * no separator and then framed the same way, so ["12","34"] gives "*1234*". Any other type
	 * returns null, which the callers turn into an empty string.
	 */
	private String obtenerCodigoBarras(Object value) {
	    if (value == null) {
	      return null;
	    }

	    if (value instanceof String) {
	      return "*" + value.toString() + "*";
	    } else if (value instanceof Iterable<?>) {
	      StringBuilder sb = new StringBuilder();
	      Iterable<?> d = (Iterable<?>) value;
	      for (Iterator<?> i = d.iterator(); i.hasNext();) {
	        Object c = (Object) i.next();
	        sb.append(c.toString());
	      }
	      return "*" + sb.toString() + "*";
		}
		
	    return null;
	}

	@Override
	public String resetImprimirCodigoBarras1() {
		return "{/cb1}";
	}

	@Override
	public String resetImprimirCodigoBarras2() {
		return "{/cb2}";
	}

	@Override
	public String resetImprimirCodigoBarras3() {
		return "{/cb3}";
	}

	@Override
	public String resetImprimirCodigoBarras4() {
		return "{/cb4}";
	}

	@Override
	public String resetImprimirCodigoBarras5() {
		return "{/cb5}";
	}

	@Override
	public String resetImprimirCodigoBarras6() {
		return "{/cb6}";
	}

	@Override
	public String setCortePapel() {
		return CUT_FILE;
	}

	@Override
	public String setCorteTotalPapel() {
		return CUT_FILE;
	}

	@Override
	public boolean imprimirItemNotaCredito(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraComprobante) {
		return false;
	}

	@Override
	public boolean imprimirVendedor(String nombre) {
		return false;
	}

	@Override
	public boolean imprimirVendedor(String nombreVendedor, String nombreCajero) {
		return false;
	}

	@Override
	public String getCancelarFiscal() {
		return "";
	}

	@Override
	public boolean getImprimeTicketFactura() {
		return false;
	}

	@Override
	public boolean  getImprimeNotaCredito() {
		return false;
	}

	@Override
	public boolean  getImprimeDocNoFiscalHomologado() {
		return false;
	}
	
}
