package com.zenbevo.android.lib.photo;

public final class BuildConfig {
}
