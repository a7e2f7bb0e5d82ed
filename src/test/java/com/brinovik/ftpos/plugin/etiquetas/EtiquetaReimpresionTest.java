/*
 * Checks the helpers of the label cycle. EtiquetaListaMerger.merge joins two product lists without
 * repeating a product. EtiquetaComparadorUtils gives a reprint reason, or null for none, in two
 * cases: when a printed-label record exists, by comparing every printed field, and when no record
 * exists, by the previous and current price and a promotion flag.
 */
package com.brinovik.ftpos.plugin.etiquetas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.EtiquetaEstado;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * Which products the label cycle evaluates, and which labels it prints again.
 */
public class EtiquetaReimpresionTest {

	private static Producto producto(long id) {
		Producto producto = new Producto();
		producto.setId(id);
		return producto;
	}

	/**
	 * A null price string becomes a null printed price, so the tests can model a label printed
	 * without a promotion.
	 */
	private static EtiquetaEstado impresa(String lista, String promo, String descripcion, Calendar vigencia) {
		EtiquetaEstado estado = new EtiquetaEstado();
		estado.setPrecioListaImpreso(lista == null ? null : new BigDecimal(lista));
		estado.setPrecioPromoImpreso(promo == null ? null : new BigDecimal(promo));
		estado.setDescripcionEtiquetaImpresa(descripcion);
		estado.setVigenciaHastaImpresa(vigencia);
		return estado;
	}

	@Test
	public void lasListasSeUnenSinRepetirProductos() {
		// a2 and b2 both have id 2, so products are told apart by id, not by instance.
		Producto a1 = producto(1), a2 = producto(2), b2 = producto(2), b3 = producto(3);

		// The merge keeps the first list's order, appends only the second list's new products, and
		// skips the null element: a2, a1, then b3.
		List<Producto> merged = EtiquetaListaMerger.merge(Arrays.asList(a2, a1), Arrays.asList(b3, b2, null));

		assertEquals(Arrays.asList(a2, a1, b3), merged);
		// assertEquals alone could not tell which of the two id-2 objects was kept; assertSame
		// shows it is the one from the first list.
		assertSame(a2, merged.get(0));
		// A null first list counts as empty.
		assertEquals(Arrays.asList(b3), EtiquetaListaMerger.merge(null, Arrays.asList(b3)));
	}

	@Test
	public void unaEtiquetaAlDiaNoSeReimprime() {
		// Same prices at another scale, an empty description against none, and the same validity
		// day at another hour: the label already shows all of it.
		EtiquetaEstado estado = impresa("100.00", "80.0", "", new GregorianCalendar(2025, 4, 31, 0, 0));

		assertNull(EtiquetaComparadorUtils.razonCambioEtiqueta(estado, new BigDecimal("100"),
				new BigDecimal("80"), null, new GregorianCalendar(2025, 4, 31, 18, 30)));
	}

	@Test
	public void cualquierDatoImpresoQueCambiaReimprime() {
		Calendar mayo = new GregorianCalendar(2025, 4, 31);
		EtiquetaEstado estado = impresa("100", "80", "2x1", mayo);

		// Each call differs in one way: a list price of 110; no promotion (with description and
		// validity also null); description "3x2"; validity June 1 (month 5) instead of May 31.
		assertNotNull(EtiquetaComparadorUtils.razonCambioEtiqueta(estado, new BigDecimal("110"), new BigDecimal("80"), "2x1", mayo));
		assertNotNull(EtiquetaComparadorUtils.razonCambioEtiqueta(estado, new BigDecimal("100"), null, null, null));
		assertNotNull(EtiquetaComparadorUtils.razonCambioEtiqueta(estado, new BigDecimal("100"), new BigDecimal("80"), "3x2", mayo));
		assertNotNull(EtiquetaComparadorUtils.razonCambioEtiqueta(estado, new BigDecimal("100"), new BigDecimal("80"), "2x1",
				new GregorianCalendar(2025, 5, 1)));
	}

	@Test
	public void sinRegistroSeReimprimeSiCambioElPrecioOHayPromo() {
		// With no record, 50.0 against 50 is no change. A different price, a promotion flag, or a
		// missing previous price each give a reason.
		assertNull(EtiquetaComparadorUtils.razonReimpresionSinRegistro(new BigDecimal("50.0"), new BigDecimal("50"), false));
		assertNotNull(EtiquetaComparadorUtils.razonReimpresionSinRegistro(new BigDecimal("50"), new BigDecimal("55"), false));
		assertNotNull(EtiquetaComparadorUtils.razonReimpresionSinRegistro(new BigDecimal("50"), new BigDecimal("50"), true));
		assertNotNull(EtiquetaComparadorUtils.razonReimpresionSinRegistro(null, new BigDecimal("50"), false));
	}
}
