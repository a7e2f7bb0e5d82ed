/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. It finds one reader, the stand-in LectorStandIn.
 */
package com.digitalpersona.uareu;

/** A fingerprint reader. */
public interface Reader {

	enum Priority {
		COOPERATIVE
	}

	enum ImageProcessing {
		IMG_PROC_DEFAULT
	}

	enum ReaderStatus {
		READY, BUSY
	}

	enum CaptureQuality {
		GOOD
	}

	class Id {
		public String product_name;
		public String vendor_name;
	}

	class Description {
		public String name;
		public String serial_number;
		public Id id;
	}

	class Capabilities {
		public int[] resolutions;
	}

	class Status {
		public ReaderStatus status;
	}

	class CaptureResult {
		public Fid image;
		public CaptureQuality quality;
	}

	Description GetDescription();

	Capabilities GetCapabilities();

	Status GetStatus() throws UareUException;

	void Open(Priority priority) throws UareUException;

	void Close() throws UareUException;

	/** Blocks until a finger is read, the timeout (-1: none) passes or CancelCapture is called. */
	CaptureResult Capture(Fid.Format format, ImageProcessing processing, int resolution, int timeout)
			throws UareUException;

	void CancelCapture() throws UareUException;
}
