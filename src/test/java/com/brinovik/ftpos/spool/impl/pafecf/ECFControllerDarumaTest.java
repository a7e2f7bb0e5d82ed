package com.brinovik.ftpos.spool.impl.pafecf;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.IECF;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;
import com.brinovik.ftweb.spool.TipoDispositivo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 115 and 117 (#32): the fiscal menu's Leitura X and the Redução Z of the fiscal reports go through the PAF-ECF
 * controller to the driver of the sale point's ECF, here a Daruma MACH02 (the driver the controller's factory picks
 * for the model's code); job 111: a Bematech MP4000 is driven the same way; job 116: the sales of a period (Ato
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

	@Test
	public void asksTheSalesOfThePeriod() throws Exception {
		Calendar fin = Calendar.getInstance();
		Calendar inicio = (Calendar) fin.clone();
		inicio.add(Calendar.DATE, -16);
		assertTrue(controller.gerarRelatorioVendasPeriodo(inicio, fin, EnumTipoRelatorio.SPED));
	}

	@Test
	public void emitsTheReducaoZ() throws Exception {
		assertTrue(controller.emitirReducaoZ());
	}

	/** Job 42: the fiscal menu's "Identificação do PAF-ECF" prints the identification of ecf-config/tys-pafecf.xml. */
	@Test
	public void printsThePafEcfIdentification() throws Exception {
		controller.setEcfManager(fake(IECFManager.class));
		assertTrue(controller.emitirIdentificacaoPAFECF());
		String texto = IdentificacaoPAFECF.getTexto(IdentificacaoPAFECF.getInstance());
		assertTrue(texto, texto.contains("LAUDO0322026") && texto.contains("DR0311BR000000000001"));
	}
}
