package cn.mellerex.ict.loveetong.view;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
