// Stand-in for material-menu (com.balysv), which is not served here: only the members this app calls.
package com.balysv.materialmenu;

public class MaterialMenuDrawable {
    public enum IconState { BURGER, X }
}
