package com.brinovik.ftpos.spool.fiscal.util;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jxpath.ClassFunctions;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TemplateUtilVersion2 {

    private static transient org.apache.log4j.Logger logger = Logger.getLogger(TemplateUtilVersion2.class);

    private static final String sImpresoraVirtual = System.getProperty("impresoravirtual");
    private static boolean impresoraVirtual = sImpresoraVirtual != null && "true".equals(sImpresoraVirtual);

    private static int anchoPagina;

    private TemplateUtilVersion2() {
    }

    static StringBuilder ultimate = new StringBuilder();

    public static String render(String template, OperacionValorAdapter ovb, int caracteres) {
        anchoPagina = caracteres;
        ultimate.setLength(0);
        JXPathContext ovbContext = JXPathContext.newContext(ovb);
        JXPathContext obContext = JXPathContext.newContext(ovb.getOperacionAdapter());
        ovbContext.setLenient(true);
        obContext.setLenient(true);
        ClassFunctions classFunctions = new ClassFunctions(Formats.class, "format");

        ovbContext.setFunctions(classFunctions);
        obContext.setFunctions(classFunctions);

        Integer nroLinea = 0;
        boolean fueComentario = false;
        template = TemplateUtil.reemplazarFunciones(template);

        TemplateUtil.setearAcumulaPlan();

        for (String token : template.split("\\<\\%|\\%\\>")) {
            nroLinea++;
            try {
                token = validar(token);
                if (fueComentario && haySaltoLinea(token)) {
                    fueComentario = false;
                } else if (StringUtils.isBlank(token)) {
                    fueComentario = false;
                } else if (token.startsWith("!")) {
                    fueComentario = true;
                } else if (StringUtils.contains(token, "\r\n/\r\n") && token.length() == 5) {
                    ultimate.append("\n");
                } else if (token.startsWith("=")) {
                    String preToken = token.substring(1).trim();
                    if (preToken.startsWith("!")) {
                        preToken = preToken.substring(1).trim();
                    }
                    String linea = (String) ovbContext.getValue(preToken);
                    linea = secuenceCodeBar(linea);
                    if (StringUtils.isNotBlank(linea)) {
                        ultimate.append("<");
                        ultimate.append(linea);
                        ultimate.append(">");
                        ultimate.append("\n");
                    }
                } else if (token.startsWith("#")) { // itera valor
                    ItemValor[] sorted = ovb.getValorUnico().getItemsValor().toArray(new ItemValor[0]);
                    try {
                        Arrays.sort(sorted, new Comparator<ItemValor>() {
                            public int compare(ItemValor f, ItemValor l) {
                                return f.getNumeroOcurrencia().compareTo(l.getNumeroOcurrencia());
                            }
                        });
                    } catch (Throwable e) {
                    }
                    for (int j = 0; j < sorted.length; j++) {
                        ItemValor ivb = sorted[j];
                        JXPathContext ivbContext = JXPathContext.newContext(ivb);
                        ivbContext.setFunctions(classFunctions);

                        String linea = (String) ivbContext.getValue(token.substring(1).trim());
                        if (StringUtils.isNotBlank(linea)) {
                            linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                            linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                            linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                            if (j < sorted.length - 1) {
                                ultimate.append(linea + "\n");
                            } else {
                                ultimate.append(linea);
                            }
                        }
                    }
                } else if (token.startsWith("@")) { // ob.*
                    String preToken = token.substring(1).trim();
                    if (preToken.startsWith("!")) {
                        preToken = preToken.substring(1).trim();
                    }
                    String linea = (String) obContext.getValue(preToken);
                    linea = secuenceCodeBar(linea);
                    if (StringUtils.length(linea) > 0) {
                        ultimate.append("<");
                        ultimate.append(linea);
                        ultimate.append(">");
                        ultimate.append("\n");
                    }
                } else if (token.startsWith("~")) {
                    String preToken = token.substring(1).trim();
                    if (preToken.startsWith("!")) {
                        fueComentario = false;
                        preToken = preToken.substring(1).trim();
                    }
                    String linea = (String) obContext.getValue(preToken);
                    if (StringUtils.isNotBlank(linea)) {
                        ultimate.append("<");
                        ultimate.append(linea);
                        ultimate.append(">");
                    } else {
                        ultimate.append("<" + "    " + " 0,00" + ">");
                    }
                } else if (token.startsWith("&")) { // itera operacion
                    OperacionValorAdapter[] sorted = ovb.getOperacionAdapter().getOperacionesValorAdapter().toArray(new OperacionValorAdapter[0]);
                    try {
                        Arrays.sort(sorted, new Comparator<OperacionValorAdapter>() {
                            public int compare(OperacionValorAdapter f, OperacionValorAdapter l) {
                                return f.getValor().getOrden().compareTo(l.getValor().getOrden());
                            }
                        });
                    } catch (Throwable e) {
                    }
                    for (int j = 0; j < sorted.length; j++) {
                        OperacionValorAdapter ov = sorted[j];
                        JXPathContext ovContext = JXPathContext.newContext(ov);
                        ovContext.setFunctions(classFunctions);
                        String linea = ObjectUtils.toString(ovContext.getValue(token.substring(1).trim())).trim();
                        if (StringUtils.isNotBlank(linea)) {
                            ultimate.append(linea);
                            ultimate.append('\n');
                        }
                    }
                } else if (token.startsWith("$")) {
                    ValorConcepto[] sorted = ovb.getValor().getValoresConcepto().toArray(new ValorConcepto[0]);
                    try {
                        Arrays.sort(sorted, new Comparator<ValorConcepto>() {
                            public int compare(ValorConcepto vc1, ValorConcepto vc2) {
                                return vc1.getSubTipoValorCpto().getOrden().compareTo(vc2.getSubTipoValorCpto().getOrden());
                            }
                        });
                    } catch (Throwable e) {
                    }
                    for (int j = 0; j < sorted.length; j++) {
                        ValorConcepto vc = sorted[j];
                        JXPathContext ovContext = JXPathContext.newContext(vc);
                        ovContext.setFunctions(classFunctions);
                        String linea = ObjectUtils.toString(ovContext.getValue(token.substring(1).trim())).trim();
                        if (StringUtils.isNotBlank(linea)) {
                            ultimate.append(linea);
                            if (j < sorted.length - 1) {
                                ultimate.append('\n');
                            }
                        }
                    }
                } else {
                    ultimate.append(token);
                }
            } catch (Throwable e) {
                if (!token.contains("/valor/fechaEmision")) {
                    ultimate.append("Error en Plantilla. Aprox. linea:" + nroLinea.toString() + "\n");
                    int cantLetras = 40;
                    while (!StringUtils.isBlank(token)) {
                        cantLetras = Math.min(token.length(), cantLetras);
                        ultimate.append(token.substring(0, cantLetras) + "\n");
                        token = token.substring(cantLetras);
                    }
                } else {
                    ultimate.append(" >");
                }
            }
        }

        String templateUtil = eliminaMarcadores(ultimate);
        if (impresoraVirtual) {
            logger.debug(templateUtil);
        }

        return templateUtil;
    }

    private static String secuenceCodeBar(String linea) {
        if (linea != null && linea.contains("ascii")) {
            Matcher m = Pattern.compile("ascii\\(([0-9]+)\\)").matcher(linea);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int iAsciiNumber = Integer.parseInt(m.group(1));
                String asciiChar = "";
                if (iAsciiNumber == 10) {
                    asciiChar = "\\\\n";
                } else if (iAsciiNumber == 13) {
                    asciiChar = "\u000b";
                } else {
                    asciiChar = getAsciiChar(iAsciiNumber);
                }
                m.appendReplacement(sb, asciiChar);
            }
            m.appendTail(sb);
            linea = sb.toString();
        }
        return linea;
    }

    private static String eliminaMarcadores(StringBuilder ultimate) {
        StringBuilder cloned = new StringBuilder();
        String[] lines = ultimate.toString().split("\\n");

        for (String line : lines) {
            if (line.startsWith("/")) {
                cloned.append(line.replaceAll("\\/|\\<|\\>", ""));
                cloned.append("\n");
            } else if (StringUtils.startsWithIgnoreCase(line, "TITULO:")) {
                boolean vacio = false;
                String aux = line.replaceAll("\\"+" ", "");
                if (aux.contains("<>")) {
                    aux = aux.replaceAll("<>", "");
                    vacio = (aux.length() == 0 || !aux.contains("<") || !aux.contains(">"));
                }

                if (!vacio) {
                    aux = line.replaceAll("TITULO:", "");
                    int pos = StringUtils.indexOf(aux, "<");
                    if (pos > 0) {
                        aux = aux.substring(0, pos);
                    }
                    cloned.append(aux);
                    cloned.append("\n");
                }
            } else {
                boolean vacio = false;
                String aux = line.replaceAll("\\"+" ", "");
                if (aux.contains("<>")) {
                    aux = aux.replaceAll("<>", "");
                    vacio = (aux.length() == 0 || !aux.contains("<") || !aux.contains(">"));
                }
                if (aux.contains("<->"))
                    vacio = true;
                if (aux.startsWith(">"))
                    vacio = true;
                
                if (!vacio) {
                    cloned.append(line.replaceAll("\\<|\\>", ""));
                    cloned.append("\n");
                }
            }
        }
        lines = cloned.toString().split("\\n");
        cloned = new StringBuilder();
        short nroSeparador = 0;
        // Recorre el texto desde el final y descarta separadores consecutivos
        for (int i = lines.length - 1; i >= 0; i--) {
            String aux = lines[i];
            if (StringUtils.countMatches(aux, "-") > 28) {
                nroSeparador++;
            } else {
                nroSeparador = 0;
            }
            if (nroSeparador < 2) {
                cloned.append(aux);
                cloned.append("\n");
            }
        }

        //  Invierta nuevamente en orden para enviar a la impresora.
        lines = cloned.toString().split("\\n");
        cloned = new StringBuilder();
        for (int i = lines.length - 1; i >= 0; i--) {
            cloned.append(lines[i]);
            cloned.append("\n");
        }

        return cloned.toString().replace("LINEA", "");
    }

    private static boolean haySaltoLinea(String token) {
        if (token.length() != 2) {
            return false;
        }

        return token.startsWith("\r\n");
    }

    private static String validar(String token) {
        return token;
    }

    public static class Formats {

        public static String truncar(String str, int n) {
            if (str == null) return "";
            str = str.trim();
            if (len(str) >= n)
                return str.substring(0, n);
            return str;
        }

        public static String lpad(String str, int n) {
            return lpad(str, n, ' ');
        }

        public static String cpad(String str, int n) {
            return cpad(str, n, ' ');
        }

        public static String cpad(String str, int n, char c) {
            if (str == null) return "";
            StringBuffer pad = new StringBuffer();
            str = str.trim();
            if (n >= len(str)) {
                for (int i = 0; i < (n - len(str)) / 2; i++)
                    pad.append(c);
                pad.append(str);

                for (int k = 0; k < (n - len(str) + 1) / 2; k++)
                    pad.append(c);
            } else
                pad.append(str.substring(0, n));

            return pad.toString();
        }


        public static String lpad(String str, int n, char c) {
            StringBuffer pad = new StringBuffer();

            for (int i = 0; i < n; i++)
                pad.append(c);

            if (str == null)
                return pad.toString();

            pad.append(str.trim());

            return pad.substring(pad.length() - n);
        }

        public static String rpad(String str, int n) {
            return rpad(str, n, ' ');
        }


        public static String rpad(String str, int n, char c) {
            StringBuffer pad = new StringBuffer();

            for (int i = 0; i < n; i++)
                pad.append(c);

            if (str == null)
                return pad.toString();

            pad.insert(0, str);

            return pad.substring(0, n);
        }

        public static String shortDate(Object value) {
            if (value == null) {
                return "";
            }

            if (value instanceof Calendar) {
                Calendar c = (Calendar) value;
                return ApplicationConfigurationsFormatters.formatDate(c);
            } else if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable<?>) value) {
                    sb.append(shortDate(c));
                }
                return sb.toString();
            }
            return "";
        }

        public static String longDate(Object value) {
            if (value == null) {
                return "";
            }

            if (value instanceof Calendar) {
                Calendar c = (Calendar) value;
                return ApplicationConfigurationsFormatters.formatDate(c);
            } else if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable<?>) value) {
                    sb.append(longDate(c));
                }
                return sb.toString();
            }
            return "";
        }

        public static String longDateTime(Object value) {
            if (value == null) {
                return "";
            }
            if (value instanceof Calendar) {
                Calendar c = (Calendar) value;
                return ApplicationConfigurationsFormatters.formatDateTime(c);
            } else if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable<?>) value) {
                    sb.append(longDateTime(c));
                }
                return sb.toString();
            }
            return "";
        }

        public static String longTime(Object value) {
            if (value == null) {
                return "";
            }
            if (value instanceof Calendar) {
                Calendar c = (Calendar) value;
                return longTime(Arrays.asList(c));
            } else if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable<?>) value) {
                    sb.append(longDateTime(c));
                }
                String hora = sb.toString();
                if (hora.length() > 11) {
                    return StringUtils.substring(hora, 11);
                }
                return hora;
            }
            return "";
        }

        public static String separadorDoble() {
            return StringUtils.repeat("=", anchoPagina);
        }

        public static String separadorData(String dato) {
            if (dato == null) return "";
            if (dato.length() != 1) return "";
            if (StringUtils.isNotBlank(dato)) {
                return StringUtils.repeat(dato, anchoPagina);
            }
            return "";
        }

        public static Object noRepetir(Object descripcion, int cant) {
            if (descripcion == null)
                return descripcion;

            if (StringUtils.isEmpty(descripcion.toString()))
                return descripcion;

            if (descripcion instanceof String) {
                descripcion = descripcion.toString();
            }
            String nombre = descripcion.toString().substring(1);


            if (cant < nombre.length()) {
                String buscar = descripcion.toString().substring(0, cant);
                int intIndex = nombre.indexOf(buscar);
                if (intIndex > 0) return descripcion.toString().substring(0, intIndex + 1);
            }
            return descripcion;
        }

        public static String redondear(Object value, Integer decimales, String modo) {

            return TemplateUtil.redondear(value, decimales, modo);
        }

        public static String roundingUP(Object value) {

            return TemplateUtil.roundingUP(value);
        }

        public static BigDecimal bigdecimal(Object value) {
            return TemplateUtil.bigdecimal(value);
        }

        public static String string(Object value) {
            return TemplateUtil.string(value);
        }

        public static String integer(Object value) {
            if (value == null) {
                return "";
            } else if (value instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) value;
                if (bd.compareTo(BigDecimal.ZERO) == 0) {
                    return "";
                } else {
                    return ApplicationConfigurationsFormatters.formatInteger(bd).trim();
                }

            } else if (value instanceof Double) {
                Double d = (Double) value;
                if (!d.isNaN() && d.doubleValue() != 0.000)
                    return ApplicationConfigurationsFormatters.formatInteger(d).trim();
                // formato vacio para mostrar cuando un elemento no tiene valor
                return "";
            } else if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable<?>) value) {
                    sb.append(integer(c));
                }
                return sb.toString();
            } else {
                return "format:integer(" + value.getClass() + ") no implementado";

            }
        }

        public static int len(Object value) {
            return string(value).length();
        }

        public static String ascii(int value) {
            return "ascii(" + value + ")";
        }

        public static String irLinea(Object value) {
            String template = TemplateUtilVersion2.eliminaMarcadores(ultimate);
            int lineaImpresa = 0;
            for (String linea : template.split("\n")) {
                lineaImpresa++;
            }
            int cantidad = 0;
            if (value == null) {
                return "";
            } else if (value instanceof Number) {
                cantidad = ((Number) value).intValue();
            } else if (value instanceof Integer) {
                cantidad = (Integer) value;
            } else if (value instanceof String) {
                if (StringUtils.isBlank(value.toString())) {
                    return "";
                }
                cantidad = Integer.parseInt(value.toString());
            }
            cantidad = cantidad - lineaImpresa;
            StringBuilder ret = new StringBuilder();
            for (int i = 1; i <= cantidad; i++) {
                ret.append("\r\n");
                lineaImpresa++;
            }
        
            return ret.toString();
        }

        public static String alltrim(String value) {
            String destino = value.trim();
            destino = destino.replace("  ", " ");
            destino = destino.replace("  ", " ");
            destino = destino.replace("  ", " ");
            destino = destino.replace("  ", " ");
            return destino;
        }

        public static String stringNoVacioDto(Object value) {
            String rta = stringNoVacio(value);
            if (!rta.equals("0,00")) {
                rta = "- " + rta;
            }
            return rta;
        }

        public static String stringNoVacio(Object value) {
            String rta = "0,00";
            if (value == null) {
            } else if (value instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) value;
                if (bd.compareTo(BigDecimal.ZERO) != 0) {
                    rta = ApplicationConfigurationsFormatters.formatDecimal(bd).trim();
                }
            } else if (value instanceof Double) {
                Double d = (Double) value;
                if (!d.isNaN() && d.doubleValue() != 0.000) {
                    rta = ApplicationConfigurationsFormatters.formatDecimal(d).trim();
                }
            } else if (value instanceof Integer) {
                Integer i = (Integer) value;
                if (i.compareTo(0) != 0) {
                    rta = ApplicationConfigurationsFormatters.formatDecimal(i).trim();
                }
            } else if (value instanceof Short) {
                Short s = (Short) value;
                if (s.compareTo((short) 0) != 0) {
                    rta = ApplicationConfigurationsFormatters.formatDecimal(s).trim();
                }
            } else if (value instanceof String) {
                if (StringUtils.isNotBlank((String) value)) {
                    double d = Double.parseDouble((String) value);
                    rta = ApplicationConfigurationsFormatters.formatDecimal(d).trim();
                }
            } else if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable<?>) value) {
                    sb.append(string(c));
                }
                if (StringUtils.isNotBlank(sb.toString())) {
                    rta = sb.toString();
                }
            } else {
                rta = "format:string(" + value.getClass() + ") no implementado";
            }
            return rta;
        }

        public static String rightpad(String titulo, String dato, int n) {

            if (StringUtils.isNotBlank(dato)) {
                String rta = rpad(titulo, anchoPagina - n);
                return rta + lpad(dato, n);
            }
            return "";
        }

        public static String rightpad(String titulo, String dato) {

            if (StringUtils.isNotBlank(dato)) {
                return rpad(titulo + dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String rightpad(String dato) {

            if (StringUtils.isNotBlank(dato)) {
                return rpad(dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String leftpad(String titulo, String dato, int n) {

            if (StringUtils.isNotBlank(dato)) {
                String rta = lpad(titulo, anchoPagina - n);
                return rta + lpad(dato, n);
            }
            return "";
        }

        public static String leftpad(String titulo, String dato) {

            if (StringUtils.isNotBlank(dato)) {
                return lpad(titulo + dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String leftpad(String dato) {

            if (StringUtils.isNotBlank(dato)) {
                return lpad(dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String centerpad(String titulo, String dato) {

            if (StringUtils.isNotBlank(dato)) {
                return cpad(titulo + dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String centerpad(String dato) {
            if (StringUtils.isNotBlank(dato)) {
                if (dato.length() <= anchoPagina) {
                    return cpad(dato, anchoPagina, ' ');
                } else {
                    dato = dato.trim();
                    String rta = "";
                    int linea = 0;
                    for (String token : dato.split("\\ ")) {
                        if (StringUtils.isNotEmpty(token.trim())) {
                            linea = linea + token.length() + 1;
                            if (linea > anchoPagina) {
                                linea = linea - (token.length() + 1);
                                break;
                            }
                            rta = rta + token + " ";
                        } else {
                            linea++;
                        }
                    }
                    rta = cpad(rta, anchoPagina, ' ');
                    rta = rta + '\n';
                    rta = rta + cpad(dato.substring(linea), anchoPagina, ' ');
                    return rta;
                }
            }
            return "";
        }

        public static String separador() {

            return StringUtils.repeat("-", anchoPagina);
        }

        public static String separador(String dato) {

            if (StringUtils.isNotBlank(dato)) {
                return StringUtils.repeat("-", anchoPagina);
            }
            return "";
        }

        public static String separador(String dato, String titulo) {

            if ((StringUtils.isNotBlank(dato)) && (StringUtils.isNotBlank(titulo))) {
                return cpad(titulo, anchoPagina, '-');
            }
            return "";
        }

        public static String concatenar(int nroCampo, String template) {
            Integer total = 0;
            ArrayList<String> data = new ArrayList<String>();
            for (String token : template.split("\\|")) {
                if (StringUtils.isNotEmpty(token.trim())) {
                    data.add(token);
                    String token2 = token.replaceAll("(^.*\\<)[ ]*(.*$)", "$1$2");
                    total += token2.length();
                }
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                sb.append(data.get(i));
                if ((i == nroCampo - 1) && (anchoPagina > total)) {
                    sb.append(StringUtils.repeat(" ", anchoPagina - total));
                }
            }
            return sb.toString();
        }

        public static String cgoAfilCob(Object total, Object montoCob) {
            try {
                if ((total != null) && (montoCob != null)) {
                    String totalAfiliado = string(total);
                    if (!StringUtils.isBlank(totalAfiliado)) {
                        String totalCobertura = string(montoCob);
                        if (!StringUtils.isBlank(totalCobertura)) {
                            totalAfiliado = StringUtils.replace(totalAfiliado, ",", ".");

                            BigDecimal importeAfiliado = new BigDecimal(totalAfiliado);
                            if (importeAfiliado.compareTo(BigDecimal.ZERO) != 0) {
                                totalCobertura = StringUtils.replace(totalCobertura, ",", ".");
                                BigDecimal importeCobertura = new BigDecimal(totalCobertura);
                                if (importeCobertura.compareTo(BigDecimal.ZERO) != 0) {
                                    BigDecimal aCargoAfiliado = importeAfiliado.subtract(importeCobertura);

                                    if (!(aCargoAfiliado.compareTo(BigDecimal.ZERO) == 0)) {
                                        return aCargoAfiliado.toString();
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Throwable e) {
            }
            return null;
        }

        public static String encadenar(Object value1, Object value2) {
            String rta = null;
            if (value1 instanceof String && value2 instanceof String) {
                if (StringUtils.isNotBlank((String) value1)
                        && StringUtils.isNotBlank((String) value2)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(string(value1));
                    sb.append(" ");
                    sb.append(string(value2));
                    rta = sb.toString();
                }
            }
            return rta;
        }

        public static String avanzarLineas(Object value) {
            int cantidad = 0;
            if (value == null) {
                return "";
            } else if (value instanceof Number) {
                cantidad = ((Number) value).intValue();
            } else if (value instanceof Integer) {
                cantidad = (Integer) value;
            } else if (value instanceof String) {
                if (StringUtils.isBlank(value.toString())) {
                    return "";
                }
                cantidad = Integer.parseInt(value.toString());
            }
            StringBuilder ret = new StringBuilder();
            for (int i = 1; i <= cantidad; i++) {
                ret.append("LINEA");
                ret.append("\r\n");
            }
            return ret.toString();
        }

        public static String avanzarLineas(Object value, Object lineasMaxima) {

            return TemplateUtil.avanzarLineas(value, lineasMaxima);
        }

    }

    private static String getAsciiChar(int iAsciiNumber) {
        Character ascii = (char) iAsciiNumber;
        return ascii.toString();
    }

    public static String param(Object value) {

        return TemplateUtil.param(value);
    }

    public static String datoCondicional(Object condicion, String dato) {
        if (condicion == null) {
            return "";
        }
        if (dato == null) {
            return "";
        }
        if (condicion instanceof Boolean) {
            if ((Boolean)condicion) {
                return dato;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String acumulaPlan(Object value) {
        TemplateUtil.acumulaPlan(value);
        return "";
    }
    public static String imprimePlan() {
        return TemplateUtil.imprimePlan();
    }

    
}
