package kit.base.core.event;

import vip.qufenqian.crayfish.constant.BottomTabEnum;

/**
 * Asks MainActivity to select a bottom tab, or to open the tab's page when the pager has no such tab.
 */
public class TabSwitchEvent {
    private final BottomTabEnum tab;

    public TabSwitchEvent(BottomTabEnum tab) {
        this.tab = tab;
    }

    public BottomTabEnum getTab() {
        return tab;
    }
}
