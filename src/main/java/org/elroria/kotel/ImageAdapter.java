/*
 * Feeds the gallery widget its twelve fixed pictures. The constructor reads the theme's gallery
 * item background once, and getView builds a new 320 by 240 ImageView for each position, stretches
 * the picture to fill it with FIT_XY, and puts that background behind it.
 */
package org.elroria.kotel;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Adapter of the gallery's pictures. Each item gets the theme's gallery item background, read
 * through the HelloGallery styleable.
 */
public class ImageAdapter extends BaseAdapter 
{
	private int galleryItemBackground;
	private Context context;
	private Integer[] imageIds = 
	{
		R.drawable.gallery_01, R.drawable.gallery_02, R.drawable.gallery_03, 
		R.drawable.gallery_04, R.drawable.gallery_05, R.drawable.gallery_06, 
		R.drawable.gallery_07, R.drawable.gallery_08, R.drawable.gallery_09, 
		R.drawable.gallery_10, R.drawable.gallery_11, R.drawable.gallery_12
	};
	
	public ImageAdapter(Context context) 
	{
		this.context = context;
		TypedArray attributes = context.obtainStyledAttributes(R.styleable.HelloGallery);
		// Gives 0, meaning no background, when the theme sets none. recycle then returns the
		// TypedArray for reuse, so it must come after the read.
		galleryItemBackground = attributes.getResourceId(R.styleable.HelloGallery_android_galleryItemBackground, 0);
		attributes.recycle();
	}
	
	public int getCount() 
	{
		return imageIds.length;
	}
	
	public Object getItem(int position) 
	{
		return imageIds[position];
	}
	
	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * convertView is not used, so every call makes a new view. position must be 0 to 11, or the
	 * array lookup throws.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(imageIds[position]);
		imageView.setLayoutParams(new Gallery.LayoutParams(320, 240));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(galleryItemBackground);
		return imageView;
	}
}
