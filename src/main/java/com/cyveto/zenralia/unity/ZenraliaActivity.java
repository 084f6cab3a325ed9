package com.cyveto.zenralia.unity;

import com.zenralia.sdk.pay.activity.UnityPlayerActivity;

/**
 * The VR runtime's engine bridge host; pay results reach the engine as with UnityPlayerActivity.
 */
public class ZenraliaActivity extends UnityPlayerActivity {
}
