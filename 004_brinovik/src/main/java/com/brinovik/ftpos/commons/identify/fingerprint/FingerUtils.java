/*
 * Drives a single U.are.U fingerprint reader shared through a lazily created instance: it finds
 * the first connected reader, captures finger images, turns them into ANSI 378 templates, and
 * either identifies a user from a supplied list or builds an enrollment template. Login capture
 * runs on a background thread that announces each template to the registered FingerListener
 * objects, then restarts itself until a user matches or stopCapture cancels it. Enrollment blocks
 * the caller for four captures and returns the best one. A shell must be supplied first, through
 * setShell or a Shell argument, because the events are built from it.
 */
package com.brinovik.ftpos.commons.identify.fingerprint;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fid;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;
import com.brinovik.ftpos.commons.images.ImageUtilsSWT;
import com.brinovik.ftpos.seguridad.modelo.SegUsuarioBiometric;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.awt.image.BufferedImage;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class FingerUtils {
	private final Logger logger = Logger.getLogger(getClass());
	private static FingerUtils instance;

	/**
	 * Copy-on-write set: listener calls iterate over a snapshot, so listeners may be added or
	 * removed from other threads during a capture, and adding the same listener twice registers it
	 * once.
	 */
	private final Set<FingerListener> listeners = new CopyOnWriteArraySet<>();

	private List<SegUsuarioBiometric> usersFPData;

	private Reader reader;
	private Engine engine;
	/**
	 * lastFmd is set only by login capture and read by getLastTaken; lastFid is set by both login
	 * and enrollment captures and rendered by getImageData.
	 */
	private Fmd lastFmd;
	private Fid lastFid;
	private boolean readerAvailable;
	/**
	 * These flags are shared with the capture thread: stopCapture and cancelEnrollment set the
	 * cancel flags, and the capture code clears them once it acts on them.
	 */
	private boolean loginInProgress = false;
	private boolean cancelLogin = false;
	private boolean enrollmentInProgress = false;
	private boolean cancelEnrollment = false;

	private Shell shell;

	/**
	 * engine.Compare scores below this count as a match, so a score of 39999 matches and 40000
	 * does not.
	 */
	private static final int MATCH_THRESHOLD = 40000;

	/**
	 * Uses only the first reader found; any failure, including a missing native library, leaves
	 * readerAvailable false so the next getInstance or getEnrollment call tries again.
	 */
	private boolean initReader() {
		try {
			ReaderCollection readers = UareUGlobal.GetReaderCollection();
			readers.GetReaders();

			if (readers.size() == 0) {
				logger.warn("No se encontró ningún lector de huellas conectado.");
				readerAvailable = false;
				return false;
			}

			reader = readers.get(0);
			Reader.Description desc = reader.GetDescription();
			Reader.Id id = desc.id;
			logger.info("Se encontró un lector de huellas! " + id.product_name + " (" + id.vendor_name + "); serial "
					+ desc.serial_number);

			engine = UareUGlobal.GetEngine();
			readerAvailable = true;
		} catch (UnsatisfiedLinkError e) {
			logger.warn(
					"No se encontró la librería de U.are.U del lector de huellas Digital Persona. " + e.getMessage());
			readerAvailable = false;
		} catch (UareUException e) {
			logger.error("Error inicializando lector de huellas.", e);
			readerAvailable = false;
		} catch (java.lang.Throwable t) {
			logger.warn("Error en librería U.are.U del lector de huellas Digital Persona ", t);
			readerAvailable = false;
		}
		return readerAvailable;
	}

	public static FingerUtils getInstance() {
		if (instance == null)
			instance = new FingerUtils();
		// Detection is retried on each call while no reader is available, so a reader connected
		// later is picked up.
		if (!instance.isReaderAvailable())
			instance.initReader();
		return instance;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public boolean isReaderAvailable() {
		return this.readerAvailable;
	}

	public void setUsersFingerPrintData(List<SegUsuarioBiometric> usersFPData) {
		this.usersFPData = usersFPData;
	}

	public void addFingerListener(FingerListener l) {
		listeners.add(l);
	}

	public void removeFingerListener(FingerListener l) {
		listeners.remove(l);
	}

	/**
	 * Each call starts a new thread, and after a capture that matches nobody that thread calls
	 * startCapture again, so scanning continues until a user is identified, the shell is disposed
	 * or stopCapture cancels. With no user data set, getLastTaken returns null and scanning
	 * likewise continues.
	 */
	public void startCapture(Shell shell) {
		setShell(shell);
		new Thread(() -> {
			loginInProgress = true;
			try {
				reader.Open(Reader.Priority.COOPERATIVE);
				// Timeout -1 blocks until a finger is placed or CancelCapture is called. The dialog may
				// have closed before this thread got here (its stopCapture found the reader idle): then
				// no finger is taken.
				Reader.CaptureResult result = shell.isDisposed() ? null : reader.Capture(Fid.Format.ANSI_381_2004,
						Reader.ImageProcessing.IMG_PROC_DEFAULT, getReaderFirstResolution(), -1);
				if (result != null && result.image != null) {
					lastFid = result.image;
					// Listeners get the template bytes here, before identification; the matched
					// user is not passed to them.
					lastFmd = engine.CreateFmd(result.image, Fmd.Format.ANSI_378_2004);
					for (FingerListener l : listeners)
						l.fingerTook(new FingerEvent(newEvent(), reader.GetDescription().name, FingerEvent.EVENT.TOOK,
								lastFmd.getData()));
				}
				reader.Close();
				// Checked after Capture returns because stopCapture unblocks it with
				// CancelCapture. A closed dialog's capture is not started again either.
				if (cancelLogin || shell.isDisposed()) {
					cancelLogin = false;
					loginInProgress = false;
					logger.warn("Login cancelado");
					return;
				}
				SegUsuario identifiedUser = getLastTaken();
				// An interrupted thread ends here instead of starting another capture.
				if (identifiedUser == null && !Thread.currentThread().isInterrupted()) {
					logger.warn("No se identificó ningún usuario. Se reactiva la captura.");
					startCapture(shell);
					return;
				}
			} catch (Exception e) {
				logger.error("Se interrumpió o hubo un error al capturar una huella");
				try {
					reader.Close();
				} catch (Exception ce) {
					logger.warn("Error al cerrar el lector de huellas", ce);
				}
			}
			loginInProgress = false;
		}).start();
	}

	/**
	 * Devuelve la primera resolución válida, de todas las resoluciones que
	 * soporta el lector.
	 * 
	 * @return int resolución
	 */
	private int getReaderFirstResolution() {
		// Returning 0 tells callers that no resolution was reported.
		Reader.Capabilities capabilities = reader.GetCapabilities();
		if (capabilities != null && capabilities.resolutions != null && capabilities.resolutions.length != 0) {
			return capabilities.resolutions[0];
		}
		logger.warn("No se pudo obtener una resolución válida para el lector");
		return 0;
	}

	/**
	 * CancelCapture unblocks a pending Capture with timeout -1, in the login thread or in
	 * getEnrollment; cancelLogin is set only while a login thread runs, so a call made while idle
	 * does not cancel the next login.
	 */
	public void stopCapture() {
		try {
			if (loginInProgress)
				cancelLogin = true;
			if (reader != null)
				reader.CancelCapture();
		} catch (UareUException e) {
			logger.warn("Error al inactivar el lector de huellas", e);
		}
	}

	/**
	 * Only sets the flag and unblocks the current capture; the enrollment loop checks the flag at
	 * the top of its next pass and stops.
	 */
	public void cancelEnrollment() {
		if (enrollmentInProgress) {
			cancelEnrollment = true;
			logger.warn("Se está cancelando el enrolamiento");
			stopCapture();
		}
	}

	/**
	 * Enrola una huella digital
	 * 
	 * @return byte[] la muestra de la huella digital
	 */
	public byte[] getEnrollment(Shell shell) {
		if (!isReaderAvailable()) {
			if (!initReader())
				return null;
		}
		setShell(shell);
		try {
			// A login capture still holding the reader is cancelled before enrollment opens it.
			if (isBusy())
				stopCapture();
			reader.Open(Reader.Priority.COOPERATIVE);
			// Only captures that return an image count toward the four; a failed capture is
			// retried.
			int capturesNeeded = 4;
			Fmd bestFmd = null;
			// Keeps the capture whose quality has the lowest ordinal, and ties keep the earlier
			// one: ordinals 2, 0, 1, 0 keep the second capture. Captures with no quality value
			// still count but are never kept.
			int bestQuality = Integer.MAX_VALUE;
			Fmd fmd;
			int readerFirstResolution;
			Reader.CaptureResult result;
			while (capturesNeeded > 0) {
				if (cancelEnrollment) {
					cancelEnrollment = false;
					logger.warn("Enrolamiento cancelado");
					break;
				}
				enrollmentInProgress = true;
				readerFirstResolution = getReaderFirstResolution();
				if (readerFirstResolution == 0)
					continue;
				result = reader.Capture(Fid.Format.ANSI_381_2004, Reader.ImageProcessing.IMG_PROC_DEFAULT,
						readerFirstResolution, -1);
				if (result != null && result.image != null) {
					lastFid = result.image;
					fmd = engine.CreateFmd(result.image, Fmd.Format.ANSI_378_2004);
					for (FingerListener l : listeners)
						l.fingerTook(new FingerEvent(newEvent(), reader.GetDescription().name, FingerEvent.EVENT.TOOK,
								fmd.getData()));
				} else {
					logger.warn("No se pudo obtener una captura de huella digital.");
					continue;
				}
				if (result != null && result.image != null) {
					if (result.quality != null && result.quality.ordinal() < bestQuality) {
						bestFmd = fmd;
						bestQuality = result.quality.ordinal();
					}
					capturesNeeded--;
				}
			}
			// null when the loop was cancelled before a capture with a quality value was kept, or
			// when none of the captures had one.
			if (bestFmd != null) {
				return bestFmd.getData();
			} else {
				enrollmentInProgress = false;
				return null;
			}
		} catch (Exception e) {
			logger.error("Error intentando capturar una huella para enrolarse", e);
			return null;
		} finally {
			// The try is over, however it ended: a cancel asked for it does not reach the next one.
			enrollmentInProgress = false;
			cancelEnrollment = false;
			try {
				this.reader.Close();
			} catch (UareUException e) {
				logger.warn("Error al cerrar el lector de huellas", e);
			}
		}
	}

	/**
	 * Checks users in list order and returns the first whose sample1 or sample2 matches the last
	 * login template. Returns null when there is no template, no user list, no match, or an
	 * exception.
	 */
	public SegUsuario getLastTaken() {
		if (this.lastFmd == null || this.usersFPData == null)
			return null;
		try {
			for (SegUsuarioBiometric userFPData : this.usersFPData) {
				if (this.isMatch(userFPData.getSample1()) || this.isMatch(userFPData.getSample2())) {
					return userFPData.getObjUsuario();
				}
			}
		} catch (Exception e) {
			logger.error("Error obteniendo el usuario con una huella que coincida", e);
		}
		return null;
	}

	private boolean isMatch(byte[] sample) {
		try {
			// Stored samples are read as ANSI 378 templates, the same format CreateFmd produces,
			// and view 0 of each template is compared.
			Fmd fmd = UareUGlobal.GetImporter().ImportFmd(sample, Fmd.Format.ANSI_378_2004, Fmd.Format.ANSI_378_2004);
			int result = engine.Compare(lastFmd, 0, fmd, 0);
			boolean match = result < MATCH_THRESHOLD;
			if (match)
				logger.info("¡Se detectó una coincidencia en la huella!");
			return match;
		} catch (UareUException e) {
			logger.error("Error intentando comparar dos huellas", e);
			return false;
		}
	}

	/**
	 * null when no reader is available, the reader reports no status, or the status query fails;
	 * isBusy treats all of these as not busy.
	 */
	private Reader.ReaderStatus getStatus() {
		if (!isReaderAvailable())
			return null;
		try {
			if (reader != null && reader.GetStatus() != null) {
				Reader.ReaderStatus status = reader.GetStatus().status;
				logger.info("El lector de huellas está en estado " + status);
				return status;
			}
		} catch (UareUException e) {
			logger.warn("El lector de huellas no está activo.");
		}
		return null;
	}

	public boolean isBusy() {
		Reader.ReaderStatus status = getStatus();
		if (status == null)
			return false;
		return Reader.ReaderStatus.BUSY.equals(status);
	}

	public ImageData getImageData() {
		try {
			// Uses the first view of the last image, which holds one unsigned gray byte per pixel,
			// row by row.
			if (this.lastFid != null && this.lastFid.getViews() != null && this.lastFid.getViews().length != 0) {
				Fid.Fiv view = this.lastFid.getViews()[0];
				int width = view.getWidth();
				int height = view.getHeight();
				byte[] rawImage = view.getImageData();

				// Convert the Bitmap from byte pixels to RGB pixels
				BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				int[] rgb = new int[width * height];
				int gray;
				for (int i = 0; i < rawImage.length; i++) {
					// Masking undoes Java's signed bytes: byte 0x80 reads as -128 and becomes 128
					// after masking, so the pixel is 0x808080, the same gray in red, green and
					// blue.
					gray = rawImage[i] & 0xFF;
					rgb[i] = (gray << 16) | (gray << 8) | gray;
				}
				bi.setRGB(0, 0, width, height, rgb, 0, width);

				return ImageUtilsSWT.convertToSWT(bi);
			}
		} catch (Exception e) {
			logger.error("Error al intentar devolver la última huella leída", e);
		}
		return null;
	}

	/**
	 * Needs a shell already set through setShell, startCapture or getEnrollment, because the
	 * display and widget come from it; time is 0 and data is null.
	 */
	private Event newEvent() {
		Event event = new Event();
		event.display = shell.getDisplay();
		event.widget = shell;
		event.time = 0;
		event.data = null;

		return event;
	}
}
