/*
 * Copies a phone model into a JSON-shaped value, turning the model's type into a nested TipoJS,
 * and can compare itself with a phone model field by field. The constructor passes the model to
 * the base class even when it is null, then returns early, so a null model leaves every field of
 * this class null. The comparison method takes a Telefono model, not another TelefonoJS, so it
 * overloads Object.equals rather than overriding it.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.modelo.Telefono;

public class TelefonoJS extends BasicIdJS {
	private String numero;
	private String prefijo;
	private String observacion;
	private String discado;
	private String interno;
	private TipoJS tipoTelefono;

	protected TelefonoJS() {
	}

	public TelefonoJS(Telefono modelo) {
		super(modelo);
		if (modelo == null) {
			return;
		}
		this.numero = modelo.getNumero();
		this.prefijo = modelo.getPrefijo();
		this.observacion = modelo.getObservacion();
		this.discado = modelo.getDiscado();
		this.interno = modelo.getInterno();
		// The nested TipoJS is built only when the model has a type; otherwise tipoTelefono stays
		// null, which the comparison treats as having no type.
		if (modelo.getTipoTelefono() != null) {
			this.tipoTelefono = new TipoJS(modelo.getTipoTelefono());
		}
	}

	public String getNumero() {
		return numero;
	}

	public String getPrefijo() {
		return prefijo;
	}

	public String getObservacion() {
		return observacion;
	}

	public String getDiscado() {
		return discado;
	}

	public String getInterno() {
		return interno;
	}

	public TipoJS getTipoTelefono() {
		return tipoTelefono;
	}

	protected void setNumero(String numero) {
		this.numero = numero;
	}

	protected void setPrefijo(String prefijo) {
		this.prefijo = prefijo;
	}

	protected void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	protected void setDiscado(String discado) {
		this.discado = discado;
	}

	protected void setInterno(String interno) {
		this.interno = interno;
	}

	protected void setTipoTelefono(TipoJS tipoTelefono) {
		this.tipoTelefono = tipoTelefono;
	}

	/**
	 * Compara los teléfonos campo a campo: discado, prefijo, número, interno,
	 * tipo de teléfono y observación.
	 */
	public boolean equals(Telefono telefono) {
		if (telefono == null) {
			return false;
		}
		// Every string field follows the same rule: null matches only null, and otherwise
		// String.equals decides. So an empty string and null count as different, and case matters.
		if (this.getDiscado() == null) {
			if (telefono.getDiscado() != null) {
				return false;
			}
		} else if (!this.getDiscado().equals(telefono.getDiscado())) {
			return false;
		}
		// For example, a prefijo of "11" against a model prefijo of null returns false here, and
		// numero, interno, the type and observacion are never checked.
		if (this.getPrefijo() == null) {
			if (telefono.getPrefijo() != null) {
				return false;
			}
		} else if (!this.getPrefijo().equals(telefono.getPrefijo())) {
			return false;
		}
		if (this.getNumero() == null) {
			if (telefono.getNumero() != null) {
				return false;
			}
		} else if (!this.getNumero().equals(telefono.getNumero())) {
			return false;
		}
		if (this.getInterno() == null) {
			if (telefono.getInterno() != null) {
				return false;
			}
		} else if (!this.getInterno().equals(telefono.getInterno())) {
			return false;
		}
		// A missing type matches only a missing type; otherwise the type's Long id is compared
		// with the model type's id.
		if (this.getTipoTelefono() == null || telefono.getTipoTelefono() == null) {
			if ((this.getTipoTelefono() == null) != (telefono.getTipoTelefono() == null)) {
				return false;
			}
		} else if (this.getTipoTelefono().getIdLong() == null) {
			if (telefono.getTipoTelefono().getId() != null) {
				return false;
			}
		} else if (!this.getTipoTelefono().getIdLong().equals(telefono.getTipoTelefono().getId())) {
			return false;
		}
		if (this.getObservacion() == null) {
			if (telefono.getObservacion() != null) {
				return false;
			}
		} else if (!this.getObservacion().equals(telefono.getObservacion())) {
			return false;
		}
		return true;
	}
}
