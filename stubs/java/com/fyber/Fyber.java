/* Stand-in for the Fyber SDK (com.fyber), only the members this project calls. */
package com.fyber;

import android.app.Activity;

/** Start-up builder: app id, user id and security token; nothing is contacted. */
public class Fyber {

    private Fyber() {
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public Fyber withUserId(String userId) {
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public Fyber start() {
        return this;
    }
}
