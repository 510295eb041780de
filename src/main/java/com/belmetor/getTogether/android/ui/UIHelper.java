/*
 * Static helpers for Android UI work. They build alert and confirm dialogs, check required text
 * fields by painting empty ones with an error background, and read screen, status bar and physical
 * size metrics in pixels or dip. They also switch the resources locale and release drawables from
 * ImageViews in a view tree.
 */
package com.belmetor.getTogether.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class UIHelper {

	public static void showAlert(Context activityContext,String title,String tip,String okText,OnClickListener okFunc) {
		// With a null context nothing is shown and no exception is raised.
		if (activityContext != null) {
			// 显示提示

			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setMessage(tip);
			builder.setTitle(title);
			final OnClickListener listener=okFunc;
			//默认ok事件
			OnClickListener defaultFunct=new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(listener!=null){
						//设置当前线程是一个消息循环。  
				        Looper.prepare();  
						listener.onClick(dialog,which);
						//启动消息循环，这样消息队列才能工作  
				        Looper.loop(); 
						dialog.dismiss();
					}else{
						dialog.dismiss();
					}
				}
			};
			
			// With a null okFunc, defaultFunct is attached and its listener is null, so the button
			// only dismisses; otherwise okFunc is attached directly.
			builder.setPositiveButton(okText, okFunc==null? defaultFunct: okFunc);
			builder.create().show();
		}
	}
	
	/**
	 * 确认信息对话框
	 * @param activityContext	代码上下文
	 * @param title	标题
	 * @param tip	信息
	 * @param okText	确认按钮名称
	 * @param okFunc	确认按钮响应事件
	 * @param cancelText	取消按钮名称
	 * @param cancelFunc	取消按钮响应事件
	 */
	public static void showConfirm(Context activityContext,String title,String tip,String okText,final OnClickListener okFunc,String cancelText,final OnClickListener cancelFunc) {
		if (activityContext != null) {
			// 显示提示

			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setMessage(tip);
			builder.setTitle(title);
			//默认确定事件
			OnClickListener funcOK=new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The wrapper calls the callback and then dismisses, so callers need not
					// dismiss the dialog themselves.
					if(okFunc!=null){
						okFunc.onClick(dialog,which);
						dialog.dismiss();
					}else{
						dialog.dismiss();
					}
				}
			};
			
			//取消事件
			OnClickListener funcCancel=new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(cancelFunc!=null){
						cancelFunc.onClick(dialog,which);
						dialog.dismiss();
					}else{
						dialog.dismiss();
					}
				}
			};
			//反过来
			builder.setPositiveButton(cancelText,funcCancel);
			// The ok action sits in the negative button slot, so okFunc receives
			// DialogInterface.BUTTON_NEGATIVE as its which value, and cancelFunc receives
			// BUTTON_POSITIVE.
			builder.setNegativeButton(okText, funcOK);
			builder.create().show();
		}
	}

	/**
	 * 验证TextView输入是否正确
	 * @param TextViews	待验证字段
	 * @param errorBackgroundColor	错误背景色RGB
	 * @return
	 */
	public static boolean validateTextFields(View[] TextViews,String errorBackgroundColor) {
		boolean success = true;
		// A null or empty array returns true; views that are not TextViews or are not shown are
		// skipped.
		if (TextViews != null && TextViews.length != 0) {
			for (View item : TextViews) {
				if (item instanceof TextView) {
					TextView field = (TextView) item;
					if (field != null && field.isShown()) {
						// Validation runs before the && success test, so every visible field gets
						// its background updated even after a failure. For example, with [empty,
						// "a"] the first field is marked, the second is cleared, and the result is
						// false.
						if (validateTextFieldErrorCss(field,errorBackgroundColor) && success) {
							success = true;
						} else {
							success = false;
						}
					}
				}
			}
		}
		return success;
	}

	/**
	 * 设置错误样式（直接全部消除）
	 * @param txtField
	 * @param error
	 * @param errorBackgroundColor	错误背景色RGB
	 */
	public  static void setTextFieldErrorCss(TextView txtField, boolean error,String errorBackgroundColor) {
		if (error) {
		     // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		     // IllegalArgumentException on text it cannot parse.
		     txtField.setBackgroundColor(Color.parseColor(errorBackgroundColor));
		} else {
			txtField.setBackground(null);
		}
	}

	/**
	 * 验证是否出错文本框
	 * @param txtField	待验证字段
	 * @param errorBackgroundColor	错误背景色RGB
	 * @return
	 */
	public static boolean validateTextFieldErrorCss(TextView txtField,String errorBackgroundColor) {
		boolean valid = false;
		// Only emptiness is checked, so text of just spaces counts as valid.
		if (txtField.getText().toString().length()== 0) {
			setTextFieldErrorCss(txtField, true,errorBackgroundColor);
		} else {
			setTextFieldErrorCss(txtField, false,errorBackgroundColor);
			valid = true;
		}
		return valid;
	}
	
	/**
	 * 获取当前界面可视高度和宽度
	 * @param context
	 * @return
	 */
	public static Rect getWindowVisibleDisplayFrame(Activity context){
		Rect frame = new Rect();  
		// Fills frame with the part of the window that is visible on screen, leaving out areas
		// covered by system bars.
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		return frame;
	}
	
	/**
	 * 通过系统资源获取状态栏高度
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context)
	{
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is not found, so the height stays 0.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * 取得最大可显示像素个数
	 * @return
	 */
	public static Rect getAvailScreenSize(Context context){
		   DisplayMetrics dm = context.getResources().getDisplayMetrics();
		   // The rect starts at 0,0, so right is the width and bottom is the height.
		   Rect rect = new Rect(0,0,dm.widthPixels,dm.heightPixels);
	        return rect;  
	   }
	
	/**
	 * 获取设备尺寸
	 * @return 屏幕尺寸
	 */
	public static double getDeviceSize(Context context) {
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();

	    //计算设备尺寸
	    double x = Math.pow(dm.widthPixels,2);
	    double y = Math.pow(dm.heightPixels,2);
	    double diagonal = Math.sqrt(x+y);
	    // density is the screen dpi divided by 160, so 160*density gives dots per inch. For
	    // example, 1080x1920 at density 3.0 gives sqrt(1166400+3686400)≈2202.9 px, divided by 480
	    // ≈ 4.59 inches.
	    double diagonalInches = diagonal/(160*dm.density);
	    return diagonalInches;
	}
	
	/**
	 * 取得最大可显示像素个数（去掉状态栏高度）
	 * @return
	 */
	public static Rect getAvailApplicationFrameSize(Context context){
	   Rect rect = getAvailScreenSize(context);
        int statusBarHeight = getStatusBarHeight(context);
        // For example, a 1920 px bottom with a 72 px status bar becomes 1848.
        rect.bottom = rect.bottom-statusBarHeight;
		return rect;
   }
	 
	/**
	 * 以dip为单位获取状态栏高度
	 * @return
	 */
	public static int getStatusBarHeightByDip(Context context){
		return DesityHelper.px2dip(context, getStatusBarHeight(context));
	}
	
	/**
	 * 与dip为单位获取最大可显示像素个数
	 * @return
	 */
	public static Rect getAvailScreenSizeByDip(Context context){
		Rect rightScreenSize=getAvailScreenSize(context);
		// Only right and bottom are converted; left and top stay 0.
		rightScreenSize.right=DesityHelper.px2dip(context, rightScreenSize.right);
		rightScreenSize.bottom=DesityHelper.px2dip(context, rightScreenSize.bottom);
		return rightScreenSize;
	}

	
	/**
	 * 通过反射机制获取状态栏高度
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight2(Context context) {
	    int statusBarHeight = 0;

	    try {
	        // Reads the platform's internal dimen class by name. Any failure, such as a missing
	        // class or field, is caught, its stack trace printed, and 0 returned.
	        Class<?> c = Class.forName("com.android.internal.R$dimen");
	        Object o = c.newInstance();
	        java.lang.reflect.Field field = c.getField("status_bar_height");
	        int x = Integer.parseInt(field.get(o).toString());
	       statusBarHeight = context.getResources().getDimensionPixelSize(x);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return statusBarHeight;
	}


	/**
	 * 更改当前语言环境
	 * @param context
	 * @param locale
	 */
	public static void setCurrentLang(Context context,Locale locale){
		// Does nothing when the current locale already equals the target, which avoids a needless
		// configuration update.
		if(!getCurrentLang(context).equals(locale)){
			// Works on a copy, so the live configuration changes only through updateConfiguration.
			Configuration config=new Configuration(context.getResources().getConfiguration());
			config.setLocale(locale);
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
	}
	
	/**
	 * 获取当前语言环境
	 * @param context
	 */
	public static Locale getCurrentLang(Context context){
		final Configuration config=context.getResources().getConfiguration();
		return config.locale;
	}
	

	/**
	 * 清楚ViewGroup ImageView占用的内存
	 * @param viewGroup
	 */
	public static void clearViewGroupImageMemory(ViewGroup viewGroup){
		// Walks the tree depth first, clearing ImageViews and descending into nested groups; other
		// views are left untouched.
		for(int i=0;i<viewGroup.getChildCount();i++){
			View view=viewGroup.getChildAt(i);
			if(view instanceof ImageView){
				clearImageMemory((ImageView)view);
			}else if(view instanceof ViewGroup){
				clearViewGroupImageMemory((ViewGroup)view);
			}
		}
	}
	
	/**
	 * 清楚imageView占用的memory
	 * @param imageView
	 */
	private static void clearImageMemory(ImageView imageView){
		if (imageView != null) {
			Drawable d = imageView.getDrawable();
			if (d != null) {
				// Detaches the drawable's callback so it no longer points at the view, before the
				// image and background are cleared.
				d.setCallback(null);
			}
			imageView.setImageDrawable(null);
			imageView.setBackground(null);
		}
	}
}
