/*
 * Stand-in for AppUpdater's Display (not served by the package registries here): the app shows
 * an update as a notification only.
 */
package com.github.javiersantos.appupdater.enums;

public enum Display {
    NOTIFICATION
}
