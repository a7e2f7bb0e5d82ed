/*
 * Keeps the TEF transactions of the current sale in memory and mirrors each one as a serialized
 * file in TEF.DIR_AUTH, so they survive a restart. init creates the file manager and loads every
 * readable .KEY file into the list. Adding writes the file before touching the list, updating a
 * state rewrites the file, and removing deletes the file and the list entry together. The list is
 * handed out as is, so callers see these changes directly.
 */
package com.brinovik.ftpos.plugin.tef.controlador;

import com.brinovik.ftpos.plugin.tef.modelo.EstadoTransacaoTEF;
import com.brinovik.ftpos.plugin.tef.modelo.TEF;
import com.brinovik.ftpos.plugin.tef.modelo.TransacaoTEF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TransacaoTEFController {

	private static final Object synchronizer = new Object();
	private static TransacaoTEFController me;
	private transient Logger logger = Logger
			.getLogger(TransacaoTEFController.class);
	/**
	 * This is the live list returned by getTransacoes. Changes to it are guarded by locking on the
	 * list itself, while state updates are not.
	 */
	private final List<TransacaoTEF> transacoes = new ArrayList<TransacaoTEF>();
	private TransacaoTEFManager manager;

	private TransacaoTEFController() {
	}

	private void init() {
		synchronized (synchronizer) {
			me = this;
			this.manager = new TransacaoTEFManager();
			carregarTransacoesTEF();
			synchronizer.notifyAll();
		}
	}

	public static TransacaoTEFController getInstance() {
		return me;
	}

	/**
	 * Reads the files again instead of using the in-memory list, and returns null, not an empty
	 * list, when there are none.
	 */
	public List<String> obterComprovanteTransacoes() {

		List<TransacaoTEF> transacoes = this.manager
				.carregarTransacoesSerializadas();
		List<String> comprovantes = null;

		if (transacoes == null || transacoes.isEmpty()) {
			return comprovantes;
		}

		comprovantes = new ArrayList<String>();

		for (TransacaoTEF transacao : transacoes) {
			comprovantes.add(transacao.getConteudoComprovanteTEF());
		}

		return comprovantes;
	}

	boolean adicionarTransacaoTEF(TransacaoTEF transacaoTEF) {
		boolean retorno;

		synchronized (transacoes) {
			if (transacaoTEF == null) {
				throw new IllegalArgumentException(
						"Impossível adicionar uma transação inválida!");
			}

			// The && means the list gets the transaction only when its file was written; a failed
			// write returns false and leaves the list unchanged.
			retorno = this.manager.serializarTransacaoTEF(transacaoTEF)
					&& transacoes.add(transacaoTEF);
		}

		return retorno;
	}

	boolean removerTransacaoTEF(TransacaoTEF transacaoTEF) {
		synchronized (transacoes) {
			this.manager.removerTransacaoSerializada(transacaoTEF);
			transacoes.remove(transacaoTEF);
		}
		return true;
	}

	/**
	 * Walks from the end, so removing an item does not shift items not yet visited. It returns
	 * true even if a file could not be deleted.
	 */
	boolean removerTransacoesTEF() {
		synchronized (transacoes) {
			for (int i = transacoes.size() - 1; i >= 0; i--) {
				TransacaoTEF transacao = transacoes.get(i);
				this.manager.removerTransacaoSerializada(transacao);
				transacoes.remove(transacao);
			}
		}

		return true;
	}

	private List<TransacaoTEF> carregarTransacoesTEF() {
		this.transacoes.clear();
		this.transacoes.addAll(this.manager.carregarTransacoesSerializadas());
		return this.transacoes;
	}

	/**
	 * Only the object and its file change; the list already holds this same object when it came
	 * from getTransacoes.
	 */
	public boolean atualizarEstadoTransacaoTEF(TransacaoTEF transacao,
			EstadoTransacaoTEF estadoDestino) {

		if (transacao == null || estadoDestino == null) {
			throw new IllegalArgumentException("Transação[" + transacao
					+ "] ou estado de destino[" + estadoDestino
					+ "] inválido para atualização!");
		}

		transacao.setEstadoAutorizacaoTEF(estadoDestino);

		return this.manager.serializarTransacaoTEF(transacao);

	}

	public List<TransacaoTEF> getTransacoes() {
		return transacoes;
	}

	private class TransacaoTEFManager {

		private boolean serializarTransacaoTEF(TransacaoTEF transacaoTEF) {
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				// FileOutputStream truncates an existing file, so writing the same transaction
				// again replaces its earlier saved state.
				fos = new FileOutputStream(
						getArquivoTransacaoSerialTEF(transacaoTEF));
				out = new ObjectOutputStream(fos);
				out.writeObject(transacaoTEF);
				out.close();
			} catch (Exception ex) {
				logger.error("Impossível serializar transação: "
						+ ex.getMessage());
				return false;
			} finally {
				// Closing the ObjectOutputStream also closes the file stream under it; the file
				// stream is closed on its own only when the object stream was never created.
				try {
					if (out != null) {
						out.close();
					} else if (fos != null) {
						fos.close();
					}
				} catch (IOException ex) {
					logger.error("Impossível fechar arquivo: " + ex.getMessage());
				}
			}

			return true;
		}

		private TransacaoTEF carregarTransacaoSerializada(
				File arquivoTransacao) {
			TransacaoTEF transacao = null;
			FileInputStream fis = null;
			ObjectInputStream in = null;

			try {
				fis = new FileInputStream(arquivoTransacao);
				in = new ObjectInputStream(fis);
				// On any failure null is returned, and carregarTransacoesSerializadas skips it.
				transacao = (TransacaoTEF) in.readObject();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					} else if (fis != null) {
						fis.close();
					}
				} catch (IOException ex) {
					logger.error("Impossível fechar arquivo: " + ex.getMessage());
				}
			}

			return transacao;

		}

		private boolean removerTransacoesSerializadas() {
			for (File transacao : TEF.DIR_AUTH.listFiles()) {
				transacao.delete();
			}
			return true;
		}

		private boolean removerTransacaoSerializada(TransacaoTEF transacao) {

			return getArquivoTransacaoSerialTEF(transacao).delete();
		}

		List<TransacaoTEF> carregarTransacoesSerializadas() {

			List<TransacaoTEF> transacoes = new ArrayList<TransacaoTEF>();

			for (File transacao : TEF.DIR_AUTH.listFiles()) {

				// Only files ending in .KEY are read, and a file that cannot be read is skipped.
				if (transacao.getAbsolutePath().endsWith(".KEY")) {
					TransacaoTEF carregada = carregarTransacaoSerializada(transacao);
					if (carregada != null) {
						transacoes.add(carregada);
					}
				}
			}

			return transacoes;

		}

		public File getArquivoTransacaoSerialTEF(TransacaoTEF transacao) {
			// The file name comes only from the transaction number; for example, number 123 gives
			// AUTH123.KEY, so two transactions with the same number share one file.
			String transacaoSerializavel = String.format("AUTH%s.KEY",
					transacao.getNumeroTransacao());
			return new File(TEF.DIR_AUTH, transacaoSerializavel);
		}

	}

}
