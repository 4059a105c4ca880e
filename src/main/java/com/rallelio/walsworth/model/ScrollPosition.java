package com.rallelio.walsworth.model;

/** Where a folio was left: the index of the focused article. */
public final class ScrollPosition {

    /** A folio never read yet; its focus index is 0, but it differs from new ScrollPosition(0). */
    public static final ScrollPosition BEGINNING = new ScrollPosition(0, true);

    private final int _focusIndex;
    private final boolean _beginning;

    public ScrollPosition(int focusIndex) {
        this(focusIndex, false);
    }

    private ScrollPosition(int focusIndex, boolean beginning) {
        _focusIndex = focusIndex;
        _beginning = beginning;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScrollPosition && ((ScrollPosition) o)._focusIndex == _focusIndex
                && ((ScrollPosition) o)._beginning == _beginning;
    }

    @Override
    public int hashCode() {
        return _beginning ? -1 : _focusIndex;
    }
}
