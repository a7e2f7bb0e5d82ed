package com.brinovik.ftpos.valores.importador;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Clase abstracta que representa un formateador de un valor generico encapsulado en un formato especifico.
 */
public abstract class FormateadorValorGenerico {

    /** Representa la letra A de Factura. */
    public static final String LETRA_FACTURA_A = "A";

    /** Representa un formato para las fecha. */
    protected String FORMATO_FECHA_HYPHEN = "yyyy-MM-dd";

    /** Representa un formato para las fecha. */
    protected String FORMATO_FECHA_SLASH = "dd/MM/yyyy";

    /** Representa el identificador numerico de un comprobante en un archivo de formato. */
    protected Integer IDCBTE;

    /** Representa el codigo externo del cliente que emitio un comprobante. */
    protected Integer CODIGO_EXTERNO_CLIENTE;

    /** Representa la entidad que emitio el comprobante. */
    protected Integer ENTIDAD;

    /** Representa la entidad que emitio el comprobante de gasto a la entidad del valor. */
    protected Integer ENTIDAD2;

    /** Representa el tipo de IVA. */
    protected Integer TIPO_IVA;

    /** Representa el tipo de documento del receptor. */
    protected Integer TIPO_DOCUMENTO;

    /** Representa el cuit del emisor del comprobante. */
    protected Integer CUIT;

    /** Representa el tipo del valor. */
    protected Integer TIPO_VALOR;

    /** Representa el punto de venta usado para la emision del comprobante. */
    protected Integer PTO_VTA;

    /** Representa el domicilio fiscal de la entidad del comprobante. */
    protected Integer DOMICILIO_FISCAL;

    /** Representa el email del receptor del comprobante. */
    protected Integer EMAIL;

    /** Represente la fecha de creacion del comprobante. */
    protected Integer FECHA;

    /** Representa el nro de comprobante del valor. */
    protected Integer NRO_COMPROBANTE;

    /** Representa el identificador numerico de un concepto de un comprobante en un archivo de formato. */
    protected Integer IDCBTECONCEPTO;

    /** Representa la cantidad de un concepto generico de un comprobante en un archivo de formato. */
    protected Integer CANTIDAD;

    /** Representa el detalle o descripcion de un concepto generico de un comprobante en un archivo de formato. */
    protected Integer CONCEPTO;

    /** Representa el precio unitario de un concepto generico de un comprobante en un archivo de formato. */
    protected Integer PRECIO_UNITARIO;

    /** Representa 5 valores. */
    protected Integer CINCO;

    /** Representa la letra de un comprobante (Factura A, Factura B, etc.). */
    protected Integer LETRA;

    /** Representa el concepto del comprobante Total Grabado. */
    protected Integer CONCEPTO_TOTAL_GRABADO;

    /** Representa el concepto del comprobante Total Exento. */
    protected Integer CONCEPTO_TOTAL_EXENTO;

    /** Representa el concepto del comprobante IVA 21 %. */
    protected Integer CONCEPTO_IVA_21;

    /** Representa el concepto del comprobante Percepcion Iva. */
    protected Integer CONCEPTO_PERCEPCION_IVA;

    /** Representa el concepto del comprobante Total IIBB. */
    protected Integer CONCEPTO_TOTAL_IIBB;

    /** Representa el concepto del comprobante Total Comprobante. */
    protected Integer CONCEPTO_TOTAL_COMPROBANTE;

    /** Representa el numero de pedido del comprobante. */
    protected Integer NUMERO_PEDIDO;

    /** Representa el numero de autorizacion del comprobante. */
    protected Integer AUTORIZACION;

    /** Represente la fecha de autorizacion del comprobante. */
    protected Integer FECHA_AUTORIZACION;

    /** Representa el nombre de la entidad del comprobante. */
    protected Integer NOMBRE;

    /** Representa el identificador del impuesto especificado en un comprobante. */
    protected Integer IMPUESTO_ID;

    /** Representa el importe de un impuesto especificado en un comprobante. */
    protected Integer IMPUESTO_IMPORTE;

    /** Representa el codigo externo de la entidad del comprobante. */
    protected Integer CODIGO_EXTERNO;

    /** Representa la codificacion del comprobante. */
    protected Integer CODIFICACION;

    /** Representa el codigo externo del origen. */
    protected Integer CODIGO_EXTERNO_NODO_CREACION;

    /** Representa el numero de cuota del comprobante. */
    protected Integer CUOTA;

    /** Representa la factura de gasto del comprobante. */
    protected Integer GASTO;

    /** Representa el concepto Gastos del comprobante. */
    protected Integer CONCEPTO_GASTOS;

    /** Representa el concepto Otros Descuentos de un comprobante. */
    protected Integer CONCEPTO_OTROS_DESCUENTOS;

    /** Representa el porcentaje de Otros Descuentos de un comprobante. */
    protected Integer PORCIENTO;

    /** Representa el concepto de bonificacion de un comprobante. */
    protected Integer CONCEPTO_BONIFICACION;

    /** Representa el concepto de Debito de un comprobante. */
    protected Integer CONCEPTO_DEBITO;

    /** Representa el concepto de Credito de un comprobante. */
    protected Integer CONCEPTO_CREDITO;

    /** Representa el concepto de Nota de Credito de un comprobante. */
    protected Integer CONCEPTO_NOTA_CREDITO;

    /** Representa la cantidad de impuestos. */
    protected Integer IMPUESTOS;

    /** Representa la auditoria de la app origen. */
    protected Integer AUDITORIA;

    /** Representa si el comprobante fue un cesion de otro comprobante. */
    protected Integer CESION;

    /** Representa el total neto, es el monto mas el iva, de un comprobante. */
    protected Integer TOTAL_NETO;

    /** Representa el total del comprobante de liquidacion de obra social. */
    protected Integer TOTAL_COMP_LIQUIDACION_OS;

    /** Representa la fecha del retiro del comprobante. */
    protected Integer FECHA_RETIRO;

    /** Representa el tipo de movimiento. */
    protected Integer TIPO_MOVIMIENTO;

    /** Representa el tipo de comprobante del comprobante. */
    protected Integer TIPO_COMPROBANTE;

    /** Representa el concepto Gastos Con Comprobante del comprobante. */
    protected Integer CONCEPTO_GASTOS_CON_COMPROBANTE;

    /** Representa el codigo del plan. */
    protected Integer CODIGO_PLAN;

    /** Representa el periodo. */
    protected Integer PERIODO;

    /** Representa el concepto Bonificacion Externa del comprobante. */
    protected Integer CONCEPTO_BONIFICACION_EXTERNA;

    /** Representa el concepto Total Bruto del comprobante. */
    protected Integer CONCEPTO_TOTAL_BRUTO;

    /** Representa el concepto Total Neto del comprobante. */
    protected Integer CONCEPTO_TOTAL_NETO;

    /** Representa el nodo de creacion del comprobante. */
    protected Integer NODO_CREACION;

    /** Representa el separador de los campos del CSV. */
    protected char SEPARATOR;

    /** Representa el importe del comprobante. */
    protected Integer IMPORTE_COMPROBANTE;

    /** Representa la fecha de emision del comprobante. */
    protected Integer FECHA_EMISION;

    /** Representa el cuit del Emisor A. */
    protected Integer ENTIDAD_CUIT_A;

    /** Representa el cuit del Emisor B. */
    protected Integer ENTIDAD_CUIT_B;

    /** Representa la entidad agrupadora de un comprobante. */
    protected Integer ENTIDAD_AGRUPADORA;

    /** Representa el receptor del comprobante. */
    protected Integer RECEPTOR;

    /** Representa las observaciones del comprobante. */
    protected Integer OBSERVACIONES;

    /** Representa el codigo externo de la segunda entidad del comprobante. */
    protected Integer ENTIDAD2_CODIGO;

    /** Representa el codigo externo del recibo del comprobante. */
    protected Integer CODIGO_EXTERNO_RECIBO;

    /** Representa la codificacion del recibo del comprobante. */
    protected Integer CODIFICACION_RECIBO;

    /** Representa el nombre del gasto del comprobante. */
    protected Integer NOMBRE_GASTO;

    /** Representa la descripcion del gasto del comprobante. */
    protected Integer DESCRIPCION_GASTO;

    /** Representa el importe del gasto del comprobante. */
    protected Integer IMPORTE_GASTO;

    /** Representa el total facturado del comprobante. */
    protected Integer TOTAL_FACTURADO;

    /** Representa el total a cargo del comprobante. */
    protected Integer TOTAL_A_CARGO;

    /** Representa la bonificacion del comprobante. */
    protected Integer BONIFICACION;

    /** Representa el codigo externo de la obra social del comprobante. */
    protected Integer CODIGO_OS;

    /** Representa el logger de la aplicacion. */
    protected final Logger logger = Logger.getLogger(getClass());

    /** StreamReader del archivo a procesar. */
    protected InputStream inputStream;

    /**
     * Source of every lookup in crearNodo, crearValorConcepto and the session node helpers. It is
     * not checked for null here, so those helpers need a non-null manager.
     */
    protected ImportadorManager importadorManager;

    /**
     * Metodo constructor.
     *
     * @param inputStream input stream
     */
    public FormateadorValorGenerico(InputStream inputStream, ImportadorManager importadorManager) {
        this.inputStream = inputStream;
        this.importadorManager = importadorManager;
        // init runs after both fields are set but before any subclass constructor body or subclass
        // field initializer, so an override may rely only on state declared in this class.
        init();
    }

    /**
     * Metodo utilizado para inicializar los indices de las columnas de un archivo.
     */
    public void init() {
        // Default implementation
    }

    /**
     * Metodo utilizado para obtener el valor de un registro.
     *
     * @param record record
     *
     * @return Valor
     */
    protected abstract <T extends ValorGenerico> T obtenerValor(CSVRecord record);

    /**
     * Metodo utilizado para obtener y agregar en una lista los valores de un archivo formateado.
     *
     * @param valoresFormateados valoresFormateados
     *
     * @return valores
     */
    public abstract Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valoresFormateados);

    /**
     * Metodo utilizado para procesar un archivo, una vez reconocido el formato.
     *
     * @return List<? extends ValorGenerico>
     */
    public List<? extends ValorGenerico> procesarArchivo() {
        List<? extends ValorGenerico> valores = new ArrayList<>();

        // A null stream yields null, not an empty list, so callers must tell "no input" apart from
        // "no rows".
        if (inputStream == null) {
            return null;
        }

        // InputStreamReader here decodes with the platform default charset, so non-ASCII text in
        // the file is read according to the JVM settings.
        Reader reader = new InputStreamReader(inputStream);

        CSVParser csvParser;
        try {
            // The whole input is copied to a temporary file, with every separator rewritten to
            // the delimiter, before it is parsed.
            File file = convertirReaderEnArchivo(reader);

            Reader fileReader = new FileReader(file);

            csvParser = CSVParser.parse(fileReader, CSVFormat.DEFAULT.withDelimiter(getDelimitador()));

            file.delete();

            // Only IOException is caught below. A NumberFormatException from convertirAnumero
            // raised while building the values propagates to the caller.
            valores = crearValoresGenericos(csvParser);
        }
        catch (IOException excepcion) {
            // On an IOException the trace is printed and the empty list created above is returned.
            excepcion.printStackTrace();
        }

        return valores;
    }


    /**
     * Metodo utilizado para crear los valores genericos.
     *
     * @param csvParser csvParser
     *
     * @return List<? extends Valor>
     */
    public List<? extends ValorGenerico> crearValoresGenericos(CSVParser csvParser) {
        List<? extends ValorGenerico> valores = new ArrayList<>();
        // Every record becomes a value, in file order. An empty input gives an empty list.
        for (CSVRecord csvRecord : csvParser) {
            StringBuilder rowData = new StringBuilder();
            for (String columnValue : csvRecord) {
                rowData.append(columnValue).append(", ");
            }
            if (rowData.length() > 0) {
                rowData.setLength(rowData.length() - 2);
            }
            valores.add(obtenerValor(csvRecord));
        }
        return valores;

    }

    /**
     * Copia el contenido del reader a un archivo temporal, reemplazando el separador por el delimitador.
     *
     * @param reader reader
     *
     * @return File
     *
     * @throws IOException IOException
     */
    public File convertirReaderEnArchivo(Reader reader) throws IOException {
        // The temporary file is created in the default temporary directory. Deleting it is the
        // caller's job, as procesarArchivo does.
        File archivo = File.createTempFile("temp", null);

        try (FileWriter escritor = new FileWriter(archivo)) {
            char[] buffer = new char[1024];
            StringBuilder sb = new StringBuilder();

            int caracteresLeidos;
            // The entire content is held in sb before anything is written, so memory use grows
            // with the file size.
            while ((caracteresLeidos = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, caracteresLeidos);
            }
            // This is a plain text replacement that also applies inside quoted fields. With
            // getSeparador() returning "," and a ';' delimiter, the line "1,A;x" becomes "1;A;x",
            // which splits into three fields. Existing ';' characters stay, so the input may
            // mix both separators.
            String contenidoReemplazado = sb.toString().replace(getSeparador(), String.valueOf(getDelimitador()));
            escritor.write(contenidoReemplazado);
        }

        return archivo;
    }

    /**
     * Metodo utilizado para obtener una fecha en base a un String.
     *
     * @param fechaEmision fechaEmision
     * @param formatoFecha formatoFecha
     *
     * @return Calendar
     *
     * @throws ParseException ParseException
     */
    public Calendar getFecha(String fechaEmision, String formatoFecha) throws ParseException {
        return DateUtils.getCalendarFromStringWithFormat(fechaEmision, formatoFecha);
    }

    /**
     * Metodo utilizado para convertir un importe en String a BigDecimal.
     *
     * @param importeMonto importeMonto
     *
     * @return BigDecimal
     *
     * @throws NumberFormatException NumberFormatException
     */
    protected BigDecimal convertirAnumero(String importeMonto) {
        // Null, empty and whitespace-only text count as zero rather than as an error.
        if (StringUtils.isBlank(importeMonto)) {
            return BigDecimal.ZERO;
        }
        try {
            // After trimming, only plain decimal notation with '.' is accepted. " 12.50 " gives
            // 12.50, while "1.234,56" or "12,5" throw.
            return new BigDecimal(importeMonto.trim());
        }
        catch (NumberFormatException e) {
            String mensaje = "No se pudo parsear el importe del valor: string no v\u00e1lido para conversi\u00f3n a BigDecimal.";
            this.logger.error(mensaje);
            // The rethrown message does not include the offending text, and the original exception
            // is not chained.
            throw new NumberFormatException(mensaje);
        }
    }

    /**
     * Metodo utilizado para obtener el nodo de creacion.
     *
     * @param valorGenerico valorGenerico
     *
     * @return Nodo
     */
    public Nodo crearNodo(ValorGenerico valorGenerico) {
        // A new Nodo is built from the record's node name and external code rather than looked up
        // by that code.
        Nodo nodo = new Nodo();
        nodo.setNombre(valorGenerico.getNodoCreacion());
        nodo.setCodigoExterno(valorGenerico.getCodigoExternoNodoCreacion());
        // The node type is fetched on every call, that is, once per imported record.
        TipoEntidad tipoEntidad = importadorManager.getGenericEntidadManager().getTipoEntidadManager()
                .findById(TipoEntidad.ID_NODOS);
        nodo.setTipoEntidad(tipoEntidad);
        return nodo;
    }

    /**
     * Metodo utilizado para crear un valor de tipo concepto.
     *
     * @param valor                valor
     * @param montoConcepto        montoConcepto
     * @param subtipoValorConcepto subtipoValorConcepto
     *
     * @return ValorConcepto
     */
    public ValorConcepto crearValorConcepto(Valor valor, BigDecimal montoConcepto, Long subtipoValorConcepto) {
        SubTipoValorCpto subTipoValorCpto = importadorManager.getConceptoManager()
                .findById(subtipoValorConcepto);
        return new ValorConcepto(valor, subTipoValorCpto, montoConcepto);
    }

    /**
     * Metodo utilizado para obtener el nodo de la sesion actual.
     *
     * @return nodo
     */
    public Nodo obtenerNodoSesion() {
        return importadorManager.getNodoManager().getNodoSesion();
    }

    /**
     * Metodo utilizado para obtener los nodos padres del nodo de la sesion.
     *
     * @return List<Nodo>
     */
    public List<Nodo> obtenerNodosPadres() {
        return importadorManager.getNodoManager().getParentNodes(obtenerNodoSesion());
    }

    /**
     * Metodo utilizado para obtener los nodos padres e hijos del nodo de la sesion.
     *
     * @return List<Nodo>
     */
    public List<Nodo> obtenerNodosPadresEhijos() {
        return importadorManager.getNodoManager().getParentAndChildrenNodes(obtenerNodoSesion());
    }

    /**
     * Metodo utilizado crear un ValorConcepto dummy.
     *
     * @param valor              valor
     * @param montoGrabado       montoGrabado
     * @param descripcionColumna descripcionColumna
     * @param numeroColumna      numeroColumna
     *
     * @return ValorConcepto
     */
    public static ValorConcepto crearValorConceptoDummy(Valor valor, BigDecimal montoGrabado, String descripcionColumna,
                                                        long numeroColumna) {
        // A synthetic subtype is used instead of a stored one, so no lookup is made.
        SubTipoValorCpto subTipoValorCpto = crearSubTipoValorCptoDummy(descripcionColumna, numeroColumna);
        return new ValorConcepto(valor, subTipoValorCpto, montoGrabado);
    }

    /**
     * Metodo utilizado para crear un SubTipoValorCpto dummy.
     *
     * @param descripcionColumna descripcionColumna
     * @param numeroColumna      numeroColumna
     *
     * @return SubTipoValorCpto
     */
    public static SubTipoValorCpto crearSubTipoValorCptoDummy(String descripcionColumna, long numeroColumna) {
        SubTipoValorCpto subTipoValorCptoDummy = new SubTipoValorCpto();
        subTipoValorCptoDummy.setDescripcion(descripcionColumna);
        subTipoValorCptoDummy.setNombre("COLUMNA");
        // setId must run before crearConceptoDummy, which reads the id for its description. Column
        // 10 gives id 10, order 10 and the concept description "COLUMNA 10".
        subTipoValorCptoDummy.setId(numeroColumna);
        subTipoValorCptoDummy.setOrden(numeroColumna);
        crearConceptoDummy(subTipoValorCptoDummy);
        return subTipoValorCptoDummy;
    }

    /**
     * Metodo utilizado para crear un ConceptoBase dummy.
     *
     * @param subTipoValorCptoDummy subTipoValorCptoDummy
     */
    public static void crearConceptoDummy(SubTipoValorCpto subTipoValorCptoDummy) {
        ConceptoBase conceptoDummy = new ConceptoBase();
        // Every synthetic concept shares id 999 and the name "CONCEPTO"; only the description
        // tells them apart.
        conceptoDummy.setId(999L);
        conceptoDummy.setNombre("CONCEPTO");
        conceptoDummy.setDescripcion(new StringBuilder("COLUMNA ").append(subTipoValorCptoDummy.getId()).toString());
        subTipoValorCptoDummy.setConcepto(conceptoDummy);
    }

    /**
     * Metodo utilizado para verificar si el registro tiene exactamente la cantidad de columnas indicada.
     *
     * @param record                  record
     * @param cantidadColumnasValidas cantidadColumnasValidas
     *
     * @return boolean
     */
    public static boolean sonColumnasValidas(CSVRecord record, int cantidadColumnasValidas) {
        // This is an exact match: fewer columns and more columns than expected both return false.
        if (record.size() != cantidadColumnasValidas) {
            return false;
        }
        return true;
    }


    /**
     * Metodo utilizado para devolver el delimitador del valor. El default es una ",".
     *
     * @return ","
     */
    public char getDelimitador() {
        // Used as the parser delimiter. When it returns ';', fields split on both ',' and ';'
        // because convertirReaderEnArchivo rewrites the separator.
        return ',';
    }

    /**
     * Metodo utilizado para devolver el separador del valor
     *
     * @return ","
     */
    public String getSeparador() {
        // This text is replaced by the delimiter in convertirReaderEnArchivo before parsing.
        // Overriding it changes which characters split fields when the delimiter is ';'.
        return ",";
    }
}
