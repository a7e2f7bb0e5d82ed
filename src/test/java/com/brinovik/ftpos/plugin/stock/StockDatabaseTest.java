/*
 * Runs the stock operations against a real PostgreSQL database built once per class. The database
 * is recreated and loaded with schema and seed, the program's Spring context is started and one
 * session logs in; every test shares that static context, session and data. Earlier tests change
 * stock and states, so most tests read stock before acting and assert on the change through stock
 * and moved, or on single values read with query. Dialog tests answer pop-ups with a repeating
 * display timer, and robot tests play the robot with local server sockets whose address is written
 * into node entry 4010.
 */
package com.brinovik.ftpos.plugin.stock;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.plugin.stock.controllers.PresupuestoInternoHelper;
import com.brinovik.ftpos.plugin.stock.controllers.RecibirMovimientosDepositosHelper;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;
import com.brinovik.ftpos.plugin.stock.model.ItemPresupuestoInternoGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemRecibirMovimientosDepositosGridRow;
import com.brinovik.ftpos.plugin.stock.model.PresupuestoInternoGridRow;
import com.brinovik.ftpos.plugin.stock.model.RecibirMovimientosDepositosGridRow;
import com.brinovik.ftpos.plugin.stock.views.DatosPresupuestoInterno;
import com.brinovik.ftpos.plugin.stock.views.ItemStockView;
import com.brinovik.ftpos.plugin.stock.views.StockView;
import com.brinovik.ftpos.plugin.stock.views.TotalStockView;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.frontend.Application;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.stock.Constants.OperacionStock;

import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import com.brinovik.ftpos.commons.preparacion.AbstractPreparacionManager;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.AbstractDialogue;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.DispenseRequest;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.DispenseResponse;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.Frame;
import com.brinovik.ftpos.impl.entidad.manager.NodoPorEntidadManager;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.DespachoConsisManager;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.SpecialFunction;
import com.brinovik.ftpos.plugin.preparacion.mach4.Mach4Manager;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StartRecoveryResponse;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockCheckRequest;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockCheckResponse;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.io.InputStream;
import java.math.BigDecimal;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.framework.Advised;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The operations of the stock perspective through the managers the program wires, logged in as ADMIN on
 * PUESTO 1, against a database of its own (ftpos_test_stock) made from the shipped schema and seed. Needs the
 * PostgreSQL server that ./pos.sh db starts: -Dftpos.test.db or FTPOS_TEST_DB give its JDBC URL without the
 * database name.
 */
public class StockDatabaseTest {

	/**
	 * Both the maintenance database postgres and the test database are reached as SERVER plus a
	 * name, so the URL must end where a name can be appended. The system property wins over the
	 * environment variable, which wins over the default.
	 */
	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	/**
	 * Dropped and recreated on each run of the class, so each run starts from the shipped seed.
	 */
	private static final String DB = "ftpos_test_stock";

	/**
	 * Built once in logsIn and closed in logsOut; every test takes its managers from it.
	 */
	private static ClassPathXmlApplicationContext context;
	/**
	 * Shared by all tests: the node, deposit and user of every voucher built here come from it.
	 */
	private static ILocalSession session;

	@BeforeClass
	public static void logsIn() throws Exception {
		// Connects to the postgres database, since PostgreSQL refuses to drop a database that the
		// dropping connection is using. The drop and create happen before the program's context
		// exists.
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			// Each file is sent as one statement string that the PostgreSQL driver runs in order.
			// The schema goes first so the seed's tables exist.
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		// the -Dkey the program's own Application.getCryptedKey makes, as ./pos.sh does
		Method key = Application.class.getDeclaredMethod("getCryptedKey", String.class, String.class, String.class, String.class);
		key.setAccessible(true);
		// getCryptedKey is private and is called by reflection with the driver and URL joined by a
		// bar, the user, an empty password and the node name. The key is in place before the
		// context below starts.
		System.setProperty("key", (String) key.invoke(null, "org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml",
				"META-INF/spring/ftpos-context.xml");
		// Login comes first. The session user is then replaced by the secondary user that identify
		// leaves, and the sales point is looked up by id 2 through the session's own manager.
		session = context.getBean(IdentifyController.class).getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
	}

	@AfterClass
	public static void logsOut() {
		// The context is null when logsIn failed before creating it.
		if (context != null) {
			context.close();
		}
		// Cleared so the key does not reach tests run later in the same JVM.
		System.clearProperty("key");
	}

	/**
	 * Reads a classpath resource whole as UTF-8. A missing path gives a null stream, and the read
	 * then throws.
	 */
	private static String resource(String path) throws Exception {
		try (InputStream in = StockDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Opens a fresh connection per call, so it sees only committed data. Returns the first column
	 * of the first row as text, or null when there are no rows.
	 */
	static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}

	/** The current stock of the products in a deposit, as "a|b". */
	static String stock(int deposito, long... productos) throws Exception {
		// The deposit argument is matched against the stock table's deposito column, which
		// showsTheStockOfEachProductInEachDeposit fills from getIdCodigo. Only rows flagged actual
		// count, max picks one value per product, and coalesce gives 0 where none exists.
		// stripTrailingZeros with toPlainString turns a stored 10.000 into 10, so results compare
		// as plain strings such as "10|0".
		StringBuilder s = new StringBuilder();
		for (long producto : productos) {
			s.append(s.length() > 0 ? "|" : "").append(new BigDecimal(query("select coalesce(max(stockactual), 0) from stock"
					+ " where actual and deposito = " + deposito + " and producto = " + producto)).stripTrailingZeros().toPlainString());
		}
		return s.toString();
	}

	/** The stock "a|b" moved by the given quantities. */
	static String moved(String stock, long... cantidades) {
		// The split regex escapes the bar, and quantities pair with the parts by position, so
		// there must be at least as many quantities as parts. Example: moved("10|3", 5, -2) adds 5
		// to 10 and -2 to 3, giving "15|1".
		String[] antes = stock.split("\\|");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < antes.length; i++) {
			s.append(i > 0 ? "|" : "").append(new BigDecimal(antes[i]).add(BigDecimal.valueOf(cantidades[i])).stripTrailingZeros().toPlainString());
		}
		return s.toString();
	}

	/** F3 offers the six stock operations, in their order, each one ADMIN may open, as may the perspective. */
	@Test
	public void offersTheSixStockOperationsToAdmin() throws Exception {
		// The empty anonymous body lets the test create the provider directly. It is then given
		// the manager and the six operation ids in the order checked below.
		TipoOperacionProvider provider = new TipoOperacionProvider() {
		};
		provider.setTipoOperacionManager(context.getBean("tipoOperacionManager", ITipoOperacionManager.class));
		provider.setOperaciones(Arrays.asList(277L, 279L, 285L, 571L, 579L, 590L));
		provider.init();
		List<OperacionStock> ofrecidas = new ArrayList<>();
		// Each offered type maps back to an OperacionStock and must pass the session's
		// authorization. The list must equal values() exactly, so a missing, extra or reordered
		// type fails.
		for (TipoOperacion tipo : provider.getTiposOperaciones()) {
			ofrecidas.add(OperacionStock.getById(tipo.getId()));
			assertTrue(IdentifyController.isAuthorized(OperacionStock.getById(tipo.getId()).getSegKey()));
		}
		assertEquals(Arrays.asList(OperacionStock.values()), ofrecidas);
		assertTrue(IdentifyController.isAuthorized(PerspectiveStock.class.getName()));
	}
	/**
	 * An adjustment of DEPOSITO 1 confirmed as AjusteInventarioHelper.salvarOperacion does it, one
	 * reason adding and one taking away: the stock of that deposit moves by each reason's items.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void confirmsAnAdjustmentByItsReasons() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		ICoreManager core = context.getBean(ICoreManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		// PND VARIOS has no NodoPorProducto yet
		String antes = stock(3, 4001, 4002, Producto.ID_PND_VARIOS), otro = stock(2, 4001, 4002, Producto.ID_PND_VARIOS);
		// The adjustment voucher sits on the session's deposit and takes its default numbering
		// before the operation is built around it.
		Valor ajuste = valores.crearValor(TipoValor.ID_COMP_DE_AJUSTE_DE_STOCK);
		core.getGenericEntidadManager().setEntidadValor(ajuste, session.getDepositoEntidad());
		ajuste.setCodificacionNroCpbteDefault();
		ajuste.setFechaEmision(Calendar.getInstance());
		ajuste.setObjUsuarioCreacion(session.getUsuarioSesion());
		Operacion operacion = operaciones.obtenerOperacion(
				operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK), ajuste, true);
		operaciones.getOperacionValorComprobante(operacion);
		// Each row is {subtype, product, quantity}: subtype 4002 adds 5 of 4001, breakage takes 2
		// of 4002, and subtype 4002 adds 1 of PND VARIOS. That gives the expected moved(antes, 5,
		// -2, 1).
		for (long[] motivo : new long[][] { { 4002, 4001, 5 }, { SubTipoValor.ID_DISM_POR_ROTURA, 4002, 2 }, { 4002, Producto.ID_PND_VARIOS, 1 } }) {
			Valor porMotivo = valores.crearValor(valores.getSubTipoValorManager().findById(motivo[0]));
			core.getGenericEntidadManager().setEntidadValor(porMotivo, ajuste.getEntidad());
			ItemValor item = valores.addItemValor(porMotivo, productos.findById(motivo[1]));
			item.setCantidad(BigDecimal.valueOf(motivo[2]));
			// Each reason is its own value on the adjustment's entity and joins the same
			// operation, with quantity and quantity to replenish set alike.
			item.setCantidadAReponer(BigDecimal.valueOf(motivo[2]));
			operaciones.addOperacionValor(operacion, porMotivo);
		}

		// The save runs with no progress monitor. Stock is then read over a separate connection,
		// so only what the save committed is seen.
		operaciones.save(operacion, true, true, false, true, (ProgressMonitor) null);

		assertEquals(moved(antes, 5, -2, 1), stock(3, 4001, 4002, Producto.ID_PND_VARIOS));
		// Deposit 2, read before saving as a control, must be unchanged.
		assertEquals(otro, stock(2, 4001, 4002, Producto.ID_PND_VARIOS));
		// the adjustment takes its book's number, which its report shows
		assertTrue(ajuste.getCodificacion(), ajuste.getCodificacion().matches("[0-9]{4}-[0-9]{8}"));
	}
	/** Before saving, an item's Saldo is its stock moved by the quantity the way its reason's kind says. */
	@Test
	public void theSaldoOfAnAdjustmentItemFollowsItsReason() throws Exception {
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		com.brinovik.ftpos.plugin.stock.model.ItemAjusteInventarioGridRow row = new com.brinovik.ftpos.plugin.stock.model.ItemAjusteInventarioGridRow(false);
		row.setStock(BigDecimal.valueOf(40));
		row.setCantidad(BigDecimal.valueOf(5));
		// The row is built without persistence, so Saldo depends only on stock, quantity and the
		// reason's kind. With 40 in stock and 5 counted, subtype 4002 gives 40 + 5 = 45 and
		// breakage gives 40 - 5 = 35.
		row.setSubTipoValor(valores.getSubTipoValorManager().findById(4002L));
		assertEquals(45, row.getSaldo().intValue());
		row.setSubTipoValor(valores.getSubTipoValorManager().findById(SubTipoValor.ID_DISM_POR_ROTURA));
		assertEquals(35, row.getSaldo().intValue());
	}

	/**
	 * The adjustment's, the inventory's and the differences' reports are configured: each is the
	 * listing of the items of its vouchers' operations that ReportManager renders, and its Imprimir queues it as a report.
	 */
	@Test
	public void printsTheReportsOfTheStockOperations() throws Exception {
		// The template is compiled into a temporary folder, and all three static ReportManager
		// paths point there. Each path ends in a separator so file names can be appended. The
		// paths are static and stay changed for later tests.
		java.io.File carpeta = java.nio.file.Files.createTempDirectory("rpt").toFile();
		net.sf.jasperreports.engine.JasperCompileManager.compileReportToFile("002_com/src/main/bundles/com.brinovik.ftpos.service.spool/"
				+ "resources/rpt/movimientosStock.jrxml", new java.io.File(carpeta, "movimientosStock.jasper").getPath());
		com.brinovik.ftpos.commons.report.ReportManager.PATH_ROOT = com.brinovik.ftpos.commons.report.ReportManager.PATH_SERVICE
				= com.brinovik.ftpos.commons.report.ReportManager.PATH_REPORTS = carpeta.getPath() + java.io.File.separator;
		com.brinovik.ftpos.commons.report.ReportManager reportes = new com.brinovik.ftpos.commons.report.ReportManager();
		// The manager is created outside Spring, so its Jasper context field is filled by
		// reflection and its session and print manager by setters before execute.
		java.lang.reflect.Field contexto = reportes.getClass().getDeclaredField("jasperReportsContext");
		contexto.setAccessible(true);
		contexto.set(reportes, new net.sf.jasperreports.engine.SimpleJasperReportsContext());
		reportes.setLocalSession(session);
		reportes.setImpresionManager(context.getBean("impresionManager", com.brinovik.ftpos.spool.manager.IImpresionManager.class));
		// Each action renders voucher 4001 to PDF, and the extracted text must hold the movement
		// line. print then queues it, and the query reads the queue row through the action's
		// alias, expecting "7|2".
		for (String accion : new String[] { "RPT_AJUSTE_INVENTARIO", "RPT_INVENTARIO", "RPT_DIFERENCIA_INVENTARIO" }) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("valor_id", "4001");
			params.put("titulo", accion);
			byte[] pdf = reportes.execute(accion, params);
			try (org.apache.pdfbox.pdmodel.PDDocument documento = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
				String texto = new org.apache.pdfbox.text.PDFTextStripper().getText(documento);
				assertTrue(texto, texto.contains("AMOXICILINA 500 MG X 16 CAPS Ingreso de movimiento interno 4"));
			}
			reportes.print(accion, pdf);
			assertEquals("7|2", query("select i.tipo_impresion || '|' || i.estado_impresion from impresion i join seg_accion a"
					+ " on a.accion = i.accion where a.alias = '" + accion + "'"));
		}
	}

	/**
	 * An inventory of DEPOSITO 1 counted 33 and 20 units and confirmed by replacing the stock (Ctrl+R),
	 * its differences put in values that add and take away as InventarioHelper.getValoresByRowItems does: the
	 * stock becomes the count.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void replacesTheStockByTheCount() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		ICoreManager core = context.getBean(ICoreManager.class);
		IStockManager stocks = context.getBean("stockManager", IStockManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Valor inventario = stocks.nuevoInventario(session.getDepositoEntidad());
		stocks.setCodificacionInventario(inventario); // as InventarioHelper does: its creation's day and time
		// The expected code is the creation instant formatted as day, month, year and time with
		// every colon removed, so hours, minutes and seconds run together.
		assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(inventario.getFechaCreacion().getTime()).replace(":", ""),
				inventario.getCodificacion());
		List<Valor> diferencias = new ArrayList<>();
		for (long[] contado : new long[][] { { 4001, 33 }, { 4002, 20 } }) {
			// The difference is the count minus deposit 3's current stock, and its sign picks the
			// value type. Stock 30 and count 33 give +3 and a SUMA value of 3; stock 25 and count
			// 20 give -5 and a RESTA value of 5; equal gives IGUAL with 0. The item quantity is
			// always the absolute value.
			BigDecimal diferencia = BigDecimal.valueOf(contado[1]).subtract(new BigDecimal(stock(3, contado[0])));
			Valor porDiferencia = valores.crearValor(diferencia.signum() > 0 ? TipoValor.ID_CARGA_DE_INVENTARIO_SUMA
					: diferencia.signum() < 0 ? TipoValor.ID_CARGA_DE_INVENTARIO_RESTA : TipoValor.ID_CARGA_DE_INVENTARIO_IGUAL);
			// Difference values go on the session node, not the deposit, and carry the inventory's
			// code.
			core.getGenericEntidadManager().setEntidadValor(porDiferencia, session.getNodoSesion());
			porDiferencia.setCodificacion(inventario.getCodificacion());
			ItemValor item = valores.addItemValor(porDiferencia, productos.findById(contado[0]));
			item.setCantidad(diferencia.abs());
			diferencias.add(porDiferencia);
		}

		stocks.saveInventario(TipoOperacion.ID_CONFIRMAR_REEMPLAZO_DE_INVENTARIO, inventario, operaciones, diferencias, null);

		// After replacement the deposit holds exactly the counts, whatever it held before, so this
		// assertion is absolute rather than relative.
		assertEquals("33|20", stock(3, 4001, 4002));
		// The inventory's state after replacement is read straight from the valor table.
		assertEquals("80", query("select estado from valor where id = " + inventario.getId()));
	}

	/**
	 * The csv of counts is found as InventarioHelper.procesarArchivoCSV finds it, through the node's
	 * validating entity of kind of relation 48 (IMPORTAR STOCK), read after the lookup's session: its format is the
	 * stock csv and its folders are those of the files to read, their backups and their answers.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void findsTheFoldersOfTheInventoryFiles() throws Exception {
		INodoManager nodos = context.getBean("nodoManager", INodoManager.class);
		INodoPorEntidadManager nodosPorEntidad = context.getBean("nodoPorEntidadManager", INodoPorEntidadManager.class);

		// The validating entity is found for the session node with relation kind 48, then its
		// NodoPorEntidad for that node. Format and paths are read after the lookup has returned.
		NodoPorEntidad archivos = nodosPorEntidad.findByNode(nodos.getEnteValidadorPorTipoRelacion(session.getNodoSesion(), 48L),
				session.getNodoSesion());

		assertEquals(TipoFormato.IMPORTAR_STOCK_CSV, archivos.getTipoFormato().getId());
		// The three folders are joined in the order read, backup, answer, so swapping any two
		// fails.
		assertEquals("/tmp/ftpos-inventario/ida|/tmp/ftpos-inventario/bkp|/tmp/ftpos-inventario/rta",
				archivos.getPathMensajeIda() + "|" + archivos.getPathMensajeBkp() + "|" + archivos.getPathMensajeRta());
	}

	/**
	 * An inventory of DEPOSITO 1 counted and left for the differences control (Ctrl+D, 281) is offered by
	 * the control with the user who made it, read after the lookup as DiferenciaInventarioHelper.getDatosGrilla
	 * does; confirming it (285) as its salvarOperacion does, the count of 5 against the stock takes the difference
	 * away from that deposit only, DEPOSITO 2 keeps its own.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void confirmsTheDifferencesOfAPendingInventory() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		ICoreManager core = context.getBean(ICoreManager.class);
		IStockManager stocks = context.getBean("stockManager", IStockManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Deposito deposito = session.getDepositoEntidad();
		// Deposit 2 is read first as a control that must keep its stock.
		String otro = stock(2, 4002);
		Valor inventario = stocks.nuevoInventario(deposito);
		ItemValor contado = valores.addItemValor(inventario, productos.findById(4002L));
		contado.setCantidad(BigDecimal.valueOf(5));
		// The inventory is saved with the differences-control type and no difference values. The
		// next assertion shows it is then pending resolution for the node.
		stocks.saveInventario(TipoOperacion.ID_CONFIRMAR_CONTROL_DE_DIFERENCIAS, inventario, operaciones, null, null);

		// The pending list's element type is not fixed, so ids are compared as strings.
		assertTrue(((List<?>) valores.findValoresPendientesResolInventario(session.getNodoSesion())).stream()
				.anyMatch(id -> id.toString().equals(inventario.getId().toString())));
		assertEquals("ADMIN", valores.findById(inventario.getId()).getObjUsuarioCreacion().getAlias());

		Valor diferencia = valores.crearValor(TipoValor.ID_COMP_DE_AJUSTE_DE_STOCK);
		core.getGenericEntidadManager().setEntidadValor(diferencia, deposito);
		diferencia.setCodificacion(inventario.getCodificacion());
		diferencia.setFechaEmision(Calendar.getInstance());
		diferencia.setObjUsuarioCreacion(session.getUsuarioSesion());
		Operacion operacion = operaciones.obtenerOperacion(
				operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_DIFERENCIAS_DE_INVENTARIO), diferencia, true);
		operaciones.getOperacionValorComprobante(operacion);
		Valor resta = valores.crearValor(TipoValor.ID_CARGA_DE_INVENTARIO_RESTA);
		core.getGenericEntidadManager().setEntidadValor(resta, session.getNodoSesion());
		resta.setCodificacion(inventario.getCodificacion());
		ItemValor item = valores.addItemValor(resta, productos.findById(4002L));
		// The amount taken is current stock minus the count of 5; with 12 in stock, 7 are taken.
		// The stock therefore ends at 5 whatever it held, and cantidadAReponer mirrors the
		// quantity.
		item.setCantidad(new BigDecimal(stock(3, 4002)).subtract(BigDecimal.valueOf(5)));
		item.setCantidadAReponer(item.getCantidad());
		operaciones.addOperacionValor(operacion, resta);
		operaciones.save(operacion, true, true, false, true, (ProgressMonitor) null);

		assertEquals("5", stock(3, 4002));
		assertEquals(otro, stock(2, 4002));
	}

	/**
	 * A budget of the node from DEPOSITO 1 to DEPOSITO 2 of two products, saved as
	 * PresupuestoInternoHelper.salvarOperacion does (571), is "ingresado" with both deposits and is offered again
	 * as its getDatosGrilla looks budgets up; the stock of neither deposit moves.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void savesAnInternalBudgetBetweenDeposits() throws Exception {
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		// Both deposits are read before saving, because an internal budget must leave stock
		// unchanged in each.
		String origen = stock(3, 4001, 4002), destino = stock(2, 4001, 4002);

		Valor presupuesto = presupuesto();

		// A search by example on ingresado state, internal-budget type and the session node; the
		// saved budget must be among the results.
		Map<String, Object> ingresados = new HashMap<>();
		ingresados.put("estado.id", EstadoValor.INGRESADO);
		ingresados.put("tipoValor.id", TipoValor.ID_PRESUPUESTO_INTERNO);
		ingresados.put("nodoCreacion", session.getNodoSesion());
		assertTrue(valores.find(ingresados).stream().anyMatch(v -> v.getId().equals(presupuesto.getId())));
		// Entity, secondary entity, then product:rounded quantity ordered by product.
		// "3|4001|4001:5 4002:3" reads as deposit 3 to deposit 4001, with 5 of 4001 and 3 of 4002.
		assertEquals("3|4001|4001:5 4002:3", query("select v.entidad || '|' || v.entidad_secundaria || '|' || string_agg(i.producto"
				+ " || ':' || round(i.cantidad), ' ' order by i.producto) from valor v join item_valor i on i.valor = v.id where v.id = "
				+ presupuesto.getId() + " group by v.id"));
		assertEquals(origen, stock(3, 4001, 4002));
		assertEquals(destino, stock(2, 4001, 4002));
	}

	/**
	 * Saved temporarily (Ctrl+F10), a budget is told saved temporarily, not confirmed (confirming prints it and drops
	 * it from the grid).
	 */
	@Test
	public void savesABudgetTemporarilyWithoutConfirmingIt() throws Exception {
		Display display = Display.getDefault();
		// Closed in finally, so a failing assertion does not leave the shell and its views to
		// later tests.
		Shell shell = new Shell(display);
		try {
			StockController controlador = new StockController();
			controlador.setCoreManager(context.getBean(ICoreManager.class));
			controlador.setLocalSession(session);
			controlador.setNodoManager(context.getBean("nodoManager", INodoManager.class));
			controlador.setProductoManager(context.getBean("productoManager", IProductoManager.class));
			// Each view opens in its own composite on the shell as real widgets. The controller
			// gets only the collaborators set here.
			controlador.setStockView(Fakes.open(new StockView(), new Composite(shell, SWT.NONE)));
			controlador.setItemStockView(Fakes.open(new ItemStockView(), new Composite(shell, SWT.NONE)));
			controlador.setTotalStockView(Fakes.open(new TotalStockView(), new Composite(shell, SWT.NONE)));
			controlador.setOperacionActiva(OperacionStock.PRESUPUESTO_INTERNO);
			Valor presupuesto = presupuesto();
			// A grid row for the saved budget, from deposit 3 to 4001, is the stock grid's only
			// row and is selected, so the helper has a current row.
			PresupuestoInternoGridRow fila = new PresupuestoInternoGridRow(presupuesto, "ADMIN");
			IDepositoManager depositos = context.getBean("depositoManager", IDepositoManager.class);
			fila.setDepositoOrigen(depositos.findById(3L));
			fila.setDepositoDestino(depositos.findById(4001L));
			controlador.getStockView().setStockGridRows(List.of(fila));
			controlador.getStockView().getStockGrid().selectRow(0);
			List<ItemPresupuestoInternoGridRow> items = new ArrayList<>();
			for (ItemValor item : presupuesto.getItemsValor()) {
				items.add(new ItemPresupuestoInternoGridRow(item));
			}
			controlador.getItemStockView().setItemsInventarioGridRows(items);
			List<String> mensajes = new ArrayList<>();
			// Every 300 ms while the shell lives, the timer records the label text of each visible
			// shell other than the test's own and closes it. This answers the message dialogs the
			// helper opens, which would otherwise block the call.
			display.timerExec(300, new Runnable() {
				public void run() {
					for (Shell s : display.getShells()) {
						if (s != shell && s.isVisible()) {
							mensajes.add(textos(s));
							s.close();
						}
					}
					if (!shell.isDisposed()) {
						display.timerExec(300, this);
					}
				}
			});

			new PresupuestoInternoHelper(controlador).salvarOperacionTemporal();

			// The first recorded message must speak of a temporary save, so a confirmation message
			// fails the test.
			assertTrue(mensajes.toString(), mensajes.get(0).contains("guardado temporalmente"));
		} finally {
			Fakes.close(shell);
		}
	}

	/**
	 * OK on the budget's data whose items cannot be added (no remito read yet: the helper throws) leaves the data
	 * open and says so.
	 */
	@Test
	public void theBudgetsDataStaysOpenWhenItsItemsCannotBeAdded() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			// The StockController has nothing set, so the helper has no remito to add items from
			// and throws, which is the case under test.
			DatosPresupuestoInterno datos = new DatosPresupuestoInterno(shell, "", new PresupuestoInternoHelper(new StockController()),
					context.getBean(ICoreManager.class), session);
			// A non-blocking open returns at once and leaves the dialog up, so okPressed can be
			// called on it.
			datos.setBlockOnOpen(false);
			datos.open();
			List<String> mensajes = new ArrayList<>();
			display.timerExec(300, new Runnable() {
				public void run() {
					// Returning without rescheduling ends the chain of timers.
					if (shell.isDisposed()) {
						return; // no later test's dialogs
					}
					for (Shell s : display.getShells()) {
						// The data dialog is excluded, since the test checks that it stays open;
						// only the message is recorded and closed.
						if (s != shell && s != datos.getShell() && s.isVisible()) {
							mensajes.add(textos(s));
							s.close();
						}
					}
					display.timerExec(300, this);
				}
			});
			// okPressed is protected in JFace's Dialog, so it is reached by reflection.
			Method ok = org.eclipse.jface.dialogs.Dialog.class.getDeclaredMethod("okPressed");
			ok.setAccessible(true);

			ok.invoke(datos);

			// Exactly one message is accepted, so a second dialog after the failure fails the
			// test.
			assertTrue(mensajes.toString(), mensajes.size() == 1 && mensajes.get(0).contains("No se pudieron agregar"));
			assertTrue(datos.getShell() != null && datos.getShell().isVisible());
		} finally {
			Fakes.close(shell);
		}
	}

	/**
	 * Joins the text of every Label under a composite, depth first in child order. Other controls
	 * add nothing, so a dialog's message comes out as its labels' text run together.
	 */
	private static String textos(org.eclipse.swt.widgets.Composite c) {
		StringBuilder s = new StringBuilder();
		for (org.eclipse.swt.widgets.Control hijo : c.getChildren()) {
			s.append(hijo instanceof org.eclipse.swt.widgets.Label ? ((org.eclipse.swt.widgets.Label) hijo).getText()
					: hijo instanceof Composite ? textos((Composite) hijo) : "");
		}
		return s.toString();
	}

	/** A budget from DEPOSITO 1 to DEPOSITO 2 of 5 and 3 units, built and saved as PresupuestoInternoHelper does. */
	@SuppressWarnings("unchecked")
	private static Valor presupuesto() throws Exception {
		// Builds a budget with items of 5 of product 4001 and 3 of 4002, with deposit 4001 as
		// secondary entity, and saves it under the internal-budget operation. The returned value
		// carries the saved id.
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		ICoreManager core = context.getBean(ICoreManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Valor presupuesto = valores.crearValor(TipoValor.ID_PRESUPUESTO_INTERNO);
		presupuesto.setId(null);
		core.getGenericEntidadManager().setEntidadValor(presupuesto, session.getNodoSesion());
		presupuesto.setCodificacionNroCpbteDefault();
		presupuesto.setFechaEmision(Calendar.getInstance());
		presupuesto.setObjUsuarioCreacion(session.getUsuarioSesion());
		for (long[] pedido : new long[][] { { 4001, 5 }, { 4002, 3 } }) {
			ItemValor item = valores.addItemValor(presupuesto);
			item.setProducto(productos.findById(pedido[0]));
			item.setCantidad(BigDecimal.valueOf(pedido[1]));
		}
		// This second setEntidadValor replaces the node set above, so the saved entity is the
		// session's deposit; savesAnInternalBudgetBetweenDeposits reads it back as 3.
		core.getGenericEntidadManager().setEntidadValor(presupuesto, session.getDepositoEntidad());
		core.getGenericEntidadManager().setEntidadSecundariaValor(presupuesto,
				context.getBean("depositoManager", IDepositoManager.class).findById(4001L));
		Operacion operacion = operaciones.obtenerOperacion(
				operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_PRESUPUESTO_INTERNO), presupuesto, true);
		operaciones.getOperacionValorComprobante(operacion);
		operaciones.save(operacion);
		return presupuesto;
	}

	/**
	 * The query of movements (ConsultaMultipleDialog, ConsultaMovimientosHelper.filterByThisParameters) finds
	 * a budget by its kind of operation, its destination deposit, one of its products and today's creation date,
	 * in the node and its parents and children; another destination finds none.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void queriesTheMovementsByTheirFilters() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IDepositoManager depositos = context.getBean("depositoManager", IDepositoManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Valor presupuesto = presupuesto();
		// The search covers the session node together with its parent and child nodes.
		List<Nodo> nodos = context.getBean("nodoManager", INodoManager.class).getParentAndChildrenNodes(session.getNodoSesion());
		TipoOperacion tipo = operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_PRESUPUESTO_INTERNO);
		Calendar hoy = Calendar.getInstance(), manana = Calendar.getInstance();
		// Hour and minute are zeroed and tomorrow is one day later, so the window spans today's
		// creation date; seconds and milliseconds stay as read.
		hoy.set(Calendar.HOUR_OF_DAY, 0);
		hoy.set(Calendar.MINUTE, 0);
		manana.setTime(hoy.getTime());
		manana.add(Calendar.DAY_OF_MONTH, 1);

		// The first search filters on the budget type, destination deposit 4001 and product 4002
		// within the window. The second uses the session's own deposit as destination and no
		// product, which a budget from presupuesto never has, and must come back empty.
		List<Valor> encontrados = valores.getStockWithThisFilters(nodos, tipo, null, depositos.findById(4001L), null,
				Arrays.asList(productos.findById(4002L)), hoy.getTime(), manana.getTime(), null, null, null, null, "", "", null);
		List<Valor> ninguno = valores.getStockWithThisFilters(nodos, tipo, null, session.getDepositoEntidad(), null,
				null, hoy.getTime(), manana.getTime(), null, null, null, null, "", "", null);

		assertTrue(encontrados.stream().anyMatch(v -> v.getId().equals(presupuesto.getId())));
		assertTrue(ninguno.isEmpty());
		// the rows of its items show their quantities
		valores.initialize(presupuesto, presupuesto.getItemsValor());
		// Items are initialised first, and each movement grid row must show its item's quantity
		// unchanged.
		for (ItemValor item : presupuesto.getItemsValor()) {
			assertEquals(item.getCantidad(), new com.brinovik.ftpos.plugin.stock.model.ItemConsultaMovimientosGridRow(item, false).getCantidad());
		}
	}

	/**
	 * Ctrl+Shift+D shows each product's stock in each deposit the node sees, as
	 * StockController.consultaStockDepositos looks the deposits up and obtenerStockProductosDepositos fills each
	 * product's stock in one deposit at a time.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void showsTheStockOfEachProductInEachDeposit() throws Exception {
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		// Deposits visible from the session's deposit, plus that deposit itself; exactly three are
		// expected.
		List<Deposito> depositos = context.getBean("depositoManager", IDepositoManager.class)
				.findDepositosVisiblesMasPropio(session.getDepositoOrDefault1(), session.getNodoSesion());
		StringBuilder visto = new StringBuilder(), esperado = new StringBuilder();
		for (long id : new long[] { 4001, 4002 }) {
			Producto producto = productos.findById(id);
			for (Deposito deposito : depositos) {
				// Stock is filled one deposit at a time and compared with the stock table for that
				// deposit's code. The joined "name=stock " strings show which deposit and product
				// differ.
				productos.fillStock(producto, session.getNodoSesion(), Arrays.asList(deposito.getIdCodigo()));
				visto.append(deposito.getNombre()).append('=')
						.append(producto.getStockActual(Arrays.asList(deposito.getIdCodigo())).stripTrailingZeros().toPlainString()).append(' ');
				esperado.append(deposito.getNombre()).append('=').append(stock(deposito.getIdCodigo(), id)).append(' ');
			}
		}
		assertEquals(3, depositos.size()); // DEPOSITO 1, DEPOSITO 2 and the transit deposit
		assertEquals(esperado.toString(), visto.toString());
	}

	/**
	 * The movement the first install holds, sent from DEPOSITO 2 and waiting in transit, is offered as
	 * pending to DEPOSITO 1; received as RecibirMovimientosDepositosHelper.salvarOperacion does (579), its goods
	 * leave the transit deposit (code 12, found as geDepositoEnTransito finds it) for DEPOSITO 1, and the entry is
	 * "recibido"; one of the two ASPIRINA received short, the return (575) sends it back through transit,
	 * pending at DEPOSITO 2.
	 */
	@Test
	public void receivesAMovementFromAnotherDeposit() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		ICoreManager core = context.getBean(ICoreManager.class);
		String destino = stock(3, 4001, 4002);
		// The transit deposit is found by example as visible with code 12, and the first result is
		// taken.
		Deposito modelo = new Deposito();
		modelo.setVisible(Deposito.VisibleEnum.VISIBLE.getId());
		modelo.setCodigo("12");
		Deposito transito = context.getBean("depositoManager", IDepositoManager.class)
				.findForSearchesDepositoFull(modelo, null, session.getNodoSesion(), "id", true, 0, -1).getResults().iterator().next();
		// The seed's movement 4001 must be pending for the node before it is received.
		assertTrue(((List<?>) valores.findValoresPendientesRecibirMovimientosDepositos(session.getNodoSesion())).stream()
				.anyMatch(id -> id.toString().equals("4001")));

		Valor ingreso = valores.findById(4001L);
		valores.initialize(ingreso, ingreso.getItemsValor());
		// The receipt voucher goes from transit to the session's deposit, with no state and the
		// movement's code, and copies all of the movement's items. The movement itself joins the
		// same operation.
		Valor egreso = valores.crearValor(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_EGRESO_TRANSITO);
		core.getGenericEntidadManager().setEntidadValor(egreso, transito);
		core.getGenericEntidadManager().setEntidadSecundariaValor(egreso, session.getDepositoEntidad());
		egreso.setFechaEmision(Calendar.getInstance());
		egreso.setObjUsuarioCreacion(session.getUsuarioSesion());
		egreso.setEstado(null);
		egreso.setCodificacion(ingreso.getCodificacion());
		operaciones.copiarItems(egreso, ingreso.getItemsValor(), true, false, false);
		Operacion operacion = operaciones.obtenerOperacion(
				operaciones.getTipoOperacionManager().findById(TipoOperacion.ID_RECIBIR_MOVIMIENTOS_DEPOSITOS), egreso, true);
		operaciones.addOperacionValor(operacion, ingreso);
		// the return of the missing unit, as crearListaValoresDevolucionET builds it: out of the receiving deposit,
		// into transit, and pending at the one that sent it
		Operacion devolucion = null;
		// Each row is {value type, entity, secondary entity}: out of the receiving deposit into
		// transit, into transit from it, and back in at the movement's sending deposit. Each
		// voucher copies only the item for product 4002 and sets its quantity to 1.
		for (Object[] v : new Object[][] { { TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_DEVOLUCION_A_DEPOSITO, session.getDepositoEntidad(), transito },
				{ TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO_TRANSITO, transito, session.getDepositoEntidad() },
				{ TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO, ingreso.getEntidadSecundaria(), session.getDepositoEntidad() } }) {
			Valor valor = valores.crearValor((Long) v[0]);
			valor.setEstado(null);
			valor.setFechaEmision(Calendar.getInstance());
			valor.setObjUsuarioCreacion(session.getUsuarioSesion());
			core.getGenericEntidadManager().setEntidadValor(valor, (com.brinovik.ftweb.gestion.entidad.modelo.Entidad) v[1]);
			core.getGenericEntidadManager().setEntidadSecundariaValor(valor, (com.brinovik.ftweb.gestion.entidad.modelo.Entidad) v[2]);
			ItemValor falta = ingreso.getItemsValor().stream().filter(i -> i.getProducto().getId() == 4002L).findFirst().get();
			operaciones.copiarItems(valor, java.util.Collections.singleton(falta), true, false, false);
			valor.getItemsValor().iterator().next().setCantidad(BigDecimal.ONE);
			// The first voucher creates the return operation and is marked as its comprobante; the
			// other two join it.
			if (devolucion == null) {
				devolucion = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager()
						.findById(TipoOperacion.ID_GENERAR_MOVIMIENTO_DEVOLUCION_A_DEPOSITO), valor, true);
				operaciones.getOperacionValorComprobante(devolucion).setComprobante(true);
			} else {
				operaciones.addOperacionValor(devolucion, valor);
			}
		}
		// Deposit 2 is read just before saving and must not move, because the returned unit only
		// waits there as pending.
		String origen = stock(2, 4001, 4002);
		operaciones.save(devolucion);
		operaciones.save(operacion);

		// Transit ends with 0 of 4001 and 1 of 4002, the unit sent back. The receiving deposit
		// gains 4 of 4001 and 1 of 4002, the units received less the one returned.
		assertEquals("0|1", stock(12, 4001, 4002));
		assertEquals(moved(destino, 4, 1), stock(3, 4001, 4002));
		// the helper then loads the stock of the grid's items (of the movement as the grid loaded it) again, so their
		// "Stock Actual" shows what DEPOSITO 1 holds, and the node's deposits' total
		Valor mostrado = valores.findById(4001L);
		valores.initialize(mostrado, mostrado.getItemsValor());
		List<ItemRecibirMovimientosDepositosGridRow> filas = new ArrayList<>();
		for (ItemValor item : mostrado.getItemsValor()) {
			filas.add(new ItemRecibirMovimientosDepositosGridRow());
			filas.get(filas.size() - 1).setItemValor(item);
		}
		StockController controlador = new StockController();
		controlador.setStockManager(context.getBean("stockManager", IStockManager.class));
		controlador.setCoreManager(core);
		// actualizarStock is private, so it is called by reflection on rows built from a fresh
		// read of the movement.
		Method actualizar = RecibirMovimientosDepositosHelper.class.getDeclaredMethod("actualizarStock", List.class);
		actualizar.setAccessible(true);
		actualizar.invoke(new RecibirMovimientosDepositosHelper(controlador), filas);
		for (ItemRecibirMovimientosDepositosGridRow fila : filas) {
			long id = fila.getItemValor().getProducto().getId();
			// Each row must show the deposit's stock and the sum of current stock over all
			// deposits as "a / b", for example "5 / 12".
			assertEquals(stock(3, id) + " / " + query("select sum(stockactual)::int from stock where actual and producto = " + id),
					fila.getStockActualyAcumulado());
		}
		assertEquals(origen, stock(2, 4001, 4002));
		assertEquals(String.valueOf(EstadoValor.RECIBIDO), query("select estado from valor where id = 4001"));
		// The first pending value of type 312 must be on entity 4001 with 1 unit.
		assertEquals("4001|1", query("select v.entidad || '|' || round(i.cantidad) from valor v join item_valor i on i.valor = v.id"
				+ " where v.tipo_valor = 312 and v.estado = " + EstadoValor.PENDIENTE));
		// each of the return's vouchers takes its book's number
		assertEquals("0", query("select count(*) from operacion_valor ov join valor v on v.id = ov.valor where ov.operacion = "
				+ devolucion.getId() + " and v.codificacion !~ '^[0-9]{4}-[0-9]{8}$'"));
	}

	/**
	 * A movement counted short on receipt returns the missing units through three vouchers with items of
	 * their own; the received items the grid shows stay the movement's.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void theReturnOfAShortCountLeavesTheReceivedItemsToTheMovement() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			StockController controlador = new StockController();
			controlador.setCoreManager(context.getBean(ICoreManager.class));
			controlador.setLocalSession(session);
			controlador.setNodoManager(context.getBean("nodoManager", INodoManager.class));
			controlador.setProductoManager(context.getBean("productoManager", IProductoManager.class));
			controlador.setStockView(Fakes.open(new StockView(), new Composite(shell, SWT.NONE)));
			controlador.setItemStockView(Fakes.open(new ItemStockView(), new Composite(shell, SWT.NONE)));
			controlador.setOperacionActiva(OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS);
			IValorManager valores = context.getBean("valorManager", IValorManager.class);
			Valor ingreso = valores.findById(4001L);
			valores.initialize(ingreso, ingreso.getItemsValor());
			RecibirMovimientosDepositosGridRow movimiento = new RecibirMovimientosDepositosGridRow();
			movimiento.setValor(ingreso);
			controlador.getStockView().setStockGridRows(List.of(movimiento));
			controlador.getStockView().getStockGrid().selectRow(0);
			List<ItemRecibirMovimientosDepositosGridRow> filas = new ArrayList<>();
			for (ItemValor item : ingreso.getItemsValor()) {
				filas.add(new ItemRecibirMovimientosDepositosGridRow(item));
				// Each row's new count is its quantity less one, so every item is short by one
				// unit.
				filas.get(filas.size() - 1).setNuevoConteo(item.getCantidad().subtract(BigDecimal.ONE));
			}
			controlador.getItemStockView().setItemsInventarioGridRows(filas);
			Method devolucion = RecibirMovimientosDepositosHelper.class.getDeclaredMethod("crearListaValoresDevolucionET", Deposito.class);
			devolucion.setAccessible(true);

			// The private crearListaValoresDevolucionET is called by reflection with the receiving
			// deposit and must give three vouchers, each with one item per grid row. Every row's
			// item keeps its id and still belongs to the movement, so the vouchers hold copies.
			List<Valor> vales = (List<Valor>) devolucion.invoke(new RecibirMovimientosDepositosHelper(controlador), session.getDepositoEntidad());

			assertEquals(3, vales.size());
			for (Valor vale : vales) {
				assertEquals(filas.size(), vale.getItemsValor().size());
			}
			for (ItemRecibirMovimientosDepositosGridRow fila : filas) {
				assertTrue(fila.getItemValor().getId() != null && fila.getItemValor().getValor() == ingreso);
			}
		} finally {
			Fakes.close(shell);
		}
	}

	/**
	 * A ticket of the robot's products confirmed at the counter leaves a robot preparation event, which
	 * the interface station's background service hands to the Mach4 manager: the robot gets the dispense order
	 * of both items, and its acknowledgement marks the event informed ("I").
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void sendsTheDispenseOrderOfASaleToTheMach4Robot() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		// A sale of operation type 700 to the default client, with one unit of each product at its
		// node price and the node's VAT rate filled. Concepts are recalculated and the cash
		// payment is set to the ticket's principal before saving.
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		Valor ticket = venta.getComprobante();
		operaciones.setEntidadComprobante(venta, context.getBean(ICoreManager.class).getClienteManager().getEntidadDefault());
		for (long id : new long[] { 4001, 4002 }) {
			Producto producto = productos.findById(id);
			productos.fillPrecio(producto, session.getNodoSesion());
			productos.fillNodoPorTipoAlicuotaIva(producto, session.getNodoSesion());
			ItemValor iv = valores.addItemValor(ticket, producto);
			iv.setCantidad(BigDecimal.ONE);
			iv.setPrecioUnitario(producto.getPrecioVentaNodo());
		}
		valores.getConceptoManager().recalcularValoresConcepto(venta, ticket);
		valores.setMontoCptoPrincipal(operaciones.getFormaDePagoEfectivo(venta).getValor(), ticket.getMontoPrincipal());
		operaciones.save(Arrays.asList(venta), true, true, true, true);

		// Port 0 lets the system pick a free port. Node entry 4010 is pointed at it before the
		// manager reads pending events.
		try (ServerSocket robot = new ServerSocket(0)) {
			try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
					PreparedStatement sql = database.prepareStatement("update nodo_por_entidad set url = ? where id = 4010")) {
				sql.setString(1, "http://localhost:" + robot.getLocalPort());
				sql.executeUpdate();
			}
			AbstractPreparacionManager mach4 = context.getBean("mach4Manager", AbstractPreparacionManager.class);
			List<FacturaElectronica> eventos = mach4.obtenerPendientes();
			assertEquals(1, eventos.size());
			// emitirPreparacion runs on another thread because it blocks on the socket that this
			// thread serves.
			CompletableFuture.runAsync(() -> mach4.emitirPreparacion(eventos, new ArrayList<>()));
			try (Socket mach4Robot = robot.accept(); Reader in = new InputStreamReader(mach4Robot.getInputStream(), StandardCharsets.ISO_8859_1);
					OutputStream out = mach4Robot.getOutputStream()) {
				for (boolean dispensed = false; !dispensed;) {
					StringBuilder frame = new StringBuilder();
					// A frame ends at the char value 3, and its first char is skipped before the
					// record is read.
					for (int c = in.read(); c != 3; c = in.read()) {
						frame.append((char) c);
					}
					// the dispense order as sent: A, its order number (8), station, port, priority, articles (2), each
					// article's code (20), quantity (5), flag and id (10)
					String asked = frame.substring(1);
					AbstractDialogue answer = new StartRecoveryResponse(1, AbstractDialogue.supportedDialogues());
					// Frames before the dispense request get a start-recovery response. In the
					// request, the article count sits at chars 16 to 18 and the two codes at 18 to
					// 38 and 54 to 74. The second code starts 36 chars after the first: 20 of code
					// plus 16 of quantity, flag and id.
					if (asked.startsWith(DispenseRequest.RECORD_TYPE)) {
						assertEquals("02", asked.substring(16, 18));
						String[] codigos = { asked.substring(18, 38).trim(), asked.substring(54, 74).trim() };
						Arrays.sort(codigos);
						assertEquals("4001|4002", String.join("|", codigos));
						// The acknowledgement echoes the order number from chars 1 to 9 and ends
						// the loop.
						answer = new DispenseResponse(Integer.parseInt(asked.substring(1, 9)), 1, 1, DispenseResponse.ORDER_STATE_ACK, 0,
								new ArrayList<>());
						dispensed = true;
					}
					out.write(new Frame(answer).serialize().getBytes(StandardCharsets.ISO_8859_1));
				}
				String estado = null;
				// The event's state is polled up to 100 times, 200 ms apart (about 20 seconds),
				// until it reads I.
				for (int i = 0; i < 100 && !"I".equals(estado); i++, Thread.sleep(200)) {
					estado = query("select estado from factura_electronica where id = " + eventos.get(0).getId());
				}
				assertEquals("I", estado);
			}
		}
	}

	/**
	 * The inventory's "stock of the robot" asked while the Mach4 robot cannot be reached is dropped: asked again once
	 * the robot is up, the robot gets the request and its stock comes back.
	 */
	@Test
	public void asksTheMach4RobotForItsStockAgainOnceItCanBeReached() throws Exception {
		int puerto;
		// Opening and closing a socket on port 0 yields a free port with nothing listening, so the
		// first stock request cannot connect.
		try (ServerSocket apagado = new ServerSocket(0)) {
			puerto = apagado.getLocalPort();
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				PreparedStatement sql = database.prepareStatement("update nodo_por_entidad set url = ? where id = 4010")) {
			sql.setString(1, "http://localhost:" + puerto);
			sql.executeUpdate();
		}
		// The manager's cached entries are cleared so the new address is read from the database.
		olvidaLasDireccionesLeidas();
		Mach4Manager mach4 = context.getAutowireCapableBeanFactory().createBean(Mach4Manager.class);
		// The first request is made while nothing listens, and its callback does nothing.
		mach4.pedirStockTotal(items -> { });
		try (ServerSocket robot = new ServerSocket(puerto)) {
			// accept gives up after 10 seconds instead of hanging if no request arrives.
			robot.setSoTimeout(10000);
			CompletableFuture<List<ItemValor>> stock = new CompletableFuture<>();
			mach4.pedirStockTotal(stock::complete);
			try (Socket mach4Robot = robot.accept(); Reader in = new InputStreamReader(mach4Robot.getInputStream(), StandardCharsets.ISO_8859_1);
					OutputStream out = mach4Robot.getOutputStream()) {
				for (boolean stockAnswered = false; !stockAnswered;) {
					StringBuilder frame = new StringBuilder();
					for (int c = in.read(); c != 3; c = in.read()) {
						frame.append((char) c);
					}
					// The frame is parsed with its end char put back. Any dialogue other than the
					// stock check gets a start-recovery response; the stock check is answered with
					// one item of 30 units under code 7794001.
					AbstractDialogue asked = (AbstractDialogue) new Frame(frame.append((char) 3).toString()).getData();
					stockAnswered = asked instanceof StockCheckRequest;
					AbstractDialogue answer = stockAnswered ? new StockCheckResponse(1, "", Arrays.asList(new StockCheckResponse.StockItem("7794001", 30)))
							: new StartRecoveryResponse(1, AbstractDialogue.supportedDialogues());
					out.write(new Frame(answer).serialize().getBytes(StandardCharsets.ISO_8859_1));
				}
				// The answered code must come back as an item of product 4001 within 20 seconds.
				assertEquals(Long.valueOf(4001), stock.get(20, TimeUnit.SECONDS).get(0).getProducto().getId());
			}
		} finally {
			// Cleared again so no later test uses an entry cached while this test's port was set.
			olvidaLasDireccionesLeidas();
		}
	}

	/**
	 * The Consis robots of two rules, at two addresses: with the first one's connection ready, the second rule's
	 * dispense order goes to its own robot, with its own station.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void sendsEachRulesDispenseOrderToItsOwnConsisRobot() throws Exception {
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		context.getBean("valorManager", IValorManager.class).addItemValor(venta.getComprobante(), productos.findById(4001L)).setCantidad(BigDecimal.ONE);
		// The manager is built through Spring so its dependencies are injected; solicitarDespacho
		// is private and is invoked by reflection.
		DespachoConsisManager consis = context.getAutowireCapableBeanFactory().createBean(DespachoConsisManager.class);
		Method despacho = DespachoConsisManager.class.getDeclaredMethod("solicitarDespacho", Operacion.class, FacturaElectronica.class);
		despacho.setAccessible(true);
		try (ServerSocket uno = new ServerSocket(0); ServerSocket dos = new ServerSocket(0)) {
			// Only the second socket needs a timeout, because the second dispense must reach it
			// after init switches host, port and station.
			dos.setSoTimeout(10000);
			// init sets host, port and station. The same sale goes to robot one with station 1,
			// then, with the first connection still open, to robot two with station 2.
			consis.init("localhost", uno.getLocalPort(), 1);
			despacho.invoke(consis, venta, new FacturaElectronica());
			try (Socket robotUno = uno.accept()) {
				assertEquals(1, estacionDelDespacho(robotUno));
				consis.init("localhost", dos.getLocalPort(), 2);
				despacho.invoke(consis, venta, new FacturaElectronica());
				try (Socket robotDos = dos.accept()) {
					assertEquals(2, estacionDelDespacho(robotDos));
				}
			}
		}
	}

	/** The Consis robot's side: it opens the session and the recovery the client asks, and gives the dispense order's station. */
	private static int estacionDelDespacho(Socket robot) throws Exception {
		DataInputStream in = new DataInputStream(robot.getInputStream());
		for (int numero = 1;; numero++) {
			// Each message has a 13-byte header whose bytes 9 to 12 give the data length in
			// decimal; "0042" means 42 data bytes follow.
			byte[] cabecera = new byte[13];
			in.readFully(cabecera);
			byte[] datos = new byte[Integer.parseInt(new String(cabecera, 9, 4, StandardCharsets.ISO_8859_1))];
			in.readFully(datos);
			var pedido = new com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.Frame(
					new String(cabecera, StandardCharsets.ISO_8859_1) + new String(datos, StandardCharsets.ISO_8859_1));
			if (pedido.getData() instanceof com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.DispenseRequest despacho) {
				return despacho.getDispenserStation();
			}
			// Every other message is answered with its own type and a running number starting at
			// 1: a special-function reply or a start-recovery response. The loop ends only at a
			// dispense request.
			var respuesta = new com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.Frame(pedido.getMessageType(), numero,
					pedido.isMessageTypeSpecialFunction() ? new SpecialFunction(1, "T&S", null)
							: new com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.StartRecoveryResponse(0, ""));
			robot.getOutputStream().write(respuesta.serialize().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/** The node entries (the robot's address) that nodoPorEntidadManager keeps for hours are read again from the database. */
	private static void olvidaLasDireccionesLeidas() throws Exception {
		// The bean is a Spring proxy, so its target object is taken to reach the two private cache
		// maps, which are cleared by reflection.
		Object manager = ((Advised) context.getBean("nodoPorEntidadManager")).getTargetSource().getTarget();
		for (String cache : new String[] { "mapCaches", "mapCachesByEntityIds" }) {
			Field direcciones = NodoPorEntidadManager.class.getDeclaredField(cache);
			direcciones.setAccessible(true);
			((Map<?, ?>) direcciones.get(manager)).clear();
		}
	}

	/** The sale's product view shows the product's stock movements of the session's node from the given day on, as the product controller asks for them; none of another product. */
	@Test
	public void showsTheStockEvolutionOfAProduct() throws Exception {
		// The template is compiled in memory. The dates cover the last 60 days, formatted in the
		// default locale's medium style.
		net.sf.jasperreports.engine.JasperReport reporte = net.sf.jasperreports.engine.JasperCompileManager.compileReport(
				"002_com/src/main/bundles/com.brinovik.ftpos.service.spool/resources/rpt/evolucionStock.jrxml");
		Calendar desde = Calendar.getInstance();
		desde.add(Calendar.DAY_OF_MONTH, -60);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nodo_id", "10");
		params.put("nodo_name", "CASA_CENTRAL");
		params.put("fecDesde", java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(desde.getTime()));
		params.put("fecHasta", java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date()));
		// Products are passed as a parenthesised list: with (1) the evolution line must appear,
		// and with (777) it must not.
		for (String producto : new String[] { "(1)", "(777)" }) {
			params.put("productos", producto);
			try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "")) {
				StringBuilder texto = new StringBuilder();
				for (net.sf.jasperreports.engine.JRPrintPage pagina : net.sf.jasperreports.engine.JasperFillManager.fillReport(
						reporte, new HashMap<String, Object>(params), database).getPages()) {
					for (net.sf.jasperreports.engine.JRPrintElement e : pagina.getElements()) {
						// The texts of all printed elements are joined with a bar after each, so
						// the check finds the product name followed by the cell 3.
						texto.append(e instanceof net.sf.jasperreports.engine.JRPrintText ? ((net.sf.jasperreports.engine.JRPrintText) e).getFullText() + "|" : "");
					}
				}
				assertEquals(producto.equals("(1)"), texto.toString().contains("IBUPROFENO 400 MG X 10 COMP|3|"));
			}
		}
	}
}
