/*
 * Holds the summary of a purchase in two independent groups. The first is header values (supplier,
 * line count, units, total, percentage and payment date) that callers set directly. The second is
 * per-status statistics where each status has a constant label d, a line counter l, a quantity sum
 * c and an amount sum i. The statistic fields start as null, so resetRP must run before any add
 * method. After that, callers add one line at a time to the matching status and read the sums
 * through the getters.
 */
package com.brinovik.ftpos.plugin.compras;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Clase simple para contener los totales de una compra.
 *
 */ 
public class TotalesCompras {
	/** El nombre del proveedor; simple para acceso rapido */
	private String proveedorNombre;
	/** El proveedor. */
	private Entidad proveedor;
	/** Cantidad de lineas o items. */
	private Long lineas;
	/** Cantidad de unidades */
	private BigDecimal unidades;
	/** Total a pagar */
	private BigDecimal total;
	/** Porcentaje */
	private BigDecimal porcentaje;
	/** Cuando vamos a pagar la  compra*/
	private Calendar fechaPago;
	
	
	/**
	 * Fixed display labels; each one pairs with the l, c and i fields that share its suffix.
	 */
	private final String dTotal = "TOTAL";
	private final String dARecibir = "A RECIBIR";
	private final String dRecibidoParcial = "RECIBIDO PARCIAL";
	private final String dRecibidoTotal = "RECIBIDO TOTAL";
	private final String dPendiente = "PENDIENTE";
	private final String dFaltante = "FALTANTE";
	private final String dFacturado = "FACTURADO";
	
	/** Estadistica */
	private Integer lTotal;
	/**
	 * The l fields count lines, and each add method except addReclamo and addResuelta raises its
	 * counter by exactly one.
	 */
	private Integer lARecibir;
	private Integer lRecibidoParcial;
	private Integer lRecibidoTotal;
	private Integer lPendiente;
	private Integer lFaltante;
	private Integer lFacturado;
	/** Estadistica */
	private BigDecimal cTotal;
	/**
	 * The c fields accumulate unit quantities per status.
	 */
	private BigDecimal cARecibir;
	private BigDecimal cRecibidoParcial;
	private BigDecimal cRecibidoTotal;
	private BigDecimal cPendiente;
	private BigDecimal cFaltante;
	private BigDecimal cFacturado;
	/** Estadistica */
	private BigDecimal iTotal;
	/**
	 * The i fields accumulate amounts per status.
	 */
	private BigDecimal iARecibir;
	private BigDecimal iRecibidoParcial;
	private BigDecimal iRecibidoTotal;
	private BigDecimal iPendiente;
	private BigDecimal iFaltante;
	private BigDecimal iFacturado;

	/**
	 * Puts every counter back to zero, including the reclamo and resuelta sums declared further
	 * down. Calling it again clears the statistics of a previous purchase. The header fields set
	 * through setters are not touched.
	 */
	public void resetRP(){
		lTotal = 0;
		lARecibir = 0;
		lRecibidoParcial = 0;
		lRecibidoTotal = 0;
		lPendiente = 0;
		lFaltante = 0;
		lFacturado = 0;
		cTotal = BigDecimal.ZERO;
		cARecibir = BigDecimal.ZERO;
		cRecibidoParcial = BigDecimal.ZERO;
		cRecibidoTotal = BigDecimal.ZERO;
		cPendiente = BigDecimal.ZERO;
		cFaltante = BigDecimal.ZERO;
		cFacturado = BigDecimal.ZERO;
		cReclamo = BigDecimal.ZERO;
		cResuelta = BigDecimal.ZERO;
		iTotal = BigDecimal.ZERO;
		iARecibir = BigDecimal.ZERO;
		iRecibidoParcial = BigDecimal.ZERO;
		iRecibidoTotal = BigDecimal.ZERO;
		iPendiente = BigDecimal.ZERO;
		iFaltante = BigDecimal.ZERO;
		iFacturado = BigDecimal.ZERO;
		iReclamo = BigDecimal.ZERO;
		iResuelta = BigDecimal.ZERO;
	}
	
	
	/**
	 * Unlike the other add methods, the arguments are not passed through
	 * BigDecimalUtils.nullValue, so a null quantity or amount makes add throw
	 * NullPointerException.
	 */
	public void addTotal(BigDecimal cantUnidades, BigDecimal importe){
		lTotal = lTotal+1; 
		cTotal = cTotal.add(cantUnidades);
		iTotal = iTotal.add(importe);
	}
	/**
	 * Example: after resetRP, addARecibir(5, 100) followed by addARecibir(3, 40) leaves lARecibir
	 * at 2, cARecibir at 8 and iARecibir at 140.
	 */
	public void addARecibir(BigDecimal cantUnidades, BigDecimal importe){
		lARecibir =  lARecibir+1;
		cARecibir = cARecibir.add(BigDecimalUtils.nullValue(cantUnidades));
		iARecibir = iARecibir.add(BigDecimalUtils.nullValue(importe));
	}
	public void addRecibidoParcial(BigDecimal cantUnidades, BigDecimal importe){
		lRecibidoParcial =  lRecibidoParcial+1;
		cRecibidoParcial = cRecibidoParcial.add(BigDecimalUtils.nullValue(cantUnidades));
		iRecibidoParcial = iRecibidoParcial.add(BigDecimalUtils.nullValue(importe));
	}
	public void addRecibidoTotal(BigDecimal cantUnidades, BigDecimal importe){
		lRecibidoTotal = lRecibidoTotal+1;
		cRecibidoTotal = cRecibidoTotal.add(BigDecimalUtils.nullValue(cantUnidades));
		iRecibidoTotal = iRecibidoTotal.add(BigDecimalUtils.nullValue(importe));
	}
	public void addPendiente(BigDecimal cantUnidades, BigDecimal importe){
		lPendiente = lPendiente+1;
		cPendiente = cPendiente.add(BigDecimalUtils.nullValue(cantUnidades));
		iPendiente = iPendiente.add(BigDecimalUtils.nullValue(importe));
	}
	public void addFaltante(BigDecimal cantUnidades, BigDecimal importe){
		this.lFaltante = this.lFaltante + 1;
		this.cFaltante = this.cFaltante.add(BigDecimalUtils.nullValue(cantUnidades));
		iFaltante = iFaltante.add(BigDecimalUtils.nullValue(importe));
	}
	public void addFacturado(BigDecimal cantUnidades, BigDecimal importe){
		lFacturado = lFacturado+1;
		cFacturado = cFacturado.add(BigDecimalUtils.nullValue(cantUnidades));
		iFacturado = iFacturado.add(BigDecimalUtils.nullValue(importe));
	}
	
	/**
	 * Claim and resolved statuses carry a label, quantity and amount but no line counter.
	 */
	private final String dReclamo = "RECLAMO";
	private final String dResuelta = "RESUELTA";
	/** estadistica */
	private BigDecimal cReclamo;
	private BigDecimal cResuelta;
	private BigDecimal iReclamo;
	private BigDecimal iResuelta;
	/**
	 * Only the quantity and amount grow here; no line count is kept for claims.
	 */
	public void addReclamo(BigDecimal cantUnidades, BigDecimal importe){
		cReclamo =	cReclamo.add(BigDecimalUtils.nullValue(cantUnidades));
		iReclamo = iReclamo.add(BigDecimalUtils.nullValue(importe));
	}
	public void addResuelta(BigDecimal cantUnidades, BigDecimal importe){
		cResuelta = cResuelta.add(BigDecimalUtils.nullValue(cantUnidades));
		iResuelta = iResuelta.add(BigDecimalUtils.nullValue(importe));
	}
	
	/**
	 * The lineas, unidades and total values are set by callers and are not derived from the
	 * addTotal statistics.
	 */
	public Long getLineas() {
		return lineas;
	}

	public void setLineas(Long lineas) {
		this.lineas = lineas;
	}

	public BigDecimal getUnidades() {
		return unidades;
	}

	public void setUnidades(BigDecimal unidades) {
		this.unidades = unidades;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public Calendar getFechaPago() {
		return fechaPago;
	}

	public void setFechaPago(Calendar fechaPago){
		this.fechaPago = fechaPago;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setPorcentaje(BigDecimal porcentaje) {
		this.porcentaje = porcentaje;
	}
	
	public BigDecimal getPorcentaje(){
		return porcentaje;
	}

	public String getProveedorNombre() {
		return proveedorNombre;
	}

	/**
	 * Setting the name alone can leave it out of step with proveedor, which setProveedor
	 * overwrites.
	 */
	public void setProveedorNombre(String proveedorNombre) {
		this.proveedorNombre = proveedorNombre;
	}


	public Entidad getProveedor() {
		return proveedor;
	}


	/**
	 * Keeps the cached name in step with the supplier entity; a null supplier also clears the
	 * name.
	 */
	public void setProveedor(Entidad proveedor) {
		this.proveedor = proveedor;
		this.proveedorNombre = (proveedor!=null?proveedor.getNombreCorto():null);
	}


	public String getdTotal() {
		return dTotal;
	}


	public String getdARecibir() {
		return dARecibir;
	}


	public String getdRecibidoParcial() {
		return dRecibidoParcial;
	}


	public String getdRecibidoTotal() {
		return dRecibidoTotal;
	}


	public String getdPendiente() {
		return dPendiente;
	}


	public String getdFaltante() {
		return dFaltante;
	}


	public String getdFacturado() {
		return dFacturado;
	}


	public Integer getlTotal() {
		return lTotal;
	}


	public Integer getlARecibir() {
		return lARecibir;
	}


	public Integer getlRecibidoParcial() {
		return lRecibidoParcial;
	}


	public Integer getlRecibidoTotal() {
		return lRecibidoTotal;
	}


	public Integer getlPendiente() {
		return lPendiente;
	}


	public Integer getlFaltante() {
		return lFaltante;
	}


	public Integer getlFacturado() {
		return lFacturado;
	}


	public BigDecimal getcTotal() {
		return cTotal;
	}


	public BigDecimal getcARecibir() {
		return cARecibir;
	}


	public BigDecimal getcRecibidoParcial() {
		return cRecibidoParcial;
	}


	public BigDecimal getcRecibidoTotal() {
		return cRecibidoTotal;
	}


	public BigDecimal getcPendiente() {
		return cPendiente;
	}


	public BigDecimal getcFaltante() {
		return cFaltante;
	}


	public BigDecimal getcFacturado() {
		return cFacturado;
	}


	public BigDecimal getiTotal() {
		return iTotal;
	}


	public BigDecimal getiARecibir() {
		return iARecibir;
	}


	public BigDecimal getiRecibidoParcial() {
		return iRecibidoParcial;
	}


	public BigDecimal getiRecibidoTotal() {
		return iRecibidoTotal;
	}


	public BigDecimal getiPendiente() {
		return iPendiente;
	}


	public BigDecimal getiFaltante() {
		return iFaltante;
	}


	public BigDecimal getiFacturado() {
		return iFacturado;
	}


	public String getdReclamo() {
		return dReclamo;
	}


	public String getdResuelta() {
		return dResuelta;
	}


	/**
	 * Like the other statistic getters, returns null until resetRP has run.
	 */
	public BigDecimal getcReclamo() {
		return cReclamo;
	}


	public BigDecimal getcResuelta() {
		return cResuelta;
	}


	public BigDecimal getiReclamo() {
		return iReclamo;
	}


	public BigDecimal getiResuelta() {
		return iResuelta;
	}

}
