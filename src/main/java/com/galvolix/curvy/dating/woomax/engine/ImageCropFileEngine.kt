/*
 * Connects the picture selector's crop step to UCrop: it builds square-crop options with a dark
 * toolbar and a size cap, then opens the UCrop editor from the calling fragment, which receives
 * the result under the given request code.
 */
package com.galvolix.curvy.dating.woomax.engine

import android.graphics.Color
import android.net.Uri

import androidx.fragment.app.Fragment

import com.luck.picture.lib.engine.CropFileEngine
import com.yalantis.ucrop.UCrop

import java.util.ArrayList

class ImageCropFileEngine(private var width:Int=500, private var height:Int=500) :
    CropFileEngine {


    override fun onStartCrop(
        fragment: Fragment?,
        srcUri: Uri?,
        destinationUri: Uri?,
        dataSource: ArrayList<String>?,
        requestCode: Int
    ) {

        val basOptions: UCrop.Options = UCrop.Options()
        basOptions.withAspectRatio(1f,1f)
        basOptions.setToolbarWidgetColor(Color.WHITE)
        // Output is capped at width by height, 500 by 500 unless the constructor is given other
        // values.
        basOptions.withMaxResultSize(width, height)
        basOptions.setToolbarColor(Color.parseColor("#393A3E"))
        basOptions.setStatusBarColor(Color.parseColor("#393A3E"))
        // Both URIs must be non-null, or this line throws NullPointerException.
        val uCrop: UCrop = UCrop.of(srcUri!!, destinationUri!!, dataSource)
        uCrop.withOptions(basOptions)
        uCrop.setImageEngine(ImageCropEngine())
        uCrop.startEdit(fragment!!.requireActivity(), fragment, requestCode)
    }

}
