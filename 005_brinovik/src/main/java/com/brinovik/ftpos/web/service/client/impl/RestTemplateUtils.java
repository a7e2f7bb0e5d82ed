package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.token.grant.password.ResourceOwnerPasswordResourceDetails;
import org.springframework.web.client.RestTemplate;

public class RestTemplateUtils {

	private static final Logger logger = Logger.getLogger(RestTemplateUtils.class);
	/**
	 * Read timeout in milliseconds (61000 = 61 s). It applies to every template built here, in
	 * both bearer and password-grant mode.
	 */
	public static final int READ_TIMEOUT = 61000;

	private static final HttpComponentsClientHttpRequestFactory OAUTH_FACTORY = new HttpComponentsClientHttpRequestFactory();
	static {
		OAUTH_FACTORY.setReadTimeout(READ_TIMEOUT);
	}

	/**
	 * These fragments are appended to a server URL that already ends in "/", so they have no
	 * leading slash but keep a trailing one.
	 */
	public static final String OAUTH_SERVER_OAUTH = "oauth-server/oauth/";
	public static final String API_REST = "api-rest/";

	/**
	 * Resolves the token URI from the target server's configured URL, then delegates. Returns null
	 * when there is neither a bearer token nor a user, or when the server or provider is null.
	 */
	public static RestTemplate buildDynamicallyAuthenticatedRestTemplate(String bearerToken, Parametros.Server targetServer,
			SegUsuario usuario, IParametroProvider parametroProvider) {
		if ((StringUtils.isBlank(bearerToken) && usuario == null) || targetServer == null
				|| parametroProvider == null) {
			ThreadAwareLogger.logErrorMsgWithTimestampAndThread("Error al construir RestTemplate.");
			return null;
		}

		// Obtener url de oauth segun servidor
		String url = getUrlOAuth(targetServer, parametroProvider);
		// With a blank server URL, getUrlOAuth still yields "oauth-server/oauth/", so the token
		// URI becomes the relative "oauth-server/oauth/token".
		String uriOAuthToken = getAccessTokenUriOAuth2(url);
		return buildDynamicallyAuthenticatedRestTemplate(uriOAuthToken, bearerToken, usuario);
	}

	/**
	 * A non-blank bearer token takes precedence; otherwise a password grant is built from the
	 * user. Returns null only when all three inputs are blank or null, so a user with a blank
	 * token URI still gets a password-grant template.
	 */
	public static RestTemplate buildDynamicallyAuthenticatedRestTemplate(String uriOAuth2Token,
			String bearerTokenIfAvailable, SegUsuario usuario) {
		if (StringUtils.isBlank(uriOAuth2Token) && StringUtils.isBlank(bearerTokenIfAvailable) && usuario == null) {
			ThreadAwareLogger.logErrorMsgWithTimestampAndThread("Error al construir RestTemplate.");
			return null;
		}

		ThreadAwareLogger.logInfoMsgWithTimestamp("Construyendo RestTemplate:");
		RestTemplate restTemplate = null;
		if (StringUtils.isNotBlank(bearerTokenIfAvailable)) {
			ThreadAwareLogger.logInfoMsgWithTimestamp(" => Modo Bearer con Token ya existente.");
			restTemplate = buildRestTemplateWithBearer(bearerTokenIfAvailable);
		} else {
			ThreadAwareLogger.logInfoMsgWithTimestamp(" => Modo password grant (usuario/clave).");
			restTemplate = buildOAuth2RestTemplate(uriOAuth2Token, usuario);
		}

		// Set after the mode-specific setup so both template kinds get the same read timeout; the
		// connect timeout keeps the factory default.
		restTemplate.setRequestFactory(OAUTH_FACTORY);

		return restTemplate;
	}

	/**
	 * Se puede usar en cualquier servicio derivado de OAuth
	 *
	 * @param bearerToken
	 */
	private static RestTemplate buildRestTemplateWithBearer(String bearerToken) {
		RestTemplate tpl = new RestTemplate();

		// Adds the header to every request sent through this template, always with the same token;
		// the token is never refreshed here.
		ClientHttpRequestInterceptor bearerInterceptor = (request, body, exec) -> {
			HttpHeaders headers = request.getHeaders();
			headers.add("Authorization", new StringBuilder("Bearer ").append(bearerToken).toString());
			return exec.execute(request, body);
		};

		tpl.getInterceptors().add(bearerInterceptor);

		return tpl;
	}

	/**
	 * Creación dinámica de los datos de autenticación (password grant) a partir
	 * del usuario recibido.
	 *
	 * @param uriOAuth2Token
	 */
	private static OAuth2RestTemplate buildOAuth2RestTemplate(String uriOAuth2Token, SegUsuario usuario) {
		ResourceOwnerPasswordResourceDetails resourceDetails = new ResourceOwnerPasswordResourceDetails();
		resourceDetails.setGrantType("password");
		resourceDetails.setAccessTokenUri(uriOAuth2Token);
		resourceDetails.setClientId(getClientIdOAuth2());
		resourceDetails.setClientSecret(getClientSecretOAuth2());
		resourceDetails.setScope(getScopesOAuth2());
		resourceDetails.setUsername(getUsernameOAuth2(usuario));
		resourceDetails.setPassword(getPasswordOAuth2(usuario));
		// OAuth2RestTemplate requests the access token from the token URI with these credentials
		// when it first needs one.
		return new OAuth2RestTemplate(resourceDetails);
	}

	/**
	 * A partir de la url del servidor de OAuth se obtiene la url para pedir el token de
	 * acceso.
	 *
	 * @param urlOAuthServer
	 */
	public static String getAccessTokenUriOAuth2(String urlOAuthServer) {
		// Blank input yields null rather than a bare "token". Example: "x/oauth" becomes
		// "x/oauth/token".
		if (StringUtils.isBlank(urlOAuthServer)) {
			return null;
		}
		urlOAuthServer = appendForwardSlashIfNotExists(urlOAuthServer);
		return new StringBuilder(urlOAuthServer).append(getAccessTokenUriMethod()).toString();
	}

	/**
	 *
	 * Obtiene la url del servidor de OAuth dependiente del servidor l&oacute;gico objetivo a
	 * donde va a realizarse la llamada de rest
	 *
	 * @param targetServer
	 * @param parametroProvider
	 */
	public static String getUrlOAuth(Parametros.Server targetServer, IParametroProvider parametroProvider) {
		String urlServer = getUrlServer(targetServer, parametroProvider);
		return getUrlOAuth(urlServer);
	}

	/**
	 *
	 * Obtiene la url del servidor de OAuth dependiente del servidor l&oacute;gico objetivo a
	 * donde va a realizarse la llamada de rest
	 *
	 * @param urlServer
	 */
	public static String getUrlOAuth(String urlServer) {
		// No slash is inserted here; urlServer is expected to end in "/", as getUrlServer
		// guarantees.
		return new StringBuilder(String.valueOf(urlServer)).append(OAUTH_SERVER_OAUTH).toString();
	}

	/**
	 * Se obtiene la url para consultar el usuario actual.
	 *
	 * @param urlApiRestServer
	 */
	public static String getUserMeUriMethodOAuth2(String urlApiRestServer) {
		// Blank input yields null. Example: "x/api-rest" becomes
		// "x/api-rest/user/me?includeNodes=false".
		if (StringUtils.isBlank(urlApiRestServer)) {
			return null;
		}
		urlApiRestServer = appendForwardSlashIfNotExists(urlApiRestServer);
		return new StringBuilder(urlApiRestServer).append(getUserMeUriMethod()).toString();
	}

	/**
	 *
	 * Obtiene la url del servidor de datos dependiente del servidor l&oacute;gico objetivo a donde
	 * va a realizarse la llamada de rest
	 *
	 * @param targetServer
	 * @param parametroProvider
	 */
	public static String getUrlApiRest(Parametros.Server targetServer, IParametroProvider parametroProvider) {
		String urlServer = getUrlServer(targetServer, parametroProvider);
		return getUrlApiRest(urlServer);
	}

	/**
	 *
	 * Obtiene la url del servidor de datos dependiente del servidor l&oacute;gico objetivo a donde
	 * va a realizarse la llamada de rest
	 *
	 * @param urlServer
	 */
	public static String getUrlApiRest(String urlServer) {
		return new StringBuilder(String.valueOf(urlServer)).append(API_REST).toString();
	}

	/**
	 *
	 * Se obtiene la url de host de los servicios REST dependiendo del servidor l&oacute;gico a donde quiere conectarse el usuario.
	 *
	 * @param targetServer
	 *            servidor l&oacute;gico (servidor datos, servidor files, etc.)
	 * @param parametroProvider
	 */
	public static String getUrlServer(Parametros.Server targetServer, IParametroProvider parametroProvider) {
		// Returns "" instead of null so getUrlOAuth and getUrlApiRest can append without a null
		// check. A blank parameter is logged as well.
		if (parametroProvider == null) {
			return "";
		}
		String urlServer = parametroProvider.getUrlServer(targetServer);
		if (StringUtils.isBlank(urlServer)) {
			logger
					.error(new StringBuilder("Parámetro URL_SERVER_").append(targetServer).append(" vacío").toString());
			return "";
		}
		// Normalised here so callers can append path fragments directly.
		urlServer = appendForwardSlashIfNotExists(urlServer);
		return urlServer;
	}

	/**
	 *
	 * Si no acaba en <code>/</code> se lo agrega y devuelve el resultado.
	 *
	 * @param urlServer
	 */
	private static String appendForwardSlashIfNotExists(String urlServer) {
		// At most one slash is added; a URL already ending in "/" is returned unchanged. The input
		// must not be null.
		if (!urlServer.endsWith("/")) {
			urlServer = new StringBuilder(urlServer).append("/").toString();
		}
		return urlServer;
	}

	private static String getAccessTokenUriMethod() {
		return "token";
	}

	private static String getUserMeUriMethod() {
		return "user/me?includeNodes=false";
	}

	private static String getGrantTypeOAuth2() {
		return "Implicit";
	}

	private static String getClientIdOAuth2() {
		return "CLIENT_ID_PLACEHOLDER";
	}

	private static String getClientSecretOAuth2() {
		return "CLIENT_SECRET_PLACEHOLDER";
	}

	private static List<String> getScopesOAuth2() {
		List<String> scopes = new ArrayList<String>();
		scopes.add("read");
		return scopes;
	}

	private static String getUsernameOAuth2(SegUsuario usuario) {
		// A null user gives empty credentials instead of an exception, so the failure surfaces
		// only when the token is requested.
		if (usuario == null) {
			logger.error("Usuario, UsernameOAuth2 vacío");
			return "";
		}
		logger.debug(new StringBuilder("UsernameOAuth2:").append(usuario.getAlias()).toString());
		return usuario.getAlias();
	}

	private static String getPasswordOAuth2(SegUsuario usuario) {
		if (usuario == null) {
			logger.error("Usuario, PasswordOAuth2 vacío");
			return "";
		}
		// The unencrypted password is sent as the password-grant password; a blank one is replaced
		// by "".
		if (StringUtils.isBlank(usuario.getClaveSinEncriptar())) {
			logger.error("Contrasena vacía");
			return "";
		}
		return usuario.getClaveSinEncriptar();
	}
}
