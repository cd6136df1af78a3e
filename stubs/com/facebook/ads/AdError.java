// Stand-in for Audience Network's AdError; the stand-in ad never fails, so nothing makes one.
package com.facebook.ads;

public class AdError {
}
