// Stand-in for the Android Image Cropper library's CropImageView: only its Guidelines are used.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    public enum Guidelines {
        /**
         * Only ON exists here; the library's enum also has OFF and ON_TOUCH.
         */
        ON
    }

    private CropImageView() {
    }
}
