package com.tellanex.wedget.flipview;

/**
 * A mode for how a {@link FlipView} should handle over-flipping
 */
public enum OverFlipMode {

    /**
     * A static shine/glow around all four sides of the view
     */
    GLOW,

    /**
     * A rubber band overscroll effect
     */
    RUBBER_BAND

}
