/* Stand-in for the IronSource mediation SDK (com.ironsource), only the members this project calls. */
package com.ironsource.mediationsdk;

public enum EBannerSize { BANNER, LARGE, RECTANGLE, SMART }
