package com.brinovik.ftpos.spool.fiscal.util;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jxpath.ClassFunctions;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TemplateUtilVersion4 {

	private static transient Logger logger = Logger.getLogger(TemplateUtilVersion4.class);
	public static class Formats {

		public static String truncar(String str, int n) {
			if (str == null)
				return "";
			carryReturn = true;
			str = str.trim();
			if (len(str) >= n)
				return str.substring(0, n);
			return str;
		}

		public static String lpad(String str, int n) {
			if (str == null)
				return "";
			carryReturn = true;
			return lpad(str, n, ' ');
		}
		public static String cpad(String str, int n) {
			if (str == null)
				return "";
			carryReturn = true;
			return cpad(str, n, ' ');
		}		
		public static String cpad(String str, int n, char c) {
			if (str == null)
				return "";
			carryReturn = true;
			StringBuffer pad = new StringBuffer();
			str = str.trim();
			if(n>=len(str)) {
				for (int i = 0; i < (n - len(str))/2; i++) {
					pad.append(c);
				}
				pad.append(str);
				for (int i = 0; i < (n - len(str) + 1)/2; i++) {
					pad.append(c);
				}			
			} else pad.append(str.substring(0, n));
			return pad.toString();
		}

		public static String lpad(String str, int n, char c) {
			carryReturn = true;
			StringBuffer pad = new StringBuffer();
			for (int i = 0; i < n; i++) {
				pad.append(c);
			}
			if (str == null)
				return pad.toString();
			pad.append(str.trim());
			return pad.substring(pad.length() - n);
		}

		public static String rpad(String str, int n) {
			if (str == null)
				return "";
			carryReturn = true;
			return rpad(str, n, ' ');
		}

		public static String rpad(String str, int n, char c) {
			carryReturn = true;
			StringBuffer pad = new StringBuffer();
			for (int i = 0; i < n; i++) {
				pad.append(c);
			}
			if (str == null)
				return pad.toString();
			pad.insert(0, str);
			return pad.substring(0, n);
		}

		public static String shortDate(Object value) {
			carryReturn = true;
			if (value == null)
				return "";
			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return ApplicationConfigurationsFormatters.formatDate(c);
			}
			if (value instanceof Iterable<?>) {
				Iterable<?> values = (Iterable<?>) value;
				StringBuilder sb = new StringBuilder();
				for (Object c : values) {
					sb.append(shortDate(c));
				}
				return sb.toString();
			}

			return "";
		}

		public static String longDate(Object value) {
			carryReturn = true;
			if (value == null)
				return "";
			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return ApplicationConfigurationsFormatters.formatDate(c);
			}
			if (value instanceof Iterable<?>) {
				Iterable<?> values = (Iterable<?>) value;
				StringBuilder sb = new StringBuilder();
				for (Object c : values) {
					sb.append(longDate(c));
				}
				
				return sb.toString();
			}

			return "";
		}
		public static String longDateTime(Object value) {
			carryReturn = true;
			if (value == null)
				return "";
			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return ApplicationConfigurationsFormatters.formatDateTime(c);
			}
			if (value instanceof Iterable<?>) {
				Iterable<?> values = (Iterable<?>) value;
				StringBuilder sb = new StringBuilder();
				for (Object c : values) {
					sb.append(longDateTime(c));
				}
				return sb.toString();
			}

			return "";
		}
		public static String longTime(Object value) {
			carryReturn = true;
			if (value == null)
				return "";
			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return longTime(Arrays.asList(c));
			}
			if (value instanceof Iterable<?>) {
				Iterable<?> values = (Iterable<?>) value;
				StringBuilder sb = new StringBuilder();
				for (Object c : values) {
					sb.append(longDateTime(c));
				}
				
				String hora= sb.toString();
				if(hora.length()>11)
					return StringUtils.substring(hora, 11);
				
				return hora;
			}
			

			return "";
		}

		public static String separadorDoble() {
			carryReturn = true;
			return StringUtils.repeat("=", anchoPagina);
		}

		public static String separadorData(String dato) {
			if (dato == null)
				return "";
			if (dato.length()!=1)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato))
				return StringUtils.repeat(dato, anchoPagina);
			else
				return "";
		}

		public static Object noRepetir(Object descripcion, int cant) {
			carryReturn = true;
			if (descripcion == null)
				return descripcion;
			if (StringUtils.isEmpty(descripcion.toString()))
				return descripcion;
			if (descripcion instanceof String)
				descripcion = (String) (descripcion);
			String nombre = descripcion.toString().substring(1);
			if (cant < nombre.length()) {
				String buscar = descripcion.toString().substring(0, cant);
				int intIndex = nombre.indexOf(buscar);
				if (intIndex > 0) {
					return descripcion.toString().substring(0, intIndex + 1);
				}
			}
			return descripcion;
		}
		
		
		public static String integer(Object value) {
			carryReturn = true;
			if (value == null)	
				return "";
	      
			if (value instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) value;
				if(bd.compareTo(BigDecimal.ZERO) == 0)
					return "";
				
				return ApplicationConfigurationsFormatters.formatInteger(bd).trim();
			}
	
			if (value instanceof Double) {
				Double d = (Double) value;
				if(d.isNaN() ||
				   d.doubleValue() == 0)
					return "";
				
				return ApplicationConfigurationsFormatters.formatInteger(d).trim();
			}
		
			if (value instanceof Iterable<?>) {
				Iterable<?> values = (Iterable<?>) value;
				StringBuilder sb = new StringBuilder();
				for (Object c : values) {
					sb.append(integer(c));
				}
				return sb.toString();
			}
			
			return "format:" + "integer(" + value.getClass() + ") no implementado";
		}
		
		public static int len(Object value) {
			return string(value).length();
		}

		public static String ascii(int value) {
			carryReturn = true;
			return "ascii(" + value + ")";
		}
		
		public static String irLinea(Object value) {
			carryReturn = true;
			String template = TemplateUtil.eliminaMarcadores(ultimate, anchoPagina);
			int lineaImpresa = 0;
			for (String linea : template.split("\n"))
				lineaImpresa++;			

			int cantidad = 0;
			if (value == null)
				return "";
			if (value instanceof Number)
				cantidad = ((Number) value).intValue();
			else if (value instanceof Integer)
				cantidad = (Integer) value;
			else if (value instanceof String) {
				if (StringUtils.isBlank(value.toString()))
					return "";
				cantidad = Integer.parseInt(value.toString());
			}
			cantidad -= lineaImpresa;
			StringBuilder ret = new StringBuilder();
			for (int i = 1; i <= cantidad; i++) {
				ret.append("\r\n");
				lineaImpresa ++;
			}
			return ret.toString();
		}

		public static String alltrim(String value) {
			if(value==null)
				return "";
			carryReturn = true;
			String destino = value.trim();
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			return destino;
		}		

		public static String stringNoVacioDto(Object value) {
			if(value==null)
				return "";
			carryReturn = true;
			String rta = stringNoVacio(value);
			if(!rta.equals("0,00"))
				rta = "- " + rta;
			return rta;
		}		
		
		public static String stringNoVacio(Object value, String ret) {
			if(value==null)
				return "";
			carryReturn = true;
			String rta = stringNoVacio(value);
			if(rta.equals("0,00"))
				return ret;
			
			return rta;
		}		

		
		public static String stringNoVacio(Object value) {
			carryReturn = true;
			String rta = "0,00";
			if (value != null) {
				if (value instanceof BigDecimal) {
					BigDecimal bd = (BigDecimal) value;
					if(bd.compareTo(BigDecimal.ZERO) != 0)
					rta = ApplicationConfigurationsFormatters.formatDecimal(bd).trim();
				}
				else if (value instanceof Double) {
					Double d = (Double) value;
					if(!d.isNaN() && d.doubleValue() != 0)
						rta = ApplicationConfigurationsFormatters.formatDecimal(d).trim();
				}
				else if (value instanceof Integer) {
					Integer i = (Integer) value;
					if(i.compareTo(0) != 0)
						rta = ApplicationConfigurationsFormatters.formatDecimal(i).trim();
				}	
				else if (value instanceof Short) {
					Short s = (Short) value;
					if(s.compareTo((short) 0) != 0)
						rta = ApplicationConfigurationsFormatters.formatDecimal(s).trim();
				}
				else if(value instanceof String) {
					if(StringUtils.isNotBlank((String) value)) {
						double d = Double.parseDouble((String) value);
						rta = ApplicationConfigurationsFormatters.formatDecimal(d).trim();
					}
				}
				else if(value instanceof Iterable<?>) {
					Iterable<?> values = (Iterable<?>) value;
					StringBuilder sb = new StringBuilder();
					for(Object c: values) {
						sb.append(string(c));
					}
					if(StringUtils.isNotBlank(sb.toString()))
						rta = sb.toString();
						
					return rta;
				}
				else
					return "format:" + "string(" + value.getClass() + ") no implementado";
			}
			return rta;
		}
		

		public static String rightpad(String titulo, String dato, int n) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				String rta = rpad(titulo, anchoPagina - n);
				return rta + lpad(dato, n);
			} else {
				return "";
			}
		}

		public static String rightpad(String titulo, String dato) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return rpad(titulo + dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}
		public static String rightpad(String dato) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return rpad(dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}

		public static String leftpad(String titulo, String dato, int n) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				String rta = lpad(titulo, anchoPagina - n);
				return rta + lpad(dato, n);
			} else {
				return "";
			}
		}

		public static String leftpad(String titulo, String dato) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return lpad(titulo + dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}

		public static String leftpad(String dato) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {

				return lpad(dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}		

		public static String centerpad(String titulo, String dato) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return cpad(titulo + dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}
		public static String centerpad(String dato) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				if(dato.length() <= anchoPagina)
					return cpad(dato, anchoPagina, ' ');
				
				dato = dato.trim();
				String rta="";
				int linea = 0;
				for(String token1 : dato.split("\\ "))
					if(StringUtils.isNotEmpty(token1.trim())) {
						linea += token1.length() +1;
						if(linea > anchoPagina) {
							linea -= (token1.length() +1);
							break;
						}
						rta += token1 + " ";
					}
				rta = cpad(rta, anchoPagina, ' ');
				rta += '\n';
				
				rta += cpad(dato.substring(linea), anchoPagina, ' ');
				return rta;
			} else {
				return "";
			}
		}

		public static String separador() {
			carryReturn = true;
			return StringUtils.repeat("-", anchoPagina);
		}
		public static String separador(String dato) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato))
				return StringUtils.repeat("-", anchoPagina);
			else
				return "";
		}

		public static String separador(String dato, String titulo) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato) && StringUtils.isNotBlank(titulo)) {
				return cpad(titulo, anchoPagina, '-');
			} else {
				return "";
			}
		}
		
		public static String separador(String dato, String titulo, Integer ancho) {
			if (dato == null)
				return "";
			if (ancho==null)
				ancho = anchoPagina;
			carryReturn = true;
			if (StringUtils.isNotBlank(dato) && StringUtils.isNotBlank(titulo)) {
				return cpad(titulo, ancho, '-');
			} else {
				return "";
			}
		}
		
		public static String enlazar(String template) {
			if (template == null)
				return "";
			String titulo = null;
			String dato = null;
			for (String line : template.toString().split("\\|")) {
				if (StringUtils.isBlank(titulo)) {
					titulo = line;
				} else if (StringUtils.isBlank(dato)) {
					dato = line;
				}
			}
			if (StringUtils.isNotBlank(dato)) {
				return rightpad(titulo, dato, dato.length());
			} else {
				return "";
			}
		}

	    /**
	     * Une los campos no vacios separados por | y, si sobra espacio, completa con blancos
	     * despues del campo nroCampo hasta el ancho de pagina.
		 */	    					
		public static String concatenar(int nroCampo, String template) {
			if (template == null)
				return "";
			carryReturn = true;
			Integer total=0;
			ArrayList<String> data = new ArrayList<String>();
			for (String token1 : template.split("\\|")) {
				if(StringUtils.isNotEmpty(token1.trim())) {
					data.add(token1);
					String token2 = token1.replaceAll("(^.*\\<)[ ]*(.*$)", "$1$2");
					total +=token2.length();
				}
			}
			
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i<data.size(); i++) {
				sb.append(data.get(i));
				if(i==(nroCampo-1) && anchoPagina > total)
					sb.append(StringUtils.repeat(" ", anchoPagina - total));
			}
			return sb.toString();
		}
		

		public static String nonull(Object value) {
			if (value == null)
				return "";
			
			String valor = value.toString().replaceAll("\\[|\\]", "");
			if(StringUtils.containsIgnoreCase(valor, "null"))
				valor = "";
			
			return valor;
		}

		/*
		 * Formato para Inicializar el dispositivo de impresion
		 */
		public static String inicializar() {
			carryReturn = false;
			return controlador.setInicializar();
		}
		public static String normalizar() {
			carryReturn = false;
			return controlador.setNormalizar();
		}			

		public static String negrita(Object value) {
			carryReturn = true;
			return controlador.setNegrita(value);
		}
		
		public static String quitarnegrita() {
			carryReturn = true;
			return controlador.resetNegrita();
		}
		
		public static String cursiva(Object value) {
			carryReturn = true;
			return controlador.setCursiva(value);
		}
		
		public static String quitarcursiva() {
			carryReturn = true;
			return controlador.resetCursiva();
		}

		public static String subrayado(Object value) {
			carryReturn = true;
			return controlador.setSubrayado(value);
		}
		
		public static String quitarsubrayado() {
			carryReturn = true;
			return controlador.resetSubrayado();
		}
		
		public static String condensado(Object value) {
			if(value == null)
				return "";
			carryReturn = true;
			return controlador.setCondensado(value);
		}
		
		public static String quitarcondensado() {
			carryReturn = true;
			return controlador.resetCondensado();
		}

		public static String textodobleancho(Object value) {
			if(value == null)
				return "";
			carryReturn = true;
			return controlador.setTextoDobleAncho(value);
		}
		
		public static String quitartextodobleancho(Object value) {
			if(value == null)
				return "";
			carryReturn = true;
			return controlador.resetTextoDobleAncho();
		}
		

		public static String textodoblealto(Object value) {
			if(value == null)
				return "";
			carryReturn = true;
			return controlador.setTextoDobleAlto(value);
		}
		
		public static String quitartextodoblealto(Object value) {
			if(value == null)
				return "";
			carryReturn = true;
			return controlador.resetTextoDobleAlto();
		}

		public static String cortepapel() {
			carryReturn = true;
			return controlador.setCortePapel();
		}
		
		public static String cortetotalpapel() {
			carryReturn = true;
			return controlador.setCorteTotalPapel();
		}
		
		public static String codigobarras(Object value) {
			if(value == null)
				return "";
			carryReturn = true;
			return controlador.setCodigoBarras(value);
		}
		
		public static String quitarcodigobarras() {
			carryReturn = true;
			return controlador.resetCodigoBarras();
		}
		
		
		public static String cgoAfilCob(Object total, Object montoCob) {
			try {
				if(total==null || montoCob==null)
					return null;
				
				String totalAfiliado = string(total);
				if(StringUtils.isBlank(totalAfiliado))
					return null;
				
				String totalCobertura = string(montoCob);
				if(StringUtils.isBlank(totalCobertura))
					return null;
				
				totalAfiliado = totalAfiliado.replace(".", "").replace(",", ".");
				BigDecimal importeAfiliado = new BigDecimal(totalAfiliado);
				if(importeAfiliado.compareTo(BigDecimal.ZERO) == 0 )
					return null;
				
				totalCobertura = totalCobertura.replace(".", "").replace(",", ".");
				BigDecimal importeCobertura = new BigDecimal(totalCobertura);
				if(importeCobertura.compareTo(BigDecimal.ZERO) == 0 )
					return null;
				
				BigDecimal aCargoAfiliado = importeAfiliado.subtract(importeCobertura);
				if(aCargoAfiliado.compareTo(BigDecimal.ZERO) == 0)
					return null;
				
				return stringData(aCargoAfiliado);
			} catch (Throwable e) {
				return null;
			}	
		}		

		
		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2) {
			if(montoCob2==null)
				return null;
			
			String cgoAfilCob = cgoAfilCob(total, montoCob1);
			if(cgoAfilCob==null)
				return null;
			
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob2);			
			
			return stringData(aCargoAfiliado);
		}

		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3) {
			if(montoCob3==null)
				return null;
			
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2);
			if(cgoAfilCob==null)
				return null;
			
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob3);			
			
			return stringData(aCargoAfiliado);
		}

		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3, Object montoCob4) {
			if(montoCob4==null)
				return null;
			
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2, montoCob3);
			if(cgoAfilCob==null)
				return null;
			
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob4);			
			
			return stringData(aCargoAfiliado);
		}

		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3, Object montoCob4, Object montoCob5) {
			if(montoCob5==null)
				return null;
			
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2, montoCob3, montoCob4);
			if(cgoAfilCob==null)
				return null;
			
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob5);			
			
			return stringData(aCargoAfiliado);
		}

		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3, Object montoCob4, Object montoCob5, Object montoCob6) {
			if(montoCob6==null)
				return null;
			
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2, montoCob3, montoCob4, montoCob5);
			if(cgoAfilCob==null)
				return null;
			
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob6);			
			
			return stringData(aCargoAfiliado);
		}

		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3, Object montoCob4, Object montoCob5, Object montoCob6, Object montoCob7) {
			if(montoCob7==null)
				return null;
					
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2, montoCob3, montoCob4, montoCob5, montoCob6);
			if(cgoAfilCob==null)
				return null;
					
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob7);			
					
			return stringData(aCargoAfiliado);
		}

					
		public static String encadenar(Object value1, Object value2) {
			String rta =null;
			if(value1 instanceof String && value2 instanceof String) {
				if(StringUtils.isNotBlank((String) value1) && StringUtils.isNotBlank((String) value2)) {
					StringBuilder sb = new StringBuilder();
					sb.append(string(value1));
					sb.append(" ");
					sb.append(string(value2));
					rta = sb.toString();
				}
			}			
			return rta;				
		}

		public static String coalesce(Object value1, Object value2) {
			if(value1!=null) {
				String valor = nonull(value1);
				if(StringUtils.isNotBlank(valor))
					return valor;
			}
			if(value2!=null) {
				String valor = nonull(value2);
				if(StringUtils.isNotBlank(valor))
					return valor;
			}
			return "";
		}
				
		public static String stringtransf(Object value1, Object value2, Object value3) {
			if(!(value1 instanceof String))
				return "";
			if(!(value2 instanceof String))
				return "";
			if(!(value3 instanceof String))
				return "";
			return StringUtils.replace(value1.toString(), value2.toString(), value3.toString());
		}		
		
		public static String obtcodigo(Object value1) {
			if(!(value1 instanceof String))
				return "";
			String s = value1.toString().trim();
			
			StringBuilder sb = new StringBuilder();
			sb = sb.append(getAsciiChar(StringUtils.length(s)));
			sb = sb.append(s);
			return sb.toString();
		}		

		public static String obtcodigosinguion(Object value1) {
			if(!(value1 instanceof String))
				return "";
			String s = StringUtils.replace(value1.toString().trim(), "-", "");
			
			StringBuilder sb = new StringBuilder();
			sb = sb.append(getAsciiChar(StringUtils.length(s)));
			sb = sb.append(s);
			return sb.toString();
		}		
		
		public static String numtostring(Object value, int n) {
			String numtostring = null;
			carryReturn = true;
			if (value == null)
				return lpad("", n);
			
			if (value instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) value;
				if(bd.compareTo(BigDecimal.ZERO) == 0)
					return lpad("", n);
		
				numtostring = ApplicationConfigurationsFormatters.formatDecimal(bd).trim();
			}
			else if (value instanceof Double) {
				Double d = (Double) value;
				if(d.isNaN() ||
				   d.doubleValue() == 0)
					return lpad("", n);
				
				numtostring =  ApplicationConfigurationsFormatters.formatDecimal(d).trim();
			}
			else if (value instanceof Integer) {
				Integer i = (Integer) value;
				if(i.compareTo(0) == 0)
						return lpad("", n);

				numtostring = ApplicationConfigurationsFormatters.formatDecimal(i).trim();
			}
			else if (value instanceof Short) {
				Short s = (Short) value;
				if(s.compareTo((short) 0) == 0)
						return lpad("", n);

				numtostring = ApplicationConfigurationsFormatters.formatDecimal(s).trim();
			}
			
			else if(value instanceof String) {
				numtostring = value.toString();
			}
	
			else if (value instanceof Iterable<?>) {
				Iterable<?> values = (Iterable<?>) value;
				StringBuilder sb = new StringBuilder();
				for (Object c : values) {
					sb.append(string(c));
				}
				numtostring = sb.toString();
			}
			
			if(StringUtils.isBlank(numtostring))
				return lpad("", n);
			
			return lpad(numtostring, n);
		}

		public static String abonaCon(Object montoEfectivo, Object abonaCon, int n) {
			Object value = coalesceNum(abonaCon, montoEfectivo);
			return numtostring(value, n);
		}


		public static String vuelto(Object montoEfectivo, Object abonaCon, int n) {
			
			if(esNulo(montoEfectivo) || esNulo(abonaCon))
				return numtostring("",n);
			
			String efectivo = numtostring(montoEfectivo, n);
			String abona = numtostring(abonaCon, n);
			
			if(StringUtils.isBlank(efectivo))
				return numtostring("",n);
			
			BigDecimal efectivoBD = null;
			try {
				efectivoBD = bigdecimal(efectivo);
				if(efectivoBD.compareTo(BigDecimal.ZERO) == 0)
					return numtostring("",n);			
			} catch (Exception e) {
				System.out.println(e);
			}
			
			if(StringUtils.isBlank(abona)) {
				if(!esNulo(abonaCon))
					return numtostring("0.00",n);
				return numtostring("",n);
			}

			BigDecimal abonaBD = null;
			try {
				abonaBD = bigdecimal(abona);
				if(abonaBD.compareTo(BigDecimal.ZERO) == 0)
					return numtostring("",n);			
			} catch (Exception e) {
				System.out.println(e);
			}
			
			if(abonaBD == null || efectivoBD == null)
				return numtostring("",n);
			BigDecimal vueltoBD = abonaBD.subtract(efectivoBD).abs();
			if(vueltoBD.compareTo(BigDecimal.ZERO) == 0)
				return numtostring("0.00",n);	
			
			return numtostring(vueltoBD,n);				
		}	

		public static Object coalesceNum(Object value1, Object value2) {
			
			if(StringUtils.isNotBlank(numtostring(value1, 1)))
				return value1;			
			if(StringUtils.isNotBlank(numtostring(value2, 1)))
				return value2;	
			return null;
		}
		
		
		public static boolean esNulo(Object value) {
			if(value == null)
				return true;			
			if(value instanceof Iterable<?>) {
				try {
					Iterable<?> values = (Iterable<?>) value;
					if(!values.iterator().next().toString().isEmpty())
						return false;
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}	
				StringBuilder sb = new StringBuilder();
				for(Object c: (Iterable<?>) value) {
					sb.append(string(c));
				}
				if(StringUtils.isNotBlank(sb.toString()))
					return false;
					
				return true;
			}
			return StringUtils.isBlank(value.toString());
		}
		

		public static String concatNoNull(Object value1, Object value2) {
			if(value1 == null)
				return null;
			if(value2 == null)
				return null;
			
			if(StringUtils.isBlank(value1.toString()))
				return null;
			if(StringUtils.isBlank(value2.toString()))
				return null;

			carryReturn = true;
			StringBuilder sb = new StringBuilder();
			sb = sb.append(value1.toString());
			sb = sb.append(value2.toString());
			
			return sb.toString();
		}
		
				
	    /**
	     * Une los campos separados por | y, si sobra espacio, completa con blancos
	     * despues del campo nroCampo hasta el ancho de pagina.
	     * Devuelve vacio si alguno de los campos esta vacio.
		 */	    
		public static String concatenarNoNull(int nroCampo, String template) {
			if (template == null)
				return null;
			
			Integer total=0;
			ArrayList<String> data = new ArrayList<String>();
			for (String token1 : template.split("\\|")) {
				if(StringUtils.isEmpty(token1.trim()))
					return "";
				data.add(token1);
				String token2 = token1.replaceAll("(^.*\\<)[ ]*(.*$)", "$1$2");
				total +=token2.length();
			}
			carryReturn = true;
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i<data.size(); i++) {
				sb.append(data.get(i));
				if(i==(nroCampo-1) && anchoPagina > total)
					sb.append(StringUtils.repeat(" ", anchoPagina - total));
			}
			return sb.toString();
		}
		
	    /**
	     * Alinea el dato a la derecha del titulo dentro del ancho de pagina.
		 */	    
		public static String enlazar(Object titulo, Object dato) {
			if (titulo == null || dato == null)
				return "";
			if(titulo instanceof String && dato instanceof String) {
				if (StringUtils.isBlank((String) titulo) || StringUtils.isBlank((String) dato))
					return "";
				int total = anchoPagina;
				total -= (titulo.toString().length());
				total -= (dato.toString().length());
				StringBuilder sb = new StringBuilder();
				sb.append(titulo.toString());
				if(total < anchoPagina)
					sb.append(StringUtils.repeat(" ", total));
				sb.append(dato.toString());
				return sb.toString();
			}
			return "";
		}
			
		/**
	     * Alinea el dato a la derecha del titulo y subtitulo dentro del ancho de pagina.
		 */			
		public static String enlazar(Object titulo, Object subtitulo, Object dato) {
			if (titulo == null && subtitulo == null || dato == null)
				return "";
			if (StringUtils.isEmpty(dato.toString()))
				return "";
			StringBuilder sb = new StringBuilder();
			if(titulo instanceof String) {
				sb.append(titulo.toString());
				sb.append(" ");
			}
			if(subtitulo instanceof String) {
				sb.append(subtitulo.toString());
				sb.append(" ");
			}
			if(sb.length()<=0)
				return "";
			
			int total = anchoPagina;
			total -= (sb.length());
			total -= (dato.toString().length());
			if(total < anchoPagina)
				sb.append(StringUtils.repeat(" ", total));
			sb.append(dato.toString());
			return sb.toString();
		}		

		/**
	     * Alinea el dato a la derecha del titulo y subtitulo dentro del ancho indicado.
		 */	
		public static String enlazar(Object titulo, Object subtitulo, Object dato, int ancho) {
			if (titulo == null && subtitulo == null || dato == null)
				return "";
			if (StringUtils.isEmpty(dato.toString()))
				return "";
			StringBuilder sb = new StringBuilder();
			if(titulo instanceof String) {
				sb.append(titulo.toString());
				sb.append(" ");
			}
			if(subtitulo instanceof String) {
				sb.append(subtitulo.toString());
				sb.append(" ");
			}
			if(sb.length()<=0)
				return "";
			
			int total = ancho;
			total -= (sb.length());
			total -= (dato.toString().length());
			if(total < ancho)
				sb.append(StringUtils.repeat(" ", total));
			sb.append(dato.toString());
			return sb.toString();
		}
		

		public static String lefttrim(Object value) {
			if (value == null)
				return "";
			if (StringUtils.isEmpty(value.toString()))
				return "";

			return ((String)value).replaceAll("^\\s+", "");
		}
		
		public static String righttrim(Object value) {
			if (value == null)
				return "";
			if (StringUtils.isEmpty(value.toString()))
				return "";
			carryReturn = true;
			return ((String)value).replaceAll("\\s+$", "");
		}
		
		public static String param(Object value) {
			return TemplateUtil.param(value);
		}
		
		public static String datoCondicional(Object condicion, String dato) {
			if (condicion == null)
				return "";
			if (dato == null)
				return "";
			if((condicion instanceof Boolean) && (boolean) condicion) {
				carryReturn = true;
				return dato;
			}
			return "";
		}		
	
		public static String obtTipoComprobante(Object tipoOperacion) {
			if (tipoOperacion == null)
				return "";
			if (StringUtils.isEmpty(tipoOperacion.toString()))
				return "";
			carryReturn = true;
			String tipo = tipoOperacion.toString();
			
			if(StringUtils.containsIgnoreCase(tipo,"TICKET"))
				return "TICKET";
			if(StringUtils.containsIgnoreCase(tipo,"FACTURA"))
				return "FACTURA";
			if(StringUtils.containsIgnoreCase(tipo,"CREDITO"))
				return "NOTA DE CREDITO";
			if(StringUtils.containsIgnoreCase(tipo,"DEBITO"))
				return "NOTA DE DEBITO";
			return "";
		}			

		public static String concatenar(String template) {
			if (template == null)
				return "";
			carryReturn = true;
			ArrayList<String> data = new ArrayList<String>();
			for (String token1 : template.split("\\|")) {
				if(StringUtils.isNotEmpty(token1.trim())) {
					data.add(token1);
					String token2 = token1.replaceAll("(^.*\\<)[ ]*(.*$)", "$1$2");
				}
			}
			
			StringBuilder sb = new StringBuilder();
			int elem=1;
			boolean isDerecha = false;
			int longCampo = 0;
			for(int i = 0; i<data.size(); i++) {
				if(elem==1)
					isDerecha = StringUtils.containsIgnoreCase(data.get(i), "d");
				else if(elem==2)
					longCampo = Integer.parseInt(data.get(i));
				else if(elem>=3) {
					int total = data.get(i).length();
					if(longCampo<=total)
						sb.append(data.get(i).substring(0, longCampo)); 
					if(longCampo>total) {
						if(isDerecha) {
							sb.append(data.get(i));
							sb.append(StringUtils.repeat(" ", longCampo - total));
						} else {
							sb.append(StringUtils.repeat(" ", longCampo - total));
							sb.append(data.get(i));
						}
					}
					elem = 0;
					isDerecha = false;
					longCampo = 0;
				}
				
				elem++;
			}
			return sb.toString();
		}			
		
		
		public static String unirtodo(String dato1, String dato2) {
			if (StringUtils.isEmpty(dato1))
				dato1 = "";
			
			if (StringUtils.isEmpty(dato2))
				dato2 = "";
			
			StringBuilder sb = new StringBuilder();
			sb.append(dato1.toString());
			sb = sb.append(" ");
			sb.append(dato2.toString());
			return sb.toString();
		}		

		public static String unirtodo(String titulo, String subtitulo, String dato) {
			return unirtodo(titulo, subtitulo, dato, anchoPagina);
		}		

		public static String unirtodo(String titulo, String subtitulo, String dato, int ancho) {
			if (titulo == null && subtitulo == null || dato == null)
				return "";
			
			if (StringUtils.isEmpty(dato))
				return "";
			
			StringBuilder sb = new StringBuilder();
			if(titulo instanceof String) {
				sb.append(titulo.toString());
			}
			if(subtitulo instanceof String) {
				sb.append(subtitulo.toString());
			}
			if(sb.length()<=0)
				return "";
			
			int resto = ancho;
			resto -= (sb.length());
			resto -= (dato.toString().length());
			if(resto > 0 && resto < ancho) {
				sb.append(StringUtils.repeat(" ", resto));
			}
			sb.append(dato.toString());
			if(sb.length()>ancho)
				return sb.toString().substring(0, ancho);
	
			return sb.toString();
		}			
		
		public static String leftpadData(String titulo, String dato) {
			return leftpadData(titulo, dato, anchoPagina);
		}
		public static String alignRight(String titulo, String dato) {
			return alignRight(titulo, dato, anchoPagina);
		}				
		
		public static String leftpadData(String titulo, String dato, int ancho) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato))
				return titulo + lpad(dato, (ancho - titulo.length()),' ');
			else {
				return "";
			}
		}

		public static String alignRight(String titulo, String dato, int ancho) {
			if (dato == null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato))
				return titulo + lpad(dato, (ancho - titulo.length()),' ');
			else {
				return "";
			}
		}			
		
		public static String stringData(Object value) {
			String stringData = string(value);
			return StringUtils.replace(stringData, ".", "");
		}

		public static String stringDataNoVacio(Object value) {
			String stringData = stringNoVacio(value);
			return StringUtils.replace(stringData, ".", "");
		}
		
		public static String leftpadDtoRgo(String titulo, String dato) {	
			if(StringUtils.isBlank(dato))
				return "";
			
			if(StringUtils.containsIgnoreCase(titulo, "DESC"))
				dato = "-" + dato;
			
		    titulo = titulo.replaceAll("DESC.", "");
		    titulo = titulo.replaceAll("RECARGO", "");
		    titulo = titulo.replaceAll(" POR", "POR");
		    titulo = titulo.replaceAll("FORMA ", "");
		    titulo = titulo.replaceAll("DE ", "");
		    titulo = titulo.replaceAll("PAGO", "PAGO EN");
		    titulo = titulo.replaceAll("POS", "");
		    
			return leftpadData(titulo, dato, anchoPagina);
		}		
		
		public static String alignRightDtoRgo(String titulo, String dato) {
			if(StringUtils.isBlank(dato))
				return "";
			
			if(StringUtils.containsIgnoreCase(titulo, "DESC"))
				dato = "-" + dato;
			
			return Formats.alignRight(titulo, dato, anchoPagina);
		}
		
		public static String leftpadDtoRgo(String template, String titulo, String dato) {
			if(StringUtils.isBlank(template))
				return "";
			if(StringUtils.isBlank(dato))
				return "";
			
			if(StringUtils.containsIgnoreCase(titulo, "DESC"))
				dato = "-" + dato;
			
		    titulo = Formats.reemplazarTexto(titulo, template);
			return Formats.leftpadData(titulo, dato, anchoPagina);
		}		
		
		public static String alignRightDtoRgo(String template, String titulo, String dato) {
			if(StringUtils.isBlank(template))
				return "";
			if(StringUtils.isBlank(dato))
				return "";
			
			if(StringUtils.containsIgnoreCase(titulo, "DESC"))
				dato = "-" + dato;
			
		    titulo = Formats.reemplazarTexto(titulo, template);
			return Formats.alignRight(titulo, dato, anchoPagina);
		}
		
		public static String reemplazarTexto(String titulo, String template) {
			if(titulo == null)
				return "";
			
			if(template == null)
				return titulo;

			String datOri = null;
			String datDes = null;
			for (String line : template.toString().split("\\|")) {
				if (StringUtils.isBlank(datOri)) {
					datOri = line;
				} else if (StringUtils.isBlank(datDes)) {
					datDes = line;
				}
				
				if(datOri != null && datDes != null) {
					titulo = titulo.replaceAll(datOri, datDes);
					datOri=null;
					datDes=null;
				}
			}
			return titulo;
		}	
		
		public static String obtModeloAFIPComprobante(Object tipoOperacion, Object letraFactura) {
			if (tipoOperacion == null)
				return "";
			if (StringUtils.isEmpty(tipoOperacion.toString()))
				return "";
			String tipo = tipoOperacion.toString();
			
			carryReturn = true;
			if(StringUtils.containsIgnoreCase(tipo,"TICKET"))
				return "083";
			
			carryReturn = false;
			if (letraFactura == null)
				return "";
			if (StringUtils.isEmpty(letraFactura.toString()))
				return "";
			String letra = letraFactura.toString();
			carryReturn = true;
			if(StringUtils.containsIgnoreCase(tipo,"FACTURA")) {
				if(StringUtils.containsIgnoreCase(letra,"A"))
					return "001";
				if(StringUtils.containsIgnoreCase(letra,"B"))
					return "006";
				if(StringUtils.containsIgnoreCase(letra,"C"))
					return "011";
				if(StringUtils.containsIgnoreCase(letra,"M"))
					return "051";
				if(StringUtils.containsIgnoreCase(letra,"T"))
					return "195";
			}	
			
			if(StringUtils.containsIgnoreCase(tipo,"DEBITO")) {
				if(StringUtils.containsIgnoreCase(letra,"A"))
					return "002";
				if(StringUtils.containsIgnoreCase(letra,"B"))
					return "007";
				if(StringUtils.containsIgnoreCase(letra,"C"))
					return "012";
				if(StringUtils.containsIgnoreCase(letra,"M"))
					return "052";
				if(StringUtils.containsIgnoreCase(letra,"T"))
					return "196";
			}	
			
			if(StringUtils.containsIgnoreCase(tipo,"CREDITO")) {
				if(StringUtils.containsIgnoreCase(letra,"A"))
					return "003";
				if(StringUtils.containsIgnoreCase(letra,"B"))
					return "008";
				if(StringUtils.containsIgnoreCase(letra,"C"))
					return "013";
				if(StringUtils.containsIgnoreCase(letra,"M"))
					return "053";
				if(StringUtils.containsIgnoreCase(letra,"T"))
					return "197";
			}

			if(StringUtils.containsIgnoreCase(tipo,"RECIBO")) {
				if(StringUtils.containsIgnoreCase(letra,"A"))
					return "004";
				if(StringUtils.containsIgnoreCase(letra,"B"))
					return "009";
				if(StringUtils.containsIgnoreCase(letra,"C"))
					return "015";
				if(StringUtils.containsIgnoreCase(letra,"M"))
					return "054";
				if(StringUtils.containsIgnoreCase(letra,"T"))
					return "197";
			}
			
			if(StringUtils.containsIgnoreCase(tipo,"REMITO")) {
				if(StringUtils.containsIgnoreCase(letra,"R"))
					return "091";
			}
			return "";
		}
		
		
		public static String avanzarLineas(Object value) {
			return TemplateUtil.avanzarLineas(value);
		}

		public static String avanzarLineas(Object value, Object lineasMaxima) {
			return TemplateUtil.avanzarLineas(value, lineasMaxima);
		}
		

		public static Integer anchopagina() {
			return anchoPagina;
		}
		
		public static Integer semianchopagina() {
			return anchoPagina/2;
		}
		
		public static String centerpad(String dato1, String dato2, Integer ancho) {
			String dato=null;

			if(StringUtils.isNotBlank(dato1) && StringUtils.isNotBlank(dato2))
				dato = dato1 + " " + dato2;
			else if(StringUtils.isNotBlank(dato1))
				dato = dato1;
			else if (StringUtils.isNotBlank(dato2))
				dato = dato2;
			
			if (dato == null)
				return "";
			if (ancho==null)
				return "";
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				if(dato.length() <= ancho)
					return cpad(dato, ancho, ' ');
				
				dato = dato.trim();
				String rta="";
				int linea = 0;
				for(String token1 : dato.split("\\ "))
					if(StringUtils.isNotEmpty(token1.trim())) {
						linea += token1.length() +1;
						if(linea > ancho) {
							linea -= (token1.length() +1);
							break;
						}
						rta += token1 + " ";
					}
				rta = cpad(rta, ancho, ' ');
				rta += '\n';
				
				rta += cpad(dato.substring(linea), ancho, ' ');
				return rta;
			} else {
				return "";
			}
		}		
		
		
		public static String obtNumeroCopia(Object numeroCopia) {
			if (numeroCopia == null)
				return "";
			if (StringUtils.isEmpty(numeroCopia.toString()))
				return "";
			carryReturn = true;
			String copia = numeroCopia.toString();
			if(StringUtils.containsIgnoreCase(copia,"[]"))
				return "1";
			
			return copia;
		}	
		
		public static String obtCaracterCopia(Object numeroCopia) {
			if (numeroCopia == null)
				return "";
			if (StringUtils.isEmpty(numeroCopia.toString()))
				return "";
			carryReturn = true;
			String copia = numeroCopia.toString();
			if(StringUtils.containsIgnoreCase(copia,"[]"))
				return "ORIGINAL";
			if(StringUtils.containsIgnoreCase(copia,"1"))
				return "ORIGINAL";
			if(StringUtils.containsIgnoreCase(copia,"2"))
				return "DUPLICADO";
			if(StringUtils.containsIgnoreCase(copia,"3"))
				return "TRIPLICADO";
			if(StringUtils.containsIgnoreCase(copia,"4"))
				return "CUADRUPLICADO";
			if(StringUtils.containsIgnoreCase(copia,"5"))
				return "QUINTUPLICADO";
			if(StringUtils.containsIgnoreCase(copia,"6"))
				return "SEXTUPLICADO";
			
			return "COPIA " + copia;
		}		
		
		public static String acumulaPlan(Object value) {
			TemplateUtil.acumulaPlan(value);
			return "";
		}		

		public static String imprimePlan() {
			String plan = TemplateUtil.imprimePlan();
			if(!plan.isEmpty())
				carryReturn = true;
			return plan;
		}

		public static String redondear(Object value, Integer decimales, String modo) {
			carryReturn = true;
			return TemplateUtil.redondear(value, decimales, modo);
		}			
		
		public static String roundingUP(Object value) {
			carryReturn = true;
			return TemplateUtil.roundingUP(value);
		}		
		
		public static BigDecimal bigdecimal(Object value) {
			carryReturn = true;
			return TemplateUtil.bigdecimal(value);
		}		
		
		public static String string(Object value) {
			carryReturn = true;
			return TemplateUtil.string(value);
		}
	}
	
	private static final String sImpresoraVirtual = System.getProperty("impresoravirtual");
	private static boolean impresoraVirtual =  sImpresoraVirtual!=null && "true".equals(sImpresoraVirtual);

	
	private static int anchoPagina = 0;
	private static ControladorFiscalBase<?> controlador = null;
	
		
	private TemplateUtilVersion4() {
		super();
	}
	
	static StringBuilder ultimate = new StringBuilder();
	static boolean carryReturn = true;
	
	public static String render(String template, OperacionValorAdapter ovb, Dispositivo dispositivoImpresion, String[] args) {
		if(dispositivoImpresion == null) {
			return "";
		}

		anchoPagina = (dispositivoImpresion.getAnchoMaximo()==null) ? 40 : dispositivoImpresion.getAnchoMaximo().shortValue();
		controlador = ControladorFiscalBase.controladorFiscalFactory(dispositivoImpresion);
		
		ultimate.setLength(0);
		
		JXPathContext ovbContext = JXPathContext.newContext(ovb);
		final JXPathContext obContext = JXPathContext.newContext(ovb.getOperacionAdapter());
		ovbContext.setLenient(true);
		obContext.setLenient(true);
		JXPathContext ovContext = null;
		JXPathContext vcContext = null;
		JXPathContext ivbContext = null;
		ClassFunctions classFunctions = new ClassFunctions(Formats.class, "format");
		ovbContext.setFunctions(classFunctions);
		obContext.setFunctions(classFunctions);
		
		Integer nroLinea = 0;
		boolean fueComentario = false;
		boolean muestraPlantilla = false;
		template = TemplateUtil.reemplazarFunciones(template);

		TemplateUtil.setearAcumulaPlan();
		String token1;
		ValorConcepto[] sorted;
		for (String token : obtenerTokens(template)) {
			token1 = token;
			nroLinea++;
			try {
				carryReturn = true;
				if (muestraPlantilla)
					System.out.println(token1);

				token1 = validar(token1);
				// Si hay argumentos. Necesita del argumento del parametro y el comando
				if(args!=null && 
				   StringUtils.isNotBlank(token1) && 
				   StringUtils.containsIgnoreCase(token1,"parametro"))
					token1 = reemplazarParametro(token1, args);

				if (fueComentario && haySaltoLinea(token1)) {
					fueComentario = false;
					continue;
				}

				if (StringUtils.isBlank(token1)) {
					fueComentario = false;
					continue;
				}

				if (token1.startsWith("!")) {
					fueComentario = true;
					continue;
				}
				
				if(StringUtils.contains(token1, "\r\n/\r\n") && token1.length()==5) {
					ultimate.append("\n");
					continue;
				}
				
				if (token1.startsWith("=")) { // Datos Principales del Comprobante
					String preToken = token1.substring(1).trim();
					if(preToken.startsWith("!"))
						preToken = preToken.substring(1).trim();
					for (String token2 : preToken.split("\\<\\%|\\%\\>")) {
						if (token2.startsWith("+")) {
							parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ovb.getValorUnico(), token2, classFunctions);
						} else {

							String linea = ObjectUtils.toString(ovbContext.getValue(token2));
							linea = Formats.righttrim(linea);
							linea = secuenceCodeBar(linea, token2);
							
							ultimate.append("<");
							ultimate.append(linea);
							if (muestraPlantilla)
								System.out.println(linea);
							ultimate.append(">");
							if (carryReturn)
								ultimate.append("\n");
						} 
					}

				} else if (token1.startsWith("#")) { // Items Valor
					String preToken = token1.substring(1).trim();

					ItemValor[] sorted1 = ovb.getValorUnico().getItemsValor().toArray(new ItemValor[] {});
	            	try {
	           			Arrays.sort(sorted1, new Comparator<ItemValor>() {
	           				 @Override
	           				public int compare(ItemValor f, ItemValor l) {
	           				   return f.getNumeroOcurrencia().compareTo(l.getNumeroOcurrencia());
	           				}
	           			});
	            	} catch (Throwable e){
	           			System.out.println(e.getMessage());
	            	}						
					
					for(int j = 0; j < sorted1.length; j++) {
						ItemValor ivb = sorted1[j];
						
						ivbContext = JXPathContext.newContext(ivb);
						ivbContext.setFunctions(classFunctions);			
						
						for (String token2 : preToken.split("\\<\\%|\\%\\>")) {
							if(token2.startsWith("+")) {
								parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ivb.getValor(), token2, classFunctions);
							} else {
								String linea = (String) ivbContext.getValue(token2.trim());
								if(StringUtils.isNotBlank(linea)) {
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
		
									ultimate.append("<");
		
									if(j<sorted1.length-1)
										ultimate.append(linea+"\n");
									else
										ultimate.append(linea);
									
									if (carryReturn && (j==sorted1.length-1))
										ultimate.append("\n");
								
									if (muestraPlantilla)
										System.out.println(linea);
								}
							}
						}

					}
				} else if (token1.startsWith("@")) { // Datos Principales de la Operación
					String preToken = token1.substring(1).trim();
					if(preToken.startsWith("!"))
						preToken = preToken.substring(1).trim();
					
					String linea = (String) obContext.getValue(preToken);
					linea = secuenceCodeBar(linea, preToken);					
					if(StringUtils.length(linea)>0) {
						ultimate.append("<");						
						ultimate.append(linea);
						ultimate.append(">");
						if (carryReturn)
							ultimate.append("\n");	

						if (muestraPlantilla)
							System.out.println(linea);
					}
				} else if (token1.startsWith("~")) { // Datos Principales de la Operacion
					String preToken = token1.substring(1).trim();
					if(preToken.startsWith("!")) {
						fueComentario = false;
						preToken = preToken.substring(1).trim();
					}
					String linea = (String) obContext.getValue(preToken);

					if(StringUtils.isNotBlank(linea)) {
						ultimate.append("<");						
						ultimate.append(linea);
						ultimate.append(">");
						if (muestraPlantilla)
							System.out.println(linea);
					} else {
						ultimate.append("<     0,00>");
						if (muestraPlantilla)
							System.out.println("     0,00");
					}
				} else if (token1.startsWith("&")) {// Operaciones Valor	
					String preToken = token1.substring(1).trim();

					OperacionValorAdapter[] sorted0 = ovb.getOperacionAdapter().getOperacionesValorAdapter().toArray(new OperacionValorAdapter[] {});
                		try {
	            			Arrays.sort(sorted0, new Comparator<OperacionValorAdapter>() {
	            				 @Override
	            				public int compare(OperacionValorAdapter f, OperacionValorAdapter l) {
	            				   return f.getValor().getOrden().compareTo(l.getValor().getOrden());
	            				}
	            			});
	                	} catch (Throwable e){
	            			System.out.println(e.getMessage());
	                	}
                	for(int j = 0; j < sorted0.length; j++) {
						
						OperacionValorAdapter ov = sorted0[j];
						ovContext = JXPathContext.newContext(ov);
						ovContext.setFunctions(classFunctions);
						
						for (String token2 : preToken.split("\\<\\%|\\%\\>")) {	
							if(token2.startsWith("+")) {
								parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ov.getValorUnico(), token2, classFunctions);
							} else {
								String linea = ObjectUtils.toString(ovContext.getValue(token2.trim()));
								if(StringUtils.isNotBlank(linea)) {
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n"); //limpieza de demas saltos de lineas
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n"); //limpieza de demas saltos de lineas
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n"); //limpieza de demas saltos de lineas
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n"); //limpieza de demas saltos de lineas
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n"); //limpieza de demas saltos de lineas
									linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n"); //limpieza de demas saltos de lineas	
									ultimate.append(linea);
									
									if (carryReturn)
										ultimate.append("\n");			
									
									if (muestraPlantilla)
										System.out.println(linea);
								}
							}
						}
					}

				} else if (token1.startsWith("$")) { // Valores Concepto
					sorted = ovb.getValor().getValoresConcepto().toArray(new ValorConcepto[] {});
					try {
						Arrays.sort(sorted, new Comparator<ValorConcepto>() {
							 @Override
							public int compare(ValorConcepto vc1, ValorConcepto vc2) {
								return vc1.getSubTipoValorCpto().getOrden().compareTo(vc2.getSubTipoValorCpto().getOrden());
							}
						});
					} catch (Throwable e){
						System.out.println(e.getMessage());
					}
					
					for(int j = 0; j < sorted.length; j++) {
						ValorConcepto vc = sorted[j];
						vcContext = JXPathContext.newContext(vc);
						vcContext.setFunctions(classFunctions);
						
						String linea = ObjectUtils.toString(vcContext.getValue(token1.substring(1).trim()));
						if(StringUtils.isNotBlank(linea)) {
							ultimate.append(linea);
							if(j < sorted.length - 1)
								ultimate.append('\n');
							if (muestraPlantilla)
								System.out.println(linea);
						}
					}

				} else if (token1.startsWith("*")) { // Items de liquidacion
					String preToken = token1.substring(1).trim();
					if(preToken.startsWith("!"))
						preToken = preToken.substring(1).trim();
					
					try {						
						for (OperacionValor ov : ovb.getOperacionesValor()) {
		
							if(ov.getOperacion().getComprobante().isComprobanteLiquidacion()) {
								
								final ComprobanteLiquidacion compLiq = (ComprobanteLiquidacion) ov.getOperacion().getComprobante();
								ItemLiquidacion[] sorted2 = compLiq.getItemsLiquidacion().toArray(new ItemLiquidacion[] {});
		            			try {
		            				Arrays.sort(sorted2, new Comparator<ItemLiquidacion>() {
		    	            			 @Override
		    	            			public int compare(ItemLiquidacion f, ItemLiquidacion l) {
		    	            			   return f.getOrden().compareTo(l.getOrden());
		    	            			}
		    	            		});
		            			} catch (Throwable e){
		            				System.out.println(e.getMessage());
		            			}	   	   	            		
		           	            
								for(int j = 0; j < sorted2.length; j++) {
									ItemLiquidacion ilb = sorted2[j];
									
									ivbContext = JXPathContext.newContext(ilb);
									ivbContext.setFunctions(classFunctions);			
									String templateLiq = printItemLiquidacion(ilb, preToken);
		
									if(StringUtils.isNotBlank(templateLiq)) {
										ultimate.append(templateLiq + "\n");
										if (muestraPlantilla)
											System.out.println(templateLiq);
									}									
								}
							}
						}
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				} else {
					ultimate.append(token1);					
				}
			} catch (Throwable ex) {
				if (token1.contains("/valor/fechaEmision")) {
					ultimate.append(" >");
				} else {
					ultimate.append("Error en Plantilla. Aprox. linea:"
							+ nroLinea.toString() + "\n");
					int cantLetras = 40;
					while (!StringUtils.isBlank(token1)) {
						cantLetras = Math.min(token1.length(), cantLetras);
						ultimate.append(token1.substring(0, cantLetras) + "\n");
						token1 = token1.substring(cantLetras);
					}
				}
			}
		}

		final String templateUtil = TemplateUtil.eliminaMarcadores(ultimate, anchoPagina);
		if(impresoraVirtual)
			logger.debug(templateUtil);
		return templateUtil;
	}
	
	// Sustituye las secuencias ascii(n) por el caracter correspondiente
	private static String secuenceCodeBar(String linea, String token) {
		String sAsciiNumber = null;
		if(linea != null && linea.contains("ascii")) {
			if(token != null && token.contains("len"))
				carryReturn = false;
			
			Matcher m = Pattern.compile("ascii\\(([0-9]+)\\)").matcher(linea);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
			sAsciiNumber = m.group(1);
			int iAsciiNumber = Integer.parseInt(sAsciiNumber);
			final String asciiChar;
			if(iAsciiNumber == 10)
				asciiChar = "\\\\n";
			else if(iAsciiNumber == 13) {
				asciiChar = "\u000b";
			} else
				asciiChar = getAsciiChar(iAsciiNumber);
			
			m.appendReplacement(sb, asciiChar);
			}
			m.appendTail(sb);
			linea = sb.toString();
		}
		return linea;
	}

	private static String reemplazarParametro(String token1, String[] args) {
		String rta = null;
		boolean hayComando = false;
		StringBuilder comando = new StringBuilder();
		int pos = token1.indexOf("parametro", 1);
		if(pos>0) {
			comando.append(token1.substring(0, pos));
			
			if(token1.length()>=pos+9) {
				token1 = token1.substring(pos+9);
				pos = token1.indexOf("]", 1);
				
				if(token1.length()>=1) {
					String parametro = token1.substring(0, pos+1);
					parametro = StringUtils.replace(parametro, "[", "");
					parametro = StringUtils.replace(parametro, "]", "");
					
					int nroParametro = Integer.parseInt(parametro);
					if(nroParametro>0) {
						int nroArgumento = 0;
						for(String argumento : args) {
							nroArgumento++;
							if(StringUtils.isNotBlank(argumento) && nroArgumento == nroParametro) {
								comando.append(argumento);
								hayComando = true;
								break;									
							}
						}
					}
					comando.append(token1.substring(pos+1));
				}
			}
			if(hayComando)
				rta = comando.toString();
		}
		return rta;
	}

	private static void parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ValorBase valor, String token, ClassFunctions classFunctions) {
		String preToken = token.substring(1).trim();
		PrototipoDatoAdicionalDetalle[] pAdDet = valor.getDatosAdicionalesImprimibles().toArray(new PrototipoDatoAdicionalDetalle[0]);
		
		try {
			Arrays.sort(pAdDet	, new Comparator<PrototipoDatoAdicionalDetalle>() 
			{
				@Override
				public int compare(PrototipoDatoAdicionalDetalle pdad1, PrototipoDatoAdicionalDetalle pdad2) {
					PrototipoDatoAdicional pda1 = pdad1.getPrototipoDatoAdicional();
					PrototipoDatoAdicional pda2 = pdad2.getPrototipoDatoAdicional();
					
					int comparation = pda1.compareTo(pda2);
					if(comparation == 0) {
						comparation = pdad1.compareTo(pdad2);
					}
					
					return comparation;
				}
			});
		} catch (Throwable e) {
			System.out.println(e.getMessage());
		}
        for(int i = 0; i < pAdDet.length; i++) {
        	PrototipoDatoAdicionalDetalle pdad = pAdDet[i];
    		JXPathContext pdadContext = JXPathContext.newContext(pdad);
			pdadContext.setFunctions(classFunctions);
			String linea = ObjectUtils.toString(pdadContext.getValue(preToken.trim()));
			if(StringUtils.isNotBlank(linea)) {
				
				ultimate.append(linea);
				if (carryReturn)
					ultimate.append("\n");
			}
        } 
	}

	private static String[] obtenerTokens(String template) {
		List<String> tokens = new ArrayList<String>();
		if(template != null) {
			int i = 0;
			int lastIndex;
			
			while(i < template.length()) {
				lastIndex = extraerToken(i, template, tokens);
				if(lastIndex != -1) {
					i = lastIndex;
				} else {
					i = template.length();
				}
			}
		}
		
		return tokens.toArray(new String[] {});
	}

	// Extrae el siguiente texto o token <% %> (con anidamiento); devuelve la posicion siguiente o -1
	private static int extraerToken(int fromIndex, String template, List<String> tokens) {
		String token = template;
		final String aperturaTokenSimple = "<%";
		final String cierreTokenSimple = "%>";
		int primerDelimitadorApertura = token.indexOf(aperturaTokenSimple, fromIndex);
		int inicioToken;
		if(primerDelimitadorApertura == -1) {
			if(fromIndex < template.length()) {
				tokens.add(template.substring(fromIndex, template.length()));
				fromIndex = template.length();
			} else {
				fromIndex = -1;
			}
				
		} else {
			if(fromIndex < primerDelimitadorApertura) {
				tokens.add(template.substring(fromIndex, primerDelimitadorApertura));
				fromIndex = primerDelimitadorApertura;
			} else {
				int siguienteDelimitadorApertura;
				int siguienteDelimitadorCierre;
				int cantidadDelimitadoresNoAparejados;
				inicioToken = primerDelimitadorApertura;
				fromIndex = primerDelimitadorApertura + aperturaTokenSimple.length();
				cantidadDelimitadoresNoAparejados = 1;
				
				do {
					siguienteDelimitadorApertura = token.indexOf(aperturaTokenSimple, fromIndex);
					siguienteDelimitadorCierre = token.indexOf(cierreTokenSimple, fromIndex);
					
					if(siguienteDelimitadorCierre == -1) {
						fromIndex = -1;
						break;
					} else if(siguienteDelimitadorApertura != -1 && 
							  siguienteDelimitadorApertura < siguienteDelimitadorCierre) {
						fromIndex = siguienteDelimitadorApertura + aperturaTokenSimple.length();
						cantidadDelimitadoresNoAparejados++;
					} else if(siguienteDelimitadorCierre != -1 && 
							  (siguienteDelimitadorApertura == -1 || siguienteDelimitadorCierre < siguienteDelimitadorApertura)) {
						fromIndex = siguienteDelimitadorCierre + cierreTokenSimple.length();
						cantidadDelimitadoresNoAparejados--;
					} else if(siguienteDelimitadorCierre != -1 && 
							  siguienteDelimitadorApertura != -1 && 
							  siguienteDelimitadorCierre < siguienteDelimitadorApertura) {
						fromIndex = -1;
						break;
					}
				} while(cantidadDelimitadoresNoAparejados != 0 && fromIndex < template.length());
				
				if(cantidadDelimitadoresNoAparejados == 0) {
					tokens.add(template.substring(inicioToken + aperturaTokenSimple.length(), fromIndex - cierreTokenSimple.length()));
				} else {
					fromIndex = -1;
				}
				
			}
		}
		
		return fromIndex;
	}

	private static boolean haySaltoLinea(String token1) {
		if(token1.length() != 2)
			return false;
		return token1.startsWith("\r\n");
	}

	private static String validar(String token1) {
		if(token1.startsWith("\r\n") && token1.length() > 2)
			token1 = token1.substring(2);
		
		return token1;
	}

	private static String printItemLiquidacion(ItemLiquidacion ilb, String preToken) {
		StringBuilder ultimate = new StringBuilder();
		
		String[] partes = preToken.split("format");
		for(String token2: partes) {
			try {
				if(StringUtils.isNotBlank(token2)) {
					String valor = "";
					if(StringUtils.containsIgnoreCase(token2,"codificacion")) 
						valor = ilb.getValorPresentado().getCodificacion().toString();
					else if(StringUtils.containsIgnoreCase(token2,"fechaVencimiento")) 
						valor = Formats.shortDate(ilb.getValorPresentado().getFechaVencimiento());
					else if(StringUtils.containsIgnoreCase(token2,"monto")) 
						valor = Formats.numtostring(ilb.getMonto(), 2);
					else if(StringUtils.containsIgnoreCase(token2,"fechaEmision")) 
						valor = Formats.shortDate(ilb.getValorPresentado().getFechaEmision());
					else if(StringUtils.containsIgnoreCase(token2,"entidad")) 
						valor = ilb.getValorPresentado().getEntidad().toString();
					
					if(!StringUtils.containsIgnoreCase(token2,"concat")) { 
						int longitud = obtLongitud(token2);
						String espacios = obtEspacios(token2);
						
						if(StringUtils.containsIgnoreCase(token2,"rpad"))
							ultimate.append(Formats.rpad(valor, longitud));
						else if(StringUtils.containsIgnoreCase(token2,"lpad"))
							ultimate.append(Formats.lpad(valor, longitud));
						else if(StringUtils.containsIgnoreCase(token2,"cpad"))
							ultimate.append(Formats.cpad(valor, longitud));
	
						ultimate.append(espacios);
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
	
			}
		}
		if(ultimate.length()>0)
			return ultimate.toString();
		return null;
	}

	private static String obtEspacios(String token) {
		String espacios="";
		try {
			for(String token2 : token.split(",")) {
				if(!StringUtils.containsIgnoreCase(token2,"pad") && !StringUtils.containsIgnoreCase(token2,")")) {
					espacios = StringUtils.replace(token2, "'", "");
					return espacios;
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return espacios;
	}

	private static int obtLongitud(String token) {
		int longitud=0;
		try {
			for(String token2 : token.split(",")) {
				if (StringUtils.containsIgnoreCase(token2,")")) {
					token2 = StringUtils.replace(token2, ")", "");
					longitud = Integer.parseInt(token2);
					return longitud;
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());

		}
		return longitud;
	}	
	
	
	private static String getAsciiChar(int iAsciiNumber) {
		Character ascii = (char)iAsciiNumber;
		return ascii.toString();
	}	
	
	public static void main(String[] args) {
		String conrepeticion = "JUANYPINCHAME, SE FUERON AL RIO"+"JUANYPINCHAME, SE FUERON AL RIO"+"JUANYPINCHAME, SE FUERON AL RIO"+"JUANYPINCHAME, SE FUERON AL RIO";
		String sinrepeticion = (String) Formats.noRepetir(conrepeticion,5);
		
		System.out.println(sinrepeticion);

		String template = "DESC.||RECARGO|| POR|POR|FORMA||DE || PAGO|PAGO EN|POS||*|";
		String titulo   = "RECARGO POR FORMA DE PAGO EFECTIVO";
		String rta = Formats.reemplazarTexto(titulo, template);
		
		System.out.println(rta);
		System.out.println("1234567890123456789012345678901234567890123456789012345678901234567890");
		System.out.println(".........1.........2.........3.........4.........5.........6.........7");

		
		titulo = "RECARGO POR FORMA DE PAGO EFECTIVO" + " POS";
		rta = Formats.reemplazarTexto(titulo, template);
		
		System.out.println(rta);
		System.out.println("1234567890123456789012345678901234567890123456789012345678901234567890");
		System.out.println(".........1.........2.........3.........4.........5.........6.........7");
		

		anchoPagina = 55;

		template = "d|20|ADALAT 30 gms. comprimidos x 50|i|12|44,00|i|12|44,00";
		rta = Formats.concatenar(template);
		
		System.out.println(rta);
		System.out.println("1234567890123456789012345678901234567890123456789012345678901234567890");
		System.out.println(".........1.........2.........3.........4.........5.........6.........7");
		
		template = "ADALAT 30 gms. comprimidos x 50|44,00|44,00";
		
		rta = Formats.concatenar(0, template);
		System.out.println(rta);
		rta = Formats.concatenar(1, template);
		System.out.println(rta);
		rta = Formats.concatenar(2, template);
		System.out.println(rta);
		rta = Formats.concatenar(3, template);
		System.out.println(rta);
		rta = Formats.concatenar(4, template);
		
		System.out.println(rta);
		System.out.println("1234567890123456789012345678901234567890123456789012345678901234567890");
		System.out.println(".........1.........2.........3.........4.........5.........6.........7");
		
		
		rta = Formats.redondear(45.78, 0, "up");
		System.out.println(rta);
		rta = Formats.redondear(45.78, 0, "down");
		System.out.println(rta);

		rta = Formats.alignRight(" $ ", Formats.redondear(45.78, 0, "down"), 20);
		System.out.println(rta);
	
		rta = Formats.alignRight(" total ", " $ " + Formats.redondear(45.78, 0, "up"), 20);
		System.out.println(rta);
		
	
	}	
}
