// Stand-in for ahbottomnavigation's AHBottomNavigationItem (served only pre-AndroidX): a title and
// an icon drawable resource.
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {

    final String title;
    final int drawableRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }
}
