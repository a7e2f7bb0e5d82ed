/*
 * Runs the point-of-sale Spring context against a PostgreSQL database that startsThePos drops,
 * recreates and fills from the schema and seed scripts once for the whole class. The tests check
 * login, sales, messaging, a stock query to a robot over a socket, shelf labels, promotions,
 * fingerprint enrolment and product images. Every test shares that one context, its
 * IdentifyController and the database, so a test sees the rows that earlier tests wrote. Several
 * tests begin by logging ADMIN in again and choosing sale point 2. Results are checked through the
 * beans' return values and through query, which reads the database on a separate connection.
 */
package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.commons.etiquetas.EstadoEmision;
import com.brinovik.ftpos.commons.etiquetas.IEtiquetasPromoFacade;
import com.brinovik.ftpos.commons.etiquetas.LineaEtiqueta;
import com.brinovik.ftpos.commons.etiquetas.PedidoEtiquetasGondola;
import com.brinovik.ftpos.plugin.etiquetas.PrecioPromoEtiquetaManager;
import com.brinovik.ftpos.plugin.etiquetas.PromoEtiquetaResultado;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromoAplicacion;
import com.brinovik.ftweb.contrato.promocion.PromoUsoProducto;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.permisos.modelo.Acciones;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.mail.manager.IMailManager;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.commons.preparacion.IPreparacionManager;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.AbstractDialogue;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.Frame;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StartRecoveryResponse;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockCheckRequest;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockCheckResponse;
import java.io.Reader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager.SimilaritySearch;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.security.auth.login.CredentialException;

import com.brinovik.ftpos.commons.identify.fingerprint.FingerListener;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import com.brinovik.ftpos.gestion.manager.IBiometricManager;
import com.brinovik.ftpos.seguridad.modelo.SegUsuarioBiometric;
import java.io.File;
import java.nio.file.Files;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.imagen.modelo.ImagenArchivo;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoImagen;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.imagen.manager.IImagenManager;
import com.brinovik.util.ImageUtils;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The POS start up to the login, and the login, against a database made from the shipped schema
 * and seed. Needs the PostgreSQL server that ./pos.sh db starts: -Dftpos.test.db or FTPOS_TEST_DB
 * give its JDBC URL without the database name.
 */
public class ApplicationDatabaseTest {

	/**
	 * The system property wins over the environment variable, which wins over the local default;
	 * the value must end with a slash because database names are appended to it directly.
	 */
	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	/**
	 * Built once by startsThePos and closed by stopsThePos, so all tests share its beans and their
	 * state.
	 */
	private static ClassPathXmlApplicationContext context;
	private static IdentifyController controller;

	@BeforeClass
	public static void startsThePos() throws Exception {
		// The maintenance database postgres is used to drop and recreate ftpos_test, so each run
		// starts from the scripts and not from what an earlier run left.
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_test");
			sql.execute("CREATE DATABASE ftpos_test");
		}
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_test", "postgres", "");
				Statement sql = database.createStatement()) {
			// Each script goes in one execute call, relying on the PostgreSQL driver to run
			// several semicolon-separated statements from one string; the seed must come after the
			// schema it fills.
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		// Set before the context below is created and cleared by stopsThePos; the value packs the
		// driver and URL joined by '|', the user, the empty password and the node name, and
		// CASA_CENTRAL is the node startsUpToTheLogin then finds in the session.
		System.setProperty("key", Application.getCryptedKey("org.postgresql.Driver|" + SERVER + "ftpos_test", "postgres", "",
				"CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml",
				"META-INF/spring/ftpos-context.xml");
		controller = context.getBean(IdentifyController.class);
	}

	@AfterClass
	public static void stopsThePos() {
		// context stays null if startsThePos failed before creating it; the property is cleared
		// either way.
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
	}

	/**
	 * The path is absolute on the classpath, as in /db/schema.sql, and the whole resource is read
	 * as UTF-8.
	 */
	private static String resource(String path) throws Exception {
		try (InputStream in = ApplicationDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void startsUpToTheLogin() throws Exception {
		assertTrue(IdentifyController.readyTologin());
		// Nothing it returns is checked here, so only an exception from it fails the test.
		IdentifyController.validarSecuenciadores();
		assertEquals("escape", IdentifyController.validarByteaOutput());
		assertEquals("CASA_CENTRAL", controller.getLocalSession().getNodoSesion().getNombre());
		// The first free sale point of the seed is named PUESTO 1.
		assertEquals("PUESTO 1", controller.getIdentifyModel().getPuestoVentaLibres().get(0).getNombre());
	}

	@Test
	public void logsInWithItsPassword() throws Exception {
		ILocalSession session = controller.getLocalSession();
		// The failing try gives the alias in capitals and the right one gives it in lower case,
		// and the alias read back is ADMIN, so the lookup is expected not to depend on case.
		try {
			session.identify("ADMIN", "4321");
			fail("a wrong password must not log in");
		} catch (CredentialException expected) {
		}
		session.identify("admin", "1234");
		// identify leaves the user as the secondary user, and it becomes the session user only
		// once copied over; the other tests repeat these two steps.
		session.setUsuarioSesion(session.getUsuarioSecundario());
		assertEquals("ADMIN", session.getUsuarioSesion().getAlias());
		assertTrue(IdentifyController.isAuthorized("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas"));
		// ADMIN may open the sales perspective but is expected to lack the CAJERO action.
		assertFalse(IdentifyController.isAuthorized(Acciones.CAJERO.toString()));
	}

	@Test
	public void startsASaleWithItsTicketAndCash() throws Exception {
		ILocalSession session = controller.getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		// Sale point 2 is the one the sale, message, robot and label tests all work at.
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		assertEquals(Long.valueOf(196), venta.getComprobante().getTipoValor().getId());
		assertTrue(operaciones.getFormaDePagoEfectivo(venta).getValor() instanceof Billete);
	}

	/** A sale of two products (one twice) confirmed as OperacionController does it: saved, stock down, ticket queued. */
	@Test
	@SuppressWarnings("unchecked")
	public void confirmsASaleOfTwoProducts() throws Exception {
		ILocalSession session = controller.getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		Valor ticket = venta.getComprobante();
		operaciones.setEntidadComprobante(venta, context.getBean(ICoreManager.class).getClienteManager().getEntidadDefault());
		// Each pair is {product id, quantity}: product 1 once and product 2 twice.
		for (long[] item : new long[][] { { 1, 1 }, { 2, 2 } }) {
			Producto producto = productos.findById(item[0]);
			// Price and VAT rate are filled for the session node before the item is added, and the
			// unit price is then taken from that node's sale price.
			productos.fillPrecio(producto, session.getNodoSesion());
			productos.fillNodoPorTipoAlicuotaIva(producto, session.getNodoSesion());
			ItemValor iv = valores.addItemValor(ticket, producto);
			iv.setCantidad(BigDecimal.valueOf(item[1]));
			iv.setPrecioUnitario(producto.getPrecioVentaNodo());
		}
		// Totals are recalculated before the cash payment is set to the ticket's total, so the
		// payment covers the sale exactly.
		valores.getConceptoManager().recalcularValoresConcepto(venta, ticket);
		valores.setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(venta).getValor(), ticket.getMontoPrincipal());
		// compareTo ignores scale, so 3461 and 3461.00 both pass where equals would fail.
		assertEquals(0, new BigDecimal("3461.00").compareTo(ticket.getMontoPrincipal()));

		operaciones.save(Arrays.asList(venta), true, true, true, true);

		// Rows marked actual in deposit 3, ordered by product: 49 for product 1 after its one unit
		// and 28 for product 2 after its two.
		assertEquals("49.0000|28.0000", query("select string_agg(stockactual::text, '|' order by producto) from stock"
				+ " where actual and producto in (1, 2) and deposito = 3"));
		// One print row is expected for the saved ticket, joined back to operation type 700;
		// estado_impresion 2 is the state the shelf-label test also counts as queued.
		assertEquals("700|9999999999999999|1|2", query("select o.tipo_operacion || '|' || v.codificacion || '|' || i.tipo_impresion"
				+ " || '|' || i.estado_impresion from impresion i join operacion_valor ov on ov.id = i.operacion_valor"
				+ " join valor v on v.id = ov.valor join operacion o on o.id = ov.operacion where o.id = " + venta.getId()));
	}

	/** The item grid's search finds a product by its barcode, and none by a code no product has. */
	@Test
	@SuppressWarnings("unchecked")
	public void findsAProductByItsBarcodeOnly() throws Exception {
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		ILocalSession session = controller.getLocalSession();
		// SimilaritySearch.NEVER is passed both times, so the unknown code 7799999 is expected to
		// give an empty list rather than a close match.
		List<Producto> encontrados = productos.findEnabledByNameExpression(ProductoFiltro.crear().conTextoBusqueda("7790002")
				.conNodo(session.getNodoSesion()), SimilaritySearch.NEVER, null, true);
		assertEquals("PARACETAMOL 500 MG X 20 COMP", encontrados.get(0).getNombre());
		assertTrue(productos.findEnabledByNameExpression(ProductoFiltro.crear().conTextoBusqueda("7799999")
				.conNodo(session.getNodoSesion()), SimilaritySearch.NEVER, null, true).isEmpty());
	}

	/**
	 * A message ADMIN writes to VENDEDOR reaches VENDEDOR's inbox, not the sender's, and stays there once
	 * read, replied (the reply reaches ADMIN) and deleted; one to the sale point reaches whoever reads at it.
	 */
	@Test
	public void sendsAMessageToItsAddressee() throws Exception {
		ILocalSession session = controller.getLocalSession();
		// VENDEDOR is identified only to get its user object; ADMIN is identified next and made
		// the session user who sends.
		session.identify("VENDEDOR", "1234");
		SegUsuario vendedor = session.getUsuarioSecundario();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		IMailManager mail = context.getBean("mailManager", IMailManager.class);
		Mensaje mensaje = mail.getNewMail(session.getNodoSesion());
		mensaje.setDestinatarioUsuario(vendedor);
		mensaje.setRemitente(session.getUsuarioSesion());
		mensaje.setSubject("Pedido");
		mensaje.setBody("Reponer alcohol en gel");
		mail.send(Arrays.asList(mensaje));

		// Message rows have tipo_valor 168. After sending, estado is 13, usuario_creacion is 1 and
		// usuario_modificacion is 10001, VENDEDOR's id, under which the enrolment test also finds
		// VENDEDOR's row.
		assertEquals("13|1|10001", query("select estado || '|' || usuario_creacion || '|' || usuario_modificacion from valor"
				+ " where tipo_valor = 168 and id = " + mensaje.getId()));
		assertEquals(1, mail.getRecibidos(vendedor, session.getPuestoVenta()).size());
		// The sender's own inbox stays empty.
		assertTrue(mail.getRecibidos(session.getUsuarioSesion(), session.getPuestoVenta()).isEmpty());

		// After take and reply, the message's estado moves from 13 to 39 while both user columns
		// keep their values. The reply itself starts at 13 with usuario_modificacion 1, the column
		// that read 10001 for VENDEDOR and here matches ADMIN, its addressee.
		mail.take(mensaje);
		Mensaje respuesta = mail.getNewMail(session.getNodoSesion());
		respuesta.setDestinatarioUsuario(session.getUsuarioSesion());
		respuesta.setRemitente(vendedor);
		respuesta.setSubject("RE: Pedido");
		mail.reply(respuesta, mensaje);
		assertEquals("39|1|10001", query("select estado || '|' || usuario_creacion || '|' || usuario_modificacion from valor"
				+ " where tipo_valor = 168 and id = " + mensaje.getId()));
		assertEquals("13|1", query("select estado || '|' || usuario_modificacion from valor where id = " + respuesta.getId()));
		// ignore moves the message to estado 36, yet the count of 2 below shows it is still listed
		// in VENDEDOR's inbox.
		mail.ignore(mensaje);
		Mensaje alPuesto = mail.getNewMail(session.getNodoSesion());
		alPuesto.setDestinatarioPuestoVenta(session.getPuestoVenta());
		alPuesto.setRemitente(session.getUsuarioSesion());
		alPuesto.setSubject("Cierre de caja");
		mail.send(Arrays.asList(alPuesto));
		assertEquals("36|1|10001", query("select estado || '|' || usuario_creacion || '|' || usuario_modificacion from valor"
				+ " where tipo_valor = 168 and id = " + mensaje.getId()));
		// A message to a sale point stores the sale point's id, 2, in entidad_secundaria.
		assertEquals("13|2", query("select estado || '|' || entidad_secundaria from valor where id = " + alPuesto.getId()));
		// The 2 counts the first message and the one to sale point 2, which VENDEDOR gets by
		// reading there.
		assertEquals(2, mail.getRecibidos(vendedor, session.getPuestoVenta()).size());
		// With no sale point, only the messages to the user come.
		assertEquals(1, mail.getRecibidos(vendedor, null).size());
	}

	/** The inventory's "stock of the robot": the Mach4 robot of the active rule is asked for its stock. */
	@Test
	public void asksTheMach4RobotForItsStock() throws Exception {
		ILocalSession session = controller.getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		// Port 0 lets the OS pick a free port. Node entry 4010 is pointed at it through a separate
		// auto-committing JDBC connection, so the change is committed before pedirStockTotal runs,
		// and it stays for later tests.
		try (ServerSocket robot = new ServerSocket(0)) {
			try (Connection database = DriverManager.getConnection(SERVER + "ftpos_test", "postgres", "");
					PreparedStatement sql = database.prepareStatement("update nodo_por_entidad set url = ? where id = 4010")) {
				sql.setString(1, "http://localhost:" + robot.getLocalPort());
				sql.executeUpdate();
			}
			CompletableFuture<List<ItemValor>> stock = new CompletableFuture<>();
			// The callback hands its item list to the future, which the test waits on only after
			// the exchange below.
			context.getBean("preparacionFacade", IPreparacionManager.class).pedirStockTotal(stock::complete);
			try (Socket mach4 = robot.accept(); Reader in = new InputStreamReader(mach4.getInputStream(), StandardCharsets.ISO_8859_1);
					OutputStream out = mach4.getOutputStream()) {
				for (boolean stockAnswered = false; !stockAnswered;) {
					StringBuilder frame = new StringBuilder();
					// Characters are read up to the byte 3 that ends a frame; ISO-8859-1 maps each
					// byte to one char, so the frame reaches Frame unchanged once that end byte is
					// appended back.
					for (int c = in.read(); c != 3; c = in.read()) {
						frame.append((char) c);
					}
					AbstractDialogue asked = (AbstractDialogue) new Frame(frame.append((char) 3).toString()).getData();
					// A StockCheckRequest gets two items, 7794001 with 30 and 7794002 with 18. Any
					// other dialogue gets a StartRecoveryResponse listing the supported dialogues,
					// and the loop goes on until the stock request has been answered.
					AbstractDialogue answer = asked instanceof StockCheckRequest
							? new StockCheckResponse(1, "", Arrays.asList(new StockCheckResponse.StockItem("7794001", 30),
									new StockCheckResponse.StockItem("7794002", 18)))
							: new StartRecoveryResponse(1, AbstractDialogue.supportedDialogues());
					out.write(new Frame(answer).serialize().getBytes(StandardCharsets.ISO_8859_1));
					stockAnswered = asked instanceof StockCheckRequest;
				}
				// Waits at most 20 seconds for the callback; the first item is expected as product
				// 4001 and the second with quantity 18, in the order of the answer.
				List<ItemValor> items = stock.get(20, TimeUnit.SECONDS);
				assertEquals(2, items.size());
				assertEquals(Long.valueOf(4001), items.get(0).getProducto().getId());
				assertEquals(0, new BigDecimal(18).compareTo(items.get(1).getCantidad()));
			}
		}
	}

	/** Shelf labels of two products are queued, one per copy, as the labels' print kind, from the template. */
	@Test
	@SuppressWarnings("unchecked")
	public void queuesTheShelfLabelsOfTwoProducts() throws Exception {
		ILocalSession session = controller.getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		// Product 1 at 1500 with two copies and product 2 at 980.50 with one copy, so three print
		// rows are expected.
		PedidoEtiquetasGondola pedido = new PedidoEtiquetasGondola(session.getPuestoVenta(), Arrays.asList(
				new LineaEtiqueta(productos.findById(1L), new BigDecimal("1500"), 2),
				new LineaEtiqueta(productos.findById(2L), new BigDecimal("980.50"), 1)));

		assertEquals(EstadoEmision.OK, context.getBean(IEtiquetasPromoFacade.class).imprimirEtiquetasGondola(pedido).getEstado());
		// The pattern takes the first number after '$ ' in each template, in id order; 980.50
		// comes out as 980.5, the form the template writes. All rows of print kind 9020 in state 2
		// are counted.
		assertEquals("3|1500|1500|980.5", query("select count(*) || '|' || string_agg(substring(plantilla from '[$] ([0-9.]+)'), '|' order by id)"
				+ " from impresion where tipo_impresion = 9020 and estado_impresion = 2"));
	}

	/** A shelf label's promo with both a sale price and a percentage shows the sale price, and no percentage it does not bear. */
	@Test
	public void aPromoLabelShowsNoPercentageBesideItsSalePrice() throws Exception {
		Producto producto = new Producto();
		producto.setId(4001L);
		PromoAplicacion aplicacion = new PromoAplicacion();
		// Worked example: the list price is 100 and the promo price 80, while 10 percent off would
		// give 90; the expected label shows 80.00 with no percentage, so the sale price is taken
		// over the percentage.
		aplicacion.setTipo(PromoAplicacion.SOBRE_TOTAL);
		aplicacion.setPrecioVenta(new BigDecimal("80"));
		aplicacion.setPorcentajeDescuento(new BigDecimal("10"));
		PromocionPrioridad promo = new PromocionPrioridad();
		promo.setId(1L);
		promo.setProductoIdentico(true);
		promo.setPromoAplicacion(aplicacion);
		PromoUsoProducto elemento = new PromoUsoProducto();
		elemento.setProducto(producto);

		// The map ties promo id 1, the id set above, to its elements, here the one product.
		PromoEtiquetaResultado etiqueta = context.getBean("precioPromoEtiquetaManager", PrecioPromoEtiquetaManager.class)
				.resolverPromoParaEtiqueta(producto, new BigDecimal("100"), Arrays.asList(promo),
						Collections.singletonMap(1L, Arrays.<IPromoUsoElemento<? extends Basic>>asList(elemento)));
		assertEquals("80.00", etiqueta.getPrecioConDescuento().toPlainString());
		assertNull(etiqueta.getPorcentajeDescuento());
	}

	/**
	 * A fingerprint enrolment: the reader found on this machine takes four captures of the finger on its
	 * glass, the best one's template is the sample, and the user's two samples are saved under the user's id; neither
	 * an earlier failed try nor a capture left by a closed identification dialog takes its fingers.
	 */
	@Test
	public void enrolsTheFingerprintsOfAUser() throws Exception {
		ILocalSession session = controller.getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		// ADMIN is made the session user first; VENDEDOR is identified only to take its user,
		// whose samples are enrolled.
		session.identify("VENDEDOR", "1234");
		SegUsuario vendedor = session.getUsuarioSecundario();
		File huellas = Files.createTempDirectory("huellas").toFile();
		// The property is set before any reader call and cleared once the samples are enrolled;
		// the files below are written into dedos under that directory.
		System.setProperty("ftpos.huellas.dir", huellas.getPath());
		File dedos = new File(huellas, "dedos");
		dedos.mkdirs();
		// first a try that failed (its dialog's shell was gone), which its dialog then cancels, and the capture of an
		// identification dialog closed before that capture reached the reader
		FingerUtils lector = FingerUtils.getInstance();
		// The shell is disposed straight away, so the calls below get a closed dialog.
		Shell cerrado = new Shell(Display.getDefault());
		cerrado.dispose();
		FingerListener imagen = evento -> { };
		lector.addFingerListener(imagen);
		Files.write(new File(dedos, "test-fallido").toPath(), new byte[] { 1 });
		// getEnrollment with the closed shell is expected to give null even with a file in dedos;
		// the no-op listener is then removed and the enrolment cancelled before the capture below.
		assertNull(lector.getEnrollment(cerrado));
		lector.removeFingerListener(imagen);
		lector.cancelEnrollment();
		lector.startCapture(cerrado);
		// Half a second gives the capture started on the closed shell time to end before isBusy is
		// asked.
		Thread.sleep(500);
		assertFalse("a closed dialog's capture waits for no finger", lector.isBusy());
		byte[][] muestras = new byte[2][];
		for (int dedo = 0; dedo < 2; dedo++) {
			for (int captura = 0; captura < 4; captura++) {
				// Four files per finger, each holding 9, the finger number and 7, so the two
				// fingers' files differ; the final query expects their samples to differ too, each
				// 64 bytes long.
				Files.write(new File(dedos, "test-" + dedo + "-" + captura).toPath(), new byte[] { 9, (byte) dedo, 7 });
			}
			muestras[dedo] = FingerUtils.getInstance().getEnrollment(null);
		}
		IBiometricManager biometricos = context.getBean("biometricManager", IBiometricManager.class);
		SegUsuarioBiometric biometric = new SegUsuarioBiometric();
		// Both id and usuario take the user's id, 10001 in the row the final query reads.
		biometric.setId(vendedor.getId());
		biometric.setUsuario(vendedor.getId());
		biometric.setObjUsuario(vendedor);
		biometric.setSample1(muestras[0]);
		biometric.setSample2(muestras[1]);
		biometricos.enroll(biometric);
		System.clearProperty("ftpos.huellas.dir");

		// getExceptions is the assertion message, so whatever was collected shows when
		// hasExceptions is true.
		assertFalse(String.valueOf(biometricos.getExceptions()), biometricos.hasExceptions());
		assertEquals("10001|64|64|false", query("select usuario || '|' || length(sample1) || '|' || length(sample2) || '|' || (sample1 = sample2)"
				+ " from seg_usuario_biometric where id = 10001"));
	}

	/** A file of the image folder named after a barcode becomes that product's image. */
	@Test
	@SuppressWarnings("unchecked")
	public void associatesAnImageFileWithTheProductOfItsBarcode() throws Exception {
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		IImagenManager imagenes = context.getBean("imagenManager", IImagenManager.class);
		ILocalSession session = controller.getLocalSession();
		// Searched by barcode with the barcode code kind, asking the result to include its image.
		List<Producto> encontrados = productos.findEnabledByNode(ProductoFiltro.crear().conTextoBusqueda("7793001")
				.conNodo(session.getNodoSesion()).conIdTipoCodigo(TipoCodigo.ID_BARRAS), ProductoResultado.crear().conImagen(), true);
		// A relative path, so the test must run from the directory that holds stubs.
		BufferedImage image = ImageIO.read(new File("stubs/imagenes/7793001.png"));
		Imagen imagen = new Imagen();
		imagen.setTipoImagen(imagenes.getTipoImagenManager().findById(TipoImagen.TIPO_IMAGEN_PRODUCTO_ID));
		imagen.setNombre("7793001");
		// The thumbnail is scaled to fit 128 by 96. A 400 by 2 strip scales by 128/400 = 0.32 to
		// 128 by 0.64, which the last assertion expects kept at 1 pixel high. peso below is the
		// byte size of the full PNG, not of the thumbnail.
		imagen.setThumbnail(ImageUtils.compressImageAsPNG(ImageUtils.resizeImageIfNeeded(image, 128, 96)));
		imagen.setAlto((short) image.getHeight());
		imagen.setAncho((short) image.getWidth());
		byte[] archivo = ImageUtils.compressImageAsPNG(image);
		imagen.setFormato("png");
		imagen.setImagenArchivo(new ImagenArchivo(imagen, archivo));
		imagen.setPeso(archivo.length);
		CommonDataProvider.getInstance().setCommonData(imagen);
		imagen.setNodoCreacion(session.getNodoSesion());
		NodoPorProductoImagen asociacion = new NodoPorProductoImagen(encontrados.get(0), session.getNodoSesion(), imagen);
		CommonDataProvider.getInstance().setCommonData(asociacion);
		// The image is saved before the association that refers to it.
		imagenes.save(imagen);
		productos.getNodoPorProductoImagenManager().save(Arrays.asList(asociacion));

		// Product 30001 is the one with barcode 7793001; the join on imagen_archivo also requires
		// the file row to exist.
		assertEquals("30001|7793001|png", query("select x.producto || '|' || i.nombre || '|' || i.formato"
				+ " from nodo_por_producto_imagen x join imagen i on i.id = x.imagen join imagen_archivo a on a.id = i.imagen_archivo"
				+ " where x.producto = 30001"));
		// a thin strip still gets a thumbnail at least one pixel high
		assertEquals(1, ImageUtils.resizeImageIfNeeded(new BufferedImage(400, 2, BufferedImage.TYPE_INT_RGB), 128, 96).getHeight());
	}

	/** An image stored in the database is found by part of its name and linked to a product. */
	@Test
	@SuppressWarnings("unchecked")
	public void findsAStoredImageAndLinksItToAProduct() throws Exception {
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		IImagenManager imagenes = context.getBean("imagenManager", IImagenManager.class);
		ILocalSession session = controller.getLocalSession();
		Imagen filtro = new Imagen();
		filtro.setNombre("NARANJA");
		filtro.setNodoCreacion(session.getNodoSesion());
		filtro.setTipoImagen(imagenes.getTipoImagenManager().findById(TipoImagen.TIPO_IMAGEN_PRODUCTO_ID));
		// NARANJA, with the session node as creation node and the product image type, matches
		// exactly one stored image.
		List<Imagen> encontradas = imagenes.findByCustomParams(filtro);
		assertEquals(1, encontradas.size());
		filtro.setNodoCreacion(null); // no node chosen: the session node's branch, as PerspectiveImagenController asks
		filtro.setNodoModificacion(session.getNodoSesion());
		assertEquals(encontradas, imagenes.findByCustomParams(filtro));
		Imagen imagen = encontradas.get(0);
		// The file is loaded into the image before it is saved again with the new association.
		imagenes.fillImagenArchivo(imagen);
		Producto producto = productos.findEnabledByNameExpression(ProductoFiltro.crear().conTextoBusqueda("7790003")
				.conNodo(session.getNodoSesion()), SimilaritySearch.NEVER, null, true).get(0);
		NodoPorProductoImagen asociacion = new NodoPorProductoImagen(producto, session.getNodoSesion(), imagen);
		CommonDataProvider.getInstance().setCommonData(asociacion);
		imagenes.save(imagen);
		productos.getNodoPorProductoImagenManager().save(Arrays.asList(asociacion));

		// Product 3, barcode 7790003, is expected to be linked to image 30001.
		assertEquals("3|30001", query("select producto || '|' || imagen from nodo_por_producto_imagen where producto = 3"));
	}

	/** Unlinking removes the product's association and keeps the stored image. */
	@Test
	@SuppressWarnings("unchecked")
	public void unlinksTheImageOfAProduct() throws Exception {
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		IImagenManager imagenes = context.getBean("imagenManager", IImagenManager.class);
		ILocalSession session = controller.getLocalSession();
		Producto producto = productos.findEnabledByNameExpression(ProductoFiltro.crear().conTextoBusqueda("7790002")
				.conNodo(session.getNodoSesion()), SimilaritySearch.NEVER, null, true).get(0);
		// Image 30002 is linked first, so there is an association to remove.
		NodoPorProductoImagen asociacion = new NodoPorProductoImagen(producto, session.getNodoSesion(), imagenes.findById(30002L));
		CommonDataProvider.getInstance().setCommonData(asociacion);
		productos.getNodoPorProductoImagenManager().save(Arrays.asList(asociacion));
		assertEquals("30002", query("select imagen from nodo_por_producto_imagen where producto = 2"));

		// The association is looked up again by product id and session node, then deleted.
		productos.getNodoPorProductoImagenManager().delete(Arrays.asList(productos.findNodoPorProductoImagen(producto.getId(), session.getNodoSesion())));

		// Expects 0 associations left for product 2 and image 30002 still present.
		assertEquals("0|1", query("select (select count(*) from nodo_por_producto_imagen where producto = 2) || '|'"
				+ " || (select count(*) from imagen where id = 30002)"));
	}

	/**
	 * Opens a new connection for each call, so only committed rows are seen; returns the first
	 * column of the first row as text, or null when there is no row.
	 */
	private static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_test", "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}
}
