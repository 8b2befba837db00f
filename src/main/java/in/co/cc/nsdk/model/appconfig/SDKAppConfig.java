package in.co.cc.nsdk.model.appconfig;

import java.util.List;

import in.co.cc.nsdk.fyber.OfferwallType;

/**
 * The app config as Gson reads it; field names are the JSON keys. game is kept as a plain Object
 * (maps, lists, Doubles) so the game can have it back as JSON. Module sections take the parameter
 * names of their manager's enable(...).
 */
public class SDKAppConfig {
    public Object game;
    public List<LeaderboardType> leaderboard;
    public List<Incentive> incentive;
    public Subscription subscription;
    public ForceUpdate force_update;
    public RateUs rate_us;
    public List<OfferwallType> offerwall;

    public static class Subscription {
        public boolean enable;
        public String versions;
        public String device_ids;
        public boolean test_mode;
        public String subscription_id;
        public String check_url;
        public String add_url;
        public String redirect_package;
        public boolean debug;
        public String secret;
        public String license_key;
        public boolean is_subscription;
        public int gratify_value;
    }

    public static class ForceUpdate {
        public boolean enable;
        public boolean debug;
        public String play_store_version;
        public String excluded_versions;
        public String skip_excluded_version;
        public String device_ids;
        public String title;
        public String message;
    }

    public static class RateUs {
        public boolean enable;
        public boolean debug;
        public String excluded_versions;
        public String device_ids;
        public String title;
        public String message;
        public String icon_name;
        public String bg_img;
        public int first_launch_session;
        public int later_session;
        public int no_thanks_session;
    }
}
