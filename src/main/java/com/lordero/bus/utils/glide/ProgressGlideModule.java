/*
 * Glide module that sends every GlideUrl load through an OkHttp client carrying
 * ProgressInterceptor, so URLs registered through ProgressInterceptor.addListener receive download
 * progress. applyOptions leaves the builder's defaults unchanged.
 */
package com.lordero.bus.utils.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Glide 模块(清单里的 meta-data 声明, Glide 初始化时读取): 网络图片改由带 ProgressInterceptor 的 OkHttp 下载,
 * 注册了进度监听的图片url就能收到下载进度
 */
public class ProgressGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ProgressInterceptor()).build();
        // replace rather than append, so this loader takes the place of Glide's default
        // URL-to-stream loader instead of competing with it.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
