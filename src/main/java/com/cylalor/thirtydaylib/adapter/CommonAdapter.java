/*
 * Base list adapter that serves items from a caller-supplied list and leaves row binding to
 * subclasses. getView obtains a ViewHolder, either by reusing the one tagged on a recycled row or
 * by inflating layoutId. It then calls convert with that holder, the item and its position, and
 * returns the holder's root view.
 */
package com.cylalor.thirtydaylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	/** 绑定的数据 */
	protected List<T> data;
	/** item布局 */
	protected final int layoutId;

	public CommonAdapter(Context context, List<T> data, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.data = data;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// Reads the list live on every call, so edits to it show up after notifyDataSetChanged,
		// and a null list throws here.
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed
		// before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = obtainHolder(position, convertView, parent);
		convert(holder, getItem(position), position);
		return holder.getRootView();
	}

	/** 获取所需要的的ViewHolder */
	private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
		return ViewHolder.get(context, convertView, parent, layoutId, position);
	}

	/** 界面绑定数据的抽象方法 */
	public abstract void convert(ViewHolder helper, T item, int position);
}
