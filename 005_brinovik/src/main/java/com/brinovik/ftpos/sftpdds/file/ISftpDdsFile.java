/*
 * Contract for the file models built by AbstractSftpDdsFile: where the file lives, its name parts,
 * its Valor, and visitor hooks for reading or writing.
 */
package com.brinovik.ftpos.sftpdds.file;

import com.brinovik.ftpos.sftpdds.file.visitor.ISftpDdsFileVisitor;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.io.File;

public interface ISftpDdsFile {

	/**
	 * Implementations that cannot read or write return false.
	 */
	public abstract boolean acceptForReading(ISftpDdsFileVisitor visitor);

	public abstract boolean acceptForWriting(ISftpDdsFileVisitor visitor);
	
	public String getDirectoryForFile();

	public String getFilenameWithExtension();

	public String getFilename();
	
	public String getExtension();

	public File getFile();
	
	public Valor getValor();

	public String getFilenamePrefix();

	public String getWritingFileExtension();

	public String getReadingFileExtension();

}
