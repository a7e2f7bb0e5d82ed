package coop.tecso.arba.service.factory;

import coop.tecso.arba.service.ConsultarAlicuotaArbaService;
import coop.tecso.arba.service.impl.ConsultarAlicuotaArbaServiceImpl;
import coop.tecso.arba.util.MissingPropertyException;

import java.net.URISyntaxException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ARBAServiceFactory {

	private static final Log logger = LogFactory.getLog(ARBAServiceFactory.class);

	/**
	 * Metodo estatico que obtiene el servicio de consulta de alicuotas
	 * ARBA para un entorno, un usuario y password dados.
	 * @param environment Ambiente de trabajo, Producción o Homologación
	 * @param user Usuario de Servicio ARBA
	 * @param password Password de Servicio ARBA
	 * @return
	 */
	public static ConsultarAlicuotaArbaService getConsultarAlicuotaArbaService(final String environment, final String user, final String password) throws URISyntaxException {

		// Si el environment es vacío, inicializo a homologación.
		ArbaEnvironmentEnum env = ArbaEnvironmentEnum.HOMOLOGACION;
		// A null or empty environment keeps HOMOLOGACION. Otherwise the name is matched in any
		// case, and an unknown name makes valueOf throw IllegalArgumentException.
		if (!StringUtils.isEmpty(environment)) {
			env = ArbaEnvironmentEnum.valueOf(environment.toUpperCase());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("creating a ConsultarAlicuotaArbaService for environment: ["+env+"] with user: ["+user+"] password: [****]");
		}
				
		// Obtenemos el servicio de consulta de alicuotas ARBA
		ConsultarAlicuotaArbaService consultarAlicuotaArbaService = new ConsultarAlicuotaArbaServiceImpl(env, user, password);

		return consultarAlicuotaArbaService;
	}
	
	/**
	 * Metodo estatico que obtiene el servicio de consulta de alicuotas
	 * ARBA para un entorno dados usuario y password del properties de
	 * configuracion.
	 * @param arbaServiceProperties
	 * @param environment
	 * @return
	 */
	public static ConsultarAlicuotaArbaService getConsultarAlicuotaArbaService(final Properties arbaServiceProperties, ArbaEnvironmentEnum environment) throws URISyntaxException {

		logger.debug("looking for ARBA properties");

		// Both properties must be non-blank, otherwise MissingPropertyException is thrown. This
		// overload therefore never passes an empty user or password on to the per-environment
		// fallback in consultarArba.
		String user = findProperty(arbaServiceProperties, "ARBA.web.service.user");
		String password = findProperty(arbaServiceProperties, "ARBA.web.service.password");

		// The enum is passed by name and parsed again. A null environment throws
		// NullPointerException here.
		return getConsultarAlicuotaArbaService(environment.toString(), user, password);
	}

	private static String findProperty(final Properties properties, final String propertyName) {
		String propertyValue = properties.getProperty(propertyName);
		if (StringUtils.isBlank(propertyValue)) {
			throw new MissingPropertyException(propertyName);
		}
		return propertyValue;
	}

}
