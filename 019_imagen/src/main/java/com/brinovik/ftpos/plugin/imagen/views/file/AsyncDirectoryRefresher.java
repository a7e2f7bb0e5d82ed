/*
 * Runs one background thread, started by the constructor, that wakes every 2.5 seconds and, while
 * active, publishes a RefreshDirectoryEvent with a null argument. start and pause switch
 * publishing on and off, and kill ends the loop after the current sleep.
 */
package com.brinovik.ftpos.plugin.imagen.views.file;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.imagen.event.RefreshDirectoryEvent;

import org.apache.log4j.Logger;

public class AsyncDirectoryRefresher {

	private final Logger logger = Logger.getLogger(AsyncDirectoryRefresher.class);
	
	private Thread currentThread = null;
	/**
	 * Volatile so that the worker thread sees changes made from other threads. It starts false, so
	 * nothing is published until start is called.
	 */
	private volatile boolean active = false;
	private volatile boolean kill = false;
	
	public AsyncDirectoryRefresher() {
        currentThread = new Thread(runnable);
        currentThread.start();
    }
	
	public void pause() {
		active = false;
	}
	
	public void kill() {
		kill = true;
	}
	
	public synchronized void start() {
		active = true;
	}
	
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			while (!kill) {
				try {
					logger.debug("waiting 2,5 seconds to refresh...");
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					logger.error("Error reseteando AsyncDirectoryRefresher ", e);
				}
				
				if(active) {
					logger.debug("Calling refresh now");
					Publisher.pushEvent(new RefreshDirectoryEvent(null));
				}
			}
		}
	};
	
	@Override
	protected void finalize() throws Throwable {
		kill = true;
		super.finalize();
	}
	
}
