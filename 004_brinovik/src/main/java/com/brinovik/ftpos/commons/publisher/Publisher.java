/*
 * Sends events to registered handlers. Each handler goes through three phases in order: pre, run,
 * post. Only one event of each concrete class can be pending at a time. pushEvent records the
 * caller frames, then picks one path. The path is a synchronous run on the display thread, a job
 * with a progress monitor, or a plain run. Each path ends in run(monitor, e). That method sends
 * the event to matching handlers, sets its status and frees its class slot. When no classes remain
 * pending, the one-shot listeners are told.
 */
package com.brinovik.ftpos.commons.publisher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public final class Publisher {
	private transient Logger logger = Logger.getLogger(Publisher.class);
	/**
	 * Created only by addHandler, so pushEvent returns false until a handler has been registered.
	 */
	private static Publisher instance = null;
	/**Handlers que recibirán los eventos y los atenderán de acuerdo a su registro*/
	private final List<EventHandler<?>> handlers = Collections.synchronizedList(new ArrayList<EventHandler<?>>());
	/**Eventos en cola sin atender*/
	private final static Collection<Class<Event>> events = Collections.synchronizedSet(new HashSet<Class<Event>>());
	/**
	 * Holds the event instances themselves, so the job listener can tell whether run already
	 * cleaned up an event.
	 */
	private final static Collection<Event> pendingEvents = Collections.synchronizedSet(new HashSet<Event>());
	/**
	 * One-shot listeners: tellListeners clears the set after calling them.
	 */
	private final static Collection<IPublisherListener> listeners = Collections.synchronizedSet(new HashSet<IPublisherListener>());
	
	private Publisher() {
	}
	
	public static void addHandler(EventHandler<?> h){
		if (instance==null){
			instance = new Publisher();
		}	
		instance.handlers.add(h);		
	}
		
	public static void addListener(IPublisherListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(IPublisherListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Agrega un evento a la cola de procesos. Los handlers que lo atienden se
	 * eligen de acuerdo al registro de {@link EventHandler#classKnown}
	 * @param e
	 */
	public static boolean pushEvent(Event<?> e) {
		if (instance == null)
			return false; 					
		instance.logger.debug("Se recibió evento " + e.toString());
		// The set holds classes, so a second event of the same class is rejected while the first
		// is still pending.
		if (!events.add((Class<Event>) e.getClass())){
			instance.logger.warn("Evento " + e.toString() + " ignorado porque ya estaba solicitado");
			return false;
		}
		pendingEvents.add(e);
		StringBuilder stackTrace = new StringBuilder();
		// Keeps only com.brinovik frames, one per line as class:method[line], to record who pushed
		// the event.
		for( StackTraceElement trace : Thread.currentThread().getStackTrace()){
			String s = trace.getClassName();
			if( s.startsWith("com.brinovik")){
				stackTrace.append(trace.getClassName());
			    stackTrace.append(':');
			    stackTrace.append(trace.getMethodName());
			    stackTrace.append('[');
			    stackTrace.append(trace.getLineNumber());
			    stackTrace.append(']');
			    stackTrace.append('\n');
			}
		}
		e.setStackTrace(stackTrace.toString());
		// runSync takes precedence over runInUIThread; an event with both false runs directly on
		// the calling thread.
		if (e.runSync())
			runSync(e);
		else if( e.runInUIThread())
			runWithMonitor(e);
		else
			run(e);
		return true;
	}
	
	static void run(Event<?> e) {
		run(null, e);
	}
		
	static void run(IProgressMonitor monitor, Event<?> e) {
		String syncMsg = e.runSync()?"sync:":"";
		instance.logger.info("Procesando " + syncMsg + e.getClass().getCanonicalName());
		try {
			instance._pushEvent(monitor, e);	
			e.setStatus(Status.OK_STATUS);
		} catch( Throwable ex ){
			instance.logger.error("Imposible invocar evento", ex);
			e.setStatus(Status.CANCEL_STATUS);
		} finally {
			// The finally block frees the class slot even if dispatch throws, so the same event
			// class can be pushed again.
			if( monitor!=null )
				monitor.done();
			events.remove(e.getClass());
			pendingEvents.remove(e);
			tellListeners();
		}
	}
		
	/**
	 * Runs only when no event class is pending. Copying and then clearing the set calls each
	 * listener once. A listener added from inside done waits for the next idle point.
	 */
	private static void tellListeners() {
		if (events.isEmpty()) {
			Collection<IPublisherListener> list = new HashSet<IPublisherListener>(listeners);
			listeners.clear();
			for (IPublisherListener l : list)
				l.done();
		}
	}
	
	private static void runWithMonitor(Event<?> e) {
		// The job is named after the event class, and its run always reports OK; the real outcome
		// goes into the event's status.
		Job job = new Job(e.getClass().getSimpleName()) {
			@Override
			public IStatus run(IProgressMonitor monitor) {				
				Publisher.run(monitor, e);
				return Status.OK_STATUS;
			}
			
			// This links Event.cancelar, which cancels by family using the event itself, to this
			// job.
			public boolean belongsTo(Object family) {
			    return e.equals(family);
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// A job cancelled before it starts never calls run, so its event's class is freed here.
				if (pendingEvents.remove(e)) {
					events.remove(e.getClass());
					tellListeners();
				}
			}
		});
		job.schedule();
	}
	
	private static void runSync(final Event<?> e) {
		// syncExec blocks the pushing thread until the whole dispatch finishes on the display
		// thread.
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {			
			@Override
			public void run() {
				Publisher.run(e);
			}
		});
	}
		
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void _pushEvent(IProgressMonitor monitor, Event<?> e) {		
		List<EventHandler<?>> subList = new ArrayList<EventHandler<?>>();
		synchronized (handlers) {
			for (EventHandler h : handlers){
				if (h.handle(e)){
					subList.add(h);
				}
			}
		}
		
		// The order of the array sets the order of the phases: every handler finishes a phase
		// before any handler starts the next one.
		Method[] methods = null;
		try {
			methods = new Method[]{
					EventHandler.class.getDeclaredMethod("_preEvent", new Class[]{IEvent.class}) ,
					EventHandler.class.getDeclaredMethod("_runEvent", new Class[]{IEvent.class}) ,
					EventHandler.class.getDeclaredMethod("_postEvent", new Class[]{IEvent.class})
			};
		} catch (Exception ex) {
			logger.error("Eventos no existen", ex);
		}
		
		// Total work is handlers × phases, and each invocation reports one unit; for example, 2
		// handlers give 6 units.
		if (monitor != null)
			monitor.beginTask("Procesando "+e.toString(), subList.size() * methods.length);
		
		if (e.runInUIThread()){
			if( e.runParallel() ){
				invokeParallel(e, monitor, subList, methods);
			} else {
				invokeSequential(e, monitor, subList, methods);
			}
		} else {
			invokeSequentialNotUI(e, subList, methods);
		}
	}
	
	private void invokeSequential(final Event<?> event, final IProgressMonitor monitor, final List<EventHandler<?>> handlers, final Method[] methods) {
		Display display = null;
		try {
			display = PlatformUI.getWorkbench().getDisplay();
		} catch( Exception ex ){
		}
		for (final Method m : methods) {
			for (final EventHandler<?> h : handlers) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							m.invoke(h, event);
						} catch( Exception ex ){
							logger.error("Imposible invocar evento", ex);
						} finally {
							if( monitor!=null )
								monitor.worked(1);
						}
					}
				};
				
				// The runnable runs inline when the event is synchronous, because it is already on
				// the display thread, or when there is no usable display. Otherwise it is
				// marshalled there and waited on.
				if( event.runSync() || display==null || display.isDisposed() )
					runnable.run();
				else
					display.syncExec(runnable);
				// Cancelling skips the remaining handlers of this phase and, through the outer
				// check, all later phases.
				if( event.cancelado() )
					break;
			}
			if( event.cancelado() )
				break;
		}
		if( monitor!=null )
			monitor.done();
	}
	
	private void invokeSequentialNotUI(final Event<?> event, final List<EventHandler<?>> handlers, final Method[] methods) {
		// The counter starts at handlers × phases and drops once per invocation, whether the
		// invocation succeeded or failed.
		final AtomicInteger counter = new AtomicInteger(handlers.size() * methods.length);
		// Nothing in this method notifies this object, so the wait below acts as a 250 ms poll.
		final Object syncObject = new Object();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final Method m : methods) {
					for (final EventHandler<?> h : handlers) {
						try {
							m.invoke(h, event);
						} catch( Exception ex ){
							logger.error("Imposible invocar evento", ex);
						} finally {
							counter.decrementAndGet();
						}
					}
					// The worker checks for cancellation only after a full phase has run through
					// all handlers.
					if ( event.cancelado() )
						return;
				}
			}
		}).start();
		// The caller blocks until every invocation has finished or the event is cancelled. After a
		// cancellation it returns without waiting for the worker thread.
		while( counter.get()>0 && !event.cancelado() ){
			try {
				synchronized (syncObject) {
					syncObject.wait(250);
				}
			} catch (InterruptedException ex) {
				logger.warn("Evento interrumpido", ex);
			}
		}
	}
	
	private void invokeParallel(final Event<?> event, final IProgressMonitor monitor, final List<EventHandler<?>> handlers, final Method[] methods) {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// While the workbench is starting, handlers are run with syncExec instead of being queued
		// asynchronously.
		final boolean forceSync = PlatformUI.getWorkbench().isStarting();
    	final AtomicInteger counter = new AtomicInteger(handlers.size());
    	final Object syncObject = new Object();
		for (final Method m : methods) {
			// The counter is reset for each phase, and the loop below waits for all of that
			// phase's queued runnables, so pre, run and post still stay in order.
			counter.set(handlers.size());
			for (final EventHandler<?> h : handlers) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							logger.debug(h.getClass().getName() + "." + m.getName() + "(" + event + ")");
							m.invoke(h, event);
						} catch( Exception ex ){
							logger.error("Imposible invocar evento", ex);
						} finally {
							counter.decrementAndGet();
							synchronized (syncObject) {
								// The notify wakes the waiting loop at once; the 750 ms timeout is
								// only a fallback.
								syncObject.notify();
							}
							if( monitor!=null )
								monitor.worked(1);
						}
					}
				};				
				if( forceSync==false && event.runSync()==false )
					display.asyncExec(runnable);
				else
					display.syncExec(runnable);
			}
			
			while( counter.get()>0 ){
				try {
					synchronized (syncObject) {
						syncObject.wait(750);
					}
				} catch (InterruptedException ex) {
					logger.warn("Evento interrumpido", ex);
				}
			}
			if( event.cancelado() )
				break;
		}
		if( monitor!=null )
			monitor.done();
	}

	/**
	 * Indica si hay tareas por finalizar
	 * @return
	 */
	public static boolean hasPendingEvents(){
		// This reflects pending event classes, not individual events.
		return (!events.isEmpty());
	}
	
	/**
	 * Indica si tal Evento aún no se despacha
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T extends Event> boolean hasPendingEvents(Class<T> clazz) {
		return events.contains(clazz);
	}
	
	public static void logPendingEvents(){
		if( instance==null )
			return ;
		if( pendingEvents.size()>0 ){
			StringBuffer sb = new StringBuffer();
			sb.append("Eventos pendientes:\n");
			for( Event event : pendingEvents )
				sb.append(event.toString()).append("\n");
			instance.logger.debug(sb);
		}
	}
	
	public static boolean isIdle() {
		// This asks the platform's global job manager, so jobs not created by this class also
		// count.
		return Job.getJobManager().isIdle();
	}
	
	/**
	 * Remueve un handler de la lista de EvenHandlers
	 * @param handler
	 */
	public static void removeHandler(EventHandler<?> handler) {
		if (instance!=null){
			// Does nothing if no handler was ever added, because then no instance exists yet.
			instance.handlers.remove(handler);
		}	
	}
}
