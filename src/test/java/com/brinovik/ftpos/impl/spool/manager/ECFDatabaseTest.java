package com.brinovik.ftpos.impl.spool.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.commons.trazabilidad.ITrazabilidadManager;
import com.brinovik.ftpos.commons.trazabilidad.model.Result;
import com.brinovik.ftpos.plugin.trazabilidad.validator.sngpc.SngpcValidator;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftpos.nfe.NFe;
import com.brinovik.ftpos.nfe.NFeTipo;
import com.brinovik.ftpos.nfe.enums.StatusNFe;
import com.brinovik.ftpos.nfe.manager.INFeManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftpos.plugin.ventas.concomitancia.controller.CaixaController;
import com.brinovik.ftpos.plugin.ventas.concomitancia.controller.ConcomitanciaController;
import com.brinovik.ftpos.plugin.ventas.concomitancia.controller.FormasDePagamentoController;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.SangriaSupConfirmEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.SessaoConfirmEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.manager.VendaConcomitanteManager;
import com.brinovik.ftpos.plugin.ventas.concomitancia.view.FormaPagamentoDialog;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.ValorConceptoGridRow;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftpos.spool.impl.pafecf.ArquivoAux;
import com.brinovik.ftpos.spool.impl.pafecf.Campanha;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.impl.pafecf.PAFECF;
import com.brinovik.ftpos.spool.impl.pafecf.PafEcfRegistros;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFarmacia;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR04;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR05;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR06;
import com.brinovik.ftpos.spool.manager.ISessaoAccionManager;
import com.brinovik.ftpos.spool.manager.ISessaoManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.SessaoAccion;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The ECF perspective lists the ECF printers of the session's sale point (PDV 1 - BRASIL of the
 * node FARMACIA_BRASIL) with their model and maker, and takes one offline.
 */
public class ECFDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	private static ClassPathXmlApplicationContext context;
	private static ILocalSession session;

	@BeforeClass
	public static void startsTheSession() throws Exception {
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_ecf_test");
			sql.execute("CREATE DATABASE ftpos_ecf_test");
		}
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_ecf_test", "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
		}
		System.setProperty("key", LocalEncrypter.getInstance().encrypt(
				"org.postgresql.Driver|" + SERVER + "ftpos_ecf_test|postgres||FARMACIA_BRASIL"));
		ParametroProvider.setInstanceForTest(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		session = context.getBean(ILocalSession.class);
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(32002L));
	}

	@AfterClass
	public static void stopsTheSession() {
		if (context != null) {
			context.close();
		}
		System.clearProperty("key");
		ParametroProvider.setInstanceForTest(null);
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = ECFDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void listsTheSalePointsECFsAndTakesOneOffline() {
		IECFManager ecfManager = context.getBean("ecfManager", IECFManager.class);
		List<ImpressoraECF> ecfs = ecfManager.getEcfs(session.getPuestoVenta());
		assertEquals(2, ecfs.size());
		ImpressoraECF daruma = ecfManager.getEcf(session.getPuestoVenta());
		assertEquals("MACH02", daruma.getEcfModelo().getNome());
		assertEquals("DARUMA", daruma.getEcfModelo().getEcfFabricante().getNome());

		ecfManager.offline(daruma);

		assertFalse(ecfManager.hasExceptions());
		assertEquals(0, ecfManager.getEcfsAtivas().size());
	}

	/** What a failed operation collected (no ECF to take offline) is popped once, and the next pop finds none. */
	@Test
	public void popsTheExceptionsOfAFailedOperationOnce() {
		IECFManager ecfManager = context.getBean("ecfManager", IECFManager.class);
		assertFalse(ecfManager.offline(null));

		assertEquals(1, ecfManager.popExceptions().size());
		assertFalse(ecfManager.hasExceptions());
		assertNull(ecfManager.popExceptions());
	}

	/**
	 * The fiscal day opened and its sangria through CaixaController's events keep the amounts typed (1500,00
	 * and 75,50); its conferência reads the day's concomitant sales, whose ticket is INGRESADO, with their cash.
	 */
	@Test
	public void opensTheFiscalDayWithTheAmountsTypedAndConfersItsSales() throws Exception {
		ISessaoManager sessaoManager = context.getBean("sessaoManager", ISessaoManager.class);
		ISessaoAccionManager accionManager = context.getBean("sessaoAccionManager", ISessaoAccionManager.class);
		class Caixa extends CaixaController {
			List<? extends Operacion> vendas(Calendar desde) {
				return getOperacionPorData(desde, Calendar.getInstance());
			}
		}
		Caixa caixa = new Caixa();
		caixa.setSessaoManager(sessaoManager);
		caixa.setSessaoAccionManager(accionManager);
		caixa.setLocalSession(session);
		caixa.setCoreManager(context.getBean("coreManager", ICoreManager.class));
		caixa.init();
		Calendar abertura = Calendar.getInstance();
		Publisher.pushEvent(new SessaoConfirmEvent("1500,00"));
		Fakes.runUntil(() -> !Publisher.hasPendingEvents(SessaoConfirmEvent.class), 5000);
		List<Sessao> abertas = sessaoManager.find("aberto", true);
		assertEquals(1, abertas.size());
		assertEquals(new BigDecimal("1500.00"), abertas.get(0).getSaldoInicial().setScale(2));
		Field sessaoCaixa = CaixaController.class.getDeclaredField("sessaoCaixa");
		sessaoCaixa.setAccessible(true);
		sessaoCaixa.set(caixa, abertas);
		SangriaSupConfirmEvent sangria = new SangriaSupConfirmEvent("75,50");
		sangria.setTipo("1");
		Publisher.pushEvent(sangria);
		Fakes.runUntil(() -> !Publisher.hasPendingEvents(SangriaSupConfirmEvent.class), 5000);

		List<SessaoAccion> accions = accionManager.getAccion(abertas.get(0));
		assertEquals(new BigDecimal("75.50"), accions.get(0).getValor().setScale(2));
		assertEquals("ADMIN", abertas.get(0).getObjUsuarioCreacion().getAlias());
		Operacion venda = vendaConcomitante(false);
		Operacion lida = caixa.vendas(abertura).stream().filter(o -> o.getId().equals(venda.getId())).findFirst().get();
		assertTrue(lida.getOperacionesValor().stream().anyMatch(ov -> ov.getValor() instanceof Billete));
	}

	/**
	 * The concomitant sale's item cancelled on the ECF (ConcomitanciaController.cancelarItem, here on the
	 * Daruma stand-in) leaves the sale's items, so the ticket is saved at the screen's total (PARACETAMOL, 980.50), and
	 * the pharmacy's deposit, which held none, is left at -1; IBUPROFENO's item is kept cancelled.
	 */
	@Test
	public void savesTheConcomitantSaleWithoutItsCancelledItem() throws Exception {
		Operacion venda = vendaConcomitante(true);

		assertEquals(new BigDecimal("980.50"), venda.getComprobante().getMontoPrincipal().setScale(2));
		assertEquals(1, venda.getComprobante().getItemsValorAnulados().size());
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_ecf_test", "postgres", "");
				Statement sql = database.createStatement();
				java.sql.ResultSet row = sql.executeQuery("SELECT producto, stock, stockactual FROM stock WHERE operacion = "
						+ venda.getId())) {
			assertTrue(row.next());
			assertEquals(2, row.getLong(1));
			assertEquals(-1, row.getInt(2));
			assertFalse(row.next());
		}
	}

	/**
	 * Cancelar (cZ) cancels the cupom open on the Daruma, never confirmed (its valores ABIERTO): its
	 * cancellation (268) puts back in stock none of its items, which never left it; Ctrl+F2 cancels the last sale,
	 * confirmed, and puts its item back.
	 */
	@Test
	public void cancelsTheOpenCupomWithoutStockAndTheLastSaleWithIt() throws Exception {
		OperacionModel model = new OperacionModel();
		VendaConcomitanteManager venda = novaVenda(model);
		ConcomitanciaController concomitancia = concomitancia(model, venda);
		Field ecfPDV = ECFController.class.getDeclaredField("ecfPDV");
		ecfPDV.setAccessible(true);
		ecfPDV.set(null, context.getBean("ecfManager", IECFManager.class).findById(32001L));
		try {
			assertTrue(concomitancia.abrirCupom());
			assertEquals(EstadoValor.ABIERTO, model.getComprobante().getEstado().getId());
			item(venda, model, 1);
			cancelarVenda(concomitancia);
			assertEquals(Long.valueOf(268), model.getOperacion().getTipoOperacion().getId());
			assertEquals("", movimentos(model.getOperacion()));

			novaVenda(model);
			assertTrue(concomitancia.abrirCupom());
			item(venda, model, 1);
			confirmar(venda, model);
			novaVenda(model);
			cancelarVenda(concomitancia);
			assertEquals(Long.valueOf(268), model.getOperacion().getTipoOperacion().getId());
			assertEquals("1:1.0000 ", movimentos(model.getOperacion()));
		} finally {
			ecfPDV.set(null, null);
			concomitancia(null, null);
		}
	}

	/**
	 * A concomitant sale whose cupom's records (R05) the database refuses after the cupom closed on the Daruma is
	 * not saved as a sale: its cupom is cancelled (268), as one that does not close.
	 */
	@Test
	public void cancelsTheCupomOfASaleWhoseRecordsTheDatabaseRefuses() throws Exception {
		OperacionModel model = new OperacionModel();
		VendaConcomitanteManager venda = novaVenda(model);
		ConcomitanciaController concomitancia = cupomAberto(model, venda);
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_ecf_test", "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute("ALTER TABLE paf_ecf_r05 ADD CONSTRAINT registro_recusado CHECK (id < 0) NOT VALID");
			try {
				concomitancia.efetuarPagamento();
			} catch (IllegalStateException semWorkbench) {
				assertTrue(semWorkbench.getMessage().startsWith("Workbench has not been created"));
			} finally {
				sql.execute("ALTER TABLE paf_ecf_r05 DROP CONSTRAINT registro_recusado");
			}
			assertEquals(Long.valueOf(268), model.getOperacion().getTipoOperacion().getId());
		} finally {
			context.getBean("ecfManager", IECFManager.class).popExceptions();
			cupomAberto(null, null);
		}
	}

	/** Under Paraíba Legal the cupom closes with the sale's amount in cents (PARACETAMOL, 980,50: 98050). */
	@Test
	public void closesTheCupomWithTheSalesAmountUnderParaibaLegal() throws Exception {
		OperacionModel model = new OperacionModel();
		ConcomitanciaController concomitancia = cupomAberto(model, novaVenda(model));
		Field paraibaLegal = ConcomitanciaController.class.getDeclaredField("paraibaLegal");
		paraibaLegal.setAccessible(true);
		paraibaLegal.set(concomitancia, true);
		try {
			assertTrue(concomitancia.fecharCupom());
			assertTrue(Campanha.PARAIBA_LEGAL.getMensagem(), Campanha.PARAIBA_LEGAL.getMensagem().endsWith(" 98050"));
		} finally {
			cupomAberto(null, null);
		}
	}

	/**
	 * The Daruma's cupom opened by ConcomitanciaController on the sale point's ECF, PARACETAMOL sold and the sale's
	 * cash computed, its Formas de pagamento to be confirmed; with no model, the controller's ECF is taken away.
	 */
	private static ConcomitanciaController cupomAberto(OperacionModel model, VendaConcomitanteManager venda) throws Exception {
		Field ecfPDV = ECFController.class.getDeclaredField("ecfPDV");
		ecfPDV.setAccessible(true);
		ConcomitanciaController concomitancia = concomitancia(model, venda);
		if (model == null) {
			ecfPDV.set(null, null);
			return null;
		}
		IECFManager ecfManager = context.getBean("ecfManager", IECFManager.class);
		ecfPDV.set(null, ecfManager.findById(32001L));
		((ECFController) concomitancia.getEcfController()).setEcfManager(ecfManager);
		assertTrue(((ECFController) concomitancia.getEcfController()).gerarListaArquivosMD5()); // the MD5 the cupom closes with
		ECFFarmacia farmacia = new ECFFarmacia();
		farmacia.setInscricaoEstadual("123456789");
		ArquivoAux.getInstance().setFarmacia(farmacia);
		assertTrue(concomitancia.abrirCupom());
		item(venda, model, 2);
		pagar(model);
		return concomitancia;
	}

	/**
	 * Formas de pagamento, opened on a concomitant sale as ConcomitanciaController.abrirFormasPagamento opens it,
	 * shows the sale's operation once it is given it.
	 */
	@Test
	public void showsTheSalesOperationInItsFormasDePagamento() throws Exception {
		OperacionModel model = new OperacionModel();
		VendaConcomitanteManager venda = novaVenda(model);
		for (OperacionValor ov : model.getOperacion().getOperacionesValor()) {
			venda.salvarValor(ov.getValor());
		}
		item(venda, model, 2);
		FormasDePagamentoController controller = new FormasDePagamentoController();
		FormaPagamentoDialog dialog = formasDePagamento(model, controller);
		try {
			dialog.setTipoOperacion(model.getOperacion().getTipoOperacion());
			String operacion = model.getOperacion().getTipoOperacion().toString();
			assertTrue(operacion, textos(dialog.getShell()).contains(operacion + "      "));
		} finally {
			Fakes.close((Shell) dialog.getShell().getParent());
		}
	}

	/** The payment row chosen in Formas de pagamento is the one its controller hands on. */
	@Test
	public void givesItsControllerThePaymentRowChosen() throws Exception {
		OperacionModel model = new OperacionModel();
		novaVenda(model);
		FormasDePagamentoController controller = new FormasDePagamentoController();
		FormaPagamentoDialog dialog = formasDePagamento(model, controller);
		try {
			Method seleccionado = FormasDePagamentoController.class.getDeclaredMethod("getOperacionValorSeleccionado");
			seleccionado.setAccessible(true);
			assertNotNull(dialog.getOperacionValorSeleccionado());
			assertSame(dialog.getOperacionValorSeleccionado(), seleccionado.invoke(controller));
		} finally {
			Fakes.close((Shell) dialog.getShell().getParent());
		}
	}

	/**
	 * Formas de pagamento made and handed to its controller as abrirFormasPagamento does, not yet shown; its grids'
	 * rows read the sale's model, which the sale's TotalesController hands them as it starts.
	 */
	private static FormaPagamentoDialog formasDePagamento(OperacionModel model, FormasDePagamentoController controller) throws Exception {
		OperacionValorGridRow.setModel(model);
		ValorConceptoGridRow.setModel(model);
		FormaPagamentoDialog dialog = new FormaPagamentoDialog(new Shell(Display.getDefault()), model) {
			@Override
			protected void createButtonsForButtonBar(Composite composite) { // the coloured ones' images are the bundle's
			}
		};
		controller.setFormasdePago(dialog);
		controller.setModel(model);
		controller.calcularValoresConcepto();
		// The rows announce themselves on the workbench's display, which tests lack: a Publisher that
		// an earlier test made is set aside while they are made, as if no handler had been added.
		Field instancia = Publisher.class.getDeclaredField("instance");
		instancia.setAccessible(true);
		Object publisher = instancia.get(null);
		instancia.set(null, null);
		try {
			dialog.create();
		} finally {
			instancia.set(null, publisher);
		}
		return dialog;
	}

	/** The texts of the labels within a control. */
	private static List<String> textos(Control control) {
		List<String> textos = new ArrayList<>();
		if (control instanceof Label) {
			textos.add(((Label) control).getText());
		}
		if (control instanceof Composite) {
			for (Control hijo : ((Composite) control).getChildren()) {
				textos.addAll(textos(hijo));
			}
		}
		return textos;
	}

	/** Cancels the sale as cZ and Ctrl+F2 do; the screen's reset after it, an event run on the workbench, is left out. */
	private static void cancelarVenda(ConcomitanciaController concomitancia) {
		try {
			concomitancia.cancelarVenda();
		} catch (IllegalStateException semWorkbench) {
			assertTrue(semWorkbench.getMessage().startsWith("Workbench has not been created"));
		}
	}

	/** The stock movements of an operation: product:quantity each. */
	private static String movimentos(Operacion operacao) throws Exception {
		StringBuilder movimentos = new StringBuilder();
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_ecf_test", "postgres", "");
				Statement sql = database.createStatement();
				java.sql.ResultSet row = sql.executeQuery("SELECT producto, stock FROM stock WHERE operacion = " + operacao.getId())) {
			while (row.next()) {
				movimentos.append(row.getLong(1)).append(':').append(row.getString(2)).append(' ');
			}
		}
		return movimentos.toString();
	}

	/**
	 * A concomitant sale as ConcomitanciaController makes it: its valores saved as the cupom opens, IBUPROFENO and
	 * PARACETAMOL added (IBUPROFENO then cancelled on the Daruma, when asked), paid in cash and saved.
	 */
	private static Operacion vendaConcomitante(boolean cancelarPrimeiro) throws Exception {
		OperacionModel model = new OperacionModel();
		VendaConcomitanteManager venda = novaVenda(model);
		for (OperacionValor ov : model.getOperacion().getOperacionesValor()) {
			venda.salvarValor(ov.getValor());
		}
		List<ItemValor> itens = List.of(item(venda, model, 1), item(venda, model, 2));
		if (cancelarPrimeiro) {
			try {
				assertTrue(concomitancia(model, venda).cancelarItem(itens.get(0)));
			} finally {
				concomitancia(null, null);
			}
		}
		confirmar(venda, model);
		return model.getOperacion();
	}

	/** The concomitant sale's manager, as ftpos-ecf.xml makes it, and a new sale in the model. */
	private static VendaConcomitanteManager novaVenda(OperacionModel model) throws Exception {
		ICoreManager coreManager = context.getBean("coreManager", ICoreManager.class);
		model.setCoreManager(coreManager);
		model.setFacturador(true);
		VendaConcomitanteManager venda = new VendaConcomitanteManager();
		venda.setModel(model);
		venda.setCoreManager(coreManager);
		venda.setLocalSession(session);
		model.setOperacion(coreManager.getOperacionManager().obtenerOperacion(venda.getTipoOperacao(700L), true));
		return venda;
	}

	/** One of the product (IBUPROFENO 1500, PARACETAMOL 980.50) added to the cupom and saved. */
	private static ItemValor item(VendaConcomitanteManager venda, OperacionModel model, long produto) throws Exception {
		ItemValor item = venda.getItemValor(model.getComprobante(),
				(Producto) context.getBean("productoManager", IProductoManager.class).findById(produto));
		item.setCantidad(BigDecimal.ONE);
		item.setNumeroOcurrencia((short) produto);
		item.setPrecioUnitarioYOriginal(produto == 1 ? new BigDecimal("1500") : new BigDecimal("980.50"));
		venda.salvarItemConcomitante(item);
		return item;
	}

	/** The sale paid in cash and saved, as its Formas de pagamento confirms it. */
	private static void confirmar(VendaConcomitanteManager venda, OperacionModel model) throws Exception {
		pagar(model);
		venda.salvarOperacao(model.getOperacion());
	}

	/** The sale's total computed and paid in cash. */
	private static void pagar(OperacionModel model) {
		model.getOperacionAdapter().calcularValoresConcepto();
		for (OperacionValor ov : model.getOperacion().getOperacionesValor()) {
			if (ov.getValor() instanceof Billete) {
				ov.getValor().setMontoPrincipal(model.getComprobante().getMontoPrincipal());
			}
		}
	}

	/**
	 * ConcomitanciaController of a Brazilian node on the Daruma (its stand-in), the PAF-ECF controller's driver; with
	 * no model, the driver is taken away again.
	 */
	private static ConcomitanciaController concomitancia(OperacionModel model, VendaConcomitanteManager venda) throws Exception {
		Field driver = ECFController.class.getDeclaredField("controladorFiscal");
		driver.setAccessible(true);
		if (model == null) {
			driver.set(null, null);
			return null;
		}
		Dispositivo daruma = new Dispositivo();
		daruma.setTipoDispositivo(new TipoDispositivo());
		daruma.getTipoDispositivo().setId(ECFModelo.ECF.MACH02.getCodigo());
		driver.set(null, ControladorFiscalBase.controladorFiscalFactory(daruma));
		Constructor<ECFController> constructor = ECFController.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		ConcomitanciaController concomitancia = new ConcomitanciaController();
		concomitancia.setModel(model);
		concomitancia.setEcfController(constructor.newInstance());
		concomitancia.setVendaConcomitanteManager(venda);
		Field brasil = ConcomitanciaController.class.getDeclaredField("brasil");
		brasil.setAccessible(true);
		brasil.set(concomitancia, true);
		return concomitancia;
	}

	/**
	 * The pharmacist sends a period's controlled-drug movements to SNGPC (its stand-in, stubs/servicios/
	 * sngpc.py) through SngpcValidator: the zipped message is received and its hash comes back as the receipt; the
	 * seeded sale of a traced AMOXICILINA without its prescription stops the sending of its period.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void sendsAPeriodToSngpcAndStopsAtASaleWithoutItsPrescription() throws Exception {
		Process sngpc = new ProcessBuilder("python3", "stubs/servicios/sngpc.py", "19411").redirectErrorStream(true)
				.redirectOutput(new File("target/sngpc-test.log")).start();
		try {
			Thread.sleep(1500);
			SngpcValidator validator = new SngpcValidator("http://localhost:19411/sngpc", session,
					context.getBean("coreManager", ICoreManager.class), context.getBean("eventoTrazabilidadManager", IBasicManager.class));
			Result result = validator.informarEventos("rt@farmaciabrasil.com.br", "sngpc1234", Calendar.getInstance(),
					Calendar.getInstance(), new HashMap<Operacion, List<EventoTrazabilidad>>());
			assertTrue(result.getAllErrors(), result.isOk());
			assertTrue(result.getTransactionCode(), result.getTransactionCode().matches("[0-9a-f]{20,32}"));

			ITrazabilidadManager trazabilidad = context.getBean("trazabilidadManager", ITrazabilidadManager.class);
			trazabilidad.setValidator(validator);
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -2);
			try {
				trazabilidad.sendPendingTransactions("rt@farmaciabrasil.com.br", "sngpc1234", yesterday, Calendar.getInstance());
				throw new AssertionError("a sale without its prescription was sent");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Não existe Tipo de Receituário no")
						&& e.getMessage().endsWith("Amoxicilina 500 mg, 16 cápsulas do valor Ticket de venta 0001-00032600"));
			}
		} finally {
			sngpc.destroy();
		}
	}

	/**
	 * A period with two sales of a traced CLONAZEPAM, each with its prescription as the sale's item keeps it
	 * and its supplier found from its unit's informed reception, is received by SNGPC and its events are sent with
	 * the receipt's hash.
	 */
	@Test
	public void sendsTheControlledSalesWithTheirPrescriptionsToSngpc() throws Exception {
		Process sngpc = new ProcessBuilder("python3", "stubs/servicios/sngpc.py", "19412").redirectErrorStream(true)
				.redirectOutput(new File("target/sngpc-test2.log")).start();
		try {
			Thread.sleep(1500);
			ITrazabilidadManager trazabilidad = context.getBean("trazabilidadManager", ITrazabilidadManager.class);
			trazabilidad.setValidator(new SngpcValidator("http://localhost:19412/sngpc", session,
					context.getBean("coreManager", ICoreManager.class), context.getBean("eventoTrazabilidadManager", IBasicManager.class)));
			Calendar from = Calendar.getInstance();
			from.add(Calendar.DATE, -5);
			Calendar to = Calendar.getInstance();
			to.add(Calendar.DATE, -2);
			trazabilidad.sendPendingTransactions("rt@farmaciabrasil.com.br", "sngpc1234", from, to);
			try (Connection database = DriverManager.getConnection(SERVER + "ftpos_ecf_test", "postgres", "");
					Statement sql = database.createStatement();
					java.sql.ResultSet row = sql.executeQuery("SELECT string_agg(id || ':' || estado, ' ' ORDER BY id),"
							+ " min(mensaje_respuesta), count(DISTINCT numero_autorizacion) FROM evento_trazabilidad"
							+ " WHERE id BETWEEN 32600 AND 32621")) {
				row.next();
				assertEquals("32600:A 32610:I 32611:I 32612:I 32620:E 32621:E", row.getString(1));
				assertTrue(row.getString(2), row.getString(2).startsWith("Arquivo recebido com sucesso (mensagemSNGPC.xml, 2 medicamentos)"));
				assertEquals(1, row.getInt(3));
			}
		} finally {
			sngpc.destroy();
		}
	}

	/**
	 * The fiscal menu's "Movimento por ECF" writes the sale point's ECF (R01) and, from the records kept of
	 * it in the period, a movement per document: the Redução Z (R02) with its totalizers and the non-fiscal ones
	 * summed (R03), the cupom (R04) with its items (R05), the other documents (R06); another ECF's are left out.
	 */
	@Test
	public void writesTheMovementOfTheSalePointsEcf() throws Exception {
		IECFManager ecfManager = context.getBean("ecfManager", IECFManager.class);
		ImpressoraECF daruma = ecfManager.findById(32001L);
		Calendar hoje = DateUtils.truncate(Calendar.getInstance(), Calendar.DATE);
		PafEcfR02 reducao = new PafEcfR02();
		reducao.setEcf(daruma);
		reducao.setDataInsercao(hoje);
		reducao.setCrz(7L);
		reducao.setCoo(41L);
		reducao.setCro(1L);
		reducao.setDataMovimento(hoje);
		reducao.setDataEmissao(hoje);
		reducao.setHoraEmissao(hoje);
		reducao.setVendaBrutaDiaria(new BigDecimal("2480.50"));
		ecfManager.salvarR02(reducao);
		for (String[] totalizador : new String[][] { { "01T1800", "2480.50" }, { "OPNF", "100" }, { "OPNF", "20.25" } }) {
			PafEcfR03 r03 = new PafEcfR03();
			r03.setEcf(daruma);
			r03.setDataInsercao(hoje);
			r03.setCrz(7L);
			r03.setTotalizadorParcial(totalizador[0]);
			r03.setValorAcumulado(new BigDecimal(totalizador[1]));
			ecfManager.salvarR03(r03);
		}
		PafEcfR04 cupom = new PafEcfR04();
		cupom.setEcf(daruma);
		cupom.setDataInsercao(hoje);
		cupom.setCoo("000040");
		cupom.setCcf_cvc_cbp("000012");
		cupom.setDataInicioEmissao(hoje);
		cupom.setValorTotalLiquido(new BigDecimal("2480.50"));
		ecfManager.salvarR04(cupom);
		PafEcfR05 item = new PafEcfR05();
		item.setEcf(daruma);
		item.setDataInsercao(hoje);
		item.setCoo("000040");
		item.setCcf_cvc_cbp("000012");
		item.setNumeroItem(1L);
		item.setDescricaoProdutoOuServico("IBUPROFENO 400 MG");
		ecfManager.salvarR05(item);
		for (ImpressoraECF ecf : new ImpressoraECF[] { daruma, ecfManager.findById(32002L) }) {
			PafEcfR06 relatorio = new PafEcfR06();
			relatorio.setEcf(ecf);
			relatorio.setDataInsercao(hoje);
			relatorio.setCoo(ecf == daruma ? "39" : "99");
			relatorio.setDenominacao("RG");
			relatorio.setDataFinalEmissao(hoje);
			relatorio.setHoraFinalEmissao(hoje);
			ecfManager.salvarR06(relatorio);
		}
		Constructor<ECFController> constructor = ECFController.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		ECFController controller = constructor.newInstance();
		controller.setEcfManager(ecfManager);
		Field ecfPDV = ECFController.class.getDeclaredField("ecfPDV");
		ecfPDV.setAccessible(true);
		ecfPDV.set(null, daruma);
		ECFFarmacia farmacia = new ECFFarmacia();
		farmacia.setCnpjFarmacia("12345678000195");
		ArquivoAux.getInstance().setFarmacia(farmacia);
		try {
			assertTrue(controller.gerarListaArquivosMD5());
			assertTrue(controller.emitirMovimentoECF(hoje, hoje));
		} finally {
			ecfPDV.set(null, null);
		}

		List<String> linhas = Files.readAllLines(PAFECF.ARQ_MOV_ECF.toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(linhas.get(0), linhas.get(0).startsWith("R01BR0309ECF0001") && linhas.get(0).contains("12345678000195"));
		assertTrue(linhas.get(1), linhas.get(1).startsWith("R02BR0309ECF0001") && linhas.get(1).contains("7     000041"));
		assertTrue(linhas.get(2), linhas.get(2).endsWith("01T1800248050       "));
		assertTrue(linhas.get(3), linhas.get(3).endsWith("OPNF   12025        "));
		assertTrue(linhas.get(4), linhas.get(4).startsWith("R04") && linhas.get(4).contains("000012000040"));
		assertTrue(linhas.get(5), linhas.get(5).startsWith("R05") && linhas.get(5).contains("IBUPROFENO 400 MG"));
		assertTrue(linhas.get(6), linhas.get(6).startsWith("R06") && linhas.get(6).contains("000039"));
		assertTrue(linhas.get(7), linhas.get(7).startsWith("EAD"));
	}

	/**
	 * The fiscal menu's Estoque lists each product chosen with its stock in the sale point's deposit
	 * (CLONAZEPAM: 1 in deposit 3) and, for one of no unit recorded (IBUPROFENO), a blank unit; Re. PAF-ECF's E2 too.
	 */
	@Test
	public void writesTheStockOfTheSalePointsDeposit() throws Exception {
		IProductoManager produtos = context.getBean("productoManager", IProductoManager.class);
		Constructor<ECFController> constructor = ECFController.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		ECFController controller = constructor.newInstance();
		controller.setProdutoManager(produtos);
		controller.setLocalSession(session);
		Field ecfPDV = ECFController.class.getDeclaredField("ecfPDV");
		ecfPDV.setAccessible(true);
		ecfPDV.set(null, context.getBean("ecfManager", IECFManager.class).findById(32001L));
		try {
			assertTrue(controller.gerarArquivoEstoque(new ArrayList<>(List.of((Producto) produtos.findById(32610L), (Producto) produtos.findById(1L)))));
		} finally {
			ecfPDV.set(null, null);
		}

		String[] e2 = new String(Files.readAllBytes(PAFECF.ARQ_ESTOQUE.toPath()), StandardCharsets.ISO_8859_1).split("\n\r|\r\n");
		assertTrue(e2[1], e2[1].contains("Clonazepam") && e2[1].endsWith("1     +000000001"));
		assertTrue(e2[2], e2[2].contains("Ibuprofeno") && !e2[2].contains("null"));

		PafEcfRegistros registros = new PafEcfRegistros(produtos, context.getBean("coreManager", ICoreManager.class),
				context.getBean("ecfManager", IECFManager.class), session);
		Field farmacia = PafEcfRegistros.class.getDeclaredField("ecfFarmacia");
		farmacia.setAccessible(true);
		farmacia.set(registros, new ECFFarmacia());
		registros.gerarStringPafEcfP2();
		assertTrue(registros.gerarStringPafEcfE2(), registros.gerarStringPafEcfE2().contains("1     +000000001\n"));
	}

	/** Re. PAF-ECF's A2 whose sales cannot be read (the database fails) fails the file instead of writing it empty. */
	@Test
	public void failsTheRegistersWhoseSalesCannotBeRead() throws Exception {
		ICoreManager semBase = Fakes.fake(ICoreManager.class, Map.of("getOperacionValorManager", a -> Fakes.fake(IOperacionValorManager.class,
				Map.of("find", b -> { throw new IllegalStateException("sem base"); }))));
		PafEcfRegistros registros = new PafEcfRegistros(context.getBean("productoManager", IProductoManager.class), semBase,
				context.getBean("ecfManager", IECFManager.class), session);
		try {
			registros.gerarStringPafEcfA2(Calendar.getInstance(), Calendar.getInstance());
			fail("an A2 was written without its sales");
		} catch (IllegalStateException e) {
			assertEquals("sem base", e.getMessage());
		}
	}

	/**
	 * The NF-e records of the Brazilian node, stored through the context's NFeManager (nfeManager, over
	 * NFeDAO) and read back by getNFes, which finds none before.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void storesTwoNFesAndListsThem() throws Exception {
		Object manager = context.getBean("nfeManager");
		INFeManager nfes = (INFeManager) manager;
		assertTrue(nfes.getNFes().isEmpty());
		for (long numero : new long[] { 101, 102 }) {
			NFe nfe = new NFe();
			nfe.setChave(String.format("35261212345678000195550010%09d1%08d", numero, numero));
			nfe.setNumero(numero);
			nfe.setSerie(1);
			nfe.setTipo(numero == 101 ? NFeTipo.SAIDA : NFeTipo.ENTRADA);
			nfe.setStatus(numero == 101 ? StatusNFe.AUTORIZADA : StatusNFe.PENDENTE);
			((IBasicManager<NFe>) manager).save(nfe);
		}

		List<NFe> lidas = nfes.getNFes();
		lidas.sort((a, b) -> Long.compare(a.getNumero(), b.getNumero()));
		assertEquals(2, lidas.size());
		assertEquals("35261212345678000195550010000000101100000101", lidas.get(0).getChave());
		assertEquals(NFeTipo.SAIDA, lidas.get(0).getTipo());
		assertEquals(StatusNFe.AUTORIZADA, lidas.get(0).getStatus());
		assertEquals(102L, lidas.get(1).getNumero());
		assertEquals(NFeTipo.ENTRADA, lidas.get(1).getTipo());
		assertEquals(StatusNFe.PENDENTE, lidas.get(1).getStatus());
	}
}
