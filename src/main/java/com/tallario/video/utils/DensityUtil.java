/*
 * Converts between dp, sp and pixels using display density, reads status and navigation bar sizes
 * from platform resources, detects a Flyme build and toggles its dark status-bar icon flag by
 * reflection, and sizes picture items from Constants.screenWidth. The 6dp padding and the
 * one-picture layout params are computed once and cached in static fields, so later calls return
 * the first result even if the screen metrics change.
 */
package com.tallario.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tallario.video.constant.Constants;

import java.lang.reflect.Field;

/**
 * 屏幕适配类
 */
public class DensityUtil {
	private static final String NAVIGATION = "navigationBarBackground";
	/**
	 * Cached pixel value for 6dp; zero means it has not been computed yet.
	 */
	private static int PADDING_6;
	/** 一项的宽度为屏幕宽的百分比 */
	public static final double itemPicWidthScale = 0.288;
	private static RelativeLayout.LayoutParams OnePicLayoutParams; // 一张图片的scale参数
	
	/** 获取6dp对应的像素值 */
	public static int getDp2Px_6(Context context) {
		// Returns the cache once filled; with a null context and no cache it returns 0 and leaves
		// the cache empty, so a later call with a context can still fill it.
		if (PADDING_6 > 0)
			return PADDING_6;
		if (context == null) {
			return PADDING_6;
		}
		PADDING_6 = DensityUtil.dip2px(context, 6);
		return PADDING_6;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to nearest: 6dp at density 2.75 gives 16.5 +
            // 0.5 = 17.
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            // On failure, such as a null context, the dp value is returned unscaled.
            return (int) dpValue;
        }
    }
    
    /**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dpValue) {
        try {
            // Resources.getSystem() needs no Context, so this overload works before any context is
            // available.
            float scale = Resources.getSystem().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            return (int) dpValue;
        }
    }

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(float pxValue) {
        try {
            float scale = Resources.getSystem().getDisplayMetrics().density;
            // Inverse of dip2px with the same rounding: 33px at density 3 gives 11 + 0.5, cast to
            // 11.
            return (int) (pxValue / scale + 0.5f);
        } catch (Exception e) {
            return (int) pxValue;
        }
    }
    
	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font scale, so larger system text gives more pixels
		// for the same sp; unlike dip2px there is no catch, so a null context throws.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
	
	public static int getStatusHeight(Context context) {
		int statusBarHeight = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Below KitKat the height stays 0 even when the resource exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (resourceId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}

	public static boolean isNavigationBarExist(@NonNull Activity activity) {

		ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
		if (vp != null) {
			for (int i = 0; i < vp.getChildCount(); i++) {
				vp.getChildAt(i).getContext().getPackageName();
				// A decor child counts as the navigation bar when its resource entry name is
				// navigationBarBackground; children without an id are skipped because NO_ID has no
				// entry name to look up.
				if (vp.getChildAt(i).getId() != View.NO_ID && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
					return true;
				}
			}
		}
		return false;
	}

	public static int getDaoHangHeight(Context context) {
		int result ;
		int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		// Only the presence of the config_showNavigationBar resource is checked, not its boolean
		// value, so the bar height is returned whenever that resource exists.
		if (resourceId != 0){
			int rid = context.getResources().getIdentifier("navigation_bar_height","dimen", "android");
			result = context.getResources().getDimensionPixelSize(rid);
		}else {
			result = 0;
		}
		return result;
	}

	public static boolean isFlyme(){
		String display = Build.DISPLAY;
		return (!StringUtil.isBlank(display) && display.contains("Flyme"));
	}

	//设置魅族状态栏图标为深色或浅色
	public static boolean setFlymeLightStatusBar(Window window, boolean dark) {
		boolean result = false;
		if (window != null) {
			// On builds without these fields getDeclaredField throws, the catch swallows it and
			// the method returns false instead of failing.
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class  
				        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");  
				Field meizuFlags = WindowManager.LayoutParams.class  
					.getDeclaredField("meizuFlags");
				if(darkFlag != null && meizuFlags != null){
					darkFlag.setAccessible(true);  
					meizuFlags.setAccessible(true);  
					// The flag bit is a static field, read with a null target; the per-window
					// flags are read from the current attributes, the bit set or cleared, and
					// written back before setAttributes applies them.
					int bit = darkFlag.getInt(null);  
					int value = meizuFlags.getInt(lp);
					if (dark) {
						value |= bit;
					} else {
						value &= ~bit;
					}
					meizuFlags.setInt(lp, value);  
					window.setAttributes(lp);
					result = true;
				}
			} catch (Exception e) {  
			}
		}
		return result;  
	}

	public static RelativeLayout.LayoutParams getOnePicLayoutParams() {
		if (OnePicLayoutParams != null) {
			return OnePicLayoutParams;
		}
		int height;
		int width;
		// Width is 28.8% of the stored screen width and height two thirds of it: for 1080px that
		// is 311 by 207, aligned to the parent's right edge. The one instance is cached and
		// shared, so a caller that mutates it changes it for every later caller.
		width = (int) (Constants.screenWidth * itemPicWidthScale);
		height = width * 2 / 3;
		OnePicLayoutParams = new RelativeLayout.LayoutParams(width, height);
		OnePicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return OnePicLayoutParams;
	}

	public static int getThemeLayoutParams(float row, int intervalDp){
		float width = Constants.screenWidth;
		// Works in dp: subtracts the gaps between items and a 16dp margin on each side, divides by
		// row, then converts back to px. For a 360dp screen, row 3 and interval 8: (360 - 16 - 32)
		// / 3 = 104dp.
		return dip2px((int) ((px2dip(width)-(row-1)*intervalDp-16*2)/row));
	}

}
