package vip.qufenqian.crayfish.entities.qfq;

import vip.qfq.component.storage.QfqExtModel;

/**
 * Envelope of the charge replies: status 0 is success, otherwise msg says why; ext holds the
 * user's new balance.
 */
public class QfqBaseDataModel<T> {
    public int status;
    public String msg;
    public QfqExtModel ext;
    public T model;
}
