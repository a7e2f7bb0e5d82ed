/*
 * Starts the POS Spring context against a PostgreSQL database rebuilt from the shipped schema and
 * seed, and an HTTP server from ServidorCentralStandIn on a free port. The tests then drive
 * customer creation, sales-history and branch queries, the group-kind listing, and the older web
 * client's connection handling. Setup order matters: the server must be listening before its port
 * is written into the parametro rows, and the "key" property must be set before the context is
 * built. The context and session are static and shared by every test, and rows a test writes are
 * never removed, so later tests see them.
 */
package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.historicoVentas.HistoricoVentasWsClient;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.web.service.client.impl.ZWebClientImpl;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.ftweb.app.webservices.HistoricoCompraCliente;
import com.brinovik.ftpos.commons.ws.cliente.impl.ClienteWsManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.commons.ws.cliente.ResultadoABMCliente;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.json.ClienteJS;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.sun.net.httpserver.HttpServer;

import standin.ServidorCentralStandIn;

/**
 * A customer created at the sale as ClienteDialog creates it: sent to the central
 * server (its stand-in, on a port of its own) through ClienteWsManager, then saved locally with the id the
 * server gave it; a customer's purchases from the central sales history (164, 49). Its own database, ftpos_test_clientes, made from the shipped schema and seed on the server
 * of -Dftpos.test.db or FTPOS_TEST_DB.
 */
public class ClienteCentralDatabaseTest {

	/**
	 * Taken from -Dftpos.test.db first, then the FTPOS_TEST_DB variable, then the local default.
	 * It ends in "/" so a database name can be appended.
	 */
	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	/**
	 * Kept apart from ComprasDatabaseTest's ftpos_test_compras, so dropping and recreating it
	 * leaves that database alone.
	 */
	private static final String DB = "ftpos_test_clientes";

	private static ClassPathXmlApplicationContext context;
	private static HttpServer central;
	private static ILocalSession session;

	@BeforeClass
	public static void startsThePosAndTheCentralServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below. Each run gets a fresh
		// temporary directory.
		central = ServidorCentralStandIn.start(0, Files.createTempDirectory("central").toFile());
		// Connects to the "postgres" database, because PostgreSQL cannot drop the database a
		// session is connected to.
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			// Schema first, then seed, since the seed's inserts need the tables.
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
			// Points the rows with ids 6001 and 6002 at the port just opened. Without this, the
			// clients would call whatever URL the seed holds.
			sql.execute("UPDATE parametro SET valor = 'http://localhost:" + central.getAddress().getPort() + "/' WHERE id IN (6001, 6002)");
		}
		// Must come before the context is built, since its data source reads this property when it
		// is created. The password is empty and the node is CASA_CENTRAL.
		System.setProperty("key", Application.getCryptedKey("org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null); // this context's settings, not an earlier test's
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		session = context.getBean(IdentifyController.class).getLocalSession();
		// Later tests need a logged-in session with a user and a sale point; sale point 2 is
		// loaded from the seeded database.
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
	}

	@AfterClass
	public static void stops() {
		// JUnit 4 still runs this after a failing @BeforeClass, so the context or server may never
		// have been created.
		if (context != null) {
			context.close();
		}
		if (central != null) {
			central.stop(0);
		}
		System.clearProperty("key");
	}

	private static String resource(String path) throws Exception {
		// A missing resource gives a null stream, and readAllBytes then throws
		// NullPointerException.
		try (InputStream in = ClienteCentralDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Builds an unsaved customer on the session's node: surname and names also make the short name
	 * "apellido, nombres", and the DNI fills both codigo and documento. The NodoPorEntidad points
	 * back at the customer. It needs the session from setup.
	 */
	private static Cliente cliente(String apellido, String nombres, String dni) {
		Cliente cliente = new Cliente();
		cliente.setApellido(apellido);
		cliente.setNombresPropios(nombres);
		cliente.setNombreCorto(apellido + ", " + nombres);
		cliente.setCodigo(dni);
		cliente.setTipoDocumento("DNI");
		cliente.setDocumento(dni);
		cliente.setNodoCreacion(session.getNodoSesion().getNodoCreacion());
		Estado activo = new Estado();
		activo.setId(1L);
		cliente.setEstado(activo);
		cliente.setFechaAlta(Calendar.getInstance());
		NodoPorEntidad nodo = new NodoPorEntidad();
		nodo.setNodo(session.getNodoSesion().getNodoCreacion());
		nodo.setEntidad(cliente);
		nodo.setHabilitado(true);
		cliente.setNodoPorEntidad(nodo);
		return cliente;
	}

	/** Created centrally, then saved here under the central id and the name the server gave it. */
	@Test
	@SuppressWarnings("unchecked")
	public void createsACustomerCentrallyAndKeepsItsId() throws Exception {
		Cliente cliente = cliente("GOMEZ", "MARIA LAURA", "23456789");
		ResultadoABMCliente resultado = new ClienteWsManager(session).crearCliente(new ClienteJS(cliente), session, false);
		ClienteJS creado = resultado.getClienteJS();
		assertNotNull(creado);
		// The server assigns the id; the test only checks that it lies above 7000000.
		assertTrue(creado.getIdLong() > 7000000L);

		IEntidadManager<Cliente, EntidadRelacion> clientes = context.getBean("clienteManager", IEntidadManager.class);
		// The local copy takes its id and name from the server's answer, not from the object built
		// above.
		cliente.setId(creado.getIdLong());
		cliente.setNombre(creado.getNombre());
		cliente.setForceInsert(true);
		IGenericEntidadManager entidades = context.getBean(ICoreManager.class).getGenericEntidadManager();
		cliente.setTipoEntidad(entidades.getTipoEntidadManager().findById(Cliente.TIPO_ENTIDAD));
		cliente.setEntidadAgrupadora(entidades.findHeavyById(Entidad.class, 113L));
		clientes.save(cliente, true, true, true);

		// The stored name is the server's, joined to the document with "|", which shows both the
		// name and the central id were kept.
		assertEquals("GOMEZ MARIA LAURA|23456789", query("SELECT e.nombre || '|' || c.documento FROM entidad e JOIN cliente c ON c.id = e.id WHERE e.id = " + creado.getId()));
	}

	/** A second customer with a document the server already holds is a conflict the user is asked about. */
	@Test
	public void reportsAConflictOnADocumentAlreadyThere() throws Exception {
		ClienteWsManager ws = new ClienteWsManager(session);
		// The first customer with this document must be created, so the next one meets an existing
		// document.
		assertNotNull(ws.crearCliente(new ClienteJS(cliente("LOPEZ", "PEDRO", "30111222")), session, false).getClienteJS());
		// With false as the last argument, the duplicate document gives no customer, and the
		// conflict messages name the document.
		ResultadoABMCliente otro = ws.crearCliente(new ClienteJS(cliente("LOPEZ", "PABLO", "30111222")), session, false);
		assertNull(otro.getClienteJS());
		assertTrue(otro.getMensajesConflictos(), otro.getMensajesConflictos().contains("30111222"));
		// The same request with true as the last argument is created despite the conflict.
		assertNotNull(ws.crearCliente(new ClienteJS(cliente("LOPEZ", "PABLO", "30111222")), session, true).getClienteJS());
	}

	/** The purchases of a customer, one row a product, from the central sales history. */
	@Test
	public void readsACustomersPurchases() throws Exception {
		// Customer 112 has three purchase rows in the server's data; customer 111 has none, which
		// gives an empty list, not null.
		List<HistoricoCompraCliente> compras = new HistoricoVentasWsClient(session).consultaHistoricoVentasCliente(112L);
		assertEquals(3, compras.size());
		assertEquals("IBUPROFENO 400 MG X 10 COMP", compras.get(0).getProductoNombre());
		assertEquals("CASA_CENTRAL", compras.get(0).getSucursalNombre());
		assertTrue(new HistoricoVentasWsClient(session).consultaHistoricoVentasCliente(111L).isEmpty());
	}

	/** The branches of the session's node, from the central server's branches, not its sales receipts. */
	@Test
	public void readsTheBranchesOfTheNode() throws Exception {
		List<?> sucursales = new HistoricoVentasWsClient(session).consultaSucursales(session.getNodoSesion().getId());
		assertEquals(1, sucursales.size());
		// Rows come back as maps, so the id is read by key and compared as text.
		assertEquals("27020", String.valueOf(((java.util.Map<?, ?>) sucursales.get(0)).get("id")));
	}

	/** The older sales history's client closes its connection to the server once it has the answer. */
	@Test
	public void closesTheOlderHistorysConnectionOnceAnswered() throws Exception {
		// A raw socket on loopback with a backlog of 1 lets the test see directly whether the
		// client closes the connection.
		try (ServerSocket servidor = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Every method of the proxy returns this URL, so whatever parameter the client asks
			// for sends it to this socket.
			IParametroProvider parametros = (IParametroProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IParametroProvider.class }, (proxy, metodo, argumentos) -> "http://127.0.0.1:" + servidor.getLocalPort() + "/");
			ExecutorService cliente = Executors.newSingleThreadExecutor();
			// Runs on its own thread because callMethod blocks until it gets an answer, and this
			// thread has to play the server.
			Future<Object> respuesta = cliente.submit(() -> new ZWebClientImpl(parametros).callMethod("historicoCliente", null));
			try (Socket conexion = servidor.accept()) {
				InputStream pedido = conexion.getInputStream();
				StringBuilder cabecera = new StringBuilder();
				while (cabecera.indexOf("\r\n\r\n") < 0) {
					cabecera.append((char) pedido.read());
				}
				Matcher largo = Pattern.compile("Content-Length: (\\d+)").matcher(cabecera);
				// Reads the request body by its Content-Length, or nothing if there is none, so
				// the later read can only see the end of the stream, not leftover body bytes.
				pedido.readNBytes(largo.find() ? Integer.parseInt(largo.group(1)) : 0);
				// A minimal reply whose Content-Length of 7 matches the 7 characters of "<list/>",
				// which the client turns into an empty list.
				conexion.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 7\r\n\r\n<list/>".getBytes(StandardCharsets.US_ASCII));
				assertEquals(List.of(), respuesta.get(10, TimeUnit.SECONDS));
				// The 5-second timeout makes a client that keeps the connection open fail with a
				// timeout instead of hanging. A read of -1 means the client closed it.
				conexion.setSoTimeout(5000);
				assertEquals(-1, pedido.read());
			} finally {
				// Interrupts the worker if it is still blocked after a failed assertion.
				cliente.shutdownNow();
			}
		}
	}

	/** The kinds of customer groups the customer dialog offers are those of TipoGrupoDeEntidades.TIPO_GRUPO, not the address kinds (zonas). */
	@Test
	@SuppressWarnings("unchecked")
	public void offersTheKindsOfCustomerGroupsAndNotTheZones() throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement sql = database.createStatement()) {
			// Adds one address kind and one entity-group kind. Expecting exactly one result below
			// also shows the seed holds no other kind with the TipoGrupoDeEntidades discriminator.
			sql.execute("INSERT INTO tipo_grupo (id, nombre, descripcion, discriminador, estado, nodo_creacion) VALUES"
					+ " (19101, 'ZONA', 'Zona', " + com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeDirecciones.TIPO_GRUPO + ", 1, 1),"
					+ " (19201, 'MAYORISTAS', 'Mayoristas', " + com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades.TIPO_GRUPO + ", 1, 1)");
		}
		List<?> tipos = context.getBean("tipoGrupoDeEntidadesManager", com.brinovik.ftweb.domain.manager.IBasicManager.class).list();
		assertEquals(1, tipos.size());
		assertEquals("Mayoristas", ((com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades) tipos.get(0)).getDescripcion());
	}

	/**
	 * Returns the first column of the first row as text, or null when the query returns no rows.
	 */
	private static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement statement = database.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			return rows.next() ? rows.getString(1) : null;
		}
	}
}
