package com.zaldelia.utils;

/**
 * How {@link LottieAnimationUtil} keeps a parsed composition: Strong holds it for the process,
 * Weak lets it be collected once no view uses it. (Lottie's own LottieAnimationView.CacheStrategy
 * went away when Lottie moved to AndroidX.)
 */
public enum CacheStrategy {
    Weak,
    Strong
}
