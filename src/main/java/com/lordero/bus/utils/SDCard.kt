/*
 * Resolves the app's download directory, preferring the app-specific external Downloads folder and
 * falling back to internal files storage. It also builds cache file paths and image names under
 * that directory. Paths are recomputed on every access, not stored.
 */
package com.lordero.bus.utils

import android.os.Environment
import com.lordero.bus.application.BusApp
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SDCard {

    companion object {

        /**
         * 判断SD卡是否可用
         */
        private val isSDCardExist: Boolean
            get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() ||
                    !Environment.isExternalStorageRemovable()

        /**
         * 获取SD卡根目录下的indexDir路径
         */
        private fun getFilePath(indexDir: String): String {
            if (isSDCardExist) {
                //注意APP在卸载的时候删除这里面的数据
                val dirs = BusApp.mContext.getExternalFilesDir(indexDir)
                // getExternalFilesDir can return null even when storage is reported usable, and
                // then the internal files directory is used.
                if (null != dirs) {
                    return dirs.absolutePath
                }
            }
            return BusApp.mContext.getFilesDir().absolutePath

        }

        /**
         * 下载路径 获取SD卡根目录下的File路径
         */
        val fileDownPath: String
            get() = getFilePath(Environment.DIRECTORY_DOWNLOADS)


        fun getResourceCacheFile(resource: String,childFolder: String): File {
            val infix = SDCard.fileDownPath
            val md5 = Tools.md5(resource)
            // The suffix is everything from the last dot, so img/a.png maps to the Tools.md5 value
            // of the whole string plus .png.
            val suffix = resource.substring(resource.lastIndexOf("."))
            val resourceCacheFolder = File(infix,childFolder)
            if (!resourceCacheFolder.exists()){
                resourceCacheFolder.mkdirs()
            }
            return File(resourceCacheFolder, "$md5$suffix")
        }

        /**
         * SD卡是否可用
         */
        @JvmStatic
        fun SDCardExist(): Boolean = isSDCardExist

        /**
         * 缓存根目录: 与下载路径相同(应用外部文件目录, 不可用时为内部files目录)
         */
        @JvmStatic
        fun getSDCardPath(): String = fileDownPath

        fun getImageName():String{
            // Names are a 14-digit timestamp to the second plus .jpg, so two calls in the same
            // second give the same name.
            return SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) + ".jpg"
        }
    }

}
