package in.co.cc.nsdk.model.appconfig;

/**
 * One entry of the "leaderboard" list: the game looks up id and title by name.
 */
public class LeaderboardType {
    public String name;
    public String id;
    public String title;
}
