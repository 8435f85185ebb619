// Stand-in for Google Mobile Ads' initialization status: the ad service is not rebuilt here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
