package com.brinovik.ftpos.commons.publisher;

import org.apache.log4j.Logger;

/**
 * Receives events of classKnown or any subclass. Each phase (pre, run, post) runs in every
 * matching handler before the next phase starts.
 */
public abstract class EventHandler<T extends IEvent> {
	private transient Logger logger = Logger.getLogger(EventHandler.class);
	private final Class<T> classKnown;

	/**
	 * Constructor para saber qué tipo de Evento se escucha
	 * 
	 * @param classKnown Clase a escuchar
	 */
	public EventHandler(Class<T> classKnown) {
		this.classKnown = classKnown;
	}

	/**
	 * Evento preliminar a la invocación del evento, se utilizado para cargar
	 * datos posteriormente utilizados en {@link EventHandler#runEvent(IEvent)}
	 * 
	 * @param e Evento a preinvocar
	 */
	public void preEvent(T e) {

	}

	/**
	 * Evento donde realmente se procesan todas las operaciones referentes
	 * 
	 * @param e Evento a procesar
	 */
	public void runEvent(T e) {

	}

	/**
	 * Evento posterior al posteado, es normalmente donde se imprimen mensajes
	 * 
	 * @param e Evento a procesar
	 */
	public void postEvent(T e) {

	}

	final public boolean handle(T e) {
		// Subclasses of classKnown also match, so one handler can receive a whole family of
		// events.
		return this.classKnown.isAssignableFrom(e.getClass());
	}

	/**
	 * Any Throwable is logged and swallowed, so one failing handler does not stop the others.
	 */
	final void _runEvent(T e) {
		try {
			runEvent(e);
		} catch (Throwable x) {
			logger.error("Error executing runEvent " + e.getClass().getCanonicalName(), x);
		}
	}

	/**
	 * Publisher looks up these three methods by name through reflection, so renaming them stops
	 * dispatch.
	 */
	final void _preEvent(T e) {
		try {
			preEvent(e);
		} catch (Throwable x) {
			logger.error("Error executing preEvent " + e.getClass().getCanonicalName(), x);
		}
	}

	final void _postEvent(T e) {
		try {
			postEvent(e);
		} catch (Throwable x) {
			logger.error("Error executing postEvent " + e.getClass().getCanonicalName(), x);
		}
	}
}
