/*
 * Base for list adapters. It owns the row data in one ArrayList and implements count, item and id
 * from it, leaving only getView to subclasses. Every change goes through the onRefresh variants or
 * clear, and each of them notifies the list afterwards.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需实现 getView。
 * getItem 返回 Object，由调用方自行强转。
 */
public abstract class GeneralAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Initialized here and never reassigned; only its contents change.
     */
    protected ArrayList<T> objects = new ArrayList<>();

    public GeneralAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across data changes.
        return position;
    }

    /**
     * 刷新数据
     * @param list 新数据，可为 null
     * @param replace true 先清空再添加（第一页），false 追加（加载更多）
     */
    public void onRefresh(List<T> list, boolean replace) {
        // Example: with 10 rows and a new page of 10, replace false gives 20 rows and replace true
        // gives 10.
        if (replace) {
            objects.clear();
        }
        // With replace true and a null list, the adapter ends up empty.
        if (list != null) {
            objects.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 用新数据替换全部数据
     */
    public void onRefresh(List<T> list) {
        onRefresh(list, true);
    }

    /**
     * 追加一条数据
     */
    public void onRefresh(T item) {
        // Appends at the end, so the new row appears last.
        objects.add(item);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        objects.clear();
        notifyDataSetChanged();
    }
}
