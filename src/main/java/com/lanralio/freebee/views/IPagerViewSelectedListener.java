/*
 * Listener with one no-argument method, onPageSelected, carrying no page data.
 */
package com.lanralio.freebee.views;

public interface IPagerViewSelectedListener
{
	void onPageSelected();
}
