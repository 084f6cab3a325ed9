package com.cyveto.zenralia.daydream;

import com.zenralia.sdk.pay.activity.UnityPlayerActivity;

/**
 * The Daydream engine bridge host; pay results reach the engine as with UnityPlayerActivity.
 */
public class ZenraliaDaydreamActivity extends UnityPlayerActivity {
}
