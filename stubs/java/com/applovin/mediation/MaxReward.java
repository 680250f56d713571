// Stand-in for AppLovin MAX's reward (ad service stand-in, see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation;

public interface MaxReward {
}
