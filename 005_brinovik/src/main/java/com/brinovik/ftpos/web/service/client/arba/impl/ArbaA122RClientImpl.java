package com.brinovik.ftpos.web.service.client.arba.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.ftpos.web.service.client.arba.ArbaA122RClient;
import com.brinovik.ftpos.web.service.client.arba.ArbaA122RException;
import com.brinovik.ftpos.web.service.client.arba.ArbaCredentials;
import com.brinovik.ftpos.web.service.client.arba.PeriodoArba;
import com.brinovik.ftpos.web.service.client.arba.dto.ComprobanteExternoDTO;
import com.brinovik.ftpos.web.service.client.arba.dto.ComprobanteRequestDTO;
import com.brinovik.ftpos.web.service.client.arba.dto.ComprobanteResponseDTO;
import com.brinovik.ftpos.web.service.client.arba.dto.DeclaracionJuradaDTO;
import com.brinovik.ftpos.web.service.client.arba.dto.InicioDDJJRequestDTO;
import com.brinovik.ftpos.web.service.client.impl.WebServiceErrorDescriber;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.parametro.manager.IParametroProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Implementación de {@link ArbaA122RClient} sobre la API REST de ARBA A-122R.
 *
 * <h3>Autenticación</h3>
 * OAuth 2.0 con el flujo PASSWORD:
 * <ul>
 *   <li><b>username = CUIT del agente</b>, <b>password = CIT</b>.</li>
 *   <li>{@code client_id} / {@code client_secret} de la aplicación.</li>
 *   <li>{@code grant_type=password}, {@code scope=openid}.</li>
 * </ul>
 * El access token se cachea en memoria por agente (CUIT + huella SHA-256 del CIT) y se
 * reutiliza hasta su vencimiento; ante un 401 se descarta y se re-autentica una sola vez.
 *
 * <h3>Configuración</h3>
 * Las URLs de token y API y las credenciales de la app se leen desde
 * {@link IParametroProvider} para el nodo del agente. El CUIT/CIT son por agente y llegan
 * por {@link ArbaCredentials}.
 */
public class ArbaA122RClientImpl implements ArbaA122RClient {

	private static final Logger logger = Logger.getLogger(ArbaA122RClientImpl.class);

	/**
	 * Both values are in milliseconds: 15 s to connect and 61 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 61000;
	/** Vencer el token antes de tiempo para no apurar el momento de expiración del server. */
	private static final long EXPIRY_MARGIN_MILLIS = 30_000;
	/** Vida asumida si ARBA omite expires_in. */
	private static final long DEFAULT_EXPIRES_IN_SECONDS = 300;
	private static final String SCOPE = "openid";

	private static final String PATH_DECLARACION_JURADA = "/external/declaracionJurada";
	private static final String PATH_COMPROBANTE = "/external/comprobante";
	private static final String PATH_COMPROBANTES = "/external/comprobantes";
	private static final String PATH_COMPROBANTES_TXT = "/external/comprobantesTxt";
	private static final String PATH_COMPROBANTE_PDF = "/external/comprobantePdf";

	private final IParametroProvider parametroProvider;

	/** Nodo del agente (obligatorio), usado para resolver los parámetros. */
	private final Nodo nodoAgente;

	private final RestTemplate restTemplate;
	/**
	 * Used only to parse error bodies; normal responses are read by the RestTemplate converters.
	 */
	private final ObjectMapper errorMapper = new ObjectMapper();

	/** Cache de token por agente, compartido entre todas las instancias. */
	private static final ConcurrentHashMap<String, CachedToken> TOKENS = new ConcurrentHashMap<>();
	/** Un lock por clave de cache para no renovar el mismo token en paralelo. */
	private static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<>();

	/** Constructor con RestTemplate con timeouts acotados. */
	public ArbaA122RClientImpl(final IParametroProvider parametroProvider, final Nodo nodoAgente) {
		this(parametroProvider, nodoAgente, buildRestTemplate());
	}

	/** Permite inyectar la RestTemplate. */
	public ArbaA122RClientImpl(final IParametroProvider parametroProvider, final Nodo nodoAgente,
			final RestTemplate restTemplate) {
		// Only the node is checked here; parametroProvider and restTemplate are stored as given.
		if (nodoAgente == null) {
			throw new ArbaA122RException("Config ARBA A-122R: se requiere el nodo agente para resolver los parámetros");
		}
		this.parametroProvider = parametroProvider;
		this.nodoAgente = nodoAgente;
		this.restTemplate = restTemplate;
	}

	/** Limpia el cache de tokens. */
	public static void limpiarCacheDeTokens() {
		// Only tokens are cleared; the per-key lock objects stay in LOCKS.
		TOKENS.clear();
	}

	private static RestTemplate buildRestTemplate() {
		final SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(CONNECT_TIMEOUT);
		factory.setReadTimeout(READ_TIMEOUT);
		return new RestTemplate(factory);
	}

	// ------------------------------------------------------------------
	// Declaración jurada

	@Override
	public DeclaracionJuradaDTO iniciarDeclaracionJurada(final ArbaCredentials cred, final Integer actividadId,
			final PeriodoArba periodo) {
		final InicioDDJJRequestDTO request = inicioDDJJ(cred, actividadId, periodo);
		return exchange(cred, apiBase() + PATH_DECLARACION_JURADA, HttpMethod.POST, request, DeclaracionJuradaDTO.class);
	}

	private InicioDDJJRequestDTO inicioDDJJ(final ArbaCredentials cred, final Integer actividadId,
			final PeriodoArba periodo) {
		// Credentials are checked before the CUIT is read from them for the request body.
		validateCredentials(cred);
		final InicioDDJJRequestDTO request = new InicioDDJJRequestDTO();
		request.setCuitAgente(cred.getCuitLong());
		request.setActividadId(actividadId);
		request.setAnio(periodo.getAnio());
		request.setMes(periodo.getMes());
		request.setQuincena(periodo.getQuincena());
		return request;
	}

	@Override
	public DeclaracionJuradaDTO consultarDeclaracionJurada(final ArbaCredentials cred, final Integer actividadId,
			final PeriodoArba periodo) {
		// Se toma la primera DJ del array con ID; las que no tienen ID se ignoran.
		validateCredentials(cred);
		// The query params go in the URL itself, so the GET carries no body and no Content-Type.
		final String url = UriComponentsBuilder.fromHttpUrl(apiBase() + PATH_DECLARACION_JURADA)
				.queryParam("cuitAgente", cred.getCuitLong())
				.queryParam("actividadId", actividadId)
				.queryParam("anio", periodo.getAnio())
				.queryParam("mes", periodo.getMes())
				.queryParam("quincena", periodo.getQuincena())
				.toUriString();
		final DeclaracionJuradaDTO[] declaraciones =
				exchange(cred, url, HttpMethod.GET, null, DeclaracionJuradaDTO[].class);
		// An empty response body, or an array where no entry has an ID, both give null.
		if (declaraciones == null) {
			return null;
		}
		for (DeclaracionJuradaDTO declaracion : declaraciones) {
			if (declaracion != null && declaracion.getId() != null) {
				return declaracion;
			}
		}
		return null;
	}

	@Override
	public DeclaracionJuradaDTO obtenerOIniciarDeclaracionJurada(final ArbaCredentials cred,
			final Integer actividadId, final PeriodoArba periodo) {
		final DeclaracionJuradaDTO existente = consultarDeclaracionJuradaONull(cred, actividadId, periodo);
		if (existente != null) {
			return existente;
		}
		try {
			final DeclaracionJuradaDTO iniciada = iniciarDeclaracionJurada(cred, actividadId, periodo);
			// A response without an ID is not returned; it falls through to a new query.
			if (iniciada != null && iniciada.getId() != null) {
				return iniciada;
			}
		} catch (ArbaA122RException e) {
			// Only DDJJ_INICIADA is tolerated here; any other provider error reaches the caller.
			if (!e.isError("DDJJ_INICIADA")) {
				throw e;
			}
			// Otro hilo inició la del mismo período entre la consulta y el alta:
			//   se recupera esa concurrente en vez de fallar.
			logger.info("DJ del período " + periodo + " iniciada en forma concurrente; se recupera la vigente: "
					+ e.getMessage());
		}
		// This can still return null if the query again finds no declaration with an ID.
		return consultarDeclaracionJuradaONull(cred, actividadId, periodo);
	}

	/** Como {@link #consultarDeclaracionJurada}, pero sin DJ ⇒ {@code null} (en vez de excepción). */
	private DeclaracionJuradaDTO consultarDeclaracionJuradaONull(final ArbaCredentials cred, final Integer actividadId,
			final PeriodoArba periodo) {
		try {
			return consultarDeclaracionJurada(cred, actividadId, periodo);
		} catch (ArbaA122RException e) {
			// Only "not found" maps to null; every other error is rethrown.
			if (e.isError("DDJJ_NO_ENCONTRADA")) {
				return null;
			}
			throw e;
		}
	}

	// ------------------------------------------------------------------
	// Comprobantes

	@Override
	public ComprobanteResponseDTO altaComprobante(final ArbaCredentials cred, final ComprobanteRequestDTO request) {
		return exchange(cred, apiBase() + PATH_COMPROBANTE, HttpMethod.POST, request, ComprobanteResponseDTO.class);
	}

	@Override
	public byte[] getComprobantePdf(final ArbaCredentials cred, final Integer comprobanteId) {
		final String url = UriComponentsBuilder.fromHttpUrl(apiBase() + PATH_COMPROBANTE_PDF)
				.queryParam("id", comprobanteId)
				.toUriString();
		return exchange(cred, url, HttpMethod.GET, null, byte[].class);
	}

	@Override
	public List<ComprobanteExternoDTO> consultarComprobantes(final ArbaCredentials cred, final PeriodoArba periodo) {
		final String url = urlComprobantesDelPeriodo(PATH_COMPROBANTES, cred, periodo);
		final ComprobanteExternoDTO[] comprobantes =
				exchange(cred, url, HttpMethod.GET, null, ComprobanteExternoDTO[].class);
		// An empty body gives an empty list. Otherwise the list is a fixed-size view over the
		// response array.
		return comprobantes == null ? Collections.<ComprobanteExternoDTO>emptyList() : Arrays.asList(comprobantes);
	}

	@Override
	public String consultarComprobantesTxt(final ArbaCredentials cred, final PeriodoArba periodo) {
		final String url = urlComprobantesDelPeriodo(PATH_COMPROBANTES_TXT, cred, periodo);
		return exchange(cred, url, HttpMethod.GET, null, String.class);
	}

	/** URL GET del período (comprobantes / comprobantesTxt comparten los query params). */
	private String urlComprobantesDelPeriodo(final String path, final ArbaCredentials cred, final PeriodoArba periodo) {
		validateCredentials(cred);
		return UriComponentsBuilder.fromHttpUrl(apiBase() + path)
				.queryParam("cuitAgente", cred.getCuitLong())
				.queryParam("anio", periodo.getAnio())
				.queryParam("mes", periodo.getMes())
				.queryParam("quincena", periodo.getQuincena())
				.toUriString();
	}

	@Override
	public void bajaComprobante(final ArbaCredentials cred, final Integer comprobanteId) {
		exchange(cred, apiBase() + PATH_COMPROBANTE + "/" + comprobanteId, HttpMethod.DELETE, null, Void.class);
	}

	// ------------------------------------------------------------------
	// Núcleo HTTP compartido (Bearer + reintento ante 401)

	private <T> T exchange(final ArbaCredentials cred, final String url, final HttpMethod method, final Object body,
			final Class<T> responseType) {
		validateCredentials(cred);
		// The key is computed once so that the removal and the retry both act on the same cache
		// entry.
		final String claveToken = claveDeCache(cred);
		final CachedToken tokenUsado = tokenVigente(cred, claveToken);
		try {
			return doExchange(tokenUsado.getAccessToken(), url, method, body, responseType);
		} catch (HttpStatusCodeException e) {
			// Non-401 statuses are converted right away, without touching the cache and without a
			// retry.
			if (e.getStatusCode() != HttpStatus.UNAUTHORIZED) {
				throw toArbaException(e);
			}
			// 401: el token expiró/fue revocado antes de tiempo. Se descarta el PROPIO token
			//   que se usó (no uno que otro hilo ya haya renovado) y se reintenta una vez con
			//   uno recién obtenido.
			TOKENS.remove(claveToken, tokenUsado);
			try {
				// There is only one retry: a second 401 here is converted by toArbaException like
				// any other HTTP error and is not retried again.
				return doExchange(tokenVigente(cred, claveToken).getAccessToken(), url, method, body, responseType);
			} catch (HttpStatusCodeException e2) {
				throw toArbaException(e2);
			} catch (RestClientException e2) {
				throw comunicacionFallida(e2);
			}
		} catch (RestClientException e) {
			// Errores sin respuesta HTTP (p. ej. caída de red o response inválido):
			//   se normalizan al error del proveedor.
			throw comunicacionFallida(e);
		}
	}

	private static ArbaA122RException comunicacionFallida(final RestClientException e) {
		// Transport failures carry no HTTP status or error code, only the cause.
		return new ArbaA122RException("Fallo de comunicación con ARBA A-122R: " + e.getMessage(), null, e);
	}

	private <T> T doExchange(final String accessToken, final String url, final HttpMethod method, final Object body,
			final Class<T> responseType) {
		final HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", "Bearer " + accessToken);
		// Content-Type is set only when there is a body, so GET and DELETE requests go without it.
		if (body != null) {
			headers.setContentType(MediaType.APPLICATION_JSON);
		}
		final HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);
		final ResponseEntity<T> response = restTemplate.exchange(url, method, entity, responseType);
		// The body may be null, always for Void and also when the server answers without content.
		return response.getBody();
	}

	// ------------------------------------------------------------------
	// OAuth2 password-flow + cache por agente

	private CachedToken tokenVigente(final ArbaCredentials cred, final String clave) {
		// This fast path takes no lock; the check is repeated inside the lock because another
		// thread may have renewed the token meanwhile.
		CachedToken cached = TOKENS.get(clave);
		if (cached != null && !cached.isExpired()) {
			return cached;
		}
		// Una renovación a la vez por clave: si expiran varios hilos a la vez del mismo
		//   agente, renuevan UNA vez (el segundo re-lee el cache al entrar).
		final Object lock = LOCKS.computeIfAbsent(clave, k -> new Object());
		// requestToken runs while holding the lock, so other threads of the same agent wait for
		// it, at most about the connect plus read timeouts, and then find the fresh token at the
		// second read.
		synchronized (lock) {
			cached = TOKENS.get(clave);
			if (cached != null && !cached.isExpired()) {
				return cached;
			}
			final CachedToken fresh = requestToken(cred);
			TOKENS.put(clave, fresh);
			return fresh;
		}
	}

	/**
	 * Clave del cache: URL del token + client_id + CUIT + huella (SHA-256) del CIT, para
	 *   no guardar el CIT en la clave y partir el cache también por ambiente/app.
	 */
	private String claveDeCache(final ArbaCredentials cred) {
		// The key uses the raw parameter values, so two nodes with the same token URL and
		// client_id share one token for the same CUIT and CIT.
		return parametroProvider.getArbaA122RTokenUrl(nodoAgente)
				+ '|' + parametroProvider.getArbaA122RClientId(nodoAgente)
				+ '|' + cred.getCuit()
				+ '|' + huella(cred.getCit());
	}

	private static String huella(final String cit) {
		try {
			// SHA-256 yields 32 bytes, which become a 64-character lowercase hex string.
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest(cit.getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-256 no disponible en la JVM", e);
		}
	}

	/** POST al endpoint de token con el flujo PASSWORD (credenciales en el form). */
	private CachedToken requestToken(final ArbaCredentials cred) {
		// The https check runs on every token request, so a misconfigured token URL fails before
		// any credentials are sent.
		final String tokenUrl = requireHttps(
				parametroProvider.getArbaA122RTokenUrl(nodoAgente), Parametros.ARBA_A122R_TOKEN_URL);
		final String clientId = parametroProvider.getArbaA122RClientId(nodoAgente);
		final String clientSecret = parametroProvider.getArbaA122RClientSecret(nodoAgente);
		if (StringUtils.isBlank(clientId) || StringUtils.isBlank(clientSecret)) {
			throw new ArbaA122RException("Config ARBA A-122R incompleta: falta client_id o client_secret");
		}
		final MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		form.add("grant_type", "password");
		form.add("client_id", clientId);
		form.add("client_secret", clientSecret);
		form.add("username", cred.getCuit());
		form.add("password", cred.getCit());
		form.add("scope", SCOPE);
		final HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		final HttpEntity<MultiValueMap<String, String>> entity =
				new HttpEntity<MultiValueMap<String, String>>(form, headers);
		// Only the CUIT is logged; the CIT and client_secret travel only in the form.
		logger.debug("Solicitando token ARBA A-122R para el agente " + cred.getCuit());
		try {
			final TokenResponse token = restTemplate.postForObject(tokenUrl, entity, TokenResponse.class);
			// A missing body or a blank access_token is treated as a failed login, and nothing is
			// cached.
			if (token == null || StringUtils.isBlank(token.getAccessToken())) {
				throw new ArbaA122RException("ARBA A-122R no devolvió access_token");
			}
			// Example: expires_in 300 gives a cache life of 300 * 1000 - 30000 = 270000 ms, so the
			// token counts as expired 30 s before the server's expiry. With no expires_in the same
			// 300 s default applies.
			final long expiresInSeconds = token.getExpiresIn() == null
					? DEFAULT_EXPIRES_IN_SECONDS
					: token.getExpiresIn().longValue();
			final long expiresAt = System.currentTimeMillis()
					+ expiresInSeconds * 1000L
					- EXPIRY_MARGIN_MILLIS;
			return new CachedToken(token.getAccessToken(), expiresAt);
		} catch (HttpStatusCodeException e) {
			throw toArbaException(e);
		} catch (RestClientException e) {
			// Errores de transporte o de lectura de la respuesta: error normalizado del proveedor.
			throw new ArbaA122RException("Fallo al obtener el token OAuth2 de ARBA: " + e.getMessage(), null, e);
		}
	}

	// ------------------------------------------------------------------
	// Helpers

	private void validateCredentials(final ArbaCredentials cred) {
		if (cred == null || StringUtils.isBlank(cred.getCuit()) || StringUtils.isBlank(cred.getCit())) {
			throw new ArbaA122RException("Credenciales ARBA A-122R incompletas (CUIT/CIT del agente)");
		}
	}

	/** URL base de la API (sin barra final) o error claro si falta o no es https. */
	private String apiBase() {
		return requireHttps(parametroProvider.getArbaA122RApiUrl(nodoAgente), Parametros.ARBA_A122R_API_URL);
	}

	/**
	 * Valida que la URL no esté vacía y use HTTPS: el CIT y los tokens viajan por ella y,
	 *   sin TLS, el password-flow mandaría la clave en texto plano. Devuelve la URL sin
	 *   espacios ni barra final.
	 */
	private String requireHttps(final String url, final Parametros parametro) {
		// Null and whitespace-only values both end up empty and are reported as missing.
		final String limpia = StringUtils.trimToEmpty(url);
		if (limpia.isEmpty()) {
			throw new ArbaA122RException("Config ARBA A-122R incompleta: falta " + parametro.toString());
		}
		if (!StringUtils.startsWithIgnoreCase(limpia, "https://")) {
			throw new ArbaA122RException("Config ARBA A-122R inválida: " + parametro.toString() + " debe usar HTTPS");
		}
		return StringUtils.removeEnd(limpia, "/");
	}

	/** Convierte un error HTTP de ARBA al error normalizado {@link ArbaA122RException}. */
	private ArbaA122RException toArbaException(final HttpStatusCodeException e) {
		String errorCode = null;
		String detail = null;
		// Body de la respuesta decodificado con su charset.
		final String body = WebServiceErrorDescriber.decodeResponseBody(e);
		if (StringUtils.isNotBlank(body)) {
			try {
				final RestFullError err = errorMapper.readValue(body, RestFullError.class);
				// A blank code becomes null, so the message then carries no bracketed code.
				errorCode = StringUtils.trimToNull(err.getError());
				// message takes precedence over error_description; if both are blank, detail stays
				// null.
				detail = firstNotBlank(err.getMessage(), err.getErrorDescription());
			} catch (Exception ignore) {
				// Body de error en otro formato (p. ej. HTML del gateway): se incluye crudo
				//   (con tope) en el mensaje para diagnóstico.
				detail = body.length() > 300 ? body.substring(0, 300) : body;
			}
		}
		final int status = e.getStatusCode().value();
		// Example result: "ARBA A-122R respondió 400 [DDJJ_INICIADA]: detalle".
		final StringBuilder message = new StringBuilder("ARBA A-122R respondió ").append(status);
		if (errorCode != null) {
			message.append(" [").append(errorCode).append(']');
		}
		if (StringUtils.isNotBlank(detail)) {
			message.append(": ").append(detail);
		}
		// The HTTP status and the error code are kept in the exception along with the original
		// cause.
		return new ArbaA122RException(message.toString(), status, errorCode, e);
	}

	/**
	 * Returns null when every value is null or blank.
	 */
	private static String firstNotBlank(final String... values) {
		for (String value : values) {
			if (StringUtils.isNotBlank(value)) {
				return value;
			}
		}
		return null;
	}

	// Respuesta del endpoint de token.
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class TokenResponse {

		/**
		 * Unknown fields are ignored. expires_in is a Long so that an absent value is null and the
		 * default lifetime applies.
		 */
		@JsonProperty("access_token")
		private String accessToken;

		@JsonProperty("expires_in")
		private Long expiresIn;

		public String getAccessToken() { return accessToken; }
		public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
		public Long getExpiresIn() { return expiresIn; }
		public void setExpiresIn(Long expiresIn) { this.expiresIn = expiresIn; }
	}

	// Cuerpo de error devuelto por el proveedor.
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class RestFullError {

		private String message;
		private String error;

		@JsonProperty("error_description")
		private String errorDescription;

		public String getMessage() { return message; }
		public void setMessage(String message) { this.message = message; }
		public String getError() { return error; }
		public void setError(String error) { this.error = error; }
		public String getErrorDescription() { return errorDescription; }
		public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }
	}

	/** Token cacheado con su vencimiento (ya con el margen de seguridad aplicado). */
	private static class CachedToken {

		private final String accessToken;
		private final long expiresAtMillis;

		CachedToken(final String accessToken, final long expiresAtMillis) {
			this.accessToken = accessToken;
			this.expiresAtMillis = expiresAtMillis;
		}

		String getAccessToken() { return accessToken; }

		/**
		 * The boundary instant already counts as expired.
		 */
		boolean isExpired() { return System.currentTimeMillis() >= expiresAtMillis; }
	}
}
