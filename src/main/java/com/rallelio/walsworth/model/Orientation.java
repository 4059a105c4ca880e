/*
 * Names the two screen orientations that DeviceUtils reports.
 */
package com.rallelio.walsworth.model;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
