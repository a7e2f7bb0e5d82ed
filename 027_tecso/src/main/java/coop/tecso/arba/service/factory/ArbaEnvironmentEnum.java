package coop.tecso.arba.service.factory;

/**
 * <p><strong>Enum para la selección del ambiente en el que se ejecuta el servicio ARBA.</strong></p>
 */
public enum ArbaEnvironmentEnum {

	HOMOLOGACION,
	PRODUCCION;
	
	/**
	 * Funci&oacute;n que devuelve el archivo de propiedades del ambiente en el que se quiere trabajar.
	 */
	public String getConfiguracionFilePath() {
		// PRODUCCION resolves to "conf/produccion/arba_service.properties". Renaming a constant
		// changes the path.
		return "conf/" + name().toLowerCase() + "/arba_service.properties";
	}
}
