package sytedex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

public class Logger{

	/**
	 * Static, so each new Logger redirects every Logger to its own file.
	 */
	static String LogFile;
	static int logOpen;
	static int noopen;

        
	public Logger(String fileName) {
		DBprops sprops = new DBprops("DBvis.ini", "DBVIS");
		LogFile=sprops.getLogDir()+fileName;
		logOpen=0;
                noopen=0;
	}
        
	public void It(String sender, int sev) {
		// While a write is running, messages are dropped, not queued.
		if (logOpen == 0) {

			logOpen=3;
			if (sev == 0) {
				logOpen=1;
				WriteLog(sender);
			}
			else {
				logOpen=2;
				WriteLog("Err :" + sender);
			}
			logOpen=0;

		}
	}

	public static synchronized void WriteLog(String sender)
	{
		// wait until no other write is in progress
		while (noopen == 1) {
		}
		try
		{
			noopen = 1;
			File x = new File(LogFile);
			// Above 42000 bytes the file moves to .old and replaces any earlier one, so at most
			// two files exist.
			if((int)x.length() > 42000 ) {
				File lx = new File(LogFile+".old");
				if ( lx.exists() ) lx.delete();
				x.renameTo(new File(LogFile+".old"));

			}
                        FileWriter ou = new FileWriter(LogFile,true);
                        Date es = new Date();
                        TimeZone tz = TimeZone.getTimeZone("GMT");
                        String su = new String(es.toString());
                        // Builds a timestamp of the form dd/Mon/yyyy:HH:mm:ss from
                        // Date.toString().
                        String suu = new String(su.substring(8,10) +"/"+ su.substring(4,7) + "/"+ su.substring(su.length() - 4) + ":" +su.substring(11, 19));
                        suu =  new String("-["+suu +" ] " + sender +"\n"+"<p>");
			ou.write(suu,0,suu.length());
		        ou.close();
		        noopen = 0;

		} catch( IOException e )
		{
			noopen = 0;
			System.err.println( "Log File cant be open:" +e +" "+sender);
		}
	}

}
