package vip.qufenqian.crayfish.entities.walk;

/**
 * A mileage mark in km with its coins; status 0 locked, 1 claimable, 2 claimed.
 */
public class MileageModel {
    public int mileage;
    public int status;
    public int coin;
}
