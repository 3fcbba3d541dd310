/*
 * Holds one native ad row for a RecyclerView. The ad layout itself is the item view, and each ad
 * part is looked up once in the constructor and kept in a public field. Binding code can then fill
 * the title, body, media, icon, button and choices container without repeated findViewById calls.
 * An id the layout lacks leaves its field null.
 */
package com.selrelor.app.life.views;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.selrelor.app.life.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public NativeAdLayout nativeAdLayout;
    public MediaView ivAdIcon;
    public MediaView mvAdMedia;
    public TextView tvAdTitle;
    public TextView tvAdSocialContext;
    public TextView tvAdBody;
    public TextView tvAdSponsoredLabel;
    public Button btnAdCallToAction;
    public LinearLayout adChoicesContainer;

    /**
     * The given NativeAdLayout must already contain the native_ad_* and ad_choices_container
     * views.
     */
    public NativeAdViewHolder(NativeAdLayout nativeAdLayout) {
        super(nativeAdLayout);
        this.nativeAdLayout = nativeAdLayout;
        mvAdMedia = this.nativeAdLayout.findViewById(R.id.native_ad_media);
        tvAdTitle = this.nativeAdLayout.findViewById(R.id.native_ad_title);
        tvAdBody =  this.nativeAdLayout.findViewById(R.id.native_ad_body);
        tvAdSocialContext =  this.nativeAdLayout.findViewById(R.id.native_ad_social_context);
        tvAdSponsoredLabel =  this.nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);

        btnAdCallToAction =  this.nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
        ivAdIcon = this.nativeAdLayout.findViewById(R.id.native_ad_icon);
        // A LinearLayout slot into which binding code can place the ad choices view.
        adChoicesContainer = this.nativeAdLayout.findViewById(R.id.ad_choices_container);

    }
}
