package com.brinovik.ftpos.spool.impl.pafecf;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.IECF;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftpos.spool.model.ValorECF;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfRegistro;
import com.brinovik.ftweb.spool.TipoDispositivo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The fiscal menu's Leitura X and the Redução Z of the fiscal reports go through the PAF-ECF
 * controller to the driver of the sale point's ECF, here a Daruma MACH02 (the driver the controller's factory picks
 * for the model's code); a Bematech MP4000 is driven the same way; the sales of a period (Ato
 * COTEPE 09/08, SPED) are asked of the ECF.
 */
public class ECFControllerDarumaTest {

	private ECFController controller;

	@Before
	public void setUp() throws Exception {
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class));
		Constructor<ECFController> constructor = ECFController.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		controller = constructor.newInstance();
		usar(ECFModelo.ECF.MACH02);
	}

	private void usar(ECFModelo.ECF modelo) throws Exception {
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(new TipoDispositivo());
		dispositivo.getTipoDispositivo().setId(modelo.getCodigo());
		Field driver = ECFController.class.getDeclaredField("controladorFiscal");
		driver.setAccessible(true);
		driver.set(null, (IECF) ControladorFiscalBase.controladorFiscalFactory(dispositivo));
	}

	@After
	public void tearDown() throws Exception {
		Field driver = ECFController.class.getDeclaredField("controladorFiscal");
		driver.setAccessible(true);
		driver.set(null, null);
		ParametroProvider.setInstanceForTest(null);
	}

	@Test
	public void printsTheLeituraX() throws Exception {
		assertTrue(controller.imprimirLeituraX());
	}

	@Test
	public void printsTheLeituraXOnTheBematech() throws Exception {
		usar(ECFModelo.ECF.MP4000);
		assertTrue(controller.imprimirLeituraX());
	}

	/** The sales of a period by the agreement 57/95 come as the Sintegra file, which the menu's notice names. */
	@Test
	public void asksTheSalesOfThePeriod() throws Exception {
		Calendar fin = Calendar.getInstance();
		Calendar inicio = (Calendar) fin.clone();
		inicio.add(Calendar.DATE, -16);
		assertTrue(controller.gerarRelatorioVendasPeriodo(inicio, fin, EnumTipoRelatorio.SPED));
		new File("Sintegra.txt").delete();
		assertTrue(controller.gerarRelatorioVendasPeriodo(inicio, fin, EnumTipoRelatorio.SINTEGRA));
		assertTrue(new File("Sintegra.txt").delete());
	}

	/** The Daruma numbers its cupons as it opens them, each its COO and CCF, 6 digits. */
	@Test
	public void numbersTheCuponsOnTheDaruma() throws Exception {
		ImpressoraECF antes = controller.getInformacaoECF();
		assertTrue(controller.abrirCupomFiscal() && controller.cancelarCupomFiscal());
		ImpressoraECF depois = controller.getInformacaoECF();
		assertEquals(String.format("%06d", Integer.parseInt(antes.getCcf()) + 1), depois.getCcf());
		assertEquals(String.format("%06d", Integer.parseInt(antes.getCoo()) + 1), depois.getCoo());
	}

	/**
	 * The Bematech gives its data for the installation (its gross sales, grand total, serials),
	 * and its Redução Z is emitted and kept (R02 with the next CRZ, R03 with its totalizers).
	 */
	@Test
	public void installsTheBematechAndKeepsItsReducaoZ() throws Exception {
		usar(ECFModelo.ECF.MP4000);
		ImpressoraECF bematech = controller.getInformacaoECF();
		assertEquals("BR0305ECF0002", bematech.getNf());
		assertTrue(bematech.getVendaBrutaDiaria() != null && bematech.getGt() != null);
		List<Object> registros = new ArrayList<>();
		controller.setEcfManager(fake(IECFManager.class, Map.of("salvarR02", a -> registros.add(a[0]), "salvarR03", a -> registros.add(a[0]))));
		long crz = ECFController.getControladorFiscal().obterPafEcfRegistro().getPafEcfR02().getCrz();

		assertTrue(controller.emitirReducaoZ());
		assertEquals(crz + 1, ((PafEcfR02) registros.get(0)).getCrz().longValue());
		assertTrue(registros.size() > 1 && registros.get(1) instanceof PafEcfR03);
	}

	/** A Leitura X after the Bematech's last Redução Z: its registers date R02 by that Z, R06 by the Leitura X. */
	@Test
	public void datesTheBematechsR02ByItsReducaoZ() throws Exception {
		usar(ECFModelo.ECF.MP4000);
		Thread.sleep(1000);
		assertTrue(controller.imprimirLeituraX());
		PafEcfRegistro registro = ECFController.getControladorFiscal().obterPafEcfRegistro();
		assertTrue(registro.getPafEcfR02().getDataEmissao().before(registro.getListPafEcfR06().get(0).getDataFinalEmissao()));
	}

	/** A Bematech that never made a Redução Z (its dates all zeros) answers its status, with no movement or one of today. */
	@Test
	public void aBematechWithoutAnyReducaoZAnswersItsStatus() throws Exception {
		usar(ECFModelo.ECF.MP4000);
		File contadores = new File("ecf-config", "bematech-contadores.properties");
		byte[] antes = contadores.exists() ? Files.readAllBytes(contadores.toPath()) : null;
		try {
			for (String movimento : new String[] { "000000", new SimpleDateFormat("ddMMyy").format(new Date()) }) {
				Files.write(contadores.toPath(), ("MOV=" + movimento + "\nZMOV=000000\nZDATA=000000\nZHORA=000000\n").getBytes());
				EstadoECF estado = new EstadoECF();
				assertTrue(ECFController.getControladorFiscal().consultarEstadoECF(estado));
				assertTrue(estado.getListaEstados().stream().noneMatch(e -> e.getTipo() == EstadoECF.TipoEstadoECF.RZ_ATUAL_EMITIDA
						|| e.getTipo() == EstadoECF.TipoEstadoECF.RZ_DIA_ANTERIOR_PENDENTE));
			}
		} finally {
			if (antes != null) {
				Files.write(contadores.toPath(), antes);
			} else {
				contadores.delete();
			}
		}
	}

	/**
	 * A fraction of a unit, as half a kilo, is sold as such on the Bematech, in a pre-sale's items and in the
	 * concomitant sale's: 0,5 and 1,25 at 10,00 add 17,50 to its gross sales.
	 */
	@Test
	public void sellsFractionalQuantitiesOnTheBematech() throws Exception {
		usar(ECFModelo.ECF.MP4000);
		BigDecimal antes = controller.getInformacaoECF().getVendaBrutaDiaria();
		Valor prevenda = new Valor();
		prevenda.addItemValor(item("0.5"));

		assertTrue(controller.abrirCupomFiscal() && controller.imprimirItensComprovante(prevenda, null));
		assertTrue(controller.imprimirItemCupomFiscal(item("1.25")));
		assertTrue(ECFController.getControladorFiscal().encerrarCupom("", "1", null));
		assertEquals(new BigDecimal("17.50"), controller.getInformacaoECF().getVendaBrutaDiaria().subtract(antes));
	}

	/**
	 * The Bematech takes a price, the closing's discount and a payment as plain amounts: an item at 1.234,56
	 * paid in full adds 1234,56 to its gross sales.
	 */
	@Test
	public void sellsAnItemOfAThousandOrMoreOnTheBematech() throws Exception {
		usar(ECFModelo.ECF.MP4000);
		BigDecimal antes = controller.getInformacaoECF().getVendaBrutaDiaria();
		ItemValor item = item("1");
		item.setPrecioUnitario(new BigDecimal("1234.56"));

		assertTrue(controller.abrirCupomFiscal() && controller.imprimirItemCupomFiscal(item));
		assertTrue(controller.totalizarCupom("D$", BigDecimal.ZERO));
		assertTrue(controller.efetuarPagamento(FormaPagamento.CHEQUE, new BigDecimal("1234.56")));
		assertTrue(ECFController.getControladorFiscal().encerrarCupom("", "1", null));
		assertEquals(new BigDecimal("1234.56"), controller.getInformacaoECF().getVendaBrutaDiaria().subtract(antes));
	}

	/** The Bematech's MF and MFD files of a range of counters up to 1000 are asked with the counters as digits. */
	@Test
	public void asksTheBematechsFilesOfCountersUpToAThousand() throws Exception {
		usar(ECFModelo.ECF.MP4000);
		assertTrue(controller.gerarArquivoMF("0001", "1000"));
		assertTrue(controller.gerarArquivoMFD("0001", "1000"));
	}

	/** An item of the product 7790001 at 10,00 a unit. */
	private static ItemValor item(String cantidad) {
		Producto producto = new Producto();
		producto.setCodigoBarra("7790001");
		producto.setNombreCorto("QUEIJO MINAS");
		ItemValor item = new ItemValor();
		item.setProducto(producto);
		item.setCantidad(new BigDecimal(cantidad));
		item.setPrecioUnitario(new BigDecimal("10.00"));
		return item;
	}

	@Test
	public void emitsTheReducaoZ() throws Exception {
		assertTrue(controller.emitirReducaoZ());
	}

	@Test
	public void reportsTheReducaoZFailedWhenItsRecordsAreNotKept() throws Exception {
		usar(ECFModelo.ECF.MP4000);
		controller.setEcfManager(fake(IECFManager.class, Map.of("salvarR02", a -> { throw new IllegalStateException("sem base"); })));
		assertFalse(controller.emitirReducaoZ());
	}

	/** A cupom's R04 that the database does not keep is reported to the sale, which then fails. */
	@Test
	public void reportsTheCupomsRecordsNotKept() throws Exception {
		controller.setEcfManager(fake(IECFManager.class)); // keeps nothing
		Field ecfPDV = ECFController.class.getDeclaredField("ecfPDV");
		ecfPDV.setAccessible(true);
		ecfPDV.set(null, new ImpressoraECF());
		Valor cupom = new Valor();
		cupom.setEmissorCupomFiscal(new ValorECF());
		cupom.setFechaCreacion(Calendar.getInstance());
		cupom.setMontoPrincipal(new BigDecimal("980.50"));
		Cliente consumidor = new Cliente();
		consumidor.setNombre("CONSUMIDOR FINAL");
		cupom.setEntidadHeavy(consumidor);
		try {
			assertFalse(controller.gerarRegistrosPafEcfR04ER05(cupom));
		} finally {
			ecfPDV.set(null, null);
		}
	}

	/** The fiscal memory's simplified reading and the MFD asked as files are the files the menu names. */
	@Test
	public void writesTheReadingsAskedAsFiles() throws Exception {
		PAFECF.ARQ_LMFS.delete();
		assertTrue(controller.emitirLMFS("0001", "0002", true));
		assertTrue(PAFECF.ARQ_LMFS.length() > 0);
		assertTrue(controller.gerarArquivoMFD("000001", "000009"));
		assertTrue(PAFECF.ARQ_MFD.length() > 0);
	}

	/** The driver of each model, made at the start and at an ECF's install, comes up with no error. */
	@Test
	public void makesTheDriverOfEachModelWithoutError() throws Exception {
		List<LoggingEvent> erros = new ArrayList<>();
		AppenderSkeleton registro = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					erros.add(event);
				}
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("com.brinovik.ftpos.spool.impl").addAppender(registro);
		try {
			Method driver = ECFController.class.getDeclaredMethod("obterControladorFiscal", ECFModelo.ECF.class);
			driver.setAccessible(true);
			for (ECFModelo.ECF modelo : ECFModelo.ECF.values()) {
				assertTrue(modelo.name(), driver.invoke(null, modelo) != null);
			}
		} finally {
			Logger.getLogger("com.brinovik.ftpos.spool.impl").removeAppender(registro);
		}
		assertTrue(erros.isEmpty() ? "" : erros.get(0).getRenderedMessage(), erros.isEmpty());
	}

	/** The fiscal menu's "Identificação do PAF-ECF" prints the identification of ecf-config/tys-pafecf.xml. */
	@Test
	public void printsThePafEcfIdentification() throws Exception {
		controller.setEcfManager(fake(IECFManager.class));
		assertTrue(controller.emitirIdentificacaoPAFECF());
		String texto = IdentificacaoPAFECF.getTexto(IdentificacaoPAFECF.getInstance());
		assertTrue(texto, texto.contains("LAUDO0322026") && texto.contains("DR0311BR000000000001"));
	}
}
