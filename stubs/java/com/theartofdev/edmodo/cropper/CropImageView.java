package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for the image cropper, which the registry does not serve: the guideline setting that
 * callers pass. The stand-in crops without a screen, so it draws no guidelines.
 */
public class CropImageView {

    /**
     * The library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
