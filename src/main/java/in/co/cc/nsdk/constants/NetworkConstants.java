package in.co.cc.nsdk.constants;

/**
 * Paths are relative to BASE_URL; each API also has an index that tags its requests and routes
 * the response back to the matching observer.
 */
public class NetworkConstants {

    /**
     * Set by the game through URL.changeBaseURL before any API call; ends with '/'.
     */
    public static String BASE_URL = "";

    public static final String PATH_INIT = "init";
    public static final String PATH_CREATE = "create";
    public static final String PATH_USER = "user";
    public static final String PATH_APP = "app";
    public static final String PATH_APP_DELETE = "app/delete";
    public static final String PATH_INSTALL_REFERRER = "install_referrer";
    public static final String PATH_EVENT = "event";
    public static final String PATH_PUSH_ENABLE = "push/enable";
    public static final String PATH_PUSH_DISABLE = "push/disable";
    public static final String PATH_TOKEN_REFRESH = "token/refresh";

    public static class ApiIndex {
        public static final String INIT = "api_init";
        public static final String CREATE = "api_create";
        public static final String GET_USER = "api_get_user";
        public static final String UPDATE_USER = "api_update_user";
        public static final String GET_APP = "api_get_app";
        public static final String UPDATE_APP = "api_update_app";
        public static final String DELETE_APP = "api_delete_app";
        public static final String INSTALL_REFERRER = "api_install_referrer";
        public static final String EVENT = "api_event";
        public static final String PUSH_ENABLE = "api_push_enable";
        public static final String PUSH_DISABLE = "api_push_disable";
        public static final String TOKEN_REFRESH = "api_token_refresh";
    }

    /**
     * BASE_URL joined with a path, with exactly one '/' between them.
     */
    public static String url(String path) {
        String base = BASE_URL == null ? "" : BASE_URL;
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
