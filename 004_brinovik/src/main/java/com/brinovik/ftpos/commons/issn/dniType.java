/*
 * Package-private identity document kinds for the ISSN classes.
 */
package com.brinovik.ftpos.commons.issn;

enum dniType {
	DU, LC, LE, CI, PA, Ni		
}
