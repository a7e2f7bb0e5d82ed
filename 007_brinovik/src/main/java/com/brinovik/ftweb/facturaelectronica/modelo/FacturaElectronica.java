package com.brinovik.ftweb.facturaelectronica.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Record of one event to be sent, either an electronic invoice or another motor event, together
 * with its send state and the CAE data returned for it.
 */
public class FacturaElectronica extends Basic {

	private static final long serialVersionUID = 1L;

	private int idInterno;

	private OperacionValorBase operacionValor;

	private String mensajeRespuesta;

	private Long cae;

	private Calendar fechaVencimientoCAE;

	private Calendar fechaAutorizacion;

	private String codificacion;

	private Long version;

	/**
	 * A new record, from either constructor, starts as ESTADO_A_INFORMAR, so isEstadoAInformar is
	 * true until the state is changed.
	 */
	private String estado = ESTADO_A_INFORMAR;

	// Estado A_INFORMAR significa q aun NO se mandaron/generaron los datos correspondientes
	// a este evento.
	public static final String ESTADO_A_INFORMAR = "A";
	// Estado C_INFORMAR significa q aun NO se mandaron/generaron los datos
	// cancelaciones/reversos correspondientes a este evento.
	public static final String ESTADO_C_INFORMAR = "C";
	// Estado FALTAN_DATOS significa q aun Faltan datos para informar
	public static final String ESTADO_FALTAN_DATOS = "?";
	// Estado INFORMADO significa que ya se mandaron los datos correspondientes
	// a este evento.
	public static final String ESTADO_INFORMADO = "I";
	// Estado NO_INFORMAR significa q aun NO se mandaron los datos
	// correspondientes a este evento y NO deberia ser mandado (por Ej se
	// cancelo)
	public static final String ESTADO_NO_INFORMAR = "N";
	// Estado ESTADO_DEMORADO significa q aun NO se mandaron los datos
	// correspondientes a este evento porq se intento mandarlo pero no se
	// pudo, se volvio a marcar asi para volver a manadar en el proximo ciclo.
	public static final String ESTADO_DEMORADO = "D";
	// Estado ESTADO_RECHAZADO significa q se mandaron los datos
	// correspondientes, pero NO FUE ACEPTADO (q no se va a poder volver a mandar)
	public static final String ESTADO_RECHAZADO = "R";
	// Estado temporal en proceso
	public static final String ESTADO_ENVIADO = "E";

	/**
	 * Anonymous HashMap subclass filled in an instance initializer. getEstadoDescripcion returns
	 * null for a state missing here, so every new ESTADO_* constant needs an entry.
	 */
	private static final Map<String, String> estados = new HashMap<String, String>() {
		{
			put(ESTADO_A_INFORMAR, "Evento listo para informar");
			put(ESTADO_C_INFORMAR, "Informar cancelación");
			put(ESTADO_FALTAN_DATOS, "Faltan datos");
			put(ESTADO_INFORMADO, "Evento informado");
			put(ESTADO_NO_INFORMAR, "No informar evento");
			put(ESTADO_DEMORADO, "Evento demorado");
			put(ESTADO_RECHAZADO, "Evento rechazado");
			put(ESTADO_ENVIADO, "Informando evento");
		}
	};

	// Para diferenciar entre los eventos, del motor de eventos
	// FACTURA_ELECTRONICA = null -> Generacion de operaciones en WS
	// GENERAR_ENVIO_MERCADERIA = 1 -> Envio de mercaderia a nodos
	// GENERAR_PEDIDO_PEND_RECEPCION = 2 -> Recepcion de mercaderia de nodos
	private Short codigoMotorDeEventos;
	/**
	 * Created with new Short, so these are distinct instances. Compare codes with equals, never
	 * with ==.
	 */
	public static final Short COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_ENVIO_MERCADERIA_NODO = new Short((short) 1);
	public static final Short COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_PEDIDO_NODO_PEND_RECEPCION = new Short((short) 2);
	public static final Short COD_MOTOR_CUPON_PREPARACION = new Short((short) 3);
	public static final Short COD_MOTOR_ROBOT_PREPARACION = new Short((short) 4);
	public static final Short COD_MOTOR_IRSA = new Short((short) 5);
	public static final Short COD_MOTOR_CUPON_DEVOLUCION = new Short((short) 6);
	public static final Short COD_MOTOR_FTP_DROGUERIA_DEL_SUD = new Short((short) 7);
	public static final Short COD_MOTOR_ENVIO_MAIL_CLIENTE = new Short((short) 8);

	public static final Short TIPO_CIERRE_TEMPORAL = new Short((short) 1);
	public static final Short TIPO_CIERRE_DEFINITIVO = new Short((short) 2);
	public static final Short TIPO_CIERRE_PRIMERA_EMISION = new Short((short) 3);
	public static final Short TIPO_CIERRE_VENTA = new Short((short) 4);

	public FacturaElectronica() {
	}

	/**
	 * Only links the operation. Every other field keeps its default, including the initial state.
	 */
	public FacturaElectronica(OperacionValorBase ovb) {
		this();
		setOperacionValor(ovb);
	}

	public int getIdInterno() {
		return idInterno;
	}

	/**
	 * The value is stored as idInterno; no other field is set.
	 */
	public void setIdInterno(int externalId) {
		this.idInterno = externalId;
	}

	public OperacionValorBase getOperacionValor() {
		return operacionValor;
	}

	public void setOperacionValor(OperacionValorBase operacionValor) {
		this.operacionValor = operacionValor;
	}

	public String getMensajeRespuesta() {
		return mensajeRespuesta;
	}

	public void setMensajeRespuesta(String mensajeRespuesta) {
		this.mensajeRespuesta = mensajeRespuesta;
	}

	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}

	/**
	 * Null when estado is null or has no entry in the estados map.
	 */
	public String getEstadoDescripcion() {
		return estados.get(getEstado());
	}
	public Long getCae() {
		return cae;
	}
	public void setCae(Long cae) {
		this.cae = cae;
	}

	public Calendar getFechaVencimientoCAE() {
		return fechaVencimientoCAE;
	}

	public void setFechaVencimientoCAE(Calendar fechaVencimientoCAE) {
		this.fechaVencimientoCAE = fechaVencimientoCAE;
	}

	public Calendar getFechaAutorizacion() {
		return fechaAutorizacion;
	}

	public void setFechaAutorizacion(Calendar fechaAutorizacion) {
		this.fechaAutorizacion = fechaAutorizacion;
	}
	public String getCodificacion() {
		return codificacion;
	}
	public void setCodificacion(String codificacion) {
		this.codificacion = codificacion;
	}

	public Short getCodigoMotorDeEventos() {
		return codigoMotorDeEventos;
	}

	/**
	 * A null code means an electronic invoice. A code without a branch here, such as
	 * COD_MOTOR_FTP_DROGUERIA_DEL_SUD (7), yields "????". The codes are distinct, so the order of
	 * the checks does not change the result.
	 */
	public String getTipoEventoDescripcion() {
		if (codigoMotorDeEventos == null) return "FACTURA ELECTRÓNICA";
		if (COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_ENVIO_MERCADERIA_NODO.equals(codigoMotorDeEventos)) return "ENVÍO MERCADERÍA A NODO";
		if (COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_PEDIDO_NODO_PEND_RECEPCION.equals(codigoMotorDeEventos)) return "PEDIDO A NODO";
		if (COD_MOTOR_CUPON_PREPARACION.equals(codigoMotorDeEventos)) return "CUPÓN PREPARACIÓN";
		if (COD_MOTOR_CUPON_DEVOLUCION.equals(codigoMotorDeEventos)) return "CUPÓN DEVOLUCIÓN";
		if (COD_MOTOR_ROBOT_PREPARACION.equals(codigoMotorDeEventos)) return "ROBOT PREPARACIÓN";
		if (COD_MOTOR_IRSA.equals(codigoMotorDeEventos)) return "IRSA";
		if (COD_MOTOR_ENVIO_MAIL_CLIENTE.equals(codigoMotorDeEventos)) return "Comprobante por mail";
		
		return "????";
	}

	public void setCodigoMotorDeEventos(Short codigoMotorDeEventos) {
		this.codigoMotorDeEventos = codigoMotorDeEventos;
	}

	/**
	 * The constant is the receiver of equals, so this and the other isEstado* checks return false
	 * rather than throwing when estado is null.
	 */
	public boolean isEstadoAInformar() {
		return FacturaElectronica.ESTADO_A_INFORMAR.equals(estado);
	}

	public boolean isEstadoEnviado() {
		return FacturaElectronica.ESTADO_ENVIADO.equals(estado);
	}

	public boolean isEstadoInformado() {
		return FacturaElectronica.ESTADO_INFORMADO.equals(estado);
	}

	public boolean isEstadoNoInformar() {
		return FacturaElectronica.ESTADO_NO_INFORMAR.equals(estado);
	}

	public boolean isEstadoRechazado() {
		return FacturaElectronica.ESTADO_RECHAZADO.equals(estado);
	}

	public boolean isEstadoFaltanDatos() {
		return FacturaElectronica.ESTADO_FALTAN_DATOS.equals(estado);
	}

	public boolean isEstadoDemorado() {
		return FacturaElectronica.ESTADO_DEMORADO.equals(estado);
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

}
