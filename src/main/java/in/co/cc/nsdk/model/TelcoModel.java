package in.co.cc.nsdk.model;

/**
 * A small operator table keyed by MCC/MNC. A line reads "mcc,mnc,iso,country,operator", the
 * form SPManager stores and DeviceManager falls back to.
 */
public class TelcoModel {

    private static final String[] LINES = {
            "404,10,in,India,Airtel",
            "404,45,in,India,Airtel",
            "404,11,in,India,Vodafone",
            "404,20,in,India,Vodafone",
            "404,22,in,India,Idea",
            "404,34,in,India,BSNL",
            "404,68,in,India,MTNL",
            "405,840,in,India,Jio",
            "405,857,in,India,Jio",
    };

    /**
     * @return the table line for this MCC/MNC, or null when the pair is unknown
     */
    public static String getEntireLineFromMccMnc(int mcc, int mnc) {
        String prefix = mcc + "," + mnc + ",";
        for (String line : LINES) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }
}
