package com.hello.sandbox.util

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hello.miheapp.R

/**
 * Image loading through Glide. The SVGA animations are art this build does not ship, so the SVGA
 * loads show the plain placeholder (R.drawable.svga_placeholder) instead.
 */
class GlideImageLoader private constructor() {

    /** Nothing to register: without SVGA art there is no SVGA decoder to add to Glide. */
    fun initSvgaSupport(context: Context) {
    }

    fun loadSVGAFromAssets(context: Context, assetUrl: String, imageView: ImageView) {
        imageView.setImageResource(R.drawable.svga_placeholder)
    }

    fun loadImage(context: Context, url: String?, @DrawableRes placeholder: Int, imageView: ImageView, options: RequestOptions) {
        Glide.with(context).load(url).apply(options).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** The icon inside an APK file, drawn at the view's size; nothing when the file is no APK. */
    fun loadImageFromApkWithSize(imageView: ImageView, apkPath: String) {
        val packageManager = imageView.context.packageManager
        val info = packageManager.getPackageArchiveInfo(apkPath, 0)?.applicationInfo ?: return
        info.sourceDir = apkPath
        info.publicSourceDir = apkPath
        Glide.with(imageView).load(info.loadIcon(packageManager)).into(imageView)
    }

    companion object {
        private val instance = GlideImageLoader()

        @JvmStatic
        fun getInstance(): GlideImageLoader = instance
    }
}
