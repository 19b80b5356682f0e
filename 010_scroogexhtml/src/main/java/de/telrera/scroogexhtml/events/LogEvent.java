/*
 * Holds one log entry's level and message and formats them behind a time stamp.
 */
package de.telrera.scroogexhtml.events;

import java.text.SimpleDateFormat;
import java.util.EventObject;
import java.util.GregorianCalendar;

public class LogEvent extends EventObject {
    private short logLevel;
    private String logMessage;
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
    
    public LogEvent(Object source, short logLevel, String logMessage) {
        super( source );
        this.logLevel = logLevel;
        this.logMessage = logMessage;
    }
      
    public short getLogLevel() {
        return logLevel;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getFormattedMessage() {
        // The time stamp is taken when the message is formatted, not when the event was created.
        String ts = formatter.format(new GregorianCalendar().getTime());
        switch (logLevel) {
            // Cases match the level constants 0 to 4, so level 2 formatted at 14:03:07.045 gives
            // "14:03:07:045 [WARN] " followed by the message.
            case 0:
                return ts + " [DEBUG] " + logMessage;
            case 1:
                return ts + " [INFO] " + logMessage;
            case 2:
                return ts + " [WARN] " + logMessage;
            case 3:
                return ts + " [ERROR] " + logMessage;
            case 4:
                return ts + " [FATAL] " + logMessage;
            default:
                // Unknown levels get no tag and no space between the time and the message.
                return ts + logMessage;
        }
    }
}
