/*
 * Uploads image references through OSSUploadUtils and publishes each outcome to LiveData for
 * observers. Each call launches a coroutine on the main dispatcher and runs the upload on the IO
 * dispatcher. On success it posts the uploaded list; if anything throws, it posts a
 * default-constructed result instead. Plain photo uploads and community posts use separate lazily
 * created LiveData fields.
 */
package com.lordero.bus.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lordero.bus.entity.CommunityTypeInfo
import com.lordero.bus.utils.OSSUploadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GeneralViewModel : ViewModel() {
    val uploadPhotoResult by lazy {
        MutableLiveData<UploadPhotoResult>()
    }

    val busCircleCommunity by lazy {
        MutableLiveData<BusCircleCommunity>()
    }

    fun uploadPhotos(imageResources: List<String>) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val ossUploadList = withContext(Dispatchers.IO) {
                    OSSUploadUtils().uploadAppEndSource(imageResources)
                }
                uploadPhotoResult.postValue(UploadPhotoResult(ossUploadList = ossUploadList))
            } catch (e: Exception) {
                // A failed upload arrives as ossUploadList == null, which is how observers can
                // tell it apart from success.
                uploadPhotoResult.postValue(UploadPhotoResult())
            }
        }
    }

    /**
     * content and communityTypeInfo are only carried into the posted result, next to the uploaded
     * list.
     */
    fun uploadBusCirclePhotos(imageResources: List<String>, communityTypeInfo: CommunityTypeInfo, content: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val ossUploadList = withContext(Dispatchers.IO) {
                    OSSUploadUtils().uploadAppEndSource(imageResources)
                }
                busCircleCommunity.postValue(BusCircleCommunity(content, communityTypeInfo, ossUploadList))
            } catch (e: Exception) {
                // On failure, content and type info are dropped, and only a no-argument
                // BusCircleCommunity is posted.
                busCircleCommunity.postValue(BusCircleCommunity())
            }
        }
    }
}
