/**
 * STAND-IN of Droguería Del Sud's SFTP server: it is no part of the program. Apache MINA
 * SSHD's SFTP server serves the folder of the second argument (./pos.sh: /tmp/ftpos-sftpdds) on the port of the
 * first (18022) to the user "dds" with the password "dds", as the seed's setting URL_FTP_DDS names them. Drop
 * the distributor's files (STOCK_*.TXT, ...) in the folder; the POS's background task takes them and leaves
 * its order files (.PO, .PED) there. ./pos.sh runs this file as a single-file program against the sshd jars.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SftpDdsServer {

	public static void main(String[] args) throws Exception {
		Path carpeta = Files.createDirectories(Paths.get(args[1]).toAbsolutePath());
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(Integer.parseInt(args[0]));
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(carpeta.resolveSibling("ftpos-sftpdds.hostkey")));
		sshd.setPasswordAuthenticator((usuario, clave, sesion) -> "dds".equals(usuario) && "dds".equals(clave));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(carpeta));
		sshd.start();
		System.out.println("SFTP DDS en el puerto " + args[0] + ", carpeta " + carpeta);
		Thread.currentThread().join();
	}
}
