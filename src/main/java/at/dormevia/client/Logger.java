/*
 * Prints log lines to standard output through one lazily created instance whose minimum level
 * starts at INFO. Each line carries a timestamp, the level text and the service name. Text
 * containing "; Response: " is split so that the response starts on its own indented line.
 */
package at.dormevia.client;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

  public static final int LOG_LEVEL_DEBUG = 0;
  public static final int LOG_LEVEL_INFO = 1;
  public static final int LOG_LEVEL_ERROR = 2;

  /**
   * Indexed by the level constants, so a level passed to log must be 0, 1 or 2.
   */
  private static final String[] LOG_LEVEL_TEXT = new String[] {
    "DEBUG", "INFO", "ERROR"
  };

  private static Logger logger;

  private DateFormat dateFormat;

  private int logLevel;

  private Logger(int logLevel) {
    dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
      this.logLevel = logLevel;
  }


  public static Logger getInstance() {
    if (logger == null) {
      logger = new Logger(LOG_LEVEL_INFO);
    }
    return logger;
  }

  public void log(Service service, int level, String text) {
    // A message is printed when its level is at least the set level; with INFO (1) set, DEBUG (0)
    // is dropped and ERROR (2) is printed.
    if (level >= logLevel) {
      writeToSystemOut(service, level, text);
    }
  }

  private void writeToSystemOut(Service service, int level, String text) {
    Date date = new Date();

    StringBuffer buffer = new StringBuffer();
    buffer.append(dateFormat.format(date));
    buffer.append(" [");
    buffer.append(LOG_LEVEL_TEXT[level]);
    buffer.append("][");
    buffer.append(service.getName());
    buffer.append("]\r\n                    ");
    // Because indexOf must be above 0, text that begins with the separator is printed unsplit.
    if (text.indexOf("; Response: ") > 0) {
        String[] requestAndResponse = text.split("; Response: ");
        buffer.append(requestAndResponse[0]);
        buffer.append("\r\n                    Response: ");
        if (requestAndResponse.length > 1) {
            buffer.append(requestAndResponse[1]);
        }
    } else {
        buffer.append(text);
    }

    System.out.println(buffer.toString());
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

    public int getLogLevel() {
        return logLevel;
    }

}
