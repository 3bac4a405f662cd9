/*
 * Holds one row of the system app list and binds its item layout on first access to binding. It
 * checks for the hide button, app icon, app name and package name views, in that order, and binds
 * only once all four are found.
 */
package com.hello.sandbox.profile.owner.ui.act

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.hello.miheapp.R
import top.drararen.blackboxa.databinding.ActivitySystemAppListItemBinding

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  
  //逐个查找条目布局中的子视图，缺失时报出对应的资源名
  val binding: ActivitySystemAppListItemBinding by lazy {
    // missingId moves forward before each lookup, so a failed lookup leaves it naming that view.
    // For example, a null tv_app_name leaves it at R.id.tv_app_name.
    var missingId = R.id.btn_hide
    val btnHide = ViewBindings.findChildViewById<Button>(itemView, R.id.btn_hide)
    if (btnHide != null) {
      missingId = R.id.img_app_icon
      val imgAppIcon = ViewBindings.findChildViewById<AppCompatImageView>(itemView, R.id.img_app_icon)
      if (imgAppIcon != null) {
        missingId = R.id.tv_app_name
        val tvAppName = ViewBindings.findChildViewById<TextView>(itemView, R.id.tv_app_name)
        if (tvAppName != null) {
          missingId = R.id.tv_app_package_name
          val tvAppPackageName = ViewBindings.findChildViewById<TextView>(itemView, R.id.tv_app_package_name)
          if (tvAppPackageName != null) {
            return@lazy ActivitySystemAppListItemBinding.bind(itemView)
          }
        }
      }
    }
    // Reached only when one of the lookups returned null. The thrown exception carries the full
    // resource name of the first missing view.
    val resourceName = itemView.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }
}
