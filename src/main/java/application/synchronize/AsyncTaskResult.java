/*
 * Wraps a SynchronizeResponse in a single public field for passing around.
 */
package application.synchronize;

import RalvoNor.SynchronizeResponse;

public class AsyncTaskResult {
  public SynchronizeResponse response;
}
