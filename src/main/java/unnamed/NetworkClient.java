/*
 * Client contract: request returns a ReportResult and may throw any Throwable; track,
 * scheduleEvent and log return nothing.
 */
package unnamed;

import android.content.Context;

public interface NetworkClient {

    ReportResult request(String param1, String param2, String param3, Context param4) throws Throwable;

    void track(String param1, String param2);

    void scheduleEvent(String param1, String param2, long param3);

    void log(String param1, String param2, String param3);

}
