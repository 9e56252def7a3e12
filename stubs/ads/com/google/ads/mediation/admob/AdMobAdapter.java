// Stand-in for the AdMob mediation adapter class: the ad service is not rebuilt here. The app
// only names the class to key its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
