// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the stand-ins never fail.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
