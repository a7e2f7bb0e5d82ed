package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.PerspectiveCompras;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

import com.brinovik.ftpos.stock.manager.IStockManager;

import com.brinovik.ftpos.compras.manager.IConsultaDePedidosManager;
import com.brinovik.ftpos.compras.manager.IIngresoDeFacturasManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftpos.compras.manager.IPedidoActivoManager;
import com.brinovik.ftpos.compras.manager.IRecepcionPedidoManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.web.service.client.impl.HistoricoMovimientosWebServiceClientImpl;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.util.Calendar;
import standin.ServidorCentralStandIn;
import com.brinovik.ftpos.compras.manager.IDevolucionesYReclamosManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.compras.manager.IPedidoSugeridoManager;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoDiferidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ReposicionDiferidaAsyncProvider;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionNSRUVSugerida;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftpos.valores.importador.manager.IImportadorManager;
import com.brinovik.ftpos.valores.importador.FormateadorValorGenerico;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import org.apache.commons.csv.CSVRecord;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftpos.plugin.compras.facturadigital.BusquedaComprobantesLocalesHelper;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftpos.compras.pedidos.exportadores.CompositeExport;
import com.brinovik.ftpos.compras.pedidos.exportadores.ExportDelSud;
import com.brinovik.ftpos.compras.pedidos.exportadores.IExportador;
import com.brinovik.ftpos.plugin.compras.facturadigital.FormatoFDASOPROFARMA;
import com.brinovik.ftpos.plugin.compras.facturadigital.FormatoFDDELSUD;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.commons.ws.monroe.manager.impl.MonroeWSManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorAsyncProvider;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.ValorRobotAsyncProvider;
import com.brinovik.ftpos.commons.search.valor.ValorRobotSearchGridRow;
import com.brinovik.ftpos.plugin.compras.controllers.CargaMercaderiaHelper;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.controllers.RecepcionPedidoHelper;
import com.brinovik.ftpos.plugin.compras.views.IngresoFacturaDialog;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftpos.plugin.compras.controllers.PedidoSugeridoHelper;
import com.brinovik.ftpos.plugin.compras.controllers.TratamientoFaltasHelper;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.views.ItemsValorComprasView;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftweb.app.webservices.StockProductoSucursal;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.parametro.manager.IParametroProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The purchasing perspective against a database of its own (ftpos_test_compras) made from the shipped
 * schema and seed, logged in as ADMIN on PUESTO 1. Needs the server of ./pos.sh db (-Dftpos.test.db or FTPOS_TEST_DB).
 */
public class ComprasDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_test_compras";

	private static ClassPathXmlApplicationContext context;
	private static HttpServer central;

	@BeforeClass
	public static void logsIn() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
			// the central server (its stand-in) of the products' history
			central = ServidorCentralStandIn.start(0, Files.createTempDirectory("central").toFile());
			sql.execute("UPDATE parametro SET valor = 'http://localhost:" + central.getAddress().getPort() + "/' WHERE id = 6001");
		}
		System.setProperty("key", Application.getCryptedKey("org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
	}

	@AfterClass
	public static void logsOff() {
		if (context != null) {
			context.close();
		}
		if (central != null) {
			central.stop(0);
		}
		System.clearProperty("key");
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = ComprasDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}

	/** ADMIN may open the perspective and each of its operations, which the provider offers in OperacionCompras' order. */
	/**
	 * A distributor's invoice file (Farmar, the format of FD DEL SUD) read by the third parties' values importer
	 * as ftpos-context.xml makes it: an invoice of its number, in the default currency.
	 */
	@Test
	public void readsAThirdPartysInvoiceFile() throws Exception {
		String archivo = String.join("\n", String.join("\t", "C", "000123", "A", "00012000045", "Farmacia Sur", "OP1", "R1", "10000",
				"500", "2100", "0", "300", "12900", "15032024", "P77", "X", "AUT99", "16032024", "20123456789", "Y", "Z"),
				String.join("\t", "D", "000123", "X", "00012000045", "X", "X", "0000779", "IBUPROFENO", "X", "X", "X", "Gravado (IVA 21%)", "2",
						"1550", "X", "3100", "00000000000000000000") + "\t", "I\t7962\t300") + "\n";
		Map<Valor, List<String>> valores = context.getBean("importadorManager", IImportadorManager.class).obtenerValoresPorTipoFormato(
				new java.io.ByteArrayInputStream(archivo.getBytes(StandardCharsets.UTF_8)), new TipoFormato(TipoFormato.FACDIG_DELSUD));
		assertEquals(1, valores.size());
		Factura factura = (Factura) valores.keySet().iterator().next();
		assertEquals("0001-000045", factura.getCodigoExterno());
		assertTrue(factura.getMoneda() != null);
		// its line of a code no product has is kept on PND VARIOS
		assertEquals(Long.valueOf(Producto.ID_PND_VARIOS), factura.getItemsValor().iterator().next().getProducto().getId());
	}

	/**
	 * Cafabo's and Farmalink's files, as the importer reads them: a collection becomes a settlement of an insurer
	 * (kind 11) with the file's amounts as its concepts, a presentation a presentation without prescriptions (140) with its own.
	 */
	@Test
	public void readsTheCafaboAndFarmalinkFiles() throws Exception {
		IImportadorManager importador = context.getBean("importadorManager", IImportadorManager.class);
		String cobro = "OS77;9001;0001-00009001;15/03/2024;001;10;2;0;0;0;0;0;0;0;0;0;0;1500.50;1488.50;C;16/03/2024;LIQ;0\n";
		Map<Valor, List<String>> cobros = importador.obtenerValoresPorTipoFormato(
				new java.io.ByteArrayInputStream(cobro.getBytes(StandardCharsets.UTF_8)), new TipoFormato(TipoFormato.COBROS_CAFABO));
		Valor liquidacion = cobros.keySet().iterator().next();
		assertEquals(Long.valueOf(11), liquidacion.getTipoValor().getId());
		assertEquals("0001-00009001|1500.50", liquidacion.getCodificacion() + "|" + liquidacion.getMontoPrincipal());
		assertEquals(15, liquidacion.getValoresConcepto().size());
		String presentacion = "123;OS77;OSDE;210;OSDE 210;15/03/2024;001;CASA_CENTRAL;30546741636;900.00;1000.00;100.00;P55;P;A;2;12 u.\n";
		Map<Valor, List<String>> presentaciones = importador.obtenerValoresPorTipoFormato(
				new java.io.ByteArrayInputStream(presentacion.getBytes(StandardCharsets.UTF_8)), new TipoFormato(TipoFormato.PRESENTACIONES_CAFABO));
		Valor sinReceta = presentaciones.keySet().iterator().next();
		assertEquals(Long.valueOf(140), sinReceta.getTipoValor().getId());
		assertEquals("123-A/2|900.00", sinReceta.getCodificacion() + "|" + sinReceta.getMontoPrincipal());
		List<String> conceptos = new ArrayList<>();
		for (ValorConcepto concepto : sinReceta.getValoresConcepto()) {
			conceptos.add(concepto.getSubTipoValorCpto().getId() + "=" + concepto.getMonto());
		}
		Collections.sort(conceptos);
		assertEquals("[1111=1000.00, 1152=900.00, 1153=12.00, 5140=100.00]", conceptos.toString());
		// Farmalink's recovery notes (a sheet, a header row) are notes of kind 128 of the supplier of their CUIT, received at the
		// node and of the insurer that the receiver's code names (kind of relation 47)
		org.apache.poi.xssf.usermodel.XSSFWorkbook libro = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet hoja = libro.createSheet();
		String[] fila = {"NR", "0001-00000555", "350.00", "15/03/2024", "MONROE", "OSDE", "CASA CENTRAL", "", "", "", "OSDE 210", "77", "", "", "", "",
				"30500000025", "", "-"};
		for (int r = 0; r < 2; r++) {
			org.apache.poi.ss.usermodel.Row row = hoja.createRow(r);
			for (int c = 0; c < fila.length; c++) {
				row.createCell(c).setCellValue(r == 0 ? "C" + c : fila[c]);
			}
		}
		java.io.ByteArrayOutputStream xlsx = new java.io.ByteArrayOutputStream();
		libro.write(xlsx);
		Map<Valor, List<String>> notas = importador.obtenerValoresPorTipoFormato(new java.io.ByteArrayInputStream(xlsx.toByteArray()),
				new TipoFormato(TipoFormato.FARMALINK_ADESFA_20));
		Valor nota = notas.keySet().iterator().next();
		assertEquals(Long.valueOf(128), nota.getTipoValor().getId());
		assertEquals("0001-00000555|350.00|[]|CASA_CENTRAL|MONROE AMERICANA SA|OSDE", nota.getCodificacion() + "|" + nota.getMontoPrincipal() + "|"
				+ notas.get(nota) + "|" + nota.getNodoCreacion().getNombre() + "|" + nota.getEntidad().getNombre() + "|" + nota.getEntidadSecundaria().getNombre());
	}

	/** A Farmalink recovery note whose emission date is a date cell and whose CUIT and code are number cells reads them as typed. */
	@Test
	public void readsFarmalinksDateAndNumberCellsAsTyped() throws Exception {
		org.apache.poi.xssf.usermodel.XSSFWorkbook libro = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet hoja = libro.createSheet();
		String[] fila = {"NR", "0001-00000556", "350.00", "", "MONROE", "OSDE", "CASA CENTRAL", "", "", "", "OSDE 210", "", "", "", "", "", "", "", "-"};
		org.apache.poi.ss.usermodel.Row cabecera = hoja.createRow(0);
		org.apache.poi.ss.usermodel.Row row = hoja.createRow(1);
		for (int c = 0; c < fila.length; c++) {
			cabecera.createCell(c).setCellValue("C" + c);
			row.createCell(c).setCellValue(fila[c]);
		}
		org.apache.poi.ss.usermodel.CellStyle fecha = libro.createCellStyle();
		fecha.setDataFormat(libro.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
		row.getCell(3).setCellValue(new java.util.GregorianCalendar(2024, java.util.Calendar.MARCH, 15));
		row.getCell(3).setCellStyle(fecha);
		row.getCell(11).setCellValue(77);
		row.getCell(16).setCellValue(30500000025d);
		java.io.ByteArrayOutputStream xlsx = new java.io.ByteArrayOutputStream();
		libro.write(xlsx);
		Map<Valor, List<String>> notas = context.getBean("importadorManager", IImportadorManager.class).obtenerValoresPorTipoFormato(
				new java.io.ByteArrayInputStream(xlsx.toByteArray()), new TipoFormato(TipoFormato.FARMALINK_ADESFA_20));
		Valor nota = notas.keySet().iterator().next();
		assertEquals("[]", notas.get(nota).toString());
		assertEquals("15/03/2024|MONROE AMERICANA SA|OSDE", new java.text.SimpleDateFormat("dd/MM/yyyy").format(nota.getFechaEmision().getTime())
				+ "|" + nota.getEntidad().getNombre() + "|" + nota.getEntidadSecundaria().getNombre());
	}

	/** Cafabo's sale invoice (a header line, then its concept line) is worth its quantity times its unit price. */
	@Test
	public void readsCafabosSaleInvoiceAtItsQuantityTimesItsPrice() throws Exception {
		String archivo = "15;C77;FARMACIA NORTE;RI;CUIT;30500000025;FC;0001;CALLE 12 LA PLATA;a@b.ar;2024-03-15;0001\n1;3;GASTOS;100.00;5\n";
		Map<Valor, List<String>> valores = context.getBean("importadorManager", IImportadorManager.class).obtenerValoresPorTipoFormato(
				new java.io.ByteArrayInputStream(archivo.getBytes(StandardCharsets.UTF_8)), new TipoFormato(TipoFormato.FACTURA_VENTA_CAFABO));
		Valor factura = valores.keySet().iterator().next();
		assertEquals(0, new BigDecimal("300").compareTo(factura.getMontoPrincipal()));
		assertEquals(0, new BigDecimal("300").compareTo(factura.getItemsValor().iterator().next().getMonto()));
	}

	/** A format that keeps the importer's own reading of its csv makes a value of each of its lines. */
	@Test
	public void readsAValueFromEachLineOfACsvFile() throws Exception {
		FormateadorValorGenerico formato = new FormateadorValorGenerico(
				new java.io.ByteArrayInputStream("1,A\n2,B\n3,C\n".getBytes(StandardCharsets.UTF_8)), null) {
			@Override
			protected ValorGenerico obtenerValor(CSVRecord record) {
				return new ValorGenerico() { { codificacion = record.get(0); } };
			}

			@Override
			public Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valores) {
				return null;
			}
		};
		List<String> codificaciones = new ArrayList<>();
		for (ValorGenerico valor : formato.procesarArchivo()) {
			codificaciones.add(valor.getCodificacion());
		}
		assertEquals("[1, 2, 3]", codificaciones.toString());
	}

	/**
	 * An ACOFAR file of card batches, read for its ente validador (format 53): its lines of the same batch, card and
	 * instalments make one batch, of the card the ente validador names so (a card the batch's kind allows) and the node
	 * its member code is; a batch of a member no node is is told so.
	 */
	@Test
	public void importsTheCardBatchesOfAnAcofarFile() throws Exception {
		String archivo = String.join("\n",
				"Co;4521;T01;15/03/2024;15/03/2024;101;VISA;C;COM1;15/03/2024;10:00;1;A1;100.00;1;4509",
				"Co;4521;T01;15/03/2024;15/03/2024;101;VISA;C;COM1;15/03/2024;10:05;2;A2;50.00;1;4509",
				"Co;4521;T01;15/03/2024;15/03/2024;101;MASTERCARD;C;COM1;15/03/2024;10:10;3;A3;80.00;1;5411",
				"Co;4521;T01;15/03/2024;15/03/2024;102;VISA;C;COM1;15/03/2024;11:00;4;A4;30.00;3;4509",
				"Co;9999;T01;15/03/2024;15/03/2024;103;VISA;C;COM1;15/03/2024;12:00;5;A5;20.00;1;4509") + "\n";
		com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad acofar =
				context.getBean(INodoPorEntidadManager.class).findById(52500L);
		Map<com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote, List<String>> lotes = context.getBean(
				com.brinovik.ftpos.lote.manager.ILoteTarjetaManager.class).obtenerValoresLote(
				new java.io.ByteArrayInputStream(archivo.getBytes(StandardCharsets.UTF_8)), acofar);
		List<String> leidos = new ArrayList<>();
		for (Map.Entry<com.brinovik.ftpos.operaciones.liquidaciones.modelo.Lote, List<String>> lote : lotes.entrySet()) {
			leidos.add(lote.getKey().getCodigoExterno() + "|" + lote.getKey().getMontoPrincipal() + "|" + (lote.getKey().getNodoCreacion() == null
					? "" : lote.getKey().getNodoCreacion().getNombre()) + "|" + lote.getKey().getSubTipoValor().getId() + "|" + lote.getValue());
			assertTrue(context.getBean("valorManager", IValorManager.class).permiteTipoEntidad(lote.getKey().getTipoValor(),
					lote.getKey().getEntidadHeavy().getTipoEntidad()));
		}
		Collections.sort(leidos);
		assertEquals("[ACO101T01-7001-VISA-1-20240315|150.00|CASA_CENTRAL|52500|[], ACO101T01-7002-MASTERCARD-1-20240315|80.00|CASA_CENTRAL|52500|[],"
				+ " ACO102T01-7001-VISA-3-20240315|30.00|CASA_CENTRAL|52500|[], ACO103T01-7001-VISA-1-20240315|20.00||52500|[No se pudo obtener el"
				+ " Nodo Creación del código '9999' configurado para el Ente Validador 'LOTES ACOFAR']]", leidos.toString());
	}

	@Test
	public void offersEachOperationOfThePerspective() throws Exception {
		assertTrue(IdentifyController.isAuthorized(PerspectiveCompras.ID));
		TipoOperacionProvider provider = new TipoOperacionProvider() { };
		provider.setTipoOperacionManager(context.getBean("tipoOperacionManager", ITipoOperacionManager.class));
		List<Long> ids = new ArrayList<>();
		for (OperacionCompras operacion : OperacionCompras.values()) {
			assertTrue(operacion.getSegKey(), IdentifyController.isAuthorized(operacion.getSegKey()));
			ids.add(operacion.getId());
		}
		provider.setOperaciones(ids);
		provider.init();
		List<Long> ofrecidas = new ArrayList<>();
		for (TipoOperacion tipo : provider.getTiposOperaciones()) {
			ofrecidas.add(tipo.getId());
		}
		assertEquals(ids, ofrecidas);
	}

	/** The suggested order counts the orders still to be received (DEL SUD's 4 IBUPROFENO) as stock to come. */
	@Test
	public void countsThePendingOrdersAsStockToCome() throws Exception {
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		IStockManager stock = context.getBean("stockManager", IStockManager.class);
		assertEquals(0, new BigDecimal(4).compareTo(stock.computeStockPending(Arrays.asList(1L, 3L), session.getNodoSesion()).get(1L)));
	}

	/**
	 * For a product not replenished by its sales: 3 vales and 2 encargos against a stock of 8 ask for none, and
	 * against a stock of -2 ask for the 5 committed, as the rule's text explains.
	 */
	@Test
	public void suggestsOnlyTheCommitmentTheStockDoesNotCover() throws Exception {
		TipoReposicionNSRUVSugerida regla = new TipoReposicionNSRUVSugerida();
		BigDecimal cubierto = regla.resolveCantidadSugerida(BigDecimal.ZERO, new BigDecimal(3), new BigDecimal(2), BigDecimal.ZERO,
				new BigDecimal(8), null, null, null, null, null, null);
		BigDecimal negativo = regla.resolveCantidadSugerida(BigDecimal.ZERO, new BigDecimal(3), new BigDecimal(2), BigDecimal.ZERO,
				new BigDecimal(-2), null, null, null, null, null, null);
		assertEquals(0, BigDecimal.ZERO.compareTo(cubierto));
		assertEquals(0, new BigDecimal(5).compareTo(negativo));
	}

	/** The active orders of a supplier (MONROE's two); none of a supplier without one (DEL SUD's is pending). */
	@Test
	public void listsTheActiveOrdersOfASupplier() throws Exception {
		IPedidoActivoManager pedidos = context.getBean("pedidoActivoManager", IPedidoActivoManager.class);
		List<Pedido> monroe = pedidos.getPedidos("3002");
		assertEquals(2, monroe.size());
		assertTrue(Arrays.asList(monroe.get(0).getId(), monroe.get(1).getId()).containsAll(Arrays.asList(3011L, 25010L)));
		for (Pedido otro : pedidos.getPedidos("3001")) {
			assertFalse(Arrays.asList(3011L, 25010L).contains(otro.getId()));
		}
	}

	/** The suppliers offered for the stock query are those with a stock-query ente validador (MONROE's WS MONROE). */
	@Test
	public void offersTheSuppliersWithAStockService() throws Exception {
		IProveedorManager proveedores = context.getBean("proveedorManager", IProveedorManager.class);
		List<EntidadThin> conServicio = proveedores.findProveedoresConsultaStock();
		assertEquals(1, conServicio.size());
		assertEquals(Long.valueOf(3002), conServicio.get(0).getId());
		assertEquals(Long.valueOf(25001), proveedores.getEnteValidadorConsultaStock(conServicio.get(0)).getId());
	}

	/** The supplier search given the manager alone (ProveedorSearchDialog's shortest constructor) lists DEL SUD. */
	@Test
	public void searchesTheSuppliersGivenTheirManagerAlone() throws Exception {
		ProveedorAsyncProvider busqueda = new ProveedorAsyncProvider(context.getBean("proveedorManager", IProveedorManager.class));
		busqueda.getFilter().setTextFilter("DEL");
		List<ProveedorSearchGridRow> filas = busqueda.search();
		assertTrue(filas.stream().anyMatch(fila -> "3001".equals(fila.getCodigo())));
	}

	/**
	 * DEL SUD's orders pending reception are listed; its order 25100 of which only the 3 IBUPROFENO came, without
	 * invoice, is received (74) when the PARACETAMOL not received is a shortfall, received in part (93) when it is left
	 * pending for another reception.
	 */
	@Test
	public void receivesAnOrderWithAShortfall() throws Exception {
		IRecepcionPedidoManager recepcion = context.getBean("recepcionPedidoManager", IRecepcionPedidoManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		Pedido pedido = null;
		for (Pedido pendiente : recepcion.getPedidos("3001")) {
			if (pendiente.getId().equals(25100L)) {
				pedido = pendiente;
			}
		}
		valores.initialize(pedido, pedido.getItemsValor());
		List<ItemPedido> recibidos = new ArrayList<>();
		for (ItemPedido item : pedido.getItemsPedido()) {
			valores.fillItemValorPedido(item);
			if (item.getProducto().getId().equals(1L)) {
				item.setCantidadRecibida(new BigDecimal(3));
				recibidos.add(item);
			}
		}
		Map<Pedido, EstadoValor> estados = new HashMap<>();
		recepcion.calcularEstadoTotalOParcial(Arrays.asList(pedido), recibidos, Collections.<ItemPedido>emptyList(), false, estados);
		assertEquals(EstadoValor.RECIBIDO_SIN_FACTURA, estados.get(pedido).getId());
		recepcion.calcularEstadoTotalOParcial(Arrays.asList(pedido), recibidos, Collections.<ItemPedido>emptyList(), true, estados);
		assertEquals(EstadoValor.RECIBIDO_PMENTE_SIN_FACTURA, estados.get(pedido).getId());
	}

	/**
	 * An item invoiced 10, not received, with 20 to receive, split leaving pending only what came without invoice,
	 * keeps no invoiced unit and moves the 10 invoiced to its new line.
	 */
	@Test
	public void splitsAnInvoicedItemNotReceivedWithoutNegativeQuantities() {
		ItemPedido item = new ItemPedido(), nuevo = new ItemPedido();
		item.setItemValorPedido(new ItemValorPedido(item));
		nuevo.setItemValorPedido(new ItemValorPedido(nuevo));
		item.setCantidad(new BigDecimal(20));
		item.setCantidadARecibir(new BigDecimal(20));
		item.setCantidadFacturada(new BigDecimal(10));
		item.partirCantidades(nuevo, false, true);
		assertEquals(0, item.getCantidadFacturada().signum());
		assertEquals(new BigDecimal(10), nuevo.getCantidadFacturada());
	}

	/** The orders' query by supplier and state: DEL SUD's order pending without shortfalls (25100). */
	@Test
	public void queriesTheOrdersOfASupplierInAState() throws Exception {
		IConsultaDePedidosManager consulta = context.getBean("consultaDePedidosManager", IConsultaDePedidosManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		EstadoValor pendiente = context.getBean("coreManager", com.brinovik.ftpos.core.manager.ICoreManager.class)
				.getEstadoValorManager().findById(EstadoValor.PENDIENTE_SIN_FALTAS);
		List<Long> ids = new ArrayList<>();
		for (Valor pedido : consulta.getPedidosWithThisFilters(Arrays.asList(3001L), null, pendiente, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null, null)) {
			ids.add(pedido.getId());
		}
		assertEquals(Arrays.asList(25100L), ids);
	}

	/**
	 * MONROE's order received without invoice is offered for its invoice; entered (229) as an invoice A of
	 * 3190 it is saved with the order received (15) and its items invoiced by it.
	 */
	@Test
	public void entersTheInvoiceOfAReceivedOrder() throws Exception {
		IIngresoDeFacturasManager ingreso = context.getBean("ingresoDeFacturasManager", IIngresoDeFacturasManager.class);
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		List<Pedido> aFacturar = ingreso.getPedidoIngreso();
		assertEquals(1, aFacturar.size());
		Pedido pedido = aFacturar.get(0);
		assertEquals(Long.valueOf(25140), pedido.getId());
		Factura factura = (Factura) core.getValorManager().crearValor(core.getValorManager().getSubTipoValorManager().findById(25110L));
		core.getGenericEntidadManager().setEntidadValor(factura, pedido.getEntidad());
		factura.setLetraFactura("A");
		factura.setCodificacion("0002-00012345");
		core.getConceptoManager().fillValoresConcepto(factura);
		for (ValorConcepto concepto : factura.getValoresConcepto()) {
			concepto.setLock(true);
			concepto.setMonto(new BigDecimal("3190.00"));
		}
		core.getConceptoManager().recalcularValoresConcepto(factura);
		Operacion operacion = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(229L), factura, true);
		operaciones.addOperacionValor(operacion, pedido).setEstado(core.getEstadoValorManager().findById(EstadoValor.RECIBIDO));
		operaciones.save(operacion);
		assertEquals("15", query("SELECT estado FROM valor WHERE id = 25140"));
		assertEquals("3190.0000", query("SELECT monto_principal FROM valor WHERE codificacion = '0002-00012345' AND tipo_valor = 98"));
	}

	/**
	 * A product's purchases and sales of this month from the central server's statistics (IBUPROFENO bought 4,
	 * sold 6), and its stock in each deposit of the node (AMOXICILINA: 40 in DEPOSITO 1, 12 in DEPOSITO 2).
	 */
	@Test
	public void readsAProductsHistoryAndItsStockInEachDeposit() throws Exception {
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		INodoManager nodos = context.getBean("nodoManager", INodoManager.class);
		HistoricoMovimientosWebServiceClientImpl historico = new HistoricoMovimientosWebServiceClientImpl(session);
		historico.setNodoManager(nodos);
		Calendar hoy = Calendar.getInstance();
		String mes = String.format("%04d%02d", hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH) + 1);
		Map<String, Map<Long, Map<String, Integer>>> meses = historico.executeAPI(Arrays.asList(1L, 3L), hoy.getTime(), hoy.getTime());
		assertEquals(Integer.valueOf(4), meses.get("C").get(1L).get(mes));
		assertEquals(Integer.valueOf(6), meses.get("V").get(1L).get(mes));
		assertEquals(Integer.valueOf(3), meses.get("V").get(3L).get(mes));
		@SuppressWarnings("unchecked")
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Producto amoxicilina = productos.findById(4001L);
		for (short deposito : new short[] { 3, 2 }) {
			productos.fillStock(amoxicilina, nodos.getNodoSesion(), Arrays.asList(deposito));
			assertEquals(deposito == 3 ? 40 : 12, amoxicilina.getStockActual(Arrays.asList(deposito)).intValue());
		}
	}

	/**
	 * A return of 2 IBUPROFENO to DEL SUD entered pending (304) takes its voucher book's number and is
	 * "pendiente"; confirmed (302) it is "ingresado", and the query of DEL SUD's returns lists it.
	 */
	@Test
	public void entersAPendingReturnAndConfirmsIt() throws Exception {
		IDevolucionesYReclamosManager reclamos = context.getBean("devolucionesYReclamosManager", IDevolucionesYReclamosManager.class);
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		EntidadThin delSud = context.getBean("proveedorManager", IProveedorManager.class).findById(3001L);
		@SuppressWarnings("unchecked")
		Producto ibuprofeno = (Producto) context.getBean("productoManager", IProductoManager.class).findById(1L);
		SubTipoValor vencidos = core.getValorManager().getSubTipoValorManager().findById(25510L);
		Valor devolucion = reclamos.crearNuevoReclamoManual(delSud, ibuprofeno, vencidos, false, null, Calendar.getInstance(),
				new BigDecimal(2), new BigDecimal(880), new BigDecimal(1760), "Vencen en enero");
		operaciones.save(operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(304L), devolucion));
		assertEquals("71", query("SELECT estado FROM valor WHERE id = " + devolucion.getId()));
		assertTrue(devolucion.getCodificacion().matches("\\d{4}-\\d{8}"));
		operaciones.save(operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(302L), devolucion));
		assertEquals("4", query("SELECT estado FROM valor WHERE id = " + devolucion.getId()));
		List<Long> ids = new ArrayList<>();
		for (Valor v : reclamos.getReclamosWithThisFilters(Arrays.asList(3001L), null, Arrays.asList(4L), null, null, null, vencidos, null)) {
			ids.add(v.getId());
		}
		assertEquals(Arrays.asList(devolucion.getId()), ids);
	}

	/**
	 * 3 ALCOHOL EN GEL of the suggested order deferred with an observation, as the deferred replenishment saves
	 * them into MONROE's deferred order (97), are listed by it with their supplier, observation and who deferred them.
	 */
	@Test
	public void defersAnItemToItsSuppliersDeferredOrder() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IProveedorManager proveedores = context.getBean("proveedorManager", IProveedorManager.class);
		TipoValor diferido = core.getValorManager().getTipoValorManager().findById(TipoValor.ID_PEDIDO_DIFERIDO);
		Valor pedido = core.getValorManager().crearValor(diferido);
		pedido.setCodificacion("PEDIDO DIFERIDO");
		pedido.setEstado(new EstadoValor(EstadoValor.INGRESADO));
		pedido.setEntidadThin(proveedores.findById(3002L));
		ItemValor item = core.getItemValorManager().crearItemValor(diferido);
		@SuppressWarnings("unchecked")
		Producto alcohol = (Producto) context.getBean("productoManager", IProductoManager.class).findById(3L);
		item.setProducto(alcohol);
		item.setCantidad(new BigDecimal(3));
		item.setObservacion("Esperar oferta de enero");
		CommonDataProvider.getInstance().setCommonData(item);
		item.updateItemValorPedido().setOrigen("Reposicion Sugerida");
		pedido.addItemValor(item);
		core.getValorManager().save(pedido, true, false, true);
		List<ItemPedidoDiferidoGridRow> filas = new ReposicionDiferidaAsyncProvider(
				context.getBean("pedidoSugeridoManager", IPedidoSugeridoManager.class), core.getValorManager(), proveedores).search();
		assertEquals(1, filas.size());
		assertEquals("ALCOHOL EN GEL 250 ML", filas.get(0).getNombreProducto());
		assertEquals("MONROE", filas.get(0).getProveedorNombre());
		assertEquals("Esperar oferta de enero", filas.get(0).getObservaciones());
		assertEquals("ADMIN", filas.get(0).getUsuarioCreacion());
	}

	/**
	 * Receiving DEL SUD's order 25100, the supplier's vouchers entered at the node and still usable for it are
	 * listed: its two digital invoices A 0003-00000501 and 0003-00000502.
	 */
	@Test
	public void listsTheSuppliersLocalDigitalVouchers() throws Exception {
		ILocalSession session = context.getBean(IdentifyController.class).getLocalSession();
		Pedido pedido = null;
		for (Pedido pendiente : context.getBean("recepcionPedidoManager", IRecepcionPedidoManager.class).getPedidos("3001")) {
			if (pendiente.getId().equals(25100L)) {
				pedido = pendiente;
			}
		}
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		BusquedaComprobantesLocalesHelper locales = new BusquedaComprobantesLocalesHelper(core, session, null, pedido);
		List<String> comprobantes = new ArrayList<>();
		for (SubTipoValor subtipo : BusquedaComprobantesLocalesHelper.obtenerSubTiposValor(core, 248L, 229L, 608L)) {
			for (OperacionValor local : locales.obtenerComprobantesPendientes(subtipo, Boolean.TRUE, null, null)) {
				comprobantes.add(local.getValor().getLetraFactura() + " " + local.getValor().getCodificacion());
			}
		}
		Collections.sort(comprobantes);
		assertEquals(Arrays.asList("A 0003-00000501", "A 0003-00000502"), comprobantes);
	}

	/**
	 * DEL SUD's claim for 1 IBUPROFENO printed as text (F11, TXT) with the claims' template: a line per claimed
	 * product, built on a voucher of the claims' kind as the report makes it.
	 */
	@Test
	public void rendersTheClaimsTextReport() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IDevolucionesYReclamosManager reclamos = context.getBean("devolucionesYReclamosManager", IDevolucionesYReclamosManager.class);
		Valor reclamo = reclamos.getReclamosWithThisFilters(Arrays.asList(3001L), null, Arrays.asList(4L), null, null, null,
				core.getValorManager().getSubTipoValorManager().findById(25150L), null).get(0);
		core.getValorManager().initialize(reclamo, reclamo.getItemsValor());
		Operacion reporte = new Operacion();
		reporte.addOperacionValor(core.getValorManager().crearValor(reclamo.getTipoValor().getId()), true);
		reporte.getComprobante().setOrden("1");
		for (ItemValor item : reclamo.getItemsValor()) {
			core.getValorManager().addItemValor(reporte.getComprobante(), item.getProducto()).copyPropertiesFrom(item);
		}
		@SuppressWarnings("unchecked")
		Plantilla plantilla = ((IBasicReadOnlyManager<Plantilla>) context.getBean("plantillaManager")).findById(25530L);
		assertEquals("Ibuprofeno 400 mg, 10 comprimidos x 1 $ 880",
				TemplateUtil.render(plantilla, new OperacionAdapter(reporte, core).getOperacionValorComprobante(), null, null).trim());
	}

	/**
	 * DEL SUD's active order 25545 to send by file is written in the format of its ente validador of order
	 * generation (PEDIDOS DEL SUD, format 7): a line per product with its code at the wholesaler, units and barcode; the
	 * wholesaler's answer is read back: 10 AMOXICILINA served, 2 of the 6 ASPIRINA lacking (a shortfall), which are
	 * asked again while the 4 served are to be received.
	 */
	@Test
	public void exportsAnOrderInTheWholesalersFormatAndReadsItsAnswer() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		Pedido pedido = null;
		for (Pedido activo : context.getBean("pedidoActivoManager", IPedidoActivoManager.class).getPedidos("3001")) {
			if (activo.getId().equals(25545L)) {
				pedido = activo;
			}
		}
		core.getValorManager().initialize(pedido, pedido.getItemsValor());
		StringBuffer errores = new StringBuffer();
		CompositeExport export = IExportador.getCompositeExportParaPedido(pedido, core, errores, context.getBean("proveedorManager",
				IProveedorManager.class).getServicioGeneracionPedidosAProveedor(pedido.getEntidad()));
		IExportador delSud = IExportador.getInstance(export);
		assertTrue(delSud instanceof ExportDelSud);
		String[] lineas = delSud.generarContenidoArchivo(export, new StringBuilder()).split("\r\n");
		assertEquals(2, lineas.length);
		assertTrue(lineas[0], lineas[0].matches("Amoxicilina 500 mg, 16 capsula,4001     ,0010,         ,0000007794001"));
		List<ItemValor> respuesta = delSud.extractData(Arrays.asList("R       7794001                                  0010 ",
				"R       7794002                                  0002D"), export);
		assertEquals("R", respuesta.get(0).getCodigoRta());
		assertEquals("F", respuesta.get(1).getCodigoRta());
		ItemPedido aspirina = pedido.getItemsPedido().stream().filter(i -> i.getProducto().getId().equals(4002L)).findFirst().get();
		delSud.ajustarItemOriginal(aspirina, respuesta.get(1));
		assertEquals(0, new BigDecimal(2).compareTo(aspirina.getCantidadPendienteDeRecibir()));
		assertEquals(0, new BigDecimal(4).compareTo(aspirina.getCantidadARecibir()));
		// As a full answer, AMOXICILINA named by one of its two barcodes is served, not lacking.
		context.getBean("pedidoActivoManager", IPedidoActivoManager.class).actualizarPedidoConRespuesta(true, export);
		ItemPedido amoxicilina = pedido.getItemsPedido().stream().filter(i -> i.getProducto().getId().equals(4001L)).findFirst().get();
		assertEquals(0, BigDecimal.TEN.compareTo(amoxicilina.getCantidadARecibir()));
		assertEquals("R", amoxicilina.getCodigoRta());
	}

	/**
	 * SUCURSAL NORTE, a supplier that is a node with no entry at CASA_CENTRAL, has no service of order
	 * generation, so its order 27021 by file is refused with the program's message.
	 */
	@Test
	public void refusesTheOrderFileOfABranchWithNoEnteValidador() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IProveedorManager proveedores = context.getBean("proveedorManager", IProveedorManager.class);
		Pedido pedido = null;
		for (Pedido activo : context.getBean("pedidoActivoManager", IPedidoActivoManager.class).getPedidos("27012")) {
			if (activo.getId().equals(27021L)) {
				pedido = activo;
			}
		}
		StringBuffer errores = new StringBuffer();
		assertEquals(null, IExportador.getCompositeExportParaPedido(pedido, core, errores, proveedores.getServicioGeneracionPedidosAProveedor(pedido.getEntidad())));
		assertEquals("El Proveedor SUCURSAL NORTE (PROVEEDOR) no tiene configurada una Entidad Validadora", errores.toString());
	}

	/**
	 * DEL SUD's digital invoice file (its format: tab-separated, amounts in cents) is read into the invoice A
	 * 0003-00000777 to DEL SUD with its CAE, 3 IBUPROFENO at 880 and 4 PARACETAMOL at 590.
	 */
	@Test
	public void readsASuppliersDigitalInvoiceFile() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		EntidadThin delSud = context.getBean("proveedorManager", IProveedorManager.class).findById(3001L);
		Operacion operacion;
		try (BufferedReader archivo = new BufferedReader(new InputStreamReader(
				ComprasDatabaseTest.class.getResourceAsStream("/facturadigital/delsud-0003A00000777.txt"), StandardCharsets.UTF_8))) {
			operacion = new FormatoFDDELSUD(core, delSud).procesarArchivoFD(archivo);
		}
		Factura factura = (Factura) operacion.getComprobante();
		assertEquals("0003-00000777", factura.getCodificacion());
		assertEquals("A", factura.getLetraFactura());
		List<String> items = new ArrayList<>();
		for (com.brinovik.ftpos.valores.modelo.ItemValor item : factura.getItemsValor()) {
			items.add(item.getProducto().getId() + " x " + item.getCantidad().intValue() + " $ " + item.getPrecioUnitario().intValue());
		}
		Collections.sort(items);
		assertEquals(Arrays.asList("1 x 3 $ 880", "2 x 4 $ 590"), items);
	}

	/**
	 * A digital invoice file that cannot be read whole gives no invoice, as one of a wrong format gives none (the
	 * import then reports the mistake): DEL SUD's file with a line of no quantity, and ASOPROFARMA's with no footer
	 * (their headers alone were entered).
	 */
	@Test
	public void entersNoDigitalInvoiceFromAFileItCannotReadWhole() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		EntidadThin delSud = context.getBean("proveedorManager", IProveedorManager.class).findById(3001L);
		String sinCantidad = resource("/facturadigital/delsud-0003A00000777.txt").replace("\t3\t88000\t", "\t\t88000\t");
		assertNull(new FormatoFDDELSUD(core, delSud).procesarArchivoFD(new BufferedReader(new StringReader(sinCantidad))));
		File sinPie = Files.createTempFile("asoprofarma", ".txt").toFile();
		// its fixed columns: CUITs, member, voucher 0005-00000901 A, issue date, order, delivery note
		Files.writeString(sinPie.toPath(), "C" + "30111111118" + "30222222229" + "0001" + "0005" + "00000901" + "1" + "20261215"
				+ "00025100" + "0000000" + "0000901" + "\r\n");
		// its constructor is protected: FormateadorFDHelper, in its package, makes it
		assertNull(new FormatoFDASOPROFARMA(core, delSud) {
		}.procesarArchivoFD(sinPie));
	}

	/**
	 * Receiving DEL SUD's order 25100, the robot's load 0001-00025600 (not yet taken) is offered with its 6 units and
	 * brings its 3 IBUPROFENO and 3 PARACETAMOL into the order's received units.
	 */
	@Test
	public void bringsTheRobotsLoadIntoTheReceivedOrder() throws Exception {
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		List<ValorRobotSearchGridRow> cargas = new ValorRobotAsyncProvider(valores, new ArrayList<Valor>()).search();
		assertEquals(1, cargas.size());
		assertEquals(Integer.valueOf(6), cargas.get(0).getUnidades());
		Pedido pedido = null;
		for (Pedido pendiente : context.getBean("recepcionPedidoManager", IRecepcionPedidoManager.class).getPedidos("3001")) {
			if (pendiente.getId().equals(25100L)) {
				pedido = pendiente;
			}
		}
		valores.initialize(pedido, pedido.getItemsValor());
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		CargaMercaderiaHelper carga = new CargaMercaderiaHelper(core, Arrays.asList(pedido));
		// "Diferencias entre el pedido y la Load Robot" lists the PARACETAMOL the load brings short (3 of 4)
		List<com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow> diferencias = carga.obtenerDiferenciasEntreCargaRobotYPedido(
				carga.obtenerDetalleDiferenciasPedidoRobot(cargas.get(0).getValor()));
		assertEquals(1, diferencias.size());
		carga.actualizarPedidos(cargas.get(0).getValor());
		for (ItemPedido item : pedido.getItemsPedido()) {
			assertEquals(0, new BigDecimal(3).compareTo(item.getCantidadRecibida()));
		}
		// the reception (490) that saves the order's delivery note links the load (RecepcionPedidoManager.addCargasDeRobot),
		// which is then received (15) and no longer offered.
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		Valor remito = core.getValorManager().crearValor(core.getValorManager().getSubTipoValorManager().findById(25100L));
		core.getGenericEntidadManager().setEntidadValor(remito, pedido.getEntidad());
		remito.setCodificacion("0001-00051001");
		Operacion recepcion = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(490L), remito);
		operaciones.addOperacionValor(recepcion, cargas.get(0).getValor());
		operaciones.save(recepcion);
		assertEquals("15|490", query("SELECT v.estado || '|' || o.tipo_operacion FROM valor v JOIN operacion_valor ov ON ov.valor = v.id"
				+ " JOIN operacion o ON o.id = ov.operacion WHERE v.id = 25600"));
		assertTrue(new ValorRobotAsyncProvider(valores, new ArrayList<Valor>()).search().isEmpty());
	}

	/**
	 * The product of a pending transaction's GTIN (AMOXICILINA's 7794001000017) is found and is traced by unit
	 * when an order is received, so its units are asked for at the reception and its transactions listed; IBUPROFENO's
	 * are not.
	 */
	@Test
	public void findsTheTracedProductOfATransactionsGtin() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IPrototipoCoreManager prototipos = core.getValorManager().getPrototipoCoreManager();
		TipoOperacion recibir = context.getBean("tipoOperacionManager", ITipoOperacionManager.class).findById(490L);
		SubTipoValor pedido = core.getValorManager().findById(25620L).getSubTipoValor();
		@SuppressWarnings("unchecked")
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		ItemValor amoxicilina = new ItemValor();
		amoxicilina.setProducto(productos.findEnabledByNameExpression(ProductoFiltro.crear().conTextoBusqueda("7794001000017").conNodo(
				core.getNodoManager().getNodoSesion()), IProductoManager.SimilaritySearch.NEVER, ProductoResultado.crear().conGrupos(), true).get(0));
		ItemValor ibuprofeno = new ItemValor();
		ibuprofeno.setProducto(productos.findEnabledByNameExpression(ProductoFiltro.crear().conTextoBusqueda("7790001").conNodo(
				core.getNodoManager().getNodoSesion()), IProductoManager.SimilaritySearch.NEVER, ProductoResultado.crear().conGrupos(), true).get(0));
		assertEquals(Long.valueOf(4001), amoxicilina.getProducto().getId());
		assertTrue(prototipos.isProductoTrazablePorUnidad(amoxicilina, recibir, pedido));
		assertFalse(prototipos.isProductoTrazablePorUnidad(ibuprofeno, recibir, pedido));
	}

	/**
	 * After a sale: the office fee (777), of no group, is replenished from the node's favourite supplier of no
	 * group (MONROE), not from the default supplier the code names.
	 */
	@Test
	public void givesTheOfficeFeeTheFavouriteSupplierOfNoGroup() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		@SuppressWarnings("unchecked")
		Producto honorario = (Producto) context.getBean("productoManager", IProductoManager.class).findById(777L);
		assertEquals(Long.valueOf(3002), HelperListaPrecioProveedor.getProveedorFavorito(honorario, core.getNodoManager().getNodoSesion(), false).getId());
	}

	/**
	 * After a traced sale: AMOXICILINA, whose groups have no favourite supplier at the node, is replenished from
	 * the code's default supplier (Proveedor.ID_MONROE_AMERICANA), not a NonUniqueResultException over every entity.
	 */
	@Test
	public void givesAProductOfGroupsWithNoFavouriteTheDefaultSupplier() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		@SuppressWarnings("unchecked")
		Producto amoxicilina = (Producto) context.getBean("productoManager", IProductoManager.class).findById(23520L);
		assertEquals(Proveedor.ID_MONROE_AMERICANA, HelperListaPrecioProveedor.getProveedorFavorito(amoxicilina, core.getNodoManager().getNodoSesion(), false).getId());
	}

	/**
	 * A delivery note with two lines of ASPIRINA (two orders received at once), a product with no stock row
	 * at the node yet, is saved and puts both lines into the node's stock.
	 */
	@Test
	public void receivesTwoLinesOfAProductWithNoStockRowAtTheNode() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		@SuppressWarnings("unchecked")
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Producto aspirina = productos.findById(4002L);
		productos.fillStock(aspirina, core.getNodoManager().getNodoSesion(), productos.getDepositoManager().findCodigosDepositosVisibles(
				core.getNodoManager().getNodoSesion()));
		BigDecimal antes = aspirina.getStockActualTodosLosDepositos();
		Valor remito = core.getValorManager().crearValor(core.getValorManager().getSubTipoValorManager().findById(25100L));
		core.getGenericEntidadManager().setEntidadValor(remito, context.getBean("proveedorManager", IProveedorManager.class).findById(3001L));
		remito.setCodificacion("0001-00041001");
		for (int cantidad : new int[] { 3, 4 }) {
			core.getValorManager().addItemValor(remito, aspirina).setCantidad(new BigDecimal(cantidad));
		}
		operaciones.save(operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(490L), remito));
		assertEquals(0, antes.add(new BigDecimal(7)).compareTo(new BigDecimal(query("SELECT stock1 FROM nodo_por_producto WHERE producto = 4002 AND nodo = 10"))));
	}

	/**
	 * DEL SUD's order 25100 received against an invoice that bills its 3 IBUPROFENO at 900 instead of
	 * 880 suggests a claim for the difference (375, 3 x 20), and its 4 PARACETAMOL invoiced of which 3 came a request for a
	 * credit note of the missing one (228), which the reception saves "ingresado", numbered by the claims' book.
	 */
	@Test
	public void savesTheSuggestedClaimsWithTheReception() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		Pedido pedido = null;
		for (Pedido pendiente : context.getBean("recepcionPedidoManager", IRecepcionPedidoManager.class).getPedidos("3001")) {
			if (pendiente.getId().equals(25100L)) {
				pedido = pendiente;
			}
		}
		core.getValorManager().initialize(pedido, pedido.getItemsValor());
		for (ItemPedido item : pedido.getItemsPedido()) {
			core.getValorManager().fillItemValorPedido(item);
			boolean ibuprofeno = item.getProducto().getId().equals(1L);
			item.setCantidadRecibida(new BigDecimal(3));
			item.setCantidadFacturada(ibuprofeno ? new BigDecimal(3) : new BigDecimal(4));
			item.updateItemValorPedido().setBaseFacturada(ibuprofeno ? new BigDecimal(900) : item.getPrecioUnitario());
		}
		List<Valor> reclamos = context.getBean("devolucionesYReclamosManager", IDevolucionesYReclamosManager.class)
				.calcularReclamosSugeridos(new ArrayList<ItemPedido>(pedido.getItemsPedido()), true, false);
		List<String> sugeridos = new ArrayList<>();
		for (Valor reclamo : reclamos) {
			sugeridos.add(reclamo.getTipoValor().getId() + "|" + reclamo.getSubTipoValor().getId() + "|" + reclamo.getMontoPrincipal().intValue());
		}
		Collections.sort(sugeridos);
		assertEquals("[228|58000|590, 74|375|60]", sugeridos.toString());
		Valor remito = core.getValorManager().crearValor(core.getValorManager().getSubTipoValorManager().findById(25100L));
		core.getGenericEntidadManager().setEntidadValor(remito, pedido.getEntidad());
		remito.setCodificacion("0001-00041002");
		Operacion recepcion = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(490L), remito);
		for (Valor reclamo : reclamos) {
			operaciones.addOperacionValor(recepcion, reclamo);
		}
		operaciones.save(recepcion);
		for (Valor reclamo : reclamos) {
			assertEquals("4|true", query("SELECT estado || '|' || (codificacion LIKE '0001-%') FROM valor WHERE id = " + reclamo.getId()));
		}
	}

	/**
	 * "Ingreso de Comprobante Manual" of a reception, its number typed and no kind of voucher chosen: F10 says
	 * "Choose the type of voucher" and keeps the dialog open to choose it, as "Ingresar factura de compra" does.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void keepsTheManualVoucherOpenUntilItsKindIsChosen() throws Exception {
		ICoreManager core = context.getBean("coreManager", ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		org.eclipse.swt.widgets.Shell shell = new org.eclipse.swt.widgets.Shell(org.eclipse.swt.widgets.Display.getDefault());
		try {
			IngresoFacturaDialog dialog = new IngresoFacturaDialog(shell, core, null, context.getBean(IdentifyController.class).getLocalSession(),
					(IBasicReadOnlyManager<com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido>) context.getBeanProvider(
							org.springframework.core.ResolvableType.forClassWithGenerics(IBasicReadOnlyManager.class,
									com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido.class)).getObject(),
					context.getBean("cajaManager", com.brinovik.ftweb.domain.gestion.IEntidadManager.class),
					operaciones.getTipoOperacionManager().findById(490L));
			Valor remito = core.getValorManager().crearValor(core.getValorManager().getSubTipoValorManager().findById(25100L));
			remito.setCodificacion("0001-00051003");
			List<Boolean> abierto = new ArrayList<>();
			org.eclipse.swt.widgets.Display.getDefault().asyncExec(() -> {
				try {
					java.lang.reflect.Field numero = IngresoFacturaDialog.class.getDeclaredField("inFacturaNumero");
					numero.setAccessible(true);
					((com.brinovik.ftpos.commons.controls.FTPosFreeText) numero.get(dialog)).setText("0003-00000903");
					java.lang.reflect.Method f10 = IngresoFacturaDialog.class.getDeclaredMethod("okPressed");
					f10.setAccessible(true);
					f10.invoke(dialog);
					abierto.add(dialog.getShell() != null);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				} finally {
					dialog.close();
				}
			});
			dialog.show(context.getBean("proveedorManager", IProveedorManager.class).findById(3001L), new ArrayList<ItemPedido>(),
					remito, false, new HashMap<String, Boolean>());
			assertEquals(Arrays.asList(true), abierto);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * The reception report (RPT_PEDIDO_RECIBIDO) is the report its print configuration names, which lists the
	 * order items the listing chose in their order, each with its order and units ordered.
	 */
	@Test
	public void rendersTheReceptionReportOfTheChosenItems() throws Exception {
		String archivo = context.getBean("impresionManager", IImpresionManager.class).getImpresionRaw("RPT_PEDIDO_RECIBIDO").getReportFileName();
		net.sf.jasperreports.engine.JasperReport reporte = net.sf.jasperreports.engine.JasperCompileManager.compileReport(
				"002_com/src/main/bundles/com.brinovik.ftpos.service.spool/resources/rpt/" + archivo.replace(".jasper", ".jrxml"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("titulo", "Recepción");
		params.put("nodo", "CASA_CENTRAL");
		params.put("usuario", "ADMIN");
		params.put("nombre_entidad", "Proveedor: DROGUERIA DEL SUD SA");
		params.put("tipo_reporte", "Todos");
		params.put("item_valor_id", "3010,25100");
		StringBuilder texto = new StringBuilder();
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "")) {
			for (net.sf.jasperreports.engine.JRPrintPage pagina : net.sf.jasperreports.engine.JasperFillManager.fillReport(reporte, params,
					database).getPages()) {
				for (net.sf.jasperreports.engine.JRPrintElement e : pagina.getElements()) {
					texto.append(e instanceof net.sf.jasperreports.engine.JRPrintText ? ((net.sf.jasperreports.engine.JRPrintText) e).getFullText() + "|" : "");
				}
			}
		}
		int primero = texto.indexOf("0001-00003010|IBUPROFENO 400 MG X 10 COMP|4|");
		assertTrue(texto.toString(), primero > 0 && texto.indexOf("0001-00025100|IBUPROFENO 400 MG X 10 COMP|3|") > primero);
	}

	/**
	 * The active and the suggested orders' reports (F11, and confirming a Verbal order) are the report
	 * their print configuration names, which lists the chosen orders' lines, each order under its own heading.
	 */
	@Test
	public void rendersTheOrdersReportOfTheChosenOrders() throws Exception {
		for (String accion : new String[] { "RPT_PEDIDO_ACTIVO", "RPT_PEDIDO_SUGERIDO" }) {
			String archivo = context.getBean("impresionManager", IImpresionManager.class).getImpresionRaw(accion).getReportFileName();
			net.sf.jasperreports.engine.JasperReport reporte = net.sf.jasperreports.engine.JasperCompileManager.compileReport(
					"002_com/src/main/bundles/com.brinovik.ftpos.service.spool/resources/rpt/" + archivo.replace(".jasper", ".jrxml"));
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("titulo", "Reporte de Pedidos Activos");
			params.put("valor_id", "41001,3010");
			params.put("item_valor_id", new ArrayList<Long>());
			params.put("isMuestraStock", true);
			params.put("orden", "fabricante,nombre");
			StringBuilder texto = new StringBuilder();
			try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "")) {
				for (net.sf.jasperreports.engine.JRPrintPage pagina : net.sf.jasperreports.engine.JasperFillManager.fillReport(reporte, params,
						database).getPages()) {
					for (net.sf.jasperreports.engine.JRPrintElement e : pagina.getElements()) {
						texto.append(e instanceof net.sf.jasperreports.engine.JRPrintText ? ((net.sf.jasperreports.engine.JRPrintText) e).getFullText() + "|" : "");
					}
				}
			}
			int pedido = texto.indexOf("Pedido 0001-00003010");
			assertTrue(accion + ": " + texto, pedido > 0 && texto.indexOf("IBUPROFENO 400 MG X 10 COMP|4|", pedido) > pedido
					&& texto.indexOf("Pedido 0001-00041001", pedido) > 0 && texto.indexOf("PARACETAMOL 500 MG X 20 COMP|4|") > texto.indexOf("Pedido 0001-00041001"));
		}
	}

	/**
	 * Receiving the order 41001 to DEL SUD's account DROGUERIA DEL SUD SA (SFTP), "Facturas locales
	 * pendientes" (Ctrl+D) asks DEL SUD's pending-invoices service of the API-PR (its ente validador's service DELSUD) with
	 * CASA_CENTRAL's client code and key.
	 */
	@Test
	public void findsTheSuppliersPendingInvoicesService() throws Exception {
		ItemValorComprasController compras = new ItemValorComprasController();
		compras.setCoreManager(context.getBean("coreManager", ICoreManager.class));
		compras.setProveedorManager(context.getBean("proveedorManager", IProveedorManager.class));
		compras.setNodoPorEntidadManager(context.getBean("nodoPorEntidadManager", INodoPorEntidadManager.class));
		Pedido pedido = null;
		for (Pedido pendiente : context.getBean("recepcionPedidoManager", IRecepcionPedidoManager.class).getPedidos("DDS")) {
			if (pendiente.getId().equals(41001L)) {
				pedido = pendiente;
			}
		}
		FacturaDigitalDatosNodo servicio = new RecepcionPedidoHelper(compras, null).obtenerServicioConsultaFacturaDigital(pedido);
		assertTrue(servicio.isUsaApiPr());
		assertEquals("DELSUD", servicio.getServicio());
		assertEquals("25001", servicio.getCodigoEntidad());
		assertEquals("delsud25001", servicio.getNodoxEntidad().getClave());
		// the local invoices found are attached through the web service client of the service's format (API-PR), as
		// ftpos-compras.xml gives the controller its clients
		compras.setWebServicesProveedores(Arrays.asList((IWebServicesProveedores) new MonroeWSManager()));
		assertTrue(compras.getProveedorWS(servicio.getNodoxEntidad().getTipoFormato()) != null);
	}

	/**
	 * M_AME's active order written to a folder where its order file cannot be (pedidos.asc is a folder): the user is
	 * warned and no order-number file is written (the failure was only printed and pedtrx written all the same).
	 */
	@Test
	public void writesNoOrderNumberWhenTheOrderFileFails() throws Exception {
		File carpeta = Files.createTempDirectory("pedidos").toFile();
		new File(carpeta, "pedidos.asc").mkdir();
		ItemValorComprasController compras = new ItemValorComprasController();
		compras.setCoreManager(context.getBean("coreManager", ICoreManager.class));
		TratamientoFaltasHelper faltas = new TratamientoFaltasHelper();
		faltas.setController(compras);
		EntidadThin mame = new EntidadThin();
		mame.setNombreCorto("M_AME");
		Pedido pedido = new Pedido();
		pedido.setEntidadThin(mame);
		faltas.setPedidoActivoSeleccionado(pedido);
		List<String> avisos = new ArrayList<>();
		Runnable cerrar = () -> {
			for (Shell aviso : Display.getDefault().getShells()) {
				avisos.add(aviso.getText());
				aviso.close();
			}
		};
		String home = System.getProperty("user.home");
		System.setProperty("user.home", carpeta.getPath());
		Display.getDefault().timerExec(500, cerrar);
		try {
			faltas.grabarPedidoActivo();
		} finally {
			System.setProperty("user.home", home);
			Display.getDefault().timerExec(-1, cerrar);
		}
		assertFalse(new File(carpeta, "pedtrx").exists());
		assertEquals(Arrays.asList("Error"), avisos);
	}

	/**
	 * "Stock en proveedor" of DEL SUD by the inter-branch stock (14 IBUPROFENO), buying with insufficient stock
	 * allowed: the row of 6 the stock covers stays with DEL SUD, the row of 20 goes on to IBUPROFENO's next supplier,
	 * MONROE (the first went on too, and the second came back to DEL SUD, the first of IBUPROFENO's suppliers).
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void movesToTheNextSupplierOnlyTheRowsTheStockDoesNotCover() throws Exception {
		IProveedorManager proveedores = context.getBean("proveedorManager", IProveedorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Producto ibuprofeno = productos.findById(1L);
		Valor delSud = new Valor(), monroe = new Valor();
		delSud.setEntidad(proveedores.findById(3001L));
		monroe.setEntidad(proveedores.findById(3002L));
		List<ItemPedidoSugeridoGridRow> filas = new ArrayList<>();
		for (int cantidad : new int[] { 6, 20 }) {
			ItemValor item = new ItemValor();
			item.setProducto(ibuprofeno);
			item.setCantidad(new BigDecimal(cantidad));
			delSud.addItemValor(item);
			filas.add(new ItemPedidoSugeridoGridRow(item));
		}
		ItemValorComprasController compras = new ItemValorComprasController() {
			@Override
			public ItemValor actualizarCostoYCondicionesDeCompra(ItemValor iv) {
				return iv;
			}

			@Override
			public ItemsValorComprasView getItemsValorComprasView() {
				return new ItemsValorComprasView() {
					@Override
					public List<ItemPedidoSugeridoGridRow> getRowsReposicionSugerida() {
						return filas;
					}
				};
			}
		};
		compras.setCoreManager(context.getBean("coreManager", ICoreManager.class));
		compras.setProductoManager((IProductoManager) productos);
		compras.setNodoGrupoListaProveedorManager(context.getBean("nodoGrupoListaProveedorManager", INodoGrupoListaProveedorManager.class));
		PedidoSugeridoHelper sugeridos = new PedidoSugeridoHelper() {
			@Override
			public void grabarPedidosSugeridos(List<Valor> toSave, boolean saveAllItems) {
			}

			@Override
			protected void actualizarGrillas() {
			}
		};
		sugeridos.setController(compras);
		java.lang.reflect.Field seleccionados = PedidoSugeridoHelper.class.getDeclaredField("pedidosSugeridosSeleccionado");
		seleccionados.setAccessible(true);
		seleccionados.set(sugeridos, new ArrayList<>(Arrays.asList(delSud, monroe)));
		IParametroProvider parametros = ParametroProvider.getInstance();
		ParametroProvider.setInstanceForTest((IParametroProvider) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IParametroProvider.class }, (p, m, a) -> m.getName().equals("getStockProveedorComprarConStockInsuficiente")
						? Boolean.TRUE : m.invoke(parametros, a)));
		try {
			java.lang.reflect.Method cambiar = PedidoSugeridoHelper.class.getDeclaredMethod("cambiarProveedorInterconsultaStock", Entidad.class,
					Long.class, List.class, InterconsultaStockResult.class);
			cambiar.setAccessible(true);
			cambiar.invoke(sugeridos, delSud.getEntidad(), 27012L, Arrays.asList(ibuprofeno),
					new InterconsultaStockResult(Arrays.asList(new StockProductoSucursal(new BigDecimal(14), 1L, 27012L))));
		} finally {
			ParametroProvider.setInstanceForTest(parametros);
		}
		assertEquals(Arrays.asList(3001L, 3002L), Arrays.asList(filas.get(0).getItemValor().getValor().getEntidad().getId(),
				filas.get(1).getItemValor().getValor().getEntidad().getId()));
	}
}
