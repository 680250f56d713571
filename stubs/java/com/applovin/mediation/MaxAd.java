// Stand-in for AppLovin MAX's ad handle (ad service stand-in, see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation;

public interface MaxAd {
}
