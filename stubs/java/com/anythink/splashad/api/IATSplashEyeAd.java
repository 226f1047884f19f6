/*
 * Stand-in for TopOn's splash eye ad (com.anythink, not served here); the stand-in hands none.
 */
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
}
