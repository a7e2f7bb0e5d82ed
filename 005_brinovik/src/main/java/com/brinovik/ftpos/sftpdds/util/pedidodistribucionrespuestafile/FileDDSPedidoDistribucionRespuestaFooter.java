/*
 * Renders the closing record of the fixed-width text layout: toString writes record type 'F',
 * three totals and blank filler, each left-aligned and space-padded, giving 1+4+8+8+149 = 170
 * characters.
 */
package com.brinovik.ftpos.sftpdds.util.pedidodistribucionrespuestafile;

public class FileDDSPedidoDistribucionRespuestaFooter {

    private static final char TIPO_REGISTRO = 'F';

    private String totalDetalleLineas;
    private String totalUnidadesPedidas;
    private String totalUnidadesEnviadas;

    private final static String ESPACIO_LIBRE = "";

    public FileDDSPedidoDistribucionRespuestaFooter(String totalDetalleLineas, String totalUnidadesPedidas,
            String totalUnidadesEnviadas) {
        this.totalDetalleLineas = totalDetalleLineas;
        this.totalUnidadesPedidas = totalUnidadesPedidas;
        this.totalUnidadesEnviadas = totalUnidadesEnviadas;
    }

    @Override
    public String toString() {
        String line = "";
        line += String.format("%-1s", TIPO_REGISTRO);
        // Padding never truncates, so a five-character line total pushes every later column right
        // by one, and a null total is printed as the text null.
        line += String.format("%-4s", totalDetalleLineas);
        line += String.format("%-8s", totalUnidadesPedidas);
        line += String.format("%-8s", totalUnidadesEnviadas);
        line += String.format("%-149s", ESPACIO_LIBRE);
        return line;
    }

}
