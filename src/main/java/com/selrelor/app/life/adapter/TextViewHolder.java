package com.selrelor.app.life.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.app.life.R;

/**
 * Holds the views of one hindi_status_single_row: the first line, the whole message, the time and
 * the WhatsApp, share, copy, Facebook and Messenger buttons.
 */
public class TextViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView messageView;
    TextView timeView;
    View whatsappButton;
    View shareButton;
    View copyButton;
    View facebookButton;
    View facebookMsgButton;

    public TextViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title_textview);
        messageView = itemView.findViewById(R.id.message_textview);
        timeView = itemView.findViewById(R.id.time);
        whatsappButton = itemView.findViewById(R.id.whatsappButton);
        shareButton = itemView.findViewById(R.id.shareButton);
        copyButton = itemView.findViewById(R.id.copy);
        facebookButton = itemView.findViewById(R.id.facebookButton);
        facebookMsgButton = itemView.findViewById(R.id.facebookMsgButton);
    }
}
