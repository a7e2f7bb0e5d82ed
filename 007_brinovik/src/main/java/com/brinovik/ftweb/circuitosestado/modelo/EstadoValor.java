/*
 * Represents one state a value can be in, identified by id. The named Long constants are fixed
 * ids, and the isX helpers each compare this state's id against one of them through is(long). The
 * state also carries a display colour.
 */
package com.brinovik.ftweb.circuitosestado.modelo;

import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.io.Serializable;

public class EstadoValor extends TipoBasicNodo 

implements Serializable {
	
	private static final long serialVersionUID = 3877995502734630623L;

	/**
	 * Fixed state ids used by the is(long) helpers and by callers; the numbers follow no sequence,
	 * so a new constant must match the id it is meant to stand for.
	 */
	public static final Long IMPORTADO = 1L;
	public static final Long ANULADO = 20L;
	public static final Long CONTROLADO = 16L;
	public static final Long AGRUPADO = 11L;
	public static final Long IGNORADO = 36L;
	public static final Long INGRESADO = 4L;
	public static final Long COBRADO = 17L;
	public static final Long DEPOSITADO = 47L;
	public static final Long PARCIALMENTE_COBRADO = 18L;
	public static final Long PAGADO = 9L;
	public static final Long PARCIALMENTE_PAGADO = 10L;
	public static final Long DEMORADO = 52L;
	public static final Long DESAGRUPADO = 60L;
	public static final Long RENDIDO = 79L;
	public static final Long ENTREGADO = 43L;
	public static final Long ENTREGADO_PMENTE = 90L;
	public static final Long RETIRADO = 113L;
	public static final Long IMPORTADO_CERROR = 38L;
	public static final Long ANULADO_CERROR = 37L;
	public static final Long ENVIADO = 13L;
	public static final Long LEIDO = 25L;
	public static final Long RESPONDIDO = 39L;
	public static final Long ACTIVO = 67L;
	public static final Long ACTIVO_WEB = 111L;
	public static final Long FUSIONADO = 69L;
	public static final Long PENDIENTE = 71L;
	public static final Long PENDIENTE_IGNORADO = 72L;
	public static final Long TEMPORAL = 84L;
	public static final Long RECIBIDO_PMENTE = 73L;
	public static final Long RECIBIDO_PMENTE_SIN_FACTURA = 93L;
	public static final Long PENDIENTE_SIN_FALTAS = 70L;
	public static final Long RECIBIDO_SIN_FACTURA = 74L;
	public static final Long LIQUIDADO = 7L;
	public static final Long PRESENTADO = 6L;
	public static final Long RESUELTO = 75L;
	public static final Long RECIBIDO = 15L;
	public static final Long VALIDADO = 82L;
	public static final Long REMITIDO = 89L;
	public static final Long REMITIDO_P_PARTES = 92L;
	public static final Long PREPARADO = 116L;
	public static final Long FACTURADO = 34L;
	public static final Long FACTURADO_P_PARTES = 35L;
	public static final Long PARTICIONADO = 32L;
	public static final Long EN_PREPARACION = 110L;
	public static final Long PARA_IMPRIMIR = 98L;
	public static final Long IMPRESO = 99L;
	public static final Long EMITIDO = 40L;
	public static final Long ABIERTO = 100L;
	public static final Long MANUAL = 101L;
	public static final Long CONFIRMADO = 80L;
	public static final Long PENDIENTE_RESOL = 81L;
	public static final Long ELECTRONICA = 102L;
	public static final Long PUBLICADO = 87L;
	public static final Long NO_CREADO = 103L;
	public static final Long EN_FARMACIA = 104L;
	public static final Long MODIFICADO = 105L;
	public static final Long SUGERIDO = 106L;
	public static final Long SUGERIDO_INTERNO = 107L;
	public static final Long EN_PRESENTACION = 5L;
	public static final Long DEVUELTO_A_FCIA = 122L;
	public static final Long NO_CREADO_P_INGR = 123L;

	
	/**
	 * Builds a state that carries only an id, enough for is(long) and for the id branch of the
	 * inherited equals.
	 */
	public EstadoValor(long id) {
		this.setId(id);
	}
	
	public EstadoValor(){}
	
	public boolean isIngresado(){
		return is(INGRESADO);
	}
	
	public boolean isTemporal(){
		return is(TEMPORAL);
	}

	public boolean isPendiente(){
		return is(PENDIENTE);
	}

	public boolean isPendienteSinFaltas(){
		return is(PENDIENTE_SIN_FALTAS);
	}

	public boolean isIgnorado(){
		return is(IGNORADO);
	}
	
	public boolean isModificado(){
		return is(MODIFICADO);
	}

	public boolean isEntregado(){
		return is(ENTREGADO);
	}
	
	public boolean isEntregadoParcialmente() {
		return is(ENTREGADO_PMENTE);
	}
	
	public boolean isAgrupado() {
		return is(AGRUPADO);
	}
	
	public boolean isElectronica() {
		return is(ELECTRONICA);
	}
	
	public boolean isConfirmado() {
		return is(CONFIRMADO);
	}
	
	public boolean isRendido() {
		return is(RENDIDO);
	}
	
	public boolean isResuelto() {
		return is(RESUELTO);
	}

	/**
	 * A null id always gives false. Otherwise the long argument is boxed to a Long and compared
	 * with Long.equals, so new EstadoValor(4L).is(INGRESADO) is true and new
	 * EstadoValor(5L).is(INGRESADO) is false.
	 */
	public boolean is(long idEstadoValor) {
		if (getId() == null)
			return false;
		
		return getId().equals(idEstadoValor);
	}
	
	/**
	 * Public field that subclasses can also set through the protected setColor.
	 */
	public String color;

	public String getColor() {
		return color;
	}

	protected void setColor(String color) {
		this.color = color;
	}

}
