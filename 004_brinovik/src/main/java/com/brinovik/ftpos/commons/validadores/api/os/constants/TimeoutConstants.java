/*
 * Read and connect timeouts in milliseconds, each 1,800,000 ms (30 minutes).
 */
package com.brinovik.ftpos.commons.validadores.api.os.constants;

public class TimeoutConstants {

    public static final Integer READ_TIMEOUT = 30 * 60 * 1000;
    public static final Integer CONNECT_TIMEOUT = 30 * 60 * 1000;
}
