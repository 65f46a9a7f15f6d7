// Stand-in for contrarywind WheelView (not served): told the index a wheel stops at.
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
