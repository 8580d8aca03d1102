package cn.daldevik.latte.activity;

/**
 * Provides a page mask string
 */
public interface PageMaskProvider {

    /**
     * @return the page mask string for this 
     * Activity/Fragment
     */
    String getPageMask();

}
