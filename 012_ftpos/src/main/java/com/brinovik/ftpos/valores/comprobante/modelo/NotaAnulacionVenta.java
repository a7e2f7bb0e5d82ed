/*
 * An auditable Anulador: it reports the creation node's id and the alias of the creating user.
 * Both calls throw if those references are null.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.zweb.model.auditory.Auditable;

public class NotaAnulacionVenta extends Anulador  implements Auditable<Long> {

	private static final long serialVersionUID = 4428214626996623537L;

	@Override
	public Long getNodeId() {
		return this.getNodoCreacion().getId();
	}

	@Override
	public String getUsername() {
		return this.getObjUsuarioCreacion().getAlias();
	}
		

}
