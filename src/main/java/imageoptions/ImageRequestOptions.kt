package imageoptions

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions

object ImageRequestOptions {

    /** Glide request options that apply [transformation] to the loaded bitmap. */
    @JvmStatic
    fun withTransform(transformation: Transformation<Bitmap>): RequestOptions =
        RequestOptions.bitmapTransform(transformation)
}
