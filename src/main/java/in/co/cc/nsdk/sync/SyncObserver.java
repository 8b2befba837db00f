/*
 * Callback that receives the status a SyncTask reports when a sync run ends.
 */
package in.co.cc.nsdk.sync;

public interface SyncObserver {

    void syncComplete(SyncTask.SyncCompleteStatus syncCompleteStatus);
}
