/*
 * Loads database and service settings into static fields that the getters return. On a system
 * whose os.name contains "W", the values come from a registry path under HKEY_CURRENT_USER through
 * WinRegistry. Elsewhere they are parsed from a key=value file, and a default template is appended
 * to that file when it is 100 bytes or shorter. Stored passwords pass through Pwwandel, which adds
 * 16 to each character code, while DPropswrite stores AMA credentials after Pwkey subtracts 16.
 * Because all fields are static, each constructor call overwrites the values seen by every
 * instance.
 */
package sytedex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

public class DBprops {
  /**
   * Set by the constructor and by each DPropswrite call, so it holds the last file name given.
   */
  static String PFilename;
  static String DatabaseUrl;  //== IP und Basename
  static String DBuser;  // == SYSDBA
  static String DBpw; //PW der Verbindung
  static String VisPassword; //PW von vis
  static String Upuser; //Anzahl Userlizenz int;
  static String SQlsta1; //  Der Erste Test Statement
  static String DBAgentur = "";
  static String DBIname;
  static String SemmedSoap;  //Soap Server Adresse
  static String SemmedSoapFunction_a;
  static String SemmedSoapFunction_b;
  static String SemmedSoapFunction_c;
  static String Soapon;
  static String Probesoaps;
  static String SemmedSoapEsc;
  static String Soaphtml;
  static String SoapStarte;
  static String Nixexit;
  static String SoapMetaa; //Meta Update
  static String LogDir; //Log Verzeichnis
  static String Organisa;  //Organisationsart,
  static String Bkbget;  //Bkb action
  static String NoSoap;

  static String AMAuser = ""; //AMA User
  static String AMApw = ""; //PW dazu

  static String raCHrs; //aktuelle Reche Nr


  /**
   * Builds the result by adding 16 to each character code, so "A" (65) becomes "Q" (81); an empty
   * input returns "".
   */
  private String Pwwandel(String Pwin)
  {
    String Pwout = "";
    String Pwouts = "";
    int ix = Pwin.length();
    char PwChar;
    for (int i = 0; i < ix; i++) {
      PwChar = Pwin.charAt(i);
      Pwout = Pwout + (char)(PwChar + 16);
      Pwouts = Pwouts + (char)(PwChar - 16);
   }
    return (Pwout);
  }

  /**
   * Reverses the Pwwandel shift by subtracting 16 from each character code, so "Q" becomes "A";
   * the log lines record only a masked placeholder, never the value.
   */
  private String Pwkey(String Pwin)
  {
    String Pwout = "";
    String Pwouts;
    Pwouts = Pwin;
    int ix = Pwin.length();
    int PwChar;
    for (int i = 0; i < ix; i++)
    {
      PwChar = Pwouts.charAt(i) - 16;
      Pwout = Pwout + (char)(PwChar);
    }
    Logger l = new Logger("tt.log");
    l.It("proberties"+"******", 0);
    l.It("proberties"+"******", 0);
    return (Pwout);
  }



  /**
   * Acts only when os.name contains "W" and Name is "Auser" or "Apw", writing Prop after the Pwkey
   * shift under the registry value of that name; any other Name only logs. Registry errors are
   * logged and swallowed, so the caller gets no sign of failure.
   */
  public void DPropswrite (String PNam, String Prop, String Name)
  {
   PFilename = PNam;
   Logger l = new Logger("tt.log");
   l.It("proberties"+"******"+"  : "+Name, 0);

    String regpath="SOFTWARE\\ESCULENTA\\SOAP"; // Pfad
    if (System.getProperty("os.name").indexOf("W") != -1)
    {
        if (Name.equals("Auser")) {
          try
          {
           String s = Pwkey(Prop);
            WinRegistry sw = new WinRegistry();
                    sw.writeStringValue(WinRegistry.HKEY_CURRENT_USER, regpath , "Auser",s );
          }   catch(Exception e)
          {
           l.It("proberties"+e, 0);
           l.It("proberties"+e, 0);
          }
        }
        if (Name.equals("Apw")) {
           try
           {
            String s = Pwkey(Prop);
            WinRegistry sw = new WinRegistry();
                     sw.writeStringValue(WinRegistry.HKEY_CURRENT_USER, regpath , "Apw",s );
           }   catch(Exception e)
           {
           l.It("proberties"+e, 0);
           l.It("proberties"+e, 0);
           }
        }
    } //WINDOWs
  }
  //-------------------------------
  public void DPropsama (String Pwin, String Puser, String Pw)
  {
    // Stores the AMA user and password in two DPropswrite calls; the name DBvis.ini only ends up
    // in PFilename, since DPropswrite writes to the registry.
    DPropswrite("DBvis.ini",Puser, "Auser");
    DPropswrite("DBvis.ini",Pw, "Apw");
  }
  //-----------------------------------------------------

  public DBprops(String fileName, String Host) // Creator
  {
    // Stays 0 unless the settings file is longer than 100 bytes, and that choice decides between
    // writing the template and parsing the file.
    int lengf;
    PFilename = (fileName);
    lengf = 0;
    String regpath="SOFTWARE\\Esculenta\\SOAP";


    // For example, "Windows 10" contains "W" and takes the registry path, while "Linux" takes the
    // file path.
    if (System.getProperty("os.name").indexOf("W") != -1) //Windows Registry
    {
    try {
           WinRegistry R = new WinRegistry();
            DBuser = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "DBname");
            DBpw = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "DBw");
            // The password is held shifted and comes back through Pwwandel, the same as in the
            // file branch.
            DBpw = Pwwandel(DBpw);
            DatabaseUrl = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Database");
            VisPassword = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "NMvis");
            Upuser = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Users");
            DBAgentur = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Agentur");
            DBIname = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Iname");
            SemmedSoap  = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Soaps");
            SemmedSoapFunction_a = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "SoapFa");
            SemmedSoapFunction_b = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "SoapFb");
            SemmedSoapFunction_c = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "SoapFc");
            Soapon = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Intsoap");
            Probesoaps = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Probesoap");
            SemmedSoapEsc = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "SoapEsc");
            Soaphtml = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Soaphtml");
            SoapStarte = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "SoapStart");
            Nixexit = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "NoExit");
            SoapMetaa = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "SoapMup");
            LogDir = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "LogDir");
            Organisa = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "ORgani");
            Bkbget = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "BKBget");
            NoSoap = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "NoSoapesc");
            // The AMA user and password are shifted only when longer than one character; otherwise
            // they become "". A null value here throws, and the catch below swallows it, leaving
            // AMAuser and AMApw as they were.
            String s2 = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Auser");
                     if (s2.length() > 1)
                         AMAuser = Pwwandel(s2);
                     else
                         AMAuser = "";
            String s3 = R.readString(WinRegistry.HKEY_CURRENT_USER, regpath, "Apw");
                     if (s3.length() > 1)
                         AMApw = Pwwandel(s3);
                     else
                       AMApw = "";
    }       catch (java.lang.IllegalAccessException c) {}
            catch (Exception e) {
    }
    }
    else
    {
    try
    {
      // File.length returns 0 for a missing file, so a missing file counts as too short and gets
      // the template.
      File TestF = new File(PFilename);
      int lonf = (int)TestF.length();
      if (lonf > 100) {
        lengf = 1;
      }
    } catch (Exception ex)
    { }
    // The template is appended in FileWriter append mode, lists every key in the order the parser
    // expects, and is framed by "#[Host]" and "#(Host)" lines; an existing short file keeps its
    // content ahead of it. No fields are loaded in this run, so they keep their previous values
    // until a later construction parses the file.
    if (lengf == 0) {
        try {
            FileWriter dbfile;
            dbfile = new FileWriter(PFilename, true);

            String s = ("#[" + Host + "]\r\n");
            dbfile.write(s, 0, s.length());
            s = ("DBname=SYSDBA\r\n");
            dbfile.write(s, 0, s.length());
            s = ("DBw=masterkey\r\n");
            dbfile.write(s, 0, s.length());
            s = ("Database=jdbc:firebirdsql:localhost/3050://ib_db/SDE3.GDB\r\n");
            dbfile.write(s, 0, s.length());
            s = ("NMvis=esa2014\r\n");
            dbfile.write(s, 0, s.length());
            s = ("Users=1\r\n");
            dbfile.write(s, 0, s.length());
            s = ("Msql=select * from nix where nix = 0\r\n");
            dbfile.write(s, 0, s.length());
            s = ("Agentur=8007161\r\n");
            dbfile.write(s, 0, s.length());
            s = ("Iname=02\r\n");
            dbfile.write(s, 0, s.length());
            s = ("Soaps=10.10.0.131\r\n");
            dbfile.write(s, 0, s.length());
            s = ("SoapFa=/europ/semmed\r\n"); //Soap Funktionsbereich
            dbfile.write(s, 0, s.length());
            s = ("SoapFb=/europ/semmed\r\n"); //Soap Funktionsbereich
            dbfile.write(s, 0, s.length());
            s = ("SoapFc=/europ/\r\n"); //Soap Funktionsbereich
            dbfile.write(s, 0, s.length());
            s = ("Intsoap=0\r\n"); //Soap nur intern
            dbfile.write(s, 0, s.length());
            s = ("Probesoap=0\r\n");
            dbfile.write(s, 0, s.length());
            s = ("SoapEsc=/esau/semmed/serversn.php\r\n"); //Escusoap
            dbfile.write(s, 0, s.length());
            s = ("Soaphtml=0\r\n"); //php Aufrufen
            dbfile.write(s, 0, s.length());
            s = ("SoapStart=/esau/startserv.php\r\n"); //php Aufrufen
            dbfile.write(s, 0, s.length());
            s = ("NoExit=1\r\n"); //keinn Exit
            dbfile.write(s, 0, s.length());
            s = ("SoapMup=/esau/esculenta2/servermu.php\r\n"); //Metaupdate
            dbfile.write(s, 0, s.length());
            s = ("LogDir=./\r\n");
            dbfile.write(s, 0, s.length());
            s = ("ORgani=/kbl/\r\n");
            dbfile.write(s, 0, s.length());
            s = ("BKBget=/bttir/bkbv001.php\r\n");
            dbfile.write(s, 0, s.length());
            s = ("NoSoapesc=0\r\n");
            dbfile.write(s, 0, s.length());
            s = ("#("+Host+")\r\n");
            dbfile.write(s, 0, s.length());
            dbfile.close();
        } catch (Exception e) {
        }
    } else
    {
        int startd = 0; //belegungen
        int endd = 0;
        // A single read fills at most 1000 bytes; any text beyond what that read returns is not
        // parsed.
        byte[] b = new byte[1000]; //Buffer zum Lesen des Files
        try
        {
           File f = new File(PFilename);
           FileInputStream in = new FileInputStream(f);
           BufferedInputStream bin  = new BufferedInputStream(in);
           DataInputStream din = new DataInputStream(bin);
           int blength = din.read(b);
           String s = new String(b, 0, blength);
           //zerlege ihn

           din.close();
           // Each value runs from just past its "key=" to two characters before the next key,
           // which drops the CRLF line end. With "DBname=abc\r\nDBw=", the start is the index of
           // "DBname=" plus 7 and the end falls right after "c". This needs the keys in exactly
           // this order, each line ending in CRLF.
           startd = s.indexOf("DBname=") + 7;
           endd = s.indexOf("DBw=") - 2;
           DBuser = s.substring(startd , endd); // == Benutzer der Datenbank
           startd = s.indexOf("DBw=") + 4;
           endd = s.indexOf("Database=") - 2;
           DBpw = s.substring(startd , endd); // == Passw. der Datenbank
           DBpw = Pwwandel(DBpw);
           startd = s.indexOf("Database=") + 9;
           endd = s.indexOf("NMvis=") - 2;
           DatabaseUrl = s.substring(startd , endd); // == Datenbankname und IP
           startd = s.indexOf("NMvis=") + 6;
           endd = s.indexOf("Users=") - 2;
           VisPassword = s.substring(startd , endd); // == vis PW
           startd = s.indexOf("Users=") + 6;
           endd = s.indexOf("Msql=") - 2;
           Upuser = s.substring(startd , endd); //== Anzahl Nutzerlizenz number
           // The Msql value goes into SQlsta1, which has no getter and is filled only on this file
           // path.
           startd = s.indexOf("Msql=") + 5;
           endd = s.indexOf("Agentur=") - 2;
           SQlsta1 = s.substring(startd , endd);
           startd = s.indexOf("Agentur=") + 8;
           endd = s.indexOf("Iname=") - 2;
           DBAgentur = s.substring(startd , endd);
           startd = s.indexOf("Iname=") + 6;
           endd = s.indexOf("Soaps=") - 2;
           DBIname = s.substring(startd , endd);
           startd = s.indexOf("Soaps=") + 6;
           endd = s.indexOf("SoapFa=") - 2;
           SemmedSoap = s.substring(startd , endd);
           startd = s.indexOf("SoapFa=") + 7;
           endd = s.indexOf("SoapFb=") - 2;
           SemmedSoapFunction_a = s.substring(startd , endd);
           startd = s.indexOf("SoapFb=") + 7;
           endd = s.indexOf("SoapFc=") - 2;
           SemmedSoapFunction_b = s.substring(startd , endd);
           startd = s.indexOf("SoapFc=") + 7;
           endd = s.indexOf("Intsoap=") - 2;
           SemmedSoapFunction_c = s.substring(startd , endd);
           startd = s.indexOf("Intsoap=") + 8;
           endd = s.indexOf("Probesoap=") - 2;
           Soapon = s.substring(startd , endd);
           startd = s.indexOf("Probesoap=") + 10;
           endd = s.indexOf("SoapEsc=") - 2;
           Probesoaps = s.substring(startd, endd);
           startd = s.indexOf("SoapEsc=") + 8;
           endd = s.indexOf("Soaphtml=") - 2;
           SemmedSoapEsc = s.substring(startd , endd);
           startd = s.indexOf("Soaphtml=") + 9;
           endd = s.indexOf("SoapStart=") - 2;
           Soaphtml = s.substring(startd , endd);
           startd = s.indexOf("SoapStart=") + 10;
           endd = s.indexOf("NoExit=") - 2;
           SoapStarte = s.substring(startd, endd);
           startd = s.indexOf("NoExit=") + 7;
           endd = s.indexOf("SoapMup=") - 2;
           Nixexit = s.substring(startd , endd);
           startd = s.indexOf("SoapMup=") + 8;
           endd = s.indexOf("LogDir=") - 2;
           SoapMetaa = s.substring(startd , endd);
           startd = s.indexOf("LogDir=") + 7;
           endd = s.indexOf("ORgani=") - 2;
           LogDir = s.substring(startd , endd);
           startd = s.indexOf("ORgani=") + 7;
           endd = s.indexOf("BKBget=") - 2;
           Organisa = s.substring(startd , endd);
           startd = s.indexOf("BKBget=") + 7;
           endd = s.indexOf("NoSoapesc=") - 2;
           Bkbget = s.substring(startd , endd);
           startd = s.indexOf("NoSoapesc=") + 10;
           // The last value ends before the "#(" + Host footer, so Host must match the one used
           // when the file was written. Otherwise indexOf gives -1, endd becomes -3 and substring
           // throws into the catch below.
           endd = s.indexOf("#("+Host)- 2;
           NoSoap = s.substring(startd , endd);

        }   catch(Exception e)
        {
           // A missing key makes substring throw, and the indexes are printed; fields set before
           // the failure keep their new values.
           System.out.println("start: "+startd+" end: "+endd);
           System.out.println("error "+e);
        }
    }
   } //kein Windows
 }

//####################### Getter ##########################
  public String getUpusers ()
    {
       // Every getter returns a static field, so it reflects the latest DBprops construction
       // rather than this instance.
       return (Upuser);
    }
  public String getDBname ()
    {
       // Returns the Database= value, which holds the JDBC URL; the DBname= value is returned by
       // getDBusern.
       return (DatabaseUrl);
    }
  public String getVisPWt ()
    {
       return (VisPassword);
    }
  public String getDBusern ()
    {
       return (DBuser);
    }
  public String getDBpasw ()
    {
       // The value returned here is the one already shifted by Pwwandel.
       return (DBpw);
    }
  public String getAgentur ()
    {
       return (DBAgentur);
    }
  public String getIname ()
    {
       return (DBIname);
    }
  public String getSemmedSoap ()  //Serveradresse
    {
       return (SemmedSoap);
    }
  public String getSemmedSoapFa()
    {
       return (SemmedSoapFunction_a);
    }
   public String getSemmedSoapFb()
    {
       return (SemmedSoapFunction_b);
    }
  public String getSemmedSoapFc()
    {
       return (SemmedSoapFunction_c);
    }
 public String getSoapSt ()
    {
       return (Soapon);
    }
 public String getProbe ()
    {
       return (Probesoaps);
    }
  public String getsfusoap ()
    {
       return (SemmedSoapEsc);
    }
  public String getSoaphtml ()
    {
       return (Soaphtml);
    }
  public String getSoapStarte ()
    {
       return (SoapStarte);
    }
  public String getExit ()
    {
       return (Nixexit);
    }
  public String getSoapMeta ()
   {
     return (SoapMetaa);
   }
  public String getLogDir()
   {
     return (LogDir);
   }
  public String getOrgani ()
  {
      return (Organisa);
  }
  public String getSoapBkb ()
    {
       return (Bkbget);
    }
  public String getNoSoap ()
    {
       return (NoSoap);
    }
  public String getAmau ()
    {
       // Stays "" on the file path and whenever the registry held one character or less for it.
       return(AMAuser);
    }
  public String getAmap()
    {
       return(AMApw);
    }
  public String getRachr()
    {
       return (raCHrs);
    }

}
