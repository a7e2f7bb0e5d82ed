package com.brinovik.common.service.email;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

/**
 * E-mails sent by SMTP with the settings of smtp.properties, to the SMTP server of this machine that
 * ./pos.sh starts (Debian's aiosmtpd on port 2525, keeping each message in the Maildir /tmp/ftpos-mail; started
 * here the same way when nothing answers there). One connection sends a mail for each body of each addressee;
 * an address that is no address is logged and the others still go.
 */
public class EmailServiceTest {

	private static final File MAILDIR = new File("/tmp/ftpos-mail/new");
	private Process server;

	@After
	public void tearDown() {
		if (server != null) {
			server.destroy();
		}
	}

	private void serverOnThisMachine() throws Exception {
		try (Socket answers = new Socket("localhost", 2525)) {
			return;
		} catch (Exception none) {
			server = new ProcessBuilder("/usr/bin/python3", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:2525", "-c",
					"aiosmtpd.handlers.Mailbox", "/tmp/ftpos-mail").inheritIO().start();
			for (int i = 0; i < 100; i++) {
				try (Socket answers = new Socket("localhost", 2525)) {
					return;
				} catch (Exception notYet) {
					Thread.sleep(100);
				}
			}
		}
	}

	/** The messages kept with the subject, each its addressees (as the server took them) and its body's last line. */
	private static List<String> recibidos(String subject) throws Exception {
		List<String> mails = new ArrayList<>();
		for (File f : MAILDIR.listFiles()) {
			String mail = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (mail.contains("Subject: " + subject)) {
				String to = mail.replaceAll("(?s).*\nX-RcptTo: ([^\r\n]*).*", "$1");
				String[] lineas = mail.trim().split("\r?\n");
				mails.add(to + " " + lineas[lineas.length - 1]);
			}
		}
		Collections.sort(mails);
		return mails;
	}

	@Test
	public void sendsEachBodyToItsAddresseesAndSkipsABadAddress() throws Exception {
		serverOnThisMachine();
		String subject = "Comprobante " + UUID.randomUUID();
		Map<String, List<String>> toAndBodys = new LinkedHashMap<>();
		toAndBodys.put("gomez@cliente.example", Arrays.asList("<p>Factura 0001-00000001</p>", "<p>Factura 0001-00000002</p>"));
		toAndBodys.put("no es un mail", Arrays.asList("<p>Factura 0001-00000003</p>"));
		toAndBodys.put("compras@centro.example;pagos@centro.example", Arrays.asList("<p>Factura 0001-00000004</p>"));

		new EmailService().mandarMails("farmacia@ftpos.example", "Farmacia", subject, toAndBodys);

		assertEquals(Arrays.asList("compras@centro.example, pagos@centro.example <p>Factura 0001-00000004</p>",
				"gomez@cliente.example <p>Factura 0001-00000001</p>", "gomez@cliente.example <p>Factura 0001-00000002</p>"),
				recibidos(subject));
	}
}
