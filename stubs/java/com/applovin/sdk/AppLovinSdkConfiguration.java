// Stand-in for AppLovin's SDK configuration (ad service stand-in, see AppLovinSdk).
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
