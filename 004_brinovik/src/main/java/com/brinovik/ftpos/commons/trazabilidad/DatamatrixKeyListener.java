/*
 * Collects SWT key events from a scanner that types like a keyboard, builds the read text, and
 * hands it to DatamatrixParser once input stops. Each key press restarts a 750 ms timer; when the
 * timer fires, TZRunnable takes and resets the buffered text, parses it and reports to the
 * callback. ALT plus typed digits becomes one character on ALT release, and CTRL plus a key
 * becomes the GS separator. A 13-digit code followed by CR is parsed at once. Shared buffers are
 * guarded by the instance lock, and the static active flag is shared by every instance.
 */
package com.brinovik.ftpos.commons.trazabilidad;

import com.brinovik.ftpos.commons.os.OsHelper;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;

public class DatamatrixKeyListener extends KeyAdapter {

	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * The read ends 750 ms after the last key, because each accepted key cancels and reschedules
	 * the confirm task.
	 */
	private final long maxTimeBetweenReads = 750; // ms
	private final ScheduledExecutorService timer;
	/**
	 * Pending confirm task; set to null after a read completes or on dispose, which makes
	 * isInputProcessingActive return false.
	 */
	private ScheduledFuture<?> schedule;
	private final TZRunnable confirmTask;
	/**
	 * Characters typed while ALT is held, for example "65", become one character on ALT release.
	 */
	private StringBuffer alt;
	private StringBuffer ctrl;
	private StringBuffer data = new StringBuffer();
	private final List<KeyEvent> buffer = new ArrayList<>();
	private final DatamatrixParser parser;
	/**
	 * Static, so a new listener sets it to true for all instances and any completed read clears
	 * it.
	 */
	private static boolean active;
	
	public DatamatrixKeyListener(IDatamatrixReaderCallback callback, String threadPrefix){
		parser = new DatamatrixParser();
		confirmTask = new TZRunnable(callback);
		timer = Executors.newSingleThreadScheduledExecutor(
			new FTPosThreadFactory("DatamatrixKeyListener.constructor." + threadPrefix));
		// Scheduled right away, so with no keys at all the task fires after 750 ms with empty data
		// and calls callback.failed("").
		schedule = timer.schedule(confirmTask, maxTimeBetweenReads, TimeUnit.MILLISECONDS);
		active = true;
	}
	
	public StringBuffer getBufferedInputData() {
		return data;
	}
	
	public boolean isInputProcessingActive() {
		if(!timer.isShutdown() && schedule != null)
			return true;
		return false;
	}
	
	public static boolean isActive() {
		return active;
	}

	@Override
	public synchronized void keyPressed(KeyEvent e) {
		
		// El mismo keyEvent puede llegar 2 veces a este método.
		// Si me llega la misma tecla anterior con SHIFT y no es un número, la salteo (salvo en Windows)
		if(!buffer.isEmpty()) {
			KeyEvent lastEvent = buffer.get(buffer.size()-1);
			if(shouldIgnoreDuplicateKeyEvent(e, lastEvent))
				return;
		}
		
		// Proceso el evento
		buffer.add(e);
		// Modifier presses are only logged; their characters never reach data.
		if(isAnyModifierKeyCode(e))
			logger.debug("Key received: " + (
					e.keyCode == SWT.ALT ? "ALT" : (
					e.keyCode == SWT.SHIFT ? "SHIFT" : (
					e.keyCode == SWT.CTRL ? "CTRL" : (
					e.keyCode == SWT.COMMAND ? "COMMAND" :
					"Other special key" )))));
		else if(isAltStateMaskActive(e)) {
			logger.debug("Key received: ALT + " + e);
			if(alt == null)
				alt = new StringBuffer();
			alt.append(e.character);
		}
		else if(isCtrlStateMaskActive(e)) {
			logger.debug("Key received: CTRL + " + e);
			if(ctrl == null)
				ctrl = new StringBuffer();
			ctrl.append(e.character);
		}
		else if(isINSERT(e))
			logger.debug("Key received: INSERT");
		else if(isNULL(e)) {
			logger.debug("Key received: NULL");
		}
		else if(isCR(e)) {
			logger.debug("Key received: CR.");
			
			// Un código EAN13 completo seguido de CR dispara el parseo inmediato
			if(data != null && isEAN13(data.toString())) {
				logger.debug("Código EAN13 detectado. Disparando parseo inmediato.");
				if(schedule != null)
					schedule.cancel(false);
				// The reschedule goes through the display thread and rechecks shutdown under the
				// lock, because the timer may be shut down by then.
				Display.getDefault().asyncExec(new Runnable() {					
					@Override
					public void run() {
						// Para evitar el cancelled execution excepción
						synchronized(DatamatrixKeyListener.this) {
							if(!timer.isShutdown())
								schedule = timer.schedule(confirmTask, 0, TimeUnit.MILLISECONDS);
						}
					}
				});
				// This return skips the normal reschedule below, which would otherwise restore the
				// 750 ms delay.
				return;
			}
		}
		else {
			logger.debug("Key received: " + e);
			if(data == null)
				data = new StringBuffer();
			char c = e.character;
			
			// Digits are never case-swapped; isCapsLockActive returns false, so no swap happens.
			if((e.character < '0' || e.character > '9') && isCapsLockActive()) {
				c = swapCase(e.character);
				logger.debug("CapsLock activated! Swapping case from " + e.character + " to " + c);
			}				
			data.append(c);
		}
		
		// comienza/postpone la confirmación del dato
		if(schedule != null)
			schedule.cancel(false);
		// Para evitar el cancelled execution excepción
		if(timer.isShutdown()) {
        	logger.warn("timer is shutdown!");
			return;
		}
		schedule = timer.schedule(confirmTask, maxTimeBetweenReads, TimeUnit.MILLISECONDS);
	}

	// La detección de CapsLock está deshabilitada
	private boolean isCapsLockActive() {
                return false;
	}

	private boolean shouldIgnoreDuplicateKeyEvent(KeyEvent currentEvent, KeyEvent lastEvent) {
		// An identical repeat with SHIFT held and a non-digit character is dropped, except on
		// Windows, where it is kept.
		if(equals(lastEvent, currentEvent)
				&& (currentEvent.stateMask & SWT.SHIFT) > 0
				&& (currentEvent.character < '0' || currentEvent.character > '9'))
			return !OsHelper.isWindows();
		return false;
	}

	private boolean isEAN13(String string) {
		// Requires exactly 13 digits; Character.isDigit also accepts non-ASCII digits.
		if(string == null || string.length() != 13)
			return false;
		
		for (char c : string.toCharArray())
			if(!Character.isDigit(c))
				return false;
		
		return true;
	}

	private boolean isAnyModifierKeyCode(KeyEvent e) {
		if((e.keyCode & SWT.MODIFIER_MASK) > 0)
				return true;
		return false;
	}
	
	private boolean isAltStateMaskActive(KeyEvent e) {
		if((e.stateMask & SWT.ALT) > 0)
			return true;
		return false;
	}
	
	private boolean isCtrlStateMaskActive(KeyEvent e) {
		if((e.stateMask & SWT.CTRL) > 0)
			return true;
		return false;
	}
	
	private boolean isINSERT(KeyEvent e) {
		if(e.keyCode == 16777225)
			return true;
		return false;
	}
	
	private boolean isNULL(KeyEvent e) {
		if(e.keyCode == 0 || e.character == '\0')
			return true;
		return false;
	}
	
	/**
	 * Enter del teclado numérico: 16777296
	 * 
	 * @param e
	 * @return
	 */
	private boolean isCR(KeyEvent e) {
		if(e.keyCode == SWT.CR ||
				e.keyCode == SWT.KEYPAD_CR ||
				e.character == '\n')
			return true;
		return false;
	}
	
	private boolean equals(KeyEvent ke1, KeyEvent ke2) {
		// Comparing time as well means only a repeat of the same event matches, not two presses of
		// the same key.
		if(ke1.character == ke2.character
				&& ke1.keyCode == ke2.keyCode
				&& ke1.keyLocation == ke2.keyLocation
				&& ke1.stateMask == ke2.stateMask
				&& ke1.time == ke2.time)
			return true;
		return false;
	}
	
	/**
	 * Keys ALT, SHIFT, CONTROL are not recognized when combine with
	 * keys. Must detect and capture individually.
	 */
	@Override
	public synchronized void keyReleased(KeyEvent e) {
		// ALT + código numérico: agrega el caracter con ese código
		if(e.keyCode == SWT.ALT && alt != null) {
			try {
				// Example: "65" appends 'A'; text that is not a number is ignored, and alt is
				// cleared in both cases.
				Integer asciiCharCode = Integer.valueOf(alt.toString());
				data.append((char)asciiCharCode.intValue());
			}
			catch(NumberFormatException nfe) {
				// no se pudo parsear un Integer válido
			}
			alt = null;
		}
		// CTRL + tecla: agrega el separador GS (29)
		if(e.keyCode == SWT.CTRL && ctrl != null && ctrl.length() > 0 ) {
			// One GS character per CTRL release, whatever key or how many keys were typed with
			// CTRL.
			data.append((char)29);
			ctrl = null;
		}
	}
	
	
	/**
	 * Invierte mayúsculas y minúsculas
	 * 
	 * @param c
	 * @return
	 */
	private char swapCase(char c) {
        if (Character.isUpperCase(c))
            return Character.toLowerCase(c);
        // Title-case letters become lowercase, like uppercase letters.
        if (Character.isTitleCase(c))
            return Character.toLowerCase(c);
        if (Character.isLowerCase(c))
            return Character.toUpperCase(c);
        return c;
	}

	class TZRunnable implements Runnable {

		IDatamatrixReaderCallback callback;
		
		TZRunnable(IDatamatrixReaderCallback callback) {
			this.callback = callback;
		}

		/**
		 * timeout selects how an unparsed read is reported: failed(dm) after a timeout, or
		 * done(dm) with the raw string when the read ended on CR.
		 */
		public void done(boolean timeout) {
			try {
				String dm;
				// Taking and resetting the text under the lock lets keys that arrive during
				// parsing start a new read; parsing and callbacks run outside the lock.
				synchronized(DatamatrixKeyListener.this) {
					dm = data != null ? data.toString() : null;
					if(data != null)
						data.setLength(0);
					buffer.clear();
					data = new StringBuffer();
					cancelAndClearSchedule();
				}
				DatosTrazabilidad tz = null;
				
				// Empty input is never parsed, so tz stays null.
				if(dm != null && !dm.isEmpty()) {
					dm = removeBarcodePrefix(dm);
					tz = parser.parseDataMatrix(dm);
				}
				
				if(tz != null) {
					logger.debug("TZ Parse OK");
					callback.done(tz);
				} else {
					if(timeout) {
						logger.debug("Timeout. Parse failed!");
						callback.failed(dm);
					} else {
						logger.debug("No TZ data found!");
						callback.done(dm);
					}
				}
				// Marks the read as finished. If the callback throws, this line is skipped and
				// the error is only logged.
				active = false;
			} catch (Throwable e) {
				// Any error from the parser or the callback is only logged, on the timer thread.
				logger.error(e);
			}
		}

		@Override
		public void run() {
			if(!buffer.isEmpty()) {
				List<KeyEvent> fixedBuffer;
				synchronized(DatamatrixKeyListener.this) {
					fixedBuffer = removeTrailingNulls(buffer);
				}
				// Trailing NUL events are skipped, so a buffer ending in CR then NUL still counts
				// as ending in CR.
				KeyEvent lastEvent = getLast(fixedBuffer);
				if(isCR(lastEvent)) {
					done(false);
					return;
				}
			}
			// An empty buffer, or a last event that is not CR, is treated as a timeout.
			done(true);
		}
	}
	
	
	/**
	 * Devuelve una copia del buffer sin los eventos NUL del final
	 * 
	 * @param buffer
	 * @return
	 */
	private List<KeyEvent> removeTrailingNulls(List<KeyEvent> buffer) {
		// Works on a copy, so the shared buffer is left unchanged.
		List<KeyEvent> newBuffer = new ArrayList<>(buffer);
		KeyEvent lastEvent = getLast(newBuffer);
		while(lastEvent != null && isNULL(lastEvent)) {
			newBuffer.remove(newBuffer.size()-1);
			lastEvent = getLast(newBuffer);
		}
		return newBuffer;
	}

	private String removeBarcodePrefix(String datamatrix) {
		// Example: "+d2010779..." becomes "010779..." before parsing; other text is returned
		// unchanged.
		if(datamatrix != null && 
		    (datamatrix.startsWith("+E0")||
		     datamatrix.startsWith("+d1")||
		     datamatrix.startsWith("+d2")))
			return datamatrix.substring(3);
		return datamatrix;
	}

	public <T> T getLast(List<T> list) {
		// Returns null for a null or empty list.
		return list != null && !list.isEmpty() ? list.get(list.size()-1) : null;
	}
	
	private void cancelAndClearSchedule() {
		if(schedule == null)
			return;
		// cancel(false) does not interrupt a task that is already running.
		schedule.cancel(false);
		schedule = null;
	}
	
	public void dispose() {
		cancelAndClearSchedule();
		logger.debug("dispose() - timer.shutdown()");
		// After shutdown, keyPressed stops scheduling and logs a warning instead.
		timer.shutdown();
	}
}
