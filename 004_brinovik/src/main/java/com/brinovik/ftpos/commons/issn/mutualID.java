/*
 * Package-private set of four mutual identifiers for ISSN.
 */
package com.brinovik.ftpos.commons.issn;

enum mutualID {
	NINGUNA, IMPS, MUPOL, AMEJU
}
