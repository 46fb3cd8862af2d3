/*
 * A horizontal RecyclerView acts as a pager. Each page is a full-size image view from the service
 * locator's factory, and a PagerSnapHelper settles every swipe on one page. createIntent packs the
 * galleries and the start index. onCreate turns each gallery into the URL of its image for the
 * screen width, and scrolls to the start index on first creation only.
 */
package com.vk.superapp.browser.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.model.ImageGallery
import superapp.bridge.ServiceLocator

/**
 * Shows the images of a mini-app one by one, swiped sideways, starting at the given one.
 */
class VkImagesPreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty list and so an empty pager.
        val images = intent.getParcelableArrayListExtra<ImageGallery>(KEY_IMAGES).orEmpty()
        val width = resources.displayMetrics.widthPixels
        val pager = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@VkImagesPreviewActivity, RecyclerView.HORIZONTAL, false)
            // URLs are resolved once here, for the current screen width in pixels. A gallery with
            // no image for that width gives a null URL, which still gets a page.
            adapter = ImagesAdapter(images.map { it.getImageByWidth(width)?.url })
        }
        PagerSnapHelper().attachToRecyclerView(pager)
        setContentView(pager)
        // Skipped after recreation so that the start index does not overwrite the scroll position
        // the RecyclerView restores.
        if (savedInstanceState == null) pager.scrollToPosition(intent.getIntExtra(KEY_POSITION, 0))
    }

    private class ImageHolder(val loader: ImageLoader<View>) : RecyclerView.ViewHolder(loader.view)

    private class ImagesAdapter(private val urls: List<String?>) : RecyclerView.Adapter<ImageHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val loader = ServiceLocator.imageViewFactory().create(parent.context)
            // Each page fills the RecyclerView, so the snap helper moves exactly one image per
            // swipe.
            loader.view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return ImageHolder(loader)
        }

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            holder.loader.load(urls[position], ImageLoader.ImageParams(scaleType = ImageLoader.ScaleType.CENTER_INSIDE))
        }

        override fun getItemCount(): Int = urls.size
    }

    companion object {
        private const val KEY_IMAGES = "images"
        private const val KEY_POSITION = "position"

        fun createIntent(context: Context, images: List<ImageGallery>, position: Int): Intent =
            Intent(context, VkImagesPreviewActivity::class.java)
                .putParcelableArrayListExtra(KEY_IMAGES, ArrayList(images))
                .putExtra(KEY_POSITION, position)
    }
}
