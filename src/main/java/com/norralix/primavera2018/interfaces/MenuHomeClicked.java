/*
 * Callback contract for reacting to a menu item or main-menu click.
 */
package com.norralix.primavera2018.interfaces;

import com.norralix.primavera2018.model.DynamicMenu;

public interface MenuHomeClicked {

    void clickMenuItem(DynamicMenu dynamicMenu);

    void clickMenuMain();

}
