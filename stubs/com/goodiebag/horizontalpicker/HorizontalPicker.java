// Stand-in for GoodieBag HorizontalPicker (com.github.GoodieBag:HorizontalPicker), which is not served.
// A row of equally weighted text items; a tap selects one and notifies the change listener.
package com.goodiebag.horizontalpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalPicker extends LinearLayout {

    /** Receives the index of the item the user selected. */
    public interface OnSelectionChangeListener {
        void onItemSelect(HorizontalPicker picker, int index);
    }

    /** An item of the picker. */
    public interface PickerItem {
        String getText();
    }

    /** An item that shows a text. */
    public static class TextItem implements PickerItem {
        private final String text;

        public TextItem(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    private List<? extends PickerItem> items = new ArrayList<>();
    private int selectedIndex = -1;
    private OnSelectionChangeListener changeListener;

    public HorizontalPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public List<? extends PickerItem> getItems() {
        return items;
    }

    /** Replaces the children with one TextView per item. */
    public void setItems(List<? extends PickerItem> items) {
        this.items = items;
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView textView = new TextView(getContext());
            textView.setText(items.get(i).getText());
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(v -> {
                setSelectedIndex(index);
                if (changeListener != null) {
                    changeListener.onItemSelect(this, index);
                }
            });
            addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setSelectedIndex(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Marks the item at index as selected; the listener is not called. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setChangeListener(OnSelectionChangeListener listener) {
        this.changeListener = listener;
    }
}
