/*
 * Base class for published events. Each instance gets a sequential id from a class-wide counter
 * when it is built, and carries a cancel flag that the dispatch loops read. It also holds the
 * status and caller trace that the publisher records. The three run flags select how the publisher
 * dispatches the event.
 */
package com.brinovik.ftpos.commons.publisher;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class Event<T> implements IEvent<T> {
	private final Logger logger = Logger.getLogger(getClass());
	private IStatus status = null;
	private String stackTrace;
	private final T source;
	/**
	 * Volatile because the event is cancelled from one thread while dispatch loops on other
	 * threads poll it.
	 */
	private volatile boolean cancelado = false;
	private int idEvento;
	private static int autonumerador = 0;
	public Object syncObject = new Object();

	public Event(T source) {
		this.source = source;
		// Incrementing and reading under the class lock gives each event built at the same time
		// its own id; the first event built gets id 1.
		synchronized (Event.class) {
			autonumerador++;
			idEvento = autonumerador;
		}
		logger.debug("Se creó el evento " + this.toString());
	}

	public T getSource() {
		return this.source;
	}

	public boolean cancelado() {
		return this.cancelado;
	}

	public void cancelar() {
		this.cancelado = true;
		logger.info("Se canceló el evento " + this.toString());
		// Cancels every job whose belongsTo accepts this event, which is the job the publisher
		// creates for it.
		Job.getJobManager().cancel(this);
	}

	public void continuar() {
		this.cancelado = false;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}

	/**
	 * Evento utiliza el DisplayThread de la parte visual de la aplicación
	 * 
	 * @return Verdadero si se ejecuta en el DisplayThread
	 */
	public boolean runInUIThread() {
		// With these defaults the publisher runs the event in a background job and calls handlers
		// one by one on the display thread.
		return true;
	}

	public boolean runSync() {
		return false;
	}

	public boolean runParallel() {
		return false;
	}

	public int getIdEvento() {
		return idEvento;
	}

	public void setIdEvento(int idEvento) {
		this.idEvento = idEvento;
	}

	public static int getAutonumerador() {
		return autonumerador;
	}

	public static void setAutonumerador(int autonumerador) {
		Event.autonumerador = autonumerador;
	}
	
	@Override
	public String toString() {
		// For example, an event class named Foo with a null source and id 3 gives "Foo Id = 3".
		return getClass().getSimpleName() + 
				(this.source!=null?("(source=" + getSource() + ")"):"") + " Id = " + getIdEvento();
	}
}
