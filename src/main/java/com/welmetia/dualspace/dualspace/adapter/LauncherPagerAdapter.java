package com.welmetia.dualspace.dualspace.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmetia.dualspace.R;
import com.welmetia.dualspace.dualspace.model.AppItemModel;
import com.welmetia.dualspace.ui.DragGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of app tiles, each a DragGridView of at most getPageSize() tiles; the "+" tile follows the
 * last app. Positions the listeners get are within a page.
 */
public class LauncherPagerAdapter extends PagerAdapter {
    private static final int COLUMNS = 3;
    private static final int PAGE_SIZE = 12;

    private final Context context;
    private final List<AppItemModel> items = new ArrayList<>();
    private DragGridView.DragListener dragListener;
    private AdapterView.OnItemClickListener itemClickListener;

    public LauncherPagerAdapter(Context context) {
        this.context = context;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public void setData(List<AppItemModel> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setDragListener(DragGridView.DragListener listener) {
        dragListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // Always at least one page, and the "+" tile is counted. 11 apps give 1 page; 12 give 2,
        // the second holding only "+"; 24 give 3.
        return items.size() / PAGE_SIZE + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DragGridView page = new DragGridView(context);
        page.setNumColumns(COLUMNS);
        // Each page shows the slice that starts at position * 12, so page 2 starts at app 24.
        page.setAdapter(new PageAdapter(position * PAGE_SIZE));
        // Listeners are handed over when a page is made. Setting them later reaches only pages
        // made after that.
        page.setDragListener(dragListener);
        page.setOnItemClickListener(itemClickListener);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are made anew when the data changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private class PageAdapter extends BaseAdapter {
        private final int start;

        PageAdapter(int start) {
            this.start = start;
        }

        @Override
        public int getCount() {
            // Tiles left from start, plus the "+" tile, capped at 12. With 14 apps, the page
            // starting at 12 holds 2 apps and "+", which is 3 tiles.
            return Math.min(PAGE_SIZE, items.size() + 1 - start);
        }

        /**
         * The tile's app; null for the "+" tile.
         */
        @Override
        public AppItemModel getItem(int position) {
            return start + position < items.size() ? items.get(start + position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions across all pages, not within this page.
            return start + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is made every time and convertView is not reused, so the "+" tag never
            // carries over onto an app tile.
            View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            AppItemModel item = getItem(position);
            if (item == null) {
                // Marks the "+" tile for code that holds only the view.
                view.setTag(R.id.plus_sign_tag, Boolean.TRUE);
                icon.setImageResource(R.drawable.ic_plus);
                name.setText(R.string.add);
            } else {
                icon.setImageDrawable(item.pkgInfo.applicationInfo.loadIcon(context.getPackageManager()));
                name.setText(item.getName());
                view.findViewById(R.id.iv_recommend).setVisibility(item.installed ? View.VISIBLE : View.GONE);
            }
            return view;
        }
    }
}
