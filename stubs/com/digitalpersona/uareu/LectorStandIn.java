/*
 * Stand-in for a DigitalPersona U.are.U fingerprint reader (a device; its SDK is served by no package registry): the
 * reader the SDK stand-in finds on this machine. It takes the SDK's commands and logs each with its answer to
 * <dir>/lector.log (<dir>: -Dftpos.huellas.dir, by default /tmp/ftpos-huellas). A finger put on its glass is a file
 * written to <dir>/dedos: Capture waits (until CancelCapture) for the oldest file there, takes it off and gives its
 * bytes as the sample, an 8-bit gray image 64 pixels wide. CancelCapture ends the captures already waiting. A sample's template (CreateFmd) is its image; two
 * templates match (Compare gives 0) only when they are equal.
 */
package com.digitalpersona.uareu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

class LectorStandIn implements Reader, Engine, Importer {

	static final LectorStandIn INSTANCE = new LectorStandIn();
	private static final int ANCHO = 64;

	/** The captures waiting for a finger: the reader is busy while any is. */
	private final AtomicInteger capturando = new AtomicInteger();
	private volatile int cancelaciones;

	/** The folder, read at each command, so a test may give its own. */
	private static File dir() {
		return new File(System.getProperty("ftpos.huellas.dir", "/tmp/ftpos-huellas"));
	}

	private synchronized void log(String comando, Object respuesta) {
		try (FileWriter w = new FileWriter(new File(dir(), "lector.log"), true)) {
			w.write(LocalDateTime.now() + " " + comando + " -> " + respuesta + "\n");
		} catch (IOException e) {
			// the log is no part of the reader's answer
		}
	}

	@Override
	public Description GetDescription() {
		Description d = new Description();
		d.name = "lector-standin";
		d.serial_number = "0001";
		d.id = new Id();
		d.id.product_name = "U.are.U stand-in";
		d.id.vendor_name = "stand-in";
		return d;
	}

	@Override
	public Capabilities GetCapabilities() {
		Capabilities c = new Capabilities();
		c.resolutions = new int[] { 500 };
		return c;
	}

	@Override
	public Status GetStatus() {
		Status s = new Status();
		s.status = capturando.get() > 0 ? ReaderStatus.BUSY : ReaderStatus.READY;
		log("GetStatus", s.status);
		return s;
	}

	@Override
	public void Open(Priority priority) {
		log("Open " + priority, "OK");
	}

	@Override
	public void Close() {
		log("Close", "OK");
	}

	@Override
	public CaptureResult Capture(Fid.Format format, ImageProcessing processing, int resolution, int timeout)
			throws UareUException {
		File dedos = new File(dir(), "dedos");
		dedos.mkdirs();
		log("Capture " + format + " " + resolution + " dpi, timeout " + timeout, "waiting for a finger in " + dedos);
		capturando.incrementAndGet();
		int cancelacionesAntes = cancelaciones;
		long hasta = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
		try {
			while (cancelaciones == cancelacionesAntes && System.currentTimeMillis() < hasta) {
				File[] archivos = dedos.listFiles(File::isFile);
				if (archivos != null && archivos.length > 0) {
					File dedo = Arrays.stream(archivos).min(Comparator.comparingLong(File::lastModified)).get();
					byte[] datos = Files.readAllBytes(dedo.toPath());
					Files.delete(dedo.toPath());
					CaptureResult r = new CaptureResult();
					r.image = imagen(datos);
					r.quality = CaptureQuality.GOOD;
					log("Capture", "sample of " + dedo.getName() + " (" + datos.length + " bytes), " + r.quality);
					return r;
				}
				Thread.sleep(200);
			}
			log("Capture", cancelaciones != cancelacionesAntes ? "cancelled" : "timeout");
			return null;
		} catch (IOException | InterruptedException e) {
			throw new UareUException(e.toString());
		} finally {
			capturando.decrementAndGet();
		}
	}

	@Override
	public void CancelCapture() {
		cancelaciones++;
		log("CancelCapture", "OK");
	}

	private static Fid imagen(byte[] datos) {
		int alto = Math.max(1, (datos.length + ANCHO - 1) / ANCHO);
		byte[] pixeles = Arrays.copyOf(datos, ANCHO * alto);
		Fid.Fiv vista = new Fid.Fiv() {
			public int getWidth() { return ANCHO; }
			public int getHeight() { return alto; }
			public byte[] getImageData() { return pixeles; }
		};
		return () -> new Fid.Fiv[] { vista };
	}

	@Override
	public Fmd CreateFmd(Fid image, Fmd.Format format) {
		byte[] plantilla = image.getViews()[0].getImageData().clone();
		log("CreateFmd " + format, plantilla.length + " bytes");
		return () -> plantilla;
	}

	@Override
	public int Compare(Fmd fmd1, int view1, Fmd fmd2, int view2) {
		int r = Arrays.equals(fmd1.getData(), fmd2.getData()) ? 0 : Integer.MAX_VALUE;
		log("Compare", r);
		return r;
	}

	@Override
	public Fmd ImportFmd(byte[] data, Fmd.Format from, Fmd.Format to) {
		byte[] plantilla = data.clone();
		return () -> plantilla;
	}
}
