// Stand-in for Audience Network's Ad (the ad SDK is not used here; there is no ad network).
package com.facebook.ads;

public interface Ad {
}
