package in.co.cc.nsdk.model.appconfig;

/**
 * The "banner_param" object of an incentive entry. align holds "|"-separated alignment names.
 */
public class BannerParam {
    public String ad_size;
    public String align;
}
