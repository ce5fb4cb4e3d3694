/*
 * Shows emoji images in a grid, one cell per EmojiInfo from the list given to the constructor.
 * Each cell decodes its image from resources at a fixed 32dp size and puts the bitmap in the
 * cell's ImageView.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.EmojiInfo;
import com.lordero.bus.utils.EmojiUtils;

import java.util.List;

public class FaceGVAdapter extends GeneralAdapter<EmojiInfo> {

    public FaceGVAdapter(Context context, List<EmojiInfo> data) {
        super(context);
        // The emojis are added once at construction into the list inherited from GeneralAdapter,
        // which getItem reads by position.
        this.objects.addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a new cell; a recycled cell brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.face_item, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EmojiInfo emojiInfo = (EmojiInfo) getItem(position);
        // Width and height both use 32dp, converted to pixels for this screen's density. Each
        // bitmap is decoded again every time a cell is bound; nothing is cached here.
        int reqWidth = EmojiUtils.dip2px(BusApp.mContext, 32.0F);
        int reqHeight = EmojiUtils.dip2px(BusApp.mContext, 32.0F);
        Bitmap bitmap = EmojiUtils.decodeSampledBitmapFromResource(BusApp.mContext.getResources(),
                emojiInfo.getImageUri(), reqWidth, reqHeight);
        holder.emojiIv.setImageBitmap(bitmap);
        return convertView;
    }

    static class ViewHolder {
        ImageView emojiIv;

        public ViewHolder(View view) {
            emojiIv = (ImageView) view.findViewById(R.id.face_item_image);
        }
    }
}
