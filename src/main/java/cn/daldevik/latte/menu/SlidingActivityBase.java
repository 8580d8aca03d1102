/*
 * Contract for an activity that hosts a SlidingMenu: implementers place a view behind the main
 * content, switch which of the two is visible, and hand out the menu object for further
 * configuration.
 */
package cn.daldevik.latte.menu;

import android.view.View;
import android.view.ViewGroup;

import cn.daldevik.latte.lib.SlidingMenu;

public interface SlidingActivityBase {
    /**  * 设置侧滑视图 */  
    public void setBehindContentView(int id);  
    /**  * 设置侧滑视图  */  
    public void setBehindContentView(View v);  
    /**  * 设置侧滑视图  */  
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);  
    /**  *显示侧滑视图  */  
    public void showMenu(); 
    /** * 显示辅助侧滑视图  */ 
    public void showSecondaryMenu();  /**  * 切换显示状态  */
    public void toggle();  
    public void showContent();  
    /**  * 获取侧滑视图  */  
    public SlidingMenu getSlidingMenu();  
    /**  * 是否显示ActionBar区域  */ 
    public void setSlidingActionBarEnabled(boolean b);  
}
