/*
 * Lists four message kinds as plain constants with no data.
 */
package com.brinovik.ftpos.plugin.tef.util;

public enum EnumMensagemTEF {
	TRANSACAO_CONFIRMADA,
	TRANSACAO_NAO_EFETUADA,
	ECF_OFFLINE,
	TRANSACAO_EFETUADA;
}
