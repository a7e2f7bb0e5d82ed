/*
 * Sends a rate query to the ARBA web service as a multipart POST and returns a temporary file
 * holding the raw response bytes. The service URL comes from the properties file of the chosen
 * environment. User and password come from the caller, and either one falls back to that same file
 * when empty. For an https URL, registerCertificates builds a client that trusts only the
 * certificate bundled for the host. Otherwise a default client is used. The client is closed on
 * every path once the call ends.
 */
package coop.tecso.arba.service.impl;

import coop.tecso.arba.service.factory.ArbaEnvironmentEnum;
import coop.tecso.arba.util.MissingPropertyException;
import coop.tecso.arba.util.ResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HTTP;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public abstract class AbstractArbaService {

	private static final Logger logger = Logger.getLogger(AbstractArbaService.class);

	/**
	 * Metodo para Consultar a Arba en un entorno [HOMOLOGACION|PRODUCCION]
	 * con un usuario y password dados o de los del archivo de propiedades.
	 * @param user Usuario de Servicio ARBA
	 * @param password Password de Servicio ARBA
	 * @param consultaXML Archivo de Consulta XML a Enviar
	 * @param fileName Nombre de archivo de consulta
	 * @param environment Ambiente de trabajo, Producción o Homologación
	 * @return
	 */
	@SuppressWarnings("deprecation")
	protected File consultarArba(final String user, final String password, final String consultaXML, final String fileName, final ArbaEnvironmentEnum environment) throws Exception {
		// The temp file is created before any other step, so it exists even when a later step
		// throws. It is handed to the caller only on success.
		File respuesta = File.createTempFile("DFEServicio_respuesta",".xml");
		// The path depends on the environment, e.g. PRODUCCION reads
		// "conf/produccion/arba_service.properties".
		Properties arbaProperties = ResourceLoader.getProperties(environment.getConfiguracionFilePath());

		// Si alguno de los parámetros de entrada es vacío, entonces buscamos el
		// usuario y la contraseña en el properties
		String sentUser = user;
		String sentPassword = password;
		// A null or empty argument triggers the lookup. findProperty throws
		// MissingPropertyException if the property is also missing or blank.
		if (StringUtils.isEmpty(user)) {
			sentUser = findProperty(arbaProperties, "ARBA.web.service.user");
		}
		if (StringUtils.isEmpty(password)) {
			sentPassword = findProperty(arbaProperties, "ARBA.web.service.password");
		}

		// The URL must always be in the properties. URI.create runs outside the try block below,
		// so a malformed value is thrown without the logging those catch blocks do.
		String arbaUrl = findProperty(arbaProperties, "ARBA.web.service.url");
		URI arbaUri = URI.create(arbaUrl);

		HttpClient httpclient = null;
		try{

			// Registro los certificados para el servidor.
			if ("https".equals(arbaUri.getScheme())) {
				// The scheme test is an exact, case-sensitive match on "https"; any other scheme
				// gets a client with default SSL settings.
				httpclient =  registerCertificates(environment, arbaUri);
			} else {
				httpclient = HttpClientBuilder.create().build();
			}

			HttpPost httpPost = new HttpPost(arbaUri);

			StringBody inputUser = new StringBody(sentUser, ContentType.TEXT_PLAIN);
			StringBody inputPassword = new StringBody(sentPassword, ContentType.TEXT_PLAIN);

			// The XML is encoded with HTTP.DEF_CONTENT_CHARSET, the same charset the request XML
			// declares in its prolog.
			ByteArrayBody xmlFile = new ByteArrayBody(consultaXML.getBytes(HTTP.DEF_CONTENT_CHARSET), ContentType.TEXT_XML, fileName);

			// Build the post multipart content
			final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// The part names "user", "password" and "file" are the form fields the service reads.
			// The file part carries the caller's fileName.
			builder.setLaxMode();
			builder.addPart("user", inputUser);
			builder.addPart("password", inputPassword);
			builder.addPart("file", xmlFile);

			// Set as httpost entity.
			HttpEntity reqEntity = builder.build();
			httpPost.setEntity(reqEntity);

			// Debug some request stuff
			if (logger.isDebugEnabled()) {
				logger.debug(httpPost.getMethod() + " " + httpPost.getURI().getPath() + " " + httpPost.getProtocolVersion());
				logger.debug("Host: " + httpPost.getURI().getHost());
				Header[] allHeaders = httpPost.getAllHeaders();
				logger.debug("  With " + allHeaders.length + " headers:");
				for (Header header : allHeaders) {
					logger.debug("    - " + header.getName() + " -> " + header.getValue());
				}
				HttpEntity entity = httpPost.getEntity();
				Header contentType = entity.getContentType();
				logger.debug("  With " + contentType.getName() + " -> " + contentType.getValue());
				logger.debug("  and Content-Length: " + reqEntity.getContentLength());

				// The entity is written a second time, into memory, only for logging. The password
				// is masked in that logged copy, not in the request.
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				entity.writeTo(outstream);
				logger.debug("---- OUT STREAM SOURCE ----");
				logger.debug(outstream.toString().replace(sentPassword, "****"));
				logger.debug("---- //// ----");
			}

			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			// The assert is checked only when assertions are enabled at run time.
			assert null != resEntity;

			// The whole response body is read into memory before it is logged or saved.
			byte[] responseByteArray = EntityUtils.toByteArray(resEntity);

			if (logger.isDebugEnabled()) {
				logger.debug("----------------------------------------");
				logger.debug(response.getStatusLine());
				if (resEntity != null) {
					// The length goes to standard output, not to the logger.
					System.out.println("Response content length: " + responseByteArray.length);
				}

				Header[] allHeaders = response.getAllHeaders();
				logger.debug("  With " + allHeaders.length + " headers:");
				for (Header header : allHeaders) {
					logger.debug("   - " + header.getName() + " -> " + header.getValue());
				}
				logger.debug("----");
				logger.debug(new String(responseByteArray));
				logger.debug("----");
			}

			// The stream is closed in finally even if the write fails, and the failure still
			// propagates.
			FileOutputStream fileRespuesta = new FileOutputStream(respuesta);
			try {
				fileRespuesta.write(responseByteArray);
			} finally {
				fileRespuesta.close();
			}

		} catch (IOException ioe) {
			// IOExceptions are logged at error level and rethrown unchanged; any other exception
			// is logged at warn level and also rethrown.
			logger.error(ioe);
			throw ioe;
		} catch (final Exception ignore) {
			logger.warn(ignore);
			ignore.printStackTrace();
			throw ignore;
		} finally {
			// The client stays null if building it failed; instanceof is false for null, so the
			// close is skipped in that case.
			if (httpclient instanceof Closeable) {
				((Closeable) httpclient).close();
			}
		}

		return respuesta;
	}

	/**
	 * Carga el certificado del servidor desde los recursos y crea un
	 * HttpClient que confía en él.
	 */
	@SuppressWarnings("deprecation")
	protected HttpClient registerCertificates(final ArbaEnvironmentEnum environment, final URI arbaUri) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {

		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// The certificate is looked up by the URL host, e.g. host example.org loads
		// "certs/example.org.pem".
		InputStream inStream = ResourceLoader.getResourceAsStream("certs/" + arbaUri.getHost() + ".pem");

		// Prepare key store with no password
		try {
			// Loading from a null stream starts an empty keystore. A keystore must be loaded
			// before entries can be set.
			trustStore.load(null, "nopassword".toCharArray());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
			inStream.close();

			// The same certificate is stored under two aliases. Trust depends on the certificate,
			// not the alias.
			trustStore.setCertificateEntry("arba", cert);
			trustStore.setCertificateEntry("dfe.arba.com.ar", cert);
		} finally {
			try {
				// This runs even when parsing fails. The stream may already be closed above, and
				// any error from closing it again is ignored.
				inStream.close();
			} catch (final Exception ignore) {
			}
		}

		// Do some magic building thru SSLContext  ...
		SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(trustStore, null).build();

		// The SSL context built above trusts only the certificates in trustStore. The protocols
		// are limited to TLS 1.2, 1.1 and 1.0, and null keeps the default cipher suites. The
		// default hostname verifier still requires the server certificate to match the host.
		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, new String[] { "TLSv1.2", "TLSv1.1", "TLSv1" }, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());

		HttpClientBuilder builder = HttpClientBuilder.create();
		builder.setSSLSocketFactory(sslsf);
		return builder.build();
	}

	/**
	 * The value is rejected when it is null, empty or only whitespace, so callers always get a
	 * usable string or a MissingPropertyException naming the key.
	 */
	private static String findProperty(final Properties properties, final String propertyName) {
		String propertyValue = properties.getProperty(propertyName);
		if (StringUtils.isBlank(propertyValue)) {
			throw new MissingPropertyException(propertyName);
		}
		return propertyValue;
	}
}
