package com.brinovik.ftpos.plugin.caja;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.frontend.Application;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Rendicion;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.caja.controllers.CircuitoComprobanteController;
import com.brinovik.ftpos.plugin.caja.controllers.EnvioADomicilioHelper;
import com.brinovik.ftpos.plugin.caja.models.CajaModel;
import com.brinovik.ftpos.plugin.caja.views.CircuitoCajaGridRow;
import com.brinovik.ftpos.plugin.caja.views.CircuitoComprobanteView;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Transporte;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The caja (cashier) perspective's jobs through the managers and helpers it is joined with, against a database
 * made from the shipped schema and seed (its own, ftpos_caja_test), on the PostgreSQL server of ./pos.sh db
 * (-Dftpos.test.db or FTPOS_TEST_DB give its JDBC URL without the database name). The cashier CAJERO works at
 * PUESTO 1 with a rendición open on its cash register, caja 4.
 */
public class CajaDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	private static ClassPathXmlApplicationContext context;
	private static ILocalSession session;
	private static ICoreManager core;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@BeforeClass
	public static void opensARendicion() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_caja_test");
			sql.execute("CREATE DATABASE ftpos_caja_test");
		}
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_caja_test", "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		// the key ./pos.sh makes with the program's own Application.getCryptedKey
		Method llave = Application.class.getDeclaredMethod("getCryptedKey", String.class, String.class, String.class, String.class);
		llave.setAccessible(true);
		System.setProperty("key", (String) llave.invoke(null, "org.postgresql.Driver|" + SERVER + "ftpos_caja_test", "postgres", "",
				"CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml",
				"META-INF/spring/ftpos-context.xml");
		IdentifyController controller = context.getBean(IdentifyController.class);
		session = controller.getLocalSession();
		session.identify("CAJERO", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		core = context.getBean(ICoreManager.class);
		// as IdentifyController does when the cashier answers "¿Abre Rendición?" and picks his register
		assertTrue(core.getOperacionManager().isTalonario());
		session.setRendicion(core.getOperacionManager().crearRendicion(caja(4L)));
	}

	@AfterClass
	public static void closes() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
	}

	@Test
	public void theCashierMayOpenThePerspectiveAndCollect() throws Exception {
		assertTrue(IdentifyController.isAuthorized(Acciones.CAJERO.toString()));
		assertTrue(IdentifyController.isAuthorized(PerspectiveCaja.ID));
		assertEquals("1", session.getRendicion().getCodificacion());
		assertEquals("4|63|4", query("select v.entidad || '|' || v.tipo_valor || '|' || v.estado from valor v where v.codificacion = '1'"
				+ " and v.tipo_valor = 63"));
	}

	/**
	 * Two tickets sold at the counter and printed (numbered) are listed for the register as the caja's
	 * grid lists them, and collected as F10 does it: one collection (445) of both, stamped with the rendición.
	 */
	@Test
	public void collectsTheVouchersSentToTheRegister() throws Exception {
		Operacion primera = venta(1, 1);
		Operacion segunda = venta(2, 2);
		CajaModel model = modelo();

		List<Long> vendidos = Arrays.asList(primera.getComprobante().getId(), segunda.getComprobante().getId());
		assertTrue(ids(listados(model)).containsAll(vendidos));

		EnvioADomicilioHelper<?> helper = new EnvioADomicilioHelper<>();
		helper.setCoreManager(core);
		helper.setModel(model);
		helper.setLocalSession(session);
		Method cobro = EnvioADomicilioHelper.class.getDeclaredMethod("crearOperacionCobrarComprobante", List.class, String.class);
		cobro.setAccessible(true);
		// as F10 (confirmarOperaciones) does: each voucher read again and stamped with the rendición's number
		for (Operacion venta : Arrays.asList(primera, segunda)) {
			core.getValorManager().evict(venta.getComprobante());
			Valor comprobante = core.getValorManager().findById(venta.getComprobante().getId());
			comprobante.setNumeroRendicion("1");
			venta.setComprobante(comprobante);
		}
		Operacion cobranza = (Operacion) cobro.invoke(helper, Arrays.asList(primera, segunda), "1");
		core.getOperacionManager().save(Arrays.asList(cobranza), false, false, false, false, false);

		assertEquals("445|4|1|5050", query("select o.tipo_operacion || '|' || o.caja || '|' || o.numero_rendicion || '|' || v.tipo_valor"
				+ " from operacion o join operacion_valor ov on ov.operacion = o.id and ov.comprobante join valor v on v.id = ov.valor"
				+ " where o.id = " + cobranza.getId()));
		assertEquals("1|17,1|17", query("select string_agg(v.numero_rendicion || '|' || v.estado, ',') from valor v where v.id in ("
				+ primera.getComprobante().getId() + ", " + segunda.getComprobante().getId() + ")"));
		assertTrue(Collections.disjoint(ids(listados(model)), vendidos));
	}

	/** The vouchers listed follow the lines chosen in "Lineas cajas" (F6): CAJA 2 alone does not list CAJA 1's ticket. */
	@Test
	public void listsTheVouchersOfTheChosenLines() throws Exception {
		Operacion venta = venta(2, 1);
		CajaModel model = modelo();
		model.getLineaSeleccionadas().clear();
		model.getLineaSeleccionadas().add(caja(5001L));
		assertFalse(ids(listados(model)).contains(venta.getComprobante().getId()));
		model.getLineaSeleccionadas().add(caja(4L));
		assertTrue(ids(listados(model)).contains(venta.getComprobante().getId()));
	}

	/** A selected voucher's workflow as the Circuito tab shows it (CircuitoComprobanteController): its operation and state. */
	@Test
	public void showsTheWorkflowOfTheSelectedVoucher() throws Exception {
		Operacion venta = venta(1, 1);
		core.getValorManager().evict(venta.getComprobante()); // as the grid lists it: read again, numbered
		venta.setComprobante(core.getValorManager().findById(venta.getComprobante().getId()));
		core.getValorManager().fillOperacionesValor(Arrays.asList(venta.getComprobante())); // as ComprobanteCajaController fills them
		List<CircuitoCajaGridRow> mostradas = new ArrayList<>();
		CircuitoComprobanteController controller = new CircuitoComprobanteController();
		controller.setCircuitoComprobanteView(new CircuitoComprobanteView() {
			@Override
			public void setCircuitoRows(List<CircuitoCajaGridRow> rows) {
				mostradas.clear();
				mostradas.addAll(rows);
			}
		});
		Method mostrar = CircuitoComprobanteController.class.getDeclaredMethod("setCircuitoComprobante", List.class);
		mostrar.setAccessible(true);
		mostrar.invoke(controller, Arrays.asList(new ComprobanteCajaGridRow(venta)));
		assertEquals("[" + venta.getTipoOperacion() + "|Ingresado|" + venta.getComprobante().getCodificacion() + "]", mostradas.stream()
				.map(r -> r.getTipoOperacion() + "|" + r.getEstado() + "|" + r.getNumeroComprobante()).collect(Collectors.toList()).toString());
	}

	/**
	 * The change given on a voucher listed for the register. The grid reads the cash's concepts
	 * (ValorManager.fillValoresConcepto); F7 sets what the customer paid with and the change, and saves the cash.
	 */
	@Test
	public void changesTheChangeGiven() throws Exception {
		Operacion venta = venta(3, 1);
		Valor billete = core.getValorManager().findById(venta.getValor(TipoValor.ID_BILLETE).getId());
		core.getValorManager().fillValoresConcepto(Arrays.asList(billete));
		core.getValorManager().evict(billete);
		if (billete.buscarValorConcepto(ConceptoBase.ID_ABONACON) == null) {
			core.getConceptoManager().fillValoresConcepto(billete);
		}
		billete.buscarValorConcepto(ConceptoBase.ID_ABONACON).setMonto(new BigDecimal("2500"));
		billete.buscarValorConcepto(ConceptoBase.ID_VUELTO).setMonto(new BigDecimal("200"));
		core.getValorManager().save(Arrays.asList(billete));

		assertEquals("8=2500.0000,9=200.0000", query("select string_agg(sc.concepto || '=' || vc.monto, ',' order by sc.concepto)"
				+ " from valor_concepto vc join subtipo_valor_cpto sc on sc.id = vc.concepto where vc.valor = " + billete.getId()
				+ " and sc.concepto in (8, 9)"));
	}

	/**
	 * A cash income on the cashier's register (F9, "Ingreso de efectivo"), as CajaController makes it:
	 * its voucher for the motive, stamped with the rendición and numbered, and the cash it brings.
	 */
	@Test
	public void recordsACashIncome() throws Exception {
		Operacion ingreso = ingreso(session.getRendicion().getEntidadThin(), session.getRendicion().getCodificacion());

		assertEquals("185|4|1|5060|5011|4|800.0000|true", query("select o.tipo_operacion || '|' || o.caja || '|' || o.numero_rendicion || '|'"
				+ " || v.tipo_valor || '|' || v.entidad || '|' || v.estado || '|'|| v.monto_principal || '|' || (v.codificacion like '0001-%')"
				+ " from operacion o join operacion_valor ov on ov.operacion = o.id and ov.comprobante join valor v on v.id = ov.valor"
				+ " where o.id = " + ingreso.getId()));
	}

	/**
	 * A period closed as Ctrl+F12 closes it (CajaController.executeActionCierrePeriodo): the movements of
	 * the line CAJA 2 counted and closed into a new rendición of the register CAJA 1, "rendido".
	 */
	@Test
	public void closesAPeriod() throws Exception {
		IOperacionManager operaciones = core.getOperacionManager();
		Operacion ingreso = ingreso(core.getGenericEntidadManager().findThinById(5001L), null);
		List<Entidad> lineas = Arrays.asList(caja(5001L));
		Long idSeq = operaciones.getNextCierreCajaSequence();
		assertTrue(operaciones.contarRendicion(lineas, idSeq) > 0);
		Operacion cierre = operaciones.crearOperacionCerrarRendicion(caja(4L));
		Valor rendicion = cierre.getComprobante();
		rendicion.setValoresConcepto(new TreeSet<>());
		core.getValorManager().getConceptoManager().fillValoresConcepto(rendicion);
		rendicion.buscarValorConcepto(5200L).setMonto(new BigDecimal("800"));
		Rendicion cerrada = operaciones.cerrarRendicion(cierre, lineas, caja(4L), idSeq);

		assertEquals(cerrada.getNumero() + "|79", query("select codificacion || '|' || estado from valor where id = " + rendicion.getId()));
		assertEquals(cerrada.getNumero().toString(), query("select numero_rendicion from operacion where id = " + ingreso.getId()));
	}

	/**
	 * A rendición closed as F12 closes it (CajaController.cierreRendicion): its concepts filled, the
	 * counted cash typed, its closing operation (704) saved and the rendición left "rendido"; its cash summary
	 * (RPT_RESUMEN_CAJA, the spool bundle's resumen_caja.jrxml compiled as the build does) rendered by ReportManager
	 * with the parameters CajaController.ImprimirResumen passes. Its voucher has the template that
	 * CajaController.validarImprimirRendicion looks for and is queued as the print kind CIERRE_CIEGO. The summary
	 * holds the values of the operations whose voucher the rendición stamps.
	 */
	@Test
	public void closesARendicion() throws Exception {
		IOperacionManager operaciones = core.getOperacionManager();
		Valor rendicion = operaciones.crearRendicion(caja(5001L));
		rendicion.setValoresConcepto(new TreeSet<>());
		core.getValorManager().getConceptoManager().fillValoresConcepto(rendicion);
		rendicion.buscarValorConcepto(5200L).setMonto(new BigDecimal("6530.50"));
		Operacion cierre = operaciones.getOperacionRendicion(rendicion);
		IImpresionManager impresiones = context.getBean("impresionManager", IImpresionManager.class);
		assertEquals("RENDICION_CAJA", impresiones.getPlantilla(impresiones.getDispositivo(cierre.getPuestoVenta(),
				cierre.getOperacionValorComprobante()), rendicion.getTipoValor()).getNombre());
		cierre.setNumeroRendicion(rendicion.getCodificacion());
		rendicion.setNumeroRendicion(rendicion.getCodificacion());
		operaciones.cerrarRendicion(cierre, null);
		ingreso(session.getRendicion().getEntidadThin(), rendicion.getCodificacion()); // its voucher stamped, not its cash

		assertEquals("23", query("select i.tipo_impresion from impresion i join operacion_valor ov on ov.id = i.operacion_valor"
				+ " where ov.operacion = " + cierre.getId()));
		assertEquals("704|79|6530.5000", query("select o.tipo_operacion || '|' || v.estado || '|' || vc.monto from operacion o"
				+ " join operacion_valor ov on ov.operacion = o.id join valor v on v.id = ov.valor"
				+ " join valor_concepto vc on vc.valor = v.id and vc.concepto = 6198 where o.id = " + cierre.getId()));

		JasperCompileManager.compileReportToFile("002_com/src/main/bundles/com.brinovik.ftpos.service.spool/resources/rpt/resumen_caja.jrxml",
				new File(carpeta.getRoot(), "resumen_caja.jasper").getPath());
		ReportManager.PATH_ROOT = ReportManager.PATH_SERVICE = ReportManager.PATH_REPORTS = carpeta.getRoot().getPath() + File.separator;
		ReportManager reportes = new ReportManager();
		Field contexto = ReportManager.class.getDeclaredField("jasperReportsContext");
		contexto.setAccessible(true);
		contexto.set(reportes, new SimpleJasperReportsContext());
		reportes.setLocalSession(session);
		reportes.setImpresionManager(context.getBean("impresionManager", IImpresionManager.class));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("codigosRendiciones", " " + rendicion.getCodificacion());
		params.put("codigoJerarquico", session.getNodoSesion().getCodigoJerarquico());
		try (PDDocument documento = PDDocument.load(reportes.execute(Acciones.RPT_RESUMEN_CAJA.toString(), params))) {
			String texto = new PDFTextStripper().getText(documento).replace("\r", "");
			assertTrue(texto, texto.startsWith("Resumen de Caja\nRendición " + rendicion.getCodificacion() + " - Nodo 000.001\n"));
			assertTrue(texto, texto.contains("\nRendición de caja 1 0"));
			assertTrue(texto, texto.contains("\nEfectivo 1 800")); // the cash of an operation the rendición holds
		}
	}

	/**
	 * Cash changed for a VISA coupon of 1500 (Ctrl+Alt+F), as CambiarFormaPagoHelper makes it: its voucher of
	 * amount 0, of the cash's entity, numbered and stamped with the rendición; the cash given back ("R") and the
	 * card's coupon, both of 1500.
	 */
	@Test
	public void changesCashForACard() throws Exception {
		IOperacionManager operaciones = core.getOperacionManager();
		Operacion cambio = operaciones.obtenerOperacion(
				operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_CAMBIAR_EFECTIVO_POR_TARJETA), true);
		Valor comprobante = cambio.getComprobante();
		comprobante.getValorConceptoPrincipal().setMonto(BigDecimal.ZERO);
		Valor billete = null;
		for (Long tipo : new Long[] { TipoValor.ID_BILLETE, TipoValor.ID_CUOTA_TARJETA }) {
			Valor valor = core.getValorManager().crearValor(tipo);
			if (TipoValor.ID_CUOTA_TARJETA.equals(tipo)) {
				core.getGenericEntidadManager().setEntidadValor(valor, core.getGenericEntidadManager().findThinById(7001L));
			} else {
				billete = valor;
				valor.setAnulacion("R");
			}
			core.getConceptoManager().fillValoresConcepto(valor);
			core.getConceptoManager().recalcularValoresConcepto(cambio, valor);
			valor.setMontoPrincipal(new BigDecimal("1500"));
			valor.getValorConceptoPrincipal().setMonto(new BigDecimal("1500"));
			operaciones.addOperacionValor(cambio, valor);
		}
		core.getGenericEntidadManager().setEntidadValor(comprobante, billete.getEntidad());
		comprobante.setNumeroRendicion(session.getRendicion().getCodificacion());
		cambio.setNumeroRendicion(session.getRendicion().getCodificacion());
		cambio.setCajaThin(session.getRendicion().getEntidadThin());
		cambio.setImprimeNoFiscales(false);
		operaciones.save(cambio);

		assertEquals("3:1500.0000:R,9:1500.0000:,28001:0.0000:", query("select string_agg(v.tipo_valor || ':' || v.monto_principal || ':'"
				+ " || coalesce(v.anulacion, ''), ',' order by v.tipo_valor) from operacion_valor ov join valor v on v.id = ov.valor"
				+ " where ov.operacion = " + cambio.getId()));
		assertEquals("377|4|1|true", query("select o.tipo_operacion || '|' || o.caja || '|' || o.numero_rendicion || '|' ||"
				+ " (v.codificacion like '0001-%') from operacion o join operacion_valor ov on ov.operacion = o.id and ov.comprobante"
				+ " join valor v on v.id = ov.valor where o.id = " + cambio.getId()));
	}

	/**
	 * The seed's two home-delivery tickets assigned to the carrier (F8) and settled (Ctrl+F8) by
	 * EnvioADomicilioHelper's own operations: each ticket then carries the assignment (261) and the settlement (263)
	 * of the carrier's voucher, and the settlement is stamped with the rendición; their cash keeps its "Efectivo" and the
	 * change (182) and settled change (289) get their book's number.
	 */
	@Test
	public void assignsAndSettlesDeliveries() throws Exception {
		EnvioADomicilioHelper<?> helper = new EnvioADomicilioHelper<>();
		helper.setCoreManager(core);
		helper.setModel(modelo());
		helper.setLocalSession(session);
		Method transporte = EnvioADomicilioHelper.class.getDeclaredMethod("crearOperacionTransporte", Collection.class,
				TipoOperacion.class, Entidad.class, String.class, boolean.class, boolean.class);
		transporte.setAccessible(true);
		Entidad transportista = core.getGenericEntidadManager().findHeavyById(Transporte.class, 28100L);
		// the tickets as the caja's grid holds them from one operation to the next (each carried the assignment twice)
		List<Operacion> envios = core.getOperacionManager().getOperacionFull(Arrays.asList(28101L, 28102L), true);
		core.getOperacionManager().fillOperacionesValorComprobantes(envios);
		for (Long tipo : new Long[] { TipoOperacion.ID_ASIGNAR_ENVIO, TipoOperacion.ID_RENDICION_ENVIO }) {
			transporte.invoke(helper, envios, core.getOperacionManager().getTipoOperacionManager().findById(tipo), transportista,
					TipoOperacion.ID_RENDICION_ENVIO.equals(tipo) ? "1" : null, true, true);
		}

		assertEquals("28101:261/263,28102:261/263", query("select string_agg(v.id || ':' || (select string_agg(o.tipo_operacion::text, '/'"
				+ " order by o.id) from operacion_valor ov join operacion o on o.id = ov.operacion where ov.valor = v.id and o.tipo_operacion"
				+ " in (261, 262, 263)), ',' order by v.id) from valor v where v.id in (28101, 28102)"));
		assertEquals("226|28100|1", query("select v.tipo_valor || '|' || v.entidad || '|' || o.numero_rendicion from operacion o"
				+ " join operacion_valor ov on ov.operacion = o.id and ov.comprobante join valor v on v.id = ov.valor"
				+ " where o.tipo_operacion = 263"));
		assertEquals("182:0001-00000001,289:0001-00000002,3:Efectivo", query("select string_agg(distinct v.tipo_valor || ':' || v.codificacion, ','"
				+ " order by v.tipo_valor || ':' || v.codificacion) from valor v join operacion_valor ov on ov.valor = v.id join operacion o"
				+ " on o.id = ov.operacion where o.tipo_operacion in (261, 263) and v.tipo_valor in (3, 182, 289)"));
	}

	/**
	 * A home-delivery ticket confirmed with F10 (confirmarOperaciones): its settlement (263) is built unsaved and
	 * saved by the caller, and the ticket's operation is stamped with the rendición.
	 */
	@Test
	public void confirmsADeliveryStampingItsOperation() throws Exception {
		Operacion venta = venta(1, 1);
		// for home delivery, its cash still to be brought (ingresado), as the seed's delivery tickets are
		execute("update valor set tipo_envio = 'D' where id = " + venta.getComprobante().getId()
				+ "; update valor set estado = 4 where comprobante = " + venta.getComprobante().getId());
		CajaModel model = modelo();
		EnvioADomicilioHelper<?> helper = new EnvioADomicilioHelper<>();
		helper.setCoreManager(core);
		helper.setModel(model);
		helper.setLocalSession(session);
		Method transporte = EnvioADomicilioHelper.class.getDeclaredMethod("crearOperacionTransporte", Collection.class,
				TipoOperacion.class, Entidad.class, String.class, boolean.class, boolean.class);
		transporte.setAccessible(true);
		List<Operacion> envios = core.getOperacionManager().getOperacionFull(Arrays.asList(venta.getId()), true);
		core.getOperacionManager().fillOperacionesValorComprobantes(envios);
		Operacion rendicion = (Operacion) transporte.invoke(helper, envios, core.getOperacionManager()
				.getTipoOperacionManager().findById(TipoOperacion.ID_RENDICION_ENVIO), model.getCajaPropia(), "1", false, false);
		core.getOperacionManager().save(Arrays.asList(rendicion), false, false, false, false, false);

		assertEquals("263|1", query("select o.tipo_operacion || '|' || o.numero_rendicion from operacion o where o.id = " + rendicion.getId()));
		assertEquals("1", query("select numero_rendicion from operacion where id = " + venta.getId()));
	}

	/** A cash income of 800 for the motive GASTOS MENORES on the given register, as CajaController makes it (F9). */
	static Operacion ingreso(EntidadThin caja, String numeroRendicion) throws Exception {
		IOperacionManager operaciones = core.getOperacionManager();
		Operacion ingreso = operaciones.obtenerOperacion(
				operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_PIE_INGRESO_EFECTIVO), true);
		Valor comprobante = ingreso.getComprobante();
		core.getGenericEntidadManager().setEntidadValor(comprobante, core.getGenericEntidadManager().findThinById(5011L));
		comprobante.getValorConceptoPrincipal().setMonto(new BigDecimal("800"));
		comprobante.setNumeroRendicion(numeroRendicion);
		ingreso.setNumeroRendicion(numeroRendicion);
		ingreso.setCajaThin(caja);
		Billete billete = operaciones.getBillete(ingreso);
		billete.setMontoPrincipal(new BigDecimal("800"));
		core.getConceptoManager().fillValoresConcepto(billete);
		core.getConceptoManager().recalcularValoresConcepto(billete);
		core.getConceptoManager().eliminarConceptos0(billete.getValoresConcepto());
		operaciones.save(ingreso);
		return ingreso;
	}

	/** A sale of PUESTO 1 (a ticket of the given product and quantity, paid cash), printed: its ticket numbered. */
	@SuppressWarnings("unchecked")
	static Operacion venta(long producto, long cantidad) throws Exception {
		IOperacionManager operaciones = core.getOperacionManager();
		IValorManager valores = core.getValorManager();
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		ILocalSession vendedor = session;
		Valor rendicion = vendedor.getRendicion();
		vendedor.setRendicion(null);
		try {
			Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
			Valor ticket = venta.getComprobante();
			operaciones.setEntidadComprobante(venta, core.getClienteManager().getEntidadDefault());
			Producto p = productos.findById(producto);
			productos.fillPrecio(p, vendedor.getNodoSesion());
			productos.fillNodoPorTipoAlicuotaIva(p, vendedor.getNodoSesion());
			ItemValor iv = valores.addItemValor(ticket, p);
			iv.setCantidad(BigDecimal.valueOf(cantidad));
			iv.setPrecioUnitario(p.getPrecioVentaNodo());
			valores.getConceptoManager().recalcularValoresConcepto(venta, ticket);
			valores.setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(venta).getValor(), ticket.getMontoPrincipal());
			venta.setCajaThin(vendedor.getPuestoVenta().getCajaThin());
			operaciones.save(Arrays.asList(venta), true, true, true, true);
			execute("update valor set codificacion = '0001-0000000" + ticket.getId() + "' where id = " + ticket.getId());
			return venta;
		} finally {
			vendedor.setRendicion(rendicion);
		}
	}

	/** The caja's model as CajaController and LineasCajaDialog leave it: the rendición, and its register's line. */
	static CajaModel modelo() {
		CajaModel model = new CajaModel();
		model.setRendicion(session.getRendicion());
		model.getLineaSeleccionadas().add(caja(4L));
		return model;
	}

	static Caja caja(long id) {
		return (Caja) context.getBean("cajaManager", IEntidadManager.class).findById(id);
	}

	/** What ComprobanteCajaController lists: the printed vouchers of the chosen lines, ingresados, without rendición. */
	static List<? extends Valor> listados(CajaModel model) {
		List<TipoValor> tipos = core.getValorManager().getTipoValorManager().findByIds(new Long[] { 196L, 197L });
		return core.getValorManager().findByEstados(null, null, null, tipos, null, null, null, model.getLineaSeleccionadas(),
				Arrays.asList(core.getEstadoValorManager().findById(EstadoValor.INGRESADO),
						core.getEstadoValorManager().findById(EstadoValor.AGRUPADO)),
				null, null, true, true, true, false, model.getEnvioDomicilio());
	}

	static List<Long> ids(List<? extends Valor> valores) {
		return valores.stream().map(Valor::getId).collect(Collectors.toList());
	}

	static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_caja_test", "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}

	static void execute(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_caja_test", "postgres", "");
				Statement statement = database.createStatement()) {
			statement.execute(sql);
		}
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = CajaDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
