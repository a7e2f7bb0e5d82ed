package com.brinovik.auditoria.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

/**
 * Kind of audited operation; its nombre names the operation in audit texts.
 */
public class AuditTipoOperacionConfig extends TipoBasic {

	private static final long serialVersionUID = -7405470271839262553L;

}
