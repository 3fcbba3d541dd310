/*
 * Shows keyword search results as a RecyclerView list of text statuses, with a native ad row at
 * every fifth position after the first. It pulls further pages from a server as the user scrolls.
 * Binding the last status row calls callService, which sets loading and sends a GET through
 * addData. parseData appends the returned statuses to statusList and refreshes the list, and both
 * response paths clear loading. getItemViewType, getItemCount and onBindViewHolder all map
 * positions to status indexes and ad slots with AD_DISPLAY_FREQUENCY, so they must change
 * together. An interstitial ad is loaded at construction, shown on some binds and reloaded after
 * each show attempt.
 */
package com.selrelor.app.life.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.R;
import com.selrelor.app.life.model.HindiStatus;
import com.selrelor.app.life.utility.ShareTextMessage;
import com.selrelor.app.life.views.NativeAdViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SearchMessageAdapter.class.getName();
    private final Context context;
    /**
     * Kept as the reference the caller passed, not a copy, so the statuses parseData appends also
     * appear in the caller's list.
     */
    private final List<HindiStatus> statusList;
    private ShareTextMessage shareTextMessage;
    /**
     * Fixed for the adapter's life and sent with every page request.
     */
    private String keyword;
    private InterstitialAd interstitialAd;

    /**
     * View-type values returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final static int AD_TYPE = 1;
    private final static int POST_TYPE = 0;
    /**
     * Every row whose position is a nonzero multiple of this is an ad row, and every status index
     * and ad slot is derived from it.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;

    private NativeAdsManager nativeAdsManager;
    /**
     * Ads already shown, indexed by ad slot, so an ad row bound again shows the same ad. Only ads
     * that are non-null and not invalidated are stored.
     */
    private List<NativeAd> mAdItems;
    // Set while a page request runs, so binding the last status again asks for no second copy.
    private boolean loading;
    // One queue for all the pages, so its threads are started once.
    private RequestQueue queue;

    /**
     * Starts loading the interstitial at once, so showAd may find one ready by the time the first
     * row binds.
     */
    public SearchMessageAdapter(Context context, List<HindiStatus> statusList, String key, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.statusList = statusList;
        this.keyword = key;
        this.nativeAdsManager = nativeAdsManager;
        mAdItems = new ArrayList<>();
        initializeInterstitailAd();

    }

    private void addData(int pageno) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // The URL is the search_message resource, then the page number, then the keyword encoded
        // as one path segment; page 13 with keyword "a b" gives ".../13/a%20b".
        StringRequest stringRequest = new StringRequest(Request.Method.GET, context.getString(R.string.search_message) + "/" + pageno + "/" + Uri.encode(keyword),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a response that fails to parse still lets the
                        // next bind of the last row send a new request.
                        loading = false;
                        try {
                            // A parse error is caught here, and the list keeps the rows it had.
                            parseData(response, context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request also clears the flag, so scrolling back to the last row retries
                // it.
                loading = false;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Volley runs both listeners on the main thread, where the adapter's binds also run.
        queue.add(stringRequest);

    }

    private void addMessageToView(HindiStatus status, TextView tvTitle, TextView tvMessage, TextView tvTime) {
        // Adds 2 px to each line's height and doubles the line spacing.
        tvMessage.setLineSpacing(2, 2);
        // With empty text the three views are not touched and keep what the holder showed before.
        if (!status.getMessageText().isEmpty()) {
            tvTitle.setText(getSingleLine(status.getMessageText().trim()));
            tvMessage.setText(status.getMessageText());
            // The stored time is shown with " hr" appended, e.g. 3 shows as "3 hr".
            tvTime.setText(status.getTime() + " hr");
        }
    }

    private void callService(int i) {
        loading = true;
        // The page number sent is the last status's id plus one. With 12 as the last id, page 13
        // is requested.
        addData(statusList.get(i).getId() + 1);
    }

    private void parseData(String json, Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // Expects an object whose "data" array holds objects with "id" and "message". A missing or
        // mistyped key throws JSONException, which addData's listener catches.
        JSONArray data = jsonObject.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject1 = data.getJSONObject(i);
            statusList.add(new HindiStatus(jsonObject1.getInt("id"),
                    jsonObject1.getString("message")));
        }
        // An empty page changes nothing: rebinding the last row would ask for it again.
        if (data.length() > 0) {
            // Rebinds all visible rows, which is how the new last row starts the next request once
            // it is bound.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the text before the first newline, so "a\nb" gives "a". Text with no newline comes
     * back whole.
     */
    private String getSingleLine(String msg) {
        String[] split = msg.split("\n");
        return split[0];
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5, 10, 15 and so on are ads. Position 0 is excluded, even though 0 % 5 is also
        // 0.
        if (position % AD_DISPLAY_FREQUENCY == 0 && position != 0) {
            return AD_TYPE;
        }
        return POST_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        if (AD_TYPE == viewType) {
            NativeAdLayout adLayout = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);

            return new NativeAdViewHolder(adLayout);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hindi_status_single_row, parent, false);
            return new TextViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own view type, which onCreateViewHolder chose from
        // getItemViewType for this position.
        if (AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else {
            // The ad rows before a post row shift its status, e.g. position 6 shows status 5.
            int index = position - position / AD_DISPLAY_FREQUENCY;
            if (index >= statusList.size()) {
                // no status left for this position: skip the text row and only show the interstitial
                showAd();
                return;
            }
            // Passes the status index, not the adapter position.
            initializeTextView(holder, index);
        }

        // Runs for ad and post rows alike, so binding positions 0, 25, 50 and so on tries to show
        // the interstitial.
        if (position % 25 == 0) {
            showAd();
        }
    }


    @Override
    public int getItemCount() {
        // Statuses plus the ad rows between them: 6 statuses take 7 rows, the ad at position 5.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }


    /**
     * Replaces all five button listeners on each bind, so a recycled holder shares the status it
     * now shows. The shared text is the message, then blank lines, then a fixed suffix.
     */
    private void share(final HindiStatus status, final TextViewHolder holder) {
        final String shareText = status.getMessageText() + "\n\n" + "\n\n" + " \u092f\u0939\u0940 \u0924\u094b \u0939\u0948 \u091c\u093f\u0902\u0926\u0917\u0940 - https://tinyurl.com/y97npv89";
        holder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its own channel code to ShareTextMessage and keeps the new
                // instance in shareTextMessage.
                shareTextMessage = new ShareTextMessage(context, shareText, 'W');
                shareTextMessage.share();
            }
        });
        holder.shareButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, shareText, 'A');
            shareTextMessage.share();
        });
        holder.copyButton.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has an empty label and carries the same text the share buttons send.
            ClipData clip = ClipData.newPlainText("", shareText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();

        });
        holder.facebookButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, shareText, 'F');
            shareTextMessage.share();
        });
        holder.facebookMsgButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, shareText, 'M');
            shareTextMessage.share();
        });
    }

    private void initializeInterstitailAd() {
        // Creates the interstitial for the given placement id and starts its first load.
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    private void showAd() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        // Reloads after every attempt, whether or not an ad was shown, so a later call may find
        // one ready.
        loadInterstitialAd();
    }

    private void initializeTextView(RecyclerView.ViewHolder holder, int position) {
        TextViewHolder viewHolder = (TextViewHolder) holder;
        HindiStatus hindiStatus = statusList.get(position);
        addMessageToView(hindiStatus, viewHolder.titleView, viewHolder.messageView, viewHolder.timeView);
        share(hindiStatus, viewHolder);
        // This fires when the last status row is bound, including when scrolling back to it, and
        // no request for the next page is running.
        if (position == statusList.size() - 1 && !loading) {
            // The index passed is the last status's index, and callService reads that status's id
            // to pick the page.
            callService(position);
        }
    }

    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        int size = mAdItems.size();
        // The ad row at position p uses slot p / 5 - 1, so position 10 maps to slot 1. A stored ad
        // is reused only when more than that many are stored; otherwise the manager's next ad is
        // appended.
        int adPos = position / AD_DISPLAY_FREQUENCY - 1;
        NativeAd nativeAd;
        if (size > adPos) {
            nativeAd = mAdItems.get(adPos);
        } else {
            // nextNativeAd may return null. In that case nothing is stored for this slot, so
            // binding the row again asks the manager again.
            nativeAd = nativeAdsManager.nextNativeAd();

            if (nativeAd != null && !nativeAd.isAdInvalidated()) {
                mAdItems.add(nativeAd);
            } else {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            }
        }

        NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
        // Removes the options view added by an earlier bind of this holder, so it never holds two.
        adViewHolder.adChoicesContainer.removeAllViews();

        // With no ad, the texts and views keep whatever an earlier bind of this holder set.
        if (nativeAd != null) {

            // Set the Text.
            adViewHolder.tvAdTitle.setText(nativeAd.getAdvertiserName());
            adViewHolder.tvAdBody.setText(nativeAd.getAdBodyText());
            adViewHolder.tvAdSocialContext.setText(nativeAd.getAdSocialContext());
            adViewHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
            adViewHolder.btnAdCallToAction.setText(nativeAd.getAdCallToAction());
            adViewHolder.btnAdCallToAction.setVisibility(
                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            // Builds the ad's options control from the holder's NativeAdLayout and puts it first
            // in the container.
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adViewHolder.nativeAdLayout);
            adViewHolder.adChoicesContainer.addView(adOptionsView, 0);

            // Register the icon, media and call-to-action button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adViewHolder.ivAdIcon);
            clickableViews.add(adViewHolder.mvAdMedia);
            clickableViews.add(adViewHolder.btnAdCallToAction);

            // Ties the ad to this layout so the SDK tracks the listed views for clicks and
            // impressions.
            nativeAd.registerViewForInteraction(adViewHolder.nativeAdLayout, adViewHolder.mvAdMedia, adViewHolder.ivAdIcon, clickableViews);
        }


    }

}
