/*
 * Static holder that hands out one shared QfqAllGroupApiManagerImpl, built at class
 * initialization, as the QfqAllGroupApiManager.
 */
package vip.qfq.component.manager;

import vip.qfq.component.manager.impl.QfqAllGroupApiManagerImpl;

public class QfqComponentManager {

    public static QfqAllGroupApiManager getQfqAllGroupApiManager() {
        return allGroupApiManager;
    }

    private static QfqAllGroupApiManager allGroupApiManager = new QfqAllGroupApiManagerImpl();

}
