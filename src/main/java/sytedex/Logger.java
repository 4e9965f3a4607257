/*
 * Appends timestamped lines to a file in the configured log directory and moves the file to a
 * ".old" copy once it grows past 42000 bytes. All fields are static, so the most recently
 * constructed Logger sets the file that every instance writes to. It() guards against reentry with
 * logOpen, and WriteLog is synchronized on the class.
 */
package sytedex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Logger{

	static String LogFile;
	static int logOpen;
	static int writing;

        
	/**
	 * Resets both flags, so a new Logger also clears any in-progress marker left by another
	 * instance.
	 */
	public Logger(String fileName) {
		DBprops sprops = new DBprops("DBvis.ini", "DBVIS");
		LogFile=sprops.getLogDir()+fileName;
		logOpen=0;
                writing=0;
	}
        
	/**
	 * sev 0 writes the message unchanged, and any other value adds the "Err :" prefix; a call made
	 * while logOpen is nonzero is dropped, not queued.
	 */
	public void It(String message, int sev) {
		if (logOpen == 0) {

			logOpen=3;
			if (sev == 0) {
				logOpen=1;
				WriteLog(message);
			}
			else {
				logOpen=2;
				WriteLog("Err :" + message);
			}
			logOpen=0;

		}
	}

	public static synchronized void WriteLog(String message)
	{
		// wait until no other write is in progress
		while (writing == 1) {
		}
		try
		{
			writing = 1;
			File x = new File(LogFile);
			// A file larger than 42000 bytes replaces any existing .old copy, and writing then
			// starts a new file.
			if((int)x.length() > 42000 ) {
				File lx = new File(LogFile+".old");
				if ( lx.exists() ) lx.delete();
				x.renameTo(new File(LogFile+".old"));

			}
                        FileWriter writer = new FileWriter(LogFile,true);
                        Date now = new Date();
                        String date = now.toString();
                        // Takes the day, month abbreviation, year and time from Date.toString's
                        // fixed layout, giving day/Mon/year:hh:mm:ss.
                        String entry = date.substring(8,10) +"/"+ date.substring(4,7) + "/"+ date.substring(date.length() - 4) + ":" +date.substring(11, 19);
                        // Each entry ends with a newline followed by "<p>", so the next entry
                        // starts on a new line after that tag.
                        entry =  "-["+entry +" ] " + message +"\n"+"<p>";
			writer.write(entry,0,entry.length());
		        writer.close();
		        writing = 0;

		} catch( IOException e )
		{
			writing = 0;
			System.err.println( "Log File cant be open:" +e +" "+message);
		}
	}

}
