/*
 * Small working replacement for androidSimpleTooltip (io.github.douglasjunior), which the registry
 * does not serve. Only the members the app calls: a popup with the given content layout, its text
 * view filled, shown beside the anchor view on the side the gravity names.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder builder;
    private PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        View content = LayoutInflater.from(builder.context).inflate(builder.contentLayout, null);
        TextView textView = content.findViewById(builder.textViewId);
        if (textView != null) {
            textView.setText(builder.text);
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // The arrow colour only fills the popup background in this stub, which draws no arrow; the
        // library paints it as an arrow pointing at the anchor.
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.arrowColor));
        content.setOnClickListener(v -> dismiss());

        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        View anchor = builder.anchorView;
        int xOff = 0;
        int yOff = 0;
        if (builder.gravity == Gravity.TOP) {
            yOff = -(anchor.getHeight() + content.getMeasuredHeight());
        } else if (builder.gravity == Gravity.START || builder.gravity == Gravity.LEFT) {
            xOff = -content.getMeasuredWidth();
            yOff = -anchor.getHeight();
        } else if (builder.gravity == Gravity.END || builder.gravity == Gravity.RIGHT) {
            xOff = anchor.getWidth();
            yOff = -anchor.getHeight();
        }
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    private void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private int contentLayout;
        private int textViewId;
        private View anchorView;
        private CharSequence text;
        private int arrowColor;
        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder contentView(int layoutRes, int textViewId) {
            this.contentLayout = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The library's build throws IllegalArgumentException when no context or anchor view was
         * given; this stub checks neither, so a missing anchor fails later, in show.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
