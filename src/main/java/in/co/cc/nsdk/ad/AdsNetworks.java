package in.co.cc.nsdk.ad;

/**
 * One registered mediation network: its config name and the adapter that serves it.
 */
public class AdsNetworks {
    public boolean enable;
    public String name;
    public AdsNetworkCommon reference;
}
