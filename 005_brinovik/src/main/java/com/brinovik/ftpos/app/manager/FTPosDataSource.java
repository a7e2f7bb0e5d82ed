/*
 * A DBCP connection pool whose driver, URL, user, password and node name come from the -Dkey
 * system property, which LocalEncrypter decrypts and which is then split on '|' into five fields
 * in that order. When the property is blank and DebugUtils reports debug mode, commandLine asks on
 * standard input for the database and node instead. Otherwise construction fails with a
 * SecurityException. The node name is kept in nodo and read through getNodo, which
 * FTPosLocalSession uses to look up its session node.
 */
package com.brinovik.ftpos.app.manager;

import com.brinovik.util.DebugUtils;

import java.util.Scanner;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringUtils;

public class FTPosDataSource extends BasicDataSource {

	/**
	 * Positions of each field in the split decrypted key; a value a|b|c|d|e gives driver a, URL b,
	 * user c, password d and node e.
	 */
	private final int iDriverClassName = 0;
	private final int iUrl = 1;
	private final int iUsername = 2;
	private final int iPassword = 3;
	private final int iNodo = 4;
	
	protected String nodo = null;
	public String getNodo() {
		return nodo;
	}
	
	public FTPosDataSource() throws Exception {

		String key = System.getProperty("key");
		if (StringUtils.isBlank(key)) {
			if (DebugUtils.isDebug()) {
				commandLine();
				// Returning here skips the decryption path, because commandLine has already
				// configured the pool.
				return;
			} else {
				throw new SecurityException("¡¡¡  -Dkey=xxx is missing  !!!");
			}
		}

		// La clave encriptada contiene driver|url|usuario|clave|nodo
		LocalEncrypter decrypter = LocalEncrypter.getInstance();
		String decrypted = decrypter.decrypt(key);
		// The pipe is escaped because split takes a regex. With fewer than five fields, the first
		// missing index throws ArrayIndexOutOfBoundsException from the constructor.
		String[] args = decrypted.split("\\|");

		super.setDriverClassName(args[iDriverClassName]);
		super.setUrl(args[iUrl]);
		super.setUsername(args[iUsername]);
		super.setPassword(args[iPassword]);

		nodo = args[iNodo];
	}

	private void commandLine() {
		
		super.setDriverClassName("org.postgresql.Driver");

		Scanner scanner = new Scanner(System.in);

		//DataBase
		{
			String server = null;
			while(StringUtils.isBlank(server)) {
				System.out.print("1: Desarrollo\n2: Demo\n3: localhost\nO ingresar IP:Puerto/base\nOpción: ");
				server = scanner.nextLine();
				
				if (server.equals("1")) {
					super.setUrl("jdbc:postgresql://dbserver.example:5432/desa");
				} else if (server.equals("2")) {
					super.setUrl("jdbc:postgresql://dbserver.example:5432/demo");
				} else if (server.equals("3")) {
					System.out.println("Ingresar Base (ftweb): ");
					String db = scanner.nextLine();
					// A blank database name falls back to ftweb.
					if (StringUtils.isBlank(db))
						db = "ftweb";
						
					super.setUrl("jdbc:postgresql://127.0.0.1:5432/" + db);
				} else {
					super.setUrl("jdbc:postgresql://" + server);
				}
			}
		}
		
		//Usuario y Clave
		super.setUsername("postgres");
		super.setPassword("");
		
		//Nodo
		{
			// This local variable shadows the field, so the result is stored through this.nodo.
			String nodo = null;
			while(StringUtils.isBlank(nodo)) {
				System.out.println("Ingresar Nodo: ");
				// Upper-cased, so centro becomes CENTRO.
				nodo = scanner.nextLine().toUpperCase();
			}
			this.nodo = nodo;
		}
		
		// Closing the Scanner also closes System.in.
		scanner.close();
	}
	
}
