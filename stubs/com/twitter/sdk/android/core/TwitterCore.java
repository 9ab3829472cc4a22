// Stand-in for the Twitter kit of Fabric: Twitter sign-in is not rebuilt; this only lets the app
// hand the kit to Fabric.with.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    public TwitterCore(TwitterAuthConfig authConfig) {
    }
}
