/*
 * Shows one guidance page image chosen by the index argument: 0, 1 and 2 pick the first three
 * backgrounds, and any other value picks the fourth.
 */
package com.lordero.bus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordero.bus.activity.R;

public class GuidanceGeneralFragment extends NormalBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guidance_general, container, false);
	}

	@Override
	protected void initViews(View view) {
		ImageView backgroundIv=(ImageView)view.findViewById(R.id.fragment_guidance_general_iv);
		// Arguments must be set before the fragment is shown, since getArguments is used without a
		// null check; a missing index defaults to 3, the last image.
		int index = super.getArguments().getInt("index", 3);
		int resId=index==0?R.mipmap.guidance_bg_1:index==1?R.mipmap.guidance_bg_2:
			index==2?R.mipmap.guidance_bg_3:R.mipmap.guidance_bg_4;
		backgroundIv.setImageResource(resId);
	}
}
