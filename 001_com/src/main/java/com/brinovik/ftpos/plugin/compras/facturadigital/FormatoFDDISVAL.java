package com.brinovik.ftpos.plugin.compras.facturadigital;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Utiliza la clase {@link FormatoFD} como base. El archivo de facturas digital tiene un formato similar
 * al est&aacute;ndar SUR. A diferencia de estos este tiene en la primer linea del archivo los t&iacute;tulos
 * de las respectivas columnas.
 */
public class FormatoFDDISVAL extends FormatoFD {

    /**
     * Constructor del ancestro.
     * 
     * @param coreManager el manager utilizado para interactuar con la base de datos.
     */
    public FormatoFDDISVAL(ICoreManager coreManager, EntidadThin entidad) {
        super(coreManager, entidad);
    }

    /**
     * @see FormatoFD#generarValoresFD(com.brinovik.ftpos.app.manager.ILocalSession).
     */
    @Override
    public List<Operacion> generarValoresFD(ILocalSession localSession) {
        // Each file is parsed on its own and only the operations it yields are added, so one
        // unreadable file does not stop the rest.
        List<File> facturas = getArchivosFacDigAProcesar();
        List<Operacion> operacionesFD = new ArrayList<Operacion>(facturas.size());
        for (File file : facturas) {
            List<Operacion> facturasDelArchivo = procesarArchivoFDSUR(file);
            if (facturasDelArchivo.size() > 0) {
                operacionesFD.addAll(facturasDelArchivo);
            }
        }
        return operacionesFD;
    }

    /**
     * Procesa una factura digital con formato SUR. Para cada factura existe un encabezado y n bodys (uno por
     * cada producto vendido).
     * 
     * @param archivoFD el archivo a procesar.
     * @return las operaciones que fueron encontradas en el archivo.
     */
    private List<Operacion> procesarArchivoFDSUR(File archivoFD) {
        List<Operacion> operacionesFD = new ArrayList<Operacion>();
        String linea = null;
        Operacion opFactura = null;
        boolean detalleOK = false;

        try {
            FileReader fr = new FileReader(archivoFD);
            BufferedReader br = new BufferedReader(fr);
            try {
                // A BufferedReader reset with no mark set throws IOException. That exception is
                // ignored here, so reading then continues from wherever the reader stands.
                while (br.ready()) {
                    try {
                        br.reset();
                    } catch (IOException ioe1) {
                        //NOP
                    }
                    linea = br.readLine();
                    opFactura = leerHeaderFacturaDigital(linea);
                    // A line that does not give a header is skipped, and the next line is tried as
                    // a header.
                    if (opFactura == null) {
                        continue;
                    } else {
                        detalleOK = leerDetallesFacturaDigital(opFactura.getComprobante(), br);
                        // An operation is kept only when its detail lines were read successfully.
                        if (!detalleOK) {
                            continue;
                        } else {
                            operacionesFD.add(opFactura);
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                logger.error(ex);
            } finally {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }

        return operacionesFD;
    }

    /**
     * @see FormatoFD#seguirLeyendoDetalles(java.lang.String[])
     */
    @Override
    protected boolean seguirLeyendoDetalles(String[] values) {
        // Detail reading goes on only while the first field is exactly "D", with no trimming and
        // case-sensitive.
        return "D".equals(values[BODY_TIPO_REGISTRO]);
    }

    /**
     * @see FormatoFD#init()
     */
    @Override
    protected void init() {
        // Fields are tab separated, and dates follow the ddMMyyyy pattern.
        SEPARADOR = "\t";
        FORMATO_FECHA = "ddMMyyyy";

        // A header needs at least 13 fields, at indices 0 to 12.
        HEAD_CANT_CAMPOS = 13;
        HEAD_TIPO_COMPROBANTE = 0;
        HEAD_CODIGO_CLIENTE = 1;
        HEAD_NUMERO_COMPROBANTE = 2;
        HEAD_NOMBRE_CLIENTE = 3;
        HEAD_MODELO_COMPROBANTE = 4; // Codigo Operador
        HEAD_TOTAL_NETO_ITEMS_GRAVADO_1 = 5;
        HEAD_TOTAL_EXENTO = 6;
        HEAD_IVA_21 = 7;
        HEAD_PERCEPCION_IVA = 8;
        HEAD_TOTAL_IIBB = 9;
        HEAD_TOTAL_COMPROBANTE = 10;
        HEAD_FECHA_EMISION = 11;
        HEAD_FECHA_VENCIMIENTO = 11; // No hay fecha de vencimiento se pone en la misma que la de emision
        HEAD_NUMERO_PEDIDO = 12;

        // A detail line needs at least 11 fields, at indices 0 to 10.
        BODY_CANT_CAMPOS = 11;
        BODY_TIPO_REGISTRO = 0; // D
        BODY_CODIGO_CLIENTE = 1;
        BODY_NUMERO_COMPROBANTE = 2;
        BODY_CONDICION_FISCAL = 3;
        BODY_CODIGO_BARRA = 4;
        BODY_PRODUCTO = 5;
        BODY_TIPO_IVA = 6;
        BODY_CANTIDAD = 7;
        BODY_PRECIO = 8;
        BODY_PRECIO_PUBLICO = 9;
        BODY_TOTAL_ITEM = 10;
    }

    /**
     * @see FormatoFD#verificarFormatoHead()
     */
    @Override
    protected boolean verificarFormatoHead() {
        // The result is inverted: false means the header is valid, with at least 13 fields and the
        // first field exactly "C". True means a format error.
        if ((values.length >= HEAD_CANT_CAMPOS) && (values[HEAD_TIPO_COMPROBANTE].equals("C"))) {
            return false;
        }

        return true;
    }

    /**
     * @see FormatoFD#advertirErroresFormatoHead()
     */
    @Override
    protected void advertirErroresFormatoHead() {
        if (!(values.length >= HEAD_CANT_CAMPOS)) {
            logger.error(new StringBuilder("La cabecera tiene menos de ").append(HEAD_CANT_CAMPOS.toString()).append(" elementos").toString());
        }
        if (!values[HEAD_TIPO_COMPROBANTE].equals("C")) {
            logger.error("El registro de cabecera tiene que comenzar con una letra C");
        }
    }

    /**
     * @see FormatoFD#getObservaciones()
     */
    @Override
    protected String getObservaciones() {
        StringBuilder sbObservaciones = new StringBuilder();
        sbObservaciones.append("Codigo Cliente : ").append(getValueOrDefault(HEAD_CODIGO_CLIENTE, "N/A").trim()).append("; ").append("Nombre Cliente : ")
                .append(getValueOrDefault(HEAD_NOMBRE_CLIENTE, "N/A").trim()).append("; ").append("Código Operador : ")
                .append(getValueOrDefault(HEAD_MODELO_COMPROBANTE, "N/A").trim()).append("; ").append("Número Pedido : ")
                .append(getValueOrDefault(HEAD_NUMERO_PEDIDO, "N/A").trim());
        return sbObservaciones.toString();
    }

    /**
     * Returns the default when the array is null, the index is out of range or the field is null,
     * so the observations never fail on a short line.
     */
    private String getValueOrDefault(int index, String defaultValue) {
        return (values != null && index >= 0 && index < values.length && values[index] != null) ? values[index] : defaultValue;
    }

    /**
     * @see FormatoFD#getLetraComprobante()
     */
    @Override
    protected String getLetraComprobante() {
        // A blank value gives " ". A single character is returned as is. Lengths 2 to 4 give " ".
        // From length 5 up, the fifth character is used, e.g. "0001A00001234" gives "A".
        String letra = " "; // comprobante invalido
        String comprobante = values[HEAD_NUMERO_COMPROBANTE];
        if (StringUtils.isBlank(comprobante)) {
            return letra; // comprobante invalido
        } else if (comprobante.length() == 1) {
            return comprobante;
        } else if (comprobante.length() >= 5) {
            letra = comprobante.substring(4, 5);
        }
        return letra;
    }

    /**
     * @see FormatoFD#getNumeroComprobante()
     */
    @Override
    protected String getNumeroComprobante() {
        String numeroComprobante = "";
        String comprobante = values[HEAD_NUMERO_COMPROBANTE];
        if (StringUtils.isBlank(comprobante)) {
            return numeroComprobante; // comprobante invalido
        } else if (comprobante.length() == 13) {
            numeroComprobante = comprobante.substring(0, 4) + "-" + comprobante.substring(5);
        }
        return numeroComprobante;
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
        // The result is inverted: false means a valid detail, with at least 11 fields and the
        // first field exactly "D".
        if ((values.length >= BODY_CANT_CAMPOS) && (values[BODY_TIPO_REGISTRO].equals("D"))) {
            return false;
        }
        return true;
    }

    /**
     * @see FormatoFD#advertirErroresFormatoBody()
     */
    @Override
    protected void advertirErroresFormatoBody() {
        if (!(values.length >= BODY_CANT_CAMPOS)) {
            logger.error(new StringBuilder("El detalle tiene menos de ").append(BODY_CANT_CAMPOS.toString()).append(" elementos").toString());
        }
        if (!(values[BODY_TIPO_REGISTRO].equals("D"))) {
            logger.error("Los registros de detalle tienen que comenzar con una letra D");
        }
    }

    /**
     * El fomato SUR no tiene TAX.
     * 
     * @see FormatoFD#verificarFormatoTax()
     * @return true.
     */
    @Override
    protected boolean verificarFormatoTax() {
        return true;
    }

    /**
     * @see FormatoFD#hayQueDividir()
     */
    @Override
    protected boolean hayQueDividir() {
        return true;
    }

    /**
     * @see FormatoFD#hayTitulos(java.lang.String)
     */
    @Override
    public boolean hayTitulos(String linea) {
        // Every line is reported as a title line, whatever its content.
        return true;
    }

    /**
     * Retorna el total neto gravado al 21 de la cabecera, o cero si no hay posici&oacute;n definida.
     */
    protected BigDecimal getTotalNetoGravado21() {
        // This reads valuesCabecera, not values, so the amount comes from the header fields held
        // there.
        if (HEAD_TOTAL_NETO_ITEMS_GRAVADO_1 == null)
            return BigDecimal.ZERO;
        return dameElNumero(valuesCabecera[HEAD_TOTAL_NETO_ITEMS_GRAVADO_1]);
    }

    /**
     * @see FormatoFD#setDescGravado(Valor, BigDecimal)
     */
    @Override
    protected void setDescGravado(Valor factura, BigDecimal monto) {
        // All gravado discounts go to the 21% concept, and recargos likewise below.
        setDescGravado21(factura, monto);
    }

    /**
     * @see FormatoFD#setRecargoGravado(Valor, BigDecimal)
     */
    @Override
    protected void setRecargoGravado(Valor factura, BigDecimal monto) {
        setRecargoGravado21(factura, monto);
    }

    /**
     * @see FormatoFD#sumatoriaGravNoGrav(java.util.ArrayList,
     *      java.math.BigDecimal)
     */
    @Override
    protected ArrayList<BigDecimal> sumatoriaGravNoGrav(ArrayList<BigDecimal> totalesGravNoGrav, BigDecimal monto) {
        String tipoIVA = values[BODY_TIPO_IVA];
        // A blank IVA type or a null or zero amount leaves the list unchanged, and it may still be
        // null.
        if (StringUtils.isBlank(tipoIVA) || BigDecimalUtils.nullOrZero(monto)) {
            return totalesGravNoGrav;
        }
        // The list is created on the first counted amount. Index 0 holds gravado and index 1 no
        // gravado.
        if (totalesGravNoGrav == null) {
            totalesGravNoGrav = new ArrayList<BigDecimal>();
            // Inicializo los campos en cero para poder sumar las maximas
            // recuperaciones dependiendo el monto. 0 = gravado; 1 = no
            // gravado.
            totalesGravNoGrav.add(BigDecimal.ZERO);
            totalesGravNoGrav.add(BigDecimal.ZERO);
        }

        tipoIVA = tipoIVA.trim();
        // Any type other than "0" or "1" adds nothing, e.g. 100 with "0" and 40 with "1" give
        // [100, 40].
        if (tipoIVA.equals("0")) {
            // TIPO IVA = 0 => Gravado
            totalesGravNoGrav.set(0, totalesGravNoGrav.get(0).add(monto));
        } else if (tipoIVA.equals("1")) {
            // TIPO IVA = 1 => No gravado
            totalesGravNoGrav.set(1, totalesGravNoGrav.get(1).add(monto));
        }
        return totalesGravNoGrav;
    }

    /**
     * Setea el total bruto gravado al 21 y el total bruto exento tomados de la cabecera.
     * 
     * @param totalesGravNoGrav, contiene los totales de Gravados y No gravados para el head
     * @param factura el valor que va a contener los montos.
     */
    @Override
    protected void setearDescuentosRecargos(ArrayList<BigDecimal> totalesGravNoGrav, Valor factura) {
        // Both amounts come from the header fields: gravado at 21% and exento.
        setMontoConcepto(factura, null, ConceptoBase.ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21, getTotalNetoGravado21());
        setMontoConcepto(factura, ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO, null, getTotalBrutoExentoHead());
    }

    /**
     * @see FormatoFD#setPercepcionIIBBDesdeHead(Valor)
     */
    @Override
    protected void setPercepcionIIBBDesdeHead(Valor factura) {
        setPercepcionIIBBGravado(factura, getPercepcionIIBBHead());
    }

    /**
     * @see FormatoFD#hayPercepcionIIBBporProvinciasHead()
     */
    @Override
    protected boolean hayPercepcionIIBBporProvinciasHead() {
        // The header IIBB total is set as one gravado perception, without a per-province
        // breakdown.
        return false;
    }
}
