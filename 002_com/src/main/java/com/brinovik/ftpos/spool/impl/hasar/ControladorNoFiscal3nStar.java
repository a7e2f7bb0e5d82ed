package com.brinovik.ftpos.spool.impl.hasar;

import static com.brinovik.ftpos.spool.impl.hasar.StringConstants.*;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;

/**
 * Controla impresoras no fiscales de tickets 3nStar.
 */
public class ControladorNoFiscal3nStar extends ControladorFiscalHasar {
	
	public static final float ANCHO_PAPEL_MM = 80f;
	public static final float LARGO_PAPEL_MM = 109.2f * 30; // largo de comabndas
	
	
	public ControladorNoFiscal3nStar(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	@Override
	public String setInicializar() {
		return ESC + "@";
	}
	
	
	@Override
	public String setNormalizar() {
		return ESC + StringConstants.DC2;
	}
	
	@Override
	public String setNegrita(Object value) {
		if (value == null) {
			return ESC + "E1";
		}
		if (hayDatos(value)) {
			return setNegrita(null) + value + resetNegrita();
		} else {
			return "";			
		}
	}
	
	@Override
	public String resetNegrita() {
		return ESC + "E0";
	}

	@Override
	public String setCursiva(Object value) {
		if (value == null) {
			return "";
		}
		if (hayDatos(value)) {
			return setCursiva(null) + value + resetCursiva();
		} else {
			return "";
		}
	}
	
	@Override
	public String resetCursiva() {
		return "";
	}
	
	@Override
	public String setSubrayado(Object value) {
		if (value == null) {
			return ESC + "!" + "\u0080";
		}
		if (hayDatos(value)) {
			return setSubrayado(null) + value + resetSubrayado();
		} else {
			return "";
		}
	}
	
	@Override
	public String resetSubrayado() {
		return ESC + "!" + "\u0000"; // lo desactivamos también
	}
	
	@Override
	public String setCondensado(Object value) {
		if (value == null) {
			return ESC + "!" + "\u0001";
		}
		if (hayDatos(value)) {
			return setCondensado(null) + value + resetCondensado();
		} else {
			return "";
		}
	}
	
	@Override
	public String resetCondensado() {
		return ESC + "!" + "\u0000"; // lo desactivamos también
	}
	
	@Override
	public String setTextoDobleAncho(Object value) {
		if (value == null) {
			return ESC + "! ";
		}
		if (hayDatos(value)) {
			return setTextoDobleAncho(null) + value + resetTextoDobleAncho();
		} else {
			return "";
		}
	}
	
	@Override
	public String resetTextoDobleAncho() {
		return ESC + "!" + "\u0000";
	}

	@Override
	public String setTextoDobleAlto(Object value) {
		if (value == null) {
			return ESC + "!" + "\u0010";
		}
		if (hayDatos(value)) {
			return setTextoDobleAlto(null) + value + resetTextoDobleAlto();
		} else {
			return "";
		}
	}
	
	@Override
	public String resetTextoDobleAlto() {
		return ESC + "!" + "\u0000";
	}
	
	@Override
	public String setCortePapel() {
		return GS + "V" + "0";
	}

	@Override
	public String setCorteTotalPapel() {
		return setCortePapel();
	}

	///////////////////////////////////////////////////
	// CODIGOS DE BARRAS
	// GS k + tipo de cb + largo de cb + cb
	
	@Override
	@Deprecated
	public String setCodigoBarras(Object value) {
		if (value == null) {
			return "";
		}
		if (hayDatos(value)) {
			return setCodigoBarras(null) + value + resetCodigoBarras();
		} else {
			return "";
		}
	}

	@Override
	@Deprecated
	public String resetCodigoBarras() {
		return "";
	}

    @Override
    public String setImprimirCodigoBarras1(Object value) {
                if (value == null) {
                        return null;
                }
                String cb = obtenerCodigoBarras(value);
                if (cb != null) {
                        try {
                                StringBuilder sb = new StringBuilder();
                                sb.append(StringConstants.DC2);
                                sb.append("\r\n");
                                sb.append(StringConstants.GS + "h" + "P");
                                sb.append("\r\n");
                                sb.append(StringConstants.GS + "w" + StringConstants.STX);
                                sb.append("\r\n");
                                sb.append(StringConstants.GS + "H" + StringConstants.STX);
                                sb.append("\r\n");
                                sb.append("\u001D"+ "k"+ "E");
                                sb.append(getAsciiChar(cb.length())); //numero de digitos que envie
                                sb.append(cb);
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
        public String setImprimirCodigoBarras2(Object value) {
                return setImprimirCodigoBarras1(value);
        }

        @Override
        public String setImprimirCodigoBarras3(Object value) {
                return setImprimirCodigoBarras1(value);
        }
        
        @Override
        public String setImprimirCodigoBarras4(Object value) {
                return setImprimirCodigoBarras1(value);
        }

        @Override
        public String setImprimirCodigoBarras1(Object value, String
alignment) {
                return setImprimirCodigoBarras1(value);
        }

        @Override
        public String setImprimirCodigoBarras2(Object value, String
alignment) {
                return setImprimirCodigoBarras1(value);
        }

        @Override
        public String setImprimirCodigoBarras3(Object value, String
alignment) {
                return setImprimirCodigoBarras1(value);
        }

        @Override
        public String setImprimirCodigoBarras4(Object value, String
alignment) {
                return setImprimirCodigoBarras1(value);
        }

        @Override
        public String setImprimirCodigoBarras5(Object value, String
alignment) {
                return setImprimirCodigoBarras1(value);
        }

        @Override
        public String setImprimirCodigoBarras6(Object value, String
alignment) {
                return setImprimirCodigoBarras1(value);
        }

        private String obtenerCodigoBarras(Object value) {
                if (value == null) {
                        return null;
                }

                if (value instanceof String) {
                        return value.toString();
                }
                else if (value instanceof Iterable) {
                        StringBuilder sb = new StringBuilder();
                        for (Object c : (Iterable) value) {
                                sb.append(c.toString());
                        }
                        return sb.toString();
                }
                return null;
        }

    private static String getAsciiChar(int iAsciiNumber)
    {
           Character ascii = (char)iAsciiNumber;
           return ascii.toString();

    }
	
	@Override
	public boolean imprimirItemNotaCredito(String descripcion, BigDecimal cantidad,
			BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraComprobante) {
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
	public boolean getImprimeNotaCredito() {
		return false;
	}
	
	@Override
	public boolean getImprimeDocNoFiscalHomologado() {
		return false;
	}
	
}
