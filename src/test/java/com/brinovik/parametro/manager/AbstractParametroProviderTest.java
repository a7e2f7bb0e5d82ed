/*
 * Runs the real getters of AbstractParametroProvider over an anonymous subclass whose lookups read
 * an in-memory map of rows. The session node is always the branch, with the root above it. fila
 * appends rows per key in call order, so adding the branch row first plays the nearest-first order
 * of the real query. Saving replaces the key's whole list with the saved row.
 */
package com.brinovik.parametro.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftweb.app.manager.Parametro;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.manager.TipoParametro;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Parameter getters read the rows of the session node and its ancestors (nearest first), keep the
 * valid ones, pick by the tipo_parametro's type and convert to the getter's type or default.
 */
public class AbstractParametroProviderTest {

	private final Nodo raiz = nodo(1L);
	private final Nodo sucursal = nodo(2L);

	/** Rows by key, nearest node first, as the real provider's query returns them. */
	private final Map<String, List<Parametro>> filas = new HashMap<String, List<Parametro>>();

	private final AbstractParametroProvider provider = new AbstractParametroProvider() {
		// Null for a key with no rows; the default test shows the getters turn that into their
		// defaults.
		public List<Parametro> findByClave(String clave, Nodo nodo) { return filas.get(clave); }
		protected Nodo getNodoSesion() { return sucursal; }
		protected Nodo getNodoByCodigoJerarquico(String codigoJerarquico) { return sucursal; }
		// Type lookups give a null type byte, so a saved row carries only its key.
		protected TipoParametro getTipoParametro(Parametros parametro) { return tipo(parametro.toString(), null); }
		// The saved row replaces every row of its key, including the root's.
		protected void save(Parametro parametro) { filas.put(parametro.getTipoParametro().getClave(), new ArrayList<Parametro>(Arrays.asList(parametro))); }
		// Only point of sale "7" is the current one.
		protected boolean isPuestoActual(String codigoPuesto) { return "7".equals(codigoPuesto); }
		public boolean isControlaRotacion() { return false; }
		public Parametro findByClaveAndNodoCodJer(String clave, String nodoCodJer) { return null; }
		public void invalidateCache() { }
	};

	private static Nodo nodo(Long id) {
		Nodo nodo = new Nodo();
		nodo.setId(id);
		return nodo;
	}

	private static TipoParametro tipo(String clave, Byte tipo) {
		TipoParametro t = new TipoParametro();
		t.setClave(clave);
		t.setTipo(tipo);
		return t;
	}

	private Parametro fila(Nodo nodo, Parametros clave, String valor, Byte tipo) {
		return fila(nodo, clave.toString(), valor, tipo);
	}

	/**
	 * Appends to the key's list, creating it on first use, so the order of calls sets the lookup
	 * order.
	 */
	private Parametro fila(Nodo nodo, String clave, String valor, Byte tipo) {
		Parametro p = new Parametro(nodo, valor, tipo(clave, tipo));
		List<Parametro> lista = filas.get(clave);
		if (lista == null) {
			filas.put(clave, lista = new ArrayList<Parametro>());
		}
		lista.add(p);
		return p;
	}

	@Test
	public void elValorDelNodoMasCercanoVigenteGana() {
		Parametro propio = fila(sucursal, Parametros.URL_WIKI, "http://sucursal", null);
		fila(raiz, Parametros.URL_WIKI, "http://raiz", null);
		assertEquals("http://sucursal", provider.getUrlWiki());

		// With hasta set to yesterday the branch row is no longer valid, so the root row wins.
		Calendar ayer = Calendar.getInstance();
		ayer.add(Calendar.DATE, -1);
		propio.setHasta(ayer);
		assertEquals("http://raiz", provider.getUrlWiki());

		// With TIPO_GLOBAL the root's value wins even though the branch has its own row.
		fila(sucursal, Parametros.URL_NOTICIAS, "http://sucursal", TipoParametro.TIPO_GLOBAL);
		fila(raiz, Parametros.URL_NOTICIAS, "http://raiz", TipoParametro.TIPO_GLOBAL);
		assertEquals("http://raiz", provider.getUrlNoticias());

		// TIPO_ACUMULADO joins the comma lists of all rows, nearest first: "A,B" then "C" gives A,
		// B, C.
		fila(sucursal, Parametros.NODOS_INTERCONSULTA_STOCK, "A,B", TipoParametro.TIPO_ACUMULADO);
		fila(raiz, Parametros.NODOS_INTERCONSULTA_STOCK, "C", TipoParametro.TIPO_ACUMULADO);
		assertEquals(Arrays.asList("A", "B", "C"), provider.getNodosInterconsultaStock());
	}

	@Test
	public void faltantesYIlegiblesDanElValorPorDefecto() {
		// With no rows each getter gives its default: 50, NADA, DEFAULT, false, null and an empty
		// list.
		assertEquals(Integer.valueOf(50), provider.getCantidadComprobantes());
		assertEquals(Parametros.Trazabilidad.NADA, provider.getTrazabilidad());
		assertFalse(provider.trazabilidadActivada());
		assertEquals(Parametros.AccionAlConfirmar.DEFAULT, provider.getAccionAlConfirmar());
		assertFalse(provider.getUsaMultiplesDepositos());
		assertNull(provider.getImprimeTicket());
		assertTrue(provider.getVersionesInestablesTyS().isEmpty());

		// Text that cannot be converted falls back to the default as well.
		fila(sucursal, Parametros.CANTIDAD_COMPROBANTES, "muchos", null);
		assertEquals(Integer.valueOf(50), provider.getCantidadComprobantes());
		fila(sucursal, Parametros.TRAZABILIDAD, "desconocida", null);
		assertEquals(Parametros.Trazabilidad.NADA, provider.getTrazabilidad());
	}

	@Test
	public void losValoresSeConviertenAlTipoDelGetter() throws Exception {
		fila(sucursal, Parametros.CANTIDAD_COMPROBANTES, "20", null);
		fila(sucursal, Parametros.TRAZABILIDAD, "trazainforma", null);
		// "3" maps to PEDIR_USUARIO_Y_CLAVE.
		fila(sucursal, Parametros.ACCION_AL_CONFIRMAR, "3", null);
		fila(sucursal, Parametros.USO_MULTIPLES_DEPOSITOS, "FALSE", null);
		// "S" reads as true and "N" as false.
		fila(sucursal, Parametros.IMPRIME_TICKET, "S", null);
		fila(sucursal, Parametros.IMPRIMIR_CODIGO_BARRAS_TYS_PIE, "N", null);
		// The stored 5 comes back from getTiempoBusquedaComprobantesCaja as 5000.
		fila(sucursal, Parametros.CAJA_FRECUANCIA_REFRESCO, "5", null);
		// Equal to the current point of sale, so isPuestoActualInterfaceRobot is true.
		fila(sucursal, Parametros.ROBOT_PUESTO_INTERFACE, "7", null);
		// The jurisdiction chooses the key: CABA reads the _CABA_DEFAULT row and BSAS the plain
		// one.
		fila(sucursal, "ALICUOTA_PERCEPCION_IIBB_CABA_DEFAULT", "3.5", null);
		fila(sucursal, "ALICUOTA_PERCEPCION_IIBB_DEFAULT", "1.5", null);
		// Each line is a URL with an optional label after a space; a URL with no label maps to
		// itself.
		fila(sucursal, Parametros.URLS_PERMITIDAS, "http://a Portal A\nhttp://b", null);

		assertEquals(Integer.valueOf(20), provider.getCantidadComprobantes());
		assertEquals(Parametros.Trazabilidad.TRAZAINFORMA, provider.getTrazabilidad());
		assertEquals(Parametros.AccionAlConfirmar.PEDIR_USUARIO_Y_CLAVE, provider.getAccionAlConfirmar());
		assertFalse(provider.getUsaMultiplesDepositos());
		assertTrue(provider.getImprimeTicket());
		assertFalse(provider.getImprimirCodigoBarrasTySPie());
		assertEquals(Long.valueOf(5000), provider.getTiempoBusquedaComprobantesCaja());
		assertTrue(provider.isPuestoActualInterfaceRobot());
		assertEquals(new BigDecimal("3.5"), provider.getAlicuotaPercepcionIIBBDefault(Nodo.JURISDICCION_CABA));
		assertEquals(new BigDecimal("1.5"), provider.getAlicuotaPercepcionIIBBDefault(Nodo.JURISDICCION_BSAS));
		assertEquals("Portal A", provider.getUrlsPermitidas("\n").get("http://a"));
		assertEquals("http://b", provider.getUrlsPermitidas("\n").get("http://b"));
	}

	/** The start-up check compares the build date with these, parsed as the bundle qualifier. */
	@Test
	public void lasVersionesSeLeenComoElCalificadorDelBundle() throws Exception {
		fila(sucursal, Parametros.VERSION_MINIMA_TYS, "202401151030", null);
		// A comma-separated list; a build time equal to one entry is found by contains.
		fila(sucursal, Parametros.VERSIONES_INESTABLES_TYS, "202402010900,202403011200", null);
		Calendar construccion = Calendar.getInstance();
		construccion.setTime(new SimpleDateFormat("yyyyMMddhhmm").parse("202402010900"));

		assertTrue(construccion.after(provider.getVersionMinimaTyS()));
		assertTrue(provider.getVersionesInestablesTyS().contains(construccion));
		construccion.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse("202403011200"));
		assertTrue(provider.getVersionesInestablesTyS().contains(construccion));
	}

	@Test
	public void unaFechaGuardadaSeEscribeEnElNodoDeSesionYSeReleeIgual() {
		// An old root row; saving writes a new row on the branch instead.
		fila(raiz, Parametros.ULTIMA_FECHA_PROCESAMIENTO_PS, "01/01/2020 00:00:00", null);
		Calendar fecha = Calendar.getInstance();
		// Milliseconds are zeroed because the stored text keeps only seconds, so the reread time
		// matches exactly.
		fecha.set(Calendar.MILLISECOND, 0);

		provider.setUltimaFechaProcesamientoPS(fecha);

		Parametro guardado = filas.get(Parametros.ULTIMA_FECHA_PROCESAMIENTO_PS.toString()).get(0);
		assertEquals(sucursal, guardado.getNodo());
		assertEquals(fecha.getTime(), provider.getUltimaFechaProcesamientoPS().getTime());
	}
}
