/*
 * Drives LoteTarjetaManager.obtenerValoresLote through a subclass whose generarValoresLote only
 * records the importer it was handed and the grouped records, so the tests see how each format
 * reads and groups a settlement file before any Lote is built. The node's TipoFormato picks the
 * importer; a CSV resource feeds one format and a workbook built in memory by hoja feeds the
 * other. The recorded list is shared by both imports of one test, so it is cleared between them.
 */
package com.brinovik.ftpos.lote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.lote.manager.impl.LoteTarjetaManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * Card settlement batches read through LoteTarjetaManager.obtenerValoresLote, which picks the
 * importer by the node's TipoFormato: the importer's grouped records are what the manager is
 * handed to make its Lote values (kept here instead of the database's).
 */
public class ImportarLoteTarjetaTest {

	/**
	 * Filled only by the overridden generarValoresLote; JUnit builds a new test instance per test
	 * method, so each test starts with it empty.
	 */
	private final List<LoteTarjeta> recibidos = new ArrayList<>();
	private ImportarLoteTarjeta formatoRecibido;

	private final LoteTarjetaManager manager = new LoteTarjetaManager() {
		@Override
		public Map<Lote, List<String>> generarValoresLote(ImportarLoteTarjeta formato, List<LoteTarjeta> lotesAgrupados, NodoPorEntidad nxe) {
			formatoRecibido = formato;
			recibidos.addAll(lotesAgrupados);
			// Returning an empty map rather than null means a null from importar can only come
			// from the manager stopping before this override is reached.
			return new HashMap<>();
		}
	};

	private Map<Lote, List<String>> importar(Long tipoFormato, InputStream is) {
		NodoPorEntidad nxe = new NodoPorEntidad();
		nxe.setTipoFormato(new TipoFormato(tipoFormato));
		return manager.obtenerValoresLote(is, nxe);
	}

	@Test
	public void acofarYMobbexAgrupanSusLotes() throws Exception {
		// ACOFAR: three CSV lines; the two VISA ones share batch, terminal and date, so they are summed.
		importar(TipoFormato.LOTES_ACOFAR, getClass().getResourceAsStream("acofar.csv"));
		assertTrue(formatoRecibido instanceof ImportarLoteTarjetaACOFAR);
		assertEquals(2, recibidos.size());
		LoteTarjeta visa = recibidos.get(0);
		assertEquals("VISA", visa.getNombreTarjeta());
		assertEquals(new BigDecimal("120.75"), visa.getImporte());
		assertEquals(Integer.valueOf(2), visa.getCantidad());
		assertEquals(2026, visa.getFechaLote().get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, visa.getFechaLote().get(Calendar.MONTH));
		assertEquals(4, visa.getFechaLote().get(Calendar.DAY_OF_MONTH));
		// The batch code is asked of the importer, not the record, which is why the importer the
		// manager chose is kept.
		assertEquals("ACO0042T01", formatoRecibido.getCodificacion(visa));
		LoteTarjeta master = recibidos.get(1);
		assertEquals(new BigDecimal("300.00"), master.getImporte());
		assertEquals("3", master.getCuotas());
		assertEquals(Integer.valueOf(1), master.getCantidad());

		// MOBBEX: approved rows of batch 7 get its latest date and are summed; a refund is left out.
		recibidos.clear();
		importar(TipoFormato.LOTES_MOBBEX, hoja(new String[] { "ID", "Estado", "Fecha", "Número de Lote", "Medio de Pago", "Monto", "Cuota" },
				new Object[] { "1", "Aprobado", "03/12/2026", "7", "Visa", 150.0, 1.0 },
				new Object[] { "2", "Aprobado", "04/12/2026", "7", "Visa", 50.0, 1.0 },
				new Object[] { "3", "Devuelto", "04/12/2026", "7", "Visa", 80.0, 1.0 }));
		assertTrue(formatoRecibido instanceof ImportarLoteTarjetaMOBBEX);
		assertEquals(1, recibidos.size());
		LoteTarjeta mobbex = recibidos.get(0);
		// BigDecimal.equals also compares scale, so the sum of the approved 150.0 and 50.0 must
		// come out as 200.0 with one decimal, not 200 or 200.00.
		assertEquals(new BigDecimal("200.0"), mobbex.getImporte());
		assertEquals(Integer.valueOf(2), mobbex.getCantidad());
		assertEquals("1", mobbex.getCuotas());
		assertEquals(4, mobbex.getFechaLote().get(Calendar.DAY_OF_MONTH));
		// The batch number is padded to three digits after the prefix: batch 7 gives MO007.
		assertEquals("MO007", formatoRecibido.getCodificacion(mobbex));
	}

	@Test
	public void mobbexLeeUnLoteNumericoYUnaCabeceraConEspacios() throws Exception {
		// The batch here is a numeric cell, 7.0, and a last header cell holds only a space; the
		// columns are still found and the code is the same MO007 as for the text batch "7".
		importar(TipoFormato.LOTES_MOBBEX, hoja(new String[] { "ID", "Estado", "Fecha", "Número de Lote", "Medio de Pago", "Monto", "Cuota", " " },
				new Object[] { "1", "Aprobado", "03/12/2026", 7.0, "Visa", 150.0, 1.0, "" }));
		assertEquals(1, recibidos.size());
		assertEquals("MO007", formatoRecibido.getCodificacion(recibidos.get(0)));
	}

	@Test
	public void mobbexSinUnaColumnaObligatoriaNoImportaNada() throws Exception {
		// Without the Monto column the manager returns null before calling generarValoresLote, so
		// nothing is recorded.
		assertNull(importar(TipoFormato.LOTES_MOBBEX, hoja(new String[] { "ID", "Estado", "Fecha", "Número de Lote", "Medio de Pago", "Cuota" },
				new Object[] { "1", "Aprobado", "03/12/2026", "7", "Visa", 1.0 })));
		assertTrue(recibidos.isEmpty());
	}

	/**
	 * Builds an xlsx workbook in memory with one sheet, the header as row 0 and each given row
	 * below it, and returns its bytes as a stream.
	 */
	private static InputStream hoja(String[] cabecera, Object[]... filas) throws Exception {
		try (XSSFWorkbook libro = new XSSFWorkbook(); ByteArrayOutputStream salida = new ByteArrayOutputStream()) {
			XSSFSheet hoja = libro.createSheet();
			Object[][] todas = new Object[filas.length + 1][];
			todas[0] = cabecera;
			System.arraycopy(filas, 0, todas, 1, filas.length);
			for (int i = 0; i < todas.length; i++) {
				Row fila = hoja.createRow(i);
				for (int j = 0; j < todas[i].length; j++) {
					// Double values become numeric cells and every other value is cast to String,
					// so a row may hold only Double or String values; any other type fails with
					// ClassCastException.
					if (todas[i][j] instanceof Double) {
						fila.createCell(j).setCellValue((Double) todas[i][j]);
					} else {
						fila.createCell(j).setCellValue((String) todas[i][j]);
					}
				}
			}
			// The workbook is written out before the try block closes it, and the returned stream
			// wraps a copy of the bytes, so it stays readable after both resources close.
			libro.write(salida);
			return new ByteArrayInputStream(salida.toByteArray());
		}
	}
}
