/*
 * Sends HTML mail through SendAuthentication, using SMTP settings loaded from smtp.properties on
 * the classpath. mandarMail sends one message with a new session built from the properties passed
 * in. mandarMails opens one authenticated connection and sends one message for each body of each
 * recipient. Within that loop, errors are logged per message and the loop continues.
 */
package com.brinovik.common.service.email;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class EmailService {

	protected Logger logger = Logger.getLogger(this.getClass());

	public void mandarMail(String replyTo, String fromTitle, String to, String subject, String body, String archivosAttach, Properties smtpProperties) {
		// The attachment argument is not passed on, and Send opens and closes its own connection
		// for this single message.
		SendAuthentication.Send(replyTo, fromTitle, to, subject, body, null, smtpProperties);
	}
	
	/* Envía todos los mails reutilizando una única conexión SMTP. */
	public void mandarMails(String replyTo, String fromTitle, String subject, Map<String, List<String>> toAndBodys) {
		try {
			Properties smtpProperties = cargarSMTP();
			// Credentials come from smtp.username and smtp.password through the SMTPAuthentication
			// that getSession attaches.
			Session session = SendAuthentication.getSession(smtpProperties);
			Transport transport = session.getTransport("smtp");
			final String from = smtpProperties.getProperty("smtp.username");
			// The connection is opened once before the loop, so every message below reuses it.
			transport.connect();

			for (Map.Entry<String, List<String>> toAndBody : toAndBodys.entrySet()) {
				String to = toAndBody.getKey();
				for (String body : toAndBody.getValue()) {
					// Each body becomes its own message to the same key. A map entry with two
					// bodies therefore sends two mails to that address.
					SendAuthentication.Send(replyTo, fromTitle, from, to, subject, body, null, session, transport);
				}
			}
			transport.close();

		} catch (NoSuchProviderException e) {
			logger.error("Error", e);
		} catch (MessagingException e) {
			logger.error("Error", e);
		}

	}
	
	public Properties cargarSMTP() {
		// Resolved through the class loader, so the file must be at the root of the classpath.
		InputStream resourceAsStream = this.getClass().getClassLoader().getResourceAsStream("smtp.properties");
		try {
			return cargarSMTP(resourceAsStream);
		} finally {
			if (resourceAsStream != null) {
				try {
					resourceAsStream.close();
				} catch (IOException ex) {
					logger.error("Error", ex);
				}
			}
		}
	}

	public Properties cargarSMTP(InputStream resourceAsStream) {
		Properties smtpProperties = new Properties();
		try {
			smtpProperties.load(resourceAsStream);
		} catch (IOException ex) {
			// On a read error only a log entry is written, and the empty or partly filled
			// Properties is still returned.
			logger.error("Error", ex);
		}
		return smtpProperties;
	}
}
