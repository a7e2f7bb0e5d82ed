package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.helpers;

import com.brinovik.ftpos.commons.validadores.api.Environment;

/**
 * Gives the z-software header: the code this point-of-sale software is known by. It is the ADESFA
 * software code the 3.1 headers carry, unless the system property apios.software.SERVICE (with
 * ".test" appended for the test environment) names another one for that service.
 */
public class SoftwareCodeHelper {

    static final String SOFTWARE_CODE = "1110220001";

    private static final String PROPERTY_PREFIX = "apios.software.";

    public String getSoftwareCode(String service, Environment environment) {
        String key = PROPERTY_PREFIX + service + (Environment.TEST.equals(environment) ? ".test" : "");
        return System.getProperty(key, SOFTWARE_CODE);
    }
}
