/*
 * Classifies the build by comparing ro.build.type with three fixed names, reading the property
 * again on every check. isCustomBuild is true for any other value, including an unset property,
 * which reads as the default.
 */
package com.xiaomi.location.common.util;

/**
 * The system build flavour, from ro.build.type: "user" is the stable release, "userdebug" the
 * development build and "eng" the alpha build.
 */
class BuildType {
    static String getCustomBuildType() {
        return SystemPropertyUtils.get("ro.build.type", "");
    }

    static boolean isCustomBuild() {
        return !isStableBuild() && !isDevBuild() && !isAlphaBuild();
    }

    static boolean isAlphaBuild() {
        return "eng".equals(getCustomBuildType());
    }

    static boolean isDevBuild() {
        return "userdebug".equals(getCustomBuildType());
    }

    static boolean isStableBuild() {
        return "user".equals(getCustomBuildType());
    }
}
