package in.co.cc.nsdk.analytics;

/**
 * One analytics service to turn on through NAZARASDK.Analytics.enable.
 */
public class AnalyticsType {

    public static final String FLURRY = "flurry";
    public static final String FIREBASE = "firebase";
    public static final String TREASURE_DATA = "treasuredata";

    /** One of FLURRY, FIREBASE, TREASURE_DATA. */
    public String name;
    /** Flurry API key, Firebase app name or Treasure Data API key. */
    public String key;
    public boolean enable;
    /** The SDK's own events (TDLogEvent and internal events) also go to this service. */
    public boolean nsdkEvents;
    /** The game's logEvent calls go to this service. */
    public boolean gameEvents;

    public AnalyticsType(String name, String key, boolean enable, boolean nsdkEvents, boolean gameEvents) {
        this.name = name;
        this.key = key;
        this.enable = enable;
        this.nsdkEvents = nsdkEvents;
        this.gameEvents = gameEvents;
    }
}
