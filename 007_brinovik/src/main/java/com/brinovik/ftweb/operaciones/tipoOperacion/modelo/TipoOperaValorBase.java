/*
 * Describes how one value type takes part in one operation type: how it changes stock and balance,
 * whether it has a voucher, and whether it can be printed. Balance changes are stored as a string
 * code and read back as a ModificaSaldoEnum by matching that code. debeModificarStock decides the
 * stock effect from the stored stock code and, for the _NEW codes, from the value's origin state.
 * Equality needs the superclass to agree, the exact same class, and equal tipoOperacion and
 * tipoValor; the audit text is the toString body without its class prefix.
 */
package com.brinovik.ftweb.operaciones.tipoOperacion.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.io.Serializable;

/**
 * TipoOperaValorBase. Datos aceptados para cada valor que participa
 * en una operación.
 */
public class TipoOperaValorBase extends BasicNodo implements Serializable {

	/**
	 * Requerido por la interfaz {@link Serializable}
	 */
	private static final long serialVersionUID = 8830976171459108225L;

	/**
	 * Each constant pairs a TipoOperacionBase code (the form kept in modificaSaldo) with a display
	 * label; toString returns the code, so string concatenation yields the code rather than the
	 * constant name.
	 */
	public enum ModificaSaldoEnum {
		AUMENTA(TipoOperacionBase.AUMENTA, "Aumenta"),
		DISMINUYE(TipoOperacionBase.DISMINUYE, "Disminuye"),
		MANTIENE(TipoOperacionBase.IGUAL, "Mantiene"),
		AUMENTA_NEW(TipoOperacionBase.AUMENTA_NEW, "Aumenta Nuevos"),
		DISMINUYE_NEW(TipoOperacionBase.DISMINUYE_NEW, "Disminuye Nuevos");

		private final String operacion;
		private final String descripcion;

		ModificaSaldoEnum(String op, String desc) {
			operacion = op;
			descripcion = desc;
		}
		/**
		 * Only MANTIENE leaves the balance unchanged; both _NEW variants count as modifying.
		 */
		public boolean modifica() {
			return !this.equals(MANTIENE);
		}
		public boolean disminuye() {
			return this.equals(DISMINUYE)
				|| this.equals(DISMINUYE_NEW);
		}
		@Override
		public String toString() {
			return operacion;
		}
		public String getDescripcion() {
			return descripcion;
		}
		/**
		 * Linear scan comparing codes; a null or unknown code matches nothing and ends in
		 * IllegalArgumentException.
		 */
		public static ModificaSaldoEnum fromOperacion(String operacion) {
			for (ModificaSaldoEnum modif : ModificaSaldoEnum.values()) {
				if (modif.operacion.equals(operacion))
					return modif;
			}
			throw new IllegalArgumentException("No existe un " + ModificaSaldoEnum.class.getSimpleName() + " con la operación: " + operacion);
		}
	}

	public static Short TIPO_MODIFICA_SALDO__RESPETAR_ANULACION_COMPROBANTE = Short.valueOf("1");
	public static Short TIPO_MODIFICA_SALDO__AFECTA_TODOS_LOS_VALORES = Short.valueOf("2");

	private Boolean comprobante;

	/**
	 * Both hold TipoOperacionBase codes: modificaStock is tested in debeModificarStock,
	 * modificaSaldo is parsed by getModificaSaldoEnum.
	 */
	private String modificaStock;
	private String modificaSaldo;
	
	private TipoValorBase tipoValor;
	private TipoOperacionBase tipoOperacion;

	/**
	 * Constructor de instancia.
	 */
	public TipoOperaValorBase() {
		super();
	}

	/**
	 * @param tipoOperacionVal El {@link TipoOperaValorBase}
	 * @param valor El valor a evaluar
	 * @return <code>True</code> si el valor debe modificar el stock.
	 */
	public boolean debeModificarStock(final TipoOperaValorBase tipoOperacionVal, final ValorBase valor) {
		// The argument is only null-checked; the decision uses this instance's modificaStock,
		// which must then be non-null or the equals calls throw NullPointerException.
		if(tipoOperacionVal == null)
			return false;

		// These two codes change stock for every value without reading it.
		if (modificaStock.equals(TipoOperacionBase.AUMENTA) || modificaStock.equals(TipoOperacionBase.DISMINUYE))
			return true;

		// The _NEW codes change stock only for a value with no origin state; valor is dereferenced
		// here, so it must be non-null unless the code was AUMENTA or DISMINUYE.
		if ((valor.getEstadoOrigen() == null) && (modificaStock.equals(TipoOperacionBase.AUMENTA_NEW) || modificaStock.equals(TipoOperacionBase.DISMINUYE_NEW)))
			return true;

		// Any other code, for example IGUAL, leaves stock untouched.
		return false;
	}

	public TipoOperacionBase getTipoOperacion() {
		return tipoOperacion;
	}

	public void setTipoOperacion(TipoOperacionBase tipoOperacion) {
		this.tipoOperacion = tipoOperacion;
	}

	public TipoValorBase getTipoValor() {
		return this.tipoValor;
	}

	public void setTipoValor(final TipoValorBase tipoValor) {
		this.tipoValor = tipoValor;
	}

	public Boolean getComprobante() {
		return this.comprobante;
	}

	public void setComprobante(final Boolean comprobante) {
		this.comprobante = comprobante;
	}

	public String getModificaStock() {
		return this.modificaStock;
	}

	/**
	 * This setter writes tipoModificaStock; modificaStock itself is written only by
	 * setModificaStock.
	 */
	public void setTipoModificaStock(final Short tipoModificaStock) {
		this.tipoModificaStock = tipoModificaStock;
	}
	@Deprecated
	public static Short TIPO_MODIFICA_STOCK__SIEMPRE_INMEDIATO = Short.valueOf("1");
	@Deprecated
	public static Short TIPO_MODIFICA_STOCK__POSTPROCESO_PERMITIDO = Short.valueOf("2");
	@Deprecated
	private Short tipoModificaStock;

	@Deprecated
	public Short getTipoModificaStock() {
		return this.tipoModificaStock;
	}

	@Deprecated
	public void setModificaStock(final String modificaStock) {
		this.modificaStock = modificaStock;
	}

	public String getModificaSaldo() {
		return modificaSaldo;
	}
	public void setModificaSaldo(final String modificaSaldo) {
		this.modificaSaldo = modificaSaldo;
	}
	/**
	 * Parses on every call with no caching, so an invalid stored code throws each time it is read.
	 */
	public ModificaSaldoEnum getModificaSaldoEnum() {
		return ModificaSaldoEnum.fromOperacion(getModificaSaldo());
	}
	
	/**
	 * Indica si se habilita o no la impresion del comprobante
	 */
	private Boolean imprimible;
	public Boolean getImprimible() {
		return imprimible;
	}
	public void setImprimible(final Boolean imprimible) {
		this.imprimible = imprimible;
	}

	// var-export-begin CAMPOS_EXTRAS

	/**
	 * tipo modifica saldo
	 */
	private Short tipoModificaSaldo;

	public Short getTipoModificaSaldo() {
		return this.tipoModificaSaldo;
	}

	public void setTipoModificaSaldo(final Short tipoModificaSaldo) {
		this.tipoModificaSaldo = tipoModificaSaldo;
	}

	// var-export-end

	@Override
	public String toString() {
		return new StringBuilder()
		.append("TipoOperaValorBase [tipoOperacion=")
		.append(this.tipoOperacion)
		.append(", tipoValor=")
		.append(this.tipoValor)
		.append(", comprobante=")
		.append(this.comprobante)
		.append(", modificaStock=")
		.append(this.modificaStock)
		.append(", modificaSaldo=")
		.append(this.modificaSaldo)
		.append("]")
		.toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Only tipoOperacion is added beyond the superclass hash; equals also compares tipoValor,
		// so objects differing only there share a hash, which the equals/hashCode contract allows.
		int result = super.hashCode();
		result = prime * result + ((tipoOperacion == null) ? 0 : tipoOperacion.hashCode());
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class match is required, so a subclass instance is never equal to a base
		// instance.
		if (getClass() != obj.getClass())
			return false;
		TipoOperaValorBase other = (TipoOperaValorBase) obj;
		if (tipoOperacion == null) {
			if (other.tipoOperacion != null)
				return false;
		} else if (!tipoOperacion.equals(other.tipoOperacion))
			return false;
		if (tipoValor == null) {
			if (other.tipoValor != null)
				return false;
		} else if (!tipoValor.equals(other.tipoValor))
			return false;
		return true;
	}
	
	@Override
	public String valorParaAuditar() {
		final String toString = toString();
		// toString has the form "TipoOperaValorBase [...]"; cutting from the first "[" to the last
		// "]" drops the prefix and the outer brackets but keeps brackets printed by nested
		// toString values.
		return formatearValorParaAuditar(toString.substring(toString.indexOf("[") + 1, toString.lastIndexOf("]")));
	}
}
