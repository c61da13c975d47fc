/*
 * Declares three callbacks, each given the BannerAdView concerned: a load, a failure with a string
 * error code, and a click carrying an ErrorInfo.
 */
package jp.co.weltalin.android.ads;

import androidx.annotation.NonNull;

import jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo;

public interface AdBannerListener
{

  public void onAdLoaded(@NonNull BannerAdView adView);
  
  public void onAdFailed(@NonNull BannerAdView adView, @NonNull String errorCode);
  
  public void onAdClicked(@NonNull BannerAdView adView, @NonNull ErrorInfo errorInfo);

}
