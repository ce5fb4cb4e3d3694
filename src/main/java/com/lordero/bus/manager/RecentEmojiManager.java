/*
 * Stores lists of EmojiInfo under string keys, one JSON file per key, in a recent_emoji folder
 * under the app's files directory. make builds a new lightweight instance each time. Nothing is
 * cached, so every read parses the file and every write rewrites it whole.
 */
package com.lordero.bus.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordero.bus.entity.EmojiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 最近使用的表情, 以 JSON 文件保存在应用私有目录 (files/recent_emoji/key.json)
 */
public class RecentEmojiManager {

    private final File folder;

    private RecentEmojiManager(Context context) {
        // Only the folder path is kept, not the context.
        this.folder = new File(context.getApplicationContext().getFilesDir(), "recent_emoji");
    }

    public static RecentEmojiManager make(Context context) {
        return new RecentEmojiManager(context);
    }

    /**
     * 读取保存的表情列表 (ArrayList<EmojiInfo>), 没有保存过时返回 null
     */
    public Object getCollection(String key) throws IOException {
        File file = new File(folder, key + ".json");
        // A missing file gives null rather than an empty list, so callers must handle null.
        if (!file.exists())
            return null;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken keeps the element type, so Gson builds EmojiInfo objects
            // instead of maps.
            return new Gson().fromJson(reader, new TypeToken<ArrayList<EmojiInfo>>() {
            }.getType());
        }
    }

    /**
     * 保存表情列表
     */
    public void putCollection(String key, ArrayList<EmojiInfo> collection) throws IOException {
        // The folder is created on the first save. If it cannot be made, an IOException is raised
        // before any file is opened.
        if (!folder.exists() && !folder.mkdirs())
            throw new IOException("无法创建目录:" + folder.getAbsolutePath());
        File file = new File(folder, key + ".json");
        // FileOutputStream truncates the file, so the new list replaces any earlier one saved
        // under the same key. The key must be usable as a file name.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(collection, writer);
        }
    }
}
