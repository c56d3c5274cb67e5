/*
 * Makes the ecard list single-choice. Each checkbox change is stored in the fragment's
 * checkedItems under the row position, and then the list and the bottom bar are refreshed.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.widget.CompoundButton;

class CheckboxCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EcardDetailFragment.EcardAdapter adapter;
    private final int position;

    CheckboxCheckedListener(EcardDetailFragment.EcardAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Clearing before a check keeps at most one entry true: checking row 3 while row 1 is
        // checked leaves only 3=true.
        if (checked) {
            adapter.fragment.checkedItems.clear();
        }
        // An uncheck is stored as false rather than removed, so the position stays in
        // checkedItems.
        adapter.fragment.checkedItems.put(position, checked);
        // Redrawing updates the checkboxes of other rows that the clear just unset, and the bottom
        // bar is refreshed only after the map is final.
        adapter.notifyDataSetChanged();
        adapter.fragment.refreshBottomBar();
    }
}
