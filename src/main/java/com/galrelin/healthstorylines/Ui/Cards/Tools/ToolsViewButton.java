/*
 * Binds one tool tile in a RecyclerView. The constructor looks up the tile's child views once;
 * setContent then copies colors, name, icon font, icon image, elevation and scale from a ToolItem,
 * and the single setters can override parts of that look afterwards. The background and text
 * colors passed in are stored so that setSelected(false) can restore them after the light gray
 * selected look. The static helpers measure the icon area and the wrapped text height without a
 * bound tile, so the adapter can size tiles before binding.
 */
package com.galrelin.healthstorylines.Ui.Cards.Tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Menu.IconFont;

public class ToolsViewButton extends RecyclerView.ViewHolder {

    private View mItemView;

    private ImageView mBackground;
    private ImageView mStroke;
    private ImageView mIcon;
    private TextView mToolName;
    private TextView mImageFont;
    private ImageView mRemoveIcon;
    /**
     * Stored by setTextColor and setBackgroundColor so that setSelected(false) can restore them;
     * both stay 0 until one of those setters has run.
     */
    private int mTextColor;
    private int mBackgroundColor;
    /**
     * Set only by setContent; setRemoveIconVisible reads it, so that method must not run before
     * setContent.
     */
    private ToolItem mToolItem;
    private View mIconContainer;

    public ToolsViewButton(View itemView) {
        super(itemView);
        mItemView = itemView;
        mBackground = (ImageView) itemView.findViewById(R.id.toolBackground);
        mStroke = (ImageView) itemView.findViewById(R.id.stroke);
        mIcon = (ImageView) itemView.findViewById(R.id.icon);
        mToolName = (TextView) itemView.findViewById(R.id.toolName);
        mImageFont = (TextView) itemView.findViewById(R.id.imageFont);
        mRemoveIcon = (ImageView) itemView.findViewById(R.id.removeToolIcon);
        mIconContainer = itemView.findViewById(R.id.iconContainer);
    }

    public void setToolName(String name) {
        mToolName.setText(name);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        mBackground.setColorFilter(color);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mToolName.setTextColor(color);
    }

    public void setStrokeColor(int color) {
        mStroke.setColorFilter(color);
    }

    /**
     * Tints both the font glyph and the image icon, so the color holds whichever of the two is
     * showing.
     */
    public void setIconColor(int color) {
        mImageFont.setTextColor(color);
        mIcon.setColorFilter(color);
    }

    /**
     * A resource id of 0 hides the image instead of loading it, which leaves only the font glyph
     * visible.
     */
    public void setIcon(int resourceId) {
        if (resourceId != 0) {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageResource(resourceId);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Core tools keep the remove icon hidden even in edit mode.
     */
    public void setRemoveIconVisible(boolean visible) {
        if (visible && !mToolItem.isCore()) {
            mRemoveIcon.setVisibility(View.VISIBLE);
        } else {
            mRemoveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The selected look uses light gray for both background and text. Deselecting reapplies the
     * stored colors and does not change them.
     */
    public void setSelected(boolean isSelected) {

        if (isSelected) {
            int selectedColor = ContextCompat.getColor(mItemView.getContext(), R.color.light_gray);
            mBackground.setColorFilter(selectedColor);
            mToolName.setTextColor(selectedColor);
        } else {
            mBackground.setColorFilter(mBackgroundColor);
            mToolName.setTextColor(mTextColor);
        }
    }

    /**
     * A null iconFont clears the glyph. A null fontFile keeps the typeface already on the view, so
     * a recycled holder can keep the typeface of an earlier item.
     */
    public void setFontIcon(IconFont iconFont) {
        if (iconFont != null) {
            if (iconFont.fontFile != null) {
                // The typeface is loaded from the assets again on every call, so once per bind for
                // items that name a font file.
                Typeface t = Typeface.createFromAsset(mItemView.getContext().getAssets(), iconFont.fontFile);
                mImageFont.setTypeface(t);
            }
            mImageFont.setText(iconFont.iconCharacter);
        } else {
            mImageFont.setText("");
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        mItemView.setOnClickListener(listener);
    }

    /**
     * Elevation and scale are reset on each bind because the adapter flattens and shrinks the last
     * two positions, and holders are recycled across positions.
     */
    public void setContent(ToolItem toolItem) {
        this.mToolItem = toolItem;
        setStrokeColor(toolItem.getStrokeColor());
        setIconColor(toolItem.getIconColor());
        setToolName(toolItem.getToolName());
        setTextColor(toolItem.getTextColor());
        setFontIcon(toolItem.getIconFont());
        setIcon(toolItem.getIconId());
        setBackgroundColor(toolItem.getBackgroundColor());
        setElevation(8);
        setScale(1f);
    }

    public ToolItem getToolItem() {
        return mToolItem;
    }

    public Context getContext() {
        return mItemView.getContext();
    }

    public void setElevation(int elevation) {
        // View.setElevation exists only from API 21; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= 21) {
            mIconContainer.setElevation(elevation);
        }
    }

    public void setScale(float scale) {
        // Only the X scale is checked, and both axes are written together, so the two stay equal.
        if (mIconContainer.getScaleX() != scale) {
            mIconContainer.setScaleX(scale);
            mIconContainer.setScaleY(scale);
        }
    }

    /**
     * Adds the icon size and the margin, then truncates. For example, 48.0 + 8.5 = 56.5 gives 56.
     */
    public static int getIconHeight(Context context) {
        return (int) (context.getResources().getDimension(R.dimen.tools_view_button_icon_size)
                + context.getResources().getDimension(R.dimen.tools_view_button_icon_margin));
    }

    /**
     * Builds a throwaway TextView with the given side padding and a pixel text size. It measures
     * the view with at most the given width and unbounded height, so long text wraps onto more
     * lines and the returned height grows. With no vertical padding set, the result covers the
     * text lines only.
     */
    public static int getTextHeight(Context context, CharSequence text, int textSize, int width, Typeface typeface, int paddingSides) {
        TextView textView = new TextView(context);
        textView.setPadding(paddingSides, 0, paddingSides, 0);
        textView.setTypeface(typeface);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }
}
