/*
 * Builds pages of category buttons, each page a five-column GridLayout holding up to twelve
 * categories in rows of three with dividers between the cells. The constructor computes the cell
 * size from the screen width and the palette height. Each cell is a TextView with an icon and a
 * title, highlighted when its index matches EmojiView's current category, and a tap reports that
 * index to the listener.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;

public class EmojiPagerAdapter extends PagerAdapter {

    private static final int dividerSize = DeviceUtils.dpToPx(1);
    private static final int categoryPadding = DeviceUtils.dpToPx(8);
    /**
     * Reused to measure a TextView at its natural size, with no width or height limit.
     */
    private static final int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private Context context;
    private EmojiCategory[] categories;
    private final int dividerColor;
    private int cellWidth;
    private int cellHeight;

    /**
     * Receives the category's index in the whole array, not its index within a page.
     */
    OnCategoryClickListener listener;

    public EmojiPagerAdapter(Context context, EmojiCategory[] categories, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        Resources resources = context.getResources();
        dividerColor = ThemeManager.getCurrentTheme().emojiPaletteViewDividerColor;
        // Three columns share the screen width after two vertical dividers, e.g. at 1080 px with a
        // 3 px divider: (1080 - 6) / 3 = 358.
        cellWidth = (resources.getDisplayMetrics().widthPixels - dividerSize * 2) / 3;
        // Four rows share the palette height after netting out the three horizontal dividers. For
        // example, at 800 px with a 3 px divider: (800 - 9) / 4 = 197.
        cellHeight = (resources.getDimensionPixelSize(R.dimen.emoji_palette_height) - dividerSize * 3) / 4;
    }

    @Override
    public Object instantiateItem(ViewGroup pager, int position) {
        GridLayout gridView = new GridLayout(context);
        // Five columns are three cells with a vertical divider between each pair.
        gridView.setColumnCount(5);
        gridView.setOrientation(GridLayout.HORIZONTAL);
        // A page covers indices position * 12 up to end, e.g. with 14 categories page 1 shows
        // indices 12 and 13.
        int end = Math.min((position + 1) * 12, categories.length);
        Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        for(int i = position * 12; i < end; i++) {
            gridView.addView(createCategoryView(i, lightTypeface));
            // The column test uses the index in the whole array, which still lines up because
            // every page starts at a multiple of 12; the third cell of a row gets no divider after
            // it.
            if(i % 3 != 2) {
                gridView.addView(createVerticalDivider());
            }
            // With twelve categories, full-width dividers follow indices 2, 5 and 8 but not 11,
            // giving the three rows of dividers that cellHeight allows for.
            if(i % 3 == 2 && i != end - 1) {
                gridView.addView(createSpanDivider(5));
            }
        }
        pager.addView(gridView);
        return gridView;
    }

    private TextView createCategoryView(final int position, Typeface lightTypeface) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, cellHeight));
        textView.setTextColor(ThemeManager.getCurrentTheme().emojiViewCategoriesTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.category_text_size));
        textView.setTypeface(lightTypeface);
        textView.setGravity(Gravity.CENTER);
        textView.setText(categories[position].titleResId);
        if(position == EmojiView.getCurrentCategoryIndex()) {
            textView.setBackgroundColor(ThemeManager.getCurrentTheme().emojiViewSelectedCategoryBackground);
        }
        else {
            ThemeManager.getCurrentTheme().applyEmojiViewCategoryBackground(textView);
        }
        // Measuring before the icon is attached gives the width of the text alone for the padding
        // below.
        textView.measure(unspecifiedSpec, unspecifiedSpec);
        Drawable icon = context.getResources().getDrawable(categories[position].iconResId);
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        // Splits the space left after text, icon and gap so the pair is centred, e.g. (358 - 120 -
        // 48 - 24) / 2 = 83 px on each side.
        int sidePadding = (cellWidth - textView.getMeasuredWidth() - icon.getIntrinsicWidth() - categoryPadding) / 2;

        textView.setPadding(sidePadding, 0, sidePadding, 0);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClick(position);
            }
        });
        return textView;
    }

    private View createSpanDivider(int span) {
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        // An undefined start lets GridLayout put the divider in the next free row, and the column
        // span makes it cover the whole row.
        GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
        GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, span);
        divider.setLayoutParams(new GridLayout.LayoutParams(rowSpec, columnSpec));
        divider.getLayoutParams().height = dividerSize;
        return divider;
    }

    private View createVerticalDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        divider.setLayoutParams(new ViewGroup.LayoutParams(dividerSize, cellHeight));
        return divider;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One page per twelve categories rounded up, e.g. 12 gives 1 page and 13 gives 2.
        return (int) Math.ceil(categories.length / 12f);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
