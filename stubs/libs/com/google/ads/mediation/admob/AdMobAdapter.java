// Stands in for Google Mobile Ads' AdMobAdapter (not on Maven Central): the key under which an
// ad request carries the AdMob extras, e.g. "npa".
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
