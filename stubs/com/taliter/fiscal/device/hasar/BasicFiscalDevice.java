/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves.
 * There is no printer behind it: it answers the commands of the spool's Hasar drivers as a fiscal
 * printer in good order would. Its status words carry no error bits, only the document-open bits
 * (fiscal bit 12 for a fiscal document, 13 for any) while a document is open. It adds up the open
 * document's items, discounts, perceptions and payments, each line in the cents it prints, and
 * answers the subtotal with them; it
 * numbers each document it closes from its own counters (tickets and B documents, A documents,
 * credit notes B and A, homologated and non-fiscal documents, daily closes), which it keeps, with
 * the day's counts and totals that the daily close answers and the header and trailer lines, in
 * <folder>/<port>.properties, the folder being -Dftpos.fiscal.dir or /tmp/ftpos-fiscal and <port>
 * the port name's last path element. It logs each command with its answer at INFO, to its logger
 * and to <folder>/<port>.log. The Epson drivers reach it too (the port is opened through the Hasar
 * source) and get the same answers by command code, but for the daily close's order.
 */
package com.taliter.fiscal.device.hasar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;

/**
 * A printer on a named port. Each answer carries the command's code, the status words (also in
 * fields 1 and 2 as four hex digits) and, from field 3 on, what the drivers read of that command's
 * answer; the fields it does not compute are not set, so they read as 0 or null.
 */
public class BasicFiscalDevice implements FiscalDevice {

	private static final Logger logger = Logger.getLogger(BasicFiscalDevice.class);

	/** Fiscal status bits 12 (fiscal document open) and 13 (document open). */
	private static final int FISCAL_ABIERTO = 0x3000, ABIERTO = 0x2000;

	private final String portName;
	private final File contadores, log;
	private boolean open;

	/** The open document's counter (B, A, NCB, NCA, DNFH, NF), null when none is open. */
	private String documento;
	private boolean fiscal;
	private BigDecimal total, iva, percepciones, pagado;
	/** The last item's VAT rate, which a discount or surcharge on it (85) takes. */
	private BigDecimal alicuota = BigDecimal.ZERO;
	private int items;

	public BasicFiscalDevice(String portName) {
		this.portName = portName;
		File carpeta = new File(System.getProperty("ftpos.fiscal.dir", "/tmp/ftpos-fiscal"));
		String nombre = new File(String.valueOf(portName)).getName();
		contadores = new File(carpeta, nombre + ".properties");
		log = new File(carpeta, nombre + ".log");
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public FiscalPacket createFiscalPacket() {
		return new Packet();
	}

	@Override
	public FiscalPacket execute(FiscalPacket request) throws IOException {
		FiscalPacket response = createFiscalPacket();
		response.setCommandCode(request.getCommandCode());
		String nota;
		synchronized (BasicFiscalDevice.class) {
			nota = responder(request, response);
		}
		response.setPrinterStatus(0);
		response.setFiscalStatus(documento == null ? 0 : fiscal ? FISCAL_ABIERTO : ABIERTO);
		response.setString(1, String.format("%04X", response.getPrinterStatus()));
		response.setString(2, String.format("%04X", response.getFiscalStatus()));
		log(request + " -> " + campos(response) + (nota == null ? "" : " " + nota));
		return response;
	}

	/** Does the command and fills its answer's fields; returns what the log adds, or null. */
	private String responder(FiscalPacket request, FiscalPacket response) throws IOException {
		String tipo = request.getString(1);
		Properties p;
		switch (request.getCommandCode()) {
		case 42: // status: the last numbers; an Epson's "C" also asks the point of sale, in field 4
			p = leer();
			if ("C".equals(tipo)) {
				response.setString(4, "0001");
			}
			response.setString(3, numero(p, "B"));
			response.setString(5, numero(p, "A"));
			response.setString(7, numero(p, "NCB"));
			response.setString(8, numero(p, "NCA"));
			return null;
		case 64: // open a ticket (T), an invoice (A, B) or a debit note (D, E)
			abrir("A".equals(tipo) || "D".equals(tipo) ? "A" : "B", true);
			return null;
		case 128: // open a credit note (R, S) or a homologated non-fiscal document
			abrir("R".equals(tipo) ? "NCA" : "S".equals(tipo) ? "NCB" : "DNFH", "R".equals(tipo) || "S".equals(tipo));
			return null;
		case 72: // open a non-fiscal document
			abrir("NF", false);
			return null;
		case 66: // item: text, quantity, price, VAT rate, M (adds) or m (takes off), ..., T (final price) or B (net)
			if (documento != null) {
				// the line in the cents it prints
				BigDecimal importe = importe(request.getString(2)).multiply(importe(request.getString(3))).setScale(2, RoundingMode.HALF_UP);
				alicuota = importe(request.getString(4));
				BigDecimal impuesto = "B".equals(request.getString(8))
						? importe.multiply(alicuota).divide(BigDecimal.valueOf(100))
						: importe.multiply(alicuota).divide(alicuota.add(BigDecimal.valueOf(100)), 4, RoundingMode.HALF_UP);
				if ("B".equals(request.getString(8))) {
					importe = importe.add(impuesto);
				}
				boolean resta = "m".equals(request.getString(5));
				total = resta ? total.subtract(importe) : total.add(importe);
				iva = resta ? iva.subtract(impuesto) : iva.add(impuesto);
				items += importe.signum() != 0 && !resta ? 1 : 0;
			}
			return null;
		case 84: // general discount (m) or surcharge (M), with VAT (T) or net (B, b)
		case 85: // item discount (m) or surcharge (M), with VAT (T) or net (B)
			if (documento != null) {
				BigDecimal importe = importe(request.getString(2)).setScale(2, RoundingMode.HALF_UP);
				// the VAT the last item's rate gives, or a general one's share of the items' VAT
				BigDecimal neto = total.subtract(percepciones).subtract(iva);
				BigDecimal tasa = request.getCommandCode() == 85 ? alicuota.divide(BigDecimal.valueOf(100))
						: neto.signum() == 0 ? BigDecimal.ZERO : iva.divide(neto, 10, RoundingMode.HALF_UP);
				boolean base = "B".equalsIgnoreCase(request.getString(5));
				BigDecimal impuesto = base ? importe.multiply(tasa)
						: importe.multiply(tasa).divide(tasa.add(BigDecimal.ONE), 4, RoundingMode.HALF_UP);
				importe = base ? importe.add(impuesto) : importe;
				boolean resta = "m".equals(request.getString(3));
				total = resta ? total.subtract(importe) : total.add(importe);
				iva = resta ? iva.subtract(impuesto) : iva.add(impuesto);
			}
			return null;
		case 96: // perception, its amount in field 3
			if (documento != null) {
				percepciones = percepciones.add(importe(request.getString(3)));
				total = total.add(importe(request.getString(3)));
			}
			return null;
		case 67: // subtotal: items, total, VAT, paid
			if (documento != null) {
				response.setString(3, String.valueOf(items));
				response.setString(4, monto(total));
				response.setString(5, monto(iva));
				response.setString(6, monto(pagado));
			}
			return null;
		case 68: // payment (T), or cancel the document (C)
			if ("C".equals(request.getString(3))) {
				return cancelar();
			}
			if (documento != null) {
				pagado = pagado.add(importe(request.getString(2)));
			}
			return null;
		case 69: // close a ticket, invoice or debit note
		case 74: // close a non-fiscal document
		case 129: // close a credit note or homologated non-fiscal document
			return documento == null ? null : cerrar(response);
		case 152: // cancel the open document
			return cancelar();
		case 89: // date and time
			Calendar ahora = Calendar.getInstance();
			response.setDate(3, ahora);
			response.setTime(4, ahora.get(Calendar.HOUR_OF_DAY), ahora.get(Calendar.MINUTE), ahora.get(Calendar.SECOND));
			return null;
		case 115: // initialization data: the point of sale in field 7
			response.setString(7, "0001");
			return null;
		case 93: // header or trailer line: number and text (DEL deletes it)
			p = leer();
			if (HasarConstants.STRING_DEL_LINE_HEADER_TRAILER.equals(request.getString(2))) {
				p.remove("linea." + tipo);
			} else {
				p.setProperty("linea." + tipo, String.valueOf(request.getString(2)));
			}
			guardar(p);
			return null;
		case 94: // read a header or trailer line
			response.setString(3, leer().getProperty("linea." + tipo, ""));
			return null;
		case 57: // daily close, Z or X
			return cierre("Z".equals(tipo) ? "Z" : "X", "P".equals(request.getString(2)), response);
		default:
			return null;
		}
	}

	private void abrir(String contador, boolean esFiscal) {
		documento = contador;
		fiscal = esFiscal;
		total = iva = percepciones = pagado = BigDecimal.ZERO;
		items = 0;
	}

	/** Numbers the open document from its counter and adds it to the day's counts and totals. */
	private String cerrar(FiscalPacket response) throws IOException {
		Properties p = leer();
		int numero = Integer.parseInt(p.getProperty(documento, "0")) + 1;
		p.setProperty(documento, String.valueOf(numero));
		sumar(p, "cantidad." + documento, BigDecimal.ONE);
		if (fiscal) {
			String nc = documento.startsWith("NC") ? ".NC" : "";
			sumar(p, "total" + nc, total);
			sumar(p, "iva" + nc, iva);
			sumar(p, "percepciones" + nc, percepciones);
		}
		guardar(p);
		response.setString(3, String.format("%08d", numero));
		String nota = String.format("%s %08d cerrado: %d items, total %s, IVA %s, pagado %s", nombre(), numero,
				items, monto(total), monto(iva), monto(pagado));
		documento = null;
		return nota;
	}

	private String cancelar() throws IOException {
		if (documento == null) {
			return null;
		}
		if (fiscal) {
			Properties p = leer();
			sumar(p, "cantidad.cancelados", BigDecimal.ONE);
			guardar(p);
		}
		String nota = nombre() + " cancelado";
		documento = null;
		return nota;
	}

	/**
	 * The day's counts and totals, the last numbers; a Z close numbers itself and starts a new day. An Epson
	 * printer (its request's second field "P") answers them in its own order, amounts in hundredths.
	 */
	private String cierre(String tipo, boolean epson, FiscalPacket response) throws IOException {
		Properties p = leer();
		int numero = Integer.parseInt(p.getProperty(tipo, "0")) + 1;
		String[] respuesta = { String.valueOf(numero), p.getProperty("cantidad.cancelados", "0"),
				p.getProperty("cantidad.DNFH", "0"), p.getProperty("cantidad.NF", "0"), p.getProperty("cantidad.B", "0"),
				p.getProperty("cantidad.A", "0"), numero(p, "B"), numero(p, "A"), monto(p, "total"), monto(p, "iva"),
				"0.00", monto(p, "percepciones"), "0.00", numero(p, "NCB"), numero(p, "NCA"), monto(p, "total.NC"),
				monto(p, "iva.NC"), "0.00", monto(p, "percepciones.NC") };
		if (epson) {
			respuesta = new String[] { respuesta[0], respuesta[1], respuesta[2], respuesta[3], respuesta[4], respuesta[5],
					respuesta[6], centesimos(p, "total"), centesimos(p, "iva"), centesimos(p, "percepciones"), respuesta[7],
					respuesta[13], respuesta[14], "0", centesimos(p, "total.NC"), centesimos(p, "iva.NC"),
					centesimos(p, "percepciones.NC") };
		}
		for (int i = 0; i < respuesta.length; i++) {
			response.setString(3 + i, respuesta[i]);
		}
		if ("Z".equals(tipo)) {
			p.setProperty(tipo, String.valueOf(numero));
			for (String clave : p.stringPropertyNames()) {
				if (clave.startsWith("cantidad.") || clave.startsWith("total") || clave.startsWith("iva")
						|| clave.startsWith("percepciones")) {
					p.remove(clave);
				}
			}
			guardar(p);
		}
		return "cierre " + tipo + " " + numero;
	}

	private String nombre() {
		switch (documento) {
		case "B":
			return "Tique o documento B";
		case "A":
			return "Documento A";
		case "NCB":
			return "Nota de crédito B";
		case "NCA":
			return "Nota de crédito A";
		case "DNFH":
			return "Documento no fiscal homologado";
		default:
			return "Documento no fiscal";
		}
	}

	private static void sumar(Properties p, String clave, BigDecimal importe) {
		p.setProperty(clave, new BigDecimal(p.getProperty(clave, "0")).add(importe).toPlainString());
	}

	private static String numero(Properties p, String contador) {
		return String.format("%08d", Integer.parseInt(p.getProperty(contador, "0")));
	}

	private static String monto(Properties p, String clave) {
		return monto(new BigDecimal(p.getProperty(clave, "0")));
	}

	private static String centesimos(Properties p, String clave) {
		return new BigDecimal(p.getProperty(clave, "0")).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
	}

	private static String monto(BigDecimal importe) {
		return importe.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A field's amount; one that is not a number (as "**.**") counts as 0. */
	private static BigDecimal importe(String campo) {
		try {
			return new BigDecimal(campo.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private Properties leer() throws IOException {
		Properties p = new Properties();
		if (contadores.exists()) {
			try (InputStream in = new FileInputStream(contadores)) {
				p.load(in);
			}
		}
		return p;
	}

	private void guardar(Properties p) throws IOException {
		contadores.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(contadores)) {
			p.store(out, "Contadores del impresor fiscal de " + portName);
		}
	}

	private void log(String linea) {
		logger.info(portName + " <- " + linea);
		try {
			log.getParentFile().mkdirs();
			String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			Files.write(log.toPath(), (fecha + " " + linea + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			logger.warn("No se pudo escribir " + log + ": " + e.getMessage());
		}
	}

	/** Fields 1 on, as a list. */
	private static List<String> campos(FiscalPacket packet) {
		List<String> campos = new ArrayList<String>();
		for (int field = 1; field < packet.getSize(); field++) {
			campos.add(packet.getString(field));
		}
		return campos;
	}

	/** A packet that keeps its fields in a list, field n at index n. */
	private static class Packet extends AbstractFiscalPacket {

		private int commandCode;
		private int printerStatus;
		private int fiscalStatus;
		private final List<String> fields = new ArrayList<String>();
		private final List<Integer> styles = new ArrayList<Integer>();

		@Override
		public int getCommandCode() {
			return commandCode;
		}

		@Override
		public void setCommandCode(int value) {
			commandCode = value;
		}

		@Override
		public int getPrinterStatus() {
			return printerStatus;
		}

		@Override
		public void setPrinterStatus(int value) {
			printerStatus = value;
		}

		@Override
		public int getFiscalStatus() {
			return fiscalStatus;
		}

		@Override
		public void setFiscalStatus(int value) {
			fiscalStatus = value;
		}

		@Override
		public int getSize() {
			return Math.max(1, fields.size());
		}

		@Override
		public void clear() {
			fields.clear();
			styles.clear();
		}

		@Override
		public String getString(int field) {
			return field < fields.size() ? fields.get(field) : null;
		}

		@Override
		public void setString(int field, String value) {
			setString(field, value, 0);
		}

		@Override
		public void setString(int field, String value, int domain) {
			while (fields.size() <= field) {
				fields.add(null);
				styles.add(0);
			}
			fields.set(field, value);
			styles.set(field, domain);
		}

		@Override
		public int getStringStyle(int field) {
			return field < styles.size() ? styles.get(field) : 0;
		}

		@Override
		public void setDate(int field, int year, int month, int day) {
			setString(field, String.format("%02d%02d%02d", year % 100, month, day));
		}

		@Override
		public int getDateYear(int field) {
			return 2000 + Integer.parseInt(getString(field).substring(0, 2));
		}

		@Override
		public int getDateMonth(int field) {
			return Integer.parseInt(getString(field).substring(2, 4));
		}

		@Override
		public int getDateDay(int field) {
			return Integer.parseInt(getString(field).substring(4, 6));
		}

		@Override
		public void setTime(int field, int hour, int minute, int second) {
			setString(field, String.format("%02d%02d%02d", hour, minute, second));
		}

		@Override
		public int getTimeHour(int field) {
			return Integer.parseInt(getString(field).substring(0, 2));
		}

		@Override
		public int getTimeMinute(int field) {
			return Integer.parseInt(getString(field).substring(2, 4));
		}

		@Override
		public int getTimeSecond(int field) {
			return Integer.parseInt(getString(field).substring(4, 6));
		}

		@Override
		public String toString() {
			return commandCode + " " + campos(this);
		}
	}
}
