/*
 * Switches the action bar to the tab identified by a resource id, through the shared tab manager.
 */
package com.rennozo.saveandnavigate.lib.commands;

import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;

public class GotoTabCommandImpl implements Command {

    /**
     * Resource id of the tab's name, passed unchanged to switchToTab when execute() runs.
     */
    private int tabNameResId;
    
    public GotoTabCommandImpl(int tabNameResId) {
        this.tabNameResId = tabNameResId;
    }
    
    @Override
    public void execute() {
        ActionBarTabManager.getInstance().switchToTab(tabNameResId);
    }

}
