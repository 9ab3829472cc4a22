// Stand-in for the image cropper's crop view: no cropping is rebuilt; only its guidelines setting,
// which CropImage.ActivityBuilder accepts.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON, OFF, ON_TOUCH
    }
}
