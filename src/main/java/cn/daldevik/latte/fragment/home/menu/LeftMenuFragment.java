package cn.daldevik.latte.fragment.home.menu;

import android.support.v4.app.Fragment;

/**
 * 左侧菜单。MainActivity 把侧滑菜单设为只从右侧打开（setMode(1)），左侧菜单从不显示，
 * 所以它只占着 frame_menu 的位置，没有内容。
 */
public class LeftMenuFragment extends Fragment {
}
