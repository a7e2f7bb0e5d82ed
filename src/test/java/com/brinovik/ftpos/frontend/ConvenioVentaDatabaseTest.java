package com.brinovik.ftpos.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.clasificacionNorma.manager.ITipoTratamientoManager;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.contabilidad.modelo.Asiento;
import com.brinovik.ftpos.contabilidad.modelo.Movimiento;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.honorariofcia.manager.IHonorarioOficinaFarmaciaManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVenta;
import com.brinovik.ftpos.spool.fiscal.service.FiscalServiceBase;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.spool.TipoDispositivo;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * A sale under a health insurer's agreement, through the managers ConvenioController calls (F8), against a
 * database of its own made from the shipped schema and seed (the server of ./pos.sh db, or -Dftpos.test.db /
 * FTPOS_TEST_DB).
 */
public class ConvenioVentaDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_test_ventas_convenio";

	private static ClassPathXmlApplicationContext context;
	private static ILocalSession session;

	@BeforeClass
	public static void startsThePos() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		System.setProperty("key", Application.getCryptedKey("org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		session = context.getBean(IdentifyController.class).getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
	}

	@AfterClass
	public static void stopsThePos() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
	}

	/** A ticket of IBUPROFENO (1500) and PARACETAMOL (980.50), their rows as the items grid numbers them. */
	private static Operacion ticket() throws Exception {
		return ticket(1, 2);
	}

	/** A ticket of the given products, their rows as the items grid numbers them. */
	@SuppressWarnings("unchecked")
	private static Operacion ticket(long... ids) throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		for (long id : ids) {
			Producto producto = productos.findById(id);
			productos.fillPrecio(producto, session.getNodoSesion());
			productos.fillNodoPorTipoAlicuotaIva(producto, session.getNodoSesion());
			productos.setGrupos(producto, session.getNodoSesion()); // as the product's pane does on selecting its row
			ItemValor iv = valores.addItemValor(venta.getComprobante(), producto);
			iv.setNumeroOcurrencia((short) id);
			iv.setCantidad(BigDecimal.ONE);
			iv.setPrecioUnitarioYOriginal(producto.getPrecioVentaNodo());
		}
		valores.getConceptoManager().recalcularValoresConcepto(venta, venta.getComprobante());
		return venta;
	}

	/** The plan OSDE 210 covers 40% of each item of its agreement; the customer pays the rest. */
	@Test
	public void thePlanCoversItsShareOfEachItem() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IConvenioManager convenios = context.getBean("convenioManager", IConvenioManager.class);
		Operacion venta = ticket();
		Valor ticket = venta.getComprobante();
		OperacionAdapter adapter = new OperacionAdapter(venta, core);
		PlanObraSocial plan = core.getGenericEntidadManager().findHeavyById(PlanObraSocial.class, 23002L);
		OperacionValorAdapterConvenio receta = convenios.agregarConvenio(adapter,
				context.getBean("tipoTratamientoManager", ITipoTratamientoManager.class).findById(23001L), Receta.TIPO_VALOR_RECETA, plan);

		convenios.validarConvenios(adapter);

		BigDecimal total = ticket.getTotalBruto();
		assertEquals(0, total.multiply(new BigDecimal("0.40")).compareTo(receta.getMontoTotalCubierto()));
		for (ItemValor iv : ticket.getItemsValor()) {
			assertEquals(0, iv.getTotalItem().multiply(new BigDecimal("0.40")).compareTo(receta.getMontoTotalCubierto(iv.getNumeroOcurrencia())));
		}
	}

	/** The promotion ANALGESICOS 10% takes 10% off what is left of each product once the plan paid its 40%. */
	@Test
	public void thePromotionTakesItsShareOffWhatThePlanLeaves() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IConvenioManager convenios = context.getBean("convenioManager", IConvenioManager.class);
		OperacionAdapter adapter = new OperacionAdapter(ticket(), core);
		convenios.agregarConvenio(adapter, context.getBean("tipoTratamientoManager", ITipoTratamientoManager.class).findById(23001L),
				Receta.TIPO_VALOR_RECETA, core.getGenericEntidadManager().findHeavyById(PlanObraSocial.class, 23002L));

		convenios.validarConvenios(adapter);

		BigDecimal descuentos = BigDecimal.ZERO;
		for (OperacionValorAdapter ova : adapter.getOperacionesValorAdapter()) {
			if (ova instanceof OperacionValorAdapterConvenio && ((OperacionValorAdapterConvenio) ova).isPromocion()) {
				descuentos = descuentos.add(ova.getTotalDescuentos());
			}
		}
		// (1500.00 - 600.00) x 10% + (980.50 - 392.20) x 10%
		assertEquals(0, new BigDecimal("148.83").compareTo(descuentos));
	}

	/** The agreement's check finds the product its plan does not cover; the problem markers list it. */
	@Test
	public void theChecksFindAProductThePlanDoesNotCover() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IConvenioManager convenios = context.getBean("convenioManager", IConvenioManager.class);
		OperacionAdapter adapter = new OperacionAdapter(ticket(1, 3), core);
		convenios.agregarConvenio(adapter, context.getBean("tipoTratamientoManager", ITipoTratamientoManager.class).findById(23001L),
				Receta.TIPO_VALOR_RECETA, core.getGenericEntidadManager().findHeavyById(PlanObraSocial.class, 23002L));

		Respuesta respuesta = convenios.validarConvenios(adapter);

		List<String> avisos = new ArrayList<>();
		for (Respuesta.Mensaje m : respuesta.getWarning()) {
			avisos.add(m.MENSAJE + ": " + m.ITEMCONVENIO.getProducto().getId());
		}
		assertTrue(avisos.toString(), avisos.contains("Producto no cubierto para el Plan / Obra social: 3"));
		assertTrue(respuesta.getError().isEmpty());
	}

	/**
	 * The prescription of an agreement's sale, queued for the Hasar P-441 of PUESTO 1 (903), is printed by
	 * the service the spool picks for it with IMPRIMIR_RECETA_COMO_DNFH_FARMACIA, the pharmacy's homologated
	 * non-fiscal document, each item with its amount.
	 */
	@Test
	public void thePrescriptionPrintsAsAHomologatedDocument() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IConvenioManager convenios = context.getBean("convenioManager", IConvenioManager.class);
		Operacion venta = ticket();
		OperacionAdapter adapter = new OperacionAdapter(venta, core);
		OperacionValorAdapterConvenio receta = convenios.agregarConvenio(adapter,
				context.getBean("tipoTratamientoManager", ITipoTratamientoManager.class).findById(23001L), Receta.TIPO_VALOR_RECETA,
				core.getGenericEntidadManager().findHeavyById(PlanObraSocial.class, 23002L));
		convenios.validarConvenios(adapter);
		venta.getComprobante().setCodificacion("0001-00000001"); // the ticket as the printer numbered it
		receta.getValorUnico().setCodificacion("-"); // the prescription as the sale saves it

		String impreso = impreso(receta.getOperacionValorUnico(), "FiscalServiceDocNoFiscalHomologadoFarmacia");
		assertTrue(impreso, impreso.contains("133 [7, IBUPROFENO 400      1500.001500.00"));
		assertTrue(impreso, impreso.contains("133 [1, OSDE")); // the insurer's line of the document's head
	}

	/**
	 * What the Hasar P-441 of PUESTO 1 (903), its stand-in, logs of the value, queued for it and printed by the
	 * service the spool picks for it (of the given name).
	 */
	private static String impreso(OperacionValor ov, String servicioEsperado) throws Exception {
		TipoDispositivo p441 = new TipoDispositivo();
		p441.setId((long) Dispositivo.HASAR_P441);
		p441.setCodigo("H4");
		Dispositivo impresora = new Dispositivo();
		impresora.setId(903L);
		impresora.setTipoDispositivo(p441);
		impresora.setPuerto("/dev/ttyS0");
		Impresion impresion = new Impresion();
		impresion.setOperacionValor(ov);
		impresion.setCopias((short) 0);
		impresion.setRealizadas((short) 0);
		ReportManager reportes = new ReportManager();
		reportes.setImpresionManager(context.getBean("impresionManager", IImpresionManager.class));
		Path carpeta = Files.createTempDirectory("ftpos-fiscal");
		System.setProperty("ftpos.fiscal.dir", carpeta.toString());
		try {
			FiscalServiceBase<?> servicio = FiscalServiceBase.newInstance(impresion, impresora, reportes, context.getBean(ICoreManager.class), null);
			FiscalResponse respuesta = servicio.imprimir(impresion, ov);

			assertEquals(servicioEsperado, servicio.getClass().getSimpleName());
			assertNull(respuesta.getException());
			return new String(Files.readAllBytes(carpeta.resolve("ttyS0.log")), StandardCharsets.UTF_8);
		} finally {
			System.clearProperty("ftpos.fiscal.dir");
		}
	}

	/** The office fee is 5% of each medicine's amount plus IVA, in cents: (75.00 + 49.02) x 1.21 = 150.0642. */
	@Test
	public void theOfficeFeeIsItsContractsShareOfTheMedicines() throws Exception {
		IHonorarioOficinaFarmaciaManager honorarios = context.getBean("honorarioOficinaFarmaciaManager", IHonorarioOficinaFarmaciaManager.class);
		Valor ticket = ticket().getComprobante();

		assertTrue(honorarios.aplicaHonorarios(ticket));
		assertEquals(0, new BigDecimal("150.06").compareTo(honorarios.crearItemHonorario(ticket).getPrecioUnitario()));
	}

	/** At the reduced rate: a fee of 100.00 plus IVA 10.5% is 110.50, not 111.00 from a rate rounded to 1.11. */
	@Test
	public void addsTheReducedIvaRateToTheFeeUnrounded() {
		NodoPorTipoAlicuotaIva iva = new NodoPorTipoAlicuotaIva(null, new BigDecimal("10.5"));
		assertEquals(0, new BigDecimal("110.50").compareTo(iva.getMontoConIva(new BigDecimal("100.00"), 2)));
	}

	/**
	 * The ticket's promotions, passed to an invoice when a customer who takes invoices is picked
	 * (F6), keep their discounts: the invoice's cash is its items less 248.05, plus the perception on that net, and
	 * its net and VAT are those of what it charges. Checked again as the POS does on the invoice, each
	 * promotion keeps its discount as its concepts, so the invoice saved books a balanced entry with the discounts
	 * without VAT to DESCUENTOS OTORGADOS (23610).
	 */
	@Test
	public void anInvoiceFromATicketKeepsItsPromotionsDiscounts() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		Operacion factura = facturaDeUnTicketConPromociones(ticket());

		// 2480.50 - 248.05 = 2232.45, and 3.50% of its 1845.00 without VAT
		assertEquals(0, new BigDecimal("2297.03").compareTo(operaciones.getFormaDePagoEfectivo(factura).getValor().getMontoPrincipal()));

		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(new OperacionAdapter(factura, context.getBean(ICoreManager.class)));
		operaciones.save(Arrays.asList(factura), true, true, true, true);
		BigDecimal saldo = BigDecimal.ZERO;
		BigDecimal descuentos = BigDecimal.ZERO;
		for (Movimiento m : ((Asiento) factura.getAsiento()).getMovimientos()) {
			saldo = m.getDebita() ? saldo.add(m.getMonto()) : saldo.subtract(m.getMonto());
			descuentos = m.getCuenta().getId().equals(23610L) ? descuentos.add(m.getMonto()) : descuentos;
		}
		assertEquals(0, saldo.signum());
		assertEquals(0, new BigDecimal("205.00").compareTo(descuentos)); // 98.05 and 150.00 without VAT
		assertEquals(0, new BigDecimal("1845.00").compareTo(factura.getComprobante().getMontoConcepto(504L)));
		assertEquals(0, new BigDecimal("387.45").compareTo(factura.getComprobante().getMontoConcepto(512L)));
	}

	/**
	 * A ticket's net and VAT are those of the total it charges, its items net of their promotions, as
	 * the printer's VAT is; its entry books that VAT to IVA DEBITO FISCAL (3) and balances with the discounts without VAT.
	 * Its promotions, of no amount, keep their principal concept through the confirmation's clean-up.
	 */
	@Test
	public void aTicketWithPromotionsBooksTheVATOfWhatItCharges() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		Operacion venta = ticket();
		operaciones.setEntidadComprobante(venta, core.getClienteManager().getEntidadDefault());
		operaciones.getFormaDePagoEfectivo(venta);
		OperacionAdapter adapter = new OperacionAdapter(venta, core);
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(adapter);
		adapter.recalcularFormaDePagoDefault();
		operaciones.eliminarDatosInvalidos(venta, null); // as OperacionController confirms it
		for (OperacionValor ov : venta.getOperacionesValor()) { // each promotion keeps its principal concept, at 0
			assertTrue(ov.getValor().getTipoValor().getDescripcion(), ov.getValor().getValorConceptoPrincipal() != null);
		}

		operaciones.save(Arrays.asList(venta), true, true, true, true);

		// 2480.50 - 248.05 = 2232.45, 21/121 of which
		assertEquals(0, new BigDecimal("387.45").compareTo(venta.getComprobante().getMontoConcepto(512L)));
		BigDecimal saldo = BigDecimal.ZERO;
		BigDecimal iva = BigDecimal.ZERO;
		for (Movimiento m : ((Asiento) venta.getAsiento()).getMovimientos()) {
			saldo = m.getDebita() ? saldo.add(m.getMonto()) : saldo.subtract(m.getMonto());
			iva = m.getCuenta().getId().equals(3L) ? iva.add(m.getMonto()) : iva;
		}
		assertEquals(0, saldo.signum());
		assertEquals(0, new BigDecimal("387.45").compareTo(iva));
	}

	/**
	 * An invoice A of PARACETAMOL x 2, ALCOHOL EN GEL and the office fee, with its promotion, prints
	 * on the Hasar P-441 at the total it charges, which its cash pays: each promotion's discount goes net of VAT (B),
	 * the printer takes that VAT off with it, and it adds each line in the cents it prints (2 x 810.3305 = 1620.66).
	 */
	@Test
	public void anInvoiceAWithPromotionsPrintsAtTheTotalItCharges() throws Exception {
		Operacion venta = ticket(2, 3);
		for (ItemValor iv : venta.getComprobante().getItemsValor()) {
			iv.setCantidad(new BigDecimal(iv.getProducto().getId() == 2L ? 2 : 1));
		}
		IHonorarioOficinaFarmaciaManager honorarios = context.getBean("honorarioOficinaFarmaciaManager", IHonorarioOficinaFarmaciaManager.class);
		if (honorarios.aplicaHonorarios(venta.getComprobante())) { // the office fee's row, as the items add it
			venta.getComprobante().asignarSiguienteNumeroOcurrencia(honorarios.crearItemHonorario(venta.getComprobante()));
		}
		context.getBean("valorManager", IValorManager.class).getConceptoManager().recalcularValoresConcepto(venta, venta.getComprobante());
		Operacion factura = facturaDeUnTicketConPromociones(venta);
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(new OperacionAdapter(factura, context.getBean(ICoreManager.class)));
		BigDecimal efectivo = context.getBean("operacionManager", IOperacionManager.class).getFormaDePagoEfectivo(factura).getValor().getMontoPrincipal();

		factura.getComprobante().setCodificacion(Valor.NRO_CPBTE_DEFAULT); // as the sale saves it
		String impreso = impreso(factura.getOperacionValorComprobante(), "FiscalServiceFacturaVentaA");
		assertTrue(impreso, impreso.contains("Documento A 00000001 cerrado: 3 items, total " + efectivo.setScale(2)));
	}

	/**
	 * A credit note of that invoice A, read again as the voucher search (Ctrl+Q) hands it on, gives
	 * back its total with its perception, which it prints (96), and its net and VAT are those of that total; it
	 * books a balanced entry.
	 */
	@Test
	public void aCreditNoteAGivesBackTheInvoicesTotalWithItsPerception() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		Operacion factura = facturaDeUnTicketConPromociones(ticket());
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(new OperacionAdapter(factura, core));
		operaciones.save(Arrays.asList(factura), true, true, true, true);
		operaciones.clear();
		Operacion venta = operaciones.findById(factura.getId());
		operaciones.initializeAll(venta);

		Operacion nota = operaciones.obtenerOperacionAnulacion(venta, TipoOperacion.ID_NOTA_DE_CREDITO_POS, false);
		nota.setIdOperacionOriginal(venta.getId());
		operaciones.save(Arrays.asList(nota), true, true, true, true);

		Valor nc = nota.getComprobante();
		assertEquals(0, new BigDecimal("2297.03").compareTo(nc.getMontoPrincipal()));
		assertEquals(0, new BigDecimal("64.58").compareTo(nc.getMontoConcepto(516L)));
		assertEquals(0, new BigDecimal("387.45").compareTo(nc.getMontoConcepto(512L)));
		// the Base of its perception's row in Pagos (TotalesController) is its taxable amount, as the invoice's
		assertEquals(0, new BigDecimal("1845.00").compareTo(nc.getTotalBrutoSinIva().subtract(((OperacionVenta) nota).getTotalDescuentosSinIva())));
		BigDecimal saldo = BigDecimal.ZERO;
		for (Movimiento m : ((Asiento) nota.getAsiento()).getMovimientos()) {
			saldo = m.getDebita() ? saldo.add(m.getMonto()) : saldo.subtract(m.getMonto());
		}
		assertEquals(0, saldo.signum());
		nc.setCodificacion(Valor.NRO_CPBTE_DEFAULT); // as the note is saved
		String impreso = impreso(nota.getOperacionValorComprobante(), "FiscalServiceNotaCreditoClienteA");
		assertTrue(impreso, impreso.contains("96 [**.**, Percepciones II.BB., 64.58]"));
		assertTrue(impreso, impreso.contains("total 2297.03"));
	}

	/**
	 * Reimprimir (Ctrl+Q, F9) of a printed invoice A prints it on the Hasar P-441 with the device's invoice
	 * template, whose lines (the items, their promotions' discounts, the perception) add up to its total.
	 */
	@Test
	public void aPrintedInvoiceAIsReprintedWithItsDevicesTemplate() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		Operacion factura = facturaDeUnTicketConPromociones(ticket());
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(new OperacionAdapter(factura, context.getBean(ICoreManager.class)));
		operaciones.save(Arrays.asList(factura), true, true, true, true);
		operaciones.clear();
		Operacion guardada = operaciones.findById(factura.getId()); // as the search reads it

		guardada.getComprobante().setCodificacion("0001-00000001"); // as the printer numbered it
		String impreso = impreso(guardada.getOperacionValorComprobante(), "FiscalServiceNoHomologado");
		assertTrue(impreso, impreso.contains("COPIA DE FACTURA A 0001-00000001"));
		BigDecimal lineas = BigDecimal.ZERO;
		BigDecimal total = null;
		Matcher linea = Pattern.compile("73 \\[(TOTAL )?[^\\]$]*?(-?)\\$ ([0-9.]+)").matcher(impreso);
		while (linea.find()) {
			BigDecimal monto = new BigDecimal(linea.group(2) + linea.group(3));
			total = linea.group(1) != null ? monto : total;
			lineas = linea.group(1) != null ? lineas : lineas.add(monto);
		}
		assertEquals(impreso, 0, new BigDecimal("2297.03").compareTo(total));
		assertEquals(impreso, 0, total.compareTo(lineas));
	}

	/** The ticket with its promotions, passed to an invoice by picking FARMACIA (F6). */
	private static Operacion facturaDeUnTicketConPromociones(Operacion venta) throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		operaciones.getFormaDePagoEfectivo(venta);
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(new OperacionAdapter(venta, core));
		EntidadComercial cliente = (EntidadComercial) core.getGenericEntidadManager().findHeavyById(112L,
				core.getClienteManager().getEntidadDefault().getTipoEntidad());
		cliente.getAlicuotasPercepcionIIBBParaJurisdicciones().reset(); // the customer as read again
		cliente.getAlicuotasPercepcionIIBBParaJurisdicciones().addAlicuotaPercepcionIIBB(902, new BigDecimal("3.50"),
				core.getRetencionPercepcionManager().getBasePercepcionIIBB(902), false, null);
		operaciones.setEntidadComprobante(venta, core.getGenericEntidadManager().initializeAll(cliente, true, true));

		Operacion factura = operaciones.obtenerCopiaOperacion(venta, operaciones.getTipoOperacionManager().findById(701L),
				null, true, true, true, true);
		new OperacionAdapter(factura, core).recalcularFormaDePagoDefault();
		return factura;
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = ConvenioVentaDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
