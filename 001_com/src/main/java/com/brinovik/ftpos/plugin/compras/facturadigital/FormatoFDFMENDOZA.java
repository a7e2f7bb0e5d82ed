/*
 * Reads invoice files whose fields are separated by ';', turning each header line starting with
 * "C" and the detail lines starting with "D" after it into an Operacion. init() sets the column
 * positions on the inherited index fields, which the base class and the overrides here use to read
 * the current line held in values. generarValoresFD walks every pending file through
 * procesarArchivoFDMendoza, which hands each header line to leerHeaderFacturaDigital and then lets
 * leerDetallesFacturaDigital consume detail lines from the same reader. The overrides derive item
 * prices and totals net of IVA and IIBB, and gross taxable amounts from the header taxes.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Utiliza la clase {@link FormatoFD} como base. El archivo de facturas digital tiene los campos separados por ';'.
 */
public class FormatoFDFMENDOZA extends FormatoFD {

    /**
     * Column whose first four characters are the emission point used to build the voucher number.
     */
    protected Integer HEAD_CENTRO_EMISION;
    /**
     * Column with the IIBB perception of a detail line, subtracted from the item total.
     */
    protected Integer BODY_TOTAL_IIBB;
    
    /**
     * Formato de la fecha de emisi&oacute;n.
     */
    public static final String PART_DATE_PATTERN = "yyyy-MM-dd";
    
    /**
     * Constructor del ancestro.
     * 
     * @param coreManager el manager utilizado para interactuar con la base de datos.
     */
    protected FormatoFDFMENDOZA(ICoreManager coreManager, EntidadThin entidad) {
        super(coreManager, entidad);
    }

    /**
     * @see FormatoFD#init()
     */
    @Override
    protected void init() {
        // As a regular expression the backslash makes this match one literal ';'.
        SEPARADOR = "\\;";

        HEAD_CANT_CAMPOS = 13;
        // Type, model and emission point all read column 2, so getLetraComprobante and
        // getNumeroComprobante both slice that single value.
        HEAD_TIPO_COMPROBANTE = 2;
        HEAD_MODELO_COMPROBANTE = 2; // Cod operador
        HEAD_CENTRO_EMISION = 2; // Nro local (primeros 4 digitos) 
        HEAD_NUMERO_COMPROBANTE = 1;
        HEAD_TOTAL_GRAVADO_1 = 9;
        HEAD_TOTAL_EXENTO = 8;
        HEAD_IVA_21 = 11;
        // Shares column 11 with IVA 21; getIVA105 below ignores it and returns zero.
        HEAD_IVA_105 = 11;
        HEAD_TOTAL_IIBB = 10;
        HEAD_TOTAL_COMPROBANTE = 12;
        HEAD_FECHA_EMISION = 4;

        BODY_CANT_CAMPOS = 17;
        BODY_CODIGO_BARRA = 2;
        BODY_PRODUCTO = 3;
        BODY_CANTIDAD = 12;
        BODY_MONTO_IVA = 16;
        BODY_TOTAL_ITEM = 5;
        BODY_TOTAL_IIBB = 15;
    }

    /**
     * @see FormatoFD#generarValoresFD(com.brinovik.ftpos.app.manager.ILocalSession).
     */
    @Override
    public List<Operacion> generarValoresFD(ILocalSession localSession) {
        // Called only for its effect; its return value is not kept.
        getIdTipoOperacionParaComprobante();
        List<File> facturas = getArchivosFacDigAProcesar();
        List<Operacion> operacionesFD = new ArrayList<Operacion>();
        for (File file : facturas) {
            operacionesFD.addAll(procesarArchivoFDMendoza(file));
        }
        return operacionesFD;
    }

    /**
     * Procesa una factura digital. Para cada factura existe un encabezado y n bodys (uno por cada producto vendido).
     * 
     * @param archivoFD el archivo a procesar.
     * @return las operaciones que fueron encontradas en el archivo.
     */
    public List<Operacion> procesarArchivoFDMendoza(File archivoFD) {
        List<Operacion> operacionesFD = new ArrayList<Operacion>();
        try {
            FileReader fr = new FileReader(archivoFD);
            BufferedReader br;
            try {
                br = new BufferedReader(fr);
                while (br.ready()) {
                    Operacion opFactura = null;
                    String linea = br.readLine();
                    // Checked on each pass, so whenever hayTitulos accepts the line just read, the
                    // next line is used as the header instead.
                    if (hayTitulos(linea)) {
                        linea = br.readLine();
                    }
                    opFactura = leerHeaderFacturaDigital(linea);
                    if (opFactura == null) {
                        continue;
                    } else {
                        // The details are read from the same reader, so the loop resumes after the
                        // last line they consumed.
                        boolean detalleOK = leerDetallesFacturaDigital(opFactura.getComprobante(), br);
                        if (!detalleOK) {
                            continue;
                        } else {
                            // Only operations whose header and details were both read are
                            // returned; failures are skipped without stopping the file.
                            operacionesFD.add(opFactura);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.error(ex);
            } finally {
                try {
                    // Closing the FileReader releases the file wrapped by the BufferedReader.
                    fr.close();
                } catch (IOException ioe) {
                    logger.error(ioe);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return operacionesFD;
    }

    /**
     * @see FormatoFD#setTotalBrutoGravadoDesdeHead(Valor)
     */
    @Override
    protected void setTotalBrutoGravadoDesdeHead(Valor factura) {
        // The header holds one gravado total; with IVA 21 zero it goes to 10.5, and since
        // getIVA105 here returns zero, a non-zero IVA 21 sends it to 21.
        if (BigDecimalUtils.zero(getIVA21())) {
            setTotalBrutoGravado105(factura, dameElNumero(values[HEAD_TOTAL_GRAVADO_1]));
        } else if (BigDecimalUtils.zero(getIVA105())) {
            setTotalBrutoGravado21(factura, dameElNumero(values[HEAD_TOTAL_GRAVADO_1]));
        } else {
            // Se obtiene el neto gravado a partir del monto de IVA y su alicuota
            if (BigDecimalUtils.nonZero(getIVA21())) {
                // Net derived as 100 x IVA / rate at 5 decimals, HALF_UP; IVA 21.00 gives
                // 100.00000.
                BigDecimal alicuota21 = new BigDecimal(21);
                setTotalBrutoGravado21(factura,
                                       BigDecimalUtils.BD_100.multiply(getIVA21()).divide(alicuota21, 5,
                                                                                          BigDecimal.ROUND_HALF_UP));
            }
            if (BigDecimalUtils.nonZero(getIVA105())) {
                // 10.5 is exact as a double, so this BigDecimal holds exactly 10.5; IVA 10.50
                // gives 100.00000.
                BigDecimal alicuota105 = new BigDecimal(10.5);
                setTotalBrutoGravado105(factura,
                                        BigDecimalUtils.BD_100.multiply(getIVA105()).divide(alicuota105, 5,
                                                                                            BigDecimal.ROUND_HALF_UP));
            }
        }
    }

    /**
     * @see FormatoFD#verificarFormatoHead()
     */
    @Override
    protected boolean verificarFormatoHead() {
        // Returns false when the line has exactly 13 fields and column 0 is "C", true otherwise; a
        // line with 14 fields is rejected.
        if ((values.length == HEAD_CANT_CAMPOS) && (values[0].equals("C"))) {
            return false;
        }
        return true;
    }

    /**
     * @see FormatoFD#advertirErroresFormatoHead()
     */
    @Override
    protected void advertirErroresFormatoHead() {
        // Only the field count is reported; a wrong leading letter is not logged.
        if (!(values.length == HEAD_CANT_CAMPOS)) {
            logger.error(new StringBuilder("La cabecera no tiene ").append(HEAD_CANT_CAMPOS.toString()).append(" elementos").toString());
        }
    }

    /**
     * @see FormatoFD#getObservaciones()
     */
    @Override
    protected String getObservaciones() {
        // This format adds no observations to the voucher.
        return null;
    }

    /**
     * @see FormatoFD#getLetraComprobante()
     */
    @Override
    protected String getLetraComprobante() {
        // From a column 2 value such as "0003A00001234" the letter is "A"; values shorter than
        // five characters are returned whole.
        String letra = values[HEAD_MODELO_COMPROBANTE];
        if (letra.length() >= 5) {
            letra = letra.substring(4, 5);
        }
        return letra;
    }

    /**
     * @see FormatoFD#getNumeroComprobante()
     */
    @Override
    protected String getNumeroComprobante() {
        String centroEmision = values[HEAD_CENTRO_EMISION];
        // With "0003A00001234" this takes "0003" and the number below "00001234", giving
        // "0003-00001234".
        if (centroEmision.length() >= 4) {
            centroEmision = centroEmision.substring(0, 4);
        }

        String numeroComprobante = values[HEAD_CENTRO_EMISION];
        // Values shorter than 13 characters are used whole and left-padded, so "12" yields
        // "0012-00000012".
        if (numeroComprobante.length() >= 13) {
            numeroComprobante = numeroComprobante.substring(5, 13);
        }

        return StringUtils.leftPad(centroEmision, 4, "0") + "-" + StringUtils.leftPad(numeroComprobante, 8, "0");
    }

    /**
     * En este formato se considera que la factura viene sin total bruto.
     * 
     * @see FormatoFD#tieneTotalBruto
     * @return false.
     */
    @Override
    protected boolean tieneTotalBruto() {
        return false;
    }

    /**
     * @see FormatoFD#verificarFormatoBody()
     */
    @Override
    protected boolean verificarFormatoBody() {
        // Detail lines need at least 17 fields, so extra trailing fields are accepted, unlike the
        // header check.
        if ((values.length >= BODY_CANT_CAMPOS) && (values[0].equals("D"))) {
            return false;
        }
        return true;
    }

    /**
     * @see FormatoFD#verificarFormatoTax()
     */
    @Override
    protected boolean verificarFormatoTax() {
        return false;
    }

    /**
     * @see FormatoFD#advertirErroresFormatoBody()
     */
    @Override
    protected void advertirErroresFormatoBody() {

    }

    /**
     * @see FormatoFD#seguirLeyendoDetalles(java.lang.String[])
     */
    @Override
    protected boolean seguirLeyendoDetalles(String[] values) {
        // Detail reading continues while column 0 is "D"; any other first field ends the invoice's
        // details.
        return "D".equals(values[0]);
    }

    /**
     * Retorna el precio aproximado por item, sin el IVA ni la Percepci&oacute;n de IIBB.
     * 
     * @see FormatoFD#getPrecioUnitario()
     */
    @Override
    public BigDecimal getPrecioUnitario() {
        // Item total minus IIBB minus IVA, divided by the quantity at 5 decimals HALF_UP; total
        // 121.00, IIBB 0, IVA 21.00 and quantity 2 give 50.00000. A zero quantity makes the
        // division throw ArithmeticException.
        BigDecimal precioUnitario = BigDecimal.ZERO;
        if (values[BODY_TOTAL_ITEM] != null) {
            precioUnitario = dameElNumero(values[BODY_TOTAL_ITEM]);
            if (values[BODY_TOTAL_IIBB] != null) {
                precioUnitario = precioUnitario.subtract(dameElNumero(values[BODY_TOTAL_IIBB]));
            }
            if (values[BODY_MONTO_IVA] != null) {
                precioUnitario = precioUnitario.subtract(dameElNumero(values[BODY_MONTO_IVA]));
            }
        }
        return precioUnitario.divide(this.getCantidad(), 5, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Retorna el total del item, sin el IVA ni la Percepci&oacute;n de IIBB.
     * 
     * @see FormatoFD#getTotalItem()
     */
    @Override
    public BigDecimal getTotalItem() {
        BigDecimal totalItem = BigDecimal.ZERO;
        // Same subtraction as getPrecioUnitario without dividing by quantity; the guard tests the
        // index, not the column value.
        if (BODY_TOTAL_ITEM != null) {
            totalItem = dameElNumero(values[BODY_TOTAL_ITEM]);
            if (values[BODY_TOTAL_IIBB] != null) {
                totalItem = totalItem.subtract(dameElNumero(values[BODY_TOTAL_IIBB]));
            }
            if (values[BODY_MONTO_IVA] != null) {
                totalItem = totalItem.subtract(dameElNumero(values[BODY_MONTO_IVA]));
            }
        }
        return totalItem;
    }

    @Override
    protected BigDecimal getIVA21() {
        // IVA 21 comes from header column 11 and defaults to zero when that value is null.
        BigDecimal iva21 = BigDecimal.ZERO;
        if (values[HEAD_IVA_21] != null) {
            iva21 = dameElNumero(values[HEAD_IVA_21]);
        }
        return iva21;
    }

    @Override
    protected BigDecimal getIVA105() {
        // Always zero, which makes setTotalBrutoGravadoDesdeHead assign the header gravado to 21
        // whenever IVA 21 is non-zero.
        return BigDecimal.ZERO;
    }

    /**
     * @see FormatoFD#getEmision()
     */
    @Override
    public String getEmision() {
        // The raw emission text from column 4, parsed by getFechaEmision.
        return values[HEAD_FECHA_EMISION];
    }
    
    @Override
    public Calendar getFechaEmision() throws ParseException {
        // Parsed as year-month-day separated by hyphens; a text in another layout raises
        // ParseException to the caller.
        if (HEAD_FECHA_EMISION != null) {
            return DateUtils.getCalendarFromStringWithFormat(getEmision(), PART_DATE_PATTERN);
        }
        return null;
    }

    /**
     * @see FormatoFD#hayPercepcionIIBBporProvinciasHead()
     */
    @Override
    protected boolean hayPercepcionIIBBporProvinciasHead() {
        return false;
    }
}
