/*
 * Holds one custom icon as a small button image, its raw bytes and a preview-size image; dispose
 * frees both images and nulls them, so a repeated call does nothing, and the byte array is kept.
 */
package com.talrero.process.editor.utils;

import org.eclipse.swt.graphics.Image;

public class IconChooserCustomImage {
	
	public Image customBtnImage;
	public byte[] imgBytes;
	public Image orgImage;
	
	public IconChooserCustomImage(Image customBtnImage, byte[] imgBytes,
			Image orgImage) {
		this.customBtnImage = customBtnImage;
		this.imgBytes = imgBytes;
		this.orgImage = orgImage;
	}

	public Image getCustomBtnImage() {
		return customBtnImage;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}

	public Image getOrgImage() {
		return orgImage;
	}

	public void dispose() {
		
		if (customBtnImage != null && !customBtnImage.isDisposed()) {
			customBtnImage.dispose();
			customBtnImage = null;
		}
		
		if (orgImage != null && !orgImage.isDisposed()) {
			orgImage.dispose();
			orgImage = null;
		}
	}
	
}
