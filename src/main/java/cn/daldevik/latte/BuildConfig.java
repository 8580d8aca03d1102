package cn.daldevik.latte;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
