package com.lanralio.freebee.views.popup;

/**
 * What PopupUtils needs to build a PopupDialog: the layout to show, its size, where it is shown
 * (offsets given to showAtLocation), whether it takes touches and focus, and its window animation
 * style.
 */
public class Popup {

	private int xPos;
	private int yPos;
	private int vWidth;
	private int vHeight;
	private boolean clickable;
	private int animFadeInOut;
	private int contentView;

	public int getxPos() {
		return xPos;
	}

	public void setxPos(int xPos) {
		this.xPos = xPos;
	}

	public int getyPos() {
		return yPos;
	}

	public void setyPos(int yPos) {
		this.yPos = yPos;
	}

	public int getvWidth() {
		return vWidth;
	}

	public void setvWidth(int vWidth) {
		this.vWidth = vWidth;
	}

	public int getvHeight() {
		return vHeight;
	}

	public void setvHeight(int vHeight) {
		this.vHeight = vHeight;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * Style resource of the show and hide animation.
	 */
	public int getAnimFadeInOut() {
		return animFadeInOut;
	}

	public void setAnimFadeInOut(int animFadeInOut) {
		this.animFadeInOut = animFadeInOut;
	}

	/**
	 * Layout resource of the popup content.
	 */
	public int getContentView() {
		return contentView;
	}

	public void setContentView(int contentView) {
		this.contentView = contentView;
	}
}
