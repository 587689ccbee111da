package app.hider.lock.app.apphider.hideapps.apphider.applock.model;

/**
 * One slide of a permission help slider.
 */
public class ImageModel {
    private final int image;

    public ImageModel(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
