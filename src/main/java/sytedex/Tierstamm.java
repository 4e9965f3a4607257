/*
 * Requests holeTierstammdaten for one omNr value from a SOAP service and returns the reply. The
 * endpoint is the VIS_PORTAL system property, or a default portal, followed by a fixed service
 * path, and is fixed when the class loads. pTierstamm builds the envelope with a WS-Security
 * username token in its header and the constructor's value in its body. It posts the envelope,
 * keeps a copy of the reply in soap.tmp and decodes the reply as UTF-8. Any exception returns
 * "@NOSERVER", including the one getInputStream throws for an HTTP error status.
 */
package sytedex;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

public class Tierstamm {

  static final String DEFAULT_SERVER = System.getProperty("VIS_PORTAL", "https://portal.statistik.at") + "/soap/statistik.at/vis.prod.extern/services/BKBHelperSOAP";
  static final String SOAP_ACTION_A = "\"holeTierstammdaten\"";
  Logger log;
  /**
   * ohrmarke is static, so the latest constructor call sets the number that every instance sends.
   */
  static String ohrmarke,result1,result2,result3;

  Socket socket;

  public Tierstamm(String omNr){
	ohrmarke = omNr;
        
  }

  public String pTierstamm(String host){
	Logger log = new Logger("to-vis.log");
        try{
            log.It("Tierst: "+ohrmarke,0);
            URL url = new URL(DEFAULT_SERVER);
            URLConnection connection = url.openConnection();
            HttpURLConnection conn = (HttpURLConnection) connection;
            connection.setDoOutput(true);
            connection.setDoInput(true);
            log.It("tierstamm bis da",0);
            conn.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", SOAP_ACTION_A);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream httpout = connection.getOutputStream();
            Writer out = new OutputStreamWriter(httpout);
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            out.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\"> ");
            out.write("<soapenv:Header> <secExt:Security> ");
            out.write("<wsse:UsernameToken>");
            out.write("<wsse:Username>soapuser@mail.example</wsse:Username> ");
            out.write("<wsse:Password>PASSWORD_PLACEHOLDER</wsse:Password> ");
            out.write("</wsse:UsernameToken>");
            out.write("</secExt:Security> </soapenv:Header> ");
            out.write("<soapenv:Body> ");
            out.write("<ns1:holeTierstammdaten xmlns:ns1=\"http://ejb.vis.statistik.at\"> ");
            // ohrmarke is inserted unescaped, so it must not contain XML markup characters such as < or
            // &.
            out.write("<omNr>"+ohrmarke+"</omNr> ");
            out.write("</ns1:holeTierstammdaten> ");
            out.write("</soapenv:Body> ");
            out.write("</soapenv:Envelope>\r\n");
	    out.flush();
            out.close();
            InputStream in = connection.getInputStream();
            // Bytes are collected raw and decoded in one step at the end, so multibyte UTF-8
            // characters arrive intact.
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            // soap.tmp is relative to the working directory and is overwritten on each call.
            FileOutputStream fos = new FileOutputStream("soap.tmp");
            int c;
            while ((c = in.read()) != -1) {
                msg.write(c);
                fos.write(c);
            }

            fos.close();
            log.It("eof tier",0);
	    in.close();
            return msg.toString("UTF-8");
          }catch (Exception e) {
		// The exception text is not logged here, so the log shows only that the call failed.
		log.It("no Server fount",0);
                return "@NOSERVER";
          }
  }
}
