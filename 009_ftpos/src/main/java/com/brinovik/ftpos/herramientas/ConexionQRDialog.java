/*
 * Dialog without buttons that shows the session node's connection data as a QR code next to labels
 * holding the same values. The constructor loads node ids, aliases and the local and concentrator
 * hosts, then stores them as a JSON object in a static field. When the dialog area is built, ZXing
 * encodes that JSON into a BitMatrix, which is drawn to a BufferedImage, written to a temporary
 * PNG and loaded as an SWT Image. A canvas paints the image and disposes it together with itself.
 */
package com.brinovik.ftpos.herramientas;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.parametro.manager.IParametroProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.springframework.util.StringUtils;

public class ConexionQRDialog extends AbstractFTPosDialog {

	private final INodoManager nodoManager;

	private String nodoAlias;
	private String nodoId;
	private String urlServerLocal;
	private String ulrServerConcentrador;
	private String zWebId;
	private String zWebAlias;
	/**
	 * Static, so all instances share it. Each constructor overwrites it, and crearImagenQR encodes
	 * the value stored by the latest constructor.
	 */
	private static String conexionJSON;
	

	public ConexionQRDialog(Shell parentShell, INodoManager nodoManager) {
		super(parentShell);
		this.nodoManager = nodoManager;
		// Runs in the constructor so the fields are already set when the labels and the QR image
		// are built.
		cargarDatos();

	}

	@Override
	protected void createDialogAreaControls(Composite composite) {

		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);

		Composite qrComposite = new Composite(composite, SWT.NONE);
		GridLayout gridLayoutQR = new GridLayout();
		qrComposite.setLayout(gridLayoutQR);

		int imgWidth = 300;
		int imgHeight = 300;
		crearImagenQR(qrComposite, imgWidth, imgHeight);

		Composite infoComposite = new Composite(composite, SWT.NONE);
		GridLayout gridLayoutInfo = new GridLayout();
		infoComposite.setLayout(gridLayoutInfo);

		GridData gridDatalbl = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		FTPosLabel lblNodoId = new FTPosLabel(infoComposite, "Entity Id: "
				+ nodoId);
		lblNodoId.setLayoutData(gridDatalbl);

		FTPosLabel lblNodoAlias = new FTPosLabel(infoComposite, "Alias: "
				+ nodoAlias);

		lblNodoAlias.setLayoutData(gridDatalbl);

		FTPosLabel lblNodoHost = new FTPosLabel(infoComposite,
				"Host Name Local: " + urlServerLocal);
		lblNodoHost.setLayoutData(gridDatalbl);

		FTPosLabel lblnodozIdWeb = new FTPosLabel(infoComposite, "Id zWeb: "
				+ zWebId);
		lblnodozIdWeb.setLayoutData(gridDatalbl);

		FTPosLabel lblzWebAlias = new FTPosLabel(infoComposite, "Alias zWeb: "
				+ zWebAlias);
		lblzWebAlias.setLayoutData(gridDatalbl);

		FTPosLabel lblzWebUrl = new FTPosLabel(infoComposite, "Host Name Concentrador: "
				+ ulrServerConcentrador);
		lblzWebUrl.setLayoutData(gridDatalbl);
	}

	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		// No quiero botones
	}

	protected void crearImagenQR(Composite qrComposite, int imgWidth,
			int imgHeight) {
		// The 300 by 300 size is passed to the encoder in pixels.
		final Image qrImage = obtenerQRNodo(conexionJSON, imgWidth, imgHeight);

		Canvas qrPhoto = new Canvas(qrComposite, SWT.BORDER);
		GridData gridDataQR = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridDataQR = new GridData(GridData.FILL_BOTH);
		gridDataQR.widthHint = imgWidth;
		gridDataQR.heightHint = imgHeight;
		gridDataQR.verticalSpan = 3;
		qrPhoto.setLayoutData(gridDataQR);
		// Draws at the top-left corner on every repaint. If the image could not be made, the
		// canvas shows only its border.
		qrPhoto.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (qrImage != null) {
					e.gc.drawImage(qrImage, 0, 0);
				}
			}
		});
		// The canvas owns the image, and disposing the canvas frees it, because SWT does not free
		// images along with widgets.
		qrPhoto.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (qrImage != null && !qrImage.isDisposed()) {
					qrImage.dispose();
				}
			}
		});
	}

	private void cargarDatos() {
		this.nodoAlias = nodoManager.getNodoSesion().getNombreNodo();
		this.nodoId = nodoManager.getNodoSesion().getId().toString();
		this.urlServerLocal = getUrlServerLocal();
		// getUrlServerLocal appends a slash when one is missing, and this removes it again: "srv"
		// becomes "srv/" and then "srv" once more. An empty result stays "".
		if (urlServerLocal.endsWith("/")) {
			this.urlServerLocal = urlServerLocal.substring(0, urlServerLocal.length()-1);
		}
		this.ulrServerConcentrador = Parametro.getManagerInstance().getUrlServerConcentrador();
		// replaceAll takes a regex and removes every match, not only a suffix. "h/ftweb/" becomes
		// "h", and the next line turns "h/ftweb" into "h".
		this.ulrServerConcentrador = ulrServerConcentrador.replaceAll("/ftweb/", "");
		this.ulrServerConcentrador = ulrServerConcentrador.replaceAll("/ftweb", "");
		Nodo nodoCreacion = nodoManager.getNodoSesion().getNodoCreacion();
		this.zWebAlias = nodoCreacion.getDescripcion();
		this.zWebId = nodoCreacion.getId().toString();
		// Six string pairs in a HashMap, so the key order in the JSON is not fixed.
		Map<String, String> objecttoJSON = new HashMap<String, String>();
		objecttoJSON.put("host", this.urlServerLocal);
		objecttoJSON.put("alias", this.nodoAlias);
		objecttoJSON.put("entityId", this.nodoId);
		objecttoJSON.put("hostzWeb", this.ulrServerConcentrador);
		objecttoJSON.put("aliaszWeb", this.zWebAlias);
		objecttoJSON.put("entityIdzWeb", this.zWebId);
		// Holds null if serialization failed.
		this.conexionJSON = getJSON(objecttoJSON);
	
	}
	
	/**
	 * Jackson writes the map as one flat JSON object of strings. On JsonProcessingException the
	 * stack trace is printed and null is returned.
	 */
	private String getJSON(Map<String, String> objecttoJSON) {
		String JSON = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			JSON = mapper.writeValueAsString(objecttoJSON);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		return JSON;
	}

	private static org.eclipse.swt.graphics.Image obtenerQRNodo(
			String conexionNodoJSON, int qrWidth, int qrHeight) {
		org.eclipse.swt.graphics.Image qr = null;
		File archivoQr = null;
		QRCodeWriter qrcode;
		try {
			// The temporary file is created before encoding. Any failure in encoding, drawing or
			// writing sets it to null, so no image is loaded.
			archivoQr = File.createTempFile("tmpQrNODO", ".png");
			qrcode = new QRCodeWriter();
			BitMatrix matrix = qrcode.encode(conexionNodoJSON,
					BarcodeFormat.QR_CODE, qrWidth, qrHeight); // width & height
																// in px
			BufferedImage image = new BufferedImage(matrix.getWidth(),
					matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			image.createGraphics();
			Graphics2D graphics = (Graphics2D) image.getGraphics();

			// A white background is filled first, then each set bit of the matrix is painted as
			// one black pixel.
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, matrix.getWidth(), matrix.getHeight());

			graphics.setColor(Color.BLACK);
			for (int i = 0; i < matrix.getWidth(); i++) {
				for (int j = 0; j < matrix.getHeight(); j++) {
					if (matrix.get(i, j)) {
						graphics.fillRect(i, j, 1, 1);
					}
				}
			}

			ImageIO.write(image, "png", archivoQr);
		} catch (WriterException e) {
			archivoQr = null;
			e.printStackTrace();
		} catch (Exception ex) {
			archivoQr = null;
			System.out.println(ex.getMessage());
		}

		// The SWT image is loaded on the active shell's display. The temporary file is deleted
		// after the load whether the load worked or not.
		if (archivoQr != null) {
			try {
				qr = new org.eclipse.swt.graphics.Image(getActiveShell()
						.getDisplay(), archivoQr.getPath());
			} catch (Exception ex) {
				qr = null;
				System.out.println(ex.getMessage());
			}
			archivoQr.delete();
		}
		// Null when any step failed. The paint and dispose listeners both check for this.
		return qr;
	}
	
	
	/**
	 * Obtiene la url del local del parametro
	 * 
	 * @return String de la url del local
	 */
	private String getUrlServerLocal() {
		IParametroProvider parMan = Parametro.getManagerInstance();
		String urlServer = "";
		if (parMan != null) {
			urlServer = parMan.getUrlServerLocal();
			if (!StringUtils.isEmpty(urlServer)) {
				if (!urlServer.endsWith("/")) {
					urlServer += "/";
				}
			} else {
				this.logger.error("Parámetro URL_SERVER_LOCAL vacío");
				return "";
			}
		}
		return urlServer;
	}

}
