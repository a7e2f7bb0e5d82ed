/*
 * Models one traceability event: a single traceable unit's Gtin, serial, lot and expiry as moved
 * by an operation and its value item, plus the reply data from reporting it. setUnidadTrazable
 * copies the unit's four identifying values into transient fields, and isDatosCompletos checks
 * those copies rather than the unit itself. Each event carries a one-letter traceability movement
 * code, a two-letter stock movement code and a state that starts as missing data and is tested by
 * the isEstado checks. getIndex finds the event inside its ItemValor's list by identity, and
 * equality combines the inherited check with idInterno, the unit and the item.
 */
package com.brinovik.ftweb.trazabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * El evento de trazabilidad es información referida a Gtin, N° Serie, Lote y Vencimiento de cada una de las
 * unidades trazables de una operación, asociada a su {@link UnidadTrazable}.
 */
public class EventoTrazabilidad extends Basic {

	private static final long serialVersionUID = 6578731854788777284L;
	
	/**
	 * Number passed to the three-argument constructor; it is one of the values equals compares.
	 */
	private int idInterno;
	private OperacionBase operacion;
	private ItemValor itemValor;
	private UnidadTrazable unidadTrazable;
	/**
	 * Reference to another event this one derives from; no method in this class reads it beyond
	 * its getter.
	 */
	private EventoTrazabilidad eventoTrazabilidadOrigen;
	
	/**
	 * One-letter code whose values are the COD_MT constants; isRecepcion, isVenta and isAnulacion
	 * test it.
	 */
	private String codMovimientoTraz;
	public static final String COD_MT_MOV_STOCK_POSITIVOS 			 = "+";
	public static final String COD_MT_MOV_STOCK_NEGATIVOS 			 = "-";
	public static final String COD_MT_ANULACIONES 		 = "A";
	public static final String COD_MT_ENTREGA_PROD_VALE 	 = "E";
	public static final String COD_MT_SOLIC_PROD_A_TRAZAR  = "P";
	public static final String COD_MT_RECEPCION_PEDIDOS 	 = "R";
	
	public static final String COD_MT_COMPROBANTES_TEMPORALES = "T";
	public static final String COD_MT_VENTAS 			 = "V";
	public static final String COD_MT_REMITOS					 = "X";
	
	/**
	 * Two-letter code whose values are the COD_MS constants, so no stock code can equal a
	 * one-letter traceability code.
	 */
	private String codMovimientoStock;
	public static final String 
			//Egreso por venta
			COD_MS_VENTAS					 	= "VE",
	
			//Ingreso por devolución de clientes
			COD_MS_DEVOLUCION_CLIENTES		 	= "DC",
	
			//Ingreso por compras
			COD_MS_COMPRAS					 	= "CO",
			
			//Egreso por devolución a proveedor
			COD_MS_DEVOLUCION_A_PROV	 	 	= "DP",
	
			//Egreso por rotura
			COD_MS_ROTURAS					 	= "RT",
	
			//Egreso por robo
			COD_MS_ROBO						 	= "RO",
	
			//Inventario Ingreso
			COD_MS_DIF_INVENT_POSITIVA		 	= "IP",
			
			//Ajuste por Factura Negativo
			COD_MS_AJU_FAC_NEGATIVO 		 	= "FN",
				
			//Ingreso por ajuste en cantidades +
			COD_MS_AJUSTE_EN_MAS			 	= "AP",
			
			//Egreso por ajuste en cantidades -
			COD_MS_AJUSTE_EN_MENOS			 	= "AN",
	
			//Egreso por Inventario
			COD_MS_DIF_INVENT_NEGATIVA			= "IN",
			
			//Ajuste por Factura Positivo
			COD_MS_AJU_FAC_POSITIVO		 	 	= "FP",
			
			//Ingreso por Fraccionado
			COD_MS_INGRESO_FRACCIONADOS		 	= "IF",
	
			//Egreso por Fraccionado
			COD_MS_EGRESO_FRACCIONADOS		 	= "EF",
	
			//Vale Facturado
			COD_MS_VALE_FACTURADO			 	= "VF",
	
			//Vale Cancelado
			COD_MS_VALE_CANCELADO			 	= "VC",
				
			//Recepción de mercadería
			COD_MS_RECEP_MERCADERIA			 	= "RM",
			
			//Por Vencimiento
			COD_MS_VENCIMIENTO					= "VN",

			//Por Prohibicion
			COD_MS_PROHIBICION					= "PR",
			
			//Por Retiro de Autoridad Sanitaria Jurisdiccional
			COD_MS_MUESTRA_AUTORIDAD_SANITARIA_JURUDUCCIONAL = "MJ",
			
			//Por Retiro de Autoridad Sanitaria ANMAT
			COD_MS_MUESTRA_AUTORIDAD_SANITARIA_ANMAT = "MA"
			;	

	/**
	 * Plain flag with getter and setter; no other method in this class reads it.
	 */
	private boolean selected;
	
	/**
	 * Labels keyed by one-letter COD_MT codes and two-letter COD_MS codes together, kept apart by
	 * their lengths; codes with no entry, such as COD_MT_REMITOS, give null on get.
	 */
	private final static Map<String, String> movimientos = new HashMap<String, String>() {{		
			put(COD_MT_RECEPCION_PEDIDOS, "Recepción de pedido");
			put(COD_MT_VENTAS, "Venta");
			put(COD_MT_ANULACIONES, "Anulación");
			put(COD_MT_ENTREGA_PROD_VALE, "Entrega de vale");
			put(COD_MS_ROTURAS, "Baja por rotura");
			put(COD_MS_ROBO, "Baja por robo");
			put(COD_MS_VENCIMIENTO, "Baja por vencimiento");
			put(COD_MS_PROHIBICION, "Baja por prohibición");
			put(COD_MS_MUESTRA_AUTORIDAD_SANITARIA_JURUDUCCIONAL, "Muestra retirada por autoridad sanitaria");
			put(COD_MS_MUESTRA_AUTORIDAD_SANITARIA_ANMAT, "Muestra retirada por ANMAT");
		}};
		
	/**
	 * Returns the static map itself rather than a copy, so a change made by one caller is seen by
	 * every other caller.
	 */
	public static Map<String, String> getMovimientos() {		
		return movimientos;		
	}
		
	/**
	 * Every new event starts as ESTADO_FALTAN_DATOS until setEstado changes it.
	 */
	private String estado = ESTADO_FALTAN_DATOS;
	public static final String //Estado del evento de trazabilidad
		ESTADO_A_INFORMAR		= "A",
		ESTADO_C_INFORMAR		= "C",
		ESTADO_FALTAN_DATOS		= "?",
		ESTADO_INFORMADO 		= "I",
		ESTADO_NO_INFORMAR		= "N",
		ESTADO_DEMORADO			= "D",
		ESTADO_RECHAZADO		= "R",
		ESTADO_ENVIADO			= "E";
		
	/**
	 * One description for each of the eight state codes, returned directly by getEstados in the
	 * same way as the movement map.
	 */
	private final static Map<String, String> estados = new HashMap<String, String>() {{		
		put(ESTADO_A_INFORMAR, "Evento listo para informar");
		put(ESTADO_C_INFORMAR, "Informar cancelación");
		put(ESTADO_FALTAN_DATOS, "Faltan datos");
		put(ESTADO_INFORMADO , "Evento informado");
		put(ESTADO_NO_INFORMAR, "No informar evento");
		put(ESTADO_DEMORADO, "Evento demorado");
		put(ESTADO_RECHAZADO, "Evento rechazado");
		put(ESTADO_ENVIADO, "Informando evento");
	}};
		
	public static Map<String, String> getEstados() {		
		return estados;		
	}
	
	private String cuit;
	private String gln;
	private String mensajeRespuesta;
	private String numeroAutorizacion;
	private String idTransaccion;
	private Calendar fechaAutorizacion;
	private BigDecimal cantidad;
	private BigDecimal cantidadPendiente;
	private BigDecimal movimiento;

	/** Datos transient copiados de la unidad trazable */
	private transient String gtin;
	/**
	 * Transient copies are left out of Java serialization and are filled only by setUnidadTrazable
	 * or by their own setters.
	 */
	private transient String serie;
	private transient String lote;
	private transient Calendar vencimiento;
	
	/**
	 * Leaves every field at its default except estado, which keeps its initial missing-data value.
	 */
	protected EventoTrazabilidad () {
		super();
	}
	
	/**
	 * Binds the event to an operation and an item but sets no unit, so Gtin, serial, lot and
	 * expiry stay null and isDatosCompletos is false until they are set.
	 */
	public EventoTrazabilidad(OperacionBase operacion, ItemValor itemValor, int idInterno) {
		this();
		this.idInterno = idInterno;
		this.operacion = operacion;
		this.itemValor = itemValor;
	}
	
	/**
	 * Goes through setUnidadTrazable so that the unit's values are copied immediately.
	 */
	public EventoTrazabilidad(UnidadTrazable unidadTrazable) {
		this();
		this.setUnidadTrazable(unidadTrazable);
	}

	public OperacionBase getOperacion() {
		return operacion;
	}

	public void setOperacion(OperacionBase operacion) {
		this.operacion = operacion;
	}

	public ItemValor getItemValor() {
		return itemValor;
	}

	public void setItemValor(ItemValor itemValor) {
		this.itemValor = itemValor;
	}
	
	/**
	 * UnidadTrazable's getters turn a blank Gtin or serial into "-", so for lot-expiry units the
	 * copies hold "-" rather than null. Passing null drops the unit but keeps the values copied
	 * earlier.
	 */
	public void setUnidadTrazable(UnidadTrazable unidadTrazable) {
		this.unidadTrazable = unidadTrazable;
		if (unidadTrazable != null) {
			gtin = unidadTrazable.getGtin();
			serie = unidadTrazable.getSerie();
			lote = unidadTrazable.getLote();
			vencimiento = unidadTrazable.getVencimiento();
		}
	}

	public UnidadTrazable getUnidadTrazable() {
		return unidadTrazable;
	}

	public String getCodMovimientoTraz() {
		return codMovimientoTraz;
	}

	public void setCodMovimientoTraz(String codMovimientoTraz) {
		this.codMovimientoTraz = codMovimientoTraz;
	}

	public String getCodMovimientoStock() {
		return codMovimientoStock;
	}

	public void setCodMovimientoStock(String codMovimientoStock) {
		this.codMovimientoStock = codMovimientoStock;
	}

	public String getCuit() {
		return cuit;
	}

	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public String getGln() {
		return gln;
	}

	public void setGln(String gln) {
		this.gln = gln;
	}

	public String getMensajeRespuesta() {
		return mensajeRespuesta;
	}

	public void setMensajeRespuesta(String mensajeRespuesta) {
		this.mensajeRespuesta = mensajeRespuesta;
	}

	public String getNumeroAutorizacion() {
		return numeroAutorizacion;
	}

	public void setNumeroAutorizacion(String numeroAutorizacion) {
		this.numeroAutorizacion = numeroAutorizacion;
	}

	public String getIdTransaccion() {
		return idTransaccion;
	}

	public void setIdTransaccion(String idTransaccion) {
		this.idTransaccion = idTransaccion;
	}

	public String getEstado() {
		return estado;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	/**
	 * Calls equals on the constant, so a null code gives false instead of an exception; the other
	 * is-checks below use the same order.
	 */
	public boolean isRecepcion() {
		return COD_MT_RECEPCION_PEDIDOS.equals(codMovimientoTraz);
	}
	
	public boolean isVenta() {
		return COD_MT_VENTAS.equals(codMovimientoTraz);
	}
	
	public boolean isAnulacion() {
		return COD_MT_ANULACIONES.equals(codMovimientoTraz);
	}
	
	public boolean isEstadoAInformar() {
		return ESTADO_A_INFORMAR.equals(estado);
	}
	
	public boolean isEstadoEnviado() {
		return ESTADO_ENVIADO.equals(estado);
	}
	
	public boolean isEstadoInformado() {
		return ESTADO_INFORMADO.equals(estado);
	}
	
	public boolean isEstadoNoInformar() {
		return ESTADO_NO_INFORMAR.equals(estado);
	}
	
	public boolean isEstadoRechazado() {
		return ESTADO_RECHAZADO.equals(estado);
	}
	
	public boolean isEstadoFaltanDatos() {
		return ESTADO_FALTAN_DATOS.equals(estado);
	}

	public Calendar getFechaAutorizacion() {
		return fechaAutorizacion;
	}

	public void setFechaAutorizacion(Calendar fechaAutorizacion) {
		this.fechaAutorizacion = fechaAutorizacion;
	}

	public BigDecimal getCantidad() {
		return cantidad;
	}

	public void setCantidad(BigDecimal cantidad) {
		this.cantidad = cantidad;
	}
	
	public BigDecimal getCantidadPendiente() {
		return cantidadPendiente;
	}

	public void setCantidadPendiente(BigDecimal cantidadPendiente) {
		this.cantidadPendiente = cantidadPendiente;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Requires itemValor to be set and its event list to hold this exact instance. Matching uses
	 * ==, so an equal but distinct event is passed over; if this instance is third in the list the
	 * result is 2. When no match is found, an IllegalStateException is thrown.
	 */
	public int getIndex() {
		ItemValor iv = this.getItemValor();
		int index = 0;
		for (EventoTrazabilidad pt : iv.getEventosTrazabilidad()) {
			if (pt == this) return index;
			else index++;
		}
		throw new IllegalStateException("No se encontró este EventoTrazabilidad " + this + " dentro del ItemValor " + iv);
	}
	
	/**
	 * Mixes only itemValor's hash into the inherited one with multiplier 31; idInterno and the
	 * unit take part in equals but not in the hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((itemValor == null) ? 0 : itemValor.hashCode());
		return result;
	}

	/**
	 * Requires the inherited equality first, then the exact same class, then matching idInterno,
	 * unit and item, where two nulls count as a match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		EventoTrazabilidad other = (EventoTrazabilidad) obj;
		if (idInterno != other.idInterno) return false;
		if (unidadTrazable == null) {
			if (other.unidadTrazable != null) return false;
		} else if (!unidadTrazable.equals(other.unidadTrazable)) return false; 		
		if (itemValor == null) {
			if (other.itemValor != null) return false;
		} else if (!itemValor.equals(other.itemValor)) return false;
		return true;
	}
	
	/**
	 * A null unit prints as "null"; a present unit prints through its own toString, which reads
	 * its product's name.
	 */
	@Override
	public String toString() {
		return String.format("EventoTrazabilidad [%s, Cantidad=%s, CodMov=%s, Estado=%s]",
				unidadTrazable, cantidad, codMovimientoTraz, estado);
	}
	
	public void setGtin(String gtin) {
		this.gtin = gtin;
	}
	
	public String getGtin() {
		return gtin;
	}
	
	public void setSerie(String serie) {
		this.serie = serie;
	}
	
	public String getSerie() {
		return serie;
	}
	
	public void setLote(String lote) {
		this.lote = lote;
	}
	
	public String getLote() {
		return lote;
	}
	
	public void setVencimiento(Calendar vencimiento) {
		this.vencimiento = vencimiento;
	}
	
	public Calendar getVencimiento() {
		return vencimiento;
	}
	
	/**
	 * Produces "codMovimientoTraz=V" for a sale, or an empty string when no code is set, before
	 * handing the text to the inherited formatter.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		if (codMovimientoTraz != null)
			toString += "codMovimientoTraz=" + codMovimientoTraz;
		return formatearValorParaAuditar(toString);
	}
	
	/**
	 * @see UnidadTrazable#isTrazaLoteVto()
	 */
	public boolean isTrazaLoteVto() {
		// Delegates to the unit, so unidadTrazable must be set or a NullPointerException is
		// thrown.
		return this.unidadTrazable.isTrazaLoteVto();
	}
	
	/**
	 * @see UnidadTrazable#isTrazaTodo()
	 */
	public boolean isTrazaTodo() {
		// Has the same precondition as isTrazaLoteVto.
		return this.unidadTrazable.isTrazaTodo();
	}

	/** Todos los datos completos: Gtin + Serie + Lote + Vencimiento */
	public boolean isDatosCompletos() {
		// Checks the transient copies rather than the unit. A lot-expiry unit copied in with Gtin
		// "-", serial "-", lot L1 and an expiry date counts as complete, because "-" is not blank.
		if (StringUtils.isNotBlank(getGtin()) && StringUtils.isNotBlank(getSerie()) && StringUtils.isNotBlank(getLote()) && getVencimiento() != null) 
			return true; 
		else return false;
	}
	
	
	/** Faltan datos */
	public boolean isDatosIncompletos() {
		return !isDatosCompletos();
	}
	
	public EventoTrazabilidad getEventoTrazabilidadOrigen() {
		return eventoTrazabilidadOrigen;
	}
	
	public void setEventoTrazabilidadOrigen(EventoTrazabilidad eventoTrazabilidadOrigen) {
		this.eventoTrazabilidadOrigen = eventoTrazabilidadOrigen;
	}
	
	public BigDecimal getMovimiento() {
		return movimiento;
	}
	
	public void setMovimiento(BigDecimal movimiento) {
		this.movimiento = movimiento;		
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
}
