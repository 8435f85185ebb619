// Stand-in for Google Mobile Ads' reward of a watched video: the ad service is not rebuilt here.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
