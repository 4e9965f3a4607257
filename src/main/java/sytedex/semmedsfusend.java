/*
 * Uploads unsent rows from Firebird tables to a SOAP server as SQL INSERT text and marks each row
 * it sent in the local database. run() is gated by a one-line status file: only when that file
 * reads "Done" does it mark the file busy, ask DBSfu whether SFU_SENDEBKB or SFU_LEISTUNGSBKB hold
 * unsent rows, and if so call DBSfuGet(1) twice, before writing "Done" back. DBSfuGet first asks
 * the server for a table list, which semmedgetSoap parses into liste. For each listed table it
 * builds a column/value string per row with formTabelle_xml, posts it through Soapsemmed_s and
 * sets SOAP_SEND on that row. Settings come from DBprops on every call, and the connection,
 * statement and result-set fields are shared by DBSfu and DBSfuGet.
 */
package sytedex;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.firebirdsql.jdbc.FBDriver;

/**
 * Each run() does a single pass with no loop or scheduling of its own, so a caller must start it
 * again for later uploads.
 */
public class semmedsfusend implements Runnable {
   Socket socket;
   String databaseURL = "jdbc:firebirdsql:localhost/3050:/ib_db/sde3.GDB";
   String DBAgentur = "";
   String user = "";
   String password = "masterkey";
   String driverName = "org.firebirdsql.jdbc.FBDriver";

   /**
    * Fragments joined around a validated table name: selecting rows with SOAP_SEND null, and
    * "update <table> set SOAP_SEND = 'S' where <first column> = <value>"; the tta2 form also sets
    * STATUS.
    */
   String sqlStatement_t = "select * from ";
   String sqlStatement_ta = " where SOAP_SEND is null";
   String sqlStatement_tt = "update ";
   String sqlStatement_tta = " set SOAP_SEND = 'S' where ";
   String sqlStatement_tta2 = " set SOAP_SEND = 'S', STATUS = 'S' where ";
   String sqlStatement_t1 = "select * from anlieferung_kopf where schlachttag_id = ";
   String sqlStatement_t1a = " and lfbis <>'9999999'";
   String sqlStatement_t2 = "select * from anlieferung_detail where anl_kopf_id = ";
   /**
    * Fixed probes used by DBSfu; a single row from either query means there is work to upload.
    */
   String sqlStatement_tti = "select * from SFU_SENDEBKB where SOAP_SEND is null";
   String sqlStatement_ttii = "select * from SFU_LEISTUNGSBKB where SOAP_SEND is null";

   Driver d = null;

   /**
    * DBSfu and DBSfuGet both assign these and close c in their finally blocks, so calls on one
    * instance must not overlap.
    */
   Connection c = null;
   Statement s = null;
   ResultSet rs = null;
   DatabaseMetaData md = null;
   ResultSetMetaData rsmdd = null;
   Driver da = null;
   Connection ca = null;
   Statement sa = null;
   ResultSet rsa = null;
   Driver db = null;
   Connection cb = null;
   Statement sb = null;
   ResultSet rsb = null;
   ResultSetMetaData rsmd = null;

   /**
    * Set to 1 at the start of DBSfuGet and reset to 0 only when it returns normally.
    */
   int uploadinproc;

   /**
    * Table names parsed from the server answer by semmedgetSoap; a single space marks the end, and
    * index 12 always holds it after a successful parse, so DBSfuGet's table loop stops at or
    * before that index.
    */
   String[] liste = new String[20];
   /**
    * Name of the first column of the row last formatted by formTabelle_xml; DBSfuGet reads it
    * right afterwards as the key of its SOAP_SEND update.
    */
   String first_dbvall;
   
   String SOAP_server = "";
   String SOAP_serverR = "";

   /**
    * Envelope head whose symbol element opens with the letter X; DBSfuGet appends the installation
    * name and closes it with outstr1a to request the table list.
    */
   String outstr1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n"
           + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">X";

   String outstr1a = "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

   /**
    * Same envelope with the symbol opening with D; it carries one INSERT statement per sent row.
    */
   String outstr2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n"
           + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">D";

   String outstr2a = "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

   String outstr3 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n"
           + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">S";

   String outstr3a = "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

   /**
    * Sent as the SOAPAction header on every request.
    */
   static final String SOAP_ACTION_A = "urn:xmethods-sde-quotes";

   /**
    * Posts the request body to the SOAP server and returns the raw answer as a string, or the
    * fixed " code: 500  " text after any exception. The scheme is https when the Soaphtml setting
    * is "1", otherwise http; host and path come from two further settings.
    */
   public String Soapsemmed_s (String request,int hilfs)
   {
    String codex = " code: 500  ";
    String address = "http://";
    
    Logger logSfu = new Logger("semmeds.log");
    DBprops dbp = new DBprops("DBvis.ini","DBVIS");
    
    if(dbp.getSoaphtml().equals("1"))
    {
       address = "https://"+dbp.getSemmedSoap()+dbp.getsfusoap();
       logSfu.It("Soap ip: "+address,0);
    }
    else address = "http://"+dbp.getSemmedSoap()+dbp.getsfusoap();
    
      Writer w = null;
      InputStream is = null;
      FileOutputStream fout = null;
      try
      {
         logSfu.It("Sende to Sfu Server: "+address, 0);
         URL url = new URL(address);
         HttpURLConnection con = (HttpURLConnection)url.openConnection();

         // Output must be enabled before getOutputStream is called, and the writer is closed
         // before getInputStream, so the whole body is sent before the answer is read.
         con.setDoOutput(true);
         con.setDoInput(true);
         con.setRequestMethod("POST");
         con.setRequestProperty("SOAPAction", SOAP_ACTION_A);
         con.setRequestProperty("User-Agent", "PHP SOAP 0.1");
         con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

         // Output: (to the body of the request)
         OutputStream os = con.getOutputStream();
         w = new OutputStreamWriter(os);
         w.write(request);
         w.flush();
         w.close();
         is = con.getInputStream();

         // Input: (from the body of the response)
         StringBuffer buf = new StringBuffer();
         // Each answer overwrites soapSemmedEkdo.tmp in the working directory, so the file holds
         // only the most recent response.
         fout = new FileOutputStream("soapSemmedEkdo.tmp");

         int redd;
         while( (redd= is.read())!=-1)
         {
            // Each byte becomes one char on its own, so multi-byte UTF-8 characters do not decode
            // into single letters; the markers searched later are plain ASCII and are unaffected.
            byte bb = (byte)redd;

            buf.append((char)bb);
            fout.write(redd);
         }
         fout.close();
         logSfu.It("eof send Soap: " +buf.toString(), 0 );
         is.close();
         return buf.toString();
      }
      catch (Exception ioe1)
      {
         // Nothing is thrown to the caller; control falls through to return codex, and
         // getSFU_Error then fails on that short text, as described there.
         logSfu.It("Send Semmed error: "+ioe1.getMessage(), 1);
      }
      finally
      {
         try
         {
            if(fout != null)fout.close();
            if(is != null)is.close();
            if(w != null)w.close();
         }
         catch (Exception e) {}
      }

      return codex;
   }

   /**
    * Mode 1 cuts the contents of table1 to table12 out of an answer whose inner XML arrives
    * entity-escaped twice, stores them in liste[0..11] and returns 1. Mode 2 returns 2 when the
    * character after the rind tag is "1". Every other case returns 0.
    */
   private int semmedgetSoap (String bra,int mode)
   {
      int tabanzahl = 0;
      if(mode == 1)
      {
         // 14 is the length of "table1&amp;gt;", so jj0 points just past the tag; a missing tag
         // gives -1 + 14 = 13, which the next test rejects.
         int jj0 = bra.indexOf("table1&amp;gt;") + 14;
         if(jj0 != 13)
         {
            int jj = bra.indexOf("&amp;lt;/table1");
            // Tags 2 to 8 are not checked: a missing closing tag gives jj = -1 and substring
            // throws, which DBSfuGet's mode 1 catch then logs.
            liste[0] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table2&amp;gt;") + 14;
            jj = bra.indexOf("&amp;lt;/table2");
            liste[1] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table3&amp;gt;") + 14;
            jj = bra.indexOf("&amp;lt;/table3");
            liste[2] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table4&amp;gt;") + 14;
            jj = bra.indexOf("&amp;lt;/table4");
            liste[3] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table5&amp;gt;") + 14;
            jj = bra.indexOf("&amp;lt;/table5");
            liste[4] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table6&amp;gt;") + 14;
            jj = bra.indexOf("&amp;lt;/table6");
            liste[5] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table7&amp;gt;") + 14;
            jj = bra.indexOf("&amp;lt;/table7");
            liste[6] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table8&amp;gt;") + 14;
            jj = bra.indexOf("&amp;lt;/table8");
            liste[7] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table9&amp;gt;") + 14;
            jj = bra.indexOf("&amp;lt;/table9");
            // Tags 9 to 12 may be empty: content shorter than 3 characters, or a missing tag (13 +
            // 3 > -1), stores a single space, which ends DBSfuGet's table loop at that index.
            if( (jj0+3)>jj)liste[8] = " ";
            else liste[8] = bra.substring(jj0,jj);

            // The two-digit tags are one character longer, hence 15.
            jj0 = bra.indexOf("table10&amp;gt;") + 15;
            jj = bra.indexOf("&amp;lt;/table10");
            if( (jj0+3)>jj)liste[9] = " ";
            else liste[9] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table11&amp;gt;") + 15;
            jj = bra.indexOf("&amp;lt;/table11");
            if( (jj0+3)>jj)liste[10] = " ";
            else liste[10] = bra.substring(jj0,jj);

            jj0 = bra.indexOf("table12&amp;gt;") + 15;
            jj = bra.indexOf("&amp;lt;/table12");
            if( (jj0+3)>jj)liste[11] = " ";
            else liste[11] = bra.substring(jj0,jj);
            tabanzahl = 1;
         liste[12] = " ";
         }
      }

      if(mode ==2)
      {
         // 12 is the length of "rind&amp;gt;", so a missing tag gives 11.
         int p = bra.indexOf("rind&amp;gt;")+12;
         if(p!= 11)
         {
            String ct = bra.substring(p, p+1);
            if(ct.equals("1"))tabanzahl = 2;
         }
      }

      return tabanzahl;
   }

   /**
    * Names are spliced into SQL text, so after trimming only a letter followed by letters, digits,
    * _ or $ is accepted. Null, empty or a single space throws SQLException; " SFU_SENDEBKB "
    * returns "SFU_SENDEBKB".
    */
   private String sqlName (String name) throws SQLException
   {
      String n = (name == null) ? "" : name.trim();
      if (!n.matches("[A-Za-z][A-Za-z0-9_$]*"))
         throw new SQLException("Ungueltiger Name: " + name);
      return n;
   }

   /**
    * Replaces ü, ä and ö with ue, ae and oe, & with u and ° with a space; capitals and ß are left
    * as they are. The patterns hold no regex metacharacters, so replaceAll acts as a plain
    * replace.
    */
   private String remaccent (String alpha)
   {
      alpha = alpha.replaceAll("ü", "ue");
      alpha = alpha.replaceAll("ä", "ae");
      alpha = alpha.replaceAll("ö", "oe");
      alpha = alpha.replaceAll("&", "u");
      alpha = alpha.replaceAll("°", " ");

      return alpha;
   }

   /**
    * Builds "(name,...) VALUES (value,...)" for the current row. The name loop stops before the
    * last column and skips BLOB SUB_TYPE 1 columns, then appends the last name without a type
    * check. VARCHAR values go through remaccent and are trimmed and quoted, CHAR values are
    * trimmed and quoted, TIMESTAMP and DATE are quoted and other non-blob types go in raw. Any
    * exception returns its message in place of the text.
    */
   private String formLieferant_xml (ResultSet rs,ResultSetMetaData rsmd)
   {
      Logger logSfu = new Logger("semmeds.log");
      String errtxt = "leer";

      try
      {
         int cols = rsmd.getColumnCount();
         String fir = "(";
         int i = 0;
         for(i = 1;i<cols; i++)
         {
            String col = rsmd.getColumnTypeName(i);
            if ( !(col.equals("BLOB SUB_TYPE 1") ) ) fir +=(""+rsmd.getColumnName(i))+",";
         }
         fir += (""+rsmd.getColumnName(i))+") VALUES (";
         for( i = 1; i<=cols; i++)
         {
            String cc = rsmd.getColumnTypeName(i);
            if ( cc.equals("VARCHAR") )
            {
              String vd = rs.getString(i);
              // Only the literal text "null" maps to an empty string; an actual NULL leaves vd
              // null, the call throws and the whole row ends in the outer catch.
              if(vd.equals("null"))fir += "'',";
              else{
                vd = remaccent(vd);
                fir += "'"+vd.trim()+"',";
              }
            }
            else if ( cc.equals("CHAR") )
            {
               fir += "'"+rs.getString(i).trim()+"',";
            }
            else if ( cc.equals("TIMESTAMP") ) fir += "'"+rs.getString(i)+"',";
            else if ( cc.equals("DATE") ) fir += "'"+rs.getString(i)+"',";
            else if ( !(cc.equals("BLOB SUB_TYPE 1") ) ) fir += ""+rs.getString(i)+",";
         }
        // Drops the trailing comma left by the last value.
        String firx = fir.substring( 0,(fir.length()-1));
        fir = firx +")";

         errtxt = fir;
      }
      catch (Exception w)
         {
            logSfu.It("Abfrage Fehler: "+w.getMessage(), 1);
            errtxt = w.getMessage();
         }
         return errtxt;
      }

      /**
       * Reduces umlauts to their base vowel and ß to s, turns & into u and ° into a space; for
       * example "Größe" becomes "Grose".
       */
      private String umlautsToVowels (String st)
      {
         String stt = st.replaceAll("Ö", "O");
         stt = stt.replaceAll("ö", "o");
         stt = stt.replaceAll("Ü", "U");
         stt = stt.replaceAll("ü", "u");
         stt = stt.replaceAll("Ä", "A");
         stt = stt.replaceAll("ä", "a");
         stt = stt.replaceAll("ß", "s");
         stt = stt.replaceAll("&", "u");
         stt = stt.replaceAll("°", " ");
         stt = stt.replaceAll("" + (char)194, "A");

         return stt;
      }

      /**
       * Builds the "(columns) VALUES (values)" part of the INSERT sent for one row. Each value has
       * its own try, so a NULL becomes a default instead of ending the row; a column named ID is
       * sent as ID_SRV, and quotes in text are doubled. Example: ID INTEGER 7 and NAME VARCHAR
       * "Müller " give (ID_SRV,NAME) VALUES (7,'Muller').
       */
      private String formTabelle_xml (ResultSet rs,ResultSetMetaData rsmd)
      {
         Logger logSfu = new Logger("semmeds.log");
         String errtxt = "leer";

         try
         {
            int cols = rsmd.getColumnCount();
            String fir = "(";
            int i = 0;
            for(i = 1;i<=cols; i++)
            {
               String cc = rsmd.getColumnTypeName(i);
               // Keeps the first column's name before any ID rename, which DBSfuGet needs to
               // address the local row.
               if(i==1) {
                  first_dbvall = rsmd.getColumnName(i);
               }
               String cc1;
               if ( !(cc.equals("BLOB SUB_TYPE 1") ) )
               {
                  cc1 = rsmd.getColumnName(i);
                  if(cc1.equals("ID"))cc1="ID_SRV";
                  fir +=""+cc1+",";
               }
            }

            // Replaces the trailing comma of the name list with the closing parenthesis and the
            // VALUES keyword.
            fir = fir.substring(0, fir.length()-1)+") VALUES (";
            for( i = 1; i<=cols; i++)
            {
               String cc = rsmd.getColumnTypeName(i);
               if ( cc.equals("VARCHAR") )
               {
                 try {
                    String vd = rs.getString(i);
                    logSfu.It("in varchar: "+vd, 0);
                    // A real NULL throws here, and the catch below sends an empty string.
                    if(vd.equals("null"))fir += "'',";
                    else {
                      vd = umlautsToVowels(vd.trim());
                      fir += "'"+vd.replace("'", "''")+"',";
                    }
                 }
                 catch (Exception e){
                   fir += "'',";
                 }
              }
              else if ( cc.equals("CHAR") )
              {
                 try {
                    String vd = rs.getString(i);
                    // A CHAR value of exactly "<" is sent as K; a NULL reaches the catch and is
                    // sent as a single space.
                    if(vd.equals("<")) vd="K";
                    fir += "'" + vd.replace("'", "''") + "',";
                 }
                catch (Exception e){
                  fir += "' ',";
                }
               }
              else if ( cc.equals("TIMESTAMP") ) fir += (rs.getString(i) == null) ? "null," : "'"+rs.getString(i)+"',";
              else if ( cc.equals("DATE") )
              {
                 try {
                   String vd = rs.getString(i);
                   // A NULL date throws on equals and is sent as unquoted null, while the text
                   // "null" becomes ''.
                   if(vd.equals("null"))vd = "";
                   fir += "'"+vd+"',";
                 }
                 catch (Exception e){
                   fir += "null,";
                 }
              }
              else if ( !(cc.equals("BLOB SUB_TYPE 1") ) )
              {
                // NULL integers become 0 through the catch; other non-blob types are appended raw,
                // so a NULL there shows up as the word null.
                if(cc.equals("INTEGER"))
                {
                  try {
                    String vd = rs.getString(i);
                    if(vd.equals("null"))vd = "0,";
                    fir += "" + vd + ",";
                  }
                  catch (Exception e){
                    fir += "0,";
                  }
                }
                else fir += ""+rs.getString(i)+",";
              }           
            }
            String firx = fir.substring( 0,(fir.length()-1));
            fir = firx +")";
            
            errtxt = fir;
         }
         catch (Exception w)
         {
            logSfu.It("Abfrage Fehler: "+w.getMessage(), 1);
            errtxt = w.getMessage();
         }
         return errtxt;
      }

      /**
       * Returns "1" when at least one of the two probe tables holds a row with SOAP_SEND null, "0"
       * when neither does or when the NoSoap setting is "0", and "E" on any database error. The
       * early returns inside the try still run the finally block, which closes the connection.
       */
      public String DBSfu()
      {

         Logger logSfu = new Logger("semmeds.log");
         DBprops dbp = new DBprops("DBvis.ini","DBVIS");
         
         if(dbp.getNoSoap().equals("0")) return "0";
         
        try
        {
            // A missing driver class is only logged, and execution continues.
            java.lang.Class.forName(driverName);
        }
         catch (ClassNotFoundException e)
         {
            logSfu.It("Firebird driver not found: "+ e.getMessage(), 1);
         }

         String status = "0";
     	try
      {
            logSfu.It("Sfuload: ", 0);
            d = new FBDriver();
            d = DriverManager.getDriver(dbp.getDBname());
            c = DriverManager.getConnection(dbp.getDBname(),dbp.getDBusern(),dbp.getDBpasw());
            c.setAutoCommit(false);
            s = c.createStatement();
            logSfu.It("Tabell: "+sqlStatement_tti, 0);
            rs = s.executeQuery(sqlStatement_tti);
            while (rs.next())
            {
               status = "1";
               break;
            }
            if(status.equals("1")) return status;
            rs = s.executeQuery(sqlStatement_ttii);
            while (rs.next())
            {
               status = "1";
               break;
            }
            if(status.equals("1")) return status;
         }
      	catch (Exception e)
      	{
      		logSfu.It("Error DBtest semmedsfusend "+e.getMessage(), 1);
            status = "E";
  		  }
         finally
         {
            try { if(c != null)c.close(); } catch (Exception e) {}
         }
          return status;
      }

      /**
       * Returns 1 when the character right after "updateSchwein&amp;gt;" (21 characters) is E,
       * otherwise 0. If the tag is absent p is 20, so index 20 is tested; an answer shorter than
       * 21 characters, such as the 12-character " code: 500  " fallback, throws
       * StringIndexOutOfBoundsException.
       */
      private int getSFU_Error (String answer)
      {
         int error = 1;
         String markText;
         char mark;
         int p = answer.indexOf("updateSchwein&amp;gt;")+21;
         mark = answer.charAt(p);
         markText = ""+mark;
         if(markText.equals("E"))error = 1;
         else error = 0;
         return error;
      }

      /**
       * Mode 1 runs the upload: it asks the server for the table list, then sends every unsent row
       * of each listed table with one SOAP call per row. It returns "0" after the table loop and
       * "S" when the answer lists no tables; if an exception ends the mode early, the value last
       * assigned is returned, which is "" when no row was reached. Mode 2 only logs, and any other
       * mode sends the X request without " 40" and logs the rind flag.
       */
      public String DBSfuGet (int mode)
      {
         String retval = "";
         liste[0] = " ";
         String stop = "0";

         Logger logSfu = new Logger("semmeds.log");
         DBprops dbp = new DBprops("DBvis.ini","DBVIS");

         uploadinproc = 1;
        try
        {
            java.lang.Class.forName(driverName);
        }
         catch (ClassNotFoundException e)
         {
            logSfu.It("Firebird driver not found: "+ e.getMessage(), 1);
         }
         if(mode == 1)
         {
            String outr1 = "";
            int dp = 0;
            String answer = "";
            outr1 = outstr1 + dbp.getIname()+" 40" + outstr1a;
            answer = Soapsemmed_s(outr1, 1);
            dp = 0;
            // Logged before parsing, so liste[0] here is still the blank set at the top.
            logSfu.It("Result send: " + outstr1 + dbp.getIname()+" 40" + outstr1a + " :tap 1: "+liste[dp], 0);
             try
            {
               int status = semmedgetSoap(answer, 1);
               if(status == 1)
               {
                  logSfu.It("BKB: ",0 );
                  d = new FBDriver();
                  d = DriverManager.getDriver(dbp.getDBname());
                  c = DriverManager.getConnection(dbp.getDBname(),dbp.getDBusern(),dbp.getDBpasw());
                  c.setAutoCommit(false);
                  dp = 0;

                  while(true)
                  {
                     stop="0";
                     /* Tabellen auslesen */
                     // the rows stay readable over the commit after each sent row
                     s = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                     // A name that fails validation throws and ends mode 1 through the outer
                     // catch.
                     String tabelle = sqlName(liste[dp]);
                     logSfu.It("Tabelle: "+sqlStatement_t+tabelle+sqlStatement_ta, 0);
                     rs = s.executeQuery(sqlStatement_t+tabelle+sqlStatement_ta);
                     String record = "";
                     int rows = 0;
                     // "1": table finished or failed, "2": batch limit of 200 rows reached
                     while(true)
                     {
                        try
                        {
                           if (rs.next())
                           {
                              int poshid = 0;
                              rows++;
                              rsmdd = rs.getMetaData();
                              /* gefundenen Daten anarbeiten */
                              logSfu.It("get Tabelle eintrag: "+liste[dp], 0);
                              record = formTabelle_xml(rs,rsmdd);

                              // The record is passed through Bauer.xmlEscape before it is placed
                              // in the D envelope, after the installation name and the INSERT INTO
                              // prefix.
                              answer = Soapsemmed_s(outstr2 + dbp.getIname() + "INSERT INTO "+liste[dp]+" "+Bauer.xmlEscape(record)+outstr2a, 1);
                              status = getSFU_Error(answer);
                              // An answer marked E is copied to Errorsemmeds.log, and the row is
                              // still marked as sent below.
                              if(status == 1)
                              {
                                 logSfu = new Logger("Errorsemmeds.log");
                                 logSfu.It("Tabelle: " + answer, 0);
                                 logSfu = new Logger("semmeds.log");
                              }
                              logSfu.It("first id text: "+first_dbvall, 0);
                              // first_dbvall was set by formTabelle_xml for this same row, so the
                              // key is the table's first column, and its value is inserted
                              // unquoted.
                              String idSpalte = sqlName(first_dbvall);
                              sa = c.createStatement();
                              // An installation name of 1200 gives 0, so SFU_SENDEBKB rows also
                              // get STATUS = 'S'; 1234 gives 34, so only SOAP_SEND is set. A
                              // non-numeric name throws and ends the table through the row catch.
                              poshid = Integer.parseInt(dbp.getIname())%100; 
                              if( (liste[dp].equals("SFU_SENDEBKB")) && (poshid == 0) )
                              {
                                 logSfu.It("Sendebkb auf gesendet setzen", 0);
                                 sa.executeUpdate(sqlStatement_tt+tabelle+sqlStatement_tta2+" "+idSpalte+" = "+rs.getString(first_dbvall) );                              
                              }
                              else
                              {
                                 sa.executeUpdate(sqlStatement_tt+tabelle+sqlStatement_tta+" "+idSpalte+" = "+rs.getString(first_dbvall) );
                              }
                              // Each row is committed on its own, so a failure later in the table
                              // leaves the earlier rows marked.
                              c.commit();
                              sa.close();
                              // After 200 rows stop is 2, and the query is closed and run again
                              // with dp unchanged. The rows sent so far no longer match SOAP_SEND
                              // is null, so the next query returns the following batch.
                              if(rows == 200)
                              {
                                 stop = "2";
                              }
                              logSfu.It("End of loop", 0);
                           }
                           else {
                              stop = "1";
                           }
                           retval = "0";
                        } // try
                        catch (Exception e)
                        {
                           // Any exception in a row, including one raised by getSFU_Error after a
                           // failed send, ends the current table and moves on to the next.
                           logSfu.It("hoechst wahrscheindlich end of entrys: "+e.getMessage(), 1);
                           stop = "1";
                        }
                        if(!stop.equals("0"))break;
                     }

                     s.close();
                     logSfu.It("database end: "+stop,0 );
                     // Only a finished or failed table advances dp; the loop ends once the entry
                     // at dp is the single-space marker.
                     if(stop.equals("1"))
                     {
                        logSfu.It("next Tabelle", 0);
                        dp++;
                     }

                     /* Tabellenschleifenende */
                     if(liste[dp].equals(" "))break;
                  }
                  retval  = "0";
               }
               else retval  = "S"; // Keine Eintragungen
               
               rs.close();
            }
            catch (Exception e)
            {
      		      logSfu.It("Error DBSat "+e.getMessage(), 1);
            }
            finally
            {
               try { if(c != null)c.close(); } catch (Exception e) {}
            }
         }/* Mode 1 */
         else if(mode == 2)
         {
            logSfu.It("Falsche kategorie", 0);
         }
         else
         {
           int status = 0;
           String answer = "";
           // Sends the plain installation name with the X prefix and only logs the parsed flag;
           // semmedgetSoap runs outside any try here, so a parse exception reaches the caller.
           answer = Soapsemmed_s(outstr1+dbp.getIname()+outstr1a, 2);
           status = semmedgetSoap(answer, 2);
           logSfu.It("Result send: " + status, 0);
         }
      
         uploadinproc = 0;
         return retval;
      }

      @Override
      public void run()
      {
         // ASESTAT.TXT in the log directory acts as a status flag: "Done" means idle, and
         // "sendSfudaten" marks an upload in progress.
         DBprops dbp = new DBprops("DBvis.ini","DBVIS");
         String nr = "";
         String line = "";
         try
         {
            File file = new File(dbp.getLogDir()+"ASESTAT.TXT");
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);
            // readLine returns null on an empty file, and the concatenation turns that into
            // "null", which skips the upload just like a missing file does.
            line = (dis.readLine()+"");
            dis.close();
            nr = ""+line;
         }
         catch(Exception e1)
         {
         }

         // Any first line other than Done, including a missing file, skips the upload but still
         // reaches the final write below.
         if(nr.equals("Done"))
         {
            try
            {
            // Create file
               FileWriter fstream = new FileWriter(dbp.getLogDir()+"ASESTAT.TXT");
               BufferedWriter out = new BufferedWriter(fstream);
               out.write("sendSfudaten"+"\n");
               out.close();
            }
            catch (Exception e)
            {
            }
            // DBSfuGet(1) runs twice in a row, each time asking for the table list anew; its
            // return values are ignored.
            nr = DBSfu();
            if(nr.equals("1"))
            {
               DBSfuGet(1);
               DBSfuGet(1);
            }
         }

         // Done is written whatever happened above, so the file is created if absent and a busy
         // marker is reset at the end of every run.
         try
         {
            FileWriter fstream = new FileWriter(dbp.getLogDir()+"ASESTAT.TXT");
            BufferedWriter out = new BufferedWriter(fstream);
            out.write("Done"+"\n");
            out.close();
         }
         catch (Exception e)
         {
         }
      }/* Run-Methode verlassen */
   }
