/*
 * An entry of the red-packet tab's banner or float lists.
 */
package vip.qufenqian.crayfish.entities.redpacket;

public class BannerModel {
    public String pic;
    public String url;
}
