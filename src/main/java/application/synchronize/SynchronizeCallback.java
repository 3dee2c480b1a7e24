/*
 * Receives a failed sync step's source, message and optional exception.
 */
package application.synchronize;

public interface SynchronizeCallback
{
    void onSyncFailed (String fromSource, String message, Exception ex);
}
