/*
 * Drives a LaPos card terminal through files. Each sale, void or batch close writes a Properties
 * request into the ida folder under the configured directory, waits for a same-named answer in
 * rta, reads and checks it, then moves both files into bak. The wait keeps dispatching SWT display
 * events. It ends when the answer appears, the configured timeout passes, or cancelar has raised a
 * flag for the waited hash code. Outcomes are shown through NotifierDialog and returned as a
 * boolean that is true only when the answer's codigoRespuesta parses to zero.
 */
package com.brinovik.ftpos.commons.lapos;

import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class LaPosManager implements ILaPosManager {

	private transient Logger logger = Logger.getLogger(LaPosManager.class);

	/**
	 * Hash codes whose wait should end early. A flag ends the current or next wait for that code,
	 * and the wait then removes it.
	 */
	private final Set<Integer> cancelFlags = Collections
			.synchronizedSet(new HashSet<Integer>());

	public LaPosManager() {
		super();
	}

	@Override
	public boolean venta(OperacionValor v) {
		boolean retval = false;

		if (!foldersOk()) {
			logger.warn("No existen los directorios de LaPos");
			return retval;
		}

		Properties request = new Properties();
		Properties response = null;

		request.setProperty("tx", "Purchase");

		// amount: monto sin separadores; por ejemplo, "1234.56" se indica
		// "123456"
		String amount = v.getValor().getMontoPrincipal().toPlainString().replaceAll("\\.|,", "");
		request.setProperty("amount", amount);

		// receiptNumber: número de ticket (a payment of a sale not saved yet has no id: then its hash code,
		// the key cancelar uses)
		long numero = v.getId() != null ? v.getId() : Integer.toUnsignedLong(v.hashCode());
		request.setProperty("receiptNumber", Long.toString(numero));

		// instalmentCount: cantidad de cuotas
		request.setProperty("instalmentCount", "1");

		// issuerCode: código de plan
		request.setProperty("issuerCode", getParamPlan());

		// merchantCode: código de comercio
		request.setProperty("merchantCode", getParamCodigoComercio());

		// merchantName: nombre del comercio de venta
		request.setProperty("merchantName", v.getValor().getNodoCreacion().getRazonSocial());

		// cuit: cuit del comercio
		request.setProperty("cuit", v.getValor().getNodoCreacion().getCuit());

		// linemode: modo de impresión
		request.setProperty("linemode", "1");

		// Nombre del archivo: id de la operación en hexadecimal con extensión
		// ".txt"
		String fileName = Long.toHexString(numero).concat(".txt");

		saveFile(fileName, request);

		// The wait is keyed by the operation's hash code, the same key cancelar stores, so
		// cancelling this payment stops this wait.
		if (wait(fileName, v.hashCode())) {
			response = loadFile(fileName);
			retval = validarRespuesta(response);
			// the terminal's authorization code, kept by the card payment and its items as the other card validators
			// keep theirs: the payment's authorization number and its items' code tell a credit note to reverse it
			if (retval && v.getValor() instanceof CuotaTarjeta) {
				String codigo = response.getProperty("codigoAutorizacion");
				CuotaTarjeta cuota = (CuotaTarjeta) v.getValor();
				cuota.setCodigoAutorizacion(codigo);
				cuota.setNumeroAutorizacion(codigo);
				cuota.getItemsConvenio().forEach(ic -> ic.setCodigoAutorizacion(codigo));
			}
		}

		// Backup runs whether or not an answer came, moving the request and any answer out of ida
		// and rta.
		backup(fileName);
		return retval;
	}

	@Override
	public boolean anulacion(OperacionValor v) {
		boolean retval = false;

		if (!foldersOk()) {
			logger.warn("No existen los directorios de LaPos");
			return retval;
		}

		Properties request = new Properties();
		Properties response = null;

		request.setProperty("tx", "Void");

		// originalTicket: número de ticket original de venta (a payment not saved yet, a credit note's, by its hash code,
		// as venta numbers it)
		long numero = v.getId() != null ? v.getId() : Integer.toUnsignedLong(v.hashCode());
		request.setProperty("originalTicket", Long.toString(numero));

		// issuerCode: código de plan
		request.setProperty("issuerCode", getParamPlan());

		// merchantName: nombre del comercio de venta
		request.setProperty("merchantName", v.getValor().getNodoCreacion().getRazonSocial());

		// cuit: cuit del comercio
		request.setProperty("cuit", v.getValor().getNodoCreacion().getCuit());

		// Nombre del archivo: id de la operación en hexadecimal con extensión
		// ".txt"
		String fileName = Long.toHexString(numero).concat(".txt");

		saveFile(fileName, request);

		if (wait(fileName, v.hashCode())) {
			response = loadFile(fileName);
			retval = validarRespuesta(response);
		}

		backup(fileName);
		return retval;
	}

	@Override
	public boolean cierre(Object syncRoot) {
		boolean retval = false;

		if (!foldersOk()) {
			logger.warn("No existen los directorios de LaPos");
			return retval;
		}

		Properties request = new Properties();
		Properties response = null;

		request.setProperty("tx", "BatchClose");

		// Nombre del archivo: "close" más la hora actual en hexadecimal, con
		// extensión ".txt"
		String fileName = "close".concat(Long.toHexString(getTimeInMillis()))
				.concat(".txt");

		saveFile(fileName, request);

		// Only a cancelar call on an object whose hash code equals syncRoot's can stop this wait.
		if (wait(fileName, syncRoot.hashCode())) {
			response = loadFile(fileName);
			retval = validarRespuesta(response);
		}

		backup(fileName);
		return retval;
	}

	/**
	 * Returns true only for a present numeric codigoRespuesta equal to zero, such as "00". Codes
	 * like "05", blank or missing fail, and the failure notice falls back to "Respuesta
	 * desconocida" when mensajeRespuesta is empty.
	 */
	private boolean validarRespuesta(Properties response) {
		boolean retval = false;

		if (response == null) {
			NotifierDialog.notify("@@LaPos", "@@ResponseCouldNotBeProcessed",
					NotificationType.CONNECTION_FAILED);
		} else {
			String codigoRespuesta = response.getProperty("codigoRespuesta");
			String mensajeRespuesta = response.getProperty("mensajeRespuesta");

			if (codigoRespuesta == null
					|| codigoRespuesta.isEmpty()
					|| Integer.parseInt(codigoRespuesta) != 0) {
				if (mensajeRespuesta == null || mensajeRespuesta.isEmpty()) {
					mensajeRespuesta = "Respuesta desconocida";
				}

				NotifierDialog.notify("@@LaPos", mensajeRespuesta,
						NotificationType.CONNECTION_FAILED);
			} else {
				retval = true;
				NotifierDialog.notify("@@LaPos", mensajeRespuesta,
						NotificationType.INFO);
			}
		}

		return retval;
	}

	/**
	 * Tries up to three reads 500 ms apart, treating an empty result as a failed read. After the
	 * third it logs and returns the empty Properties, which validarRespuesta reports as a failure
	 * because codigoRespuesta is missing.
	 */
	private Properties loadFile(String name) {
		Properties retval = new Properties();
		Exception ex = null;
		int retry = 0;

		do {
			try {
				retry += 1;
				File source = new File(getParamPathRta(), name);
				try (FileInputStream input = new FileInputStream(source)) {
					retval.load(input);
				}
			} catch (Exception ex1) {
				ex = ex1;
			} finally {
				if (retval.isEmpty()) {
					if (retry < 3) {
						logger.warn("Imposible leer archivo LaPos, intento "
								+ retry, ex);
						try {
							Thread.sleep(500);
						} catch (InterruptedException ex1) {
						}
					} else {
						logger.error("Imposible leer archivo LaPos", ex);
						break;
					}
				}
			}
		} while (retval.isEmpty());

		return retval;
	}

	/**
	 * The request is written to a temp file with prefix "tns" in ida and then renamed, so it
	 * appears under its final name only once fully written. Returns the rename result, or false on
	 * any exception.
	 */
	private boolean saveFile(String name, Properties request) {
		boolean retval = false;

		try {
			File target = new File(getParamPathIda(), name);
			File tmp = File.createTempFile("tns", null, getParamPathIda());

			OutputStream output = new FileOutputStream(tmp);
			request.store(output, "");
			output.close();
			retval = FileUtils.rename(tmp, target);
		} catch (Exception ex) {
			logger.error("Imposible escribir archivo LaPos", ex);
		}

		return retval;
	}

	/**
	 * For example, "ff.txt" in ida becomes "ff.ida" in bak and the answer in rta becomes "ff.rta".
	 * Each move is skipped when its source is missing.
	 */
	private void backup(String fileName) {
		File sourceIda = new File(getParamPathIda(), fileName);
		File sourceRta = new File(getParamPathRta(), fileName);
		File targetIda = new File(getParamPathBak(), fileName.replaceAll(
				".txt", ".ida"));
		File targetRta = new File(getParamPathBak(), fileName.replaceAll(
				".txt", ".rta"));

		if (sourceIda.exists()) {
			FileUtils.move(sourceIda, targetIda);
		}

		if (sourceRta.exists()) {
			FileUtils.move(sourceRta, targetRta);
		}
	}

	/**
	 * Polls every 250 ms until the answer exists, getParamTimeout milliseconds pass since start,
	 * or hashCode is flagged. The result is whether the answer exists after the loop, so a file
	 * arriving at the last poll still counts.
	 */
	private boolean wait(String fileName, Integer hashCode) {
		boolean retval = false;

		try {
			File file = new File(getParamPathRta(), fileName);
			long start = getTimeInMillis();

			while (!file.exists() && getTimeInMillis() - start < getParamTimeout() && !cancelFlags.contains(hashCode)) {
				// All pending SWT events are dispatched before each sleep, so the display keeps
				// processing input during this wait on its thread.
				while(Display.getDefault().readAndDispatch()){}
				Thread.sleep(250);
			}

			retval = file.exists();
		} catch (Exception ex) {
			logger.error("Imposible esperar respuesta", ex);
		} finally {
			// The flag is cleared however the wait ends, so one cancelar call stops at most one
			// wait.
			cancelFlags.remove(hashCode);
		}

		return retval;
	}

	private long getTimeInMillis() {
		return new Date().getTime();
	}

	private File getParamPathIda() {
		// Folders are rebuilt from the configured directory on each call: ida for requests, rta
		// for answers, bak for backups.
		return new File(getParamPath() + File.separator + "ida");
	}

	private File getParamPathRta() {
		return new File(getParamPath() + File.separator + "rta");
	}

	private File getParamPathBak() {
		return new File(getParamPath() + File.separator + "bak");
	}

	private String getParamPlan() {
		return getParametroManager().getLaposPlan();
	}

	private String getParamCodigoComercio() {
		return getParametroManager().getLaposCodigoComercio();
	}

	private String getParamPath() {
		return getParametroManager().getLaposDirectory();
	}

	private long getParamTimeout() {
		return getParametroManager().getLaposTimeout();
	}

	/**
	 * Missing folders are only logged here. The result depends only on the directory parameter
	 * being non-empty, and foldersOk checks the folders again at each transaction.
	 */
	@Override
	public boolean isEnabled(OperacionValor ov) {
		File paramPathIda = getParamPathIda();
		if (!paramPathIda.exists()){
			logger.warn("No existe la carpeta " + paramPathIda);
		}
		File paramPathRta = getParamPathRta();
		if (!paramPathRta.exists()){
			logger.warn("No existe la carpeta " + paramPathRta);
		}
		File paramPathBak = getParamPathBak();
		if (!paramPathBak.exists()){
			logger.warn("No existe la carpeta " + paramPathBak);
		}
		return getParamPath() != null && !getParamPath().isEmpty();
	}

	private boolean foldersOk() {
		return getParamPathIda().exists() && getParamPathRta().exists() && getParamPathBak().exists();
	}

	@Override
	public void cancelar(OperacionValor ov) {
		// Raises the flag for this operation's hash code, ending the current or next wait keyed by
		// it.
		cancelFlags.add(ov.hashCode());
	}

	public IParametroProvider getParametroManager() {
		return Parametro.getManagerInstance();
	}

}
