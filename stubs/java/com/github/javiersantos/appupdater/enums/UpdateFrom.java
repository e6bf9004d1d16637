/*
 * Stand-in for AppUpdater's UpdateFrom (not served by the package registries here): the app
 * reads its updates from a JSON feed only.
 */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    JSON
}
