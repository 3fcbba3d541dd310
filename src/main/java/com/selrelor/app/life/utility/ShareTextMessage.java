package com.selrelor.app.life.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shares one text message. The type picks the target: 'W' WhatsApp, 'A' a chooser, 'F' Facebook,
 * 'M' Messenger, and 'T' copies the text to the clipboard. Any other value does nothing.
 */
public class ShareTextMessage {
    private final Context context;
    private final String message;
    private final char type;

    public ShareTextMessage(Context context, String message, char type) {
        this.context = context;
        this.message = message;
        this.type = type;
    }

    public void share() {
        switch (type) {
            case 'W':
                sendTo("com.whatsapp", "whats-app is not installed");
                break;
            case 'A':
                context.startActivity(Intent.createChooser(textIntent(), "Share via"));
                break;
            case 'F':
                sendTo("com.facebook.katana", "Facebook is not installed");
                break;
            case 'M':
                sendTo("com.facebook.orca", "Messenger is not installed");
                break;
            case 'T':
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("", message));
                Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    private Intent textIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * With a package set, startActivity throws when that app is missing, and the catch turns that
     * into the toast.
     */
    private void sendTo(String packageName, String notInstalled) {
        Intent intent = textIntent();
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(context, notInstalled, Toast.LENGTH_LONG).show();
        }
    }
}
