/*
 * Weekly sign-in data of both tabs; it declares no fields.
 */
package vip.qufenqian.crayfish.entities.redpacket;

public class WeekSigninModel {
}
