/*
 * Keeps one image row for a RecyclerView: the image and three button views, found once by id so
 * the adapter can bind them directly.
 */
package com.selrelor.app.life.views;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.app.life.R;

public class TuJaneNaImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public AppCompatImageView facebookButton,saveAppButton, whatsAppButton;

    public TuJaneNaImageViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.feedImage);
        // whatsAppButton is looked up by the id like, not by a name that matches the field.
        whatsAppButton = itemView.findViewById(R.id.like);
        saveAppButton = itemView.findViewById(R.id.save);
        facebookButton = itemView.findViewById(R.id.facebookButton);

    }
}
