/*
 * Collects ECF states into a list and keeps an ecfOperante flag that turns false once any added
 * state blocks the device. Each add overload sets fields on an enum constant and then funnels into
 * addEstadoECF(TipoEstadoECF), which snapshots that constant into a new Estado.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.util.ArrayList;

public class EstadoECF {

	/**
	 * Enum constants are singletons, so the setters change mutable fields shared by every user of
	 * the same constant; an Estado keeps its own copy of those values.
	 */
	public enum TipoEstadoECF {
		RZ_ATUAL_EMITIDA("Redução Z do dia fiscal já emitida", false), RZ_DIA_ANTERIOR_PENDENTE(
				"Redução Z do dia anterior pendente", true), ALGUM_DOCUMENTO_ABERTO(
				"Existe algum documento aberto no ECF", true), ESTADO_GENERICO;

		private String mensagem;
		private boolean bloqueiaECF;
		private boolean ativo;

		/**
		 * Used by ESTADO_GENERICO, which therefore starts with a null mensagem, bloqueiaECF false
		 * and ativo false until the setters run.
		 */
		private TipoEstadoECF() {
		}

		private TipoEstadoECF(String estadoMensagem, boolean bloqueiaECF) {
			this.mensagem = estadoMensagem;
			this.bloqueiaECF = bloqueiaECF;
		}

		public TipoEstadoECF setMensagem(String mensagem) {
			this.mensagem = mensagem;
			return this;
		}

		public TipoEstadoECF setBloqueiaECF(boolean bloqueiaECF) {
			this.bloqueiaECF = bloqueiaECF;
			return this;
		}

		public String getMensagem() {
			return mensagem;
		}

		/**
		 * For an active RZ_DIA_ANTERIOR_PENDENTE this yields "Redução Z do dia anterior pendente-
		 * Ativo: true - Bloqueia ECF: true".
		 */
		public String getMensagemExtendida() {
			return this.mensagem + "- Ativo: " + isAtivo() + " - Bloqueia ECF: " + isBloqueiaECF();
		}

		public boolean isBloqueiaECF() {
			return bloqueiaECF;
		}

		public boolean isAtivo() {
			return ativo;
		}

		public TipoEstadoECF setAtivo(boolean ativo) {
			this.ativo = ativo;
			return this;
		}
	}

	/**
	 * Copies the constant's values at construction, so later setter calls on the shared constant
	 * do not change states already in the list.
	 */
	public class Estado {
		TipoEstadoECF tipo;
		boolean ativo;
		boolean bloqueiaECF;
		String mensagem;
		String mensagemExtendida;

		public Estado(TipoEstadoECF estado) {
			this.tipo = estado;
			this.ativo = estado.isAtivo();
			this.bloqueiaECF = estado.isBloqueiaECF();
			this.mensagem = estado.getMensagem();

			this.mensagemExtendida = estado.getMensagemExtendida();
		}

		/**
		 * @return the tipo
		 */
		public TipoEstadoECF getTipo() {
			return tipo;
		}

		/**
		 * @param tipo
		 *            the tipo to set
		 */
		public void setTipo(TipoEstadoECF tipo) {
			this.tipo = tipo;
		}

		/**
		 * @return the ativo
		 */
		public boolean isAtivo() {
			return ativo;
		}

		/**
		 * @param ativo
		 *            the ativo to set
		 */
		public void setAtivo(boolean ativo) {
			this.ativo = ativo;
		}

		/**
		 * @return the bloqueiaECF
		 */
		public boolean isBloqueiaECF() {
			return bloqueiaECF;
		}

		/**
		 * @param bloqueiaECF
		 *            the bloqueiaECF to set
		 */
		public void setBloqueiaECF(boolean bloqueiaECF) {
			this.bloqueiaECF = bloqueiaECF;
		}

		/**
		 * @return the mensagem
		 */
		public String getMensagem() {
			return mensagem;
		}

		/**
		 * @param mensagem
		 *            the mensagem to set
		 */
		public void setMensagem(String mensagem) {
			this.mensagem = mensagem;
		}

		/**
		 * @return the mensagemExtendida
		 */
		public String getMensagemExtendida() {
			return mensagemExtendida;
		}

		/**
		 * @param mensagemExtendida
		 *            the mensagemExtendida to set
		 */
		public void setMensagemExtendida(String mensagemExtendida) {
			this.mensagemExtendida = mensagemExtendida;
		}
	}

	/**
	 * Duplicates are allowed, so adding the same type twice gives two entries.
	 */
	private ArrayList<Estado> listaEstados = new ArrayList<Estado>();
	/**
	 * Declara se o ECF esta operante ou nao
	 */
	private boolean ecfOperante = true;

	/**
	 * ecfOperante only ever moves from true to false here; only setEcfOperante can make it true
	 * again.
	 */
	public void addEstadoECF(TipoEstadoECF tipoEstado, String mensagem, boolean ativo, boolean bloqueiaECF) {
		if (bloqueiaECF) {
			ecfOperante = false;
		}
		tipoEstado.setAtivo(ativo);
		tipoEstado.setBloqueiaECF(bloqueiaECF);
		tipoEstado.setMensagem(mensagem);
		addEstadoECF(tipoEstado);
	}

	public void addEstadoECFAtivo(TipoEstadoECF tipoEstado, String mensagem, boolean bloqueiaECF) {
		if (bloqueiaECF) {
			ecfOperante = false;
		}
		tipoEstado.setAtivo(true);
		tipoEstado.setBloqueiaECF(bloqueiaECF);
		tipoEstado.setMensagem(mensagem);
		addEstadoECF(tipoEstado);
	}

	/**
	 * Blocking depends on whatever bloqueiaECF the constant currently holds, which may come from
	 * an earlier call.
	 */
	public void addEstadoECFAtivo(TipoEstadoECF tipoEstado) {
		if (tipoEstado.bloqueiaECF) {
			ecfOperante = false;
		}
		tipoEstado.setAtivo(true);
		addEstadoECF(tipoEstado);
	}

	/**
	 * Leaves the constant's ativo and bloqueiaECF as they already are and only replaces the
	 * message.
	 */
	public void addEstadoECF(TipoEstadoECF tipoEstado, String mensagem) {
		if (tipoEstado.isBloqueiaECF()) {
			ecfOperante = false;
		}
		tipoEstado.setMensagem(mensagem);
		addEstadoECF(tipoEstado);
	}

	/**
	 * Every overload ends here, so each call adds exactly one Estado.
	 */
	public void addEstadoECF(TipoEstadoECF tipoEstado) {
		if (tipoEstado.isBloqueiaECF()) {
			ecfOperante = false;
		}
		Estado e = new Estado(tipoEstado);
		listaEstados.add(e);
	}

	/**
	 * @return the listaEstados
	 */
	public ArrayList<Estado> getListaEstados() {
		return listaEstados;
	}

	/**
	 * @param listaEstados
	 *            the listaEstados to set
	 */
	public void setListaEstados(ArrayList<Estado> listaEstados) {
		this.listaEstados = listaEstados;
	}

	/**
	 * @return the ecfOperante
	 */
	public boolean isEcfOperante() {
		return ecfOperante;
	}

	/**
	 * @param ecfOperante
	 *            the ecfOperante to set
	 */
	public void setEcfOperante(boolean ecfOperante) {
		this.ecfOperante = ecfOperante;
	}

}
