/*
 * Immutable bundle pairing a Valor with three flags and two error messages; the shorter
 * constructors fill in defaults, and every field is read back through a plain getter.
 */
package com.brinovik.ftpos.gestion.entidad.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;

public class AplicacionTalonarioValor {

	/**
	 * Default texts the two shorter constructors pass on when the caller gives no custom messages.
	 */
	public static final String MENSAJE_FALTA_DEFINIR_TALONARIO = "FALTA DEFINIR TALONARIO";
	public static final String MENSAJE_TALONARIO_INVALIDO = "TALONARIO MAL CONFIGURADO";

	private final Valor valor;
	private final boolean usarCentroEmision;
	private final boolean debeSerPropio;
	private final boolean incluirNodosPadres;
	private final String msgFaltaTalonario;
	private final String msgTalonarioInvalido;

	/**
	 * Defaults to not including parent nodes and to the two standard messages.
	 */
	public AplicacionTalonarioValor(Valor valor, boolean usarCentroEmision, boolean debeSerPropio) {
		this(valor, usarCentroEmision, debeSerPropio, false, MENSAJE_FALTA_DEFINIR_TALONARIO, MENSAJE_TALONARIO_INVALIDO);
	}

	/**
	 * Same as above, but the caller chooses incluirNodosPadres.
	 */
	public AplicacionTalonarioValor(Valor valor, boolean usarCentroEmision, boolean debeSerPropio, boolean incluirNodosPadres) {
		this(valor, usarCentroEmision, debeSerPropio, incluirNodosPadres, MENSAJE_FALTA_DEFINIR_TALONARIO, MENSAJE_TALONARIO_INVALIDO);
	}

	/**
	 * incluirNodosPadres is a boxed Boolean unboxed into the primitive field, so it must not be
	 * null.
	 */
	public AplicacionTalonarioValor(Valor valor, boolean usarCentroEmision, boolean debeSerPropio, Boolean incluirNodosPadres,
			String msgFaltaTalonario, String msgTalonarioInvalido) {
		this.valor = valor;
		this.usarCentroEmision = usarCentroEmision;
		this.debeSerPropio = debeSerPropio;
		this.incluirNodosPadres = incluirNodosPadres;
		this.msgFaltaTalonario = msgFaltaTalonario;
		this.msgTalonarioInvalido = msgTalonarioInvalido;
	}

	public Valor getValor() {
		return valor;
	}

	public boolean usarCentroEmision() {
		return usarCentroEmision;
	}

	public boolean debeSerPropio() {
		return debeSerPropio;
	}

	public boolean incluirNodosPadres() {
		return incluirNodosPadres;
	}

	public String getMsgFaltaTalonario() {
		return msgFaltaTalonario;
	}

	public String getMsgTalonarioInvalido() {
		return msgTalonarioInvalido;
	}

}
