/*
 * Keeps the thumbnail and view-count views of one video row for a RecyclerView. The thumbnail uses
 * the ratio-sized image view, so its height follows its width.
 */
package com.selrelor.app.life.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.app.life.R;

public class VidStatusVideoViewHolder extends RecyclerView.ViewHolder {
    public DynamicHeightNetworkImageView imageView;
    public TextView viewCountTextView;
    public TextView textView;
    public TextView nameText;
    public VidStatusVideoViewHolder(@NonNull View itemView) {
        super(itemView);
        // The layout must give imgThumbList as a DynamicHeightNetworkImageView, since the result
        // is assigned to that type.
        imageView = itemView.findViewById(R.id.imgThumbList);
        viewCountTextView = itemView.findViewById(R.id.txtViewCountList);

    }
}
