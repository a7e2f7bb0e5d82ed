/*
 * Tests TEFController with the Eclipse workbench and the TEF terminal replaced by fakes. The first
 * test activates the ventas perspective twice against an IContextService that records live
 * activations, then deactivates it once. The second pays two cards through a fake ITEF whose
 * communication check fails only for the first card. Static state the controller reads
 * (Workbench.instance, the BRASIL flag, the ParametroProvider and the PerspectiveSupport listener)
 * is set before the controller runs and restored in each finally block, so later tests see their
 * earlier values.
 */
package com.brinovik.ftpos.plugin.tef.controlador;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoRespostaTEF;
import com.brinovik.ftpos.plugin.tef.modelo.EstadoTransacaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.ITEF;
import com.brinovik.ftpos.plugin.tef.modelo.RequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.RespostaRequisicaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.TransacaoTEF;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.spool.model.ValorECF;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.parametro.manager.IParametroProvider;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.services.ServiceLocator;
import org.junit.Test;
import org.springframework.objenesis.ObjenesisStd;

/**
 * At a Brazilian node the sale's keys answered in the ECF perspective (F10 and Ctrl+F6 clashed with
 * Confirmar and Modificar cliente): the TEF context, a child of the ventas one, stayed active there, since ventas is
 * activated twice as the window opens and the second activation of it lost the first, which nothing turned off.
 */
public class TEFControllerTest {

	@Test
	public void leavingVentasTurnsTheTefContextOff() throws Exception {
		// Holds every IContextActivation that has been handed out and not yet deactivated; the
		// test passes only when it ends empty.
		List<Object> activas = new ArrayList<>();
		// Each activateContext call returns a new fake activation and records it, and
		// deactivateContext removes its argument. Activating twice and deactivating once therefore
		// leaves one entry behind unless both activations are deactivated.
		IContextService contextos = fake(IContextService.class, Map.of("activateContext", a -> {
			IContextActivation activacion = fake(IContextActivation.class);
			activas.add(activacion);
			return activacion;
		}, "deactivateContext", a -> activas.remove(a[0])));
		// the workbench, whose context service AbstractController asks for
		ServiceLocator servicios = new ServiceLocator();
		// Every lookup through this IEclipseContext returns the recording context service,
		// whatever key is asked for.
		servicios.setContext(fake(IEclipseContext.class, Map.of("get", a -> contextos)));
		// Objenesis builds the Workbench without running its constructor, so no real workbench
		// starts; only its serviceLocator field is then filled in.
		Workbench workbench = new ObjenesisStd().newInstance(Workbench.class);
		Field localizador = Workbench.class.getDeclaredField("serviceLocator"), instancia = Workbench.class.getDeclaredField("instance"),
				brasil = TEFController.class.getDeclaredField("BRASIL"), perspectiva = AbstractController.class.getDeclaredField("currentPerspective");
		for (Field f : new Field[] { localizador, instancia, brasil, perspectiva }) {
			f.setAccessible(true);
		}
		// Workbench.instance is set inside the try block, so the static is cleared in finally even
		// if the later steps fail.
		localizador.set(workbench, servicios);
		IParametroProvider parametros = ParametroProvider.getInstance();
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class)); // read as the class loads
		Constructor<TEFController> constructor = TEFController.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		TEFController controller = constructor.newInstance();
		// Saves the static BRASIL value so the finally block can restore it after the test forces
		// it to true.
		boolean deBrasil = brasil.getBoolean(null);
		try {
			instancia.set(null, workbench);
			brasil.set(null, true);
			// With currentPerspective set to a descriptor reporting PerspectiveVentas.ID, the two
			// activations below are handled as ventas activations.
			perspectiva.set(controller, fake(IPerspectiveDescriptor.class, Map.of("getId", a -> PerspectiveVentas.ID)));
			controller.onPerspectiveActivated();
			// The second activation stands for the second activation of ventas as the window
			// opens; its activation must not displace the first one's.
			controller.onPerspectiveActivated();
			// The listener callback with null arguments; the assertion below only counts the
			// activations that remain.
			controller.perspectiveDeactivated(null, null);
			// Zero means that the single deactivation turned off both activations made above.
			assertEquals(0, activas.size());
		} finally {
			instancia.set(null, null);
			brasil.set(null, deBrasil);
			ParametroProvider.setInstanceForTest(parametros);
			// Removes the listener that the controller leaves on the shared PerspectiveSupport, so
			// it does not outlive this test.
			PerspectiveSupport.getInstance().removePerspectiveListener(controller, PerspectiveVentas.ID);
		}
	}

	/**
	 * Gives each card its own Valor and ValorECF, so the two cards in the payment share no
	 * objects.
	 */
	private static CuotaTarjeta cartao() {
		Valor comprobante = new Valor();
		comprobante.setEmissorCupomFiscal(new ValorECF());
		CuotaTarjeta cartao = new CuotaTarjeta();
		cartao.setComprobante(comprobante);
		return cartao;
	}

	/**
	 * A card for which the TEF terminal does not answer ends the payment unpaid, although the next
	 * card would be authorised; it was skipped and the sale went on with that card unpaid.
	 */
	@Test
	public void aCardTheTerminalDoesNotAnswerLeavesThePaymentUnpaid() throws Exception {
		// Remembers whether TEF existed beforehand, so the finally block removes TEF/AUTH and TEF
		// only when this test's run made them.
		boolean tefExistia = new File("TEF").exists();
		IParametroProvider parametros = ParametroProvider.getInstance();
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class)); // read as the class loads
		Constructor<TEFController> constructor = TEFController.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		TEFController controller = constructor.newInstance();
		Constructor<TransacaoTEFController> construtorTransacoes = TransacaoTEFController.class.getDeclaredConstructor();
		construtorTransacoes.setAccessible(true);
		// TransacaoTEFController has no accessible constructor and is not otherwise initialised
		// here, so its init method is called through reflection before the controller uses it.
		TransacaoTEFController transacoes = construtorTransacoes.newInstance();
		Method init = TransacaoTEFController.class.getDeclaredMethod("init");
		init.setAccessible(true);
		init.invoke(transacoes);
		// Popped once per verificarComunicacao call: the first card's check gets false and the
		// second card's gets true. A third check would throw, because the list is empty by then.
		List<Boolean> comunicacao = new ArrayList<>(List.of(false, true));
		controller.setControladorTransacaoTEF(transacoes);
		// Every request is answered SUCESSO, and every transaction comes back AUTORIZADA with
		// number 801. As a result, only the failed communication check can keep a card unpaid.
		controller.setTef(fake(ITEF.class, Map.of("verificarComunicacao", a -> comunicacao.remove(0), "socilitarPagamento", a -> {
			RespostaRequisicaoTEF resposta = new RespostaRequisicaoTEF((RequisicaoTEF) a[0]);
			resposta.setEstadoResposta(EstadoRespostaTEF.SUCESSO);
			return resposta;
		}, "obterTransacaoTEF", a -> {
			TransacaoTEF transacao = new TransacaoTEF((RespostaRequisicaoTEF) a[0]);
			transacao.setNumeroTransacao(801);
			transacao.setEstadoAutorizacaoTEF(EstadoTransacaoTEF.AUTORIZADA);
			return transacao;
		})));
		try {
			// With cards [unanswered, authorised], the payment must report false; it may not
			// report success because the second card is paid.
			assertFalse(controller.realizarPagamentoCartao(List.of(cartao(), cartao())));
		} finally {
			// Clears the TEF transactions recorded during the payment, so they do not carry over
			// into later tests.
			transacoes.removerTransacoesTEF();
			ParametroProvider.setInstanceForTest(parametros);
			PerspectiveSupport.getInstance().removePerspectiveListener(controller, PerspectiveVentas.ID);
			if (!tefExistia) {
				new File("TEF/AUTH").delete();
				new File("TEF").delete();
			}
		}
	}
}
