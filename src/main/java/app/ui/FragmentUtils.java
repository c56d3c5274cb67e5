/*
 * Wraps fragment transactions that all target the container R.id.fl_content. The shorter overloads
 * pass false for back stack and animation, and every replace ends in the four-argument one. Each
 * transaction is committed with commitAllowingStateLoss, so it runs even after the activity saved
 * its state, with the change possibly missing if that state is restored.
 */
package app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.fentatra.webpaypluginapi.R;

/**
 * fragment 相关的方法
 * 
 */
public class FragmentUtils {

	/**
	 * 替换，不执行动画，不加入back stack
	 */
	public static void replaceFragment(FragmentManager manager, Fragment fragment) {
		replaceFragment(manager, fragment, false);
	}

	/**
	 * 替换，不执行动画
	 */
	public static void replaceFragment(FragmentManager manager, Fragment fragment,
                                       boolean addToBackStack) {
		replaceFragment(manager, fragment, addToBackStack, false);
	}

	/**
	 * 替换 执行动画，或者不执行动画
	 */
	public static void replaceFragment(FragmentManager manager, Fragment fragment,
                                       boolean addToBackStack, boolean settingAnimation) {
		FragmentTransaction transaction = manager.beginTransaction();
		if (settingAnimation) {
			// The fade pair animates entering and leaving on a forward change, and the back pair
			// applies when the back stack is popped.
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.back_in,
					R.anim.back_out);
		}
		transaction.replace(R.id.fl_content, fragment);
		if (addToBackStack) {
			// The entry has no name, so pressing back reverses this transaction as the top of the
			// stack.
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 静态方法，直接加在里面。
	 */
	public static void addFragment(FragmentManager manager, Fragment fragment) {
		addFragment(manager, fragment, false);
	}

	/**
	 * addFragment
	 */
	public static void addFragment(FragmentManager manager, Fragment fragment,
                                   boolean addToBackStack) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.fl_content, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * removeFragment
	 */
	public static void removeFragment(FragmentManager manager, Fragment fragment) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.remove(fragment);
		transaction.commitAllowingStateLoss();
	}

}
