/*
 * Holds mutable, nullable text content, a CommunityTypeInfo and OSSUploadInfo items, all
 * defaulting to null.
 */
package com.lordero.bus.vm

import com.lordero.bus.entity.CommunityTypeInfo
import com.lordero.bus.entity.OSSUploadInfo

data class BusCircleCommunity(
    var content: String? = null,
    var communityTypeInfo: CommunityTypeInfo? = null,
    var ossUploadList: List<OSSUploadInfo>? = null
)
