/*
 * Per-row view cache for list adapters. The first build of a row inflates the layout and tags its
 * root view with the holder itself, and later calls that pass that recycled root view get the
 * stored holder back. findView caches lookups by id in a SparseArray, and setText writes through
 * it, turning null or empty text into an empty string.
 */
package com.cylalor.thirtydaylib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

	private Context context;
	private int position;
	private final SparseArray<View> views;
	private View rootView;
	
	/**ViewHolder的私有构造方法*/
	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.context = context;
		this.position = position;
		this.views = new SparseArray<View>();
		this.rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		//给convertView添加一个标签
		this.rootView.setTag(this);
	}
	
	/**ViewHolder对外的构造方法*/
	public static ViewHolder get(Context context, View rootView, ViewGroup parent, int layoutId, int position) {
		if (rootView == null) {
			// A null rootView means the list has no row to recycle, so a new layout is inflated
			// and tagged.
			return new ViewHolder(context, parent, layoutId, position);
		} else {
			return (ViewHolder) rootView.getTag();
		}
	} 
	
	/**获取rootView*/
	public View getRootView() {
		return rootView;
	}
	
	/**根据ResId从ConvertView中查找Id*/
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = rootView.findViewById(viewId);
			// A missing id is cached as null, and because get then returns null again, it is
			// looked up anew on the next call.
			views.put(viewId, view);
		}
		return (T) view;
	}
	
	/**为TextView设置Text值*/
	public ViewHolder setText(int viewId, String value){
		if(!TextUtils.isEmpty(value)){
			((TextView) findView(viewId)).setText(value);
		}else{
			((TextView) findView(viewId)).setText("");
		}
		return this;
	}

}
