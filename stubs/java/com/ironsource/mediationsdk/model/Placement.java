/* Stand-in for the IronSource mediation SDK (com.ironsource), only the members this project calls. */
package com.ironsource.mediationsdk.model;

public class Placement {
}
