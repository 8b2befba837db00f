/*
 * Plain holder of offer wall fields, with FYBER as a name constant.
 */
package in.co.cc.nsdk.fyber;

public class OfferwallType {
    public String title;
    public String key;
    public String key1;
    public String name;


    public static class Name {
        public static final String FYBER = "FYBER";
    }

}
