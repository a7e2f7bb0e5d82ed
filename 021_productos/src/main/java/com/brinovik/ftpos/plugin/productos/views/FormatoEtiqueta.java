/*
 * Lists the label and report formats a user can pick, each pairing a display label with an
 * Acciones value and a ReportFormat. GenerarEtiquetasDialog groups them by output type: CSV or PDF
 * offers the seven PDF entries, TXT the two TXT ones.
 */
package com.brinovik.ftpos.plugin.productos.views;

import com.brinovik.ftpos.commons.report.IReportManager.ReportFormat;
import com.brinovik.ftpos.permisos.modelo.Acciones;

public enum FormatoEtiqueta {

	DEFAULT_FORMAT("A4 - 4x7", Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO,  ReportFormat.PDF),
	FORMAT6x4("6x4", Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO_6X4,  ReportFormat.PDF),
	FORMAT6x4ROUND("6x4 con Redondeo", Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO_6X4_CON_REDONDEO,  ReportFormat.PDF),
	FORMAT485X169("48,5 x 16,9", Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO_ETIDATA_485X169,  ReportFormat.PDF),
	FORMATROTULO("Rótulos Góndola", Acciones.RPT_GENERAR_ROTULOS_PRODUCTO,  ReportFormat.TXT),
    /**
     * Shares its Acciones value with DEFAULT_FORMAT; choosing it in the dialog clears and disables
     * the dtoRgo and legend fields.
     */
    PLANTILLAETIQUETAS("Plantilla etiquetas", Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO, ReportFormat.TXT),
    REPORTEPRECIOS("Reporte de Precios", Acciones.RPT_PRODUCTOS_PRECIOS, ReportFormat.PDF),
    FORMATOZEBRA480X250("Zebra 480x250", Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO_ZEBRA_480X250, ReportFormat.PDF),
    FORMATOZEBRA480X250SINIMPUESTOS("Zebra 480x250 sin Impuestos", Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO_SIN_IMP_ZEBRA_480X250, ReportFormat.PDF),
	;
	
	private String label;
	private Acciones accion;
	private ReportFormat reportFormat;

	private FormatoEtiqueta(String label, Acciones accion, ReportFormat reportFormat) {
		this.label = label;
		this.accion = accion;
		this.reportFormat = reportFormat;
	}
	
	public String getLabel() {
		return label;
	}
	
	public Acciones getAccion() {
		return accion;
	}
	
	public ReportFormat getReportFormat() {
		return reportFormat;
	}
	
	/**
	 * The label doubles as the key the dialog passes to Combo.setData and getData, so labels must
	 * stay distinct for getData to find the right constant.
	 */
	@Override
	public String toString() {
		return getLabel();
	}
}
