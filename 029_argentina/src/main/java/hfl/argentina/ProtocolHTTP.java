/*
 * Sends one XML command as an HTTP POST to a device's fiscal.xml endpoint and then reads back the
 * reply. The call order matters: sendCommand opens and keeps the connection in the urlConn field,
 * and responseXML reads from that same connection and then disconnects it. Every request and
 * response goes to the logger named HASAR, which writes to a rotating file. The two timeouts are
 * applied again on each sendCommand call.
 */
package hfl.argentina;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class ProtocolHTTP 
{
	private URL url = null;
    private HttpURLConnection urlConn=null;
    private Logger logger;
    /**
     * Milliseconds; under HttpURLConnection a read timeout of 0 means wait without limit.
     */
    private int connTimeout = 10000;
    private int responseTimeout = 0;
    private String filename = "fiscal.log";
     
    public ProtocolHTTP()
    {
    	initLogger();
    }

    /**
     * A null name is ignored. Otherwise the logger is rebuilt so that later messages go to the new
     * file.
     */
    public void setLogName(String filename)
    {
    	if(filename == null)
    		return;
    	else
    	{
    		this.filename = filename;
    		initLogger();
    	}
    }
 
    public void setConnectTimeout(int value)
    {
    	connTimeout = value;
    }
    
    public void setReadTimeout(int value)
    {
    	responseTimeout = value;
    }
    
    public int sendCommand(String ip, int port, String command)
	{
		String address = ""; 
	    address += ip;
	    address += ":";
	    address += port;
	    
	    return sendCommand(address, command);
	}
   
    /**
     * Returns the HTTP status code, or -1 if any step throws. On failure the connection is
     * disconnected and must not be read.
     */
    public int sendCommand(String address, String command)
    {
    	logger.info("Iniciando conexión: " + address);
    	logger.info(command);

    	try
    	{ 
    		url = new URL("http://"+ address + "/fiscal.xml");
    		
    		urlConn = (HttpURLConnection) url.openConnection();
    		
    		urlConn.setDoInput (true);
    		urlConn.setDoOutput (true);
    		urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Type", "text/xml");
            urlConn.setConnectTimeout(connTimeout);
            urlConn.setReadTimeout(responseTimeout);
            urlConn.connect();

         // Enviar el request, Haciendo un POST
            
            DataOutputStream printout = new DataOutputStream (urlConn.getOutputStream());
            // The command goes in UTF-8, the encoding that its XML declaration names.
            printout.write(command.getBytes("UTF-8"));
            printout.flush ();
            printout.close ();
            
            // Reading the status code forces the request to complete, but the body is left for
            // responseXML.
            return urlConn.getResponseCode();
         
    	}
    	catch (Exception e) 
    	{
    		logger.severe(e.getMessage());
    		if (urlConn != null)
    			urlConn.disconnect();
    		return -1;
    	}
    }

    /**
     * Must follow a sendCommand call. Each line read is followed by '\r', so original line breaks
     * become carriage returns. The result is null on any error, including when no connection was
     * ever opened. The finally block disconnects in every case, so a second call needs a new
     * sendCommand.
     */
    public String responseXML()
	{
	 //Leemos la respuesta, para eso necesitamos un InputStream desde
	 //la URL, esto se obtiene llamando a getInputStream.
     
		 try 
         {
	         InputStream is = urlConn.getInputStream();
	         // The reply is UTF-8, as HasarDataContainer.answerXML encodes it again to parse it.
	         BufferedReader reader =
	            new BufferedReader(new InputStreamReader(is, "UTF-8"));
	
	         StringBuffer buf = new StringBuffer();
	         String str;
	         while ((str = reader.readLine()) != null) 
	         {
	               buf.append(str);
	               buf.append('\r');
	         }
	
	         reader.close();
	
	         logger.info("*** Respuesta ***");
	         logger.info(buf.toString());
	         return buf.toString();
	
      }
      catch (Exception err) 
      {
    	  logger.severe(err.getMessage());
          return null;
      } 
      finally
      {
         if (urlConn != null) 
         {
        	 urlConn.disconnect();
         }
      }
	}
    
    /**
     * Nothing changes if either argument is null. Otherwise these settings are JVM-wide and affect
     * every HTTP connection, not just this object.
     */
    public void setUseProxy(String user, String passwd)
    {
	 if(user == null || passwd == null)
		 return;
	
	    // Host and port are taken from the http_proxy and http_proxy_port system properties when
	    // they are set.
	    System.setProperty("http.proxyHost",System.getProperty("http_proxy","proxy.example"));
		System.setProperty("http.proxyPort",System.getProperty("http_proxy_port","8080"));
		System.setProperty("http.proxyUser", user);
		System.setProperty("http.proxyPassword", passwd);
		
		Authenticator authenticator = new MyAuthenticator(user, passwd);
		Authenticator.setDefault(authenticator);
    }

    /**
     * Old handlers are removed and closed first, so repeated calls do not duplicate output or keep
     * files open. The file handler appends to a single file capped near 4 MB; if creating it
     * fails, the logger keeps no handlers.
     */
    private void initLogger()
    {
    	logger = Logger.getLogger("HASAR");
    	for (Handler h : logger.getHandlers())
    	{
    		logger.removeHandler(h);
    		h.close();
    	}
    	try 
    	{
    		// construct the FileHandler obj
    		// last arg is boolean value to append
    		boolean append = true;
    		FileHandler fh = new FileHandler(filename, 4096000,1, append);
    		// construct the SimpleFormatter obj
    		fh.setFormatter(new SimpleFormatter());
    		// add the handlers to logger
    		logger.addHandler(fh);

    	} 
    	catch (IOException ex1) 
    	{
    		ex1.printStackTrace();
    	}
    }

}
