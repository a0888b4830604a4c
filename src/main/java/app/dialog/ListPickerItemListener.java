/*
 * Records the tapped item's index in the list picker on each tap. The choice is only sent when OK
 * is pressed.
 */
package app.dialog;

import android.content.DialogInterface;

public class ListPickerItemListener implements DialogInterface.OnClickListener
{
    public final ListPickerDialogFragment fragment;

    public ListPickerItemListener(ListPickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ListPickerDialogFragment.setListChoice(fragment, id);
    }
}
