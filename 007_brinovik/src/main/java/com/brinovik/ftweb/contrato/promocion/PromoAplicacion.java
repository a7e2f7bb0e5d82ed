package com.brinovik.ftweb.contrato.promocion;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Modela cómo opera una promoción: descuentos, puntos, precio y forma de aplicación.
 */
public class PromoAplicacion extends Basic {

	private static final long serialVersionUID = 7913934275718071686L;
	
	/*****************************************************************************************************
	 * ** Constantes
	 *****************************************************************************************************/
	public static short SOBRE_TOTAL  		= 0;
	/**
	 * Together with SOBRE_TOTAL (0), these are the codes kept in tipo. getTipoString matches them
	 * by literal number, so the two must change together.
	 */
	public static short SOBRE_ORIGEN		= 1;
	public static short SOBRE_DESTINO  		= 2;
	public static short SOBRE_TODOS 		= 3;
	public static short SOBRE_MAS_BARATO  	= 4;
	
	/**
	 * Codes for tipoPuntos. getTipoPuntosString labels PUNTOS_X_PESO as "$".
	 */
	public static short PUNTOS_X_PESO		= 0;
	public static short PUNTOS_X_UNIDAD		= 1;
	public static short PUNTOS_FIJO			= 2;
	
	/**
	 * Codes for tipoAplicacion: 0 counts per unit, 1 counts the whole application.
	 */
	public static short TIPO_APLIC_X_UNIDADES	 	= 0;
	public static short TIPO_APLIC_X_APLICACION  	= 1;
	
	/** El monto de descuento a aplicar */
	private BigDecimal montoDescuento = BigDecimal.ZERO;
	
	/** El porcentaje de descuento a aplicar */
	private BigDecimal porcentajeDescuento = BigDecimal.ZERO;
	
	/** Esta variable le va a indicar cómo va a aplicar el descuento en la atención */
	private Short tipo;
	
	/** Los puntos de fidelidad a incrementar para la cuenta durante la atención */
	private BigDecimal puntos;
	
	/** El tipo de puntos correspondente a PUNTOS_X_PESO o PUNTOS_X_UNIDAD o PUNTOS_FIJO */
	private Short tipoPuntos;
	
	/** El Precio de venta a reducir o fijar en la operación (que es el $ de la promo) */
	private BigDecimal precioVenta = BigDecimal.ZERO;
	
	/** La cantidad para que la promoción esté aplicada. */
	private Integer cantidadAplicacion;
	
	/** Cantidad acumulada hacia la próxima aplicación de la promoción. */
	private Integer acumuladoAplicacion;
	
	/** Acumulado temporal; no se persiste. */
	private transient Integer acumuladoAplicacionTemp;
	
	/**
	 * Esta variable le va a indicar qué tipo de aplicación va estar referida. Los tipos nuevos son:
	 * 		*UNIDADES: se aplica la promo si se cumple a cada unidad
	 * 		*APLICACION: se aplica la promo a la aplicación completa 
	 */
	private Short tipoAplicacion;
	
	/** Version de la tabla */
	private Short version;
	
	/** Fecha de la última actualización. */
	private Calendar fechaActualizacion;
	
	/**
	 * Rounds to two decimals, half up, and stores the result, so reading changes the field. For
	 * example, 10.005 becomes 10.01 and 10.004 becomes 10.00. Null stays null.
	 */
	public BigDecimal getMontoDescuento() {
		if( this.montoDescuento != null ) {
			this.montoDescuento = this.montoDescuento.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		return this.montoDescuento;
	}

	public void setMontoDescuento(BigDecimal montoDescuento) {
		this.montoDescuento = montoDescuento;
	}

	/**
	 * Same rounding as getMontoDescuento: 12.345 is stored and returned as 12.35.
	 */
	public BigDecimal getPorcentajeDescuento() {
		if( this.porcentajeDescuento != null ) {
			this.porcentajeDescuento = this.porcentajeDescuento.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		return this.porcentajeDescuento;
	}

	public void setPorcentajeDescuento(BigDecimal porcentajeDescuento) {
		this.porcentajeDescuento = porcentajeDescuento;
	}

	public Short getTipo() {
		return this.tipo;
	}
	
	public void setTipo(Short tipo) {
		this.tipo = tipo;
	}
	
	/**
	 * Codes travel to the UI as text. A null tipo gives null, not an empty string.
	 */
	public String getTipoUI() {
		if( this.tipo != null ) {
			return this.tipo.toString();
		}
		return null;
	}
	
	/**
	 * A null, blank or non-numeric value throws NumberFormatException. Unlike setTipoAplicacionUI,
	 * it never clears the field.
	 */
	public void setTipoUI(String tipo) {
		this.tipo = new Short(tipo);
	}
	
	/**
	 * Unknown codes and null give an empty string, which toString then shows after "Tipo:".
	 */
	public String getTipoString( ) {
		if( this.tipo != null ) {
			switch (tipo.intValue()) {
				case 0:
					return "TOTAL";
				case 1:
					return "ORIGEN";
				case 2:
					return "DESTINO";
				case 3:
					return "TODOS";
				case 4:
					return "MAS BARATO";
				default:
					break;
			}
		}
		return "";
	}

	public BigDecimal getPuntos() {
		return puntos;
	}

	public void setPuntos(BigDecimal puntos) {
		this.puntos = puntos;
	}

	public Short getTipoPuntos() {
		return tipoPuntos;
	}

	public void setTipoPuntos(Short tipoPuntos) {
		this.tipoPuntos = tipoPuntos;
	}
	
	public String getTipoPuntosUI() {
		if( this.tipoPuntos != null ) {
			return this.tipoPuntos.toString();
		}
		return null;
	}
	
	/**
	 * Like setTipoUI, a null or non-numeric value throws NumberFormatException.
	 */
	public void setTipoPuntosUI(String tipoPuntos) {
		this.tipoPuntos = new Short(tipoPuntos);
	}
	public String getTipoPuntosString( ) {
		if( this.tipoPuntos != null ) {
			switch (tipoPuntos.intValue()) {
				case 0:
					return "$";
				case 1:
					return "UNIDAD";
				case 2:
					return "FIJO";
				default:
					break;
			}
		}
		return "";
	}
	
	/**
	 * Same rounding as getMontoDescuento. Reading the price rewrites the stored value at scale 2.
	 */
	public BigDecimal getPrecioVenta() {
		if( this.precioVenta != null ) {
			this.precioVenta = this.precioVenta.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		return precioVenta;
	}

	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}

	public Integer getCantidadAplicacion() {
		return cantidadAplicacion;
	}

	public void setCantidadAplicacion(Integer cantidadAplicacion) {
		this.cantidadAplicacion = cantidadAplicacion;
	}

	public Integer getAcumuladoAplicacion() {
		return acumuladoAplicacion;
	}

	public void setAcumuladoAplicacion(Integer acumuladoAplicacion) {
		this.acumuladoAplicacion = acumuladoAplicacion;
	}
	
	public Integer getAcumuladoAplicacionTemp() {
		return this.acumuladoAplicacionTemp;
	}

	public void setAcumuladoAplicacionTemp(Integer acumuladoAplicacionTemp) {
		this.acumuladoAplicacionTemp = acumuladoAplicacionTemp;
	}

	public Short getTipoAplicacion() {
		return tipoAplicacion;
	}

	public void setTipoAplicacion(Short tipoAplicacion) {
		this.tipoAplicacion = tipoAplicacion;
	}
	
	public String getTipoAplicacionUI( ) {
		if( this.tipoAplicacion != null ) {
			return this.tipoAplicacion.toString();
		}
		return ""; 
	}
	
	/**
	 * Null or blank text clears the field. Other non-numeric text throws NumberFormatException.
	 */
	public void setTipoAplicacionUI(String tipoAplicacion) {
		if( tipoAplicacion != null && !tipoAplicacion.trim().isEmpty() ) {
			this.tipoAplicacion = new Short(tipoAplicacion);
		} else {
			this.tipoAplicacion = null;
		}
	}
	
	public String getTipoAplicacionString( ) {
		if( this.tipoAplicacion != null ) {
			switch (tipoAplicacion.intValue()) {
				case 0:
					return "UNIDADES";
				case 1:
					return "APLICACION";
				default:
					break;
			}
		}
		return "";
	}
	
	public Short getVersion() {
		return this.version;
	}
	
	public void setVersion(Short version) {
		this.version = version;
	}
	
	/**
	 * Checks the raw fields, not the rounded getter values, and skips null amounts. The amount
	 * must be zero or more, and the percentage must lie between 0 and 100.
	 */
	@Override
	public boolean validate() throws com.ia.wf.forms.ValidationException {
		StringBuffer msg = new StringBuffer();
		
		if( this.montoDescuento != null ) {
			if( ! BigDecimalUtils.positiveOrZero(this.montoDescuento) ){
				msg.append(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.MontoInvalido"));
				// The separator follows only the amount message, because the percentage message is
				// always last.
				msg.append("<br/>");
			}
		}
		if( this.porcentajeDescuento != null ) {
			if( ! BigDecimalUtils.between(this.porcentajeDescuento, BigDecimal.ZERO, BigDecimalUtils.BD_100) ) {
				msg.append(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.PorcentajeInvalido"));
			}
		}
		
		// All messages are joined into one exception. The text goes in the cause, and the outer
		// message is empty.
		if( !msg.toString().isEmpty() ) {
			throw new ValidationException("",new Exception(msg.toString()));
		}
		
		return true;
	}
	
	/**
	 * Builds its text through the rounding getters, so it also rescales the stored amounts. An
	 * unknown tipo leaves an empty label.
	 */
	@Override
	public  String toString() {
		StringBuilder sb = new StringBuilder("Monto Dto:");
		sb.append( (this.getMontoDescuento()!=null)?this.getMontoDescuento():"" );
		sb.append(" - ");
		sb.append("Porc. Dto:");
		sb.append( (this.getPorcentajeDescuento()!=null)?this.getPorcentajeDescuento()+"%":"" );
		sb.append(" - ");
		sb.append("Tipo:" ).append(this.getTipoString());
		sb.append(" - ");
		sb.append("Precio Vta:" );
		sb.append( (this.getPrecioVenta()!=null)?this.getPrecioVenta():"" );
		
		return sb.toString();
	}
	/**
	 * The audit text is this class's toString output, passed through the shared formatter.
	 */
	@Override
	public String valorParaAuditar() {
		String valorSinFormato = this.toString();
		return formatearValorParaAuditar(valorSinFormato);
	}

	public Calendar getFechaActualizacion() {
		return this.fechaActualizacion;
	}

	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

}
