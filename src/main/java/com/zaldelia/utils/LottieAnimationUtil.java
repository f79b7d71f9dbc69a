/*
 * Loads Lottie compositions from asset files by name, first looking them up in two static maps
 * shared by both methods. On a miss it builds an anonymous RxJavaCreate with the caller's
 * subscriber, and its subscribe callback parses the file and emits the result through the emitter.
 * The CacheStrategy decides which map a newly parsed result goes into: Strong keeps it for the
 * life of the process, Weak lets the garbage collector drop it, and any other value stores
 * nothing. Cache hits are delivered by calling subscriber.onNext directly, with no onComplete.
 */
package com.zaldelia.utils;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析 Lottie 动画 json，并按缓存策略缓存解析结果
 */
public class LottieAnimationUtil {

    /**
     * Holds compositions by strong reference, keyed by asset file name; nothing here ever removes
     * an entry.
     */
    private static final Map<String, LottieComposition> ASSET_STRONG_REF_CACHE =
            new HashMap<>();
    /**
     * Holds compositions the garbage collector may reclaim; a key stays present after its referent
     * has been cleared.
     */
    private static final Map<String, WeakReference<LottieComposition>> ASSET_WEAK_REF_CACHE =
            new HashMap<>();

    public static void parserJsonAnim(final Context context,
                                      final String fileName,
                                      final CacheStrategy cacheStrategy,
                                      final OnParserSubscriber<LottieComposition> subscriber) {
        // The weak map is checked first; a present key whose referent was collected falls through
        // to a fresh parse without consulting the strong map.
        if (ASSET_WEAK_REF_CACHE.containsKey(fileName)) {
            LottieComposition composition = ASSET_WEAK_REF_CACHE.get(fileName).get();
            if (composition != null) {
                subscriber.onNext(composition);
                return;
            }
        } else if (ASSET_STRONG_REF_CACHE.containsKey(fileName)) {
            LottieComposition composition = ASSET_STRONG_REF_CACHE.get(fileName);
            subscriber.onNext(composition);
            return;
        }

        new RxJavaCreate(subscriber) {
            @Override
            public void subscribe(ObservableEmitter e) {
                LottieComposition composition = LottieComposition.Factory.fromFileSync(context.getApplicationContext(), fileName);

                // The cache is filled before the value is emitted, so a later call for the same
                // name can hit it.
                if (cacheStrategy == CacheStrategy.Strong) {
                    ASSET_STRONG_REF_CACHE.put(fileName, composition);
                } else if (cacheStrategy == CacheStrategy.Weak) {
                    ASSET_WEAK_REF_CACHE.put(fileName, new WeakReference<>(composition));
                }
                e.onNext(composition);
                e.onComplete();
            }
        };
    }

    public static void parserJsonAnim(final Context context,
                                      final CacheStrategy cacheStrategy,
                                      final OnParserSubscriber<Map<String, LottieComposition>> subscriber,
                                      final String... names) {

        // Collects cache hits; its size is compared with names.length to decide whether every name
        // was found.
        final Map<String, LottieComposition> result = new HashMap<>();

        for (String fileName : names) {
            if (ASSET_WEAK_REF_CACHE.containsKey(fileName)) {
                LottieComposition composition = ASSET_WEAK_REF_CACHE.get(fileName).get();
                if (composition != null) {
                    result.put(fileName, composition);
                }
            } else if (ASSET_STRONG_REF_CACHE.containsKey(fileName)) {
                result.put(fileName, ASSET_STRONG_REF_CACHE.get(fileName));
            }
        }

        // Example: names {a, b} with only a cached gives size 1, so parsing continues. Duplicate
        // names collapse to one key, so the sizes never match and the shortcut is skipped. With no
        // names, 0 equals 0 and an empty map is emitted at once.
        if (result.size() == names.length) {
            subscriber.onNext(result);
            return;
        }


        new RxJavaCreate(subscriber) {
            @Override
            public void subscribe(ObservableEmitter e) {
                for (String fileName : names) {
                    // Only names missing from the cache hits are parsed; the same result map is
                    // filled in and emitted whole.
                    if (!result.containsKey(fileName)) {
                        LottieComposition composition = LottieComposition.Factory
                                .fromFileSync(context.getApplicationContext(), fileName);

                        if (cacheStrategy == CacheStrategy.Strong) {
                            ASSET_STRONG_REF_CACHE.put(fileName, composition);
                        } else if (cacheStrategy == CacheStrategy.Weak) {
                            ASSET_WEAK_REF_CACHE.put(fileName, new WeakReference<>(composition));
                        }
                        result.put(fileName, composition);
                    }
                }

                e.onNext(result);
                e.onComplete();
            }
        };

    }
}
