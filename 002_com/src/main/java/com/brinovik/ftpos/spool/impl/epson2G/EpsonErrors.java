/*
 * Declares an empty interface, so implementing it adds no constants or methods.
 */
package com.brinovik.ftpos.spool.impl.epson2G;

public interface EpsonErrors {

}
