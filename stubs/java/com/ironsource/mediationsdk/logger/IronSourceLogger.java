/* Stand-in for the IronSource mediation SDK (com.ironsource), only the members this project calls. */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    public enum IronSourceTag { API }
}
