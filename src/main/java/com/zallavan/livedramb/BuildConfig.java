package com.zallavan.livedramb;

public final class BuildConfig {
}
