/*
 * Shows a full-screen dialog that holds a list of KeyValue options between two transparent
 * buttons, and reports each outcome to one SelectListener along with the view id given at
 * construction. The constructor sets the layout and sizes the window, so initViews must run
 * afterwards to find the views, bind a SelectAdapter and wire the click handlers. A tapped row
 * reports its item, while the header button, bottom button or back key report null. The listener
 * receives the dialog itself and decides what to do with it.
 */
package com.lordero.bus.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.SelectAdapter;
import com.lordero.bus.entity.KeyValue;

import java.util.List;

public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private final Context context;
	/**
	 * headerHeight is the pixel height given to the transparent header button; viewId is passed
	 * back unchanged in every callback, so one listener can serve several dialogs.
	 */
	private final int headerHeight, viewId;
	private final SelectListener selectListener;
	private Button transparentHeaderBt, transparentBottomBt;

	public SelectDialog(Context context, SelectListener selectListener, int height, int id) {
		super(context, R.style.dialog);
		this.selectListener = selectListener;
		headerHeight = height;
		this.context = context;
		viewId = id;
		// The content view must be set before initViews calls findViewById, which would otherwise
		// return null.
		super.setContentView(R.layout.dialog_select);
		setWindow();
	}

	public void initViews(List<KeyValue> list, KeyValue checked) {
		LayoutInflater inflater = LayoutInflater.from(context);
		SelectAdapter adapter = new SelectAdapter(inflater, checked, list);
		transparentHeaderBt = (Button) super.findViewById(R.id.dialog_select_transparent_header_bt);
		transparentBottomBt = (Button) super.findViewById(R.id.dialog_select_transparent_bottom_bt);
		ListView listView = (ListView) super.findViewById(R.id.dialog_select_lv);
		transparentBottomBt.setOnClickListener(this);
		transparentHeaderBt.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// The header button spans the full width at the caller's height, which pushes the list
		// down by that many pixels.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
		transparentHeaderBt.setLayoutParams(param);
		// With more than six items the list is capped at half the screen height, for example 960
		// px on a 1920 px tall display; six or fewer items keep the layout's own height.
		if (list.size() > 6) {
			ViewGroup.LayoutParams listLayoutParams = listView.getLayoutParams();
			listLayoutParams.height = context.getResources().getDisplayMetrics().heightPixels / 2;
		}
	}

	private void setWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The window is stretched to the display's full pixel size, so the transparent buttons
		// cover the area around the list.
		windowLayoutParams.width = metrics.widthPixels;
		windowLayoutParams.height = metrics.heightPixels;
		window.setAttributes(windowLayoutParams);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		Adapter adapter = parent.getAdapter();
		// Only a SelectAdapter is read back as KeyValue items; any other adapter class is ignored.
		if (adapter.getClass().isAssignableFrom(SelectAdapter.class)) {
			SelectAdapter selectAdapter = (SelectAdapter) adapter;
			selectListener.onSelectClick(this, viewId, (KeyValue) selectAdapter.getItem(position));
		}
	}

	/** 监听回退键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			selectListener.onSelectClick(this, viewId, null);
		}
		// The event is still passed on, so the dialog's default back handling runs after the
		// listener has been told.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.dialog_select_transparent_header_bt || view.getId() == R.id.dialog_select_transparent_bottom_bt) {
			selectListener.onSelectClick(this, viewId, null);
		}
	}

	public interface SelectListener {
		void onSelectClick(SelectDialog dialog, int viewId, KeyValue select);
	}
}
