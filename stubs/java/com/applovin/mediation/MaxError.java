// Stand-in for AppLovin MAX's error (ad service stand-in, see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
