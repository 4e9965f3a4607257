/*
 * Posts a fixed SOAP synchronizeUsers request to a remote service and returns the raw reply. The
 * endpoint is the OEFK_SERVER system property, or a default host, followed by a fixed service
 * path. It is read once, when the class loads. The request body holds only a fixed locationLfbis
 * value, and the user name given to the constructor is only written to the log. The reply is
 * copied to soapQe.tmp and returned, and any exception yields "@NOSERVER".
 */
package sytedex;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Oefuser {

  static final String DEFAULT_SERVER = System.getProperty("OEFK_SERVER", "https://soapdb.example") + "/soap_test/service/OfkzOrgZ-Z_V0.3Port";
  static final String SOAP_ACTION_A = "\"synchronizeUsers\"";
  /**
   * Static, so every instance logs the name set by the most recent constructor call.
   */
  static String Usern;

  public Oefuser(String usern){
	Usern = usern;
        
  }

  public String pOefuser(String host){
	Logger log = new Logger("to-vis.log");
        try{
            log.It("Oefuser: "+Usern,0);
            URL url = new URL(DEFAULT_SERVER);
            URLConnection connection = url.openConnection();
            HttpURLConnection conn = (HttpURLConnection) connection;
            connection.setDoOutput(true);
            connection.setDoInput(true);
            conn.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", SOAP_ACTION_A);
            OutputStream httpout = connection.getOutputStream();
            Writer out = new OutputStreamWriter(httpout);
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            out.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            out.write("<soapenv:Body> ");
            out.write("<synchronizeUsers xmlns=\"http://capeconnect:OfkzOrgZ-Z_V0.3:OfkzOrgZ-Z_V0.3PortType\"> ");
            out.write("<StdSynchronizeUserMsg> ");
            out.write("<locationLfbis>8004609</locationLfbis> ");
            out.write("</StdSynchronizeUserMsg> ");
            out.write("</synchronizeUsers> ");
            out.write("</soapenv:Body> ");
            out.write("</soapenv:Envelope>\r\n");
	    // The writer must be flushed and closed before getInputStream, which sends the request and
	    // waits for the reply.
	    out.flush();
            out.close();
            InputStream in = connection.getInputStream();
            StringBuffer msg = new StringBuffer();
            FileOutputStream fos = new FileOutputStream("soapQe.tmp");
            int c;
            while ((c = in.read()) != -1) {
                // Casting through byte sign-extends, so a byte such as 0xC3 becomes the char
                // U+FFC3. Only ASCII bytes come through unchanged.
                msg.append((char)((byte)c));
                fos.write(c);
            }

            fos.close();
            log.It("eof Oefuser",0);
	    in.close();
            return msg.toString();
          }catch (Exception e) {
		log.It("no Server fount"+e,0);
                return "@NOSERVER";
          }
  }
}
