// Stand-in for magicfilter (bundled with yasea) com.seu.magicfilter.utils.MagicFilterType: the camera filters the app offers.
package com.seu.magicfilter.utils;

public enum MagicFilterType {
    NONE, WHITECAT, HEALTHY, KEVIN, SAKURA, RISE, BEAUTY, EARLYBIRD, EVERGREEN, N1977, NOSTALGIA, ROMANCE, SUNRISE,
    SUNSET, TENDER, TOASTER2, VALENCIA, WALDEN, WARM
}
