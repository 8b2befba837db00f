/*
 * Single-method callback, onFirebaseinit, with no arguments and no result.
 */
package in.co.cc.nsdk.acquisition;

public interface InstallReferrerAnalytics {
    void onFirebaseinit();
}
