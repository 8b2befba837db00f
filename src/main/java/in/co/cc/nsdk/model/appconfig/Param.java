package in.co.cc.nsdk.model.appconfig;

/**
 * The "param" object of an incentive entry: unit ids for networks that take several (MobVista).
 */
public class Param {
    public String zoneid_vid;
    public String zoneid_int;
    public String reward_vid;
    public String zoneid_vidint;
}
