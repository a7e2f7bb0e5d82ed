/*
 * Lists the payment methods, and each constant supplies its own label through descricao. CARTAO
 * and DINHEIRO look theirs up through MessagesManager.tra with a message key, while the other
 * constants return fixed Spanish text. Because descricao is abstract, any new constant must
 * provide a body for it.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.ia.wf.forms.MessagesManager;

import java.io.Serializable;

public enum FormaPagamento implements Serializable
{
	CARTAO
	{

		@Override
		public String descricao()
		{
			return MessagesManager.tra("@@tarjetas");
		}

	},
	CHEQUE
	{

		@Override
		public String descricao()
		{
			return "Cheque";
		}

	},
	DINHEIRO
	{

		@Override
		public String descricao()
		{
			return MessagesManager.tra("@@billete");
		}

	},
	BONUS
	{
		@Override
		public String descricao()
		{
			return "Bonus";
		}
	},
	CREDITO
	{
		@Override
		public String descricao()
		{
			return "Credito a favor";
		}
	},
	CONTA_CORRENTE
	{
		@Override
		public String descricao()
		{
			return "Cuenta Corriente";
		}
	},
	PARCELA_CONTA_CORRENTE
	{
		@Override
		public String descricao()
		{
			return "Cuota Cuenta Corriente";
		}
	};

	public abstract String descricao();

}
