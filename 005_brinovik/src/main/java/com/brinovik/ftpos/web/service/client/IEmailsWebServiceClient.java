/*
 * Sends a mail through a given server to three recipient lists, with subject, body and
 * attachments, and returns Spring's HTTP response.
 */
package com.brinovik.ftpos.web.service.client;

import java.io.File;
import java.util.List;

import org.springframework.http.ResponseEntity;

public interface IEmailsWebServiceClient {

	public ResponseEntity<String> send(final String server, List<String> to, List<String> cc, List<String> cco, String asunto, String cuerpo, List<File> files);

}
