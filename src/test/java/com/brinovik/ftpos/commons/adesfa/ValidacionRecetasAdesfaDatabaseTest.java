package com.brinovik.ftpos.commons.adesfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.clasificacionNorma.manager.ITipoTratamientoManager;
import com.brinovik.ftpos.commons.Activator;
import com.brinovik.ftpos.commons.adesfa.AdesfaNexusFidelynetManager;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.issn.IssnManager;
import com.brinovik.ftpos.commons.traditum.TraditumManager;
import com.brinovik.ftpos.commons.osep.OsepManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.frontend.Application;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.honorariofcia.manager.IHonorarioOficinaFarmaciaManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ConfirmResultDialogData;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorOnlineAdesfa;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorOnlineFtcheq;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorOnlineNexusFidelynet;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCliente;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * A prescription of the plan IOSFA GENERAL validated online with ADESFA 3.0 messages, through the
 * manager ValidadorOnlineAdesfa calls, against the insurer's stand-in (stubs/validador-adesfa.py) on exchange folders
 * of its own and a database made from the shipped schema and seed.
 */
public class ValidacionRecetasAdesfaDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_test_adesfa";
	private static final File FOLDER = new File("target/adesfa-test").getAbsoluteFile();

	private static Process validador;
	private static Process apiOs;
	private static Process issn;
	private static Process traditum;
	private static Process osep;
	private static Process nexus;
	private static ClassPathXmlApplicationContext context;
	private static ILocalSession session;

	@BeforeClass
	public static void startsThePos() throws Exception {
		FileUtils.deleteDirectory(FOLDER); // the files of an earlier run, whose numbers this database gives again
		FileUtils.deleteDirectory(new File(FOLDER.getPath() + "-issn"));
		FileUtils.deleteDirectory(new File(FOLDER.getPath() + "-osep"));
		validador = new ProcessBuilder("python3", "stubs/validador-adesfa.py", FOLDER.getPath()).redirectErrorStream(true)
				.redirectOutput(new File("target/adesfa-test.log")).start();
		issn = new ProcessBuilder("python3", "stubs/validador-issn.py", FOLDER.getPath() + "-issn").redirectErrorStream(true)
				.redirectOutput(new File("target/issn-test.log")).start();
		traditum = new ProcessBuilder("python3", "stubs/servicios/traditum.py", "19261").redirectErrorStream(true)
				.redirectOutput(new File("target/traditum-test.log")).start();
		osep = new ProcessBuilder("python3", "stubs/validador-osep.py", FOLDER.getPath() + "-osep").redirectErrorStream(true)
				.redirectOutput(new File("target/osep-test.log")).start();
		FileUtils.deleteDirectory(new File(FOLDER.getPath() + "-nexus"));
		nexus = new ProcessBuilder("python3", "stubs/validador-adesfa.py", FOLDER.getPath() + "-nexus", "nexus").redirectErrorStream(true)
				.redirectOutput(new File("target/nexus-test.log")).start();
		apiOs = new ProcessBuilder("python3", "stubs/servicios/siempre.py", "18257").redirectErrorStream(true)
				.redirectOutput(new File("target/apios-test.log")).start();
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
			sql.execute("UPDATE nodo_por_entidad SET mensaje_ida = '" + FOLDER + "/ida/', mensaje_rta = '" + FOLDER
					+ "/rta/', mensaje_bkp = '" + FOLDER + "/bkp/' WHERE id = 23752");
			sql.execute("UPDATE parametro SET valor = 'http://localhost:18257/' WHERE id = 24601");
			sql.execute("UPDATE nodo_por_entidad SET mensaje_ida = '" + FOLDER + "-issn/ida/', mensaje_rta = '" + FOLDER
					+ "-issn/rta/', mensaje_bkp = '" + FOLDER + "-issn/bkp/' WHERE id = 23792");
			sql.execute("UPDATE nodo_por_entidad SET url = 'http://localhost:19261/' WHERE id = 23802");
			sql.execute("UPDATE nodo_por_entidad SET mensaje_ida = '" + FOLDER + "-osep/ida/', mensaje_rta = '" + FOLDER
					+ "-osep/rta/', mensaje_bkp = '" + FOLDER + "-osep/bkp/' WHERE id IN (23702, 23704)");
			sql.execute("UPDATE nodo_por_entidad SET mensaje_ida = '" + FOLDER + "-nexus/ida/', mensaje_rta = '" + FOLDER
					+ "-nexus/rta/', mensaje_bkp = '" + FOLDER + "-nexus/bkp/' WHERE id = 54010");
		}
		Method key = Application.class.getDeclaredMethod("getCryptedKey", String.class, String.class, String.class, String.class);
		key.setAccessible(true);
		System.setProperty("key", (String) key.invoke(null, "org.postgresql.Driver|" + SERVER + DB, "postgres", "", "CASA_CENTRAL"));
		Field version = Activator.class.getDeclaredField("version"); // the bundle's version, which the message names
		version.setAccessible(true);
		version.set(null, "1.0.0");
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
		validador.destroy();
		apiOs.destroy();
		issn.destroy();
		traditum.destroy();
		osep.destroy();
		nexus.destroy();
		System.clearProperty("key");
	}

	/** A sale of the given products under the plan IOSFA GENERAL, its prescription of the given affiliate. */
	private static OperacionValorAdapterConvenio receta(String afiliado, long... ids) throws Exception {
		return receta(23751L, afiliado, ids);
	}

	/** A sale of the given products under the given plan, its prescription of the given affiliate. */
	@SuppressWarnings("unchecked")
	private static OperacionValorAdapterConvenio receta(long plan, String afiliado, long... ids) throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		for (long id : ids) {
			Producto producto = productos.findById(id);
			productos.fillPrecio(producto, session.getNodoSesion());
			productos.fillNodoPorTipoAlicuotaIva(producto, session.getNodoSesion());
			productos.setGrupos(producto, session.getNodoSesion());
			ItemValor iv = valores.addItemValor(venta.getComprobante(), producto);
			iv.setNumeroOcurrencia((short) id);
			iv.setCantidad(BigDecimal.ONE);
			iv.setPrecioUnitarioYOriginal(producto.getPrecioVentaNodo());
		}
		valores.getConceptoManager().recalcularValoresConcepto(venta, venta.getComprobante());
		OperacionAdapter adapter = new OperacionAdapter(venta, core);
		OperacionValorAdapterConvenio ova = context.getBean("convenioManager", IConvenioManager.class).agregarConvenio(adapter,
				context.getBean("tipoTratamientoManager", ITipoTratamientoManager.class).findById(23001L), Receta.TIPO_VALOR_RECETA,
				core.getGenericEntidadManager().findHeavyById(PlanObraSocial.class, plan));
		((Receta) ova.getConvenioUnico()).setNumeroAfiliado(afiliado);
		adapter.sincronizarItemsConvenio(false); // as ValidadorOnlineAdesfa does before it authorizes
		return ova;
	}

	/** The insurer authorizes the item its plan covers, at its share, and refuses the other. */
	@Test
	public void theInsurerAuthorizesTheItemsItCovers() throws Exception {
		OperacionValorAdapterConvenio receta = receta("1500123401", 1, 3);

		Mensaje respuesta = context.getBean("adesfa30Manager", Adesfa30Manager.class).autorizacion(receta);

		assertEquals("00", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertSame(receta, respuesta.getRecetasValidadas().get(0).getRecetaModelo());
		ItemReceta ibuprofeno = respuesta.obtenerItemsReceta().get(0), alcohol = respuesta.obtenerItemsReceta().get(1);
		assertEquals(Short.valueOf((short) 1), ibuprofeno.getNumeroOcurrencia());
		assertEquals("750.00", ibuprofeno.getImporteCobertura());
		assertEquals("08", alcohol.getCodRta());
	}

	/** The validator authorizes the prescription at the message's time and leaves its creation date as it was. */
	@Test
	public void theAuthorizationKeepsThePrescriptionsCreationDate() throws Exception {
		OperacionValorAdapterConvenio receta = receta("1500123401", 1);
		ValidadorOnlineAdesfa validador = new ValidadorOnlineAdesfa() {
			@Override
			protected boolean showConfirmResultDialog(ConfirmResultDialogData data, boolean aprobados) {
				return true; // the cashier confirms the answer
			}
		};
		context.getAutowireCapableBeanFactory().autowireBean(validador);
		validador.setValidacionRecetasManager(context.getBean("adesfa30Manager", Adesfa30Manager.class));
		assertTrue(validador.aplicaValidador(receta));
		Calendar creada = (Calendar) receta.getConvenioUnico().getFechaCreacion().clone();

		validador.autorizar(receta, new com.brinovik.ftpos.convenio.manager.validacion.Respuesta());

		assertEquals(creada, receta.getConvenioUnico().getFechaCreacion());
		assertTrue(receta.getConvenioUnico().getNumeroAutorizacion() != null);
	}

	/** The FTCHEQ validator authorizes a prescription whose answer, as the insurer's here, carries no bono list. */
	@Test
	public void theFtcheqValidatorAuthorizesAnAnswerWithoutBonos() throws Exception {
		OperacionValorAdapterConvenio receta = receta("1500123401", 1);
		ValidadorOnlineFtcheq validador = new ValidadorOnlineFtcheq() {
			@Override
			protected boolean showConfirmResultDialog(ConfirmResultDialogData data, boolean aprobados) {
				return true; // the cashier confirms the answer
			}
		};
		context.getAutowireCapableBeanFactory().autowireBean(validador);
		validador.setValidacionRecetasManager(context.getBean("adesfa30Manager", Adesfa30Manager.class));

		validador.autorizar(receta, new com.brinovik.ftpos.convenio.manager.validacion.Respuesta());

		assertTrue(receta.getConvenioUnico().getNumeroAutorizacion() != null);
	}

	/** An affiliate the insurer does not know: the whole prescription is refused with the insurer's reason. */
	@Test
	public void theInsurerRefusesAnAffiliateItDoesNotKnow() throws Exception {
		Mensaje respuesta = context.getBean("adesfa30Manager", Adesfa30Manager.class).autorizacion(receta("1500129999", 1, 2));

		assertEquals("08", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals("AFILIADO INEXISTENTE", respuesta.getEncabezadoMensaje().getRta().getDescripcion());
	}

	/** The plan OSPEPRI FARMACIA's validator answers through API OS (the JSON of prescriptions/authorize). */
	@Test
	public void theApiOsValidatorAuthorizesThePrescription() throws Exception {
		OperacionValorAdapterConvenio receta = receta(23771L, "2900111101", 1, 3);

		Mensaje respuesta = context.getBean("adesfa30Manager", Adesfa30Manager.class).autorizacion(receta);

		assertEquals("00", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals("1050.0", respuesta.obtenerItemsReceta().get(0).getImporteCobertura());
		assertEquals("08", respuesta.obtenerItemsReceta().get(1).getCodRta());
	}

	/** The prescription's date goes to API OS as the day it is, whatever the zone of this machine. */
	@Test
	public void theApiOsRequestCarriesThePrescriptionsDay() throws Exception {
		com.brinovik.ft.adesfa.Receta encabezado = new com.brinovik.ft.adesfa.Receta();
		encabezado.setFechaReceta("20250301");

		String json = com.brinovik.ftpos.commons.validadores.api.os.helper.DTOConverterUtility.getObjectMapper().writeValueAsString(
				new com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionDTO(encabezado));
		assertEquals("2025-03-01", json.replaceAll("(?s).*\"date\" ?: ?\"([^\"]*)\".*", "$1"));
	}

	/** A form whose date is empty goes to API OS without one, not with today's. */
	@Test
	public void theApiOsRequestCarriesNoFormDateItCannotRead() throws Exception {
		com.brinovik.ft.adesfa.Receta encabezado = new com.brinovik.ft.adesfa.Receta();
		encabezado.setFormulario(new com.brinovik.ft.adesfa.modelo.Formulario());
		encabezado.getFormulario().setFecha("");

		assertNull(new com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionDTO(encabezado).getForm().getDate());
	}

	/**
	 * GARCIA ELENA's electronic prescriptions (F3 in the agreements view) and the lines of the one chosen
	 * (F4), through API OS.
	 */
	@Test
	public void theBeneficiarysPrescriptionsAndTheLinesOfOne() throws Exception {
		OperacionValorAdapterConvenio receta = receta(23771L, "2900111101");
		AdesfaConsultaRecetas31FileSystemManager recetas = new AdesfaConsultaRecetas31FileSystemManager();
		context.getAutowireCapableBeanFactory().autowireBean(recetas); // as ftpos-ventas.xml makes it
		recetas.setLocalSession(session);
		recetas.setConvenioManager(context.getBean("convenioManager", IConvenioManager.class));
		recetas.setPuestoVentaManager(session.getPuestoVentaManager());

		Mensaje lista = recetas.consultaRecetasElectronicasBeneficiario(receta);
		receta.setCodificacion(lista.getRecetas().get(0).getNroReceta()); // as the list's choice does
		Mensaje una = context.getBean("adesfaConsultaRE31FileSystemManager", AdesfaConsultaRE31FileSystemManager.class)
				.consultaRecetaElectronica(receta);

		assertEquals(2, lista.getRecetas().size());
		assertEquals("ERX-1001", lista.getRecetas().get(0).getNroReceta());
		assertEquals("7790002", una.getDetalleReceta().getReferenciasRx().get(1).getItems().get(0).getCodBarras());
	}

	/** The ISSN's validator software answers the fixed-width file with the covered item at its share. */
	@Test
	public void theIssnAuthorizesByItsFolders() throws Exception {
		OperacionValorAdapterConvenio receta = receta(23791L, "28123456", 1, 3);

		Mensaje respuesta = context.getBean("issnManager", IssnManager.class).autorizacion(receta);

		assertEquals("0", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals("900.00", respuesta.obtenerItemsReceta().get(0).getImporteCobertura());
		assertEquals("Producto no cubierto", respuesta.obtenerItemsReceta().get(1).getMensajeRta());
	}

	/**
	 * Traditum answers the HL7 authorization with the practice of the agreement approved and the other refused,
	 * and refuses an affiliate it does not know.
	 */
	@Test
	public void traditumAuthorizesThePracticesOfTheAgreement() throws Exception {
		TraditumManager manager = context.getBean("traditumManager", TraditumManager.class);

		Mensaje respuesta = manager.autorizacion(receta(23801L, "8000123401", 1, 3));
		Mensaje desconocido = manager.autorizacion(receta(23801L, "8000129999", 2));

		assertEquals("00", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals("Autorizacion Parcial", respuesta.getEncabezadoMensaje().getRta().getDescripcion());
		assertEquals("0", respuesta.obtenerItemsReceta().get(0).getCodRta());
		assertEquals("1", respuesta.obtenerItemsReceta().get(1).getCodRta());
		assertEquals("08", desconocido.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals("Credencial inexistente", desconocido.getEncabezadoMensaje().getRta().getDescripcion());
	}

	/**
	 * The OSEP's validator software answers the frame of its affiliate's prescription (its number and the
	 * prescriber's registration typed as the plan's additional data) with 40% of each item, and refuses an affiliate
	 * it does not know.
	 */
	@Test
	public void theOsepAuthorizesByItsFolders() throws Exception {
		OsepManager osep = context.getBean("osepManager", OsepManager.class);

		Mensaje respuesta = osep.autorizacion(recetaOsep("200012345", 1, 2, 777)); // 777, the office fee, is not sent
		Mensaje rechazo = osep.autorizacion(recetaOsep("200099999", 1, 2));
		Mensaje especial = context.getBean("osepManager2", OsepManager.class).autorizacion(recetaOsep(23703L, "200067890", 1)); // terminal T

		assertEquals("0", respuesta.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertEquals("600.00", respuesta.obtenerItemsReceta().get(0).getImporteCobertura());
		assertEquals("392.20", respuesta.obtenerItemsReceta().get(1).getImporteCobertura());
		assertEquals("1000", rechazo.getEncabezadoMensaje().getRta().getCodRtaGeneral());
		assertTrue(rechazo.getEncabezadoMensaje().getRta().getMensaje(), rechazo.getEncabezadoMensaje().getRta().getMensaje().contains("INEXISTENTE"));
		assertEquals("600.00", especial.obtenerItemsReceta().get(0).getImporteCobertura());
	}

	/** A prescription of the plan OSEP AMBULATORIO for the given products, its additional data typed. */
	private static OperacionValorAdapterConvenio recetaOsep(String afiliado, long... productos) throws Exception {
		return recetaOsep(23701L, afiliado, productos);
	}

	/** The same, of the given plan of the OSEP. */
	private static OperacionValorAdapterConvenio recetaOsep(long plan, String afiliado, long... productos) throws Exception {
		OperacionValorAdapterConvenio receta = receta(plan, afiliado, productos);
		IPrototipoCoreManager prototipos = context.getBean("prototipoCoreManager", IPrototipoCoreManager.class);
		Operacion venta = receta.getOperacionAdapter().getOperacion();
		List<Prototipo> ofrecidos = prototipos.buscarPrototipos(venta, receta.getValorUnico(),
				prototipos.extraerEntidades(venta, receta.getValorUnico(), true));
		prototipos.agregarDatosAdicionales(venta, ofrecidos, receta.getValorUnico(), false);
		for (PrototipoDatoAdicionalDetalle detalle : prototipos.getDatosAdicionales(receta.getValorUnico(), ofrecidos).get(0).getDetalle()) {
			detalle.setDato("MATRICULA".equals(detalle.getPrototipoDetalle().getNombre()) ? "4512" : "10023456");
		}
		return receta;
	}

	/**
	 * Nexus Fidelynet's points, through the validator and manager ftpos-pagos.xml makes, for a sale whose
	 * bono is VERA JULIA's card (the agreement's code): the stand-in gives a point per 10 pesos the customer pays, and
	 * the bono keeps the points earned and accumulated in its concepts 500 and 503. As in the POS, the card's Pagos row
	 * charges nothing (its new items covered nothing yet) and the sale's convenios are validated with the pharmacy's fee,
	 * which keeps its price and earns no points.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void nexusFidelynetWritesThePointsOfTheSaleOnTheBono() throws Exception {
		ICoreManager core = context.getBean(ICoreManager.class);
		IOperacionManager operaciones = context.getBean("operacionManager", IOperacionManager.class);
		IValorManager valores = context.getBean("valorManager", IValorManager.class);
		IProductoManager<Producto, ?> productos = context.getBean("productoManager", IProductoManager.class);
		Operacion venta = operaciones.obtenerOperacion(operaciones.getTipoOperacionManager().findById(700L), true);
		for (long id : new long[] { 1, 2 }) {
			Producto producto = productos.findById(id);
			productos.fillPrecio(producto, session.getNodoSesion());
			productos.fillNodoPorTipoAlicuotaIva(producto, session.getNodoSesion());
			productos.setGrupos(producto, session.getNodoSesion());
			ItemValor iv = valores.addItemValor(venta.getComprobante(), producto);
			iv.setNumeroOcurrencia((short) id);
			iv.setCantidad(BigDecimal.ONE);
			iv.setPrecioUnitarioYOriginal(producto.getPrecioVentaNodo());
		}
		IHonorarioOficinaFarmaciaManager honorarios = context.getBean(IHonorarioOficinaFarmaciaManager.class);
		assertTrue(honorarios.aplicaHonorarios(venta.getComprobante()));
		ItemValor honorario = honorarios.crearItemHonorario(venta.getComprobante());
		honorario.setNumeroOcurrencia((short) 3);
		valores.getConceptoManager().recalcularValoresConcepto(venta, venta.getComprobante());
		core.getGenericEntidadManager().setEntidadValor(venta.getComprobante(), core.getGenericEntidadManager().findHeavyById(Cliente.class, 54020L));
		OperacionAdapter adapter = new OperacionAdapter(venta, core);
		TarjetaCliente tarjeta = core.getGenericEntidadManager().findHeavyById(TarjetaCliente.class, 54001L);
		OperacionValorAdapterConvenio bono = (OperacionValorAdapterConvenio) adapter.addOperacionValorAdapter(core,
				operaciones.crearValorEnOperacion(venta, valores.getSubTipoValorManager().findById(54000L), tarjeta, null));
		bono.setCodificacion("6054000001");
		adapter.sincronizarItemsConvenio(false);
		bono.setDescuentoGeneral(BigDecimal.ZERO); // the Pagos row of a customer's card: nothing charged to it
		context.getBean("convenioManager", IConvenioManager.class).validarConvenios(adapter); // the fee keeps its price
		adapter.sincronizarItemsConvenio(false);
		GenericBeanDefinition manager = new GenericBeanDefinition();
		manager.setParentName("validacionRecetasManager");
		manager.setBeanClass(AdesfaNexusFidelynetManager.class);
		((BeanDefinitionRegistry) context.getBeanFactory()).registerBeanDefinition("adesfaNexusFidelynetManager", manager);
		ValidadorOnlineNexusFidelynet validador = new ValidadorOnlineNexusFidelynet() {
			@Override
			protected boolean showConfirmResultDialog(ConfirmResultDialogData data, boolean aprobados) {
				return true; // the cashier confirms the answer
			}
		};
		context.getAutowireCapableBeanFactory().autowireBean(validador);
		validador.setValidacionRecetasManager(context.getBean("adesfaNexusFidelynetManager", AdesfaNexusFidelynetManager.class));
		assertTrue(validador.aplicaValidador(bono));

		validador.autorizar(bono, new com.brinovik.ftpos.convenio.manager.validacion.Respuesta());

		long puntos = venta.getComprobante().getMontoPrincipal().subtract(honorario.getTotal()).longValue() / 10; // the fee earns none
		assertEquals(puntos, bono.getConvenioUnico().buscarValorConcepto(500L).getMonto().longValue());
		assertEquals(puntos, bono.getConvenioUnico().buscarValorConcepto(503L).getMonto().longValue());
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = ValidacionRecetasAdesfaDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
