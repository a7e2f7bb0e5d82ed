/*
 * Loads images for ImageFileGridRow entries on a background thread, through the shared instance.
 * Rows queued with addImageToRead are handed by start to a new thread, which calls leerImagen on
 * each in turn. reset empties the queue and stops the running thread by clearing currentThread,
 * then waits for that thread to end.
 */
package com.brinovik.ftpos.plugin.imagen.views.file;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AsyncImageReader {

	private final Logger logger = Logger.getLogger(AsyncImageReader.class);
	
	private List<ImageFileGridRow> pendingReadings = new ArrayList<ImageFileGridRow>();
	private volatile Thread currentThread = null;
	
	public static final AsyncImageReader instance = new AsyncImageReader(); 
	
	public void reset() {
		resetPendingReadings();
		if(currentThread != null) {
			Thread threadAMatar = currentThread;
			currentThread = null;
			
			// Polls every 500 ms until the old thread exits at its next row check, so reset can
			// block for as long as one image read takes.
			while(threadAMatar.isAlive()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					logger.error("Error reseteando AsyncImageReader ", e);
				}
			}
		}
	}
	
	private synchronized void resetPendingReadings() {
		pendingReadings = new ArrayList<ImageFileGridRow>();
	}
	
	public synchronized void addImageToRead(ImageFileGridRow row) {
		pendingReadings.add(row);
	}
	
	public synchronized void start() {
		
		final List<ImageFileGridRow> pendingToRead = pendingReadings;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				readPendings(pendingToRead);
			}
		};
		currentThread = new Thread(runnable);
		currentThread.start();
		
		// The new thread keeps its own reference to the old list, so rows added from now on wait
		// for the next start.
		resetPendingReadings();
	}
	
	private void readPendings(List<ImageFileGridRow> pendingToRead) {
		for(ImageFileGridRow target: pendingToRead) {
			String filename = null;
			
			try {
				filename = target.getFile().getAbsolutePath();
				
				// A later start or reset replaces currentThread, so an outdated thread returns
				// here before it reads its next row.
				if(currentThread == Thread.currentThread()) {
					target.leerImagen();
				} else {
					logger.debug("Matando el thread actual");
					return;
				}
			} catch (Exception e) {
				logger.error("Error cargando imagen: " + filename, e);
			}
		}
	}
	
	
}
