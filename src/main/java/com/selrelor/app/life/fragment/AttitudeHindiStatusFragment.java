package com.selrelor.app.life.fragment;

import androidx.fragment.app.Fragment;

/**
 * Only its class name is used, as a log tag.
 */
public class AttitudeHindiStatusFragment extends Fragment {
}
