/*
 * Backs a drop-down list of KeyValue options. The option whose id matches the checked option given
 * at construction is drawn red, and every other option grey. Each row is a freshly inflated
 * list_select_item used directly as a TextView.
 */
package com.lordero.bus.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.entity.KeyValue;

import java.util.List;

/**
 * 下拉选择框辅助适配器
 */
public class SelectAdapter extends BaseAdapter {
	private final KeyValue checkKeyValue;
	private final LayoutInflater inflater;
	private final List<KeyValue> keyValues;

	public SelectAdapter(LayoutInflater inflater,KeyValue checkKeyValue, List<KeyValue> keyValues) {
		this.checkKeyValue = checkKeyValue;
		this.inflater = inflater;
		this.keyValues = keyValues;
	}

	public int getCount() {
		return keyValues.size();
	}

	/**
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 *     在每次获取条目时调用
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyValue keyValue =  (KeyValue) getItem(position);
		// A new view is inflated on every call and convertView is not reused; with a null parent
		// the root's layout params are not applied. The layout root must be a TextView or the cast
		// below throws.
		convertView = inflater.inflate(R.layout.list_select_item, null);
		TextView mark = (TextView) convertView;
		// checkKeyValue must be non-null; a matching id gives #d84239, anything else #666666.
		mark.setTextColor(Color.parseColor(keyValue.getId() == checkKeyValue.getId() ? "#d84239" : "#666666"));
		mark.setText(keyValue.getName());// 把选项数据展示出来
		return convertView;
	}

	/**
	 * 获取数据集中与指定索引对应的数据项
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return keyValues.get(position);
	}

	/**
	 * 取在列表中与指定索引对应的行id
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}
}
