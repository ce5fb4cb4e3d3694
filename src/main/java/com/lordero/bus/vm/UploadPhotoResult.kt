package com.lordero.bus.vm

import com.lordero.bus.entity.OSSUploadInfo

/**
 * 文件上传结果
 */
data class UploadPhotoResult(
    var ossUploadList: List<OSSUploadInfo>? = null
)
