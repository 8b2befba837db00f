package in.co.cc.nsdk.ad;

/**
 * A network's place in a priority list: index points into MediationManager.mediation_networks.
 * Sorting puts the lowest priority first, so position 0 is the top.
 */
public class NetworkPriority implements Comparable<NetworkPriority> {
    public String name;
    public int index;
    public int priority;
    public int state;

    public NetworkPriority(String name, int index, int priority, int state) {
        this.name = name;
        this.index = index;
        this.priority = priority;
        this.state = state;
    }

    @Override
    public int compareTo(NetworkPriority other) {
        return Integer.compare(priority, other.priority);
    }
}
