/*
 * Supplies fixed credentials to the JDK's default authentication mechanism. It logs details of
 * each request to standard output, then answers with the user and password passed to the
 * constructor.
 */
package hfl.argentina;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

public class MyAuthenticator extends Authenticator 
{
	private String user = "";
    private String pwd = "";
    
    public MyAuthenticator(String user, String passwd)
    {
    	this.user = user;
    	this.pwd = passwd;
    }
    
    /**
     * The JDK calls this whenever a server or proxy asks for authentication. The same pair is
     * returned every time, whatever host or prompt is involved.
     */
    protected PasswordAuthentication getPasswordAuthentication() 
    {
    	String promptString = getRequestingPrompt();
	    String hostname = getRequestingHost();
	    InetAddress ipaddr = getRequestingSite();
	    int port = getRequestingPort();
	    String username = user;
	    String password = pwd;
        
        // Only the prompt, host, address and port are printed; the credentials are not.
        System.out.println("Prompt=" + promptString);
        System.out.println("Hostname=" + hostname);
        System.out.println("IP=" + ipaddr );
        System.out.println("Port=" + port);
        
        
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
