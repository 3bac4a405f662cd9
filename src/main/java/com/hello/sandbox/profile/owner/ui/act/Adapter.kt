/*
 * Shows a list of applications in RecyclerView rows, where each entry pairs an ApplicationInfo
 * with a Boolean flag. Each row displays the app's icon, label and package name. Each row's button
 * reports its entry and position to the ItemClickListen callback, and the button's text depends on
 * the flag.
 */
package com.hello.sandbox.profile.owner.ui.act

import android.content.pm.ApplicationInfo
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hello.miheapp.R

class Adapter constructor(
        private val applications: List<Pair<ApplicationInfo, Boolean>>,
        private val itemClickListen: ItemClickListen): RecyclerView.Adapter<ItemViewHolder>() {

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.binding.imgAppIcon.setImageDrawable(applications[position].first.loadIcon(holder.itemView.context.packageManager))
            holder.binding.tvAppName.text = applications[position].first.loadLabel(holder.itemView.context.packageManager)
            holder.binding.tvAppPackageName.text = applications[position].first.packageName

            // The click passes back the same Pair and index that were bound, so the listener
            // receives the flag the button was labelled from.
            holder.binding.btnHide.setOnClickListener {
                itemClickListen.onClick(applications[position], position)
            }
            // The label is set on every bind because rows are recycled, so a row never keeps text
            // left from another entry.
            if (applications[position].second) {
                holder.binding.btnHide.text = "隐藏"
            } else {
                holder.binding.btnHide.text = "显示"
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.activity_system_app_list_item, null)
            return ItemViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return applications.size
        }
    }
