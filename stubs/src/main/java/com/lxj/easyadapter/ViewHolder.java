// Stand-in for EasyAdapter's ViewHolder (com.lxj.easyadapter; no registry serves the library): the
// holder of one row's view in a MultiItemTypeAdapter.
package com.lxj.easyadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
