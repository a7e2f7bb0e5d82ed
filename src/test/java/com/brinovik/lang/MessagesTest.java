package com.brinovik.lang;

import static org.junit.Assert.assertEquals;

import com.ia.wf.forms.MessagesManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The messages the start loads first, as Application loads them: their texts, and the date patterns it reads. */
public class MessagesTest {

	@Test
	public void theMessagesOfTheStartLoad() throws Exception {
		MessagesManager.initialize("com.brinovik.lang.ft.lang_", "brinovik_es_AR", LangCL.class.getClassLoader());

		assertEquals("Tiempo espera agotado verifique llave acceso",
				MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.TiempoEsperaAgotadoVerifiqueLlaveAcceso"));
		assertEquals("Configuracion postgres hex",
				MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.configuracionPostgres", new String[] { "hex" }));
		SimpleDateFormat date = new SimpleDateFormat(MessagesManager.tra("@@com.brinovik.ftpos.commons.controls.DateFormat"));
		assertEquals("17/12/2026", date.format(date.parse("17/12/2026")));
		new SimpleDateFormat(MessagesManager.tra("@@com.brinovik.ftpos.commons.controls.ShortDateFormat")).format(new Date());
	}

	/**
	 * Messages the dialogs show as they are, with no argument, have no placeholder: the same invoice file again;
	 * a user refused at a sale's confirmation or at unlocking a reception (ten callers pass no argument).
	 */
	@Test
	public void theMessagesShownWithoutArgumentsHaveNoPlaceholder() {
		MessagesManager.initialize("com.brinovik.lang.ft.lang_", "brinovik_es_AR", LangCL.class.getClassLoader());

		assertEquals("Attempt to enter an invoice already loaded", MessagesManager.tra("@@AttemptToEnterAnInvoiceAlreadyLoaded"));
		assertEquals("Invalid or unauthorized user", MessagesManager.tra("@@InvalidOrUnauthorizedUser"));
	}

	// the reception report's title, which RecepcionPedidoHelper takes from the messages, read "Recepcion titulo".
	@Test
	public void theReceptionReportHasItsTitle() {
		MessagesManager.initialize("com.brinovik.lang.ft.lang_", "brinovik_es_AR", LangCL.class.getClassLoader());

		assertEquals("Recepcion de pedidos", MessagesManager.tra("@@reporte.pedidos.recepcion.titulo"));
	}
}
