/*
 * Pulls user, role and slaughterhouse records and database settings from a remote SOAP service and
 * writes them into a local Firebird database over JDBC. esaSART runs everything in a fixed order:
 * a login check, then paged loops for doctors, roles and slaughterhouses, then the database number
 * and the prefix parameters; run wraps it for a thread and closes the connection afterwards. Every
 * request goes through Soapsemmed_s. Replies are parsed with indexOf/substring searches for
 * entity-escaped tag text, not with an XML parser: the nur methods cut out a list, the ein methods
 * pick the n-th record, and the zerklaub methods split a record into a String array. Progress is
 * reported by overwriting ASESTAT.TXT in the configured log directory with the current state name,
 * while details go to esastart.log. The JDBC fields are opened in the doctor step and reused by
 * every later step; the credentials are static and shared by all instances.
 */
package sytedex;

import java.io.BufferedWriter;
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
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.firebirdsql.jdbc.FBDriver;

/**
 * One instance performs one synchronisation, either through run on a thread or through a direct
 * call to esaSART, which then leaves closing the connection to the caller.
 */
public class esculstart implements Runnable{

  Socket socket;

  String driverName = "org.firebirdsql.jdbc.FBDriver";

  /**
   * The six request envelopes are the same except for the single letter at the end of each one,
   * inside the symbol element. A caller appends getIname() and space-separated arguments, then the
   * matching closing string, so the symbol text reads like G<iname> <user> <password>. This one is
   * the login check.
   */
  String outstr1= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
         "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
         "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "+
         "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
         "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "+
         "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""+
          "><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">G";

  /**
   * Every closing string is identical, so each one ends the envelope opened by its partner.
   */
  String outstr1a= "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

  /**
   * Role list request (letter E), sent with a record offset: " 0" for the first page, then the
   * running role count.
   */
  String outstr5= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
         "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
         "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "+
         "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
         "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "+
         "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""+
          "><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">E";

  String outstr5a= "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

  /**
   * Doctor list request (letter D), paged the same way as the role list by the running doctor
   * count.
   */
  String outstr2= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
         "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
         "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "+
         "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
         "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "+
         "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""+
          "><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">D";

  String outstr2a= "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

  /**
   * Database number request (letter S), sent with the XML-escaped user name.
   */
  String outstr3= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
         "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
         "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "+
         "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
         "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "+
         "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""+
          "><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">S";

  String outstr3a= "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

  /**
   * Prefix request (letter P), sent with the database number that the previous step obtained.
   */
  String outstr4= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
         "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
         "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "+
         "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
         "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "+
         "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""+
          "><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">P";

  String outstr4a= "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

  /**
   * Slaughterhouse list request (letter N), paged by the running slaughterhouse count.
   */
  String outstr6= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
         "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
         "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "+
         "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
         "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "+
         "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""+
          "><SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">N";

  String outstr6a= "</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

  /**
   * esaSART appends nine "?" placeholders and the closing parenthesis, then binds the values
   * through execUpdate.
   */
  String sqlTarztStatement_t= "EXECUTE PROCEDURE SYS_USER_UPDATE (";

  /**
   * The database number is appended as an unquoted integer, so the statement has no WHERE clause
   * and updates every row of SYS.
   */
  String sqlTarztStatement_b= "UPDATE SYS SET DBID_NAME =";

  /**
   * Completed as this prefix, the value with its quotes doubled, then the c1 or d1 suffix, which
   * selects the parameter row to update.
   */
  String sqlTarztStatement_c= "UPDATE SFU_PARAM SET PARAMVALUE = '";

  String sqlTarztStatement_c1= "' WHERE PARAMNAME = 'SH_KUERZEL'";

  String sqlTarztStatement_d1= "' WHERE PARAMNAME = 'BKB_KUERZEL'";

  String sqlTarztStatement_e= "INSERT INTO SFU_PARAM (PARAMNAME, PARAMVALUE, USERMOD,"+
                                                                      " PARAMTYP, TYP) VALUES ('KUERZEL_LAENGE', '2', 1, 'S', 'A')";

  /**
   * The lookup filters on USERID alone, so any existing row for a user stops a new role from being
   * inserted for that user.
   */
  String sqlRoolStatement_t= "SELECT * FROM SYS_USRROLES WHERE USERID =";

  String sqlRoolStatement_e= "INSERT INTO SYS_USRROLES (USERID,ROLEID) VALUES (";

  /**
   * The caller appends the quote-doubled LFBIS value and the closing quote.
   */
  String sqlSchlStatement_t= "SELECT * FROM SCHLACHHOEFE WHERE LFBIS = '";

  /**
   * The sixteen columns are in the same order as the sixteen slots that zerklaubSchl returns.
   */
  String sqlSchlStatement_e= "INSERT INTO SCHLACHHOEFE (ID,AGENTUR,NAME1,NAME2,"
                             +"NAME3,ADRESSE,PLZ,ORT,LAND,TELEFON,LFBIS,ATM_NR,"
                             +"GEMEINDENUMMER,GEMEINDE,BEZIRK,ZULASSUNGSNR) VALUES (";

  /**
   * Completed with "J" or "N" and then f1 or f2, which selects the LEISTUNGSMODUL or the
   * ABRECHNUNGSMODUL row.
   */
  String sqlSchlStatement_f= "UPDATE SFU_PARAM SET PARAMVALUE = '";

  String sqlSchlStatement_f1= "' WHERE PARAMNAME = 'LEISTUNGSMODUL'";

  String sqlSchlStatement_f2= "' WHERE PARAMNAME = 'ABRECHNUNGSMODUL'";


  /**
   * Static, so every instance shares these values; constructing a second instance before the first
   * one runs replaces the credentials for both.
   */
  static String userName;
  static String password;


  /**
   * Set in esaSART's doctor step and reused by the role, slaughterhouse, database and prefix
   * steps; run closes statement and connection.
   */
  Driver driver = null;
  Connection connection = null;
  Statement statement = null;
  ResultSet rs  = null;

  /**
   * Sent as the SOAPAction header on every request.
   */
  static final String SOAP_ACTION_A = "urn:xmethods-sde-quotes";


  /**
   * Stores the credentials into the shared static fields that run later passes to esaSART.
   */
  esculstart(String uname,String pw)
  {
              userName=uname;
              password=pw;
  }

  /**
   * POSTs one SOAP envelope and returns the raw response body as a string. The host and path come
   * from DBvis.ini. Any exception, including an HTTP error status, is logged and replaced by the
   * string " code: 500  ". That string holds none of the markers the parsers look for, so find_ok
   * returns 0 and the list loops stop as if the list were empty.
   */
  public String Soapsemmed_s(String xmlstr,int id)
  {

             String answer="";

             DBprops adbp = new DBprops("DBvis.ini","DBVIS");

             Logger logestart = new Logger("esastart.log");


             String httpstr="";

             // A Soaphtml setting of "1" selects https; any other value selects plain http with
             // the same host and path.
             if (adbp.getSoaphtml().equals("1"))
              {
               httpstr ="https://"+adbp.getSemmedSoap()+""+adbp.getSoapStarte();
              }
              else
              {
                httpstr ="http://"+adbp.getSemmedSoap()+""+adbp.getSoapStarte();
              }

               try
                  {
                    logestart.It("Sende to Sfu Server: "+httpstr,0);
                    URL url = new URL(httpstr);
                    HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
                    // setDoOutput must be true before getOutputStream, or no request body can be
                    // written for the POST.
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    httpConn.setRequestMethod("POST");
                    httpConn.setRequestProperty( "SOAPAction", SOAP_ACTION_A);
                    httpConn.setRequestProperty( "User-Agent", "PHP SOAP 0.1");
                    httpConn.setRequestProperty( "Content-Type", "text/xml; charset=utf-8");
                    OutputStream out = httpConn.getOutputStream();
                    Writer wout = new OutputStreamWriter(out);

                    // The writer is flushed and closed before getInputStream, so the whole body is
                    // sent before the response is read.
                    wout.write(xmlstr);
                    wout.flush();
                    wout.close();

                    // For an HTTP error status, HttpURLConnection throws an IOException here, so
                    // the catch below handles that case as well.
                    InputStream in = httpConn.getInputStream();

                    StringBuffer sbi = new StringBuffer();

                    int ch = 0;

                    String fileName ="soapSemmedEkdo.tmp";

                    // The file is opened without append, so it holds only the raw bytes of the
                    // most recent response.
                    FileOutputStream fos = new FileOutputStream( fileName );

                    // Each byte is cast to a char by itself, so the string holds one char per byte
                    // received.
                    while( (ch = in.read() ) != -1)
                    {
                     sbi.append((char)ch);
                     fos.write(ch);
                    }

                    fos.close();
                    in.close();

                    answer=sbi.toString();
                  }
                catch(Exception e)
                 {
                   logestart.It("Send Semmed error: "+e.getMessage(),1);
                   // The fallback text contains no tags, so every parser that receives it finds no
                   // record.
                   answer=" code: 500  ";
                 }

           return answer;
    }

   /* Hochkommas fuer SQL-Literale verdoppeln */
   private String sqlq(String val)
   {
     // A null value stays null; for example O'Brien becomes O''Brien, which stays a single string
     // literal inside the SQL text.
     return val == null ? null : val.replace("'","''");
   }

   /**
    * Prepares sql, binds vals in order to positions 1..n as strings, runs the update and returns
    * the affected row count. The finally block closes the statement even when binding or execution
    * throws, and the exception still reaches the caller.
    */
   private int execUpdate(String sql, String... vals) throws SQLException
   {
     PreparedStatement pst = connection.prepareStatement(sql);
     try {
       for (int i=0;i<vals.length;i++) { pst.setString(i+1,vals[i]); }
       return pst.executeUpdate();
     } finally {
       pst.close();
     }
   }

   /**
    * Turns the entity-escaped numeric references that arrive in the responses into the seven
    * German umlaut and sharp-s characters. A null argument throws a NullPointerException.
    */
   private String entitiesToUmlauts(String arzt2)
   {
     arzt2 = arzt2.replaceAll("&amp;#214;","\u00D6"); //Ö
     arzt2 = arzt2.replaceAll("&amp;#196;","\u00C4"); //Ä
     arzt2 = arzt2.replaceAll("&amp;#228;","\u00E4"); //ä
     arzt2 = arzt2.replaceAll("&amp;#252;","\u00FC"); //ü
     arzt2 = arzt2.replaceAll("&amp;#220;","\u00DC"); //Ü
     arzt2 = arzt2.replaceAll("&amp;#246;","\u00F6"); //ö
     arzt2 = arzt2.replaceAll("&amp;#223;","\u00DF"); //ß

     return arzt2;
   }

   /**
    * Returns 1 only when the char that directly follows "Schwein&amp;gt;0" is "1". That marker is
    * 16 chars long, so a missing marker gives -1+16 = 15 and the method returns 0. For example,
    * "...Schwein&amp;gt;01..." yields "1" and returns 1.
    */
   private int find_ok(String answer)
   {
     int retint=0;

     int uiok = answer.indexOf("Schwein&amp;gt;0")+16;

     if (uiok!=15)
     {
       String ok = answer.substring(uiok,uiok+1);

       if (ok.equals("1"))
       {
         retint=1;
       }
     }

     return retint;
   }


   /**
    * Extracts the tid and tuser values from the updateTarzt block into slots 0 and 1 of a ten-slot
    * array; the other slots stay null. Without a tid tag, slots 0 and 1 also stay null. When the
    * updateTarzt markers are missing, the end index is -1 and substring throws, which the prefix
    * step in esaSART catches.
    */
   private String[] find_prename(String answer)
   {
     String[] cprename=new String[10];

     int ptid;
     int ptpw;
     int pid;
     int pend;

     String tpre="";

    // 22 is the length of "lt;updateTarzt&amp;gt;", so ptid points to the first character after
    // the opening tag.
    ptid = answer.indexOf("lt;updateTarzt&amp;gt;")+22;

    pend = answer.indexOf("&amp;lt;/updateTarzt&amp;");

    if (ptid!=15) { tpre = answer.substring(ptid,pend); }

    pid = tpre.indexOf("lt;tid&amp;gt;")+14;

    pend = tpre.indexOf("&amp;lt;/tid&amp;");

    // The tid marker is 14 chars long, so a missing tag gives 13 and fails this test.
    if (pid>13)
    {
     cprename[0] = tpre.substring(pid,pend);

     ptpw = tpre.indexOf("lt;tuser&amp;gt;")+16;

     pend = tpre.indexOf("&amp;lt;/tuser&amp");

     // A tuser tag that is missing or empty gives an empty string, not null.
     if (ptpw<pend)
     {
       cprename[1] = tpre.substring(ptpw,pend);
      }
      else
      {
       cprename[1] = "";
      }
     }

   return cprename;
  }

   /**
    * Parses the text between the updateTarzt markers as an int. Text that is not a number throws
    * NumberFormatException, and missing markers make substring throw. In both cases esaSART's
    * database step catches the exception and dbname stays 0.
    */
   private int find_dbname(String answer)
   {
     int pdbname=0;
     int pend;

    pdbname = answer.indexOf("lt;updateTarzt&amp;gt;")+22;

    pend = answer.indexOf("&amp;lt;/updateTarzt&amp;");

    if (pdbname!=15)
    {
      pdbname = Integer.parseInt(answer.substring(pdbname,pend));
    }
    else
    {
      pdbname=0;
    }

   return pdbname;
  }

  /**
   * Isolates the doctor list from a response. The loops treat the single-space result as an empty
   * list.
   */
  private String nurArzte(String upos)
  {
    int ppos=0;
    int pend=0;

    Logger loges = new Logger("esastart.log");

    // The start marker is 27 characters and the offset is 24, so the slice starts at the "lt;" of
    // the first inner tag. The +8 on the end keeps the "&amp;gt;" that closes the last inner tag.
    // If both are missing, 23 is not below 7 and a single space is returned, so later searches
    // find nothing.
    ppos=upos.indexOf("updateTarzt&amp;gt;&amp;lt;")+24;
    pend=upos.indexOf("&amp;gt;&amp;lt;/updateTarzt&amp;gt;")+8;

    if (ppos<pend)
    {
      upos=upos.substring(ppos,pend);
    }
    else
    {
      upos=" ";
    }

    return upos;
  }

/**
 * Works like nurArzte: the start marker is 26 chars long and the offset is 23, so the slice starts
 * at the "lt;" of the first inner tag. With no markers, 22 is not below 7 and the method returns "
 * ".
 */
private String nurSchlachthof(String upos)
  {
    int ppos=0;
    int pend=0;

    Logger loges = new Logger("esastart.log");

    ppos=upos.indexOf("updateschl&amp;gt;&amp;lt;")+23;
    pend=upos.indexOf("&amp;gt;&amp;lt;/updateschl&amp;gt;")+8;

    if (ppos<pend)
    {
      upos=upos.substring(ppos,pend);
    }
    else
    {
      upos=" ";
    }

    return upos;
  }

 /**
  * Uses the same 26-char marker and offset 23 as nurSchlachthof, applied to the updateRool block.
  */
 private String nurRool(String upos)
  {
    int ppos=0;
    int pend=0;

    Logger loges = new Logger("esastart.log");

    ppos=upos.indexOf("updateRool&amp;gt;&amp;lt;")+23;
    pend=upos.indexOf("&amp;gt;&amp;lt;/updateRool&amp;gt;")+8;

    if (ppos<pend)
    {
      upos=upos.substring(ppos,pend);
    }
    else
    {
      upos=" ";
    }

    return upos;
  }

  /**
   * Returns the body of the unr-th TIERARZT record, counting from 1, by scanning from the start
   * unr times. Each pass finds the next opening tag after the previous one and the next closing
   * tag after the previous closing tag. For example, unr=2 skips the first record and returns the
   * second. When no such record exists, it returns "".
   */
  private String einArzt(String uarzt,int unr)
  {
     String sarzt = "";

     int ppa=0;
     int ppe=0;

      Logger loges = new Logger("esastart.log");

     int k;

     for(k=0;k<unr;k++)
     {
      // 20 is the length of the closing-tag text, so the next search for a closing tag starts
      // after the one just found.
      if (k>0) { ppe=ppe+20; }

     ppa = uarzt.indexOf("lt;TIERARZT&amp;gt;",ppa)+19;
     ppe = uarzt.indexOf("lt;/TIERARZT&amp;gt;",ppe);

     }

     // A missing opening tag gives -1+19 = 18, so 18 or less means the record does not exist.
     if (ppa>18)
     {
       sarzt = uarzt.substring(ppa,ppe);
      }

     return sarzt;
  }


 /**
  * Same scan as einArzt, applied to SCHLACHTH records; a missing opening tag gives -1+21 = 20.
  */
 private String einSchl(String slaughterhouses,int unr)
  {
     String slaughterhouse = "";

     int ppa=0;
     int ppe=0;

      Logger loges = new Logger("esastart.log");

     int k;

     for(k=0;k<unr;k++)
     {
      if (k>0) { ppe=ppe+20; }

     ppa = slaughterhouses.indexOf("lt;SCHLACHTH&amp;gt;",ppa)+21;
     ppe = slaughterhouses.indexOf("lt;/SCHLACHTH&amp;gt;",ppe);

     }

     if (ppa>20)
     {
       slaughterhouse = slaughterhouses.substring(ppa,ppe);
      }

     return slaughterhouse;
  }


  /**
   * Same scan as einArzt, applied to USRROOL records; a missing opening tag gives -1+19 = 18.
   */
  private String einRool(String roles,int unr)
  {
     String role = "";

     int ppa=0;
     int ppe=0;

      Logger loges = new Logger("esastart.log");

     int k;

     for(k=0;k<unr;k++)
     {
      if (k>0) { ppe=ppe+20; }

     ppa = roles.indexOf("lt;USRROOL&amp;gt;",ppa)+19;
     ppe = roles.indexOf("lt;/USRROOL&amp;gt;",ppe);

     }

     if (ppa>18)
     {
       role = roles.substring(ppa,ppe);
      }

     return role;
  }


  /**
   * Splits one slaughterhouse record into 16 strings in the column order of sqlSchlStatement_e. A
   * missing or empty field becomes "". Name, address, place, municipality and district values go
   * through entitiesToUmlauts.
   */
  private String[] zerklaubSchl(String toclu)
  {
     int tpa2;
     int tpe2;

     Logger loges = new Logger("esastart.log");

     String[] tclual = new String[16];

      tpa2 = toclu.indexOf("lt;tid&amp;gt;")+14;
      tpe2 = toclu.indexOf("&amp;lt;/tid&amp;");

      // The tid marker is 14 chars long, so 13 means there is no tid tag and the record counts as
      // absent.
      if (tpa2>13)
      {
      /*Id */
      tclual[0] = toclu.substring(tpa2,tpe2);

      /* agentur */
      tpa2 = toclu.indexOf("lt;tagent&amp;gt;")+17;
      tpe2 = toclu.indexOf("&amp;lt;/tagent&amp");

      if (tpa2<tpe2)
         { tclual[1] = toclu.substring(tpa2,tpe2); }
         else
         { tclual[1] = ""; }

      // The agency value is cut to its first 59 characters; shorter values are kept as they are.
      if (tclual[1].length()>59)
      {
        tclual[1] = tclual[1].substring(0,59);
      }

      /* name1 */
      tpa2 = toclu.indexOf("lt;tname1&amp;gt;")+17;
      tpe2 = toclu.indexOf("&amp;lt;/tname1&amp");

      if (tpa2<tpe2)
         { tclual[2] = entitiesToUmlauts(toclu.substring(tpa2,tpe2)); }
         else
         { tclual[2] = ""; }

      /* name2 */
      tpa2 = toclu.indexOf("lt;tname2&amp;gt;")+17;
      tpe2 = toclu.indexOf("&amp;lt;/tname2&amp");

      if (tpa2<tpe2)
         { tclual[3] = entitiesToUmlauts(toclu.substring(tpa2,tpe2)); }
         else
         { tclual[3] = ""; }

      /* name3 */
      tpa2 = toclu.indexOf("lt;tname3&amp;gt;")+17;
      tpe2 = toclu.indexOf("&amp;lt;/tname3&amp");

      if (tpa2<tpe2)
         { tclual[4] = entitiesToUmlauts(toclu.substring(tpa2,tpe2)); }
         else
         { tclual[4] = ""; }

       /* adress */
      tpa2 = toclu.indexOf("lt;tadress&amp;gt;")+18;
      tpe2 = toclu.indexOf("&amp;lt;/tadress&amp");

      if (tpa2<tpe2)
         { tclual[5] = entitiesToUmlauts(toclu.substring(tpa2,tpe2)); }
         else
         { tclual[5] = ""; }

       /* plz */
      tpa2 = toclu.indexOf("lt;tplz&amp;gt;")+15;
      tpe2 = toclu.indexOf("&amp;lt;/tplz&amp");

      if (tpa2<tpe2)
         { tclual[6] = toclu.substring(tpa2,tpe2); }
         else
         { tclual[6] = ""; }

       /* ort */
      tpa2 = toclu.indexOf("lt;tort&amp;gt;")+15;
      tpe2 = toclu.indexOf("&amp;lt;/tort&amp");

      if (tpa2<tpe2)
      { tclual[7] = entitiesToUmlauts(toclu.substring(tpa2,tpe2)); }
      else
      { tclual[7] = ""; }

       /* land */
      tpa2 = toclu.indexOf("lt;tland&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/tland&amp");

      if (tpa2<tpe2)
      { tclual[8] = toclu.substring(tpa2,tpe2); }
      else
      { tclual[8] = ""; }

      /* telefon */
      tpa2 = toclu.indexOf("lt;ttell&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/ttell&amp");

      if (tpa2<tpe2)
      { tclual[9] = toclu.substring(tpa2,tpe2); }
      else
      { tclual[9] = ""; }

      /* lfbis */
      tpa2 = toclu.indexOf("lt;tlfbis&amp;gt;")+17;
      tpe2 = toclu.indexOf("&amp;lt;/tlfbis&amp");

      if (tpa2<tpe2)
      { tclual[10] = toclu.substring(tpa2,tpe2); }
      else
      { tclual[10] = ""; }

      /* atmn */
      tpa2 = toclu.indexOf("lt;tatmn&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/tatmn&amp");

      if (tpa2<tpe2)
      { tclual[11] = toclu.substring(tpa2,tpe2); }
      else
      { tclual[11] = ""; }

      /* gemn */
      tpa2 = toclu.indexOf("lt;tgemn&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/tgemn&amp");

      if (tpa2<tpe2)
      { tclual[12] = toclu.substring(tpa2,tpe2); }
      else
      { tclual[12] = ""; }

      /* gem */
      tpa2 = toclu.indexOf("lt;tgem&amp;gt;")+15;
      tpe2 = toclu.indexOf("&amp;lt;/tgem&amp");

      if (tpa2<tpe2)
      { tclual[13] = entitiesToUmlauts(toclu.substring(tpa2,tpe2)); }
      else
      { tclual[13] = ""; }

      /* bez */
      tpa2 = toclu.indexOf("lt;tbez&amp;gt;")+15;
      tpe2 = toclu.indexOf("&amp;lt;/tbez&amp");

      if (tpa2<tpe2)
      { tclual[14] = entitiesToUmlauts(toclu.substring(tpa2,tpe2)); }
      else
      { tclual[14] = ""; }

      /* zulass*/
      tpa2 = toclu.indexOf("lt;tzulass&amp;gt;")+18;
      tpe2 = toclu.indexOf("&amp;lt;/tzulass&amp");

      if (tpa2<tpe2)
      { tclual[15] = toclu.substring(tpa2,tpe2); }
      else
      { tclual[15] = ""; }

     }
     else
     {
      // Slot 10 is set as well because the slaughterhouse do-while always runs one lookup on slot
      // 10 before it checks slot 0.
      tclual[0] = "";
      tclual[10] = "";
     }

     return tclual;
   }


  /**
   * Splits one doctor record into ten strings: slots 0 to 7 are id, user, password, type, maid,
   * devfu, admin and terfa, slot 9 is terca and slot 8 is the count. A missing optional field
   * becomes "", except terca, which becomes "0". The count tag has no fallback: if it is missing,
   * substring throws and the doctor loop stops through its catch.
   */
  private String[] zerklaubArzt(String toclu)
  {
     int tpa2;
     int tpe2;

     Logger loges = new Logger("esastart.log");

     String[] tclual = new String[10];

      tpa2 = toclu.indexOf("lt;tid&amp;gt;")+14;
      tpe2 = toclu.indexOf("&amp;lt;/tid&amp;");

      if (tpa2>13)
      {
      /*Id */
      tclual[0] = toclu.substring(tpa2,tpe2);

      /* user */
      tpa2 = toclu.indexOf("lt;tuser&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/tuser&amp");

      if (tpa2<tpe2)
         { tclual[1] = entitiesToUmlauts(toclu.substring(tpa2,tpe2)); }
         else
         { tclual[1] = ""; }

      /* pw */
      tpa2 = toclu.indexOf("lt;tpw&amp;gt;")+14;
      tpe2 = toclu.indexOf("&amp;lt;/tpw&amp");

      if (tpa2<tpe2)
         { tclual[2] = toclu.substring(tpa2,tpe2); }
         else
         { tclual[2] = ""; }

      /* ttyp */
      tpa2 = toclu.indexOf("lt;ttyp&amp;gt;")+15;
      tpe2 = toclu.indexOf("&amp;lt;/ttyp&amp");

      if (tpa2<tpe2)
         { tclual[3] = toclu.substring(tpa2,tpe2); }
         else
         { tclual[3] = ""; }

       /* maid */
      tpa2 = toclu.indexOf("lt;tmaid&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/tmaid&amp");

      if(tpa2<tpe2)
         { tclual[4] = toclu.substring(tpa2,tpe2);
           } else
         { tclual[4] = "";
           }

       /* devfu */
      tpa2 = toclu.indexOf("lt;tdevfu&amp;gt;")+17;
      tpe2 = toclu.indexOf("&amp;lt;/tdevfu&amp");

      if(tpa2<tpe2)
         { tclual[5] = toclu.substring(tpa2,tpe2);
          } else
         { tclual[5] = "";
         }

       /* admin */
      tpa2 = toclu.indexOf("lt;tadmi&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/tadmi&amp");

      if(tpa2<tpe2)
         { tclual[6] = toclu.substring(tpa2,tpe2); }
         else
         { tclual[6] = "";
         }

       /* terfa */
      tpa2 = toclu.indexOf("lt;terfa&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/terfa&amp");

      if (tpa2<tpe2)
         { tclual[7] = toclu.substring(tpa2,tpe2); }
         else
         { tclual[7] = ""; }

      /* terca */
      tpa2 = toclu.indexOf("lt;terca&amp;gt;")+16;
      tpe2 = toclu.indexOf("&amp;lt;/terca&amp");

      if (tpa2<tpe2)
         { tclual[9] = toclu.substring(tpa2,tpe2); }
         else
         { tclual[9] = "0"; }

      /* count */

        tclual[8] = toclu.substring(toclu.indexOf("lt;tcount&amp;gt;")+17,toclu.indexOf("&amp;lt;/tcount&amp"));

      }
      else
      {
      // Only slot 0 is filled here; the doctor loop reads slot 0 alone to decide that the list has
      // ended.
      tclual[0] = "";
      }

     return tclual;
   }


   /**
    * Splits one role record into slot 0, the user id, and slot 1, the role id; slots 2 to 9 stay
    * null.
    */
   private String[] zerklaubRool(String toclu)
   {
     int tpa2;
     int tpe2;

     Logger loges = new Logger("esastart.log");

     String[] tclual = new String[10];

      tpa2 = toclu.indexOf("lt;tid&amp;gt;")+14;
      tpe2 = toclu.indexOf("&amp;lt;/tid&amp;");

      if (tpa2>13)
      {
      /*Id */
      tclual[0] = toclu.substring(tpa2,tpe2);

      /* rool */
      tpa2 = toclu.indexOf("lt;trolid&amp;gt;")+17;
      tpe2 = toclu.indexOf("&amp;lt;/trolid&amp");

      if (tpa2<tpe2)
         { tclual[1] = toclu.substring(tpa2,tpe2); }
         else
         { tclual[1] = ""; }

      }
      else
      {
      tclual[0] = "";
      }

    return tclual;

   }


  /**
   * Runs the whole synchronisation for the given credentials and returns "USER OK", "Fatal error"
   * or "USERNAME/PASSWORD FALSCH". The doctor, role and slaughterhouse steps return "Fatal error"
   * on their first exception, so later steps are skipped. The database and prefix steps only log
   * their errors, so "USER OK" comes back even when they fail.
   */
  public String esaSART(String upname,String upw)
   {
     String strin="";
     String strin2="";
     String strin3="";
     String arzt="";
     String rool="";
     String schl="";

     int dbname=0;

     DBprops esadbp = new DBprops("DBvis.ini","DBVIS");

     Logger loges = new Logger("esastart.log");


      // k is the record position within the current page of ten, and apcount counts doctors from 1
      // across all pages.
      int k=1;
      int apcount=1;


      // rpoScha is the position within the current page of roles, and rpcount is the running
      // 1-based total used as the next page offset.
      int rpcount=1;
      int rpoScha=1;

      // The slaughterhouse loop pages the same way: schpos is the position within the page and
      // schcount the running total.
      int schcount=1;
      int schpos=1;


      String[] suser = new String[10];

       /* Synchronisation der Ärzte mit Semmed*/

      strin=outstr1+esadbp.getIname()+""+Bauer.xmlEscape(upname)+" "+Bauer.xmlEscape(upw)+""+outstr1a;

      // Login request; the credentials are XML-escaped before they go into the envelope.
      String resscript=Soapsemmed_s(strin,1);

      // Only a reply that find_ok accepts continues; any other reply, including the 500 fallback,
      // goes to the else branch at the end.
      int rok=find_ok(resscript);

      /* Weiter wenns kein Fehler */
      if (rok==1)
      {
         try      {

          // Each status write opens ASESTAT.TXT without append, so the file always holds just the
          // latest state line.
          BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
          uarz.write("State1\n");
          uarz.close();

           strin2=outstr2+esadbp.getIname()+" 0"+outstr2a;

           resscript=Soapsemmed_s(strin2,1);

           arzt = nurArzte(resscript);

           // The FBDriver instance is replaced on the next line; getDriver throws SQLException
           // when no registered driver accepts the configured URL.
           driver = new FBDriver();

           driver = DriverManager.getDriver(esadbp.getDBname());

           connection = DriverManager.getConnection(esadbp.getDBname(),esadbp.getDBusern(),esadbp.getDBpasw());
           // With auto-commit off, each record is committed after it is written, so rows stored
           // before a failure stay in the database.
           connection.setAutoCommit(false);
           statement = connection.createStatement();

           /* einen Arzt aus seinen Tags und zerklaeubern */

           strin3 = einArzt(arzt,k);

           suser = zerklaubArzt(strin3);

           /* suser 0=id 1=user 2=pasw 3=typ 4=maid 5=devfa 6=admin 7=terfa */

  while (!suser[0].equals("")) {

            /* eintrag  */
             String EKDOstring = sqlTarztStatement_t+"?,?,?,?,?,?,?,?,?)";
             String EKDOlog = sqlTarztStatement_t+suser[0]+",'"+sqlq(suser[1])+"','***',"+suser[3]+","+suser[4]+","+suser[5]+","+suser[6]+",'"+sqlq(suser[7])+"',"+suser[9]+")";

             // Binds slots 0 to 7 and 9 as the nine procedure arguments; the count in slot 8 is
             // not passed. The logged text shows "***" in place of the password.
             execUpdate(EKDOstring,suser[0],suser[1],suser[2],suser[3],suser[4],suser[5],suser[6],suser[7],suser[9]);
             loges.It("sql esa 1: "+EKDOlog,0);
             connection.commit();

            k++;
            apcount++;

            // After ten records the next page is requested, using apcount as the offset: after
            // records 1 to 10, apcount is 11, so the request ends in " 11", and k goes back to 1
            // for the new page.
            if (k==11)
            {
              strin2=outstr2+esadbp.getIname()+" "+apcount+""+outstr2a;
              resscript=Soapsemmed_s(strin2,1);
              arzt = nurArzte(resscript);

              k=1;
            }

            strin3 = einArzt(arzt,k);

            suser = zerklaubArzt(strin3);

            /* suser 0=id 1=user 2=pasw 3=typ 4=maid 5=devfa 6=admin 7=terfa*/

          }
          }
          catch(Exception e)
          {
            loges.It("Error esaStart "+e.getMessage(),1);
            try {
             BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
             uarz.write("FATAL ERROR\n");
             uarz.close();
           } catch(Exception ei) {}

             // The connection stays open here; run closes it after esaSART returns.
             return "Fatal error";
          }


         try
         {

             /* Synchronisation der Abrechner und Schreibkräfte sowie Admins */

           rpoScha=rpcount;

           // First page of roles, offset 0.
           strin3 = outstr5+esadbp.getIname()+" 0"+outstr5a;

           resscript=Soapsemmed_s(strin3,1);
           rool = nurRool(resscript);

           strin3 = einRool(rool,rpoScha);

           suser = zerklaubRool(strin3);

           /* suser 0=id 1=user */

  while(!suser[0].equals("")) {

          /* eintrag  */
          strin = sqlRoolStatement_t+"?";
          rs = null;
          // Checks whether the user already has any role row; the result set and statement are
          // closed before the insert.
          PreparedStatement rolStmt = connection.prepareStatement(strin);
          rolStmt.setString(1,suser[0]);
          rs = rolStmt.executeQuery();
          boolean exists = rs.next();
          rs.close();
          rolStmt.close();

          if (exists == false)
          {
              // This literal SQL text is built only for the log line; the insert below binds the
              // values.
              strin = sqlRoolStatement_e+suser[0]+",'"+sqlq(suser[1])+"')";
              loges.It("sql esaRool 1: "+strin,0);
              execUpdate(sqlRoolStatement_e+"?,?)",suser[0],suser[1]);
              loges.It("sql esa 2",0);
              connection.commit();
          }

          rpcount++;
          rpoScha++;

          if (rpoScha==11)
          {
            // The running total becomes the offset of the next request, for example " 11" after
            // ten roles, and the position within the page then goes back to 1.
            rpoScha=rpcount;

            strin3 = outstr5+esadbp.getIname()+" "+rpoScha+""+outstr5a;

            resscript=Soapsemmed_s(strin3,1);
            rool = nurRool(resscript);

            rpoScha=1;

          }

           strin3 = einRool(rool,rpoScha);

           suser = zerklaubRool(strin3);

           //suser 0=id 1=user

         }
         }
         catch(Exception e)
         {
            try {
             BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
             uarz.write("FATAL ROOL ERROR\n");
             uarz.close();
           } catch(Exception ei) {}

             return "Fatal error";
         }


             /* Synchronisation der schlachthofdaten mit Semmed*/

      try
      {

      schpos=schcount;

      // State1a marks the start of the slaughterhouse step.
      BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
      uarz.write("State1a\n");
      uarz.close();

      loges.It("Schlachthof 1",0);

      strin3 = outstr6+esadbp.getIname()+" 0"+outstr6a;

      resscript=Soapsemmed_s(strin3,1);

      schl = nurSchlachthof(resscript);

      loges.It("Schlachthof 2",0);

      strin3 = einSchl(schl,schpos);

      loges.It("Schlachthof 3",0);

      suser = zerklaubSchl(strin3);

      loges.It("Schlachthof 4",0);

  // A do-while runs the body once even when the first record is absent; zerklaubSchl then returns
  // "" in slots 0 and 10, the lookup searches for an empty LFBIS, and the id check below skips the
  // insert.
  do {

          /* eintrag  */
          strin = sqlSchlStatement_t+sqlq(suser[10])+"'";
          rs = null;
          // Uses the shared plain Statement; the LFBIS value is embedded with its quotes doubled
          // by sqlq.
          rs = this.statement.executeQuery(strin);

          loges.It("Schlachthof 5",0);

          boolean exists = rs.next();

          if (exists == false)
          {
              // Built only for the log line; the insert itself goes through execUpdate with bound
              // values.
              strin = sqlSchlStatement_e+suser[0]+",'"+sqlq(suser[1])+"','"+sqlq(suser[2])+"','"+sqlq(suser[3])+
                      "','"+sqlq(suser[4])+"','"+sqlq(suser[5])+"','"+sqlq(suser[6])+"','"+sqlq(suser[7])+
                      "','"+sqlq(suser[8])+"','"+sqlq(suser[9])+"','"+sqlq(suser[10])+"','"+sqlq(suser[11])+
                      "',"+suser[12]+",'"+sqlq(suser[13])+"','"+sqlq(suser[14])+"','"+sqlq(suser[15])+"')";

              loges.It("sql esaSchl 1: "+strin,0);

              // Prevents an insert for the empty record that the first do-while pass may produce.
              if (!suser[0].equals(""))
              {
                execUpdate(sqlSchlStatement_e+"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                           suser[0],suser[1],suser[2],suser[3],suser[4],suser[5],suser[6],suser[7],
                           suser[8],suser[9],suser[10],suser[11],suser[12],suser[13],suser[14],suser[15]);
                loges.It("sql esa 2",0);
                connection.commit();
              }
          }

          schpos++;
          schcount++;

          // Refills the page after ten records, in the same way as the doctor and role loops.
          if (schpos==11)
          {
            schpos=schcount;

            strin3 = outstr6+esadbp.getIname()+" "+schpos+""+outstr6a;

            resscript=Soapsemmed_s(strin3,1);

            schl = nurSchlachthof(resscript);

            schpos=1;

          }

           strin3 = einSchl(schl,schpos);

           suser = zerklaubSchl(strin3);

           /* suser 0=id 1=agentur 2=n1 3=n2 4=n3 5=adr 6=plz 7=ort 8=land*/

         } while(!suser[0].equals(""));
         }
         catch(Exception e)
         {
          try {
             BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
             uarz.write("FATAL SCHL ERROR\n");
             uarz.close();
           } catch(Exception ei) { }
             return "Fatal error";
         }

        try
        {

        /* Synchronisation der Datenbasis */

       BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
       uarz.write("State2\n");
       uarz.close();

       // The database number request identifies the user by the escaped login name.
       strin3 = outstr3+esadbp.getIname()+" "+Bauer.xmlEscape(upname)+""+outstr3a;

       resscript=Soapsemmed_s(strin3,1);

       dbname = find_dbname(resscript);

       /* Namme DB final eintragen */

       strin2 = sqlTarztStatement_b+dbname;

       loges.It("sql sys 1: "+strin2,0);

       // Failures here are only logged, and the method carries on to the prefix step.
       this.statement.executeUpdate(strin2);
       connection.commit();

        }
        catch(Exception e)
        {
            // If find_dbname threw, dbname keeps its initial value 0 and the prefix request below
            // is sent with " 0".
            loges.It("Error esaStart 2: "+e.getMessage(),1);
        }

            /* Synchronisation der Prefixe */

       try
       {

       /* Kuerzel von Sys !!!*/

       BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
       uarz.write("State3\n");
       uarz.close();

       strin3 = outstr4+esadbp.getIname()+" "+dbname+""+outstr4a;

       resscript=Soapsemmed_s(strin3,1);

       loges.It("Daten PREFIX: "+resscript,0);

       // Slot 0 feeds SH_KUERZEL and slot 1 feeds BKB_KUERZEL; a null slot passes through sqlq and
       // is concatenated as the text null.
       suser=find_prename(resscript);

       strin2 = sqlTarztStatement_c+sqlq(suser[0])+sqlTarztStatement_c1;

       loges.It("sql pref 1: "+strin2,0);

       this.statement.executeUpdate(strin2);
       connection.commit();

       strin2 = sqlTarztStatement_c+sqlq(suser[1])+sqlTarztStatement_d1;

       loges.It("sql pref 2: "+strin2,0);

       this.statement.executeUpdate(strin2);
       connection.commit();

       // When getIname() is 600, 500, 200, 800 or 700, both module parameters are set to J; any
       // other value sets both to N. The five J branches run the same statements.
       if (esadbp.getIname().equals("600"))
       {
           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f1;

           loges.It("sql pref 2: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();

           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f2;

           loges.It("sql pref 3: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();
       }
       else
       if (esadbp.getIname().equals("500"))
       {
           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f1;

           loges.It("sql pref 2: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();

           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f2;

           loges.It("sql pref 3: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();
       }
       else
       if (esadbp.getIname().equals("200"))
       {
           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f1;

           loges.It("sql pref 2: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();

           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f2;

           loges.It("sql pref 3: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();
       }
       else
       if (esadbp.getIname().equals("800"))
       {
           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f1;

           loges.It("sql pref 2: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();

           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f2;

           loges.It("sql pref 3: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();
       }
       else
       if (esadbp.getIname().equals("700"))
       {
           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f1;

           loges.It("sql pref 2: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();

           strin2 = sqlSchlStatement_f+"J"+sqlSchlStatement_f2;

           loges.It("sql pref 3: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();
       }
       else
       {
           // Default for every other getIname() value.
           strin2 = sqlSchlStatement_f+"N"+sqlSchlStatement_f1;

           loges.It("sql pref 2: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();

           strin2 = sqlSchlStatement_f+"N"+sqlSchlStatement_f2;

           loges.It("sql pref 3: "+strin2,0);

           this.statement.executeUpdate(strin2);
           connection.commit();
       }

        // State4 is overwritten at once by Done, so a reader of the file normally sees only Done
        // after a successful run.
        uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
        uarz.write("State4\n");
        uarz.close();

       loges.It("Prefix: end",0);

        uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
        uarz.write("Done\n");
        uarz.close();

        }
        catch(Exception e)
        {
            // A failure anywhere in the prefix step leaves "Error Done" in the status file, but
            // the method still returns "USER OK".
            loges.It("Error esaStart 3"+e.getMessage(),1);
            try {
             BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
             uarz.write("Error Done\n");
             uarz.close();
           } catch(Exception ei) {}
        }
        return "USER OK";
   }
   else
   {
     // Reached when the login reply does not pass find_ok, which includes a failed request, so the
     // raw reply is logged for diagnosis.
     loges.It("Result update"+resscript,0);

     try {
             BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
             uarz.write("USERNAME/PASSWORD FALSCH\n");
             uarz.close();
      } catch(Exception eu) {}
      return "USERNAME/PASSWORD FALSCH";
    }

}

  /**
   * Thread entry point: writes State0, runs the synchronisation with the static credentials and
   * discards the returned string, so ASESTAT.TXT and esastart.log are the only record of the
   * outcome.
   */
  @Override
  public void run() {

         DBprops esadbp = new DBprops("DBvis.ini","DBVIS");

         try {
                 BufferedWriter uarz = new BufferedWriter(new FileWriter(esadbp.getLogDir()+"ASESTAT.TXT"));
                 uarz.write("State0\n");
                 uarz.close();
          } catch(Exception eu) {}

         esaSART(userName,password);

         try {
                 // The null checks cover a run that stopped before the connection was opened, such
                 // as a failed login; close errors are ignored.
                 if (statement != null) statement.close();
                 if (connection != null) connection.close();
          } catch(Exception ec) {}
  }

 }
