/*
 * Event that carries an ItemValor along with the options the ventas prototype controller needs to
 * open its prototypes: the maximum quantity, whether the request came from the action button,
 * whether only invalid data is shown, the operation, and a bar-code reader flag. The controller's
 * handler passes the first five of these to openPrototipo. That method activates prototypes when
 * fromActionButtom is true and otherwise only shows them. runSync returns true.
 */
package com.brinovik.ftpos.plugin.ventas.prototipo.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;

/**
 * Evento de la selección de {@link ItemValor} para luego lanzar los prototipos correspondientes.
 * 
 */
public class PrototipoItemValorSelection extends Event<ItemValor> {

	private boolean fromActionButtom = false;
	private boolean soloInvalidos = false;
	private int cantidadMaxima;
	private final Operacion operacion;
	private Boolean codeBarReader = false;
	
	
	/**
	 * Delegates to the five-argument constructor and then overwrites codeBarReader, so a null
	 * argument leaves the field null.
	 */
	public PrototipoItemValorSelection(ItemValor source, Integer cantidadMaxima, boolean fromActionButtom, boolean soloInvalidos, Operacion operacion, Boolean codeBarReader) {
		this(source, cantidadMaxima, fromActionButtom, soloInvalidos, operacion);
		this.codeBarReader = codeBarReader;
	}

	/**
	 * cantidadMaxima is unboxed into an int field, so a null Integer throws NullPointerException
	 * here, and codeBarReader keeps its default of false.
	 */
	public PrototipoItemValorSelection(ItemValor source, Integer cantidadMaxima, boolean fromActionButtom, boolean soloInvalidos, Operacion operacion) {
		super(source);
		this.cantidadMaxima = cantidadMaxima;
		this.fromActionButtom = fromActionButtom;
		this.soloInvalidos = soloInvalidos;
		this.operacion = operacion;
	}

	public boolean runSync() {
		return true;
	}

	public int getCantidadMaxima() {
		return cantidadMaxima;
	}

	public void setCantidadMaxima(int cantidadMaxima) {
		this.cantidadMaxima = cantidadMaxima;
	}

	public boolean isFromActionButtom() {
		return fromActionButtom;
	}

	public void setFromActionButtom(boolean fromActionButtom) {
		this.fromActionButtom = fromActionButtom;
	}

	public boolean getSoloInvalidos() {
		return soloInvalidos;
	}

	public Operacion getOperacion() {
		return operacion;
	}

	public Boolean getCodeBarReader() { return codeBarReader; }
	public void setCodeBarReader(Boolean codeBarReader) { this.codeBarReader = codeBarReader; }

	@Override
	public String toString() {
		return getClass().getSimpleName() + (getSource() != null ? "(source=" + getSource() + ")" : "") +
				" fromActionButtom= " + fromActionButtom +
				", soloInvalidos= " + soloInvalidos +
				", cantidadMaxima= " + cantidadMaxima +
			(operacion != null ? ", Operacion id= " + operacion.getId() : "") +
			(codeBarReader != null ? ", codeBarReader= " + codeBarReader : "") + // Insertamos el valor tal cual esté seteado en el objeto (no el retornado por el método getter)
				", Id = " + getIdEvento();
	}

}
