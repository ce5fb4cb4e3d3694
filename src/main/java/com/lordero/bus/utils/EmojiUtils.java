/*
 * Maps bracketed emoji tokens such as "[d_1]" to mipmap resources in a LinkedHashMap, so insertion
 * order is the panel order. getEmojiList turns the map into EmojiInfo items. handlerEmojiText
 * scans text with EMOJI_PATTERN and covers each known token with a square ImageSpan, sized either
 * by dip2px or from the text size. The last two methods decode a resource in two passes: the first
 * reads only its bounds, and the second decodes at a power-of-two sample size chosen from them.
 */
package com.lordero.bus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.entity.EmojiInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具类
 * 表情在文字中以 "[表情名]" 的形式保存(表情名即图片资源名, 如 "[d_1]"), 显示时用图片替换
 */
public class EmojiUtils {

    /**
     * 表情文字 → 图片资源, 按表情面板顺序排列
     */
    private static final Map<String, Integer> EMOJI_MAP = new LinkedHashMap<>();

    /**
     * 表情文字的匹配规则
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    static {
        // Keys keep their brackets so a regex match can be looked up directly; the 60 entries run
        // from d_1 to d_60 in order.
        EMOJI_MAP.put("[d_1]", R.mipmap.d_1);
        EMOJI_MAP.put("[d_2]", R.mipmap.d_2);
        EMOJI_MAP.put("[d_3]", R.mipmap.d_3);
        EMOJI_MAP.put("[d_4]", R.mipmap.d_4);
        EMOJI_MAP.put("[d_5]", R.mipmap.d_5);
        EMOJI_MAP.put("[d_6]", R.mipmap.d_6);
        EMOJI_MAP.put("[d_7]", R.mipmap.d_7);
        EMOJI_MAP.put("[d_8]", R.mipmap.d_8);
        EMOJI_MAP.put("[d_9]", R.mipmap.d_9);
        EMOJI_MAP.put("[d_10]", R.mipmap.d_10);
        EMOJI_MAP.put("[d_11]", R.mipmap.d_11);
        EMOJI_MAP.put("[d_12]", R.mipmap.d_12);
        EMOJI_MAP.put("[d_13]", R.mipmap.d_13);
        EMOJI_MAP.put("[d_14]", R.mipmap.d_14);
        EMOJI_MAP.put("[d_15]", R.mipmap.d_15);
        EMOJI_MAP.put("[d_16]", R.mipmap.d_16);
        EMOJI_MAP.put("[d_17]", R.mipmap.d_17);
        EMOJI_MAP.put("[d_18]", R.mipmap.d_18);
        EMOJI_MAP.put("[d_19]", R.mipmap.d_19);
        EMOJI_MAP.put("[d_20]", R.mipmap.d_20);
        EMOJI_MAP.put("[d_21]", R.mipmap.d_21);
        EMOJI_MAP.put("[d_22]", R.mipmap.d_22);
        EMOJI_MAP.put("[d_23]", R.mipmap.d_23);
        EMOJI_MAP.put("[d_24]", R.mipmap.d_24);
        EMOJI_MAP.put("[d_25]", R.mipmap.d_25);
        EMOJI_MAP.put("[d_26]", R.mipmap.d_26);
        EMOJI_MAP.put("[d_27]", R.mipmap.d_27);
        EMOJI_MAP.put("[d_28]", R.mipmap.d_28);
        EMOJI_MAP.put("[d_29]", R.mipmap.d_29);
        EMOJI_MAP.put("[d_30]", R.mipmap.d_30);
        EMOJI_MAP.put("[d_31]", R.mipmap.d_31);
        EMOJI_MAP.put("[d_32]", R.mipmap.d_32);
        EMOJI_MAP.put("[d_33]", R.mipmap.d_33);
        EMOJI_MAP.put("[d_34]", R.mipmap.d_34);
        EMOJI_MAP.put("[d_35]", R.mipmap.d_35);
        EMOJI_MAP.put("[d_36]", R.mipmap.d_36);
        EMOJI_MAP.put("[d_37]", R.mipmap.d_37);
        EMOJI_MAP.put("[d_38]", R.mipmap.d_38);
        EMOJI_MAP.put("[d_39]", R.mipmap.d_39);
        EMOJI_MAP.put("[d_40]", R.mipmap.d_40);
        EMOJI_MAP.put("[d_41]", R.mipmap.d_41);
        EMOJI_MAP.put("[d_42]", R.mipmap.d_42);
        EMOJI_MAP.put("[d_43]", R.mipmap.d_43);
        EMOJI_MAP.put("[d_44]", R.mipmap.d_44);
        EMOJI_MAP.put("[d_45]", R.mipmap.d_45);
        EMOJI_MAP.put("[d_46]", R.mipmap.d_46);
        EMOJI_MAP.put("[d_47]", R.mipmap.d_47);
        EMOJI_MAP.put("[d_48]", R.mipmap.d_48);
        EMOJI_MAP.put("[d_49]", R.mipmap.d_49);
        EMOJI_MAP.put("[d_50]", R.mipmap.d_50);
        EMOJI_MAP.put("[d_51]", R.mipmap.d_51);
        EMOJI_MAP.put("[d_52]", R.mipmap.d_52);
        EMOJI_MAP.put("[d_53]", R.mipmap.d_53);
        EMOJI_MAP.put("[d_54]", R.mipmap.d_54);
        EMOJI_MAP.put("[d_55]", R.mipmap.d_55);
        EMOJI_MAP.put("[d_56]", R.mipmap.d_56);
        EMOJI_MAP.put("[d_57]", R.mipmap.d_57);
        EMOJI_MAP.put("[d_58]", R.mipmap.d_58);
        EMOJI_MAP.put("[d_59]", R.mipmap.d_59);
        EMOJI_MAP.put("[d_60]", R.mipmap.d_60);
    }

    /**
     * 获取全部表情
     */
    public static ArrayList<EmojiInfo> getEmojiList() {
        // Builds a new list of new EmojiInfo objects on each call, in the map's insertion order.
        ArrayList<EmojiInfo> emojiList = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : EMOJI_MAP.entrySet()) {
            EmojiInfo emojiInfo = new EmojiInfo();
            emojiInfo.setContent(entry.getKey());
            emojiInfo.setImageUri(entry.getValue());
            emojiList.add(emojiInfo);
        }
        return emojiList;
    }

    /**
     * 将文字中的表情文字显示为表情图片; 原文字保留, 只用ImageSpan覆盖, 光标位置按原文字计算
     *
     * @param textView  显示的控件(TextView / EditText)
     * @param content   文字内容
     * @param context   上下文
     * @param largeSize true: 表情按面板大小(32dp)显示; false: 表情与文字行高一致
     */
    public static void handlerEmojiText(TextView textView, String content, Context context, boolean largeSize) {
        if (textView == null) {
            return;
        }
        // Empty content is set directly, without building spans.
        if (StringUtils.isEmpty(content)) {
            textView.setText(content);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The small size is 1.3 times the text size in px; for example, 14 px text gives 18 px,
        // since the cast truncates 18.2.
        int size = largeSize ? dip2px(context, 32.0F) : (int) (textView.getTextSize() * 1.3F);
        Matcher matcher = EMOJI_PATTERN.matcher(content);
        while (matcher.find()) {
            // Bracketed text that is not a known emoji name stays as plain text.
            Integer resId = EMOJI_MAP.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
            if (drawable == null) {
                continue;
            }
            // ImageSpan draws the drawable at its bounds, so each one gets a size by size square.
            drawable.setBounds(0, 0, size, size);
            // The span covers exactly the token's characters, so the text and its indices stay the
            // same. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * 按目标宽高采样解码图片资源, 避免加载过大的图片
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * 计算采样率: 取使宽高都不小于目标宽高的最大2的幂
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the target in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles while half the size divided by the sample still meets both targets. For
            // 2000x1500 with a 500x500 target, the halves are 1000x750: at sample 1 both pass, so
            // it becomes 2, and at 2 the height gives 375 < 500, so the result is 2.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
