/*
 * Builds HTML MIME messages and sends them over SMTP, either alone or through a shared session and
 * transport. getSession pairs the SMTP properties with an SMTPAuthentication built from the same
 * properties. The single-message Send wraps any failure in RuntimeException. The transport variant
 * only logs a failure, so callers looping over it keep sending.
 */
package com.brinovik.common.service.email;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

class SendAuthentication {
	protected static Logger logger = Logger.getLogger(SendAuthentication.class);

	public static Session getSession(Properties smtpProperties) {
		// Session.getInstance creates a new session on every call rather than returning a shared
		// default one.
		return Session.getInstance(smtpProperties, new SMTPAuthentication(smtpProperties));
	}
	
	public static void Send(String replyTo, String fromTitle, String to, String subject, String body, List<String> archivosAttach, Properties smtpProperties) {
		try {
			Session session = SendAuthentication.getSession(smtpProperties);
			
			// The sender address is the configured smtp.username, and fromTitle is used only as
			// its display name.
			Message msg = getMessage(session, smtpProperties.getProperty("smtp.username"), replyTo, fromTitle, to, subject, body, archivosAttach);
			
			// Transport.send opens a connection, sends and closes it again for this one message.
			Transport.send(msg);
		} catch (Exception e) {
			logger.error("Error", e);
			throw new RuntimeException(e);
		}
	}
	
	public static void Send(String replyTo, String fromTitle, String from, String to, String subject, String body, List<String> archivosAttach, Session session, Transport transport) {
		try {
			Message msg = getMessage(session, from, replyTo, fromTitle, to, subject, body, archivosAttach);
			// transport.sendMessage does not call saveChanges itself, so the headers are finalised
			// here before sending.
			msg.saveChanges();

			// Every recipient added in getMessage comes from the To list.
			transport.sendMessage(msg, msg.getAllRecipients());
		} catch (Exception e) {
			logger.error("Error", e);
		}
	}

	private static MimeMessage getMessage(Session session, String from, String replyTo, String fromTitle, String to, String subject, String body,	List<String> archivosAttach) {
		try {
			MimeMessage msg = new MimeMessage(session);
			
			// Agregar los destinatarios
			for (String correo : to.split(";|,")) {
				msg.addRecipient(Message.RecipientType.TO, new InternetAddress(correo));
			}

			msg.setFrom(new InternetAddress(from, fromTitle));

			// Configurar los datos de reply
			if (replyTo != null) {
				// Reply-to addresses are split the same way, and with a null replyTo no reply-to
				// header is set.
				String[] mailsReplyTo = replyTo.split(";|,");
				Address[] addressesReply = new Address[mailsReplyTo.length];

				for (int i = 0; i < mailsReplyTo.length; i++) {
					addressesReply[i] = new InternetAddress(mailsReplyTo[i]);
				}
				msg.setReplyTo(addressesReply);
			}

			msg.setSubject(subject);

			// The body is always sent as HTML in UTF-8.
			msg.setContent(body, "text/html; charset=utf-8");

			return msg;

		} catch (UnsupportedEncodingException ex) {
			logger.error("Error", ex);
			// On failure the error is logged and null is returned instead of a message.
			return null;
		} catch (MessagingException ex) {
			logger.error("Error", ex);
			return null;
		}
	}
}
