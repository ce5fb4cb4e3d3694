/*
 * Shows one image, local or from the network, in a zoomable view fitted to the screen. newInstance
 * stores the path and source flag as arguments, and initViews reads them back once the view
 * exists. It then adjusts network URLs and builds a LoadingAsyncTask over the image, placeholder
 * and progress views, which loadData starts the first time the fragment is visible.
 */
package com.lordero.bus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lordero.bus.activity.R;
import com.lordero.bus.sephiroth.ImageViewTouch;
import com.lordero.bus.sephiroth.ImageViewTouchBase;
import com.lordero.bus.utils.LoadingAsyncTask;
import com.lordero.bus.utils.Tools;

public class ImageCheckFragment extends NormalBaseFragment {

    private String imgPath;
    private ImageViewTouch imageViewTouch;
    private ProgressBar progressBar;
    private ImageView defaultIv;
    private LoadingAsyncTask loadingAsyncTask;
    /**
     * Set after the first start so that later visibility changes, which call loadData again, do
     * not start the task a second time.
     */
    private boolean isLoaded;
    private boolean isSourceNetWork;

    public static ImageCheckFragment newInstance(String imgPath, boolean isSourceNetWork){
        ImageCheckFragment fragment = new ImageCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSourceNetWork",isSourceNetWork);
        bundle.putString("imgPath",imgPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_check,container,false);
    }

    @Override
    protected void initViews(View view) {
        imgPath = getArguments().getString("imgPath");
        progressBar = view.findViewById(R.id.fragment_image_check_pr);
        imageViewTouch = view.findViewById(R.id.fragment_image_check_iv);
        defaultIv = view.findViewById(R.id.fragment_image_check_loading_iv);
        isSourceNetWork = getArguments().getBoolean("isSourceNetWork");
        imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // Network images other than GIFs get a fixed image-processing query string appended to the
        // URL; local paths and GIFs are passed through unchanged.
        if (isSourceNetWork && !Tools.isGif(imgPath)){
            imgPath = imgPath+"?x-oss-process=image/resize,p_60/watermark,type_ZmFuZ3poZW5na2FpdGk,color_ffffff," +
                    "text_5be05aOr55Sf5rS7,t_60,size_30";
        }
        // The task is only built here and does nothing until loadData runs; it receives the three
        // views so it can update them itself.
        loadingAsyncTask = new LoadingAsyncTask(imgPath, mActivity, isSourceNetWork, imageViewTouch, defaultIv,
                progressBar);
    }

    @Override
    protected void loadData() {
        if (!isLoaded){
            loadingAsyncTask.execute();
            isLoaded=true;
        }
    }

}
