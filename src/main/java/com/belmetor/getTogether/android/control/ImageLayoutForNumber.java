/*
 * Horizontal LinearLayout that shows a string, such as a number, as a row of image views with one
 * view per character. displayWithImagesPrefix builds a character-to-image-name map from a prefix
 * and passes it to displayWithImagesNames. That method resolves the names through getResourceId,
 * sizes every image from the first resolved drawable's bitmap and the layout params, and then adds
 * the views. Both return null on success and a message string on failure. The imageSize field is
 * set by the five-argument displayWithImagesPrefix, persists between calls and forces the image
 * width.
 */
package com.belmetor.getTogether.android.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmetor.getTogether.utility.StringHelper;

import java.util.HashMap;

public class ImageLayoutForNumber extends LinearLayout {
	private Context context = null;
	private int imageSize;
	private boolean isAlignToLeft;

	public ImageLayoutForNumber(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public ImageLayoutForNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public ImageLayoutForNumber(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	// Returns 0 here; meant to be overridden to resolve an image name to a resource id
	public int getResourceId(String imageName) {
		return 0;
	}

	public String displayWithImagesNames(
			HashMap<String/* work as key name */, String> keyImageNames,
			String needName) {
		// Views from the previous call are cleared first, so even an early return leaves the
		// layout empty.
		this.removeAllViews();

		if (keyImageNames == null || keyImageNames.isEmpty() || needName == null
				|| StringHelper.isNullOrEmpty(needName))
			return null;

		ImageView imgTemplate = new ImageView(context);
		HashMap<String, Integer> imagesObjects = new HashMap<String, Integer>();
		// Keys whose name resolves to 0 are dropped; with the base getResourceId every key
		// resolves to 0, so the error branch below is taken.
		for (String key : keyImageNames.keySet()) {
			Integer img = getResourceId(keyImageNames.get(key));
			if (img != null && img != 0) {
				imagesObjects.put(key, img);
			}
		}

		// Only the first character is reported: first a missing key, otherwise an unresolved image
		// name.
		if (imagesObjects.isEmpty()) {
			String firstChar = needName.substring(0, 1);
			if (keyImageNames.get(firstChar) == null) {
				return String.format("displayWithImagesNames,key not existed:%s", firstChar);
			}
			return String.format("ImageLayoutForNumber:display char:%s,image key name:%s resources not found",
					firstChar, keyImageNames.get(firstChar));
		}

		int imageCount = needName.length();
		// The first resolved key's bitmap sets the size for all images. HashMap key order is
		// unspecified, so all images should share dimensions.
		BitmapDrawable clockBackground = ((BitmapDrawable) getResources()
				.getDrawable(imagesObjects.get(imagesObjects.keySet()
						.toArray()[0])));

		int actHeight = clockBackground.getBitmap().getHeight();
		int actWidth = clockBackground.getBitmap().getWidth();

		// calculate the measure size
		float imagePadding = 0;

		// The layout params' width and height are used as pixel sizes. Worked example: three
		// characters, a 40x80 bitmap and 300x100 params give needWidth 120 and ratio 2.5, so
		// 100x200, which is clamped below to 100 high and 50 wide.
		float needWidth = actWidth * imageCount + ((imageCount - 1))
				* imagePadding;
		float containerWidth = getLayoutParams().width;
		float containerHeight = getLayoutParams().height;

		float widthRation = containerWidth / (float) needWidth;
		float imageRealWidth = ((float) widthRation * actWidth);
		float imageRealHeight = widthRation * actHeight;
		if (imageRealHeight > containerHeight) {
			imageRealHeight = containerHeight;
			imageRealWidth = imageRealHeight / actHeight * actWidth;

		}

		// A nonzero imageSize fixes the width and keeps the aspect ratio; in the example,
		// imageSize 30 gives ration 2 and a 30x60 image.
		if (imageSize != 0) {
			float ration = ((float) imageRealHeight / imageRealWidth);
			imageRealHeight = imageSize * ration;
			imageRealWidth = imageSize;
		}

		if (!isAlignToLeft) {
			if ((containerWidth - imageRealWidth) > 0) {
			}
		}

		if (!isAlignToLeft) {
		}

		// Each character needs its own map key; a missing one returns a message, leaving views for
		// earlier characters already added.
		for (int i = 0; i < needName.length(); i++) {
			ImageView image = new ImageView(context);
			String bitNumber = needName.substring(i, i + 1);
			if (keyImageNames.get(bitNumber) == null) {
				return String.format("displayWithImagesNames,key not existed:%s", bitNumber);
			}

			// The decimal point is drawn at half size and aligned to the bottom, e.g. 15x30 beside
			// 30x60 digits.
			if (bitNumber.equals(".")) {

				LinearLayout.LayoutParams lp = new LayoutParams(
						(int) imageRealWidth / 2, (int) imageRealHeight / 2);
				lp.gravity = Gravity.BOTTOM;
				addView(image, lp);

				int resouceId = getResourceId(keyImageNames.get(bitNumber));
				if (resouceId == 0) {
					return String
							.format("ImageLayoutForNumber:display char:%s,image key name:%s not found",bitNumber,keyImageNames.get(bitNumber));
				}
				image.setImageResource(resouceId);
			} else {

				addView(image, (int) (imageRealWidth),
						(int) (imageRealHeight));
				int resouceId = getResourceId(keyImageNames.get(bitNumber));
				if (resouceId == 0) {
					return String
							.format("ImageLayoutForNumber:display char:%s,image key name:%s resources not found",
									bitNumber, keyImageNames.get(bitNumber));

				}
				image.setImageResource(resouceId);

			}
		}
		return null;
	}

	/**
	 * Passes imageSize 0, so sizing comes from the container alone.
	 */
	public String displayWithImagesPrefix(String prefix, String needName,
			boolean isAcceptDot, HashMap<String, String> appImageKeyNames) {
		return this.displayWithImagesPrefix(prefix, needName, isAcceptDot,
				appImageKeyNames, 0);
	}

	public String displayWithImagesPrefix(String prefix, String needName,
			boolean isAcceptDot, HashMap<String, String> appImageKeyNames,
			int imageSizePx) {
		this.imageSize = imageSizePx;
		// Maps "0" to "9" to the prefix plus the digit, e.g. prefix img gives img7 for "7".
		HashMap<String, String> array = new HashMap<String, String>(11);
		for (int i = 0; i < 10; i++) {
			array.put(String.format("%d", i),
					String.format("%s%d", prefix, i));
		}

		if (isAcceptDot) {
			array.put(".", String.format("%s%s", prefix, "dot"));
		}

		// App keys are added last, so they override a digit or dot entry with the same key; their
		// names get the prefix too.
		if (appImageKeyNames != null) {
			for (String key : appImageKeyNames.keySet()) {
				array.put(key, String.format("%s%s", prefix, appImageKeyNames.get(key)));
			}
		}

		return displayWithImagesNames(array, needName);
	}

	
	
	private String displayWithImagesPrefix(String prefix, String needName) {
		return this.displayWithImagesPrefix(prefix, needName, false, null);
	}
}
