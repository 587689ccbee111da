/*
 * Builds each slider page in code as a full-size ImageView with no layout file, and binds to it
 * the drawable resource id that the ImageModel at that position holds.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.hider.lock.app.apphider.hideapps.apphider.applock.model.ImageModel;

import java.util.List;

/**
 * One page per slide image for the permission help slider (the ViewPager2 it is set on).
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.SliderViewHolder> {
    private final List<ImageModel> imageModels;

    public ImageAdapter(List<ImageModel> imageModels, ViewPager2 viewPager2) {
        // The list is kept by reference and not copied, so changes to it appear only after a
        // notify call on this adapter.
        this.imageModels = imageModels;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // ViewPager2 requires every page to fill the pager, so MATCH_PARENT in both directions is
        // needed, and smaller pages make it throw.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER scales the whole image to fit inside the page while keeping its aspect ratio,
        // so no part of it is cropped.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new SliderViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        holder.imageView.setImageResource(imageModels.get(position).getImage());
    }

    @Override
    public int getItemCount() {
        return imageModels.size();
    }

    static class SliderViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        SliderViewHolder(@NonNull ImageView itemView) {
            super(itemView);
            // The item view is the ImageView itself, so no lookup by id is needed.
            imageView = itemView;
        }
    }
}
