/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber;

import android.app.Activity;

/** Start-up builder: app id, user id and security token; nothing is contacted. */
public class Fyber {
    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public Fyber start() {
        return this;
    }

    @Override
    public String toString() {
        return "Fyber(" + appId + ", " + userId + ", token " + (securityToken != null) + ")";
    }
}
