// Stand-in for the SmartAndroid (tandong) BelowView: a popup holding the given layout, shown just
// below an anchor view; the flag makes it close when touched outside. The first offset moves it
// down (negative: up), as ReViewPlayerDialog's share popup uses it; the second moves it right.
package com.tandong.sa.bv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BelowView {

    private final View belowView;
    private final PopupWindow popupWindow;

    public BelowView(Context context, int layoutId) {
        belowView = View.inflate(context, layoutId, null);
        popupWindow = new PopupWindow(belowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showBelowView(View anchor, boolean canceledOnTouchOutside, int yOffset, int xOffset) {
        popupWindow.setFocusable(canceledOnTouchOutside);
        popupWindow.setOutsideTouchable(canceledOnTouchOutside);
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public View getBelowView() {
        return belowView;
    }
}
