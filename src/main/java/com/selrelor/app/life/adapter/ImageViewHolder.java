/*
 * Holds the image view and progress bar of one list row, looked up once from the item view at
 * construction so binding code can reach them without searching the layout again.
 */
package com.selrelor.app.life.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.app.life.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    ImageView loveImage;
    ProgressBar progressBar;

    public ImageViewHolder(View itemView) {
        super(itemView);

        loveImage = itemView.findViewById(R.id.img_love);
        progressBar = itemView.findViewById(R.id.progress_bar);
    }
}
