package com.lordero.bus.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 编译出的资源包沿用手写 R.java 的 id：代码里的字面量 id 与 R 常量都要指向同一个资源
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void literalIdAndRConstantsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // view/SpannableTextView 里写死的 2131689747
        assertEquals("mipmap/icon_zan2", res.getResourceTypeName(2131689747) + "/" + res.getResourceEntryName(2131689747));
        assertEquals("ysxy_futk_item", res.getResourceEntryName(R.layout.ysxy_futk_item));
        assertEquals("巴士生活", res.getString(R.string.app_name));
    }
}
