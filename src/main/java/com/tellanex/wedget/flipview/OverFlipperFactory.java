package com.tellanex.wedget.flipview;

public class OverFlipperFactory {

    /**
     * A null mode throws NullPointerException at the switch; a mode with no case returns null.
     * Only GLOW needs the FlipView.
     */
    static OverFlipper create(FlipView flipView, OverFlipMode overFlipMode) {
        OverFlipper overFlipper = null;
        switch (overFlipMode) {
            case GLOW:
                overFlipper = new GlowOverFlipper(flipView);
                break;
            case RUBBER_BAND:
                overFlipper = new RubberBandOverFlipper();
                break;
        }
        return overFlipper;
    }

}
