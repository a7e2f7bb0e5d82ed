package com.brinovik.ftpos.commons.validadores;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.lapos.LaPosManager;
import com.brinovik.ftpos.commons.validaciononline.ccorriente.MediosDePagoWebServiceManager;
import com.brinovik.ftpos.commons.validaciononline.ccorriente.ReciboWebServiceClientManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.ISiempreOperationFactory;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.SiempreOperationFactory;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmManager;
import com.brinovik.ftpos.commons.validadores.icard.ICardManager;
import com.brinovik.ftpos.commons.wondersoft.WondersoftManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.commons.validadores.api.pm.token.ApiPmTokenCache;
import com.brinovik.ftpos.commons.validadores.api.pm.token.ZwebApiPmTokenWsClient;
import com.brinovik.ftpos.commons.wondersoft.WondersoftManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.frontend.Application;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.commons.validadores.api.pm.services.ZDataPmService;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.plugin.caja.validaciononline.ValidadorApiPm;
import com.brinovik.ftpos.plugin.ventas.validaciononline.SimpleReciboTarjetaValidator;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.lote.manager.ILoteTarjetaManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.ws.tarjeta.cliente.ConsultaDeSaldo;
import com.brinovik.ftweb.ws.tarjeta.cliente.Recibo;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClientImpl;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.sun.net.httpserver.HttpServer;

import standin.ServidorCentralStandIn;

/**
 * A sale's card payments authorized by their validating entities as the sale's online validators do it: through the
 * payment manager (ValidadorApiPm), ICard (ValidadorICard) and Wondersoft (ValidadorWondersoft),
 * and the LaPos terminal (LaPosManager, through its exchange folders), against their stand-ins
 * (standin.PagosServer) and a database made from the shipped schema and seed; and the pharmacy's current-account card
 * (MediosDePagoWebServiceManager) against the card server's stand-in (stubs/servicios/tarjeta.py); and Siempre's
 * points (SiempreOperationFactory) against its stand-in (stubs/servicios/siempre.py).
 */
public class PagosDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_pagos_test";

	private static Process standins;
	private static Process lapos;
	private static Process tarjeta;
	private static Process siempre;
	private static Process manes;
	private static HttpServer central;
	private static ClassPathXmlApplicationContext context;
	private static ILocalSession session;

	@BeforeClass
	public static void startsThePos() throws Exception {
		// the stand-ins of the payment services, on ports of their own
		standins = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				standin.PagosServer.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "standin.PagosServer",
				"18251", "18252", "18253").redirectErrorStream(true).redirectOutput(new File("target/standins-test.log")).start();
		// the LaPos terminal's stand-in on exchange folders of its own
		lapos = new ProcessBuilder("python3", "stubs/lapos-terminal.py", "target/lapos-test").redirectErrorStream(true)
				.redirectOutput(new File("target/lapos-test.log")).start();
		// the current-account card server's stand-in
		tarjeta = new ProcessBuilder("python3", "stubs/servicios/tarjeta.py", "18254").redirectErrorStream(true)
				.redirectOutput(new File("target/tarjeta-test.log")).start();
		siempre = new ProcessBuilder("python3", "stubs/servicios/siempre.py", "18256").redirectErrorStream(true)
				.redirectOutput(new File("target/siempre-test.log")).start();
		manes = new ProcessBuilder("python3", "stubs/servicios/manes.py", "18257").redirectErrorStream(true)
				.redirectOutput(new File("target/manes-test.log")).start();
		// the central server's stand-in, which gives the payment manager's token
		central = ServidorCentralStandIn.start(0, Files.createTempDirectory("central").toFile());
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
			sql.execute("UPDATE parametro SET valor = 'http://localhost:18251/api-pm/' WHERE id = 7001");
			sql.execute("UPDATE nodo_por_entidad SET url = 'http://localhost:18252' WHERE id = 7021");
			sql.execute("UPDATE nodo_por_entidad SET url = 'http://localhost:18253' WHERE id = 7030");
			sql.execute("UPDATE parametro SET valor = '" + new File("target/lapos-test").getAbsolutePath() + "' WHERE id = 24001");
			sql.execute("UPDATE nodo_por_entidad SET url = 'http://localhost:18254/ftweb/tarjetaws/ValidarTarjeta?wsdl' WHERE id = 24510");
			sql.execute("UPDATE parametro SET valor = 'http://localhost:18256/' WHERE id = 24601");
			sql.execute("UPDATE nodo_por_entidad SET url = 'http://localhost:18257/manes/v1' WHERE id IN (49010, 49011)");
			sql.execute("UPDATE parametro SET valor = 'http://localhost:" + central.getAddress().getPort() + "/' WHERE id = 6001");
		}
		Method key = Application.class.getDeclaredMethod("getCryptedKey", String.class, String.class, String.class, String.class);
		key.setAccessible(true);
		System.setProperty("key", (String) key.invoke(null, "org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		assertTrue(IdentifyController.readyTologin());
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
		standins.destroy();
		lapos.destroy();
		tarjeta.destroy();
		siempre.destroy();
		manes.destroy();
		central.stop(0);
		System.clearProperty("key");
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = PagosDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A sale of two products paid with a card in one installment, as the payments grid makes it (crearFormaDePagoConPlan). */
	@SuppressWarnings("unchecked")
	private static OperacionValorAdapterConvenio ventaConTarjeta(long idTarjeta) throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		IGenericEntidadManager entidades = core.getGenericEntidadManager();
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		Valor ticket = venta.getComprobante();
		for (long id : new long[] { 1, 2 }) {
			Producto producto = productos.findById(id);
			productos.fillPrecio(producto, session.getNodoSesion());
			productos.fillNodoPorTipoAlicuotaIva(producto, session.getNodoSesion());
			ItemValor iv = valores.addItemValor(ticket, producto);
			iv.setCantidad(BigDecimal.ONE);
			iv.setPrecioUnitario(producto.getPrecioVentaNodo());
		}
		valores.getConceptoManager().recalcularValoresConcepto(venta, ticket);
		Tarjeta tarjeta = entidades.findHeavyById(Tarjeta.class, idTarjeta);
		// the card with its settings at the session's node, as the payment's search gives it
		core.getNodoManager().getNodoPorEntidadManager().findByNode(tarjeta, session.getNodoSesion());
		CuotaPlanPago cuota = entidades.findHeavyById(CuotaPlanPago.class, 7003L);
		OperacionAdapter adapter = new OperacionAdapter(venta, core);
		OperacionValorAdapterConvenio ova = (OperacionValorAdapterConvenio) adapter.addOperacionValorAdapter(core, tarjeta, cuota.getPlanPago());
		OperacionValor ov = operaciones.crearValorEnOperacion(venta, valores.getSubTipoValorManager().findById(7001L), tarjeta,
				operaciones.getSiguienteOrdenValor(venta).toString());
		entidades.setEntidadSecundariaValor(ov.getValor(), cuota);
		ova.addOperacionValor(ov);
		valores.setMontoCptoPrincipal(ov.getValor(), ticket.getMontoPrincipal());
		return ova;
	}

	private static Mensaje autorizar(OperacionValorAdapterConvenio ova) throws Exception {
		ApiPmManager pm = new ApiPmManager(context.getBean(ICoreManager.class), session,
				new ApiPmTokenCache(new ZwebApiPmTokenWsClient(session)));
		return pm.autorizacion(ova, WondersoftManager.TIPO_OPERACION.COMPRA);
	}

	@Test
	public void authorizesACardPayment() throws Exception {
		OperacionValorAdapterConvenio ova = ventaConTarjeta(7001L);
		Mensaje respuesta = autorizar(ova);
		assertEquals("00", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		// the authorization number the stand-in computes from the amount (2480.50), the payment's id as its code
		assertEquals("248050", respuesta.getEncabezadoMensaje().getNroReferenciaCancel());
		assertTrue(ova.getValorUnico().getCodificacion().startsWith("PM"));
	}

	@Test
	public void aCreditNoteRefundsTheCardPayment() throws Exception {
		// a VISA sale authorized by the payment manager and saved, then voided by a credit note (702), whose
		// reversal refunds the payment; once refunded, nothing of it is left to refund
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		OperacionValorAdapterConvenio ova = ventaConTarjeta(7001L);
		autorizar(ova);
		ova.getValorUnico().setNumeroAutorizacion(ova.getValorUnico().getCodificacion());
		ICoreManager core = context.getBean(ICoreManager.class);
		core.getGenericEntidadManager().setEntidadValor(ova.getOperacionAdapter().getComprobante(), core.getClienteManager().getEntidadDefault());
		operaciones.save(ova.getOperacionAdapter().getOperacion());
		Operacion nota = operaciones.obtenerOperacionAnulacion(ova.getOperacionAdapter().getOperacion(), 702L);
		OperacionValorAdapterConvenio anulador = (OperacionValorAdapterConvenio) new OperacionAdapter(nota, core)
				.getOperacionesValorAdapter().stream().filter(a -> a.isAnulador() && a instanceof OperacionValorAdapterConvenio).findFirst().get();
		ApiPmManager pm = new ApiPmManager(core, session, new ApiPmTokenCache(new ZwebApiPmTokenWsClient(session)));
		Mensaje devolucion = pm.revertir(anulador, anulador.getOperacionValorAdapterARevertir(), WondersoftManager.TIPO_OPERACION.COMPRA);
		assertEquals("00", devolucion.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertTrue(devolucion.getEncabezadoMensaje().getNroReferencia().startsWith("RF"));
		devolucion = pm.revertir(anulador, anulador.getOperacionValorAdapterARevertir(), WondersoftManager.TIPO_OPERACION.COMPRA);
		assertEquals("1", devolucion.getEncabezadoMensaje().getRta().getCodRtaGeneral());
	}

	@Test
	public void aCardBatchFileBecomesTheBatchesOfItsCards() throws Exception {
		// an ACOFAR batch file read by the card batches' manager as ftpos-context.xml makes it; the two VISA
		// lines of one batch, terminal and day are one batch, numbered by its code, with its data kept as JSON
		NodoPorEntidad acofar = new NodoPorEntidad();
		acofar.setTipoFormato(new TipoFormato(TipoFormato.LOTES_ACOFAR));
		Map<Lote, List<String>> lotes = context.getBean("loteTarjetaManager", ILoteTarjetaManager.class)
				.obtenerValoresLote(getClass().getResourceAsStream("/com/brinovik/ftpos/lote/acofar.csv"), acofar);
		assertEquals(2, lotes.size());
		Lote visa = lotes.keySet().stream().filter(l -> "ACO0042T01".equals(l.getCodificacion()) && l.getMontoPrincipal().signum() > 0
				&& new BigDecimal("120.75").compareTo(l.getMontoPrincipal()) == 0).findFirst().get();
		assertTrue(visa.getObservaciones().startsWith("{"));
		// a card the ente validador does not relate is told, not thrown
		assertTrue(lotes.get(visa).stream().anyMatch(e -> e.startsWith("No se pudo obtener la Entidad Tarjeta del código 'VISA'")));
	}

	@Test
	public void aPaymentOverTheCardsLimitIsRefused() throws Exception {
		Mensaje respuesta = autorizar(ventaConTarjeta(7002L));
		assertEquals("1", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals("Monto superior al limite de la tarjeta", respuesta.getEncabezadoMensaje().getRta().getDescripcion());
	}

	@Test
	public void authorizesACardPaymentWithICard() throws Exception {
		OperacionValorAdapterConvenio ova = ventaConTarjeta(7004L);
		NodoPorEntidad nxev = ValidadorHelper.getNodoPorEntidadValidadora(ova.getValorUnico(), TipoFormato.ICARD,
				context.getBean("convenioManager", IConvenioManager.class));
		ICardManager icard = new ICardManager(context.getBean(ICoreManager.class), session, nxev);
		Mensaje respuesta = icard.compra(ova, nxev);
		assertEquals("00", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals("CABAL", icard.getCodigoTarjetaRespuesta());
	}

	@Test
	public void authorizesTheCardTheWondersoftTerminalReads() throws Exception {
		WondersoftManager wondersoft = context.getBean("wondersoftManager", WondersoftManager.class);
		Mensaje respuesta = wondersoft.autorizacion(ventaConTarjeta(7005L), WondersoftManager.TIPO_OPERACION.COMPRA);
		assertEquals("00", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
	}

	@Test
	public void anotherCardThanTheOneTheTerminalReadsIsRefused() throws Exception {
		WondersoftManager wondersoft = context.getBean("wondersoftManager", WondersoftManager.class);
		Mensaje respuesta = wondersoft.autorizacion(ventaConTarjeta(7006L), WondersoftManager.TIPO_OPERACION.COMPRA);
		assertEquals(WondersoftManager.TARJETA_NO_COICIDE, respuesta.getEncabezadoMensaje().getRta().getDescripcion());
	}

	@Test
	public void theLaPosTerminalApprovesACardPayment() throws Exception {
		OperacionValorAdapterConvenio ova = ventaConTarjeta(24001L);
		assertTrue(new LaPosManager().venta(ova.getOperacionValorUnico()));
		// the terminal's authorization code (the stand-in's: the amount, 2480.50, in cents) kept by the card payment
		assertEquals("248050", ((CuotaTarjeta) ova.getValorUnico()).getCodigoAutorizacion());
		// kept where its credit note reads it: the payment counts as validated online, so it is reversed
		assertTrue(ova.getValorUnico().isValidadoOnline());
		// and the terminal voids it, a payment not saved yet (a credit note's) numbered as a sale's
		assertTrue(new LaPosManager().anulacion(ova.getOperacionValorUnico()));
		// the request and the terminal's answer are moved to bak
		assertEquals(0, new File("target/lapos-test/ida").list().length);
		assertTrue(new File("target/lapos-test/bak").list().length >= 2);
	}

	/**
	 * The caja's cash withdrawal with a card, as CashbackFlowHandler asks for it: the payment manager loads it
	 * on the terminal, and the query made again finds it approved once the terminal has read the card; over the
	 * card's limit it is refused.
	 */
	/**
	 * The payment manager's data of a card payment (ZDataPmService, as ApiPmManager makes it) carry the token that
	 * the central server resolves for the validating entity and its user (tokens/resolve), not the entity's own key.
	 */
	@Test
	public void thePaymentManagersTokenIsResolvedByTheCentralServer() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		ApiPmManager pm = new ApiPmManager(core, session, null);
		NodoPorEntidad nxev = pm.getNodoPorEntidadValidadora(ventaConTarjeta(7001L));
		ZDataPmService datos = new ZDataPmService(core, session, new ApiPmTokenCache(new ZwebApiPmTokenWsClient(session)));

		String token = datos.getPmServiceData(nxev).get("z-client-token");

		assertTrue(token, token.matches("[0-9a-f-]{36}"));
		assertEquals(token, datos.getPmServiceData(nxev).get("z-client-token"));
	}

	@Test
	public void withdrawsCashWithACard() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		ValidadorApiPm visa = new ValidadorApiPm(core, session, new ApiPmTokenCache(new ZwebApiPmTokenWsClient(session)));
		Tarjeta tarjeta = core.getGenericEntidadManager().findHeavyById(Tarjeta.class, 7001L);
		assertFalse(visa.createCashBack(tarjeta, new BigDecimal("1000")));
		assertFalse(visa.getCashBack(tarjeta));
		Thread.sleep(3000); // the stand-in's terminal reads the card 3 s after the withdrawal is loaded
		assertTrue(visa.getCashBack(tarjeta));
		// the approved withdrawal's authorization (the stand-in's: the amount in cents), which its card payment keeps
		assertEquals("100000", visa.getAuthID());

		ValidadorApiPm master = new ValidadorApiPm(core, session, new ApiPmTokenCache(new ZwebApiPmTokenWsClient(session)));
		assertFalse(master.createCashBack(core.getGenericEntidadManager().findHeavyById(Tarjeta.class, 7002L), new BigDecimal("3000")));
	}

	/**
	 * The current-account card's manager as ftpos-ventas.xml makes it, its client connected to the URL of the card's
	 * validating entity as ConnectorHelper connects it, authorizing a payment with the card whose number the customer's
	 * relation holds.
	 */
	private static Mensaje autorizarCuentaCorriente(String numeroTarjeta) throws Exception {
		OperacionValorAdapterConvenio ova = ventaConTarjeta(24501L);
		return cuentaCorriente(ova, 24521L, numeroTarjeta).autorizacion(ova);
	}

	/** The manager, connected to the card server, of the card sale to the customer, paid with the card of that number. */
	@SuppressWarnings("unchecked")
	private static MediosDePagoWebServiceManager cuentaCorriente(OperacionValorAdapterConvenio ova, long cliente, String numeroTarjeta)
			throws Exception {
		MediosDePagoWebServiceManager manager = new MediosDePagoWebServiceManager();
		manager.setCoreManager(context.getBean(ICoreManager.class));
		manager.setLocalSession(session);
		manager.setConvenioManager(context.getBean("convenioManager", IConvenioManager.class));
		manager.setPuestoVentaManager(context.getBean("puestoVentaManager", IPuestoVentaManager.class));
		manager.setProductoManager(context.getBean("productoManager", IProductoManager.class));
		IGenericEntidadManager entidades = context.getBean(ICoreManager.class).getGenericEntidadManager();
		entidades.setEntidadValor(ova.getOperacionAdapter().getComprobante(), entidades.findHeavyById(Cliente.class, cliente));
		ova.setCodificacion(numeroTarjeta);
		manager.setWSImpl(TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(manager.getWSUrl(ova), null, 120000,
				"TOUCHANDSALE", "1.0"));
		return manager;
	}

	@Test
	public void theCurrentAccountCardServerAuthorizesASaleWithinTheCardsBalance() throws Exception {
		OperacionValorAdapterConvenio ova = ventaConTarjeta(24501L);
		Mensaje respuesta = cuentaCorriente(ova, 24521L, "6042000000000001").autorizacion(ova);
		// the card server's approval, which the sale's validation takes as one
		assertTrue(AdesfaHelper.isAprobada(respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral()));
		// PEREZ JUAN, the card's holder, may pay his sale with it (he does not buy on his current account alone)
		assertFalse(context.getBean("operacionManager", IOperacionManager.class).requiereSoloCuentaCorriente(ova.getOperacionAdapter().getOperacion()));
		// the server's sequence, then the amount (2480.50) in cents
		assertTrue(respuesta.getEncabezadoMensaje().getNroReferencia().endsWith("00248050"));
		// GOMEZ ANA's card has 1500 available
		respuesta = autorizarCuentaCorriente("6042000000000002");
		assertEquals("51", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
	}

	@Test
	public void aReceiptAndACreditNoteGiveTheCardsBalanceBackAndItsQueryTellsIt() throws Exception {
		// the client as the customer's balance query and receipt make it, on ANA GOMEZ's card (1500)
		TarjetaBrinovikWebServiceClient cliente = TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(
				"http://localhost:18254/ftweb/tarjetaws/ValidarTarjeta?wsdl", null, 120000, "TOUCHANDSALE", "1.0");
		Recibo recibo = cliente.recibo("6042000000000002", "000.001", new BigDecimal("100.00"));
		assertTrue(recibo.isRespuestaOk());
		assertTrue(cliente.notaDeCredito("6042000000000002", "000.001", new BigDecimal("50.00")).isRespuestaOk());
		assertTrue(cliente.anularRecibo("6042000000000002", "000.001", recibo.nroDeTicket()).isRespuestaOk());
		ConsultaDeSaldo saldo = cliente.consultarSaldo("6042000000000002", "000.001");
		// the available balance the query shows (stringView)
		assertEquals(new BigDecimal("1550.00"), saldo.getWrapperRespuesta().getSaldoDisponibleAsBigDecimal());
		// an unknown card is refused with the server's text
		saldo = cliente.consultarSaldo("6042000000000099", "000.001");
		assertEquals("Tarjeta 6042000000000099 inexistente", saldo.descripcionRespuesta());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aCustomersReceiptOnHisCardGoesToTheCardServer() throws Exception {
		// PEREZ JUAN's receipt (184, F4), validated as ftpos-ventas.xml joins its validator
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IGenericEntidadManager entidades = core.getGenericEntidadManager();
		ReciboWebServiceClientManager manager = new ReciboWebServiceClientManager();
		manager.setCoreManager(core);
		manager.setLocalSession(session);
		manager.setConvenioManager(context.getBean("convenioManager", IConvenioManager.class));
		SimpleReciboTarjetaValidator validador = new SimpleReciboTarjetaValidator();
		validador.setCoreManager(core);
		validador.setMdpWebServiceMan(manager);
		Operacion recibo = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(184L), true);
		entidades.setEntidadValor(recibo.getComprobante(), entidades.findHeavyById(Cliente.class, 24521L));
		OperacionValorAdapter comprobante = new OperacionAdapter(recibo, core).getOperacionValorComprobante();
		// paid in cash it is not the card's
		assertFalse(validador.aplicaValidador(comprobante));
		// his card chosen as the receipt's agreement (TotalesController) is its secondary entity: the card server at
		// the URL of the card's ente validador, connected as ConnectorHelper connects it, takes the receipt
		entidades.setEntidadSecundariaValor(recibo.getComprobante(), entidades.findHeavyById(Tarjeta.class, 24501L));
		assertTrue(validador.aplicaValidador(comprobante));
		TarjetaBrinovikWebServiceClient cliente = TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(
				manager.getWSUrl(comprobante), null, 120000, "TOUCHANDSALE", "1.0");
		assertTrue(cliente.recibo("6042000000000001", "000.001", new BigDecimal("100.00")).isRespuestaOk());
	}

	@Test
	public void aCreditNoteOfASalePaidWithTheCardCancelsItOnTheCardServer() throws Exception {
		// a sale paid with PEREZ JUAN's card, authorized and saved (to the default customer) with the server's
		// number as its validator keeps it, then voided by a credit note (702: Ctrl+Q, the ticket, F6)
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		OperacionValorAdapterConvenio ova = ventaConTarjeta(24501L);
		// the payment's items, priced as the sale's lines
		short numero = 0;
		for (ItemValor linea : ova.getOperacionAdapter().getComprobante().getItemsValor()) {
			linea.setNumeroOcurrencia(++numero);
			ItemValor item = context.getBean("valorManager", IValorManager.class).addItemValor(ova.getValorUnico(), linea.getProducto());
			item.setNumeroOcurrencia(numero);
			item.setCantidad(BigDecimal.ONE);
			ova.setPrecioUnitarioBase(numero, linea.getPrecioUnitario());
		}
		MediosDePagoWebServiceManager manager = cuentaCorriente(ova, 111L, "6042000000000001");
		Mensaje venta = manager.autorizacion(ova);
		ova.getValorUnico().setNumeroAutorizacion(venta.getEncabezadoMensaje().getNroReferencia());
		operaciones.save(ova.getOperacionAdapter().getOperacion());
		Operacion nota = operaciones.obtenerOperacionAnulacion(ova.getOperacionAdapter().getOperacion(), 702L);
		// the voiding payment prices its items as the sale's did (the card's reversal details them)
		for (OperacionValor ov : nota.getOperacionesValor()) {
			if (ov.getValor() instanceof Convenio && ov.getValor().isAnulador()) {
				for (ItemConvenio item : ((Convenio) ov.getValor()).getItemsConvenio()) {
					BigDecimal base = ((ItemConvenio) ova.findItemPrimerValor(item.getNumeroOcurrencia())).getPrecioUnitarioBase();
					assertTrue(base != null && base.equals(item.getPrecioUnitarioBase()));
				}
			}
		}
		OperacionValorAdapterConvenio anulador = (OperacionValorAdapterConvenio) new OperacionAdapter(nota, context.getBean(ICoreManager.class))
				.getOperacionesValorAdapter().stream().filter(a -> a.isAnulador() && a instanceof OperacionValorAdapterConvenio).findFirst().get();
		// the server cancels the sale's authorization
		Mensaje reverso = manager.reverso(anulador);
		assertEquals("0", reverso.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals(venta.getEncabezadoMensaje().getNroReferencia(), reverso.getEncabezadoMensaje().getNroReferencia());
		// once cancelled the server no longer knows it
		assertEquals("25", manager.reverso(anulador).getEncabezadoMensaje().getRta().getCodRtaGeneral());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSaleOnTheCustomersCurrentAccountRaisesItsBalance() throws Exception {
		// a sale paid on the customer's current account (kind 22), saved as the sale's F10 saves it (to the
		// default customer)
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IGenericEntidadManager entidades = core.getGenericEntidadManager();
		OperacionValorAdapterConvenio tarjeta = ventaConTarjeta(24501L);
		Operacion venta = tarjeta.getOperacionAdapter().getOperacion();
		Cliente cliente = entidades.findHeavyById(Cliente.class, 111L);
		entidades.setEntidadValor(venta.getComprobante(), cliente);
		OperacionValor cuentaCorriente = tarjeta.getOperacionValorUnico();
		venta.getOperacionesValor().remove(cuentaCorriente);
		OperacionValor ov = operaciones.crearValorEnOperacion(venta, valores.getSubTipoValorManager().findById(24530L), cliente,
				operaciones.getSiguienteOrdenValor(venta).toString());
		entidades.setEntidadSecundariaValor(ov.getValor(), entidades.findHeavyById(CuotaPlanPago.class, 7003L));
		valores.setMontoCptoPrincipal(ov.getValor(), venta.getComprobante().getMontoPrincipal());
		BigDecimal antes = saldo(cliente);
		operaciones.save(venta);
		assertEquals(0, antes.add(new BigDecimal("2480.50")).compareTo(saldo(cliente)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSalePaidInTwoPartsOnTheCurrentAccountRaisesItsBalanceByBoth() throws Exception {
		// as above, the amount split between two current-account payments: the second one's running balance
		// starts from the first's
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IGenericEntidadManager entidades = core.getGenericEntidadManager();
		OperacionValorAdapterConvenio tarjeta = ventaConTarjeta(24501L);
		Operacion venta = tarjeta.getOperacionAdapter().getOperacion();
		Cliente cliente = entidades.findHeavyById(Cliente.class, 111L);
		entidades.setEntidadValor(venta.getComprobante(), cliente);
		venta.getOperacionesValor().remove(tarjeta.getOperacionValorUnico());
		BigDecimal primera = new BigDecimal("1000");
		for (BigDecimal monto : Arrays.asList(primera, venta.getComprobante().getMontoPrincipal().subtract(primera))) {
			OperacionValor ov = operaciones.crearValorEnOperacion(venta, valores.getSubTipoValorManager().findById(24530L), cliente,
					operaciones.getSiguienteOrdenValor(venta).toString());
			entidades.setEntidadSecundariaValor(ov.getValor(), entidades.findHeavyById(CuotaPlanPago.class, 7003L));
			valores.setMontoCptoPrincipal(ov.getValor(), monto);
		}
		BigDecimal antes = saldo(cliente);
		operaciones.save(venta);
		assertEquals(0, antes.add(new BigDecimal("2480.50")).compareTo(saldo(cliente)));
	}

	/** Another till holds GOMEZ MARIA's last balance past the lock's wait: her balance cannot be read, and is no zero balance. */
	@Test
	public void aBalanceThatCannotBeReadIsNotTakenForNone() throws Exception {
		Cliente cliente = context.getBean(ICoreManager.class).getGenericEntidadManager().findHeavyById(Cliente.class, 22530L);
		try (Connection otroPuesto = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = otroPuesto.createStatement()) {
			otroPuesto.setAutoCommit(false);
			sql.execute("SELECT id FROM saldo WHERE entidad = 22530 FOR UPDATE");
			new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> {
				status.setRollbackOnly();
				context.getBean(SessionFactory.class).getCurrentSession()
						.doWork(c -> c.createStatement().execute("SET LOCAL lock_timeout = '1s'"));
				return assertThrows(RuntimeException.class, () -> saldo(cliente));
			});
			otroPuesto.rollback();
		}
	}

	private static BigDecimal saldo(Cliente cliente) {
		com.brinovik.ftweb.operaciones.saldos.modelo.Saldo saldo = context.getBean(ICoreManager.class).getOperacionManager().getSaldoManager()
				.getSaldoActual(cliente, session.getNodoSesion());
		return saldo == null ? BigDecimal.ZERO : saldo.getSaldo();
	}

	@Test
	public void siempreAddsPointsForASaleAndRefusesARedemptionOverThem() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		ISiempreOperationFactory siempre = new SiempreOperationFactory(core, session);
		session.setUsuarioCierre(session.getUsuarioSesion());
		OperacionValorAdapterConvenio ova = ventaConTarjeta(24601L);
		// the payment's items, the sale's lines that Siempre is told of
		short numero = 0;
		for (ItemValor linea : ova.getOperacionAdapter().getComprobante().getItemsValor()) {
			linea.setNumeroOcurrencia(++numero);
			ItemValor item = context.getBean("valorManager", IValorManager.class).addItemValor(ova.getValorUnico(), linea.getProducto());
			item.setNumeroOcurrencia(linea.getNumeroOcurrencia());
			item.setCantidad(BigDecimal.ONE);
			ova.setPrecioUnitarioBase(numero, linea.getPrecioUnitario());
		}
		// the sale's customer, GOMEZ ANA, affiliate 24602 with 100 points
		IGenericEntidadManager entidades = core.getGenericEntidadManager();
		entidades.setEntidadValor(ova.getOperacionAdapter().getComprobante(), entidades.findHeavyById(Cliente.class, 24522L));
		NodoPorEntidad nxev = ValidadorHelper.getNodoPorEntidadValidadora(ova.getValorUnico(), TipoFormato.SIEMPRE_PUNTOS,
				context.getBean("convenioManager", IConvenioManager.class));
		Mensaje venta = siempre.createReportSaleOperation("V1").execute(ova, nxev);
		assertEquals("00", venta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		Mensaje canje = siempre.createRedeemSaleOperation("V2").execute(ova, nxev);
		assertEquals("Puntos insuficientes: tiene 348, el canje pide 2481", canje.getEncabezadoMensaje().getRta().getDescripcion());
		Mensaje resumen = siempre.createSummaryOperation("24602").execute(ova, nxev);
		assertEquals("348", resumen.getEncabezadoReceta().getRtaAdicional().get(3).getMensaje());
		// RUIZ MARTA, affiliate 24603 with 3000 points: the redemption is approved, its transaction the authorization
		// the payment keeps (setAuthorizationNumber), with no ticket discount that would pay the sale a second time
		entidades.setEntidadValor(ova.getOperacionAdapter().getComprobante(), entidades.findHeavyById(Cliente.class, 24541L));
		canje = siempre.createRedeemSaleOperation("V3").execute(ova, nxev);
		assertEquals("00", canje.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertFalse(canje.getEncabezadoMensaje().getNroReferencia().isEmpty());
		assertNull(canje.getEncabezadoReceta().getMedioPago());
	}

	/**
	 * The cashier reverts a sale's Siempre points (the row's reversal, ValidacionOnlineController.revert) whose
	 * transaction Siempre no longer knows: Siempre refuses the cancel, so the payment stays authorized with its number.
	 */
	@Test
	public void aRefusedSiempreCancelKeepsTheAuthorization() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		session.setUsuarioCierre(session.getUsuarioSesion());
		OperacionValorAdapterConvenio ova = ventaConTarjeta(24601L);
		ova.getPrimerConvenio().setNumeroAutorizacion("24699");
		com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorSiemprePuntosApiOs validador =
				new com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorSiemprePuntosApiOs() {
					@Override
					protected boolean showCancelResultDialog(com.brinovik.ftpos.plugin.ventas.validaciononline.ConfirmResultDialogData data, boolean aprobados) {
						return true;
					}
				};
		validador.setCoreManager(core);
		validador.setConvenioManager(context.getBean("convenioManager", IConvenioManager.class));
		validador.setLocalSession(session);
		validador.setOperationFactory(new SiempreOperationFactory(core, session));
		assertTrue(validador.aplicaValidador(ova));

		assertTrue(validador.revertir(ova, new com.brinovik.ftpos.convenio.manager.validacion.Respuesta(), null).getAutorizaciones() != null);

		assertEquals("24699", ova.getPrimerConvenio().getNumeroAutorizacion());
	}

	/**
	 * Manes's points, through its validator as ftpos-pagos.xml makes it (its managers autowired), for a
	 * sale of LUNA SOFIA, whom Manes knows by her document: each product of the sale is sent, so each one's answer
	 * comes back at its own price, and the confirmed sale's id is the payment's authorization.
	 */
	@Test
	public void manesAddsThePointsOfEachProductOfTheSale() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		OperacionValorAdapterConvenio ova = ventaConTarjeta(49001L);
		core.getGenericEntidadManager().setEntidadValor(ova.getOperacion().getComprobante(),
				core.getGenericEntidadManager().findHeavyById(com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente.class, 49020L));
		com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorSumaPuntosManes manes =
				new com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorSumaPuntosManes() {
					@Override
					protected boolean showConfirmResultDialog(com.brinovik.ftpos.plugin.ventas.validaciononline.ConfirmResultDialogData data, boolean aprobados) {
						return true; // the cashier confirms the answer
					}
				};
		context.getAutowireCapableBeanFactory().autowireBean(manes);
		assertTrue(manes.aplicaValidador(ova));
		com.brinovik.ftpos.convenio.manager.validacion.Respuesta problemas = new com.brinovik.ftpos.convenio.manager.validacion.Respuesta();

		manes.autorizar(ova, problemas);

		assertTrue(problemas.getWarning().toString(), problemas.getWarning().isEmpty());
		assertTrue(ova.getValorUnico().getNumeroAutorizacion(), ova.getValorUnico().getNumeroAutorizacion().startsWith("V"));
	}

	/** A product the API details at no branch is asked of the REST service, through the manager ftpos-ventas.xml gives the sale, against the central server's stand-in: none at the branch, while one it holds keeps its reserved and pending units. */
	@Test
	public void asksTheRestServiceForTheStockTheApiDoesNotDetail() throws Exception {
		com.brinovik.ftweb.domain.gestion.INodoManager nodos = context.getBean("nodoManager", com.brinovik.ftweb.domain.gestion.INodoManager.class);
		com.brinovik.ftpos.web.service.client.impl.InterConsultaStockWebServiceClientRestImpl cliente =
				new com.brinovik.ftpos.web.service.client.impl.InterConsultaStockWebServiceClientRestImpl(session);
		cliente.setNodoManager(nodos);
		com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsManager manager = new com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsManager();
		manager.setNodoManager(nodos);
		manager.setInterconsultaStockWebServiceClientRest(cliente);
		List<com.brinovik.ftpos.gestion.producto.modelo.Producto> productos = new ArrayList<>();
		for (long id : new long[] { 1, 3 }) {
			productos.add(new com.brinovik.ftpos.gestion.producto.modelo.Producto());
			productos.get(productos.size() - 1).setId(id);
		}
		com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS respuesta = manager.interconsultaStock(10L, productos, java.util.Arrays.asList(27020L));
		com.brinovik.ftpos.web.service.client.InterconsultaStockResult stock =
				new com.brinovik.ftpos.web.service.client.InterconsultaStockResult(respuesta.getStockProductosSucursales());
		assertEquals("0", stock.getStockString(3, 27020));
		assertEquals("14 (2) {6}", stock.getStockString(1, 27020));
	}
}
