package com.brinovik.ftpos.spool.fiscal.util;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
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

public class TemplateUtilVersion3 { //VERSION 3
    private static transient Logger logger = Logger.getLogger(TemplateUtilVersion3.class);
    private static final String sImpresoraVirtual = System.getProperty("impresoravirtual");
    private static boolean impresoraVirtual = (sImpresoraVirtual != null) ? "true".equals(sImpresoraVirtual) : false;
    private static int anchoPagina;
    private static ControladorFiscalBase<?> controlador;

    private TemplateUtilVersion3() {

    }

    static StringBuilder ultimate = new StringBuilder();
    static boolean carryReturn = true;

    public static String render(String template, OperacionValorAdapter ovb,
            Dispositivo dispositivoImpresion) {
        if (dispositivoImpresion == null) {
            return "";
        }
        anchoPagina = (dispositivoImpresion.getAnchoMaximo() != null) ? dispositivoImpresion.getAnchoMaximo()
                .intValue() : 40;
        anchoPagina--;
        controlador = ControladorFiscalBase.controladorFiscalFactory(dispositivoImpresion);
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
        for (String token1 : obtenerTokens(template)) {
            nroLinea++;
            try {
                carryReturn = true;
                token1 = validar(token1);
                if (fueComentario && haySaltoLinea(token1)) {
                    fueComentario = false;
                } else if (StringUtils.isBlank(token1)) {
                    fueComentario = false;
                } else if (token1.startsWith("!")) {
                    fueComentario = true;
                } else if (StringUtils.contains(token1, "\r\n/\r\n") && token1.length() == 5) {
                    ultimate.append("\n");
                } else if (token1.startsWith("=")) {
                    // Formateador para campos de valor: =<comentario>tipoValorBase/campo1<separada>campo2<separada2>campo3<separadan>campo__
                    String preToken = token1.substring(1).trim();
                    if (preToken.startsWith("!")) {
                        preToken = preToken.substring(1).trim();
                    }
                    for (String token2 : preToken.split("\\<\\%|\\%\\>")) {
                        if (token2.startsWith("+")) {
                            parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ovb.getValorUnico(), token2,
                                    classFunctions);
                        } else {
                            Object obj = ovbContext.getValue(token2);
                            if (obj != null) {
                                String linea = obj.toString().trim();
                                linea = secuenceCodeBar(linea, token2);
                                ultimate.append("<");
                                ultimate.append(linea);
                                ultimate.append(">");
                                if (carryReturn) {
                                    ultimate.append("\n");
                                }
                            }
                        }
                    }
                } else if (token1.startsWith("#")) {
                    // Formateador para listas: #<comentario>campo1<separada>campo2<separada2>campo3<separadan>campo__
                    String preToken = token1.substring(1).trim();
                    ItemValor[] sorted = ovb.getValorUnico().getItemsValor().toArray(new ItemValor[0]);
                    try {
                        java.util.Arrays.sort(sorted, new Comparator<ItemValor>() {
                            @Override
                            public int compare(final ItemValor f, final ItemValor l) {
                                return f.getNumeroOcurrencia().compareTo(l.getNumeroOcurrencia());
                            }
                        });
                    } catch (Throwable ex) {
                    }
                    for (int i = 0; i < sorted.length; i++) {
                        ItemValor ivb = sorted[i];
                        JXPathContext ivbContext = JXPathContext.newContext(ivb);
                        ivbContext.setFunctions(classFunctions);
                        for (String token2 : preToken.split("\\<\\%|\\%\\>")) {
                            if (token2.startsWith("+")) {
                                parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ivb.getValor(), token2,
                                        classFunctions);
                            } else {
                                String linea = (String) ivbContext.getValue(token2.trim());
                                if (StringUtils.isNotBlank(linea)) {
                                    linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                                    linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                                    linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                                    ultimate.append("<");
                                    if (i < sorted.length - 1) {
                                        ultimate.append(linea + "\n");
                                    } else {
                                        ultimate.append(linea);
                                    }
                                    if (carryReturn && i == sorted.length - 1) {
                                        ultimate.append("\n");
                                    }
                                }
                            }
                        }
                    }
                } else if (token1.startsWith("@")) { // Formateador para datos de la operación
                    String preToken = token1.substring(1).trim();
                    if (preToken.startsWith("!")) {
                        preToken = preToken.substring(1).trim();
                    }
                    String linea = (String) obContext.getValue(preToken);
                    linea = secuenceCodeBar(linea, preToken);
                    if (StringUtils.length(linea) > 0) {
                        ultimate.append("<");
                        ultimate.append(linea);
                        ultimate.append(">");
                        if (carryReturn) {
                            ultimate.append("\n");
                        }
                    }
                } else if (token1.startsWith("~")) {// Formateador para datos de la operación sin carriage return
                    String preToken = token1.substring(1).trim();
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
                        ultimate.append("<     0,00>");
                    }
                } else if (token1.startsWith("&")) { // Formateador que obtiene datos de la operación para un
                                                      // ValorUnico
                    String preToken = token1.substring(1).trim();
                    OperacionValorAdapter[] sorted = ovb.getOperacionAdapter().getOperacionesValorAdapter()
                            .toArray(new OperacionValorAdapter[0]);
                    try {
                        java.util.Arrays.sort(sorted, new Comparator<OperacionValorAdapter>() {
                            @Override
                            public int compare(final OperacionValorAdapter f, final OperacionValorAdapter l) {
                                return f.getValor().getOrden().compareTo(l.getValor().getOrden());
                            }
                        });
                    } catch (Throwable ex) {
                    }
                    for (int i = 0; i < sorted.length; i++) {
                        OperacionValorAdapter ov = sorted[i];
                        JXPathContext ovContext = JXPathContext.newContext(ov);
                        ovContext.setFunctions(classFunctions);
                        for (String token2 : preToken.split("\\<\\%|\\%\\>")) {
                            if (token2.startsWith("+")) {
                                parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ov.getValorUnico(), token2,
                                        classFunctions);
                            } else {
                                String linea = ObjectUtils.toString(ovContext.getValue(token2.trim())).trim();
                                if (StringUtils.isNotBlank(linea)) {
                                    linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                                    linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                                    linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
                                    ultimate.append(linea);
                                    if (carryReturn) {
                                        ultimate.append("\n");
                                    }
                                }
                            }
                        }
                    }
                } else if (token1.startsWith("$")) { // Formateador de conceptos
                    ValorConcepto[] sorted = ovb.getValor().getValoresConcepto()
                            .toArray(new ValorConcepto[0]);
                    try {
                        java.util.Arrays.sort(sorted, new Comparator<ValorConcepto>() {
                            @Override
                            public int compare(final ValorConcepto vc1, final ValorConcepto vc2) {
                                return vc1.getSubTipoValorCpto().getOrden()
                                        .compareTo(vc2.getSubTipoValorCpto().getOrden());
                            }
                        });
                    } catch (Throwable ex) {
                    }
                    for (int i = 0; i < sorted.length; i++) {
                        ValorConcepto vc = sorted[i];
                        JXPathContext ovContext = JXPathContext.newContext(vc);
                        ovContext.setFunctions(classFunctions);
                        String linea = ObjectUtils.toString(ovContext.getValue(token1.substring(1).trim())).trim();

                        if (StringUtils.isNotBlank(linea)) {
                            ultimate.append(linea);
                            // los conceptos solo se separan entre si, sin salto de linea tras el ultimo
                            if (i < sorted.length - 1) {
                                ultimate.append('\n');
                            }
                        }
                    }
                } else {
                    ultimate.append(token1);
                }
            } catch (Throwable ex) {
                if (token1.contains("/valor/fechaEmision")) {
                    ultimate.append(" >");
                } else {
                    ultimate.append("Error en Plantilla. Aprox. linea:" + nroLinea.toString() + "\n");
                    int cantLetras = 40;
                    while (!StringUtils.isBlank(token1)) {
                        cantLetras = Math.min(token1.length(), cantLetras);
                        ultimate.append(token1.substring(0, cantLetras) + "\n");
                        token1 = token1.substring(cantLetras);
                    }
                }

            }
        }
        String templateUtil = TemplateUtil.eliminaMarcadores(ultimate, anchoPagina);
        if (impresoraVirtual) {
            logger.debug(templateUtil);
        }
        return templateUtil;
    }

    private static String secuenceCodeBar(String linea, String preToken) {
        if (linea != null && linea.contains("ascii")) {
            if (preToken != null && preToken.contains("len")) {
                carryReturn = false;
            }
            Matcher matcher = Pattern.compile("ascii\\(([0-9]+)\\)").matcher(linea);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                int iAsciiNumber = Integer.parseInt(matcher.group(1));
                String asciiChar = "";
                if (iAsciiNumber == 10) {
                    asciiChar = "\\\\n"; // secuencia literal \n
                } else if (iAsciiNumber == 13) {
                    asciiChar = "\u000B"; // tabulacion vertical
                } else {
                    asciiChar = getAsciiChar(iAsciiNumber);
                }
                matcher.appendReplacement(sb, asciiChar);
            }
            matcher.appendTail(sb);
            linea = sb.toString();
        }
        return linea;
    }

    private static void parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ValorBase valor, String token,
            ClassFunctions classFunctions) {
        String preToken = token.substring(1).trim();
        PrototipoDatoAdicionalDetalle[] sorted = valor.getDatosAdicionalesImprimibles().toArray(
                new PrototipoDatoAdicionalDetalle[0]);
        try {
            java.util.Arrays.sort(sorted, new Comparator<PrototipoDatoAdicionalDetalle>() {
                @Override
                public int compare(final PrototipoDatoAdicionalDetalle pdad1,
                        final PrototipoDatoAdicionalDetalle pdad2) {
                    PrototipoDatoAdicional pda1 = pdad1.getPrototipoDatoAdicional();
                    PrototipoDatoAdicional pda2 = pdad2.getPrototipoDatoAdicional();
                    int comparation = pda1.compareTo(pda2);
                    if (comparation == 0) {
                        comparation = pdad1.compareTo(pdad2);
                    }
                    return comparation;
                }
            });
        } catch (Throwable ex) {
        }
        for (int i = 0; i < sorted.length; i++) {
            PrototipoDatoAdicionalDetalle pdad = sorted[i];
            JXPathContext pdadContext = JXPathContext.newContext(pdad);
            pdadContext.setFunctions(classFunctions);
            String linea = ObjectUtils.toString(pdadContext.getValue(preToken.trim())).trim();
            if (StringUtils.isNotBlank(linea)) {
                ultimate.append(linea);
                if (carryReturn) {
                    ultimate.append("\n");
                }
            }
        }
    }

    private static String[] obtenerTokens(String template) {
        List<String> tokens = new ArrayList<String>();
        if (null != template) {
            for (int i = 0; i < template.length();) {
                int lastIndex = extraerToken(i, template, tokens);

                if (lastIndex != -1) {
                    i = lastIndex;
                } else {
                    i = template.length();
                }
            }

        }

        return tokens.toArray(new String[0]);
    }

    private static int extraerToken(int fromIndex, String template, List<String> tokens) {
        int primerDelimitadorApertura = -1;
        primerDelimitadorApertura = template.indexOf("<%", fromIndex);
        if (primerDelimitadorApertura == -1) {
            if (fromIndex < template.length()) {
                tokens.add(template.substring(fromIndex, template.length()));

                return template.length();
            } else {
                return -1;
            }
        } else if (fromIndex < primerDelimitadorApertura) {
            tokens.add(template.substring(fromIndex, primerDelimitadorApertura));
            return primerDelimitadorApertura;
        }

        int inicioToken = primerDelimitadorApertura;
        fromIndex = primerDelimitadorApertura + 2;
        int cantidadDelimitadoresNoAparejados = 1;

        do {
            int siguienteDelimitadorApertura = template.indexOf("<%", fromIndex);
            int siguienteDelimitadorCierre = template.indexOf("%>", fromIndex);

            if (siguienteDelimitadorApertura == -1 && siguienteDelimitadorCierre == -1) {
                return -1;
            }

            if (siguienteDelimitadorApertura != -1
                    && (siguienteDelimitadorCierre == -1 || siguienteDelimitadorApertura < siguienteDelimitadorCierre)) {
                fromIndex = siguienteDelimitadorApertura + 2;
                cantidadDelimitadoresNoAparejados++;
            } else if (siguienteDelimitadorCierre != -1
                    && (siguienteDelimitadorApertura == -1 || siguienteDelimitadorCierre < siguienteDelimitadorApertura)) {
                fromIndex = siguienteDelimitadorCierre + 2;
                cantidadDelimitadoresNoAparejados--;
            } else if (siguienteDelimitadorCierre != -1 && siguienteDelimitadorApertura != -1
                    && siguienteDelimitadorCierre < siguienteDelimitadorApertura) {
                return -1;
            }
        } while (cantidadDelimitadoresNoAparejados != 0 && fromIndex < template.length());

        if (cantidadDelimitadoresNoAparejados == 0) {
            tokens.add(template.substring(inicioToken + 2, fromIndex - 2));

            return fromIndex;
        } else {
            return -1;
        }
    }

    private static boolean haySaltoLinea(String token1) {
        if (token1.length() != 2) {
            return false;
        }

        return token1.startsWith("\r\n");
    }

    private static String validar(String token1) {
        if (token1.startsWith("\r\n") && token1.length() > 2) {
            token1 = token1.substring(2);
        }
        return token1;
    }

    public static class Formats {
        public static String truncar(String str, int n) {
            if (str == null) {
                return "";
            }
            carryReturn = true;
            str = str.trim();
            if (len(str) >= n) {
                return str.substring(0, n);
            }
            return str;
        }

        public static String lpad(String str, int n) {
            carryReturn = true;
            return lpad(str, n, ' ');
        }

        public static String cpad(String str, int n) {
            carryReturn = true;
            return cpad(str, n, ' ');
        }

        public static String cpad(String str, int n, char c) {
            carryReturn = true;
            if (str == null) {
                return "";
            }
            StringBuffer pad = new StringBuffer();
            str = str.trim();
            if (n >= len(str)) {
                for (int i = 0; i < (n - len(str)) / 2; i++) {
                    pad.append(c);
                }
                pad.append(str);
                for (int i = 0; i < (n - len(str) + 1) / 2; i++) {
                    pad.append(c);
                }
            } else {
                pad.append(str.substring(0, n));
            }
            return pad.toString();
        }

        public static String lpad(String str, int n, char c) {
            carryReturn = true;
            StringBuffer pad = new StringBuffer();
            for (int i = 0; i < n; i++) {
                pad.append(c);
            }
            if (str == null) {
                return pad.toString();
            } else {
                pad.append(str.trim());
                return pad.substring(pad.length() - n);
            }
        }

        public static String rpad(String str, int n) {
            carryReturn = true;
            return rpad(str, n, ' ');
        }

        public static String rpad(String str, int n, char c) {
            carryReturn = true;
            StringBuffer pad = new StringBuffer();
            for (int i = 0; i < n; i++) {
                pad.append(c);
            }
            if (str == null) {
                return pad.toString();
            } else {
                pad.insert(0, str);
                return pad.substring(0, n);
            }
        }

        public static String shortDate(final Object value) {
            carryReturn = true;
            if (value == null) {
                return "";
            }
            if (value instanceof Calendar) {
                Calendar c = (Calendar) value;
                return ApplicationConfigurationsFormatters.formatDate(c);
            }
            if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable) value) {
                    sb.append(shortDate(c));
                }
                return sb.toString();
            }
            return "";
        }

        public static String longDate(final Object value) {
            carryReturn = true;
            if (value == null) {
                return "";
            }
            if (value instanceof Calendar) {
                Calendar c = (Calendar) value;
                return ApplicationConfigurationsFormatters.formatDate(c);
            }
            if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable) value) {
                    sb.append(longDate(c));
                }
                return sb.toString();
            }
            return "";
        }

        public static String longDateTime(final Object value) {
            carryReturn = true;
            if (value == null) {
                return "";
            }
            if (value instanceof Calendar) {
                Calendar c = (Calendar) value;
                return ApplicationConfigurationsFormatters.formatDateTime(c);
            }
            if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable) value) {
                    sb.append(longDateTime(c));
                }
                return sb.toString();
            }
            return "";
        }

        public static String longTime(final Object value) {
            carryReturn = true;
            if (value == null) {
                return "";
            }
            if (value instanceof Calendar) {
                Calendar c = (Calendar) value;
                return longTime(Arrays.asList(c));
            }
            if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable) value) {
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
            carryReturn = true;
            return StringUtils.repeat("=", anchoPagina);
        }

        public static String separadorData(String dato) {
            if (dato == null) {
                return "";
            }
            if (dato.length() != 1) {
                return "";
            }
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                return StringUtils.repeat(dato, anchoPagina);
            }
            return "";
        }

        public static Object noRepetir(Object descripcion, int cant) {
            carryReturn = true;
            if (descripcion == null) {
                return descripcion;
            }
            if (StringUtils.isEmpty(descripcion.toString())) {
                return descripcion;
            }
            if (descripcion instanceof String) {
                descripcion = descripcion.toString();
            }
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

        /**
         * Redondea el valor segun la cantidad de decimales y el modo indicados.
         * 
         * @param value
         * @param decimales
         * @param modo
         * @return
         */
        public static String redondear(final Object value, final Integer decimales, final String modo) {
            carryReturn = true;
            return TemplateUtil.redondear(value, decimales, modo);
        }

        /**
         * Redondea el valor hacia arriba.
         * 
         * @param value
         * @return
         */
        public static String roundingUP(final Object value) {
            carryReturn = true;
            return TemplateUtil.roundingUP(value);
        }

        /**
         * Convierte el valor a BigDecimal.
         * 
         * @param value
         * @return devuelve un BigDecimal
         */
        public static BigDecimal bigdecimal(final Object value) {
            carryReturn = true;
            return TemplateUtil.bigdecimal(value);
        }

        public static String string(final Object value) {
            carryReturn = true;
            return TemplateUtil.string(value);
        }

        public static String integer(final Object value) {
            carryReturn = true;
            if (value == null) {
                return "";
            }
            if (value instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) value;
                if (bd.compareTo(BigDecimal.ZERO) == 0) {
                    return "";
                }
                return ApplicationConfigurationsFormatters.formatInteger(bd).trim();
            }
            if (value instanceof Double) {
                Double d = (Double) value;
                if (!d.isNaN() && d != 0) {
                    return ApplicationConfigurationsFormatters.formatInteger(d).trim();
                }
                return "";
            }
            if (value instanceof Iterable) {
                StringBuilder sb = new StringBuilder();
                for (Object c : (Iterable) value) {
                    sb.append(integer(c));
                }

                return sb.toString();
            }
            return "format:integer(" + value.getClass() + ") no implementado";
        }

        public static int len(final Object value) {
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
            for (String linea : template.split("\n")) {
                lineaImpresa++;
            }
            int cantidad = 0;
            if (value == null) {
                return "";
            }
            if (value instanceof Number) {
                cantidad = ((Number) value).intValue();
            } else if (value instanceof Integer) {
                cantidad = (Integer) value;
            } else if (value instanceof String) {
                if (StringUtils.isBlank(value.toString())) {
                    return "";
                } else {
                    cantidad = Integer.parseInt(value.toString());
                }
            }
            cantidad = cantidad - lineaImpresa;
            StringBuilder ret = new StringBuilder();
            String nLinea = "\r\n";
            for (int i = 1; i <= cantidad; i++) {
                ret.append(nLinea);
                lineaImpresa++;
            }
            return ret.toString();
        }

        public static String alltrim(String value) {
            carryReturn = true;
            String destino = value.trim();
            destino = destino.replace("  ", " ");
            destino = destino.replace("  ", " ");
            destino = destino.replace("  ", " ");
            destino = destino.replace("  ", " ");
            return destino;
        }

        public static String stringNoVacioDto(final Object value) {
            carryReturn = true;
            String rta = stringNoVacio(value);

            if (!rta.equals("0,00")) {
                rta = "- " + rta;
            }
            return rta;
        }

        public static String stringNoVacio(final Object value) {
            carryReturn = true;
            String rta = "0,00";
            if (value == null) {
                return rta;
            }
            if (value instanceof BigDecimal) {
                BigDecimal bd = (BigDecimal) value;
                if (bd.compareTo(BigDecimal.ZERO) != 0) {
                    rta = ApplicationConfigurationsFormatters.formatDecimal(bd).trim();
                }
            } else if (value instanceof Double) {
                Double d = (Double) value;
                if (!d.isNaN() && d != 0) {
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
                for (Object c : (Iterable) value) {
                    sb.append(string(c));
                }

                if (StringUtils.isNotBlank(sb.toString())) {
                    rta = sb.toString();
                }
                return rta;
            } else {
                return "format:string(" + value.getClass() + ") no implementado";
            }
            return rta;
        }

        public static String rightpad(String titulo, String dato, int n) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                String rta = rpad(titulo, TemplateUtilVersion3.anchoPagina - n);
                return rta + lpad(dato, n);
            }
            return "";
        }

        public static String rightpad(String titulo, String dato) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                return rpad(titulo + dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String rightpad(String dato) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                return rpad(dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String leftpad(String titulo, String dato, int n) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                String rta = lpad(titulo, TemplateUtilVersion3.anchoPagina - n);
                return rta + lpad(dato, n);
            }
            return "";
        }

        public static String leftpad(String titulo, String dato) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                return lpad(titulo + dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String leftpad(String dato) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                return lpad(dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String centerpad(String titulo, String dato) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                return cpad(titulo + dato, anchoPagina, ' ');
            }
            return "";
        }

        public static String centerpad(String dato) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                if (dato.length() <= TemplateUtilVersion3.anchoPagina) {
                    return cpad(dato, TemplateUtilVersion3.anchoPagina, ' ');
                }
                dato = dato.trim();
                // Hay que partir el texto en 2 lineas:
                String rta = "";
                int linea = 0;
                for (String token1 : dato.split("\\ ")) {
                    if (StringUtils.isNotEmpty(token1.trim())) {
                        linea = linea + token1.length() + 1;
                        if (linea > TemplateUtilVersion3.anchoPagina) {
                            linea = linea - (token1.length() + 1);
                            break;
                        }
                        rta = rta + token1 + " ";
                    }
                }
                rta = cpad(rta, TemplateUtilVersion3.anchoPagina, ' ');
                rta = rta + '\n';
                rta = rta + cpad(dato.substring(linea), TemplateUtilVersion3.anchoPagina, ' ');
                return rta;
            }
            return "";
        }

        public static String separador() {
            carryReturn = true;
            return StringUtils.repeat("-", anchoPagina);
        }

        public static String separador(String dato) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato)) {
                return StringUtils.repeat("-", anchoPagina);
            }
            return "";
        }

        public static String separador(String dato, String titulo) {
            carryReturn = true;
            if (StringUtils.isNotBlank(dato) && StringUtils.isNotBlank(titulo)) {
                return cpad(titulo, anchoPagina, '-');
            }
            return "";
        }

        public static String separador(String dato, String titulo, Integer ancho) {
            if (dato == null) {
                return "";
            }
            if (ancho == null) {
                ancho = TemplateUtilVersion3.anchoPagina;
            }
            carryReturn = true;
            if (StringUtils.isNotBlank(dato) && StringUtils.isNotBlank(titulo)) {
                return cpad(titulo, ancho, '-');
            }
            return "";
        }

        public static String enlazar(String template) {
            String titulo = null;
            String dato = null;

            for (String line : (template.toString()).split("\\|")) {
                if (StringUtils.isBlank(titulo)) {
                    titulo = line;
                } else if (StringUtils.isBlank(dato)) {
                    dato = line;
                }
            }

            if (StringUtils.isNotBlank(dato)) {
                return rightpad(titulo, dato, dato.length());
            }

            return "";
        }

        public static String concatenar(int nroCampo, String template) {
            // concatena los campos separados por '|' y rellena con espacios tras el campo nroCampo
            carryReturn = true;
            Integer total = 0;
            ArrayList<String> data = new ArrayList<String>();
            for (String token1 : template.split("\\|")) {
                if (StringUtils.isNotEmpty(token1.trim())) {
                    data.add(token1);
                    String token2 = token1.replaceAll("(^.*\\<)[ ]*(.*$)", "$1$2");
                    total = total + token2.length();
                }
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                sb.append(data.get(i));
                if (i == nroCampo - 1 && anchoPagina > total) {
                    sb.append(StringUtils.repeat(" ", anchoPagina - total));
                }
            }
            return sb.toString();
        }

        public static String nonull(final Object value) {
            if (value == null) {
                return "";
            }
            return value.toString().replaceAll("\\[|\\]", "");
        }

        public static String inicializar() {
            carryReturn = false;
            return controlador.setInicializar();
        }

        public static String normalizar() {
            carryReturn = false;
            return controlador.setNormalizar();
        }

        public static String negrita(final Object value) {
            carryReturn = true;
            return controlador.setNegrita(value);
        }

        public static String quitarnegrita() {
            carryReturn = true;
            return controlador.resetNegrita();
        }

        public static String cursiva(final Object value) {
            carryReturn = true;
            return controlador.setCursiva(value);
        }

        public static String quitarcursiva() {
            carryReturn = true;
            return controlador.resetCursiva();
        }

        public static String subrayado(final Object value) {
            carryReturn = true;
            return controlador.setSubrayado(value);
        }

        public static String quitarsubrayado() {
            carryReturn = true;
            return controlador.resetSubrayado();
        }

        public static String condensado(final Object value) {
            carryReturn = true;
            return controlador.setCondensado(value);
        }

        public static String quitarcondensado() {
            carryReturn = true;
            return controlador.resetCondensado();
        }

        public static String textodobleancho(final Object value) {
            carryReturn = true;
            return controlador.setTextoDobleAncho(value);
        }

        public static String quitartextodobleancho(final Object value) {
            carryReturn = true;
            return controlador.resetTextoDobleAncho();
        }

        public static String textodoblealto(final Object value) {
            carryReturn = true;
            return controlador.setTextoDobleAlto(value);
        }

        public static String quitartextodoblealto(final Object value) {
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

        public static String codigobarras(final Object value) {
            carryReturn = true;
            return controlador.setCodigoBarras(value);
        }

        public static String quitarcodigobarras() {
            carryReturn = true;
            return controlador.resetCodigoBarras();
        }

        public static String cgoAfilCob(final Object total, final Object montoCob) {
            try {
                if (total == null || montoCob == null) {
                    return null;
                }
                String totalAfiliado = string(total);
                if (StringUtils.isBlank(totalAfiliado)) {
                    return null;
                }
                String totalCobertura = string(montoCob);
                if (StringUtils.isBlank(totalCobertura)) {
                    return null;
                }
                totalAfiliado = StringUtils.replace(totalAfiliado, ",", ".");
                BigDecimal importeAfiliado = new BigDecimal(totalAfiliado);
                if (importeAfiliado.compareTo(BigDecimal.ZERO) == 0) {
                    return null;
                }
                totalCobertura = StringUtils.replace(totalCobertura, ",", ".");
                BigDecimal importeCobertura = new BigDecimal(totalCobertura);
                if (importeCobertura.compareTo(BigDecimal.ZERO) == 0) {
                    return null;
                }
                BigDecimal aCargo_AFIL = importeAfiliado.subtract(importeCobertura);
                if (aCargo_AFIL.compareTo(BigDecimal.ZERO) == 0) {
                    return null;
                }
                return aCargo_AFIL.toString();
            } catch (Throwable ex) {
                return null;
            }
        }

        /**
         * Encadena ambos valores en una sola linea separados por un espacio.
         * Si alguno de los dos no es un String no vacio devuelve null.
         * 
         * @param value1
         * @param value2
         * @return
         */
        public static String encadenar(final Object value1, final Object value2) {
            String rta = null;
            // todo debe ser de tipo string

            if ((value1 instanceof String && value2 instanceof String && StringUtils.isNotBlank((String) value1)
                    && StringUtils.isNotBlank((String) value2))) {
                StringBuilder sb = new StringBuilder();
                sb.append(string(value1));
                sb.append(" ");
                sb.append(string(value2));
                rta = sb.toString();
            }
            return rta;
        }

        /**
         * Si el primer valor es un String no vacio lo devuelve, en caso contrario si lo es el segundo
         * lo devuelve; si no, retorna un String vacio.
         * 
         * @param value1
         * @param value2
         * @return
         */
        public static String coalesce(final Object value1, final Object value2) {
            if (value1 instanceof String && StringUtils.isNotBlank((String) value1)) {
                return value1.toString();
            }
            if (value2 instanceof String && StringUtils.isNotBlank((String) value2)) {
                return value2.toString();
            }
            return "";
        }

        /**
         * Se usa para saltar de linea en 1 sola instruccion
         * 
         * @param value
         * @return devuelve la cantidad de linea que se pide
         */
        public static String avanzarLineas(final String value) {
            return TemplateUtil.avanzarLineas(value);
        }

        /**
         * Se usa para saltar de linea en 1 sola instruccion
         * 
         * @param value
         * @return devuelve la cantidad de linea que se pide
         */
        public static String avanzarLineas(final Object value, final Object lineasMaxima) {
            return TemplateUtil.avanzarLineas(value, lineasMaxima);
        }
    }

    private static String getAsciiChar(int iAsciiNumber) {
        Character ascii = (char) iAsciiNumber;
        return ascii.toString();
    }

    public static Integer anchopagina() {
        return anchoPagina;
    }

    public static Integer semianchopagina() {
        return (anchoPagina / 2);
    }

    public static String centerpad(String dato1, String dato2, Integer ancho) {
        String dato = null;

        if (StringUtils.isNotBlank(dato1) && StringUtils.isNotBlank(dato2)) {
            dato = dato1 + " " + dato2;
        } else if (StringUtils.isNotBlank(dato1)) {
            dato = dato1;
        } else if (StringUtils.isNotBlank(dato2)) {
            dato = dato2;
        }

        if (dato == null) {
            return "";
        }

        if (ancho == null) {
            return "";
        }

        carryReturn = true;
        if (StringUtils.isNotBlank(dato)) {
            if (dato.length() <= ancho) {
                return cpad(dato, ancho, ' ');
            }
            dato = dato.trim();
            // Hay que partir el texto en 2 lineas:
            String rta = "";
            int linea = 0;
            for (String token1 : dato.split("\\ ")) {
                if (StringUtils.isNotEmpty(token1.trim())) {
                    linea = linea + token1.length() + 1;
                    if (linea > ancho) {
                        linea = linea - (token1.length() + 1);
                        break;
                    }
                    rta = rta + token1 + " ";
                }
            }
            rta = cpad(rta, ancho, ' ');
            rta = rta + '\n';
            rta = rta + cpad(dato.substring(linea), ancho, ' ');
            return rta;
        }
        return "";
    }

    public static String lpad(String str, int n) {
        if (str == null) {
            return "";
        }
        carryReturn = true;
        return lpad(str, n, ' ');
    }

    public static String cpad(String str, int n) {
        if (str == null) {
            return "";
        }
        carryReturn = true;
        return cpad(str, n, ' ');
    }

    public static String cpad(String str, int n, char c) {
        if (str == null) {
            return "";
        }
        carryReturn = true;
        StringBuffer pad = new StringBuffer();
        str = str.trim();
        if (n >= len(str)) {
            for (int i = 0; i < (n - len(str)) / 2; i++) {
                pad.append(c);
            }
            pad.append(str);
            for (int i = 0; i < (n - len(str) + 1) / 2; i++) {
                pad.append(c);
            }

        } else {
            pad.append(str.substring(0, n));
        }
        return pad.toString();
    }

    /**
     * Devuelve la longitud del valor convertido a string
     * 
     * @param value
     * @return devuelve un entero
     */
    public static int len(final Object value) {
        return TemplateUtil.string(value).length();
    }

    public static String lpad(String str, int n, char c) {
        carryReturn = true;
        StringBuffer pad = new StringBuffer();
        for (int i = 0; i < n; i++) {
            pad.append(c);
        }
        if (str == null) {
            return pad.toString();
        } else {
            pad.append(str.trim());
            return pad.substring(pad.length() - n);
        }
    }

    public static String rpad(String str, int n) {
        if (str == null) {
            return "";
        }
        carryReturn = true;
        return rpad(str, n, ' ');
    }

    public static String rpad(String str, int n, char c) {
        carryReturn = true;
        StringBuffer pad = new StringBuffer();
        for (int i = 0; i < n; i++) {
            pad.append(c);
        }
        if (str == null) {
            return pad.toString();
        } else {
            pad.insert(0, str);
            return pad.substring(0, n);
        }
    }

    public static String param(final Object value) {
        return TemplateUtil.param(value);
    }

    public static String datoCondicional(final Object condicion, final String dato) {
        if (condicion == null) {
            return "";
        }
        if (dato == null) {
            return "";
        }
        if ((condicion instanceof Boolean && (Boolean) condicion)) {
            carryReturn = true;
            return dato;
        } else {
            return "";
        }
    }

    public static String acumulaPlan(final Object value) {
        TemplateUtil.acumulaPlan(value);
        return "";
    }

    public static String imprimePlan() {
        String plan = TemplateUtil.imprimePlan();
        if (!plan.isEmpty()) {
            carryReturn = true;
        }
        return plan;
    }
}
