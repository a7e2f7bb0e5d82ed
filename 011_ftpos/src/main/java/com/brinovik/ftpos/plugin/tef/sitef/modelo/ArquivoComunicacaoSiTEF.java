/*
 * Models one SiTEF exchange file: a fixed path chosen by the file type, plus an ordered set of
 * headers that can be added, looked up, removed and rendered as text. The constructor fixes the
 * path and starts an empty TreeSet. Callers then fill or query that set. toString gives the body
 * to write, and getArquivoTemporario gives a sibling path with ".tmp" appended.
 */
package com.brinovik.ftpos.plugin.tef.sitef.modelo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ArquivoComunicacaoSiTEF implements Serializable {
	private static final long serialVersionUID = 1L;	

	public static final File DIRETORIO_REQUISICAO = new File("C:\\Client\\Req");
	public static final File DIRETORIO_RESPOSTA = new File("C:\\Client\\Resp");

	private final File arquivo;
	public final TipoArquivoComunicaoSiTEF TIPO_ARQUIVO_COMUNICACAO;

	/**
	 * Ordered by HeaderSiTEF.compareTo, so iteration and toString run by type, then by complement.
	 */
	private Set<HeaderSiTEF> headers;

	public ArquivoComunicacaoSiTEF(final TipoArquivoComunicaoSiTEF tipoArquivoComunicacao) {
		this.TIPO_ARQUIVO_COMUNICACAO = tipoArquivoComunicacao;

		setHeaders(new TreeSet<HeaderSiTEF>());

		// A null type makes this switch throw NullPointerException before the default branch is
		// reached.
		switch (tipoArquivoComunicacao) {
		case REQUISICAO:
			this.arquivo = new File(DIRETORIO_REQUISICAO, "IntPos.001");
			break;

		case RESPOSTA:
			this.arquivo = new File(DIRETORIO_RESPOSTA, "IntPos.001");
			break;

		case STATUS:
			this.arquivo = new File(DIRETORIO_RESPOSTA, "IntPos.Sts");
			break;

		default:
			throw new IllegalArgumentException("Arquivo de comunicação não especificado!");
		}
	}

	public File getArquivo() {
		return this.arquivo;
	}

	public boolean existe() {
		return this.arquivo.exists();
	}

	public List<HeaderSiTEF> getHeaders() {
		// Returns a copy in set order, so changing the list leaves the file's headers unchanged.
		return new ArrayList<HeaderSiTEF>(headers);
	}

	public void setHeaders(final TreeSet<HeaderSiTEF> headers) {
		// Keeps the caller's set itself rather than a copy, so later changes to that set show up
		// here.
		this.headers = headers;
	}

	public List<HeaderSiTEF> getSiTEFHeader(final int tipoInformacao) {
		final List<HeaderSiTEF> lista = new ArrayList<HeaderSiTEF>();

		for (final HeaderSiTEF header : this.headers) {
			// Compares the Integer from the header with the int argument, so 1 matches a stored
			// "001".
			if (header.getTipoInformacao().equals(tipoInformacao)) {
				lista.add(header);
			}
		}

		return lista;
	}

	public HeaderSiTEF getHeaderSiTEF(final int tipoInformacao, final int informacaoComplementar) {
		return getHeaderSiTEF(new HeaderSiTEF(tipoInformacao, informacaoComplementar));
	}

	public HeaderSiTEF getHeaderSiTEF(final HeaderSiTEF headerSiTEF) {
		for (final HeaderSiTEF header : this.headers) {
			// Equality ignores valor, so a key-only probe finds the stored header and returns it
			// with its value; null if absent.
			if (header.equals(headerSiTEF)) {
				return header;
			}
		}

		return null;
	}

	public boolean contemHeader(final int tipoInformacao, final int informacaoComplementar) {
		return contemHeader(new HeaderSiTEF(tipoInformacao, informacaoComplementar));
	}

	public boolean contemHeader(final HeaderSiTEF header) {
		return this.headers.contains(header);
	}

	public String toString() {
		final StringBuilder conteudoArquivoComunicacao = new StringBuilder();

		for (final HeaderSiTEF header : this.headers) {
			conteudoArquivoComunicacao.append(String.format("%s\r\n", header.toString()));			
		}

		return conteudoArquivoComunicacao.toString();
	}

	public boolean adicionarHeaderSiTEF(final HeaderSiTEF header) {
		// Returns false and keeps the old header when one with the same type and complement
		// exists; to change a value, remove it first.
		return this.headers.add(header);
	}	

	public boolean removerHeaderSiTEF(final HeaderSiTEF header) {
		return this.headers.remove(header);
	}

	public boolean removerHeaderSiTEF(final int tipoInformacao, final int informacaoComplementar) {
		return removerHeaderSiTEF(new HeaderSiTEF(tipoInformacao, informacaoComplementar));
	}

	public boolean removerHeadersSiTEF(final int tipoInformacao) {
		boolean removeuAlgum = false;

		// Removes through the iterator so that deleting while looping does not throw
		// ConcurrentModificationException.
		for (final Iterator<HeaderSiTEF> iterator = this.headers.iterator(); iterator.hasNext();) {
			final HeaderSiTEF header = iterator.next();
			if (header.getTipoInformacao().equals(tipoInformacao)) {
				iterator.remove();
				removeuAlgum = true;
			}
		}

		return removeuAlgum;
	}

	public File getArquivoTemporario() {
		// For example, C:\Client\Req\IntPos.001 becomes C:\Client\Req\IntPos.001.tmp.
		return new File(arquivo.getAbsolutePath().concat(".tmp"));
	}
}
