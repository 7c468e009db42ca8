package vip.qufenqian.crayfish.entities.base;

/**
 * Envelope of the app server's replies: status 0 is success, otherwise message says why.
 */
public class DrBaseDataModel<T> {
    public int status;
    public String message;
    public T model;
}
