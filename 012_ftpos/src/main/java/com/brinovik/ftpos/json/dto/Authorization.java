/*
 * A package-private set of four authorization kinds, usable only inside this package.
 */
package com.brinovik.ftpos.json.dto;

enum Authorization {
	MANUAL,

	ONLINE,

	CAE,

	CAEA

}
